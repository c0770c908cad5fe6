/*
 * Gson exclusion rule that omits fields by name: a fixed set of id, position and database
 * bookkeeping names, plus any names given to the constructor. Matching uses only the bare field
 * name, so a listed name is skipped in every class of the serialized object graph.
 */
package app.touch;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * 排除固定字段及指定字段
 */
final public class FieldExclusionStrategy implements ExclusionStrategy {

    public final String[] ignoredFields;

    public FieldExclusionStrategy(String[] ignoredFields) {
        this.ignoredFields = ignoredFields;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // This local array shadows the field of the same name; the caller's list is read through
        // this.ignoredFields below.
        String[] ignoredFields = new String[] {
                "id",
                "baseObjId",
                "associatedModelsMapWithFK",
                "associatedModelsMapWithoutFK",
                "associatedModelsMapForJoinTable",
                "listToClearSelfFK",
                "listToClearAssociatedFK",
                "fieldsToSetToDefault",
                "position"
        };

        for (String ignoredField : ignoredFields) {
            if (f.getName().equals(ignoredField)) {
                return true;
            }
        }

        for (String ignoredField : this.ignoredFields) {
            if (f.getName().equals(ignoredField)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // No whole class is excluded; only the fields matched above are.
        return false;
    }
}
