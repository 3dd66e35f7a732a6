/*
 * Checks that Utils.buildHttpUrlWithParams appends params to an http URL after its existing query,
 * in map order and with values left exactly as given, and that it returns null for a non-http
 * scheme.
 */
package com.fenvitor.player.library.ui.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void paramsAreAddedToHttpUrlsOnly() {
        // LinkedHashMap keeps token ahead of uid, and the expected string depends on that order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", "a%20b");
        params.put("uid", "7");
        assertEquals("http://radio.test/live.mp3?x=1&token=a%20b&uid=7",
                Utils.Companion.buildHttpUrlWithParams("http://radio.test/live.mp3?x=1", params).toString());
        assertNull(Utils.Companion.buildHttpUrlWithParams("rtmp://radio.test/live", params));
    }
}
