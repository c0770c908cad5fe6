/*
 * Handles long presses in ExtensionsFileListView and changes files on disk. A long press opens a
 * small menu at the last touch point, and ItemMenuAction calls back into the methods here with the
 * pressed item and its position. Each path is the list's rootPath joined by plain string
 * concatenation with a relative directory and a name. Each change that alters files ends by
 * clearing the list and reopening it from the root.
 */
package app.explorer.list;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;

import app.ui.FileUtils;
import cn.nr19.mbrowser.R;
import cn.wellalix.config.App;
import cn.wellalix.exten.webextensions.filelist.ExtensionsFileListView;
import cn.wellalix.exten.webextensions.filelist.ItemMenuAction;
import cn.wellalix.utils.DiaUtils;

/**
 * Long-press handler of the extension file list: opens the item menu (new file, new folder,
 * import, delete) and carries out its choices on the files under the list's rootPath.
 */
public final class FileItemViewType implements BaseQuickAdapter.OnItemLongClickListener {
    private final ExtensionsFileListView listView;

    public FileItemViewType(ExtensionsFileListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        DiaUtils.INSTANCE.redio_mini(listView.getNDownX(), listView.getNDownY(),
                new ItemMenuAction(this, listView.getItems().get(position), position),
                App.Companion.getStringRes(R.string.fileName), App.Companion.getStringRes(R.string.dirName),
                App.Companion.getStringRes(R.string.nameImport), App.Companion.getStringRes(R.string.delete));
        return true;
    }

    //展开目录
    public void loadDir(String path, int position) {
        listView.openDir(path, position);
    }

    //新建文件，重新载入列表
    public void newFile(String dirPath, String name) {
        // No separator is inserted, so dirPath must end with one unless it is empty; for example,
        // root "/ext/" plus dir "js/" plus name "a.js" gives "/ext/js/a.js".
        FileUtils.INSTANCE.writeText(listView.getRootPath() + dirPath + name, "");
        reload();
    }

    //新建文件夹
    public void newDir(String dirPath, String name) {
        new File(listView.getRootPath() + dirPath + name).mkdirs();
        reload();
    }

    //导入文件
    public void importFile(String dirPath, String path) {
        File file = new File(path);
        // Only the source file's name is kept; its whole text is read and written to the new path.
        FileUtils.INSTANCE.writeText(listView.getRootPath() + dirPath + file.getName(), FileUtils.INSTANCE.readText(file));
        reload();
    }

    //删除文件或文件夹
    public void delete(FileItem item, int position) {
        FileUtils.INSTANCE.delete(listView.getRootPath() + item.path);
        reload();
    }

    /**
     * Rebuilds the list from scratch: the shared items are emptied, then the root is reopened with
     * an empty relative path at position 0.
     */
    private void reload() {
        listView.getItems().clear();
        listView.openDir("", 0);
    }
}
