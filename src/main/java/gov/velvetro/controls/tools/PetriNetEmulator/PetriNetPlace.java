/*
 * Holds one place: its index, an FSM id, a server, a file name, a period and an optional
 * FsmEmulator. compress and expand carry index, name, FSM id, server and period as a flat double
 * array of fixed length; the file name and FSM are left out of it. The name is transient, so Java
 * serialization leaves it null on read and only the double encoding carries it.
 */
package gov.velvetro.controls.tools.PetriNetEmulator;

import gov.velvetro.controls.tools.FsmEmulator.Conversions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.io.Serializable;

public class PetriNetPlace implements Serializable
{

 private int plaIndex = 0;
 private int fsmId = 0;
 private String server = "localHost";
 private FsmEmulator fsmEmulator = null;
 private long period = 0;
 private String fileName = "";
 private transient String name = null;

 public PetriNetPlace(int index)
 {

  plaIndex = index;

  name = "Enter Name";

 }

 public int getIndex() { return plaIndex; }

 public String getName() { return name; }

 public int getId() { return fsmId; }

 public String getServer() { return server; }

 public String getFileName() { return fileName; }

 public FsmEmulator getFsm() { return fsmEmulator; }

 public long getPeriod() { return period; }

 /**
  * Order: structure id, index, encoded name, fsmId, encoded server, period; the long period is
  * stored as a double.
  */
 public double[] compress()
 {

  try
  {

   int structureId = 0;

// Initialize data pointer

   int pointer = 0;

// Create output buffer

   double[] result = new double[getLength()];

// Put id into output buffer

   result[pointer++] = structureId;

// Put index into output buffer

   result[pointer++] = plaIndex;

// Put name into output buffer

   double[] name2Double = Conversions.convertStringsToDoubles(new String[]{name});

   for (int i = 0; i < name2Double.length; i++)
   {

    result[pointer++] = name2Double[i];

   }

   result[pointer++] = fsmId;

   double[] server2Double = Conversions.convertStringsToDoubles(new String[]{server});

   for (int i = 0; i < server2Double.length; i++)
   {

    result[pointer++] = server2Double[i];

   }

   result[pointer++] = period;

   return result;

  }
  catch (Exception e)
  {

   e.printStackTrace();

  }

  return new double[0];

 }

 public int getLength()
 {

  // 44 slots: structure id and index, 20 name values, fsmId, 20 server values and period, as
  // expand reads them.
  return 11*4;

 }

 /**
  * Reads the fixed 44-slot layout from position and returns the index after it; the 20-slot name
  * buffer is reused for the server. On an exception the trace is printed and the pointer where
  * reading stopped is returned.
  */
 public int expand(double[] input, int position)
 {

  int pointer = position;

  try
  {

  int structureId = (int)input[pointer++];

  plaIndex = (int)input[pointer++];

  double[] name2Double = new double[20];  // Get name as an array of doubles

  for (int i = 0; i < name2Double.length; i++)
  {

   name2Double[i] = input[pointer++];

  }

// Convert array of doubles to string

  name = Conversions.convertDoublesToStrings(name2Double)[0].trim();

  fsmId = (int)input[pointer++];

  for (int i = 0; i < name2Double.length; i++)
  {

   name2Double[i] = input[pointer++];

  }

  server = Conversions.convertDoublesToStrings(name2Double)[0].trim();

  period = (long)input[pointer++];

  }
  catch (Exception e)
  {

   e.printStackTrace();

  }

  return pointer;

 }

 public String toString()
 {

  return new String("PN Place "+(plaIndex+1)+" : "+name);

 }

 public void setIndex(int index) { this.plaIndex = index; }

 public void setName(String name) { this.name = name; }

 public void setId(int id) { this.fsmId = id; }

 public void setServer(String server) { this.server = server; }

 public void setFileName(String fileName) { this.fileName = fileName; }

 public void setFsm(FsmEmulator fsm) { this.fsmEmulator = fsm; }

 public void setPeriod(long period) { this.period = period; }

 /**
  * Resets every field to its default and leaves fsmEmulator null.
  */
 public void init()
 {

  name = "Enter Name";

  fsmId = 0;

  fileName = "";

  server = "localHost";

  fsmEmulator = new FsmEmulator();

  fsmEmulator.init();

  fsmEmulator = null;

  period = 0;

 }

 public void delete()
 {

  fsmEmulator = null;

 }

 /**
  * Copies fsmId, file name, server and period, and deep-copies the FSM with its name when other
  * has one, otherwise clears it; this place's index and name are kept.
  */
 public void copy(PetriNetPlace other)
 {

  fsmId = other.getId();

  fileName = other.getFileName();

  server = other.getServer();

  period = other.getPeriod();

  if (other.getFsm() != null)
  {

   fsmEmulator = new FsmEmulator();

   fsmEmulator.copy(other.getFsm());

   fsmEmulator.setName((other.getFsm()).getName());

  }
  else
  {

   fsmEmulator = null;

  }

 }

}
