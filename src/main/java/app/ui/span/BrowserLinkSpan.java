/*
 * Clickable span for a BrowserActivity that shows a text asset in a message dialog instead of
 * opening the link. The wrapped URLSpan is used only for its URL string, which chooses one of two
 * assets. The link is drawn underlined in a fixed color.
 */
package app.ui.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import app.ui.FileUtils;

import cn.wellalix.activity.BrowserActivity;
import cn.wellalix.utils.DiaUtils;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class BrowserLinkSpan extends ClickableSpan {
    public final BrowserActivity activity;
    public final URLSpan span;

    public BrowserLinkSpan(BrowserActivity activity,URLSpan span) {
        this.activity = activity;
        this.span = span;
    }

    @Override
    public void onClick(@NotNull View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        String text;

        // Only the exact URL "fuwu" shows text/fuwu; any other URL, null included, shows
        // text/yinsi. A missing asset gives an empty message, so the dialog still opens.
        if (Intrinsics.areEqual(span.getURL(),"fuwu")) {
            text = FileUtils.readAsset(activity,"text/fuwu");
            if (text == null){
                text = "";
            }
            DiaUtils.showMessage(text);
        }
        else {
            text = FileUtils.readAsset(activity,"text/yinsi");
            if (text == null){
                text = "";
            }
            DiaUtils.showMessage(text);
        }
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds) {
        Intrinsics.checkNotNullParameter(ds, "ds");
        // A fixed opaque color with an underline, applied in place of the default link style.
        ds.setColor( Color.argb(0xFF, 0x36, 0x5C, 0x7C));
        ds.setUnderlineText(true);
    }
}
