package gov.velvetro.controls.applications.BoosterDDSCurves;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import cern.jdve.Chart;
import cern.jdve.CoordinateSystem;
import cern.jdve.utils.DataWindow;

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

    private static DDSCurve read(String csv) throws Exception {
        File f = File.createTempFile("curve", ".csv");
        try {
            try (FileWriter w = new FileWriter(f)) {
                w.write(csv);
            }
            return new DDSCurve(f);
        } finally {
            f.delete();
        }
    }

    @Test
    public void readsExportedCurveFilesWithAndWithoutDelayLine() throws Exception {
        // the layout BoosterDDSCurves.export writes: CURVE, description, cid, length, slope, offset, delay, points
        DDSCurve withDelay = read("CURVE\nBias\n2\n2\n3276.797651\n0.000000\n150\n0.0,1.5\n33.3,9.0\n");
        assertEquals("Bias", withDelay.getDscr());
        assertEquals(150, withDelay.getDelay());
        assertArrayEquals(new double[] { 1.5, 9.0 }, withDelay.getY(), 0.0);
        // an older file without the delay line: the seventh line is the first point
        DDSCurve noDelay = read("CURVE,\nBias,\n2,\n2,\n3276.797651,\n0.0,\n0.0,1.5\n33.3,9.0\n");
        assertEquals(0, noDelay.getDelay());
        assertArrayEquals(new double[] { 0.0, 33.3 }, noDelay.getX(), 0.0);
        assertArrayEquals(new double[] { 1.5, 9.0 }, noDelay.getY(), 0.0);
    }

    @Test
    public void middleButtonDrawingSetsThePointsItPasses() {
        // drawn from t 0.5 to 3.5 at y 1 with Draw pts and edits on: points 1 to 3 are set, 0 and 4 kept
        DDSCurve c = new DDSCurve(2, new double[] { 0, 1, 2, 3, 4 }, new double[5], false);
        DDSChart dc = new DDSChart(c);
        dc.enableEciEdits();
        Chart chart = dc.getChart();
        chart.setSize(400, 300);
        chart.zoom(0, new DataWindow(0, 4, -2, 2));
        DDSCurveEditInteractor eci = (DDSCurveEditInteractor) chart.getInteractorOfType(215);
        CoordinateSystem cs = eci.getCoordinateSystem();
        int y = cs.yToDisplay(1);
        eci.processMouseEvent(new MouseEvent(eci, MouseEvent.MOUSE_PRESSED, 0, 0, cs.xToDisplay(0.5), y, 1, false, MouseEvent.BUTTON2));
        for (double x = 1.5; x < 4; x++)
            eci.processMouseMotionEvent(new MouseEvent(eci, MouseEvent.MOUSE_DRAGGED, 0, 0, cs.xToDisplay(x), y, 0, false));
        eci.processMouseEvent(new MouseEvent(eci, MouseEvent.MOUSE_RELEASED, 0, 0, cs.xToDisplay(3.5), y, 1, false, MouseEvent.BUTTON2));
        assertArrayEquals(new double[] { 0, 1, 1, 1, 0 }, c.getY(), 0.02);
    }

    @Test
    public void shiftAndUpsampleTakeASpanJustBelowWholeMilliseconds() {
        // (2.01 - 0.0) * 1000 is 2009.9999999999998 in doubles; the one segment rounds to 2010 samples
        DDSCurve c = new DDSCurve(2, new double[] { 0.0, 2.01 }, new double[] { 1.0, 2.0 }, false);
        assertEquals(11, c.upsample(11).getX().length);
        c.shift(5);
        assertEquals(1.0, c.getY()[0], 0.0);
    }
}
