package gov.velvetro.controls.applications.BoosterDDSCurves;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DDSCurveTest {

    @Test
    public void fullFrequencyCurveSurvivesTheFrontEndByteLayout() {
        // 1024 points: the layout sent (times at 0, values at 4096) is then the one read back
        // (clen times, then clen values)
        double[] t = new double[1024];
        double[] f = new double[1024];
        for (int i = 0; i < 1024; i++) {
            t[i] = i * 0.032;
            f[i] = 37.9 + i * (52.8 - 37.9) / 1023;
        }
        DDSCurve sent = new DDSCurve(1, t, f, false);
        byte[] bytes = sent.getTVPBytes();
        assertEquals(8192, bytes.length);
        // the first value word: 89.4785e5 counts per MHz, big-endian
        int raw = (bytes[4096] & 0xff) << 24 | (bytes[4097] & 0xff) << 16 | (bytes[4098] & 0xff) << 8 | (bytes[4099] & 0xff);
        assertEquals((int) (89.4785e5 * 37.9 + 0.5), raw);

        DDSCurve read = new DDSCurve(1, 0, 1024, bytes);
        assertEquals("Freq", read.getDscr());
        assertArrayEquals(t, read.getX(), 1e-9);
        assertArrayEquals(f, read.getY(), 1e-6);
    }
}
