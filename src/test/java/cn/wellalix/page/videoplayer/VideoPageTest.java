/*
 * Checks the X5 play path of the video page: once the name is set and StartX5PlayAction runs, the
 * HTML loaded into the player's WebView must hold the name in its title and the address in a src
 * attribute, both HTML-escaped.
 */
package cn.wellalix.page.videoplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video page's X5 play mode: the item's address and name go into the player page as text. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {

    @Test
    public void x5PlayerPageHoldsTheNameAsText() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoPage page = new VideoPage();
        page.frameDf = new FrameLayout(activity);
        page.frameInfo = new FrameLayout(activity);
        page.setPlayName("第1集<script>x()</script>");
        new StartX5PlayAction(page, "http://127.0.0.1:9/v.mp4?a=1&b=\"2\"", 0).invoke(activity);
        // Robolectric's WebView shadow keeps the data of the last loadData call, and that data is
        // read back here as the page HTML.
        String html = shadowOf((WebView) page.getX5Player().getView()).getLastLoadData().data;
        assertTrue(html, html.contains("<title>第1集&lt;script&gt;x()&lt;/script&gt;</title>"));
        assertTrue(html, html.contains("src=\"http://127.0.0.1:9/v.mp4?a=1&amp;b=&quot;2&quot;\""));
    }
}
