/*
 * Draws the Main Injector ring in cyan as a polyline through the screen projections of a
 * PlanetOrbit, which has 48 divisions. The ring is shifted so that it centres on a fixed offset
 * point rather than the canvas origin. drawOrbit also records the vertices that other code reads
 * as the injection and extraction points, which are null until it runs.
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

public class MIOrbit implements MachineOrbit {

    PlanetOrbit beamOrbit;
    Point miInjPoint = null;
    Point miExtPoint = null;
    Point miPBarPoint = null;
    Point miPBarExtPoint = null;
    /**
     * The array is static, so all MIOrbit instances share and overwrite it; drawBeam needs
     * drawOrbit to have filled it.
     */
    static Point beamPoints[] = new Point[50];
    boolean colorTog;

    public MIOrbit( ATime aTime ) {
	beamOrbit = new PlanetOrbit( 2 /* MI PlanetId */,aTime, 48 /* divisions */ );
    }

    public void drawBeam( Graphics2D g, int index, int nBeamSize ){
	
	g.setColor( Color.magenta );
	
	g.fillArc( beamPoints[index].x - nBeamSize/2,
	           beamPoints[index].y - nBeamSize/2,
	           nBeamSize, nBeamSize, 0, 360); 
    }
    
    public void drawOrbit( Graphics2D g, OrbitsCanvas canvas ){
	Xyz d1,d2,d3;
	
	d1=beamOrbit.getAt(0).Rotate(canvas.mtxToEcl).Rotate(canvas.mtxRotate);
	d2=new Xyz( -8.4, 2.0, -0.3 ).Rotate(canvas.mtxRotate);
	// p0 is the projected offset, and each orbit point is projected around p0 instead of nX0 and
	// nY0, which moves the whole ring on screen.
	Point p0 = canvas.getDrawPoint(d2,canvas.nX0,canvas.nY0);
	Point ap = canvas.getDrawPoint(d1,p0.x,p0.y);
	
	d3 = new Xyz( -7.0, 1.0, -0.3 ).Rotate(canvas.mtxRotate);
	Point labelPoint = canvas.getDrawPoint(d3, canvas.nX0,canvas.nY0);
	g.setColor( Color.cyan );
	g.drawString( "Main Injector", labelPoint.x, labelPoint.y );
	
	Point bp2;
	for( int i = 0; i <= beamOrbit.getDivision(); i++ ){
	    
	    // These checks run before ap advances, so ap is still the previous vertex: injection is
	    // orbit point 19, extraction point 2, the second extraction point 13, and the second
	    // injection point 9.
	    if( i==20 ) miInjPoint = ap;
	    if( i==3 ) miExtPoint = ap;
	    if( i==14 ) miPBarExtPoint = ap;
	    if( i==10 ) miPBarPoint = ap;
	    d1=beamOrbit.getAt(i).Rotate(canvas.mtxToEcl).Rotate(canvas.mtxRotate);
	    bp2 = canvas.getDrawPoint(d1,p0.x,p0.y);
	    g.drawLine( ap.x,ap.y,bp2.x,bp2.y );
	    // Slot i stores vertex i-1, and slot 0 stores vertex 0.
	    beamPoints[i] = ap;
	    ap = bp2;
	}
    }

    /**
     * Gets the MI Extraction beamline objects end.
     *
     * @return Point coordinate of end point location of the beamline.
     */
    public Point getExtraction(){
	return miExtPoint;
    }
    
    /**
     * Gets the MI Injection beamline objects end.
     *
     * @return Point coordinate of end point location of the beamline.
     */
    public Point getInjection(){
	return miInjPoint;
    }

    public Point getExtraction2(){
	return miPBarExtPoint;
    }
    public Point getInjection2(){
	return miPBarPoint;
    }


}
