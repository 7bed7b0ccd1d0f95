/*
 * Exercises ProfileActivity against a local BackendServer. setUp signs in, stores the backend's
 * system config and opens the activity once its stored photo has loaded. One test checks the shown
 * profile and enables editing. It then runs the photo chain (chooser result, ImageCropActivity,
 * upload) and saves a new contact number and address. After that it checks the stored login and
 * the drawer header in MainActivity. The other test checks that an empty contact number and a
 * stopped backend both keep editing open with a toast. MediaProvider answers the media call the
 * picker makes.
 */
package com.selteren.empstoremarketing.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selteren.empstoremarketing.Host;
import com.selteren.empstoremarketing.ImageCropActivity;
import com.selteren.empstoremarketing.ProfileActivity;
import com.selteren.empstoremarketing.R;
import com.selteren.empstoremarketing.global.Preferences;
import com.selteren.empstoremarketing.model.MarketingAccessLogin;
import com.selteren.empstoremarketing.navdrawer.MainActivity;
import com.selteren.empstoremarketing.navdrawer.NavigationDrawerFragment;
import com.selteren.empstoremarketing.webservice.RequetsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Native graphics make Bitmap, Canvas and PNG compression produce real pixels and sizes, which the
 * 2:1 photo checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {
    private BackendServer backend;
    private ProfileActivity profile;

    @Before
    public void setUp() {
        backend = BackendServer.start(0);
        Host.signIn(backend);
        Application app = RuntimeEnvironment.getApplication();
        // The config is fetched through the app's request interface from this backend, waiting for
        // the first emission. It is stored as JSON under "sysConfigBase" before the activity is
        // built.
        Preferences.setPreference(app, "sysConfigBase",
                new Gson().toJson(RequetsInterface.Factory.create(app).callSystemConfigBase().blockingFirst()));
        // setup takes the activity through create, start and resume.
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // the stored photo has loaded once its file name is the photo view's tag
        Host.waitFor(() -> "ravi_mehta.png".equals(profile.findViewById(R.id.iv_user_photo).getTag()));
    }

    /**
     * The system's media provider, which Android 11+ asks to turn the camera's file Uri into a
     * content Uri when an app targeting 28 starts the picker; Robolectric has none.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Whatever method or arguments are asked for, the answer carries one fixed content Uri
            // under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The remaining operations answer with null or zero rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static MarketingAccessLogin stored() {
        // Parses the login JSON stored under "marketAccessData", which the update is expected to
        // rewrite.
        return new Gson().fromJson(Preferences.getPreference(RuntimeEnvironment.getApplication(), "marketAccessData"),
                MarketingAccessLogin.class);
    }

    /** A 2:1 picture, so where it shows it can be told from the square seeded photo. */
    private Uri picture() throws Exception {
        // A 300x150 bitmap, so any view showing it keeps width equal to twice the height.
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 40, 40));
        // PNG is lossless, so the quality of 100 does not change the pixels.
        File file = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri, returned as the chooser's result data.
        return Uri.fromFile(file);
    }

    @Test
    public void showsEditsTakesANewPhotoAndUpdates() throws Exception {
        assertEquals("Ravi Mehta", text(R.id.edt_profile_Full_name));
        assertEquals(Host.EMAIL, text(R.id.edt_profile_email_address));
        assertEquals("456745674567", text(R.id.edt_profile_aadharcard_number));
        assertEquals("9876543210", text(R.id.edt_profile_contact_number));
        assertEquals("12 Ashram Road, Ahmedabad", text(R.id.edt_profile_address));
        // Before editing, the contact number is locked and both the camera row and the update
        // button are hidden.
        assertFalse(profile.findViewById(R.id.edt_profile_contact_number).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.ll_cameraView).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.rl_update).getVisibility());

        // The edit tap unlocks the fields and shows the update button.
        profile.findViewById(R.id.tv_edit).performClick();
        assertTrue(profile.findViewById(R.id.edt_profile_Full_name).isEnabled());
        assertTrue(profile.findViewById(R.id.edt_profile_address).isEnabled());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_update).getVisibility());

        // new photo: pick, crop, compress, upload
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // With these permissions granted, the camera tap goes straight to the chooser instead of
        // asking for them.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.ll_cameraView).performClick();
        ShadowActivity shadow = shadowOf(profile);
        // The chooser can be started after the click returns, so this waits until it is recorded.
        Host.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answering the chooser with the 2:1 picture makes the activity start ImageCropActivity
        // for a result.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        ShadowActivity.IntentForResult toCrop = shadow.getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop.intent).setup().get();
        ImageView cropView = crop.findViewById(R.id.cropImageView);
        // The crop tap waits until the image has loaded into the crop view.
        Host.waitFor(() -> cropView.getDrawable() != null);
        crop.findViewById(R.id.tv_crop).performClick();
        // The crop's own result code and intent are handed back to the profile as its result.
        shadow.receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ImageView photo = profile.findViewById(R.id.iv_user_photo);
        // The tag moving off the seeded file name marks the upload as done, and the new name must
        // end in .png or .jpg.
        Host.waitFor(() -> !"ravi_mehta.png".equals(photo.getTag()));
        String uploaded = (String) photo.getTag();
        assertTrue(uploaded, uploaded.endsWith(".png") || uploaded.endsWith(".jpg"));
        // A rounded drawable whose bitmap is twice as wide as it is high shows the picked picture,
        // not the square seeded photo.
        Host.waitFor(() -> photo.getDrawable() instanceof RoundedBitmapDrawable
                && ((RoundedBitmapDrawable) photo.getDrawable()).getBitmap().getWidth()
                == 2 * ((RoundedBitmapDrawable) photo.getDrawable()).getBitmap().getHeight());

        ((TextView) profile.findViewById(R.id.edt_profile_contact_number)).setText("9000000001");
        ((TextView) profile.findViewById(R.id.edt_profile_address)).setText("5 Lake View, Pune");
        // Once the success toast appears, the stored login holds the uploaded photo name, the new
        // contact number and the new address. The fields are locked again and the update button is
        // hidden.
        profile.findViewById(R.id.rl_update).performClick();
        Host.waitFor(() -> "Profile updated successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        MarketingAccessLogin login = stored();
        assertEquals(uploaded, login.getData().getPhoto());
        assertEquals("9000000001", login.getData().getContact_no());
        assertEquals("5 Lake View, Pune", login.getData().getAddress());
        assertEquals("5 Lake View, Pune", text(R.id.edt_profile_address));
        assertFalse(profile.findViewById(R.id.edt_profile_address).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.rl_update).getVisibility());
        Host.screenshot(profile, "profile-updated");

        // the drawer header shows the stored login with its new photo
        NavigationDrawerFragment.Companion.saveSharedSetting(profile, "navigation_drawer_learned", "true");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(Gravity.START, false);
        TextView name = main.findViewById(R.id.tv_userfullname);
        ImageView header = main.findViewById(R.id.iv_user_photo);
        // The header reads the stored login, so it shows the name and the new 2:1 photo.
        Host.waitFor(() -> "Ravi Mehta".equals(name.getText().toString())
                && header.getDrawable() instanceof RoundedBitmapDrawable
                && ((RoundedBitmapDrawable) header.getDrawable()).getBitmap().getWidth()
                == 2 * ((RoundedBitmapDrawable) header.getDrawable()).getBitmap().getHeight());
        Host.screenshot(main, "profile-drawer");
    }

    @Test
    public void refusedOrFailedUpdatesShowTheirTextAndKeepEditing() {
        profile.findViewById(R.id.tv_edit).performClick();
        ((TextView) profile.findViewById(R.id.edt_profile_contact_number)).setText("");
        profile.findViewById(R.id.rl_update).performClick();
        Host.waitFor(() -> "Enter your contact number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(profile.findViewById(R.id.edt_profile_contact_number).isEnabled());

        // With the backend stopped, the update fails with the connection-failed text. The stored
        // contact number stays unchanged and the update button stays visible.
        backend.stop();
        ((TextView) profile.findViewById(R.id.edt_profile_contact_number)).setText("9000000001");
        profile.findViewById(R.id.rl_update).performClick();
        String failed = profile.getString(R.string.connection_to_database_failed);
        Host.waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNotEquals("9000000001", stored().getData().getContact_no());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_update).getVisibility());
    }
}
