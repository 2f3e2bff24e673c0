/*
 * Runs JavaScript through RunCodeActivity and checks its log view, its error reports, and the
 * call, eval, stack and debugger features reached from its menu. Script work finishes off the
 * test's call path, so every helper polls: idle runs the main looper and then sleeps 20 ms, and
 * await, awaitLog, dialog and stackRow each loop up to 1500 times until their condition holds. The
 * dialog helpers read ShadowDialog's latest dialog, so each step acts on whichever dialog opened
 * last. ModpkgTest reuses run, log and idle.
 */
package com.melrorel.modpe.jside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorel.modpe.jside.ui.EditorActivity;
import com.melrorel.modpe.jside.ui.RunCodeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Running a script: log, errors, call, eval, stack, debugger, and what a run gives scripts. */
@RunWith(RobolectricTestRunner.class)
public class RunScriptTest {
    /**
     * Builds and sets up any activity that has runProgressBar1, then waits until its run ends.
     */
    static Activity run(Class<? extends Activity> c, Intent i) throws Exception {
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        await(a);
        return a;
    }

    /**
     * The name "t.js" is the script name that later shows up in messages such as the debugger's
     * "at t.js:".
     */
    static RunCodeActivity run(String code) throws Exception {
        return (RunCodeActivity) run(RunCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RunCodeActivity.class).putExtra("code", code).putExtra("name", "t.js"));
    }

    /**
     * The sleep gives work on other threads time to post back before the next idle.
     */
    static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /** Until the progress bar is gone, with the log lines posted before. */
    static void await(Activity a) throws Exception {
        View bar = a.findViewById(R.id.runProgressBar1);
        // The first pass idles even if the bar is already gone, so a bar not yet shown cannot end
        // the wait early.
        for (int i = 0; i < 1500 && (i == 0 || bar.getVisibility() != View.GONE); i++) idle();
        idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    static String log(Activity a) {
        return ((TextView) a.findViewById(R.id.ocodeview1)).getText().toString();
    }

    /**
     * Polls until the log contains text or the passes run out, returning the log either way so
     * that the caller's assertion shows it.
     */
    static String awaitLog(Activity a, String text) throws Exception {
        for (int i = 0; i < 1500 && !log(a).contains(text); i++) idle();
        return log(a);
    }

    static AlertDialog dialog() throws Exception {
        // The idle sits in the loop's update, so the first check happens before any idling.
        for (int i = 0; i < 1500; i++, idle()) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) return (AlertDialog) d;
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Depth-first search for the first view of type c, the start view included; returns null if
     * there is none.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Presses the dialog's positive button and idles so that its handler runs.
     */
    static void ok(AlertDialog d) throws Exception {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void runPrintsToTheLog() throws Exception {
        assertEquals("hello 3\n", log(run("print('hello ' + (1 + 2));")));
    }

    @Test
    public void compileErrorIsLoggedWithKindAndLine() throws Exception {
        // A compile error reports its kind and the offending code.
        String log = log(run("var a = ;"));
        assertTrue(log, log.contains("错误类型：编译错误\n出错代码：var a = ;"));
    }

    @Test
    public void callRunsAGlobalFunctionByName() throws Exception {
        RunCodeActivity a = run("var g = 1; function f(x, y) { print(x + y); }");
        // Call asks for a function name and its arguments in a dialog.
        shadowOf(a).clickMenuItem(R.id.call);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.callEditText1)).setText("g");
        // g is a variable, not a function, so a toast appears and the dialog stays open.
        ok(d);
        assertEquals("找不到该函数", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.callEditText1)).setText("f");
        ((EditText) d.findViewById(R.id.callEditText2)).setText("1, 2");
        ok(d);
        await(a);
        assertEquals("3\n", log(a));
    }

    @Test
    public void evalRunsInTheSameScope() throws Exception {
        RunCodeActivity a = run("var x = 2;");
        // Eval sees the run's x, so x * 5 prints 10.
        assertEquals("10\n", eval(a, "print(x * 5)"));
    }

    /** Evaluates code through the eval menu and gives the log once the run ends. */
    static String eval(Activity a, String code) throws Exception {
        shadowOf(a).clickMenuItem(R.id.eval);
        AlertDialog d = dialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(code);
        ok(d);
        await(a);
        return log(a);
    }

    static List<String> rows(ListView l) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            r.add(((TextView) v.findViewById(R.id.stackitemTextView1)).getText() + " "
                    + ((TextView) v.findViewById(R.id.stackitemTextView2)).getText());
        }
        return r;
    }

    /** Once the stack dialog lists the row, clicks the row of id and gives its config list. */
    static ListView stackRow(String row, String id) throws Exception {
        for (int i = 0; i < 1500; i++, idle()) {
            ListView l = find(dialog().getWindow().getDecorView(), ListView.class);
            List<String> r = l == null ? new ArrayList<String>() : rows(l);
            if (!r.contains(row)) continue;
            // Only a row whose text starts with the id and a space is clicked, so "2" does not
            // match a row named "20".
            for (int j = 0; j < r.size(); j++) if (r.get(j).startsWith(id + " ")) l.performItemClick(null, j, 0);
            return find(dialog().getWindow().getDecorView(), ListView.class);
        }
        throw new AssertionError("no row " + row);
    }

    @Test
    public void stackListsStepsIntoAndDeletes() throws Exception {
        RunCodeActivity a = run("var n = 1; var o = {k: {}, 2: 7};");
        shadowOf(a).clickMenuItem(R.id.stack);
        // Item 0 of a row's config list enters the object, so o's own keys 2 and k are listed
        // next; item 1 on k deletes it once confirmed.
        stackRow("n 类型：number　可枚举：true\n值：1", "o").performItemClick(null, 0, 0);
        stackRow("2 类型：number　可枚举：true\n值：7", "2");
        stackRow("k 类型：object　可枚举：true\n值：[object Object]", "k").performItemClick(null, 1, 0);
        ok(dialog());
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("false\n", eval(a, "print('k' in o)"));
    }

    @Test
    public void debuggerStatementPausesUntilOk() throws Exception {
        // Built without await, because the run stops at the debugger statement with a dialog open.
        RunCodeActivity a = Robolectric.buildActivity(RunCodeActivity.class, new Intent()
                .putExtra("code", "print('a');\ndebugger;\nprint('b');").putExtra("name", "t.js")).setup().get();
        AlertDialog d = dialog();
        String m = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // The message gives the script position, and only the first print has run.
        assertTrue(m, m.contains("at t.js:"));
        assertEquals("a\n", log(a));
        // While the run is paused, call is refused with a wait toast.
        shadowOf(a).clickMenuItem(R.id.call);
        assertEquals("请等待运行结束", ShadowToast.getTextOfLatestToast());
        ok(d);
        await(a);
        assertEquals("a\nb\n", log(a));
    }

    @Test
    public void editorTemplateRunsCleanWithTheRunningActivity() throws Exception {
        // Creates an empty file, lets the editor fill in its template through the create menu and
        // a result, discards that started intent, then runs the file.
        File f = new File(Environment.getExternalStorageDirectory(), "new.js");
        f.createNewFile();
        EditorActivity e = Robolectric.buildActivity(EditorActivity.class, new Intent().setData(Uri.parse(f.getPath()))).setup().get();
        shadowOf(e).clickMenuItem(R.id.create);
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse(f.getPath())));
        shadowOf(e).getNextStartedActivity();
        shadowOf(e).clickMenuItem(R.id.run);
        Activity a = run(RunCodeActivity.class, shadowOf(e).getNextStartedActivity());
        // The template prints nothing when run; its newLevel prints "Hello world", and ctx is the
        // running activity, as hashCode shows.
        assertEquals("", log(a));
        assertEquals("Hello world\n" + a.hashCode() + "\n", eval(a, "newLevel(); print(ctx.hashCode())"));
    }

    @Test
    public void runOnUiThreadLandsOnTheRunsLooper() throws Exception {
        // Inside the script, the activity's main looper equals Looper.getMainLooper(), and
        // runOnUiThread runs on that same looper; awaitLog waits for the second line.
        RunCodeActivity a = run("var ctx = com.mojang.minecraftpe.MainActivity.currentMainActivity.get();\n"
                + "var l = ctx.getMainLooper(); print(l == android.os.Looper.getMainLooper());\n"
                + "ctx.runOnUiThread(function () { print(android.os.Looper.myLooper() == l); });");
        assertEquals("true\ntrue\n", awaitLog(a, "true\ntrue"));
    }

    @Test
    public void runsLooperEndsWithTheScreen() throws Exception {
        // Kept as a controller so that the activity can be destroyed later.
        ActivityController<RunCodeActivity> c = Robolectric.buildActivity(RunCodeActivity.class, new Intent().putExtra("name", "t.js")
                .putExtra("code", "print(com.mojang.minecraftpe.MainActivity.currentMainActivity.get().getMainLooper().getThread().getId());")).setup();
        // The script prints the id of the thread behind that looper, which is then looked up among
        // the live threads.
        long id = Long.parseLong(awaitLog(c.get(), "\n").trim());
        Thread looper = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getId() == id) looper = t;
        // Destroying the screen must end that thread within two seconds.
        c.pause().stop().destroy();
        looper.join(2000);
        assertFalse(looper.isAlive());
    }

    @Test
    public void scriptThreadErrorIsLogged() throws Exception {
        // An exception thrown in a thread the script starts is still logged, under a script-thread
        // header with the runtime error kind.
        RunCodeActivity a = run("new java.lang.Thread(new java.lang.Runnable({run: function () { throw 'boom'; }})).start();");
        String log = awaitLog(a, "boom");
        assertTrue(log, log.contains("错误发生在脚本线程\n错误类型：运行时错误"));
    }
}
