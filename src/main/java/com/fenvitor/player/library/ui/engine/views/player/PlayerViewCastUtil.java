/*
 * Shows the cast button only when Google Play Services and a shared CastContext are available;
 * otherwise it hides the button and registers nothing. When available, a CastStateListener hides
 * the button while no cast devices are found and shows it in every other state. A MediaRouter
 * callback with active scanning is registered for routes of the cast application id taken from
 * resources. clean() removes both registrations.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.fenvitor.player.library.R;
import com.facebook.FacebookSdk;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayerViewCastUtil {
    private static final String TAG = "PlayerViewCastUtil";

    /**
     * Stays null when the constructor returns early, which clean() checks.
     */
    private MediaRouter mMediaRouter;
    private MediaRouter.Callback mMediaRouterCallback;
    private CastContext castContext;
    private CastStateListener castStateListener;

    PlayerViewCastUtil(PlayerView playerView) {
        Context context = playerView.getContext();
        MediaRouteButton button = (MediaRouteButton) playerView.getView().findViewById(R.id.media_route_button);

        // Any status other than SUCCESS counts as unavailable.
        boolean isSuccess = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

        if (!isSuccess) {
            Log.d(TAG, "Google Play Services not available. Cast is not possible");
            button.setVisibility(View.GONE);
            return;
        }

        castContext = null;
        // getSharedInstance can throw; the exception is logged and handled like a null result.
        try {
            castContext = CastContext.getSharedInstance(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (castContext == null) {
            button.setVisibility(View.GONE);
            return;
        }

        castStateListener = state -> {
            try {
                Log.i(TAG, "cast state = " + state);
                if (state == CastState.NO_DEVICES_AVAILABLE) {
                    Log.d(TAG, "found cast devices");
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }

                ((View) button.getParent()).requestLayout();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        };
        castContext.addCastStateListener(castStateListener);

        //route selector for the configured cast application
        mMediaRouter = MediaRouter.getInstance(FacebookSdk.getApplicationContext());
        MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(context.getResources().getString(R.string.google_cast_id))).build();
        // The callback only calls super; registering it is what keeps route discovery running.
        mMediaRouterCallback = new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
                super.onRouteSelected(router, info);
            }
        };

        button.setRouteSelector(mediaRouteSelector);
        // CALLBACK_FLAG_PERFORM_ACTIVE_SCAN requests active discovery for as long as the callback
        // stays registered, that is, until clean().
        mMediaRouter.addCallback(mediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    /**
     * Clean cast information
     */
    public void clean() {
        if (mMediaRouter != null) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
        // The listener is set only after castContext was found non-null, so castContext is
        // non-null here.
        if (castStateListener != null) {
            castContext.removeCastStateListener(castStateListener);
        }
    }
}
