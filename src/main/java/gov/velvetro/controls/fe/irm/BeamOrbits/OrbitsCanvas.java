/*
 * Renders a rotatable, zoomable projected view of a Comet's position and four planet positions,
 * and, at zoom 7.5 or more, machine orbits and beam lines with an animated beam along the path
 * chosen by the current beam type, plus beam status text. Callers set date, rotation, zoom, centre
 * object and beam type through setters, and update then renders everything into an offscreen image
 * and copies it to the screen. paint creates that image once, from the canvas size, on its first
 * call, so update relies on sizeCanvas and offscreen having been set there first. setDate also
 * advances the shared beamIndex, which cycles from 0 to 47 and sets the beam animation phase.
 */
package gov.velvetro.controls.fe.irm.BeamOrbits;

import gov.velvetro.controls.fe.irm.BeamOrbits.astro.ATime;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.Comet;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.CometOrbit;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.Matrix;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.Planet;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.PlanetOrbit;
import gov.velvetro.controls.fe.irm.BeamOrbits.astro.Xyz;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.util.Hashtable;

public class OrbitsCanvas extends Canvas {

  private static final long serialVersionUID = 1L;

  private Comet object;
  /**
   * Built with 120 divisions; update walks points 1 to getDivision of it.
   */
  private CometOrbit objectOrbit;
  /**
   * Holds PlanetOrbit objects for planets 1 to 4 with 48 segments each, rebuilt when the date
   * drifts more than about five years from epochPlanetOrbit.
   */
  private PlanetOrbit[] beamOrbit;
  private double epochPlanetOrbit;

  /**
   * Sizes planetPos and beamOrbit; planetPos[2] serves as posEarth in the distance calculation.
   */
  static final int numofPlanets = 4;

  private ATime atime;
  private Xyz objectPos, planetPos[] = new Xyz[numofPlanets];
  /**
   * 0 keeps the canvas centre as origin, 1 centres on the object, and values 2 to 5 centre on
   * planetPos[value - 2].
   */
  private int CenterObjectSelected;
  /**
   * Ten flags (1 + 4 + 1 + 1 + 1 + 3); update reads only indices 0 and 1, and SelectOrbits copies
   * the first cnt entries, so cnt must not exceed 10 or the caller's array length.
   */
  private boolean[] OrbitDisplay = new boolean[1 + numofPlanets + 1 + 1 + 1 + 3];

  /**
   * Rotations are held in degrees and converted to radians in update; fZoom scales the projection
   * and, at 7.5 or more, enables machine drawing.
   */
  private double fRotateH = 0.0, fRotateV = 0.0, fZoom = 4.0;
  /**
   * mtxToEcl is precession from JD 2451545.0 to epochToEcl followed by a rotation about X by
   * ATime.getEp; mtxRotate is rebuilt from the view angles on every update.
   */
  Matrix mtxToEcl, mtxRotate;
  double epochToEcl;
  /**
   * Screen origin for projection, recomputed at the start of each update and shifted when a centre
   * object is selected.
   */
  int nX0, nY0;
  /**
   * Size passed to every beam drawing call; setZoom resets it to 5, so 8 applies only until the
   * first zoom change.
   */
  int objectSize = 8;

  /**
   * Static, so every canvas instance shares one animation phase, and each setDate on any instance
   * advances it.
   */
  static int beamIndex = 0;

  MachineOrbit boosterOrbit;
  MachineOrbit miOrbit;
  MachineOrbit tevOrbit;
  MachineOrbit pBarOrbit;

  BeamLine lineLinac;
  BeamLine line8Gev;
  BeamLine miniBooNeLine;
  BeamLine swYardLine;
  BeamLine line120Gev;
  BeamLine a1Line;
  BeamLine p1Line;
  BeamLine p2Line;

  Point linacExtPoint = null;
  Point boosterInjPoint = null;
  Point boosterExtPoint = null;
  Point miInjPoint = null;
  Point miExtPoint = null;
  Point miPBarPoint = null;
  Point miPBarExtPoint = null;
  Point tevInjPoint = null;
  Point tevExtPoint = null;
  Point tevPBarPoint = null;
  Point pBarInjPoint = null;

  private Dimension sizeCanvas;
  private Color colorObjectOrbitUpper = new Color(62975);
  private Color colorObjectOrbitLower = new Color(255);
  private Color colorObject = new Color(65535);
  private Color colorObjectName = new Color(52428);

