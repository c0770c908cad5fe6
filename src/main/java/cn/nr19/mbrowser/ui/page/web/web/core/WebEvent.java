/*
 * No-op callback set for page events such as progress, loading, scrolling, errors and header
 * colour changes. Every method here has an empty body or a fixed return, so callers subclass it
 * and override only the events they need.
 */
package cn.nr19.mbrowser.ui.page.web.web.core;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class WebEvent {
    public void onProgressChanged(View view, int newProgress){}

    public void scrollToBottom(){}

    public void shouldOverrideUrlLoading(View view, String url){}

    /**
     * Returns false by default, so unless a subclass overrides it, nothing claims the load.
     */
    public boolean startLoad(View view,String url){return false;}

    public void scrollToTop(){}

    public void complete(){}

    public void scroll(float x,float y){}

    public void 进入元素检索模式(boolean isSelect){}

    public void headColorChanged(Bitmap bitmap, int BackgroundColor ){}

    public void onReceivedError(View view, WebResourceRequest request, WebResourceError error) {}

    public void onPageFinished(View view, String url) {}
    public void onPageStarted(View view, String url, Bitmap favicon) {}

    public void msgStateChange(String url, String title){}
}
