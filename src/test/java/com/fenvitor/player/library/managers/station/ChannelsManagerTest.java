/*
 * Tests the station data managers against the test server: ChannelsManager channel and stream
 * lookup, the links StationManager draws from a channel to its station and to the scheduled live
 * stream, and which program StationScheduleManager reports as on air. setUp initializes the
 * library before each test, and each subscription result is awaited before any check because
 * delivery is asynchronous.
 */
package com.fenvitor.player.library.managers.station;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsManagerTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();

    @Before
    public void setUp() throws Exception {
        TestUtil.initializeOrFail();
    }

    @Test
    public void deliversTheStationsChannelsWithTheirStreams() throws Exception {
        AtomicReference<List<Channel>> channels = new AtomicReference<>();
        ChannelsManager.getInstance().subscribeToChannels("radio1", channels::set);
        await(() -> channels.get() != null);

        assertEquals(6, channels.get().size());
        Stream live = channels.get().get(0).getStreams().get(0);
        assertEquals("radio1-live-mp3", live.getId());
        // A stream points back to the very Channel object that holds it, not to an equal copy.
        assertSame(channels.get().get(0), live.getChannel());
        assertEquals("http://localhost:8089/v1/images/radio1.png", ChannelsManager.getInstance().getImageForStream(live));
        Stream show = ChannelsManager.getInstance().getStream("radio1-show-morning");
        assertEquals("Morning Show, last episode", show.getName());
        assertEquals("radio1", StationManager.getInstance().getStationForChannel("radio1-shows").getId());
        // The first stream of the first channel is the schedule's live stream, while a show
        // episode is not.
        assertTrue(StationManager.getInstance().isStreamEqualToScheduleLiveStream(live));
        assertFalse(StationManager.getInstance().isStreamEqualToScheduleLiveStream(show));
    }

    @Test
    public void liveScheduleEmitsTheProgramOnAir() throws Exception {
        AtomicReference<String> program = new AtomicReference<>();
        StationScheduleManager.getInstance().subscribeToLiveSchedule(event -> program.set(event.getProgramScheduleName()));
        await(() -> program.get() != null);

        // The expected program depends on the hour when the test runs: before 6 or from 22 it is
        // Night Shift, from 6 to 11 Morning Show, from 12 to 21 Afternoon Drive; at hour 14, for
        // example, it is Afternoon Drive.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(hour < 6 || hour >= 22 ? "Night Shift" : hour < 12 ? "Morning Show" : "Afternoon Drive", program.get());
    }

    @Test
    public void aProgramWithoutAnEndRunsToTheEndOfTheDay() throws Exception {
        // Replaces the schedule with one program that starts at midnight and has no end time, so
        // it has to be on air at whatever hour the test runs.
        api.server.put("stations/radio1/schedule", "[{\"name\": \"All Day\", \"startTime\": \"00:00\"}]");
        AtomicReference<String> program = new AtomicReference<>();
        StationScheduleManager.getInstance().subscribeToLiveSchedule(event -> program.set(event.getProgramScheduleName()));
        await(() -> program.get() != null);
        assertEquals("All Day", program.get());
    }
}
