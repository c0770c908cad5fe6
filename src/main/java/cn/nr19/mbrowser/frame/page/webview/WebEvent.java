/*
 * Base class of page callbacks whose bodies are all empty, so a subclass overrides only the events
 * it handles. The only method with a result, startLoad, returns false unless overridden.
 */
package cn.nr19.mbrowser.frame.page.webview;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class WebEvent {

    /*
        打开源码模式
     */
    public void openElementDebugMode(boolean mode){

    }

    /*
        滚动顶部
     */
    public void scrollToTop(){

    }

    /*
        滚动底部
     */
    public void scrollToBottom(){

    }

    public void onProgressChanged(View view, int newProgress){

    }

    public void onPageFinished(View webView, String url){

    }

    public void onPageStarted(View view, String url, Bitmap favicon){

    }

    /**
     * By default false for every view and url.
     */
    public boolean startLoad(View view, String url){return false;}

    public void onReceivedTitle(String title, String url){

    }

    public void onReceivedError(View view, WebResourceRequest request, WebResourceError error){}

    public void complete() {}

    public void shouldOverrideUrlLoading(View view, String url){

    }

    /*
        滚动事件
     */
    public void scroll(float x,float y) {}

    public void colorChanged(int color,int saturationColor) {}

}
