/*
 * Abstract host that swaps one fragment at a time into a container view with slide or fade
 * animations and receives fragment callbacks through IOnFragmentListener, whose two methods
 * subclasses must implement. Callers set the container id with setLaunchContinerViewId before
 * mlaunchFragment, which begins a transaction, applies setFragmentAnimations, replaces the
 * container contents and commits. It also carries the same header and double-press exit helpers as
 * BaseActivity.
 */
package com.telderex.sgztcm.qigong.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.listener.IOnFragmentListener;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragmentActivity extends FragmentActivity implements IOnFragmentListener
{
    protected String TAG = this.getClass().getName();
    /**
     * Read only by setFragmentAnimations; any other int falls through to the fade branch just like
     * FRAGMENT_ANIMATIONS_NONE.
     */
    protected static final int FRAGMENT_ANIMATIONS_CLOSE = 0;
    protected static final int FRAGMENT_ANIMATIONS_OPEN = 1;
    protected static final int FRAGMENT_ANIMATIONS_NONE = -1;

    /**
     * Starts at 0 and must be set to a real container view id before the first mlaunchFragment
     * call.
     */
    protected int launchContinerViewId;

    public int getLaunchContinerViewId()
    {
        return launchContinerViewId;
    }

    public void setLaunchContinerViewId(int launchContinerViewId)
    {
        this.launchContinerViewId = launchContinerViewId;
    }

    /**
     * Replace removes whatever fragment sits in the container and adds launchFragment; nothing is
     * added to the back stack, so Back does not return to the previous fragment. commit schedules
     * the change, which runs on a later pass of the main thread.
     */
    protected void mlaunchFragment(Fragment launchFragment, int fragmentAnimationFlag)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        setFragmentAnimations(ft, fragmentAnimationFlag);
        ft.replace(launchContinerViewId, launchFragment);
        ft.commit();
    }

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * Unlike BaseActivity, a new toast is made on every call rather than reusing one.
     */
    protected void showToast(String msg)
    {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void showToast(int resid)
    {
        Toast toast = Toast.makeText(this, resid, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void setHeaderTitle(String title)
    {
        TextView tv_title = (TextView) findViewById(R.id.app_header_title);
        if (tv_title != null)
        {
            tv_title.setText(title);
        }
    }

    protected void setHeaderTitle(int titleId)
    {
        TextView tv_title = (TextView) findViewById(R.id.app_header_title);
        if (tv_title != null)
        {
            tv_title.setText(titleId);
        }
    }

    private boolean isExit = false;

    /**
     * Same rule as BaseActivity: the first call arms isExit and a new Timer clears it after 2000
     * ms, and a second call inside that window finishes the activity and ends the process.
     */
    protected void exitBy2Click()
    {
        if (isExit == false)
        {
            isExit = true; // 准备退出
            Toast.makeText(BaseFragmentActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        }
        else
        {
            finish();
            System.exit(0);
        }
    }

    /**
     * Example: OPEN (1) slides the new fragment in from the right and the old one out to the left,
     * CLOSE (0) mirrors that, and NONE (-1) or any other value uses the standard fade transition
     * instead of custom animations.
     */
    protected void setFragmentAnimations(FragmentTransaction ft, int fragmentAnimationFlag)
    {
        if (fragmentAnimationFlag == FRAGMENT_ANIMATIONS_OPEN)
        {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else if (fragmentAnimationFlag == FRAGMENT_ANIMATIONS_CLOSE)
        {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        else
        {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
    }

    /**
     * Tapping sets result code 99 and finishes the whole activity, not only the fragment currently
     * shown.
     */
    protected void setHeaderBack()
    {
        Button app_header_left = (Button) findViewById(R.id.app_header_left);
        if (app_header_left != null)
        {
            app_header_left.setVisibility(View.VISIBLE);
            app_header_left.setBackgroundResource(R.drawable.app_header_back_sel);
            app_header_left.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setResult(99);
                    finish();
                }
            });
        }
    }
}
