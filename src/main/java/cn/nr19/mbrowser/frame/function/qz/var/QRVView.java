/*
 * Shows and edits one variable entry (a QVItem) as a row with a sign, a type label ("#爬虫" or
 * "#文本") and a value that is edited in a separate dialog. inin loads an item's sign and type into
 * the views. The value button opens a Netbug editor or a text editor, depending on the type
 * currently shown, and each editor writes straight into nItem.value. save() copies the sign and
 * type labels back into the same item and returns it, so call it before reading the item's sign or
 * type.
 */
package cn.nr19.mbrowser.frame.function.qz.var;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.core.net.netbug.NetbugEr;
import cn.nr19.mbrowser.frame.function.qz.core.QHostType;
import cn.nr19.mbrowser.frame.function.qz.core.QHostUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

public class QRVView extends FrameLayout {

    private TextView mSign;
    private TextView mType;
    private TextView mValue;
    private View mRoot;

    /**
     * Item being edited; value changes land here immediately, while sign and type are only copied
     * in by save().
     */
    private QVItem nItem;

    public QRVView(Context context) {
        super(context);
        init();
    }

    public String getSign() {
        return mSign.getText().toString();
    }

    private void init() {
        mRoot = View.inflate(getContext(), R.layout.qz_r_var,this);
        mSign = mRoot.findViewById(R.id.sign);
        mType = mRoot.findViewById(R.id.type);
        mValue= mRoot.findViewById(R.id.value);

        // Default empty item, so the value editors work even when inin is never called.
        nItem = new QVItem();

        mRoot.findViewById(R.id.signbt).setOnClickListener(view -> {
            DiaTools.input(getContext(),"标识",null, (text,di) -> {
                // An empty input is ignored, so the sign keeps its previous text.
                if (J.empty(text)) return;
                mSign.setText(text);
            });
        });

        mRoot.findViewById(R.id.typebt).setOnClickListener(view -> {
            // The popup opens at the tapped button; index 0 is "#爬虫" and index 1 is "#文本",
            // matching the array passed last.
            DiaTools.redio_mini(getContext(), UView.getX(view),UView.getY(view), index -> {

                // The advice notice appears on every pick of index 0, before the change is
                // confirmed and even if the type is unchanged.
                if (index == 0){
                    App.echo2("从1.1.0版本开始，常量将在加载轻站前统一加载完毕再执行轻站，为了让轻站运行更加流畅快速，建议勿在常量中使用爬虫。");
                }

                // A stored value belongs to the old type's format, so the switch needs
                // confirmation; only choice 0 applies the new label and clears the value.
                if (nItem.value != null){
                    String name = index == 1 ? "#文本" : "#爬虫";
                    DiaTools.text(getContext(), "切换类型则删除原有配置数据，是否继续。", (index1, di) -> {
                        if (index1 == 0){
                            mType.setText(name);
                            nItem.value = null;
                        }
                    });
                }else {

                    // With no stored value the label switches at once, with nothing to lose.
                    String name = index == 1 ? "#文本" : "#爬虫";
                    mType.setText(name);
                }
            },new String[]{"#爬虫","#文本"});
        });

        mRoot.findViewById(R.id.valuebt).setOnClickListener(view -> {
            try {
                // Uses the type shown in mType, so a type picked since the last save()
                // or inin() is seen here. substring(1) drops the leading "#". An empty
                // type throws, and the outer catch reports it.
                QHostType valueType = QHostUtils.valueOf(mType.getText().toString().substring(1));
                switch (valueType){
                    case 爬虫 :
                        NetbugEr nb = new NetbugEr();

                        // b stays null when there is no value or the JSON fails to parse (the
                        // error is printed), so the editor is then started with null.
                        Netbug b = null;
                        if (!J.empty(nItem.value)){
                            try {
                                b = new Gson().fromJson(nItem.value, Netbug.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The callback stores the edited Netbug as JSON, which the 爬虫 branch
                        // parses back on the next open.
                        nb.inin(b, item -> {
                            nItem.value = new Gson().toJson(item);
                        });
                        nb.displayPnSetup();
                        nb.show();
                        break;
                    case 文本:
                        // Text values are stored as typed, with no encoding.
                        TextEditor.show("文本", nItem.value, r -> {
                            nItem.value = r;
                        });
                        break;
                }
            }catch (Exception e){
                App.echo(e.toString());
            }
        });
    }

    public void setSign(String sign){
        mSign.setText(sign);
    }

    /**
     * Keeps the caller's object itself, so later value edits and save() modify that instance; the
     * value is held only in the item, not shown in a view.
     */
    public void inin(QVItem item){
        nItem = item;
        mSign.setText(item.sign);
        mType.setText(item.type);
    }

    /**
     * Returns the same instance given to inin, or the default item, after copying the visible sign
     * and type text into it.
     */
    public QVItem save(){
        if (nItem == null) nItem = new QVItem();
        nItem.sign = mSign.getText().toString();
        nItem.type = mType.getText().toString();
        return nItem;
    }
}
