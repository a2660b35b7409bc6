/*
 * Robolectric tests for the three ways LoginActivity can start. With nothing saved, it stays on
 * the login button. With a saved login and user, it hands off to MainActivity, and that screen
 * loads the home URL built from the user. With the ban flag set, it shows the ban tip and clears
 * the flag on confirm.
 */
package com.rennolio.weizhuan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.rennolio.weizhuan.Hosts;
import com.rennolio.weizhuan.app.AppCache;
import com.rennolio.weizhuan.bean.User;
import com.rennolio.weizhuan.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start: the login screen, a restored session and the ban notice. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void reset() throws Exception {
        // Resets the AppCache fields before each test, so a ban flag or user from one test does
        // not leak into the next.
        Hosts.start();
    }

    @Test
    public void nothingSavedShowsLoginScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(com.rennolio.weizhuan.R.id.btn_login));
        // A null next activity shows the screen did not redirect anywhere.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedUserOpensHomePage() {
        PreferenceHelper.getInstance().setLogin(true);
        // Gson reads this unquoted-key JSON leniently and fills User's private fields, which have
        // no setters.
        PreferenceHelper.getInstance().setUser(new Gson().fromJson("{tokenId:'t1',homeurl:'http://home.test/h5'}", User.class));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The intent LoginActivity started is fed straight into MainActivity to check the page
        // that session opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Only the start is compared: homeurl plus the query the app appends, ending with the
        // saved tokenId t1.
        assertTrue(MainActivityTest.lastUrl(main).startsWith("http://home.test/h5?phoneType=android&versionName=1.0.0&statusBarHeight=0&tokenId=t1"));
    }

    @Test
    public void bannedAccountShowsBanDialog() {
        AppCache.isAccountBan = true;
        AppCache.accountBanTip = "账号违规";
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Idling runs the dialog fragment's pending commit, so the alert exists before it is
        // looked up.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号违规", shadowOf(dialog).getMessage().toString());
        // Clicking the positive button runs onPositive, which is what clears the flag.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(AppCache.isAccountBan);
    }
}
