/*
 * Gson type token for decoding the activity's List<DataItem> extra.
 */
package cn.wellalix.activity

import cn.wellalix.config.item.DataItem

import com.google.gson.reflect.TypeToken

class DataItemListType :
    TypeToken<List<DataItem>>()
