/*
 * Gson type token for List of String, so JSON string arrays deserialize with their element type.
 */
package app.touch;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class StringListType extends TypeToken<List<? extends String>> {
}
