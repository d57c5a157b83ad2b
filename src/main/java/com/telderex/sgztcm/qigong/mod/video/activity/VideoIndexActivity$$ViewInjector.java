/*
 * Binds the DropDownMenu field of VideoIndexActivity to the view with id ll_top_toolbar when
 * inject runs, and clears it in reset; findRequiredView fails the injection if that view is
 * absent.
 */
package com.telderex.sgztcm.qigong.mod.video.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.widget.DropDownMenu;

public class VideoIndexActivity$$ViewInjector<T extends VideoIndexActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_top_toolbar, "field 'mDropDownMenu'");
        target.mDropDownMenu = finder.castView(view, R.id.ll_top_toolbar, "field 'mDropDownMenu'");
    }

    @Override public void reset(T target) {
        target.mDropDownMenu = null;
    }
}
