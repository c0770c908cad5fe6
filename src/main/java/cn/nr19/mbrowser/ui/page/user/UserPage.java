/*
 * Builds the account page, where a user logs in, backs up local data to the server, restores a
 * backup and manages the items they have shared. onStart inflates the layout and wires the buttons
 * and the share list, so it must run before inin, login or reload, which use mName and mShareList.
 * inin reads the saved user and either opens the login dialog or calls ininUserDate. ininUserDate
 * fetches the user record on a worker thread into nUserData, then fills the share list and name on
 * the UI thread. updata packages a newer local copy of a shared item and posts it, then reloads
 * the page data.
 */
package cn.nr19.mbrowser.ui.page.user;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.m.cn.CnFile;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.backups.BackupsUtils;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.server.NrUtils;
import cn.nr19.mbrowser.fun.bnr.bfn.BugfunUtils;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.main.search.engine.EngineUtils;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.msou.core.MSouItem;
import cn.nr19.mbrowser.ui.page.user.share.SFileItem;
import cn.nr19.mbrowser.ui.page.user.share.SShareUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

public class UserPage extends Page {

    //是否登陆了
    private UserItem nUserItem;
    /**
     * Null until ininUserDate parses a server reply. The backup and restore buttons refuse to run
     * while it is null, and ininShare leaves the list untouched.
     */
    private UserDataItem nUserData;

    private IListView mShareList;
    private TextView mName;

    private View mRoot;

    /**
     * Stops ininUserDate fetches from overlapping. It is set before the worker thread starts and
     * cleared on each exit path of that thread.
     */
    private boolean loadUserDataing;

    public UserPage(@NonNull MainActivity ctx) {
        super(ctx);
    }

