package gov.velvetro.controls.applications.PbarDebuncherTunes;

import junit.framework.TestCase;

/**
 * <code>SaStateTest</code> class tests for the <code>SaState</code> class.
 * <p>
 * Often it is necessary to set the value of a parameter and then read back
 * the value to see if the setting was made. The value read back may differ
 * slightly from the value sent, so values are compared within a tolerance.
 * Some parameters, such as the <b>resolution bandwidth</b>, can only be set
 * at certain values; for these the expected value is the nearest allowed
 * setting.
 */
public class SaStateTest extends TestCase {

  private static final boolean DEBUG = false; // local debug flag

  private static final int WAIT_FOR_SA = 200; // time in msec for SA1 settling.
  private static final int WAIT_FOR_PSA1ST = 100; // time in msec for SA1 state
                                                  // switching.

  /** Plane indices. */
  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;



  /*
   * (non-Javadoc)
   * 
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    // Both classes get the same local flag, so changing DEBUG turns debug output from SaState and
    // SwitchTree on or off together.
    SaState.setDebug(DEBUG);
    SwitchTree.setDebug(DEBUG);

  }

  /*
   * (non-Javadoc)
   * 
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    super.tearDown();

    // Every test ends by putting SA1 back to state 1 and waiting WAIT_FOR_PSA1ST, so the next test
    // starts from the same switch state.
    System.gc();
    SwitchTree swTree = new SwitchTree();
    swTree.setSaState(1);
    sleep(WAIT_FOR_PSA1ST);
  }

  /**
   * Test for <code>void invokeSetup()</code>. Here we test to see if the
   * values queried from the device agree with the values returned by the
   * getters:
   * 
   * <pre>
   *  getCenterFreq(), getFreqSpan(), getResBW(), and getVideoBW()
   * </pre>
   * 
   */
  public void testInvokeSetup() {

    double expected; // expected settings set and read back
    double observed; // values read back
    // The tolerance is absolute and in each parameter's own unit, so 0.01 means 0.01 MHz for
    // center frequency but 0.01 Hz for the bandwidths.
    final double delta = 0.01; // accepted tolerance

    System.out.println("\n>>> Testing SaState.invokeSetup");

    // Start with HORIZONTAL:
    SaState saStateTest = new SaState(HORIZONTAL);

    // The expected values below come from the getters after this call, not from constants, so this
    // test checks only that the device agrees with what SaState sent.
    saStateTest.invokeSetup(null);
    // Give the analyzer WAIT_FOR_SA (200 msec) to settle before querying it.
    sleep(WAIT_FOR_SA);

    // Get the settings from the invokeSetup() call and compare:
    observed = saStateTest.querySaParameter(SaParam.CF);
    expected = saStateTest.getCenterFreq();

    System.out.println("\nCentral Frequency\n" + "Sent = " + expected + " MHz\n"
        + "Read = " + observed + " MHz\n");
    assertEquals(expected, observed, delta);

    observed = saStateTest.querySaParameter(SaParam.SP);
    expected = saStateTest.getFreqSpan();

    System.out.println("\nFrequency Span\n" + "Sent = " + expected + " kHz\n"
        + "Read = " + observed + " kHz\n");
    assertEquals(expected, observed, delta);

    observed = saStateTest.querySaParameter(SaParam.RBW);
    expected = saStateTest.getResBW();

    System.out.println("\nResolution Bandwidth\n" + "Sent = " + expected
        + " Hz\n" + "Read = " + observed + " Hz\n");
    assertEquals(expected, observed, delta);

    observed = saStateTest.querySaParameter(SaParam.VBW);
    expected = saStateTest.getVideoBW();

    System.out.println("\nVideo Bandwidth\n" + "Sent = " + expected + " Hz\n"
        + "Read = " + observed + " Hz\n");
    assertEquals(expected, observed, delta);

    System.out.println("\nSaState.invokeSetup test complete\n");

  }

  /**
   * Test for <code>void sendSaParameter(int, int)</code>.
   */
  public void ptestSendSaParameter() {

  }

