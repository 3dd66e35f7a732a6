/*
 * Checks how a stream's address is resolved before it plays. A PLS entry plays its first working
 * URL, and an authorized stream requests the live path with the listener token in its query. When
 * the token response has no token, the stream still plays and null never appears in the query.
 * liveRequestWithToken searches the stub server's recorded requests for the live path carrying
 * that token.
 */
package com.fenvitor.player.library.managers.media;

import static com.fenvitor.player.library.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.station.ChannelsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamResolutionTest {
    @Rule
    public final TestUtil.Api api = new TestUtil.Api();


    @Test
    public void plsPlaysItsFirstWorkingUrlAndAuthStreamsGetTheirToken() throws Exception {
        PlayerManager player = TestUtil.initializeStation("radio1");
        player.play(ChannelsManager.getInstance().getStream("radio1-live-pls"));
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
        // The URL that played is the address taken from the PLS entry, not the PLS itself.
        assertEquals("http://localhost:8089/v1/live/radio1", player.getLastStream().getUrl());
        assertEquals(EntryEvent.State.STARTED, player.getLastEvent().getState());

        player.play(ChannelsManager.getInstance().getStream("radio1-live-hq"));
        // The service is not started again: the running player takes the second stream, and the
        // server must see a request carrying the token.
        await(() -> liveRequestWithToken());
        assertTrue(liveRequestWithToken());
    }

    @Test
    public void aStreamWithoutATokenPlaysWithoutOne() throws Exception {
        // An empty JSON object from the token endpoint is the case where no token comes back.
        api.server.put("streams/radio1-live-hq/token", "{}");
        PlayerManager player = TestUtil.initializeStation("radio1");
        player.play(ChannelsManager.getInstance().getStream("radio1-live-hq"));
        TestUtil.startPlayerService();
        await(() -> player.getLastEvent().getState() == EntryEvent.State.STARTED);
        assertEquals(EntryEvent.State.STARTED, player.getLastEvent().getState());
        // A missing token must not be written into the live request's query as the text null.
        assertTrue(api.server.getRequests().stream().noneMatch(request -> request.path.equals("/v1/live/radio1")
                && request.query != null && request.query.contains("null")));
    }

    private boolean liveRequestWithToken() {
        return api.server.getRequests().stream().anyMatch(request -> request.path.equals("/v1/live/radio1")
                && request.query != null && request.query.contains("token=listener-token"));
    }
}
