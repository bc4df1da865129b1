/*
 * Draws the A1 line as a white segment between two screen points supplied by the caller, labels
 * it, and fills six positions along it for animating a dot. drawLine must run before drawBeam,
 * because drawBeam reads beamPoints, which only calcPoints fills.
 */
package gov.velvetro.controls.fe.irm.BeamOrbits;

import gov.velvetro.controls.fe.irm.BeamOrbits.astro.Xyz;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * This class draws orbit relations.
 */

public class A1Line implements BeamLine {

    Point start;
    Point end;
    Point[] beamPoints = new Point[6];

    public A1Line() {
    }

    public void drawBeam( Graphics2D g, OrbitsCanvas canvas, int nBeamSize ){

	g.setColor( Color.black );
	int dex = canvas.beamIndex;
	// An index above 5 wraps by modulo 5, so a beamIndex of 7 selects position 2; position 5
	// repeats the end point, so the dot stays there for one extra step.
	if( dex > 5 ) dex = dex % 5;
	g.fillArc( beamPoints[dex].x - nBeamSize/2,
	            beamPoints[dex].y - nBeamSize/2,
	            nBeamSize, nBeamSize, 0, 360); 
    }

    public void drawLine( Graphics2D g, OrbitsCanvas canvas, Point extraction,
                            Point injection ) {
	start = extraction;
	end = injection;
	g.setColor( Color.white );
	g.drawLine( start.x, start.y, end.x, end.y );
	Point p = canvas.getDrawPoint(new Xyz( -5.1,-1.4,0.0 ).Rotate(canvas.mtxRotate),
	                                                canvas.nX0,canvas.nY0);
	g.drawString( "A1", p.x, p.y );
	calcPoints();

    }

    // Splits the line into quarter points used to animate the beam.
    private void calcPoints(){
	beamPoints[0] = start;
	beamPoints[4] = end;
	beamPoints[5] = end;
	// Halving truncates toward zero: start (0,0) and end (8,4) give a midpoint of (4,2), then
	// (2,1) and (6,3).
	int dx = start.x - end.x;
	int dy = start.y - end.y;
	dx = dx/2;
	dy = dy/2;
	int x = start.x - dx;
	int y = start.y - dy;
	beamPoints[2] = new Point( x, y);
	dx = start.x - x;
	dy = start.y - y;
	dx = dx/2;
	dy = dy/2;
	beamPoints[1] = new Point( start.x - dx, start.y - dy);
	dx = x - end.x;
	dy = y - end.y;
	dx = dx/2;
	dy = dy/2;
	beamPoints[3] = new Point( x - dx, y - dy);

    }

    public Point getEnd(){
	return end;
    }
    
}