  /**
   * update sets normalStroke and then wideStroke, so everything drawn afterwards uses the 5-pixel
   * stroke.
   */
  static final BasicStroke normalStroke = new BasicStroke(1.0F);
  static final BasicStroke wideStroke = new BasicStroke(5.0F);
  private Font fontObjectName = new Font("Helvetica", Font.BOLD, 14);
  private Font fontPlanetName = new Font("Helvetica", Font.PLAIN, 14);
  private Font fontInformation = new Font("Helvetica", Font.BOLD, 14);
  /**
   * Offscreen buffer created once in paint at the canvas size of that first call; og is fetched
   * from it again on each update.
   */
  Image offscreen;
  Graphics2D og;

  /**
   * Beam type codes, used both as statusHT keys and as switch cases in update; NOBEAM and INHIBIT
   * draw no beam.
   */
  static final int NOBEAM = -1;
  static final int INHIBIT = 0;
  static final int NTF = 1;
  static final int L1 = 2;
  static final int B1 = 3;
  static final int B2 = 4;
  static final int B3 = 5;
  static final int A1 = 6;
  static final int A2 = 7;
  static final int D2 = 8;
  static final int R1 = 9;
  static final int M9 = 10;
  static final int D1 = 11;
  static final int M5 = 12;
  static final int M12 = 13;
  static final int TV = 14;
  static final int M7 = 15;
  static final int M8 = 16;
  static final int M6 = 17;
  static final int M2 = 18;
  static final int M19 = 19;
  static final int M13a = 20;
  static final int M13b = 21;
  static final int M1 = 22;
  static final int M18 = 23;
  static final int M3 = 24;
  static final int M10 = 25;
  static final int M11 = 26;

  static final int M18b = 18;
  static final int M19b = 19;

  /**
   * Maps each beam type code to the status text drawn in the lower left corner.
   */
  Hashtable<Integer, String> statusHT = new Hashtable<>();

  boolean bPlanetName;
  boolean bObjectName;
  boolean bDistanceLabel;
  boolean bDateLabel;

  /**
   * beamType is the line drawn in green; lastType and lastType2 are drawn below it in light gray.
   */
  int beamType = INHIBIT;
  int lastType = INHIBIT;
  int lastType2 = INHIBIT;

  /**
   * Constructor
   */
  public OrbitsCanvas(Comet c, ATime t) {
    object = c;
    objectOrbit = new CometOrbit(object, 120);
    beamOrbit = new PlanetOrbit[numofPlanets];
    // Planet orbits and the ecliptic matrix must exist before setDate and any update run.
    updatePlanetOrbit(t);

    updateRotationMatrix(t);

    atime = t;
    // Fills objectPos and planetPos for the start date, and also advances beamIndex once.
    setDate(atime);
    offscreen = null;
    bPlanetName = false;
    bObjectName = false;
    bDistanceLabel = true;
    bDateLabel = true;

    // Each machine orbit is built from the start date.
    boosterOrbit = new BoosterOrbit(atime);
    miOrbit = new MIOrbit(atime);
    tevOrbit = new TevOrbit(atime);
    pBarOrbit = new PBarOrbit(atime);

    lineLinac = new LineLinac();
    line8Gev = new Line8Gev();
    miniBooNeLine = new MiniBooNeLine();
    swYardLine = new SwYardLine();
    line120Gev = new Line120Gev();
    a1Line = new A1Line();
    p1Line = new P1Line();
    p2Line = new P2Line();

    repaint();

    // Keys are boxed Integers; Hashtable compares them by value, so the lookups in update with new
    // Integer(beamType) find these entries.
    statusHT.put(new Integer(NOBEAM), "No Beam");
    statusHT.put(new Integer(INHIBIT), "Beam Inhibit");
    statusHT.put(new Integer(NTF), "NTF Beam");
    statusHT.put(new Integer(L1), "Linac Studies");
    statusHT.put(new Integer(B1), "Beam to L13 Dump.");
    statusHT.put(new Integer(B2), "Beam to L13 Dump.");
    statusHT.put(new Integer(B3), "Beam to MiniBooNE");
    statusHT.put(new Integer(A1), "MI Rev. Protons to ACC");
    statusHT.put(new Integer(A2), "RR Rev. Protons to ACC");
    statusHT.put(new Integer(D2), "MI Fwd. Protons to DEB");
    statusHT.put(new Integer(R1), "MI32 Tune. Beam to Recycler Dump");
    statusHT.put(new Integer(M9), "Beam to MI Abort");
    statusHT.put(new Integer(D1), "P-Bar Production");
    statusHT.put(new Integer(M5), "Transfer Kickers Won't Fire Because P-Bar Permit is Down.");
    statusHT.put(new Integer(M12), "Beam to MI Abort");
    statusHT.put(new Integer(TV), "Collider P Injection *or* P Coalescing Tune");
    statusHT.put(new Integer(M7), "Proton tune MI for CP.  Beam to Main Injector Abort");
    statusHT.put(new Integer(M8), "Transfer Kickers Won't Fire Because Tev Permit is Down");
    statusHT.put(new Integer(M6), "$1C is Desirable to Avoid Messing With $15 Intensity");
    statusHT.put(new Integer(M2), "NUMI ");
    statusHT.put(new Integer(M19), "NUMI Mixed Mode P-Bar Production");
    statusHT.put(new Integer(M13a), "Beam to MI Abort");
    statusHT.put(new Integer(M13b), "Beam to MI Abort");
    statusHT.put(new Integer(M1), "120GeV FT");
    statusHT.put(new Integer(M18b), "120GeV FT Mixed mode P-Bar Production");
    statusHT.put(new Integer(M18), "Beam to MI Abort");
    statusHT.put(new Integer(M3), "Beam to MI Abort");
    statusHT.put(new Integer(M10), "Beam to MI Abort");
    statusHT.put(new Integer(M11), "Beam to MI Abort");
  }

