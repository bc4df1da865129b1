/*
 * Pairs a transition's index and name with the FsmEmulator that does its work. Its double encoding
 * is structure id, index, 20 name values and then the FSM's own compressed data, so its length
 * varies with the FSM. compress, getLength, setFsm and delete dereference the FSM and need it
 * non-null.
 */
package gov.velvetro.controls.tools.PetriNetEmulator;

import gov.velvetro.controls.tools.FsmEmulator.Conversions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.io.Serializable;

public class PetriNetTransition implements Serializable
{

 private int trnIndex = 0;
 private FsmEmulator fsmEmulator = null;
 private transient String name = null;

 public PetriNetTransition(int index)
 {

  trnIndex = index;

  name = "Enter Name";

 }

 public int getIndex() { return trnIndex; }

 public String getName() { return name; }

 public FsmEmulator getFsm() { return fsmEmulator; }

 public double[] compress()
 {

  try
  {

   int structureId = 0;

// Initialize data pointer

   int pointer = 0;

// Create output buffer

   double[] result = new double[getLength()];

// Put data into output buffer

   result[pointer++] = structureId; 

   result[pointer++] = trnIndex;

// Put name into output buffer

   double[] name2Double = Conversions.convertStringsToDoubles(new String[]{name});

   for (int i = 0; i < name2Double.length; i++)
   {

    result[pointer++] = name2Double[i];

   }

   double[] nested = fsmEmulator.compress();

   for (int j = 0; j < nested.length; j++)
   {

    result[pointer++] = nested[j];

   }

   return result;

  }
  catch (Exception e)
  {

   e.printStackTrace();

  }

  return new double[0];

 }

 /**
  * 22 header slots (structure id, index, 20 name values) plus the FSM's own length.
  */
 public int getLength()
 {

  return 22+fsmEmulator.getLength();

 }

 /**
  * Builds a fresh FSM from the data after the header and returns the pointer past it; the FSM is
  * then given the transition's name. On an exception the trace is printed and the pointer where
  * reading stopped is returned.
  */
 public int expand(double[] input, int position)
 {

  int pointer = position;

  try
  {

  int structureId = (int)input[pointer++];

  trnIndex = (int)input[pointer++];

  double[] name2Double = new double[20];  // Get name as an array of doubles

  for (int i = 0; i < name2Double.length; i++)
  {

   name2Double[i] = input[pointer++];

  }

// Convert array of doubles to string

  name = Conversions.convertDoublesToStrings(name2Double)[0].trim();

  fsmEmulator = new FsmEmulator();
  
  pointer = fsmEmulator.expand(input, pointer);

  fsmEmulator.setName(name);
  
  }
  catch (Exception e)
  {

   e.printStackTrace();

  }

  return pointer;

 }

 /**
  * Delegates to the FSM's executePn; any exception is printed and counted as not fired.
  */
 public boolean execute()
 {

  try
  {

   return fsmEmulator.executePn();

  }
  catch (Exception e)
  {

   e.printStackTrace();

   return false;

  }

 }

 public String toString()
 {

  return new String("PN Transition "+(trnIndex+1)+" : "+name);

 }

 public void setIndex(int index) { this.trnIndex = index; }

 public void setName(String name) { this.name = name; }

 /**
  * The FSM takes this transition's name.
  */
 public void setFsm(FsmEmulator fsm)
 {

  this.fsmEmulator = fsm;

  this.fsmEmulator.setName(name);

 }

 public void init()
 {

  name = "Enter Name";

  fsmEmulator = new FsmEmulator();

  fsmEmulator.init();

 }

 public void delete()
 {

  fsmEmulator.delete();

  fsmEmulator = null;

 }

 /**
  * Replaces the FSM with a deep copy of other's, keeping that FSM's name; this transition's index
  * and name stay as they are.
  */
 public void copy(PetriNetTransition other)
 {

  fsmEmulator = new FsmEmulator();

  fsmEmulator.copy(other.getFsm());

  fsmEmulator.setName((other.getFsm()).getName());

 }

}
