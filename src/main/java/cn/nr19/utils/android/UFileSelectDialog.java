/*
 * Shows a bottom-sheet file browser that lets the user pick a file whose extension equals a given
 * suffix, once the storage write permission is granted. show asks for the permission and only then
 * builds the dialog. The constructor wires up the list and the sheet, and load opens the directory
 * saved under the "fileSelector" config key "dir", or "/mnt/" when none is saved. toSort rebuilds
 * the list for one directory: a parent row, then visible subdirectories, then matching files.
 * Tapping a parent or directory row calls toSort again; tapping a file asks for confirmation,
 * saves a start directory, passes the path to the Event and closes the sheet.
 */
package cn.nr19.utils.android;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.m.cn.CnConfig;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会自动附加上次选择的路径作为默认路径
 *
 */
public class UFileSelectDialog {

    /**
     * Receives the path of the confirmed file; the sheet is dismissed right after, so it fires at
     * most once per dialog.
     */
    public interface Event {
        void select(String path);
    }

    /**
     * Row kinds stored in ItemList.type2, read by both addItem and the click handler: parent link,
     * directory or file.
     */
    private final  int 上级=0;
    private final int 目录=1;
    private final int 文件=2;

    /**
     * nCutPath is the path last given to toSort, before its trailing slash is removed; nLeadPath
     * is its parent, or null when the trimmed path has no slash.
     */
    private String nCutPath,nLeadPath; //当前显示切开的列表路径/上级目录全路径
    /**
     * Extension a file must equal exactly, as returned by UUrl.getFileExt, to be listed.
     */
    private String nHz;
    private Event nEvent;
    private IListView mList;
    private View mRoot;
    private BottomSheetDialog mDia;
    private Context ctx;

    /**
     * The dialog is built only inside the permission callback; on refusal only a message is
     * echoed.
     */
    public static void show(Context ctx,String hz,Event event) {
        Pw.get( b -> {
            if( b ) {
                new UFileSelectDialog(ctx,hz,event);
            } else M.echo("未给予文件读写权限！");
        },Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private UFileSelectDialog(Context ctx,String hz,Event event) {
        this.ctx = ctx;
        this.nHz = hz;
        this.nEvent = event;

        mRoot = View.inflate(ctx, R.layout.fileselect_g1,null);
        // The complete button only dismisses the sheet; no selection event fires.
        mRoot.findViewById(R.id.complete).setOnClickListener((v)-> mDia.dismiss());

        mList = mRoot.findViewById(R.id.list);
        mList.inin(R.layout.fileselect_item);
        // Parent and directory rows navigate in place; only file rows lead to a selection.
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            ItemList item = mList.get(position);
            switch (item.type2) {
                case 上级:
                case 目录:
                    toSort(item.url);
                    break;
                case 文件:
                    JenDia.text(ctx, "选择 " + item.name + " ？", (which, dialog) -> {
                        // which == 0 from JenDia.text is taken as the confirm choice; any other
                        // choice leaves the dialog open.
                        if( which == 0 ) {
                            String dir = UText.Left2(item.url,"/");
                            M.log("dir",dir);

                            // The value taken from the path with UText.Left2 is saved before the
                            // event fires, so the next show starts there.
                            new CnConfig(ctx,"fileSelector").set("dir",dir);
                            nEvent.select(item.url);
                            mDia.dismiss();
                        }
                    });
                    break;
            }
        });

        // mDia is assigned after the listeners that use it are set; they can only run once the
        // sheet is shown, by which point the field is set.
        mDia = new BottomSheetDialog(ctx);
        mDia.setContentView(mRoot);
        /** 设置弹出菜单初始状态 **/
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from(mDia.getDelegate().findViewById(cn.m.cn.R.id.design_bottom_sheet));
        // With hiding off, a downward swipe cannot close the sheet; it closes through the complete
        // button or a confirmed file.
        mBehavior.setHideable(false);
        // Clearing the sheet container's background lets the layout's own background show; any
        // failure is only logged so the dialog still appears.
        try {
            ((ViewGroup) mRoot.getParent()).setBackgroundResource(android.R.color.transparent);
        }catch (Exception e) {
            e.printStackTrace();
        }
        mDia.show();

        load();
    }

    private void load() {
        CnConfig cnConfig = new CnConfig(ctx,"fileSelector");
        // The saved directory wins over the default; a path that can't be listed shows only its
        // parent row.
        toSort(cnConfig.get("dir","/mnt/"));
    }

    /**
     * Example: "/mnt/sdcard/" is trimmed to "/mnt/sdcard", giving nLeadPath "/mnt" and a parent
     * row; "/mnt" gives nLeadPath "", so no parent row is added.
     */
    private void toSort(String path) {
        nCutPath= path;
        nLeadPath = null;
        mList.clear();

        // 移除最后一个/，获得上级路径 addItem
        if(path.substring(path.length()-1).equals("/")) path=path.substring(0,path.length()-1);
        if(path.lastIndexOf("/")!=-1) {
            nLeadPath=path.substring(0,path.lastIndexOf("/"));
            if(!J.empty(nLeadPath)) {
                addItem(nLeadPath,上级);
            }
        }

        // 输出文件/目录
        List<String> files = new ArrayList<String>();
        // listFiles returns null for a missing, unreadable or non-directory path, and the method
        // then stops after the parent row.
        File[] allfiles = new File(path).listFiles();
        if(allfiles == null) return;
        // Arrays.asList is backed by the array, so the sort below reorders it in place.
        List<File> allfiles2 = Arrays.asList(allfiles);

        // Directories come before files; within each group names are ordered by case-sensitive
        // String.compareTo, so "B" sorts before "a".
        Collections.sort(allfiles2, new Comparator<File>() {
            @Override
            public int compare(File file, File file2) {
                if (file.isDirectory() && file2.isFile())
                    return -1;
                else if (file.isFile() && file2.isDirectory())
                    return 1;
                else
                    return file.getName().compareTo(file2.getName());
            }
        });

        for(File f : allfiles2) {
            if( f.isFile() ) {
                if( UUrl.getFileExt(f.getPath()).equals(nHz) ) {
                    files.add(f.getPath());
                }
            } else if(f.isDirectory()) {
                // Directories whose path contains "/." (hidden names such as ".cache") are
                // skipped; files get no such filter.
                if(!f.getPath().contains("/.")) addItem(f.getPath(),目录);
            }
        }
        // Matching files are appended after all directory rows.
        for (String file : files) {
            addItem(file,文件);
        }
    }

    /**
     * The parent row is labelled "上级" instead of its file name but keeps its full path in url for
     * navigation.
     */
    private void addItem(String path, int type2) {
        ItemList item = new ItemList();
        item.name = UText.getFileName(path);
        item.url = path;
        switch (type2) {
            case 目录:
                item.imgId = R.drawable.ic_folder;
                break;
            case 文件:
                item.imgId = R.drawable.ic_file;
                break;
            case 上级:
                item.name = "上级";
                item.imgId = R.mipmap.ic_left;
                break;
        }
        item.type2 = type2;
        mList.add(item);
    }
}
