/*
 * A data client that acquires nothing: init marks it ready and not writable, starting and stopping
 * jobs only logs the consumer's page name, the start returns a null job handle, and setData
 * discards writes.
 */
package gov.velvetro.controls.applications.jpp.acquire;

public class NullDataClient extends AbstractDataClient {
    
	public NullDataClient() {
		super();
	}
	
	public void init(){
		super.init();
	    setReady(true);
	    notifyIsWritable(false);
	}

    Object  startJob(DataConsumer consumer) {
        log.fine("Start reading job: " + consumer.getPageName());
        return null;
    }

    void stopJob(DataConsumer consumer, Object job) {
        log.fine("Stop reading job: " + consumer.getPageName());
    }
    
    public void setData(DataConsumer consumer, DataTag tag, Object data) throws Exception {
    }

    public String toString(){
        return "Null data client";
    }
}
