package gov.velvetro.controls.framework.helpers;

/**
 * To support persistent windows, GUI components must implement the
 * <code> PersistantWindow</code> interface and take advantage of the
 * <code> GUIPersistancyManager</code> by invoking the
 * <code> GUIPersistencyManager</code> methods.
 * 
 */
public interface PersistentWindow {

  /**
   * Saves the window state.
   */
  public void saveWindow();

  /**
   * Restores the window state.
   */
  public void restoreWindow();

}
