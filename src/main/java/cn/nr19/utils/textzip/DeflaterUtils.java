/*
 * Turns a string into Base64 text of its zlib-compressed bytes, and back again.
 */
package cn.nr19.utils.textzip;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DeflaterUtils {
    /**Zlib压缩字符串*/
    public static String zipString(String data){
        Deflater cp = new Deflater(Deflater.BEST_COMPRESSION);
        // getBytes and bos.toString both use the platform default charset, so a round trip depends
        // on both ends sharing it.
        cp.setInput(data.getBytes());
        cp.finish();

        byte[] buf = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
        // Output is drained in 256-byte chunks until the deflater reports the stream is finished.
        while (!cp.finished()){
            int count = cp.deflate(buf);
            bos.write(buf, 0, count);
        }
        // end frees the native zlib memory right away instead of waiting for finalization.
        cp.end();

        Base64.Encoder en = Base64.getEncoder();
        return en.encodeToString(bos.toByteArray());
    }
    /**Zlib解压缩字符串*/
    public static String unzipString(String zipData) {

        Base64.Decoder de = Base64.getDecoder();
        byte[] b = de.decode(zipData);

        Inflater dp = new Inflater();
        byte[] i = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);

        try {
            dp.setInput(b);
            while (!dp.finished()) {
                int count = dp.inflate(i);
                // Without this, truncated input would loop forever, since inflate would keep
                // returning 0 without finishing.
                if (count == 0 && (dp.needsInput() || dp.needsDictionary())) {
                    throw new DataFormatException("incomplete deflate data");
                }
                bos.write(i, 0, count);
            }
            // Returns null for corrupt zlib data; malformed Base64 throws from decode before this
            // try block.
            return bos.toString();
        } catch (DataFormatException e) {
            e.printStackTrace();
        } finally {
            dp.end();
        }
        return null;
    }
}
