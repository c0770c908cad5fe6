/*
 * Drives the browser's extensions screens under Robolectric. Rows are stored as ExtensionsSql
 * records, the page is opened by loading its internal URL through the Manager singleton, and
 * settle() follows each step so queued UI work runs before anything is asserted. One test edits
 * the editor's start-file view and checks the start.json written under the extensions path. The
 * others check rows added from another thread, the event button editor's round trip, Back, and the
 * list page's background. Each test launches its own activity first.
 */
package cn.wellalix;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.i.IListItem;
import cn.nr19.u.view.list.i.IListView;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.config.AppInfo;
import cn.wellalix.config.sql.ExtensionsSql;
import cn.wellalix.extensions.webextensions.editor.ExtensionStartJsonView;
import cn.wellalix.page.extensions_fq.ExtensionsEditPage;
import cn.wellalix.page.extensions_fq.ExtensionsPage;
import cn.wellalix.utils.Manager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu's extensions page lists the stored extensions; one opens in the editor, whose start file is edited and saved. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {


    /**
     * Saves one extension row; the list test expects the row stored with position 1 at child index
     * 1.
     */
    private static void store(String name, String sign, int position) {
        ExtensionsSql sql = new ExtensionsSql();
        sql.setName(name);
        sql.setSign(sign);
        sql.setPosition(position);
        sql.save();
    }

    @Test
    public void listOpenEditAndSaveAnExtension() throws Exception {
        BrowserActivity activity = Start.launch(new Intent(Intent.ACTION_MAIN));
        store("First", "ext1", 0);
        store("Second", "ext2", 1);

        // The rows are stored before this load, so the page's first fill includes both.
        Manager.INSTANCE.loadUrl("m:extensions"); // the menu's 扩展 item
        settle();
        IListView list = ((ExtensionsPage) activity.getCurrentPage()).getListData();
        assertEquals(2, list.getChildCount());
        assertEquals("Second", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

        list.getChildAt(1).performClick();
        settle();
        ExtensionsEditPage editor = (ExtensionsEditPage) activity.getCurrentPage();
        // The start-file view is the first child of the editor's frame, and its first attribute
        // row's value is the name, as the saved "name" key shows.
        ExtensionStartJsonView start = (ExtensionStartJsonView) editor.getFrameContent().getChildAt(0);
        ((EditText) start.getListAttr().getChildAt(0).findViewById(R.id.value)).setText("Renamed");
        editor.getView().findViewById(R.id.btnSave).performClick();
        settle();

        // The file is found by the row's sign, so "ext2" is the tapped second row's folder;
        // checking "sign" as well shows the other fields survive the rename.
        String json = new String(Files.readAllBytes(new File(AppInfo.extensionsPath + "ext2/start.json").toPath()), "UTF-8");
        assertTrue(json, json.contains("\"name\":\"Renamed\"") && json.contains("\"sign\":\"ext2\""));
    }

    /** Rows added off the main thread, as the page's reload on resume adds them, all show, also when the list lays out before their notices arrive. */
    @Test
    public void rowsAddedOffTheMainThreadShow() throws Exception {
        BrowserActivity activity = Start.launch(new Intent(Intent.ACTION_MAIN));
        store("First", "ext1", 0);
        Manager.INSTANCE.loadUrl("m:extensions");
        settle();
        IListView list = ((ExtensionsPage) activity.getCurrentPage()).getListData();
        // Both adds run off the main thread and join() waits for them, so their notices are queued
        // before any layout below.
        Thread t = new Thread(() -> {
            list.addItem(new IListItem("Second"));
            list.addItem(new IListItem("Third"));
        });
        t.start();
        t.join();
        // A measure and layout at the list's current size runs before the looper delivers the
        // queued notices, which is the case under test.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        settle();
        // A second layout after the notices arrive; one stored row plus two added gives three
        // children.
        list.requestLayout();
        settle();
        assertEquals(3, list.getChildCount());
    }

    /** An event's 切换按钮 action: 导航按钮1 picked and completed is stored as button 1, and the stored action opens again. */
    @Test
    public void eventButtonKeepsThePickedButton() throws Exception {
        BrowserActivity activity = Start.launch(new Intent(Intent.ACTION_MAIN));
        // One-element array so the lambda can keep the saved string; returning Unit satisfies the
        // Kotlin function type.
        String[] saved = {null};
        // Starting from "nav3##i##" makes the button row read 导航按钮3, which the next tap opens.
        new cn.wellalix.exten.webextensions.EventButtonEditor("nav3##i##", s -> { saved[0] = s; return kotlin.Unit.INSTANCE; }).invoke(activity);
        settle();
        Start.tapShown("导航按钮3"); // the button row
        Start.tapShown("导航按钮1");
        Start.tapShown("#btnComplete");
        // Only the button prefix is checked; the rest of the string is left unasserted.
        assertTrue(saved[0], saved[0].startsWith("nav1##"));
        // Reopening from the saved string checks that it is read back as button 1; this callback
        // ignores the result.
        new cn.wellalix.exten.webextensions.EventButtonEditor(saved[0], s -> kotlin.Unit.INSTANCE).invoke(activity);
        settle();
        assertTrue(Start.texts().toString(), Start.texts().contains("导航按钮1"));
    }

    @Test
    public void backLeavesTheList() throws Exception {
        BrowserActivity activity = Start.launch(new Intent(Intent.ACTION_MAIN));
        Manager.INSTANCE.loadUrl("m:extensions");
        settle();
        assertTrue(activity.getCurrentPage() instanceof ExtensionsPage);
        // Taps the page's own 返回 label rather than the system Back.
        Start.tapShown("返回");
        assertFalse(activity.getCurrentPage() instanceof ExtensionsPage);
    }

    /** Shown over App about, the list page is opaque, so the page beneath doesn't show through its rows after Back. */
    @Test
    public void listHidesThePageBeneath() throws Exception {
        BrowserActivity activity = Start.launch(new Intent(Intent.ACTION_MAIN));
        // The about page is loaded first so the extensions page is shown over it.
        Manager.INSTANCE.loadUrl("m:about");
        settle();
        Manager.INSTANCE.loadUrl("m:extensions");
        settle();
        Object back = activity.getCurrentPage().getView().getBackground();
        // An alpha of 255 means the ColorDrawable is fully opaque.
        assertTrue(String.valueOf(back), back instanceof ColorDrawable && ((ColorDrawable) back).getAlpha() == 255);
    }
}
