package gov.velvetro.controls.fe.irm.BeamOrbits;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * This interface defines a beam line drawn by the OrbitsCanvas.
 */

public interface BeamLine {
    
    /**
     * Implementations fill the animation points and the end here, so this must run before drawBeam
     * or getEnd.
     */
    void drawLine( Graphics2D g, OrbitsCanvas canvas, Point extraction,
                               Point injection);

    void drawBeam( Graphics2D g, OrbitsCanvas canvas, int nBeamSize );

    Point getEnd();
    
}
