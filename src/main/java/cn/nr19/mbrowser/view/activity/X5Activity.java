package cn.nr19.mbrowser.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 内核调试页：以 X5 的 WebView 打开内核自带的调试地址。
 */
public class X5Activity extends AppCompatActivity {

    private WebView mWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeb = new WebView(this);
        setContentView(mWeb);
        mWeb.loadUrl("http://debugtbs.qq.com/");
    }

    @Override
    protected void onDestroy() {
        if (mWeb != null) mWeb.destroy();
        super.onDestroy();
    }
}
