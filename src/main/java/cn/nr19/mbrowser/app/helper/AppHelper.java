/*
 * Gives the netfile folder under the app cache directory; the folder is not created here.
 */
package cn.nr19.mbrowser.app.helper;

import cn.nr19.mbrowser.MyApp;

import java.io.File;

/*
    应用目录
*/
public class AppHelper {

    // 网络文件缓存目录
    public static File getCache(){
        return new File(MyApp.ctx.getCacheDir(), "netfile");
    }
}
