/*
 * Translates text from an input field through a remote translation service and shows the first
 * translated segment. A caller may hand in text with fanyi before init; init then fills the field
 * and starts translating at once. startFanyi signs and builds the request, runs it on a background
 * thread, parses the JSON reply with Gson into FanyiClass, and posts a status code to handler.
 * handler restores the button and shows the result or the error. Two language pickers set the
 * source and target codes used in the query.
 */
package cn.nr19.mbrowser.view.diapage.widget;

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
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FanyiDialog extends DiaPage3 {
    private String nText;

    public View mRoot;

    private TextView mYi;
    private EditText mTd;
    private TextView mResult;

    /**
     * Only stores the text; init reads it, so this takes effect only when called before init runs.
     */
    public void fanyi(String txt){
        nText = txt;
    }


    @Override
    protected void init() {
        super.init();
        mRoot = View.inflate(ctx, R.layout.dialog_fanyi,null);

        mRoot.findViewById(R.id.yi).setOnClickListener(view -> {
            Fun.系统_隐藏输入法(ctx,mTd,true);
            startFanyi();
        });
        mRoot.findViewById(R.id.yi1).setOnClickListener(view1 ->{
            // Each picker lists the language names and stores the chosen item's url field as the
            // source or target code sent in the query.
            DiaTools.redio2(ctx, "选择语言", yYs, index -> {
                ((TextView)view1).setText(yYs.get(index).name);
                nFrom = yYs.get(index).url;
            });
        });
        mRoot.findViewById(R.id.yi2).setOnClickListener(view1 ->{
            DiaTools.redio2(ctx, "选择语言", yYs, index -> {
                ((TextView)view1).setText(yYs.get(index).name);
                nTo = yYs.get(index).url;
            });
        });
        ininList();
        // The target label starts on the default target language, not on the layout's 自动检测.
        ((TextView) mRoot.findViewById(R.id.yi2)).setText("中文");
        mYi = mRoot.findViewById(R.id.yi);
        mTd = mRoot.findViewById(R.id.td);
        mResult = mRoot.findViewById(R.id.result);


        setView(mRoot);
        setName("翻译");



        // Auto-translate runs last, after mYi, mTd and mResult are bound, because startFanyi reads
        // all three.
        if (!J.empty2(nText)){
            mTd.setText(nText);
            mTd.setSelection(nText.length());
            startFanyi();
        }
    }


    private List<IListItem> yYs;
    /**
     * Built once and shared by both pickers; each item pairs a display name with the code sent in
     * the from or to parameter.
     */
    private void ininList(){
        if (yYs== null) {
            yYs = new ArrayList<>();
            yYs.add(new IListItem("自动检测", "auto"));
            yYs.add(new IListItem("中文", "zh"));
            yYs.add(new IListItem("英文", "en"));
            yYs.add(new IListItem("粤语", "yue"));
            yYs.add(new IListItem("文言文", "wyw"));
            yYs.add(new IListItem("日语", "jp"));
            yYs.add(new IListItem("韩语", "kor"));
            yYs.add(new IListItem("法语", "fra"));
            yYs.add(new IListItem("西班牙语", "spa"));
            yYs.add(new IListItem("泰语", "th"));
            yYs.add(new IListItem("阿拉伯语", "ara"));
            yYs.add(new IListItem("俄语", "ru"));
            yYs.add(new IListItem("葡萄牙语", "pt"));
            yYs.add(new IListItem("德语", "de"));
            yYs.add(new IListItem("意大利语", "it"));
            yYs.add(new IListItem("希腊语", "el"));
            yYs.add(new IListItem("荷兰语", "nl"));
            yYs.add(new IListItem("波兰语", "pl"));
            yYs.add(new IListItem("保加利亚语", "bul"));
            yYs.add(new IListItem("爱沙尼亚语", "est"));
            yYs.add(new IListItem("丹麦语", "dan"));
            yYs.add(new IListItem("芬兰语", "fin"));
            yYs.add(new IListItem("捷克语", "cs"));
            yYs.add(new IListItem("罗马尼亚语", "rom"));
            yYs.add(new IListItem("斯洛文尼亚语", "slo"));
            yYs.add(new IListItem("瑞典语", "swe"));
            yYs.add(new IListItem("匈牙利语", "hu"));
            yYs.add(new IListItem("繁体中文", "cht"));
            yYs.add(new IListItem("越南语", "vie"));
        }
    }

    private String nFrom = "auto";
    private String nTo = "zh";

    private void startFanyi(){
        // The button label doubles as a busy flag: it is emptied while a request runs and handler
        // restores it, so taps in between return here.
        if (mYi.getText().toString().equals("")) return;
        mYi.setText("");
        mYi.setHint("翻译中...");
        String appid = "YOUR_APP_ID";
        String save= "YOUR_APP_SECRET";
        // The salt is the current time in whole seconds, e.g. 12345 ms gives 12.
        String salt =  Long.toString(System.currentTimeMillis()/1000);
        String q = mTd.getText().toString();
        // The signature is the MD5 of appid, the raw text, the salt and the secret, joined in that
        // order.
        String sign = Fun.getMD5(appid+q+salt+save);
        // the sign uses the raw text, the query carries it url-encoded
        String encodedQ;
        try {
            encodedQ = URLEncoder.encode(q, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset in Java, so this branch exists only because the checked
            // exception must be caught.
            encodedQ = q;
        }
        String url = "http://api.fanyi.baidu.com/api/trans/vip/translate?q="
                +encodedQ+"&from="+nFrom+"&to="+nTo+"&appid="+appid+"&salt="+salt+"&sign="+sign;



        // The network call and parsing run off the calling thread, and results reach the views
        // only through handler. A null or empty body makes Gson return null, so the error_code
        // check throws and the catch reports -2.
        new Thread(() -> {
            String html = Net.getHttp(url);
            FanyiClass fanyiClass;
            try {
                fanyiClass = new Gson().fromJson(html,FanyiClass.class);
                // Stored in the field for handler to read; the message is sent only after this
                // assignment.
                this.fanyiClass = fanyiClass;
                if (fanyiClass.error_code != null) handler.sendEmptyMessage(-1);
                else handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-2);
            }

        }).start();
    }

    private FanyiClass fanyiClass;

    /**
     * Codes: 0 shows the first trans_result entry's dst, -1 shows the service's error_code and
     * error_msg, and -2 shows a parse-error message. Each path first resets the button label,
     * which ends the busy state.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mYi.setText("翻译");
            if (msg.what == -2) {
                App.echo("解析错误 未知错误");
                return false;
            }
            if (msg.what == 0) {
                mResult.setText(fanyiClass.trans_result.get(0).dst);
            } else {
                mResult.setText("读取错误:" + fanyiClass.error_code + "\n\n" + fanyiClass.error_msg);
            }

            return false;
        }
    });


    /**
     * Gson fills these fields by matching JSON keys to field names, so they must keep the reply's
     * exact key spellings.
     */
    private class FanyiClass  implements Serializable {
        public String error_code;
        public String error_msg;
        public String from;
        public String to;
        public List<Trans> trans_result;

        public class Trans {
            public String src;
            public String dst;
        }
    }
}
