/*
 * Gson type token letting showViewByType parse ArrayList<OItem2> JSON.
 */
package cn.wellalix.activity

import cn.wellalix.config.item.OItem2

import com.google.gson.reflect.TypeToken

class OItemListToken : TypeToken<ArrayList<OItem2>>() {}
