/*
 * Tests drive the tool screens under Robolectric and read their results back from the newest
 * dialog. The RegExp tester is filled in through its fields and check boxes, and its message
 * dialog is read. ModPESearch, started on a MainActivity, shows a category list; picking a
 * category opens a new list dialog of rows. Position 12 of that list opens the Java class
 * inspector instead, whose results arrive after a ProgressBarDialog and are polled by await. Every
 * helper reads state only after dialog() has idled the main looper.
 */
package com.melrorel.modpe.jside;

import static com.melrorel.modpe.jside.RunScriptTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorel.modpe.jside.ui.MainActivity;
import com.melrorel.modpe.jside.ui.RegExpDebugActivity;
import com.melrorel.modpe.jside.ui.dialog.ProgressBarDialog;
import com.melrorel.modpe.jside.util.ModPESearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tools: the RegExp tester, the ModPE search with its data files, the Java class inspector. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private static AlertDialog dialog() {
        // Dialogs shown through posted work appear only once the main looper runs, so without this
        // idle the previous dialog would be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static ListView list(Dialog d) {
        return find(d.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Takes the row straight from the adapter rather than from laid-out children, so a row is
     * reachable whether or not it has been drawn.
     */
    private static View row(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l);
    }

    private static void click(ListView l, int pos) {
        // The click carries no row view, only the position and the adapter's id for it.
        l.performItemClick(null, pos, l.getItemIdAtPosition(pos));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Flags g, i and m map to the three check boxes in that order; the result is the text of the
     * message dialog the button opens.
     */
    private String regexp(String reg, String text, boolean g, boolean i, boolean m) {
        RegExpDebugActivity a = Robolectric.buildActivity(RegExpDebugActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.regexp_debugEditText1)).setText(reg);
        ((EditText) a.findViewById(R.id.regexp_debugEditText2)).setText(text);
        ((CheckBox) a.findViewById(R.id.regexp_debugCheckBox1)).setChecked(g);
        ((CheckBox) a.findViewById(R.id.regexp_debugCheckBox2)).setChecked(i);
        ((CheckBox) a.findViewById(R.id.regexp_debugCheckBox3)).setChecked(m);
        a.findViewById(R.id.regexp_debugButton).performClick();
        return text(dialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void regexpShowsEveryMatchWithItsPosition() {
        // With g set, both matches are listed: "a1" at index 0 and "a2" at index 3.
        assertEquals("共 2 处匹配：\n位置 0：a1\n位置 3：a2", regexp("a\\d", "a1 a2", true, false, false));
    }

    @Test
    public void regexpFlagsAndAnInvalidPattern() {
        // Without g, only the first match is reported.
        assertEquals("共 1 处匹配：\n位置 0：a1", regexp("a\\d", "a1 a2", false, false, false));
        // i alone lets "B" match "b", but without m the "^" anchors only at index 0, where "a"
        // stands.
        assertEquals("没有匹配", regexp("^B", "a\nb", false, true, false));
        // With m, "^" also anchors after the newline, so "b" at index 2 matches.
        assertEquals("共 1 处匹配：\n位置 2：b", regexp("^B", "a\nb", false, true, true));
        // The unbalanced "(" makes the pattern fail to compile, and the message begins with the
        // error prefix.
        assertTrue(regexp("a(", "a", false, false, false).startsWith("表达式有误："));
    }

    private static MainActivity search() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ModPESearch.start(a);
        return a;
    }

    @Test
    public void searchCategoryShowsRowsAndCopiesArg2() {
        MainActivity a = search();
        ListView funcs = list(dialog());
        // Row 7 of the category list is the dimension category.
        assertEquals("维度", text(row(funcs, 7), android.R.id.text1));
        click(funcs, 7);
        ListView rows = list(dialog());
        View nether = row(rows, 1);
        assertEquals("DimensionId.NETHER", text(nether, R.id.searchTextView1));
        assertEquals("下界，值 1", text(nether, R.id.searchTextView2));
        // Clicking a row copies its first text to the clipboard and confirms with a toast.
        click(rows, 1);
        assertEquals("DimensionId.NETHER", ((ClipboardManager) a.getSystemService(a.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // every category id opens its own data file
        for (int i = 0; i < 12; i++) {
            // funcs is still the first list, so each pass clicks one of categories 0 to 11 from
            // it; each click must open a fresh dialog whose list has more than two rows.
            Dialog before = dialog();
            click(funcs, i);
            assertNotSame(before, dialog());
            assertTrue(list(dialog()).getCount() > 2);
        }
    }

    @Test
    public void colorRowsTakeTheirColourFromOnView() {
        search();
        click(list(dialog()), 0);
        ListView rows = list(dialog());
        // In the colour category, row 12 is red and row 0 is black. Each row's background takes
        // its colour, and its text is drawn dark on the light red and white on the black.
        View red = row(rows, 12), black = row(rows, 0);
        assertEquals("ChatColor.RED", text(red, R.id.searchTextView1));
        assertEquals(0xFFFF5555, ((ColorDrawable) red.getBackground()).getColor());
        assertEquals(0xFF212121, ((TextView) red.findViewById(R.id.searchTextView1)).getCurrentTextColor());
        assertEquals(0xFF000000, ((ColorDrawable) black.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) black.findViewById(R.id.searchTextView1)).getCurrentTextColor());
    }

    /** Types a name into the inspector's InputDialog and presses its positive button. */
    private static AlertDialog inspect(AlertDialog input, String name) {
        find(input.getWindow().getDecorView(), EditText.class).setText(name);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog();
    }

    private static AlertDialog await(Dialog before) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all. dialog() idles the
        // looper on each round, so a result posted from background work gets shown. The loop skips
        // both the old dialog and the progress dialog.
        for (int i = 0; i < 500; i++) {
            Dialog d = dialog();
            if (d != before && !(d instanceof ProgressBarDialog)) return (AlertDialog) d;
            Thread.sleep(10);
        }
        // Reached only when no result dialog has appeared in time.
        throw new AssertionError("no result");
    }

    private static AlertDialog inspector() {
        search();
        // Position 12 of the category list opens the inspector's name input dialog.
        click(list(dialog()), 12);
        return dialog();
    }

    @Test
    public void javaClassShowsAClassInfo() throws Exception {
        AlertDialog actions = inspect(inspector(), "java.lang.String");
        // Action 0 shows the class summary: kind, superclass, interfaces, inheritance chain and
        // inner classes.
        click(list(actions), 0);
        String info = text(await(actions).getWindow().getDecorView(), android.R.id.message);
        assertTrue(info, info.startsWith("类\n\n父类：java.lang.Object\n\n实现的接口：\njava.io.Serializable\n"));
        assertTrue(info, info.contains("继承链：\njava.lang.String <\njava.lang.Object\n\n内部类：\n无"));
    }

    @Test
    public void javaClassTakesANestedNameAndKeepsTheDialogOnAnUnknownOne() throws Exception {
        AlertDialog input = inspector();
        // An unknown name opens no new dialog, so the latest dialog is still the input one, and it
        // stays showing.
        assertSame(input, inspect(input, "java.util.Nope"));
        assertTrue(input.isShowing());
        assertEquals("找不到类：java.util.Nope", ShadowToast.getTextOfLatestToast());
        // The dotted nested name is accepted, and the rows show it in its binary form with "$".
        AlertDialog actions = inspect(input, "java.util.AbstractMap.SimpleEntry");
        assertFalse(input.isShowing());
        click(list(actions), 1);
        ListView ctors = list(await(actions));
        // Action 1 lists constructors; AbstractMap.SimpleEntry has two public ones, (K, V) and
        // (Map.Entry).
        assertEquals(2, ctors.getCount());
        assertTrue(text(row(ctors, 0), android.R.id.text1).startsWith("public java.util.AbstractMap$SimpleEntry("));
    }
}
