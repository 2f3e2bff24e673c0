/*
 * Covers .modpkg packages, which are zip files. zip writes one to external storage, the run test
 * opens one through RunModpkgActivity, and create drives ModpkgCreateActivity through its three
 * file choices. RunScriptTest's run, log and idle are reused, so a run is awaited until its
 * progress bar hides. The create screen's CircularProgressButton ends at 100 on success and -1 on
 * refusal, and create polls for either value.
 */
package com.melrorel.modpe.jside;

import static com.melrorel.modpe.jside.RunScriptTest.idle;
import static com.melrorel.modpe.jside.RunScriptTest.log;
import static com.melrorel.modpe.jside.RunScriptTest.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dd.CircularProgressButton;
import com.melrorel.modpe.jside.ui.MainApplication;
import com.melrorel.modpe.jside.ui.ModpkgCreateActivity;
import com.melrorel.modpe.jside.ui.RunModpkgActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** .modpkg packages: create one from a base zip and a script, run one. */
@RunWith(RobolectricTestRunner.class)
public class ModpkgTest {
    /**
     * Writes a zip to external storage from name and content pairs: even indices are entry names
     * and odd ones their UTF-8 text, so zip("b.zip", "x", "1") holds one entry and an odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    static File zip(String name, String... entries) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry(entries[i]));
                z.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        return f;
    }

    @Test
    public void packageScriptRunsAndReadsItsFiles() throws Exception {
        // The script sits at script/main.js, reads images/a.txt two ways, and on its third line
        // calls an undefined x.
        File pkg = zip("demo.modpkg", "images/a.txt", "hi", "script/main.js",
                "print(new java.lang.String(ModPE.getBytesFromTexturePack('images/a.txt')));\n"
                + "print(ModPE.openInputStreamFromTexturePack('images/a.txt').read() + ' ' + ModPE.getBytesFromTexturePack('b'));\nx();");
        String log = log(run(RunModpkgActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(pkg))));
        // Texture pack reads come from inside the package: the bytes of "hi", a first byte of 104
        // ('h'), and null for the missing entry "b".
        assertTrue(log, log.startsWith("hi\n104 null\n"));
        assertTrue(log, log.contains("运行时错误") && log.contains("demo.modpkg:3"));
        // A package path that does not exist fails at startup with the initialization error kind.
        log = log(run(RunModpkgActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("/none.modpkg"))));
        assertTrue(log, log.contains("错误类型：初始化错误"));
    }

    /** Clicks the view, then answers the screen it opened with the file. */
    static Intent choose(ModpkgCreateActivity c, int view, File f) {
        // The screen's started intent is answered with the file path as its data, the way the
        // chooser would answer it.
        c.findViewById(view).performClick();
        Intent started = shadowOf(c).getNextStartedActivity();
        shadowOf(c).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse(f.getPath())));
        return started;
    }

    /** Chooses the base zip, a script and the target; the button's final progress. */
    static int create(ModpkgCreateActivity c, File base, File target) throws Exception {
        // The script file is rewritten on each call with the same one-line body.
        File js = new File(Environment.getExternalStorageDirectory(), "s.js");
        Files.write(js.toPath(), "print(1)".getBytes());
        choose(c, R.id.modpkg_createButton1, base);
        choose(c, R.id.modpkg_createButton2, js);
        // The third choice picks the output target and asks for the end "modpkg".
        assertEquals("modpkg", choose(c, R.id.modpkgCircularProgressButton, target).getStringExtra("end"));
        CircularProgressButton b = (CircularProgressButton) c.findViewById(R.id.modpkgCircularProgressButton);
        // Idles up to 1500 times, each pass sleeping 20 ms inside idle, until the progress settles
        // on 100 or -1.
        for (int i = 0; i < 1500 && b.getProgress() != 100 && b.getProgress() != -1; i++) idle();
        return b.getProgress();
    }

    @Test
    public void createPacksTheBaseZipAndTheScript() throws Exception {
        File out = new File(Environment.getExternalStorageDirectory(), "out.modpkg");
        ModpkgCreateActivity c = Robolectric.buildActivity(ModpkgCreateActivity.class).setup().get();
        // The output keeps the base zip's entries and adds the chosen script as
        // script/ScriptApplication.js.
        assertEquals(100, create(c, zip("base.zip", "images/a.txt", "hi"), out));
        ZipFile z = new ZipFile(out);
        assertEquals("hi", MainApplication.readStream(z.getInputStream(z.getEntry("images/a.txt"))));
        assertEquals("print(1)", MainApplication.readStream(z.getInputStream(z.getEntry("script/ScriptApplication.js"))));
    }

    @Test
    public void nilChoiceOrBaseWithScriptIsRefused() throws Exception {
        ModpkgCreateActivity c = Robolectric.buildActivity(ModpkgCreateActivity.class).setup().get();
        CircularProgressButton b = (CircularProgressButton) c.findViewById(R.id.modpkgCircularProgressButton);
        // Pressing create before any choice fails at once and opens no chooser.
        b.performClick();
        assertEquals(-1, b.getProgress());
        assertNull(shadowOf(c).getNextStartedActivity());
        File out = new File(Environment.getExternalStorageDirectory(), "bad.modpkg");
        // A base zip that already holds an entry under script/ is refused, and no output file is
        // left behind.
        assertEquals(-1, create(c, zip("bad.zip", "script/x.js", "x"), out));
        assertFalse(out.exists());
    }
}
