package gov.velvetro.controls.applications.BoosterHLRF;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class SetupTest {

    @Test
    public void driverViewPicksTheStationsAnalogsAndStatusBits() {
        Setup setup = new Setup();
        // one poll of getDeviceList(): 20 stations x 11 analog posts, then 8 status words a station
        int n = setup.getDeviceList().size();
        assertEquals(240, n);
        double[] data = new double[220 + 8 * 20];
        int[] errors = new int[data.length];
        for (int i = 0; i < 11; i++) {
            data[11 + i] = 100 + i;             // station 02
        }
        errors[12] = -1;
        data[220 + 8 + 5] = 4;                  // word 6 of station 02: bit 3, power supply on
        data[220 + 8 + 7] = 16;                 // word 8: bit 5, forward power fault

        Object[] view = setup.getDataView("DRIVER:1", data, errors);
        double[] v = (double[]) view[0];
        int[] e = (int[]) view[1];
        assertEquals(Setup._N_NAMES.length, v.length);
        assertEquals(1.0, v[0], 0.0);           // SS Driver Power Supply
        assertEquals(0.0, v[1], 0.0);           // SS Driver Gate Bias (bit 2)
        assertEquals(100.0, v[2], 0.0);         // Power Supply Current
        assertEquals(110.0, v[12], 0.0);        // Reverse Power Amp 4
        assertEquals(-1, e[3]);
        assertEquals(1.0, v[14], 0.0);          // Fwd Power Fault
        assertEquals(0.0, v[15], 0.0);          // LCW Flow Fault (bit 14)

        double[] summary = (double[]) setup.getDataView("DRIVER_SUMMARY", data, errors)[0];
        assertEquals(1.0, summary[1], 0.0);     // power supply, station 02
        assertEquals(1.0, summary[20 * 3 + 1], 0.0);
    }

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

    @Test
    public void textValueKeepsItsColonsAndWordsWithO() {
        TextComponent c = new TextComponent("t", "", 0, 0, 100, 20, null);
        c.update("Text:Reset at 12:30:05");
        assertEquals("Reset at 12:30:05", c.text);
        c.update("Text:Power 3.14159 kW on");
        assertEquals("Power 3.141 kW on ", c.text);
    }
}
