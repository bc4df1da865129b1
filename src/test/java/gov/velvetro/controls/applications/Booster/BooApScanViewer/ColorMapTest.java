package gov.velvetro.controls.applications.Booster.BooApScanViewer;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

public class ColorMapTest {

    @Test
    public void fermiPaletteMapsTheScanPercentToColours() {
        // as BooApScanViewerPanel builds it: scan intensities scaled to 0..100
        ColorMap fermi = new ColorMap(ColorMap.ColorModel.FERMI, 0.0, 100.0);
        assertEquals(256, fermi.getColorMap().length);
        assertEquals(Color.white, fermi.colorFor(100.0));
        assertEquals(fermi.colorFor(100.0), fermi.colorFor(250.0));
        // 50 % is table index 128, in the yellow-to-green section
        assertEquals(new Color(248, 255, 0), fermi.colorFor(50.0));
        // the lowest values are dark blue; below the range stays at the first colour
        assertEquals(new Color(0, 0, 236), fermi.colorFor(0.0));
        assertEquals(fermi.colorFor(0.0), fermi.colorFor(-3.0));
    }
}
