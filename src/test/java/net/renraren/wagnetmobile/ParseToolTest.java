/*
 * Checks ParseTool's readers against one JSON object: the string "7" reads as int 7, the number 5
 * reads as the string "5", and a missing key gives "" or -1.0.
 */
package net.renraren.wagnetmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.renraren.wagnetmobile.utilities.ParseTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The readers every response parser rests on: defaults for missing, null and unreadable values. */
@RunWith(RobolectricTestRunner.class)
public class ParseToolTest {

    @Test
    public void missingNullAndUnreadableValuesGiveTheDefault() throws Exception {
        JSONObject json = new JSONObject("{\"a\":\"7\",\"b\":null,\"c\":\"x\",\"d\":5}");
        assertEquals(7, ParseTool.parseInt(json, "a"));
        // Both a JSON null ("b") and a non-numeric string ("c") give back the passed default, 3,
        // rather than failing.
        assertEquals(3, ParseTool.parseInt(json, "b", 3));
        assertEquals(3, ParseTool.parseInt(json, "c", 3));
        assertEquals("5", ParseTool.parseString(json, "d"));
        assertEquals("", ParseTool.parseString(json, "missing"));
        // With no object at all the reader returns null, not the passed "z".
        assertNull(ParseTool.parseString(null, "a", "z"));
        assertEquals(-1.0, ParseTool.parseDoubleWithDefaultNegative(json, "missing"), 0.0);
    }
}
