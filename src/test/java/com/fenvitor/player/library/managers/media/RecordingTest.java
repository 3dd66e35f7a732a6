package com.fenvitor.player.library.managers.media;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager.PersonalRecordingStatus;
import com.fenvitor.player.library.managers.station.ChannelsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();


    @Test
    public void recordingWritesTheLiveStreamToAFileWithProgressUntilStopped() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        player.play(ChannelsManager.getInstance().getStream("radio1-live-mp3"));
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
        List<PersonalRecordingStatus> statuses = new CopyOnWriteArrayList<>();
        RecordingsManager.getInstance().getRecordingStatusObservable().subscribe(statuses::add);

        player.startRecording();
        await(() -> last(statuses).action == PersonalRecordingStatus.Action.RECORDING && last(statuses).progress >= 2);
        PersonalRecordingStatus recording = last(statuses);
        assertTrue(recording.progress >= 2);
        assertTrue(recording.file.length() > 2 * 16000);

        player.stopRecording();
        await(() -> last(statuses).action == PersonalRecordingStatus.Action.STOP);
        assertEquals(PersonalRecordingStatus.Action.STOP, last(statuses).action);
    }

    private static PersonalRecordingStatus last(List<PersonalRecordingStatus> statuses) {
        return statuses.get(statuses.size() - 1);
    }
}
