/*
 * Captures the generic type List<OItems> so Gson can parse a JSON list into OItems.
 */
package cn.wellalix.page.videoplayer

import cn.wellalix.config.item.OItems
import com.google.gson.reflect.TypeToken

class VideoPageOItemsListType:TypeToken<List<OItems>>()
