/*
 * Round-trips texts through Decoder: an empty string, ASCII, non-ASCII with a symbol, and a
 * 200-line JSON block with escaped quotes. Each code is decoded by a fresh Decoder, must come
 * through URL decoding unchanged, and must contain no slash, line break or space.
 */
package com.prisavan.sportapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {

    @Test
    public void roundTripsAnyTextAndItsCodeIsSafeInUrlsAndForms() throws Exception {
        Decoder decoder = new Decoder();
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            longText.append("{\"nickname\":\"علی \\\"x\\\"\",\"n\":").append(i).append("}\n");
        }
        for (String text : new String[]{"", "auth:signed-in", "سلام دنیا ✓", longText.toString()}) {
            String code = decoder.encrypt(text);
            // A second instance does the decoding, so decoding cannot rely on anything held by the
            // instance that encoded.
            assertEquals(text, new Decoder().decryptToString(code));
            // Form and URL decoding leave it as it is (no '+', '%'), and it holds no '/' or line break.
            assertEquals(code, URLDecoder.decode(code, "UTF-8"));
            assertFalse(code, code.contains("/") || code.contains("\n") || code.contains(" "));
        }
        // The code must differ from the plain text it encodes.
        assertNotEquals("auth:signed-in", decoder.encrypt("auth:signed-in"));
    }
}
