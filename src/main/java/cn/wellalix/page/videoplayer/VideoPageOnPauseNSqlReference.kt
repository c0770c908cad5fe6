package cn.wellalix.page.videoplayer

import cn.wellalix.config.sql.VideoSql
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Same bound reference to page.sql as VideoPageNSqlReference, a separate class for the pause
 * path.
 */
class VideoPageOnPauseNSqlReference(page:VideoPage): MutablePropertyReference0(page){
    override fun get(): Any? {
        return (receiver as VideoPage).sql;
    }

    /**
     * A null or non-VideoSql value fails the cast and throws here.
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
     * JVM descriptor of the sql getter; keep it in step with the property.
     */
    override fun getSignature(): String {
        return "getSql()Lcn/wellalix/config/sql/VideoSql;"
    }
}
