/*
 * Captures the generic MutableList<DataItem> type so Gson can read and write lists of DataItem.
 */
package cn.wellalix.extensions.qm.edit

import cn.wellalix.config.item.DataItem

import com.google.gson.reflect.TypeToken

class DataItemMutableListType : TypeToken<MutableList<DataItem>>()
