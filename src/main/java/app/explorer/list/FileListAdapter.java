/*
 * Binds FileItem rows for a draggable BaseQuickAdapter list. Each row shows the name, an indent
 * string sized by how many slashes the item's path holds, and an icon and background chosen from
 * the type and the expanded flag. Directories get the folder icon that matches their expanded
 * state. Other types get an icon chosen by their enum position.
 */
package app.explorer.list;

import android.view.View;

import cn.wellalix.exten.webextensions.filelist.ExtensionsFileType;
import cn.nr19.mbrowser.R;

import java.util.List;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import com.chad.library.adapter.base.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class FileListAdapter extends com.chad.library.adapter.base.BaseItemDraggableAdapter {
    public FileListAdapter(int layout_file_receive, @NotNull List<FileItem> data) {
        super(layout_file_receive, data);
        Intrinsics.checkNotNullParameter(data, "data");
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        FileItem helper = (FileItem) item;

        // A null holder or item leaves the row unbound.
        if (helper != null && holder != null) {


            holder.setText(R.id.name,helper.name);

            String text = helper.path;
            Intrinsics.checkNotNullParameter(text, "text");
            String searchT = "/";
            Intrinsics.checkNotNullParameter(searchT, "searchT");
            int dirCount = 0;//目录深度
            // After each slash is found, the search restarts one character past it, so each slash
            // counts once; for example, "js/lib/a.js" gives 2 and the indent " --- ---".
            int pos = StringsKt.indexOf(text, searchT, 0, false);
            while (pos != -1){
                pos++;
                pos = StringsKt.indexOf(text, searchT, pos, false);
                dirCount++;
            }

            String zhanwei = "";

            for (int a = 0; a < dirCount; a++){
                zhanwei = zhanwei + " ---";
            }

            holder.setText(R.id.zhanwei,zhanwei);

            // For directories the background stays fixed and only the icon follows expansion.
            if (helper.type == ExtensionsFileType.dir){
                holder.setBackgroundRes(R.id.back,R.color.back);
                holder.setImageResource(R.id.img,helper.expanded? R.mipmap.ic_dir_open : R.mipmap.ic_dir_shut);

                holder.addOnClickListener(R.id.btnAdd);

                View ui_btnAdd = holder.getView(R.id.btnAdd);
                Intrinsics.checkNotNullExpressionValue(ui_btnAdd, "helper.getView<View>(R.id.btnAdd)");
                ui_btnAdd.setVisibility(View.GONE);

            }else {

                // Ordinals 1, 2, 3 and 5 have their own icons; any other non-directory ordinal, 0
                // and 4 included, gets the generic file icon, so reordering ExtensionsFileType
                // changes which icon a type shows.
                int dirImg;

                // icon chosen by the position of the file type in ExtensionsFileType
                switch (helper.type.ordinal()) {
                    case 1:
                        dirImg = R.mipmap.ic_file_html;
                        break;
                    case 2:
                        dirImg = R.mipmap.ic_file_js;
                        break;
                    case 3:
                        dirImg = R.mipmap.ic_file_json;
                        break;
                    case 5:
                        dirImg = R.mipmap.ic_file_start;
                        break;
                    default:
                        dirImg = R.mipmap.ic_file_t;
                        break;
                }


                holder.setImageResource(R.id.img, dirImg);

                // For files, the expanded flag only switches the background color.
                if (helper.expanded){
                    holder.setBackgroundRes(R.id.back,R.color.back2);
                }else {
                    holder.setBackgroundRes(R.id.back,R.color.back);
                }
            }

        }

    }
}
