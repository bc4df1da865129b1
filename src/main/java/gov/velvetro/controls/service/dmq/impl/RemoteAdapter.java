package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.ConnectionListener;
import gov.velvetro.controls.service.dmq.Disposable;

/**
 * The server adapter interface.
 * 
 * @param <C> the message broker connection type
 *
 */
public interface RemoteAdapter<C> extends Disposable
{
    /**
     * Returns this adapter's owner realm name.
     * @return this adapter's realm name if applicable
     */ 
    String getRealm();

    /**
     * Performs the actual remote server connection based on the specific
     * adapter implementation.
     */
    void connect();

    /**
     * Returns the remote client connection context.
     * 
     * @return the server connection context object
     */
    C getConnection();

    /**
     * Reports if this adapter is in "connected" state.
     * 
     * @return {@code true} if this adapter is connected
     */
    boolean isConnected();
    
    /**
     * Adds a new connection listener for this adapter.
     * 
     * @param listener a non-{@code null} connection listener implementation
     */
    void addConnectionListener(ConnectionListener listener);

    /**
     * Removes an existing connection listener.
     * 
     * @param listener a non-{@code null} connection listener implementation
     */
    void removeConnectionListener(ConnectionListener listener);
}
