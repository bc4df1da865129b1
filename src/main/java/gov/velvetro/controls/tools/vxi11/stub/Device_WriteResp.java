/*
 * Holds a device_write reply: the error code and the count in size. xdrDecode builds a new
 * Device_ErrorCode and then reads size, matching the order in which xdrEncode writes them.
 */
package gov.velvetro.controls.tools.vxi11.stub;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
*  Reply of device_write. XDR layout of the VXI-11 protocol.
**/
public class Device_WriteResp implements XdrAble {
    public Device_ErrorCode error;
    public int size;

    public Device_WriteResp() {
    }

    public Device_WriteResp(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        // error is dereferenced here, so it must be set before xdrEncode is called.
        error.xdrEncode(xdr);
        xdr.xdrEncodeInt(size);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        error = new Device_ErrorCode(xdr);
        size = xdr.xdrDecodeInt();
    }

} // end class Device_WriteResp
