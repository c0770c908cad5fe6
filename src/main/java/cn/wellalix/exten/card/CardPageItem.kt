/*
 * Holds one card catalog (type, name, URL and its cards) and moves it between JSON text, a remote
 * download and the LitePal tables. loadAndInstall fetches the text when given an http address,
 * fromJson parses it, and install settles name clashes through dialogs before saveItems writes the
 * catalog row and its cards. toJson goes the other way, reading a stored catalog's cards back in
 * position order. Cards are linked to their catalog only by catalogName, so a catalog's name must
 * be final before saveItems runs.
 */
package cn.wellalix.exten.card

import cn.wellalix.config.App
import cn.wellalix.config.sql.CardCatalogSql
import cn.wellalix.config.sql.CardSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.net.NetUtils
import cn.nr19.mbrowser.R
import app.ui.AppUtils2
import org.json.JSONArray
import org.json.JSONObject
import org.litepal.LitePal
import app.util.text.StringHelper
import java.io.Serializable

class CardPageItem : Serializable{

    /**
     * Copied into the catalog row by saveItems; 0 is the default and toJson leaves it out.
     */
    var type = 0

    var name = ""

    var url = ""

    /**
     * Cards kept in memory only; they reach the database when saveItems gives each one this
     * catalog's name and a position.
     */
    var list: ArrayList<CardSql> = arrayListOf()

    companion object {

        /**
         *  名称已存在时，询问替换、重命名或取消
         */
        fun install(item: CardPageItem, f: (CardCatalogSql?) -> Unit) {
            // Catalog names act as unique keys, so an existing row with this name triggers the
            // replace, rename or cancel dialog.
            val catalog = LitePal.where("name=?",item.name)
                    .findFirst(CardCatalogSql::class.java)
            if(catalog != null){
                val s1 = App.getStringRes(R.string.不可重名)
                val s2 = App.getStringRes(R.string.不可重名)
                val s3 = App.getStringRes(R.string.替换)
                val s4 = App.getStringRes(R.string.rename)
                val s5 = App.getStringRes(R.string.cancel)
                DiaUtils.text(
                        s1,
                        s2,
                        s3,
                        s4,
                        s5
                ) { tag ->
                    if(tag == 0){
                        // Replacing keeps the existing row and overwrites its type, URL and cards.
                        saveItems(item, catalog)
                        f.invoke(catalog)
                    }
                    else if(tag == 1){
                        DiaUtils.showSimpleInput(
                                App.getStringRes(R.string.rename),
                                App.getStringRes(R.string.name)
                        ){ txt1, txt2 ->
                            if(StringHelper.isEmptyChecked(txt1, "td0", txt2, "td1", txt1)){
                                App.toast(App.getStringRes(R.string.tipsValueNotNull))
                            }else{
                                item.name = txt1
                            }
                            // Runs whether or not the input was accepted, so an empty name shows
                            // the same clash dialog again, and a new name is checked for clashes
                            // too.
                            install(item, f)
                        }
                    }
                    else{
                        f.invoke(null)
                    }
                }
            }
            else{
                val catalog = CardCatalogSql()
                catalog.name = item.name
                // The new catalog's position is the current number of catalogs, e.g. 4 stored
                // catalogs give position 4.
                catalog.position = LitePal.count(
                        CardCatalogSql::class.java)
                saveItems(item, catalog)
                f.invoke(catalog)
            }
        }

        /**
         *  加载一个实例并安装到数据库，成功后，回调参数1为目标实例，否则返回空
         */
        fun loadAndInstall(path: String, f: (CardCatalogSql?) -> Unit){
            // Content that itself starts with "http" would be fetched again.
            if(path.startsWith("http")){
                // The fetched text is fed back in as JSON; only ret == 0 continues, otherwise f
                // receives null.
                NetUtils.get(path){ ret, cnt ->
                    if(ret == 0){
                        loadAndInstall(cnt, f)
                    }
                    else{
                        f.invoke(null)
                    }
                }
                return
            }
            System.currentTimeMillis()
            try{
                val catalog = fromJson(path)
                if(catalog != null){
                    // A nameless catalog is kept only when it has at least one card, and then gets
                    // a default name; a nameless, empty one goes to install with an empty name.
                    if(AppUtils2.isEmptyText(catalog.name)
                            && catalog.list.size > 0){
                        catalog.name = App.getStringRes(R.string.未命名)
                    }
                    install(catalog, f)
                    return
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
            // Reached when parsing failed or threw.
            f.invoke(null)
        }

        fun saveItems(item: CardPageItem, catalog: CardCatalogSql){
            catalog.type = item.type
            catalog.url = item.url
            catalog.save()
            // Old cards are deleted by name before the new ones are saved, so replacing never
            // mixes both sets.
            LitePal.deleteAll(CardSql::class.java, "catalogName=?", catalog.name)
            var i = 0
            item.list?.forEach {
                // Positions start at 1: three cards get 1, 2 and 3.
                it.position = (++i)
                it.catalogName = catalog.name
                it.save()
            }
        }

        fun fromJson(code: String): CardPageItem?{
            try{
                val catalog = CardPageItem()
                val jsonObject = JSONObject(code)
                // A missing name or list throws, and the whole parse returns null; type and url
                // are optional.
                catalog.name = jsonObject.getString("name")
                if(!jsonObject.isNull("type")){
                    catalog.type = jsonObject.getInt("type")
                }
                if(!jsonObject.isNull("url")){
                    catalog.url = jsonObject.getString("url")
                }
                val list = jsonObject.getJSONArray("list")
                for(i in 0 until list.length()){
                    val code = list.getString(i)
                    // Blank entries and entries CardSql.parse rejects are skipped, so the result
                    // can hold fewer cards than the array.
                    if(AppUtils2.isEmptyText(code))
                        continue
                    CardSql.parse(code, catalog.name)?.let { catalog.list?.add(it) }
                }
                return catalog
            }catch (e: Exception){
                e.printStackTrace()
            }
            return null
        }

        fun toJson(catalog: CardCatalogSql): String?{
            try{
                val jsonObject = JSONObject()

                jsonObject.put("name", catalog.name)
                // Defaults are left out, matching fromJson, which only reads type and url when
                // present.
                if(catalog.type != 0){
                    jsonObject.put("type", catalog.type)
                }
                if(!AppUtils2.isEmptyText(catalog.url)){
                    jsonObject.put("url", catalog.url)
                }
                val list = LitePal.where("catalogName=?", catalog.name)
                        .order("position asc").find(CardSql::class.java)
                val jsonArray = JSONArray()
                list?.forEach {
                    val string = it.toJson()
                    if(string.isNotEmpty()){
                        // Each card's JSON text is parsed back into an object so the array holds
                        // nested objects, not quoted strings.
                        jsonArray.put(JSONObject(string))
                    }
                }
                jsonObject.put("list", jsonArray)
                return jsonObject.toString()
            }catch (e: java.lang.Exception){
                e.printStackTrace()
            }
            return null
        }
    }

}
