package cn.nr19.mbrowser.view.main.pageview.url.localfile;

import android.content.Context;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.old.page.impl.ChildView;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.u.fileselect.UFileSelectDialog;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileView extends ChildView {
       private IListView mList;
       private String nCutPath;//当前文件夹
       private String nLeadPath;//上一级文件夹
       private String nHz;//当前文件后缀
       private UFileSelectDialog.Event nEvent;

       /**
        * These type codes are stored in IListItem.type2. The click handler switches on them to
        * decide between navigating and opening a file.
        */
       private final int 上级 = 0;
       private final int 目录 = 1;
       private final int 文件 = 2;

       public LocalFileView(Context context ){
              super(context );

       }

       @Override
       protected void init() {
              mList = new IListView(ctx);
              mList.inin(R.layout.item_i2);
              mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
                     IListItem item = mList.get(position);
                     switch (item.type2){
                            case 上级:
                            case 目录:
                                   toSort(item.url);
                                   break;
                            case 文件:
                                   // Only image extensions are opened, and taps on any other file
                                   // are ignored.
                                   if(UUrl.isImage后缀(UUrl.getFileExt(item.url)))
                                          Manager.load_web("file:///"+item.url,null);
                                   break;
                     }
              });

              load();
              addView(mList);
       }

       private void load(){
              // getFilesDir().getParent() is the app's private data directory, so browsing starts
              // there rather than at the filesystem root.
              String path = ctx.getFilesDir().getParent();
              toSort(path);
       }

       private void toSort(String path){
              nCutPath = path;
              nLeadPath = null;
              mList.clear();

              // A trailing slash is removed so that lastIndexOf finds the parent's separator. For
              // example, "/data/x/" becomes "/data/x", whose parent is "/data". nCutPath keeps the
              // path as it was passed in.
              if(path.substring(path.length()-1).equals("/"))
                     path = path.substring(0,path.length()-1);

              int ll = path.lastIndexOf("/");
              if(ll != -1){
                     nLeadPath = path.substring(0,ll);
                     // For a path directly under root such as "/data", the slash is at index 0 and
                     // nLeadPath is empty, so no parent entry is shown.
                     if(!J.empty(nLeadPath)){
                            addItem(nLeadPath,上级);
                     }
              }

              List<String> fileMaps = new ArrayList<>();
              File[] dirs = new File(path).listFiles();
              // If the path cannot be listed, listFiles returns null and the list keeps only the
              // parent entry.
              if(dirs==null) return;
              // Arrays.asList wraps the array, so sorting it also reorders the array in place.
              List<File> list = Arrays.asList(dirs);
              // 目录排在文件前，同类按名称排序
              Collections.sort(list, new Comparator<File>() {
                     public int compare(File file1, File file2) {
                            if (file1.isDirectory() && file2.isFile()) {
                                   return -1;
                            } else if (file1.isFile() && file2.isDirectory()) {
                                   return 1;
                            } else {
                                   return file1.getName().compareTo(file2.getName());
                            }
                     }
              });

              // Folders are added as they are met, while files are collected first and appended
              // after the loop, so every folder row comes before every file row. Folders whose
              // path contains "/." are skipped, but files are not filtered this way.
              for (File f : list) {
                     if(f.isFile()){
                            fileMaps.add(f.getPath());
                     }else if(f.isDirectory()){
                            if(f.getPath().contains("/.")) continue;
                            addItem(f.getPath(),目录);
                     }
              }
              for (String s : fileMaps) {
                     addItem(s,文件);
              }
       }

       private void addItem(String path,int type){
              IListItem item = new IListItem();
              item.name = UText.getFileName(path);
              item.url = path;
              switch (type){
                     case 上级:
                            item.name = "上级";
                            item.imgId = R.mipmap.ic_to_left;
                            break;
                     case 目录:
                            item.imgId = R.drawable.ic_folder;
                            break;
                     case 文件:
                            item.imgId = R.drawable.ic_file;
                            // The size is shown in MB as a parsed double, so trailing zeros are
                            // dropped. For example, 524288 bytes gives 0.5, shown as "0.5MB", and
                            // files under about 5 KB show "0.0MB".
                            item.msg = FileSizeUtil.getFileOrFilesSize(path,FileSizeUtil.SIZETYPE_MB)+"MB";
                            break;
              }
              item.type2 = type;
              mList.add(item);
       }
}
