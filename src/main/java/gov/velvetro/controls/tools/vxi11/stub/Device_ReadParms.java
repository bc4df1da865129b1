/*
 * Holds the arguments of a device_read call: the link, how many bytes to ask for, two timeouts,
 * the flags and a terminating character. xdrEncode and xdrDecode handle the fields in the same
 * order. lid and flags are written and read by their own types, so both must be set before
 * encoding.
 */
package gov.velvetro.controls.tools.vxi11.stub;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
*  Arguments of device_read. XDR layout of the VXI-11 protocol.
**/
public class Device_ReadParms implements XdrAble {
    public Device_Link lid;
    public int requestSize;
    public int io_timeout;
    public int lock_timeout;
    /**
     * Bit 7 (value 128) of this field marks termChar as active, following the Device_Flags layout.
     */
    public Device_Flags flags;
    public byte termChar;

    public Device_ReadParms() {
    }

    public Device_ReadParms(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        lid.xdrEncode(xdr);
        xdr.xdrEncodeInt(requestSize);
        xdr.xdrEncodeInt(io_timeout);
        xdr.xdrEncodeInt(lock_timeout);
        flags.xdrEncode(xdr);
        // termChar goes through the byte codec as a single value, not as an opaque array.
        xdr.xdrEncodeByte(termChar);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        lid = new Device_Link(xdr);
        requestSize = xdr.xdrDecodeInt();
        io_timeout = xdr.xdrDecodeInt();
        lock_timeout = xdr.xdrDecodeInt();
        flags = new Device_Flags(xdr);
        termChar = xdr.xdrDecodeByte();
    }

} // end class Device_ReadParms
