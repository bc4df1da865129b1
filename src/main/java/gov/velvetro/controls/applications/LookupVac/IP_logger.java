/*
 * Flags ion pumps and gauges whose logged readings drift. After asking the user for a tolerance,
 * readLogger runs one data logger job per device of type 9 or 10, in turn, each feeding its own
 * IPData consumer, and waits for it before reading the fitted slope. A flagged device gets a
 * yellow background on its fesd cell. That cell is written back into the page table at the row and
 * column given by the current sub-page and view, followed by a change event for that cell. The
 * tolerance and time window are static fields.
 */
package gov.velvetro.controls.applications.LookupVac;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.daq.util.AcnetException;

import java.awt.Color;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

class IP_logger {     

	 static Date   startime = null, finishtime  = null;
	 static float  tolerance ;

	 public static void  readLogger(LookupVac lovac, DeviceDescription pptyp[], int ntyp) {  
		 //reads the last day of logger data for each device of type 10 or 9 and
		 //highlights those whose fitted slope exceeds the tolerance in magnitude

		 String instr  = JOptionPane.showInputDialog( lovac, "Enter tolerance (float point) ");
		 // Cancelling the dialog returns null and ends the call with nothing read.
		 if (instr == null) return;

		 try {
			 tolerance =Float.valueOf (instr.trim ()).floatValue ();
			 System.out.println("tolerance = " + tolerance);
		 } 
		 catch (NumberFormatException e) {
			 System.out.println("NumberFormatException: " + e.getMessage());
		 }

		 for(short nd=0; nd<ntyp; nd++){                
			 if( (pptyp[nd].dev_type == 10) || (pptyp[nd].dev_type == 9)){
				 DaqUser user  = null;
				 DataLoggerSource source = null;

				 IPData plotConsumer = new IPData();
				 DelegatingCallbackDisposition daq_disp_plot = new DelegatingCallbackDisposition( plotConsumer );

				 DataLoggerRetrievalItem item = new DataLoggerRetrievalItem();
				 DataLoggerPlotRequest plotrequest = new DataLoggerPlotRequest( pptyp[nd].dev_name, daq_disp_plot );

				 finishtime  =  new Date();
				 // The window is the 24 hours before now: 86,400,000 ms = 24 * 3600 * 1000.
				 long start       = finishtime.getTime() - 86400000;
				 startime  = new Date(start);
				 System.out.println(finishtime.toString() +" "+startime.toString()+" "+ pptyp[nd].dev_name+" "+nd );
                                                  
				 LoggerRetrievalEvent retrievalEvent  = new LoggerRetrievalEvent(startime, finishtime, false, 0, 0, 0, -1, null);
				 // user is set to null a few lines above, so each device gets a new DaqUser.
				 if( user == null ) {
					 user = new DaqUser("LoggerTry", "dae10");
				 }
                                              
				 item.add( plotrequest );

				 // If the source can't be created, source stays null and the job below is still
				 // tried; any exception from it is caught and printed.
				 try {
					 source = new DataLoggerSource("Rcyclr");
				 } catch (AcnetException ex) {
					 System.out.println("Data Logger Source name is invalid " + ex);
				 }

				 try {                                  
					 DaqJob thePlotJob     = new DaqJob( source, daq_disp_plot, item, retrievalEvent, user, new DaqJobControl() );
					 thePlotJob.start();
					 // waitForCompletion blocks, so devices are read one after another and
					 // getFitCoeff below is only read after the job has finished.
					 thePlotJob.waitForCompletion();
					 thePlotJob.stop();
				 } catch (Exception ex) {
					 System.out.println("User job stop exception" + ex);
				 }

				 // Compared by magnitude: a slope of -0.3 with tolerance 0.2 is flagged. After a
				 // failed retrieval the coefficient is still 0 and never exceeds a non-negative
				 // tolerance.
				 if( Fit_poly.fabsf(plotConsumer.getFitCoeff())>tolerance){
					 int j = PageType.lineIndex[ LookupVac.vp.sub_page];
					 short ccc = (short)pptyp[nd].colf[j];
					 // Positions come from the device's entries for the current sub-page; line is
					 // 1-based and becomes a 0-based row, and a device with no column or line
					 // there is skipped.
					 int rrr =  pptyp[nd].line[j]-1;
					 if ((ccc <=0) || (rrr <0)) continue;
					 // Column numbers are mapped through cpp_java for the current view before
					 // being used in the table.
					 ccc=ConvColumns.cpp_java[LookupVac.vp.view][ccc];
                                                  
					 pptyp[nd].fesd.setBackground(Color.yellow);
					 lovac.pageTable.setValueAt(pptyp[nd].fesd,rrr,ccc);              
                    
					 // The event covers the single row rrr and column ccc, so only that cell is
					 // reported as changed.
					 TableModelEvent tme = new TableModelEvent(LookupVac.vp.actm, rrr, rrr, ccc );
					 lovac.pageTable.tableChanged(tme);
				 }
			 }
		 }                        
	 }
}
