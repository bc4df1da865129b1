/*
 * Draws the orbit labelled PBar as a chain of line segments through the points of a PlanetOrbit,
 * offset to a fixed screen origin, and paints a white beam dot on a chosen point. drawOrbit fills
 * beamPoints and records one reference point; drawBeam and the four getters depend on it having
 * run first.
 */
package gov.velvetro.controls.fe.irm.BeamOrbits;

import gov.velvetro.controls.fe.irm.BeamOrbits.astro.ATime;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.PlanetOrbit;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.Xyz;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

public class PBarOrbit implements MachineOrbit {

  PlanetOrbit beamOrbit;
  Point pBarInjPoint = null;
  /**
   * The array is static, so every instance writes to and reads from the same 50 slots.
   */
  static Point[] beamPoints = new Point[50];
  boolean colorTog;

  public PBarOrbit(ATime timeIn)
  {
    super();
    colorTog = true;
    beamOrbit = new PlanetOrbit(4, timeIn, 48);
  }

  
  /**
   * Draw beam at the given orbit index.
   */
  public void drawBeam(Graphics2D g2d, int idx, int size) 
  {
    Color beamColor = Color.white;
    g2d.setColor(beamColor);
    g2d.fillArc(beamPoints[idx].x-(size/2), beamPoints[idx].y -(size/2),
         size, size, 0, 360);
  }
 


  public void drawOrbit(Graphics2D g2d, OrbitsCanvas canvas)
  {
    Point proton;
    Point firstProton;
    int idx;
    // Get the position vector
    Xyz pos = beamOrbit.getAt(0).Rotate(canvas.mtxToEcl).Rotate(canvas.mtxRotate);
    Xyz firstBlueBits = new Xyz(-1.8,0.7,-0.3);
    firstBlueBits = firstBlueBits.Rotate(canvas.mtxRotate);
    Point first = canvas.getDrawPoint(firstBlueBits,canvas.nX0, canvas.nY0);
    // Orbit point 0 is projected relative to the origin at first rather than the canvas centre, so
    // the ring sits at a fixed offset.
    firstProton = canvas.getDrawPoint(pos, first.x, first.y);
    // text label
    Xyz injXyz = new Xyz(-2.1,0.5,-0.3);
    injXyz = injXyz.Rotate(canvas.mtxRotate);
    Point injPt = canvas.getDrawPoint(injXyz, canvas.nX0, canvas.nY0);
    g2d.setColor(Color.red);
    g2d.drawString("PBar", injPt.x,injPt.y);
    
    proton = firstProton;
    // Each pass stores the previous projected point and then draws to the current one, so
    // beamPoints[i] holds orbit point i-1 for i of 1 or more, and slots 0 and 1 both hold point 0.
    for (idx = 0; idx <= beamOrbit.getDivision(); idx++)
    {
     if (idx==2) {
         // At index 2 this is orbit point 1.
         pBarInjPoint = proton;
      }
     Xyz draw = beamOrbit.getAt(idx).Rotate(canvas.mtxToEcl).Rotate(canvas.mtxRotate);
     Point drawPoint = canvas.getDrawPoint(draw, first.x, first.y);
     g2d.drawLine(proton.x, proton.y, drawPoint.x, drawPoint.y);
     beamPoints[idx] = proton;
     proton = drawPoint;
    }
   
  }
  
  /**
   * All four getters return the same point, which is null until drawOrbit has run.
   */
  public Point getExtraction() {
    return pBarInjPoint;
  }

  public Point getInjection() {
    return pBarInjPoint;
  }
  
  public Point getExtraction2() {
    return pBarInjPoint;
  }

  public Point getInjection2() {
    return pBarInjPoint;
  }
}
