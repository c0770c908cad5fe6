/*
 * Manages the list of ad-block rule files. re rebuilds one row per stored file, showing its size,
 * last update time and a network tag when the file has an update URL. The top-right menu imports a
 * file from local storage or from a URL, or opens an editor for a new file. Tapping a row offers
 * manage, delete and, for network files, an update check. Storage work runs on worker threads or
 * inside the HTTP callback, and each is followed by re() so the list matches the store. The manage
 * choice opens AdgRuleFileManagerDialog for the file's id.
 */
package cn.nr19.mbrowser.frame.diapage.ad;

import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.adg.AdgFileItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.fileselect.UFileSelectDialog;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AdgRuleFileSetupDialog extends DiaPage3 {

    private IListView mList;
    @Override
    protected void init() {
        super.init();
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(v -> {
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), i -> {
                switch (i) {
                    case 0 :
                        //本地导入
                        UFileSelectDialog.show(ctx, "txt", s -> {
                            // Only an existing path is imported. The name and text are read here,
                            // then stored on a worker thread with a null update URL, so the row
                            // gets no update check later.
                            if (UFile.has(s)) {

                                App.showLoadingDialog("导入中...");
                                App.echo("导入中，请耐心等候");

                                final String fileName = UText.getFileName(s);
                                final String data = UFile.getFile2String(s);

                                new Thread(() -> {
                                    AdgPut.putFile(fileName, data, null);
                                    App.closeLoadingDialog();
                                    re();
                                }).start();

                            }
                        });
                        break;
                    case 1 :
                        //网络导入
                        DiaTools.input(ctx, "输入规则文件地址", "网络文件加载慢，建议下载后本地导入！", (s, s1) -> {
                            if (!J.empty(s)) {
                                if (UUrl.isUrl(s)) {
                                    try {
                                        putNetRule(s);
                                    } catch (Exception e) {
                                        App.echo2("链接无效");
                                        App.closeLoadingDialog();
                                    }
                                } else {
                                    App.echo2("链接有误");
                                }
                            }
                        });
                        break;
                    case 2 :
                        TextEditor.show(TextEditor.TIPS_AD, "添加规则文件", null, en -> {
                            if (J.empty2(en)) {
                                App.echo("没有内容");
                                return;
                            }

                            String name = "AdRule " + Fun.时间_时间戳到日期文本(System.currentTimeMillis(),"MM-dd HH:mm:ss",false) + ".txt";

                        });

                        break;
                }
            }, new String[] {"本地导入", "网络导入", "新规则文件"});
        });
        mList = new IListView(ctx);
        mList.inin(R.layout.item_i_auto_height);
        mList.setOnItemClickListener((adapter, view, position) -> {
            final AdgFileItem obj = (AdgFileItem) mList.get(position).obj;

            // The menu is built per row, and the update check is listed only for rows whose type2
            // is 1. The choice is therefore dispatched by item name rather than by index, since
            // the menu can have two or three entries.
            List<IListItem> list = new ArrayList<>();

            if (mList.get(position).type2 == 1) {
                list.add(new IListItem("检测更新"));
            }
            list.add(new IListItem("管理"));
            list.add(new IListItem("删除"));

            DiaTools.redio_mini(ctx, mList.nDownX, UView.getY(view), list, i -> {
                switch (list.get(i).name) {
                    case "管理" :
                        AdgRuleFileManagerDialog dia = new AdgRuleFileManagerDialog();
                        // The manager dialog needs the file id before show, because it resolves
                        // the file in its init.
                        dia.ruleFileId = mList.get(position).id;
                        dia.show(App.aty.getSupportFragmentManager(), null);
                        break;
                    case "删除" :
                        //删除
                        DiaTools.text(ctx, "删除确认", (ii, di) -> {
                            if (ii == 0) {
                                App.showLoadingDialog();
                                new Thread(() -> {
                                    // After the delete on a worker thread, the list is rebuilt
                                    // from the store.
                                    AdgPut.delFile(obj.id);
                                    re();
                                    App.closeLoadingDialog();
                                }).start();
                            }
                        });
                        break;
                    case "检测更新" :
                        //检测更新
                        App.showLoadingDialog();
                        // Downloads the file again from the row's update URL; parseNetworkResponse
                        // hands the whole body to onResponse as a string.
                        OkHttpUtils.get().url(mList.get(position).url).build().execute(new Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                return response.body().string();
                            }
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                App.closeLoadingDialog();
                                App.echo2("连接文件失败");
                            }
                            @Override
                            public void onResponse(Object response, int id) {
                                App.closeLoadingDialog();
                                String s = (String) response;
                                if (J.empty(s)) {
                                    App.echo("获取数据失败");
                                    return;
                                }
                                // Compares the MD5 of the downloaded text with the stored one. If
                                // they match, only the update time is set to now, saved and shown;
                                // otherwise the user is asked before the file is replaced.
                                String md1 = Fun.getMD5(s);
                                if (md1.equals(obj.md5)) {
                                    App.echo("未发现更新");
                                    obj.uptime = System.currentTimeMillis();
                                    AdgPut.updata();
                                    re();
                                } else {
                                    DiaTools.text(ctx, "发现有更新，是否进行更新？", (ii, di) -> {
                                        if (ii == 0) {
                                            App.showLoadingDialog();
                                            new Thread(() -> {
                                                // The update is done as a delete followed by a
                                                // re-import under the same name and update URL,
                                                // replacing the old entry with one built from the
                                                // new text.
                                                AdgPut.delFile(obj.id);
                                                AdgPut.putFile(obj.name, s, obj.upurl);
                                                re();
                                                App.closeLoadingDialog();
                                            }).start();
                                        }
                                    });
                                }
                            }
                        });
                        break;
                }
            });
        });
        setView(mList);
        setName("拦截规则文件");
        re();
    }

    /**
     * Fetches a rule file from a URL and stores it under the name taken from the URL, or under a
     * timestamped untitled name when none can be taken. The URL is kept as the update URL, so the
     * file later offers an update check.
     */
    private void putNetRule(String url) {
        App.showLoadingDialog();
        OkHttpUtils.get().url(url).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {

                final String fileName = UText.getFileName(url);

                // The file is stored inside parseNetworkResponse itself, before onResponse, which
                // then only closes the loading dialog. A download error shows the exception text
                // instead.
                AdgPut.putFile(
                        J.empty(fileName) ? "未命名 " + Fun.时间_时间戳到日期文本(System.currentTimeMillis(),"MM-dd HH:mm:ss",false) + ".txt" : fileName,
                        response.body().string(), url);
                AdgRuleFileSetupDialog.this.re();
                return response;
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                App.echo2(e.toString());
                App.closeLoadingDialog();
            }
            @Override
            public void onResponse(Object response, int id) {
                App.closeLoadingDialog();
            }
        });
    }

    /**
     * Rebuilds the rows from the store. The message is prefixed step by step, so a network file of
     * size 120 reads "[120] [网络文件]" followed by its update time.
     */
    public void re() {

        mList.clear();

        for (AdgFileItem item : AdgPut.getFileList()) {
            ItemList list = new ItemList();
            list.id = item.id;
            list.name = item.name;
            list.msg = Fun.时间_时间戳到日期文本(item.uptime,null,false);
            list.obj = item;

            if (item.upurl != null) {
                list.msg = "[网络文件] " + list.msg;
                // type2 1 marks a network file: the row menu uses it to add the update check, and
                // url holds the address that check fetches.
                list.type2 = 1;
                list.url = item.upurl;
            }

            // A size of -1 is shown as loading instead of a count.
            if (item.size == -1) {
                list.msg = "[加载中] " + list.msg;
            } else {
                list.msg = "[" + item.size + "] " + list.msg;
            }

            mList.add(list);
        }
    }


}
