/*
 * Wraps one View and sets its system UI visibility flags, building the flag word at run time from
 * the platform SDK level. Two Runnables hold the flag logic for the show and hide cases.
 * showSystemUi and hideSystemUiView run them directly on the calling thread. The contract methods
 * for inflating, showing and binding a presenter do nothing here and getView returns null, so only
 * the two public flag methods have any effect.
 */
package com.youku.player2.plugin.systemui;

import android.os.Handler;
import android.view.View;

import com.youku.oneplayer.view.BasePresenter;

public class SystemUiView implements SystemUiViewContract{
    View view;
    public SystemUiView(View systemUiBinding){
        view = systemUiBinding;
        // Makes the wrapped view account for system window insets in its layout while the flags
        // below show or overlay the bars.
        view.setFitsSystemWindows(true);
    }
    
    @Override
    public void setPresenter(BasePresenter presenter) {
        // The cast throws ClassCastException for any presenter that is not a SystemUiPresenter.
        bindPresenter((SystemUiPresenter)presenter);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isInflated() {
        return false;
    }

    @Override
    public void inflate() {

    }

    @Override
    public View getView() {
        return null;
    }

    public void bindPresenter(SystemUiPresenter presenter){

    }

    private Handler handler = new Handler();
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so the starting value is just the fullscreen flag.
            // Below ICE_CREAM_SANDWICH nothing more is added.
            int newUiOption = (View.SYSTEM_UI_FLAG_VISIBLE|View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Traced result: from JELLY_BEAN_MR2 on, the word ends as FULLSCREEN |
            // LAYOUT_FULLSCREEN | HIDE_NAVIGATION | IMMERSIVE | LAYOUT_STABLE. On JELLY_BEAN and
            // JELLY_BEAN_MR1 it is FULLSCREEN | IMMERSIVE_STICKY | LAYOUT_FULLSCREEN |
            // HIDE_NAVIGATION.
            if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newUiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    newUiOption  |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // XOR clears the SYSTEM_UI_FLAG_IMMERSIVE_STICKY bit set above and adds
                        // SYSTEM_UI_FLAG_IMMERSIVE, which is not set before this point.
                        newUiOption  ^= (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE);
                        // LAYOUT_STABLE asks for stable insets, so content does not shift as the
                        // bars appear and disappear.
                        newUiOption  |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    }
                }
            }

            // Replaces the whole visibility word, so any flag not built above is cleared.
            view.setSystemUiVisibility(newUiOption );
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Navigation is hidden at every SDK level here. From JELLY_BEAN on, the word ends as
            // FULLSCREEN | HIDE_NAVIGATION | IMMERSIVE_STICKY | LAYOUT_HIDE_NAVIGATION |
            // LAYOUT_FULLSCREEN, with the sticky flag kept rather than swapped.
            int newUiOption = View.SYSTEM_UI_FLAG_VISIBLE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newUiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    newUiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    newUiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
            }

            view.setSystemUiVisibility(newUiOption);
        }
    };

    public void showSystemUi(){
        // Runs synchronously on the caller's thread, so it must be called on the thread that owns
        // the view, normally the UI thread.
        showRunnable.run();
    }

    public void hideSystemUiView(){
        hideRunnable.run();
    }
}
