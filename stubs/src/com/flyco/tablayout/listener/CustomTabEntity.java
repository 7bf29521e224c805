// Stand-in for the FlycoTabLayout tab entry interface: a tab's title and its selected and unselected icons.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    /** Drawable resource shown while the tab is selected. */
    int getTabSelectedIcon();

    /** Drawable resource shown while the tab is not selected. */
    int getTabUnselectedIcon();
}
