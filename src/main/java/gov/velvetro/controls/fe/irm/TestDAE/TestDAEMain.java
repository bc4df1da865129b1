package gov.velvetro.controls.fe.irm.TestDAE;

/**
 * The purpose of this example is to demonstrate a simple, but real time application that
 * utilizes the Data Acquisition classes.  These include things like DaqJobs and
 * their components - Sources, Dispositions, and Events.
 * 
 * In this application we will obtain real time data from 18 devices.
 * We will use a DeltaTime event of 1 second.
 *
 */
public class TestDAEMain
{
public TestDAEMain()
{
  super();
}

  /**
   * main returns at once; the visible window keeps the program running until it is closed or Exit
   * is chosen.
   */
  public static void main(String[] args)
  {
    new TestDAE();
  }
}
