// Stand-in for the Emarsys marketing SDK, which no registry here serves: it logs the contact under the tag "Emarsys".
package com.emarsys;

import android.util.Log;

public final class Emarsys {
    public static void setContact(String contact) {
        // Only logged; nothing reaches Emarsys.
        Log.i("Emarsys", "contact: " + contact);
    }
}
