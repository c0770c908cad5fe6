/*
 * Translates text with a signed HTTP request to a web translation API and shows the first result.
 * fanyi may store text before init; init builds the view and, if text was stored, fills the box
 * and translates at once. startFanyi runs the request on a new thread, parses the JSON into the
 * shared fanyiClass field and posts a code to handler, which reads that field on the looper of the
 * thread that created the dialog. The translate button's empty text marks a request in flight.
 */
package cn.nr19.mbrowser.frame.diapage.widget;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FanyiDialog extends DiaPage3 {

    private List<IListItem> languages;
    private EditText mTd;
    /**
     * Language codes sent as the request's source and target; the two pickers in init change them.
     */
    private String nFrom = "auto";
    private String nTo = "zh";

    private TextView mResult;
    private TextView translateButton;

    /**
     * Written by the request thread and read by handler after the message arrives; each request
     * replaces it.
     */
    private FanyiClass fanyiClass;
    public View mRoot;

    private String nText;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Restores the button text first, so every outcome ends the busy state and allows the
            // next request.
            translateButton.setText("翻译");

            // Codes: 0 success, -1 an error_code in the reply, -2 an exception while parsing or
            // reading the reply.
            if( message.what == -2 ) {
                App.echo("解析错误 未知错误");
                return false;
            }

            if( message.what == 0 ) {
                // Only the first translated segment is shown.
                mResult.setText(fanyiClass.trans_result.get(0).dst);
            }else {
                mResult.setText("读取错误:"+fanyiClass.error_code + "\n\n" + fanyiClass.error_msg);
            }

            return false;
        }
    });


    /**
     * Only stores the text; translation starts when init finds it.
     */
    public void fanyi(String nText) {
        this.nText = nText;
    }

    @Override
    protected void init() {
        super.init();
        mRoot = View.inflate(ctx,R.layout.dialog_fanyi,null);
        mRoot.findViewById(R.id.yi).setOnClickListener( (v)-> {
            // Hides the input method for mTd before the request starts.
            Fun.系统_隐藏输入法(ctx,mTd,true);
            startFanyi(); });

        mRoot.findViewById(R.id.yi1).setOnClickListener( (v)-> {
            DiaTools.redio2(ctx,"选择语言",languages,(v2)->{
                ((TextView)v).setText(languages.get(v2).name);
                // The picked item's url field holds the language code; its name is the label put
                // on the tapped button.
                nFrom = languages.get(v2).url;
            }); });

        mRoot.findViewById(R.id.yi2).setOnClickListener( (v)-> {
            DiaTools.redio2(ctx,"选择语言",languages,(v2)->{
                ((TextView)v).setText(languages.get(v2).name);
                nTo = languages.get(v2).url;
            }); });


        ininList();
        // The target label starts on the default target language, not on the layout's 自动检测.
        ((TextView) mRoot.findViewById(R.id.yi2)).setText("中文");

        translateButton = mRoot.findViewById(R.id.yi);
        mTd = mRoot.findViewById(R.id.td);
        mResult = mRoot.findViewById(R.id.result);

        setView(mRoot);
        setName("翻译");

        // Stored text is translated as soon as the view is built, with the cursor placed at its
        // end.
        if( !J.empty2(nText) ) {
            mTd.setText(nText);
            mTd.setSelection(nText.length());
            startFanyi();
        }
    }

    /**
     * Builds the list only once. Index 0 is auto detection, the default of nFrom; nTo starts on
     * index 1, Chinese.
     */
    private void ininList() {
        if( languages == null ) {
            languages = new ArrayList<>();
            languages.add(new IListItem("自动检测","auto"));
            languages.add(new IListItem("中文","zh"));
            languages.add(new IListItem("英文","en"));
            languages.add(new IListItem("粤语","yue"));
            languages.add(new IListItem("文言文","wyw"));
            languages.add(new IListItem("日语","jp"));
            languages.add(new IListItem("韩语","kor"));
            languages.add(new IListItem("法语","fra"));
            languages.add(new IListItem("西班牙语","spa"));
            languages.add(new IListItem("泰语","th"));
            languages.add(new IListItem("阿拉伯语","ara"));
            languages.add(new IListItem("俄语","ru"));
            languages.add(new IListItem("葡萄牙语","pt"));
            languages.add(new IListItem("德语","de"));
            languages.add(new IListItem("意大利语","it"));
            languages.add(new IListItem("希腊语","el"));
            languages.add(new IListItem("荷兰语","nl"));
            languages.add(new IListItem("波兰语","pl"));
            languages.add(new IListItem("保加利亚语","bul"));
            languages.add(new IListItem("爱沙尼亚语","est"));
            languages.add(new IListItem("丹麦语","dan"));
            languages.add(new IListItem("芬兰语","fin"));
            languages.add(new IListItem("捷克语","cs"));
            languages.add(new IListItem("罗马尼亚语","rom"));
            languages.add(new IListItem("斯洛文尼亚语","slo"));
            languages.add(new IListItem("瑞典语","swe"));
            languages.add(new IListItem("匈牙利语","hu"));
            languages.add(new IListItem("繁体中文","cht"));
            languages.add(new IListItem("越南语","vie"));

        }
    }

    private void startFanyi() {
        // 按钮文字为空表示正在翻译中
        if( translateButton.getText().toString().equals("") ) return;

        // Clearing the text marks the request as running; the hint shows progress until handler
        // puts the label back.
        translateButton.setText("");
        translateButton.setHint("翻译中...");

// 随机数
        String salt = Long.toString(System.currentTimeMillis() / 1000);

// 需翻译的文字

        String query = mTd.getText().toString();

// 签名
        String to = nFrom;
        // The local names are crossed: to holds nFrom and is sent as the from parameter, from
        // holds nTo and is sent as to, so the request still translates nFrom into nTo.
        String from = nTo;
        String appid = "YOUR_BAIDU_APP_ID";
        String key = "YOUR_BAIDU_SECRET_KEY";
        // The signature is the MD5 of app id, raw query, salt and key in that order; the query is
        // URL-encoded only inside the URL.
        String md5 = Fun.getMD5(appid + query + salt + key );
        String url = "http://api.fanyi.baidu.com/api/trans/vip/translate?q="+Uri.encode(query)+"&from="+to+"&to="+from+"&appid="+appid+"&salt="+salt+"&sign="+md5;

        new Thread(()-> {
            // Network and parsing stay off the calling thread, and results reach the views only
            // through handler.
            String json = Net.getHttp(url);
            try {
                Gson gson = new Gson();
                fanyiClass = gson.fromJson(json, FanyiClass.class);

                // A reply that parsed but has error_code set counts as a failure.
                if (fanyiClass.error_code != null) {
                    handler.sendEmptyMessage(-1);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                handler.sendEmptyMessage(-2);
            }
        }).start();
    }



    /**
     * Field names match the reply's JSON keys, which Gson fills by name.
     */
    private class FanyiClass implements Serializable {
        public String error_code;
        public String from;
        public String to;
        public List<Trans> trans_result;
        public String error_msg;

        /**
         * One translated segment: src holds the input text, dst the translation.
         */
        public class Trans {
            public String src;
            public String dst;
        }
    }
}
