/*
 * Checks that share-style referrer parameters become a source-medium value plus station and stream
 * ids, while any other string stays raw.
 */
package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ReferrerTest {
    @Test
    public void shareParamsGiveValueAndIdsOtherStringsStayRaw() {
        Referrer referrer = new Referrer();
        referrer.setValue("utm_source=share&utm_medium=stream&utm_term=5&utm_content=7");
        // utm_source and utm_medium are joined with a hyphen, and utm_term and utm_content become
        // the station and stream ids.
        assertEquals("share-stream", referrer.getValue());
        assertEquals("5", referrer.getStationId());
        assertEquals("7", referrer.getStreamId());

        Referrer other = new Referrer();
        other.setValue("utm_source=google&utm_medium=cpc");
        assertEquals("utm_source=google&utm_medium=cpc", other.getValue());
        assertNull(other.getStationId());
    }
}
