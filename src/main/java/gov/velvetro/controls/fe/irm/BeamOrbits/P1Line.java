/*
 * Draws the line labelled P1 as a white segment between two screen points supplied by the caller,
 * then moves a black beam dot along it. drawLine must run first: it stores the endpoints and fills
 * beamPoints through calcPoints, which drawBeam then indexes with the shared
 * OrbitsCanvas.beamIndex counter.
 */
package gov.velvetro.controls.fe.irm.BeamOrbits;

import gov.velvetro.controls.fe.irm.BeamOrbits.astro.Xyz;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

public class P1Line implements BeamLine {


  public P1Line() {
    super();
  }
  Point start;
  Point end;
  /**
   * Slots hold start, quarter point, midpoint, three-quarter point and end, with end repeated in
   * slots 4 and 5.
   */
  Point[] beamPoints = new Point[6];

  public void drawBeam(Graphics2D g2d, OrbitsCanvas canvas, int size) 
  { 
    int idx = OrbitsCanvas.beamIndex;
    // wrap the shared index onto this line's points
    if (idx > 5) {
      // A counter of 7 becomes 2 and a counter of 6 becomes 1, so slot 5 is reached only when the
      // counter is exactly 5.
      idx %= 5;
    }
    g2d.setColor(Color.black);
    g2d.fillArc(beamPoints[idx].x-(size/2), beamPoints[idx].y -(size/2),
        size, size, 0, 360); 
  }
  
  public void drawLine(Graphics2D g2d, OrbitsCanvas canvas, Point start, Point end) 
  { 
    this.start = start;
    this.end = end;
    g2d.setColor(Color.white);
    g2d.drawLine(this.start.x, this.start.y, end.x, end.y);
    // get the label position
    Xyz injXyz = new Xyz(-8.4,-3.3,0.0);
    injXyz = injXyz.Rotate(canvas.mtxRotate);
    Point injPt = canvas.getDrawPoint(injXyz, canvas.nX0, canvas.nY0);
    g2d.drawString("P1", injPt.x, injPt.y);
    
    calcPoints();
  }
  
  private void calcPoints()
  {
    // Each point halves a span with integer division: start (0,0) and end (10,6) give midpoint
    // (5,3), then (2,1) before it and (7,4) after it.
    beamPoints[0] = start;
    beamPoints[4] = end;
    beamPoints[5] = end;
    int dx, dy, hx, hy, xCalc, yCalc;
    dx = start.x - end.x;
    dy = start.y - end.y;
    hx = dx/2;
    hy = dy/2;
    xCalc = start.x - hx;
    yCalc = start.y - hy;
    beamPoints[2] = new Point(xCalc, yCalc);
    dx = start.x - xCalc;
    dy = start.y - yCalc;
    hx = dx/2;
    hy = dy/2;
    xCalc = start.x - hx;
    yCalc = start.y - hy;
    beamPoints[1] = new Point(xCalc, yCalc);
    dx = beamPoints[2].x - end.x;
    dy = beamPoints[2].y - end.y;
    hx = dx/2;
    hy = dy/2;
    xCalc = beamPoints[2].x - hx;
    yCalc = beamPoints[2].y - hy;
    beamPoints[3] = new Point(xCalc, yCalc);
  }
  


  public Point getEnd()
  {
    return end;
  }


}
