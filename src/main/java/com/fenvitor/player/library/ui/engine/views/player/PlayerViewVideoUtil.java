/*
 * Binds the player screen's video area to the shared VideoUtils player and resizes it between an
 * inline panel and a landscape full-screen frame. The constructor caches child views and the
 * display size, then prepareVideoPlayer hands the ExoPlayer, YouTube, Dailymotion container and
 * VideoView over to VideoUtils and subscribes to the full-screen and lean-back buses. showStream
 * records the current Stream and either shows or hides the frame; showVideoPlayer picks which
 * player surface is visible by stream type and turns on an orientation listener that posts
 * full-screen requests. clean must be called last: it disables the listener, releases the YouTube
 * view and ends both subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.VideoUtils;
import com.fenvitor.player.library.ui.BaseActivity;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.LeanBackStatusBus;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Util class for handle video player
 */
public class PlayerViewVideoUtil {
    private static final String TAG = PlayerViewVideoUtil.class.getSimpleName();

    // Time to wait between orientation change event
    private static final long MIN_ORIENTATION_CHANGE_DELAY = 2000;

    /**
     * Set to null by clean; the orientation callback checks for that before using it.
     */
    private PlayerView playerView = null;
    /* Subscription used to listen for full screen status change */
    private Subscription fullScreenStatusSubscription;
    /**
     * Enabled only while the video frame is shown and disabled again by hideVideoPlayer and clean.
     */
    private OrientationEventListener orientationEventListener;

    /**
     * Screen size read once in the constructor; the inline frame size is computed from it.
     */
    private int displayHeight;
    private int displayWidth;
    private ViewGroup mainView;
    private RelativeLayout videoFrame;
    private View miniButton;
    private androidx.media3.ui.PlayerView exoView;
    private View videoOverlay;
    /**
     * Stream last passed to showStream; its type selects the player surface and the frame size.
     */
    private Stream entry;
    private ImageView miniButtonPlay;
    private YouTubePlayerView youtubeFragment;
    private FrameLayout dmPlayer;
    private VideoView videoView;

    private Subscription leanbackStatusSubscription;
    private TextView bottomStreamName;
    private TextView bottomChannelName;
    /**
     * Mirrors the last value from FullScreenStatusBus; read by adjustVideoUI and the overlay touch
     * listener.
     */
    private boolean fullScreen = false;
    /**
     * Angle of the last accepted rotation; starting far outside 0–359 makes the 20-degree test
     * pass on the first reading.
     */
    private int orientationAngle = 1000;
    /**
     * Starts at 0, so the delay check passes on the first rotation.
     */
    private long lastOrientationChange = 0;

    /**
     * Bucket 1–4 of the last accepted rotation; starting at 0 matches no bucket, so any first
     * bucket counts as a change.
     */
    private int currentOrientation;

    /**
     * Package-private; PlayerView's content view must already contain every id looked up below, or
     * later calls fail on null views.
     */
    PlayerViewVideoUtil(PlayerView playerView) {
        this.playerView = playerView;

        mainView = (ViewGroup) playerView.getContentView();
        videoFrame = mainView.findViewById(R.id.video_frame);
        miniButton = mainView.findViewById(R.id.mini_button);
        exoView = mainView.findViewById(R.id.exo_view);
        videoOverlay = mainView.findViewById(R.id.overlay);
        miniButtonPlay = mainView.findViewById(R.id.mini_button_play);
        youtubeFragment = mainView.findViewById(R.id.youtube_fragment);
        bottomStreamName = mainView.findViewById(R.id.stream_name);
        bottomChannelName = mainView.findViewById(R.id.channel_name);
        dmPlayer = mainView.findViewById(R.id.dm_player_view);
        videoView = mainView.findViewById(R.id.videoView);

        DisplayMetrics displayMetrics = this.playerView.getContext().getResources().getDisplayMetrics();
        this.displayHeight = displayMetrics.heightPixels;
        this.displayWidth = displayMetrics.widthPixels;

        prepareVideoPlayer();
    }


