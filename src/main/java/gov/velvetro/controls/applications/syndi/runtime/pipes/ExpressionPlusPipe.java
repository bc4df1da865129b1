package gov.velvetro.controls.applications.syndi.runtime.pipes;

import gov.velvetro.controls.applications.syndi.markup.DisplayElement;
import gov.velvetro.controls.applications.syndi.markup.Pin;
import gov.velvetro.controls.applications.syndi.markup.Property;
import gov.velvetro.controls.applications.syndi.property.ExpressionName;
import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.runtime.DisplayFormatException;
import gov.velvetro.controls.applications.syndi.runtime.RuntimeComponent;
import gov.velvetro.controls.tools.expressionsplus.DefaultContext;
import gov.velvetro.controls.tools.expressionsplus.Expression;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;
import gov.velvetro.controls.tools.timed.TimedBoolean;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedLoggedData;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

@DisplayElement (
    name        = "ExpressionPlus",
    description = "Computes an arithmetic expression over one or several input values (extended to arrays ).",
    group       = "Converters",
    designTimeView = "gov.velvetro.controls.applications.syndi.builder.element.variant.PipeComponent",
    helpUrl = "/Expression",
    properties= {
      @Property (caption = "Width",     name = "width",          value = "60",  type = Integer.class),
      @Property (caption = "Height",    name = "height",         value = "20", type = Integer.class),
      @Property (caption = "Expression", name = "expression",   value = "input", type = ExpressionName.class),
      @Property (caption = "Compute Reset",  name = "reset",    value = "false", type = Boolean.class),
      @Property (caption = "Data Tag", name = "tag", value = "", required = false),
    },
    minInputs = 1,
    maxInputs = 16, // input1 .. input16
    minOutputs = 1,
    maxOutputs = 64,
    inputs = {@Pin (number=1, x = 0.0, y = 0.5)},
    outputs = {@Pin (number=2, x = 1.0, y = 0.5)}
)

public class ExpressionPlusPipe extends AbstractPipe {
  private final static Pattern INPUT_PATTERN = Pattern.compile("^input(\\d{1,2})?$", Pattern.CASE_INSENSITIVE);
  private final static Logger log = Logger.getLogger(ExpressionPlusPipe.class.getName());
  private final DefaultContext ctx = new DefaultContext();
  private final Map<Integer, Handle> inputs = new HashMap<Integer, Handle>();
  private boolean inputsReady;
  private String exprStr;
  private boolean reset;
  private Expression expr;

  @Override
  protected void init(PropertyCollection prop) throws Exception {
    super.init(prop);
    exprStr = prop.getValue(String.class, "expression", "input");
    reset = prop.getValue(Boolean.class, "reset", false);
    try {
      expr = new Expression(ctx, exprStr);
    } catch (Exception e) {
      throw new DisplayFormatException("Invalid expression: " + exprStr, e);
    }
  }
  
  @Override
  public void setInput(int pin, RuntimeComponent comp, int reverseIndex) {
    inputs.put(pin, new Handle(ctx, pin, comp, reverseIndex));
  }

  @Override
  public RuntimeComponent getInput(int pin) {
    final Handle h = inputs.get(pin);
    return h == null ? null : h.comp;
  }
  
  @Override
  public String getDataTag(int pin) {
    return dataTag == null ? exprStr : dataTag;
  }
  
  @Override
  public void offer(TimedNumber in, int pin) {
    if (in instanceof TimedLoggedData) 
    	offerData((TimedLoggedData)in, pin);
    else
    	offerData(in, pin);
  }
  
  private List<List<TimedNumber>> mergedData = new LinkedList<List<TimedNumber>>();
  private Map<String, Integer> inputMap = new HashMap<String, Integer>();
  
