/*
 * Backup and restore screen. The save button asks for storage write permission through Pw.get,
 * then asks for a file name with a default of "M" plus the current time text, and passes it to
 * BeifenUtils.start. The restore button asks for the same permission, opens a file picker filtered
 * by two strings and passes the chosen path to resume. The info button shows the R.string.mbeifen
 * text.
 */
package cn.nr19.mbrowser.view.main.pageview.url.system;

import android.Manifest;
import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.old.page.impl.ChildView;
import cn.nr19.mbrowser.view.main.pageview.url.system.beifen.BeifenUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.fileselect.UFileSelectDialog;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

public class BeifenView extends ChildView {

    public BeifenView(Context ctx) {
        super(ctx);
    }

    @Override
    protected void init() {
        View.inflate(getContext(), R.layout.beifen,this);

        findViewById(R.id.my_save).setOnClickListener(v-> Pw.get((aBoolean) -> {
            if(!aBoolean){
                DiaTools.text(ctx,"未给予存储读写权限");
                return;
            }

            String fileName = "M"+ UText.getTimeText(System.currentTimeMillis());

            DiaTools.input(ctx,"保存文件名","请输入生成文件名",fileName,(s,dialog)->{
                // Names rejected by J.empty2 stop here with a message, and no backup is started.
                if(J.empty2(s)){
                    DiaTools.text(ctx,"未输入文件名");
                    return;
                }

                BeifenUtils.start(s);

            });

        }, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        findViewById(R.id.my_resume).setOnClickListener(v-> Pw.get((aBoolean) -> {
            if(!aBoolean){
                DiaTools.text(ctx,"未给予存储读写权限");
                return;
            }

            // Only entries that match "mbeifen" or "mdata" are offered for selection.
            UFileSelectDialog.show(getContext(),this::resume,new String[]{"mbeifen","mdata"});
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        findViewById(R.id.my_info).setOnClickListener(v->{
            DiaTools.text(ctx,getContext().getResources().getString(R.string.mbeifen));
        });
    }

    /**
     * A path that does not exist stops with a message. Otherwise the loading dialog is shown
     * before BeifenUtils.resume is called and closed after it returns, and then "已恢复" is shown.
     */
    public void resume(String src){
        if(!UFile.has(src)){
            DiaTools.text(ctx,"文件不存在");
            return;
        }
        App.showLoadingDialog();
        BeifenUtils.resume(src);
        App.closeLoadingDialog();
        App.echo("已恢复");
    }
}
