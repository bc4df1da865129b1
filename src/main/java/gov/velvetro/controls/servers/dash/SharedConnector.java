package gov.velvetro.controls.servers.dash;

import gov.velvetro.controls.applications.dash.net.AbstractConnector;
import gov.velvetro.controls.applications.dash.net.Connector;
import gov.velvetro.controls.applications.dash.net.DataListener;
import gov.velvetro.controls.applications.dash.swing.Typecodes;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A proxy connector that multiplexes one underlying connection into three
 * apparent ones.
 *
 * @see SharedUDPConnector
 */
class SharedConnector extends AbstractConnector implements ProxyConnector {

  /**
   * The pages that may be ventilated.
   */
  private final byte[][] ALLOWED_PAGES = new byte[][] {
    { 0,  20, 16, 17 },
    { },
    { 2,  21, 18, 19 },
    { },
    { },
    { },
    { 6,  24, 22, 23 },
    { },
    { },
    { },
    { },
    { 11, 29, 25, 26 },
    { },
    { 13, 30, 27, 28 },
  };

  /**
   * The slot names.
   */
  private final String[] SLOTS = new String[] {
    "A",
    "",
    "B",
    "",
    "",
    "",
    "C",
    "",
    "",
    "",
    "",
    "D",
    "",
    "E"
  };

  /**
   * Each id indexes ALLOWED_PAGES and SLOTS, so id 6 answers with pages {6, 24, 22, 23} and is
   * named slot "C".
   */
  private final Entry[] entries =
    new Entry[] {
      new Entry((byte)   0),
      new Entry((byte)   2),
      new Entry((byte)   6),
      new Entry((byte)  11),
      new Entry((byte)  13),
    };

  /**
   * Stands in for every page index no slot owns. No real entry ever equals it, so sends to those
   * pages are dropped.
   */
  private final Entry dummy = new Entry((byte)-1);

  /**
   * Maps the low five bits of a page byte, 0 to 31, to the owning entry. It must agree with
   * ALLOWED_PAGES: entries[0] owns 0, 16, 17 and 20, exactly its allowed list.
   */
  private final Entry[] indices =
    new Entry[] {
      entries[0], dummy,      entries[1], dummy,      dummy,      dummy,      entries[2], dummy,      // 0-7
         dummy,      dummy,      dummy,      entries[3], dummy,      entries[4], dummy,      dummy,      // 8-15
      entries[0], entries[0], entries[1], entries[1], entries[0], entries[1], entries[2], entries[2],     // 16-23
      entries[2], entries[3], entries[3], entries[4], entries[4], entries[3], entries[4], dummy,          // 24-31
    };
    
  private final AbstractConnector parent;

  private final String host;
  private final int instId;
    