  /**
   * Test for <code>void setAuto(int)</code>.
   */
  public void ptestSetAuto() {

  }

  /**
   * Test for <code>void setCenterFreq(double)</code>.
   */
  public void testSetCenterFreq() {

    System.out.println("\n>>> Testing SaState.setCenterFreq");
    // 4.0e+3 MHz is 4000 MHz, so with delta 0.01 the read-back must fall within 10 kHz of it.
    double expected = 4.0e+3; // center frequency in MHz
    final double delta = 0.01; // accepted tolerance
    double actual;

    SaState saStateTest = new SaState(HORIZONTAL);
    saStateTest.invokeSetup(null);
    sleep(WAIT_FOR_SA);
    saStateTest.setCenterFreq(expected);
    saStateTest.invokeSetup(null); // read back from device
    actual = saStateTest.querySaParameter(SaParam.CF);

    System.out.println("\nCentral Frequency\n" + "Sent = " + expected + " MHz\n"
        + "Read = " + actual + " MHz\n");

    assertEquals(expected, actual, delta);
  }

  /**
   * Test for <code>void setFreqSpan(double)</code>.
   */
  public void testSetFreqSpan() {

    System.out.println("\n>>> Testing SaState.setFreqSpan");
    // 4.0e+2 kHz is 400 kHz, so the read-back must fall within 10 Hz of it.
    double expected = 4.0e+2; // frequency span in kHz
    final double delta = 0.01; // accepted tolerance
    double actual;

    SaState saStateTest = new SaState(HORIZONTAL);
    saStateTest.invokeSetup(null);
    sleep(WAIT_FOR_SA);
    saStateTest.setFreqSpan(expected);
    saStateTest.invokeSetup(null); // read back from device
    actual = saStateTest.querySaParameter(SaParam.SP);

    System.out.println("\nFrequency Span\n" + "Sent = " + expected + " kHz\n"
        + "Read = " + actual + " kHz\n");
    assertEquals(expected, actual, delta);
  }

  /**
   * Test for <code>void setAttenuation(double)</code>.
   */
  public void testSetAttenuation() {

    System.out.println("\n>>> Testing SaState.setAttenuation");
    double expected = 0.1e+2; // 10 db attenuation
    final double delta = 0.01; // accepted tolerance
    double actual;

    SaState saStateTest = new SaState(HORIZONTAL);
    saStateTest.invokeSetup(null);
    sleep(WAIT_FOR_SA);
    saStateTest.setAttenuation(expected);
    saStateTest.invokeSetup(null); // read back from device
    actual = saStateTest.querySaParameter(SaParam.ATT);

    System.out.println("\nInput Attenuation\n" + "Sent = " + expected + " dB\n"
        + "Read = " + actual + " dB\n");
    assertEquals(expected, actual, delta);
  }

  /**
   * Test for <code>void setAveraging(boolean)</code>.
   */
  public void ptestSetAveraging() {

  }

  /**
   * Test for <code>void setNAverages(int)</code>.
   */
  public void ptestSetNAverages() {

  }

  /**
   * Test for <code>void setResBW(double)</code>. Auto-coupling is turned off
   * before the resolution bandwidth is set.
   */
  public void testSetResBW() {

    System.out.println("\n>>> Testing SaState.setResBW");
    double expected = 0.5e+3; // 0.5 kHz resolution bandwidth
    final double delta = 0.01; // accepted tolerance
    double actual;

    SaState saStateTest = new SaState(HORIZONTAL);
    saStateTest.invokeSetup(null);
    sleep(WAIT_FOR_SA);
    // Auto coupling is switched off first so that the resolution bandwidth read back is the one
    // set here and not a coupled value.
    saStateTest.setAutoResBW(false);
    saStateTest.setResBW(expected);

    // Here is a case where we don't get what we set.
    expected = SaState.nearestAllowedSetting(SaParam.RBW, expected);

    saStateTest.invokeSetup(null); // read back from device
    actual = saStateTest.querySaParameter(SaParam.RBW);

    System.out.println("\nResolution Bandwidth\n" + "Sent = " + expected
        + " Hz\n" + "Read = " + actual + " Hz\n");
    assertEquals(expected, actual, delta);
  }

