/*
 * Runs a setting job locally: the factory builds a worker for the client's request, and data sent
 * through the proxy is applied by the worker and echoed back to the client.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Properties;

class LocalSettingJobProxy extends LocalJobProxy<ClientSettingJob> {
    
    private final SettingJob worker;
    
    
    LocalSettingJobProxy(ClientSettingJob delegate, JobFactory factory, JobContext context)
    throws JobException {
        super(delegate);
        worker = factory.createSettingJob(delegate.getDataRequest(), context);
        assert worker != null;
    }
    
    
    @Override
    protected void init(Properties props) {
        worker.addDataCallback(this);
    }
    
    
    @Override
    public void sendData(String deviceName, DAQData.Reply data) throws JobException {
        // If setData throws JobException, the echo below is skipped and the client sees no data
        // change.
        worker.setData(deviceName, data);
        // Echoes the sent value to the client job as if the worker had reported it.
        dataChanged(deviceName, data);
    }
    
    
    @Override
    public boolean isDisposed() { return worker.isDisposed(); }
    
    
    @Override
    public void dispose() {
        worker.removeDataCallback(this);
        // Callback removed first so the disposing worker cannot call back into the client.
        worker.dispose();
    }
    
}
