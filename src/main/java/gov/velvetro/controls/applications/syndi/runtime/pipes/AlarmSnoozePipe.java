package gov.velvetro.controls.applications.syndi.runtime.pipes;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.util.DateFormatFactory;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pipe class that receives scaler/alarm device name (minidaq id), property name and format, snooze
 * interval (in seconds) expressed as a number or the specific date/time, and a generate pulse. Upon 
 * receiving the input pulse, the pipe delivers a structure required to snooze an alarm at the MPS 
 * minidaq. 
 */
@DisplayElement (
        name        = "Alarm Snooze",
        description = "Generates the alarm snooze structure consisting of device name and wakeup date.",
        group       = "Converters",
        designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.PipeComponent",
        helpUrl = "/AlarmSnooze",
        properties= {
          @Property (caption = "Width",     name = "width",          value = "60",  type = Integer.class),
          @Property (caption = "Height",    name = "height",         value = "80", type = Integer.class),
          @Property (caption = "Device Name",  name = "devName",   value = "Z:CACHE", type = String.class),
          @Property (caption = "Device Property",  name = "devProp",   value = "Analog", type = String.class),
          @Property (caption = "Date Format",  name = "format",   value = "yyyy-MM-dd HH:mm:ss"),
          @Property (caption = "Alarm Wakeup Date",  name = "alarmDate",   value = "2015-01-01 12:00:00"),
          @Property (caption = "Data Tag", name = "tag", value = "", required = false),
        },
        minInputs = 4,
        maxInputs = 4,
        minOutputs = 1,
        maxOutputs = 64,
        inputs = {@Pin (number=1, x = 0.0, y = 0.2, name = "Generate"),
        		  @Pin (number=2, x = 0.0, y = 0.4, name = "Device"),
        		  @Pin (number=3, x = 0.0, y = 0.6, name = "Property"),
        		  @Pin (number=4, x = 0.0, y = 0.8, name = "Date"), },
        outputs = {@Pin (number=5, x = 1.0, y = 0.5)}
)

public class AlarmSnoozePipe extends AbstractPipe {
	
	private final static Logger log = Logger.getLogger(AlarmSnoozePipe.class.getName());
	
	private String devName;
	private String devProp;
	private String alarmDate;
	
	private DateFormat format;
	
	@Override
	protected void init(PropertyCollection prop) throws Exception {
		super.init(prop);		  
		devName = prop.getValue(String.class, "devName", "Z:CACHE");
		devProp = prop.getValue(String.class, "devProp", "Analog");
		alarmDate = prop.getValue(String.class, "alarmDate", "2015-01-01 12:00:00");
		format =  DateFormatFactory.createFormat(prop.getValue(String.class, "format", "yyyy-MM-dd HH:mm:ss"));  
	}
	  
	@Override
	public void offer(TimedNumber in, int pin) {	
		switch(pin){
		case 1:
			generate();
			break;
		case 2:
			devName = in.stringValue();
			break;
		case 3:
			devProp = in.stringValue();
			break;
		case 4:
			alarmDate = in.stringValue();
			break;
		default:
			break;		
		}
	}
		
	/**
	 * Build and deliver  alarm snooze structure. 
	 */
	private void generate(){
		try {
			  String name = getName();
			  byte[] wakeupTime = timeToArray((int) (getTime()/1000)); // seconds
			  int n = 0;
			  double array[] = new double[12];
			  for(char c: name.toCharArray()){
				  array[n++] = c;
			  }
			  for(byte b: wakeupTime){
				  array[n++] = b;
			  }
			  deliver(new TimedDoubleArray(array, System.currentTimeMillis()));      
		    } catch (Exception e) {	      
		      log.log(Level.INFO, "Cannot evaluate parameters", e);
		      deliver(new TimedError('\u0000', 0));
		    }
	}
	
	/**
	 * Build  minidaq name from  the  device  name pattern 'Z:CACHE'. 
	 * 
	 * @return name
	 */
	private String  getName(){
		String name = devName.substring(0, Math.min(devName.length(), 8));
		name = name.substring(0, 1) + getProperty() + name.substring(2, name.length());
		for(int i=name.length(); i<8; i++) name += " ";
		return name;
	}
	
	/**
	 * Convert property name to an internal property designator '@' for analog
	 * or '$' for digital.
	 *
	 * @return property designator
	 */
	private String getProperty(){
		return devProp.toLowerCase().startsWith("digital") ? "$" :"@";
	} 
	
	private long getTime(){
		long time = System.currentTimeMillis();
		boolean isOffset = true;
		try { // parse offset
			double offset = Double.parseDouble(alarmDate);
			time += offset*1000;
		} catch (Exception e) {	  
			isOffset = false;
		}
		if( !isOffset){
			try {  // parse date
			    Date date = format.parse(alarmDate);
			    time = date.getTime();
			}catch(Exception e){}// keep the current time if unparsable
		} 
		return time;
	}
	
	private byte[] timeToArray(int time){
		byte[] result = new byte[4];
		for(int i=0, k=1; i<4; i++, k*=256) result[i] =  (byte) ((time/k) & 0xff);
		return result;
	}
	
}
