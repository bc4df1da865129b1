/*
 * Fits a synthetic grey Gaussian spot and checks its centre and width in both projections, both
 * with the region of interest cleared and with it never set. It also checks that live histogram
 * analysis recovers after failed updates, and that a 90-degree rotation keeps the whole non-square
 * image. spot() supplies the shared input. The live test feeds ActiveImage and ActiveImageAnalysis
 * in the order a camera feed would. It waits on the analysis executor before counting observer
 * updates.
 */
package gov.velvetro.controls.applications.ASTACameras;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageAnalysisTest {

    /** A grey Gaussian spot centred at (40, 30), sigma 5 across and 4 down, on a 100 x 60 image. */
    private static BufferedImage spot() {
        BufferedImage image = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 60; y++) {
                // Dividing by 50 = 2·5² gives sigma 5 across, and dividing by 32 = 2·4² gives
                // sigma 4 down. The peak of 250 stays within an 8-bit channel.
                double g = Math.exp(-(x - 40) * (x - 40) / 50.0 - (y - 30) * (y - 30) / 32.0);
                int v = (int) Math.round(250 * g);
                // The same value in red, green and blue makes the pixel grey.
                image.setRGB(x, y, (v << 16) | (v << 8) | v);
            }
        }
        return image;
    }

    @Test
    public void fitsTheSpotInBothProjections() throws Exception {
        // as ActiveImageAnalysis analyses a still image (no region of interest)
        ImageAnalysis ia = new ImageAnalysis(spot());
        ia.setROI(null);
        ia.analyze();
        assertEquals(1, ia.getProjectionAnalysisX().getNumFits());
        assertEquals(40.0, ia.getPositionX(), 0.05);
        assertEquals(30.0, ia.getPositionY(), 0.05);
        assertEquals(5.0, ia.getSigmaX(), 0.1);
        assertEquals(4.0, ia.getSigmaY(), 0.1);
    }

    @Test
    public void fitsTheWholeProjectionOfANewImage() throws Exception {
        // as ProjectionAnalysisPanel analyses an image it has just read (no region of interest set)
        ImageAnalysis ia = new ImageAnalysis(spot());
        ia.analyze();
        assertEquals(30.0, ia.getPositionY(), 0.05);
        assertEquals(4.0, ia.getSigmaY(), 0.1);
    }
    @Test
    public void keepsAnalysingLiveHistogramsAfterThreeThatFail() throws Exception {
        // a live camera image 100 x 60 px, then three X histograms of only 50 bins
        FrontEnd fe = FrontEnd.FRONT_ENDS[1];
        ActiveImage image = new ActiveImage();
        // MAX_X and MAX_Y give the image size as 100 by 60, so the 50-bin X histograms below are
        // shorter than the image width.
        image.camStationUpdate(fe, fe.getDevice("MAX_X"), new TimedDouble(100));
        image.camStationUpdate(fe, fe.getDevice("MAX_Y"), new TimedDouble(60));
        image.liveImageUpdate(fe, TimeStampedBufferedImage.createFrom(spot()));
        ActiveImageAnalysis analysis = new ActiveImageAnalysis();
        // A one-element array lets the anonymous observer count updates from inside its method.
        final int[] updates = {0};
        analysis.attach(new IActiveImageAnalysisObserver() {
            public void activeAnalysisUpdate(ActiveImageAnalysis a) { updates[0]++; }
        });
        analysis.activeImageUpdate(image);
        String xHistogram = fe.getDevice("LIVE_X_HISTOGRAM");
        double[] full = new double[100];
        // A full-width X histogram of the same profile, sigma 5 at 40, scaled to a peak of 100.
        for (int x = 0; x < 100; x++) full[x] = 100 * Math.exp(-(x - 40) * (x - 40) / 50.0);
        for (int n = 0; n < 3; n++) {
            analysis.liveHistogramUpdate(fe, xHistogram, new TimedDoubleArray(new double[50]));
            // Blocks until a no-op task on the analysis executor has run; the test relies on the
            // queued histogram work having run first.
            analysis._executor.submit(() -> 0).get();
        }
        // The counter is reset so only the good histogram is counted; exactly one update shows the
        // analysis still runs after three failures.
        updates[0] = 0;
        analysis.liveHistogramUpdate(fe, xHistogram, new TimedDoubleArray(full));
        analysis._executor.submit(() -> 0).get();
        assertEquals(1, updates[0]);
    }

    @Test
    public void rotatesANonSquareImageWithoutCropping() {
        RotateImageRenderer renderer = new RotateImageRenderer();
        renderer.setAngle(90);
        BufferedImage turned = renderer.render(spot());
        // A 90-degree turn swaps the sides, 100 by 60 becoming 60 by 100, so no pixels are cut
        // off.
        assertEquals(60, turned.getWidth());
        assertEquals(100, turned.getHeight());
    }
}
