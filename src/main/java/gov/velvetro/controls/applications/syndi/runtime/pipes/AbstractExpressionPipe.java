package gov.velvetro.controls.applications.syndi.runtime.pipes;

import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.runtime.RuntimeComponent;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedLoggedData;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractExpressionPipe extends AbstractPipe {
  private final static Logger log = Logger.getLogger(AbstractExpressionPipe.class.getName());

  private final static double DEFAULT_TIME_WINDOW = 0.1; // seconds
  private final Map<Integer, Argument> arguments = new HashMap<Integer, Argument>();
  protected long timeWindowMillis;

  protected AbstractExpressionPipe() {}
  
  @Override
  protected void init(PropertyCollection prop) throws Exception {
    super.init(prop);
    double timeWindow = prop.getValue(Double.class, "timeWindow", DEFAULT_TIME_WINDOW);
    if (timeWindow < 0.0) {
      timeWindowMillis = 0;
    } else {
      timeWindowMillis = Math.round(1000 * timeWindow);
    }
  }

  @Override
  public void setInput(int pin, RuntimeComponent comp, int reverseIndex) {
    arguments.put(pin, new Argument(comp));
  }

  @Override
  public RuntimeComponent getInput(int pin) {
    final Argument arg = arguments.get(pin);
    return arg == null ? null : arg.comp;
  }

  @Override
  public void offer(TimedNumber in, int pin) {
    if (in instanceof TimedLoggedData) 
    	offerData((TimedLoggedData)in, pin);
    else
    	offerData(in, pin);
  }

  private void offerData(TimedLoggedData in, int pin) {
	  
	  inputMap.put("Key" + pin, inputMap.containsKey("Count") ? inputMap.get("Count"): 0);
	  inputMap.put("Count" , inputMap.containsKey("Count") ? inputMap.get("Count")+1 : 1);      
	  mergedData = in.merge(mergedData, in.getData());
	  if( mergedData.size() == arguments.size()) {
		  List<TimedNumber> result = new LinkedList<TimedNumber>();
		  int column = mergedData.get(0).size();
		  for(int j = 0; j < column ; j++) { 
			  
			  for(Integer key: arguments.keySet()) {
				  int offset =   inputMap.get("Key" + key);
				  List<TimedNumber> vector = mergedData.get(offset);
				  TimedNumber value = vector.get(j);
				  arguments.get(key).setValue(value);
			  } 			  
			  try {
				  TimedNumber timedResult = calculate(arguments);
				  result.add(new TimedDouble(timedResult.doubleValue(),  mergedData.get(0).get(j).getTime()));
			  } 
			  catch (Exception e) {
				  result.add(new TimedError('\u0000', 0));
			  }	  
		  }
		  try {
			 deliver(new TimedLoggedData(in.getStartTime(), in.getEndTime(), result));
		  } catch (Exception e) {
			  log.log(Level.INFO, "Cannot compute the expression", e);
			  deliver(new TimedError('\u0000', 0));
		  }
		  mergedData.clear();
		  inputMap.clear();
	  }
  }
  private void offerData(TimedNumber in, int pin) {
    arguments.get(pin).setValue(in);
    long min = Long.MAX_VALUE;
    long max = Long.MIN_VALUE;
    for (Argument arg: arguments.values()) {
      if (arg.time == 0) return;
      if (arg.time < min) min = arg.time;
      if (arg.time > max) max = arg.time;
    }
    if ((max - min) > timeWindowMillis) {
      log.info("Values are outside of the time window");
      return;
    }
    try {
        deliver(calculate(arguments));
      } catch (Exception e) {
      log.log(Level.INFO, "Cannot compute the expression", e);
      deliver(new TimedError('\u0000', 0));
    } finally {
      for (Argument arg: arguments.values()) arg.time = 0;
    }
  }

  private List<List<TimedNumber>> mergedData = new LinkedList<List<TimedNumber>>();
  private Map<String, Integer> inputMap = new HashMap<String, Integer>();	  
  
  @Override
  public String getDataTag(int pin) {
    String tag = super.getDataTag(pin);
    System.out.println("tag=" + tag);
    return  tag;
  }
 
  protected abstract TimedNumber calculate(Map<Integer, Argument> args)  throws Exception;
  
  public static class Argument {
    private final RuntimeComponent comp;
    private TimedNumber value = null;
    private long time = 0;
    
    private Argument(RuntimeComponent comp) {
      this.comp = comp;
    }
    
    private synchronized void setValue(TimedNumber v) {
      value = v;
      time = v == null ? 0 : v.getTime();
    }
    
    public synchronized TimedNumber getValue() {
      return value;
    }
  }
}
