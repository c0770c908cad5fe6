/*
 * Shows a titled RSS list page: newItem stores a display name and the feed ids in the arguments,
 * onCreateView inflates a SwipeRefreshLayout holding a RssListView, and onLoad starts loading
 * those ids. The list's loading state drives the refresh spinner, and pulling down calls the
 * list's own refresh.
 */
package cn.nr19.mbrowser.view.main.pageview.rss;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.rss.list.RssListView;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.widget.LoadingView;
import cn.nr19.u.event.OnStateCallback;

public class RssPage extends Page {

    private View mRoot;
    private RssListView mRssList;
    private TextView mTitle;

    private SwipeRefreshLayout mFrame;


    /**
     * Any number of ids may be given; they are kept as one int array under "ids".
     */
    public static RssPage newItem(String name, int... id){
        Bundle bundle = new Bundle();
        bundle.putIntArray("ids",id);
        bundle.putString("name",name);
        RssPage f = new RssPage();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getPageItem();

        // Without arguments a 404 LoadingView is returned and mRssList stays null, so onLoad then
        // does nothing.
        if(getArguments()==null){
            nPageItem.name = "404";
            LoadingView loadingView = new LoadingView(ctx);
            loadingView.setText("404 \n\n 找不到数据");
            loadingView.setBackgroundColor(MColor.fbg());
            return loadingView;
        }

        mRoot = inflater.inflate(R.layout.rss_page_run,null);

        mFrame = mRoot.findViewById(R.id.contentFrame);
        mFrame.setEnabled(true);
        mFrame.setOnRefreshListener(this::onRefresh);

        mTitle = (TextView) mRoot.findViewById(R.id.tt_title);

        mRoot.findViewById(R.id.bt_return).setOnClickListener(v-> Manager.goBack());
        mRoot.findViewById(R.id.bt_info).setOnClickListener(v-> App.echo2(ctx.getString(R.string.content_bug)));


        mTitle.setText(getArguments().getString("name"));
        nPageItem.name = getArguments().getString("name");

        mRssList = new RssListView(ctx) ;

        mFrame.addView(mRssList);


        return mRoot;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        if(getArguments()!=null){
            if(mRssList!=null){
                // The state callback is registered before load is called, so the spinner shows
                // exactly while the list reports STATE_LOADING.
                mRssList.inin(new OnStateCallback() {
                    @Override
                    public void stateChange(int state) {
                        mFrame.setRefreshing(state == OnStateCallback.STATE_LOADING);
                    }
                });
                mRssList.load(
                        getArguments().getIntArray("ids")
                );
            }
        }
    }


    @Override
    public void onRefresh() {
        mRssList.onRefresh();
    }

    @Override
    public void onDestroyView() {
        // Child views are detached and the list is killed before the base teardown; nulling
        // mRssList makes a later onLoad skip loading.
        if(mFrame!=null){
            mFrame.removeAllViews();
        }
        if(mRssList!=null){
            mRssList.onKill();
            mRssList = null;
        }
        super.onDestroyView();
    }
}
