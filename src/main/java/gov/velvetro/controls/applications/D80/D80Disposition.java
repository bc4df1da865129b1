/*
 * Receives data-acquisition callbacks for one device property (readings, settings, setting
 * completions, analog alarm blocks, digital alarm blocks and basic status) and writes formatted
 * results into whichever D80 view it was built for: the D80MainWindow panes or the
 * D80MainWindow_Bean sub-beans. Each handler first branches on status. Zero means success, and the
 * payload is turned into display strings, mostly upper-case hex padded with leading zeros. Any
 * other value becomes an error message with the status in hex and the AcnetError text. Errors go
 * to the window's message area, newest first, or to HtmlFrame in blue. The two view fields are the
 * only state, and each handler picks its output targets by testing them.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.applications.D80.beans.D80MainWindow_Bean;
import gov.velvetro.controls.applications.D80.beans.HtmlFrame;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;

/*
** Description:
**	This class is supplied to Data Utility method calls as
**	an object to process data and status from a Daq object
**	in which the D80 application has an interest.
*/

public class D80Disposition implements ReadingCallback,
				       SettingCallback,
				       AnalogAlarmCallback,
				       DigitalAlarmCallback, 
				       DigitalStatusCallback
				       												
{
   
    /**
     * The no-argument constructor leaves both view fields null (outputFrame by its initializer,
     * mainBean by default), so the null-checked updates do nothing until setOutputFrame supplies a
     * window.
     */
    public D80Disposition()	{}
    
   
    
   /* 
   *	Constructor for the D80MainWindow view
   */
    public D80Disposition(D80MainWindow window)
    {
        
      // Binding the window and clearing mainBean keeps one view active, so the handlers write only
      // to the window's panes and tables.
      outputFrame  = window;
      mainBean = null;
     
     }
   /* 
   *	Constructor for the D80MainWindow_Bean view
   */
     public D80Disposition(D80MainWindow_Bean window)
    {
     
      // The mirror of the window constructor: only the bean view is set, so every update goes
      // through the bean's sub-beans and HtmlFrame.
      mainBean = window;
      outputFrame = null;
      
      }  
      
    public void settingComplete(WhatDaq whatDaq, int taskId, int status, java.util.Date timestamp,
				CollectionContext userData)
    {
        // Only a nonzero status is acted on; a successful setting completion leaves both views
        // untouched.
        if( status != 0 )
        {
            

            System.out.println("settingComplete error " + status );
            // Masking with 0xffff keeps the low 16 bits, so a status of -1 prints as ffff rather
            // than ffffffff; the hex digits stay lower case in this message only.
            String errorTxt = "Setting complete error Err_0x" + Integer.toHexString( status&0xffff ) + 
                              ", error text: " + AcnetError.getText( status );
           // The new message goes above the existing text, which is trimmed first, so the area
           // reads newest first and trailing blank lines do not build up.
           if(outputFrame != null)	      
               
            outputFrame.msgTextArea.setText( errorTxt + "\n" +
                                             outputFrame.msgTextArea.getText().trim() );
           
           // The bean view has no text area, so the message is sent to HtmlFrame with the colour
           // #0000ff.
           if(mainBean != null)
                                         				     
            	     HtmlFrame.setColorErrorMsg(errorTxt,"#0000ff");
        }
    }
    
          /*
   * Interface ReadingCallback
   */
    public void reading( WhatDaq daq,
			int taskId,
			int status,
			java.util.Date timestamp,
			CollectionContext userData,
			double value )
    {
    	 // These defaults stand if the raw conversion below throws: hex_value stays empty, yet the
    	 // scaled value is still shown with its units.
    	 int ivalue=0;
    	 String hex_value="";
    	 
      if( status == 0 )
      {
          try
	      {
	  	      // The scaled value is turned back into an int through the property's ReadSetScaling.
	  	      // A scaling of another type throws ClassCastException, which the catch below prints.
	  	      ivalue = ((( ReadSetScaling ) daq.getScaling()).pdcuud(value));
	  	      String str = "00000000";
         	  // A length of 2 keeps the low 16 bits and a length of 1 the low 8, so a negative int
         	  // does not show as eight F digits: -2 with length 2 becomes 0xFFFE and prints as
         	  // 0000FFFE. Any other length keeps all 32 bits.
         	  int length=daq.getDefaultLength();
         	  
         	  if(length == 2)
         	  {
         	   	   ivalue = ivalue & 0xffff;
         		}
         	 else if(length== 1)
         	 {
         	     ivalue = ivalue & 0xff;
         	 }
         	 
         	  hex_value = Integer.toHexString(ivalue);
         	  hex_value=hex_value.toUpperCase();
		      // Left-pads to eight digits by taking the part of the zero string that the hex text
		      // does not cover. "1A3" has length 3, so substring(3) gives "00000" and the result
		      // is "000001A3". An eight-digit value gets an empty prefix.
		      hex_value = str.substring(hex_value.length())+hex_value;
	       
	      }
	     catch (Exception e2)
	    {
		     e2.printStackTrace();
		 }
	      // The reading pane and the summary pane both show the scaled value with units; only the
	      // reading pane also shows the raw hex.
	      if(outputFrame != null)
	      {  
              outputFrame.readingPane.reUnitsTf.setText( value + " " + daq.getUnitsString( emptyUnits ) );
              outputFrame.summaryPane.readingTf.setText( value + " " + daq.getUnitsString( emptyUnits ) );
             outputFrame.readingPane.rawReadingTf.setText( hex_value );
	     
	     }
	     if(mainBean != null)
	     {	     
	     mainBean.readBean.setUnits( value + " " + daq.getUnitsString( emptyUnits ) );
	     mainBean.summaryBean.setReading( value + " " + daq.getUnitsString( emptyUnits ) );
	     mainBean.readBean.setRawReading(hex_value);
	     
	      }
          
       } 
       else
         {
           // A failed reading is logged to standard output with the device name and the masked
           // status, then reported to the active view.
           System.out.println( "D80dispositon_Reading " + daq.getNameString() + " Err_0X" + Integer.toHexString( status&0xffff ) );
           System.out.println("error text == " +AcnetError.getText(status));
           // Unlike settingComplete, this message upper-cases the hex digits.
           String readErrTxt = "Property reading error Err_0x" +
                      Integer.toHexString( status&0xffff ).toUpperCase() + ", error text: " +
		      AcnetError.getText(  status );
           if(outputFrame != null)
           { 
	              outputFrame.msgTextArea.setText( readErrTxt + "\n" +
		               outputFrame.msgTextArea.getText().trim() );
           }
           if(mainBean != null)
           {			    
               HtmlFrame.setColorErrorMsg(readErrTxt,"#0000ff");
           }
        }
    }
    
         

    /**
     * Mirrors reading() for the setting property, except that DeviceToolManager.roundTo rounds the
     * scaled value to four places before display. The byte masks are tested in the opposite order,
     * which gives the same result.
     */
    public void setting( WhatDaq daq,
			int taskId,
			int status,
			java.util.Date timestamp,
			CollectionContext userData,
			double value )
    {
    	 int ivalue=0;
    	 String hex_value="";
      // On success, this branch fills the setting pane and the summary, raw hex included. On
      // failure, the else branch reports the error and also starts the raw setting job.
      if( status == 0 )
      {
       try
	      {
	  	      // This conversion, the masking by default length and the eight-digit padding work as
	  	      // in reading(): with length 1, a raw value of 0x1FF keeps only 0xFF and shows
	  	      // 000000FF.
	  	      ivalue = ((( ReadSetScaling ) daq.getScaling()).pdcuud(value));
	  	      String str = "00000000";
         	  int length=daq.getDefaultLength();
         	  
         	  if(length== 1)
         	  {
         	   	   ivalue = ivalue & 0xff;
         		}
         		else if(length == 2)
         		{
         		    ivalue = ivalue & 0xffff;
         		}

         	 
         	     
         	  hex_value = Integer.toHexString(ivalue);
         	  hex_value=hex_value.toUpperCase();
		      hex_value = str.substring(hex_value.length())+hex_value;
	       
	      }
	     catch (Exception e2)
	    {
		     e2.printStackTrace();
		 }
	     if(outputFrame != null)
	     { 
	         // The same rounded string is built once per field, and both the setting pane and the
	         // summary pane get it.
	         outputFrame.settingPane.reUnitsTf.setText( DeviceToolManager.roundTo(value,4) + " " + daq.getUnitsString( emptyUnits ) );
	         outputFrame.summaryPane.settingTf.setText( DeviceToolManager.roundTo(value,4) + " " + daq.getUnitsString( emptyUnits ) );
	         outputFrame.settingPane.rawReadingTf.setText(hex_value);
	     }
	      if(mainBean != null)
	      {
                  mainBean.setBean.setUnits(DeviceToolManager.roundTo(value,4) + " " + daq.getUnitsString( emptyUnits ) );
                  mainBean.summaryBean.setSetting(DeviceToolManager.roundTo(value,4) + " " + daq.getUnitsString( emptyUnits ) );
                  mainBean.setBean.setRawReading(hex_value);	 
	      }
     }
     
     else
          {
            // The log line joins the units string straight onto the device name with no space.
            System.out.println( "d80disposition_setting error "+ daq.getNameString() +daq.getUnitsString(emptyUnits)+" Err_0X" + Integer.toHexString( status&0xffff ) );
            String settingErrTxt = "Property setting error Err_0x" +
                       Integer.toHexString( status&0xffff ).toUpperCase() + ", error text: " +
		       AcnetError.getText(  status );
            if(outputFrame != null)
            {
	   	     outputFrame.msgTextArea.setText( settingErrTxt + "\n" +
		                   outputFrame.msgTextArea.getText().trim() );
		     // After a failed setting, the window's manager is asked to start its raw setting job.
		     // The bean view does the same through getManager() below.
		     outputFrame.windowManager.startRawSettingJob();
            }
            if(mainBean != null)
            {
		
		    mainBean.getManager().startRawSettingJob();
                    HtmlFrame.setColorErrorMsg(settingErrTxt,"#0000ff");
            }
                 
               
            
          }
      
    }
     
    
    /**
     * Unpacks an AnalogAlarmScaling from data into the alarm-block and database tables of the
     * chosen view, then into the analog and summary fields of each view that is set.
     */
    public void analogAlarm( WhatDaq daq,
			     int taskId,
			     int status,
			     java.util.Date timestamp,
			     CollectionContext userData,
			     Object data )
    {
    	

     	
      // The data object is cast to AnalogAlarmScaling only on success; on failure only the error
      // report runs.
      if( status == 0 )
      {
	
	AnalogAlarmScaling analaScaling = ( AnalogAlarmScaling )data;
	
	// The three limit-type flags are read once and tested in a fixed order: min/max, then
	// nominal-percent, then nominal-tolerance. The first true flag picks the DeviceToolManager
	// constant; if none is true, the type stays an empty string.
	boolean ismm,isnt,isnp;
	         
         ismm=analaScaling.isMinMaxStatus();
                
         isnp=analaScaling.isNominalPercentToleranceStatus();
          
         isnt=analaScaling.isNominalToleranceStatus();
	
	String toleranceType = "";
	
	 if(ismm)
		    {
		    	toleranceType = String.valueOf(DeviceToolManager.LIMIT_MIN_MAX);
		    }
		else if(isnp)
			 {
				toleranceType = String.valueOf(DeviceToolManager.LIMIT_NOM_PER);
			 }
		else if(isnt)
			 {
				toleranceType = String.valueOf(DeviceToolManager.LIMIT_NOM_TOL);
			 }	
		
	String subSystemDataStr = "";
	
	// limittype follows the same rule as toleranceType. It fills database row 1, while
	// toleranceType goes to the user-type, tolerance-type and summary fields.
	String limittype = "";
       
         
        if(ismm)
        {
        	limittype  = String.valueOf(DeviceToolManager.LIMIT_MIN_MAX);
        }
       else if(isnp)
       {
    		limittype  = String.valueOf(DeviceToolManager.LIMIT_NOM_PER);
       }
       else if(isnt)
       {
    		limittype  = String.valueOf(DeviceToolManager.LIMIT_NOM_TOL);
       }
        
       /*
    * pad to two hex digits
    */
   String str = "00";
	  
      // The global event and sub-function codes become upper-case hex here; further down they are
      // padded to two digits only when shorter than three.
      String globEvent = Integer.toHexString(analaScaling.getGlobalEvent());
       globEvent = globEvent.toUpperCase().trim();
            
       String subFunctionCode = Integer.toHexString(analaScaling.getSubFunctionCode())      ;
       subFunctionCode=subFunctionCode.toUpperCase().trim();
       byte []subSystemData =  analaScaling.getSubSystemData();
       
       // Each subsystem byte is masked with 0xff so a negative byte reads as 0 to 255. It is then
       // padded to two digits and appended with no separator: bytes {5, -1} give "05FF". An empty
       // array leaves the string empty.
       for(int i = 0; i< subSystemData.length; i++)
        {
        	String temp = Integer.toHexString((subSystemData[i]&0xff));
        	temp = temp.toUpperCase().trim();
        	subSystemDataStr = subSystemDataStr + str.substring(temp.length())
       	                        +temp;
        }
    
    /*
     * 
     * alarm block and database data of the active view
     *
     */
    
     
    Object [][]Analog_Alarms;
    Object [][]Anala_Data;
    // The bean's tables are used when mainBean is set, otherwise the window's. Because the row
    // indexes below are fixed, the database table needs at least 18 rows with two columns, and the
    // alarm-block table one row of four columns.
    if(mainBean != null)
    {
    	Analog_Alarms=mainBean.analogBean.AlarmBlocks;
    	Anala_Data=mainBean.analogBean.AlarmDBData;
    }
    else
    {
    	Analog_Alarms=outputFrame.analogPane.AlarmBlocks;
    	Anala_Data=outputFrame.analogPane.AlarmDBData;
    }
   
        // The alarm block shows the limits rounded to five places, while rows 11 and 12 below keep
        // the unrounded values followed by the scaling's label.
        Analog_Alarms[0][0]=(analaScaling.isActiveStatus() ? "Enable":"Disable");
	    Analog_Alarms[0][1]=(analaScaling.isBadStatus() ? "Bad":"Good");
	    Analog_Alarms[0][2]=DeviceToolManager.roundTo(analaScaling.getMinimumOrNominalScaled(), 5)+"";
	    Analog_Alarms[0][3]=DeviceToolManager.roundTo(analaScaling.getMaximumOrToleranceOrPercentScaled(),5) + "";
        Anala_Data[0][1]=analaScaling.isEventConditionStatus() ? "Event":"Exception";
        Anala_Data[1][1]=limittype;
        Anala_Data[2][1]=daq.getDefaultLength() + "";
	    Anala_Data[3][1]=analaScaling.isEventDisplayEnabledStatus() ? "Yes":"No";
	    Anala_Data[4][1]=analaScaling.isEventLoggingEnabledStatus() ? "Yes":"No";
	    Anala_Data[5][1]=analaScaling.isHighStatus() ? "Yes":"No";
	    Anala_Data[6][1]=analaScaling.isLowStatus() ? "Yes":"No";
	    Anala_Data[7][1]=analaScaling.isActiveStatus() ? "Normal":"Abnormal";
	    Anala_Data[8][1]=analaScaling.isBadStatus() ? "Disable":"Enable";
	    Anala_Data[9][1]=analaScaling.isAbortCapableStatus() ? "Yes":"No";
	    Anala_Data[10][1]=analaScaling.isAbortInhibitStatus() ? "Yes":"No";
	    Anala_Data[11][1]=analaScaling.getMinimumOrNominalScaled() + " " + analaScaling.getLabel();
	    Anala_Data[12][1]=analaScaling.getMaximumOrToleranceOrPercentScaled() + " " + analaScaling.getLabel();
	    Anala_Data[13][1]=analaScaling.getTriesNeeded() + "";
	    Anala_Data[14][1]=analaScaling.getTriesNow()+ "";
	    // Codes of three or more hex digits are kept whole and shorter ones are padded to two: 0xA
	    // gives "0A", while 0x1F4 stays "1F4".
	    if(globEvent.length() > 2) 
            Anala_Data[15][1]= globEvent;
        else 
            Anala_Data[15][1]=str.substring(globEvent.length())+globEvent; 
        if(subFunctionCode.length() > 2) 
            Anala_Data[16][1]=subFunctionCode;
        else 
            Anala_Data[16][1]=str.substring(subFunctionCode.length())+subFunctionCode;
        Anala_Data[17][1] = subSystemDataStr;
	       
       
	     
       // The bean receives the limit length as the raw value returned by
       // getMinMaxNomTolDataLength, where the window pane gets it as text.
       if(mainBean != null)
	   {     mainBean.analogBean.setLimitLength(analaScaling.getMinMaxNomTolDataLength());
	         mainBean.analogBean.setUserType(toleranceType);
             mainBean.analogBean.setTolerancType(toleranceType);
             mainBean.analogBean.setAlarmPresent(analaScaling.isBadStatus() ? "Yes":"No");
             mainBean.analogBean.setException(analaScaling.isEventConditionStatus() ? "Event":"Exception");
	         mainBean.analogBean.setAbortInhibit(analaScaling.isAbortInhibitStatus() ? "Yes":"No");
	         mainBean.analogBean.setAlarmBypass(analaScaling.isActiveStatus() ? "No":"Yes");
	         mainBean.analogBean.setBeamAbort(analaScaling.isAbortCapableStatus() ? "Yes":"No");
	         mainBean.analogBean.setTolerance1(DeviceToolManager.roundTo(analaScaling.getMinimumOrNominalScaled(), 5)+"");
	         mainBean.analogBean.setTolerance2(DeviceToolManager.roundTo(analaScaling.getMaximumOrToleranceOrPercentScaled(),5) + "");
	         mainBean.analogBean.setTriesNeeded(analaScaling.getTriesNeeded() + "");
	         mainBean.analogBean.setTriesNow(analaScaling.getTriesNow() + "");
	        
	    
	        	 // The summary takes alarm-present from the event-condition flag and bypass from
	        	 // the digital-alarm flag, whereas the analog fields above use the bad and active
	        	 // flags. The window branch below does the same.
	        	 mainBean.summaryBean.setToleranceType(toleranceType);
	        	 mainBean.summaryBean.setAlarmPresent(analaScaling.isEventConditionStatus() ? "Yes":"No");
	        	 mainBean.summaryBean.setAbortInhibit(analaScaling.isAbortInhibitStatus() ? "Yes":"No");
	             mainBean.summaryBean.setAlarmBypass(analaScaling.isDigitalAlarmStatus() ? "Yes":"No");
			     mainBean.summaryBean.setBeamAbort(analaScaling.isAbortCapableStatus() ? "Yes":"No");		     		     
			     mainBean.summaryBean.setTolerance1(DeviceToolManager.roundTo(analaScaling.getMinimumOrNominalScaled(), 5)+"");
			     mainBean.summaryBean.setTolerance2(DeviceToolManager.roundTo(analaScaling.getMaximumOrToleranceOrPercentScaled(),5) + "");
			
		      
    	
    }  
	  
	   if(outputFrame != null)
	    {  
	       // analogAlarmPdb is given the scaling only while it is still null, so it keeps the
	       // object from the first successful callback.
	       if(outputFrame.analogPane.analogAlarmPdb  == null)
	        outputFrame.analogPane.analogAlarmPdb  = analaScaling;
	    	
	    	outputFrame.analogPane.limitLengthTx.setText(analaScaling.getMinMaxNomTolDataLength() + "");
	        outputFrame.analogPane.userTypeTx.setText(toleranceType);
	        outputFrame.analogPane.toleranceTypeTx.setText(toleranceType);
	        outputFrame.analogPane.alarmPresentTx.setText(analaScaling.isBadStatus() ? "Yes":"No");
	        outputFrame.analogPane.exceptionTx.setText(analaScaling.isEventConditionStatus() ? "Event":"Exception");
	        outputFrame.analogPane.abortInhibitTx.setText(analaScaling.isAbortInhibitStatus() ? "Yes":"No");
	        outputFrame.analogPane.analogBypassTx.setText(analaScaling.isActiveStatus() ? "No":"Yes");
	        outputFrame.analogPane.beamAbortTx.setText(analaScaling.isAbortCapableStatus() ? "Yes":"No");
	       
	        /*
	         * use roundoff to display more clear;
	         */
	        outputFrame.analogPane.tolerance1Tx.setText(DeviceToolManager.roundTo(analaScaling.getMinimumOrNominalScaled(), 5)+"");
	        // The second tolerance is rounded to five places in the same way as the first.
	        outputFrame.analogPane.tolerance2Tx.setText(DeviceToolManager.roundTo(analaScaling.getMaximumOrToleranceOrPercentScaled(),5)+"");
	        outputFrame.analogPane.triesNeededTx.setText(analaScaling.getTriesNeeded() + "");
	        outputFrame.analogPane.triesNowTx.setText(analaScaling.getTriesNow()+ "");
	        
	    
	        	 outputFrame.summaryPane.toleranceTypeTf.setText(toleranceType);
	        	 outputFrame.summaryPane.alarmPresentTf.setText(analaScaling.isEventConditionStatus() ? "Yes":"No");
	        	 outputFrame.summaryPane.abortInhibitTf.setText(analaScaling.isAbortInhibitStatus() ? "Yes":"No");
	             outputFrame.summaryPane.alarmBypassTf.setText(analaScaling.isDigitalAlarmStatus() ? "Yes":"No");
			     outputFrame.summaryPane.beamAbortTf.setText(analaScaling.isAbortCapableStatus() ? "Yes":"No");		     		     
			     outputFrame.summaryPane.tolerance1Tf.setText(DeviceToolManager.roundTo(analaScaling.getMinimumOrNominalScaled(),5)+"");
			     outputFrame.summaryPane.tolerance2Tf.setText(DeviceToolManager.roundTo(analaScaling.getMaximumOrToleranceOrPercentScaled(),5)+"");
			
		      
	
/*
 * 
 *    Update Table Dialog data automatically
 * 
 */
   
	    if(outputFrame.analogPane.tableDialog!=null )
        {
               // An open table dialog is re-initialized and repainted on every successful
               // callback, after the table rows above have been written.
               outputFrame.analogPane.tableDialog.init();
                
              outputFrame.analogPane.tableDialog.repaint();
		
	    } 	  
   
	    
      } 
       
      } else {
        System.out.println("analog alarm error---"+status);
        System.out.println("error text == "+AcnetError.getText(status));
        // Here the whole int status is converted without a 0xffff mask, so a negative status shows
        // eight hex digits.
        String msAError = "Property analog alarm error Err_0x" + Integer.toHexString( status ).toUpperCase() + 
                     ", error text: " + 	AcnetError.getText( status );
      if(outputFrame != null)
            outputFrame.msgTextArea.setText(msAError+"\n"+outputFrame.msgTextArea.getText().trim());
      
      if(mainBean != null)
	  HtmlFrame.setColorErrorMsg(msAError,"#0000ff");
      
      }
    
    }
    
    /**
     * Handles a DigitalAlarmScaling along the same lines as analogAlarm, with the raw mask and
     * nominal values formatted as eight-digit hex.
     */
    public void digitalAlarm( WhatDaq daq,
	      int taskId,
	      int status,
	      java.util.Date timestamp,
	      CollectionContext userData,
	      Object data )
    {
    	
    // The data object is cast to DigitalAlarmScaling only when the status is zero.
    if(status == 0){
    	DigitalAlarmScaling digitalAlarm = (DigitalAlarmScaling)data;
    	String str = "00000000";
    	// The mask and nominal raw values are padded to eight hex digits with the same substring
    	// method: a mask of 0xFF gives "000000FF".
    	int temp = digitalAlarm.getMaskRaw();
    	
		String maskValue = Integer.toHexString(temp);
		maskValue=maskValue.toUpperCase();
		maskValue = str.substring(maskValue.length())+maskValue;
		temp = digitalAlarm.getNominalRaw();
		
		String nominalValue = Integer.toHexString(temp);
		nominalValue=nominalValue.toUpperCase();
		nominalValue = str.substring(nominalValue.length())+nominalValue;

		/*
    	 * 
    	 * alarm block and database data of the active view
    	 * 
    	 */
		Object[][]dig_Alarms;
		Object[][]dig_Data;
		// Here the window's tables are used whenever outputFrame is set, the reverse of the choice
		// in analogAlarm. The database table needs at least 15 rows; rows 10 and 11 are not
		// written here.
		if(outputFrame != null)
		 {
	         dig_Alarms=outputFrame.digitalPane.AlarmBlocks;
	         dig_Data=outputFrame.digitalPane.AlarmDBData;
		
		 }
        else
         {
		  dig_Alarms=mainBean.digitalBean.AlarmBlocks;
		  dig_Data=mainBean.digitalBean.AlarmDBData;
		
		
		}
      dig_Alarms[0][2] = nominalValue;
      dig_Alarms[0][0] = (digitalAlarm.isActiveStatus() ? "Enable" : "Disable");
      dig_Alarms[0][1] = (digitalAlarm.isBadStatus() ? "Bad" : "Good");
      dig_Alarms[0][3] = maskValue;
      dig_Data[0][1] = (digitalAlarm.isEventConditionStatus() ? "Event" : "Exception");
      dig_Data[1][1] = (daq.getDefaultLength()) + "";
      dig_Data[2][1] = (digitalAlarm.isEventDisplayEnabledStatus() ? "Yes" : "No");
      dig_Data[3][1] = (digitalAlarm.isEventLoggingEnabledStatus() ? "Yes" : "No");
      dig_Data[4][1] = (digitalAlarm.isActiveStatus() ? "Normal" : "Abnormal");
      dig_Data[5][1] = (digitalAlarm.isBadStatus() ? "Bypass" : "Enable");
      dig_Data[6][1] = (digitalAlarm.isAbortCapableStatus() ? "Yes" : "No");
      dig_Data[7][1] = (digitalAlarm.isAbortInhibitStatus() ? "Yes" : "No");
      dig_Data[8][1]=nominalValue;
      dig_Data[9][1]=maskValue;
      // Event, sub-function and subsystem bytes are padded to two digits by the same rules as in
      // analogAlarm.
      String str1 = "00";
      String globEvent = "";
      globEvent = Integer.toHexString(digitalAlarm.
	                                         getGlobalEvent()).
              toUpperCase().trim();
      if (globEvent.length() > 2)
        dig_Data[12][1] = globEvent;
      else
        dig_Data[12][1] = str1.substring(globEvent.length()) +
	    globEvent;
      String subFunctionCode = "";
      subFunctionCode = Integer.toHexString(digitalAlarm.
	                                            getSubFunctionCode()).
              toUpperCase().trim();
      if (subFunctionCode.length() > 2)
        dig_Data[13][1] = subFunctionCode;
      else
        dig_Data[13][1] =
            str1.substring(subFunctionCode.length()) +
            subFunctionCode;
      // Each subsystem byte becomes two upper-case hex digits with no separator; an empty array
      // yields an empty row 14.
      byte subSystemData[] = digitalAlarm.getSubSystemData();
      String subSystemDataStr = "";
      for (int i = 0; i < subSystemData.length; i++) {
        String temp1 = Integer.toHexString((subSystemData[i] &
	                                                  0xff));
        temp1 = temp1.toUpperCase().trim();
        subSystemDataStr = subSystemDataStr +
                           str1.substring(temp1.length()) +
                           temp1;
      }
      dig_Data[14][1] = subSystemDataStr;
		
		
		
	if(outputFrame != null)
	 {
		DigitalPane dg = outputFrame.digitalPane;
		dg.abortInhibitTf.setText(digitalAlarm.isAbortInhibitStatus() ? "Yes":"No");
		dg.alarmBypassTf.setText(digitalAlarm.isActiveStatus()?"No":"Yes");
		dg.alarmPresentTf.setText(digitalAlarm.isBadStatus() ? "Yes" : "No");
		dg.beamAbortTf.setText(digitalAlarm.isAbortCapableStatus() ? "Yes" : "No");
		// The event fields show the codes in decimal, while database rows 12 and 13 hold them as
		// hex.
		dg.event1Tf.setText(digitalAlarm.getGlobalEvent()+"");
		dg.event2Tf.setText(digitalAlarm.getSubFunctionCode()+"");
		dg.exceptionTf.setText(digitalAlarm.isEventConditionStatus() ? "Event" : "Exception");
		dg.limitLengthTf.setText(digitalAlarm.getNominalMaskDataLength() + "");
		dg.maskValueTf.setText(maskValue);
		dg.nominalTf.setText(nominalValue);
		
		// An open table dialog is re-initialized and repainted after the digital tables are
		// written.
		if(dg.tableDialog!=null)
		 {
		     dg.tableDialog.init();
		     dg.tableDialog.repaint();
		 }
	
	 }
	 if(mainBean != null)
	 {
	      mainBean.digitalBean.setAbortInhibit(digitalAlarm.isAbortInhibitStatus() ? "Yes" : "No");
		  mainBean.digitalBean.setAlarmBypass(digitalAlarm.isActiveStatus()?"No":"Yes");
		  mainBean.digitalBean.setAlarmPresent(digitalAlarm.isBadStatus() ? "Yes" : "No");
		  mainBean.digitalBean.setBeamAbort(digitalAlarm.isAbortCapableStatus() ? "Yes" : "No");
		  mainBean.digitalBean.setEvent1(digitalAlarm.getGlobalEvent()+"");
		  mainBean.digitalBean.setEvent2(digitalAlarm.getSubFunctionCode()+"");
		  mainBean.digitalBean.setException(digitalAlarm.isEventConditionStatus() ? "Event" : "Exception");
		  // The bean gets the nominal/mask data length as its raw value, where the pane gets the
		  // text form.
		  mainBean.digitalBean.setLimitLength(digitalAlarm.getNominalMaskDataLength());
		  mainBean.digitalBean.setMask(maskValue);
		  mainBean.digitalBean.setNominal(nominalValue);
	 }
    	
    }else{
    	System.out.println("digital alarm error---"+status);
        System.out.println("error text == "+AcnetError.getText(status));
	    String digitalAlarmErr = "Property digital alarm error Err_0x" +
		    Integer.toHexString( status&0xffff ).toUpperCase() + 
		    ", error text: "+AcnetError.getText( status );
	  if(outputFrame != null)
	    outputFrame.msgTextArea.setText(digitalAlarmErr+"\n"+outputFrame.msgTextArea.getText().trim());
	  
	   if(mainBean != null)
	    HtmlFrame.setColorErrorMsg(digitalAlarmErr, "#0000ff"); 
	  	
	  }
    }

    
    /**
     * Shows a BasicStatus reading: its raw int as eight-digit hex, its text form, and five
     * attributes decoded through the property's BasicStatusScaling.
     */
    public void digitalStatus( WhatDaq daq,
	       int taskId,
	       int status,
	       java.util.Date timestamp,
	       CollectionContext userData,
	       Object data )
    {

    if(status == 0)
    {
    	BasicStatus basicStatus = ((BasicStatus)data);
    	// The scaling comes from the device rather than from data. Its getDefined() array decides
    	// which of the five attributes are shown at all.
    	BasicStatusScaling basicStatusScaling = ((BasicStatusScaling)daq.getScaling());
    	int iStatus=basicStatus.getRawInt();
    	String sStatus=Integer.toHexString(iStatus);
    	String str2="00000000";
    	// The hex is padded to eight digits and upper-cased when it is used: raw 0x2A gives
    	// "0000002A".
    	String colorStatus = str2.substring(sStatus.length())+sStatus;
    	if(outputFrame != null)
	    {
    		StatusPane pn=outputFrame.statusPane;
    		// The BasicStatus object itself is handed to the pane's status bean before the text
    		// fields are filled.
    		pn.status_Bean.basicStatus = basicStatus;
    		// The plain text field is cleared, and the status text goes through setStatusColorText
    		// instead.
    		pn.statusTextTx.setText("");
            (outputFrame.statusPane).setStatusColorText(basicStatus.toString().trim());
            pn.rawStatusTx.setText(colorStatus.toUpperCase());
            // The same padded raw status also fills the digital pane's basic-status field.
            outputFrame.digitalPane.basicStatusTf.setText(colorStatus.toUpperCase());
            // Indexes 0 to 4 of getDefined() stand for on, ready, remote, positive and ramp. A
            // defined attribute shows Yes or No from the matching test on the raw int; an
            // undefined one shows an empty string.
            pn.onTx.setText(basicStatusScaling.getDefined()[0] ? ""+(basicStatusScaling.isOn(iStatus) ? "Yes" : "No") : "");
            pn.readyTx.setText(basicStatusScaling.getDefined()[1] ? ""+(basicStatusScaling.isReady(iStatus) ? "Yes" : "No") : "");
            pn.remoteTx.setText(basicStatusScaling.getDefined()[2] ? ""+(basicStatusScaling.isRemote(iStatus) ? "Yes" : "No") : "");
            pn.positiveTx.setText(basicStatusScaling.getDefined()[3] ? ""+(basicStatusScaling.isPositive(iStatus) ? "Yes" : "No") : "");
            pn.rampTx.setText(basicStatusScaling.getDefined()[4] ? ""+(basicStatusScaling.isRamp(iStatus) ? "Yes" : "No") : "");
            SummaryPane sPanel=outputFrame.summaryPane;
        
            // The summary pane repeats the five attribute values with the same empty string for
            // undefined ones.
            sPanel.onTf.setText(basicStatusScaling.getDefined()[0] ? ""+(basicStatusScaling.isOn(iStatus) ? "Yes" : "No") : "");
            sPanel.readyTf.setText(basicStatusScaling.getDefined()[1] ? ""+(basicStatusScaling.isReady(iStatus) ? "Yes" : "No") : "");
            sPanel.remoteTf.setText(basicStatusScaling.getDefined()[2] ? ""+(basicStatusScaling.isRemote(iStatus) ? "Yes" : "No") : "");
            sPanel.positiveTf.setText(basicStatusScaling.getDefined()[3] ? ""+(basicStatusScaling.isPositive(iStatus) ? "Yes" : "No") : "");
            sPanel.rampTf.setText(basicStatusScaling.getDefined()[4] ? ""+(basicStatusScaling.isRamp(iStatus) ? "Yes" : "No") : "");
        } 
	if(mainBean != null)
	{
	    // The bean path stores the BasicStatus and sets the status text, raw hex and attributes
	    // just as the window path does.
	    mainBean.statusBean.basicStatus = basicStatus;
	    mainBean.statusBean.setStatusText(basicStatus.toString().trim());
	    mainBean.statusBean.setRawStatus(colorStatus.toUpperCase());
	    mainBean.digitalBean.setBasicStatus(colorStatus.toUpperCase());
	    mainBean.statusBean.setOn(basicStatusScaling.getDefined()[0] ? ""+(basicStatusScaling.isOn(iStatus) ? "Yes" : "No") : "");
		mainBean.statusBean.setReady(basicStatusScaling.getDefined()[1] ? ""+(basicStatusScaling.isReady(iStatus) ? "Yes" : "No") : "");
		mainBean.statusBean.setRemote(basicStatusScaling.getDefined()[2] ? ""+(basicStatusScaling.isRemote(iStatus) ? "Yes" : "No") : "");
		mainBean.statusBean.setPositive(basicStatusScaling.getDefined()[3] ? ""+(basicStatusScaling.isPositive(iStatus) ? "Yes" : "No") : "");
		mainBean.statusBean.setRamp(basicStatusScaling.getDefined()[4] ? ""+(basicStatusScaling.isRamp(iStatus) ? "Yes" : "No") : "");
	   
	    // The summary bean gets "&nbsp;" for an undefined attribute, where the status bean gets an
	    // empty string.
	    mainBean.summaryBean.setOn(basicStatusScaling.getDefined()[0] ? ""+(basicStatusScaling.isOn(iStatus) ? "Yes" : "No") : "&nbsp;");
        mainBean.summaryBean.setReady(basicStatusScaling.getDefined()[1] ? ""+(basicStatusScaling.isReady(iStatus) ? "Yes" : "No") : "&nbsp;");
        mainBean.summaryBean.setRemote(basicStatusScaling.getDefined()[2] ? ""+(basicStatusScaling.isRemote(iStatus) ? "Yes" : "No") : "&nbsp;");
        mainBean.summaryBean.setPositive(basicStatusScaling.getDefined()[3] ? ""+(basicStatusScaling.isPositive(iStatus) ? "Yes" : "No") : "&nbsp;");
        mainBean.summaryBean.setRamp(basicStatusScaling.getDefined()[4] ? ""+(basicStatusScaling.isRamp(iStatus) ? "Yes" : "No") : "&nbsp;");
    	
	}
    } 
    else 
	{
	    // Failures are logged with the decimal status, then reported with the masked upper-case
	    // hex to whichever views are set.
	    System.out.println("digital status error---"+status);
        System.out.println("error text == "+AcnetError.getText(status));
	    String digitalErr = "Property digital status error Err_0x" +
		            Integer.toHexString( status&0xffff ).toUpperCase() +
		            ", error text: "+AcnetError.getText( status );
	    if(outputFrame != null)
	        outputFrame.msgTextArea.setText(digitalErr+"\n"+outputFrame.msgTextArea.getText().trim());
		
		if(mainBean  !=null)
		    HtmlFrame.setColorErrorMsg(digitalErr, "#0000ff");
      }
    }
    
    /**
     * Replaces the window view without touching mainBean; if a bean view was already set, both
     * views are updated from then on.
     */
    public void setOutputFrame( D80MainWindow outputFrame)
    {
      this.outputFrame = outputFrame;
    }
    
    
    
    /**
     * Passed to every getUnitsString call in reading() and setting().
     */
    String emptyUnits = "....";	      //fake unit
    /**
     * The constructors set one view field and clear the other, and each handler tests these fields
     * to decide where output goes.
     */
    D80MainWindow outputFrame = null;
         
         D80MainWindow_Bean mainBean;
    
}