  private void updatePlanetOrbit(ATime t) {
    // Planet numbers 1 to 4 go into slots 0 to 3, each orbit split into 48 segments; the epoch is
    // recorded for the drift check in update.
    for (int i = 1; i <= numofPlanets; i++) beamOrbit[i - 1] = new PlanetOrbit(i, t, 48);
    epochPlanetOrbit = t.getJd();
  }
    
  public void drawBeam(int beam)  {
    // Only records the type; the beam path changes on the next update.
    beamType = beam;
  }
  
  private void updateRotationMatrix(ATime t) {
    // The matrix is combined as rotation times precession, so precession from JD 2451545.0 is
    // applied to a vector first.
    Matrix mtxEp = Matrix.PrecMatrix(2451545.0, t.getJd());
    mtxToEcl = Matrix.RotateX(ATime.getEp(t.getJd())).Mul(mtxEp);
    epochToEcl = t.getJd();
  }

  /**
   * Rotate canvas to the given horizontal degrees.
   */
  public void setRotateHorz(int degree) {
    fRotateH = degree;
  }

  /**
   * Rotate canvas to the given verical degrees.
   */
  public void setRotateVert(int degree) {
    fRotateV = degree;
  }

  /**
   * Change the scale to the given scale.
   */
  public void setZoom(int scale) {
    // The scale is stored as given, and objectSize is set to 5 whatever the scale is.
    fZoom = scale;
    objectSize = 5;
  }

  /**
   * Move to the given time.
   */
  public void setDate(ATime t) {
    atime = t;
    // Positions are recomputed here rather than in update, so a redraw without setDate shows the
    // previous positions.
    objectPos = object.GetPos(atime.getJd());
    for (int i = 0; i < numofPlanets; i++) planetPos[i] = Planet.getPos(1 + i, atime);

    // Steps the animation phase and wraps it: 46 becomes 47, then 47 becomes 48, which is reset to
    // 0.
    beamIndex++;
    if (beamIndex == 48) beamIndex = 0;
  }

  /**
   * Select the visible orbit (true = visible)
   */
  public void SelectOrbits(boolean[] is, int cnt) {
    // Copies flags by position, leaving entries at cnt and beyond unchanged.
    for (int i = 0; i < cnt; i++) OrbitDisplay[i] = is[i];
  }

  /**
   * Select center object.
   */
  public void SelectCenterObject(int c) {
    CenterObjectSelected = c;
  }

