/*
 * Exercises registration, sync, weather reads and the stream readers against TestServer under
 * Robolectric. The JsonTools under test is the one held by UIFlowDelegate's WeatherRequester.
 * Network work completes asynchronously and reports through a ProgressListener, whose completion
 * adds the error list to done, with null meaning success. Tests count those entries with await,
 * which idles the main looper and sleeps until a condition holds. serverList reads back what the
 * server stored, settle drains late callbacks after each test, and the reader tests feed JSON
 * strings straight to StationsReader and TokenReader.
 */
package com.zalberel.spotassist.json;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.zalberel.spotassist.ProgressListener;
import com.zalberel.spotassist.SpotassistApp;
import com.zalberel.spotassist.TestServer;
import com.zalberel.spotassist.crossdata.WeatherRequester;
import com.zalberel.spotassist.library.UIFlowDelegate;
import com.zalberel.spotassist.library.crossdata.MapPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The comma-separated weather types requested by every readWeather call in these tests.
     */
    private static final String TYPES = "metar,taf,windaloft,openweather,rawinsonde";
    private SpotassistApp app;
    private JsonTools tools;
    /**
     * One entry per finished operation, so its size tells how many calls have completed; an entry
     * is null when that call had no errors.
     */
    private final List<List<HttpError>> done = new ArrayList<>();
    private final ProgressListener progress = new ProgressListener() {
        public void onProgressStart() {
        }

        public void onProgressCompletion(List<HttpError> errors) {
            done.add(errors);
        }
    };

    @Before
    public void setUp() {
        TestServer.start();
        app = SpotassistApp.getInstance();
        tools = ((WeatherRequester) UIFlowDelegate.getInstance().getWeatherRequester()).getJsonTools();
    }

    @After
    public void settle() throws InterruptedException {
        // About half a second of looper idling, so that callbacks still pending from this test run
        // now rather than during the next one.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds. The final assertTrue fails the test if
        // the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String serverList(String path) {
        try {
            // Reads straight from the server with the app's current token in a "Token"
            // Authorization header, so it sees what the app actually posted.
            HttpURLConnection c = (HttpURLConnection) new URL(app.getApiUrl() + path).openConnection();
            c.setRequestProperty("Authorization", "Token " + app.getAuthToken().getToken());
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                // The "\\A" delimiter makes the whole body a single token, so next() returns the
                // full response text.
                return s.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            // An IOException gives an empty string, so the await around this call keeps polling
            // instead of failing at once.
            return "";
        }
    }

    private static InputStream in(String json) {
        return new ByteArrayInputStream(json.getBytes());
    }

    // Registration, then checkAndSync loads canopies and posts the user's data, names beyond Latin-1 too; purchases and dropzones load.
    @Test
    public void syncRegistersLoadsAndPostsTheUserData() throws Exception {
        // The Ł, Ż and ó in these names check that characters beyond Latin-1 reach the server
        // intact. The records are saved locally before any token exists.
        new UserDropzone(1, "Łódź field", 41.0, -98.0, null, null, null, null, null, null, 500, -1, null, 1000, 600, 300).save();
        new UserCanopy("Żagiel 150").save();
        new Purchase("forecast", "2026-01-01T00:00:00Z", "GPA.1").save();
        // Registration runs asynchronously; the token appears on the app only once the server
        // answers.
        tools.startReadToken(null, "syncer", "syncer@example.com", null, false);
        await(() -> app.getAuthToken() != null);
        assertTrue(app.getAuthToken().isRegistered());

        SpotassistApp.checkAndSync(progress, tools, 3600000);
        await(() -> done.size() == 1);
        // A null first entry means checkAndSync finished with no errors.
        assertNull(done.get(0));
        // The canopy count reflects what TestServer serves, so the local canopy table was filled
        // from the server.
        assertEquals(3, Canopy.listAll(Canopy.class).size());
        await(() -> serverList("/user_dropzones/").contains("Łódź field") && serverList("/user_canopies/").contains("Żagiel 150")
                && serverList("/user_purchases/").contains("GPA.1"));

        // Local purchases are deleted first, so the product read afterwards can only have come
        // from the server.
        Purchase.deleteAll(Purchase.class);
        tools.startLoadingPurchases(app, progress);
        await(() -> done.size() == 2);
        assertEquals("forecast", Purchase.listAll(Purchase.class).get(0).getProductId());
        tools.loadDropzones(progress);
        await(() -> done.size() == 3);
        assertEquals(1, Dropzone.find(Dropzone.class, "dzid=?", "9001").size());
        assertNotNull(app.getLastDropzoneUpdate());

        String token = app.getAuthToken().getToken();
        // The second checkAndSync is counted without await, so the test expects it to complete
        // immediately. The token must still be the same after idling, so no new registration took
        // place.
        SpotassistApp.checkAndSync(progress, tools, 3600000);
        assertEquals(4, done.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, app.getAuthToken().getToken());
    }

    // A token the server does not know: weather gets 403, JsonTools fetches a new token and repeats the read.
    @Test
    public void weather403FetchesANewTokenAndRepeatsTheRead() throws Exception {
        // A token the server does not know, so the first weather request gets the 403 that
        // triggers a new token.
        app.setAuthToken(new JsonAuthToken("unknown", 0, null, false, null, null, null));
        tools.setProgressListener(progress);
        tools.readWeather(new MapPoint(41.5, -98.4), TYPES, false, null);
        // Four stations are expected from the repeated read, and the refresh flag must be off
        // before the assertions run.
        await(() -> Station.listAll(Station.class).size() == 4 && !tools.getCurrentRefreshingStatus());
        assertNotEquals("unknown", app.getAuthToken().getToken());
        // Even the completion around the 403 must carry no errors, because the retry covers it.
        for (List<HttpError> errors : done) {
            assertNull(errors);
        }
        assertNull(tools.getLastReadErrors());
        assertEquals(4, RaobStation.find(RaobStation.class, "stationid=?", "72999").get(0).getRawinsondes().size());
        assertNotNull(Station.find(Station.class, "stationid=?", "XPRA").get(0).getTaf());
    }

    // Without a token the read fetches one first; when that fails, weather reports the error and dropzones complete.
    @Test
    public void failedTokenEndsTheChainedReads() throws Exception {
        // With a null ANDROID_ID, the test expects the token request to fail with status 400.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        tools.setProgressListener(progress);
        tools.readWeather(new MapPoint(41.5, -98.4), TYPES, false, null);
        // Two completions are expected: a null one first, then one whose first error has status
        // 400. The same error stays available from getLastReadErrors.
        await(() -> done.size() == 2);
        assertNull(done.get(0));
        assertEquals(400, done.get(1).get(0).getStatusCode());
        assertEquals(400, tools.getLastReadErrors().get(0).getStatusCode());
        assertFalse(tools.getCurrentRefreshingStatus());
        // The listener set for weather is detached; loadDropzones still reports to the progress
        // passed to it, which makes the third entry.
        tools.setProgressListener(null);
        tools.loadDropzones(progress);
        await(() -> done.size() == 3);
        assertNull(done.get(2));
        assertNull(app.getAuthToken());
        // Neither stations nor dropzones were stored, since no token was ever obtained.
        assertEquals(0, Station.listAll(Station.class).size() + Dropzone.listAll(Dropzone.class).size());
    }

    // StationsReader: rawinsonde type wins, first TAF kept, unknown keys skipped; a malformed station drops the list.
    @Test
    public void stationsReaderRawinsondeBranchAndMalformedStation() throws IOException {
        // The station lists both METAR and rawinsonde, and the reader is expected to build a
        // RaobStation whose sonde level keeps direction_from 270.
        String raob = "{\"station_id\":\"R1\",\"lat\":1,\"lon\":2,\"metar\":[{\"temp_c\":5}],\"station_types\":"
                + "[{\"station_type\":\"METAR\"},{\"station_type\":\"rawinsonde\"}],\"rawinsonde\":[{\"valid\":\"v\","
                + "\"flightlevels\":[{\"height_m\":100,\"direction_from\":270,\"speed_ms\":5.5}]}]}";
        // The unknown "extra" object with a nested array is skipped, and of the two TAF entries
        // only the first, "a", is kept.
        String plain = "{\"station_id\":\"S1\",\"site\":\"Site\",\"station_name\":null,\"lat\":3,\"lon\":4,\"extra\":{\"x\":[1]},"
                + "\"station_types\":[{\"station_type\":\"TAF\"}],\"taf\":[{\"issue_time\":\"a\"},{\"issue_time\":\"b\"}]}";
        StationsReader reader = new StationsReader();
        List<JsonObject> list = reader.readStationsJsonStream(in("{\"results\":[" + raob + "," + plain + "]}"));
        RaobStation r = (RaobStation) list.get(0);
        assertEquals(270, r.getRawinsonde("v").getSondeLevels().get(0).getDirection_from());
        Station s = (Station) list.get(1);
        assertEquals("a", s.getTaf().getIssue_time());
        assertEquals("Site", s.getStationTitle());
        assertNull(s.getWindaloft());
        // A second station lacking lon and station_types makes the whole result null, and the
        // valid first station is dropped with it.
        assertNull(reader.readStationsJsonStream(in("{\"results\":[" + plain + ",{\"station_id\":\"X\",\"lat\":1}]}")));
        // A station without station_id also yields null.
        assertNull(reader.readStationsJsonStream(in("{\"results\":[{\"lat\":1,\"lon\":2,\"station_types\":[{\"station_type\":\"metar\"}]}]}")));
        assertNull(reader.readStationsJsonStream(in("{\"results\":null}")));
    }

    // TokenReader: absent and null fields keep null/0/false; unlike StationsReader, a broken answer throws.
    @Test
    public void tokenReaderDefaults() throws IOException {
        // Unknown keys, including the nested array under "x", are skipped; null and absent fields
        // leave the token's defaults.
        TokenReader reader = new TokenReader();
        JsonAuthToken t = (JsonAuthToken) reader.readTokenJsonStream(
                in("{\"token\":\"abc\",\"registered\":null,\"days_in_use\":null,\"giftcode\":null,\"x\":[1,{\"y\":2}]}")).get(0);
        assertEquals("abc", t.getToken());
        assertEquals(0, t.getDaysInUse());
        assertFalse(t.isRegistered());
        assertNull(t.getGiftcode());
        assertNull(t.getUsername());
        assertNull(t.getTrial_started_on());
        t = (JsonAuthToken) reader.readTokenJsonStream(in("{\"days_in_use\":4,\"registered\":true,\"username\":\"u\"}")).get(0);
        assertNull(t.getToken());
        assertEquals(4, t.getDaysInUse());
        assertTrue(t.isRegistered());
        assertEquals("u", t.getUsername());
        try {
            // A truncated stream must throw IOException rather than return null.
            reader.readTokenJsonStream(in("{\"token\":"));
            fail();
        } catch (IOException expected) {
        }
    }
}
