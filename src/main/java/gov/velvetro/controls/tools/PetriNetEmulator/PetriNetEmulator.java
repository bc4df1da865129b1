/*
 * Models a Petri net as two ordered lists, places and transitions, whose sizes are mirrored in
 * nPlaces and nTransitions; every method indexes the lists through those counters, so the two must
 * change together. Each transition owns an FsmEmulator, and execution, stopping, setup, input
 * sizing and cache settings are forwarded to those machines in transition order. compress and
 * expand turn the whole net into a flat double array and back: a header, then every place, then
 * every transition, each nested part reporting its own length so the reader can continue from the
 * returned pointer. A transient cache of external-input indices is built lazily from
 * FsmDefinitions queries.
 */
package gov.velvetro.controls.tools.PetriNetEmulator;

import gov.velvetro.controls.tools.FsmEmulator.Conversions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDeviceInterface;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;

import java.io.Serializable;
import java.util.Vector;

public class PetriNetEmulator implements Serializable
{

 private String name = null;
 private int pnId = 0;
 private int nPlaces = 0;
 private int nTransitions = 0;
 private Vector places = null;
 private Vector transitions = null;

 public PetriNetEmulator()
 {

  name = "New";

 }

 public int getId() { return pnId; }

 public int getNplaces() { return nPlaces; }

 public int getNtransitions() { return nTransitions; }

 public PetriNetPlace getPlace(int position)
 {

  if (nPlaces == 0) return null;

  // The position wraps modulo the count, so with 3 places position 4 yields index 1; an empty net
  // returns null before the modulo is taken.
  return (PetriNetPlace)places.get(position%nPlaces);

 }

 public PetriNetTransition getTransition(int position)
 {

  if (nTransitions == 0) return null;

  return (PetriNetTransition)transitions.get(position%nTransitions);

 }

 public String getName() { return name; }

 /**
  * Builds the array in the order expand reads it: structure id, pnId, the encoded name, the two
  * counts, each place's own compression, then each transition's. Its size comes from getLength, so
  * both must describe the same layout; any exception is printed and an empty array returned.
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

// Put data into output buffer

   result[pointer++] = structureId;

   result[pointer++] = pnId;

// Put name into output buffer

   double[] name2Double = Conversions.convertStringsToDoubles(new String[]{name});

   for (int i = 0; i < name2Double.length; i++)
   {

    result[pointer++] = name2Double[i];

   }

// Put trailer into output buffer

   result[pointer++] = nPlaces;
   result[pointer++] = nTransitions;

// Convert places to doubles and put them to output buffer

   for (int i = 0; i < nPlaces; i++)
   {

    double[] nested = ((PetriNetPlace)places.get(i)).compress();

    for (int j = 0; j < nested.length; j++)
    {

     result[pointer++] = nested[j];

    }

   }

// Convert transitions to doubles and put them to output buffer

   for (int i = 0; i < nTransitions; i++)
   {

    double[] nested = ((PetriNetTransition)transitions.get(i)).compress();

    for (int j = 0; j < nested.length; j++)
    {

     result[pointer++] = nested[j];

    }

   }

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

  // 24 header slots: structure id and pnId, the 20 name values expand reads, and the two counts.
  int structureLength = 6*4;

  for (int i = 0; i < nPlaces; i++)
  {

   structureLength = structureLength + ((PetriNetPlace)places.get(i)).getLength();

  }
  
  for (int i = 0; i < nTransitions; i++)
  {

   structureLength = structureLength + ((PetriNetTransition)transitions.get(i)).getLength();

  }

  return structureLength;

 }

 /**
  * Reads a net starting at position and returns the index just past what it consumed, so an
  * enclosing reader can carry on; the counts read decide how many places and transitions follow,
  * and each nested expand advances the pointer by its own length. New Vectors replace the old
  * lists. On an exception the trace is printed and the pointer where reading stopped is returned.
  */
 public int expand(double[] input, int position)
 {

  int pointer = position;

  try
  {

  int structureId = (int)input[pointer++];

  pnId = (int)input[pointer++];

// Get name

  double[] name2Double = new double[20];  // Get name as an array of doubles

  for (int i = 0; i < name2Double.length; i++)
  {

   name2Double[i] = input[pointer++];

  }

// Convert array of doubles to string

  name = Conversions.convertDoublesToStrings(name2Double)[0].trim();

// Get data

  nPlaces = (int)input[pointer++];

  nTransitions = (int)input[pointer++];

// Convert doubles to places

  places = new Vector();

  for (int i = 0; i < nPlaces; i++)
  {

   // Each place is built with its list position, then expand overwrites that index with the stored
   // one.
   PetriNetPlace place = new PetriNetPlace(i);

   pointer = place.expand(input, pointer);

   places.add(place);

  }

// Convert doubles to transitions

  transitions = new Vector();

  for (int i = 0; i < nTransitions; i++)
  {

   PetriNetTransition transition = new PetriNetTransition(i);

   pointer = transition.expand(input, pointer);

   transitions.add(transition);

  }

  }
  catch (Exception e)
  {

   e.printStackTrace();

  }

  return pointer;

 }

