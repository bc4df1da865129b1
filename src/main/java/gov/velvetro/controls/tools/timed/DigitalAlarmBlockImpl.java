/*
 * Holds an immutable digital alarm setting of eight fields. equals compares every field, and
 * hashCode is built from the same fields.
 */
package gov.velvetro.controls.tools.timed;

class DigitalAlarmBlockImpl implements DigitalAlarmBlock {

  private final int nominal;
  private final int mask;
  private final boolean alarmEnable;
  private final boolean alarmStatus;
  private final boolean abort;
  private final boolean abortInhibit;
  private final int triesNeeded;
  private final int triesNow;

  public DigitalAlarmBlockImpl(int nominal, int mask, boolean alarmEnable, boolean alarmStatus, boolean abort, boolean abortInhibit, int triesNeeded, int triesNow) {
    this.nominal = nominal;
    this.mask = mask;
    this.alarmEnable = alarmEnable;
    this.alarmStatus = alarmStatus;
    this.abort = abort;
    this.abortInhibit = abortInhibit;
    this.triesNeeded = triesNeeded;
    this.triesNow = triesNow;
  }

  public int getNominal() {
    return nominal;
  }

  public int getMask() {
    return mask;
  }

  public boolean isAlarmEnable() {
    return alarmEnable;
  }

  public boolean isAlarmStatus() {
    return alarmStatus;
  }

  public boolean isAbort() {
    return abort;
  }

  public boolean isAbortInhibit() {
    return abortInhibit;
  }

  public int getTriesNeeded() {
    return triesNeeded;
  }

  public int getTriesNow() {
    return triesNow;
  }

  public String toString() {
    return "DIGITAL_ALARM_BLOCK";
  }

  /**
   * The flags fill bits 0–3 and are XORed with the counters, nominal and mask. For example,
   * alarmEnable and abort set with every int at 0 hashes to 5.
   */
  public int hashCode() {
    return ((alarmEnable ? 1 : 0) | (alarmStatus ? 2 : 0) | (abort ? 4 : 0) | (abortInhibit ? 8 : 0)) ^ triesNeeded ^ triesNow ^ nominal ^ mask;
  }

  /**
   * Only a DigitalAlarmBlockImpl (or a subclass) can be equal; other DigitalAlarmBlock
   * implementations never match.
   */
  public boolean equals(Object o) {
    return ((o instanceof DigitalAlarmBlockImpl)
      && (((DigitalAlarmBlockImpl)o).nominal == nominal)
      && (((DigitalAlarmBlockImpl)o).mask == mask)
      && (((DigitalAlarmBlockImpl)o).alarmEnable == alarmEnable)
      && (((DigitalAlarmBlockImpl)o).alarmStatus == alarmStatus)
      && (((DigitalAlarmBlockImpl)o).abort == abort)
      && (((DigitalAlarmBlockImpl)o).abortInhibit == abortInhibit)
      && (((DigitalAlarmBlockImpl)o).triesNeeded == triesNeeded)
      && (((DigitalAlarmBlockImpl)o).triesNow == triesNow)
    );
  }
}