    /**
     * Sets the inline frame size before any video size is known, wires shared players and bus
     * listeners, and ends hidden.
     */
    private void prepareVideoPlayer() {
        /* setting same size as image player frame, before knowing video size */
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        videoFrame.setBackground(null);
        // Half the screen height minus 1.5 banner heights; e.g. 1920 px with a 50 px banner gives
        // 960 − 75 = 885 px.
        final int height = (int) ((this.displayHeight / 2) - this.playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height) * 1.5);
        lp.height = height;
        lp.width = this.displayWidth;
        lp.topMargin = this.playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);

        /* Hand the exo view over to VideoUtils */
        videoFrame.removeView(exoView);
        // The ExoPlayer view is detached here and re-added to the frame only by showVideoPlayer
        // for non-YouTube, non-Dailymotion streams.
        VideoUtils.getInstance().setExoPlayerView(exoView);
        videoOverlay.setOnTouchListener((v, event) -> {
            if (fullScreen)
                ((BaseActivity) playerView.getContext()).resetHideTimer();
            // Not consuming the touch lets it reach the views beneath; in full screen it only
            // restarts the activity's hide timer.
            return false;
        });

        VideoUtils.getInstance().setYoutubeFragment(youtubeFragment);
        youtubeFragment.getYouTubePlayerWhenReady(VideoUtils.getInstance()::setYouTubePlayer);
        VideoUtils.getInstance().setDMContainer(dmPlayer);
        VideoUtils.getInstance().setVideoView(videoView);

        // Turns device rotation into full-screen requests while a video stream is open, only when
        // the system auto-rotate setting is on.
        orientationEventListener = new OrientationEventListener(playerView.getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (playerView == null || Settings.System.getInt(playerView.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
                    return; /* Don't rotate screen while on stream with auto rotation disabled */
                // Negative values are the listener's flag for a device lying flat, so those
                // readings are ignored.
                if (orientation >= 0) {
                    if (playerView.isOpened() && Util.isVideo(entry)) {
                        int newOrientation = 0;
                        // Angles from 60 to 315 are split into buckets 2, 3 and 4. Everything else
                        // is bucket 1.
                        if (orientation <= 315 && orientation >= 60) {
                            if (orientation < 135) {
                                newOrientation = 2;
                            } else if (orientation < 225) {
                                newOrientation = 3;
                            } else {
                                newOrientation = 4;
                            }
                        } else {
                            newOrientation = 1;
                        }
                        // A rotation is accepted only if the bucket changed, the angle moved more
                        // than 20 degrees from the last accepted one, and more than
                        // MIN_ORIENTATION_CHANGE_DELAY has passed; e.g. 90 maps to bucket 2 and
                        // requests full screen, 10 or 330 map to bucket 1 and leave it.
                        if (currentOrientation != newOrientation && Math.abs(orientation - orientationAngle) > 20 && System.currentTimeMillis() - lastOrientationChange > MIN_ORIENTATION_CHANGE_DELAY) {
                            orientationAngle = orientation;
                            currentOrientation = newOrientation;

                            lastOrientationChange = System.currentTimeMillis();
                            // Bucket 3 (upside down) still updates the stored state but posts
                            // nothing, so the current mode stays.
                            switch (currentOrientation) {
                                case 1:
                                    FullScreenRequestBus.getInstance().post(false);
                                    break;
                                case 2:
                                case 4:
                                    FullScreenRequestBus.getInstance().post(true);
                                    break;
                            }
                        }
                    }
                }
            }
        };

        // In lean-back mode ExoPlayer's own controller is turned off; otherwise it is turned on.
        leanbackStatusSubscription = LeanBackStatusBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe((enabled) -> {
            if (enabled) {
                exoView.setUseController(false);
            } else {
                exoView.setUseController(true);
            }
        }, (e) -> e.printStackTrace());

        // Every full-screen status change relays out the frame through adjustVideoUI.
        fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe().subscribe(b -> {
            Log.d(TAG, "setFullScreen=" + b);
            fullScreen = b;
            adjustVideoUI();
        }, e -> e.printStackTrace());
        hideVideoPlayer();
    }

    /**
     * Reapplies the frame layout for the current fullScreen flag and entry type; entry must
     * already be set.
     */
    private void adjustVideoUI() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();

        // Inline mode: a transparent frame below the top bar, with the mini button shown and the
        // transformer told the video size.
        if (this.fullScreen == false) {
            videoFrame.setBackground(null);
            int videoFrameHeight = (int) ((this.displayHeight / 2) - this.playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height) * 1.5);
            lp.height = videoFrameHeight;
            lp.width = this.displayWidth;
            lp.topMargin = this.playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);
            Log.d(TAG, "setTopMargin " + lp.topMargin);
            int videoWidth;
            int videoHeight;
            if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
                videoHeight = this.playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_height);
                videoWidth = this.playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_width);
            } else {
                videoHeight = this.playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video) -
                        this.playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half) * 2;
                // Width scaled by the ratio of the panel video height to the frame height; e.g.
                // 1080 × 400 / 885 = 488 px after integer division.
                videoWidth = displayWidth * videoHeight / videoFrameHeight;
            }
            miniButton.setVisibility(View.VISIBLE);
            if (playerView.getTransformerUtil() != null)
                playerView.getTransformerUtil().updateVideoSize(videoWidth, videoHeight);
            exoView.setUseController(false);
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            videoFrame.setBackgroundColor(Color.BLACK);
            lp.topMargin = 0;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            this.playerView.getContext().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            final int statusBarHeight = getStatusBarHeight(videoFrame.getContext());
            final int navigationBarHeight = getNavigationBarHeight(videoFrame.getContext());

            // Long side becomes the frame width and short side the frame height, so the frame is
            // landscape whatever the current metrics; e.g. 1080×1920 gives 1920 wide, 1080 high
            // before the bar adjustment.
            int height = Math.max(displaymetrics.heightPixels, displaymetrics.widthPixels);
            int width = Math.min(displaymetrics.heightPixels, displaymetrics.widthPixels);
            // YouTube loses the status bar height from the short side; other streams gain the
            // navigation bar height on the long side.
            if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
                width -= statusBarHeight;
            } else {
                height += navigationBarHeight;
            }

            lp.height = width;
            lp.width = height;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            miniButton.setVisibility(View.GONE);
            exoView.setUseController(true);
        }
    }

    /**
     * Reads the platform status_bar_height dimension; 0 if that resource id is not found.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup for navigation_bar_height, returning 0 when absent.
     */
    private int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Moving the frame to index 0 puts it under its siblings before it is made invisible.
     */
    void hideVideoPlayer() {
        miniButtonPlay.setClickable(true);
        if (playerView.isOpened())
            miniButtonPlay.setVisibility(View.GONE);

        miniButton.bringToFront();
        mainView.removeView(videoFrame);
        mainView.addView(videoFrame, 0);
        videoFrame.setVisibility(View.INVISIBLE);

        // Stops rotation from posting full-screen requests while no video is shown.
        orientationEventListener.disable();
        bottomStreamName.setMaxLines(1);
        bottomChannelName.setMaxLines(1);

        if (playerView.getTransformerUtil() != null)
            playerView.getTransformerUtil().hideVideoPlayer();
    }

    /**
     * Any failure while switching surfaces is caught and printed, so a partly updated layout can
     * remain.
     */
    void showVideoPlayer() {
        try {
            Log.d(TAG, "showVideoPlayer " + entry.getType());
            adjustVideoUI();
            miniButtonPlay.setClickable(false);
            miniButton.bringToFront();
            // Bring the video player to front
            videoFrame.bringToFront();
            videoFrame.setVisibility(View.VISIBLE);
            // YouTube and Dailymotion detach ExoPlayer from the frame; other types re-add it only
            // if it has no parent.
            if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
                // Remove ExoPlayer from video player
                videoFrame.removeView(exoView);
                videoOverlay.setVisibility(View.GONE);
                dmPlayer.setVisibility(View.GONE);
                if (youtubeFragment != null) {
                    youtubeFragment.setVisibility(View.VISIBLE);
                    youtubeFragment.bringToFront();
                }
            } else if (entry.getType() == Stream.TypeEnum.DAILYMOTION) {
                if (youtubeFragment != null)
                    youtubeFragment.setVisibility(View.GONE);
                // Remove ExoPlayer from video player
                videoFrame.removeView(exoView);
                videoOverlay.setVisibility(View.GONE);
                dmPlayer.setVisibility(View.VISIBLE);
                dmPlayer.bringToFront();
            } else {
                // Check if we need to bring back EXO player
                if (exoView.getParent() == null)
                    videoFrame.addView(exoView, 0);
                exoView.bringToFront();
                videoOverlay.setVisibility(View.VISIBLE);
                dmPlayer.setVisibility(View.GONE);
                if (youtubeFragment != null)
                    youtubeFragment.setVisibility(View.GONE);
            }

            orientationEventListener.enable();
            if (playerView.getTransformerUtil() != null)
                playerView.getTransformerUtil().showVideoPlayer(entry.getType() == Stream.TypeEnum.YOUTUBE);
            bottomStreamName.setMaxLines(3);
            bottomChannelName.setMaxLines(2);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * The show path is posted to the video view's queue, while the hide path runs at once.
     */
    void showStream(Stream entry) {
        this.entry = entry;
        if (Util.isVideo(entry)) {
            videoView.post(() -> showVideoPlayer());
        } else {
            hideVideoPlayer();
        }
    }

    /**
     * Together with onPanelOpened, makes the frame clickable only while the panel is open.
     */
    void onPanelClosed() {
        videoFrame.setClickable(false);
    }

    /**
     * After this the instance cannot be shown again: the listener, YouTube view and playerView are
     * null.
     */
    public void clean() {
        Log.d(TAG, "clean");
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }

        if (youtubeFragment != null) {
            try {
                youtubeFragment.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            youtubeFragment = null;
        }

        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
            fullScreenStatusSubscription = null;
        }

        if (exoView != null) {
            exoView.setControllerVisibilityListener((androidx.media3.ui.PlayerView.ControllerVisibilityListener) null);
        }

        if (leanbackStatusSubscription != null) {
            leanbackStatusSubscription.unsubscribe();
            leanbackStatusSubscription = null;
        }

        // Clears the shared ExoPlayer view handed over in prepareVideoPlayer.
        VideoUtils.getInstance().setExoPlayerView(null);
        playerView = null;
    }

    void onPanelOpened() {
        videoFrame.setClickable(true);
    }
}
