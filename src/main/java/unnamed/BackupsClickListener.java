/*
 * Handles clicks on backup controls, choosing the action by a fixed mode number. Modes 0 and 4 to
 * 7 show a confirmation through App.Companion.runWithActivity, and each passes its own singleton
 * action to TextOptions. Mode 1 opens a help page, mode 2 asks for a backup name and creates the
 * backup, and mode 3 starts BackupsUtils.inin. Eight shared constants cover modes 0 to 7. A
 * listener built with any other mode throws a NullPointerException only when it is clicked, not
 * when it is constructed.
 */
package unnamed;

import android.view.View;

import cn.wellalix.config.App;
import cn.wellalix.page.local.ReBackupsAction;
import cn.wellalix.page.local.ReFloccusLocalAction;
import cn.wellalix.page.local.ReFloccusRemoteAction;
import cn.wellalix.page.local.UpBackupsAction;
import cn.wellalix.page.local.UpFloccusAction;
import cn.wellalix.utils.BackupsUtils;
import cn.wellalix.utils.DiaUtils;
import cn.wellalix.utils.TextOptions;
import cn.wellalix.utils.Manager;
import cn.nr19.mbrowser.R;

import cn.nr19.u.utils.UText;
import kotlin.Unit;

public final class BackupsClickListener implements View.OnClickListener {
    /**
     * Each constant fixes one mode from 0 to 7. Because onClick reads nothing but mode, one
     * constant can be attached to any number of views.
     */
    public static final BackupsClickListener mergeConfirm = new BackupsClickListener(0);
    public static final BackupsClickListener openHelp = new BackupsClickListener(1);
    public static final BackupsClickListener createBackup = new BackupsClickListener(2);
    public static final BackupsClickListener initBackups = new BackupsClickListener(3);
    public static final BackupsClickListener replaceCloudData = new BackupsClickListener(4);
    public static final BackupsClickListener replaceLocalData = new BackupsClickListener(5);
    public static final BackupsClickListener replaceCloudDataAgain = new BackupsClickListener(6);
    public static final BackupsClickListener useCloudAsBookmarks = new BackupsClickListener(7);
    /**
     * Selects the switch branch in onClick and cannot change after construction.
     */
    public final int mode;

    public BackupsClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                {
                    // confirm dialog before the action runs
                    ReFloccusLocalAction listener = ReFloccusLocalAction.INSTANCE;
                    App.Companion app = App.Companion;
                    String confirm = app.getString(R.string.confirm);
                    String cancel = app.getString(R.string.cancel);
                    // This pattern repeats for modes 0, 4, 5, 6 and 7. Each gives TextOptions
                    // its own message, the confirm and cancel labels, and its own backup
                    // listener instance. The labels are read from resources on every click.
                    app.runWithActivity(new TextOptions(null,
                            "\u4e8e\u4e91\u7aef\u6570\u636e\u5408\u5e76\u540e\u540c\u6b65\uff0c\u662f\u5426\u7ee7\u7eed",
                            confirm, listener, cancel, null));
                    return;
                }
            // Mode 1 shows no dialog and loads the help address from string resources through
            // Manager.
            case 1:
                Manager.INSTANCE.loadUrl(App.Companion.getString(R.string.urlHelpBackups));
                return;
            case 2:
                {
                    // default backup name stamped with the current time
                    String name = "mbrowser" + UText.getTimeText(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss");
                    // The pattern yyyy-MM-dd_HHmmss appends the date, an underscore and six time
                    // digits to mbrowser, so backups made in different seconds get different
                    // default names.
                    App.Companion app = App.Companion;
                    // The default name only pre-fills the input. The callback passes the entered
                    // text t to createBackups, ignores b, and returns Unit.INSTANCE because the
                    // callback is a Kotlin function type.
                    DiaUtils.input(app.getString(R.string.createBackups), app.getString(R.string.name), name,
                            (t, b) -> {
                                BackupsUtils.INSTANCE.createBackups(t);
                                return Unit.INSTANCE;
                            });
                    return;
                }
            case 3:
                // The true flag makes BackupsUtils ask before it restores.
                BackupsUtils.INSTANCE.inin(true);
                return;
            case 4:
                {
                    // Mode 4 confirms first, then leaves the work to UpBackupsAction.
                    UpBackupsAction listener = UpBackupsAction.INSTANCE;
                    App.Companion app = App.Companion;
                    String confirm = app.getString(R.string.confirm);
                    String cancel = app.getString(R.string.cancel);
                    app.runWithActivity(new TextOptions(null,
                            "\u5c06\u66ff\u6362\u4e91\u7aef\u7684\u6570\u636e\uff0c\u662f\u5426\u7ee7\u7eed",
                            confirm, listener, cancel, null));
                    return;
                }
            case 5:
                {
                    // Mode 5 pairs its own message with ReBackupsAction.
                    ReBackupsAction listener = ReBackupsAction.INSTANCE;
                    App.Companion app = App.Companion;
                    String confirm = app.getString(R.string.confirm);
                    String cancel = app.getString(R.string.cancel);
                    app.runWithActivity(new TextOptions(null,
                            "\u5c06\u66ff\u6362\u672c\u5730\u6570\u636e\uff0c\u662f\u5426\u7ee7\u7eed\uff08\u65b0\u589e\u5185\u5bb9\u4e0d\u4f1a\u5220\u9664\uff09",
                            confirm, listener, cancel, null));
                    return;
                }
            case 6:
                {
                    // Mode 6 pairs its own message with UpFloccusAction.
                    UpFloccusAction listener = UpFloccusAction.INSTANCE;
                    App.Companion app = App.Companion;
                    String confirm = app.getString(R.string.confirm);
                    String cancel = app.getString(R.string.cancel);
                    app.runWithActivity(new TextOptions(null,
                            "\u5c06\u66ff\u6362\u4e91\u7aef\u6570\u636e\uff0c\u662f\u5426\u7ee7\u7eed",
                            confirm, listener, cancel, null));
                    return;
                }
            case 7:
                {
                    // Mode 7 pairs its own message with ReFloccusRemoteAction.
                    ReFloccusRemoteAction listener = ReFloccusRemoteAction.INSTANCE;
                    App.Companion app = App.Companion;
                    String confirm = app.getString(R.string.confirm);
                    String cancel = app.getString(R.string.cancel);
                    app.runWithActivity(new TextOptions(null,
                            "\u5c06\u4ee5\u4e91\u7aef\u6570\u636e\u4e3a\u51c6\u66ff\u6362\u672c\u5730\u4e66\u7b7e\uff0c\u662f\u5426\u7ee7\u7eed",
                            confirm, listener, cancel, null));
                    return;
                }
            // Only modes 0 to 7 are handled. Any other value throws a NullPointerException at
            // click time.
            default:
                throw null;
        }
    }
}
