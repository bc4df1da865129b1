/*
 * Checked exception signalling that a program could not be launched.
 */
package gov.velvetro.controls.applications.appix.browser.launcher;

public class LauncherException extends Exception {
  private static final long serialVersionUID = 1L;

  public LauncherException(String message) {
    super(message);
  }
}
