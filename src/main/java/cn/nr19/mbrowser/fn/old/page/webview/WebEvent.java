package cn.nr19.mbrowser.fn.old.page.webview;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

/**
 * 浏览器事件，不同浏览器有不同的事件回调，
 * 比如：跳转url，加载进度
 * */
public class WebEvent {

    /**
     * 开始加载url
     * @return true = 拦截了不在由webView加载url<br>
     * false = 交给webView加载
     * */
    public boolean startLoad(View view,String url){
        // By default every URL goes to the web view; override this to intercept.
        return false;
    }

    /**
     * 网页开始加载
     * */
    public void onPageStarted(View view, String s, Bitmap fav){}

    /**
     * 链接跳转事件
     * */
    public void shouldOverrideUrlLoading(View view,String url){}

    /**
     * 页面加载完成
     * */
    public void onPageFinished(View view,String s){

    }

    /**
     * 加载成进度变化
     * */
    public void onProgressChanged(View view,int progress){

    }

    /**
     * Sent when there is an error loading a resource.for比如无网络
     */
    public void onReceivedError(View webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
    }

    /**
     * 接口标题变化
     */
    public void onReceivedTitle(String title,String url){
    }

    /**
     * 页面滚动
     * */
    public void scroll(float o, float n){

    }

    /**
     * 滚动到顶部
     * */
    public void scrollToTop(){}

    /**
     * 滚动到底部
     * */
    public void scrollToBottom(){}

    /**
     * 打开元素调试模式
     * @param fn 是否完全
     * */
    public void openElementDebugMode(boolean fn){}

    /** 主题颜色改变 */
    public void colorChanged(int old, int nowColor){}

    /**
     * 屏蔽数量改变
     */
    public void onInterceptAdSizeChange(int size){}

    /**
     * Empty like the other callbacks; subclasses override only what they handle.
     */
    public void complete(){}
}
