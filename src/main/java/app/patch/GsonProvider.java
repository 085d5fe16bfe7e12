/*
 * Lazily builds one shared Gson that serializes only @Expose-annotated fields and writes complex
 * map keys as arrays.
 */
package app.patch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
    private volatile static Gson gson;
    public static Gson getGson(){
        if(gson == null){
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().enableComplexMapKeySerialization().create();
        }
        return gson;
    }

}
