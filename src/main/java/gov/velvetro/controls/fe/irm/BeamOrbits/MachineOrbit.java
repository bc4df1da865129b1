package gov.velvetro.controls.fe.irm.BeamOrbits;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * This interface defines a machine orbit drawn with its beam on the OrbitsCanvas.
 */

public interface MachineOrbit {
    
    /**
     * drawOrbit fills the points that drawBeam indexes and the getters return. Before it runs,
     * they are null.
     */
    void drawOrbit( Graphics2D g, OrbitsCanvas canvas );
    
    void drawBeam( Graphics2D g, int index, int nBeamSize );
    
    Point getInjection();
    Point getExtraction();
    Point getInjection2();
    Point getExtraction2();

}
