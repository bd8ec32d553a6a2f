/*
 * Checks the sign-up flow. After FirstStart's first run, the next MainActivity start opens
 * NewUserActivity, whose send button posts the email and phone to the stub server's user API. A
 * successful answer saves USER_CHECKING in the shared preferences and finishes the screen, and
 * later starts no longer open it. An empty email or a missing network only shows a toast and sends
 * nothing.
 */
package com.fenrilio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fenrilio.shafajooarticle.FirstStart;
import com.fenrilio.shafajooarticle.MainActivity;
import com.fenrilio.shafajooarticle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewUserActivityTest {

    @Before
    public void firstRun() throws Exception {
        FirstStart.launch();
    }

    private NewUserActivity signUpOpenedByNextStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A start after the first run must open sign-up, so the test follows the intent that this
        // MainActivity started.
        Intent signUp = shadowOf(main).getNextStartedActivity();
        assertEquals(NewUserActivity.class.getName(), signUp.getComponent().getClassName());
        // The screen is built from that same intent, so it gets whatever MainActivity put into it.
        return Robolectric.buildActivity(NewUserActivity.class, signUp).setup().get();
    }

    private void send(NewUserActivity screen, String email) {
        screen.input_email.setText(email);
        screen.input_phone.setText("09120000000");
        screen.findViewById(R.id.btnCreateProduct).performClick();
        // Idles so that the request's result reaches the screen before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean signedUp(NewUserActivity screen) {
        return screen.getSharedPreferences(MainActivity.PREFERENCES, 0).getBoolean(MainActivity.USER_CHECKING, false);
    }

    @Test
    public void signUpReachesTheServerClosesAndIsNotAskedAgain() {
        NewUserActivity screen = signUpOpenedByNextStart();
        send(screen, "reader@example.com");
        // The stub stores each user as "email phone", so this line proves both fields reached the
        // server.
        assertTrue(StubServer.users.contains("reader@example.com 09120000000"));
        assertTrue(signedUp(screen));
        assertTrue(screen.isFinishing());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null here means no activity was started, so sign-up is not asked for again once it has
        // been saved.
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void emptyEmailOrNoNetworkShowsToastAndSendsNothing() {
        int users = StubServer.users.size();
        NewUserActivity screen = signUpOpenedByNextStart();
        send(screen, "");
        assertEquals("حداقل ایمیل خود را وارد کنید!", ShadowToast.getTextOfLatestToast());

        // The toasts are counted so the offline case can check that a new one appeared, since its
        // text is not asserted.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        NewUserActivity offline = signUpOpenedByNextStart();
        send(offline, "offline@example.com");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The user list size is unchanged, so neither attempt reached the server.
        assertEquals(users, StubServer.users.size());
        assertFalse(signedUp(offline));
    }
}
