package gov.velvetro.controls.applications.PXIEDifferential;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class PXIEDifferential extends JControlsFrame implements DbServer.Constants {
    public static final Color darkGreen = new Color(0, 100, 0);
    boolean qcall;
    ApplicationMessageWindow messageWindow;

    Hashtable<String, DataPoint> periodicReadings = new Hashtable<String, DataPoint>();
    ArrayList <String> dev = new ArrayList<String>();
    ArrayList <String> set_Quads = new ArrayList<String>();
    ArrayList <String> set_Cav = new ArrayList<String>();
    
    ArrayList<Double> PresentValueofCorrectors = new ArrayList<Double>();
    ArrayList<Double> Corsettime = new ArrayList<Double>();
    ArrayList<Double> DeltaChangeinCorrectors = new ArrayList<Double>();
    ArrayList<Double> MinimumValueofCorrectors = new ArrayList<Double>();
    ArrayList<Double> MaximumValueofCorrectors= new ArrayList<Double>();
    
    Double Step[];
 
    Double Cmin[];
    Double Cmax[];
    Double Csettime[];
    
  
    private int selectionCounter=0;
    String correctors[];
    String deviceNames[]; 
    
    int numDevices;
  
    JCheckBox Corrcheck[];
    JFormattedTextField RFFields[];
    JLabelFixedSize dataFields[];
 
    JFormattedTextField deltaFields[];
    JFormattedTextField quadsFields[];
 
    JFormattedTextField dataNameLabel[];
    
    JFormattedTextField Cmini[];
    JFormattedTextField Cmaxi[];
    JFormattedTextField NumberOfSteps[];
    
    int nameParseSeparator = '@';
    
   

    /**
     * One stored reading per device. On an error, reading is 0.0 and error holds the combined
     * ACNET code. count grows by one per callback.
     */
    class DataPoint{
        public int error;
        public double reading;
        public long count;

        DataPoint(int errCode, double reading, long cnt){
            this.error = errCode;
            this.reading = reading;
            this.count = cnt;
        }
    }

    class DMQDeviceReadingCallback extends TimedNumberCallback{
        boolean first = true;

        public void dataChanged(String dataRequest, TimedNumber value){
            if(dataRequest == null){
                return;
            }
            int sepIndex = dataRequest.indexOf(nameParseSeparator);
            if(sepIndex < 0){
                messageWindow.severe("Bad Data Request on position callback", Color.red);
                messageWindow.severe("    " + dataRequest, Color.red);
                return;
            }
            // The key is the request text before the first '@', trimmed. A request without '@' is
            // reported and dropped.
            String devName = dataRequest.substring(0, sepIndex);
            String key = devName.trim();
            int errCode;
            double reading;
            if(value instanceof TimedError){
                TimedError err = (TimedError)value;
                int errNum = err.getErrorNumber();
                int facility = err.getFacilityCode();
                // error 72/1 on the very first callback is not reported
                if(!first || facility != 72 || errNum != 1){
                    messageWindow.severe("Error on Reading " + devName + "  " + facility + " " + errNum, Color.red);
                    messageWindow.severe("       " + err.getMessage(), Color.red);
                }
                first = false;
                errCode = AcnetError.facilityErrorToErrorCode(facility, errNum);
                reading = 0.0;
                System.out.println(errCode + " " + reading);
            } else {
                reading = value.doubleValue();
                errCode = 0;
            }
            // Each callback replaces the whole entry under the lock, so a reader sees the error,
            // reading and count from a single callback.
            synchronized(periodicReadings){
                DataPoint point = periodicReadings.get(key);
                long cnt;
                if(point == null){
                    cnt = 0L;
                } else {
                    cnt = point.count;
                    // The count wraps to 0 at Long.MAX_VALUE, so the stored count restarts at 1
                    // instead of overflowing.
                    if(cnt == Long.MAX_VALUE){
                        cnt = 0L;
                    }
                }
                periodicReadings.remove(key);
                periodicReadings.put(key, new DataPoint(errCode, reading, cnt + 1L));
            }
        }
    }

   
    class JLabelFixedSize extends JLabel{
        private static final long serialVersionUID = 1L;
        StringBuffer sb;
        int size;
        JLabelFixedSize(int size){
            sb = new StringBuffer(size);
            this.size = size;
        }

        /**
         * JLabel's constructor calls setText before sb is assigned, so a null sb means
         * construction is still running and the text passes through unpadded.
         */
        public void setText(String text){
            if( sb == null){
                super.setText(text);
                return;
            } else if( text.length() > size ){
                super.setText(text);
                return;
            } else {
                // Text shorter than size is padded with U+2007 figure spaces, which are as wide as
                // a digit, so the label width stays fixed. With size 6, "1.5" becomes "1.5" plus
                // three figure spaces.
                sb.replace(0, text.length(), text);
                // The first call appends the padding, and later calls overwrite it, so the buffer
                // length stays at size.
                for(int ii = text.length(); ii < size; ++ii)
                    sb.replace(ii, ii+1, "\u2007");
                super.setText(sb.toString());
                return;
            }
        }
    }

    
  
   
    class FieldChangeListener1 implements PropertyChangeListener{
        int iiDevice;

        FieldChangeListener1(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
        	

            String devname = (String)dev.get(iiDevice);
                 
            Double tempstep = Double.parseDouble(deltaFields[iiDevice].getValue().toString());
            // The accepted step is 0 to 3 inclusive. Any other value is replaced with the stored
            // step for this index.
            if(tempstep<0 || tempstep>3){
                     
                messageWindow.severe(devname + " is out of Bounds",Color.RED);
               
                deltaFields[iiDevice].setValue((Double)DeltaChangeinCorrectors.get(iiDevice));
            }
        }
    }
    class FieldChangeListener2 implements PropertyChangeListener{
        int iiDevice;

        FieldChangeListener2(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
        	

            String devname = (String)dev.get(iiDevice);
                 
            Double minCorrector = Double.parseDouble(Cmini[iiDevice].getValue().toString());
            // The minimum must lie within the stored limits for this corrector, or it reverts to
            // the stored minimum.
            if(minCorrector<MinimumValueofCorrectors.get(iiDevice) || minCorrector>MaximumValueofCorrectors.get(iiDevice)){
                     
                messageWindow.severe("either "+ devname+" is less than minimum value or greater than maximum value of corrector  ",Color.RED);
               
                Cmini[iiDevice].setValue((Double)MinimumValueofCorrectors.get(iiDevice));
            }
        }
    }
    
    class FieldChangeListener3 implements PropertyChangeListener{
        int iiDevice;

        FieldChangeListener3(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
        	

            String devname = (String)dev.get(iiDevice);
                 
            Double maxCorrector = Double.valueOf(Double.parseDouble(Cmaxi[iiDevice].getValue().toString()));
            // Only the upper limit is checked here, so a maximum below the minimum is accepted.
            if(maxCorrector>MaximumValueofCorrectors.get(iiDevice)){
                     
                messageWindow.severe(devname + " is greater than the maximum value of corrector current ",Color.RED);
               
                Cmaxi[iiDevice].setValue((Double)MaximumValueofCorrectors.get(iiDevice));
            }
        }
    }
    
    class FieldChangeListener4 implements PropertyChangeListener{
        int iiDevice;

        FieldChangeListener4(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
        	

            String devname = (String)dev.get(iiDevice);
                 
            int NumSteps = Integer.parseInt(NumberOfSteps[iiDevice].getValue().toString());
            // Zero is accepted. A negative count is reset to 2.
            if(NumSteps<0 ){
                     
                messageWindow.severe(devname + " It should be a positive integer ",Color.RED);
               
                NumberOfSteps[iiDevice].setValue(2);
            }
        }
    }
   

    class ItemChangeListener implements ItemListener {
    	int iiDevice;
    	ItemChangeListener(int ii){iiDevice=ii;}
    	public void itemStateChanged(ItemEvent ie) {
    		if (Corrcheck[iiDevice].isSelected()) {
    			selectionCounter++;
    			// When the count of checked boxes reaches 14, every unchecked box is disabled, so
    			// no more can be added until one is cleared.
    			if (selectionCounter==14) { // limit reached: lock the boxes that are not checked
    				messageWindow.severe("You can choose only 6 correctors",darkGreen);
    				for (JCheckBox cbx : Corrcheck) {
    					if (!cbx.isSelected()) {
    						cbx.setEnabled(false);
    					}
    				}
    			} 
    			// The six lists are appended in the same order, so one index refers to the same
    			// corrector in each.
    			dev.add((String)correctors[iiDevice]);
    		    PresentValueofCorrectors.add(Dat2[iiDevice]);
    		    Corsettime.add(Csettime[iiDevice]);
    		    DeltaChangeinCorrectors.add(Step[iiDevice]);
    		    MinimumValueofCorrectors.add(Cmin[iiDevice]);
    		    MaximumValueofCorrectors.add( Cmax[iiDevice]);
    			
    		} else {
    			selectionCounter--;
    			// When the count drops below 14, every box is enabled again.
    			if (selectionCounter<14) {
    				for (JCheckBox cbx : Corrcheck) {
    					cbx.setEnabled(true);
    				}
    			}
    			// Each list removes by value, which takes the first equal element.
    			dev.remove((String)correctors[iiDevice]);
    			PresentValueofCorrectors.remove(Dat2[iiDevice]);
    			DeltaChangeinCorrectors.remove(Step[iiDevice]);
    			Corsettime.remove(Csettime[iiDevice]);
    			MinimumValueofCorrectors.remove(Cmin[iiDevice]);
    			MaximumValueofCorrectors.remove(Cmax[iiDevice]);
    			
    		}
    	}
    }
  

    class deviceNameChangeListener implements PropertyChangeListener{
        int iiDevice;

        deviceNameChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
            String name = (String)(dataNameLabel[iiDevice].getValue());
            
            // Setting the field value below fires this listener again; this early return ends that
            // second call.
            if(name.equals(deviceNames[iiDevice])){ // name didn't acutally change
                return;
            }
            String newName = name.trim().toUpperCase();
           
            if(newName.length() < 3){
                messageWindow.severe(newName+" is an Illegal Name", Color.RED);
                newName = new String(deviceNames[iiDevice]);
            } else {
                // nameToDi returns 0 for an unknown name or a failed query, so the name is
                // reverted to the previous one.
                if(nameToDi(newName) != 0 ) {
                    deviceNames[iiDevice] = new String(newName);
                } else {
                    newName = new String(deviceNames[iiDevice]);
                }
                if(!name.equals(newName)){ 
                    name = newName;
                }
                
                dataNameLabel[iiDevice].setValue(name);
                
                for(int jj=0;jj< numDevices;jj++){
                    dataFields[jj].setText("NA");
                    dataFields[jj].setForeground(Color.orange);
                }

                // All readings show "NA" in orange until the new periodic request delivers data.
                setupPeriodic();
            }
        }
    }
   
  

  class QuadChangeListener implements PropertyChangeListener{
        int iiDevice;

        QuadChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){

            String devname = (String)set_Quads.get(iiDevice);

         

            double Quadsvalue = Double.valueOf(Double.parseDouble(quadsFields[iiDevice].getValue().toString()));
            // A zero entry is ignored and nothing is sent. An out-of-range entry is replaced with
            // Step1 for this index.
            if(Quadsvalue == 0) {
            	
            }
            else if(Quadsvalue < Qmin[iiDevice] || Quadsvalue > Qmax[iiDevice] ){
                 
                quadsFields[iiDevice].setValue((Double)Step1[iiDevice]);
            }
            else setQuads(iiDevice, Quadsvalue);

        }
    }
    
  class RFChangeListener implements PropertyChangeListener{
        int iiDevice;

        RFChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){

            String devname = (String)set_Cav.get(iiDevice);

         

            double RFvalue = Double.valueOf(Double.parseDouble(RFFields[iiDevice].getValue().toString()));
            // A zero entry is ignored and nothing is sent. An out-of-range entry is replaced with
            // Step1 for this index.
            if(RFvalue== 0) {
            	
            }
            else if(RFvalue< RFmin[iiDevice] || RFvalue > RFmax[iiDevice] ){
                 
                RFFields[iiDevice].setValue((Double)Step1[iiDevice]);
            }
            else setRFCav(iiDevice, RFvalue);

        }
    }
    
    Double Qmin[];
    Double Qmax[];
    public void setQuads(int iiDevice, double Quadsvalue) {
    	// On JobException, qcall keeps its previous value and nothing is reported.
    	try {
    		qcall = setQData((String)set_Quads.get(iiDevice), Quadsvalue);;
    	} catch(JobException e) {
    	}
    }
    
    Double RFmin[];
    Double RFmax[];
    public void setRFCav(int iiDevice, double RFvalue) {
    	// On JobException, qcall keeps its previous value and nothing is reported.
    	try {
    		qcall  = setRFData((String)set_Cav.get(iiDevice), RFvalue);;
    	} catch(JobException e) {
    	}
    }
    String[] MonitorNames;
    /**
     * Returns the device index, or 0 when the name has no row or the query throws.
     */
    public int nameToDi(String str_name) {
        // looks up the device index; 0 when the name is unknown or the query fails
    	String name = new String(str_name).trim();
        CachedResultSet result = null;
        try {
            // The name is passed through DbServer.SQLQuote before it goes into the query text.
            result = ADBS.executeQuery("select di FROM accdb.dbo.device WHERE name = "+DbServer.SQLQuote(name));
            System.out.println("SELECT name FROM accdb.dbo.device WHERE name = "+DbServer.SQLQuote(name));
        } catch( SQLException sqle){
            sqle.printStackTrace();
            messageWindow.severe("SQL error on name to di conversion ",Color.red);
            String msg = "   "+sqle.getMessage();
            messageWindow.severe(msg,Color.red);
            return(0);
        }

        if( result.size() < 1){
            String msg = name+" is a Bad device";
            messageWindow.severe(msg,Color.red);
            return 0;
        } else {
            result.first();
            return( result.getInt(1));
        }
    }
    
    
    
   
    
    
    double Dat2[];
    double Monmin[];
    double Monmax[];
    Double Step1[];
    JLabelFixedSize MonitorFields[];
    
    JFormattedTextField MonitorMin[];
    JFormattedTextField MonitorMax[];
    JFormattedTextField MonitorNameLabel[];
  
    
    class MonitorMinFieldChangeListener implements PropertyChangeListener{
    	 int iiDevice;

        MonitorMinFieldChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
            String devname = (String)MonitorNames[iiDevice];
            Double tempstep = Double.parseDouble(MonitorMin[iiDevice].getValue().toString());
            // Monitor limits are stored as entered, with no range check.
            Monmin[iiDevice] = tempstep;
        }
    }
    
    class MonitorMaxFieldChangeListener implements PropertyChangeListener{
    	 int iiDevice;

        MonitorMaxFieldChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
            String devname = (String) MonitorNames[iiDevice];
                 
            Double tempstep = Double.parseDouble(MonitorMax[iiDevice].getValue().toString());
            // Monitor limits are stored as entered, with no range check.
            Monmax[iiDevice] = tempstep;
            
        }
    }
    
    class MonitordeviceNameChangeListener implements PropertyChangeListener{
        int iiDevice;

        MonitordeviceNameChangeListener(int i){
            iiDevice = i;
        }

        public void propertyChange (PropertyChangeEvent pce){
            String name = (String)(MonitorNameLabel[iiDevice].getValue());

            // Setting the field value below fires this listener again; this early return ends that
            // second call.
            if(name.equals(MonitorNames[iiDevice])){ // name didn't acutally change
                return;
            }
            String newName = name.trim().toUpperCase();

            if(newName.length() < 3){
                messageWindow.severe(newName+" is an Illegal Name", Color.RED);
                newName = new String(MonitorNames[iiDevice]);
            } else {
                // nameToDi returns 0 for an unknown name or a failed query, so the name is
                // reverted to the previous one.
                if(nameToDi(newName) != 0 ) {
                    MonitorNames[iiDevice] = new String(newName);
                } else {
                    newName = new String(MonitorNames[iiDevice]);
                }
                if(!name.equals(newName)){
                    name = newName;
                }

                MonitorNameLabel[iiDevice].setValue(name);

                for(int jj=0;jj< numMonitorDevices;jj++){
                    MonitorFields[jj].setText("NA");
                    MonitorFields[jj].setForeground(Color.orange);
                }

                setupPeriodicMonitor();
            }
        }
    }
    
    int numMonitorDevices;

}
