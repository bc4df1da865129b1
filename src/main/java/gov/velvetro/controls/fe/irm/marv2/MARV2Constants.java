/*
 * Integer codes shared by the implementing classes, which use them unqualified. Values overlap
 * across groups: MOTOR, FORWARD, HOLD, BODY and SLOW are all 1, so a code has meaning only in the
 * switch that reads it.
 */
package gov.velvetro.controls.fe.irm.marv2;

public interface MARV2Constants {

  /**
   * send selects its command frame by MOTOR, AD_SNGL, AD_DIFF, OFFSET, COUNTER, ARM, PULSEBIT and
   * SETBIT.
   */
  static final int MOTOR       =  1;
  static final int AD_SNGL     =  2;
  static final int AD_DIFF     =  3;
  static final int OFFSET      =  4;
  static final int COUNTER     =  5;
  static final int CONNECTION  =  6;
  static final int BVOLTS      =  7;
  static final int THROTTLE    =  8;
  static final int COUNT       =  9;
  static final int DIRECTION   = 10;
  static final int CYCLE       = 11;
  static final int SENSOR      = 12;
  static final int LTRIM       = 13;
  static final int RTRIM       = 14;
  static final int JOYX        = 15;
  static final int JOYY        = 16;
  static final int SPEED       = 17;
  static final int ARM         = 18;
  static final int PULSEBIT    = 19;
  static final int SETBIT      = 20;

  static final int RESET       =  0;
  static final int HOLD        =  1;

  /**
   * setSpeed and moveArm switch on STOP through ROTATE_LEFT, and ControllerTest toggles between 6
   * and 8 as ROTATE_RIGHT and ROTATE_LEFT.
   */
  static final int FULLSTOP    = 127;
  static final int STOP        = 0;
  static final int FORWARD     = 1;
  static final int BACKWARD    = -1;
  static final int TURN_RIGHT  = 2;
  static final int TURN_LEFT   = 3;
  static final int ROTATE_RIGHT = 6;
  static final int ROTATE_LEFT  = 8;

  static final int BODY        = 1;
  static final int SHOULDER    = 2;
  static final int ELBOW       = 3;
  static final int WRIST       = 4;
  static final int HAND        = 5;

  static final int SLOW        = 1;
  static final int MEDIUM      = 3;
  static final int FAST        = 5;

}
