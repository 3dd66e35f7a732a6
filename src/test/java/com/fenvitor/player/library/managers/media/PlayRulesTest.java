/*
 * Checks two rules that stop a play request before it plays. A premium channel for an unpaid user
 * starts BillingActivity, and with the Wi-Fi-only preference on, a stream shows a dialog and the
 * player stays in NONE. Both are checked right after play returns, with no player service started.
 */
package com.fenvitor.player.library.managers.media;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();


    @Test
    public void premiumChannelOpensBillingForAnUnpaidUserAndDoesNotPlay() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        player.play(ChannelsManager.getInstance().getStream("radio1-premium-concert"));
        // The check is immediate: play must already have started BillingActivity by the time it
        // returns.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
        // The last event still refers to another entry, so the premium channel never became
        // current.
        assertNotEquals("radio1-premium-concert", player.getLastEvent().getEntry().getId());
    }

    @Test
    public void restrictedStreamShowsTheRestrictionDialogInsteadOfPlaying() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        // Builds a resumed activity before play, after which the restriction dialog is looked for.
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commit writes the preference synchronously, so the play call below already sees
        // Wi-Fi-only turned on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RestrictionsManager.PREF_WIFI_ONLY, true).commit();

        player.play(ChannelsManager.getInstance().getStream("radio1-live-mp3"));
        assertNotNull(ShadowDialog.getLatestDialog());
        // NONE means the player never began preparing the stream.
        assertEquals(EntryEvent.State.NONE, player.getLastEvent().getState());
    }
}
