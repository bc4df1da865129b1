package gov.velvetro.controls.framework;

import java.awt.Dimension;

/**
 * Controls frame with a default size of 500x410. Application frames extend this class.
 */

public class JControlsFrame extends AbstractControlsFrame {
  /**
   * A shared, mutable Dimension; changing it changes every frame's default size.
   */
  private static final Dimension DEFAULT_SIZE = new Dimension(500,410);

  protected void jbInit() throws Exception {
  }

  public Dimension getDefaultSize() { return(DEFAULT_SIZE); }

}
