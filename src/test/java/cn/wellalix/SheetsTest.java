/*
 * Each test launches the browser through the local launch helper, optionally on a URL, and then
 * reaches a sheet or dialog the way a user does: the bottom bar's bt4 button, followed by labels
 * tapped with Start.tapShown. The sheet tests check that a sheet's page background is a
 * ColorDrawable with the same colour as R.color.back. The script tests check that the editor
 * writes a .js file under the typed name, and that a shared script link fills the match field. The
 * last test checks that text typed in the input dialog, with a tip appended, comes back to the
 * rule field.
 */
package cn.wellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.nr19.mbrowser.R;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.config.AppInfo;
import cn.wellalix.dialog.DiaVueFragment;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Sheets, the script editor and the input dialog, opened as a user opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SheetsTest {

    private static BrowserActivity launch(String url) throws Exception {
        Start.installProviders();
        // With no URL, the activity starts as from the launcher; otherwise it opens the URL as a
        // view intent.
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        Start.settle();
        return a;
    }

    @Test
    public void setupSheetPageHasTheBackgroundOfFullPages() throws Exception {
        BrowserActivity a = launch(null);
        a.findViewById(R.id.bt4).performClick();
        Start.settle();
        Start.tapShown(a.getString(R.string.setup));
        DiaVueFragment sheet = null;
        // If several DiaVueFragments are present, the last one in the fragment list is checked.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof DiaVueFragment) sheet = (DiaVueFragment) f;
        // The cast fails if the background is anything other than a ColorDrawable.
        assertEquals(a.getColor(R.color.back), ((ColorDrawable) sheet.getPageView().getBackground()).getColor());
    }

    @Test
    public void restoreFileSelectorSheetHasTheBackgroundOfFullPages() throws Exception {
        // The permission is granted before launch, as a user who allows it when asked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        BrowserActivity a = launch(null);
        a.findViewById(R.id.bt4).performClick();
        Start.settle();
        // Taps the four labels in order; each tapShown asserts that its label is shown and then
        // settles.
        for (String label : new String[]{a.getString(R.string.setup), a.getString(R.string.set2data), a.getString(R.string.resume), "确定"}) Start.tapShown(label);
        List<View> roots = Start.sortedRoots();
        // The selector is in the topmost window, the last root; its background is on the list's
        // parent.
        View selector = (View) roots.get(roots.size() - 1).findViewById(R.id.list).getParent();
        assertEquals(a.getColor(R.color.back), ((ColorDrawable) selector.getBackground()).getColor());
    }

    @Test
    public void scriptEditorSavesUnderTheTypedName() throws Exception {
        BrowserActivity a = launch("m:script");
        EditText title = a.findViewById(R.id.scripter_title);
        // true means at least part of the title field is visible on screen.
        assertTrue(title.getGlobalVisibleRect(new Rect()));
        title.setText("demo");
        a.findViewById(R.id.buttonSave).performClick();
        Start.settle();
        // The file is named after the typed title plus ".js", here "demo.js" under the script
        // path.
        assertTrue(new File(AppInfo.INSTANCE.getScriptPath() + "demo.js").exists());
    }

    /** m:script?via=…: a shared script whose JSON has no url field imports, matching every page ("*"). */
    @Test
    public void sharedScriptWithoutUrlImports() throws Exception {
        // The code is Base64 without line breaks, and it is nested inside a JSON that has a name
        // and the code but no url field.
        String code = android.util.Base64.encodeToString("// hi".getBytes(), android.util.Base64.NO_WRAP);
        String via = android.util.Base64.encodeToString(("{\"name\":\"shared\",\"code\":\"" + code + "\"}").getBytes(), android.util.Base64.NO_WRAP);
        BrowserActivity a = launch("m:script?via=" + via);
        // With no url in the JSON, the match field must read "*".
        assertEquals("*", ((TextView) a.findViewById(R.id.scripter_match)).getText().toString());
    }

    @Test
    public void inputDialogCompleteHandsBackTheTypedRule() throws Exception {
        BrowserActivity a = launch(null);
        a.findViewById(R.id.bt4).performClick();
        Start.settle();
        Start.tapShown(a.getString(R.string.e2debug));
        Start.tapShown(a.getString(R.string.rule));
        List<View> roots = Start.sortedRoots();
        // The input dialog's field is looked up in the topmost window.
        EditText td = roots.get(roots.size() - 1).findViewById(R.id.td);
        td.setText("a");
        // With the cursor after "a", the tip is added at the end, so "a" plus ".t()" gives
        // "a.t()".
        td.setSelection(1);
        Start.tapShown(".t()"); // one of the tips in the row above the field
        Start.tapShown(a.getString(R.string.complete));
        // After the dialog completes, the activity's rule field must show the combined text.
        assertEquals("a.t()", ((TextView) a.findViewById(R.id.ttRule)).getText().toString());
    }
}
