/*
 * Checks how a URL's file extension is found and how it is mapped to a MIME type.
 */
package cn.wellalix.page.web.c;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The web page sorts the resources it loads by the type that the URL's file name gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MimeTypeMapUtilsTest {

    @Test
    public void extensionComesFromTheLastPathSegmentWithoutQueryOrFragment() {
        // The query and fragment are cut off before the last dot is looked for, so ".js" and
        // ".css" there are ignored, and "MP4" comes back lowercased as "mp4".
        assertEquals("mp4", MimeTypeMapUtils.getFileExtensionFromUrl("https://a.b/v/Movie.MP4?x=1.js#t.css"));
        assertEquals("m3u8", MimeTypeMapUtils.getFileExtensionFromUrl("http://h/x/index.m3u8"));
        // A path that ends in a slash, or a last segment with no dot, gives an empty string even
        // when the host or an earlier segment holds a dot.
        assertEquals("", MimeTypeMapUtils.getFileExtensionFromUrl("https://a.b.c/path/"));
        assertEquals("", MimeTypeMapUtils.getFileExtensionFromUrl("https://a/b.c/readme"));
    }

    @Test
    public void mimeTypeOfKnownAndUnknownExtensions() {
        assertEquals("video/mp4", MimeTypeMapUtils.getMimeTypeFromExtension("mp4"));
        assertEquals(null, MimeTypeMapUtils.getMimeTypeFromExtension("nosuchext"));
    }
}
