/*
 * Edits one variable as a row whose sign and type live in TextViews while the value is held in
 * nItem. The sign and type are copied into the item only by save(), while the value is written
 * straight into nItem.value by the editor callbacks. Changing the type once a value exists asks
 * for confirmation and drops the value. The value button opens either the crawler editor, which
 * stores a Netbug as Gson JSON, or a plain text editor. Call inin() to load an item and save() to
 * read it back.
 */
package cn.nr19.mbrowser.fun.qz.var;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.net.netbug.NetbugEr;
import cn.nr19.mbrowser.fun.qz.core.QHostType;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

public class QRVView extends FrameLayout {

    private View mRoot;

    private TextView mSign,mType,mValue;

    /**
     * Starts as an empty item from init and is replaced by the object passed to inin, so editor
     * callbacks then write into the caller's object.
     */
    private QVItem nItem;

    public QRVView(Context context) {
        super(context);
        init();

    }

    public String getSign() {
        return mSign.getText().toString();
    }

    private void init(){
        mRoot = View.inflate(getContext(), R.layout.qz_r_var,this);

        mSign = mRoot.findViewById(R.id.sign);
        mType = mRoot.findViewById(R.id.type);
        mValue = mRoot.findViewById(R.id.value);

        nItem = new QVItem();

        mRoot.findViewById(R.id.signbt).setOnClickListener(v -> {
            JenDia.input(getContext(), "标识", null, (text, run) -> {
                // An empty input leaves the current sign unchanged.
                if(J.empty(text)) return;
                mSign.setText(text);
            });
        });

        mRoot.findViewById(R.id.typebt).setOnClickListener(v -> {
            DiaList.show(getContext(), "切换类型", "取消", (dialog, list, text, index) -> {
                // Nothing changes when the dialog hands back a null list.
                if(list==null)return;
                // With no stored value the label switches at once; otherwise the change waits for
                // the confirmation dialog and goes ahead only when it reports 0.
                if(nItem.value != null){
                    JenDia.text(getContext(), "切换类型则删除原有配置数据，是否继续。", (which, dialog1) -> {
                        if(which == 0){
                            // The label changes here and the old value is deleted. nItem.type is
                            // written in save().
                            mType.setText(text);
                            nItem.value = null;
                        }
                    });
                } else {
                    mType.setText(text);
                }
            }, new String[]{"#爬虫","#文本"});
        });
        mRoot.findViewById(R.id.valuebt).setOnClickListener(v -> {
            try {
                // Uses the type shown in mType, which carries a leading "#", as in "#爬虫", stripped
                // before valueOf. An empty or unknown type throws and is shown through M.echo below.
                QHostType type = QHostType.valueOf(mType.getText().toString().substring(1));
                switch (type){
                    case 爬虫:
                        NetbugEr er = new NetbugEr();
                        Netbug netbug = null;
                        // netbug stays null when no value is stored or the JSON fails to parse, so
                        // the editor then opens without prior data.
                        if(!J.empty(nItem.value)){
                            try {
                                netbug = new Gson().fromJson(nItem.value,Netbug.class);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The callback replaces nItem.value with the edited Netbug serialized back
                        // to JSON.
                        er.inin(netbug, netbug1 -> {
                            nItem.value = new Gson().toJson(netbug1);
                        });

                        er.displayPnSetup();
                        er.show();
                        break;
                    case 文本:
                        TextEditor.show("文本", nItem.value, v1 -> {
                            nItem.value = v1;
                        });
                        break;
                }
            } catch (Exception e){
                M.echo(e.toString());
            }
        });
    }

    public void setSign(String sign) {
        mSign.setText(sign);
    }

    /**
     * Only sign and type are shown; the value stays in the item until an editor opens it.
     */
    public void inin(QVItem item){
        nItem = item;
        mSign.setText(item.sign);
        mType.setText(item.type);
    }

    public QVItem save(){
        if(nItem == null) {
            nItem = new QVItem();
        }
        // Labels are copied only here, so sign or type edits made since the last save live only in
        // the TextViews.
        nItem.sign = mSign.getText().toString();
        nItem.type = mType.getText().toString();
        return nItem;
    }

}
