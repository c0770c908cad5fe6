/*
 * Page that shows a named module of a QItem beneath a header with a title, a progress spinner and
 * an icon. onStart inflates the layout and must run before inin. inin builds a QNMView, wires its
 * state and header callbacks back to this page's views, loads the module, sets the title and page
 * name, and may look up a search engine record. load then forwards to the module view.
 */
package cn.nr19.mbrowser.fun.qz.en;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.en.event.OnQnPageUiEvent;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.List;

import org.litepal.LitePal;

@SuppressLint("ViewConstructor")
public class QNPage extends Page {

    private FrameLayout mFrame;
    private QNMView mItem;

    private View mHead;
    private TextView mTitle;
    private View mRoot;

    private ImageView mHeadIcon;

    private ProgressBar mHeadPrgoress;

    public QNPage(MainActivity m) {
        super(m);
    }


    @Override
    protected void onStart() {
        mRoot = View.inflate(ctx, R.layout.qz_qn,null);
        setView(mRoot);
        mHead = mRoot.findViewById(R.id.head);
        mFrame = mRoot.findViewById(R.id.frame);
        mTitle = mRoot.findViewById(R.id.name);

        mHeadIcon = mRoot.findViewById(R.id.icon);

        mHeadPrgoress = mRoot.findViewById(R.id.progress);
    }

    public void hideStatebar(boolean isHide) {
        if(mRoot.findViewById(R.id.headbar)!=null)
        mRoot.findViewById(R.id.headbar)
                .setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    public void hideHead(boolean isHide) {
        // The header background is set to red on every call, whether hiding or showing.
        mHead.setBackgroundColor(getContext().getResources().getColor(R.color.red));
        if(isHide) {
            mHead.setVisibility(View.GONE);
        } else {
            mHead.setVisibility(View.VISIBLE);
        }
    }

    public void inin(QItem item) {
        // A null module name makes the overload below print an error and return without building
        // anything.
        inin(item,null,null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void inin(QItem item, String mouName, QnHost host) {
        if(J.empty(mouName)) {
            M.echo2("打开轻站失败，开启姿势错误！");
            return;
        }
        mItem = new QNMView(ctx);
        // The lambda returns nPageInfo when it is called, so the read module sees the page info
        // current at that time.
        mItem.setOnPageUiEvent(()->nPageInfo);
        //状态监听
        mItem.setOnStateChangeListener(state -> ctx.runOnUiThread(()->{

            mHeadPrgoress.setVisibility(View.GONE);
            mHeadIcon.setVisibility(View.GONE);

            switch (state) {
                case ing:
                    mHeadPrgoress.setVisibility(View.VISIBLE);
                    break;
                case fail:
                    mHeadIcon.setVisibility(View.VISIBLE);
                    break;
                case end:
                    mHeadIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }));

        mItem.setQnUiEvent(new OnQnPageUiEvent() {
            @Override
            public void hideHead(boolean isHide) {
                if(isHide) {
                    QNPage.this.mRoot.findViewById(R.id.headbar).setVisibility(View.GONE);
                    QNPage.this.mHead.setVisibility(View.GONE);
                } else {
                    QNPage.this.mRoot.findViewById(R.id.headbar).setVisibility(View.VISIBLE);
                    QNPage.this.mHead.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void hideHeadXian(boolean isHide) {
                if(isHide) {
                    QNPage.this.mRoot.findViewById(R.id.headXian).setVisibility(View.GONE);
                } else {
                    QNPage.this.mRoot.findViewById(R.id.headXian).setVisibility(View.VISIBLE);
                }
            }
        });

        // The boolean result is ignored, so if the module is not found the empty view is still
        // added and ready still runs.
        mItem.inin(item,mouName,host);
        mItem.setOnTouchListener(nTouchListener);
        // The title comes from the host keyword, else the host's name var, else the item name. For
        // example, a host with an empty keyword and a name var uses that var.
        String name = null;
        if(host!=null) {

            if(!J.empty(host.keyword)) {
                name = host.keyword;
            } else if(host.vars!=null) {
                name = QMUtils.getValue(host.vars,"name");
            }
        }
        if(J.empty(name))name=item.name;
        mTitle.setText(name);
        M.log("nPageInof",name, nPageInfo ==null);
        if(nPageInfo!=null) {
            nPageInfo.name = name;
            App.change(nPageInfo);
        }
        mFrame.addView(mItem);

        //find current engine
        if(mouName.equals(item.inq) && !J.empty(item.ine)) {
            ininSearchEngine(item.sqlId);
        }
        ready();
    }

    private void ininSearchEngine(int id) {
        // Finds stored engines of type 5 whose valueId is this item's sqlId and takes the id of
        // the first match. With no match or no page info, the page's engine is left as it was.
        List<EngineSql> list = LitePal.where("type=? and valueId=?", UText.to(5),UText.to(id))
                .find(EngineSql.class);

        if(list.size()>0 && nPageInfo!=null)
        nPageInfo.searchEngine = list.get(0).getId();
    }

    @Override
    public void load() {
        if(mItem!=null) {
            mItem.load();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);

        if(mItem!=null)
        mItem.setOnTouchListener(nTouchListener);
    }

}
