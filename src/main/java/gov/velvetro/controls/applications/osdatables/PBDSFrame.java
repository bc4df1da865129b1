package gov.velvetro.controls.applications.osdatables;

import javax.swing.JFrame;

/**
 * Main window of the Pbar Data Sheet. Closing it ends the application.
 */
public class PBDSFrame extends JFrame {

  public PBDSFrame() {
    super();
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
}
