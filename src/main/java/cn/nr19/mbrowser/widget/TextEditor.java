/*
 * A dialog page for editing a text value, with a list of tap-to-insert snippets above the editor,
 * chosen by a tips type. The static show methods build the page and set its name and snippet set.
 * They wire the complete button to call Fun.系统_隐藏输入法, dismiss and pass the edited text to a
 * TextListener, and wire the exit button to call Fun.系统_隐藏输入法 and dismiss without a result. init,
 * overriding DiaPage2, inflates the editor layout and makes each snippet tap insert its text into
 * the EditText. It starts with a default name and the TIPS_E2 snippets.
 */
package cn.nr19.mbrowser.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.u.event.TextListener;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.YListView;

import java.util.ArrayList;
import java.util.List;

public class TextEditor extends DiaPage2 {

    /**
     * Tips types for ininTips. TIPS_TEXT, TIPS_JSON and any other unlisted value have no snippet
     * set and hide the tips box.
     */
    public static final int TIPS_E2   = 0;
    public static final int TIPS_URL  = 1;
    public static final int TIPS_TEXT = 2;
    public static final int TIPS_AD   = 3;
    public static final int TIPS_UA   = 4;
    public static final int TIPS_JSON = 5;
    public static final int TIPS_REGEX= 6;

    /**
     * Inflated editor layout holding the EditText, the tips list and the tips box. It is created
     * in init and used by hideTips and ininTips.
     */
    private View mRoot;
    public EditText mEdit;
    private YListView mTips;
    /** 在当前界面（App.getCtx()）上打开 */
    public static void showUrlEdit(String title, String data, TextListener textListener) {
        show(App.getCtx(),TIPS_URL,title, data,textListener);
    }

    /**
     * Overloads without a Context open on App.getCtx(), and overloads without a tips type use
     * TIPS_E2.
     */
    public static void show(String title, String data, TextListener textListener) {
        show(App.getCtx(),TIPS_E2,title, data,textListener);
    }

    public static void show(int tipsType,String title, String data, TextListener textListener) {
        show(App.getCtx(),tipsType,title, data,textListener);
    }

    public static void showUrlEdit(Context ctx,String title, String data, TextListener textListener) {
        show(ctx,TIPS_URL,title, data,textListener);
    }

    public static void show(Context ctx,String title, String data, TextListener textListener) {
        show(ctx,TIPS_E2,title, data,textListener);
    }

    public static void show(Context ctx,int tipsType,String title, String data, TextListener textListener) {
        TextEditor f = new TextEditor(ctx);
        f.setName(title);
        // Replaces the TIPS_E2 snippets loaded during init with the requested set.
        f.ininTips(tipsType);
        f.mView.findViewById(R.id.complete).setOnClickListener(view -> {
            Fun.系统_隐藏输入法(ctx,f.mEdit,true);
            f.dismiss();
            // The page is dismissed before the listener runs; the text is read from the EditText
            // at click time.
            textListener.text(f.mEdit.getText().toString());
        });
        f.mView.findViewById(R.id.exit).setOnClickListener(v->{
            Fun.系统_隐藏输入法(ctx,f.mEdit,true);
            f.dismiss();
        });
        f.show();
        f.setText(data);
    }

    public String getCode() {
        return mEdit.getText().toString();
    }

    public EditText getTd() {
        return mEdit;
    }

    public TextEditor(Context ctx) {
        super(ctx);
    }

    public void setText(String text) {
        mEdit.setText(text);
    }

    /**
     * Adds a watcher alongside any registered earlier rather than replacing them.
     */
    public void setTextChangeListener(TextWatcher textWatcher) {
        mEdit.addTextChangedListener(textWatcher);
    }

    public void setCompleteListener(TextListener textListener) {
        // Replaces the complete handler set by show. This one dismisses and reports the text but
        // does not call Fun.系统_隐藏输入法.
        mView.findViewById(R.id.complete).setOnClickListener(view -> {
            dismiss();
            textListener.text(mEdit.getText().toString());
        });
    }

    @Override
    public void init() {
        super.init();

        // Inflated without a parent and passed to setView below. mEdit and mTips are assigned
        // before the first ininTips call, which needs them.
        mRoot = View.inflate(ctx, R.layout.wdiget_texteditor,null);
        mEdit = mRoot.findViewById(R.id.td);
        mTips = mRoot.findViewById(R.id.tips);
        mTips.inin(R.layout.default_tips_item);
        mTips.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            // Each tip's name is its snippet text, handed to UText.insert along with the EditText.
            UText.insert(mEdit,mTips.get(position).name);
        });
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

        ininTips(TIPS_E2);
    }

    public void hideTips() {
        mRoot.findViewById(R.id.tipsbox).setVisibility(View.GONE);
    }

    public void ininTips(int type) {
        // The box is shown first and hidden again by the default branch, so a type without a list
        // ends up hidden.
        mRoot.findViewById(R.id.tipsbox).setVisibility(View.VISIBLE);
        String [] list = null;
        switch (type) {
            case TIPS_E2:
                list = new String[]{
                        ".","(",")",",","#","$",
                        ".get(",".t()",".c()",".json(",
                        ".bt()",".a(",".href()",".byt(",
                        ".tz(",".ty(",".z(",".z2(",
                        ".i(",".or()",".bt()",".th(##)",
                        ".d(",".en(",".ct(",};
                break;
            case TIPS_URL:
                list = new String[]{
                        "http://","https://","www.",".cn",".com",
                        ".","/","#URL#","#KEY#","#PN#",".net",
                        ".xyz",".top",
                };
                break;
            case TIPS_UA:
                list = new String[]{
                        "#PC","#IE","#IOS"
                };
                break;
            case TIPS_AD:
                list = new String[]{"*","^","##","|","||","@@","[","]","class","id","=","^","*","~","\"","'"};
                break;
            case TIPS_REGEX:
                list = new String[]{
                    "\\","^","$",".","*","?","+","-","|","[","]","(",")","{","}",
                        "\\w","\\n","\\b","\\d","\\D","\\W","\\f","\\s","\\S","\\num"
                };
                break;
            default:
                hideTips();
                break;
        }
        // A null list leaves the previous items in the tips list; only the box's visibility
        // changes.
        if(list != null) {
            List<IListItem> items = new ArrayList<>();
            for (String i: list) {
                // Each snippet string becomes one IListItem, so a string repeated in a list
                // appears as separate entries.
                items.add(new IListItem(i));
            }
            mTips.setList(items);
        }
    }
}
