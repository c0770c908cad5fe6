/*
 * Gson type token capturing List of ChildEng for typed JSON deserialization.
 */
package app.pages.local;

import cn.wellalix.config.item.ChildEng;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class ChildEngListType extends TypeToken<List<? extends ChildEng>> {

}
