/*
 * A VXI-11 instrument client over ONC RPC, plus a console loop like the plain client's for typing
 * commands and reading replies. The constructor connects the RPC client, creates a link to the
 * named device, and checks the link error; only after that is the instrument open. write and
 * readBytes make device write and read calls on that link with the shared I/O and lock timeouts,
 * and turn any non-zero error into a VxiException. close destroys the link and closes the client
 * once; after that, reads and writes throw code 6.
 */
package gov.velvetro.controls.tools.vxi11;

import gov.velvetro.controls.tools.vxi11.stub.Create_LinkParms;
import gov.velvetro.controls.tools.vxi11.stub.Create_LinkResp;
import gov.velvetro.controls.tools.vxi11.stub.Device_Flags;
import gov.velvetro.controls.tools.vxi11.stub.Device_ReadParms;
import gov.velvetro.controls.tools.vxi11.stub.Device_ReadResp;
import gov.velvetro.controls.tools.vxi11.stub.Device_WriteParms;
import gov.velvetro.controls.tools.vxi11.stub.Device_WriteResp;
import gov.velvetro.controls.tools.vxi11.stub.vxi11_DEVICE_CORE_Client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

import org.acplt.oncrpc.OncRpcException;

public class VxiInstrument
{
    /**
     * I/O completion timeout [ms]. Default value is 500 (0.5s).
     */
    public static final int IO_TIMEOUT = 
        Integer.parseInt(System.getProperty("vxi11.io_timeout", "500")); /*$NON-NLS-1$ $NON-NLS-2$*/
    /**
     * Lock timeout [ms]. Default value is 0.
     */
    public static final int LOCK_TIMEOUT = 
        Integer.parseInt(System.getProperty("vxi11.lock_timeout", "0")); /*$NON-NLS-1$ $NON-NLS-2$*/

    /**
     * The device name used when the constructor or the command line gives none.
     */
    public static final String DEFAULT_GPIB = "gpib0"; /*$NON-NLS-1$*/

