/*
 * Shows a browsable list of the local file system that starts at the app's data directory. toSort
 * clears the list and refills it with an optional parent entry, then the sorted subdirectories,
 * then the files; addItem turns each path into a list row whose type2 code drives the click
 * handler. Tapping the parent or a directory calls toSort again, and tapping an image file opens
 * it as a file URL in a new page.
 */
package cn.nr19.mbrowser.frame.page.url.localfile;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.mbrowser.frame.page.impl.PageItem;
import cn.nr19.u.fileselect.UFileSelectDialog;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileView extends ChildView {


    private IListView mList;

    /**
     * nCutPath holds the path currently listed and nLeadPath its parent, recomputed on every
     * toSort.
     */
    private String nLeadPath,nCutPath,nHz;

    private UFileSelectDialog.Event nEvent;

    /**
     * Row type codes stored in item.type2; the click handler matches them by their literal values
     * 0, 1 and 2.
     */
    private final int 上级 = 0,目录 = 1,文件 = 2;

    public LocalFileView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        mList = new IListView(ctx);
        mList.inin(R.layout.item_i2);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            ItemList item = mList.get(position);
            switch (item.type2){
                case 0://上级
                case 1://目录
                    toSort(item.url);
                    break;
                case 2:
                    // Only files with an image extension react to a tap; any other file does
                    // nothing.
                    if(UUrl.isImage后缀(UUrl.getFileExt(item.url))) {
                        PageItem page = new PageItem();
                        page.name="name";
                        Manager.load_web("file:///"+item.url,page);
                    }
                    break;
            }
        });
        load();
        addView(mList);
    }

    private void load(){
        // Starts at the parent of the app's files directory; the two logged values are the cache
        // parent and the external files parent, each in MB.
        toSort(ctx.getFilesDir().getParent());
        App.log("cachesize",FileSizeUtil.getFileOrFilesSize(ctx.getCacheDir().getParent(),FileSizeUtil.SIZETYPE_MB));
        App.log("cachesize2",FileSizeUtil.getFileOrFilesSize(ctx.getExternalFilesDir("").getParent(),FileSizeUtil.SIZETYPE_MB));
    }

    private void toSort(String path){
        nCutPath = path;
        //重置父路径
        nLeadPath = null;
        mList.clear();

        // A trailing slash is dropped so lastIndexOf finds the parent's separator: "/data/app/"
        // becomes "/data/app" with parent "/data".
        if(path.substring(path.length() - 1).equals("/")){
            path = path.substring(0,path.length() - 1);
        }

        int find = path.lastIndexOf("/");
        if(find != -1){
            nLeadPath = path.substring(0,find);
            if(!J.empty(nLeadPath))
                addItem(nLeadPath,上级);
        }

        List<String> fun =  new ArrayList<>();
        File[] lists = new File(path).listFiles();
        // A directory that cannot be listed shows only the parent entry, since the list was
        // already cleared.
        if(lists == null)
            return;
        List<File> entries = Arrays.asList(lists);
        // 目录在前，文件在后，同类按名称排序
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.isDirectory() && o2.isFile()) {
                    // 1小2大
                    return -1;
                }
                if (o1.isFile() && o2.isDirectory()) {
                    return 1;
                }
                // Same-kind entries compare by String.compareTo, which is case-sensitive, so "B"
                // sorts before "a".
                return o1.getName().compareTo(o2.getName());
            }
        });
        for(File item : entries){
            if(item.isFile()){
                fun.add(item.getPath());
            }else {
                // Directories whose path contains "/." are left out; files are not filtered this
                // way.
                if(item.isDirectory() && !item.getPath().contains("/.")){
                    addItem(item.getPath(),目录);
                }
            }
        }

        // Files are collected in sorted order and appended only after every directory row.
        for(String nItem : fun)
            addItem(nItem,文件);
    }


    private void addItem(String url,int type){
        ItemList item = new ItemList();
        item.name = UText.getFileName(url);
        item.url = url;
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
                // Size is shown in MB rounded to two decimals, so a 1000-byte file reads "0.0MB"
                // and a 1572864-byte file "1.5MB".
                item.msg = FileSizeUtil.getFileOrFilesSize(url,FileSizeUtil.SIZETYPE_MB) + "MB";
                break;
        }
        item.type2 = type;
        mList.add(item);
    }

}
