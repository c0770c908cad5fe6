/*
 * A small dialog for editing a code string. show(name) first inflates the layout, then wraps it in
 * a dialog through DiaTools, then fills a tag list with fixed tokens, and finally puts name in the
 * input. Tapping a token inserts it into the input through UView.insert. "complete" closes the
 * dialog and passes the text to the listener's intputEnd. "addparent" calls toParent and leaves
 * the dialog open. The listener set by inin is used by the button handlers, so inin should be
 * called before the buttons can be tapped.
 */
package cn.nr19.mbrowser.fn.old.function.elweb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.nr19.mbrowser.R;
import cn.nr19.u.DiaTools;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.YListView;

import java.util.ArrayList;
import java.util.List;

public class DiaInputE2Code implements View.OnClickListener {

    private Dialog mDialog ;
    private Context ctx ;
    private View mRoot ;
    private OnInputListener mListener ;

    public EditText mD ;
    public Object tobj ;


    public DiaInputE2Code(Context ctx) {
        this.ctx = ctx ;
    }

    public DiaInputE2Code inin(OnInputListener listener) {
        this.mListener = listener ;
        return this ;
    }

    public void ininView() {
        mRoot = View.inflate(ctx, R.layout.elweb_elementnew_dialog_g3,null) ;
        mRoot.findViewById(R.id.addparent).setOnClickListener(this);
        mRoot.findViewById(R.id.complete).setOnClickListener(this);
        mRoot.findViewById(R.id.cancel).setOnClickListener(this);
        mD = UView.getEditText(mRoot, R.id.input) ;
    }

    /**
     * Does nothing until show has run, because mD is only assigned in ininView.
     */
    public void setText(String s) {
        if ( mD == null ) return;
        mD.setText(s);
    }

    /**
     * Each token becomes an IListItem named by the token, and a tap inserts that name into the
     * input.
     */
    private void setBts() {
        String[] bs = new String[]{
                ".","(",")" , "get" , "t" , "z" , "bytt" , "json" , "z2","c" ,"i" , "#URL#" , "\\" , "[" , "]"
        };
        YListView mList = mRoot.findViewById(R.id.ylist);
        mList.inin(R.layout.item_tag);
        List<IListItem> list = new ArrayList<>();
        for ( String one : bs ) {
            list.add(new IListItem(one)) ;
        }
        mList.setList(list);
        mList.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            inputT(mList.get(position).name) ;
        });
    }

    private void inputT(String s) {
        if ( mD == null ) return;
        UView.insert(mD, s);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addparent:
                mListener.toParent();
                break;
            case R.id.cancel:
                mDialog.dismiss();
                break;
            // The dialog is dismissed before the text is read, and the text is delivered only if
            // the input exists.
            case R.id.complete: {
                mDialog.dismiss();
                if (mD == null) return;
                mListener.intputEnd(mD.getText().toString());
                break;
            }
        }
    }

    /**
     * The order matters: DiaTools.newView and setBts both use the mRoot that ininView builds.
     */
    public void show(String name) {
        ininView();
        mDialog = DiaTools.newView(ctx,mRoot) ;
        setBts();
        mD.setText(name);
    }

    Dialog getmDialog() {
        return mDialog ;
    }

    public interface OnInputListener {
        void intputEnd(String code) ;
        void toParent();
        void dismiss();
    }
}
