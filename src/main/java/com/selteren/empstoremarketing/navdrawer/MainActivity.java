package com.selteren.empstoremarketing.navdrawer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.selteren.empstoremarketing.FindCoustomerActivity;
import com.selteren.empstoremarketing.ProfileActivity;
import com.selteren.empstoremarketing.R;
import com.selteren.empstoremarketing.SignInActivity;
import com.selteren.empstoremarketing.fragment.StoreCountByPepoleFragment;
import com.selteren.empstoremarketing.fragment.StoreListingFragment;
import com.selteren.empstoremarketing.global.Preferences;
import com.selteren.empstoremarketing.location.ForegroundService;

/**
 * Main screen: a toolbar whose title the fragments set through getTv_title(), a content frame
 * that opens on the store list, and the navigation drawer.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks
{
    private TextView tv_title;

    public TextView getTv_title() {
        return tv_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.store_list);

        // The drawer fragment is created by the layout's <fragment> tag, so it is attached here.
        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        navigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);

        // After a recreation the fragment manager restores the content fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new StoreListingFragment())
                    .commit();
        }

        // ForegroundService posts its START/STOP notification in onCreate, which also satisfies
        // startForegroundService on Android O and later.
        Intent startIntent = new Intent(this, ForegroundService.class);
        startIntent.setAction("com.selteren.empstoremarketing.action.startforeground");
        ContextCompat.startForegroundService(this, startIntent);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (position) {
            case 0:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case 1:
                // The only back stack entry is the ranking, so popping it shows the list again.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                }
                break;
            case 2:
                // Added once; back returns to the list, and the ranking's onStop restores the title.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, new StoreCountByPepoleFragment())
                            .addToBackStack(null)
                            .commit();
                }
                break;
            case 3:
                Preferences.setPreference(this, "marketAccessData", "");
                // The stop action removes location updates, unbinds and stops the service.
                Intent stopIntent = new Intent(this, ForegroundService.class);
                stopIntent.setAction("com.selteren.empstoremarketing.action.stopforeground");
                startService(stopIntent);
                Intent signInIntent = new Intent(this, SignInActivity.class);
                signInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(signInIntent);
                finish();
                break;
            case 4:
                startActivity(new Intent(this, FindCoustomerActivity.class));
                break;
        }
    }

    /**
     * The store list starts registration on this activity (request code 99), so the result is
     * handed on to every fragment, which check the request code themselves.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
