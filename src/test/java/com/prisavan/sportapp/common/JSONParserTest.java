/*
 * Calls JSONParser.getDataFromUrl three ways. The stub server's tv path returns JSON with three
 * tvTimes, an unknown path returns the text "null", and a port with nothing listening also returns
 * "null".
 */
package com.prisavan.sportapp.common;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.prisavan.sportapp.AppTesting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** The rule every screen's "null" check rests on: the body on success, the text "null" on any failure. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void bodyOnSuccessAndNullWhenMissingOrDown() throws Exception {
        AppTesting.startServer();
        String tv = JSONParser.getDataFromUrl(new ContentValues(), ProjectInfo.URL_TV, true);
        assertEquals(3, new JSONObject(tv).getJSONObject("content").getJSONArray("tvTimes").length());

        assertEquals("null", JSONParser.getDataFromUrl(new ContentValues(), ProjectInfo.URL_TV + "/missing", true));

        int closedPort;
        // Binding port 0 picks a free port. Closing the socket leaves the port with no listener,
        // so the request is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        assertEquals("null", JSONParser.getDataFromUrl(new ContentValues(), "http://127.0.0.1:" + closedPort + "/ws/tv", true));
    }
}
