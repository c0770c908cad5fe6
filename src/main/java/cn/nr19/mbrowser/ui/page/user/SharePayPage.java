/*
 * Shows files that other users have shared, in three tabs for the qz, msou and script kinds.
 * onStart sets the title and builds each tab. A tab is an InstallListView whose install button
 * downloads and installs a row, plus a background thread that fetches the share list from the
 * server with the matching kind code (11, 12 or 3) and fills the view. Each row keeps the record's
 * fid in i1 as its download id. Its install state comes from the sign and version, checked by that
 * kind's utility class.
 */
package cn.nr19.mbrowser.ui.page.user;

import android.view.View;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.backups.BackupsUtils;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.server.NrUtils;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.or.list.install.InstallItem;
import cn.nr19.mbrowser.or.list.install.InstallListView;
import cn.nr19.mbrowser.or.list.install.InstallMode;
import cn.nr19.mbrowser.or.list.install.InstallState;
import cn.nr19.mbrowser.ui.page.core.Page2;
import cn.nr19.mbrowser.ui.page.msou.core.MSouUtils;
import cn.nr19.mbrowser.ui.page.web.web.plugin.PluginUtils;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SharePayPage extends Page2 {

    /**
     * Supplies the token for downloads; when it is null, an empty token is sent instead.
     */
    private UserItem nUser;

    private InstallListView mInstallView;
    private InstallListView mInstallMsou;
    private InstallListView mInstallPlugin;

    public SharePayPage(MainActivity ctx) {
        super(ctx);
    }

    /**
     * The three list fields are created here, so setOnTouchListener depends on this having run.
     */
    @Override
    public void onStart() {
        super.onStart();

        UView.getTextView(p2View, R.id.name).setText("脚本中心");
        ininNewShare();
        ininQz();
        ininMSou();
        ininPlugin();
    }

    private void ininQz(){
        mInstallView = new InstallListView(getContext());
        // On an install click, a row already in the end state is skipped. Otherwise the row is
        // marked busy and installed in replace mode; the state becomes end only on success, and
        // the busy mark is cleared either way.
        mInstallView.getAdapter().setOnItemChildClickListener((adapter, view, position) -> {
            if(view.getId() == R.id.install){
                if(mInstallView.get(position).installState == InstallState.end)
                    return;
                mInstallView.setInstallIng(position,true);
                BackupsUtils.installQz(nUser != null?nUser.token:"",mInstallView.get(position).i1, InstallMode.替换, (b)->{
                    if(b)
                        mInstallView.setState(position,InstallState.end);
                    mInstallView.setInstallIng(position,false);
                });
            }
        });
        // Fetches off the main thread. A null result ends the load with no message here, unlike
        // the other two tabs.
        new Thread(()->{
            NrUtils.OnResult result = NrUtils.getResult("https://api.service.example/?v=share","type=11");
            if(result == null) return;
            // Code 0 means success, and value then holds a JSON array of ShareDB records.
            if(result.code == 0){
                Gson gson = new Gson();
                List<UserDataItem.ShareDB> items = gson.fromJson(result.value,new TypeToken<List<UserDataItem.ShareDB>>(){}.getType());
                for(UserDataItem.ShareDB i : items){
                    InstallItem item = new InstallItem();
                    item.name = i.name;
                    item.i1 = i.fid;
                    // Subtitle: uname "ann" with version 4 gives "ann v4", followed by three
                    // spaces and the time formatted as MM.dd HH:mm.
                    item.msg = i.uname + " v" + i.version+"   "+ UText.getTimeText(i.time,"MM.dd HH:mm");
                    item.o1 = i;
                    // Compares the shared sign and version with locally installed qz items to
                    // decide the row's button state.
                    item.installState = QUtils.getInstallState(i.sign,i.version);
                    M.log("size",item.name);
                    mInstallView.add(item);
                }
            }else{
                M.echo("加载失败:"+result.msg);
            }
        }).start();

        // Registers the tab; rows appear as the thread adds them.
        addView("轻站",mInstallView,1);
    }

    private void ininMSou(){
        mInstallMsou = new InstallListView(getContext());
        // Same install flow as the qz tab, but through BackupsUtils.installMsou.
        mInstallMsou.getAdapter().setOnItemChildClickListener((adapter, view, position) -> {
            if(view.getId() == R.id.install){
                if(mInstallMsou.get(position).installState == InstallState.end)
                    return;
                mInstallMsou.setInstallIng(position,true);
                BackupsUtils.installMsou(nUser != null?nUser.token:"",mInstallMsou.get(position).i1, InstallMode.替换, (b)->{
                    if(b)
                        mInstallMsou.setState(position,InstallState.end);
                    mInstallMsou.setInstallIng(position,false);
                });
            }
        });
        addView("快搜",mInstallMsou,1);
        // Here a null result is reported as a failed server connection.
        new Thread(()->{
            NrUtils.OnResult result = NrUtils.getResult("https://api.service.example/?v=share","type=12");
            if(result == null) {
                M.echo("链接服务器失败");
                return;
            }
            if(result.code == 0){
                Gson gson = new Gson();
                List<UserDataItem.ShareDB> items = gson.fromJson(result.value,new TypeToken<List<UserDataItem.ShareDB>>(){}.getType());
                for(UserDataItem.ShareDB i : items){
                    InstallItem item = new InstallItem();
                    item.name = i.name;
                    item.i1 = i.fid;
                    item.msg = i.uname + " v" + i.version+"   "+ UText.getTimeText(i.time,"MM.dd HH:mm");
                    item.o1 = i;
                    // Install state is checked against the local msou engines.
                    item.installState = MSouUtils.getInstallState(i.sign,i.version);
                    mInstallMsou.add(item);
                }
            }else{
                M.echo("加载失败:"+result.msg);
            }
        }).start();
    }

    private void ininPlugin(){
        mInstallPlugin = new InstallListView(getContext());
        mInstallPlugin.getAdapter().setOnItemChildClickListener((adapter, view, position) -> {
            if(view.getId() == R.id.install){
                if(mInstallPlugin.get(position).installState == InstallState.end)
                    return;
                mInstallPlugin.setInstallIng(position,true);
                // Plugins are downloaded by URL, built from the token and the row's file id. With
                // no user and id 7, the query ends "token=&id=7".
                PluginUtils.downPlugin("http://api.backup-server.example/download?token="+(nUser != null?nUser.token:"")+"&id="+mInstallPlugin.get(position).i1, (b)->{
                    if(b)
                        mInstallPlugin.setState(position,InstallState.end);
                    mInstallPlugin.setInstallIng(position,false);
                });
            }
        });
        addView("脚本",mInstallPlugin,1);
        new Thread(()->{
            // Kind code 3 is the same value as type_jsplugin.
            NrUtils.OnResult result = NrUtils.getResult("https://api.service.example/?v=share","type=3");
            if(result == null) {
                M.echo("链接服务器失败");
                return;
            }
            if(result.code == 0){
                Gson gson = new Gson();
                List<UserDataItem.ShareDB> items = gson.fromJson(result.value,new TypeToken<List<UserDataItem.ShareDB>>(){}.getType());
                for(UserDataItem.ShareDB i : items){
                    InstallItem item = new InstallItem();
                    item.name = i.name;
                    item.i1 = i.fid;
                    item.msg = i.uname + " v" + i.version+"   "+ UText.getTimeText(i.time,"MM.dd HH:mm");
                    item.o1 = i;
                    // Install state is checked against the installed plugins.
                    item.installState = PluginUtils.getInstallState(i.sign,i.version);
                    mInstallPlugin.add(item);
                }
            }else{
                M.echo("加载失败:"+result.msg);
            }
        }).start();
    }

    private void ininNr(){

    }

    private void ininNewShare(){

    }

    /**
     * Forwards the listener to all three lists; called before onStart, the list fields would still
     * be null.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener){
        mInstallView.setOnTouchListener(listener);
        mInstallMsou.setOnTouchListener(listener);
        mInstallPlugin.setOnTouchListener(listener);
    }

}
