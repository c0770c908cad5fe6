/*
 * Shows a quick-translate page where the user types text, picks source and target languages from a
 * fixed list, and taps the translate button. That tap sends a signed GET request to a web
 * translation API on a worker thread. The worker parses the JSON with Gson into a shared
 * FanyiClass field and posts a status code to a Handler. The Handler restores the button label and
 * writes either the first translated segment or the API's error into the result view. The button's
 * text doubles as a busy flag, so a second request cannot start while one is running.
 */
package cn.nr19.mbrowser.ui.diapage.fanyi;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FanyiVv extends DiaPage {

    public View mRoot;

    private TextView        mYi;
    private TextView        mResult;
    private EditText        mTd;

    /**
     * Built once by ininList; a picker position maps to the same index here, so the chosen entry's
     * url becomes the language code.
     */
    private List<ItemList> languageList;

    /**
     * Language codes taken from ItemList.url. The source starts as "auto", the target as "zh".
     */
    private String nFrom = "auto", toLang = "zh";

    @Override
    public void onStart() {
        mRoot = View.inflate(ctx, R.layout.vd_fanyi,null);
        mRoot.findViewById(R.id.yi).setOnClickListener((v)->{
            Fun.系统_隐藏输入法(ctx,mTd,true);
            startFanyi();
        });
        // Both language pickers share languageList. A choice writes the entry text onto the tapped
        // label and its code into nFrom or toLang, which only the next request reads.
        mRoot.findViewById(R.id.yi1).setOnClickListener((v)->{
            DiaList.show(
                    ctx,"选择语言","取消",languageList,
                    (dialog, itemList, text, pos) -> {
                        ((TextView)v).setText(text);
                        nFrom = languageList.get(pos).url;
                    }
            );
        });
        mRoot.findViewById(R.id.yi2).setOnClickListener((v)->{
            DiaList.show(
                    ctx,"选择语言","取消",languageList,
                    (dialog, itemList, text, pos) -> {
                        ((TextView)v).setText(text);
                        toLang = languageList.get(pos).url;
                    }
            );
        });

        // Must run before any picker can open, since the picker dialogs index into languageList.
        ininList();
        // The target label starts on the default target language, not on the layout's 自动检测.
        ((TextView) mRoot.findViewById(R.id.yi2)).setText("中文");
        mYi     = mRoot.findViewById(R.id.yi);
        mTd     = mRoot.findViewById(R.id.td);
        mResult = mRoot.findViewById(R.id.result);

        addView("快捷翻译",mRoot,0);
    }

    private void ininList() {
        if (languageList == null) {
            languageList = new ArrayList<>();
            languageList.add(new ItemList("自动检测","auto"));
            languageList.add(new ItemList("中文","zh"));
            languageList.add(new ItemList("英文","en"));
            languageList.add(new ItemList("粤语","yue"));
            languageList.add(new ItemList("文言文","wyw"));
            languageList.add(new ItemList("日语","jp"));
            languageList.add(new ItemList("韩语","kor"));
            languageList.add(new ItemList("法语","fra"));
            languageList.add(new ItemList("西班牙语","spa"));
            languageList.add(new ItemList("泰语","th"));
            languageList.add(new ItemList("阿拉伯语","ara"));
            languageList.add(new ItemList("俄语","ru"));
            languageList.add(new ItemList("葡萄牙语","pt"));
            languageList.add(new ItemList("德语","de"));
            languageList.add(new ItemList("意大利语","it"));
            languageList.add(new ItemList("希腊语","el"));
            languageList.add(new ItemList("荷兰语","nl"));
            languageList.add(new ItemList("波兰语","pl"));
            languageList.add(new ItemList("保加利亚语","bul"));
            languageList.add(new ItemList("爱沙尼亚语","est"));
            languageList.add(new ItemList("丹麦语","dan"));
            languageList.add(new ItemList("芬兰语","fin"));
            languageList.add(new ItemList("捷克语","cs"));
            languageList.add(new ItemList("罗马尼亚语","rom"));
            languageList.add(new ItemList("斯洛文尼亚语","slo"));
            languageList.add(new ItemList("瑞典语","swe"));
            languageList.add(new ItemList("匈牙利语","hu"));
            languageList.add(new ItemList("繁体中文","cht"));
            languageList.add(new ItemList("越南语","vie"));
        }
    }

    /**
     * An empty button label means a request is in flight: it is blanked below and restored by the
     * handler, so a second tap meanwhile is ignored.
     */
    private void startFanyi() {
        if (mYi.getText().toString().equals("")) {
            return;
        }
        mYi.setText("");
        mYi.setHint("翻译中...");
        // The salt is the current time in whole seconds. The sign is the MD5 of app id, raw query
        // text, salt and key joined in that order, while the URL carries the query encoded through
        // Uri.encode.
        String salt = Long.toString(System.currentTimeMillis() / 1000);
        String q = mTd.getText().toString();
        String sign = Fun.getMD5("YOUR_APP_ID"+q+salt+"YOUR_SECRET_KEY");
        String url = "http://api.fanyi.baidu.com/api/trans/vip/translate?q="
                + Uri.encode(q)
                + "&from=" + nFrom
                +"&to=" + toLang
                +"&appid=YOUR_APP_ID&salt="
                +salt
                +"&sign="+sign;
        // Reports back only through handler codes: 0 for success, -1 when the API returned an
        // error_code, and -2 when anything throws. If the response parses to null, reading
        // error_code throws, so the code is -2.
        new Thread(()->{
            //进行网络请求
            String jsonRes = Net.getHttp(url);

            //使用GSON进行解析
            try {
                fanyiClass = new Gson().fromJson(jsonRes,FanyiClass.class);
            if (fanyiClass.error_code != null) {
                handler.sendEmptyMessage(-1);
            }else
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-2);
            }
        }).start();
    }

    /**
     * Written by the request thread before it posts a message, then read by the handler.
     */
    private FanyiClass fanyiClass;

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the page and
     * runs its view updates there. Every code first restores the button label, which also clears
     * the busy guard in startFanyi; on success only the first trans_result entry is shown.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mYi.setText("翻译");
            if (msg.what == -2) {
                M.echo("解析错误 未知错误");
                return false;
            }
            if (msg.what == 0) {
                mResult.setText(fanyiClass.trans_result.get(0).dst);
            }else {
                mResult.setText("读取错误:"+fanyiClass.error_code+"\n\n"+fanyiClass.error_msg);
            }
            return false;
        }
    });

    /**
     * Loads s with the cursor at its end, starts the request, and only then shows the page.
     */
    public void fanyi(String s) {
        mTd.setText(s);
        mTd.setSelection(s.length());
        startFanyi();
        show();
    }

    // 使用GSON 对json解析
    private class FanyiClass implements Serializable {

        // 目标语言
        public String to;
        public String from;

        /**
         * Field names match the JSON keys Gson fills. error_code stays null when the reply carries
         * none, which startFanyi treats as success.
         */
        public List<Trans> trans_result;
        public String error_code;
        public String error_msg;

        public class Trans{
            public String dst;
            public String src;
        }
    }
}
