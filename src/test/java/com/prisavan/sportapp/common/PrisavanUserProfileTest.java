/*
 * Feeds response texts to setProfile and reads the profile's getters. The first test sends the
 * same user and premium data once as nested objects and once as JSON strings, and expects the same
 * values both times. The second test shows that a failed response keeps only its message. It also
 * shows that a data block lacking the premium and other fields leaves the message null, even
 * though the response carries one.
 */
package com.prisavan.sportapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrisavanUserProfileTest {

    @Test
    public void parsesNestedObjectsSentAsObjectsOrAsStrings() {
        String user = "{\"id\":7,\"username\":\"ali\",\"nickname\":\"A\",\"email\":\"a@b.c\",\"mobile\":\"0912\",\"avatarURL\":\"\"}";
        String premium = "{\"expireTime\":99,\"enable\":true}";
        PrisavanUserProfile asObjects = new PrisavanUserProfile();
        asObjects.setProfile("{\"success\":true,\"messages\":\"ok\",\"time\":5,\"data\":{\"userInformation\":" + user
                + ",\"premium\":" + premium + "}}");
        PrisavanUserProfile asStrings = new PrisavanUserProfile();
        // quote is applied to user and premium, then to the data object that already contains
        // them, so data arrives as a string whose inner strings are escaped twice.
        asStrings.setProfile("{\"success\":true,\"messages\":\"ok\",\"time\":5,\"data\":" + quote("{\"userInformation\":"
                + quote(user) + ",\"premium\":" + quote(premium) + "}") + "}");
        for (PrisavanUserProfile p : new PrisavanUserProfile[]{asObjects, asStrings}) {
            assertEquals(7, p.getUserId());
            assertEquals("ali", p.getUsername());
            assertTrue(p.isPremium());
            assertEquals(99, p.getExpireTime());
            assertEquals(5, p.getTime());
            assertEquals("ok", p.getMessage());
        }
    }

    @Test
    public void failureKeepsOnlyTheMessageAndBadJsonStopsParsing() {
        PrisavanUserProfile failed = new PrisavanUserProfile();
        failed.setProfile("{\"success\":false,\"messages\":\"wrong password\"}");
        assertFalse(failed.getSuccess());
        assertEquals("wrong password", failed.getMessage());
        // On failure, nothing beyond the message is set.
        assertNull(failed.getUsername());

        PrisavanUserProfile partial = new PrisavanUserProfile();
        partial.setProfile("{\"success\":true,\"messages\":\"m\",\"data\":{\"userInformation\":{\"id\":3,\"username\":\"u\"}}}");
        assertEquals(3, partial.getUserId());
        assertEquals("u", partial.getUsername());
        assertNull(partial.getMessage());
    }

    private static String quote(String json) {
        // Backslashes are escaped before quotes; in the other order, the backslashes added for the
        // quotes would be doubled as well.
        return "\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