    @Override
    public void onStart() {

        mRoot = View.inflate(getContext(), R.layout.user_index, null);
        setView(mRoot);

        mShareList = mRoot.findViewById(R.id.list);
        mShareList.inin(R.layout.user_myshare_item);
        // Tapping a row opens a two-option menu at the touch point. Index 0 matches the first
        // label in the array passed below (update), and 1 matches the second (delete).
        mShareList.getAdapter().setOnItemClickListener((adapter, view, position) -> {

            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), item -> {
                switch (item) {
                    case 0:
                        updata(mShareList.get(position));
                        break;

                    case 1:

                        M.echo2(ctx, "删除分享 [" + mShareList.getName(position) + "]", (result, dialog) -> {
                            // A result of 0 is taken as confirmation. Any other value leaves the
                            // share in place.
                            if (result == 0) {
                                delShare(mShareList.get(position).id, position);
                            }
                        });
                        break;
                }
            }, new String[]{"更新", "删除"});
        });

        mName = mRoot.findViewById(R.id.name);
        mRoot.findViewById(R.id.name).setOnClickListener(v -> login());

        mRoot.findViewById(R.id.bfbt).setOnClickListener(v -> {

            // Checks nUserData rather than nUserItem, so a user who logged in but whose info fetch
            // failed still cannot back up.
            if (nUserData == null) {
                M.echo("未登录");
                return;
            }

            //全量导出本地的
            String filePath = BackupsUtils.all(MyApp.config.backupsPath + UText.getTimeText(System.currentTimeMillis(), "yyyyMMddHHmmss"));
            // The exported file is named with the current time formatted as yyyyMMddHHmmss. A null
            // path means the export failed, and nothing is uploaded.
            if (filePath == null) {
                M.echo("生成备份文件失败");
                return;
            }

            // UserUtils.upfile makes a blocking network call, so the upload runs on a worker
            // thread and posts each message back with runOnUiThread.
            new Thread(() -> {

                //上传任务
                NrUtils.OnResult result = NrUtils.inin(UserUtils.upfile(nUserItem, filePath));
                if (result == null || result.code != 0) {
                    ctx.runOnUiThread(() -> {
                        M.echo("备份失败：" + (result == null ? "链接服务器失败" : result.msg));
                    });
                } else {
                    ctx.runOnUiThread(() -> {
                        M.echo("备份成功");
                    });
                    // Refetches the user record so nUserData, including the backups_fid that
                    // restore uses, reflects the new upload. ininUserDate starts its own thread,
                    // so the refresh lands later.
                    ininUserDate();
                }
                //删除文件
                ctx.runOnUiThread(() -> {
                    // The temporary backup file is deleted whether the upload succeeded or failed.
                    CnFile.del(filePath);
                });
            }).start();

        });


        mRoot.findViewById(R.id.hybt).setOnClickListener(v -> {
            if (nUserData == null) {
                M.echo("未登录");
                return;
            }

            // Restores whichever backup backups_fid named at the last successful fetch of user
            // data.
            BackupsUtils.installBackups(nUserItem.token, nUserData.backups_fid, res -> {

                if (!res) {
                    M.echo("恢复备份失败");
                } else {
                    M.echo("恢复备份成功");
                }

            });

        });

        // Only checks for a logged-in user, then reports that adding a share is not supported yet.
        mRoot.findViewById(R.id.addshare).setOnClickListener(v -> {
            if (nUserItem == null) {
                M.echo("请先登录");
                return;
            }

            M.echo("暂不支持");
        });
        ready();
    }

    /**
     * Sends the delshare request for share id. On code 0 it removes the row at position, which is
     * the index captured when the menu was opened.
     */
    private void delShare(int id, int position) {
        new Thread(() -> {

            NrUtils.OnResult result = NrUtils.inin(
                    Net.getHttp("http://api.usercloud.example/?v=delshare",
                            "token=" + nUserItem.token + "&id=" + id,
                            null)
            );
            if (result == null) {
                M.echo("删除失败，链接服务器失败");
                return;
            }
            if (result.code != 0) {
                ctx.runOnUiThread(() -> M.echo2(result.msg));
            } else {
                ctx.runOnUiThread(() -> {
                    M.echo("删除成功");
                    mShareList.delItem(position);
                });
            }
        }).start();
    }

    /**
     * A missing saved user or a uid of 0 both count as logged out and open the login dialog.
     */
    public void inin() {

        nUserItem = MSetupUtils.getUserInfo();

        if (nUserItem == null || nUserItem.uid == 0) {
            mName.setText("未登录");
            login();
        } else {
            ininUserDate();
        }

    }

    public void login() {
        UserUtils.login(ctx,(item, msg) -> {
            // Rejects a returned item that has an empty name or uid 0. Otherwise it replaces
            // nUserItem and fetches that user's data.
            if (item == null || J.empty(item.name) || item.uid == 0) {
                //未登录
                mName.setText("未登录");

            } else {
                nUserItem = item;
                ininUserDate();
            }
        });
    }

    //从服务器中拉取用户信息
    public void ininUserDate() {

        // A call made while a fetch is running returns at once, so a reload during a fetch is
        // dropped rather than queued.
        if (loadUserDataing) return;
        loadUserDataing = true;
        new Thread(() -> {

            NrUtils.OnResult result = NrUtils.inin(NrUtils.get("http://api.usercloud.example/?v=mbrowserinfo",
                    "token=" + nUserItem.token));

            if (result == null) {
                ctx.runOnUiThread(() -> M.echo("链接服务器失败"));
                loadUserDataing = false;
                return;
            }

            // A nonzero code shows the server's message and keeps the previous nUserData.
            if (result.code != 0) {
                ctx.runOnUiThread(() -> M.echo2(result.msg));
                loadUserDataing = false;
                return;
            }

            try {
                // Malformed JSON lands in the catch below, which shows the exception text. The
                // flag is still cleared afterwards.
                nUserData = new Gson().fromJson(result.value, UserDataItem.class);
                if (nUserData == null) {

                    ctx.runOnUiThread(() -> M.echo("参数有误"));
                    loadUserDataing = false;
                    return;
                }
                //初始化分享列表
                ctx.runOnUiThread(() -> {
                    ininShare();
                    mName.setText(nUserItem.name);
                });
            } catch (Exception e) {
                e.printStackTrace();
                ctx.runOnUiThread(() -> M.echo2(e.toString()));
            }
            loadUserDataing = false;
        }).start();

    }

    //发表更新
    public void updata(ItemList item) {

        // Builds an SFileItem from the local record whose key is item.t, but only when its version
        // is greater than item.z, the version currently shared. For example, shared v3 with local
        // v3 is rejected, while local v4 is posted.
        SFileItem fileItem = null;
        switch (item.type2) {
            // Type 12 is looked up with EngineUtils.getItemSign. Its stored JSON value is parsed
            // into MSouItem and serialized again as the payload.
            case 12:
                EngineSql sql = EngineUtils.getItemSign(item.t);
                if (sql == null || sql.getVersion() <= item.z) {
                    M.echo("本地未发现可更新的版本");
                    return;
                }
                MSouItem msouItem = new Gson().fromJson(sql.value, MSouItem.class);
                if (msouItem == null) {
                    M.echo("未找到相应项目或本地项目已损坏");
                    return;
                }
                fileItem = new SFileItem();
                fileItem.name = msouItem.name;
                fileItem.sign = msouItem.sign;
                fileItem.version = msouItem.version;
                fileItem.obj = new Gson().toJson(msouItem).getBytes();
                break;
            case 11:
                // Type 11 is looked up with QUtils.getItemMD5. A null qItem means the conversion
                // from QSql produced nothing, so nothing is posted.
                QSql qSql = QUtils.getItemMD5(item.t);
                QItem qItem = QUtils.tQSql2QItem(qSql);
                if (qItem == null || qSql.getVersion() <= item.z) {
                    M.echo("本地未发现可更新的版本");
                    return;
                }
                fileItem = new SFileItem();
                fileItem.name = qSql.getName();
                fileItem.sign = qSql.getSign();
                fileItem.version = qSql.getVersion();
                fileItem.obj = new Gson().toJson(qItem).getBytes();
                break;

            case 13:
                // Type 13 serializes the BfnSql record itself as the payload.
                BfnSql bnrSql = BugfunUtils.getBnrSign(item.t);
                if(bnrSql == null || bnrSql.getVersion() <= item.z){
                    M.echo("本地未发现可更新的版本");
                    return;
                }
                fileItem = new SFileItem();
                fileItem.name = bnrSql.getName();
                fileItem.sign = bnrSql.getSign();
                fileItem.version = bnrSql.getVersion();
                fileItem.obj = new Gson().toJson(bnrSql).getBytes();
                break;

            default:
                M.echo("未知项目");
                return;
        }

        // Sends the token, the constant 11, the file and the existing share id. On success, reload
        // refetches the user data so the list shows the new version.
        SShareUtils.post(ctx, nUserItem.token, 11, fileItem, item.id, result -> {
            if (result) {
                reload();
            }
        });
    }

    @Override
    public void reload() {
        ininUserDate();
    }

    private void ininShare() {

        if (nUserData == null) return;

        mShareList.clear();

        // A null share array leaves the list cleared.
        if (nUserData.share == null) return;

        // Each ShareDB maps sign to t and version to z, the two values updata compares against.
        // The label reads as the name followed by " v" and the version, such as "foo v3".
        for (UserDataItem.ShareDB msg : nUserData.share) {
            ItemList hItem = new ItemList();
            hItem.id = msg.id;
            hItem.msg = msg.content;
            hItem.t = msg.sign;
            hItem.z = msg.version;
            hItem.name = msg.name + " v" + msg.version;
            hItem.type2 = msg.type;

            mShareList.add(hItem);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(View.OnTouchListener l) {
        // Forwards the listener to the scroll view, the list and the background view, so touches
        // on those children reach it as well.
        super.setOnTouchListener(l);

        mRoot.findViewById(R.id.scroll).setOnTouchListener(l);
        mShareList.setOnTouchListener(l);
        mRoot.findViewById(R.id.backview).setOnTouchListener(l);
    }
}
