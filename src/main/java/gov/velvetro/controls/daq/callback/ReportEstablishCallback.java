/*
 * Bridges remote report delivery to a local ReportCallback. The constructor exports the object
 * over RMI, each ReportRMI method counts the call and forwards it, and callbackFinish unexports
 * the object. Static counters shared by all instances record how many objects were built, how many
 * exports and unexports failed, and how many reports of each kind arrived. reportStatistics prints
 * these counters and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.callback;

import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

public class ReportEstablishCallback implements ReportRMI, 
                 CallbackFinish, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The counters are statics, so they belong to this JVM and are never written out with a
	 * serialized instance.
	 */
	private transient static int numEstablishCallback=0;
    private transient static int numEstablishCallbackException=0;
    private transient static int numCallbackFinish=0;
    private transient static int numCallbackFinishException=0;
    private transient static int numInitialReport=0;
    private transient static int numUpdateReport=0;
    private transient static int numTroubleReport=0;
    private transient static int numFinalReport=0;
    private transient static int numReportStatistics=0;
    private transient static Date lastClearedStatistics=null;
    /**
     * Because this field is transient, the callback stays with the local exported instance and is
     * not written out if the object is serialized.
     */
    private transient ReportCallback userReport;
    
	/*
	 * @param report - the user callback that receives the reports.
	 * This constructor exports this object as a ReportRMI so the
	 * server can deliver reports, which are forwarded to the
	 * given callback.
	 */
	  public ReportEstablishCallback(ReportCallback report) 
	    {
	    	// The count rises before the export, so a failed export is counted both here and in
	    	// numEstablishCallbackException.
	    	numEstablishCallback++;
	        userReport=report;  
	    	
	        try
	        {
	    		UnicastRemoteObject.exportObject(this,0);
	    	}
	        catch(Exception e)
	        {
	        	// On failure the object is still built and holds the callback, but it is not
	        	// exported for remote calls.
	        	numEstablishCallbackException++;
	        	System.out.println("Cannot export ReportEstablishCallback " + e);
	        }
	    }

	    // CallbackFinish
	    public void callbackFinish()
	    {
	    	numCallbackFinish++;
	    	try
	    	{
	    		// Passing true unexports the object even while remote calls are pending or in
	    		// progress.
	    		UnicastRemoteObject.unexportObject(this,true);
	    	}
	        catch(Exception e)
	        {
	        	numCallbackFinishException++;
	        	System.out.println("Cannot unexport ReportEstablishCallback " + e);
	        }
	    }
	
	    public void ping() {/* do nothing */}
	    
	    // ReportRMI implementation
	    public void initialReport(String initialReport,Date timeStamp)
	    {
	    	++numInitialReport;
	    	// The report is counted before it is forwarded, so it still counts if the user method
	    	// throws.
	    	userReport.initialReport(initialReport, timeStamp);  // forward to user method
	    }
	    
	    public void updateReport(String updateReport, Date timeStamp)
	    {
	    	++numUpdateReport;
	    	userReport.updateReport(updateReport, timeStamp); // forward to user method
	    }
	    
	    public void troubleReport(String troubleReport, Date timeStamp)
	    {
	    	++numTroubleReport;
	    	userReport.troubleReport(troubleReport, timeStamp); // forward to user method
	    }
	    
	    public void finalReport(String finalReport, Date timeStamp)
	    {
	    	++numFinalReport;
	    	userReport.finalReport(finalReport, timeStamp); // forward to user method
	    }
	    
	    /**
	     * Increments its own counter first, so the very first call already shows
	     * numReportStatistics: 1.
	     */
	    public static String reportStatistics(){
	    	++numReportStatistics;
	    	StringBuffer buffer=new StringBuffer();
	    	buffer.append("\r\nReportEstablishCallback:");
	    	// Each counter is printed only when it is non-zero. After clearStatistics with no
	    	// further activity, the output holds just the heading, the clear time and
	    	// numReportStatistics.
	    	if(numEstablishCallback!=0){
	    		buffer.append("\r\n\tnumEstablishCallback: " + numEstablishCallback);
	    	}
	    	if(numEstablishCallbackException!=0){
	    		buffer.append("\r\n\tnumEstablishCallbackException: " + numEstablishCallbackException);
	    	}
	    	if(numCallbackFinish!=0){
	    		buffer.append("\r\n\tnumCallbackFinish: " + numCallbackFinish);
	    	}
	    	if(numCallbackFinishException!=0){
	    		buffer.append("\r\n\tnumCallbackFinishException: " + numCallbackFinishException);
	    	}
	    	if(numInitialReport!=0){
	    		buffer.append("\r\n\tnumInitialReport: " + numInitialReport);
	    	}
	    	if(numUpdateReport!=0){
	    		buffer.append("\r\n\tnumUpdateReport: " + numUpdateReport);
	    	}
	    	if(numTroubleReport!=0){
	    		buffer.append("\r\n\tnumTroubleReport: " + numTroubleReport);
	    	}
	    	if(numFinalReport!=0){
	    		buffer.append("\r\n\tnumFinalReport: " + numFinalReport);
	    	}
	    	if(lastClearedStatistics!=null){
	    		buffer.append("\r\n\tlastClearedStatistics: "+ lastClearedStatistics);
	    	}
	    	if(numReportStatistics!=0){
	    		buffer.append("\r\n\tnumReportStatistics: "+ numReportStatistics);
	    	}
	    	buffer.append("\r\n");
	    	return buffer.toString();
	    }
	    /**
	     * numReportStatistics is not reset here, so it keeps counting calls across clears.
	     */
	    public static void clearStatistics(){    	
	    	lastClearedStatistics = new Date();
	    	numEstablishCallback=0;
	    	numEstablishCallbackException=0;
	    	numCallbackFinish=0;
	    	numCallbackFinishException=0;
	    	numInitialReport=0;
	    	numUpdateReport=0;
	    	numTroubleReport=0;
	    	numFinalReport=0;
	    }
	}
