/*
 * Dialog for editing an element expression, with a row of helper keys. show inflates the layout,
 * wraps it in a dialog from DiaTools, fills the key list and sets the starting text. Tapping a key
 * inserts its label at the input. Complete closes the dialog and hands the text to the listener,
 * add-parent calls the listener's toParent, and cancel only closes the dialog.
 */
package cn.nr19.mbrowser.frame.function.elweb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.nr19.mbrowser.R;
import cn.nr19.u.DiaTools;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i_list.YListView;

import java.util.ArrayList;
import java.util.List;

public class DiaInputE2Code implements View.OnClickListener {

    private View mRoot;
    private Context ctx;

    private OnInputListener mListener;
    private Dialog mDialog;

    public EditText mD;

    public Object tobj;

    public DiaInputE2Code(Context ctx){
        this.ctx = ctx;
    }

    /**
     * Stores the listener and returns this for chaining. onClick uses the listener without a null
     * check, so set it before the user taps add-parent or complete.
     */
    public DiaInputE2Code inin(OnInputListener listener){
        mListener = listener;
        return this;
    }

    public void ininView(){
        mRoot = View.inflate(ctx, R.layout.elweb_elementnew_dialog_g2,null);
        mRoot.findViewById(R.id.addparent).setOnClickListener(this);
        mRoot.findViewById(R.id.complete).setOnClickListener(this);
        mRoot.findViewById(R.id.cancel).setOnClickListener(this);
        mD = UView.getEditText(mRoot,R.id.input);
    }

    /**
     * Does nothing until show or ininView has created the input field.
     */
    public void setText(String str){
        if( mD == null )return;
        mD.setText(str);
    }

    private void setBts(){
        String[] labels = new String[]{".","(",")","get","t","z","bytt","json","z2","c","i","#URL#","\\","[","]"};
        YListView rg = mRoot.findViewById(R.id.ylist);
        rg.inin(R.layout.item_tag);
        List<ItemList> list = new ArrayList<>();
        for( String lan : labels ){
            list.add(new ItemList(lan));
        }
        rg.setList(list);
        rg.getAdapter().setOnItemClickListener((adapter, view, position) -> inputT(rg.get(position).name));
    }

    /**
     * 键盘辅助键输入
     */
    private void inputT(String ts){
        if( mD == null )return;
        UView.insert(mD,ts);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.addparent:
                mListener.toParent();
                break;
            case R.id.cancel:
                mDialog.dismiss();
                break;
            case R.id.complete:
                // The dialog is dismissed before the null check, so complete always closes it,
                // even when no text is passed on.
                mDialog.dismiss();
                if( mD == null )return;
                mListener.intputEnd(mD.getText().toString());
                break;
        }
    }

    /**
     * Each call inflates a new layout and dialog and replaces the earlier references.
     */
    public void show(String element){
        ininView();
        mDialog = DiaTools.newView(ctx, mRoot);
        setBts();
        mD.setText(element);
    }

    Dialog getmDialog(){
        return mDialog;
    }

    public interface OnInputListener{
        void intputEnd(String element);
        void toParent();
        void dismiss();
    }
}
