package com.fenvitor.player.library.ui.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void paramsAreAddedToHttpUrlsOnly() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", "a%20b");
        params.put("uid", "7");
        assertEquals("http://radio.test/live.mp3?x=1&token=a%20b&uid=7",
                Utils.Companion.buildHttpUrlWithParams("http://radio.test/live.mp3?x=1", params).toString());
        assertNull(Utils.Companion.buildHttpUrlWithParams("rtmp://radio.test/live", params));
    }

    private static Channel channel(String id, String... streamIds) {
        Channel channel = new Channel();
        channel.setId(id);
        List<Stream> streams = new ArrayList<>();
        for (String streamId : streamIds) {
            Stream stream = new Stream();
            stream.setId(streamId);
            streams.add(stream);
        }
        channel.setStreams(streams);
        return channel;
    }

    @Test
    public void thePlayersStreamListKeepsTheListedStreamsLessTheHiddenOnes() {
        List<Channel> channels = List.of(channel("live", "mp3", "hq"), channel("shows", "morning"), channel("videos", "clip"));
        List<Channel> listed = ProgramsUtils.filterChannels(channels, List.of("mp3", "hq", "morning"), List.of("hq"));
        assertEquals(2, listed.size());
        assertEquals(List.of("mp3"), listed.get(0).getStreams().stream().map(Stream::getId).toList());
        assertEquals("shows", listed.get(1).getId());
        assertEquals(3, ProgramsUtils.filterChannels(channels, null, null).size());
    }
}
