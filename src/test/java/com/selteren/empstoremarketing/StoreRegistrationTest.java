/*
 * Walks the four-page store registration flow against a BackendServer started per test: owner,
 * store, business and bank. On each page, the validation toasts are checked before valid input
 * lets Next advance the pager. The child screens the flow opens (image chooser and crop, region
 * pickers, signature pad) are driven by hand, and their results are handed back with
 * receiveResult. setUp signs in, sets ANDROID_ID, stores the system config and grants camera and
 * storage permissions. It then writes a small PNG that every photo pick returns. Further tests
 * cover OTP retry, the category dialog across recreation, region search, the signature pad and
 * leaving mid-upload.
 */
package com.selteren.empstoremarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selteren.empstoremarketing.global.Preferences;
import com.selteren.empstoremarketing.global.SignatureActivity;
import com.selteren.empstoremarketing.model.StoreListData;
import com.selteren.empstoremarketing.webservice.RequetsInterface;
import com.selteren.storevendor.ProductListByCategroyActivity;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreRegistrationTest {
    private BackendServer backend;
    private Application app;
    /**
     * The PNG written in setUp. pickAndCrop returns its file Uri as every pick result, so each
     * uploaded photo starts from this picture.
     */
    private File image;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Host.signIn(backend);
        // A device always has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Preferences.setPreference(app, "sysConfigBase", new Gson().toJson(
                RequetsInterface.Factory.create(app).callSystemConfigBase().blockingFirst()));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A solid 160 by 120 ARGB_8888 bitmap gives the crop screen a real image to decode. The
        // quality argument of 100 has no effect for PNG.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        image = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        // Only the server needs stopping. Robolectric gives each test a fresh application, so
        // permissions and preferences do not carry over.
        backend.stop();
    }

    @Test
    public void fourPagesRegisterTheStore() throws Exception {
        StoreRegistrationActivity act = Robolectric.buildActivity(StoreRegistrationActivity.class).setup().get();
        ViewPager pager = act.findViewById(R.id.sign_up_viewpager);
        // Four pages, indexed 0 to 3, matching the page sections below.
        assertEquals(4, pager.getAdapter().getCount());

        // Page 0: owner
        next(act, "Please Capture Your Photo");
        // The owner photo goes through the same chooser, crop and upload path as every other
        // photo, then shows as a RoundedBitmapDrawable.
        photo(act, R.id.ll_cameraView, R.id.iv_user_photo);
        Host.waitFor(() -> ((ImageView) act.findViewById(R.id.iv_user_photo)).getDrawable() instanceof RoundedBitmapDrawable);
        type(act, R.id.edt_first_name, "Asha");
        type(act, R.id.edt_middle_name, "K");
        type(act, R.id.edt_last_name, "Patel");
        type(act, R.id.edt_email_address, "asha.patel");
        // Each next() expects the message of the check that stops Next; here an address without a
        // domain is refused.
        next(act, "enter valid email address");
        type(act, R.id.edt_email_address, "asha.patel@example.com");
        type(act, R.id.edt_mobile_number, "9876543210");
        // A typed number is not enough: Next refuses until the OTP check sets the mobile field's
        // tag to "1".
        next(act, "Please first mobile number verify");
        act.findViewById(R.id.cv_send_otp).performClick();
        Host.waitFor(() -> act.findViewById(R.id.ll_otp).getVisibility() == View.VISIBLE);
        // lastCode reads the code from the latest PhoneAuthProvider log line. A second tap of the
        // same button submits it, after which the OTP row and button hide.
        type(act, R.id.edt_otp, lastCode());
        act.findViewById(R.id.cv_send_otp).performClick();
        Host.waitFor(() -> "1".equals(act.findViewById(R.id.edt_mobile_number).getTag()));
        assertEquals(View.GONE, act.findViewById(R.id.ll_otp).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.cv_send_otp).getVisibility());
        EditText aadhaar = act.findViewById(R.id.edt_aadhar_number);
        // Digits are appended one at a time, so the field's text handling runs per key. The result
        // is grouped in fours, for example 987654321098 becomes 9876 5432 1098.
        for (char c : "987654321098".toCharArray()) {
            aadhaar.append(String.valueOf(c));
        }
        assertEquals("9876 5432 1098", aadhaar.getText().toString().trim());
        // Index 2 is the right-hand compound drawable, which appears once the number is entered.
        assertTrue(aadhaar.getCompoundDrawables()[2] != null);
        next(act, "Please Capture Your AadharCard Photo");
        photo(act, R.id.rl_aadhar_upload, R.id.iv_aadhar_photo);
        // Unpicked regions are sent as empty ids.
        assertEquals("", act.findViewById(R.id.edt_owner_country).getTag());
        // Tapping the country field opens the country, state and city pickers in turn. The field
        // itself shows the country, and the city field gets the last pick.
        pickRegions(act, R.id.edt_owner_country, "India", "Gujarat", "Surat");
        assertEquals("Surat", text(act, R.id.edt_owner_city));
        type(act, R.id.edt_password, "Secret@1");
        type(act, R.id.edt_confirm_password, "Secret@2");
        next(act, "Password and Confirm Password not match");
        type(act, R.id.edt_confirm_password, "Secret@1");
        // Matching passwords let Next through, and the pager change is awaited rather than
        // asserted at once.
        act.findViewById(R.id.rl_next).performClick();
        Host.waitFor(() -> pager.getCurrentItem() == 1);

        // Page 1: store
        next(act, "Enter Store Name");
        type(act, R.id.edt_store_name, "Asha Mobiles");
        photo(act, R.id.rl_store_photo_upload, R.id.iv_store_photo);
        photo(act, R.id.rl_visiting_card_upload, R.id.iv_visiting_card);
        next(act, "Select Category");
        act.findViewById(R.id.bsv_category).performClick();
        // The category picker is a dialog fragment. categoryDialog waits for it and returns its
        // window's root view, so clickText can search it.
        View dialog = categoryDialog(act);
        // Tapping a parent shows its children; the confirmed choice is the last one tapped, here
        // the child.
        clickText(dialog, "Electronics");
        clickText(dialog, "Mobiles");
        dialog.findViewById(R.id.rl_category_select).performClick();
        assertEquals("Mobiles", text(act, R.id.bsv_category));
        act.findViewById(R.id.rl_select_address).performClick();
        // The address button starts a Places PICK_PLACE intent. Its result is supplied by hand
        // with name, address and coordinate extras, after which the address block appears filled.
        Intent place = shadowOf(act).getNextStartedActivity();
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", place.getAction());
        shadowOf(act).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("name", "Shop")
                .putExtra("address", "12 Ring Road, Surat").putExtra("latitude", 21.17).putExtra("longitude", 72.83));
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_address).getVisibility());
        assertEquals("12 Ring Road, Surat", text(act, R.id.edt_store_address));
        type(act, R.id.edt_pincode, "395003");
        // Store regions use the same three-step picker as the owner regions.
        pickRegions(act, R.id.edt_country, "India", "Gujarat", "Surat");
        next(act, "Enter Business Email Address");
        type(act, R.id.edt_business_email_id, "shop@");
        next(act, "enter valid email address");
        type(act, R.id.edt_business_email_id, "shop@example.com");
        type(act, R.id.edt_contact_number, "9876500000");
        act.findViewById(R.id.rl_next).performClick();
        Host.waitFor(() -> pager.getCurrentItem() == 2);

        // Page 2: business
        next(act, "Enter GSTIN");
        type(act, R.id.edt_gstin, "24ABCDE1234F1Z5");
        type(act, R.id.edt_tan, "AHMA12345B");
        next(act, "Please Upload Signature Photo");
        act.findViewById(R.id.rl_signature_upload).performClick();
        // Signing happens in its own activity: sign() draws a stroke, save finishes that activity,
        // and answer() returns its result. The signature view's tag then stops being empty and its
        // image loads.
        SignatureActivity signature = Host.next(act, SignatureActivity.class);
        sign(signature);
        signature.findViewById(R.id.btn_signature_save).performClick();
        answer(act, signature);
        Host.waitFor(() -> !"".equals(act.findViewById(R.id.iv_signature_photo).getTag()));
        Host.waitFor(() -> ((ImageView) act.findViewById(R.id.iv_signature_photo)).getDrawable() != null);
        type(act, R.id.edt_address_line_one, "12 Ring Road");
        type(act, R.id.edt_business_pancard, "ABCDE1234F");
        next(act, "Please Upload Business Pancard Photo");
        photo(act, R.id.rl_business_pancard_upload, R.id.iv_business_pancard);
        type(act, R.id.edt_description, "Phones and accessories");
        act.findViewById(R.id.rl_next).performClick();
        Host.waitFor(() -> pager.getCurrentItem() == 3);

        // Page 3: bank
        next(act, "Enter Holder Name");
        type(act, R.id.edt_holder_name, "Asha Patel");
        type(act, R.id.edt_account_no, "123456789012");
        type(act, R.id.edt_ifsc_code, "SBIN0001234");
        type(act, R.id.edt_bank_name, "SBI");
        type(act, R.id.edt_branch_name, "Ring Road");
        pickRegions(act, R.id.edt_bank_country, "India", "Gujarat", "Surat");
        next(act, "Please Upload Your Cancel Check Photo");
        photo(act, R.id.rl_cancel_check_upload, R.id.iv_cancel_check);
        act.findViewById(R.id.rl_next).performClick();
        // The last Next finishes the activity with RESULT_OK once the bank page is accepted.
        Host.waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

        // The new store is found by name in the api's store list for id "1". If no store matches,
        // stored stays null and the next line fails with a NullPointerException.
        StoreListData stored = null;
        for (StoreListData s : RequetsInterface.Factory.create(app).callStoreList("1").blockingFirst().getData()) {
            if (s.getName().equals("Asha Mobiles")) {
                stored = s;
            }
        }
        // step_done "3" matches the last page index, so all four pages were saved, and the owner's
        // first name came through.
        assertEquals("3", stored.getStep_done());
        assertEquals("Asha", stored.getCustomer_first_name());
    }

    @Test
    public void wrongOtpIsRefusedAndResentCodeVerifies() {
        StoreRegistrationActivity act = Robolectric.buildActivity(StoreRegistrationActivity.class).setup().get();
        View send = act.findViewById(R.id.cv_send_otp);
        // The send button appears only for a full number: five digits keep it hidden, and ten show
        // it.
        type(act, R.id.edt_mobile_number, "98765");
        assertEquals(View.GONE, send.getVisibility());
        type(act, R.id.edt_mobile_number, "9876543210");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        Host.waitFor(() -> act.findViewById(R.id.cv_resend_otp).getVisibility() == View.VISIBLE);
        // After sending, the same button reads Verify and a resend option appears.
        assertEquals("Verify", text(act, R.id.tv_otp));
        String first = lastCode();
        // Picks a code certain to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(act, R.id.edt_otp, first.equals("000000") ? "111111" : "000000");
        send.performClick();
        Host.waitFor(() -> "Invalid code.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the mobile field's tag at "0", meaning not verified.
        assertEquals("0", act.findViewById(R.id.edt_mobile_number).getTag());

        // Counts the current log lines, so the wait below can tell when the resend has logged a
        // new code.
        int sent = ShadowLog.getLogsForTag("PhoneAuthProvider").size();
        act.findViewById(R.id.cv_resend_otp).performClick();
        Host.waitFor(() -> ShadowLog.getLogsForTag("PhoneAuthProvider").size() > sent);
        type(act, R.id.edt_otp, lastCode());
        send.performClick();
        Host.waitFor(() -> "OTP Successfully Verify".equals(ShadowToast.getTextOfLatestToast()));
        // The tag turns "1" on success, and resend hides with the OTP row.
        assertEquals("1", act.findViewById(R.id.edt_mobile_number).getTag());
        assertEquals(View.GONE, act.findViewById(R.id.cv_resend_otp).getVisibility());
    }

    @Test
    public void categoryDialogWalksTheTreeAndConfirmsAPick() {
        ActivityController<StoreRegistrationActivity> controller = Robolectric.buildActivity(StoreRegistrationActivity.class)
                .newIntent(new Intent().putExtra("step_done", "0").putExtra("customer_id", "4")).setup();
        StoreRegistrationActivity act = controller.get();
        Host.waitFor(() -> act.findViewById(R.id.bsv_category) != null);
        act.findViewById(R.id.bsv_category).performClick();
        View dialog = categoryDialog(act);
        // Confirming with nothing chosen is refused with a toast and leaves the dialog open.
        dialog.findViewById(R.id.rl_category_select).performClick();
        assertEquals("Please Select Category", ShadowToast.getTextOfLatestToast());
        // Walks down two levels, then back to a sibling branch; only the final pick is confirmed.
        // Its id 7 lands in the field's tag.
        clickText(dialog, "Electronics");
        clickText(dialog, "Mobiles");
        clickText(dialog, "Smart Phones");
        clickText(dialog, "Electronics");
        clickText(dialog, "Home Appliances");
        dialog.findViewById(R.id.rl_category_select).performClick();
        assertEquals("Home Appliances", text(act, R.id.bsv_category));
        assertEquals("7", act.findViewById(R.id.bsv_category).getTag());
        // This pick fills commission with 7 and disables the field. The next pick fills 10 and
        // leaves it editable.
        assertEquals("7", text(act, R.id.edt_commission));
        assertFalse(act.findViewById(R.id.edt_commission).isEnabled());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_commission).getVisibility());

        act.findViewById(R.id.bsv_category).performClick();
        View again = categoryDialog(act);
        clickText(again, "Clothing");
        clickText(again, "Women");
        again.findViewById(R.id.rl_category_select).performClick();
        assertEquals("10", text(act, R.id.edt_commission));
        assertTrue(act.findViewById(R.id.edt_commission).isEnabled());

        // The picker is left open across recreate(). Afterwards no picker fragment may remain, and
        // the field must still open a working picker.
        act.findViewById(R.id.bsv_category).performClick();
        categoryDialog(act);
        StoreRegistrationActivity rotated = controller.recreate().get();
        Host.waitFor(() -> rotated.findViewById(R.id.bsv_category) != null);
        for (Fragment f : rotated.getSupportFragmentManager().getFragments()) {
            assertFalse("the restored picker has closed", f instanceof ProductListByCategroyActivity);
        }
        rotated.findViewById(R.id.bsv_category).performClick();
        clickText(categoryDialog(rotated), "Clothing");
    }

    @Test
    public void regionSearchFiltersByTwoLettersAndReturnsThePick() {
        // IsStatus "1" with region_id "1" opens the picker's list for region 1. IsStatus comes
        // back in the result alongside the picked name and its id.
        Intent intent = new Intent(app, CountryCitySearch.class).putExtra("IsStatus", "1").putExtra("region_id", "1");
        CountryCitySearch search = Robolectric.buildActivity(CountryCitySearch.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.recycle_searchproduct);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 1);
        int all = list.getAdapter().getItemCount();
        SearchView query = search.findViewById(R.id.search_product);
        // One letter does not filter, so the count stays at its full size. From two letters the
        // list narrows, here to a single match.
        query.setQuery("m", false);
        Host.waitFor(() -> true);
        assertEquals(all, list.getAdapter().getItemCount());
        query.setQuery("ma", false);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
        clickText(search.getWindow().getDecorView(), "Maharashtra");
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("Maharashtra", result.getStringExtra("region_name"));
        assertEquals("2", result.getStringExtra("region_id"));
        assertEquals("1", result.getStringExtra("IsStatus"));
    }

    @Test
    public void signatureRefusesAnEmptyPadAndReturnsTheSavedFile() {
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        // Saving an empty pad shows signature_empty and keeps the screen open. Clearing after a
        // stroke empties the pad again, so the next save is refused as well.
        signature.findViewById(R.id.btn_signature_save).performClick();
        assertEquals(signature.getString(R.string.signature_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(signature.isFinishing());
        sign(signature);
        signature.findViewById(R.id.btn_signature_clear).performClick();
        signature.findViewById(R.id.btn_signature_save).performClick();
        assertFalse(signature.isFinishing());
        sign(signature);
        signature.findViewById(R.id.btn_signature_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(signature).getResultCode());
        // The result carries the saved image path under siganture_path, and that file must not be
        // empty.
        assertTrue(new File(shadowOf(signature).getResultIntent().getStringExtra("siganture_path")).length() > 0);
    }

    @Test
    public void backAsksAndNoStaysWhileYesLeaves() throws Exception {
        StoreRegistrationActivity act = Robolectric.buildActivity(StoreRegistrationActivity.class).setup().get();
        act.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .endsWith("Do you want to cancel sign up?"));
        // No dismisses the dialog and keeps the page; Yes finishes it with RESULT_OK.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

        // Leaving by the toolbar while a photo uploads: the answer finds no screen to call back into.
        ActivityController<StoreRegistrationActivity> controller = Robolectric.buildActivity(StoreRegistrationActivity.class).setup();
        StoreRegistrationActivity left = controller.get();
        // Returns after the crop result is handed back, with the owner photo's upload started.
        pickAndCrop(left, R.id.ll_cameraView);
        // Task by task, so the upload's answer is still queued when the dialog shows.
        long end = System.currentTimeMillis() + 15000;
        // Runs one main-looper task at a time, sleeping 20 ms when idle so background work can
        // post. It stops once the progress dialog shows or 15 seconds pass.
        while (!left.getMDialog().isShowing() && System.currentTimeMillis() < end) {
            if (shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue(left.getMDialog().isShowing());
        // Clearing toasts lets the later null check show that nothing toasted after the screen
        // closed.
        ShadowToast.reset();
        // The photo view is kept before leaving so its tag can be read after destroy. An empty tag
        // means the late upload answer changed nothing.
        View photo = left.findViewById(R.id.iv_user_photo);
        left.findViewById(R.id.iv_back).performClick();
        controller.pause().stop().destroy();
        Thread.sleep(500);
        // Idling after the sleep runs whatever the upload answer posted to the main thread, after
        // destroy.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("", photo.getTag());
        assertFalse(left.getMDialog().isShowing());
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Taps Next and expects it to stop with the given message. */
    private static void next(Activity act, String message) {
        act.findViewById(R.id.rl_next).performClick();
        // Reads the latest toast, so the message must be raised during the click itself.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static String lastCode() {
        // Takes the text after the last space in the latest PhoneAuthProvider log line; a line
        // ending in " 123456" gives 123456. With no such line, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /** Hands the finished child's result back to the activity that started it. */
    private static void answer(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        // receiveResult finds the request by the intent the child was started with, so the child's
        // own getIntent() is passed along with its result code and data.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Tap the upload area, pick the test image, crop it and wait for the uploaded file name in the view's tag. */
    private void photo(StoreRegistrationActivity act, int areaId, int imageId) {
        pickAndCrop(act, areaId);
        View view = act.findViewById(imageId);
        // The tag starts empty and becomes the uploaded file name, which must end in .jpg.
        Host.waitFor(() -> !"".equals(view.getTag()));
        assertTrue(((String) view.getTag()).endsWith(".jpg"));
        Host.waitFor(() -> ((ImageView) view).getDrawable() != null);
    }

    /** Tap the upload area, pick the test image and crop it, which starts its upload. */
    private void pickAndCrop(StoreRegistrationActivity act, int areaId) {
        act.findViewById(areaId).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        // The upload area opens a chooser. Answering it with the PNG's file Uri opens the crop
        // screen.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ImageCropActivity crop = Host.next(act, ImageCropActivity.class);
        ImageView cropView = crop.findViewById(R.id.cropImageView);
        // Crop is tapped only after the crop view has decoded the image.
        Host.waitFor(() -> cropView.getDrawable() != null);
        crop.findViewById(R.id.tv_crop).performClick();
        answer(act, crop);
    }

    /** Taps a region field and picks each name in the pickers that open one after another. */
    private static void pickRegions(Activity act, int fieldId, String... names) {
        // Each pick opens the next level's picker from the registration activity, so Host.next is
        // asked for a new CountryCitySearch every time. Three names mean country, state and city.
        act.findViewById(fieldId).performClick();
        for (String name : names) {
            CountryCitySearch search = Host.next(act, CountryCitySearch.class);
            clickText(search.getWindow().getDecorView(), name);
            answer(act, search);
        }
        // The tapped field ends showing the first name passed.
        assertEquals(names[0], text(act, fieldId));
    }

    private static View categoryDialog(StoreRegistrationActivity act) {
        // A one-element array lets the lambda keep the fragment it finds, since captured locals
        // must be effectively final.
        ProductListByCategroyActivity[] dialog = new ProductListByCategroyActivity[1];
        Host.waitFor(() -> {
            for (Fragment f : act.getSupportFragmentManager().getFragments()) {
                // Only a fragment whose dialog exists counts, and the last such fragment in the
                // list wins.
                if (f instanceof ProductListByCategroyActivity && ((ProductListByCategroyActivity) f).getDialog() != null) {
                    dialog[0] = (ProductListByCategroyActivity) f;
                }
            }
            return dialog[0] != null && dialog[0].getDialog().isShowing();
        });
        return dialog[0].getDialog().getWindow().getDecorView();
    }

    /** Waits for a text under root and taps its nearest clickable ancestor. */
    private static void clickText(View root, String text) {
        View[] found = new View[1];
        // The same array trick: the lambda both searches and keeps the hit for use after the wait.
        Host.waitFor(() -> (found[0] = find(root, text)) != null);
        View v = found[0];
        // Climbs from the text view to the first ancestor that has a click listener, since the
        // text view itself may have none.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idles the main looper so work posted by the click has run before the caller checks
        // anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Depth-first search where the first match wins; isShown skips text inside views that are
        // not visible.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static void sign(SignatureActivity signature) {
        // The pad is the first child of fl_signature_pad. One down-move-up gesture from (20,20)
        // through (80,60) to (140,30), 10 ms apart, leaves a stroke, so the pad is not empty.
        View pad = ((FrameLayout) signature.findViewById(R.id.fl_signature_pad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 140, 30, 0));
    }
}
