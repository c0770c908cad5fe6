package cn.nr19.mbrowser.core.net;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.BitSet;

/**
 * Form-style percent encoder that leaves URL structure characters alone, so a whole URL can be
 * passed in. In UTF-8, "a b/中" becomes "a+b/%E4%B8%AD". '%' itself is encoded, so "%20" becomes
 * "%2520".
 */
public class URLEncoderURI {

    /**
     * Equals 32. forDigit yields lowercase hex letters, and subtracting this makes them uppercase.
     */
    static final int caseDiff = ('a' - 'A');
    static BitSet dontNeedEncoding;

    static {

        dontNeedEncoding = new BitSet(256);
        // alpha characters
        for (int i = 'a'; i <= 'z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            dontNeedEncoding.set(i);
        }
        // numeric characters
        for (int i = '0'; i <= '9'; i++) {
            dontNeedEncoding.set(i);
        }
        // special chars
        dontNeedEncoding.set(' ');
        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');
        dontNeedEncoding.set('*');

        // URL structure chars are kept as they are
        dontNeedEncoding.set(':');
        dontNeedEncoding.set('/');
        dontNeedEncoding.set('?');
        dontNeedEncoding.set(';');
        dontNeedEncoding.set('&');
        dontNeedEncoding.set('=');
        dontNeedEncoding.set('#');
    }

    private URLEncoderURI() {

    }

    /**
     * A null s returns null. A null charset name throws NullPointerException and an unknown one
     * throws UnsupportedEncodingException. The input itself is returned when nothing changed.
     */
    public static String encode(String s, String enc) throws UnsupportedEncodingException {
        if (s == null) {
            return s;
        }
        StringBuffer out = new StringBuffer(s.length());
        CharArrayWriter charArrayWriter = new CharArrayWriter();
        if (enc == null) {
            throw new NullPointerException("charsetName");
        }
        Charset charset;
        try {
            charset = Charset.forName(enc);
        } catch (IllegalCharsetNameException e) {
            throw new UnsupportedEncodingException(enc);
        } catch (UnsupportedCharsetException e) {
            throw new UnsupportedEncodingException (enc);
        }
        boolean needToChange = false;

        int i = 0;

        while (i < s.length()) {
            int c = s.charAt(i);
            if (dontNeedEncoding.get(c)) {
                // Space passes the keep test only so that it is written as '+'.
                if (c == ' ') {
                    c = '+';
                    needToChange = true;
                }
                out.append((char)c);
                i++;
            } else {
                // convert to external encoding before hex conversion
                do {
                    // A run of characters that need encoding is gathered and converted in one go,
                    // so multi-byte charsets see whole characters.
                    charArrayWriter.write(c);
                    /*
                     * If this character represents the start of a Unicode
                     * surrogate pair, then pass in two characters. It's not
                     * clear what should be done if a bytes reserved in the
                     * surrogate pairs range occurs outside of a legal
                     * surrogate pair. For now, just treat it as if it were
                     * any other character.
                     */
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        if ( (i+1) < s.length()) {
                            int d = s.charAt(i+1);
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                charArrayWriter.write(d);
                                i++;
                            }
                        }
                    }
                    i++;
                } while (i < s.length() && !dontNeedEncoding.get((c = s.charAt(i))));
                charArrayWriter.flush();
                String str = new String(charArrayWriter.toCharArray());
                byte[] ba = str.getBytes(charset);
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                }
                charArrayWriter.reset();
                needToChange = true;
            }
        }

        return (needToChange? out.toString() : s);
    }
}
