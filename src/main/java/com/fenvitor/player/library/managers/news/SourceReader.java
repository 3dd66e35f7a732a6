package com.fenvitor.player.library.managers.news;

import android.util.Log;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Reads the news sources of a component: its "sources" attribute (a list of {type, id}), or else
 * the station's own sources from the API. The listener is held weakly: it hears the sources only
 * while its owner keeps it.
 */
public class SourceReader {
    private static final String TAG = "SourceReader";

    public interface SourceReaderListener {
        void onSourcesRead(ArrayList<Source> sources);
    }

    /**
     * Held weakly, so the reader does not keep the listener, or what owns it, alive while the API
     * call is pending.
     */
    private final WeakReference<SourceReaderListener> listener;

    public SourceReader(String stationId, UIAttribute sources, SourceReaderListener listener) {
        this.listener = new WeakReference<>(listener);
        // Only a list value is read as the component's sources. Any other value, or no attribute,
        // falls back to the station's sources.
        if (sources != null && sources.getValue() instanceof List) {
            ArrayList<Source> read = new ArrayList<>();
            for (Object item : (List<?>) sources.getValue()) {
                // Each item must be a UIObject. Its type is matched case-insensitively to a
                // SourceType. A missing or unknown type makes valueOf throw, and that escapes this
                // constructor.
                UIObject source = (UIObject) item;
                read.add(new Source(Source.SourceType.valueOf(source.getAttributeStringValue("type", "").toUpperCase()),
                        source.getAttributeStringValue("id", null), source.getAttributeStringValue("display_name", null)));
            }
            // Listed sources reach the listener at once, before the constructor returns.
            onSourcesRead(read);
        } else {
            // The station's sources arrive later on the main thread. On failure the listener is
            // never called.
            NewsManager.getInstance().getStationSources(stationId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSourcesRead, error -> Log.w(TAG, "no news sources for " + stationId, error));
        }
    }

    private void onSourcesRead(ArrayList<Source> sources) {
        // The listener may be gone already. Its sources are then dropped.
        SourceReaderListener current = listener.get();
        if (current != null) {
            current.onSourcesRead(sources);
        }
    }
}
