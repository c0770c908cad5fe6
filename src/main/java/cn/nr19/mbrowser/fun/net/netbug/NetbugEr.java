/*
 * Dialog page for editing one Netbug request setup: address, mode, post data, cookie, headers,
 * user agent, encoding and optional paging numbers. init builds the views and wires each row's
 * button to a picker or text dialog that writes straight back into its text view, so the views
 * hold the working state. inin loads a Netbug into the views, and getItem copies the views back
 * into that same object. The complete button passes the result to the CompleteEvent and closes the
 * dialog.
 */
package cn.nr19.mbrowser.fun.net.netbug;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage2;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

public class NetbugEr extends DiaPage2 {

    private TextView mUrl;
    private TextView mMode;
    private TextView mPost;
    private TextView mCookies;
    private TextView mHead;
    private TextView mUA;
    private TextView mCode;

    private EditText mPnraise;
    private EditText mPnStart;

    private Netbug mItem;

    private CompleteEvent mEvent;

    private View mPnSetup;
    private View mRoot;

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

        // 底部按钮
        mView.findViewById(R.id.complete).setOnClickListener(e -> {
            // mEvent is set only by inin, so inin must run before the user can press complete.
            mEvent.complete(getItem());
            mDia.dismiss();
        });

        // 模式
        mRoot.findViewById(R.id.modebt).setOnClickListener(e -> {
            // The picker lists getModes in constant order, so index i is also the mode number;
            // only the display name is kept, and getItem converts it back with
            // NetbugMode.valueOf(String).
            DiaTools.redio_mini(ctx,UView.getX(mRoot.findViewById(R.id.mode)),UView.getY(e),(i)->{
                UView.getTextView(mRoot,R.id.mode).setText(NetbugMode.getModes()[i]);
            },NetbugMode.getModes());
        });
        // 地址
        mRoot.findViewById(R.id.urlbt).setOnClickListener(e -> {
            TextEditor.show(TextEditor.TIPS_URL, "输入地址", mUrl.getText().toString(), str -> {
                mUrl.setText(str);
            });
        });
        // cookie
        mRoot.findViewById(R.id.cookiebt).setOnClickListener(e -> {
            JenDia.input(ctx, "Cookie", "cookie", mCookies.getText().toString(), "确定", "取消", (s, a) -> {
                mCookies.setText(s);
            });
        });
        // post
        mRoot.findViewById(R.id.postbt).setOnClickListener(e -> {
            JenDia.input(ctx, "Post", "post", mPost.getText().toString(), "确定", "取消", (s, a) -> {
                mPost.setText(s);
            });
        });
        // head
        mRoot.findViewById(R.id.headbt).setOnClickListener(e -> {
            JenDia.input(ctx, "访问标识头", "head", mHead.getText().toString(), "确定", "取消", (s, a) -> {
                mHead.setText(s);
            });
        });

        // 编码
        mRoot.findViewById(R.id.codebt).setOnClickListener(e -> {
            JenDia.input(ctx, "编码", "编码", mCode.getText().toString(), "确定", "取消", (s, a) -> {
                mCode.setText(s);
            });
        });
        // UA
        mRoot.findViewById(R.id.uabt).setOnClickListener(e -> {
            JenDia.input(ctx, "Ua头", "ua", mUA.getText().toString(), "确定", "取消", (s, a) -> {
                mUA.setText(s);
            });
        });


        mPnSetup = mRoot.findViewById(R.id.pnsetup);
        // Paging fields stay hidden unless displayPnSetup is called; while hidden, getItem leaves
        // pn_raise and pn_start untouched.
        mPnSetup.setVisibility(View.GONE);

        mPnraise = mRoot.findViewById(R.id.pn_raise);
        mPnStart = mRoot.findViewById(R.id.pn_start);

    }

    public void displayPnSetup() {
        mPnSetup.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetTextI18n")
    public void inin(Netbug item , CompleteEvent evnet) {
        mEvent = evnet;
        if(item==null) {
            mItem = new Netbug();
        } else {
            mItem = item;
            mUrl.setText(item.url);
            // Mode numbers outside 0 to 2 show as Jsoup.
            mMode.setText(NetbugMode.valueOf(item.mode));
            mCode.setText(item.code);
            mPost.setText(item.post);
            mCookies.setText(item.cookie);
            mHead.setText(item.head);
            mUA.setText(item.ua);

            // Page numbers are loaded even while the paging block is hidden, so the values are
            // there if it is shown later.
            mPnraise.setText(Integer.toString(item.pn_raise));
            mPnStart.setText(Integer.toString(item.pn_start));
        }
    }

    /**
     * Mutates and returns mItem rather than a copy, so the object passed to inin is the one that
     * changes.
     */
    public Netbug getItem() {

        mItem.url = mUrl.getText().toString();
        mItem.code = mCode.getText().toString();
        mItem.cookie = mCookies.getText().toString();
        mItem.post = mPost.getText().toString();
        mItem.head = mHead.getText().toString();
        // Text is matched case-insensitively, and anything unrecognised, including empty text,
        // becomes jsoup.
        mItem.mode = NetbugMode.valueOf(mMode.getText().toString());
        mItem.ua = mUA.getText().toString();

        // Empty fields are stored as null rather than as empty strings.
        if(mItem.url.isEmpty()) mItem.url = null;
        if(mItem.code.isEmpty()) mItem.code = null;
        if(mItem.cookie.isEmpty()) mItem.cookie = null;
        if(mItem.post.isEmpty()) mItem.post = null;
        if(mItem.head.isEmpty()) mItem.head = null;
        if(mItem.ua.isEmpty()) mItem.ua = null;

        // Read only when visible, so hidden paging keeps the values from inin, or 0 for a new
        // Netbug.
        if(mPnSetup.getVisibility() == View.VISIBLE) {
            mItem.pn_raise = UText.toInt(mPnraise.getText().toString());
            mItem.pn_start = UText.toInt(mPnStart.getText().toString());
        }

        return mItem;
    }

    /////////////// INTERFACE //////////
    public interface CompleteEvent {
        void complete(Netbug item);
    }


}
