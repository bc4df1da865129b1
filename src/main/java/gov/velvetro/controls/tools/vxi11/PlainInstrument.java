/*
 * A raw TCP client for a line-based instrument, plus a console loop that sends each typed line and
 * reads a reply when the line is empty. The constructor opens a blocking SocketChannel to the
 * given address and port, or to the host named by the instrument.host property when that is set.
 * write appends a newline and sends the bytes through a reusable buffer. readBytes returns
 * whatever a single channel read delivers. Both buffers are BUFFER_SIZE bytes, a value read once
 * from the instrument.buffer_size property.
 */
package gov.velvetro.controls.tools.vxi11;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class PlainInstrument
{
    /**
     * Parsed when the class loads, so a non-numeric property value makes class initialization fail
     * with a NumberFormatException.
     */
    public static final int BUFFER_SIZE = 
        Integer.parseInt(System.getProperty("instrument.buffer_size", "16384")); /*$NON-NLS-1$ $NON-NLS-2$*/

    public static void main(final String[] args) {
        if (args.length == 0) {
            System.out.println("Usage: PlainInsrument <instr-address> [<instr-port>]"); /*$NON-NLS-1$*/
            System.exit(0);
        }

        try {
            final String address = args[0];
            // A port of 0 stands for no port argument and is left out of the status line.
            final int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
            System.out.println("Connecting " + address + (port == 0 ? "" : (":" + port)) + "..."); /*$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$*/
            final PlainInstrument instrument = new PlainInstrument(InetAddress.getByName(address), port);
            System.out.println("Connected."); /*$NON-NLS-1$*/
            System.out.println("  Now you can type commands that will be sent to the instrument."); /*$NON-NLS-1$*/
            System.out.println("  Press <ENTER> (with empty string) to read data."); /*$NON-NLS-1$*/
            System.out.println("  Type \"exit\" to disconnect and exit.\n"); /*$NON-NLS-1$*/

            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            while (true) {
                System.out.print("command: "); /*$NON-NLS-1$*/
                final String command = in.readLine();
                // Any line that begins with exit, such as exiting, ends the session.
                if (command.startsWith("exit")) { /*$NON-NLS-1$*/
                    System.out.println("Disconnecting..."); /*$NON-NLS-1$*/
                    instrument.close();
                    System.out.println("Buy."); /*$NON-NLS-1$*/
                    return;
                }
                // An error from one command is printed and the loop goes on, so a failed read or
                // write does not drop the connection.
                try {
                    if (command.length() > 0) {
                        System.out.println("{sending data}"); /*$NON-NLS-1$*/
                        final int written = instrument.write(command);
                        System.out.println(written + " sent"); /*$NON-NLS-1$*/
                    } else {
                        System.out.println("{reading data}"); /*$NON-NLS-1$*/
                        final String response = instrument.readString();
                        System.out.println(response);
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    private final SocketChannel channel;
    private final ByteBuffer readBuffer = ByteBuffer.allocate(BUFFER_SIZE);
    private final ByteBuffer writeBuffer = ByteBuffer.allocate(BUFFER_SIZE);

    public PlainInstrument(final InetAddress address) throws IOException {
        this(address, 0);
    }

    public PlainInstrument(final InetAddress address, final int port) throws IOException {
        channel = SocketChannel.open(new InetSocketAddress(instrumentAddress(address), port));
    }

    /**
     * The setting instrument.host, when given, takes the place of every instrument's address (127.0.0.1 points
     * the instruments the applications name at this machine).
     */
    static InetAddress instrumentAddress(final InetAddress address) throws IOException {
        final String host = System.getProperty("instrument.host"); /*$NON-NLS-1$*/
        return host == null ? address : InetAddress.getByName(host);
    }

    public boolean isOpen() {
        return channel.isOpen();
    }

    public void close() throws IOException {
        channel.close();
    }

    public int write(final String request) throws IOException {
        return write(request.getBytes());
    }

    /**
     * Synchronized because every call clears and refills the shared writeBuffer.
     */
    public synchronized int write(final byte[] request) throws IOException {
        if (request == null) {
            throw new NullPointerException();
        }
        writeBuffer.clear();
        // A request longer than BUFFER_SIZE minus one byte leaves no room for the newline and
        // throws BufferOverflowException before anything is sent.
        writeBuffer.put(request);
        writeBuffer.put((byte) '\n');
        writeBuffer.flip();
        // On this blocking channel the returned count normally equals the request length plus one
        // for the newline.
        return channel.write(writeBuffer);
    }

    public String readString() throws IOException {
        return new String(readBytes());
    }

    public byte[] readBytes() throws IOException {
        // One read returns whatever has arrived, up to BUFFER_SIZE bytes, so a long reply can take
        // several calls; -1 means the peer closed the stream.
        final int read = channel.read(readBuffer);

        if (read == -1) {
            return null;
        }

        // flip exposes only the bytes just read, and clear afterwards empties the buffer, so no
        // data carries over to the next call.
        readBuffer.flip();

        final byte[] buffer = new byte[read];
        readBuffer.get(buffer);
        readBuffer.clear();
        return buffer;
    }
}
