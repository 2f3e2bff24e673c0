/*
 * Drives the lesson screens under Robolectric and feeds XML straight to the two lesson parsers. A
 * tab list built from MainBean rows launches LessonActivity with the tab and row in extras "1" and
 * "2". A lesson's run step compares what the code view prints with the step's expected text, and
 * only a match enables the next button. The helpers idle the main looper after setup so that
 * posted work lands before any view is read. runStep and run are used in that order: open at the
 * run step, then replace the code and press run.
 */
package com.melrorel.modpe.jside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorel.modpe.jside.ui.LessonActivity;
import com.melrorel.modpe.jside.ui.TeachListActivity;
import com.melrorel.modpe.jside.util.LessonBean;
import com.melrorel.modpe.jside.util.MainBean;
import com.melrorel.modpe.jside.view.CodeView;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** Lessons: the tab lists, a lesson's steps, and the parsers of their files. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    /**
     * Runs the main looper's due tasks, so work the activities post during setup or a click has
     * finished before the test reads any view.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds and fully sets up a LessonActivity from the given intent, then idles so that its
     * content is in place.
     */
    private static LessonActivity lesson(Intent intent) {
        LessonActivity a = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Returns the text of the TextView with that id as a plain String; the cast fails if the id
     * belongs to another kind of view.
     */
    private static String text(LessonActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the 变量 lesson (tab 1, row 2) at its run step, whose source comes from var.js. */
    private static LessonActivity runStep() {
        // The tab and row go in extras "1" and "2", in the same form TeachListActivity sends them
        // in aTabsListOpensALesson; one click of next moves off the first step.
        LessonActivity a = lesson(new Intent().putExtra("1", 1).putExtra("2", 2).putExtra("name", "变量"));
        a.findViewById(R.id.lessonButtonNext).performClick();
        return a;
    }

    /**
     * Replaces the code view's text and presses run, so the outcome shows in lessonTextView2 and
     * in whether next is enabled.
     */
    private static void run(LessonActivity a, String code) {
        ((CodeView) a.findViewById(R.id.ocodeview1)).setText(code);
        a.findViewById(R.id.lessonButtonRun).performClick();
    }

    @Test
    public void aTabsListOpensALesson() {
        // A "current" extra of 2 must select the third page when the screen opens.
        TeachListActivity t = Robolectric.buildActivity(TeachListActivity.class,
                new Intent().putExtra("current", 2)).setup().get();
        idle();
        ViewPager pager = (ViewPager) t.findViewById(R.id.teachlistViewPager1);
        assertEquals(2, pager.getCurrentItem());
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so the
        // page's ListView is found through that tag.
        ListView list = (ListView) t.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.teachlistViewPager1 + ":2").getView();
        assertEquals("数组和对象", ((MainBean) list.getItemAtPosition(1)).title);
        // Row 1 on tab index 2 is sent as extras 3 and 2: both the tab and the row leave this
        // screen one-based.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("1", 0));
        assertEquals(2, next.getIntExtra("2", 0));

        // Opening the sent intent shows the row's title in the action bar and the lesson's first
        // step text.
        LessonActivity a = lesson(next);
        assertEquals("数组和对象", a.getSupportActionBar().getTitle());
        assertTrue(text(a, R.id.lessonTextView1).startsWith("数组用 [ ]"));
    }

    @Test
    public void runStepPassesWithTheRightCode() {
        LessonActivity a = runStep();
        String source = ((CodeView) a.findViewById(R.id.ocodeview1)).getText().toString();
        assertTrue(source.startsWith("var a = 3;\nvar b = 4;"));
        // On the run step, next stays disabled until a run passes.
        assertFalse(a.findViewById(R.id.lessonButtonNext).isEnabled());

        // The tip dialog's message is the full answer code, ending with a newline.
        a.findViewById(R.id.lessonButtonTip).performClick();
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("var a = 3;\nvar b = 4;\nprint(a + b);\n",
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());

        // With the missing print line appended, the output 7 is shown followed by the step's pass
        // message, and next becomes enabled.
        run(a, source + "print(a + b);");
        assertEquals("7\n对了，3 + 4 = 7。", text(a, R.id.lessonTextView2));
        assertTrue(a.findViewById(R.id.lessonButtonNext).isEnabled());
        // Next on the last step finishes the activity and shows a closing toast.
        a.findViewById(R.id.lessonButtonNext).performClick();
        assertTrue(a.isFinishing());
        assertEquals("本课结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runStepFailsWithWrongCodeOrAnError() {
        LessonActivity a = runStep();
        // The output -1 differs from the expected 7, so the output is shown with a hint and next
        // stays off.
        run(a, "var a = 3; var b = 4; print(a - b);");
        assertEquals("-1\n结果不是 7，试试 print(a + b);", text(a, R.id.lessonTextView2));
        assertFalse(a.findViewById(R.id.lessonButtonNext).isEnabled());

        // Only the printed output is compared, so print(7) on its own passes.
        run(a, "print(7);");
        assertTrue(a.findViewById(R.id.lessonButtonNext).isEnabled());
        // An error after matching output still fails: the log keeps the 7 and the hint, adds an
        // error that names "c", and next is disabled again.
        run(a, "print(7); print(c);");
        String out = text(a, R.id.lessonTextView2);
        assertTrue(out, out.startsWith("7\n结果不是 7，试试 print(a + b);\n") && out.contains("\"c\""));
        assertFalse(a.findViewById(R.id.lessonButtonNext).isEnabled());
    }

    /**
     * Returns a new XmlPullParser reading the string from its start, ready for the decoders.
     */
    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        p.setInput(new StringReader(xml));
        return p;
    }

    @Test
    public void lessonBeanReadsFilesFormatsTextAndRunsOnlyForTrue() throws Exception {
        List<LessonBean> steps = LessonBean.decodeXmlResource(parser("<l>"
                + "<step run=\"true\"><text>a%nb 100%%</text><source file=\"loop\"/>"
                + "<except file=\"loop\"/><tip file=\"loop_tip\"/></step>"
                + "<step run=\"yes\"><source>x</source></step><step/></l>"));
        // Each step element yields one bean, the empty third one included.
        assertEquals(3, steps.size());
        LessonBean s = steps.get(0);
        // In step text, %n becomes the platform line separator and %% a single percent sign, as
        // with String.format.
        assertEquals("a" + System.lineSeparator() + "b 100%", s.text);
        // A file attribute loads content from a named resource instead of the element text; the
        // name "loop" gives different content for source and for except, so each kind reads from
        // its own place.
        assertTrue(s.source.contains("// 在这里输出 i"));
        assertEquals("1\n2\n3\n", s.except);
        assertTrue(s.tip.contains("print(i);"));
        assertTrue(s.run);
        // run is true only for the literal "true"; "yes" and a missing attribute both give false.
        assertFalse(steps.get(1).run);
        assertEquals("x", steps.get(1).source);
        assertFalse(steps.get(2).run);
    }

    @Test
    public void mainBeanTakesEveryTagInsideTheRootAndFlagsByPresence() throws Exception {
        // Every element below the root becomes a row, nested ones included, and the whitespace
        // text before the first element is skipped.
        List<MainBean> rows = MainBean.decodeXmlResource(parser(
                "<r>\n<a title=\"t\" desc=\"d\"/><b hot=\"false\"><c new=\"\"/></b></r>"));
        assertEquals(3, rows.size());
        assertEquals("t", rows.get(0).title);
        // Missing attributes leave demo null and both flags false.
        assertNull(rows.get(0).demo);
        assertFalse(rows.get(0).hot || rows.get(0).nw);
        // hot and new are set by presence alone: hot="false" and new="" both count as set.
        assertTrue(rows.get(1).hot);
        assertFalse(rows.get(1).nw);
        assertTrue(rows.get(2).nw);
        // A root with no whitespace before its first child parses the same way.
        assertEquals("t", MainBean.decodeXmlResource(parser("<r><a title=\"t\"/></r>")).get(0).title);
    }
}
