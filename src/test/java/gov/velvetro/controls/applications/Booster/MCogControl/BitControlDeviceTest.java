/*
 * Checks that single-bit reads and writes agree with the whole word. 5 is binary 101, so bits 0
 * and 2 are set; setting bit 3 and clearing bit 0 leaves binary 1100, which is 12.
 */
package gov.velvetro.controls.applications.Booster.MCogControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitControlDeviceTest {

    @Test
    public void bitsAndWordAgree() {
        BitControlDevice d = new BitControlDevice("B:TEST");
        d.updateDeviceValue(5);
        assertTrue(d.getDeviceBit(0));
        assertFalse(d.getDeviceBit(1));
        assertTrue(d.getDeviceBit(2));
        d.setDeviceBit(3);
        d.clearDeviceBit(0);
        assertEquals(12, d.getDeviceValue());
    }
}
