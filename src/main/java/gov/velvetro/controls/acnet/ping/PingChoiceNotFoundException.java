/*
 * Checked exception that DaqPing.pingRequest declares; it carries only a message.
 */
package gov.velvetro.controls.acnet.ping;

public class PingChoiceNotFoundException extends Exception {

  private static final long serialVersionUID = 1309845460955256377L;

  public PingChoiceNotFoundException(String m) {
    super(m);
  }
}
