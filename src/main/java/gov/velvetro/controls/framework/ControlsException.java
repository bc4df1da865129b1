/*
 * Checked exception for framework errors that can also present itself to the user in an error
 * message box.
 */
package gov.velvetro.controls.framework;

public class ControlsException extends Exception {
  public ControlsException() {
    super( "ApplicationFramework exception." );
  }

  public ControlsException( String msg ) {
    super( msg );
  }

  /**
   * Keeps only the message text of e; e itself is not attached as the cause.
   */
  public ControlsException( Exception e ) {
    super( e.getMessage() );
  }

  public void showErrorPane() {
    try {
      JControlsMessageBox.showError( this );
    }
    catch( Exception e ) {
    }
  }

}
