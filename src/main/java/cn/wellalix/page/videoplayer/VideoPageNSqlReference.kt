package cn.wellalix.page.videoplayer

import cn.wellalix.config.sql.VideoSql
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference to page.nSql, bound to the page passed in as receiver.
 */
class VideoPageNSqlReference(page: VideoPage) : MutablePropertyReference0(page) {
    override fun get(): Any? {
        return (receiver as VideoPage).nSql;
    }

    /**
     * Any value that is not a non-null VideoSql fails the cast and throws.
     */
    override fun set(value: Any?) {
        (receiver as VideoPage).nSql = value as VideoSql
    }

    override fun getName(): String {
        return "nSql"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(VideoPage::class.java)
    }

    /**
     * Must match the JVM getter of nSql, or reflection on this reference resolves the wrong
     * member.
     */
    override fun getSignature(): String {
        return "getNSql()Lcn/wellalix/config/sql/VideoSql;"
    }

}
