/*
 * RMI socket factory that binds every client and server socket it creates to one fixed local
 * address, so RMI traffic goes through the chosen interface.
 */
package gov.velvetro.controls.daq.acquire;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

class LocallyBoundSocketFactory extends RMISocketFactory implements Serializable
{
    private static final long    serialVersionUID = 1;

    private final InetAddress localAddress;
    
    LocallyBoundSocketFactory(InetAddress localAddress)
    {
        if (localAddress == null) throw new NullPointerException();
        this.localAddress = localAddress;
    }
 
    @Override
    public Socket
    createSocket(String host, int port) throws IOException
    {
        Socket socket = new Socket();
        // Port 0 lets the system pick any free local port; only the address is fixed.
        socket.bind(new InetSocketAddress(localAddress, 0));
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }
 
    @Override
    public ServerSocket
    createServerSocket(int port) throws IOException
    {
        // 50 is the backlog of pending connections, and the listener accepts only on localAddress.
        return new ServerSocket(port, 50, localAddress);
    }
}
