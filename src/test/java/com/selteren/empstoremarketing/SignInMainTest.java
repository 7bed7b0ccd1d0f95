/*
 * Drives sign-in, forgot password, the main screen's drawer and logout under Robolectric with
 * native graphics, against a local backend. Each test starts its own backend on a free port and
 * writes a remote config that points at it. Screens that call the backend get the base URL from
 * preferences, set directly or through Host.signIn. Form checks are read from toasts, network
 * steps are awaited with Host.waitFor, and screen changes are followed with Host.next. Native
 * graphics lets settle and Host.screenshot draw real pixels.
 */
package com.selteren.empstoremarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteren.empstoremarketing.global.Preferences;
import com.selteren.empstoremarketing.navdrawer.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** Sign in, forgot password, the main screen with its drawer, logout and the start with a stored login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInMainTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        // With latest version 2 and forced version 1, the splash shows no update dialog and goes
        // straight on.
        Host.remoteConfig(backend.baseUrl(), 2, 1);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks and waits for a toast with the given text. */
    private static void clickForToast(Activity activity, int id, String toast) {
        // Clears earlier toasts, so an old one with the same text can't satisfy the wait.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        Host.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static SignInActivity signInScreen(BackendServer backend) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The base URL is stored on the built screen, so its requests reach this test's backend.
        Preferences.setPreference(signIn, "baseUrl", backend.baseUrl());
        return signIn;
    }

    /** Lets time pass and draws the window, as frames would, so the drawer's slide runs. */
    private static void settle(Activity activity) {
        // Advances the looper clock by 50 ms, so animation callbacks due in that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View decor = activity.getWindow().getDecorView();
        // The bitmap is thrown away; only the draw pass matters.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void signInChecksTheFormThenStoresTheLoginAndOpensMain() {
        SignInActivity signIn = signInScreen(backend);
        // Empty email, then a malformed one, then a missing password: each check stops the click
        // before any request is sent.
        clickForToast(signIn, R.id.btn_sign_in, "Please enter email address");
        type(signIn, R.id.edt_sign_in_email, "ravi.mehta@");
        clickForToast(signIn, R.id.btn_sign_in, "Please enter valid email address");
        type(signIn, R.id.edt_sign_in_email, Host.EMAIL);
        clickForToast(signIn, R.id.btn_sign_in, "Please enter password");
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        type(signIn, R.id.edt_sign_in_password, "wrong");
        // A wrong password is answered by the backend and must leave the stored login empty and
        // open no screen.
        clickForToast(signIn, R.id.btn_sign_in, "Wrong password");
        assertEquals("", Preferences.getPreference(signIn, "marketAccessData"));
        assertNull(shadowOf(signIn).getNextStartedActivity());

        signIn.findViewById(R.id.tv_forgot_password).performClick();
        // The forgot-password link starts its screen while sign-in stays open.
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

        type(signIn, R.id.edt_sign_in_password, Host.PASSWORD);
        signIn.findViewById(R.id.btn_sign_in).performClick();
        // A good login is followed into MainActivity; the stored JSON must then hold the returned
        // name, and sign-in must be finishing.
        Host.next(signIn, MainActivity.class);
        assertTrue(Preferences.getPreference(signIn, "marketAccessData").contains("\"name\":\"Ravi Mehta\""));
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void forgotPasswordChecksTheEmailAndClosesOnlyForAKnownOne() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        Preferences.setPreference(forgot, "baseUrl", backend.baseUrl());
        // Same order as sign-in: empty, then malformed, each turned down before any request.
        clickForToast(forgot, R.id.cv_submit, "Please enter register email address");
        type(forgot, R.id.edt_forgot_password, "someone");
        clickForToast(forgot, R.id.cv_submit, "Please enter valid email address");
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        type(forgot, R.id.edt_forgot_password, "nobody@example.com");
        // An unknown address is answered by the backend with a toast, and the screen stays open
        // for another try.
        clickForToast(forgot, R.id.cv_submit, "No account is registered with nobody@example.com");
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.edt_forgot_password, Host.EMAIL);
        // A known address closes the screen after its toast.
        clickForToast(forgot, R.id.cv_submit, "Password reset instructions have been sent to " + Host.EMAIL);
        assertTrue(forgot.isFinishing());

        // A second screen is closed straight after its click, before the answer can arrive.
        ActivityController<ForgotPasswordActivity> left = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        type(left.get(), R.id.edt_forgot_password, Host.EMAIL);
        ShadowToast.reset();
        left.get().findViewById(R.id.cv_submit).performClick();
        left.pause().stop().destroy();
        // Half a second lets the backend answer on its io thread; the idle then runs whatever that
        // answer posted to the main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The late answer must raise no toast, and the progress dialog must no longer be showing.
        assertNull("a closed screen gets no answer", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mainScreenDrawerShowsThePersonAndOpensEachItem() throws Exception {
        // Signing in first stores the login that the drawer header shows.
        Host.signIn(backend);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.getTv_title();
        assertEquals("Store List", title.getText().toString());

        // The first start opens the drawer by itself; later the toolbar button opens it
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // The parent of the fragment's view is the child the DrawerLayout opens and closes, so
        // that is what isDrawerOpen is given.
        View drawerView = (View) main.findViewById(R.id.fragment_drawer).getParent();
        TextView name = main.findViewById(R.id.tv_userfullname);
        ImageView photo = main.findViewById(R.id.iv_user_photo);
        // All three must hold in the same pass, and each pass settles first so the slide moves on.
        Host.waitFor(() -> {
            settle(main);
            return drawer.isDrawerOpen(drawerView) && photo.getDrawable() instanceof RoundedBitmapDrawable
                    && "Ravi Mehta".equals(name.getText().toString());
        });
        assertEquals(Host.EMAIL, ((TextView) main.findViewById(R.id.tv_email_address)).getText().toString());
        Host.screenshot(main, "main-drawer");
        // Closed without animation and with the name cleared, so the next wait proves that opening
        // again fills the header anew.
        drawer.closeDrawer(drawerView, false);
        name.setText("");
        Toolbar toolbar = main.findViewById(R.id.toolbar_actionbar);
        // The toolbar's navigation button is an ImageButton child, so clicking each ImageButton
        // opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Host.waitFor(() -> {
            settle(main);
            return drawer.isDrawerOpen(drawerView) && "Ravi Mehta".equals(name.getText().toString());
        });

        // Profile starts its activity at once, so the intent is read without waiting.
        main.findViewById(R.id.rl_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_find_referral).performClick();
        // Find referral is followed into its activity, which is built and set up.
        Host.next(main, FindCoustomerActivity.class);

        // Back from the ranking, or its Store List item, returns to the list
        openRanking(main);
        // Back pops the ranking, and the title returns to Store List.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Store List", title.getText().toString());
        openRanking(main);
        // The Store List item pops the back stack as well.
        main.findViewById(R.id.ll_store_listing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Store List", title.getText().toString());
        assertNotNull(main.findViewById(R.id.tv_sign_in_title));
    }

    /** Opens the ranking from the drawer and waits until every photo in it has arrived. */
    private static void openRanking(MainActivity main) {
        // The marketing status item shows the ranking under the My Ranking title.
        main.findViewById(R.id.ll_marketing_satus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My Ranking", main.getTv_title().getText().toString());
        RecyclerView ranking = main.findViewById(R.id.rv_store_count_by_person);
        Host.waitFor(() -> {
            // Every attached row must show a rounded photo; a row still loading returns false, and
            // the wait goes on.
            for (int i = 0; i < ranking.getChildCount(); i++) {
                ImageView row = ranking.getChildAt(i).findViewById(R.id.iv_connection_user_photo);
                if (!(row.getDrawable() instanceof RoundedBitmapDrawable)) {
                    return false;
                }
            }
            // An empty list doesn't count, so the wait also covers the rows arriving.
            return ranking.getChildCount() > 0;
        });
    }

    @Test
    public void aStoredLoginStartsOnMainAndLogoutForgetsItSoTheNextStartSignsIn() {
        // With a stored login, the splash opens main instead of sign-in.
        Host.signIn(backend);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Host.next(splash, MainActivity.class);
        // Logout clears the login, sends the stop action to the service, opens sign-in as a new
        // task and finishes main.
        main.findViewById(R.id.ll_logout).performClick();
        Host.next(main, SignInActivity.class);
        assertEquals("", Preferences.getPreference(main, "marketAccessData"));
        assertTrue(main.isFinishing());
        Intent service = null;
        // Drains the started-service queue and keeps only the last intent, which must be the stop
        // action sent after the start in onCreate.
        for (Intent next; (next = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
            service = next;
        }
        assertEquals("com.selteren.empstoremarketing.action.stopforeground", service.getAction());

        // With the login cleared, the next start goes to sign-in.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.next(splash, SignInActivity.class);
    }
}
