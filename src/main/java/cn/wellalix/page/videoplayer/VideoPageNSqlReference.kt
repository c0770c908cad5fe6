package cn.wellalix.page.videoplayer

import cn.wellalix.config.sql.VideoSql
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference to page.sql, bound to the page passed in as receiver.
 */
class VideoPageNSqlReference(page: VideoPage) : MutablePropertyReference0(page) {
    override fun get(): Any? {
        return (receiver as VideoPage).sql;
    }

    /**
     * Any value that is not a non-null VideoSql fails the cast and throws.
     */
    override fun set(value: Any?) {
        (receiver as VideoPage).sql = value as VideoSql
    }

    override val name: String get() {
        return "sql"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(VideoPage::class.java)
    }

    /**
     * Must match the JVM getter of sql, or reflection on this reference resolves the wrong
     * member.
     */
    override fun getSignature(): String {
        return "getSql()Lcn/wellalix/config/sql/VideoSql;"
    }

}
