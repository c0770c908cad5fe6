/*
 * Unzips one inner backup archive into a unique temp subfolder and iterates over the entry files
 * listed in its info.text. The constructor builds the list, next() advances to the next file that
 * exists, str() reads it, and kill() deletes the subfolder. Call str() only after next() has
 * returned true.
 */
package cn.nr19.browser.core.backups;

import cn.m.cn.CnFile;
import cn.m.cn.Fun;
import cn.nr19.browser.util.ZipUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 解压数据管理
 */
public class Unpacking {

    private List<String> nFileNames;  //文件名
    private String nTmpPath; //本次解压的临时目录

    /**
     * Starts at -1 so that the first next() moves to index 0.
     */
    private int nCutFile = -1;


    /**
     * 解压到临时目录
     * @param Path2file 文件
     * @param tmpDir 临时目录
     */
    public Unpacking(String Path2file , String tmpDir) {
        if(!CnFile.has(Path2file))
            return;

        nFileNames = new ArrayList<>();
        // The subfolder name is the MD5 of the path plus the current time, so two archives
        // unpacked into the same tmpDir do not overlap.
        nTmpPath = tmpDir + Fun.getMD5(Path2file+ System.currentTimeMillis()) + "/";
        CnFile.newDir(nTmpPath);
        try {
            ZipUtils.UnZipFolder(Path2file,nTmpPath);

            String infoText = CnFile.getFile2String( nTmpPath +"info.text");
            if(J.empty(infoText)) // 空白文本
                return;

            String temp[] = infoText.split("\n");

            for(String info : temp){

                info = info.replace(" " ,"");

                if(J.empty(info))  //如果为空白
                    continue;

                // Spaces were already stripped, so a line needs at least 35 remaining characters
                // to be kept.
                if(info.length() < 35) //如果长度小于35
                    continue;

                if(info.substring(0,1).equals("#")) //如果存在注释行
                    continue;

                String name = UText.Left(info,":");

                if(J.empty(name)) //如果名字为空
                    continue;

                // A name such as "../x" resolves outside nTmpPath and is skipped.
                if(!isInsideDir(nTmpPath, name)) //文件须位于解压目录内
                    continue;

                nFileNames.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean next() {
        // The list is null when the constructor returned early because the archive was missing.
        if(nFileNames == null) {
            return false;
        }
        if(nCutFile + 1 >= nFileNames.size())
            return false;
        nCutFile ++;

        // A listed file that does not exist is skipped by recursing to the next index.
        if(!CnFile.has(nTmpPath + nFileNames.get(nCutFile))) {
            return next();
        }

        return true;
    }

    public String str() {
        return CnFile.getFile2String(nTmpPath + nFileNames.get(nCutFile));
    }

    public void kill() {
        CnFile.del(nTmpPath);
    }

    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
