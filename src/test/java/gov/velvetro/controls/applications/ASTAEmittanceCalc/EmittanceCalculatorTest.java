/*
 * Checks that the emittance calculator asks for what it is missing instead of giving a result. It
 * is joined to a profile image analysis, a slit image analysis and a results holder. Each image
 * goes into an ActiveImage, on to its attached ActiveImageAnalysis, then through the calculator
 * into ActiveResults. The results observer queues every message. The test polls that queue with a
 * timeout, so a message sent from another thread is still seen in order.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.velvetro.controls.applications.ASTACameras.ActiveImage;
import gov.velvetro.controls.applications.ASTACameras.ActiveImageAnalysis;
import gov.velvetro.controls.applications.ASTACameras.TimeStampedBufferedImage;

import java.awt.image.BufferedImage;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EmittanceCalculatorTest {

    private static TimeStampedBufferedImage spot() throws Exception {
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 60; y++) {
                // A grey Gaussian centred at (40, 30), with sigma 5 across and 4 down, on an 80 by
                // 60 image.
                int v = (int) Math.round(250 * Math.exp(-(x - 40) * (x - 40) / 50.0 - (y - 30) * (y - 30) / 32.0));
                image.setRGB(x, y, (v << 16) | (v << 8) | v);
            }
        }
        return TimeStampedBufferedImage.createFrom(image);
    }

    @Test
    public void asksForBothImagesAndForTheSixSlitPeaks() throws Exception {
        // joined as EmittanceTool joins them; set() is where an opened image file ends up
        ActiveImage profileImg = new ActiveImage();
        ActiveImageAnalysis profile = new ActiveImageAnalysis();
        profileImg.attach(profile);
        ActiveImage slitImg = new ActiveImage();
        ActiveImageAnalysis slit = new ActiveImageAnalysis();
        slitImg.attach(slit);
        ActiveResults results = new ActiveResults();
        // The queue is a blocking one, so the observer can add from any thread while the test
        // waits in poll.
        final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
        results.attach(new IActiveResultsObserver() {
            public void activeResultsUpdate(ActiveResults r) {
                messages.add(r.getMessage());
            }
        });
        // The calculator is not kept; constructing it with the three objects is all the wiring the
        // test needs.
        new EmittanceCalculator(profile, slit, results);

        profileImg.set(spot());
        assertEquals("Please provide a slit image.", messages.poll(10, TimeUnit.SECONDS));
        // A missing slit image leaves the result null.
        assertNull(results.get());
        // a slit image with one spot gives one fitted peak, the setup expects six
        slitImg.set(spot());
        // The single spot fits as one peak, short of the six the setup expects, so there is still
        // no result.
        assertEquals("1 peaks selected. Please select 6 peaks.", messages.poll(10, TimeUnit.SECONDS));
        assertNull(results.get());
    }
}
