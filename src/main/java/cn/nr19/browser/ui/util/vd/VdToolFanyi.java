/*
 * Shows a bottom dialog that translates typed text through a remote HTTP translation service. inin
 * must run first to create the dialog, and show builds the view on first use and reuses it
 * afterwards. The two language buttons set the source and target codes from one shared list. The
 * translate button hides the keyboard and starts a background request whose outcome reaches the
 * handler, which fills the result text or shows the error. keyboardDisplay shrinks the content
 * frame by the keyboard's height.
 */
package cn.nr19.browser.ui.util.vd;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m.cn.CnDialog;
import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VdToolFanyi implements View.OnClickListener {

    private Activity ctx;
    private CnDialog dialog;


    private View V;

    private RelativeLayout conFrame;

    /**
     * Frame height before any shrink, read once on the first keyboardDisplay call.
     */
    private int conHeight;

    //键盘显示
    private int cutConHeight;

    /**
     * Must be called before show or isShow, since both use the dialog created here; it returns
     * this so calls can be chained.
     */
    public VdToolFanyi inin(Activity ctx){
        dialog = new CnDialog(ctx);
        this.ctx = ctx;
        return this;
    }

    private void init(){
        ininList();
        V = View.inflate(ctx, R.layout.vd_tool_fanyi,null);

        conFrame = V.findViewById(R.id.conframe);
        // The frame is sized to the window height minus the status bar.
        int windowHeight = MyApp.winInfo.height - MyApp.winInfo.StateBarHeight;
        conFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight));

        V.findViewById(R.id.cnBt).setOnClickListener(this);
        V.findViewById(R.id.yiBt).setOnClickListener(this);
        V.findViewById(R.id.enBt).setOnClickListener(this);
        V.findViewById(R.id.exit).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.exit:
                dialog.dismiss();
                break;
            // Picks the target code: the button label becomes the chosen name and the code comes
            // from the url field at the same position; cnBt below does the same for the source
            // code.
            case R.id.enBt:
                DiaList.show(ctx, "选择语言", "取消", yYs, new DiaList.OnItemClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ItemList item, String name, int positon) {
                        ((TextView)v).setText(name);
                        mTo = yYs.get(positon).url;
                    }
                });
                break;
            case R.id.cnBt:
                DiaList.show(ctx, "选择语言", "取消", yYs, new DiaList.OnItemClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ItemList item, String name, int positon) {
                        ((TextView)v).setText(name);
                        mFrom = yYs.get(positon).url;

                    }
                });
                break;
            case R.id.yiBt:
                Fun.系统_隐藏输入法(ctx,UView.getEditText(V,R.id.fromTd),true);
                startFanyi();
                break;
        }
    }

    /**
     * Language codes sent to the API. The source starts as auto, the target as zh.
     */
    private String mFrom = "auto",mTo = "zh";

    /**
     * Each item pairs a display label with the language code kept in its url field; the list is
     * built once and shared by both pickers.
     */
    private List<ItemList> yYs;
    private void ininList(){
        if(yYs==null){
            yYs = new ArrayList<>();
            yYs.add(new ItemList("自动检测","auto"));
            yYs.add(new ItemList("中文","zh"));
            yYs.add(new ItemList("英文","en"));
            yYs.add(new ItemList("粤语","yue"));
            yYs.add(new ItemList("文言文","wyw"));
            yYs.add(new ItemList("日语","jp"));
            yYs.add(new ItemList("韩语","kor"));
            yYs.add(new ItemList("法语","fra"));
            yYs.add(new ItemList("西班牙语","spa"));
            yYs.add(new ItemList("泰语","th"));
            yYs.add(new ItemList("阿拉伯语","ara"));
            yYs.add(new ItemList("俄语","ru"));
            yYs.add(new ItemList("葡萄牙语","pt"));
            yYs.add(new ItemList("德语","de"));
            yYs.add(new ItemList("意大利语","it"));
            yYs.add(new ItemList("希腊语","el"));
            yYs.add(new ItemList("荷兰语","nl"));
            yYs.add(new ItemList("波兰语","pl"));
            yYs.add(new ItemList("保加利亚语","bul"));
            yYs.add(new ItemList("爱沙尼亚语","est"));
            yYs.add(new ItemList("丹麦语","dan"));
            yYs.add(new ItemList("芬兰语","fin"));
            yYs.add(new ItemList("捷克语","cs"));
            yYs.add(new ItemList("罗马尼亚语","rom"));
            yYs.add(new ItemList("斯洛文尼亚语","slo"));
            yYs.add(new ItemList("瑞典语","swe"));
            yYs.add(new ItemList("匈牙利语","hu"));
            yYs.add(new ItemList("繁体中文","cht"));
            yYs.add(new ItemList("越南语","vie"));
        }
    }


    private FanyiClass fanyiClass;

    /**
     * Created without a Looper, so messages run on the thread that built this object. The worker
     * sends 0 for a translation, -1 for an error the service reported and -2 when parsing threw.
     * In every case the progress view is hidden and the button restored first.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            V.findViewById(R.id.progress).setVisibility(View.GONE);
            V.findViewById(R.id.yiBt).setVisibility(View.VISIBLE);

            if(msg.what==-2){
                M.echo(ctx,"解析错误 未知错误");
                return false;
            }
            if(msg.what==0){

                // Only the first translated segment is shown.
                UView.getTextView(V, R.id.resultText).setText(fanyiClass.trans_result.get(0).dst);

            }else {

                M.echo(ctx,"解析错误 "+fanyiClass.error_code+" "+fanyiClass.error_msg);

            }
            return false;
        }
    });


    private void startFanyi(){
        V.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        V.findViewById(R.id.yiBt).setVisibility(View.GONE);

        // Whole seconds of the current time, e.g. 12345 ms gives "12"; the same salt goes into
        // both the signature and the query.
        String salt = Long.toString(System.currentTimeMillis() / 1000);

        String q = UView.getEditText(V, R.id.fromTd).getText().toString();

        // The signature hashes app id, raw text, salt and key joined in that order; the text is
        // hashed unencoded, while the URL carries the encoded form.
        String md5 = Fun.getMD5("YOUR_APP_ID" + q + salt + "YOUR_SECRET_KEY");

        String url = "http://api.fanyi.baidu.com/api/trans/vip/translate?q=" + Uri.encode(q) + "&from="+mFrom+"&to="+mTo+"&appid=YOUR_APP_ID&salt="+salt+"&sign="+md5;

        // The network call runs off the UI thread, and fanyiClass is written here and read in the
        // handler.
        new Thread(() -> {

            String json = Net.getHttp(url);

            try{
                fanyiClass = new Gson().fromJson(json,FanyiClass.class);
                // A present error_code counts as failure even when the reply parsed.
                if(fanyiClass.error_code!=null){
                    handler.sendEmptyMessage(-1);
                }else {
                    handler.sendEmptyMessage(0);
                }
            }catch (Exception e){
                e.printStackTrace();
                handler.sendEmptyMessage(-2);
            }

        }).start();

    }

    public void show(){

        if(V==null)init();

        dialog.show(V, Gravity.BOTTOM);
    }

    /**
     * h is the keyboard's height. With a 1000-pixel frame, h of 400 sets the frame to 600, a
     * repeat call with 400 returns early, h of 0 restores 1000, and h at or above 1000 leaves the
     * frame unchanged.
     */
    public void keyboardDisplay(int h){
        if(conHeight==0){
            conHeight = conFrame.getHeight();
        }
        int v = conHeight-h;

        if(v == cutConHeight)return;

        if(v>0){
            ViewGroup.LayoutParams layoutParams = conFrame.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = v;
            conFrame.setLayoutParams(layoutParams);


            cutConHeight = v;
        }

    }

    public boolean isShow(){
        if (dialog.dialog == null)
            return false;
        return dialog.dialog.isShowing();
    }

    /**
     * Gson target for the JSON reply: trans_result is filled on success, error_code and error_msg
     * on failure.
     */
    public class FanyiClass implements Serializable {
        public String from;
        public String to;

        public String error_code;
        public String error_msg;

        public List<Trans> trans_result;

        public class Trans implements Serializable {
            public String src;
            public String dst;

        }
    }


}
