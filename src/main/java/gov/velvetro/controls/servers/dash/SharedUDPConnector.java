/*
 * Builds a SharedConnector over a UDP proxy at host:(instId + BASE_PORT).
 */
package gov.velvetro.controls.servers.dash;

class SharedUDPConnector extends SharedConnector {

  public SharedUDPConnector(final String host, final int instId) {
    super(new ProxyUDPConnector(host + ":" + Integer.toString(instId + BASE_PORT)),
          host,
          instId);
  }
}
