/*
 * Base of the in-process proxies: holds the client job and forwards each data callback from the
 * local worker to it through fireDataChanged.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Properties;

abstract class LocalJobProxy<J extends ClientJob> implements JobProxy, DataCallback {
    
    
    private final J delegate;
    
    
    LocalJobProxy(J delegate) {
        assert delegate != null;
        this.delegate = delegate;
    }
    
    
    protected abstract void init(Properties props);
    
    
    @Override
    public void sendHeartbeat() { }
    
    
    @Override
    public void dataChanged(String deviceName, DAQData.Reply data) {
        delegate.fireDataChanged(deviceName, data);
    }
    
    
    @Override
    public abstract boolean isDisposed();

    @Override
    public abstract void dispose();
    
}
