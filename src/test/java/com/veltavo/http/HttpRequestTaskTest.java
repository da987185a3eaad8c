/*
 * Serves element-set files from a temporary folder through a local server acting as the HTTP
 * proxy, then checks HttpRequestTask.load: parsing each set into a Satellite, reuse of the last
 * response, skipping a malformed set, and empty results for a missing file or a dead connection.
 * serve() writes the files, starts the server and clears HttpRequestTask's static lastResponse by
 * reflection before each test, since reuse depends on it and would otherwise carry over between
 * tests.
 */
package com.veltavo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import celestrak.ElementSetServer;

import com.github.amsacode.predict4java.Satellite;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

/** Downloading element sets: parsing, reuse of the last response, failures */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {
    /**
     * Each constant is one three-line set: a name line, then the two element lines.
     */
    static final String ISS = "ISS (ZARYA)\n"
            + "1 25544U 98067A   26349.51782528  .00016717  00000-0  29621-3 0  9997\n"
            + "2 25544  51.6393 287.2104 0004823  59.7751 300.3635 15.50103472598127\n";
    static final String HST = "HST\n"
            + "1 20580U 90037B   26348.86472014  .00002331  00000-0  10853-3 0  9998\n"
            + "2 20580  28.4699 148.3201 0002479  96.1127 264.0067 15.27901583750121\n";
    static final String BASE = "http://www.celestrak.com/NORAD/elements/";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ElementSetServer server;

    @Before public void serve() throws Exception {
        Path elements = folder.getRoot().toPath();
        Files.writeString(elements.resolve("two.txt"), ISS + HST);
        Files.writeString(elements.resolve("broken.txt"),
                ISS + "BROKEN\n1 garbage\n2 garbage\n" + HST);
        server = new ElementSetServer(elements);
        server.useAsProxy();
        Field last = HttpRequestTask.class.getDeclaredField("lastResponse");
        last.setAccessible(true);
        last.set(null, null);
    }

    @After public void stop() {
        server.stop();
    }

    /**
     * The tests expect true for a fresh parse, a missing file and a failed connection, and false
     * only when the last response is reused.
     */
    private static ResponseCache load(String file, boolean bypass, boolean expectedResult) {
        ResponseCache cache = new ResponseCache(BASE + file);
        assertEquals(expectedResult, new HttpRequestTask(BASE + file, bypass).load(cache));
        return cache;
    }

    @Test public void parsesEachSetAndReusesTheLastResponseUnlessBypassed() {
        ResponseCache first = load("two.txt", false, true);
        assertEquals(2, first.entries.size());
        assertEquals("HST", ((Satellite) first.entries.get(1)).getTLE().getName());

        // The same URL without bypass returns false and hands back the very same lists, which
        // assertSame proves.
        ResponseCache again = load("two.txt", false, false);
        assertSame(first.entries, again.entries);
        assertSame(first.records, again.records);

        ResponseCache fresh = load("two.txt", true, true);
        assertNotSame(first.entries, fresh.entries);
        assertEquals(2, fresh.entries.size());
    }

    @Test public void failuresLeaveNoEntriesAndAreNotReused() {
        // A missing file still returns true but leaves no entries and no retries, and loading it
        // again returns true too, so the failure is not kept for reuse.
        ResponseCache missing = load("missing.txt", false, true);
        assertTrue(missing.entries.isEmpty());
        assertEquals(0, missing.remainingRetries);
        load("missing.txt", false, true);

        // The malformed set in the middle is skipped while the sets around it still parse.
        ResponseCache broken = load("broken.txt", false, true);
        assertEquals(2, broken.entries.size());
        assertEquals("HST", ((Satellite) broken.entries.get(1)).getTLE().getName());

        // With the server stopped and the proxy left on its port, the download fails and leaves no
        // entries and no retries.
        int port = server.getPort();
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1"); // nothing listens there now
        System.setProperty("http.proxyPort", Integer.toString(port));
        ResponseCache offline = load("two.txt", false, true);
        assertTrue(offline.entries.isEmpty());
        assertFalse(offline.remainingRetries > 0);
    }
}
