/*
 * Stand-in for the Pgyer SDK's feedback service (not served by any registry; its server can't be
 * had). sendFeedback keeps each message, with the values given to setMoreParam, in the app's
 * files folder (files/pgyer/feedback.json), where a run can read them.
 */
package com.pgyersdk.feedback;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class PgyFeedback {
    private static final PgyFeedback INSTANCE = new PgyFeedback();
    private final Map<String, String> moreParams = new LinkedHashMap<>();

    public static PgyFeedback getInstance() {
        return INSTANCE;
    }

    public synchronized void setMoreParam(String key, String value) {
        moreParams.put(key, value);
    }

    public synchronized void sendFeedback(Context context, String mail, String text, Object voice, Object image, boolean showToast) {
        try {
            File dir = new File(context.getFilesDir(), "pgyer");
            dir.mkdirs();
            File file = new File(dir, "feedback.json");
            JSONArray sent = file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8")) : new JSONArray();
            sent.put(new JSONObject().put("mail", mail).put("text", text).put("params", new JSONObject(moreParams)));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(sent.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
