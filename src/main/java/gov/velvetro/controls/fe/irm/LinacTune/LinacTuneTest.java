/*
 * Runs LinacTune.main with no arguments and checks that it leaves a non-null static
 * LinacTune.frame; suite() wraps the class for JUnit 3 runners.
 */
package gov.velvetro.controls.fe.irm.LinacTune;

import junit.framework.JUnit4TestAdapter;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class LinacTuneTest
{

  @BeforeClass
  public static void runOncePrior() throws Exception
  {
  }

  @Test
  public void testMain()
  {
    String[] args =
    {};
    LinacTune.main(args);

    Assert.assertNotNull("New Frame", LinacTune.frame);

  }

  public static junit.framework.Test suite()
  {
    return new JUnit4TestAdapter(LinacTuneTest.class);
  }

}
