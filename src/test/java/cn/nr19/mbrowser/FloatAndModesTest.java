package cn.nr19.mbrowser;

import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.wellalix.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** G1's and G2's float buttons open their menus on a finger's tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FloatAndModesTest {

    /** A finger's tap on v, given to its window as the platform gives it. */
    private static void touch(View v) throws Exception {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A float-button item made in 设置 → 悬浮按钮 shows in the menu a tap on the button opens. */
    @Test
    public void floatButtonOpensMenu() throws Exception {
        Start.installProviders();
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/"))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        for (String s : new String[]{"#btU4", "设置", "悬浮按钮", "#addfun", "创建项目"}) Start.tapShown(s);
        ((EditText) Start.findShown("名称")).setText("视频甲");
        for (String s : new String[]{"#ortypebt", "视频播放", "完成", "显示悬浮按钮", "关闭", "关闭", "#btU4", "刷新"})
            Start.tapShown(s);
        View button = Start.findShown("#quickbutton");
        assertNotNull(button);
        touch(button);
        assertNotNull(Start.texts().toString(), Start.findShown("视频甲"));
    }

    /** In G2, a built-in item added in 设置 → 悬浮按钮 shows in the menu a tap on the button opens. */
    @Test
    public void secondVersionFloatButtonOpensMenu() throws Exception {
        Start.launch(cn.nr19.mbrowser.frame.main.UiActivity.class, "http://127.0.0.1:8080/");
        for (String s : new String[]{"#bt4", "设置", "悬浮按钮", "#add", "添加内置项目", "资源记录", "#canplugin",
                "#touch_outside", "#touch_outside", "#bt4", "刷新"}) Start.tapShown(s);
        View button = Start.findShown("#quickbutton");
        assertNotNull(button);
        touch(button);
        assertNotNull(Start.texts().toString(), Start.findShown("资源记录"));
    }
}
