/*
 * Keeps the bookkeeping list as JSON in the app-private file "bk_data", going through a single
 * lazily made AbstractDataManager. getBookKeep creates that manager on first use and rereads the
 * file on every call, writing a built-in default first when the file is missing. The loaded object
 * is cached in the manager's data field; save writes it back and getBookKeepEvenNull returns it
 * without touching storage. overwrite replaces the file contents with a given object but leaves
 * the cache as it is.
 */
package com.zenvabex.cardbk.datas;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

public class DataManager {
    /**
     * Made lazily by getBookKeep.
     */
    private static AbstractDataManager<BookKeepGson> bookKeep = null;

    private DataManager() {
    }

    /**
     * Generic file-backed store holding the default JSON text, the Gson target type and the last
     * object read.
     */
    static class AbstractDataManager<D> {
        private final String filename, defData;
        private final Type type;
        /**
         * serializeNulls writes null fields as explicit nulls instead of dropping them.
         */
        private final Gson gson = new GsonBuilder().serializeNulls().create();
        private D data = null;

        public AbstractDataManager(String filename, D defData, Type type) {
            this.type = type;
            this.filename = filename;
            // The default object is turned into JSON text once, here, and reused whenever the file
            // is missing.
            this.defData = gson.toJsonTree(defData, type).toString();
        }

        public AbstractDataManager(String filename, String defData, Type type) {
            this.type = type;
            this.filename = filename;
            this.defData = defData;
        }

        D getData(Context context) {
            try (FileInputStream is = context.openFileInput(filename);
                 InputStreamReader isr = new InputStreamReader(is)) {
                // Each call reads the file again and replaces the cached object, so later save
                // calls write this new object, not one returned earlier.
                data = gson.fromJson(isr, type);
            } catch (FileNotFoundException fnf) {
                // 文件不存在时写入默认数据
                try (FileOutputStream is = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                    // The default text is stored first and then parsed, so a missing file ends up
                    // both on disk and in the cache.
                    is.write(defData.getBytes());
                    is.flush();
                    data = gson.fromJson(defData, type);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException ioe) {
                // On a read error data keeps its previous value, which is null before any
                // successful load.
                ioe.printStackTrace();
            }
            return data;
        }

        void save(Context context) {
            // Writes the cached object, or the default text if nothing has been loaded.
            overwrite(data, context);
        }

        /**
         * The file is replaced, but the cached data field is not updated, so a later save writes
         * the cached object again.
         */
        void overwrite(D data, Context context) {
            try (FileOutputStream is = context.openFileOutput(filename, Context.MODE_PRIVATE);
                 OutputStreamWriter osw = new OutputStreamWriter(is);
                 JsonWriter writer = new JsonWriter(osw)) {
                // If data is null, the raw default content is written.
                if (data != null)
                    gson.toJson(data, type, writer);
                else
                    writer.jsonValue(defData);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    public static BookKeepGson getBookKeep(Context context) {
        if (bookKeep == null)
            bookKeep = new AbstractDataManager<>("bk_data", "[" +
                    "{" +
                    "\"amount\":200.0," +
                    "\"date\":\"Sep 11, 2019 10:42:23 AM\"," +
                    "\"title\":\"日常\"," +
                    "\"type\":\"SPENT\"" +
                    "}" +
                    "]", BookKeepGson.class);
        // Every call rereads storage, not only the first.
        return bookKeep.getData(context);
    }

    public static BookKeepGson getBookKeepEvenNull() {
        // Returns the cache without any I/O; null until getBookKeep has loaded something.
        return bookKeep == null ? null : bookKeep.data;
    }

    public static void save(Context context) {
        // Makes sure bookKeep exists and has been loaded before saving, keeping changes made to
        // the loaded list.
        if (getBookKeepEvenNull() == null)
            getBookKeep(context);
        bookKeep.save(context);
    }


    @Deprecated
    public static void toSave(BookKeepGson data, Context context) {
        // Same as overwrite.
        overwrite(data, context);
    }

    public static void overwrite(BookKeepGson data, Context context) {
        if (bookKeep == null)
            getBookKeep(context);
        bookKeep.overwrite(data, context);
    }

}
