/*
 * Holds one scan's position and intensity samples in parallel arrays of fixed capacity 400,
 * zero-filled at construction, with numberOfPoints counting filled entries and record starting at
 * -1.
 */
package gov.velvetro.controls.applications.linacWireScan;

public class FitScanData {

  public int numberOfPoints = 0;
  int maxPoints = 400;

  public double[] position = null;
  public double[] intensity = null;
  public int record = -1;
  public String positionDevice = null;
  public String intensityDevice = null;

  FitScanData(String pd, String id) {

    positionDevice = pd;
    intensityDevice = id;

    position = new double[maxPoints];
    intensity = new double[maxPoints];

    for (int i = 0; i < maxPoints; i++) {
      position[i] = 0.0;
      intensity[i] = 0.0;
    }
  }

  int getMaxPoints() {
    return maxPoints;
  }

}
