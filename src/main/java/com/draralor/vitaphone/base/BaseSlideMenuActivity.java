/*
 * Sets a slide-menu layout as the activity's content in onCreate and keeps the SlideMenu from it
 * for subclasses.
 */
package com.draralor.vitaphone.base;

import android.os.Bundle;

import com.aretha.slidemenu.SlideMenu;
import com.draralor.vitaphone.R;
import com.bravitec.app.support.Logger;

public class BaseSlideMenuActivity extends BaseControlActivity {
    static final String TAG = BaseSlideMenuActivity.class.getSimpleName();
    protected SlideMenu slideMenu;

    /**
     * Inflates the layout and attaches it to slideMenu; before onCreate has found slideMenu,
     * nothing is added.
     */
    public void addContent(int id) {
        if (slideMenu != null) {
            getLayoutInflater().inflate(id, slideMenu, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "setContentView");
        setContentView(R.layout.activity_slidemenu);
        Logger.info(TAG, "after setContentView");
        slideMenu = (SlideMenu) findViewById(R.id.slideMenu);
    }
}
