/*
 * Two-input arithmetic pipe: calculate reads the values on pins 1 and 2 and, when both are arrays,
 * applies the subclass's double operation element by element. Otherwise it applies that operation
 * once to their double values. Subclasses only supply calculate(double, double).
 */
package gov.velvetro.controls.applications.syndi.runtime.pipes;

import gov.velvetro.controls.tools.timed.TimedArray;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public abstract class SimpleExpressionPipe extends AbstractExpressionPipe {
  
  protected SimpleExpressionPipe() {}

  @Override
  @SuppressWarnings("unchecked")
  protected TimedNumber calculate(Map<Integer, AbstractExpressionPipe.Argument> args)  throws Exception  {  
      // Pins 1 and 2 must both have arguments; if either is missing, get returns null and getValue
      // throws, which the caller reports as an error.
      TimedNumber first = args.get(1).getValue();
      TimedNumber second = args.get(2).getValue();
      
      if( first instanceof TimedArray &&  second instanceof TimedArray )
    	  return calculate((TimedArray<Double>)first, (TimedArray<Double>)second);  
      else
        return calculate(first,  second);
  }
  
  @SuppressWarnings("unchecked")
  private TimedNumber calculate(TimedArray<?> first, TimedArray<?> second){	  
	  // Extra elements of the longer array are dropped: sizes 5 and 3 give 3 results.
	  int arraySize = Math.min(first.getArraySize(), second.getArraySize());
	  double[] result = new double[arraySize];
	  if( !Double.class.isAssignableFrom(first.getArrayType()) ||
			  !Double.class.isAssignableFrom(second.getArrayType())) {
		  // Arrays whose element type is not Double yield an all-NaN result of the shorter length.
		  Arrays.fill(result,  Double.NaN);
	  }
	  else {
		  Iterator<Double> iterator1 = (Iterator<Double>) first.iterator();
		  Iterator<Double> iterator2 = (Iterator<Double>) second.iterator();
		  for (int i=0; i<arraySize; i++ )
			  result[i] = calculate(iterator1.next(), iterator2.next());         
	  }
	  return new TimedDoubleArray(result);
  }
  
  private TimedNumber calculate(TimedNumber first, TimedNumber second){	  
      return new TimedDouble(calculate(first.doubleValue(),  second.doubleValue()));
  }
  
  protected abstract double calculate(double a, double b);
  
}
