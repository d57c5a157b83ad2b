/*
 * Gives activities shared helpers: a reused short toast, header title and back-button wiring,
 * keyboard hiding, and a press-twice-to-exit guard. mContext is set in onCreate and the toast
 * helpers read it, so they work only after super.onCreate has run. The header helpers look up
 * fixed view ids and do nothing when the current layout lacks those views.
 */
package com.telderex.sgztcm.qigong.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telderex.sgztcm.qigong.R;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity
{
    /**
     * getClass is evaluated per instance, so each subclass gets its own concrete class name here.
     */
    protected String TAG = this.getClass().getName();
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * One toast per activity: the first showToast call creates it, and later calls only change its
     * text and show it again, so rapid messages reuse one toast instead of stacking new ones.
     */
    Toast toast = null;

    public void showToast(String text)
    {
        if (toast == null)
        {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(text);
        }
        toast.show();
    }

    public void showToast(int resid)
    {
        if (toast == null)
        {
            toast = Toast.makeText(mContext, resid, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(resid);
        }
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

    /**
     * The caller supplies the InputMethodManager; the keyboard attached to the window that holds
     * view is the one hidden.
     */
    protected void hidenSoftInput(InputMethodManager inputMethodManager, View view)
    {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Makes the left header button visible with the back drawable; tapping it sets result code 99
     * for the caller and finishes this activity.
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

    /**
     * True only between a first exitBy2Click call and the timer reset.
     */
    private boolean isExit = false;

    /**
     * The first call arms isExit, shows the prompt and schedules a reset on a new Timer thread; a
     * second call before the reset finishes the activity and ends the process with System.exit(0).
     * Example: presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only show the
     * prompt twice.
     */
    protected void exitBy2Click()
    {
        if (isExit == false)
        {
            isExit = true; // 准备退出
            Toast.makeText(BaseActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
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
}
