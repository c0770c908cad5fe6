/*
 * Extracts a zip backup into a fresh temporary folder, reads its index file info.text, and keeps
 * the entry names that pass its checks. Callers loop with next(), read the current entry with
 * str(), then call kill() to delete the folder. str() is valid only after next() has returned
 * true, since the cursor starts at -1.
 */
package cn.nr19.mbrowser.view.main.pageview.url.system.backups;

import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.browser.util.ZipUtils;
import cn.nr19.u.utils.UText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取一个备份包
 */
public class Unpacking {

    private int nCutFile = -1;
    private List<String> nFileNames;
    private String nTmpPath;

    public Unpacking(String path,String tmpPath) {
        if(!UFile.has(path))return;
        nFileNames = new ArrayList<String>();
        // Hashing the path together with the current time gives each instance its own folder, so
        // unpacking the same file twice uses separate folders.
        nTmpPath = tmpPath + Fun.getMD5(path + System.currentTimeMillis()) + "/";
        UFile.newDir(nTmpPath);
        try {
            ZipUtils.UnZipFolder(path,nTmpPath);
            // 读取索引文件
            String index_f = nTmpPath + ("info.text");
            String index = UFile.getFile2String(index_f);
            if(J.empty(index))return;

            for(String s : index.split("\n")){
                // All spaces are stripped before the length and '#' checks, so indented comment
                // lines are skipped as well.
                s = s.replace(" ","");
                if(J.empty(s))continue;
                // 长度不足35的行跳过
                if(s.length() < 35)continue;
                if(s.substring(0,1).equals("#"))continue;
                // 获取文件名
                String f = UText.Left(s,":");
                if(J.empty(f))continue;
                // Names such as '../x' that resolve outside the temporary folder are dropped.
                if(!inTmpPath(f))continue;
                nFileNames.add(f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean inTmpPath(String name){
        try {
            // The trailing separator stops a sibling folder whose name merely starts with the same
            // text from passing the prefix test.
            String base = new File(nTmpPath).getCanonicalPath() + File.separator;
            return new File(nTmpPath + name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 是否还有下一个文件
     * @return 是/否
     */
    public boolean next(){
        if(nFileNames == null)return false;
        if(nCutFile+1 >= nFileNames.size())return false;
        nCutFile++;
        // 文件存在？不存在就继续下一个
        if(!UFile.has(nTmpPath+nFileNames.get(nCutFile)))return next();
        return true;
    }

    /**
     * 读取一个文件的内容
     */
    public String str(){
        return UFile.getFile2String(nTmpPath+nFileNames.get(nCutFile));
    }

    /**
     * 删除缓存和里面的内容
     */
    public void kill(){
        UFile.del(nTmpPath);
    }

}
