package gov.velvetro.controls.applications.Booster.WireScan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.Test;

public class WSDataUtilitiesTest {

    /** A diode trace sampled every 10 ns: a triangular pulse of the given height every Booster turn (2220 ns). */
    private static double[][] trace(double height) {
        double[][] s = new double[1110][2];
        for (int i = 0; i < s.length; i++) {
            s[i][0] = i * 10.0e-9;
            int d = Math.abs((i - 50) % 222);
            d = Math.min(d, 222 - d);
            s[i][1] = d < 10 ? height * (1 - d / 10.0) : 0.0;
        }
        return s;
    }

    @SuppressWarnings("rawtypes")
    @Test
    public void findsTheTurnsAndMapsTheirHeightPerWirePosition() {
        TreeMap<Double, ArrayList> turnMap = new TreeMap<Double, ArrayList>();
        // as WireScanProcess does for each wire position, unsmoothed
        WSDataUtilities.processData(1.0, trace(0.011), 1.0, 0, 0, turnMap);
        assertArrayEquals(new Integer[] { 50, 272, 494, 716, 938 }, WSDataUtilities.getAllTurns());
        WSDataUtilities.processData(2.0, trace(0.0055), 1.0, 0, 0, turnMap);
        // a pulse below the cut-off (805e-6 V averaged over 11 samples) counts as no turn
        WSDataUtilities.processData(3.0, trace(0.001), 1.0, 0, 0, turnMap);
        assertEquals(0, WSDataUtilities.getFinalTurns().length);

        ArrayList<Point2D.Double> turn3 = WSDataUtilities.unMapTurn(3, turnMap);
        assertEquals(3, turn3.size());
        assertEquals(0.011 * 8 / 11, turn3.get(0).y, 1e-12);
        assertEquals(0.0055 * 8 / 11, turn3.get(1).y, 1e-12);
        assertEquals(0.0, turn3.get(2).y, 0.0);
    }
}
