/*
 * Hosts four tab pages (news, tech, rules, elite) in one container and switches between them from
 * four text labels. onCreate makes each page once, shows the news page, then finds the labels and
 * attaches one shared click listener to them. A tap restyles all four labels so only the tapped
 * one looks selected, records that page in currentFragment and hands it to the inherited
 * mlaunchFragment without animation. Key presses go to whichever page currentFragment holds, and
 * reach the default activity handling only when that page declines them.
 */
package com.telderex.sgztcm.qigong.mod.news.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseFragmentActivity;
import com.telderex.sgztcm.qigong.mod.news.activity.fragment.EliteFragement;
import com.telderex.sgztcm.qigong.mod.news.activity.fragment.NewsFragement;
import com.telderex.sgztcm.qigong.mod.news.activity.fragment.RulesFragement;
import com.telderex.sgztcm.qigong.mod.news.activity.fragment.TechFragement;

public class NewsIndexActivity extends BaseFragmentActivity {

    /**
     * Each page is created once in onCreate, so every switch to a tab passes the same instance to
     * mlaunchFragment.
     */
    private Fragment newsFragment;
    private Fragment techFragment;
    private Fragment rulesFragment;
    private Fragment eliteTeamFragment;
    /**
     * The shown code only ever stores one of the four page fields here; onKeyDown matches it by
     * reference, so any other object here means no page receives keys.
     */
    public Fragment currentFragment;


    private TextView news_segment;
    private TextView tech_segment;
    private TextView rule_segment;
    private TextView elite_segment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_index);
        mContext = this;

        newsFragment = new NewsFragement();
        techFragment = new TechFragement();
        rulesFragment = new RulesFragement();
        eliteTeamFragment = new EliteFragement();
        // The container id is stored in the inherited field before the first mlaunchFragment call,
        // and the news page is recorded as current so keys reach it from the start.
        launchContinerViewId = R.id.fl_content;
        currentFragment = newsFragment;
        mlaunchFragment(newsFragment, FRAGMENT_ANIMATIONS_NONE);
        // initView must run before initListener, because the listener setup dereferences the label
        // fields that initView fills and would throw NullPointerException if they were still null.
        initView();
        initListener();
    }


    private void initView() {
        setHeaderTitle(R.string.header_title_news_index);

        news_segment = (TextView) findViewById(R.id.tab_news);
        tech_segment = (TextView) findViewById(R.id.tab_tech);
        rule_segment = (TextView) findViewById(R.id.tab_rules);
        elite_segment = (TextView) findViewById(R.id.tab_elite);
    }


    private void initListener() {
        news_segment.setOnClickListener(tabOnClickListener);
        tech_segment.setOnClickListener(tabOnClickListener);
        rule_segment.setOnClickListener(tabOnClickListener);
        elite_segment.setOnClickListener(tabOnClickListener);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The casts are needed because each page class declares its own onKeyDown, not Fragment.
        // For example, with the tech tab shown the key goes to TechFragement.onKeyDown; if
        // currentFragment matches none of the four, handled stays false.
        if (currentFragment == newsFragment) {
            handled = ((NewsFragement) newsFragment).onKeyDown(keyCode, event);
        } else if (currentFragment == techFragment) {
            handled = ((TechFragement) techFragment).onKeyDown(keyCode, event);
        } else if (currentFragment == rulesFragment) {
            handled = ((RulesFragement) rulesFragment).onKeyDown(keyCode, event);
        } else if (currentFragment == eliteTeamFragment) {
            handled = ((EliteFragement) eliteTeamFragment).onKeyDown(keyCode, event);
        }
        // A key that the shown tab's page does not take goes on to the default handling, so
        // volume keys work and back closes the screen.
        return handled || super.onKeyDown(keyCode, event);
    }

    /**
     * Id of the last tapped label; it is written and read only inside onClick.
     */
    private int tab_id;
    private View.OnClickListener tabOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every branch sets all four labels, so the result does not depend on which tab was
            // selected before: the tapped label gets salve_color text and the _s background, the
            // other three get black text and the _n background. For example, tapping tab_rules
            // marks rules, resets news, tech and elite, then launches rulesFragment. A view id
            // matching none of the four changes nothing.
            tab_id = v.getId();
            if (tab_id == R.id.tab_news) {
                currentFragment = newsFragment;
                news_segment.setTextColor(getResources().getColor(R.color.salve_color));
                news_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_s);

                tech_segment.setTextColor(getResources().getColor(R.color.black));
                tech_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);

                rule_segment.setTextColor(getResources().getColor(R.color.black));
                rule_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);

                elite_segment.setTextColor(getResources().getColor(R.color.black));
                elite_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);
                mlaunchFragment(newsFragment, FRAGMENT_ANIMATIONS_NONE);
            } else if (tab_id == R.id.tab_tech) {
                currentFragment = techFragment;
                tech_segment.setTextColor(getResources().getColor(R.color.salve_color));
                tech_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_s);


                news_segment.setTextColor(getResources().getColor(R.color.black));
                news_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);

                rule_segment.setTextColor(getResources().getColor(R.color.black));
                rule_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);

                elite_segment.setTextColor(getResources().getColor(R.color.black));
                elite_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);
                mlaunchFragment(techFragment, FRAGMENT_ANIMATIONS_NONE);
            } else if (tab_id == R.id.tab_rules) {
                currentFragment = rulesFragment;
                rule_segment.setTextColor(getResources().getColor(R.color.salve_color));
                rule_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_s);

                tech_segment.setTextColor(getResources().getColor(R.color.black));
                tech_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);

                news_segment.setTextColor(getResources().getColor(R.color.black));
                news_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);

                elite_segment.setTextColor(getResources().getColor(R.color.black));
                elite_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);
                mlaunchFragment(rulesFragment, FRAGMENT_ANIMATIONS_NONE);
            } else if (tab_id == R.id.tab_elite) {
                currentFragment = eliteTeamFragment;
                elite_segment.setTextColor(getResources().getColor(R.color.salve_color));
                elite_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_s);

                tech_segment.setTextColor(getResources().getColor(R.color.black));
                tech_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);

                rule_segment.setTextColor(getResources().getColor(R.color.black));
                rule_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);

                news_segment.setTextColor(getResources().getColor(R.color.black));
                news_segment.setBackgroundResource(R.drawable.sub_title_tv_bg_n);
                mlaunchFragment(eliteTeamFragment, FRAGMENT_ANIMATIONS_NONE);
            }
        }
    };


    /**
     * Both overrides have an empty body, so these events have no effect on this screen.
     */
    @Override
    public void onElementClick(String content) {

    }

    @Override
    public void onBackClick(String content) {

    }
}
