/*
 * Shares a stream through the system app chooser, sending its name and a link. The link is the
 * stream url plus utm parameters: source share, medium stream, term the id of the station that
 * owns the stream's channel (empty if none is found), and content the stream id. initialize must
 * run first and keeps the application context.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.content.Intent;

import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Shares a stream: the chooser of apps to send its name and link to, with the share referrer
 * (utm params) that Referrer reads back.
 */
public class ShareManager {
    private static ShareManager instance;

    private final Context context;

    private ShareManager(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        if (instance == null) {
            instance = new ShareManager(context.getApplicationContext());
        }
    }

    public static ShareManager getInstance() {
        return instance;
    }

    public void shareStream(Stream stream) {
        Station station = stream.getChannel() != null
                ? StationManager.getInstance().getStationForChannel(stream.getChannel().getId()) : null;
        String link = stream.getUrl() + (stream.getUrl().contains("?") ? "&" : "?")
                + "utm_source=share&utm_medium=stream&utm_term=" + (station != null ? station.getId() : "")
                + "&utm_content=" + stream.getId();
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, stream.getName())
                .putExtra(Intent.EXTRA_TEXT, stream.getName() + " " + link);
        // An application context has no task of its own, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start the chooser from it.
        context.startActivity(Intent.createChooser(send, stream.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
