/*
 * Stand-in for seamless-util's MimeType (org.seamless.util), not served by any registry: a
 * type/subtype pair. Written from the project's callers.
 */
package org.seamless.util;

public class MimeType {
    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type == null ? "*" : type;
        this.subtype = subtype == null ? "*" : subtype;
    }

    public static MimeType valueOf(String s) {
        if (s == null) return new MimeType("*", "*");
        int slash = s.indexOf('/');
        return slash < 0 ? new MimeType(s, "*") : new MimeType(s.substring(0, slash), s.substring(slash + 1));
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
