package gov.velvetro.controls.fe.irm.LinacTune;

import gov.velvetro.controls.framework.ApplicationManager;

import junit.framework.JUnit4TestAdapter;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every test shares one frame, built after ApplicationManager.init.
 */
public class LinacTuneFrameTest
{

  static LinacTuneFrame frame;

  @BeforeClass
  public static void runOncePrior() throws Exception
  {

    String[] args =
    {};
    ApplicationManager.init(args);

    // The constructor already runs init and the full layout, so the later tests work on a frame
    // that is already built.
    frame = new LinacTuneFrame();

  }

  @Test
  /**
   * Verify that the names device vector has been added to the frame.
   */
  public void testNames()
  {
    Assert.assertTrue("Greater than 0", frame.names.size() > 0);
  }

  @Test
  /**
   * Verify than not null returned from createGridPanel().
   */
  public void testGridPanel()
  {
    // Runs init a second time on the same frame, rebuilding the Scale menu and adding another
    // layered pane.
    frame.init();
    Assert.assertNotNull("New GridPanel", frame.createGridPanel());

  }

  @Test
  /**
   * Verify that not null returned from layoutControls()
   */
  public void testLayoutControls()
  {
    Assert.assertNotNull("Layout Controls", frame.layoutControls());

  }

  @Test
  public void testLayoutDevices()
  {
    // The doClick inside runs actionPerformed, and by now jobControl exists.
    Assert.assertNotNull("Layout Devices", frame.layoutDevices());

  }

  /**
   * Verify that createSlider does not return a null value.
   */
  @Test
  public void testCreatSlider()
  {
    Assert.assertNotNull("Creat Slider", frame.createSlider());
  }

  @AfterClass
  public static void runOnceAfter()
  {

    frame.dispose();

    try
    {
      // An interrupted sleep is ignored.
      Thread.sleep(1000);
    }
    catch (Exception e)
    {
    }
  }

  public static junit.framework.Test suite()
  {
    return new JUnit4TestAdapter(LinacTuneFrameTest.class);
  }
}
