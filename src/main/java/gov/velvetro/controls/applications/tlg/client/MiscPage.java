/*
 * A panel page that only runs GenericPanel's no-argument setup.
 */
package gov.velvetro.controls.applications.tlg.client;

public class MiscPage extends GenericPanel {

  public MiscPage() {
    super();
  }
}
