/*
 * Lists the stored ad-block rule files and manages them: importing from a local text file or a
 * URL, opening a file's rule manager, deleting a file, and checking a downloaded file for updates.
 * re rebuilds the list from AdgPut.getFileList and is called after each change, often from a
 * worker thread once the AdgPut call has finished. re marks files that carry an update URL as
 * network files, and only those rows offer the update check. The check compares an MD5 of freshly
 * fetched text with the stored one before replacing the file.
 */
package cn.nr19.mbrowser.view.diapage.ad;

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
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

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

        // The menu index picks the import source: 0 is a local file, 1 is a URL and 2 is the text
        // editor.
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.add).setOnClickListener(view -> {
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), choice -> {
                if ( choice == 0 ) { // 从本地文件导入
                    UFileSelectDialog.show(ctx, "txt", file -> {
                        if ( UFile.has(file) ) {
                            App.showLoadingDialog("导入中...");
                            App.echo("导入中，请耐心等候");
                            // Name and content are read on the UI thread. Only AdgPut.putFile runs
                            // on the worker, and it gets a null update URL, so the file is not
                            // listed as a network file.
                            String name = UText.getFileName(file);
                            String txt = UFile.getFile2String(file);
                            new Thread( () -> {
                                AdgPut.putFile(name, txt, null);
                                App.closeLoadingDialog();
                                re();
                            }).start();
                        }
                    });
                } else if ( choice == 1 ) {
                    DiaTools.input(ctx, "输入规则文件地址", "网络文件加载慢，建议下载后本地导入！", (s, s1) -> {
                        // Empty input closes silently. A string that UUrl rejects gets an error
                        // dialog, and no request is made.
                        if ( J.empty(s) ) {
                            return;
                        }
                        if ( !UUrl.isUrl(s) ) {
                            DiaTools.text(ctx, "链接有误");
                        } else {
                            try {
                                putNetRule(s);
                            } catch (Exception e) {
                                DiaTools.text(ctx,"链接无效");
                                App.closeLoadingDialog();
                            }
                        }
                    });

                } else if ( choice == 2 ) {
                     TextEditor.show(ctx, TextEditor.TIPS_AD, "添加规则文件", null, s -> {
                         if ( J.empty2(s) ) {
                             App.echo("没有内容");
                             return;
                         }

                         String name = "AdRule " + Fun.时间_时间戳到日期文本(System.currentTimeMillis(),"MM-dd HH:mm:ss",false)+".txt";

                     });
                }
            }, "本地导入","网络导入","新规则文件");
        });

        mList = new IListView(ctx);
        mList.inin(R.layout.item_i_auto_height);
        mList.setOnItemClickListener((adapter, view, position) -> {
            AdgFileItem obj = (AdgFileItem) mList.get(position).obj;
            // Options are built for each row and matched by label in the switch below. Adding the
            // update entry for network files therefore does not shift the other actions.
            List<IListItem> list = new ArrayList<>();
            if ( mList.get(position).type2 == 1 ) {
                list.add(new IListItem("检测更新"));
            };
            list.add(new IListItem("管理"));
            list.add(new IListItem("删除"));
            DiaTools.redio_mini(ctx, mList.nDownX, UView.getY(view), list, action -> {
                switch (list.get(action).name) {
                    case "管理" :

                        AdgRuleFileManagerDialog dialog = new AdgRuleFileManagerDialog();
                        // re copied this row id from AdgFileItem.id, which is the id the manager
                        // dialog looks up.
                        dialog.ruleFileId = mList.get(position).id;
                        dialog.show(App.getAty().getSupportFragmentManager(), null);

                        break;
                    case "删除":
                        DiaTools.text(ctx, "删除确认", (which, dialogInterface) -> {
                            if ( which == 0 ) {
                                App.showLoadingDialog();
                                new Thread( () -> {
                                    AdgPut.delFile(obj.id);
                                    re();
                                    App.closeLoadingDialog();
                                }).start();
                            }
                        });
                        break;

                    case "检测更新" :

                        App.showLoadingDialog();
                        OkHttpUtils.get()
                                .url(mList.get(position).url)
                                .build()
                                .execute(new Callback() {
                                    @Override
                                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                                        // Reading the body here hands the text to onResponse as an
                                        // Object, which onResponse casts back to String.
                                        return response.body().string();
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        App.closeLoadingDialog();
                                        DiaTools.text(ctx, "连接文件失败");
                                    }

                                    @Override
                                    public void onResponse(Object response, int id) {
                                        App.closeLoadingDialog();
                                        String txt = (String) response;
                                        if ( J.empty(txt) ) {
                                            App.echo("获取数据失败");
                                            return;
                                        }

                                        // Equal hashes mean the remote text matches what was
                                        // stored. In that case only the update time is refreshed,
                                        // saved through AdgPut.updata, and redrawn.
                                        String localMD5 = Fun.getMD5(txt);

                                        if ( localMD5.equals(obj.md5) ) {
                                            App.echo("未发现更新");

                                            obj.uptime = System.currentTimeMillis();
                                            AdgPut.updata();
                                            re();

                                        } else {
                                            DiaTools.text(ctx, "发现有更新，是否进行更新？", (which, dialogInterface) -> {
                                                if ( which == 0 ) {
                                                    App.showLoadingDialog();
                                                    new Thread(() -> {

                                                        // The file is replaced by deleting it and storing
                                                        // the new text under the same name and update URL.
                                                        // It stays a network file that can be checked again.
                                                        AdgPut.delFile(obj.id);
                                                        AdgPut.putFile(obj.name,txt, obj.upurl);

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
     * Downloads a rule file and stores it with url as its update URL. Storing happens inside
     * parseNetworkResponse, before onResponse, so the loading dialog closes only after the file
     * and the list are updated. If no file name can be taken from the URL, a timestamped name is
     * used instead.
     */
    private void putNetRule(String url) {
        App.showLoadingDialog();
        OkHttpUtils.get()
                .url(url)
                .build().execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String name = UText.getFileName(url);
                        if ( J.empty(name) ) {
                            name = "未命名 " + Fun.时间_时间戳到日期文本(System.currentTimeMillis(),"MM-dd HH:mm:ss",false)+".txt";
                        }
                        AdgPut.putFile(name, response.body().string(), url);
                        AdgRuleFileSetupDialog.this.re();
                        return response;
                    }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request shows the exception text and closes the loading dialog that
                // putNetRule opened.
                DiaTools.text(ctx, e.toString());
                App.closeLoadingDialog();
            }

            @Override
            public void onResponse(Object response, int id) {
                App.closeLoadingDialog();
            }


        });
    }

    /**
     * Rebuilds every row from AdgPut.getFileList. The message is built outward from the update
     * date. Network files get a "[网络文件]" prefix, type2 1 and their URL. The size or a loading
     * marker then goes in front, so a network file of size 1200 reads "[1200] [网络文件] " followed by
     * its date.
     */
    public void re() {
        mList.clear();
        for (AdgFileItem item : AdgPut.getFileList() ) {
            IListItem item1 = new IListItem();
            item1.id = item.id;
            item1.name = item.name;
            item1.msg = Fun.时间_时间戳到日期文本(item.uptime,null,false);
            item1.obj = item;
            if ( item.upurl != null ) {
                item1.msg = "[网络文件] " + item1.msg;
                item1.type2 = 1;
                item1.url = item.upurl;
            }

            // A size of -1 shows the loading marker instead of a number.
            if ( item.size == -1 ) item1.msg = "[加载中] " + item1.msg;
            else item1.msg = "["+item.size+"] " + item1.msg;
            mList.add(item1);
        }
    }

}
