/*
 * Builds a SoleConnector over a UDP proxy addressed as host:(instId + BASE_PORT).
 */
package gov.velvetro.controls.servers.dash;

class SoleUDPConnector extends SoleConnector {

  public SoleUDPConnector(final String host, final int instId) {
    super(new ProxyUDPConnector(host + ":" + Integer.toString(instId + BASE_PORT)),
          host,
          instId);
  }
}
