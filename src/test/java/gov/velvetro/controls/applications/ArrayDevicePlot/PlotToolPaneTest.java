/*
 * Checks that a periodic rate typed in hertz becomes a DeltaTimeEvent repeating every 1000 / rate:
 * 10 Hz gives 100.
 */
package gov.velvetro.controls.applications.ArrayDevicePlot;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.events.DeltaTimeEvent;

import org.junit.Test;

public class PlotToolPaneTest {

    @Test
    public void periodicRateInHertzGivesItsPeriod() {
        PlotToolPane pane = new PlotToolPane(new PlotMainPanel(null));
        pane.cbRate.setSelectedIndex(2); // Periodic
        pane.tfRate.setText("10");
        assertEquals(100L, ((DeltaTimeEvent) pane.getEventObject()).getRepeatRate());
    }
}
