/*
 * Robolectric tests that start BrowserActivity and check the page it opens, a bookmark saved
 * through the add-bookmark dialog, the move of old bookmark folders after an upgrade from version
 * 100, and a running download's state across a trip to the background. Each test installs the
 * providers through Start, builds the activity, then drains the main looper so startup work has
 * run before the assertions read LitePal tables or the current page.
 */
package cn.wellalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import cn.wellalix.Start;
import cn.wellalix.config.AppInfo;
import cn.wellalix.config.sql.Bookmark;
import cn.wellalix.config.sql.DownloadSql;
import cn.wellalix.config.sql.old.BookmarkSql;
import cn.wellalix.page.Page;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher opens the browser on its home page; a link handed to it opens in a page, which can be bookmarked. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static BrowserActivity launch(Intent intent) throws Exception {
        Start.installProviders();
        // setup() drives the activity through create, start and resume in one call, so the
        // providers must be in place before this line.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Twenty idles of 100 ms advance the looper clock by up to two seconds, running posted and
        // delayed startup tasks before the caller inspects anything.
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void startsOnTheHomePage() throws Exception {
        BrowserActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        Page page = activity.getCurrentPage();
        assertNotNull(page);
        assertEquals(AppInfo.INSTANCE.getHomeUrl(), page.getPAGE_URL());
    }

    @Test
    public void openLinkFromAnotherApp() throws Exception {
        BrowserActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html")));
        Page page = activity.getCurrentPage();
        assertNotNull(page);
        // Only the scheme, host and port are checked, so the stored page address may differ after
        // that prefix.
        assertTrue(page.getPAGE_URL(), page.getPAGE_URL().startsWith("http://127.0.0.1:9/"));
    }

    @Test
    public void bookmarkTheOpenPage() throws Exception {
        BrowserActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html")));
        // The bookmark dialog is posted, so the looper is drained before the latest dialog is
        // fetched.
        activity.getCurrentPage().addBookmark(); // the menu's bookmark button
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found depth-first in the dialog is taken as the name field.
        firstEdit(dialog.getWindow().getDecorView()).setText("A page");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        List<Bookmark> saved = LitePal.findAll(Bookmark.class);
        assertEquals(1, saved.size());
        assertEquals("A page", saved.get(0).getName());
        assertTrue(saved.get(0).getUrl().startsWith("http://127.0.0.1:9/"));
    }

    /** Upgrading from version 100 moves the old bookmark folders into the new table with their names. */
    @Test
    public void upgradeFrom100KeepsFolderNames() throws Exception {
        // commit() writes synchronously, so the old version number is stored before the activity
        // starts and its upgrade path runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("version", 0).edit().putInt("mbrowser_version", 100).commit();
        BookmarkSql folder = new BookmarkSql();
        folder.type = 15;
        folder.name = "Work";
        folder.save();
        BookmarkSql mark = new BookmarkSql();
        mark.type = 2;
        mark.name = "Site";
        mark.value = "";
        mark.url = "http://127.0.0.1:9/";
        mark.imgUrl = "";
        // The bookmark points at the old folder's id; after the upgrade it must point at the new
        // folder's id instead.
        mark.catalog = (int) folder.id;
        mark.save();

        launch(new Intent(Intent.ACTION_MAIN));

        Bookmark newFolder = LitePal.where("type=?", "15").findFirst(Bookmark.class);
        assertNotNull(newFolder);
        assertEquals("Work", newFolder.getName());
        Bookmark newMark = LitePal.where("name=?", "Site").findFirst(Bookmark.class);
        assertEquals(newFolder.getId(), newMark.getCatalog());
    }

    /** A download that is running keeps its state when the browser comes back from the background. */
    @Test
    public void runningDownloadKeepsItsStateAfterBackground() throws Exception {
        Start.installProviders();
        // The controller is kept here rather than using launch, because the test drives later
        // lifecycle steps itself.
        ActivityController<BrowserActivity> controller =
                Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        DownloadSql d = new DownloadSql();
        d.setName("a.zip");
        d.setState(1);
        d.save();

        // A full background cycle: pause and stop, then restart, start and resume.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();

        // The row is read back from the database, not from the in-memory object, so a state reset
        // on resume would show.
        assertEquals(1, LitePal.find(DownloadSql.class, d.getId()).getState());
    }

    /**
     * Depth-first search returning the first EditText, or null when the tree holds none.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
