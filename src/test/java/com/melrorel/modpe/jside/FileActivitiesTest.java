/*
 * Robolectric tests for CreateFileActivity and ChooseFileActivity in the emulated external storage
 * root. create opens the create screen asking for js files, and ok types a name and presses the
 * confirm button. The tests then check the result code, the result data and the files on disk.
 */
package com.melrorel.modpe.jside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.*;
import com.melrorel.modpe.jside.ui.*;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FileActivitiesTest {
    File dir = Environment.getExternalStorageDirectory();
    CreateFileActivity ca;
    TextInputLayout name;

    void create() {
        ca = Robolectric.buildActivity(CreateFileActivity.class, new Intent().putExtra("end", "js")).setup().get();
        name = (TextInputLayout) ca.findViewById(R.id.cftil);
    }

    void ok(String s) {
        name.getEditText().setText(s);
        ca.findViewById(R.id.createfileButton1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void newFileNamedInAFolder() {
        new File(dir, "sub").mkdirs();
        create();
        ListView list = (ListView) ca.findViewById(R.id.createfileListView1);
        // Position 1 is the sub folder, and clicking it makes it the current folder shown in the
        // path text.
        shadowOf(list).performItemClick(1);
        assertEquals(new File(dir, "sub").getPath(), ((TextView) ca.findViewById(R.id.createfileTextView1)).getText().toString());
        // The characters < > : ? are dropped and .js is appended, giving sub/abc.js with result
        // code 1 and the file created.
        ok("a<b>:c?");
        assertEquals(1, shadowOf(ca).getResultCode());
        assertEquals(new File(dir, "sub/abc.js").getPath(), shadowOf(ca).getResultIntent().getData().getPath());
        assertTrue(new File(dir, "sub/abc.js").exists());
    }

    @Test public void folderThatCannotBeListedIsShownAsTheCurrentOne() {
        File sub = new File(dir, "sub");
        sub.mkdirs();
        create();
        // The folder is removed after the list is built, yet clicking it still makes it the
        // current folder.
        sub.delete();
        shadowOf((ListView) ca.findViewById(R.id.createfileListView1)).performItemClick(1);
        assertEquals(sub.getPath(), ((TextView) ca.findViewById(R.id.createfileTextView1)).getText().toString());
    }

    @Test public void badNamesShowTheErrorAndKeptExtension() {
        create();
        // An empty name sets the error text on the input layout.
        ok("");
        assertEquals("文件名错误", name.getError());
        // A name that is only the extension does not finish the screen.
        ok(".js");
        assertFalse(ca.isFinishing());
        // An ending that differs only in case counts as the extension, so the file is created as
        // b.JS.
        ok("b.JS");
        assertTrue(new File(dir, "b.JS").exists());
    }

    @Test public void existingFileIsReplacedOnlyAfterOk() throws Exception {
        File f = new File(dir, "n.js");
        try (FileWriter w = new FileWriter(f)) { w.write("old"); }
        create();
        // An existing n.js first raises a dialog. The 3-byte file stays as it is until the
        // positive button, which empties it to 0 bytes and returns its path.
        ok("n");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(3, f.length());
        assertFalse(ca.isFinishing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ca.isFinishing());
        assertEquals(0, f.length());
        assertEquals(f.getPath(), shadowOf(ca).getResultIntent().getData().getPath());
    }

    @Test public void chooseListsFoldersAndAskedEndings() throws Exception {
        new File(dir, "d").mkdirs();
        for (String n : new String[]{"x.js", "y.MODPKG", "z.txt"}) new File(dir, n).createNewFile();
        ChooseFileActivity a = Robolectric.buildActivity(ChooseFileActivity.class,
            new Intent().putExtra("ends", new String[]{"js", "modpkg"})).setup().get();
        ListView list = (ListView) a.findViewById(R.id.choosefileListView1);
        assertEquals(4, list.getCount());
        assertNull(list.getItemAtPosition(0));
        assertEquals("d", ((File) list.getItemAtPosition(1)).getName());
        shadowOf(list).performItemClick(2);
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(new File(dir, "x.js").getPath(), shadowOf(a).getResultIntent().getData().getPath());

        a = Robolectric.buildActivity(ChooseFileActivity.class,
            new Intent().putExtra("ends", new String[]{"js"})).setup().get();
        // Finishing without a pick gives result code 0 and a result intent with no data.
        a.finish();
        assertEquals(0, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent().getData());
    }
}
