/*
 * Drives a first start of the app under Robolectric with native graphics. An in-process
 * SalonBackend listens on a free port, and its base URL goes into the salon.backend system
 * property. The launcher activity is resolved from the package manager. Each screen is then built
 * from the intent the previous one started, up to five of them. Nothing is asserted beyond a
 * launcher being present; the output is the printed view tree and the PNG file.
 */
package com.eltedex.skinalive;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import salonstub.SalonBackend;

/**
 * Not a test: starts the app as a first run does. The backend stand-in runs in-process, the launcher activity
 * of AndroidManifest.xml is started under Robolectric, and each screen it opens in turn is started too; the
 * last screen's view tree is printed and drawn to target/launch.png.
 * Run with: mvn -B test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system pick any free port, so the URL is read back from the backend
        // instead of being fixed.
        SalonBackend backend = SalonBackend.start(0);
        System.setProperty("salon.backend", backend.baseUrl());
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        // Only activities of this package that answer MAIN with the LAUNCHER category are
        // returned, and the first match is the one started.
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(intent, 0);
        assertFalse("no launcher activity in the manifest", found.isEmpty());
        intent.setClassName(ctx, found.get(0).activityInfo.name);
        // The first pass always runs, because setClassName has just given the intent a component
        // and the counter starts at 0, so activity is set before it is used below.
        Activity activity = null;
        // screens of the system (permission requests, account choosers) have no component: the app stays put
        for (int screens = 0; intent != null && intent.getComponent() != null && screens < 5; screens++) {
            String name = intent.getComponent().getClassName();
            System.out.println("Screen: " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Four seconds of looper time let the screen's delayed posts fire before its next
            // started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
            // A null intent, or one without a component, ends the loop at the next check.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View decor = activity.getWindow().getDecorView();
        dump(decor, 0);
        // The bitmap takes the decor view's laid-out size, which setup() has measured; ARGB_8888
        // keeps full colour for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/launch.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        backend.stop();
    }

    /**
     * Prints one line per view: two spaces per level of depth, the class name, the id's entry
     * name, any TextView text and a hidden marker. Children of hidden groups are skipped.
     */
    private static void dump(View v, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry throw here; the name is then simply left out of the
                // line.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getVisibility() != View.VISIBLE) line.append(" (hidden)");
        System.out.println(line);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
