package com.selteren.empstoremarketing.navdrawer;

/**
 * Implemented by the activity hosting NavigationDrawerFragment; position is the drawer item's
 * fixed index (profile 0, store listing 1, marketing status 2, logout 3, find referral 4).
 */
public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
