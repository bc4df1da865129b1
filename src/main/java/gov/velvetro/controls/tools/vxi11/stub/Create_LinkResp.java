/*
 * Holds the create_link reply: an error code, the link id, an abort port and a maximum receive
 * size. Encoding and decoding walk the fields in the same order, and error and lid are handled by
 * their own XdrAble types, so both must be non-null before xdrEncode runs.
 */
package gov.velvetro.controls.tools.vxi11.stub;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
*  Reply of create_link. XDR layout of the VXI-11 protocol.
**/
public class Create_LinkResp implements XdrAble {
    public Device_ErrorCode error;
    public Device_Link lid;
    public short abortPort;
    public int maxRecvSize;

    public Create_LinkResp() {
    }

    public Create_LinkResp(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        error.xdrEncode(xdr);
        lid.xdrEncode(xdr);
        xdr.xdrEncodeShort(abortPort);
        xdr.xdrEncodeInt(maxRecvSize);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        // Each decode builds fresh Device_ErrorCode and Device_Link objects rather than filling
        // existing ones.
        error = new Device_ErrorCode(xdr);
        lid = new Device_Link(xdr);
        // abortPort is a Java short, so a port above 32767 shows up negative in this field; for
        // example, 40000 is held as -25536.
        abortPort = xdr.xdrDecodeShort();
        maxRecvSize = xdr.xdrDecodeInt();
    }

} // end class Create_LinkResp
