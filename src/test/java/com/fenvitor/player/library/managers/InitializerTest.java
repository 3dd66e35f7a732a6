/*
 * Checks start-up in two stages. With no stub API running and nothing cached, initialization
 * reports false. After the stub server starts, a second initialization reports true and loads the
 * two stations it serves.
 */
package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializerTest {
    @Test
    public void emitsFalseWithTheServerDownAndNothingCachedThenLoadsTheStations() throws Exception {
        // This runs before any server is started, so there is nothing to load and no earlier
        // result to reuse.
        assertEquals(false, TestUtil.initialize());

        ApiServer server = TestUtil.startApi();
        try {
            assertEquals(true, TestUtil.initialize());
            assertEquals(true, Initializer.getInstance().isInitialized());
            assertEquals(2, ApplicationManager.getInstance().getApplication().getStations().size());
            assertEquals("Radio Two", StationManager.getInstance().getStation("radio2").getName());
        } finally {
            // The server is stopped in finally, so it is released even when an assertion fails.
            server.stop();
        }
    }
}
