/*
 * Client stub for the asynchronous VXI11 program: the constructors bind an OncRpcClientStub to a
 * host and port, and device_abort_1 sends a Device_Link and decodes a Device_Error reply through
 * the stub's client.
 */
package gov.velvetro.controls.tools.vxi11.stub;

import java.io.IOException;
import java.net.InetAddress;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcClientStub;
import org.acplt.oncrpc.OncRpcException;

/**
*  Version 1.0 of VXI11 RPC.
**/
public class vxi11_DEVICE_ASYNC_Client extends OncRpcClientStub {

  /**
   * Binds to the DEVICE_ASYNC program and version with transport fixed at 0; the next overload
   * passes the caller's transport through instead.
   */
  public vxi11_DEVICE_ASYNC_Client(InetAddress host, int port)
    throws OncRpcException, IOException {
    super(host, vxi11.DEVICE_ASYNC, vxi11.DEVICE_ASYNC_VERSION,
          0, port);
  }

  public vxi11_DEVICE_ASYNC_Client(InetAddress host, int transport, int port)
    throws OncRpcException, IOException {
    super(host, vxi11.DEVICE_ASYNC, vxi11.DEVICE_ASYNC_VERSION,
          transport, port);
  }

  public vxi11_DEVICE_ASYNC_Client(OncRpcClient client)
    throws OncRpcException, IOException {
    super(client);
  }

  /**
   * These two overloads take the program and version from the caller, so the stub can be bound to
   * a program other than DEVICE_ASYNC.
   */
  public vxi11_DEVICE_ASYNC_Client(InetAddress host, int prog, int vers, int port)
    throws OncRpcException, IOException {
    super(host, prog, vers, 0, port);
  }

  public vxi11_DEVICE_ASYNC_Client(InetAddress host, int prog, int vers,
                                   int transport, int port)
    throws OncRpcException, IOException {
    super(host, prog, vers, transport, port);
  }

  /* device_error device_abort_1(lid) */
  public Device_Error device_abort_1(Device_Link arg1)
    throws OncRpcException, IOException {
    // A new Device_Error is made for each call and filled in by client.call from the decoded
    // reply.
    Device_Error result_device_abort_1 = new Device_Error();
    client.call(vxi11.device_abort_1, vxi11.DEVICE_ASYNC_VERSION, arg1, result_device_abort_1);
    return result_device_abort_1;
  }

} // end class vxi11_DEVICE_ASYNC_Client
