/*
 * Test page that inflates the lpage_test layout directly into this BaseFramePage and looks up its
 * frame view.
 */
package d.a.page.list;

import android.content.Context;
import android.widget.FrameLayout;

import app.pages.local.BaseFramePage;

import cn.nr19.mbrowser.R;

import org.jetbrains.annotations.NotNull;

/**
 * 测试页
 */
public final class TestPageView extends BaseFramePage {
    public TestPageView(@NotNull Context context) {
        super(context, null, 2);
        inflate(context, R.layout.lpage_test, this);

        FrameLayout frame = (FrameLayout) this.findViewById(R.id.frame);

    }

}
