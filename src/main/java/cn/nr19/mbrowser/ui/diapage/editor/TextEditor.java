/*
 * Shows an editable text field in a dialog page with a strip of tappable snippets that are
 * inserted into the field, and passes the final text to a TextListener when the complete button is
 * pressed. init builds the views and selects the default snippet set. ininTips swaps the snippet
 * set according to a TIPS_ constant, or hides the strip. The static show helpers create a page,
 * pick the set, wire the complete button, show the page and only then fill in the starting text.
 */
package cn.nr19.mbrowser.ui.diapage.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.nr19.browser.widget.listener.TextListener;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.YListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage2;
import cn.nr19.u.utils.UText;

import java.util.ArrayList;
import java.util.List;

public class TextEditor extends DiaPage2 {

    /**
     * Snippet-set selectors for ininTips; TIPS_TEXT and TIPS_JSON have no case there, so passing
     * either of them hides the strip.
     */
    public static final int TIPS_E2         = 0;
    public static final int TIPS_URL        = 1;
    public static final int TIPS_TEXT       = 2;
    public static final int TIPS_AD         = 3;
    public static final int TIPS_UA         = 4;
    public static final int TIPS_JSON       = 5;

    public EditText    mEdit;
    private YListView  mTips;

    private View mRoot;

    public static void show(String name, String val, TextListener listener) {
        show(TIPS_E2,name,val,listener);
    }
    public static void showUrlEdit(String name, String val, TextListener listener) {
        show(TIPS_URL,name, val, listener);
    }
    /**
     * Uses t.mView and ininTips before t.show(), so the views must already exist once the
     * constructor returns; the starting value is written only after the page is shown.
     */
    public static void show(int tips, String name, String val, TextListener listener) {
        TextEditor t = new TextEditor();
        t.setName(name);
        t.ininTips(tips);
        t.mView.findViewById(R.id.complete).setOnClickListener(v->{
            t.mDia.dismiss();
            listener.text(t.mEdit.getText().toString());
        });
        t.show();
        t.setText(val);
    }

    public String getCode() {
        return mEdit.getText().toString();
    }

    public EditText getTd() {
        return mEdit;
    }

    public void setText(String text) {
        mEdit.setText(text);
    }

    /**
     * Adds rather than replaces, so each call stacks one more watcher on the field.
     */
    public void setTextChangeListener(TextWatcher watcher) {
        mEdit.addTextChangedListener(watcher);
    }

    /**
     * Replaces any complete handler set earlier, including the one installed by the static show.
     */
    public void setCompleteListener(TextListener listener) {
        mView.findViewById(R.id.complete).setOnClickListener((View v)->{
            mDia.dismiss();
            listener.text(mEdit.getText().toString());
        });
    }
    @Override
    public void init() {
        super.init();
        mRoot = View.inflate(ctx,R.layout.texteditor,null);
        mEdit = mRoot.findViewById(R.id.td);
        mTips = mRoot.findViewById(R.id.tips);
        mTips.inin(R.layout.tips);
        // Tapping a snippet inserts its name, which is the raw string from ininTips, into mEdit
        // through UText.insert.
        mTips.getAdapter().setOnItemClickListener((adapter, view, position)-> UText.insert(mEdit,mTips.get(position).name));
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setName("编辑");
        setView(mRoot);
        // Runs after setView, so the E2 set is shown by default unless a caller picks another.
        ininTips(TIPS_E2);
    }

    public void hideTips() {
        mRoot.findViewById(R.id.tipsbox).setVisibility(View.GONE);
    }

    /**
     * Makes the strip visible before choosing, so a set picked after hideTips shows again. Any id
     * without a case, such as 2 or 5, leaves tips null, hides the strip and keeps the previous
     * list in mTips unchanged.
     */
    public void ininTips(int id) {
        String[] tips;
        mRoot.findViewById(R.id.tipsbox).setVisibility(View.VISIBLE);
        switch (id) {
            case TIPS_E2:
                tips = new String[]{".","(",")",",","#","$",".get(",".t()",".c()",".json(",".bt()",".a(",".href()",
                        ".bytt(",".tz(",".ty(",".z(",".z2(",".i(",".or()",".bt()",".th(,)",".d(",".en(",".ct("};
                break;
            case TIPS_AD:
                tips = new String[]{"*","^","##","|","||","@@","[","]","class","id","=","^","*","~","\"","'"};
                break;
            case TIPS_URL:
                tips = new String[]{
                        "http://",
                        "https://",
                        "www.",
                        ".cn",
                        ".com",
                        ".",
                        "/",
                        "#URL#",
                        "#KEY#",
                        "#PN#",
                        ".net",
                        ".xyz",
                        ".top"
                };
                break;
            case TIPS_UA:
                tips = new String[]{"#PC","#IE","#IOS"};
                break;
            default:
                tips = null;
                hideTips();
                break;
        }
        // Each string becomes one ItemList whose name is the text inserted on tap; a string listed
        // twice in a set shows as two rows.
        if (tips != null) {
            List<ItemList> list = new ArrayList<>();
            for (String item: tips) {
                list.add(new ItemList(item));
            }
            mTips.setList(list);
        }
    }
}
