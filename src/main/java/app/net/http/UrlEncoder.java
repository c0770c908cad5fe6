/*
 * Percent-encodes a string in a named charset, form-style: characters in SAFE_CHARS are copied, a
 * space becomes '+', and each run of other characters is converted to bytes in the charset and
 * written as uppercase %XX pairs. Unlike java.net.URLEncoder, the safe set also keeps : / ? ; & =
 * and #, so the structure of a full URL survives. When no character needed changing, the input
 * object itself is returned, and a null input returns null.
 */
package app.net.http;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.BitSet;
import java.util.Objects;

/**
 * 按指定字符集做 URL 编码：安全字符原样保留，空格转为 +，其余字符转为 %XX
 */
public class UrlEncoder {
    /**
     * encode looks up every char here. Only the ASCII codes set in the static block are safe, so
     * any other char, including every char above 255, is encoded.
     */
    public static BitSet SAFE_CHARS = new BitSet(256);

    public static String encode(String stringToEncode, String charsetName) throws UnsupportedEncodingException {
        if (stringToEncode == null) {
            return stringToEncode;
        } else {
            StringBuffer out = new StringBuffer(stringToEncode.length());
            CharArrayWriter workspace = new CharArrayWriter();
            // A null charset name fails with NullPointerException, but only after a null input has
            // already returned null.
            Objects.requireNonNull(charsetName, "charsetName");
            Charset cs;
            try {
                cs = Charset.forName(charsetName);
            } catch (IllegalCharsetNameException e) {
                throw new UnsupportedEncodingException(charsetName);
            } catch (UnsupportedCharsetException e) {
                throw new UnsupportedEncodingException(charsetName);
            }
            boolean needEncode = false;

            for(int i = 0; i < stringToEncode.length(); ++i) {
                char c = stringToEncode.charAt(i);
                if (SAFE_CHARS.get(c)) {
                    // Space is in the safe set only so it can become '+' here. It still counts as
                    // a change, so the new string is returned.
                    if (c == ' ') {
                        c = '+';
                        needEncode = true;
                    }

                    out.append(c);
                } else {
                    //收集连续的非安全字符（包括代理对）后统一编码
                    do {
                        // Collecting the whole unsafe run lets a surrogate pair reach getBytes
                        // together, so a character outside the BMP becomes its four UTF-8 bytes
                        // rather than two lone surrogates.
                        workspace.write(c);
                        if (c >= '\ud800' && c <= '\udbff' && i + 1 < stringToEncode.length()) {
                            char nextChar = stringToEncode.charAt(i + 1);
                            if (nextChar >= '\udc00' && nextChar <= '\udfff') {
                                workspace.write(nextChar);
                                ++i;
                            }
                        }

                        ++i;
                        if (i >= stringToEncode.length()) {
                            break;
                        }

                        c = stringToEncode.charAt(i);
                    } while(!SAFE_CHARS.get(c));

                    // The loop stopped on a safe char or at the end of the input. Stepping back
                    // one lets the for loop's ++i land on that safe char, so it is processed next.
                    --i;
                    workspace.flush();
                    String str = new String(workspace.toCharArray());
                    byte[] ba = str.getBytes(cs);

                    for(int j = 0; j < ba.length; ++j) {
                        out.append('%');
                        // ba[j] >> 4 sign-extends negative bytes, and & 15 keeps only the high
                        // nibble. forDigit gives lowercase hex, and subtracting ' ' (32) turns a-f
                        // into A-F, so the byte 0xC3 becomes "%C3".
                        char ch = Character.forDigit(ba[j] >> 4 & 15, 16);
                        if (Character.isLetter(ch)) {
                            ch -= ' ';
                        }

                        out.append(ch);
                        ch = Character.forDigit(ba[j] & 15, 16);
                        if (Character.isLetter(ch)) {
                            ch -= ' ';
                        }

                        out.append(ch);
                    }

                    // Resetting the buffer ensures the next unsafe run starts empty.
                    workspace.reset();
                    needEncode = true;
                }
            }

            return needEncode ? out.toString() : stringToEncode;
        }
    }

    static {
        // The three ranges mark ASCII a-z, A-Z and 0-9. The single codes add space, - _ . * : / ?
        // ; & = and #.
        int i;
        for(i = 97; i <= 122; ++i) {
            SAFE_CHARS.set(i);
        }

        for(i = 65; i <= 90; ++i) {
            SAFE_CHARS.set(i);
        }

        for(i = 48; i <= 57; ++i) {
            SAFE_CHARS.set(i);
        }

        SAFE_CHARS.set(32);
        SAFE_CHARS.set(45);
        SAFE_CHARS.set(95);
        SAFE_CHARS.set(46);
        SAFE_CHARS.set(42);
        SAFE_CHARS.set(58);
        SAFE_CHARS.set(47);
        SAFE_CHARS.set(63);
        SAFE_CHARS.set(59);
        SAFE_CHARS.set(38);
        SAFE_CHARS.set(61);
        SAFE_CHARS.set(35);
    }
}
