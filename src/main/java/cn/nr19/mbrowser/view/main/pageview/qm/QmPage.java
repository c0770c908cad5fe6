/*
 * Hosts a QmRunView as a browser page for the QmItemMainJson found by the sign argument.
 * newInstance packs sign, mou and an optional QmHost into the arguments. onCreateView reads them
 * back, copies the host's keyword var into nPageItem, looks up a matching EngineSql row when mou
 * is the item's home, and hands item, mou and host to QmRunView.inin. Pause, resume and destroy
 * callbacks are forwarded to the view once it exists.
 */
package cn.nr19.mbrowser.view.main.pageview.qm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.fn.qm.QmRunView;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.item.QmItemMainJson;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QmManager;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.view.main.pageview.PageUtils;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import org.litepal.LitePal;

/**
 * 轻站页
 */
public class QmPage extends Page{

    private QmRunView mView;

    public static QmPage newInstance(Bundle bundle){
        QmPage page = new QmPage();
        page.setArguments(bundle);
        return page;
    }

    /**
     * Returns null rather than a page when PageUtils.isDataMAX(host) holds, so callers must check
     * the result; host is stored only when non-null.
     */
    public static QmPage newInstance(String sign, String mou, QmHost host){

        if(PageUtils.isDataMAX(host)){
            return null;
        }

        Bundle bundle = new Bundle();

        bundle.putString("sign",sign);
        bundle.putString("mou",mou);

        if(host!=null)
            bundle.putSerializable("host",host);

        QmPage page = new QmPage();
        page.setArguments(bundle);
        return page;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        getPageItem();

        // The back action pops the page through Manager only when the page sits in a
        // BrowserActivity.
        mView = new QmRunView(ctx, () -> {
            if(ctx instanceof BrowserActivity)
                Manager.goBack();
        });

        if(getArguments()!=null){

            String sign = getArguments().getString("sign");
            String mou = getArguments().getString("mou");

            QmHost qmHost = (QmHost) getArguments().getSerializable("host");
            if(qmHost!=null && qmHost.vars != null)
                nPageItem.keyword = OItemUtils.getValue(qmHost.vars,"keyword");

            QmItemMainJson item =  QmManager.getItem(sign);

            if(item==null)
                return PageUtils.createErrView(ctx,"轻站丢失了");

            // When J.eq matches mou to item.home and J.empty rejects item.search, the id of the
            // first EngineSql row whose value is the item's sign becomes nPageItem.searchEngine,
            // written from inside the App.thread2 callback.
            if(J.eq(item.home,mou) && !J.empty(item.search) ){
                App.thread2(()->{
                    EngineSql eng = LitePal.select("id")
                            .where("type=? and value=?",UText.to(5), item.sign)
                            .findFirst(EngineSql.class);
                    if(eng!=null){
                        nPageItem.searchEngine = eng.id;
                    }
                });
            }

            mView.inin(item,mou,qmHost);

        }

        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // mView stays null until onCreateView runs, hence the null guard in each lifecycle
        // forward.
        if(mView!=null){
            mView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mView!=null){
            mView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mView!=null){
            mView.onKill();
        }
    }
}
