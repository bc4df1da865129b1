/*
 * Runs a reading job locally: the factory creates a worker for the client's data request, and init
 * subscribes this proxy so worker data reaches the client job.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Properties;

class LocalReadingJobProxy extends LocalJobProxy<ClientReadingJob> {
    
    private final ReadingJob worker;
    
    
    LocalReadingJobProxy(ClientReadingJob delegate, JobFactory factory, JobContext context)
    throws JobException {
        super(delegate);
        worker = factory.createReadingJob(delegate.getDataRequest(), context);
        assert worker != null;
    }
    

    @Override
    protected void init(Properties props) {
        worker.addDataCallback(this);
    }
    
    
    @Override
    public void sendData(String deviceName, DAQData.Reply data) { }
    
    
    @Override
    public boolean isDisposed() { return worker.isDisposed(); }
    
    
    @Override
    public void dispose() {
        // Unsubscribes before disposing so no callback reaches the client after disposal starts.
        worker.removeDataCallback(this);
        worker.dispose();
    }
    
}
