/*
 * Frame layout that creates a PlayerService and the rendering view it draws into. createPlayer
 * builds the player from its config and picks a SurfaceView, TextureView or CacheTextureView by
 * the config's type. It hands that view to the player, adds it to fill this container on a black
 * background, and attaches a layout listener that holds the player. The view is kept for
 * getVideoView, which returns null before createPlayer runs.
 */
package com.youku.player2.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.youku.playerservice.Player;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.PlayerService;
import com.youku.playerservice.surface.CacheTextureView;

public class VideoSurfaceContainer extends FrameLayout{
    int surfaceType;
    int layoutMode;
    private View videoView;
    private int renderType;


    public VideoSurfaceContainer(@NonNull Context context) {
        super(context);
    }

    public Player createPlayer(PlayerConfig playerConfig,Context context){
        // The player exists before the view is created, so the view can be attached to it at once
        // in the switch.
        Player player = new PlayerService(context,playerConfig);
        renderType = playerConfig.getType();
        // Type 0 is SurfaceView, 1 is TextureView and 2 is CacheTextureView. Any other value falls
        // back to SurfaceView. The config's type is 0 unless assigned.
        switch (renderType){
            case 0:
                videoView = new SurfaceView(getContext());
                player.setSurfaceView((SurfaceView) videoView);
                break;
            case 1:
                videoView = new TextureView(getContext());
                player.setTextureView((TextureView) videoView);
                break;
            case 2:
                videoView = new CacheTextureView(getContext());
                player.setTextureView((TextureView) videoView);
                break;
            default:
                videoView = new SurfaceView(getContext());
                player.setSurfaceView((SurfaceView) videoView);
                break;
        }
        // Each call adds another child; the videoView field then refers only to the newest one.
        addView(videoView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setBackgroundColor(Color.BLACK);
        // The listener is registered on the video view rather than on the container, so it fires
        // when the rendering view's bounds change.
        videoView.addOnLayoutChangeListener(new LayoutChangeListener(this,player));
        configure(playerConfig,context);

        return player;
    }


    private void configure(PlayerConfig playerConfig, Context context) {

    }

    public View getVideoView() {
        return videoView;
    }
}
