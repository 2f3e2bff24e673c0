/*
 * Finds the launch activity through the package manager, starts it by class name with the launch
 * intent, and checks that the first screen's texts include 小提示. collect walks the view tree
 * depth-first, so the printed list follows layout order. Native graphics mode lets the decor view
 * be drawn into a real bitmap.
 */
package com.melrorel.modpe.jside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the manifest's LAUNCHER activity, started as a device starts it, under the
 * manifest's Application. Prints the texts on the first screen and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
    @Test
    public void launcherActivityShowsATip() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Fails early if the manifest names a different Application class.
        assertEquals("com.melrorel.modpe.jside.ui.MainApplication", app.getClass().getName());
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String first = main.getComponent().getClassName();
        Class<? extends Activity> cls = Class.forName(first).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();

        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Started " + first + ":\n" + texts);
        assertTrue(texts.toString().contains("小提示"));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which is known because setup has laid the view
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, or opening the output stream fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // Only non-empty TextViews are listed, each indented by two spaces. Buttons are included
        // because they extend TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
