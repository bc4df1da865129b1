/*
 * Gives typed calls for four DEVICE_CORE procedures over an ONC RPC client: create_link,
 * device_write, device_read and destroy_link. Each call creates an empty reply object and has
 * client.call encode the argument and decode the reply into that object, then returns it. The
 * reply is not inspected here, so any error code it carries is left for the caller to check. The
 * constructors choose the host, program, version, port and protocol, and the procedure methods
 * assume the inherited client is ready.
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
public class vxi11_DEVICE_CORE_Client extends OncRpcClientStub {

  /**
   * These two constructors fix the program to DEVICE_CORE, while the ones taking prog and vers
   * accept any program number. A port of 0 asks the portmapper; protocol is an
   * OncRpcProtocols value (6 = TCP, 17 = UDP).
   */
  public vxi11_DEVICE_CORE_Client(InetAddress host, int protocol)
    throws OncRpcException, IOException {
    super(host, vxi11.DEVICE_CORE, vxi11.DEVICE_CORE_VERSION,
          0, protocol);
  }

  public vxi11_DEVICE_CORE_Client(InetAddress host, int port, int protocol)
    throws OncRpcException, IOException {
    super(host, vxi11.DEVICE_CORE, vxi11.DEVICE_CORE_VERSION,
          port, protocol);
  }

  /**
   * Wraps an existing OncRpcClient, so its program, version and transport are whatever that client
   * was built with.
   */
  public vxi11_DEVICE_CORE_Client(OncRpcClient client)
    throws OncRpcException, IOException {
    super(client);
  }

  public vxi11_DEVICE_CORE_Client(InetAddress host, int prog, int vers, int protocol)
    throws OncRpcException, IOException {
    super(host, prog, vers, 0, protocol);
  }

  public vxi11_DEVICE_CORE_Client(InetAddress host, int prog, int vers,
                                  int port, int protocol)
    throws OncRpcException, IOException {
    super(host, prog, vers, port, protocol);
  }

  /* create_linkresp create_link_1(create_linkparms) */
  public Create_LinkResp create_link_1(Create_LinkParms arg1)
    throws OncRpcException, IOException {
    // A new reply object is made on every call, so results already handed to a caller are never
    // overwritten by a later call.
    Create_LinkResp result_create_link_1 = new Create_LinkResp();
    // client.call sends arg1 and fills the reply in place. If the call fails it throws, and no
    // reply is returned.
    client.call(vxi11.create_link_1, vxi11.DEVICE_CORE_VERSION, arg1, result_create_link_1);
    return result_create_link_1;
  }

  /* device_writeresp device_write_1(device_writeparms) */
  public Device_WriteResp device_write_1(Device_WriteParms arg1)
    throws OncRpcException, IOException {
    Device_WriteResp result_device_write_1 = new Device_WriteResp();
    // Same pattern as create_link_1, with the device_write procedure number and reply type.
    client.call(vxi11.device_write_1, vxi11.DEVICE_CORE_VERSION, arg1, result_device_write_1);
    return result_device_write_1;
  }

  /* device_readresp device_read_1(device_readparms) */
  public Device_ReadResp device_read_1(Device_ReadParms arg1)
    throws OncRpcException, IOException {
    Device_ReadResp result_device_read_1 = new Device_ReadResp();
    // Same pattern again; a single call returns what the device sent in one reply, with reason
    // telling why it stopped.
    client.call(vxi11.device_read_1, vxi11.DEVICE_CORE_VERSION, arg1, result_device_read_1);
    return result_device_read_1;
  }

  /* device_error destroy_link_1(device_link) */
  public Device_Error destroy_link_1(Device_Link arg1)
    throws OncRpcException, IOException {
    Device_Error result_destroy_link_1 = new Device_Error();
    // destroy_link takes the bare Device_Link rather than a parms wrapper, and its reply carries
    // only an error code.
    client.call(vxi11.destroy_link_1, vxi11.DEVICE_CORE_VERSION, arg1, result_destroy_link_1);
    return result_destroy_link_1;
  }

} // end class vxi11_DEVICE_CORE_Client
