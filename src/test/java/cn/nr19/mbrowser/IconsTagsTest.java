/*
 * Robolectric tests that drive the G2 screen (UiActivity) through the Start helpers, which tap and
 * find views by label or by "#id". Each test starts with launch(), walks a path of taps or calls
 * Manager directly, and then checks the views that should now be shown. all() looks for an id
 * across every window root, not only the activity's own tree, so views inside dialogs and sheets
 * are found too.
 */
package cn.nr19.mbrowser;

import static cn.wellalix.Start.findShown;
import static cn.wellalix.Start.settle;
import static cn.wellalix.Start.tapShown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.function.read.read1.Read1Frame;
import cn.nr19.mbrowser.frame.function.read.read1.data.Read1HostItem;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.wellalix.Start;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** G2 steps that showed nothing: a tile's m: icon, the reader's background swatches, a module interface's 隐藏. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class IconsTagsTest {

    /**
     * All three tests start here, with UiActivity opened on a loopback address.
     */
    private static void launch() throws Exception {
        Start.launch(UiActivity.class, "http://127.0.0.1:9/");
    }

    /**
     * A depth-first walk that adds a matching view before its descendants, so the list keeps tree
     * order; a ViewGroup whose own id matches is added and still searched.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        // The instanceof test comes first in the loop condition, so a leaf view runs no iterations
        // and is never cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /**
     * Roots are searched in the order windowRoots returns them, so an index into the result, such
     * as get(0) below, follows that order.
     */
    private static List<View> all(int id) throws Exception {
        List<View> out = new ArrayList<>();
        for (View r : Start.windowRoots()) collect(r, id, out);
        return out;
    }

    /** The 轻站 tile (icon m:app, drawn from assets/png) shows its icon. */
    @Test
    public void tileIconFromAssetsIsDrawn() throws Exception {
        launch();
        tapShown("#bt3");
        tapShown("#img");
        tapShown("#button");
        // The label's row holds its own #button; climbing parents from the label scopes the lookup
        // to that row rather than the first #button on screen.
        View row = findShown("已安装的轻站列表");
        while (Start.find(row, "#button") == null) row = (View) row.getParent();
        Start.find(row, "#button").performClick();
        tapShown("关闭");
        View tile = findShown("轻站");
        while (Start.find(tile, "#img") == null) tile = (View) tile.getParent();
        // A drawable is set only if the icon was loaded.
        assertNotNull("tile icon", ((ImageView) Start.find(tile, "#img")).getDrawable());
    }

    /** The reader's 背景 sheet shows a swatch of each colour, the chosen one marked. */
    @Test
    public void readerBackgroundSheetShowsSwatches() throws Exception {
        launch();
        Read1HostItem book = new Read1HostItem();
        book.name = "书甲";
        book.url = "http://127.0.0.1:9/book.html";
        cn.nr19.mbrowser.core.net.netbug.Netbug net = new cn.nr19.mbrowser.core.net.netbug.Netbug();
        net.url = book.url;
        net.mode = 1;
        // The book's host carries the Netbug request serialised to JSON by Gson, under the tag
        // "#爬虫".
        book.host = new cn.nr19.u.item.OItem("#爬虫", new com.google.gson.Gson().toJson(net));
        Manager.load_read(book);
        settle();
        // showBackSetup is not public, so it is opened by reflection; invoke throws if
        // Manager.cur() is not a Read1Frame.
        java.lang.reflect.Method show = Read1Frame.class.getDeclaredMethod("showBackSetup");
        show.setAccessible(true);
        show.invoke(Manager.cur());
        settle();
        List<View> swatches = all(R.id.color);
        assertEquals(6, swatches.size());
        int readback = RuntimeEnvironment.getApplication().getResources().getColor(R.color.readback);
        // isShown and a positive width show that the first swatch is laid out on screen, not only
        // present in the tree.
        assertTrue(swatches.get(0).isShown() && swatches.get(0).getWidth() > 0);
        assertEquals(readback, ((ColorDrawable) swatches.get(0).getBackground()).getColor());
        // The first #button is the chosen-colour mark, and it is visible beside the default
        // readback swatch.
        assertEquals(View.VISIBLE, all(R.id.button).get(0).getVisibility());
    }

    /** In a module's editor, 隐藏 beside 列表接口 hides that interface's rows. */
    @Test
    public void moduleInterfaceHides() throws Exception {
        launch();
        Manager.load_qz_edit(0);
        settle();
        ((DrawerLayout) findShown("#qzer_drawer")).openDrawer(Gravity.END, false);
        // The drawer was opened without animation, and settle runs the work that opening posted.
        settle();
        tapShown("添加模块");
        ((EditText) findShown("#td0")).setText("home");
        tapShown("确定");
        for (String t : new String[]{"home", "#type", "列表模块", "普通列表"}) tapShown(t);
        View hide = null;
        // When several rows match, the last one wins; contentEquals compares the CharSequence that
        // getText returns.
        for (View b : all(R.id.hidebt)) {
            TextView name = ((View) b.getParent()).findViewById(R.id.name);
            if (name != null && "列表接口".contentEquals(name.getText())) hide = b;
        }
        assertNotNull(findShown("表项："));
        hide.performClick();
        settle();
        // findShown returns null once the interface's rows are hidden.
        assertNull(findShown("表项："));
    }
}
