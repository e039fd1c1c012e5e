// Stand-in for the BottomBar library's tab item (no registry serves that library): an icon and a title.
package com.roughike.bottombar;

public class BottomBarTab {
    final int iconResource;
    final String title;

    public BottomBarTab(int iconResource, String title) {
        this.iconResource = iconResource;
        this.title = title;
    }
}
