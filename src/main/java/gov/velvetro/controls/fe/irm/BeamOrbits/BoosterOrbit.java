/*
 * Draws the Booster ring as a light grey polyline through the screen projections of a PlanetOrbit,
 * which has 48 divisions. It also records the screen points that other code reads as the injection
 * and extraction ends. drawOrbit must run before drawBeam or the getters, because it is the only
 * code that fills beamPoints and the two end points.
 */
package gov.velvetro.controls.fe.irm.BeamOrbits;

import gov.velvetro.controls.fe.irm.BeamOrbits.astro.ATime;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.PlanetOrbit;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.Xyz;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * This class draws orbit relations.
 */

public class BoosterOrbit implements MachineOrbit {

    PlanetOrbit beamOrbit;
    Point boosterInjPoint = null;
    Point boosterExtPoint = null;
    /**
     * The array is static, so every BoosterOrbit instance shares it and overwrites it.
     */
    static Point beamPoints[] = new Point[50];
    boolean colorTog = true;

    public BoosterOrbit( ATime aTime ) {
	beamOrbit = new PlanetOrbit(3 /* Booster PlanetId */,aTime, 48 /* divisions */);
    }

    public void drawBeam( Graphics2D g, int index, int nBeamSize ){
	
	g.setColor( Color.yellow );
	
	g.fillArc( beamPoints[index].x - nBeamSize/2,
	           beamPoints[index].y - nBeamSize/2,
	           nBeamSize, nBeamSize, 0, 360); 
    }

    public void drawOrbit( Graphics2D g, OrbitsCanvas canvas ){
	Xyz d1;
	d1=beamOrbit.getAt(0).Rotate(canvas.mtxToEcl).Rotate(canvas.mtxRotate);
	Point bp1 = canvas.getDrawPoint(d1,canvas.nX0,canvas.nY0);
	d1 = new Xyz(0.0,0.0,0.0).Rotate(canvas.mtxRotate);
	Point pt = canvas.getDrawPoint(d1,canvas.nX0,canvas.nY0);
	// The label sits at the projected origin and is drawn in whatever colour the graphics context
	// already has.
	g.drawString( "Booster", pt.x, pt.y );
	Point bp2;
	g.setColor( Color.lightGray );
	for( int i = 0; i <= beamOrbit.getDivision(); i++ ){
	    d1=beamOrbit.getAt(i).Rotate(canvas.mtxToEcl).Rotate(canvas.mtxRotate);
	    bp2 = canvas.getDrawPoint(d1,canvas.nX0,canvas.nY0);
	    g.setColor( Color.lightGray );
	    g.drawLine( bp1.x, bp1.y, bp2.x, bp2.y );
	    // Each slot holds the previous vertex: slot 0 and slot 1 both hold orbit point 0, and slot
	    // 5 holds point 4.
	    beamPoints[i] = bp1;
	    bp1 = bp2;
	    // After the swap, bp1 is vertex i, so extraction is orbit point 1 and injection is orbit
	    // point 46.
	    if( i==1 ) boosterExtPoint = bp1;
	    if( i==46 ) boosterInjPoint = bp1;
	}
    }

    /**
     * Gets the Booster Extraction beamline objects end.
     *
     * @return Point coordinate of end point location of the beamline.
     */
    public Point getExtraction(){
	return boosterExtPoint;
    }
    
    /**
     * Gets the Booster Injection beamline objects end.
     *
     * @return Point coordinate of end point location of the beamline.
     */
    public Point getInjection(){
	return boosterInjPoint;
    }

    public Point getExtraction2(){
	return boosterExtPoint;
    }
    public Point getInjection2(){
	return boosterInjPoint;
    }
    
}