    public static void main(final String[] args) {
        if (args.length == 0) {
            System.out.println("Usage: VxiInsrument <instr-address> [<instr-port>]"); /*$NON-NLS-1$*/
            System.exit(0);
        }

        try {
            final String address = args[0];
            final int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
            // An optional third argument chooses the device name; without it, the link goes to
            // DEFAULT_GPIB.
            final String name = args.length > 2 ? args[2] : DEFAULT_GPIB;
            System.out.println("Connecting " + address + (port == 0 ? "" : (":" + port)) + "..."); /*$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$*/
            final VxiInstrument instrument = new VxiInstrument(InetAddress.getByName(address), port, name);
            // The link id is printed in uppercase hex, so an id of 26 shows as 0x1A.
            System.out.println("Connected: " +
                "linkID=0x" + Integer.toHexString(instrument.getLinkId()).toUpperCase() + ", " + /*$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$*/
                "maxRecvSize=" + instrument.getMaxRecvSize() + ", " + /*$NON-NLS-1$ $NON-NLS-2$*/
                "abortPort=" + instrument.getAbortPort() + "."); /*$NON-NLS-1$ $NON-NLS-2$*/
            System.out.println("  Now you can type commands that will be sent to the instrument."); /*$NON-NLS-1$*/
            System.out.println("  Press <ENTER> (with empty string) to read data."); /*$NON-NLS-1$*/
            System.out.println("  Type \"exit\" to disconnect and exit.\n"); /*$NON-NLS-1$*/

            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            while (true) {
                System.out.print("command: "); /*$NON-NLS-1$*/
                final String command = in.readLine();
                // As in the plain client, any line beginning with exit closes the link and ends
                // the loop, and errors from a single command are printed without leaving the loop.
                if (command.startsWith("exit")) { /*$NON-NLS-1$*/
                    System.out.println("Disconnecting..."); /*$NON-NLS-1$*/
                    instrument.close();
                    System.out.println("Buy."); /*$NON-NLS-1$*/
                    return;
                }
                try {
                    if (command.length() > 0) {
                        System.out.println("{sending data}"); /*$NON-NLS-1$*/
                        instrument.write(command);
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

    /**
     * open starts false and is set only after the link reply passes its error check; if the check
     * fails, the constructor throws.
     */
    private final vxi11_DEVICE_CORE_Client client;
    private final Create_LinkResp link;
    private boolean open = false;

    public VxiInstrument(final InetAddress address) throws VxiException, OncRpcException, IOException {
        this(address, 0);
    }

    public VxiInstrument(final InetAddress address, final int port) throws VxiException, OncRpcException, IOException {
        this(address, port, DEFAULT_GPIB);
    }

    public VxiInstrument(final InetAddress address, final int port, final String name) throws VxiException, OncRpcException, IOException {
        // protocol 6 = TCP
        client = new vxi11_DEVICE_CORE_Client(PlainInstrument.instrumentAddress(address), port, 6);
        final Create_LinkParms params = new Create_LinkParms();
        // The device is not locked when the link is created, but lock_timeout is still sent from
        // LOCK_TIMEOUT.
        params.lockDevice = false;
        params.device = name;
        params.lock_timeout = LOCK_TIMEOUT;
        link = client.create_link_1(params);
        // create_link_1 reports device errors in its reply instead of throwing, so the reply must
        // be checked before the link is treated as open.
        VxiException.check(link.error);
        open = true;
    }

    /**
     * These getters read fields of the link reply stored by the constructor; the values stay fixed
     * for the life of the instance.
     */
    public int getLinkId() {
        return link.lid.value;
    }

    public short getAbortPort() {
        return link.abortPort;
    }

    public int getMaxRecvSize() {
        return link.maxRecvSize;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() throws VxiException, OncRpcException, IOException {
        // A second close does nothing, including after an earlier close whose destroy step failed.
        if (!open) {
            return;
        }

        try {
            // The finally block marks the instance closed and closes the RPC client even when
            // destroy_link_1 throws or returns an error code.
            VxiException.check(client.destroy_link_1(link.lid));
        } finally {
            open = false;
            client.close();
        }
    }

    public int write(final String request) throws VxiException, OncRpcException, IOException {
        // The text is converted to bytes with the platform default charset.
        return write(request.getBytes());
    }

    public int write(final byte[] request) throws VxiException, OncRpcException, IOException {
        if (request == null) {
            throw new NullPointerException();
        }

        if (!open) {
            // 6 = channel not established
            throw new VxiException(6);
        }

        final Device_WriteParms params = new Device_WriteParms();
        params.lid = link.lid;
        params.io_timeout = IO_TIMEOUT;
        params.lock_timeout = LOCK_TIMEOUT;
        // For example, the request abc is sent with flag 8, while abc followed by a newline is
        // sent with flag 0; an empty request also gets 8.
        params.flags = new Device_Flags();
        // Flag value 8 unless the data already ends with a newline
        params.flags.value =
            request.length > 0 && request[request.length - 1] == '\n'
            ? 0
            : 8;
        params.data = request;
        final Device_WriteResp response = client.device_write_1(params);
        VxiException.check(response.error);
        // Returns the byte count from the device reply, which can be smaller than request.length;
        // this method does not resend the rest.
        return response.size;
    }

    public String readString() throws VxiException, OncRpcException, IOException {
        return new String(readBytes());
    }

    public byte[] readBytes() throws VxiException, OncRpcException, IOException {
        if (!open) {
            // 6 = channel not established
            throw new VxiException(6);
        }

        final Device_ReadParms params = new Device_ReadParms();
        params.lid = link.lid;
        // The request size comes from the maxRecvSize value in the link reply stored at
        // construction.
        params.requestSize = link.maxRecvSize;
        params.io_timeout = IO_TIMEOUT;
        params.lock_timeout = LOCK_TIMEOUT;
        params.flags = new Device_Flags();
        final Device_ReadResp response = client.device_read_1(params);
        VxiException.check(response.error);
        // The reply data is returned as received; readString decodes it with the platform default
        // charset.
        return response.data;
    }
}
