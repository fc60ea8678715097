/*
 * Reads JSON into a possibly generic type and writes any object as JSON, both through one shared
 * Gson instance; a parse failure comes back as null rather than an exception.
 */
package utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Null where the text is no JSON of that type.
     */
    public static <T> T parseJson(String json, TypeToken<T> typeToken) {
        try {
            // The TypeToken carries generic arguments, such as a List's element type, which a
            // plain Class would lose.
            return GSON.fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String parseString(Object object) {
        return GSON.toJson(object);
    }
}
