/*
 * After the user grants storage write permission through Pw, shows a bottom-sheet dialog that
 * lists one directory at a time and reports the chosen file. The constructor wires the row clicks
 * and shows the dialog, then load opens the directory last saved under "dir" in the "fileSelector"
 * UConfig, defaulting to AppConfig.sdcard. Clicking a parent or folder row calls toSort again,
 * which clears mList and refills it. Confirming a file saves its directory under the same key,
 * calls Event.select with the full path and dismisses the dialog.
 */
package cn.nr19.u.fileselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.UConfig;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UFileSelectDialog {

    //选中接口
    public interface Event {
        void select(String path);
    }

    /**
     * Single-extension form; hz reaches the constructor as a one-element array. If permission is
     * refused, only a message is shown and no dialog is built.
     */
    public static void show(Context context, String hz, Event mEvent) {
        Pw.get(mSuc->{
            if (!mSuc){
                App.echo("未给予文件读写权限！");
                return;
            }
            new UFileSelectDialog(context,mEvent,hz);
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Called with no extensions, hz is an empty array rather than null, so toSort lists folders
     * but no files.
     */
    public static void show(Context context, Event mEvent, String... hz) {
        Pw.get(mSuc->{
            if (!mSuc){
                App.echo("未给予文件读写权限！");
                return;
            }
            new UFileSelectDialog(context,mEvent,hz);
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private Context ctx;
    private IListView mList;
    private View mRoot;
    private BottomSheetDialog mDia;
    private String[] nHz;
    private Event nEvent;

    /**
     * Row kinds stored in IListItem.type2; both the click handler and addItem switch on these
     * values.
     */
    private final int 上级 = 0;
    private final int 目录 = 1;
    private final int 文件 = 2;

    private UFileSelectDialog(Context context, Event event, String... hz) {
        ctx = context;
        nHz = hz;
        nEvent = event;

        mRoot = View.inflate(context, R.layout.fileselect,null);
        // The complete button only dismisses and never calls the event.
        mRoot.findViewById(R.id.complete).setOnClickListener(v -> mDia.dismiss());
        mList = mRoot.findViewById(R.id.list);

        //关联listview
        mList.inin(R.layout.fileselect_item);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            IListItem item = mList.get(position);
            switch (item.type2) {
                case 上级:
                case 目录:
                    toSort(item.url);
                    break;
                case 文件:
                    DiaTools.text(context,"选择 " + item.name + " ？", (which, dialog) -> {
                        // Only which == 0 counts as a confirmation; any other answer leaves the
                        // dialog open.
                        if (which == 0) {

                            //写入缓存
                            String dir = UText.Left2(item.url, "/");
                            new UConfig(context, "fileSelector").set("dir", dir);

                            //回调
                            event.select(item.url);
                            mDia.dismiss();
                        }

                    });
                    break;
            }

        });


        mDia = new BottomSheetDialog(context);
        mDia.setContentView(mRoot);

        // setHideable(false) stops the sheet from being dragged down out of sight.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(mDia.getDelegate().findViewById(R.id.design_bottom_sheet));
        behavior.setHideable(false);

        // After setContentView, mRoot's parent is the sheet container; clearing its background
        // lets the layout's own background show, and a failed cast is only logged.
        try {
            ((ViewGroup) mRoot.getParent()).setBackgroundResource(android.R.color.transparent);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog is shown before load runs, so the list fills while it is already visible.
        mDia.show();


        //加载
        load();
    }

    private void load() {
        String dir = new UConfig(ctx,"fileSelector").get("dir", AppConfig.sdcard);
        toSort(dir);
    }


    /**
     * Current directory and its parent, both reset on every toSort call.
     */
    private String nCutPath;
    private String nLeadPath;
    private void toSort(String path){
        nCutPath = path;
        nLeadPath = null;

        mList.clear();

        // One trailing slash is dropped so lastIndexOf finds the parent separator:
        // "/sdcard/Download/" becomes "/sdcard/Download", with parent "/sdcard".
        if (path.substring(path.length()-1).equals("/")) path = path.substring(0,path.length()-1);
        int mBeginLen = path.lastIndexOf("/");
        if (mBeginLen != -1) {
            nLeadPath = path.substring(0,mBeginLen);
            // For "/sdcard" the parent is "", so the top level gets no parent row.
            if (!J.empty(nLeadPath)) addItem(nLeadPath,上级);
        }

        List<String> files = new ArrayList<>();

        File file = new File(path);
        File[] subFile = file.listFiles();
        // listFiles returns null for a path that is not a readable directory; then only the parent
        // row stays, so the user can still go back.
        if (subFile == null) return;

        List<File> listFile = Arrays.asList(subFile);
        // Folders come before files, then names are sorted by case-sensitive String order, so
        // "B.txt" comes before "a.txt".
        Collections.sort(listFile, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.isDirectory() && o2.isFile())
                    return -1;
                if (o1.isFile() && o2.isDirectory())
                    return 1;
                return o1.getName().compareTo(o2.getName());
            }
        });


        for (File file1: listFile) {
            if (!file1.isFile()) {
                // Folders whose path contains "/." are hidden; entries that are neither file nor
                // folder are dropped.
                if (file1.isDirectory() && !file1.getPath().contains("/.")) addItem(file1.getPath(),目录);
                continue;
            }
            //按后缀过滤
            if(nHz != null) {
                // Extensions must match exactly, case included, and a file is added once for each
                // matching entry, so a repeated extension lists it twice.
                for (String hz: nHz) {
                    if(UUrl.getFileExt(file1.getPath()).equals(hz)) {
                        files.add(file1.getPath());
                    }
                }
            }else {
                // A null filter lists every file.
                files.add(file1.getPath());
            }
        }

        //添加file
        for (String s: files) addItem(s,文件);

    }

    /**
     * The name comes from UText.getFileName, and the parent row replaces it with a fixed label.
     */
    private void addItem(String path,int i) {
        IListItem item = new IListItem();
        item.name = UText.getFileName(path);
        item.url = path;
        switch (i) {
            case 上级:
                item.name = "上级";
                item.imgId = R.mipmap.ic_to_left;
                break;
            case 目录:
                item.imgId = R.drawable.ic_folder;
                break;
            case 文件:
                item.imgId = R.drawable.ic_file;
                break;
        }
        item.type2 = i;
        mList.add(item);
    }


}
