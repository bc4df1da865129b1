/*
 * Holds a device_read reply: the error code, the reason bits and the bytes read. Decoding fills
 * the fields in the order they are encoded. It builds a new Device_ErrorCode and takes data as a
 * variable-length opaque, whose length travels with it on the wire.
 */
package gov.velvetro.controls.tools.vxi11.stub;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
*  Reply of device_read; reason bits: 1 requested count, 2 term char, 4 end. XDR layout of the VXI-11 protocol.
**/
public class Device_ReadResp implements XdrAble {
    public Device_ErrorCode error;
    /**
     * reason is a bit set; a value of 6, for example, means both the term char bit (2) and the end
     * bit (4) are set.
     */
    public int reason;
    public byte[] data;

    public Device_ReadResp() {
    }

    public Device_ReadResp(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        error.xdrEncode(xdr);
        xdr.xdrEncodeInt(reason);
        xdr.xdrEncodeDynamicOpaque(data);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        error = new Device_ErrorCode(xdr);
        reason = xdr.xdrDecodeInt();
        data = xdr.xdrDecodeDynamicOpaque();
    }

} // end class Device_ReadResp
