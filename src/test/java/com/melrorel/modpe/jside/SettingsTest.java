/*
 * Tests the settings screen together with the update, cache, feedback and push paths. The update
 * check reads pgyer/update.json in the app's files dir, and feedback is written to
 * pgyer/feedback.json there. An accepted update enqueues a DownloadManager request whose id is
 * stored in the "download" prefs. A completion broadcast with that id copies the file, read
 * through the downloads provider, to the stored path and asks to install it. Push broadcasts carry
 * code 10002 with a client id or 10001 with a JSON payload that picks the screen to open.
 */
package com.melrorel.modpe.jside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.Preference;
import android.widget.ListView;

import com.melrorel.modpe.jside.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

/** Settings screen, update check to download to install, feedback, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The file that Downloads serves; static because Robolectric creates the provider itself, and
     * set before the provider is registered.
     */
    static File apk;
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the main looper's due tasks so that posted work and broadcasts are handled.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    SettingActivity open() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Clicks each list row whose Preference key matches, then idles; a key with no row clicks
     * nothing.
     */
    static void click(SettingActivity a, String key) {
        ListView lv = a.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (key.equals(((Preference) lv.getAdapter().getItem(i)).getKey())) shadowOf(lv).performItemClick(i);
        idle();
    }

    /**
     * Writes UTF-8 text under the app's files dir, creating any missing parent folders.
     */
    void write(String path, String text) throws Exception {
        File f = new File(app.getFilesDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Idles first so that pending work runs, then returns the next activity started on the
     * application, or null.
     */
    Intent next() { idle(); return shadowOf(app).getNextStartedActivity(); }

    /**
     * Returns the latest dialog; the cast fails if it is not an appcompat AlertDialog.
     */
    static android.support.v7.app.AlertDialog dialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(android.app.Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    /** The system's download provider: openDownloadedFile reads content://downloads/..., here the file apk. */
    public static class Downloads extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Every URI opens apk read-only, whatever URI or mode is passed; the other members return
         * empty results.
         */
        public ParcelFileDescriptor openFile(Uri u, String m) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void updateDownloadInstall() throws Exception {
        // versionCode 2 is newer than the app's own version, which the summary shows as 1.0.
        write("pgyer/update.json", "{\"data\":{\"versionCode\":2,\"versionName\":\"1.1\",\"releaseNote\":\"新功能\",\"downloadURL\":\"http://h/a.apk\"}}");
        SettingActivity s = open();
        assertEquals("当前版本：1.0", s.findPreference("update").getSummary());
        click(s, "update");
        // The update click starts UpdateActivity, which is set up here from that intent.
        UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        android.support.v7.app.AlertDialog d = dialog();
        assertEquals("更新到 1.1", text(d, R.id.alertTitle));
        assertEquals("新功能", text(d, android.R.id.message));
        // -1 is DialogInterface.BUTTON_POSITIVE; accepting enqueues the download and finishes the
        // screen.
        d.getButton(-1).performClick();
        idle();
        assertTrue(u.isFinishing());
        assertEquals("正在下载新版本…", ShadowToast.getTextOfLatestToast());
        // The download id is kept in the "download" prefs so that the completion broadcast can be
        // matched to it.
        SharedPreferences sp = app.getSharedPreferences("download", 0);
        long id = sp.getLong("id", -1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://h/a.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

        apk = new File(app.getCacheDir(), "dl");
        Files.write(apk.toPath(), "APK".getBytes());
        // Registers Downloads under the authority "downloads", so the app's read of the finished
        // download gets apk's bytes.
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        // The completion broadcast for the stored id copies the bytes to the "path" pref and asks
        // to install that file through a file: URI.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = next();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        String path = sp.getString("path", null);
        assertEquals("file://" + path, install.getDataString());
        assertEquals("APK", new String(Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void updateRules() throws Exception {
        // An equal versionCode of 1 means up to date: a toast appears and no activity starts.
        write("pgyer/update.json", "{\"data\":{\"versionCode\":1,\"versionName\":\"1.0\",\"releaseNote\":\"\",\"downloadURL\":\"http://h/a.apk\"}}");
        click(open(), "update");
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // A "result" extra holding broken JSON finishes the screen at once.
        UpdateActivity u = Robolectric.buildActivity(UpdateActivity.class, new Intent().putExtra("result", "{")).setup().get();
        assertTrue(u.isFinishing());
        // Without a versionCode the dialog still shows; -2 is BUTTON_NEGATIVE, which dismisses it
        // and finishes the screen.
        u = Robolectric.buildActivity(UpdateActivity.class, new Intent().putExtra("result", "{\"data\":{\"versionName\":\"2\",\"releaseNote\":\"\"}}")).setup().get();
        dialog().getButton(-2).performClick();
        idle();
        assertTrue(u.isFinishing());
        app.getSharedPreferences("download", 0).edit().putLong("id", 5).putString("path", "/x").commit();
        // A broadcast for id 6 while 5 is stored is ignored.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 6L));
        assertNull(next());
        // the tracked download failed: no file to open, nothing to install
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 5L));
        assertNull(next());
    }

    @Test
    public void clearEmptiesCache() throws Exception {
        File f = new File(app.getCacheDir(), "d/old");
        f.getParentFile().mkdirs();
        f.createNewFile();
        click(open(), "clear");
        assertEquals("正在清除缓存…", text(ShadowDialog.getLatestDialog(), R.id.progressTextView1));
        // Clearing finishes off the main thread, so this polls up to 50 times, 100 ms apart, for
        // the done toast.
        for (int t = 0; t < 50 && ShadowToast.getTextOfLatestToast() == null; t++) { Thread.sleep(100); idle(); }
        assertEquals(app.getString(R.string.abc_action_mode_done), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(f.exists());
    }

    /**
     * Sends the push broadcast with an action code and one extra, a String or a byte[]; any other
     * type fails the cast.
     */
    void push(int action, String key, Object v) {
        Intent i = new Intent("com.melrorel.modpe.jside.action.PUSH").putExtra("action", action);
        if (v instanceof String) i.putExtra(key, (String) v); else i.putExtra(key, (byte[]) v);
        app.sendBroadcast(i);
        idle();
    }

    @Test
    public void feedbackKeepsTextAndSendsWithPushId() throws Exception {
        // Code 10002 delivers the client id, which feedback later sends as "Push CID".
        push(10002, "clientid", "cid1");
        SettingActivity s = open();
        click(s, "feedback");
        android.support.v7.app.AlertDialog d = dialog();
        ((android.widget.EditText) d.findViewById(R.id.feedbackEditText)).setText("好用");
        ((android.widget.EditText) d.findViewById(R.id.feedbackEditText_)).setText("me@x.cn");
        // The text and the contact are joined by a newline into one entry of feedback.json, and
        // the dialog closes.
        d.getButton(-1).performClick();
        idle();
        assertFalse(d.isShowing());
        File f = new File(app.getFilesDir(), "pgyer/feedback.json");
        org.json.JSONObject sent = new org.json.JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getJSONObject(0);
        assertEquals("好用\nme@x.cn", sent.getString("text"));
        assertEquals("cid1", sent.getJSONObject("params").getString("Push CID"));
        // The contact is kept for the next dialog; empty text sends nothing, so the file still
        // holds one entry.
        click(s, "feedback");
        d = dialog();
        assertEquals("me@x.cn", text(d, R.id.feedbackEditText_));
        ((android.widget.EditText) d.findViewById(R.id.feedbackEditText)).setText("");
        d.getButton(-1).performClick();
        idle();
        assertEquals(1, new org.json.JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")).length());
    }

    @Test
    public void pushOpensAlgorithmOrAddressAsSet() throws Exception {
        // A 10001 payload of type 1 opens AlgorithmMessageActivity with the id, and type 2 opens
        // the address in WebActivity.
        push(10001, "payload", "{\"type\":1,\"id\":\"a1\"}".getBytes());
        Intent i = next();
        assertEquals(AlgorithmMessageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("a1", i.getStringExtra("id"));
        byte[] web = "{\"type\":2,\"address\":\"https://h/p\"}".getBytes();
        push(10001, "payload", web);
        assertEquals(WebActivity.class.getName(), next().getComponent().getClassName());
        // After the other_browser preference is clicked, a type 2 payload goes to an ACTION_VIEW
        // intent instead.
        click(open(), "other_browser");
        push(10001, "payload", web);
        i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://h/p", i.getDataString());
    }

    @Test
    public void pushRules() throws Exception {
        // A payload that is not JSON starts nothing.
        push(10001, "payload", "not json".getBytes());
        assertNull(next());
        // With checkActivities(true), an address nothing can open makes the start fail, and the
        // unknown error toast shows.
        shadowOf(app).checkActivities(true);
        push(10001, "payload", "{\"type\":2,\"address\":\"nothing:x\"}".getBytes());
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
    }
}
