/*
 * Detail dialog for one log entry. onStart inflates the layout and caches its four text views, and
 * show fills them in, hiding a section when its value is null.
 */
package cn.nr19.mbrowser.frame.diapage.log;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage;

public class MLogInfoDialog extends DiaPage {

    private View mRoot;
    private TextView mName,mMsg,mMsg2,mCode;

    @Override
    public void onStart() {

        mRoot = View.inflate(ctx , R.layout.log,null);
        mName = mRoot.findViewById(R.id.name);
        mMsg = mRoot.findViewById(R.id.msg);
        mMsg2 = mRoot.findViewById(R.id.msg2);
        mCode = mRoot.findViewById(R.id.t);

        addView("...",mRoot,0);
    }

    public void show(String name,String msg,String msg2,String code){
        // The text views used below are the ones cached in onStart.
        super.show();
        // Only name is rendered as HTML; the other three are shown as plain text.
        mName.setText(Html.fromHtml(name));
        mMsg2.setText(msg2);
        mMsg.setText(msg);
        mCode.setText(code);
        // Only null hides a section; an empty string leaves it visible but blank.
        if (msg2 == null) {
            mRoot.findViewById(R.id.msg2view).setVisibility(View.GONE);
        }
        if (code == null) {
            mRoot.findViewById(R.id.codeview).setVisibility(View.GONE);
        }
    }
}
