/*
 * Shows one saved search project inside a page. newItem stores a record id and keyword as fragment
 * arguments, and onLoad reads that id back to load the EngineSql row. The work passed to
 * App.thread2 parses the row's JSON into an MSouItem and keeps only engines that are not stopped.
 * The callback given to App.run then adds either MSouTabFragment or MSouBugFt into contentFrame,
 * depending on the item type. nState is checked at both stages, so work queued for a page that has
 * left the start state is dropped. reload, onResume and onDestroyView forward to whichever child
 * fragment was created.
 */
package cn.nr19.mbrowser.view.main.pageview.msou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.fn.nrz.NrzItem;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.State;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouItem;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouType;
import cn.nr19.mbrowser.view.main.pageview.msou.index.MSouBugFt;
import cn.nr19.mbrowser.view.main.pageview.msou.index.MSouTabFragment;
import cn.nr19.u.DiaTools;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 轻搜索页面
 */
public class MsouPage extends Page {

    @BindView(R.id.contentFrame)
    FrameLayout mFrame;

    private MSouTabFragment mTabFragment;
    private MSouBugFt mMsouBug;

    /**
     * The argument keys "keyword" and "id" must match what onLoad reads; only "id" is read here,
     * as a LitePal primary key.
     */
    public static MsouPage newItem(int id,String keyword) {
        MsouPage page = new MsouPage();
        Bundle bundle = new Bundle();
        bundle.putString("keyword",keyword);
        bundle.putInt("id",id);
        page.setArguments(bundle);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getPageItem();
        View view = inflater.inflate(R.layout.msou_page, null);
        // Fills mFrame through MsouPage_ViewBinding; onLoad later relies on it to detect a
        // destroyed view.
        ButterKnife.bind(this,view);

        return view;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // A page built without newItem has no record id, so it stays empty and nState is left
        // untouched.
        if(getArguments() == null) {
            return;
        }
        EngineSql sql = LitePal.find(EngineSql.class, getArguments().getInt("id"));
        if(sql == null) {
            // The dialog's button handler removes this page via Manager.goBackAndDel, since there
            // is nothing to show.
            DiaTools.text(ctx, "打开项目失败，或项目已损坏。", (dialog, which) -> {
                Manager.goBackAndDel();
            });
            return;
        }
        nState = State.start;

        App.thread2(() -> {

            // Both this check and the one in the App.run callback compare against the state set
            // just above, so a page whose state changed meanwhile adds no fragment.
            if(nState != State.start) return;

            MSouItem item = parseItem(sql.value);

            // A null mFrame means the view binding was cleared, so there is no container to add a
            // child into.
            if(mFrame == null) return;

            if(item != null) {
                // 只保留未停用的引擎
                List<NrzItem> list = new ArrayList<>();
                for (NrzItem t : item.engines) {
                    if(!t.stop) {
                        list.add(t);
                    }
                }
                item.engines = list;
                App.run(activity -> {

                    if(nState != State.start) return;

                    // Types other than type_web and type_bugso match no case, and the frame stays
                    // empty.
                    switch (item.type) {
                        case MSouType.type_web:
                            mTabFragment = MSouTabFragment.newItem(nPageItem.keyword,item);
                            // commitAllowingStateLoss lets the add go through even if the host
                            // state has already been saved by the time this callback runs.
                            getChildFragmentManager().beginTransaction().add(R.id.contentFrame,mTabFragment).commitAllowingStateLoss();
                            break;
                        case MSouType.type_bugso:
                            mMsouBug = MSouBugFt.newItem(nPageItem.keyword,item);
                            getChildFragmentManager().beginTransaction().add(R.id.contentFrame,mMsouBug).commitAllowingStateLoss();
                            break;
                    }

                });
            }

        });

    }

    /**
     * Malformed JSON is turned into null, which onLoad treats as "nothing to show".
     */
    private static MSouItem parseItem(String value) {
        try {
            return new Gson().fromJson(value, MSouItem.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Override
    public void reload() {
        // Only one child exists per page, and the bug fragment is checked first.
        if(mMsouBug != null) {
            mMsouBug.reload();
        }else if(mTabFragment != null) {
            mTabFragment.reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mTabFragment != null) {
            mTabFragment.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFrame.removeAllViews();
        if(mTabFragment != null) {
            mTabFragment.onDestroyView();
        }
        // Clearing both references makes reload and onResume no-ops until onLoad adds a new child.
        mTabFragment = null;
        mMsouBug = null;
    }

}
