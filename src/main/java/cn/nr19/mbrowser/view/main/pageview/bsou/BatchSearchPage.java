/*
 * Hosts a batch search as a Page. newItem stores a record id and a keyword in the arguments, and
 * onCreateView inflates a layout with a content frame. onLoad then reads the stored JSON value for
 * that id from the EngineSql table, parses it into a BatchSearchItem, and adds either a tab
 * fragment or a Qm fragment to the frame, using the keyword from nPageItem. At most one of the two
 * child fields is ever set, and resume, pause and view destruction are forwarded to whichever one
 * exists.
 */
package cn.nr19.mbrowser.view.main.pageview.bsou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.PageUtils;
import cn.nr19.mbrowser.view.main.pageview.bsou.index.BSouTabFrament;
import cn.nr19.mbrowser.view.main.pageview.bsou.index.BsouQmFrament;
import cn.nr19.mbrowser.view.main.pageview.bsou.setup.BatchSearchItem;

import com.google.gson.Gson;

import org.litepal.LitePal;

public class BatchSearchPage extends Page {

    @BindView(R.id.contentFrame)
    FrameLayout mFrame;


    private BsouQmFrament mQmFragment;

    private BSouTabFrament mTabFragment;



    public static BatchSearchPage newItem(int id, String s) {
        Bundle args = new Bundle();
        args.putString("keyword",s);
        args.putInt("id",id);
        BatchSearchPage fragment = new BatchSearchPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getPageItem();
        // Without arguments there is no record id, so an error view replaces the layout; onLoad
        // returns early in the same case, so the unbound mFrame is never touched.
        if( getArguments() == null ) return PageUtils.createErrView(ctx,null);

        View view = inflater.inflate(R.layout.msou_page,null);
        ButterKnife.bind(this,view);


        return view;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        if( getArguments() == null ) return;
        try {
            // The where clause is built from the integer id, e.g. id 5 gives "id=5". A missing row
            // or JSON that does not parse ends in an exception, which the catch below turns into
            // an error view.
            EngineSql q = LitePal.select("value")
                    .where("id="+getArguments().getInt("id")).findFirst(EngineSql.class);
            BatchSearchItem item = new Gson().fromJson(q.value,BatchSearchItem.class);
            // Type 0 selects the tabbed layout; every other value selects the Qm fragment.
            if( item.type == 0 ) {
                mTabFragment = BSouTabFrament.newItem(item, nPageItem.keyword);
                getChildFragmentManager().beginTransaction().add(R.id.contentFrame, mTabFragment).show(mTabFragment).commit();

            }else {
                mQmFragment = BsouQmFrament.newItem(item, nPageItem.keyword);
                getChildFragmentManager().beginTransaction().add(R.id.contentFrame, mQmFragment).show(mQmFragment).commit();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure while loading is shown inside the bound frame, as the exception text
            // after a 404 prefix.
            mFrame.addView(PageUtils.createErrView(ctx,"404-\n\n"+e.toString()));

        }
    }




    @Override
    public void onResume() {
        super.onResume();

        // Only one child is created per load, so the else branch runs only when no tab fragment
        // exists.
        if( mTabFragment != null )mTabFragment.onResume();
        else{
            if( mQmFragment != null )mQmFragment.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if( mTabFragment != null )mTabFragment.onPause();
        else{
            if( mQmFragment != null )mQmFragment.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The child's callbacks are called directly and then its reference is dropped, so later
        // resume or pause calls skip it.
        if( mTabFragment != null ){
            mTabFragment.onDestroyView();
            mTabFragment.onDestroy();
            mTabFragment = null;
        }else{
            if( mQmFragment != null ){
                mQmFragment.onDestroyView();
                mQmFragment.onDestroy();
                mQmFragment = null;
            }
        }
    }
}
