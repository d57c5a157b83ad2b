/*
 * Frame that starts hidden and holds a single menu view. showanimation toggles its visibility, and
 * when showing it slides the menu down from one full height above into place over 200 ms.
 */
package com.telderex.sgztcm.qigong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 下拉弹出菜单：半透明遮罩上方显示菜单内容，showanimation 切换显示与隐藏
 */
public class DWPOPView extends FrameLayout {

    public DWPOPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /**
     * 菜单内容
     */
    public void setAdapterView(View view) {
        // The earlier menu is removed, so the animated child 0 is the menu most recently set.
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void showanimation() {
        boolean show = getVisibility() != View.VISIBLE;
        setVisibility(show ? View.VISIBLE : View.GONE);
        // There is no animation when hiding or when no menu has been set.
        if (show && getChildCount() > 0) {
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            getChildAt(0).startAnimation(animation);
        }
    }
}
