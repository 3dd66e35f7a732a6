/*
 * Checks, against a local API server, that requests built by RetrofitUtils carry the app's
 * identifying headers and that station GETs go through a response cache. With caching on, the
 * first GET after bootstrap is answered without reaching the server and the next one reaches it.
 * After the server fails or is stopped, the stored station is still returned. A POST has no such
 * fallback and must throw.
 */
package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.fenvitor.player.library.TestUtil;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.stubs.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class ANRetrofitTest {
    /**
     * A minimal POST endpoint, declared only to show that a non-GET call gets no cached answer.
     */
    interface EventsApi {
        @POST("events")
        Observable<String> post(@Body String event);
    }

    @Rule
    public final TestUtil.Api api = new TestUtil.Api();


    @Test
    public void everyRequestCarriesTheAppHeaders() throws Exception {
        // The bootstrap requests /v1/swagger, and findFirst().get() throws if it never did, which
        // fails the test.
        TestUtil.initializeOrFail();
        ApiServer.Request request = api.server.getRequests().stream()
                .filter(r -> r.path.equals("/v1/swagger")).findFirst().get();
        assertTrue(request.headers.get("user-agent").startsWith("Demo Radio/"));
        assertEquals(ProfileManager.getInstance().getUid(), request.headers.get("accept-user"));
        assertEquals("demo", request.headers.get("accept-app"));
        assertEquals("en", request.headers.get("accept-language"));
        assertEquals("en", request.headers.get("accept-lang"));
        assertEquals("background", request.headers.get("accept-appstate"));
    }

    @Test
    public void firstStationGetComesFromCacheOnceAndFailuresFallBackToIt() throws Exception {
        // Caching stays off while the bootstrap runs and is switched on for the calls below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ProfileManager.PREF_CACHE_REQUESTS, false).commit();
        TestUtil.initializeOrFail();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ProfileManager.PREF_CACHE_REQUESTS, true).commit();
        StationsApi stations = RetrofitUtils.getInstance().createService(StationsApi.class);

        // served counts the radio1 GETs the server has seen so far. The first call must leave that
        // count unchanged, and the second must add exactly one.
        long served = stationGets();
        assertEquals("Radio One", stations.getStation("radio1").toBlocking().single().getName());
        assertEquals(served, stationGets());
        assertEquals("Radio One", stations.getStation("radio1").toBlocking().single().getName());
        assertEquals(served + 1, stationGets());

        // With the server failing and then stopped, the same name still comes back, so a failed
        // GET falls back to the stored response.
        api.server.setFailing(true);
        assertEquals("Radio One", stations.getStation("radio1").toBlocking().single().getName());
        api.server.stop();
        assertEquals("Radio One", stations.getStation("radio1").toBlocking().single().getName());

        // With nothing stored to fall back on, toBlocking().single() rethrows the error as a
        // RuntimeException. Reaching fail means it did not throw.
        try {
            RetrofitUtils.getInstance().createService(EventsApi.class).post("{}").toBlocking().single();
            fail("a POST with no server must throw");
        } catch (RuntimeException expected) {
        }
    }

    /**
     * Counts requests for the radio1 station path over the server's whole log, including any made
     * during bootstrap.
     */
    private long stationGets() {
        return api.server.getRequests().stream().filter(r -> r.path.equals("/v1/stations/radio1")).count();
    }
}
