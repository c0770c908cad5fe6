package cn.wellalix.utils.third

import android.content.Context
import cn.nr19.u.utils.UFile

/**
 * 清除应用缓存: empties the app's internal cache folder and, when present, its external one.
 * The folders themselves stay. A null context does nothing.
 */
object DataCleanManagerUtils {

    @JvmStatic
    fun clearAllCache(context: Context?) {
        if (context == null) return
        UFile.clear(context.cacheDir)
        context.externalCacheDir?.let { UFile.clear(it) }
    }
}
