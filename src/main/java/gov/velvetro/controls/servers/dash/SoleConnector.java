package gov.velvetro.controls.servers.dash;

import gov.velvetro.controls.applications.dash.net.AbstractConnector;
import gov.velvetro.controls.applications.dash.net.Connector;
import gov.velvetro.controls.applications.dash.net.DataListener;
import gov.velvetro.controls.applications.dash.swing.Typecodes;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A proxy connector over a single underlying connection that withholds
 * page 5 requests while unauthorized.
 *
 * @see SoleUDPConnector
 */
class SoleConnector extends AbstractConnector implements Typecodes, ProxyConnector {

  /**
   * The unauthorized provided page index list.
   */
  private static final byte[] U_LIST = new byte[] {  0, 20, 16, 17, 2, 21, 18, 19,  6, 24, 22, 23, 11, 29, 25, 26, 13, 30, 27, 28 };

  /**
   * The authorized provided page index list.
   */
  private static final byte[] A_LIST = new byte[] {  0, 20, 16, 17, 2, 21, 18, 19,  6, 24, 22, 23, 11, 29, 25, 26, 13, 30, 27, 28 };

  private final AbstractConnector parent;

  private final String host;
  private final int    instId;

  private boolean authorized = false;
    
  /**
   * Creates a new instance of the {@code SoleConnector} facade.
   *
   * @param parent the object to which the methods are forwarded.
   * @param host the hostname that this connector is attached to.
   * @param instId the instance identifier.
   */
  SoleConnector(final Connector parent, final String host, final int instId) {
    // Throws ClassCastException unless the parent is an AbstractConnector.
    this.parent = (AbstractConnector)parent;
    this.host   = host;
    this.instId = instId;
  }

  // gettters/setters...

  
  /**
   * @inheritDoc
   */
  @Override
  public String getHost() { return host; }

  /**
   * @inheritDoc
   */
  @Override
  public int getInstanceId() { return instId; }

  // Connection methods...

  /**
   * Forwards the connection method to the parent object.
   *
   * @inheritDoc
   */
  @Override
  public void connect() throws IOException {
    parent.connect();
  }

  /**
   * Forwards the disconnection method to the parent object.
   *
   * @inheritDoc
   */
  @Override
  public void disconnect(final String reason) {
    parent.disconnect(reason);
  }

  /**
   * Ignores the data.
   *
   * @inheritDoc
   */
  @Override
  public void sendDataWithErr(final byte typecode, final byte[] bytes) { }

  /**
   * Forwards the data to the parent object, dropping page 5 requests while
   * unauthorized.
   *
   * @inheritDoc
   */
  @Override
  public void sendDataWithErr(final byte typecode, final ByteBuffer dataBuffer) throws IOException {
    // Drops a request only while unauthorized and only when the typecode has both 0x40 and 0x10 set
    // and the first byte is page 5. TC_WINDOW_OPENED for page 5 is dropped; TC_WINDOW_OPENED for
    // page 6 passes.
    if( authorized || !(((typecode & 0x50) == 0x50) && (dataBuffer.get(0) == 5)) ) {
      parent.sendDataWithErr(typecode, dataBuffer);

      // The page list is answered only after the request itself was forwarded.
      if( typecode == TC_WINDOW_OPENED || typecode == TC_NEED_RELOAD ) {
        final ByteBuffer bytesBuffer = ByteBuffer.allocate(255);

        bytesBuffer.put(authorized ? A_LIST : U_LIST);
        bytesBuffer.flip();

        // Delivered straight to the parent's receiver, the same listener that gets the parent's
        // incoming data.
        parent.receiver.receiveData(TC_PERMISSIONS, bytesBuffer);
      }
    }
  }

  /**
   * Obtained the value from the underlying connection.
   *
   * @inheritDoc
   */
  @Override
  public boolean isConnected() { return parent.isConnected(); }

  // Connector control methods...

  /**
   * @inheritDoc
   */
  @Override
  public void setDataReceiver(final DataListener receiver) {
    // The receiver is installed on the parent, so incoming data never passes through this class.
    parent.setDataReceiver(receiver);
  }

  @Override
  public String toString() { return "SoleConnector[" + parent.toString() + "]"; }
}
