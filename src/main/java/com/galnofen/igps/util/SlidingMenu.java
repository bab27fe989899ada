package com.galnofen.igps.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Left-hand sliding menu of the BaseActivity screens. setMenu moves the activity's content into a
 * DrawerLayout and adds the menu layout as its start drawer, so the activity finds the menu's
 * views with findViewById.
 */
public class SlidingMenu extends DrawerLayout {

    private final Activity activity;

    public SlidingMenu(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setMenu(int layoutRes) {
        // Call this after setContentView: child 0 of the content frame is taken as the activity's
        // layout.
        ViewGroup decorContent = activity.findViewById(android.R.id.content);
        View content = decorContent.getChildAt(0);
        // A view can have only one parent, so it must leave the content frame before the drawer
        // adds it.
        decorContent.removeView(content);
        // DrawerLayout treats its first child, which has no gravity, as the main content. The menu
        // must be added after it.
        addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View menu = activity.getLayoutInflater().inflate(layoutRes, this, false);
        // The menu is 80% of the screen width. For example, a 1080 px wide screen gives an 864 px
        // menu.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.MATCH_PARENT);
        // START gravity makes this child the drawer that toggle opens and closes.
        params.gravity = Gravity.START;
        addView(menu, params);
        decorContent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        if (isDrawerOpen(Gravity.START)) {
            closeDrawer(Gravity.START);
        } else {
            openDrawer(Gravity.START);
        }
    }
}
