/*
 * Robolectric tests for EditorActivity and the plain CodeEditViewUtil editor, working on real
 * files in emulated external storage. A file is opened through a view intent whose data is its
 * path, and further files reach the same activity through newIntent, each becoming a tab in a
 * spinner. The editor posts work back later, so each step is followed by settle. Views are found
 * by type, or by the text of on-screen keys, rather than by id.
 */
package com.melrorel.modpe.jside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.melrorel.modpe.jside.ui.*;
import com.melrorel.modpe.jside.util.CodeEditViewUtil;
import com.melrorel.modpe.jside.view.CodeView;
import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    File dir = Environment.getExternalStorageDirectory();
    ActivityController<EditorActivity> c;
    EditorActivity a;

    /**
     * Only the last controller is torn down here, so tests that open a second editor destroy the
     * first one themselves.
     */
    @After public void tearDown() { if (c != null) c.pause().stop().destroy(); }

    /**
     * Six rounds of a 50 ms sleep and a main-looper drain give work done on other threads time to
     * post its result.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 6; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
    }

    File write(String name, String text) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    static String read(File f) throws IOException { return new String(Files.readAllBytes(f.toPath())); }

    static Intent view(File f) { return new Intent(Intent.ACTION_VIEW, Uri.parse(f.getPath())); }

    void open(File f) throws Exception {
        c = Robolectric.buildActivity(EditorActivity.class, view(f)).setup();
        a = c.get();
        settle();
    }

    void menu(int id) throws Exception { a.onOptionsItemSelected(new RoboMenuItem(id)); settle(); }

    CodeView code() { return (CodeView) find(a.getWindow().getDecorView(), CodeView.class); }

    Spinner tabs() { return (Spinner) find(a.getWindow().getDecorView(), Spinner.class); }

    /**
     * Depth-first search for the first shown view of the given type, so views that are not shown
     * are skipped.
     */
    static View find(View v, Class<?> k) {
        if (k.isInstance(v) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), k);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Clicks the first view whose text contains k, such as a key on the symbol bar.
     */
    void key(String k) throws Exception {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, k, View.FIND_VIEWS_WITH_TEXT);
        out.get(0).performClick();
        settle();
    }

    @Test public void openEditAndSave() throws Exception {
        File f = write("a.js", "go();");
        open(f);
        assertEquals("go();", code().getText().toString());
        code().setSelection(0);
        // With the cursor at 0, the tab key inserts two spaces, giving "  go();".
        key("↹");
        menu(R.id.save);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals("  go();", read(f));
        // Turning the file into a directory makes the next save fail, and the toast names the
        // path.
        f.delete();
        f.mkdir();
        menu(R.id.save);
        assertEquals("保存失败：" + f.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test public void newFileOpensWithTemplateInANewTab() throws Exception {
        open(write("a.js", "first();"));
        menu(R.id.create);
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals("js", create.getStringExtra(CreateFileActivity.END));
        File n = write("n.js", "");
        // The result makes the editor start a new intent, which is replayed into the running
        // activity through newIntent.
        shadowOf(a).receiveResult(create, CreateFileActivity.RESULT_OK, new Intent().setData(Uri.parse(n.getPath())));
        c.newIntent(shadowOf(a).getNextStartedActivity());
        settle();
        // A new empty file is filled with a template that holds a newLevel function.
        assertTrue(code().getText().toString().contains("function newLevel() {\n  print(\"Hello world\");\n}"));
        assertEquals(2, tabs().getCount());
        tabs().setSelection(0);
        settle();
        assertEquals("first();", code().getText().toString());
    }

    @Test public void closeSavesTheTabAndTheLastLeaves() throws Exception {
        open(write("a.js", "a();"));
        File b = write("b.js", "b();");
        c.newIntent(view(b));
        settle();
        code().setText("b2();");
        // Closing a tab saves its edits first and then shows the remaining tab. Closing the last
        // tab finishes the activity.
        menu(R.id.close);
        assertEquals("b2();", read(b));
        assertEquals("a();", code().getText().toString());
        assertEquals(1, tabs().getCount());
        assertFalse(a.isFinishing());
        menu(R.id.close);
        assertTrue(a.isFinishing());
    }

    @Test public void plainEditorCountsEveryLineAndKeepsTypingOverAStaleHighlight() throws Exception {
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        LinearLayout parent = new LinearLayout(host);
        host.setContentView(parent);
        CodeEditViewUtil u = new CodeEditViewUtil(host, parent);
        // Three levels below the util's root sits the frame that holds the EditText at child 0 and
        // the line-number gutter at child 1.
        ViewGroup frame = (ViewGroup) ((ViewGroup) ((ViewGroup) parent.getChildAt(0)).getChildAt(0)).getChildAt(0);
        TextView gutter = (TextView) frame.getChildAt(1);
        // A CR LF pair counts as one line break, giving two numbered lines.
        u.setText("a\r\nb");
        settle();
        assertEquals("1.\n2.\n", gutter.getText().toString());
        // A trailing newline adds an empty second line, and that line is numbered too.
        u.setText("a\n");
        settle();
        assertEquals("1.\n2.\n", gutter.getText().toString());

        // Waits up to 2 s for a task to appear on the main looper, then types before that task
        // runs. The typed b must survive the late highlight.
        u.setText("var a");
        shadowOf(Looper.getMainLooper()).idle();
        // the highlight of "var a" is posted; typing goes on before it runs
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        ((EditText) frame.getChildAt(0)).getText().append("b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("var ab", u.getCode());
    }

    /**
     * The zip holds an empty images/a.png entry, then the given entry containing "mod();".
     */
    File pkg(String name, String entry) throws IOException {
        File f = new File(dir, name);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry("images/a.png"));
            z.putNextEntry(new ZipEntry(entry));
            z.write("mod();".getBytes());
        }
        return f;
    }

    /**
     * A package with script/main.js is shown in the editor and also written out as p.js beside it.
     */
    @Test public void modpkgIsUnpackedBesideIt() throws Exception {
        open(pkg("p.modpkg", "script/main.js"));
        assertEquals("mod();", code().getText().toString());
        assertEquals("mod();", read(new File(dir, "p.js")));
    }

    @Test public void modpkgWithJsBesideOrWithoutScriptIsNotOpened() throws Exception {
        // An existing p.js blocks unpacking: the editor shows a toast, finishes, and leaves the
        // file unchanged.
        write("p.js", "mine();");
        open(pkg("p.modpkg", "script/main.js"));
        assertEquals("同名的 js 文件已存在，请直接打开它", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("mine();", read(new File(dir, "p.js")));
        c.pause().stop().destroy();
        // A package without a script entry also finishes the editor and writes no q.js.
        open(pkg("q.modpkg", "readme.txt"));
        assertEquals("该 Modpkg 中没有脚本", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertFalse(new File(dir, "q.js").exists());
    }

    @Test public void checkShowsTheSyntaxError() throws Exception {
        open(write("a.js", "var ok = 1;\nvar x = ;"));
        menu(R.id.check);
        TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message names the file and line as a.js#2 and ends with the line number and the
        // failing source line.
        assertTrue(msg.getText().toString().matches("(?s).*a\\.js#2.*行：2\nvar x = ;"));
    }

    @Test public void todoAndUntodoEverySelectedLine() throws Exception {
        String text = "a();\n  b();\nc();\n\n";
        open(write("a.js", text));
        // A selection from 9 back to 2 touches the first two lines, so only those two get the //
        // prefix.
        code().setSelection(9, 2);
        menu(R.id.todo);
        assertEquals("//a();\n//  b();\nc();\n\n", code().getText().toString());
        code().setSelection(0, code().length());
        // Untodo over the whole text removes exactly those prefixes and keeps the blank lines.
        menu(R.id.untodo);
        assertEquals(text, code().getText().toString());
    }

    @Test public void readOnlyIgnoresKeysAndANewEditorEdits() throws Exception {
        open(write("a.js", "x"));
        RoboMenuItem item = new RoboMenuItem(R.id.editing);
        // Toggling editing disables the code view and switches the item's icon to ic_eye, after
        // which keys change nothing.
        a.onOptionsItemSelected(item);
        assertFalse(code().isEnabled());
        assertEquals(R.drawable.ic_eye, shadowOf(item.getIcon()).getCreatedFromResId());
        key(";");
        assertEquals("x", code().getText().toString());
        c.pause().stop().destroy();
        // A freshly opened editor is editable again, and the key inserts at the cursor start.
        open(new File(dir, "a.js"));
        key(";");
        assertEquals(";x", code().getText().toString());
    }

    @Test public void alwaysCheckShowsTheErrorWhileTyping() throws Exception {
        // With editor_always_check on, the error line appears without using the check menu and
        // hides once the code parses.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putBoolean("editor_always_check", true).commit();
        open(write("a.js", "var x = ;"));
        TextView err = (TextView) a.findViewById(R.id.editorTextView1);
        for (int i = 0; i < 30 && err.getVisibility() != View.VISIBLE; i++) settle();
        assertEquals(View.VISIBLE, err.getVisibility());
        assertTrue(err.getText().toString().startsWith("syntax error"));
        code().setText("var x = 1;");
        for (int i = 0; i < 30 && err.getVisibility() != View.GONE; i++) settle();
        assertEquals(View.GONE, err.getVisibility());
    }

    @Test public void debuggerAndRun() throws Exception {
        open(write("a.js", "f();"));
        code().setSelection(0);
        // Debugger inserts "debugger;" at the cursor. Run passes the text and the file name to
        // RunCodeActivity.
        menu(R.id.debugger);
        assertEquals("debugger;f();", code().getText().toString());
        menu(R.id.run);
        Intent run = shadowOf(a).getNextStartedActivity();
        assertEquals(RunCodeActivity.class.getName(), run.getComponent().getClassName());
        assertEquals("debugger;f();", run.getStringExtra("code"));
        assertEquals("a.js", run.getStringExtra("name"));
        // With run_debugger off, the debugger item only shows a toast.
        android.preference.PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("run_debugger", false).commit();
        menu(R.id.debugger);
        assertEquals("调试器未开启，请在设置中开启", ShadowToast.getTextOfLatestToast());
    }
}
