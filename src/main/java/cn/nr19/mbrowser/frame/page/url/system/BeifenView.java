/*
 * Backup screen: one button writes the app's data to a named zip archive, another restores from a
 * chosen archive, and a third shows a help string. Save and restore first request write-storage
 * permission through Pw.get and stop with a message when the callback reports false. beifen builds
 * a temporary directory under the cache dir, lets BeifenUtils fill it with five kinds of data,
 * zips it into the app's backup folder and deletes the temporary copy; resume hands the chosen
 * file to BeifenUtils.resume.
 */
package cn.nr19.mbrowser.frame.page.url.system;

import android.Manifest;
import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.browser.util.ZipUtils;
import cn.nr19.mbrowser.frame.page.url.system.beifen.BeifenUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.fileselect.UFileSelectDialog;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

public class BeifenView extends ChildView {
    public BeifenView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.beifen, this);

        findViewById(R.id.my_save).setOnClickListener(v -> {
            Pw.get(b -> {
                if (!b){
                    App.echo2("未给予存储读写权限");
                    return;
                }
                // The default name is "M" followed by the current time text, which the user may
                // edit; input that J.empty2 treats as empty is rejected with a message.
                String n = "M"+UText.getTimeText(System.currentTimeMillis());

                DiaTools.input(ctx, "保存文件名", "请输入生成文件名", n, (inputText, dialog) -> {
                    if (!J.empty2(inputText)){
                        beifen(inputText);
                    }else {
                        App.echo2("未输入文件名");
                    }
                });

            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        });

        findViewById(R.id.my_resume).setOnClickListener(v -> {
            Pw.get(b -> {
                if (!b){
                    App.echo2("未给予存储读写权限");
                    return;
                }
                // The file picker is given "mbeifen" and passes the absolute path of the picked
                // file to resume.
                UFileSelectDialog.show(getContext(), "mbeifen",
                        file_abs -> resume(file_abs));
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        });

        findViewById(R.id.my_info).setOnClickListener(v -> {
            App.echo2(getContext().getResources().getString(R.string.mbeifen));
        });
    }

    /**
     * 备份逻辑
     */
    private void beifen(String name) {
        App.showLoadingDialog("打包中");
        // A millisecond timestamp gives each run its own cache subfolder, which is deleted at the
        // end.
        String tmp = App.aty.getCacheDir() + "/" + System.currentTimeMillis() + "/";
        UFile.newDir(tmp);

        BeifenUtils.saveQz(tmp);
        BeifenUtils.saveBookmark(tmp);
        BeifenUtils.saveEngine(tmp);
        BeifenUtils.saveAdblock(tmp);
        BeifenUtils.saveScript(tmp);

        try {
            String out_dir = AppConfig.appDir+"/备份/";
            UFile.newDir(out_dir);
            String out_file = out_dir+name+".mbeifen";
            // If name.mbeifen exists, numbered names are tried from (1) upward; with a.mbeifen and
            // a(1).mbeifen present, the loop reaches i = 2 and writes a(2).mbeifen.
            int i = 1;
            if (UFile.has(out_file)){
                // 存在重名，找个不重名
                out_file = out_dir+"/"+name+"(1).mbeifen";
                while (UFile.has(out_file)){
                    i++;
                    out_file = out_dir+"/"+name+"("+i+").mbeifen";
                }
            }
            ZipUtils.ZipFolder(tmp, out_file);
            App.echo2("已保存到 "+out_file );

        }catch (Exception e){
            e.printStackTrace();
            App.echo2("备份失败");
        }

        // Reached after both success and a caught zip failure, so the loading dialog is closed and
        // the temporary folder removed either way.
        App.closeLoadingDialog();
        UFile.del(tmp);
    }

    private void resume(String file_abs){
        // A missing file is rejected before the loading dialog opens, so no dialog is left showing
        // on that path.
        if (!UFile.has(file_abs)){
            App.echo2("文件不存在");
            return;
        }
        App.showLoadingDialog();

        BeifenUtils.resume(file_abs);

        App.closeLoadingDialog();

        App.echo("已恢复");
    }
}
