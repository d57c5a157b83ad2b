/*
 * Vertical layout with a 44 dp tab row above a frame that stacks the content, a translucent mask
 * and a white popup frame holding one menu per tab. setDropDownMenu builds the tabs and the stack
 * and must be called once before use. Clicking a tab shows its menu and the mask; clicking the
 * same tab again, or the mask, closes them. current_tab_position is -1 while closed and otherwise
 * holds the open tab's index.
 */
package com.telderex.sgztcm.qigong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;

import java.util.List;

/**
 * 下拉筛选菜单：顶部一排标签，点标签在内容上方展开对应菜单，点遮罩或再点标签收起
 */
public class DropDownMenu extends LinearLayout {

    private final LinearLayout tabMenuView;
    private final FrameLayout containerView;
    private final FrameLayout popupMenuViews;
    private final View maskView;
    private int current_tab_position = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabMenuView = new LinearLayout(context);
        // At density 3.0 the tab row is 132 pixels high.
        addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * getResources().getDisplayMetrics().density)));
        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView = new View(context);
        // Alpha 0x88 dims the content by about half behind the open menu.
        maskView.setBackgroundColor(0x88000000);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        popupMenuViews = new FrameLayout(context);
        popupMenuViews.setBackgroundColor(0xFFFFFFFF);
    }

    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        for (int i = 0; i < tabTexts.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColor(R.color.black));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(position);
                }
            });
            tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            // tabTexts and popupViews are paired by index, so popupViews needs at least as many
            // items as tabTexts.
            popupMenuViews.addView(popupViews.get(i), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        containerView.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The order of addition sets the z-order: content at the bottom, the mask over it, and the
        // popup on top so it gets taps before the mask.
        containerView.addView(maskView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts closed, with the mask and popup hidden and no tab selected.
        closeMenu();
    }

    private void switchMenu(int position) {
        if (position == current_tab_position) {
            closeMenu();
            return;
        }
        // The loop runs over the popup children and indexes the tabs by the same i, relying on one
        // tab per popup. Opening tab 2 while tab 0 is open hides menu 0 and resets tab 0's color
        // in the same pass.
        for (int i = 0; i < popupMenuViews.getChildCount(); i++) {
            popupMenuViews.getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
            ((TextView) tabMenuView.getChildAt(i)).setTextColor(getResources().getColor(i == position ? R.color.salve_color : R.color.black));
        }
        popupMenuViews.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
        current_tab_position = position;
    }

    /**
     * 当前展开的标签的文字
     */
    public void setTabText(String text) {
        // Ignored while closed, because there is no current tab to rename.
        if (current_tab_position != -1) {
            ((TextView) tabMenuView.getChildAt(current_tab_position)).setText(text);
        }
    }

    public void closeMenu() {
        // Resets every tab's color so that no highlight remains after closing.
        for (int i = 0; i < tabMenuView.getChildCount(); i++) {
            ((TextView) tabMenuView.getChildAt(i)).setTextColor(getResources().getColor(R.color.black));
        }
        popupMenuViews.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        current_tab_position = -1;
    }
}
