/*
 * Page for one batch search that picks its content view by nItem.type: type 0 gets a
 * BatchSearchTabView, and any other value gets a BatchSearchQnView. inin must run before
 * onCreateView, which reads nItem.type. Only the tab view is stored in mRoot, so onResume and
 * allowPatentSlide act on it alone; for the other view mRoot stays null.
 */
package cn.nr19.mbrowser.frame.function.batchsearch.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.nr19.mbrowser.frame.function.batchsearch.setup.BatchSearchItem;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.mbrowser.frame.page.impl.OnChildPageEvent;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.u.event.OnTouchType;

/*
 *
 * 聚合搜索
 * */
public class BatchSearchPage extends Page {

    private BatchSearchItem nItem;
    private ChildView       mRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if ( nItem.type == 0 ){
            BatchSearchTabView view = new BatchSearchTabView(ctx);
            view.setOnTouchListener(nTouchListener);
            view.inin(nItem, nPageItem, new OnChildPageEvent() {});
            mRoot = view;
            return view;
        }
        else {
            BatchSearchQnView view = new BatchSearchQnView(ctx);
            view.inin(nItem, nPageItem, new OnChildPageEvent() {});
            view.setOnTouchListener(nTouchListener);
            return view;
        }

    }

    public void inin(BatchSearchItem it){
        nItem = it;
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( mRoot instanceof BatchSearchTabView){
            BatchSearchTabView tabView = (BatchSearchTabView) mRoot;
            tabView.resume();
        }

    }

    /**
     * Defers to the stored tab view's decision; with no stored root it returns true.
     */
    @Override
    public boolean allowPatentSlide(OnTouchType touchType) {
        return mRoot != null ? mRoot.allowPatentSlide(touchType) : true;
    }
}
