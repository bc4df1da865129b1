package gov.velvetro.controls.applications.BoosterHLRF;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class DrawingSetupTest {

    @Test
    public void filteredReadSortsACopyAndLeavesTheWrappedRingAsStored() {
        DrawingSetup setup = new DrawingSetup();
        setup.keyList = new String[] {"k"};
        Vector ring = new Vector();
        // a wrapped ring: slot 0 holds the newest sample
        ring.add(new double[] {3000., 30.});
        ring.add(new double[] {1000., 10.});
        ring.add(new double[] {2000., 20.});
        setup.history.put("k", new Vector[] {new Vector(), ring});
        setup.showFiltered = true;

        double[][] data = setup.getLogData(0);
        assertEquals(1000., data[0][0], 0.);
        assertEquals(3000., data[2][0], 0.);
        assertEquals(3000., ((double[]) ring.get(0))[0], 0.);
        assertEquals(30., ((double[]) ring.get(0))[1], 0.);
        assertEquals(1000., ((double[]) ring.get(1))[0], 0.);
    }
}
