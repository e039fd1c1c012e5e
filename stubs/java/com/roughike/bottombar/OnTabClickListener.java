// Stand-in for the BottomBar library's tab listener (no registry serves that library).
package com.roughike.bottombar;

public interface OnTabClickListener {
    void onTabSelected(int position);

    void onTabReSelected(int position);
}
