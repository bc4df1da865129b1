/*
 * Holds the arguments of a device_write call: the link, the I/O and lock timeouts, the flags and
 * the bytes to send. Both codec methods handle the fields in one fixed order, with lid and flags
 * handled by their own types, so lid, flags and data must be set before xdrEncode.
 */
package gov.velvetro.controls.tools.vxi11.stub;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
*  Arguments of device_write. XDR layout of the VXI-11 protocol.
**/
public class Device_WriteParms implements XdrAble {
    public Device_Link lid;
    public int io_timeout;
    public int lock_timeout;
    /**
     * Setting bit 3 (value 8) marks this write as the end of a message, following the Device_Flags
     * layout.
     */
    public Device_Flags flags;
    public byte[] data;

    public Device_WriteParms() {
    }

    public Device_WriteParms(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        lid.xdrEncode(xdr);
        xdr.xdrEncodeInt(io_timeout);
        xdr.xdrEncodeInt(lock_timeout);
        flags.xdrEncode(xdr);
        // data is sent as a variable-length opaque, so its length is written ahead of the bytes.
        xdr.xdrEncodeDynamicOpaque(data);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        lid = new Device_Link(xdr);
        io_timeout = xdr.xdrDecodeInt();
        lock_timeout = xdr.xdrDecodeInt();
        flags = new Device_Flags(xdr);
        data = xdr.xdrDecodeDynamicOpaque();
    }

} // end class Device_WriteParms