 /**
  * Fires every transition in order; current is evaluated before the OR, so later transitions still
  * run after one succeeds. Returns true if at least one transition's FSM reported success, and
  * false for a net with no transitions.
  */
 public boolean execute()
 {

  boolean success = false;

  for (int i = 0; i < nTransitions; i++)
  {

   boolean current = ((PetriNetTransition)transitions.get(i)).execute();

   success = success || current;

  }

  return success;

 }

 /**
  * Passes the stop flag to each transition's FSM; every transition must hold an FSM here.
  */
 public void stopPn(boolean stop)
 {

  for (int i = 0; i < nTransitions; i++)
  {

   FsmEmulator fsmEmulator = ((PetriNetTransition)transitions.get(i)).getFsm();

   fsmEmulator.stopFsm(stop);

  }

 }

 /**
  * Device, event and status queries report nothing at the net level: zero sizes and empty arrays.
  */
 public int getInputDeviceSize()
 {

  return 0;

 }

 public int[] getInputDeviceSource()
 {

  return new int[0];

 }

 public int getInputEventSize()
 {

  return 0;

 }

 public int[] getInputEventSource()
 {

  return new int[0];

 }

 public int[][] getStatusMapping()
 {

  return new int[0][0];

 }

 public double[] getStatusData()
 {

  return new double[0];

 }

 public int[] getInputUserSize()
 {

  int[] result = new int[nTransitions];

  for (int i = 0; i < nTransitions; i++)
  {

   result[i] = ((PetriNetTransition)transitions.get(i)).getFsm().getInputUserSize();

  }

  return result;

 }

 public int[] getInputExternalSize()
 {

  int[] result = new int[nTransitions];

  for (int i = 0; i < nTransitions; i++)
  {

   result[i] = ((PetriNetTransition)transitions.get(i)).getFsm().getInputExternalSize();

  }

  return result;

 }

 /**
  * For each transition, its index is written into the external-condition rows before that FSM is
  * set up with the shared interface.
  */
 public void setup(FsmDeviceInterface petriNetInterface)
 {

  for (int i = 0; i < nTransitions; i++)
  {

   FsmEmulator fsmEmulator = ((PetriNetTransition)transitions.get(i)).getFsm();

   mapExternal(fsmEmulator, i);

   fsmEmulator.setup(petriNetInterface);

  }

 }

// Array for caching external inputs indexing

 private transient int[][][]indices = null;

 /**
  * Built only when indices is null; afterwards the same array is returned until resetIndices,
  * setIndices or delete replaces it, and adding or deleting transitions does not rebuild it. Rows
  * from the true query become {0, column 5} and rows from the false query become {1, column 6},
  * true rows first. Example: 2 true rows and 1 false row give indices[i] of length 3, with the
  * false pair at slot 2.
  */
 public int[][][] getIndices()
 {

  boolean cached = (indices != null);

  indices = (cached) ? indices : new int[nTransitions][][];

  for (int i = 0; !cached && i < nTransitions; i++)
  {

   FsmEmulator fsmEmu = ((PetriNetTransition)transitions.get(i)).getFsm();

   double[][] extrTrue = FsmDefinitions.query(fsmEmu, true, -16.);

   double[][] extrFalse = FsmDefinitions.query(fsmEmu, false, -12.);

   indices[i] = new int[extrTrue.length+extrFalse.length][2];

// Cache true condition

   for (int j = 0; j < extrTrue.length; j++)
   {

    int[] indice = new int[]{0, (int)extrTrue[j][5]};

    indices[i][j] = indice;

   }

// Cache false condition

   for (int j = 0; j < extrFalse.length; j++)
   {

    int[] indice = new int[]{1, (int)extrFalse[j][6]};

    indices[i][j+extrTrue.length] = indice;

   }

  }

  return indices;

 }

 public void setIndices(int[][][] indices)
 {

  this.indices = indices;

 }

 public void resetIndices()
 {

  indices = null;

 }

// map external FSM transitions to current PN transition

