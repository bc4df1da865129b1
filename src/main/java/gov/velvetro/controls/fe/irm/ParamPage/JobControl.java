/*
 * Builds and starts the data acquisition job for a parameter page of up to 64 device rows.
 * addDevices reads each row's name from the table pt or, when pt is null, from the text field
 * arrays, and resolves the name in the device database. It writes back the description, units and
 * a set marker, and adds read, setting, basic status and property 1 requests to one item. It then
 * stops any job held in the job field and starts a new one, on a clock event or the default event.
 * Results go to the frame through a delegating callback, and stopJob stops the same held job.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.daq.db.DeviceNameUnits;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class JobControl {
    /**
     * Name of the row being processed; kept as a field and overwritten on every row.
     */
    String s;
    /**
     * The current job; addDevices replaces it on each call, and stopJob acts on it.
     */
    DaqJob job=null;
    
    public void addDevices(ParamPageFrame f, ParamPageTable pt, DaqUser user, JTextField[] deviceName,JTextField[] deviceDescription,JTextField[] deviceUnits,JTextField[] deviceSet,int eventAttribute,int[] deviceIndex,Hashtable<Object, Integer> deviceTable,String defaultId)
//---------------------------------------------------------------------------------------
        {
        DaqJobControl jc=new DaqJobControl();
        AcceleratorSource from=new AcceleratorSource();

        DelegatingCallbackDisposition to=new DelegatingCallbackDisposition(f);
        AcceleratorDevicesItem item=new AcceleratorDevicesItem();
        
        for (int i=0;i<64;i++)
            {
            // With a table, column 1 holds the name; without one, the row's name field does.
            if (pt==null) s=deviceName[i].getText();
        
            else s=(String) pt.getValueAt(i,1);
            
            Object errorMessage=null;
            
            if (s!=null)
                {
                // Names of two characters or fewer are cleared from the row in the else branch and
                // get no request.
                if (s.length()>2)
                    {
                    // A name without ':' gets defaultId as a prefix, and the prefixed name is
                    // written back to column 1 or the name field. With no defaultId the row is skipped.
                    if (s.indexOf(":")==-1) 
                        {
                        if (defaultId==null) continue;
                        
                        else 
                            {
                            s=defaultId+s;
                            if (pt==null) deviceName[i].setText(s);
                            
                            else pt.setValueAt(s,i,1);
                            }
                        }
                        
                    try
                        {
                        DeviceDescriptionNameIndex ddni;
                    
                        ddni=null;
                        
                        try
                        {
                            // A failed lookup prompts once for a corrected name; if that name also
                            // fails, the exception reaches the outer catch and the row is skipped
                            // with a printed trace.
                            ddni=new DeviceDescriptionNameIndex(s);
                            
                        }
                        
                    catch (Exception e)
                        {  
                        s=JOptionPane.showInputDialog(f,"Wrong Name! Enter Again",s);
                        ddni=new DeviceDescriptionNameIndex(s);
                        }
                    
                        // deviceIndex[i] is written only for rows whose name resolves; other
                        // entries keep their previous values.
                        deviceIndex[i] = ddni.getDeviceIndex();
                        Device d=Device.getDevice(s);
                    
                        if (pt==null) deviceDescription[i].setText(ddni.getDeviceDescription());
                        
                        else pt.setValueAt(ddni.getDeviceDescription(),i,2);
                        
                        // Readable devices get units in column 7 and a property 12 request sized
                        // by the device's default read length.
                        if (d.hasProperty(Property.Constants.PRREAD))
                            {
                            String units=DeviceNameUnits.getUnits(s,12);
                            
                            // Units longer than one character are cut to at most four, so "Volts"
                            // becomes "Volt".
                            if (units.length()>1) units=units.substring(0,Math.min(4,units.length()));
                            
                            if (pt==null) deviceUnits[i].setText(units);            
                            
                            else pt.setValueAt(units,i,7);
                            
                            item.addDevice(new  AcceleratorDevice(s,12,d.getDefLength(Property.Constants.PRREAD),0));
                            }
                        
                        // Maps the resolved name to its row; if a name appears on two rows, the
                        // later row wins.
                        deviceTable.put(s,new Integer(i));
                        if (pt==null) deviceName[i+1].grabFocus();
                                                
                        // Settable devices are marked "-" in column 0 or the set field, and they
                        // get a property 13 request.
                        if (d.hasProperty(Property.Constants.PRSET))
                            {
                            if (pt==null) deviceSet[i].setText("-");
                            
                            else pt.setValueAt("-",i,0);
                            
                            item.addDevice(new  AcceleratorDevice(s,13,d.getDefLength(Property.Constants.PRSET),0));
                            }
                        
                        if (d.hasProperty(Property.Constants.PRBSTS))
                            {
                            item.addDevice(new  AcceleratorDevice(s,4,0,0));
                            }
                        
                        // Every row that gets this far also gets a property 1 request with length
                        // 20, whether or not the device is readable.
                        item.addDevice(new  AcceleratorDevice(s,1,20,0));
                        }
                    
                    catch (Exception e)
                        {
                        if (e instanceof NullPointerException) e.printStackTrace();
                        else e.printStackTrace();
                        }
                    }
                
                else
                    {
                    if (pt==null) deviceName[i].setText("");
                    
                        else pt.setValueAt("",i,1);
                    }
                }
            }
        
        try
            {
            // The old job is stopped before the field is overwritten by the new one.
            if (job!=null) stopJob();
            
            // A non-zero eventAttribute becomes a ClockEvent; zero selects DefaultDataEvent.
            if (eventAttribute!=0)
                {
                ClockEvent event=new ClockEvent(eventAttribute);
                job=new DaqJob(from,to,item,event,user,jc);
                }
            
            else
                {
                DefaultDataEvent event=new DefaultDataEvent();
                job=new DaqJob(from,to,item,event,user,jc);
                }
            
            if (ClassBugs.isClassBugs()) System.out.println("from = " + from +" to = " + to + " item = " + item + " event = " + job.getEvent() + " user = " + user + " jobControl = " + jc);
            job.start();
            }
        
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }
    
    public void stopJob()
        {
        try
            {
            job.stop();
            }
        
        catch (Exception e)
            {
            e.printStackTrace();
            }
        }
    }
