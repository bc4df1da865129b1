package gov.velvetro.controls.applications.PXIEWireScan;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;

/**
 * Callback for device readings.
 * Updates the hashtable of DAQDataPoint keyed by device name.
 */
public class DMQDeviceReadingCallback  extends TimedNumberCallback
{
    boolean first=true;
    Hashtable  <String, DAQDataPoint> scanReadings;
    ApplicationMessageWindow messageWindow;
    
    int nameParseSeparator='@';//char used to separate device name in data request after which is text

//***********************************************************************************************    
    
    DMQDeviceReadingCallback(Hashtable <String, DAQDataPoint> scanData)
    {
        super();
        
	 this.scanReadings=scanData;
	 
	messageWindow=ApplicationMessageWindow.getApplicationMessageWindow();
    }
    
//*******************************************************************************
    
    @Override
    public void dataChanged(String request, TimedNumber newData)
    {
        if (request == null) return;
        
        double value = 0; 
        int icode = 0;
        Date now =new Date();
	long timestamp = now.getTime();
	
	//*************************************************************
	//test
	
	if (request.trim().startsWith("FAKE"))
	{//fake data
	  String key = request.trim();  
	  
	  double xvalue = newData.doubleValue();
	
	  timestamp = newData.getTime();
		   
	  icode=0;
	
	// Find the container , may be new or may be an update
	long count;
	synchronized ( scanReadings)
        {
	    DAQDataPoint currentData =  scanReadings.get(key);
	    if (currentData == null)
            {
	      count = 0;
	    } else
            {
	      count = currentData.count;
	      if (count == (Long.MAX_VALUE)) count = 0;//max value of long
	    }
	    
	    count++;
	    
	    scanReadings.remove(key);
	    scanReadings.put(key, new DAQDataPoint (icode, xvalue, timestamp, count));
	}	   	   
	return;
       }
	//end test
	//***************************************************************************
	
	
	int ip = request.indexOf (nameParseSeparator);
        
	if (ip < 0)
        {//separator not found
	    messageWindow.severe("Bad Data Request on data read callback", Color.red);
            messageWindow.severe("    "+request, Color.red);
            return;
	}
	
	String name = request.substring(0, ip);//device name
	
	String key=name.trim();
	
	if (newData instanceof TimedError )
        {//error returned in place of data
	    TimedError errorData = (TimedError)newData;
	    int ierror = errorData.getErrorNumber();
	    int facCode = errorData. getFacilityCode();
		   
	    if(!first ||(!((facCode == 72)&& (ierror == 1))))
            {// Facility Code 72 Error Number 1 is not reported on the first reading
		messageWindow.severe ("Error on Reading "+name+"  "+
                        facCode+" "+ierror, Color.red);
                
		messageWindow.severe ("       "+errorData.getMessage(), Color.red);
	   }
	   
	    first=false;
	    
	    icode=AcnetError.facilityErrorToErrorCode (facCode, ierror);
	    
	    timestamp = newData.getTime();
	    
	    // Find the container , may be new or may be an update
		   
	    long count;
		   
	    synchronized ( scanReadings)
            {
	    	DAQDataPoint currentData =  scanReadings.get (key);
			  
	    	if (currentData == null)
                {
	    	    count = 0;
	    	} else 
                {
	    	    count = currentData.count;
	    	    if (count == (Long.MAX_VALUE)) count = 0;//max value of long
	    	}
			    
		count++;
			    
		scanReadings.remove (key);
		scanReadings.put (key, new DAQDataPoint (icode, 0., timestamp, count));
	    }	   
	} else
        {//perfect data, just in case	      
	    if (newData == null)
            {
                messageWindow.severe("bad data returned for device "+key, 
                    Color.red);
                System.out.println("bad data for request " + request);
                return;
            }
	    
	    value = newData.doubleValue();
		   
	    timestamp = newData.getTime();
		   
	    icode=0;
	    	
	    // Find the container , may be new or may be an update
		   
	    long count;
		   
	    synchronized ( scanReadings)
            {
	    	DAQDataPoint currentData =  scanReadings.get (key);
			  
	    	if (currentData == null)
                {
	    	    count = 0;
	    	} else
                {
	    	    count = currentData.count;
	    	    if (count == (Long.MAX_VALUE)) count = 0;//max value of long
	    	}
			    
		count++;
			    
		scanReadings.remove (key);
		scanReadings.put (key, new DAQDataPoint (icode, value, timestamp, count));
	    }	   
	} 
    }//end dataChanged  
  }
