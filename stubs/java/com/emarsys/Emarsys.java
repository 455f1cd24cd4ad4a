// Stand-in for the Emarsys marketing SDK, which no registry here serves: it keeps the contact and logs it under the tag "Emarsys".
package com.emarsys;

import android.util.Log;

public final class Emarsys {
    private static String s_contact;

    public static void setContact(String contact) {
        s_contact = contact;
        Log.i("Emarsys", "contact: " + contact);
    }
}
