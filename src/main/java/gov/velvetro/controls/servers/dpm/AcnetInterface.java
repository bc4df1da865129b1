package gov.velvetro.controls.servers.dpm;

import gov.velvetro.controls.acnet.AcnetInterfaceType;
import gov.velvetro.controls.service.acnet.AcnetConnection;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Holds the ACNET daemon address and virtual node used to open
 * {@code AcnetConnection} instances.
 *
 * This class implements the <code>Singleton</code> pattern.
 */
public class AcnetInterface {

  // Singleton instance...
  private static AcnetInterface instance;

  private final InetAddress address;
  private final String vNode;

  /*
   * Prevents instantiation other than by the factory method.
   */
  private AcnetInterface(final String host, final String vNode) throws UnknownHostException {
    // Resolves the host immediately, so an unknown name fails in init with UnknownHostException.
    address = InetAddress.getByName(host);
    this.vNode = vNode;
  }

  /**
   * Initializes the accessors to point at the Acnet Daemon running on
   * "localhost".
   */
  public static final void init() throws Exception {
    init("localhost", "");
  }

  public static final void init(final String host, final String vNode) throws Exception {
    // Every other static method reads this instance, so init must run first or they throw
    // NullPointerException. A second init replaces it.
    instance = new AcnetInterface(host, vNode);

    // A local daemon is initialized without the host; a remote one needs it.
    if( AcnetConnection.isLocalAddress(instance.address) ) {
      gov.velvetro.controls.acnet.AcnetInterface.initialize(AcnetInterfaceType.LOCAL_ACNET_DAEMON, instance.vNode);
    } else {
      gov.velvetro.controls.acnet.AcnetInterface.initialize(AcnetInterfaceType.REMOTE_ACNET_DAEMON, host, instance.vNode);
    }
  }

  public static final AcnetConnection open() { return open(""); }

  public static final AcnetConnection open(final String name) {
    return AcnetConnection.open(instance.address, name, instance.vNode);
  }

  /**
   * InetAddress.getHostName may do a reverse lookup when the address was not resolved from a name.
   */
  public static final String host() { return instance.address.getHostName(); }

  public static final InetAddress address() { return instance.address; }

  public static final String vNode() { return instance.vNode; }
}