  /**
   * Creates a new instance of the {@code SharedConnector} facade.
   *
   * @param parent the object to which methods are forwarded to.
   * @param host the host that this connector is attached to.
   * @param instId the instance identifier.
   */
  SharedConnector(final Connector parent, final String host, final int instId) {
    // Throws ClassCastException unless the parent is an AbstractConnector.
    this.parent = (AbstractConnector)parent;
    this.host   = host;
    this.instId = instId;

    // All incoming data from the single parent connection passes through the Multiplexor, which
    // fans it out to the entries.
    parent.setDataReceiver(new Multiplexor());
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
   * @inheritDoc
   */
  @Override
  public void connect() throws IOException { parent.connect(); }

  /**
   * @inheritDoc
   */
  @Override
  public void disconnect(final String reason) { parent.disconnect(reason); }

  /**
   * Forwards the data to the parent connection.
   *
   * @inheritDoc
   */
  @Override
  public void sendDataWithErr(final byte typecode, final byte[] bytes)
    throws IOException
  {
    parent.sendDataWithErr(typecode, bytes);
  }

  /**
   * Forwards the data to the parent connection.
   *
   * @inheritDoc
   */
  @Override
  public void sendDataWithErr(final byte typecode, final ByteBuffer dataBuffer)
    throws IOException
  {
    parent.sendDataWithErr(typecode, dataBuffer);
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean isConnected() { return parent.isConnected(); }

  // Connection control methods...

  /**
   * Called by underlying proxy to handle state changes in its connection.
   */
  private synchronized void entryChanged() throws IOException {
    // Opens the parent when an entry connects while it is closed, and closes it when no entry
    // checked here is connected. Synchronized so concurrent entry changes are applied one at a
    // time.
    boolean anyConnected = false;

    for( int i = 0; i < 3; i++ )
      if( entries[i].isConnected() ) {
        anyConnected = true;
        break;
      }
      
    if( isConnected() ) {
      if( !anyConnected ) {
        log.info("Closing shared connection");
        disconnect();
      }
    } else if( anyConnected ) {
      log.info("Openning shared connection");
      connect();
    }
  }

  public Connector getEntry(final int i) { return entries[i]; }

  @Override
  public String toString() {
    return "SharedConnector[" + parent.toString() + "]";
  }

  /**
   * Connection proxies multiplexor implementation.
   */
  private class Multiplexor implements DataListener, Typecodes {

    /**
     * Multiplexes the status event to the three proxied connections.
     *
     * @inheritDoc
     */
    @Override
    public void statusChanged(final boolean isAttached, final String reason) {
      if( !isAttached ) {
        // Each entry's disconnect clears its own flag and notifies its receiver, so a detach
        // reaches every listener once.
        for( int i = 0; i < 3; i++ ) entries[i].disconnect(reason);
      }
    }

    /**
     * Demultiplexes the data to the respective proxied connection.
     *
     * @inheritDoc
     */
    @Override
    public void receiveData(final byte typecode, final ByteBuffer dataBuffer) {
      // Routed replies carry their page index in the first byte, read absolutely regardless of
      // position. For example, byte 20 selects entries[0] and 0x1B selects entries[4]. Any other
      // data is broadcast instead.
      if( (((typecode & 0xB0) == 0xB0) && dataBuffer.get(0) != (byte) 0xFF) || typecode == (byte) 0xC0 ) {
        indices[dataBuffer.get(0) & 0x1F].receiveData(typecode, dataBuffer);
      } else {
        // The reset before each delivery rewinds to this mark, so every entry reads from the same
        // starting position.
        dataBuffer.mark();

        for( int i = 0; i < 3; i++ ) {
          dataBuffer.reset();
          entries[i].receiveData(typecode, dataBuffer);
        }
      }
    }
  }

  /**
   * Connection proxy implementation.
   */
  private class Entry
    extends AbstractConnector implements Typecodes, Multiplexed
  {
    private final byte id;

    private boolean connected = false;

    /**
     * Creates a new instance of the {@code Entry} facade.
     */
    Entry(final byte id) { this.id = id; }

    /**
     * Returns the parent object to which connection methods are forwarded.
     *
     * @inheritDoc
     */
    @Override
    public Connector getParent() { return SharedConnector.this; }

    /**
     * Conditionally forwards the connection method to the parent object. The
     * request is ignored if the proxied connection is already connected.
     *
     * @inheritDoc
     */
    @Override
    public synchronized void connect() throws IOException {
      if( !connected ) {
        // Set before entryChanged so the count of connected entries includes this one and the
        // parent is opened.
        connected = true;

        try {
          entryChanged();
          receiver.statusChanged(true, null);
        } catch( IOException ex ) {
          // Rolled back so a failed open leaves the entry disconnected and a later connect
          // retries.
          connected = false;
          throw ex;
        }
      }
    }

    /**
     * Conditionally forwards the disconnection method to the parent object.
     * The request is ignored if the proxied connection is already disconnected.
     *
     * @inheritDoc
     */
    @Override
    public synchronized void disconnect(final String reason) {
      if( connected ) {
        // Cleared first so entryChanged sees this entry gone and may close the parent.
        connected = false;
        try {
          entryChanged();
        } catch( IOException ex ) {
        }
        // The receiver is told of the disconnect even if closing the parent threw.
        receiver.statusChanged(false, reason);
      }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void sendDataWithErr(final byte typecode, final byte[] bytes)
      throws IOException
    {
      // Only requests whose page belongs to this slot reach the parent. Entry 2 forwards page 18
      // but not page 16. An empty array throws ArrayIndexOutOfBoundsException.
      if( indices[bytes[0] & 0x1F] == this ) {
        SharedConnector.this.sendDataWithErr(typecode, bytes);
      }

      // TC_WINDOW_OPENED and TC_NEED_RELOAD are answered locally with this slot's allowed page
      // list under TC_PERMISSIONS, whether or not the request was forwarded.
      if( typecode == TC_WINDOW_OPENED || typecode == TC_NEED_RELOAD ) {
        receiveData(TC_PERMISSIONS, ALLOWED_PAGES[id]);
      }
    }

    /**
     * Forwards the data to the parent object only if the page index in its
     * first byte maps to the slot this connection is associated with.
     *
     * @inheritDoc
     */
    @Override
    public void sendDataWithErr(final byte typecode, final ByteBuffer dataBuffer)
      throws IOException
    {
      if( indices[dataBuffer.get(0) & 0x1F] == this ) {
        SharedConnector.this.sendDataWithErr(typecode, dataBuffer);
      }

      if( typecode == TC_WINDOW_OPENED || typecode == TC_NEED_RELOAD ) {
        receiveData(TC_PERMISSIONS, ALLOWED_PAGES[id]);
      }
    }

    /**
     * Returns whether this proxied connection is connected.
     *
     * @inheritDoc
     */
    @Override
    public boolean isConnected() { return connected; }

    /**
     * Loads the byte buffer and forwards it to the receiver.
     *
     * @param typecode associated with the data.
     * @param bytes the data to forward.
     */
    void receiveData(final byte typecode, final byte[] bytes) {
      // Arrays longer than 255 bytes would throw BufferOverflowException. The flip sets the limit
      // to the array length.
      final ByteBuffer bytesBuffer = ByteBuffer.allocate(255);

      bytesBuffer.put(bytes);
      bytesBuffer.flip();

      receiveData(typecode, bytesBuffer);
    }

    /**
     * Forwards the data to the receiver.
     *
     * @param typecode associated with the data.
     * @param dataBuffer the data to forward.
     */
    void receiveData(final byte typecode, final ByteBuffer dataBuffer) {
      receiver.receiveData(typecode, dataBuffer);
    }

    @Override
    public String toString() {
      return SharedConnector.this.toString() + ", Slot " + SLOTS[id];
    }
  }
}
