/*
 * Static helpers that hand a URL to another app through ACTION_VIEW intents, either to a given
 * package or to any app the system picks. Each helper catches any exception from building or
 * starting the intent. It then returns false and shows the optional toast through App.echo. A
 * result of true means only that startActivity did not throw, not that playback began.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer.playview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.nr19.mbrowser.App;
import cn.nr19.u.utils.UUrl;

public class VPlayUtils {

    /**
     * 调用MX播放器播放
     */
    public static boolean mxplayer(Context context, String url){
        /// 先调用 pro 版本
        if ( sengVideoPlayer( context,"com.mxtech.videoplayer.pro",url,null) ){
            return true;
        }
        // 然后是 免费版本
        if ( sengVideoPlayer(context,"com.mxtech.videoplayer.ad",url,null) ) {
            return true;
        }
        // 提示
        App.echo("无法调用MX播放器");
        return false;
    }

    /**
     * 调用 nplayer 播放
     */
    public static boolean nplayer(Context context, String url){
        // The result is whatever UUrl.open2 returns; nothing else is done here.
        return UUrl.open2(context,url);
    }

    /**
     * 直接调用手机其它播放器播放
     */
    public static boolean sengVideoPlayer(Context context,String packages,String url,String toast) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if ( packages != null)
                intent.setPackage(packages);
            intent.setDataAndType(Uri.parse(url), "video/*");
            context.startActivity(intent);
            return true;
        }catch ( Exception e) {
            if ( toast != null) {
                App.echo(toast);
            }
            return false;
        }
    }

    /**
     * The same launch pattern without a MIME type, so the target is resolved from the URL alone.
     */
    public static boolean sengBrowser(Context context,String packages,String url,String toast) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if ( packages != null)
                intent.setPackage(packages);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            return true;
        }catch ( Exception e) {
            if ( toast != null) {
                App.echo(toast);
            }
            return false;
        }
    }

}
