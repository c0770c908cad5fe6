package cn.nr19.mbrowser;

import static cn.wellalix.Start.findShown;
import static cn.wellalix.Start.settle;
import static cn.wellalix.Start.tapShown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import cn.wellalix.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G2: the card block editor's tag rows, the video page, and a sideways swipe on a window's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CardsVideoTest {

    /** G2 home page, then a quick swipe up (the page counts each move's step): the cards. */
    private static void openG2Cards() throws Exception {
        startG2(null);
        tapShown("#bt3");
        View page = (View) findShown("#homeRelative").getParent();
        long t = android.os.SystemClock.uptimeMillis();
        int[] ys = {480, 470, 280, 280};
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 480, 0));
        for (int i = 1; i < ys.length; i++)
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 180, ys[i], 0));
        settle();
    }

    /** 添加标签 → 添加链接标签, the title, address and description typed, then 添加. */
    private static void addLink(String title, String url, String msg) throws Exception {
        tapShown("添加标签");
        tapShown("添加链接标签");
        ((android.widget.EditText) findShown("#td0")).setText(title);
        ((android.widget.EditText) findShown("#td1")).setText(url);
        ((android.widget.EditText) findShown("#td2")).setText(msg);
        tapShown("添加");
    }

    /** Cards → 添加版块 → 创建版块 → two link tags: each row moves with 下移/上移 and opens 编辑/删除 from 更多. */
    @Test
    public void tagRowsMoveAndOpenTheirMenu() throws Exception {
        openG2Cards();
        tapShown("添加版块");
        tapShown("创建版块");
        addLink("甲", "http://127.0.0.1:8109/a.html", "一号");
        addLink("乙", "http://127.0.0.1:8109/b.html", "二号");
        row("甲", "#toDw").performClick();
        settle();
        assertTrue(Start.texts().toString(), Start.texts().indexOf("乙") < Start.texts().indexOf("甲"));
        row("甲", "#toUp").performClick();
        settle();
        assertTrue(Start.texts().toString(), Start.texts().indexOf("甲") < Start.texts().indexOf("乙"));
        row("乙", "#more").performClick();
        settle();
        assertNotNull(findShown("删除"));
    }

    /** A link tag renamed through 更多 → 编辑 → 修改 keeps its description. */
    @Test
    public void editedLinkTagKeepsItsDescription() throws Exception {
        openG2Cards();
        tapShown("添加版块");
        tapShown("创建版块");
        addLink("甲", "http://127.0.0.1:8109/a.html", "一号");
        row("甲", "#more").performClick();
        settle();
        tapShown("编辑");
        ((android.widget.EditText) findShown("#td0")).setText("丙");
        tapShown("修改");
        assertTrue(Start.texts().toString(), findShown("丙") != null && findShown("一号") != null);
    }

    /** The view of this id in the tag row showing this title. */
    private static View row(String title, String id) throws Exception {
        View row = findShown(title);
        while (Start.find(row, id) == null) row = (View) row.getParent();
        return Start.find(row, id);
    }

    /** G2 video page (a page's video played): the player on top; the fold buttons of 线路 and 简介 fold their lists. */
    @Test
    public void videoPageFoldButtons() throws Exception {
        startG2("http://127.0.0.1:8109/index.html");
        cn.nr19.mbrowser.core.Manager.load_video("测试视频", "http://127.0.0.1:8109/v.mp4");
        settle();
        Start.assertOnScreen("player", findShown("#videodiv"));
        View page = findShown("#videodiv").getRootView();
        page.findViewById(R.id.hidePlayCode).performClick(); // threw ClassCastException: a TextView where the code takes ImageView
        assertEquals(View.GONE, page.findViewById(R.id.playcodeList).getVisibility());
        page.findViewById(R.id.blockHideInfoButton).performClick(); // the same for its icon
        assertEquals(View.GONE, page.findViewById(R.id.vplayerInfoTextView).getVisibility());
    }

    /** G2 with 关闭手势翻页动画 on: a sideways swipe on a page moves the edge arrow (it threw ClassCastException). */
    @Test
    public void g2SideSwipeWithArrowMode() throws Exception {
        startG2(null);
        cn.nr19.mbrowser.core.AppConfig.enableImageSlideMode = true;
        try {
            tapShown("#bt3");
            View page = (View) findShown("#homeRelative").getParent();
            long t = android.os.SystemClock.uptimeMillis();
            int[] xs = {40, 60, 200, 300, 300};
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 300, 0));
            for (int i = 1; i < xs.length; i++)
                page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < xs.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, xs[i], 300, 0));
            settle();
            View arrow = findShown("#leftImage");
            assertTrue("the arrow is hidden again at the left edge", ((android.widget.FrameLayout.LayoutParams) arrow.getLayoutParams()).leftMargin < 0);
        } finally {
            cn.nr19.mbrowser.core.AppConfig.enableImageSlideMode = false;
        }
    }

    /** The record picker's 轻站 rows: a site without a sign is given one, stored, and carried by its row. */
    @Test
    public void siteRowCarriesStoredSign() throws Exception {
        android.app.Activity a = Start.launch(cn.nr19.mbrowser.frame.main.UiActivity.class, null);
        cn.nr19.mbrowser.core.sql.QmSql site = new cn.nr19.mbrowser.core.sql.QmSql();
        site.name = "站甲";
        site.save();
        java.util.List<cn.nr19.u.view_list.i.IListItem> got = new java.util.ArrayList<>();
        cn.nr19.mbrowser.core.data.widget.DatasSelector s = new cn.nr19.mbrowser.core.data.widget.DatasSelector(a);
        s.setOnSelectedListener(got::addAll);
        s.show(cn.nr19.mbrowser.core.data.DataType.qz);
        settle();
        tapShown("站甲");
        tapShown("#complete");
        String sign = org.litepal.LitePal.find(cn.nr19.mbrowser.core.sql.QmSql.class, site.id).sign;
        assertTrue(sign + " / " + got.get(0).t, sign != null && sign.equals(got.get(0).t));
    }

    private static void startG2(String url) throws Exception {
        Start.launch(cn.nr19.mbrowser.frame.main.UiActivity.class, url);
    }

}
