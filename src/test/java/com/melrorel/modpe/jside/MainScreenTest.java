/*
 * Exercises the app's entry screens under Robolectric: the splash leads to MainActivity, whose
 * Indication tab strip and ViewPager show three ListView pages whose rows start other activities.
 * Each check follows the same path: click a view or a row, idle the main looper, then read the
 * next started intent from the activity's shadow. Results are fed back with receiveResult to reach
 * the editor. The menu and web screens are driven through their buttons, menu items and back
 * presses.
 */
package com.melrorel.modpe.jside;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.melrorel.modpe.jside.ui.AlgorithmActivity;
import com.melrorel.modpe.jside.ui.ChooseFileActivity;
import com.melrorel.modpe.jside.ui.CreateFileActivity;
import com.melrorel.modpe.jside.ui.EditorActivity;
import com.melrorel.modpe.jside.ui.MainActivity;
import com.melrorel.modpe.jside.ui.ModpkgCreateActivity;
import com.melrorel.modpe.jside.ui.NewMainMenuActivity;
import com.melrorel.modpe.jside.ui.RegExpDebugActivity;
import com.melrorel.modpe.jside.ui.SettingActivity;
import com.melrorel.modpe.jside.ui.SplashActivity;
import com.melrorel.modpe.jside.ui.TeachListActivity;
import com.melrorel.modpe.jside.ui.WebActivity;
import com.melrorel.modpe.jside.view.Indication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Runs the main looper's due tasks so that posted clicks and page changes take effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashOpensMainAfterFiveSecondsOrOnTouch() {
        // The splash waits five seconds: after four, nothing has started; after the fifth,
        // MainActivity starts and the splash finishes.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity touched = Robolectric.setupActivity(SplashActivity.class);
        long t = SystemClock.uptimeMillis();
        // A touch ends the wait at once; a single ACTION_UP at (10, 10) is enough.
        touched.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(MainActivity.class.getName(), shadowOf(touched).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the tab at index tab inside the strip's first child, idles, checks that the pager
     * followed, and returns that page's ListView through its FragmentPagerAdapter tag.
     */
    private static ListView page(MainActivity main, int tab) {
        Indication strip = (Indication) main.findViewById(R.id.mainIndication1);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(tab).performClick();
        idle();
        assertEquals(tab, ((android.support.v4.view.ViewPager) main.findViewById(R.id.mainViewPager1)).getCurrentItem());
        return (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainViewPager1 + ":" + tab).getView();
    }

    /**
     * Clicks the row at that position, idles, and returns the intent it started, or null if it
     * started none.
     */
    private static Intent clickRow(MainActivity main, ListView list, int row) {
        list.performItemClick(null, row, row);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachTabRoutesItsRows() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        Indication strip = (Indication) main.findViewById(R.id.mainIndication1);
        // MainActivity opens on tab 1, whose tag is "编写".
        assertEquals(1, strip.getPosition());
        assertEquals("编写", strip.getPositionTag());

        ListView write = page(main, 1);
        // Row 0 creates a file with end "js"; row 1 chooses a file with either of the two listed
        // ends.
        Intent create = clickRow(main, write, 0);
        assertEquals(CreateFileActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("js", create.getStringExtra("end"));
        Intent choose = clickRow(main, write, 1);
        assertEquals(ChooseFileActivity.class.getName(), choose.getComponent().getClassName());
        assertArrayEquals(new String[]{"js", "modpkg"}, choose.getStringArrayExtra("ends"));

        ListView lessons = page(main, 0);
        // The lessons page holds four rows.
        assertEquals(4, lessons.getCount());
        // a row reused from the write list, whose items have no demo, shows a lesson's demo
        View row = lessons.getAdapter().getView(0, write.getAdapter().getView(0, null, write), lessons);
        assertEquals(View.VISIBLE, row.findViewById(R.id.teachitemTextView3).getVisibility());
        // Lesson row 2 opens the tab list at that same index through "current".
        Intent teach = clickRow(main, lessons, 2);
        assertEquals(TeachListActivity.class.getName(), teach.getComponent().getClassName());
        assertEquals(2, teach.getIntExtra("current", -1));

        // hot before new before the rest, each row routed by its id
        ListView more = page(main, 2);
        // Changing the page also moves the strip's position.
        assertEquals(2, strip.getPosition());
        // The first three rows of this page each start their own screen.
        assertEquals(AlgorithmActivity.class.getName(), clickRow(main, more, 0).getComponent().getClassName());
        assertEquals(ModpkgCreateActivity.class.getName(), clickRow(main, more, 1).getComponent().getClassName());
        assertEquals(RegExpDebugActivity.class.getName(), clickRow(main, more, 2).getComponent().getClassName());
        // Row 3 starts no activity and shows a dialog instead.
        assertNull(clickRow(main, more, 3));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsAfterARemovedOneAreTappedByTheirNewIndex() {
        // A bare Indication on a MainActivity context, given three tabs with tags a, b and c.
        Indication strip = new Indication(Robolectric.setupActivity(MainActivity.class));
        for (String t : new String[]{"a", "b", "c"}) strip.addTab(t);
        final String[] tapped = new String[1];
        // The listener receives the index and the tag; tapped keeps them joined, for example "1c".
        strip.setOnTabChangeListener((i, t) -> tapped[0] = i + t);
        // After tab 0 is removed, "c" sits at index 1, and its click reports 1 rather than its
        // first index, 2.
        strip.removeTag(0);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("1c", tapped[0]);
    }

    @Test
    public void pickedFileOpensEditorAndCancelOpensNothing() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent choose = clickRow(main, page(main, 1), 1);
        // A cancelled chooser result starts nothing.
        shadowOf(main).receiveResult(choose, Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(main).getNextStartedActivity());

        // An OK result with a path as its data opens EditorActivity on that path.
        shadowOf(main).receiveResult(choose, CreateFileActivity.RESULT_OK, new Intent().setData(Uri.parse("/sdcard/a.js")));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/a.js", editor.getData().getPath());
    }

    @Test
    public void newMenuButtonsStartSetAboutAndExit() {
        NewMainMenuActivity menu = Robolectric.setupActivity(NewMainMenuActivity.class);
        // The menu's buttons sit in the first child of rootLayout: index 1 is start, 2 settings, 3
        // about and 4 exit.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.rootLayout)).getChildAt(0);
        assertEquals("开始", ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(2).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(3).performClick();
        Intent about = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        // About loads a page bundled in the app's assets.
        assertEquals("file:///android_asset/about.html", about.getDataString());

        // Back alone does not finish the menu; exit asks first and finishes only on the positive
        // button.
        menu.onBackPressed();
        idle();
        assertTrue(!menu.isFinishing());
        buttons.getChildAt(4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void webMenuOpensBrowserReloadsAndCloses() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).setData(Uri.parse("http://localhost/a"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // The page's WebView is looked up by id 1, and the intent's data URL is its first load.
        WebView view = (WebView) web.findViewById(1);
        assertEquals("http://localhost/a", shadowOf(view).getLastLoadedUrl());

        // The browser item hands the current URL to an ACTION_VIEW intent.
        shadowOf(web).clickMenuItem(R.id.browser);
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/a", browser.getDataString());
        // With checkActivities(true), starting an intent that nothing resolves fails, so the
        // second click shows the no-browser toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(web).clickMenuItem(R.id.browser);
        assertEquals("没有可以打开链接的浏览器", ShadowToast.getTextOfLatestToast());

        // Update reloads the page; back with history goes back rather than finishing; close
        // finishes.
        shadowOf(web).clickMenuItem(R.id.update);
        assertEquals(1, shadowOf(view).getReloadInvocations());
        shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(!web.isFinishing());
        shadowOf(web).clickMenuItem(R.id.close);
        assertTrue(web.isFinishing());
    }
}
