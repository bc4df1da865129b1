/*
 * Client stub for the VXI11 interrupt program: constructors bind an OncRpcClientStub to a host and
 * port, and device_intr_srq_1 sends Device_SrqParms in a call whose reply carries no data.
 */
package gov.velvetro.controls.tools.vxi11.stub;

import java.io.IOException;
import java.net.InetAddress;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcClientStub;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrVoid;

/**
*  Version 1.0 of VXI11 RPC.
**/
public class vxi11_DEVICE_INTR_Client extends OncRpcClientStub {

  /**
   * Binds to DEVICE_INTR at version 1 with transport fixed at 0; the next overload passes the
   * caller's transport through instead.
   */
  public vxi11_DEVICE_INTR_Client(InetAddress host, int port)
    throws OncRpcException, IOException {
    super(host, vxi11.DEVICE_INTR, vxi11.DEVICE_INTR_VERSION,
          0, port);
  }

  public vxi11_DEVICE_INTR_Client(InetAddress host, int transport, int port)
    throws OncRpcException, IOException {
    super(host, vxi11.DEVICE_INTR, vxi11.DEVICE_INTR_VERSION,
          transport, port);
  }

  public vxi11_DEVICE_INTR_Client(OncRpcClient client)
    throws OncRpcException, IOException {
    super(client);
  }

  /**
   * These overloads take the program and version from the caller instead of the DEVICE_INTR
   * constants.
   */
  public vxi11_DEVICE_INTR_Client(InetAddress host, int prog, int vers, int port)
    throws OncRpcException, IOException {
    super(host, prog, vers, 0, port);
  }

  public vxi11_DEVICE_INTR_Client(InetAddress host, int prog, int vers,
                                   int transport, int port)
    throws OncRpcException, IOException {
    super(host, prog, vers, transport, port);
  }

  /* void device_intr_srq_1(handle) */
  public void device_intr_srq_1(Device_SrqParms arg1)
    throws OncRpcException, IOException {
    // The shared XDR_VOID instance serves as the result because this procedure returns nothing to
    // decode.
    XdrVoid result_device_intr_srq_1 = XdrVoid.XDR_VOID;
    client.call(vxi11.device_intr_srq_1, vxi11.DEVICE_INTR_VERSION, arg1, result_device_intr_srq_1);
    return;
  }

} // end class vxi11_DEVICE_INTR_Client
