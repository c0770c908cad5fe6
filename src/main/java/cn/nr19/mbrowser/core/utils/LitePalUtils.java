/*
 * Serializes an object to JSON with Gson, leaving out any field named id and the bookkeeping
 * fields that LitePal keeps in its base class. A new Gson instance with this exclusion strategy is
 * built on each call.
 */
package cn.nr19.mbrowser.core.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class LitePalUtils {

    public static String toJson(Object src) {
        // Null input gives an empty string rather than Gson's null literal.
        if (src == null) return "";
        Gson gson = new GsonBuilder()//实例化一个GsonBuilder
                .setExclusionStrategies(new ExclusionStrategy() {
                    // 过滤掉 id 与 LitePal 内部字段
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {

                        // Fields are matched only by name, in every class Gson walks, so an id
                        // field is also dropped from nested objects and list elements.
                        boolean e0 = f.getName().equals("id");
                        boolean e1 = f.getName().equals("baseObjId");
                        boolean e2 = f.getName().equals("associatedModelsMapWithFK");
                        boolean e3 = f.getName().equals("associatedModelsMapWithoutFK");
                        boolean e4 = f.getName().equals("associatedModelsMapForJoinTable");
                        boolean e5 = f.getName().equals("listToClearSelfFK");
                        boolean e6 = f.getName().equals("listToClearAssociatedFK");
                        boolean e7 = f.getName().equals("fieldsToSetToDefault");
                        return e2 | e1 | e3 | e4 | e5 | e6 | e7 | e0;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No class is excluded outright; filtering works field by field.
                        return false;
                    }
                })
                .create();
        return gson.toJson(src);
    }

}
