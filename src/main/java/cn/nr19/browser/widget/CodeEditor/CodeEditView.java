/*
 * An EditText that shows EvXml layout trees as highlighted markup built by CodeE2LayoutCodeUtil.
 * Both constructors call init, so the helper exists before any setText overload uses it. The list
 * overload joins each element's rendering in order, while setE2Code shows plain text without
 * highlighting.
 */
package cn.nr19.browser.widget.CodeEditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;

import java.util.List;

/**
 * 代码编辑视图
 */
@SuppressLint("AppCompatCustomView")
public class CodeEditView extends EditText {

    private CodeE2LayoutCodeUtil util;

    public CodeEditView(Context context) {
        super(context);
        init();
    }

    private void init() {
        util = new CodeE2LayoutCodeUtil(this);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setE2Code(String code) {
        setText(code);
    }

    public void setText(EvXml xml) {
        super.setText(""); // 先清空
        super.setText(util.parse(xml));
    }

    public void setText(List<EvXml> xml) {
        super.setText("");
        // A null list leaves the view empty, because the text was already cleared above.
        if (xml == null){
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (EvXml item : xml) {
            builder.append(util.parse(item));
        }
        super.setText(builder);
    }
}
