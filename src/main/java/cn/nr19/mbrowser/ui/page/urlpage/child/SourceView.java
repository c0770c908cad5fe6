/*
 * Fetches and shows a URL's source. The user picks a request mode and a URL, get() requests it
 * through Net.getCodeX, and the text lands in mContent. The "more" menu switches between the plain
 * text frame and a formatted HTML or JSON list built from that text, or pastes clipboard text as
 * the source. While a request runs, the run button is swapped for a progress view. Views are
 * assigned in onStart, so setUrl, loadUrl and setOnTouchListener need it to have run.
 */
package cn.nr19.mbrowser.ui.page.urlpage.child;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.CodeFormat.CodeFormatListView;
import cn.nr19.mbrowser.fun.CodeFormat.CodeFormatUtils;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.net.netbug.NetbugMode;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.AUSystem;
import cn.nr19.utils.android.UView;

/**
 *  源码获取
 */
public class SourceView extends Page {

    /**
     * Passed to CodeFormatListView.inin to choose how the list formats its data.
     */
    public static final int JSON = 1;
    public static final int HTML = 2;

    /**
     * Request mode copied into each Netbug; it stays 0 until a mode is picked from the menu.
     */
    private int nMode = 0;

    private View mRoot;
    private TextView mMode;     //请求方式
    private TextView mUrl;      //网址
    private TextView mContent;  //内容

    private NestedScrollView mTextFrame;

    private CodeFormatListView mFormatList;

    public SourceView(MainActivity ctx) {
        super(ctx);
    }

    @Override
    public void onStart() {
        mRoot = inflate(getContext(),R.layout.getcode_index,null);
        setView(mRoot);
        //请求模式
        mMode = mRoot.findViewById(R.id.mode);
        // Menu entries come from NetbugMode.getModes(); the chosen name is turned back into a mode
        // with valueOf and shown as the label.
        mMode.setOnClickListener(view -> {
            final String[] nms = NetbugMode.getModes();
            DiaTools.redio_mini(ctx, UView.getX(view),UView.getY(view),(i)->{
                nMode = NetbugMode.valueOf(nms[i]);
                mMode.setText(nms[i]);
            },nms);
        });

        mUrl = mRoot.findViewById(R.id.url);
        // A request starts at once only when the edited text is non-empty and differs from the
        // current URL.
        mUrl.setOnClickListener(view -> {
            TextEditor.show(TextEditor.TIPS_URL, "定义网址", mUrl.getText().toString(), (text) -> {
                if (!J.empty(text) && !text.equals(mUrl.getText().toString())){
                    mUrl.setText(text);
                    get();
                }
            });
        });

        mTextFrame = mRoot.findViewById(R.id.textframe);
        mContent = mRoot.findViewById(R.id.content);
        mFormatList = mRoot.findViewById(R.id.formatlist);

        mRoot.findViewById(R.id.run).setOnClickListener(v -> get());

        //点击更多
        mRoot.findViewById(R.id.more).setOnClickListener(v -> {
            // While the formatted list is showing, the menu has one entry, and picking it switches
            // back to the text frame.
            if (mFormatList.getVisibility() == VISIBLE){
                DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (i) -> {
                    //切换成文本
                    mTextFrame.setVisibility(VISIBLE);
                    mFormatList.setVisibility(GONE);
                }, new String[]{"文本形式"});
            }else{
                DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (i) -> {
                    mTextFrame.setVisibility(GONE);
                    mFormatList.setVisibility(VISIBLE);
                    // Index 0 formats as HTML and 1 as JSON, both from mContent's current text.
                    // Index 2 hides the list and shows the clipboard text as source.
                    switch (i){
                        case 0:
                            mFormatList.inin(HTML);
                            mFormatList.setData(CodeFormatUtils.pHtml(mContent.getText().toString()));
                            break;
                        case 1:
                            mFormatList.inin(JSON);
                            mFormatList.setData(CodeFormatUtils.pJson(mContent.getText().toString()));
                            break;
                        case 2:
                            mFormatList.setVisibility(GONE);
                            setCode(AUSystem.getCopyText(ctx));
                            break;
                    }
                }, new String[]{"HTML格式化","JSON格式化","粘贴源码"});
            }
        });
        ready();
    }

    /**
     * Normalizes the address with UUrl.newUrl but does not fetch it, unlike loadUrl.
     */
    public void setUrl(String url){
        mUrl.setText(UUrl.newUrl(url));
    }

    /**
     * Posted to the UI thread so it can be called from any thread.
     */
    public void setCode(String code){
        ctx.runOnUiThread(() -> {
            mTextFrame.setVisibility(VISIBLE);
            mContent.setText(code);
        });
    }

    /**
     * It sets the placeholder and shows progress before checking the URL. An empty URL restores
     * the run button and returns without a request, leaving the placeholder text.
     */
    private void get(){

        mContent.setText("加载中...");

        loadStateChange(true);

        Netbug netbug = new Netbug();
        netbug.url = mUrl.getText().toString();

        if (J.empty(netbug.url)) {
            loadStateChange(false);
            return;
        }

        netbug.mode = nMode;

        // Both outcomes restore the run button on the main thread; errors show the message after a
        // failure prefix.
        Net.getCodeX(getContext(), netbug, new Net.OnGetListener() {
            @Override
            public void complete(String code) {
                ctx.runOnUiThread(() -> {
                    mContent.setText(code);

                    loadStateChange(false);
                });
            }

            @Override
            public void error(String msg) {
                MyApp.handler.post(() -> {
                    mContent.setText("加载失败 \n " + msg);

                    loadStateChange(false);
                });
            }
        });
    }

    /**
     * Posted through MyApp.handler so callers on any thread can use it; the run button and the
     * progress view are always toggled as a pair.
     */
    private void loadStateChange(boolean loadIng){
        MyApp.handler.post(() -> {
            if (loadIng){
                mRoot.findViewById(R.id.run).setVisibility(GONE);
                mRoot.findViewById(R.id.runProgress).setVisibility(VISIBLE);
            }else{
                mRoot.findViewById(R.id.run).setVisibility(VISIBLE);
                mRoot.findViewById(R.id.runProgress).setVisibility(GONE);
            }
        });

    }

    /**
     * Unlike setUrl, it stores the address as given and fetches it at once.
     */
    public void loadUrl(String url){
        mUrl.setText(url);
        get();
    }

    /**
     * Also attaches the listener to the format list and the text frame, so touches on those
     * children reach it too.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        mFormatList.setOnTouchListener(l);
        mTextFrame.setOnTouchListener(l);
    }
}
