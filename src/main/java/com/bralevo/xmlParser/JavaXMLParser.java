/*
 * Parses settings.xml from the class path on the first getInstance call and keeps only its root
 * element for every later lookup. GetXMLValueAsString walks down from that root one child element
 * per dotted name and returns the trimmed text of the element it reaches.
 */
package com.bralevo.xmlParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

// Reads the app's settings (settings.xml on the class path) by dotted paths of nested element names.
public class JavaXMLParser {
    private static JavaXMLParser m_instance = null;

    private final Element m_root;

    private JavaXMLParser() throws Exception {
        try (InputStream in = JavaXMLParser.class.getResourceAsStream("/settings.xml")) {
            m_root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    /**
     * Synchronized, so racing first callers parse once; if parsing throws (settings.xml absent or
     * malformed), m_instance stays null and the next call tries again.
     */
    public static synchronized JavaXMLParser getInstance() throws Exception {
        if (m_instance == null) {
            m_instance = new JavaXMLParser();
        }
        return m_instance;
    }

    // "a.b.c" is <a><b><c>text</c></b></a> from the root; null where the path is not there
    public String GetXMLValueAsString(String path) {
        String[] names = path.split("\\.");
        Node element = m_root.getTagName().equals(names[0]) ? m_root : null;

        for (int i = 1; (element != null) && (i < names.length); i++) {
            Node child = element.getFirstChild();
            // Takes the first element child with the name and skips text and comment nodes; with
            // <a><b>1</b><b>2</b></a>, "a.b" gives "1" and the second b is never reached.
            while ((child != null) && !((child instanceof Element) && ((Element) child).getTagName().equals(names[i]))) {
                child = child.getNextSibling();
            }
            element = child;
        }

        return (element != null) ? element.getTextContent().trim() : null;
    }
}
