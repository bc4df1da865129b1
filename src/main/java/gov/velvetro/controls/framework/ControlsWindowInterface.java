package gov.velvetro.controls.framework;

import gov.velvetro.controls.framework.helpers.GUIDescriptor;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;

/**
 * Abstract interface for Controls windows like JControlsFrame and JControlsDialog.
 */
public interface ControlsWindowInterface {

  /**
   * Returns GUI descriptor of the ControlsWindow
   *
   * @return GUI descriptor
   */
  public GUIDescriptor getGUIDescriptor();

  /**
   * Give access to predefined images.
   *
   * @param name  Name of the resource.
   * @return      Image initialized with corresponding resource.
   */
  public javax.swing.ImageIcon getImageIcon( String name );

  /**
   * Give access to shared action map.
   *
   * @return      Shared Action map.
   */
  public javax.swing.ActionMap getActionMap();
}
