package app.web.page;

import static org.junit.Assert.assertTrue;

import cn.wellalix.exten.qm.item.QmouItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A qm web page with pull-to-refresh on. */
@RunWith(RobolectricTestRunner.class)
public class QmWebPageTest {

    /** A scroll turns pull-to-refresh off; scrolling back to the top turns it on again. */
    @Test
    public void pullToRefreshComesBackAtTheTop() {
        QmWebPage page = new QmWebPage(RuntimeEnvironment.getApplication());
        QmouItem item = new QmouItem();
        item.setAttr("{\"drefresh\":true}");
        page.setNItem(item);
        page.getTitle();
        page.webView.getNEventListener().scroll(0f, 10f);
        page.webView.getNEventListener().scrollToTop();
        assertTrue(page.refreshLayout.isEnabled());
    }
}
