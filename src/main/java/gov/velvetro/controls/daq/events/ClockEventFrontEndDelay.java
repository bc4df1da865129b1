package gov.velvetro.controls.daq.events;

public class ClockEventFrontEndDelay extends ClockEvent {
private static final long serialVersionUID = 1L;

  /**
  * Clock event with a front-end delay.
  *
  * @param eventNumber clock event number
  * @param delaymsec delay in milliseconds, kept in 10 ms units clamped to 0-127
  */

  public ClockEventFrontEndDelay(int eventNumber, int delaymsec) {
    super(eventNumber);

    // Kept in 10 ms units and clamped to 0-127, e.g. 1234 ms gives 123, 5000 ms gives 127 (1270
    // ms), and negatives give 0.
    delaymsec = delaymsec/10;
    if(delaymsec>0x7f) delaymsec = 0x7f;
    if(delaymsec<0) delaymsec = 0;
    // Bit 15 set, delay in bits 8-14, event number in the low byte; event 0x0F with 50 ms gives
    // 0x850F. Event numbers above 255 spill into the delay bits.
    ftd = (short) (0xffff8000 | eventNumber | (delaymsec << 8));
  }

}