  /**
   * Test for <code>void setSweepTime(double)</code>.
   */
  public void testSetSweepTime() {

    System.out.println("\n>>> Testing SaState.setSweepTime");
    double expected = 1.5; // 1.5 sec sweep time
    // Sweep time uses a tighter tolerance: 0.0001 sec is 0.1 msec, where the usual 0.01 would
    // allow 10 msec of a 1.5 sec sweep.
    final double delta = 0.0001; // accepted tolerance
    double actual;

    SaState saStateTest = new SaState(HORIZONTAL);
    saStateTest.invokeSetup(null);
    sleep(WAIT_FOR_SA);
    // Auto sweep time is switched off first so that the value read back is the one set here.
    saStateTest.setAutoSweepTime(false);
    saStateTest.setSweepTime(expected);
    saStateTest.invokeSetup(null); // read back from device
    actual = saStateTest.querySaParameter(SaParam.ST);

    System.out.println("\nSweep Time\n" + "Sent = " + expected + " sec\n"
        + "Read = " + actual + " sec\n");
    assertEquals(expected, actual, delta);
  }

  /**
   * Test for <code>void setVertScale(double)</code>.
   */
  public void testSetVertScale() {

    System.out.println("\n>>> Testing SaState.setVertScale");
    double expected = 2.5; // 2.5 dB/div
    final double delta = 0.01; // accepted tolerance
    double actual;

    SaState saStateTest = new SaState(HORIZONTAL);
    saStateTest.invokeSetup(null);
    sleep(WAIT_FOR_SA);
    // Before the comparison, expected is replaced by the nearest allowed setting, so 2.5 dB/div
    // passes if the device rounds it to that setting.
    saStateTest.setVertScale(expected);

    // Here is a case where we don't get what we set.
    expected = SaState.nearestAllowedSetting(SaParam.VS, expected);

    saStateTest.invokeSetup(null); // read back from device
    actual = saStateTest.querySaParameter(SaParam.VS);

    System.out.println("\nVertical Scale\n" + "Sent = " + expected + " dB/div\n"
        + "Read = " + actual + " dB/div\n");
    assertEquals(expected, actual, delta);
  }

  /**
   * Test for <code>void setVideoBW(double)</code>.
   */
  public void testSetVideoBW() {

    System.out.println("\n>>> Testing SaState.setVideoBW");
    double expected = 0.5e+3; // 0.5 kHz video bandwidth
    final double delta = 0.01; // accepted tolerance
    double actual;

    SaState saStateTest = new SaState(HORIZONTAL);
    saStateTest.invokeSetup(null);
    sleep(WAIT_FOR_SA);
    // Auto video bandwidth is switched off first, as for the resolution bandwidth.
    saStateTest.setAutoVidBW(false);
    saStateTest.setVideoBW(expected);

    // Here is a case where we don't get what we set.
    expected = SaState.nearestAllowedSetting(SaParam.VBW, expected);

    saStateTest.invokeSetup(null); // read back from device
    actual = saStateTest.querySaParameter(SaParam.VBW);

    System.out.println("\nVideo Bandwidth\n" + "Sent = " + expected + " Hz\n"
        + "Read = " + actual + " Hz\n");
    assertEquals(expected, actual, delta);

  }

  /**
   * Test for <code>void setAutoSweepTime(boolean)</code>.
   */
  public void ptestSetAutoSweepTime() {

  }

  /**
   * Test for <code>void setAutoVidBW(boolean)</code>.
   */
  public void ptestSetAutoVidBW() {

  }

  /**
   * Sleep method for some handy waits.
   * 
   * @param msec
   *          sleep time in msec
   */
  private static void sleep(long msec) {
    // An interrupt is only printed. The wait ends early, and the test goes on with the interrupt
    // flag cleared.
    try {
      Thread.sleep(msec);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