  private void offerData(TimedLoggedData in, int pin) {
	  
	  inputMap.put("Key" + pin, inputMap.containsKey("Count") ? inputMap.get("Count"): 0);
	  inputMap.put("Count" , inputMap.containsKey("Count") ? inputMap.get("Count")+1 : 1);      
	  mergedData = in.merge(mergedData, in.getData());
	  if( mergedData.size() == inputs.size()) {
		  List<TimedNumber> result = new LinkedList<TimedNumber>();
		  int column = mergedData.get(0).size();
		  for(int j = 0; j < column ; j++) { 
			  
			  for(Integer key: inputs.keySet()) {
				  int offset =   inputMap.get("Key" + key);
				  List<TimedNumber> vector = mergedData.get(offset);
				  TimedNumber value = vector.get(j);
				  inputs.get(key).setValue(MatrixData.buildVector(new double[] {value.doubleValue()}));
			  } 			  
			  try {
				  TimedNumber timedResult = timedValue(expr.compute(false), mergedData.get(0).get(j).getTime());
				  result.add(timedResult);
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
    inputs.get(pin).setValue(matrixValue(in));
    if (!inputsReady) {
      for (Handle h: inputs.values()) if (!h.valueReady) return;
      inputsReady = true;
    }
    try {
      deliver(timedValue(expr.compute(false), System.currentTimeMillis()));
    } catch (Exception e) {
      log.log(Level.INFO, "Cannot compute the expression", e);
      deliver(new TimedError('\u0000', 0));
    }
    if (reset) {
      inputsReady = false;
      for (Handle h: inputs.values()) h.reset();
    }
  }
  
  private static class Handle {
    final DefaultContext ctx;
    final int index;
    final RuntimeComponent comp;
    final int reverseIndex;
    private boolean valueReady = false;

    Handle(DefaultContext ctx, int index, RuntimeComponent comp, int reverseIndex) {
      this.ctx = ctx;
      this.index = index;
      this.comp = comp;
      this.reverseIndex = reverseIndex;
    }

    void setValue(MatrixData value) {
      ctx.setInput(index, value);
      valueReady = true;
    }

    void reset() {
      valueReady = false;
    }
  }
  
  private double doubleValue(TimedNumber v) {
    try {
      final String str = v.toString().toLowerCase().split(" ")[0].trim();
      if (str.startsWith("0x")) return Integer.parseInt(str.substring(2), 16);
      else return v.doubleValue();
    } catch (Exception e) {
      return v.doubleValue();
    }
  }

  private MatrixData matrixValue(TimedNumber v) {
    try {
      double[] data = {v.doubleValue()};
      int errorCode = 0;
      if (v instanceof TimedDouble) {
          data[0] = v.doubleValue();
      } else if (v instanceof TimedBoolean) {
          data[0] = ((TimedBoolean) v).booleanValue() ? 1.0 : 0.0;
      } else if (v instanceof TimedDoubleArray) {
    	  data = new double[((TimedDoubleArray)v).getArraySize()];
    	  int i = 0;
    	  Iterator<Double> iterator = ((TimedDoubleArray) v).iterator();
    	  while (iterator.hasNext())
    		  data[i++] = iterator.next();
      } else {
	      if (v instanceof TimedString) {
	          return new StringData(((TimedString) v).stringValue(), 0, "");
	      } else if (v instanceof TimedError) {
	          errorCode = ((TimedError) v).getErrorNumber();          
	      } else {
	          return new StringData(v.stringValue(), 0, "");
	      }
      }
      return MatrixData.buildMatrix(data.length, 1, data, errorCode, null);
    } catch (Exception e) {
      return MatrixData.buildMatrix(1, 1, new double[] {0}, -1, null);
    }
  }
  
  private TimedNumber timedValue(MatrixData data, long timestamp) {
      int errorCode     = data.errorCode();
      boolean nan = false;
      for(double v : data.data()) {
      	nan =  Double.isNaN(v);
      	if (nan) break;
      }
      if( errorCode != 0 )
    	  return new TimedError('\u0000', errorCode, data.errorText(), timestamp);
      else if (  nan)
    	  return new TimedError('\u0000', -1, "Not A Number (NaN)", timestamp);
   
      if (data instanceof StringData) {
      	return new TimedString(data.toString(), timestamp);
      }
      return data.data().length == 1 ? 
    		  new TimedDouble(data.data()[0], timestamp) : 
    		  new TimedDoubleArray(data.data(), timestamp);
	      
  }
}
