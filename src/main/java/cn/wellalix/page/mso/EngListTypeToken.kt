/*
 * Gson type token that MsoPage uses to parse an engine's JSON into ChildEng lists.
 */
package cn.wellalix.page.mso

import cn.wellalix.config.item.ChildEng
import com.google.gson.reflect.TypeToken

class EngListTypeToken : TypeToken<List<ChildEng>>()
