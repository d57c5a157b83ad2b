/*
 * Shared helpers for support-library fragments: a reused toast tied to the host activity, header
 * titles set inside the fragment's own view, and a back button that forwards to the host. onAttach
 * tries to bind the host as IOnFragmentListener, but the back button instead casts the host to
 * BaseFragmentActivity and calls its onBackClick with this fragment's TAG, so that path needs a
 * BaseFragmentActivity host.
 */
package com.telderex.sgztcm.qigong.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.listener.IOnFragmentListener;

public class BaseFragment extends Fragment
{
    /**
     * Holds the concrete class name; initHeaderBack passes it to the host so the host can tell
     * which fragment asked to go back.
     */
    public String TAG = this.getClass().getName();
    protected IOnFragmentListener fragmentListener;

    /**
     * Created lazily from getActivity(), so the first showToast must come while the fragment is
     * attached; later calls reuse the same toast and only change its text.
     */
    Toast toast = null;

    public void showToast(int resid)
    {
        if (toast == null)
        {
            toast = Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(resid);
        }
        toast.show();
    }

    public void showToast(String text)
    {
        if (toast == null)
        {
            toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(text);
        }
        toast.show();
    }

    protected BaseFragmentActivity getBaseFragmentActivity()
    {
        return ((BaseFragmentActivity) getActivity());
    }

    /**
     * Searches the passed view, normally the fragment's inflated root, not the activity layout; a
     * missing title view is skipped.
     */
    protected void setHeaderTitle(View view, String title)
    {
        TextView tv_title = (TextView) view.findViewById(R.id.app_header_title);
        if (tv_title != null)
        {
            tv_title.setText(title);
        }
    }

    protected void setHeaderTitle(View view, int titleId)
    {
        TextView tv_title = (TextView) view.findViewById(R.id.app_header_title);
        if (tv_title != null)
        {
            tv_title.setText(titleId);
        }
    }

    /**
     * Unlike BaseActivity.setHeaderBack, this leaves the button background unchanged and finishes
     * nothing itself; the host decides what back means.
     */
    protected void initHeaderBack(View view)
    {
        Button app_header_left = (Button) view.findViewById(R.id.app_header_left);
        if (app_header_left != null)
        {
            app_header_left.setVisibility(View.VISIBLE);
            app_header_left.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getBaseFragmentActivity().onBackClick(TAG);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // When the host does not implement the interface the cast fails, the failure is only
        // logged, and fragmentListener stays null, so code using it has to check for null.
        try
        {
            fragmentListener = (IOnFragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            Log.v(TAG, activity.toString() + " must implement IOnFragmentListener!");
        }
    }
}
