/*
 * Serializes any object to JSON with Gson while leaving out fields picked by name, and returns an
 * empty string for null input instead of Gson's own output.
 */
package cn.wellalix.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class LitePalUtils {
    public static String toJson(Object queried) {
        if (queried == null) {
            return "";
        }
        // A new Gson is built on every call, and the exclusion matches plain field names in every
        // class Gson walks, so a field called id or position inside a nested object is omitted as
        // well.
        Gson mGson = new GsonBuilder().setExclusionStrategies(
                new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No whole class is excluded; filtering happens only field by field.
                        return false;
                    }

                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        // The non-short-circuit | runs every equals check, but the boolean result
                        // is the same as with ||.
                        return field.getName().equals("id") | field.getName().equals("baseObjId")
                                | field.getName().equals("associatedModelsMapWithFK")
                                | field.getName().equals("associatedModelsMapWithoutFK")
                                | field.getName().equals("associatedModelsMapForJoinTable")
                                | field.getName().equals("listToClearSelfFK")
                                | field.getName().equals("listToClearAssociatedFK")
                                | field.getName().equals("fieldsToSetToDefault")
                                | field.getName().equals("position");
                    }
                }).create();
        return mGson.toJson(queried);
    }

}
