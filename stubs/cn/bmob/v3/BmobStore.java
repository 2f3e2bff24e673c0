/*
 * Part of the Bmob stand-in (see Bmob.java): the cloud's tables kept on this machine, one JSON
 * file per table in the app's files folder (files/bmob/<table>.json). It starts empty.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class BmobStore {
    private static File dir;

    static void init(Context context) {
        dir = new File(context.getFilesDir(), "bmob");
    }

    /** Answers on the main thread, as the SDK's listeners do. */
    static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    interface Failure {
        void done(BmobException e);
    }

    /** Answers a failed call with the store's error. */
    static void fail(Exception e, final Failure failure) {
        // Every failure gets code 9015, with the exception's text as the message, whatever its
        // cause. The real SDK reports distinct codes.
        final BmobException err = new BmobException(9015, e.toString());
        answer(() -> failure.done(err));
    }

    static synchronized List<JSONObject> rows(String table) throws IOException, JSONException {
        List<JSONObject> list = new ArrayList<>();
        File f = new File(dir, table + ".json");
        if (!f.exists()) return list;
        JSONArray arr = new JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        for (int i = 0; i < arr.length(); i++) list.add(arr.getJSONObject(i));
        return list;
    }

    static synchronized JSONObject insert(String table, JSONObject row) throws IOException, JSONException {
        List<JSONObject> list = rows(table);
        // The objectId is the first ten hex digits of a random UUID, made on this machine rather
        // than by the Bmob server.
        row.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
        row.put("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        list.add(row);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, table + ".json"))) {
            out.write(new JSONArray(list).toString().getBytes("UTF-8"));
        }
        return row;
    }

    /** Builds an object of the table's class from a row: each field takes the value of its name. */
    static <T> T toObject(Class<T> cls, JSONObject row) throws ReflectiveOperationException {
        T obj = cls.getDeclaredConstructor().newInstance();
        for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !row.has(field.getName())) continue;
                field.setAccessible(true);
                Class<?> type = field.getType();
                String name = field.getName();
                if (type == int.class) field.setInt(obj, row.optInt(name));
                else if (type == long.class) field.setLong(obj, row.optLong(name));
                else if (type == double.class) field.setDouble(obj, row.optDouble(name));
                else if (type == boolean.class) field.setBoolean(obj, row.optBoolean(name));
                else if (type == String.class) field.set(obj, row.isNull(name) ? null : row.optString(name));
            }
        }
        return obj;
    }
}