 public void mapExternal(FsmEmulator fsmEmulator, int index)
 {

  double[][] extrTrue = FsmDefinitions.query(fsmEmulator, true, -16.);

  double[][] extrFalse = FsmDefinitions.query(fsmEmulator, false, -12.);

  for (int i = 0; i < extrTrue.length; i++)
  {

   extrTrue[i][6] = (double)index;

  }

  for (int i = 0; i < extrFalse.length; i++)
  {

   extrFalse[i][5] = (double)index;

  }

 }

 public String toString()
 {

  return new String("PN : "+name);

 }

 public void setId(int id) { this.pnId = id; }

 public void setName(String name) { this.name = name; }

 /**
  * Gives a net one place and one transition; on a populated net these are appended.
  */
 public void init()
 {

  addPlaces(1);

  addTransitions(1);

 }

 /**
  * Returns the net to an empty state: cache cleared, name back to New, every place and transition
  * removed; pnId is left unchanged.
  */
 public void delete()
 {

  indices = null;

  name = "New";

  deletePlaces(null);

  deleteTransitions(null);

 }

 /**
  * Deep-copies pnId, both counts and every transition and place from original, each element built
  * at its list position and then filled by its own copy. The name is not copied, so it stays New
  * from delete.
  */
 public void copy(PetriNetEmulator original)
 {

  delete();

  pnId = original.getId();

  nTransitions = original.getNtransitions();

  nPlaces = original.getNplaces();

  transitions = new Vector();

  for (int i = 0; i < nTransitions; i++)
  {

   PetriNetTransition transition = new PetriNetTransition(i);

   transition.copy(original.getTransition(i));

   transitions.add(transition);

  }

  places = new Vector();

  for (int i = 0; i < nPlaces; i++)
  {

   PetriNetPlace place = new PetriNetPlace(i);

   place.copy(original.getPlace(i));

   places.add(place);

  }

 }

 /**
  * New transitions are numbered on from the current count, e.g. with 2 existing and nNew 3 they
  * get indices 2, 3 and 4; zero or negative nNew changes nothing.
  */
 public void addTransitions(int nNew)
 {

  if (nNew <= 0) return;

  transitions = (transitions != null) ? transitions : new Vector();

  for (int i = 0; i < nNew; i++)
  {

   PetriNetTransition transition = new PetriNetTransition(i+nTransitions);

   transition.init();

   transitions.add(transition);

  }

  nTransitions = nTransitions + nNew;

 }

 /**
  * Indices must be ascending, distinct list positions: each removal shifts later elements down by
  * one, so indices[i]-i is the current position. Deleting {1, 3} from five transitions takes
  * position 1, then position 2, which held the old 3. Null means all. Surviving transitions keep
  * their old index numbers.
  */
 public void deleteTransitions(int[] indices)
 {

  if (indices == null)
  {

   indices = new int[nTransitions];

   for (int i = 0; i < nTransitions; i++)
   {

    indices[i] = i;

   }

  }

  for (int i = 0; i < indices.length; i++)
  {

   PetriNetTransition transition = (PetriNetTransition)transitions.get(indices[i]-i);

   transitions.remove(transition);

   transition.delete();

   transition = null;

  }

  nTransitions = nTransitions - indices.length;

 }

 public void addPlaces(int nNew)
 {

  if (nNew <= 0) return;

  places = (places != null) ? places : new Vector();

  for (int i = 0; i < nNew; i++)
  {

   PetriNetPlace place = new PetriNetPlace(i+nPlaces);

   place.init();

   places.add(place);

  }

  nPlaces = nPlaces + nNew;

 }

 /**
  * Same removal rule as deleteTransitions: ascending, distinct positions, with null meaning all
  * places.
  */
 public void deletePlaces(int[] indices)
 {

  if (indices == null)
  {

   indices = new int[nPlaces];

   for (int i = 0; i < nPlaces; i++)
   {

    indices[i] = i;

   }

  }

  for (int i = 0; indices != null && i < indices.length; i++)
  {

   PetriNetPlace place = (PetriNetPlace)places.get(indices[i]-i);

   places.remove(place);

   place.delete();

   place = null;

  }

  nPlaces = nPlaces - indices.length;

 }

 /**
  * Forwards the cache settings to each transition's FSM through FsmDefinitions.
  */
 public void setupCache(boolean cache, int timedSize, int timedKeepAlive, long timedStep)
 {

  for (int i = 0; i < nTransitions; i++)
  {

   FsmEmulator fsm = ((PetriNetTransition)transitions.get(i)).getFsm();

   FsmDefinitions.setupCache(fsm, cache, timedSize, timedKeepAlive, timedStep);

  }

 }

}
