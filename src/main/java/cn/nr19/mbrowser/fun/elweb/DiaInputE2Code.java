/*
 * Dialog for editing an e2 code string, with a list of buttons that insert common tokens into the
 * text field. Callers set the listener with inin and then call show, which inflates the layout,
 * wraps it in a JenDia dialog, fills the token buttons and loads the initial text. mListener is
 * used without a null check, so inin must come first. Completing dismisses the dialog and hands
 * the text to intputEnd, cancelling only dismisses, and the add-parent button calls toParent
 * without closing.
 */
package cn.nr19.mbrowser.fun.elweb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.YListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择e2输入码窗口
 */
public class DiaInputE2Code implements View.OnClickListener {

    private Context         ctx;

    // 主视图
    private View            mRoot;

    public EditText mD;

    public Object tobj;

    private OnInputListener mListener;

    private Dialog  mDialog;

    public DiaInputE2Code(Context ctx) {
        this.ctx = ctx;
    }

    //输入函数
    public interface OnInputListener{
        void intputEnd(String code);
        void               toParent();
        void               dismiss();
    }

    public DiaInputE2Code inin(OnInputListener listener){
        this.mListener = listener;
        return this;
    }


    // 初始化视图
    public void ininView(){
        mRoot = View.inflate(ctx, R.layout.elweb_elementnew_dialog_g1,null);
        mRoot.findViewById(R.id.addparent).setOnClickListener(this);
        mRoot.findViewById(R.id.complete).setOnClickListener(this);
        mRoot.findViewById(R.id.cancel).setOnClickListener(this);
        mD = UView.getEditText(mRoot,R.id.input);
    }

    // 设置编辑内容
    public void setText(String txt){
        // mD exists only after ininView has run through show, so calls before that are ignored.
        if(mD == null )return;
        mD.setText(txt);
    }

    // 设置按钮列表数据
    private void setBts(){
        // Each string becomes one button whose label is inserted unchanged; the backslash entry is
        // a single backslash character.
        String[] $data = new String[]{
                ".","(",")","get","t","z","bytt","json","z2","c","i",
                "#URL#","\\","[","]"
        };
        YListView view =  mRoot.findViewById(R.id.ylist);
        view.inin(R.layout.tab_button);
        List<ItemList> list = new ArrayList<>();
        for (String s: $data){
            list.add(new ItemList(s));
        }

        view.setList( list );
        view.getAdapter().setOnItemClickListener((adapter, view1, position) -> {
            // The clicked item's name, which is its label, goes to UView.insert on the input
            // field.
            inputT(view.get(position).name);
        });

    }

    // 输入文本
    private void inputT(String s){
        if(mD == null )return;
        UView.insert(mD,s);
    }

    @Override
    public void onClick(View vv) {
        switch (vv.getId()){
            case R.id.addparent:        // 添加上一级
                mListener.toParent();
                break;
            case R.id.cancel:           // 取消
                mDialog.dismiss();
                break;
            case R.id.complete:         // 完成
                // The dialog is dismissed before the text is read; dismissing does not clear the
                // field, so its contents are still passed on.
                mDialog.dismiss();
                if(mD == null )return;
                mListener.intputEnd( mD.getText().toString() );
                break;

        }
    }

    public void show(String input){
        M.log("showshowshow",input);
        ininView();
        // The close callback given to JenDia forwards to mListener.dismiss.
        mDialog = JenDia.newView(ctx,mRoot, jenDialog -> {
            mListener.dismiss();
        });
        setBts();
        mD.setText( input );
    }

    /**
     * Returns null until show has created the dialog.
     */
    Dialog getmDialog(){
        return mDialog;
    }

}
