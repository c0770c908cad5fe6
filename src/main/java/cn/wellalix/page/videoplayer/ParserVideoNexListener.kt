/*
 * Turns parser results for a video item into playable NamedUrl lists on the video page. Only
 * results whose item sign is "api" are handled. A single node holding "web" or "web=..." plays a
 * page directly. Otherwise every node adds one or more urls to a list that is cached in
 * playItemMap under the task sign, then played if that sign is still the page's play key. Failure
 * states appear as a message, and the page's VarHelper is given to the parser.
 */
package cn.wellalix.page.videoplayer

import app.data.model.NamedUrl
import app.web.view.nex.NexListener
import cn.wellalix.config.type.State
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import org.json.JSONArray
import org.json.JSONObject

class ParserVideoNexListener(
    val task: VideoPageStartParserVideo,
):NexListener{
    override fun onError(item: NexParserItem, msg: String) {

    }

    override fun onResult(
        item: NexParserItem,
        parserId: Long,
        result: NexResultItem,
    ) {
        // Results for any other sign leave the cache and the player untouched.
        if (item.sign == "api") {
            // A lone "web" node plays the task's own url. A lone "web=" node plays the rest of its
            // word, because substring(4) drops the prefix, e.g. "web=xyz" plays "xyz".
            if (result.node!!.size == 1 && result.node!![0].word != null) {
                if (result.node!![0].word == "web") {
                    task.page.runIfAdded {
                        task.page.playVideo(task.sign, task.url)
                    }
                    return
                } else if (result.node!![0].word!!.startsWith("web=")) {
                    task.page.runIfAdded {
                        task.page.playVideo(task.sign, result.node!![0].word!!.substring(4))
                    }
                    return
                }
            }
            val namedUrls: MutableList<NamedUrl> = ArrayList()
            // i counts nodes from 1 and names plain urls and single JSON objects by default, e.g.
            // the third node becomes "3".
            var i = 0
            for (urlNode in result.node!!) {
                i++
                val urlStr = if (urlNode.word == null) "" else urlNode.word!!
                // A word starting with "http" is kept as one url with no headers.
                if (urlStr.startsWith("http")) {
                    namedUrls.add(NamedUrl(i.toString(), urlStr, null))
                } else {
                    // Otherwise the word is read as a JSON array of entries with name, url and
                    // optional headers. An entry without a name is named v plus its index, e.g.
                    // "v0", "v1".
                    try {
                        val jsonArray = JSONArray(urlStr)
                        var i1 = 0
                        val s = jsonArray.length()
                        while ((i1 < s)) {
                            val j: JSONObject = jsonArray.getJSONObject(i1)
                            var name = "v$i1"
                            if (!j.isNull("name")) {
                                name = j.getString("name")
                            }
                            // A missing url throws and abandons the rest of the array. Entries
                            // already added stay in the list, and the single-object retry below
                            // then fails on the array text.
                            val url = j.getString("url")
                            val namedUrl = NamedUrl(name, url, null)
                            // Headers may be a "head" object, a "headers" object inside "head", or
                            // a "headers" object on the entry itself, e.g.
                            // {"head":{"headers":{"Referer":"x"}}} gives Referer=x.
                            if (!j.isNull("head") || !j.isNull("headers")) {
                                var jHeader: JSONObject = j
                                if (!j.isNull("head")) {
                                    jHeader = j.getJSONObject("head")
                                }
                                if (!jHeader.isNull("headers")) {
                                    jHeader = jHeader.getJSONObject("headers")
                                }
                                val headers = java.util.HashMap<String, String>()
                                val keys = jHeader.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    headers.put(
                                        key,
                                        jHeader.getString(
                                            key
                                        )
                                    )
                                }
                                namedUrl.headers = headers
                            }
                            namedUrls.add(namedUrl)
                            i1++
                        }
                    } catch (ee: java.lang.Exception) {
                        ee.printStackTrace()
                        // When the word is not a JSON array, it is retried as one JSON object.
                        // That object is named by its node number unless it has a name.
                        try {
                            val j: JSONObject = JSONObject(urlStr)
                            var name = i.toString()
                            if (!j.isNull("name")) {
                                name = j.getString("name")
                            }
                            val url = j.getString("url")
                            val namedUrl = NamedUrl(name, url, null)
                            if (!j.isNull("head") || !j.isNull("headers")) {
                                var jHeader: JSONObject = j
                                if (!j.isNull("head")) {
                                    jHeader = j.getJSONObject("head")
                                }
                                if (!jHeader.isNull("headers")) {
                                    jHeader = jHeader.getJSONObject("headers")
                                }
                                val headers = java.util.HashMap<String, String>()
                                val keys = jHeader.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    headers.put(
                                        key,
                                        jHeader.getString(
                                            key
                                        )
                                    )
                                }
                                namedUrl.headers = headers
                            }
                            namedUrls.add(namedUrl)
                        } catch (ee2: java.lang.Exception) {
                            // If neither form parses, the error is shown and this node adds no
                            // further urls.
                            DiaUtils.showMessage(ee2.toString())
                        }
                    }
                }
            }
            //缓存链接
            task.page.playItemMap[task.sign] = namedUrls
            // The list is cached even when it is empty. It plays only while playKey still equals
            // this sign, starting from the record's current play position.
            task.page.runIfAdded {
                if (task.page.playKey == task.sign) {
                    task.page.playItem(task.page.sql!!.curPlayPosition)
                }
            }
        }
    }

    override fun onStateChange(
        state: State,
        msg: String,
    ) {
        // Only failure states are reported, with the parser's message added under a fixed heading.
        if (state == State.fail) {
            DiaUtils.showMessage("解析视频地址失败\n" + msg)
        }
    }

    override fun getVarHelper(): VarHelper? {
        // The VarHelper may be null when the page has none.
        return task.page.varHelper
    }

}
