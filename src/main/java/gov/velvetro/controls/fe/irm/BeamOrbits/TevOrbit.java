/*
 * Draws the ring labelled Tevatron as line segments through the points of a PlanetOrbit around a
 * fixed screen origin, and paints two beam dots travelling in opposite directions. drawOrbit fills
 * the static beamPoints array and records the extraction, injection and second extraction points;
 * drawBeam and the getters rely on this having happened.
 */
package gov.velvetro.controls.fe.irm.BeamOrbits;

import gov.velvetro.controls.fe.irm.BeamOrbits.astro.ATime;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.PlanetOrbit;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.Xyz;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

public class TevOrbit implements MachineOrbit {

  PlanetOrbit beamOrbit;
  Point tevInjPoint = null;
  Point tevExtPoint = null;
  Point tevPBarPoint = null;
  /**
   * Static, so all instances share these 50 slots.
   */
  static Point[] beamPoints = new Point[50];
  boolean colorTog;

  public TevOrbit(ATime timeIn)
  {
    super();
    beamOrbit = new PlanetOrbit(1, timeIn, 48);
  }

  public void drawBeam(Graphics2D g2d, int idx, int size) 
  { 
    g2d.setColor(Color.blue);
    g2d.fillArc(beamPoints[idx].x-(size/2), beamPoints[idx].y -(size/2),
        size, size, 0, 360);
    // The red dot mirrors the blue one around the ring: index 10 draws blue at slot 10 and red at
    // slot 38, so idx must lie between 0 and 48.
    idx = 48-idx;
    g2d.setColor(Color.red);
    g2d.fillArc(beamPoints[idx].x-(size/2), beamPoints[idx].y -(size/2),
        size, size, 0, 360);
  }
  
  public void drawOrbit(Graphics2D g2d, OrbitsCanvas canvas)
  {
    Point proton;
    Point firstProton;
    int idx;
    ATime at = null;
    // Get the position vector
    Xyz pos = beamOrbit.getAt(0).Rotate(canvas.mtxToEcl).Rotate(canvas.mtxRotate);
    Xyz firstRedBits = new Xyz(-0.5,-9.2,-0.3);
    firstRedBits = firstRedBits.Rotate(canvas.mtxRotate);
    Point first = canvas.getDrawPoint(firstRedBits,canvas.nX0, canvas.nY0);
    firstProton = canvas.getDrawPoint(pos, first.x, first.y);
    // text label
    Xyz injXyz = new Xyz(-1.2,-3.8,-0.3);
    injXyz = injXyz.Rotate(canvas.mtxRotate);
    Point injPt = canvas.getDrawPoint(injXyz, canvas.nX0, canvas.nY0);
    g2d.setColor(Color.green);
    g2d.drawString("Tevatron", injPt.x,injPt.y);
    // Now draw
    proton = firstProton;
    // Each slot is filled with the point reached by the previous pass before the next segment is
    // drawn, so slot i holds orbit point i-1 for i of 1 or more.
    for (idx = 0; idx <= beamOrbit.getDivision(); idx++)
    {
      // The three recorded points are the projected orbit points 15, 18 and 21, since the proton
      // still holds the previous point at this stage.
      if (idx==16) {
         tevExtPoint = proton;
      }
      if (idx==19) {
        tevInjPoint = proton;
      }
      if (idx==22) {
        tevPBarPoint = proton;
      }
      beamPoints[idx] = proton;
      Xyz draw = beamOrbit.getAt(idx).Rotate(canvas.mtxToEcl).Rotate(canvas.mtxRotate);
      Point drawPoint = canvas.getDrawPoint(draw, first.x, first.y);
      
      g2d.drawLine(proton.x, proton.y, drawPoint.x, drawPoint.y);
      proton = drawPoint;
    }
  }

  
  
  public Point getExtraction() {
    return tevExtPoint;
  }

  public Point getInjection() {
    return tevInjPoint;
  }
  
  public Point getExtraction2() {
    return tevPBarPoint;
  }

  /**
   * Both injection getters return the same point.
   */
  public Point getInjection2() {
    return tevInjPoint;
  }

}
