/*
 * A disk cache split by namespace and keyed by the MD5 of a URL. Content goes to a file named
 * after the key, with a .tmp suffix, inside the namespace's folder under the cache path. A
 * CacheSql row for the key and namespace records the write time in ms and a lifetime in seconds,
 * where -1 means it never expires. put writes the file and then inserts or updates the row.
 * getCode checks the row's expiry before reading the file, and getCode2 falls back to the network.
 */
package cn.wellalix.utils

import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.CacheSql
import cn.wellalix.utils.net.NetUtils
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UFile

import java.io.File

import org.litepal.LitePal

/**
 * 使用此工具类，进行缓存操作
 */
class CacheUtils constructor(private val nPathSign: String){

    /**
     * Ends with "/", so file names are appended directly.
     */
    private val nPath:String

    init {
        //本地磁盘缓存目录
        val path = "${AppInfo.cachePath}$nPathSign/"
        UFile.newDir(path)
        nPath = path
    }

    fun put( url: String?, code: String? ):Boolean{
        // With no lifetime given, the entry is stored with -1 and never expires.
        return put(url,-1,code)
    }

    fun del( url: String?):Boolean{
        return try{
            val mn = Fun.getMD5(url)
            //删除缓存记录
            LitePal.deleteAll(CacheSql::class.java,"sign=? and sort=?",mn,nPathSign)
            //删除缓存文件
            UFile.del(File("$nPath$mn.tmp"))
        }catch (e: Exception){
            false
        }
    }

    fun put( url: String?, saveTime:Long, code: String? ): Boolean{
        try {
            if( J.empty(url) ){
                return false
            }
            val mn = Fun.getMD5(url)
            val s = "$nPath$mn.tmp"
            //写入文件请求代码
            val put = UFile.writeStringFile(File(s),code?:"")
            //记录此次缓存行为，文件存放在缓存目录中，时间记录存放在数据库中
            if( put ){
                //记录或更新缓存记录
                var sql = LitePal.where("sign=? and sort=?",mn,nPathSign).findFirst(CacheSql::class.java)
                if( sql == null ){
                    sql = CacheSql()
                }
                sql.sign = mn
                sql.sort = nPathSign
                sql.time = System.currentTimeMillis()
                // This value is in seconds; getCode multiplies it by 1000.
                sql.stime = saveTime
                sql.save()
            }
            return put
        }catch ( e: Exception){
            e.printStackTrace()
        }
        return false
    }

    /**
     * getCode2()是getCode()的扩展方法，
     * 在getCode()的基础上提供了联网获取代码的功能，如果联网获取的代码长度大于100，则将结果存入缓存
     */
    fun getCode2( url: String ): String? {
        //试着获取本地地
        var code = getCode(url)
        //如果本地中心缓存的代码为空，则进行联网获取
        if( code == null ){
            // A null network result is returned as null, and results of 100 characters or fewer
            // are returned but not cached.
            code = NetUtils.getCode(url)
            //如果新的代码长度大于100，则将代码进行缓存
            if( code != null && code.length > 100 ){
                put(url,code)
            }
        }
        return code
    }
    /**
     * 获取url文件内的字符
     * 文本不存在、或已经过期则返回 null
     */
    fun getCode( url: String ): String? {
        //文件名由url的md5确定
        val mn = Fun.getMD5(url)
        //获取签名状态数据
        val sql = LitePal.where("sign=? and sort=?",mn,nPathSign)
            .findFirst(CacheSql::class.java)

        if( sql != null ){
            //如果缓存时长为 -1，则表示永不过期
            if( sql.stime != null && sql.stime == -1L ){

            //如果记录存在，并且存储时间小于当前时间，则表示已经过期
            }else if(sql.time + sql.stime * 1000 < System.currentTimeMillis() ){
                //删除此过期的缓存记录
                sql.delete()
                return null
            }
            return try {
                //构建缓存目录
                val s = "$nPath${Fun.getMD5(url)}.tmp"
                // A row whose file is missing still yields null.
                if( UFile.has(s) ){
                    UFile.getFile2String(s)
                }else{
                    null
                }
            }catch (e: Exception){
                null
            }
        }
        return null
    }

    fun getCacheTime( url: String? ): Long {
        val mn = Fun.getMD5(url)
        //获取签名状态数据
        val sql = LitePal.where("sign=? and sort=?",mn,nPathSign)
            .findFirst(CacheSql::class.java)
        if( sql != null ){
            // Time of the last successful put in ms; 0 means no record.
            return sql.time
        }
        return 0
    }

    companion object {
        /**
         * Also creates the root cache directory when it is absent.
         */
        fun get( key: String ): CacheUtils {
            val cacheUtils = CacheUtils(key)
            //如果缓存目录不存在，则进行初始化
            if(!UFile.has(AppInfo.cachePath) ){
                UFile.newDir(AppInfo.cachePath)
            }
            return cacheUtils
        }

    }

}
