/*
 * Records a live stream by copying its bytes over OkHttp into a new file in the app's "recordings"
 * folder, where on-demand streams are also kept under the md5 of their id. startRecording runs the
 * download on an io worker and reports through a BehaviorSubject that starts at STOP, so a new
 * subscriber at once gets the latest status. recordingCall holds the running download:
 * stopRecording cancels it, the worker's read then fails, and the worker clears the call and sends
 * STOP. A preference remembers that the listener confirmed the recording explanation, and
 * initialize must run before getInstance returns anything but null.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.util.Log;

import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * The listener's recordings: a live stream recorded to a file while it plays, and on-demand
 * streams kept on the device.
 */
public class RecordingsManager {
    private static final String TAG = "RecordingsManager";
    private static RecordingsManager instance;

    /**
     * Where the recording is: its file and how long it has run, in seconds.
     */
    public static class PersonalRecordingStatus {
        /**
         * RECORDING carries the file and its progress; STOP leaves file null and progress 0.
         */
        public enum Action { RECORDING, STOP }

        public Action action;
        public long progress;
        public File file;

        public static PersonalRecordingStatus newStop() {
            PersonalRecordingStatus status = new PersonalRecordingStatus();
            status.action = Action.STOP;
            return status;
        }

        /**
         * Package-private, so only this manager creates RECORDING statuses.
         */
        static PersonalRecordingStatus newRecording(File file, long progress) {
            PersonalRecordingStatus status = new PersonalRecordingStatus();
            status.action = Action.RECORDING;
            status.file = file;
            status.progress = progress;
            return status;
        }
    }

    private static final String PREF_RECORDING_CONFIRMED = "recording_confirmed";
    private final File recordingsDir;
    private final SharedPreferences preferences;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Seeded with STOP, so subscribers see STOP before any recording starts.
     */
    private final BehaviorSubject<PersonalRecordingStatus> statusSubject =
            BehaviorSubject.create(PersonalRecordingStatus.newStop());
    /**
     * The download in progress, or null; it is read and written only under this object's lock.
     */
    private Call recordingCall;

    private RecordingsManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        recordingsDir = new File(context.getFilesDir(), "recordings");
        // The folder is made at construction so later writes find it; an existing folder is left
        // as it is.
        recordingsDir.mkdirs();
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new RecordingsManager(context.getApplicationContext());
        }
    }

    public static RecordingsManager getInstance() {
        return instance;
    }

    /**
     * The file an on-demand stream is kept in.
     */
    public File getStreamFile(Stream stream) {
        // Hashing the id gives a fixed file name for each stream, so isDownloaded only has to
        // check that the file exists.
        return new File(recordingsDir, Util.md5(stream.getId()));
    }

    public boolean isDownloaded(Stream stream) {
        return getStreamFile(stream).exists();
    }

    /**
     * Whether the recording dialog explains recording first: until the listener confirmed it once.
     */
    public boolean isShowRecordingDialog() {
        return !preferences.getBoolean(PREF_RECORDING_CONFIRMED, false);
    }

    public void setRecordingConfirmed() {
        preferences.edit().putBoolean(PREF_RECORDING_CONFIRMED, true).apply();
    }

    public Observable<PersonalRecordingStatus> getRecordingStatusObservable() {
        return statusSubject;
    }

    /**
     * Records the live stream into a new file until stopRecording; the status tells its progress
     * each second, then STOP.
     */
    public synchronized void startRecording(Stream stream) {
        // A second start while a recording runs is ignored, not queued, so the new stream is not
        // recorded.
        if (recordingCall != null) {
            return;
        }
        // The current time in the name gives each recording its own file, so earlier ones are not
        // overwritten.
        File file = new File(recordingsDir, "recording_" + stream.getId() + "_" + System.currentTimeMillis());
        Call call = client.newCall(new Request.Builder().url(Util.getEncodedUrl(stream.getUrl())).build());
        // The call is stored before the worker is scheduled, so a stopRecording right after start
        // can already cancel it.
        recordingCall = call;
        Schedulers.io().createWorker().schedule(() -> {
            long start = SystemClock.elapsedRealtime();
            // Starting at -1 lets the first chunk, at second 0, be reported.
            long reported = -1;
            // try-with-resources closes the file, the input and the response in reverse order,
            // even when a read fails.
            try (Response response = call.execute();
                 InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    // elapsedRealtime ignores wall-clock changes. The status is sent only when the
                    // whole second changes, at most once a second: 2500 ms after start gives 2,
                    // sent once. Without incoming data no update goes out.
                    long seconds = (SystemClock.elapsedRealtime() - start) / 1000;
                    if (seconds != reported) {
                        reported = seconds;
                        statusSubject.onNext(PersonalRecordingStatus.newRecording(file, seconds));
                    }
                }
            } catch (IOException e) {
                // Cancelling through stopRecording makes the read throw, so only failures that
                // were not cancels are logged.
                if (!call.isCanceled()) {
                    Log.w(TAG, "recording of " + stream.getId() + " broke off", e);
                }
            }
            synchronized (this) {
                // Only this worker's own call is cleared; if a stop and a new start have already
                // replaced it, the new recording's call stays.
                if (recordingCall == call) {
                    recordingCall = null;
                }
            }
            // STOP is sent after the stream ends, is cancelled or fails with an IOException.
            statusSubject.onNext(PersonalRecordingStatus.newStop());
        });
    }

    public synchronized void stopRecording() {
        if (recordingCall != null) {
            // Cancelling makes the worker's blocking execute or read fail. Clearing the field here
            // lets the next start begin at once, and the old worker's check then leaves the new
            // call alone.
            recordingCall.cancel();
            recordingCall = null;
        }
    }
}
