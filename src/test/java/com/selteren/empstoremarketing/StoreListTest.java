/*
 * Exercises the signed-in main screen against a BackendServer started fresh for each test. It
 * covers the store list and its per-row step marks, pull to refresh, opening a finished store's
 * details, resuming an unfinished registration, the Aadhaar lookup dialog, the ranking page, and
 * closing the screen while requests are in flight. setUp signs in, gives the device an ANDROID_ID
 * and stores the fetched system config in preferences, all before any activity starts. Helpers
 * change server data directly through the api, and the UI is then checked for the change.
 */
package com.selteren.empstoremarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selteren.empstoremarketing.global.Preferences;
import com.selteren.empstoremarketing.model.MarketingAccessLogin;
import com.selteren.empstoremarketing.navdrawer.MainActivity;
import com.selteren.empstoremarketing.webservice.RequetsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;

/** Store list, resumed registration, store details, customer lookup and ranking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreListTest {
    /**
     * A new server is started for each test in setUp and stopped after it in tearDown.
     */
    private BackendServer backend;
    /**
     * Created after sign-in. Tests use it to change server data directly, bypassing the screens,
     * before checking what the UI shows.
     */
    private RequetsInterface api;

    @Before
    public void setUp() {
        backend = BackendServer.start(0);
        // ANDROID_ID is set before any request or activity that may read it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1e");
        Host.signIn(backend);
        api = RequetsInterface.Factory.create(RuntimeEnvironment.getApplication());
        // blockingFirst waits for the config response, which is stored as JSON under sysConfigBase
        // before any activity is built.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "sysConfigBase",
                new Gson().toJson(api.callSystemConfigBase().blockingFirst()));
    }

    @After
    public void tearDown() {
        backend.stop();
        // The error handler set by RxJavaPlugins.setErrorHandler is global, so it is cleared here;
        // otherwise it would stay installed for later tests.
        RxJavaPlugins.reset();
    }

    /** Registers a store of Ravi's for customer 4 (step 1), as the store page sends it; returns its id. */
    private String registerStore() {
        // Empty shop_board and visiting_card mean no images are sent for this store. The list test
        // relies on that when it expects this store's board to fail to load.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", "Rao Dairy");
        map.put("shop_board", "");
        map.put("visiting_card", "");
        map.put("address", "7 MG Road");
        map.put("marketing_person_id", "1");
        map.put("customer_id", "4");
        map.put("category_id", "5");
        map.put("commission", "2.5");
        // blockingFirst waits for the first response. The returned store_id is what the
        // registration-page assertions and businessDetails use.
        return api.callStoreRegistration(map).blockingFirst().getData().getStore_id();
    }

    private void businessDetails(String storeId) {
        // Completes the business step for a store through the api and checks that the response
        // status is 200. After this, the list shows that store's business mark gone while the bank
        // mark stays.
        HashMap<String, String> map = new HashMap<>();
        map.put("store_id", storeId);
        map.put("gst_no", "24AAAAA0000A1Z5");
        assertEquals(200, api.callStoreBusinessDetails(map).blockingFirst().getStatus());
    }

    /** MainActivity with its drawer closed (it opens itself on a first run). */
    private static MainActivity main() {
        // setup() runs create, start and resume. The drawer may still open after that, so it is
        // closed inside the wait.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        Host.waitFor(() -> {
            // Closing happens on every check rather than once, so a drawer that opens late is
            // still closed. With animation off, isDrawerVisible turns false at once.
            drawer.closeDrawer(GravityCompat.START, false);
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
        return main;
    }

    private static RecyclerView list(Activity main, int rows) {
        RecyclerView rv = main.findViewById(R.id.rv_store_listing);
        // Waits both for the adapter count and for that many attached child views, because row()
        // searches only attached children. For example, with two stores it returns once both rows
        // exist.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows);
        return rv;
    }

    /** The row showing the given store name. */
    private static View row(RecyclerView rv, String name) {
        // Searches attached child views, not adapter data, so a row that is not laid out is
        // reported as missing through the AssertionError.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_store_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void assertMarks(View row, int business, int bank) {
        // Compares raw visibility constants. A shown mark means that step is still outstanding:
        // businessDetails turns the business mark GONE, and a finished store has both GONE.
        assertEquals(business, row.findViewById(R.id.rl_business).getVisibility());
        assertEquals(bank, row.findViewById(R.id.rl_bank).getVisibility());
    }

    @Test
    public void storeListShowsRowsWithStepMarksAndPullToRefreshReloads() throws Exception {
        // Registering first gives the list two stores: the finished one from the backend and this
        // one, which has only its first step done.
        String storeId = registerStore();
        MainActivity main = main();
        assertEquals("Store List", main.getTv_title().getText().toString());
        RecyclerView rv = list(main, 2);
        View fresh = row(rv, "Desai Fresh Mart");
        assertEquals("Mahesh Kumar Desai", ((TextView) fresh.findViewById(R.id.tv_owner_name)).getText().toString());
        assertMarks(fresh, View.GONE, View.GONE);
        // Rows must take the full list width from their layout params.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, fresh.getLayoutParams().width);
        View dairy = row(rv, "Rao Dairy");
        assertEquals("Kavita S Rao", ((TextView) dairy.findViewById(R.id.tv_owner_name)).getText().toString());
        assertMarks(dairy, View.VISIBLE, View.VISIBLE);
        ImageView board = fresh.findViewById(R.id.iv_shop_board);
        // The finished store's board loads asynchronously, so the test waits for a BitmapDrawable
        // before the screenshot.
        Host.waitFor(() -> board.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, main.findViewById(R.id.ll_empty_view).getVisibility());
        Host.screenshot(main, "store-list");
        // Recycled for the store whose board (none was uploaded) fails to load: the old board goes.
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Binding one row's holder to the other row's adapter position reproduces what
        // RecyclerView does when it reuses a view for a different item.
        adapter.onBindViewHolder(rv.getChildViewHolder(fresh), rv.getChildAdapterPosition(dairy));
        Host.waitFor(() -> !(board.getDrawable() instanceof BitmapDrawable));
        // Rebinds every row from the adapter data, so each view shows its own store again before
        // later lookups by name.
        adapter.notifyDataSetChanged();

        businessDetails(storeId);
        SwipeRefreshLayout refresh = main.findViewById(R.id.sr_store_listing);
        // SwipeRefreshLayout has no public getter for its listener. The private mListener field is
        // read by reflection and called directly, as a pull gesture would.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(refresh, "mListener");
        listener.onRefresh();
        // The row is looked up again on each check because the refresh may rebind or replace the
        // view.
        Host.waitFor(() -> row(rv, "Rao Dairy").findViewById(R.id.rl_business).getVisibility() == View.GONE);
        assertMarks(row(rv, "Rao Dairy"), View.GONE, View.VISIBLE);
    }

    @Test
    public void noStoresShowsTheEmptyViewAndNoLoginNoProgress() {
        HashMap<String, String> map = new HashMap<>();
        // Logs in as a second marketing account that has no stores. Its login response then
        // replaces the one from setUp in marketAccessData before the screen is built.
        map.put("email_address", "arjun.patel@example.com");
        map.put("password", "Arjun@123");
        MarketingAccessLogin arjun = api.callMarketingLogin(map).blockingFirst();
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "marketAccessData", new Gson().toJson(arjun));
        MainActivity main = main();
        View empty = main.findViewById(R.id.ll_empty_view);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // An empty list shows both the empty view and this toast, and the adapter holds no items.
        assertEquals("No store registered yet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_store_listing)).getAdapter().getItemCount());

        // With marketAccessData emptied there is no login. The new screen is expected to show no
        // progress dialog.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "marketAccessData", "");
        main();
        assertFalse("no login, no request, no progress", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void finishedStoreOpensItsDetailsAndBackCloses() throws Exception {
        MainActivity main = main();
        // With only the backend's own store present, list waits for exactly one row. Tapping it
        // opens details because that store's steps are all done.
        row(list(main, 1), "Desai Fresh Mart").performClick();
        StoreDetailsActivity details = Host.next(main, StoreDetailsActivity.class);
        TextView title = details.findViewById(R.id.tv_title);
        // Waits for the title to show the store name before the fields are read.
        Host.waitFor(() -> "Desai Fresh Mart".equals(title.getText().toString()));
        String[][] fields = {{"edt_store_name", "Desai Fresh Mart"}, {"edt_store_address", "21 CG Road, Ahmedabad"},
                {"edt_pincode", "380009"}, {"edt_country", "India"}, {"edt_state", "Gujarat"}, {"edt_city", "Ahmedabad"},
                {"edt_business_email_id", "freshmart@example.com"},
                {"edt_contact_number", "7926401234"}};
        for (String[] f : fields) {
            // Field ids are looked up by resource name at run time, so the expected values stay in
            // one table of name-value pairs.
            int id = details.getResources().getIdentifier(f[0], "id", details.getPackageName());
            assertEquals(f[1], ((TextView) details.findViewById(id)).getText().toString());
        }
        ImageView photo = details.findViewById(R.id.iv_store_photo);
        ImageView card = details.findViewById(R.id.iv_visiting_card);
        Host.waitFor(() -> photo.getDrawable() != null && card.getDrawable() != null);
        Host.screenshot(details, "store-details");
        details.findViewById(R.id.iv_back).performClick();
        // Back finishes the activity, and isFinishing is true right after the click, without
        // driving the lifecycle.
        assertTrue(details.isFinishing());
    }

    @Test
    public void unfinishedStoreResumesRegistrationOnTheNextPageAndOkReloadsTheList() {
        // This store has only step 1 done, so tapping it resumes at pager index 2 with its
        // customer and store ids. After the business step is added, the same tap resumes at index
        // 3.
        String storeId = registerStore();
        MainActivity main = main();
        RecyclerView rv = list(main, 2);
        row(rv, "Rao Dairy").performClick();
        StoreRegistrationActivity page2 = Host.next(main, StoreRegistrationActivity.class);
        assertEquals(2, ((ViewPager) page2.findViewById(R.id.sign_up_viewpager)).getCurrentItem());
        // customer_id and store_id are private fields read by reflection. The "4" comes from the
        // customer_id that registerStore sends.
        assertEquals("4", ReflectionHelpers.getField(page2, "customer_id"));
        assertEquals(storeId, ReflectionHelpers.getField(page2, "store_id"));

        businessDetails(storeId);
        Intent request = page2.getIntent();
        // Delivers RESULT_OK for the registration page's own intent to the main screen, as if that
        // page had finished. The test expects this to reload the list, and the wait sees the
        // business mark gone.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        Host.waitFor(() -> row(rv, "Rao Dairy").findViewById(R.id.rl_business).getVisibility() == View.GONE);
        row(rv, "Rao Dairy").performClick();
        StoreRegistrationActivity page3 = Host.next(main, StoreRegistrationActivity.class);
        assertEquals(3, ((ViewPager) page3.findViewById(R.id.sign_up_viewpager)).getCurrentItem());
        assertEquals(storeId, ReflectionHelpers.getField(page3, "store_id"));
    }

    @Test
    public void lookupDialogBranches() {
        MainActivity main = main();
        list(main, 1);
        // Location and camera permissions are granted up front, so the lookup flow is not stopped
        // by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        main.findViewById(R.id.tv_sign_in_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText aadhaar = dialog.findViewById(R.id.edt_aadharcard_number);
        View getDetails = dialog.findViewById(R.id.cv_get_details);

        // An empty Aadhaar number is refused with a toast.
        getDetails.performClick();
        assertEquals("Enter aadharcard number", ShadowToast.getTextOfLatestToast());
        // Each of these numbers keeps the dialog open with its own message: one matches no
        // customer, the other a customer who already owns a store. Neither starts an activity,
        // which the assertNull confirms.
        String[][] cases = {{"999988887777", "No customer is registered with this Aadhaar number"},
                {"111122223333", "This customer already owns a store"}};
        for (String[] c : cases) {
            aadhaar.setText(c[0]);
            getDetails.performClick();
            Host.waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(dialog.isShowing());
        }
        assertNull(shadowOf(main).getNextStartedActivity());

        // A number for a customer without a store closes the dialog and opens registration at
        // pager index 1 with customer id 4, past the owner page.
        aadhaar.setText("444455556666");
        getDetails.performClick();
        StoreRegistrationActivity registration = Host.next(main, StoreRegistrationActivity.class);
        assertFalse(dialog.isShowing());
        assertEquals(1, ((ViewPager) registration.findViewById(R.id.sign_up_viewpager)).getCurrentItem());
        assertEquals("4", ReflectionHelpers.getField(registration, "customer_id"));

        main.findViewById(R.id.tv_sign_in_title).performClick();
        // Skip opens registration at index 0 with an empty customer_id, so the owner is entered
        // from the start.
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_skip).performClick();
        registration = Host.next(main, StoreRegistrationActivity.class);
        assertEquals(0, ((ViewPager) registration.findViewById(R.id.sign_up_viewpager)).getCurrentItem());
        assertEquals("", ReflectionHelpers.getField(registration, "customer_id"));
    }

    @Test
    public void closingWhileTheListOrRankingLoadsCallsNothingBack() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver to a subscriber reach this global handler. They are
        // collected here instead of thrown.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // Runs twice, once with only the list loaded and once with the ranking page opened first.
        // Each pass starts a refresh and destroys the activity before its response is handled.
        for (boolean ranking : new boolean[] {false, true}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            list(main, 1);
            if (ranking) {
                main.findViewById(R.id.ll_marketing_satus).performClick();
                Host.waitFor(() -> main.findViewById(R.id.rv_store_count_by_person) != null
                        && ((RecyclerView) main.findViewById(R.id.rv_store_count_by_person)).getChildCount() == 4);
            }
            SwipeRefreshLayout refresh = main.findViewById(R.id.sr_store_listing);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
            // pause, stop and destroy run in lifecycle order while the refresh request is still in
            // flight.
            controller.pause().stop().destroy();
            // The sleep gives the response time to arrive off the main thread. Idling the main
            // looper then runs whatever was posted, after destroy.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // No dialog, such as a progress dialog, may remain showing once the activity is gone.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog.isShowing());
            }
        }
        // Comparing against an empty list puts any collected throwable into the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void rankingShowsPeopleCountsTrophiesAndOwnRank() throws Exception {
        MainActivity main = main();
        list(main, 1);
        main.findViewById(R.id.ll_marketing_satus).performClick();
        Host.waitFor(() -> main.findViewById(R.id.rv_store_count_by_person) != null);
        RecyclerView ranking = main.findViewById(R.id.rv_store_count_by_person);
        Host.waitFor(() -> ranking.getChildCount() == 4);
        assertEquals("My Ranking", main.getTv_title().getText().toString());
        // The signed-in account is second. Rows come in descending store count: 2, 1, 0, 0.
        assertEquals("Your Ranking : 2", ((TextView) main.findViewById(R.id.tv_my_rank)).getText().toString());
        String[][] rows = {{"Priya Shah", "2"}, {"Ravi Mehta", "1"}, {"Arjun Patel", "0"}, {"Neha Joshi", "0"}};
        for (int i = 0; i < rows.length; i++) {
            View row = ranking.getChildAt(i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tv_connection_title)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.tv_store_count)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.rl_rank).getVisibility());
            ImageView trophy = row.findViewById(R.id.iv_rank);
            ImageView photo = row.findViewById(R.id.iv_connection_user_photo);
            // The photo must become a RoundedBitmapDrawable, and a shown trophy must have its
            // image set, before visibility is checked.
            Host.waitFor(() -> photo.getDrawable() instanceof RoundedBitmapDrawable && (trophy.getVisibility() == View.GONE || trophy.getDrawable() != null));
            // Only indices 0, 1 and 2 show a trophy. The fourth row shows a number instead,
            // expected to read 3.
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, trophy.getVisibility());
        }
        assertEquals("3", ((TextView) ranking.getChildAt(3).findViewById(R.id.tv_rank)).getText().toString());
        Host.screenshot(main, "ranking");
        RecyclerView.ViewHolder fourth = ranking.getChildViewHolder(ranking.getChildAt(3));
        ((RecyclerView.Adapter) ranking.getAdapter()).onBindViewHolder(fourth, 0);
        assertEquals("a trophy row shows no number", "", ((TextView) fourth.itemView.findViewById(R.id.tv_rank)).getText().toString());
        ranking.getAdapter().notifyDataSetChanged();

        // Back from the ranking page returns to the store list inside the same MainActivity rather
        // than finishing it.
        main.onBackPressed();
        Host.waitFor(() -> main.findViewById(R.id.rv_store_listing) != null);
        assertEquals("Store List", main.getTv_title().getText().toString());
    }
}
