package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Links found on a page are decoded before they are reported. */
public class UrlParserTest {

    @Test
    public void linkWithPercentSignIsKept() {
        assertEquals("http://a.com/v.mp4?p=100%", UrlParser.INSTANCE.decodeUrl("http://a.com/v.mp4?p=100%"));
        assertEquals("http://a.com/a b", UrlParser.INSTANCE.decodeUrl("http://a.com/a%20b"));
    }

    /** A short page whose script sends to a relative address is followed to that address beside the page. */
    @Test
    public void relativeScriptRedirectIsResolvedAgainstThePage() {
        assertEquals("http://a.com/x/c.html", cn.wellalix.utils.net.NetUtils.INSTANCE.resolveRedirect(
                "http://a.com/x/b.html", "<script>window.location=\"c.html\"</script>"));
    }
}
