package gov.velvetro.controls.applications.PbarDebuncherTunes;

import javax.swing.JOptionPane;

import junit.framework.TestCase;

/**
 * <code>SwitchTreeTest</code> class tests for the <code>SwitchTree</code>
 * class.
 */
public class SwitchTreeTest extends TestCase {

  // Time (msec) to wait after setting a switch or state.
  private static final long WAIT_AFTER_SET = 500;

  private static final boolean DEBUG = false;

  private int successCount = 0;
  private int failureCount = 0;
  private int setErrors = 0;
  private int readErrors = 0;

  /*
   * (non-Javadoc)
   * 
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
    successCount = 0;
    failureCount = 0;
    setErrors = 0;
    readErrors = 0;
    SwitchTree.setDebug(DEBUG);

    // Read the state of V:PSA1ST and alert the user if needed
    SwitchTree swTree = new SwitchTree();

    // The state is read twice.
    int saState = swTree.readSaState();
    // Only the second reading is kept and printed.
    saState = swTree.readSaState();
    System.out.println("\n" + "Initial V:PSA1ST = " + saState);

    // For states above 2, ask the user whether to continue.

    if (saState > 2) {

      Object[] options = { "CONTINUE", "ABORT" };

      // SA1 states are numbered from 1 and SA1_STATE from 0, so state 3 shows entry 2.
      String dialogText = SwitchTree.SA1_STATE[saState -1] + " \n"
          + " V:PSA1ST = " + saState + "\n" + "Do you wish to continue?";

      int choice = JOptionPane.showOptionDialog(null, dialogText,
          "SA1 Switches in use", JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.WARNING_MESSAGE, null, options,
          options[1]);

      // Choice 1 is the ABORT option, which is also the default button.
      if (choice == 1) {
        System.out.println("Aborting SwitchTree testing");
        // Failing in setUp stops the test before its body and tearDown, so no switch or state is set.
        fail("SwitchTree testing aborted by the user");
      }

    }

    // Set SA state 7.
    swTree.setSaState(7);
    System.out.println("\n>>> Setup Complete <<<\n");

  }

  /*
   * (non-Javadoc)
   * 
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    super.tearDown();

    // Reset SA state to 1.
    SwitchTree swTree = new SwitchTree();
    // Runs after every test and returns SA1 to state 1.
    swTree.setSaState(1);

    System.out.println("\n\n\nT O T A L S\n");
    System.out.println("successCount = " + successCount + "\n" + "failureCount = "
        + failureCount + "\n" + "setErrors    = " + setErrors + "\n"
        + "readErrors   = " + readErrors);

  }

  /**
   * Test for <code>public void setSwitches(String mode)</code>.
   */
  public void testSetSwitches() {
    
    // Planes 0 and 1 index both SIGNALS and PLANE_NAME.
    for(int plane = 0; plane < 2; plane++) {
      int nSignals = SwitchTree.SIGNALS[plane].length;
        
      for( int signal = 0; signal < nSignals; signal++) {
  
        System.gc();
        sleep(WAIT_AFTER_SET);

        String signalName = SwitchTree.SIGNALS[plane][signal];
        SwitchTree swTree = new SwitchTree(signalName);
        System.out.println("\n" + "Testing "
          + SwitchTree.PLANE_NAME[plane] + " "
          + signalName );
    
        int nKeys = swTree.swNames.length;
        swTree.setSwitches("All");
        // Wait WAIT_AFTER_SET before reading the switches back.
        sleep(WAIT_AFTER_SET);
    
        // The state of the switches must be read afterwards, to compare
        // with the expected settings in SwitchTree.swTreeConfig
    
        swTree.readIntDevices("", true, false);
    
        for (int i = 0; i < nKeys; i++) {
          String key = swTree.swNames[i];
          // Each name in swNames must be a key of swTreeConfig, swTreePos, swTreeSetErr and
          // swTreeReadErr, or get returns null and intValue throws.
          int expected = swTree.swTreeConfig.get(key).intValue();
          int actual = swTree.swTreePos.get(key).getSwitchPosition();
    
          // A mismatch throws here, so the totals printed in tearDown cover only the keys checked
          // before it.
          assertEquals(expected, actual);
    
          String success = "SUCCESS";
          if (actual != expected) {
            failureCount++;
            success = "FAILED";
          }
          else
            successCount++;
    
          System.out.println("\n" + signalName + ", " + key + " = " + actual + "/"
              + expected + "  > " + success);
    
          int setErr = swTree.swTreeSetErr.get(key).intValue();
          int readErr = swTree.swTreeReadErr.get(key).intValue();
    
          setErrors += setErr;
          readErrors += readErr;
    
          System.out.println("Set Errors  = " + setErr + "\n" + "Read Errors = "
              + readErr + "\n");
        }
      }
    }
  }

  /**
   * Test for <code>public int setSaState(int state)</code>.
   */
  public void testSetSaState() {

    System.out.println("\n" + "Starting V:PSA1ST tests" + "\n");
    SwitchTree swTree = new SwitchTree(SwitchTree.getDefaultSignal(0));
    int expected;
    int actual;
    String success;
    // The loop sets states 2 through SA1_STATE.length, and tearDown sets state 1. With 7 entries,
    // states 2 to 7 are tried.
    for (int i = 1; i < SwitchTree.SA1_STATE.length; i++) {
      expected = i + 1;
      swTree.setSaState(expected);
      sleep(WAIT_AFTER_SET);
      actual = swTree.readSaState();

      success = "SUCCESS";
      if (actual != expected) {
        failureCount++;
        success = "FAILED";
      }
      else
        successCount++;

      System.out.println("V:PSA1ST " + " actual = " + actual + ", expected = "
          + expected + "  > " + success);
      assertEquals(expected, actual);      
    }

    // Read the read and write error counters
    readErrors = swTree.saStateReadErrCount;
    setErrors = swTree.saStateSetErrCount;

  }

  /**
   * Sleep method for some handy waits.
   * 
   * @param msec
   *          sleep time in msec
   */
  private static void sleep(long msec) {
    try {
      Thread.sleep(msec);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

}
