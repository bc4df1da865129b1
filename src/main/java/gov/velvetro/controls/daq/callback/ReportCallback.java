/*
 * Receives four kinds of text report, each with a timestamp. ReportEstablishCallback forwards its
 * remote calls to these methods one for one.
 */
package gov.velvetro.controls.daq.callback;

import java.util.Date;

public interface ReportCallback extends DaqDataCallback
{
	public void initialReport(String initialReport, Date timeStamp);
	
	public void updateReport(String updateReport, Date timeStamp);
	
	public void troubleReport(String troubleReport, Date timeStamp);
	
	public void finalReport(String finalReport, Date timeStamp);
	
}
