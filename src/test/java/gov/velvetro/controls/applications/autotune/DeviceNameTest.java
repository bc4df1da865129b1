/*
 * Checks how DeviceName parses a request string. The text is folded to upper case and the
 * underscore form gives the colon device name. The range [3:7] is read as inclusive, so the lower
 * index is 3 and the size is 7 - 3 + 1 = 5. It also checks the raw and complete-array flags for
 * "{}" and two names that are rejected.
 */
package gov.velvetro.controls.applications.autotune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceNameTest {

    @Test
    public void parsesTheArrayRangeOfARequest() throws Exception {
        DeviceName name = new DeviceName("b_vimin[3:7]");
        assertEquals("B_VIMIN[3:7]", name.getDeviceRequest());
        assertEquals("B:VIMIN", name.getDevice());
        assertEquals('B', name.getMachine());
        assertTrue(name.isArray());
        assertEquals(3, name.getLowerIndex());
        assertEquals(5, name.getArraySize());
        // Equality holds between names parsed from lower-case and upper-case text.
        assertEquals(new DeviceName("B_VIMIN[3:7]"), name);
    }

    @Test
    public void rawCompleteArrayAndRejectedNames() throws Exception {
        DeviceName raw = new DeviceName("M:OUTTMP{}");
        assertTrue(raw.isRaw());
        assertTrue(raw.isCompleteArray());
        // A complete array has no fixed range, and it reports a size of -1.
        assertEquals(-1, raw.getArraySize());
        assertFalse(DeviceName.isValidName("M:OUTTMP [1]"));
        assertFalse(DeviceName.isValidName("OUTTMP"));
    }
}
