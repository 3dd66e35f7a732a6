/*
 * Drives the ad surfaces of the player screen: the player banner or companion ad in the ads
 * container, the bottom banner strip, and inline video ads in the video frame. The constructor
 * looks up views from the PlayerView, gives the video frame to AdsManager, sizes the bottom banner
 * and subscribes to two streams. AdsManager entry events switch the UI between video-ad,
 * companion-ad and normal states, and UpdateAdStateBus events pause or resume the banners. The
 * flags isAdVisible, isPlayerBannerLoaded, isPlayerBottomBannerLoaded and isVideoAdVisible decide
 * whether the main content holder or the ads container is shown. Calling clean() ends both
 * subscriptions and drops the player reference.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.VideoUtils;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateBus;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;
import com.fenvitor.playerlibrary.model.Event;

import rx.Subscription;

public class PlayerViewAdUtils {
    private static final String TAG = "PlayerViewAdUtils";

    /**
     * Subscription to AdsManager entry events; released and set to null in clean().
     */
    private Subscription subscription;
    /**
     * Subscription to UpdateAdStateBus pause and play actions; released and set to null in
     * clean().
     */
    private Subscription updateAdsStateSubscription;

    private SeekBar seekBar;

    //main content holder
    private View mainContentHolder;

    /**
     * Frame handed to AdsManager as its ads container; SHOW_INLINE_VIDEO paints it black and
     * brings the video view to the front.
     */
    private RelativeLayout dfpContainer;
    private View videoFrameInside;

    private RelativeLayout adsContainer;
    private TextView adsLabel;
    private ImageView adsClose;
    /**
     * Id used in every AdsManager call about the player ad slot: rendering, the has-ads check and
     * the close-button report.
     */
    private String playerAdViewId;
    /**
     * True while a player banner or companion ad counts as shown; showPlayerAds then resumes it
     * instead of requesting a new render.
     */
    private boolean isAdVisible = false;
    /**
     * Set only by the render callbacks; while true and no video is playing,
     * setMainContentHolderVisibility shows the ads container instead of the main content.
     */
    private boolean isPlayerBannerLoaded = false;
    /**
     * Changed only when the bottom-banner label is in use; resumeBottomBanner uses it to decide
     * whether the label is shown.
     */
    private boolean isPlayerBottomBannerLoaded = false;
    /**
     * True from SHOW_INLINE_VIDEO until HIDE_INLINE_VIDEO; while set, showPlayerAds hides player
     * ads and the main content stays invisible.
     */
    private boolean isVideoAdVisible = false;

    private RelativeLayout playerBottomBanner;

    private TextView playerBottomBannerLabel;

    private View playerBottomBannerView;

    private View backwardBtn;
    private ImageView playBtn;
    private View forwardBtn;
    private ImageView shareBtn;

    //     reference to the main component
    private PlayerView playerView;

    PlayerViewAdUtils(PlayerView playerView) {
        this.playerView = playerView;
        seekBar = (SeekBar) this.playerView.getView().findViewById(R.id.video_progress);
        mainContentHolder = this.playerView.getView().findViewById(R.id.main_content);
        dfpContainer = (RelativeLayout) this.playerView.getView().findViewById(R.id.video_frame);
        videoFrameInside = this.playerView.getView().findViewById(R.id.video_frame_inside);
        adsContainer = (RelativeLayout) this.playerView.getView().findViewById(R.id.ads_container);
        adsLabel = (TextView) this.playerView.getView().findViewById(R.id.ads_label);
        adsClose = (ImageView) this.playerView.getView().findViewById(R.id.ads_close);
        playerBottomBanner = (RelativeLayout) this.playerView.getView().findViewById(R.id.player_banner);
        playerBottomBannerLabel = (TextView) this.playerView.getView().findViewById(R.id.player_banner_label);
        playerBottomBannerView = this.playerView.getView().findViewById(R.id.player_banner_view);

        AdsManager.getInstance().setAdsContainer(this.dfpContainer);

        View view = playerView.getView();
        backwardBtn = view.findViewById(R.id.backward_button);
        playBtn = (ImageView) view.findViewById(R.id.play_button);
        forwardBtn = view.findViewById(R.id.forward_button);
        shareBtn = (ImageView) view.findViewById(R.id.share_button);

        playerAdViewId = playerView.getUIAttributeStringValue("player_ads_view", "player_ad_" + playerView.getStationId());
        // The close button only reports the ad to AdsManager for the player screen; it does not
        // hide the container here.
        adsClose.setOnClickListener(v -> AdsManager.getInstance().triggerAdReport(playerAdViewId, Event.ScreenEnum.PLAYER));
        // Resets the banner sizes before any event arrives, so later showPlayerAds calls start
        // from the correct heights.
        handleFloatingPlayerBottomBanner(playerView);
        // Cases that return keep whatever lock state they set; only CHANGE_STREAM, via break, and
        // event types with no case fall through to unlockUi at the end.
        subscription = AdsManager.getInstance().subscribeToEntryEvents(event -> {
            Log.d(TAG, "AdsEvent:" + event.getType().name());

            switch (event.getType()) {
                case SHOW_INLINE_VIDEO:
                    // The flag is set before hidePlayerAds and setMainContentHolderVisibility so
                    // both see the video-ad state and make the main content invisible while the
                    // controls stay locked.
                    lockUi();
                    setAdsContainerAndLabelVisibility(false);
                    isVideoAdVisible = true;
                    hidePlayerAds();
                    setMainContentHolderVisibility();
                    playerView.getVideoUtil().showVideoPlayer();
                    videoFrameInside.setVisibility(View.GONE);
                    dfpContainer.setBackgroundColor(Color.BLACK);
                    VideoUtils.getInstance().getVideoView().setVisibility(View.VISIBLE);
                    VideoUtils.getInstance().getVideoView().bringToFront();
                    return;
                case SHOW_INLINE_AUDIO:
                    hidePlayerAds();
                    return;
                case SHOW_COMPANION_AD:
                    showCompanionAd();
                    return;
                case HIDE_INLINE_VIDEO:
                    // The companion is hidden only if its container is showing, which also starts
                    // showPlayerAds again; the video player stays open only when the last entry is
                    // itself a video.
                    isVideoAdVisible = false;
                    if (adsContainer.getVisibility() == View.VISIBLE) {
                        hideCompanionAd();
                    }
                    if (!Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
                        playerView.getVideoUtil().hideVideoPlayer();
                    }

                    VideoUtils.getInstance().getVideoView().setVisibility(View.GONE);
                    videoFrameInside.setVisibility(View.VISIBLE);

                    unlockUi();

                    playerView.showStream(playerView.getCurrentStream());
                    return;
                case CHANGE_STREAM:
                    // Video and CTL streams never get the player banner; other streams get it only
                    // while the player is open and no ad is already visible.
                    if(Util.isVideo(playerView.getCurrentStream()) || Util.isCTLStream(playerView.getCurrentStream())){
                        hidePlayerAds();
                    }
                    else{
                        if(playerView.isOpened()){
                            if(!isAdVisible){
                                showPlayerAds();
                            }
                        }
                    }
                    break;
                case HIDE_PLAYER_ADS:
                    hidePlayerAds();
                    return;
            }

            // Reached after CHANGE_STREAM or an event type with no case, so the controls are
            // enabled again after a stream change.
            unlockUi();

        });

        updateAdsStateSubscription = UpdateAdStateBus
                .getInstance()
                .observe()
                .subscribe(updateAdStateEvent -> {
                    Log.d(TAG, "update ads state: " + updateAdStateEvent.getAction());
                    // Actions are ignored while the player is closed; pause and play each apply to
                    // both the ads container and the bottom banner.
                    if (playerView.isOpened()) {
                        if (updateAdStateEvent.isActionPause()) {
                            AdsManager.getInstance().pauseBannersForParent(adsContainer);
                            AdsManager.getInstance().pauseBannersForParent(playerBottomBanner);
                        } else if (updateAdStateEvent.isActionPlay()) {
                            AdsManager.getInstance().resumeBannersForParent(adsContainer);
                            AdsManager.getInstance().resumeBannersForParent(playerBottomBanner);
                        }
                    }
                }, error -> {
                    Log.e(TAG, "Could not handle upated ad state bus", error);
                });
    }

    private void handleFloatingPlayerBottomBanner(PlayerView playerView) {
        // clean any previous states
        playerBottomBanner.removeAllViews();
        playerBottomBannerView.getLayoutParams().height = 0;
        playerBottomBanner.getLayoutParams().height = 0;
        playerBottomBannerLabel.setVisibility(View.GONE);

        // when ads available and not force hidden
        if (!PlayBillingManager.getInstance().isAdsFree() && !playerView.getHideBanner()) {
            // With show_advertisement_bottom_banner true, the spacer view gets the container
            // banner height; in both cases the banner itself gets the plain banner height.
            int bottomBannerMargin = playerView.getContext().getResources().getBoolean(R.bool.show_advertisement_bottom_banner) ? R.dimen.an_container_banner_ad_height : R.dimen.an_banner_ad_height;
            playerBottomBannerView.getLayoutParams().height = playerView.getContext().getResources().getDimensionPixelSize(bottomBannerMargin);
            playerBottomBanner.getLayoutParams().height = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
        }
    }

    /*
     * Disables ui interaction and greys out buttons
     */
    private void lockUi() {
        seekBar.setEnabled(false);
        backwardBtn.setClickable(false);
        backwardBtn.setAlpha(0.5f);
        playBtn.setAlpha(0.5f);
        playBtn.setClickable(false);
        forwardBtn.setClickable(false);
        forwardBtn.setAlpha(0.5f);
        shareBtn.setClickable(false);
        shareBtn.setAlpha(0.5f);
    }

    /*
     * Enables UI interaction and un-greys out buttons
     */
    private void unlockUi() {
        seekBar.setEnabled(true);
        backwardBtn.setClickable(true);
        backwardBtn.setAlpha(1f);
        playBtn.setClickable(true);
        playBtn.setAlpha(1f);
        forwardBtn.setClickable(true);
        forwardBtn.setAlpha(1f);
        shareBtn.setClickable(true);
        shareBtn.setAlpha(1f);


    }

    /**
     * Clean ads subscriptions and views
     */
    public void clean() {
        // The null checks make repeated clean() calls harmless for the subscriptions.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (updateAdsStateSubscription != null) {
            updateAdsStateSubscription.unsubscribe();
            updateAdsStateSubscription = null;
        }

        // Only the player reference is dropped; setMainContentHolderVisibility and the delayed
        // bottom-banner load check it for null.
        playerView = null;
        adsContainer.removeAllViews();
        playerBottomBanner.removeAllViews();
    }

    //region companion
    private void showCompanionAd() {
        Log.d(TAG, "showCompanionAd");
        // Ads-free users get the container paused and hidden instead of a companion ad.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            removePlayerAds();
            return;
        }

        // Marking the ad visible keeps CHANGE_STREAM and showPlayerAds from rendering a player
        // banner over the companion.
        isAdVisible = true;
        setAdsContainerAndLabelVisibility(true);
    }

    /**
     * Clears the visible flag before calling showPlayerAds, so that call does not stop at its
     * isAdVisible check and can render a player banner in place of the companion.
     */
    private void hideCompanionAd() {
        Log.d(TAG, "hideCompanionAd");
        isAdVisible = false;
        removePlayerAds();
        showPlayerAds();
    }
    //endregion

    //region player ad
    void showPlayerAds() {
        Log.d(TAG, "showPlayerAds");
        // Nothing changes while the app is in the background; the bottom banner is handled before
        // the player-ad checks, so it appears even when the player banner is suppressed.
        if (!AppStateManager.getInstance().isAppVisible()) {
            Log.d(TAG, "App is not visibile.... no ad to be shown...");
            return;
        }

        if (!Util.isYouTube(playerView.getCurrentStream())) {
            resumeBottomBanner();
        } else {
            hideBottomBanner();
        }

        setMainContentHolderVisibility();

        // Ads-free, or no player ads for this id: the container is paused and hidden, but
        // isAdVisible is left as it is.
        if (PlayBillingManager.getInstance().isAdsFree() || !AdsManager.getInstance().hasPlayerAds(playerAdViewId)) {
            removePlayerAds();
            return;
        }

        // A playing video ad or a video or CTL stream hides player ads and resets isAdVisible.
        if (isVideoAdVisible) {
            hidePlayerAds();
            return;
        }

        if (Util.isVideo(playerView.getCurrentStream()) || Util.isCTLStream(playerView.getCurrentStream())) {
            hidePlayerAds();
            return;
        }

        // Existing banners are resumed first; if an ad is already visible it is kept and no new
        // render is requested.
        resumePlayerAds();

        if (isAdVisible) {
            return;
        }

        Log.d(TAG, "renderAdsInPlayer");

        // The callbacks update the flags when loading finishes and then rerun
        // setMainContentHolderVisibility, so the main content gives way to a loaded banner or
        // comes back after a failure.
        AdsManager.getInstance().renderAdsInPlayer(adsContainer, adsLabel, adsClose, playerAdViewId, new AdsManager.AdsListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "playerads onAdLoaded");
                isAdVisible = true;
                isPlayerBannerLoaded = true;
                setMainContentHolderVisibility();
            }

            @Override
            public void onAdFailedToLoad(String message) {
                Log.d(TAG, "playerads onAdFailedToLoad");
                isAdVisible = false;
                isPlayerBannerLoaded = false;
                setMainContentHolderVisibility();
            }
        });
    }

    /**
     * A video stream or video ad wins over a loaded banner: for example, a banner loaded on an
     * audio stream shows the ads container, but the same banner during a video ad is hidden and
     * the main content is made invisible.
     */
    private void setMainContentHolderVisibility() {
        Log.d(TAG, "setMainContentHolderVisibility: " + isPlayerBannerLoaded + ", " + isVideoAdVisible);
        if (playerView != null && (Util.isVideo(playerView.getCurrentStream()) || isVideoAdVisible)) {
            hidePlayerAds();
            mainContentHolder.setVisibility(View.INVISIBLE);
            setAdsContainerAndLabelVisibility(false);
        } else if (isPlayerBannerLoaded) {
            mainContentHolder.setVisibility(View.INVISIBLE);
            setAdsContainerAndLabelVisibility(true);
        } else {
            mainContentHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses and hides the ads container, label and close button; none of the flags change.
     */
    private void removePlayerAds() {
        AdsManager.getInstance().pauseBannersForParent(adsContainer);
        setAdsContainerAndLabelVisibility(false);
    }

    /**
     * Also clears isAdVisible so the next showPlayerAds renders again; the main content is
     * restored only for non-video streams.
     */
    void hidePlayerAds() {
        Log.d(TAG, "hidePlayerAds");
        isAdVisible = false;
        if (!Util.isVideo(playerView.getCurrentStream())) {
            mainContentHolder.setVisibility(View.VISIBLE);
        }
        removePlayerAds();
    }

    void hideBottomBanner() {
        // Same guard as resumeBottomBanner, so hiding and resuming act only when a bottom banner
        // can exist.
        if (PlayBillingManager.getInstance().isAdsFree() || playerView.getHideBanner()) {
            return;
        }

        AdsManager.getInstance().pauseBannersForParent(playerBottomBanner);
        playerBottomBanner.setVisibility(View.GONE);
        playerBottomBannerLabel.setVisibility(View.GONE);
    }

    private void resumePlayerAds() {
        AdsManager.getInstance().resumeBannersForParent(adsContainer);
    }

    /**
     * Container, label and close button always share one visibility; false uses GONE so they take
     * no layout space.
     */
    private void setAdsContainerAndLabelVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        adsContainer.setVisibility(visibility);
        Log.d(TAG, "Aerserv setAdsContainerVisiblity:" + isVisible);
        adsLabel.setVisibility(visibility);
        adsClose.setVisibility(visibility);
    }
    //endregion

    //region player bottom banner
    private void resumeBottomBanner() {
        if (PlayBillingManager.getInstance().isAdsFree() || playerView.getHideBanner()) {
            return;
        }

        // The banner strip is shown at once, but its label appears only after a bottom banner has
        // loaded with the label in use.
        playerBottomBanner.setVisibility(View.VISIBLE);
        if (isPlayerBottomBannerLoaded) {
            playerBottomBannerLabel.setVisibility(View.VISIBLE);
        } else {
            playerBottomBannerLabel.setVisibility(View.GONE);
        }

        // With no child view yet, a banner is loaded: at once unless the config is AerServ,
        // otherwise after 20000 ms and only if the app is still visible and the player is still
        // open; with a child present, the existing banner is resumed.
        if (playerBottomBanner.getChildCount() == 0) {
            if (AdsManager.getInstance().getBannerAdConfig() == null || !(AdsManager.getInstance().getBannerAdConfig() instanceof AerServBannerConfig)) {
                loadBottomBanner();
                return;
            }
            //AerServ banners are loaded after a 20 second delay
            new Handler().postDelayed(() -> {
                if (AppStateManager.getInstance().isAppVisible()) {
                    if (playerView != null && playerView.isOpened()) {
                        loadBottomBanner();
                    }
                }
            }, 20000);
        } else {
            AdsManager.getInstance().resumeBannersForParent(playerBottomBanner);
        }
    }

    /**
     * The label goes to AdsManager only when show_advertisement_bottom_banner is true; otherwise
     * the callbacks change nothing here.
     */
    private void loadBottomBanner() {
        boolean isTagShowing = playerView.getContext().getResources().getBoolean(R.bool.show_advertisement_bottom_banner);
        AdsManager.getInstance().loadBottomBanner(playerBottomBanner, isTagShowing ? playerBottomBannerLabel : null, new AdsManager.AdsListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (isTagShowing) {
                    isPlayerBottomBannerLoaded = true;
                    playerBottomBannerLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(String message) {
                if (isTagShowing) {
                    isPlayerBottomBannerLoaded = false;
                    playerBottomBannerLabel.setVisibility(View.GONE);
                }
            }
        });
    }
    //endregion
}
