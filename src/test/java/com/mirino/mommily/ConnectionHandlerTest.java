/*
 * Checks that ConnectionHandler's calls return null, not an exception, when the stub server
 * answers with a non-2xx status or has stopped; location 7 first proves the server answers.
 */
package com.mirino.mommily;

import com.mirino.mommily.Handlers.ConnectionHandler;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ConnectionHandlerTest extends AppTestBase {

    @Test
    public void failedRequestsGiveNull() {
        assertNotNull(ConnectionHandler.getLocationById(7));
        // A status other than 2xx, then no server at all.
        assertNull(ConnectionHandler.getLocationById(9999));
        server.stop();
        assertNull(ConnectionHandler.getAds());
        assertNull(ConnectionHandler.saveNotes(app, "7", "note"));
    }
}
