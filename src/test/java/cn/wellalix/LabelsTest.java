/*
 * Robolectric tests on a 360x640 dp mdpi screen, where one dp is one pixel, checking that labelled
 * controls act. They cover the translate dialog with replies faked through the shared OkHttp
 * client, the about page's item, the Nrz rule editor's rows staying inside the window, and the
 * engine editor's image buttons and add option. answer must be installed before the translate tap,
 * and top and below give screen-space edges.
 */
package cn.wellalix;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.nr19.mbrowser.R;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.activity.NrzActivity;
import cn.wellalix.dialog.FanyiDialog;
import cn.wellalix.page.extensions_fq.ExtensionsPage;
import cn.wellalix.page.local.LocalPage;
import cn.wellalix.utils.Manager;
import cn.wellalix.utils.NavUtils;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Translate dialog, about page and Nrz rule editor: their labelled controls are on screen and answer taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LabelsTest {

    /**
     * Types into the dialog found under the tag fanyi, then polls up to five settle rounds until
     * the result field fills. Afterwards the button label must read 翻译 again.
     */
    @Test
    public void translateButtonTranslatesWhatIsTyped() throws Exception {
        BrowserActivity a = launch();
        NavUtils.INSTANCE.open(4); // the bottom bar's menu button
        settle();
        Start.tapShown("翻译"); // menu 翻译 on the home page
        FanyiDialog d = (FanyiDialog) a.getSupportFragmentManager().findFragmentByTag("fanyi");
        answer("{\"from\":\"en\",\"to\":\"zh\",\"trans_result\":[{\"src\":\"hello\",\"dst\":\"你好\"}]}");
        d.getTd().setText("hello");
        d.getYi().performClick();
        for (int i = 0; i < 5 && d.getResult().getText().length() == 0; i++) settle();
        assertEquals("你好", d.getResult().getText().toString());
        assertEquals("翻译", d.getYi().getText().toString());
    }

    /** 同意, menu, 翻译, 翻译 with an error reply: the result reads its error_code:error_msg. */
    @Test
    public void translateErrorReadsCodeAndMessage() throws Exception {
        launch();
        Start.tapShown("同意");
        Start.tapShown("#bt4");
        Start.tapShown("翻译");
        answer("{\"error_code\":\"52003\",\"error_msg\":\"UNAUTHORIZED USER\"}");
        Start.tapShown("#yi");
        // The error JSON becomes code and message joined by a colon, here 52003:UNAUTHORIZED USER.
        assertTrue(Start.texts().toString(), Start.findShown("52003:UNAUTHORIZED USER") != null);
    }

    /** The translation service answers this reply, from the program's shared client. */
    private static void answer(String json) {
        // The interceptor never calls chain.proceed, so every request on the shared client gets a
        // 200 with this JSON body and no network is used.
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), json)).build()).build());
    }

    @Test
    public void aboutPageItemOpensItsPage() throws Exception {
        BrowserActivity a = launch();
        Manager.INSTANCE.loadUrl("m:about"); // what Setup → App about (below the sheet's fold here) loads
        settle();
        LocalPage about = (LocalPage) a.getCurrentPage();
        assertEquals("关于软件", about.getPAGE_NAME());
        // The item is looked up by its extensions label inside the page view; after the tap the
        // current page must be an ExtensionsPage.
        Start.find(about.getPageView(), a.getString(R.string.extensions)).performClick();
        settle();
        assertTrue(a.getCurrentPage() instanceof ExtensionsPage);
    }

    @Test
    public void nrzEditorRowsAreOnScreen() throws Exception {
        Start.installProviders();
        // visible() attaches the window so views are laid out and screen positions are real; the
        // rule's empty vars list must still yield a first row.
        NrzActivity n = Robolectric.buildActivity(NrzActivity.class, new Intent()
                .putExtra("itemJson", "{\"name\":\"rule\",\"type\":2,\"vars\":[]}")).setup().visible().get();
        settle();
        int bottom = n.getWindow().getDecorView().getHeight();
        assertTrue(below(n.ttName) < bottom && below(n.ttType) < bottom);
        assertTrue(n.listVars.getChildCount() > 0 && below(n.listVars.getChildAt(0)) <= bottom);
    }

    @Test
    public void engineEditorButtonsShowAndAddOpensTheNrzEditor() throws Exception {
        BrowserActivity a = launch();
        Manager.INSTANCE.loadUrl("m:engine");
        settle();
        assertTrue(shows("#btnMore"));
        Start.tapShown("#btnMore");
        Start.tapShown(a.getString(R.string.engine_create_multi));
        assertTrue(shows("#btnAddEngine") && shows("#btnRun") && shows("#btnSave"));
        Start.tapShown("#btnAddEngine");
        Start.tapShown(a.getString(R.string.engine_add_nrz));
        // getNextStartedActivity returns the earliest intent not yet consumed, so the Nrz editor
        // must be the first activity this test starts.
        assertEquals(NrzActivity.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Whether the image button with this #id, in the topmost window that has it, shows an image. */
    private static boolean shows(String id) throws Exception {
        View hit = Start.findShown(id);
        // The found view is cast to ImageView; true only when it has a drawable set.
        return ((ImageView) hit).getDrawable() != null;
    }

    private static int top(View v) {
        // getLocationOnScreen fills x then y, so index 1 is the top edge.
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }

    private static int below(View v) {
        // Bottom edge in screen pixels: a view at top 100 with height 48 ends at 148.
        return top(v) + v.getHeight();
    }

    private static BrowserActivity launch() throws Exception {
        // Leaves the first-run dialog untouched; one test taps 同意 itself, another opens the menu
        // through NavUtils instead of a tap.
        return Start.launch(new Intent(Intent.ACTION_MAIN));
    }
}
