/*
 * Covers the sleep timer and alarms on a player that setUp has started on radio1's live stream and
 * waited to reach STARTED. The timer reports its countdown through SleepTimerDataEvent, stops
 * reporting once cancelled and pauses playback when it runs out. handleAlarm schedules alarms with
 * AlarmManager, and firing one plays the alarm's stream. A one-time alarm replaces every day of a
 * repeating one.
 */
package com.fenvitor.player.library.managers.media;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.views.player.AlarmState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerAndAlarmTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();
    private PlayerManager player;

    @Before
    public void setUp() throws Exception {
        player = TestUtil.initializeStation("radio1");
        player.play(ChannelsManager.getInstance().getStream("radio1-live-mp3"));
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
    }

    @Test
    public void sleepTimerCountsDownCancelsAndPausesAtItsEnd() throws Exception {
        List<SleepTimerDataEvent> events = new CopyOnWriteArrayList<>();
        player.subscribeToSleepTimer(events::add);
        player.startSleepTimer(1);
        await(() -> events.size() >= 2);
        // With startSleepTimer(1), the first event reports 60 and the next 59, so each tick lowers
        // the remaining count by one.
        assertEquals(60, events.get(0).getRemainingMinutes());
        assertEquals(59, events.get(1).getRemainingMinutes());
        player.cancelSleepTimer();
        int counted = events.size();
        // Seeing no new event for 1.5 seconds counts as stopped. This relies on ticks coming fast
        // enough that the await above already saw two.
        Thread.sleep(1500);
        assertEquals(counted, events.size());

        // A timer of 0 runs out straight away: its last event is done and the player is paused.
        player.startSleepTimer(0);
        await(() -> player.getLastEvent().getState() == EntryEvent.State.PAUSED);
        assertEquals(true, events.get(events.size() - 1).isDone());
        assertEquals(EntryEvent.State.PAUSED, player.getLastEvent().getState());
    }

    @Test
    public void alarmIsScheduledAndItsReceiverPlaysItsStream() throws Exception {
        // Paused first, so a later STARTED can only come from the alarm.
        player.pause();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.PAUSED);
        AlarmState alarm = new AlarmState();
        alarm.setEnabled(true);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 1);
        // The alarm is one minute ahead, and the scheduled trigger must match this time to the
        // millisecond.
        alarm.setAlarmDate(at);
        alarm.setStreamToPlay(ChannelsManager.getInstance().getStream("radio1-show-morning"));
        player.handleAlarm(RuntimeEnvironment.getApplication(), alarm);

        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(at.getTimeInMillis(), scheduled.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.getType());
        // Fires the scheduled PendingIntent by hand instead of waiting for the clock.
        scheduled.operation.send();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED
                && player.getLastEvent().getEntry().getId().equals("radio1-show-morning"));
        assertEquals("radio1-show-morning", player.getLastEvent().getEntry().getId());
        // Once fired, the one-time alarm no longer counts as active.
        assertFalse(player.alarmActive());
    }

    @Test
    public void aOneTimeAlarmReplacesEveryDayOfARepeatingOne() {
        AlarmState repeating = new AlarmState();
        repeating.setEnabled(true);
        // Monday, Wednesday and Friday each get their own scheduled alarm, three in all.
        repeating.setRepeatCalendarDays(new ArrayList<>(List.of(Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.FRIDAY)));
        player.handleAlarm(RuntimeEnvironment.getApplication(), repeating);
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(3, shadowOf(alarmManager).getScheduledAlarms().size());

        AlarmState once = new AlarmState();
        once.setEnabled(true);
        player.handleAlarm(RuntimeEnvironment.getApplication(), once);
        // Only one alarm remains afterwards, so handling the one-time alarm removed all three
        // repeating ones and scheduled just itself.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
    }
}
