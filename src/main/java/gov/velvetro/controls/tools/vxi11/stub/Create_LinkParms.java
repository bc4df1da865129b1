/*
 * Holds the four arguments of a create_link call and moves them to and from an XDR stream through
 * the XdrAble methods. xdrEncode writes clientId, lockDevice, lock_timeout and device in that
 * order, and xdrDecode reads them back in the same order, so the two sequences must always change
 * together.
 */
package gov.velvetro.controls.tools.vxi11.stub;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
*  Arguments of create_link. XDR layout of the VXI-11 protocol.
**/
public class Create_LinkParms implements XdrAble {
    public int clientId;
    public boolean lockDevice;
    public int lock_timeout;
    public String device;

    public Create_LinkParms() {
    }

    public Create_LinkParms(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        // Fills every field from the stream, so an instance built this way needs no further setup
        // before it is used.
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        xdr.xdrEncodeInt(clientId);
        xdr.xdrEncodeBoolean(lockDevice);
        xdr.xdrEncodeInt(lock_timeout);
        xdr.xdrEncodeString(device);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        clientId = xdr.xdrDecodeInt();
        lockDevice = xdr.xdrDecodeBoolean();
        lock_timeout = xdr.xdrDecodeInt();
        device = xdr.xdrDecodeString();
    }

} // end class Create_LinkParms
