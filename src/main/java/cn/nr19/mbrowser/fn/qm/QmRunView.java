/*
 * Shows one module of a project in a full-screen view. The caller builds it with a run listener,
 * then calls the public inin with the project JSON, a module name and an optional host. That call
 * works off the UI thread: it picks a title, resolves the module, looks up a search engine id and
 * the bookmark state, then returns to the UI thread to build a QoHelper, whose child view fills
 * the content frame. The bookmark button adds or removes a type-5 BookmarkSql row keyed by the
 * host's name and url vars. onKill releases the helper and clears nJson, which every pending
 * UI-thread callback checks before it touches views.
 */
package cn.nr19.mbrowser.fn.qm;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.fn.qm.item.QmRecordValue;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.fn.qm.utils.OnQmRunListener;
import cn.nr19.mbrowser.fn.qm.utils.QmRunListener;
import cn.nr19.mbrowser.fn.qm.utils.QmUiChangeListener;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.utils.qm.QoHelper;
import cn.nr19.mbrowser.view.diapage.record.RecordUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import org.litepal.LitePal;

public class QmRunView extends FrameLayout {

    /**
     * These annotated fields are filled when init binds the inflated layout, and onKill or unbind
     * sets them back to null.
     */
    @BindView(R.id.appbar)
    AppBarLayout mAppbar;
    @BindView(R.id.headView)
    View mHeadView;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.btSearch)
    ImageView mSearch;
    @BindView(R.id.contentFrame) FrameLayout mFrame;
    @BindView(R.id.btBookmark)
    ImageView mBookmark;

    /**
     * Receives onFinish when the return button is pressed.
     */
    private QmRunListener nListener;
    /**
     * Project description set by inin; it is null before inin and after onKill, and each UI-thread
     * callback returns early when it is null.
     */
    private QmItemMainJson nJson;
    /**
     * Optional host whose vars supply the title and the bookmark name and url; inin(QmMou) creates
     * an empty one when the project declares val but none was passed.
     */
    private QmHost nHost;
    /**
     * Module currently shown; it is compared with nJson.home to pick the title and to decide
     * whether search is offered.
     */
    private String nMou;
    /**
     * Builds the module's view; a new one is made on each inin(QmMou) and it is released in
     * onKill.
     */
    private QoHelper mItem;

    /**
     * 当前支持的搜索引擎
     */
    private int searchEngine;


    /**
     * Inflation happens here, so the bound views exist before inin is called.
     */
    public QmRunView(Context context,QmRunListener nListener) {
        super(context);
        this.nListener = nListener;
        init();
    }
    private void init() {
        // The layout is inflated with this view as its parent, so ButterKnife.bind(this,this)
        // finds every id inside it.
        View.inflate(getContext(), R.layout.qm_run_view,this);
        ButterKnife.bind(this,this);
    }


    /**
     * Sends each of the four header buttons to its action by id; search passes the engine id found
     * in inin, which stays 0 when no engine matched.
     */
    @OnClick({R.id.btMlog,R.id.btSearch,R.id.btReturn,R.id.btBookmark})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSearch:
                Manager.showSearchFrame(searchEngine,null);
                break;
            case R.id.btReturn:
                nListener.onFinish();
                break;
            case R.id.btMlog:
                // App.run hands the callback an activity, which the text dialog needs.
                App.run(activity->{
                    DiaTools.text(activity, activity.getString(R.string.content_bug));
                });
                break;
            case R.id.btBookmark:
                onClickBookmark();
                break;
        }
    }


    /**
     * start 传入
     */
    public void inin(QmItemMainJson nJson, String nMou, QmHost nHost) {
        // The fields are set on the calling thread before the background work reads them.
        this.nJson = nJson;
        this.nHost = nHost;
        this.nMou = nMou;

        App.thread(()->{

            if(this.nJson == null)return;

            // Title order: host var "var", then host var "name", then the project name if this is
            // the home module, else the module name itself; for example, with neither var set and
            // nMou equal to home, the title is nJson.name.
            String title = null;
            if(this.nHost!=null && this.nHost.vars!=null) {
                title = OItemUtils.getValue(this.nHost.vars,"var");
                if(J.empty(title)) {
                    title = OItemUtils.getValue(this.nHost.vars,"name");
                }
            }
            // 没有就获取主模块名称
            if(J.empty(title)) {
                // 主模块
                if(nMou != null && nMou.equals(this.nJson.home)) {
                    title = this.nJson.name;
                } else {
                    title = nMou;
                }
            }
            final String nTitle = title;
            // The title is posted to the UI thread and skipped if onKill has already cleared
            // nJson.
            App.uiThread(()->{
                if(this.nJson == null)return;
                this.mTitle.setText(nTitle);
            });

            // 主模块为空
            if(J.empty(nMou) && !J.empty(this.nJson.home)) {
                // With no module name the whole load restarts with the home module; for example,
                // nMou null and home "main" reruns as "main". The title just set from the empty
                // name is then replaced, and this pass stops.
                inin(nJson,this.nJson.home,nHost);
                return;
            }

            // A module name that cannot be resolved shows an error dialog naming it, and loading
            // stops.
            QmMou mou = QmManager.getMou(this.nJson, nMou);
            if(mou == null) {
                App.uiThread(()-> DiaTools.text(getContext(),"打开项目失败，找不到模块《" + nMou + "》"));
                return;
            }

            // 支持引擎得到
            if(J.eq(this.nJson.home,nMou) && this.nJson.search!=null ) {
                // Only the home module of a project with search settings looks up an engine: the
                // first EngineSql row of type 5 whose value equals the project sign supplies its
                // id, and the search button appears only when that id is nonzero.
                EngineSql sql = LitePal.select("id").where("type=? and value=?",UText.to(5),this.nJson.sign)
                        .findFirst(EngineSql.class);
                if(sql!=null) {
                    searchEngine = sql.id;
                }
                if(searchEngine!=0)
                    App.uiThread(()->mSearch.setVisibility(VISIBLE));
            }
            // 获取书签
           getRecord();

            // 开始加载
            App.uiThread(()->{
                // The module view is built on the UI thread because it adds views to mFrame; the
                // null check skips it after onKill.
                if(this.nJson == null)return;
                inin(mou);
            });
        });
    }

    /**
     * Wraps the project lookups in an OnQmRunListener, hooks the header callbacks, initialises the
     * helper, then adds its child view to the frame, or stops if the helper has none.
     */
    private void inin(QmMou mou) {

        // 判断是否有val
        if(nJson.val!=null && nHost == null) {
            // Gives the helper a host to fill when the project defines val but the caller passed
            // none.
            nHost = new QmHost();
        }

        OnQmRunListener o = new OnQmRunListener() {
            @Override
            public String getSign() {
                // These callbacks read nJson at call time, so after onKill the sign falls back to
                // empty and baseUrl to true.
                if(nJson == null)return "";
                return nJson.sign;
            }

            @Override
            public QmItemMainJson getJson() {
                return nJson;
            }
            @Override
            public boolean enableBaseUrl() {
                return nJson!=null?nJson.baseUrl:true;
            }

            @Override
            public String getVal(String s) {
                return QmUtils.getVal(nJson.sign,s);
            }
        };

        mItem = new QoHelper(getContext());
        // The helper shows or hides the header and its bottom line through these callbacks.
        mItem.setQnUiEvent(new QmUiChangeListener() {
            @Override
            public void hideHead(boolean state) {
                // true removes the header from layout with GONE; false shows it again.
                if(state) {
                    mHeadView.setVisibility(View.GONE);
                } else {
                    mHeadView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void hideHeadXian(boolean state) {
                // The empty state set matches every state, so the animator holds the app bar's
                // elevation at 0 and the shadow line disappears; false restores a 3dp elevation.
                if(state) {
                    StateListAnimator stateListAnimator = new StateListAnimator();
                    stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(mAppbar,"elevation",0));
                    mAppbar.setStateListAnimator(stateListAnimator);
                } else {
                    mAppbar.setElevation(Fun.dip2px(getContext(),3));
                }
            }
        });
        mItem.inin(false,mou,nHost,o);

        // 获取引用
        if(mItem.getChild()==null) {
            // A null child means the module could not be parsed, so nothing is added to the frame.
            onError("加载失败，解析模块失败。");
            return;
        }
        mFrame.addView(mItem.getChild());
    }

    private void onError(String s) {
    }

    public void onResume() {

    }
    public void onPause() {

    }

    /**
     * 获取该模块是否被收录
     */
    private void getRecord() {
        // Called from the background pass of inin; with no host vars there is nothing to look up
        // and the icon keeps its current tint.
        if(nHost==null || nHost.vars == null)
            return;

        // 获取var参数
        String name = OItemUtils.getValue(nHost.vars,"name");
        String url = OItemUtils.getValue(nHost.vars,"url");
        // Missing vars fall back to the project name and sign, as in onClickBookmark.
        if(name == null) name = nJson.name;
        if(url == null) url = nJson.sign;

        // A bookmark counts as present when a type-5 row matches url and name; the project sign is
        // not part of this match, unlike in onClickBookmark.
        boolean has = LitePal.where("type=? and url=? and name=?",
                UText.to(5),
                url,
                name).findFirst(BookmarkSql.class)!=null;

        boolean state = has;

        // On the UI thread the icon gets the selected colour when a row was found and the plain
        // text colour otherwise.
        App.uiThread(()->{
            if(nJson == null)return;
            if(state) {
                UView.setTint(mBookmark, MColor.selectedName());
            } else {
                UView.setTint(mBookmark, MColor.text());
            }
        });

    }

    /**
     * 点击收藏
     */
    public void onClickBookmark() {
        // A page without host vars is treated as the project's default page and cannot be
        // bookmarked.
        if(nHost==null||nHost.vars==null) {
            App.echo("添加书签失败，轻站默认页面无需收藏。");
            return;
        }

        // 获取var参数
        String name = OItemUtils.getValue(nHost.vars,"name");
        String url = OItemUtils.getValue(nHost.vars,"url");
        // Missing vars fall back to the project name and sign here, as in getRecord.
        if(name == null) name = nJson.name;
        if(url == null) url = nJson.sign;

        // Adds or removes the bookmark: a row matching type 5, url, name and project sign is
        // deleted; otherwise a new row is stored.
        BookmarkSql sql = LitePal.where("type=? and url=? and name=? and sign=?",
                UText.to(5)
                ,url
                ,name
                ,nJson.sign
                        ).findFirst(BookmarkSql.class);
        if(sql!=null) {
            sql.delete();
            UView.setTint(mBookmark, MColor.text());
            App.echo("已移除收藏");
        } else {
            sql = new BookmarkSql();
            sql.setType(5);
            sql.setName(name);
            sql.setUrl(url);
            sql.sign = nJson.sign;

            // The stored value records the host, sign and module name as JSON, the same module and
            // host that inin was given.
            QmRecordValue recordValue = new QmRecordValue();
            recordValue.host = nHost;
            recordValue.sign = nJson.sign;
            recordValue.mou = nMou;
            sql.setValue(new Gson().toJson(recordValue));

            // A sort value is fetched only after the first save succeeds, and the callback saves
            // the row a second time with it.
            if(sql.save()) {
                final BookmarkSql finalSql = sql;
                RecordUtils.getBookmarkSort(sort->{
                    finalSql.setSort(sort);
                    finalSql.save();
                });
            }

            // The icon and message update at once, without waiting for the sort callback.
            UView.setTint(mBookmark, MColor.selectedName());
            App.echo("已添加收藏");
        }
    }

    /**
     * Removes the child views, kills the helper and nulls nJson so that callbacks checking it
     * stop, then drops the references to the bound views.
     */
    public void onKill() {
        removeAllViews();
        if(mItem!=null) {
            mItem.onKill();
            mItem = null;
        }
        nJson = null;
        mHeadView = null;
        mTitle = null;
        mFrame = null;
        mBookmark = null;
    }

}
