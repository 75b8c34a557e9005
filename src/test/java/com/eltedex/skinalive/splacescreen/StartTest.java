/*
 * Starts the app the way the launcher does and checks its first screens. When nothing has been
 * stored, the splash screen finishes and opens the sign-in screen with its four controls shown.
 * With no active network, the splash screen shows the offline dialog instead.
 */
package com.eltedex.skinalive.splacescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import com.eltedex.skinalive.AppTest;
import com.eltedex.skinalive.Flow;
import com.eltedex.skinalive.Login.ui.LoginScreen;
import com.eltedex.skinalive.R;
import com.eltedex.skinalive.splacescreen.ui.SplashScreen;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    /**
     * Resolves the app's MAIN/LAUNCHER entry and asserts that the first match is SplashScreen. It
     * returns an explicit intent for that activity, so the manifest's launcher declaration is
     * tested too.
     */
    private static Intent launcher() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<android.content.pm.ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(SplashScreen.class.getName(), found.get(0).activityInfo.name);
        return main.setClassName(ctx, found.get(0).activityInfo.name);
    }

    @Test
    public void firstRunGoesFromTheLauncherToTheSignInScreen() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher()).setup().get();
        LoginScreen login = Flow.next(splash, LoginScreen.class);
        // The splash screen must finish, so it is not left behind the sign-in screen.
        assertTrue(splash.isFinishing());
        for (int id : new int[] {R.id.et_phonnumber, R.id.continueButton, R.id.loginButtonFacebook, R.id.btnlogingmail}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void networkDownShowsTheOfflineDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection when the splash
        // screen checks it.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreen.class, launcher()).setup();
        assertEquals("Unable to access the Internet. Please check your network connection and try again.",
                Flow.dialogMessage());
    }
}
