/*
 * A read-only view of one set of readings taken under a control file. It extends ControlFile, so a
 * reading also answers for the file it belongs to. The summary flags report whether a read, set,
 * size or intensity condition occurred. The per-device accessors come in pairs: an indexed getter
 * and a getter for the whole array. BPM and intensity values also have overloads that take an
 * Orientation. Values are doubles, errors are strings and conditions are booleans.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.edit.model.Orientation;

public interface ReadingData extends ControlFile {

  /**
   * These summary flags cover the reading as a whole, in contrast to the per-device accessors
   * below.
   */
  public boolean isReadError();
  public boolean isSetError();
  public boolean isLargeSet();
  public boolean isLargeDelta();
  public boolean isAuxValueBad();
  public boolean isIntensityLow();

  public double getAuxReadings(int i);
  public double[] getAuxReadings();
  public String getAuxErrors(int i);
  public String[] getAuxErrors();
  public boolean getAuxIntensityLow(int i);
  public boolean[] getAuxIntensityLow();
  public boolean getAuxIntensityHigh(int i);
  public boolean[] getAuxIntensityHigh();

  public double getTrimReadings(int i);
  public double[] getTrimReadings();
  public String getTrimReadErrors(int i);
  public String[] getTrimReadErrors();
  public double getTrimSettings(int i);
  public double[] getTrimSettings();
  public String getTrimSetErrors(int i);
  public String[] getTrimSetErrors();
  public boolean getTrimLargeSettings(int i);
  public boolean[] getTrimLargeSettings();

  public double getBpmReadings(int i);
  public double[] getBpmReadings();
  public double getBpmReadings(Orientation o, int i);
  public double[] getBpmReadings(Orientation o);
  public boolean getBpmOoSs(int i);
  public boolean[] getBpmOoSs();
  public boolean getBpmOoSs(Orientation o, int i);
  public boolean[] getBpmOoSs(Orientation o);
  public String getBpmErrors(int i);
  public String[] getBpmErrors();
  public String getBpmErrors(Orientation o, int i);
  public String[] getBpmErrors(Orientation o);
  public boolean getBpmOutOfTolerances(int i);
  public boolean[] getBpmOutOfTolerances();
  public boolean getBpmOutOfTolerances(Orientation o, int i);
  public boolean[] getBpmOutOfTolerances(Orientation o);
  public boolean getBpmLargeDeltas(int i);
  public boolean[] getBpmLargeDeltas();

  public double getIntensityReadings(int i);
  public double[] getIntensityReadings();
  public double getIntensityReadings(Orientation o, int i);
  public double[] getIntensityReadings(Orientation o);
  public String getIntensityErrors(int i);
  public String[] getIntensityErrors();
  public String[] getIntensityErrors(Orientation o);
  public String getIntensityErrors(Orientation o, int i);
  public boolean getIntensityLow(int i);
  public boolean[] getIntensityLow();
  public boolean getIntensityLow(Orientation o, int i);
  public boolean[] getIntensityLow(Orientation o);

  public String getDescription();
}
