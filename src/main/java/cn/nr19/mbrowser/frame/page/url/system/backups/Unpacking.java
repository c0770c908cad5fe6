/*
 * Unzips a backup archive into a fresh cache subfolder and walks the files listed in its info.text
 * manifest. The constructor extracts the archive and builds the name list; callers then loop with
 * next(), read each entry with str(), and finally call kill() to delete the extracted folder.
 */
package cn.nr19.mbrowser.frame.page.url.system.backups;

import cn.nr19.browser.util.ZipUtils;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Unpacking {

    // zip缓存目录
    private String nTmpPath;

    /**
     * Index into nFileNames of the current entry; -1 means next() has not yet been called, so
     * str() is valid only after next() returns true.
     */
    private int nCutFile = -1;

    // 文件名列表
    private List<String> nFileNames;

    public Unpacking(String file, String cache_dir){
        if (!UFile.has(file))
            return;

        nFileNames = new ArrayList<>();

        // Hashing the path with the current time gives a folder name unique per call, so two
        // unpackings of the same file do not share a directory.
        nTmpPath = cache_dir + Fun.getMD5(file+ System.currentTimeMillis()) + "/";

        UFile.newDir(nTmpPath);

        try{
            ZipUtils.UnZipFolder(file, nTmpPath);
            String  s = UFile.getFile2String(nTmpPath+"info.text");
            // With no manifest text the list stays empty and next() returns false.
            if (J.empty(s))
                return;
            for (String ss : s.split("\n")){
                // Each line is stripped of all spaces, then skipped if shorter than 35 characters
                // or starting with #; the kept name is what UText.Left returns for ':'.
                ss = ss.replace(" ", "");
                if (J.empty(ss))
                    continue;
                if (ss.length() < 35)
                    continue;
                // 过滤注释
                if (ss.substring(0, 1).equals("#"))
                    continue;
                // 过滤无文件名
                ss = UText.Left(ss, ":");
                if (J.empty(ss))
                    continue;
                // Names whose canonical path falls outside the cache folder, for example ones
                // containing ../, are dropped.
                if (!isInTmpPath(ss))
                    continue;
                nFileNames.add(ss);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 跳到下一个文件
     * @return 是否有下一个
     */
    public boolean next(){

        // Null when the archive did not exist, because the constructor returned before creating
        // the list.
        if (nFileNames == null)
            return false;

        if (nCutFile+1 >= nFileNames.size())
            return false;

        nCutFile+=1;

        // Listed entries with no extracted file are skipped by recursing; with names a and b where
        // only b exists, the first call moves to index 0, finds a missing, and returns true at
        // index 1.
        if (!UFile.has(nTmpPath+nFileNames.get(nCutFile))){
            return next();
        }

        return true;
    }

    /**
     * 获取当前读取的文件
     */
    public String str(){
        return UFile.getFile2String(nTmpPath + nFileNames.get(nCutFile));
    }

    private boolean isInTmpPath(String name){
        try {
            // The trailing separator makes a sibling folder such as tmpX fail the prefix test
            // against tmp/.
            String base = new File(nTmpPath).getCanonicalPath() + File.separator;
            String target = new File(nTmpPath, name).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 删除缓存目录
     */
    public void kill(){
        UFile.del(nTmpPath);
    }

}
