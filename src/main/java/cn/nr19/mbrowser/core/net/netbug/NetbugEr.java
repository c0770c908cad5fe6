/*
 * Edits a Netbug in a dialog page. init inflates the layout and wires each edit button to a picker
 * or input dialog that writes back into its TextView. inin fills those views from an existing
 * item, or starts a blank one, and getItem copies the view text back into that same item. The
 * views are the only working copy, so init must run before inin, and inin must run before the
 * complete button or getItem, which rely on mEvent and mItem. The page-number fields stay hidden
 * until displayPnSetup is called.
 */
package cn.nr19.mbrowser.core.net.netbug;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

public class NetbugEr extends DiaPage2 {

    private CompleteEvent mEvent;
    private TextView mUrl;
    private View mPnSetup;
    private TextView mPost;
    private View mRoot;
    private TextView mCode;
    private TextView mMode;
    private TextView mUA;
    private EditText mPnraise;
    private EditText mPnStart;
    private TextView mCookies;
    private TextView mHead;

    /**
     * Holds the object passed to inin, or a new one; getItem writes into it in place and returns
     * it rather than building another.
     */
    private Netbug mItem;

    @Override
    public void init() {
        super.init();

        mRoot = View.inflate(ctx,R.layout.netbug,null);
        mUrl = mRoot.findViewById(R.id.url);
        mMode = mRoot.findViewById(R.id.mode);
        mCode = mRoot.findViewById(R.id.code);
        mPost = mRoot.findViewById(R.id.post);
        mCookies = mRoot.findViewById(R.id.cookie);
        mHead = mRoot.findViewById(R.id.head);
        mUA = mRoot.findViewById(R.id.ua);
        setView(mRoot);
        setName("爬虫配置");

        // mEvent.complete receives the same Netbug instance that inin stored, with the edited
        // values written into it, and the dialog closes afterwards.
        mView.findViewById(R.id.complete).setOnClickListener(view -> {
            mEvent.complete(getItem());
            dismiss();
        });

        mRoot.findViewById(R.id.modebt).setOnClickListener(view -> {
            // The popup lists the names from NetbugMode.getModes(); the chosen name is kept as
            // text in the mode view and is only turned back into an int by getItem.
            DiaTools.redio_mini(ctx,UView.getX(mRoot.findViewById(R.id.mode)),UView.getY(view),(i) -> {
                UView.getTextView(mRoot,R.id.mode).setText(NetbugMode.getModes()[i]);
            },NetbugMode.getModes());
        });

        mRoot.findViewById(R.id.urlbt).setOnClickListener(view -> {
            TextEditor.show(TextEditor.TIPS_URL,"输入地址",mUrl.getText().toString(),(s)->{
                mUrl.setText(s);
            });
        });

        mRoot.findViewById(R.id.cookiebt).setOnClickListener(view -> {
            DiaTools.input(ctx,"Cookie", "cookie", mCookies.getText().toString(), "确定", "取消", (s, s1) -> {
                mCookies.setText(s);
            });
        });

        mRoot.findViewById(R.id.postbt).setOnClickListener(view -> {
            DiaTools.input(ctx,"Post", "post", mPost.getText().toString(), "确定", "取消", (s, s1) -> {
                mPost.setText(s);
            });
        });
        mRoot.findViewById(R.id.headbt).setOnClickListener(view -> {
            DiaTools.input(ctx,"访问标识头", "head", mHead.getText().toString(), "确定", "取消", (s, s1) -> {
                mHead.setText(s);
            });
        });
        mRoot.findViewById(R.id.codebt).setOnClickListener(view -> {
            DiaTools.input(ctx,"编码", "编码", mCode.getText().toString(), "确定", "取消", (s, s1) -> {
                mCode.setText(s);
            });
        });
        mRoot.findViewById(R.id.uabt).setOnClickListener(view -> {
            DiaTools.input(ctx,"Ua头", "ua", mUA.getText().toString(), "确定", "取消", (s, s1) -> {
                mUA.setText(s);
            });
        });


        // The page-number block starts hidden; while it stays hidden, getItem leaves pn_raise and
        // pn_start as they already were on the item.
        mPnSetup = mRoot.findViewById(R.id.pnsetup);
        mPnSetup.setVisibility(View.GONE);
        mPnraise = mRoot.findViewById(R.id.pn_raise);
        mPnStart = mRoot.findViewById(R.id.pn_start);

    }

    public void displayPnSetup(){
        mPnSetup.setVisibility(View.VISIBLE);
    }

    public void inin(Netbug item, CompleteEvent event){
        mEvent = event;
        if ( item == null ) {
            // With no item, the views keep the layout's defaults, and the new Netbug holds nulls
            // and zero page settings until getItem fills it.
            mItem = new Netbug();
        }else {
            mItem = item;
            mUrl.setText(item.url);
            // The int mode goes through NetbugMode.valueOf for display; getItem maps the text back
            // with the String overload.
            mMode.setText(NetbugMode.valueOf(item.mode));
            mCode.setText(item.code);
            mPost.setText(item.post);
            mCookies.setText(item.cookie);
            mHead.setText(item.head);
            mUA.setText(item.ua);
            // The page fields are filled even while hidden, so showing them later displays the
            // item's values.
            mPnraise.setText(Integer.toString(item.pn_raise));
            mPnStart.setText(Integer.toString(item.pn_start));
        }
    }

    public Netbug getItem(){
        mItem.url = mUrl.getText().toString();
        mItem.code = mCode.getText().toString();
        mItem.cookie = mCookies.getText().toString();
        mItem.post = mPost.getText().toString();
        mItem.head = mHead.getText().toString();
        mItem.mode = NetbugMode.valueOf(mMode.getText().toString());
        mItem.ua = mUA.getText().toString();

        // Empty text is stored as null, so a blank field reads the same as one never set; clearing
        // the cookie view, for example, yields cookie == null rather than "".
        if ( mItem.url.isEmpty() ) mItem.url = null;
        if ( mItem.code.isEmpty() ) mItem.code = null;
        if ( mItem.cookie.isEmpty() ) mItem.cookie = null;
        if ( mItem.post.isEmpty() ) mItem.post = null;
        if ( mItem.head.isEmpty() ) mItem.head = null;
        if ( mItem.ua.isEmpty() ) mItem.ua = null;
        if ( mPnSetup.getVisibility() == View.VISIBLE ){
            // Read only while the block is visible, with the typed text parsed through
            // UText.toInt.
            mItem.pn_raise = UText.toInt(mPnraise.getText().toString());
            mItem.pn_start = UText.toInt(mPnStart.getText().toString());
        }
        return mItem;
    }


    /**
     * Receives the edited item when the complete button is pressed.
     */
    public interface CompleteEvent{
        void complete(Netbug item);
    }
}
