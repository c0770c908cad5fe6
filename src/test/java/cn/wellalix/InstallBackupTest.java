/*
 * Drives the browser activity under Robolectric through three flows and checks what each leaves
 * behind. The first installs a light site from a share token, deletes it, and installs it again
 * from the token typed in. The second writes a backup archive under the name typed, and the third
 * saves an editor variable into an extension's start.json. launch accepts the first-run privacy
 * dialog, and input fills and confirms the newest dialog.
 */
package cn.wellalix;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.browser.ext.qm.util.QmHostUtils;
import cn.nr19.mbrowser.R;
import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.config.AppInfo;
import cn.wellalix.config.sql.ExtensionsSql;
import cn.wellalix.config.sql.QmSql;
import cn.wellalix.utils.ExtendUtils;
import cn.wellalix.utils.KoulingUtils;
import cn.wellalix.utils.Manager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A light site installed from its token, a backup named as typed, a variable added to start.json. */
@RunWith(RobolectricTestRunner.class)
public class InstallBackupTest {

    /**
     * Must equal the sign inside the JSON below, since the LitePal queries look the site up by it.
     */
    private static final String SIGN = "tokensite-0001";

    /** mapi:qm/<token> installs; 生成口令, delete, then light sites → + → token installs the site again and opens it. */
    @Test
    public void tokenRoundTripInstallsTheSite() throws Exception {
        BrowserActivity a = launch();
        String json = "{\"name\":\"Token site\",\"sign\":\"" + SIGN + "\",\"version\":1,\"coreVersion\":21,\"inq\":\"home\",\"mous\":[{\"sign\":\"home\",\"type\":0}]}";
        Manager.INSTANCE.loadUrl("mapi:qm/" + KoulingUtils.INSTANCE.buildShareText("Token site", "\u0444\u03a6", json));
        settle();
        Start.tapShown("同意"); // the light sites' first-use agreement
        input(null); // the catalog dialog, as filled in
        Start.tapShown("取消"); // "installed, open it?"
        QmSql sql = LitePal.where("sign=?", SIGN).findFirst(QmSql.class);
        assertNotNull(sql);

        // The token is built from the stored record's id, so the reinstall starts from what the
        // program produces rather than from the JSON above.
        String token = KoulingUtils.INSTANCE.buildShareText("Token site", "\u0444\u03a6", QmHostUtils.buildSourceText(sql.getId())); // 生成口令
        ExtendUtils.INSTANCE.deleteQm(sql.getId());
        assertEquals(0, LitePal.where("sign=?", SIGN).count(QmSql.class));

        Manager.INSTANCE.loadUrl("m:qm");
        settle();
        Start.tapShown("#btnAdd");
        Start.tapShown(a.getString(R.string.put_kouling));
        // Pastes the token into the prompt that the put_kouling option opens; the next call
        // confirms the catalog dialog as it was filled.
        input(token);
        input(null);
        assertTrue(Start.texts().toString(), Start.texts().contains("安装完毕，是否打开"));
        Start.tapShown("确定");
        // Exactly one record, so the reinstall adds the site once.
        assertEquals(1, LitePal.where("sign=?", SIGN).count(QmSql.class));
        assertFalse(Start.texts().toString(), Start.texts().contains(a.getString(R.string.qm_buzaile)));
    }

    /** Setup → data (m:beifen) → Backups: the archive takes the typed name. */
    @Test
    public void backupFileIsNamedAsTyped() throws Exception {
        launch();
        Manager.INSTANCE.loadUrl("m:beifen");
        settle();
        Start.tapShown("#btnBackups");
        input("my-backup");
        File out = new File(AppInfo.INSTANCE.getExportDir(), "my-backup.mzip");
        // Polls up to ten settle rounds and stops as soon as the archive exists; its name is the
        // typed text plus .mzip in the export directory.
        for (int i = 0; i < 10 && !out.exists(); i++) settle();
        assertTrue(out.getPath(), out.exists());
    }

    /** Extension editor → start.json → Variables → Add → Add, then save: the variable is in start.json. */
    @Test
    public void addedVariableIsSavedInStartJson() throws Exception {
        launch();
        ExtensionsSql ext = new ExtensionsSql();
        ext.setName("Ext");
        ext.setSign("ext1");
        // Saved first because the editor page finds the extension by its sign.
        ext.save();
        Manager.INSTANCE.loadUrl("m:extensions-editing?sign=ext1");
        settle();
        Start.tapShown("#btnVarAdd");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.tdName)).setText("city");
        ((EditText) d.findViewById(R.id.tdValue)).setText("Paris");
        Start.tapShown("#btnComplete");
        assertTrue(Start.texts().toString(), Start.texts().contains("city"));
        Start.tapShown("#btnSave");
        // Read back from the folder named by the sign under extensionsPath.
        String json = new String(Files.readAllBytes(new File(AppInfo.extensionsPath + "ext1/start.json").toPath()), "UTF-8");
        // The variable is the only entry of vars, with its name under a, its value under v and t
        // set to 0.
        assertTrue(json, json.contains("\"vars\":[{\"a\":\"city\",\"t\":0,\"v\":\"Paris\"}]"));
    }

    // --- helpers ---

    private static BrowserActivity launch() throws Exception {
        BrowserActivity activity = Start.launch(new Intent(Intent.ACTION_MAIN));
        Start.tapShown("同意"); // the privacy dialog of the first run
        return activity;
    }

    /** Types into the topmost dialog's first input (unless text is null) and confirms it. */
    private static void input(String text) throws Exception {
        // Takes the last dialog Robolectric saw shown, so each call must follow the action that
        // opened the intended one.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fills the first EditText under the dialog's decor view; null leaves the fields as the
        // dialog filled them.
        if (text != null) Start.find(d.getWindow().getDecorView(), EditText.class).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

}
