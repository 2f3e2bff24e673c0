/*
 * Tests the algorithm upload flow of UploadActivity. The first launch shows a notice whose button
 * finishes it and starts a second UploadActivity, which holds the form. upload() sets the code,
 * presses the upload menu item, and waits for the next toast. The form is checked in order: the
 * three text fields first, then code length, then syntax. A successful upload is read back from
 * files/bmob/algorithm.json.
 */
package com.melrorel.modpe.jside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrorel.modpe.jside.ui.UploadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    UploadActivity u;

    String upload(String code) throws Exception {
        ((TextView) u.findViewById(R.id.ocodeview1)).setText(code);
        // The toast count before the click lets the loop tell a new toast from an old one.
        int n = ShadowToast.shownToastCount();
        shadowOf(u).clickMenuItem(R.id.upload);
        // Idles the main looper every 20 ms until a new toast shows or 30 seconds pass; the cloud
        // answer is posted to the main looper, so it only runs while the looper is idled.
        for (long end = System.currentTimeMillis() + 30000; ShadowToast.shownToastCount() == n && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    void set(int id, String text) {
        ((TextView) u.findViewById(id)).setText(text);
    }

    @Test
    public void noticeThenFormChecksAndUploads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UploadActivity notice = Robolectric.buildActivity(UploadActivity.class).setup().get();
        notice.findViewById(R.id.algo_uploadButton).performClick();
        assertTrue(notice.isFinishing());
        // The form activity is built from the intent the notice started.
        u = Robolectric.buildActivity(UploadActivity.class, shadowOf(notice).getNextStartedActivity()).setup().get();
        set(R.id.algo_upload_contentEditText1, "标题");
        set(R.id.algo_upload_contentEditText2, "乙");
        // The introduction field is still empty, so the form check fails before the code is looked
        // at.
        assertEquals("请填写标题、作者和简介", upload("var a = 1;"));
        set(R.id.algo_upload_contentEditText3, "简介");
        assertEquals("代码太短了", upload("var a;"));
        assertEquals("代码有语法错误，无法上传", upload("var a = ;;;;"));
        ((CheckBox) u.findViewById(R.id.algo_upload_contentCheckBox1)).setChecked(false);
        // With the check box cleared, the stored permission is 3, as the last assertion expects.
        assertEquals("上传成功", upload("var a = 1;"));
        assertTrue(u.isFinishing());
        // Reads the first row back from the JSON table file that the upload appended to.
        JSONObject row = new JSONArray(new String(Files.readAllBytes(new File(app.getFilesDir(), "bmob/algorithm.json").toPath()), "UTF-8")).getJSONObject(0);
        assertEquals("标题乙简介var a = 1;3", row.getString("title") + row.getString("author") + row.getString("introduce") + row.getString("content") + row.getInt("permission"));
    }
}
