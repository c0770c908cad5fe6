/*
 * StateRecorder whose addRecord shows each record at once in a message dialog, with the name,
 * message and target code separated by blank lines.
 */
package app.pages.local;

import cn.wellalix.utils.DiaUtils;

import app.net.util.StateRecorder;

import org.jetbrains.annotations.NotNull;

public final class TextInfoDialog extends StateRecorder {

    @Override
    public void addRecord(@NotNull String name, @NotNull String msg,@NotNull String targetCode) {
        DiaUtils.showMessage(name + "\n\n" + msg + "\n\n" + targetCode);
    }
}
