/*
 * Caches text as files in a per-category folder under the temp path, and records each entry in a
 * CacheItem row keyed by the MD5 of the caller's name plus the category. put writes the file first
 * and inserts or updates the row only after that write succeeds. getCode finds the row, deletes it
 * once its lifetime has passed, and otherwise reads the file with the same hashed name. getCode2
 * fetches over HTTP on a miss and stores large enough replies. del removes both the row and the
 * file.
 */
package cn.nr19.mbrowser.core.cache;

import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.net.HttpUtils;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;

import java.io.File;

import org.litepal.LitePal;

/**
 * 缓存管理者
 */
public class CacheUtils {

    /**
     * Category name, used both as the folder name and as the sort column, so entries in different
     * categories never collide.
     */
    private String nPathSign;   //缓存名
    private String nPath;

    /**
     * 获取指定分类的缓存读取器
     * @param sign 分类
     */
    public static CacheUtils get(String sign) {
        CacheUtils utils = new CacheUtils(sign);
        UFile.has(AppConfig.tmpPath);
        return utils;
    }

    public CacheUtils(String pathSign) {
        nPathSign = pathSign;
        // The folder is the temp path plus the category and a slash; category "img" gives tmpPath
        // + "img/".
        String path = AppConfig.tmpPath +pathSign+"/";
        UFile.newDir(path);
        nPath = path;
    }

    /**
     * 离线存储
     * @param sign  缓存名
     * @param code  内容
     */
    public boolean put(String sign,String code) {
        // A lifetime of -1 tells getCode to skip the expiry check, so these entries never expire.
        return put(sign,-1,code);
    }

    /**
     * 清除缓存
     * @param sign 缓存名
     */
    public boolean del(String sign){
        try {
            String nSign = Fun.getMD5( sign );
            // The row is removed first, and the return value reflects only whether the file was
            // deleted.
            LitePal.deleteAll(CacheItem.class,"sign=? and sort=?",nSign,nPathSign);
            return UFile.del(new File( nPath + nSign +".tmp" ) );
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 离线储存
     * @param sign  缓存名
     * @param time  缓存时长
     * @param code  内容
     */
    public boolean put(String sign,int time,String code) {
        try {
            // An empty name returns false before any hashing, so no file and no row are written.
            if( J.empty( sign ) ) return false;
            String nSign = Fun.getMD5(sign);
            String nPass = nPath + nSign +".tmp";
            boolean b = UFile.outTextFile(new File(nPass),code);

            // The row is saved only when the file write reports success.
            if( b ) {
                // The existing row for this name and category is reused, so repeated puts keep a
                // single row and refresh its start time and lifetime.
                CacheItem item = LitePal.where("sign=? and sort=?",nSign,nPathSign)
                        .findFirst(CacheItem.class);
                if( item == null ) {
                    item = new CacheItem();
                }
                item.sign = nSign;
                item.sort = nPathSign;
                item.time = System.currentTimeMillis();
                item.stime = time;
                item.save();

            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取缓存不为空，如果为空，直接从网络获取
     * @param url ...
     * @return String
     */
    public String getCode2(String url) {
        String doc = getCode(url);
        if (doc == null) {
            doc = HttpUtils.getCode(url);
            // On a miss, only replies longer than 100 characters are stored, with no expiry. A
            // 50-character reply is returned but not cached.
            if (doc != null && doc.length() > 100) {
                put(url, doc);
            }
        }
        return doc;
    }

    /**
     * 根据缓存名获取缓存
     * @param sign 缓存名称
     * @return 缓存内容
     */
    public String getCode(String sign){
        if( sign == null ) return null;

        CacheItem item = LitePal.where("sign=? and sort=?", Fun.getMD5( sign ),nPathSign)
                .findFirst(CacheItem.class);
        if( item == null ) return null;

        // Lifetime is in seconds. A row written at T with stime 60 expires once the clock passes T
        // + 60000 ms; the row is then deleted and null is returned.
        if( item.stime != -1 ) {
            if( item.time + (item.stime * 1000L ) < System.currentTimeMillis()) {
                item.delete();
                return null;
            }
        }
        try {
            String nPass = nPath + Fun.getMD5(sign) +".tmp";
            // A row whose file is absent yields null, as does any exception while reading.
            if ( UFile.has(nPass)) {
                return UFile.getFile2String(nPass);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取指定key的缓存时间
     * @param sign 缓存名
     */
    public long getCacheTime(String sign) {
        // Returns the write time in milliseconds, or 0 when no row exists. Expiry is not checked
        // here.
        CacheItem item = LitePal.where("sign=? and sort=?", Fun.getMD5( sign ),nPathSign)
                .findFirst(CacheItem.class);

        if( item == null ) {
            return 0;
        }
        return item.time;
    }
}