  /**
   * Calculate the drawing point with fZ consideration.
   */
  Point getDrawPoint(Xyz xyz, int x0, int y0) {
    // Scale grows with zoom and canvas width and with z for a depth effect: at zoom 4 and width
    // 800 the base scale is 4, and z = 40 multiplies it by 1.1 to 4.4.
    double fScale = (fZoom * sizeCanvas.width / 800.0) * (1.0 + xyz.fZ / 400.0);
    // Screen y grows downward, so fY is subtracted: with origin (400, 300), scale 4 and point (10,
    // 5), the result is (440, 280).
    int x = x0 + (int) Math.round(xyz.fX * fScale), y = y0 - (int) Math.round(xyz.fY * fScale);
    return new Point(x, y);
  }

  private void drawBeam(Graphics2D g2, MachineOrbit machine, String classPlanet)  {  
      // Delegates to the machine with the current animation phase and beam size.
      machine.drawBeam(g2, beamIndex, objectSize);
  }  
  
  /**
   * AWT calls update on repaint; this override renders the whole frame into the buffer without the
   * default background clear before copying it.
   */
  public void update(Graphics g) {
    // Calculate the rotate matrix
    Matrix mtxH = Matrix.RotateZ(fRotateH * Math.PI / 180.0);
    Matrix mtxV = Matrix.RotateX(fRotateV * Math.PI / 180.0);
    // The horizontal turn about Z is applied first and the vertical tilt about X second; swapping
    // the product order gives a different view.
    mtxRotate = mtxV.Mul(mtxH);

    // Calculate the center point
    nX0 = sizeCanvas.width / 2;
    nY0 = sizeCanvas.height / 2;

    // Rebuilds the ecliptic matrix once the date is more than 5 × 365.2422 ≈ 1826.2 days from
    // epochToEcl.
    if (Math.abs(epochToEcl - atime.getJd()) > 5.0 * 365.2422) {
      updateRotationMatrix(atime);
    }

    // Update the center point if a center object is selected
    if (CenterObjectSelected == 1) {
      Xyz xyz = objectOrbit.getAt(0).Rotate(mtxToEcl).Rotate(mtxRotate);
      Xyz posOrigin = objectPos.Rotate(mtxToEcl).Rotate(mtxRotate);
      // Projects the object about the canvas centre, then mirrors the origin: with width 800 and
      // the object 100 pixels right of centre, pt.x is 500 and nX0 becomes 300, which puts the
      // object at 300 + 100 = 400, the centre.
      Point pt = getDrawPoint(posOrigin, nX0, nY0);
      nX0 = sizeCanvas.width - pt.x;
      nY0 = sizeCanvas.height - pt.y;

      if (Math.abs(epochToEcl - atime.getJd()) > 5.0 * 365.2422) {
        updateRotationMatrix(atime);
      }
    } else if (CenterObjectSelected > 1) {
      // Planet positions are rotated only by the view matrix, not by mtxToEcl as the object is.
      Xyz xyz = planetPos[CenterObjectSelected - 2].Rotate(mtxRotate);
      Point pt = getDrawPoint(xyz, nX0, nY0);
      nX0 = sizeCanvas.width - pt.x;
      nY0 = sizeCanvas.height - pt.y;

      if (Math.abs(epochToEcl - atime.getJd()) > 5.0 * 365.2422) {
        updateRotationMatrix(atime);
      }
    }

    og = (Graphics2D) offscreen.getGraphics();

    // Clear the canvas first
    og.setColor(Color.black);
    // Fills to width - 1 and height - 1, leaving the last column and row for the clearRect calls
    // at the end.
    og.fillRect(0, 0, sizeCanvas.width - 1, sizeCanvas.height - 1);
    og.setStroke(normalStroke);
    og.setStroke(wideStroke);

    Xyz xyz;
    Xyz pos;
    Point pt;
    getDrawPoint(objectOrbit.getAt(0).Rotate(mtxToEcl).Rotate(mtxRotate), nX0, nY0);
    if (OrbitDisplay[0] || OrbitDisplay[1]) {
      for (int i = 1; i <= objectOrbit.getDivision(); i++) {
        xyz = objectOrbit.getAt(i).Rotate(mtxToEcl);
        // The colour is chosen from the ecliptic z before the view rotation, so it does not change
        // as the view turns.
        if (xyz.fZ >= +1.0) {
          og.setColor(colorObjectOrbitUpper);
        } else {
          og.setColor(colorObjectOrbitLower);
        }
        pt = getDrawPoint(xyz.Rotate(mtxRotate), nX0, nY0);
      } // for i
    }

    pos = objectPos.Rotate(mtxToEcl).Rotate(mtxRotate);
    pt = getDrawPoint(pos, nX0, nY0);
    og.setColor(colorObject);
    // Draws the object as a 5 by 5 filled circle centred on its projected point.
    og.fillArc(pt.x - 2, pt.y - 2, 5, 5, 0, 360);
    og.setFont(fontObjectName);
    if (bObjectName) {
      og.setColor(colorObjectName);
      og.drawString(object.getName(), pt.x + 5, pt.y);
    }

    // Refreshes the planet orbits on the same five-year drift rule as the ecliptic matrix.
    if (Math.abs(epochPlanetOrbit - atime.getJd()) > 5.0 * 365.2422) {
      updatePlanetOrbit(atime);
    }

    og.setFont(fontPlanetName);

    // Machines and lines appear only at zoom 7.5 or more; since setZoom takes an int, that means 8
    // and above.
    if (fZoom * 1.0 >= 7.5) {
      miOrbit.drawOrbit(og, this);
      tevOrbit.drawOrbit(og, this);
      pBarOrbit.drawOrbit(og, this);
      boosterOrbit.drawOrbit(og, this);

      // Lines are drawn after the orbits and take their end points from the orbits' injection and
      // extraction points; a null second end point marks a line with one end on a machine.
      lineLinac.drawLine(og, this, boosterOrbit.getInjection(), null);
      line8Gev.drawLine(og, this, boosterOrbit.getExtraction(), miOrbit.getInjection());
      miniBooNeLine.drawLine(og, this, miOrbit.getInjection(), null);
      swYardLine.drawLine(og, this, tevOrbit.getExtraction(), null);
      line120Gev.drawLine(og, this, tevOrbit.getInjection2(), pBarOrbit.getInjection());
      a1Line.drawLine(og, this, miOrbit.getExtraction2(), tevOrbit.getExtraction2());
      p1Line.drawLine(og, this, miOrbit.getExtraction(), tevOrbit.getExtraction2());

      // Each case draws the beam cumulatively along its path; for example A1 draws the linac line,
      // booster, 8 GeV line, MI, p1 line, 120 GeV line and pBar orbit in that order.
      if (beamType > NOBEAM) {
        switch (beamType){
           case NOBEAM  :
              break;
           case INHIBIT   :
              break;
           case NTF :
              lineLinac.drawBeam(og, this, objectSize);
              break;
           case L1  :
              lineLinac.drawBeam(og, this, objectSize);
              break;
           case  B1  :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             break;
           case B2   :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             break;
           case B3:
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             miniBooNeLine.drawBeam(og, this, objectSize);
             line8Gev.drawBeam(og, this, objectSize);
             break;
           case A1 :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             p1Line.drawBeam(og, this, objectSize);
             line120Gev.drawBeam(og, this, objectSize);
             drawBeam(og,pBarOrbit,"Earth");
             break;
           case A2 :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             p1Line.drawBeam(og, this, objectSize);
             line120Gev.drawBeam(og, this, objectSize);
             drawBeam(og,pBarOrbit,"Earth");
             break;
           case D2      :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             p1Line.drawBeam(og, this, objectSize);
             line120Gev.drawBeam(og, this, objectSize);
             drawBeam(og,pBarOrbit,"Earth");
             break;
           case R1 :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             break;
           case M9 :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             break;
           case D1 :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             p1Line.drawBeam(og, this, objectSize);
             line120Gev.drawBeam(og, this, objectSize);
             drawBeam(og,pBarOrbit,"Earth");
             break;
           case M5  :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             p1Line.drawBeam(og, this, objectSize);
             line120Gev.drawBeam(og, this, objectSize);
             drawBeam(og,pBarOrbit,"Earth");
             break;
           case M12  :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             break;
           case TV :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             p1Line.drawBeam(og, this, objectSize);
             drawBeam(og,tevOrbit,"Earth");
             break;
           case M7  :
             lineLinac.drawBeam(og, this, objectSize);
             break;
           case M8  :
             lineLinac.drawBeam(og, this, objectSize);
             break;
           case M6  :
             lineLinac.drawBeam(og, this, objectSize);
             break;
           case M2  :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             line120Gev.drawBeam(og, this, objectSize);
             drawBeam(og,pBarOrbit,"Earth");
             break;
           case M19  :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             line120Gev.drawBeam(og, this, objectSize);
             drawBeam(og,pBarOrbit,"Earth");
             break;
           case M13a  :
             lineLinac.drawBeam(og, this, objectSize);
             break;
           case M13b :
             lineLinac.drawBeam(og, this, objectSize);
             break;
           case M1 :
             lineLinac.drawBeam(og, this, objectSize);
             drawBeam(og,boosterOrbit,"Earth");
             line8Gev.drawBeam(og, this, objectSize);
             drawBeam(og,miOrbit,"Earth");
             p1Line.drawBeam(og, this, objectSize);
             swYardLine.drawBeam(og, this, objectSize);
             break;
           case M18  :
             lineLinac.drawBeam(og, this, objectSize);
             break;
           case M3  :
             lineLinac.drawBeam(og, this, objectSize);
             break;
           case M10  :
             lineLinac.drawBeam(og, this, objectSize);
             break;
           case M11  :
             lineLinac.drawBeam(og, this, objectSize);
             break;
           }
      }
    }
    // Draw the current and previous beam status lines
    og.setFont(fontInformation);
    og.setColor(Color.green);
    // The current status is drawn 60 pixels above the bottom, with the two earlier statuses at 40
    // and 20.
    og.drawString(statusHT.get(new Integer(beamType)), 10, sizeCanvas.height - 60);
    og.setColor(Color.lightGray);
    og.drawString(statusHT.get(new Integer(lastType)), 10, sizeCanvas.height - 40);
    og.drawString(statusHT.get(new Integer(lastType2)), 10, sizeCanvas.height - 20);


    FontMetrics fmInformation = og.getFontMetrics();

    if (bDistanceLabel) {
      Xyz posOrigin = objectPos.Rotate(mtxToEcl).Rotate(mtxRotate);
      Xyz posEarth = planetPos[2].Rotate(mtxRotate);
      // Adding 0.0005 and truncating rounds to three decimals: a distance of 1.23456 becomes
      // 1234.56 + 0.5 = 1235.06, truncated to 1235, giving 1.235.
      double fDistance = (int) (1000.0 * (0.0005 + Math.sqrt(posOrigin.fX * posOrigin.fX + posOrigin.fY * posOrigin.fY + posOrigin.fZ * posOrigin.fZ))) / 1000.0;
      // fDistance is measured from the origin, fDiff from planetPos[2], both in the view-rotated
      // frame.
      double fDiff = (int) (1000.0 * (0.0005 + Math.sqrt((posOrigin.fX - posEarth.fX) * (posOrigin.fX - posEarth.fX) + (posOrigin.fY - posEarth.fY) * (posOrigin.fY - posEarth.fY) + (posOrigin.fZ - posEarth.fZ) * (posOrigin.fZ - posEarth.fZ)))) / 1000.0;

      pt.x = fmInformation.charWidth('A');
      pt.y = sizeCanvas.height - fmInformation.getDescent() - fmInformation.getHeight();
      pt.x = fmInformation.charWidth('A');
      pt.y = sizeCanvas.height - fmInformation.getDescent() - fmInformation.getHeight() / 3;
     // Now NOT drawing strings for center and beams.
    }

    if (bDateLabel) {
      String strDate = ATime.getMonthAbbr(atime.getMonth()) + " " + +atime.getDay() + ", " + atime.getYear();
      // Right-aligns the date string, keeping one 'A' width of margin from the right edge.
      pt.x = sizeCanvas.width - fmInformation.stringWidth(strDate) - fmInformation.charWidth('A');
      pt.y = sizeCanvas.height - fmInformation.getDescent() - fmInformation.getHeight() / 3;
  
    }

    // Clears the bottom row and right column that fillRect left out, using the canvas background
    // colour.
    og.clearRect(0, sizeCanvas.height - 1, sizeCanvas.width, sizeCanvas.height);
    og.clearRect(sizeCanvas.width - 1, 0, sizeCanvas.width, sizeCanvas.height);

    // Draw the image to the screen
    g.drawImage(offscreen, 0, 0, null);
  } // end update

  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    if (offscreen == null) {
      // The size is read only here, so a later resize keeps the first buffer and its dimensions.
      sizeCanvas = getSize();
      offscreen = createImage(sizeCanvas.width, sizeCanvas.height);
      update(g2);
      return;
    }
    // Later paints only copy the existing buffer; new frames come from update.
    g2.drawImage(offscreen, 0, 0, null);
  }
  // end paint

}
