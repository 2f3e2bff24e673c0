/*
 * Robolectric tests for the algorithm list, detail and collection screens, run against a local
 * JSON file of records. Each test seeds algorithm.json under the app's files directory, starts
 * activities through start, which also drains the main looper, and drives them with clicks, menu
 * items and input dialogs. Assertions read the list through first, which joins the item count with
 * the first title, and read the toasts shown for refusals and edge cases.
 */
package com.melrorel.modpe.jside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorel.modpe.jside.ui.*;
import com.melrorel.modpe.jside.ui.dialog.InputDialog;
import com.melrorel.modpe.jside.util.algorithm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmTest {
    /**
     * Runs every task queued on the main looper, so posted list updates land before the
     * assertions.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Record i gets id "id"+i, a createdAt one second after record i-1, permission i % 4, and
     * recommend only when i is even. With n=45 the times run from 00:00:00 to 00:00:44.
     */
    static void seed(int n) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; i < n; i++)
            a.put(new JSONObject().put("objectId", "id" + i).put("createdAt", String.format("2020-01-01 00:%02d:%02d", i / 60, i % 60))
                .put("title", "算法" + i).put("author", "甲").put("introduce", "简介" + i).put("content", "var a = " + i + ";")
                .put("permission", i % 4).put("recommend", i % 2 == 0));
        File d = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob");
        d.mkdirs();
        Files.write(new File(d, "algorithm.json").toPath(), a.toString().getBytes("UTF-8"));
    }

    /**
     * setup drives the activity through create, start, resume and visible before the looper is
     * drained.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /**
     * For example, returns "20算法44" for a page of 20 whose first title is 算法44. It expects at
     * least one item in the list.
     */
    static String first(Activity a) {
        ListView l = a.findViewById(R.id.algolistListView1);
        return l.getCount() + ((algorithm) l.getItemAtPosition(0)).getTitle();
    }

    /**
     * Opens the menu item's InputDialog, types into the first child of the first child of its
     * custom view, and presses button -1, the positive button.
     */
    static void input(Activity a, int menu, String text) {
        shadowOf(a).clickMenuItem(menu);
        InputDialog d = (InputDialog) ShadowDialog.getLatestDialog();
        ((TextView) ((ViewGroup) ((ViewGroup) d.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0)).setText(text);
        d.getButton(-1).performClick();
        idle();
    }

    static Intent byId(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), AlgorithmMessageActivity.class).putExtra("id", id);
    }

    @Test
    public void listPagesNewestFirst() throws Exception {
        seed(45);
        AlgorithmActivity a = start(AlgorithmActivity.class, null);
        assertEquals("共 45 个算法", ((TextView) a.findViewById(R.id.algolistTextView)).getText().toString());
        // With 45 records, pages of 20 and newest first, page 1 starts at 算法44, page 2 at 算法24,
        // and page 3 holds the last 5 starting at 算法4.
        assertEquals("20算法44", first(a));
        a.findViewById(R.id.algolistFloatingActionButton1).performClick();
        idle();
        assertEquals("20算法24", first(a));
        a.findViewById(R.id.algolistFloatingActionButton1).performClick();
        idle();
        assertEquals("5算法4", first(a));
        a.findViewById(R.id.algolistFloatingActionButton1).performClick();
        idle();
        // Another click on the last page stays on it and only shows a toast.
        assertEquals("5算法4", first(a));
        assertEquals("已经是最后一页了", toast());
    }

    @Test
    public void pageUpJumpClampAndRecommend() throws Exception {
        seed(45);
        AlgorithmActivity a = start(AlgorithmActivity.class, null);
        shadowOf(a).clickMenuItem(R.id.pageup);
        assertEquals("已经是第一页了", toast());
        // Jumping to page 9 of 3 lands on page 3.
        input(a, R.id.pagejump, "9");
        assertEquals("5算法4", first(a));
        input(a, R.id.pagejump, "");
        assertEquals("请输入内容", toast());
        shadowOf(a).clickMenuItem(R.id.pageup);
        idle();
        assertEquals("20算法24", first(a));
        // The recommend filter keeps the 23 even records from 0 to 44, so page 1 runs from 44 down
        // to 6 and page 2 holds 4, 2 and 0.
        shadowOf(a).clickMenuItem(R.id.recommend);
        idle();
        assertEquals("20算法44", first(a));
        a.findViewById(R.id.algolistFloatingActionButton1).performClick();
        idle();
        assertEquals("3算法4", first(a));
        // A jump to 0 clamps to the first page and stays inside the recommended list.
        input(a, R.id.pagejump, "0");
        assertEquals("20算法44", first(a));
    }

    @Test
    public void searchFindAndOpeners() throws Exception {
        seed(45);
        AlgorithmActivity a = start(AlgorithmActivity.class, null);
        // The titles containing 算法1 are 算法1 and 算法10 to 算法19, 11 in all, with 算法19 first.
        input(a, R.id.search, "算法1");
        assertEquals("11算法19", first(a));
        // An empty search restores the full list.
        input(a, R.id.search, "");
        assertEquals("20算法44", first(a));
        // Discover opens the detail screen with the typed id passed through as is.
        input(a, R.id.discover, "id7");
        assertEquals("id7", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
        shadowOf(a).clickMenuItem(R.id.collection);
        assertEquals(AlgorithmCollectionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.comment);
        assertEquals(UploadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailFavouriteAndCollection() throws Exception {
        seed(3);
        AlgorithmActivity a = start(AlgorithmActivity.class, null);
        ((ListView) a.findViewById(R.id.algolistListView1)).performItemClick(null, 0, 0);
        AlgorithmMessageActivity m = start(AlgorithmMessageActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("作者：甲", ((TextView) m.findViewById(R.id.algomsgTextView1)).getText().toString());
        assertEquals("简介2", ((TextView) m.findViewById(R.id.algomsgTextView2)).getText().toString());
        TextView code = (TextView) m.findViewById(R.id.ocodeview1);
        assertEquals("var a = 2;", code.getText().toString());
        // The code view colours at least part of the first three characters, the var keyword.
        assertTrue(((Spanned) code.getText()).getSpans(0, 3, ForegroundColorSpan.class).length > 0);
        // Toolbar item id 1 is the favourite toggle, and its checked state follows each selection.
        MenuItem fav = m.getToolbar().getMenu().findItem(1);
        assertFalse(fav.isChecked());
        m.onOptionsItemSelected(fav);
        assertTrue(fav.isChecked());
        assertEquals("已收藏", toast());
        AlgorithmCollectionActivity c = start(AlgorithmCollectionActivity.class, null);
        assertEquals("已收藏 1 个算法", ((TextView) c.findViewById(R.id.algolistTextView)).getText().toString());
        assertEquals("1算法2", first(c));
        // The collection screen has no paging button.
        assertNull(c.findViewById(R.id.algolistFloatingActionButton1));
        m.onOptionsItemSelected(fav);
        assertEquals("已取消收藏", toast());
        assertEquals("已收藏 0 个算法", ((TextView) start(AlgorithmCollectionActivity.class, null).findViewById(R.id.algolistTextView)).getText().toString());
    }

    @Test
    public void menuFollowsPermission() throws Exception {
        seed(4);
        // For permissions 0 to 3, the copy and save items are enabled as: both, neither, copy
        // only, save only.
        String[] want = {"truetrue", "falsefalse", "truefalse", "falsetrue"};
        for (int i = 0; i < 4; i++) {
            Menu menu = start(AlgorithmMessageActivity.class, byId("id" + i)).getToolbar().getMenu();
            assertEquals(want[i], "" + menu.findItem(R.id.copyalgo).isEnabled() + menu.findItem(R.id.savealgo).isEnabled());
        }
    }

    @Test
    public void missingAlgorithmCloses() throws Exception {
        // An unknown id shows a toast and finishes the detail screen.
        seed(1);
        AlgorithmMessageActivity m = start(AlgorithmMessageActivity.class, byId("nope"));
        assertEquals("该算法不存在", toast());
        assertTrue(m.isFinishing());
    }

    @Test
    public void copyAndSaveUnderPermission() throws Exception {
        seed(2);
        AlgorithmMessageActivity m = start(AlgorithmMessageActivity.class, byId("id0"));
        ClipboardManager clip = (ClipboardManager) m.getSystemService("clipboard");
        shadowOf(m).clickMenuItem(R.id.copyid);
        assertEquals("id0", clip.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(m).clickMenuItem(R.id.copyalgo);
        assertEquals("var a = 0;", clip.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(m).clickMenuItem(R.id.savealgo);
        // Saving goes through CreateFileActivity for a result, and that result is fed back by hand
        // to complete the save.
        Intent save = shadowOf(m).getNextStartedActivityForResult().intent;
        CreateFileActivity c = start(CreateFileActivity.class, save);
        ((TextInputLayout) c.findViewById(R.id.cftil)).getEditText().setText("存");
        c.findViewById(R.id.createfileButton1).performClick();
        shadowOf(m).receiveResult(save, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("保存成功", toast());
        // The file is written to the external storage root under the typed name plus .js.
        assertEquals("var a = 0;", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "存.js").toPath()), "UTF-8"));
        AlgorithmMessageActivity n = start(AlgorithmMessageActivity.class, byId("id1"));
        shadowOf(n).clickMenuItem(R.id.copyalgo);
        assertEquals("作者不允许复制该代码", toast());
        // A refused copy leaves the earlier clip in place, and a refused save starts no activity.
        assertEquals("var a = 0;", clip.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(n).clickMenuItem(R.id.savealgo);
        assertEquals("作者不允许保存该代码", toast());
        assertNull(shadowOf(n).getNextStartedActivityForResult());
    }
}
