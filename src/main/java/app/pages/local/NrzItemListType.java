/*
 * Gson type token capturing List of NrzItem for typed JSON deserialization.
 */
package app.pages.local;

import cn.wellalix.exten.nrz.NrzItem;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class NrzItemListType extends TypeToken<List<? extends NrzItem>> {
}
