/*
 * An empty FrameLayout subclass with a single-context constructor and no behaviour of its own.
 */
package cn.nr19.mbrowser.ui.page.video;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class VideoPlayerParserImpl extends FrameLayout {
    public VideoPlayerParserImpl(@NonNull Context context) {
        super(context);
    }
}
