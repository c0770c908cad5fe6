package cn.nr19.mbrowser;

import static cn.wellalix.Start.findShown;
import static cn.wellalix.Start.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoType;
import cn.nr19.mbrowser.fun.videoplayer.mplayer.MPlayer;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.mbrowser.ui.page.video.PlayerView;
import cn.wellalix.Start;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G1's video page (VPlayerUi, video_index). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class G1VideoTest {

    /** A page's videos played: the player on top; the fold buttons of 线路 and 简介 fold their lists. */
    @Test
    public void videoPageFoldButtons() throws Exception {
        Start.launch(MainActivity.class, "http://127.0.0.1:9/index.html");
        VideoHostItem host = new VideoHostItem();
        host.videoType = VideoType.lists;
        host.urls = new ArrayList<>(Arrays.asList("http://127.0.0.1:8110/v1.mp4", "http://127.0.0.1:8110/v2.mp4"));
        host.name = "页面视频-测试";
        host.url = "http://127.0.0.1:8110/index.html";
        PageUtils.load_video(host, false); // as the page's video list (EWebPage.showVideoList) loads it
        settle();
        Start.assertOnScreen("player box (its parse message)", findShown("#msg"));
        View page = findShown("#scroll").getRootView();
        page.findViewById(R.id.hidePlayCode).performClick(); // threw ClassCastException: a TextView where the code takes ImageView
        assertEquals(View.GONE, page.findViewById(R.id.playcodeList).getVisibility());
        page.findViewById(R.id.hideinfo).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.info).getVisibility());
    }

    /** stop() halts the built-in player: it stays the one player and does not play again. */
    @Test
    public void playerStopHalts() throws Exception {
        PlayerView p = new PlayerView(Start.launch(MainActivity.class, "http://127.0.0.1:9/index.html"));
        p.inin(0);
        p.start("http://127.0.0.1:8110/v1.mp4");
        p.stop();
        assertEquals(1, p.getChildCount());
        assertNotEquals(GSYVideoView.CURRENT_STATE_PLAYING, ((MPlayer) p.getChildAt(0)).getPlayer().getCurrentState());
    }
}
