/*
 * Persists restoration records as JSON in restore_history.json under the app's files directory.
 * saveHistory serializes a list and overwrites the file, and loadHistory parses it back into
 * RestorationRecord objects, so a save followed by a load round-trips the records. Both share one
 * Gson instance and log failures under the same tag instead of throwing.
 */
package app.adb;

import android.content.Context;
import android.util.Log;

import com.drarolor.antistatic.models.RestorationRecord;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public abstract class RestorationHistory {
    public static final Gson gson = new Gson();

    /**
     * Returns an empty list when the file is absent, when reading or parsing throws, or when the JSON
     * parses to null. Errors are logged, never thrown.
     */
    public static List loadHistory(Context context) {
        File file = new File(context.getFilesDir(), "restore_history.json");
        List history = CollectionsKt.emptyList();
        if (file.exists()) {
            try {
                String json = FilesKt.readText(file, Charsets.UTF_8);
                // The parameterized type makes Gson build RestorationRecord elements; a bare List
                // type would yield generic maps instead.
                Type type = TypeToken.getParameterized(List.class, RestorationRecord.class).getType();
                Object parsed = gson.fromJson(json, type);
                if (parsed != null) {
                    history = (List) parsed;
                }
            } catch (Exception e) {
                Log.e("RestorationManager", "Error reading history: " + e.getMessage());
            }
        }
        return history;
    }

    public static void saveHistory(Context context, ArrayList records) {
        try {
            File file = new File(context.getFilesDir(), "restore_history.json");
            Gson converter = gson;
            Class<?> cls = records.getClass();
            StringWriter stringWriter = new StringWriter();
            try {
                // Serializing against the list's runtime class writes the records as a JSON array;
                // an IOException is rewrapped unchecked so the outer catch logs it like any other
                // failure.
                converter.toJson(records, cls, converter.newJsonWriter(stringWriter));
            } catch (IOException ioException) {
                throw new JsonIOException(ioException);
            }
            String json = stringWriter.toString();
            // writeText replaces any earlier contents, so the file holds only the latest list
            // rather than appending to it.
            FilesKt.writeText(file, json, Charsets.UTF_8);
        } catch (Exception e) {
            Log.e("RestorationManager", "Error saving history: " + e.getMessage());
        }
    }
}
