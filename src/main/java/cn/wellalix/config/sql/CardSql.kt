/*
 * A card record stored through LitePal that also acts as an adapter item, with its style used as
 * the view type. Cards convert to and from a JSON text form: toJson writes name, hideName, and
 * only the non-default type, style and value, with value Base64-encoded behind a "base64:" prefix,
 * while parse reverses the encoding and assigns a catalog. Setting catalogName while position is
 * still 0 places the card after the rows already stored in that catalog, so an explicit position
 * must be set before catalogName.
 */
package cn.wellalix.config.sql

import android.util.Base64
import cn.wellalix.widget.listview.ListItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import java.io.Serializable
import java.nio.charset.Charset
import org.json.JSONObject
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class CardSql : LitePalSupport(), Serializable, MultiItemEntity {
    var id: Long = 0
    var name = ""

    var value = ""

    //分类，首次设置时把位置排到该分类末尾
    var catalogName = ""
        set(value) {
            field = value
            // Example: with 3 stored rows in catalog "A" and position 0, setting catalogName to
            // "A" gives position 4; this runs a database count on each such assignment, including
            // the one in parse.
            if (this.position == 0)
                this.position = LitePal.where("catalogName=?", value).count(CardSql::class.java) + 1;
        }


    /**
     * 位置
     */
    var position = 0

    /**
     * 类型
     */
    var type = 0


    //样式，同时作为列表项类型
    var style = 0

    /**
     * 隐藏名称
     */
    var hideName = 0

    var resultList: ArrayList<ListItem>? = null

    /**
     * 获取类型ID
     */
    override fun getItemType(): Int {
        return style
    }

    /**
     * 转出为json
     */
    fun toJson(): String {
        var arrays = ArrayList<String>();
        if (style == 0) arrays.add("style");
        if (value.isEmpty()) arrays.add("value");
        arrays.add("catalogName");
        arrays.add("resultList");
        // Any JSON failure makes the whole result an empty string.
        return try {
            JSONObject().apply {
                put("name", name);
                put("hideName", hideName);

                if (type != 0)
                    put("type", type)
                if (style != 0)
                    put("style", style);
                if (value.isNotEmpty())
                    // Kotlin's toByteArray uses UTF-8, which matches the decode in parse, so
                    // non-ASCII text survives a round trip.
                    put("value", "base64:" + value.toByteArray().let { bytes ->
                        if (bytes.isEmpty()) "" else Base64.encodeToString(bytes, Base64.NO_WRAP)
                    });

            }.toString()
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        /**
         * 从卡片源json解析
         *      {
         *          name:"我在哪",
         *          value:"base64:我在哪",
         *      }
         */
        fun parse(code: String, catalogName: String): CardSql? {
            try {
                var cardSql: CardSql? = Gson().fromJson(code, CardSql::class.java);
                return cardSql?.apply {
                    if (value.startsWith("base64:")) {
                        // Dropping the 7-character "base64:" prefix leaves the payload; an empty
                        // payload yields an empty value.
                        value = value.substring(7).let { text ->
                            if (text.isEmpty()) ByteArray(0) else Base64.decode(text, Base64.NO_WRAP)
                        }.toString(Charset.forName("utf-8"));
                    }
                    this.catalogName = catalogName;
                    // A card is rejected only when name and value are both empty and type is not
                    // 2; a parse exception also ends in null.
                    if (name.isNullOrEmpty() && type != 2)
                        if (value.isNullOrEmpty())
                            return null;
                }
            } catch (e: java.lang.Exception) {

            }
            return null
        }
    }
}
