// Stand-in for the BottomBar library (no registry serves it): a row of tab views at the bottom of a
// CoordinatorLayout. Setting the listener reports the default tab once; a click reports its tab, or
// re-selects the current one.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout {
    private int currentTab;
    private int activeColor = Color.BLACK;
    private int inactiveColor = Color.DKGRAY;
    private OnTabClickListener listener;

    public BottomBar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * In this stub the scrollingContent and savedInstanceState arguments are ignored, so the bar
     * stays fixed at the bottom and does not start on a saved tab, unlike the BottomBar library,
     * whose shy bar hides as the content scrolls and can be restored from the saved state.
     */
    public static BottomBar attachShy(CoordinatorLayout coordinatorLayout, View scrollingContent, Bundle savedInstanceState) {
        BottomBar bottomBar = new BottomBar(coordinatorLayout.getContext());
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        coordinatorLayout.addView(bottomBar, params);
        return bottomBar;
    }

    /** Every tab takes an equal share of the width, which is how the tabs are laid out anyway. */
    public void useFixedMode() {
    }

    public void useDarkTheme() {
        setBackgroundColor(Color.parseColor("#212121"));
        activeColor = Color.WHITE;
        inactiveColor = Color.parseColor("#9E9E9E");
        showCurrentTab();
    }

    public void setActiveTabColor(String color) {
        activeColor = Color.parseColor(color);
        showCurrentTab();
    }

    public void setDefaultTabPosition(int position) {
        currentTab = position;
        showCurrentTab();
    }

    public void setItems(BottomBarTab... items) {
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(items[i].title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 12, 0, 12);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, items[i].iconResource, 0, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        showCurrentTab();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
        listener.onTabSelected(currentTab);
    }

    private void selectTab(int position) {
        if (position == currentTab) {
            if (listener != null) listener.onTabReSelected(position);
            return;
        }
        currentTab = position;
        showCurrentTab();
        if (listener != null) listener.onTabSelected(position);
    }

    private void showCurrentTab() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == currentTab ? activeColor : inactiveColor);
        }
    }
}
