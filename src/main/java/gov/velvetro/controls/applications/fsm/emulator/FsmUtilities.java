package gov.velvetro.controls.applications.fsm.emulator;

import gov.velvetro.controls.applications.fsm.emulator.action.FsmAction;
import gov.velvetro.controls.applications.fsm.emulator.condition.FsmCondition;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmClientSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmReadingSource;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmClientDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.emulator.state.FsmState;
import gov.velvetro.controls.applications.fsm.emulator.transition.FsmTransition;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Finite State Machine emulator utilities.
 */
public class FsmUtilities
{
	/**
	 * Return a list of items for the specified emulator, depending on the mask.
	 * 
	 * @param emulator	FSM emulator
	 * @param mask		Bit mask
	 * 
	 * @return	List of items (FsmBase and its extending classes)
	 */
	public static List<FsmBase> query(FsmEmulator emulator, int mask)
	{
		// Items come out depth first: each state, then its transitions with their conditions and
		// inputs, then its actions with their conditions, inputs, outputs and function inputs. The
		// whole tree is walked whatever the mask; the bits only decide what is kept.
		List<FsmBase> items = new LinkedList<FsmBase>();
		
		if ((mask & 1) > 0)
			items.add(emulator);
		
		for (FsmState state : emulator.getStates())
		{
			if ((mask & 2) > 0)
				items.add(state);
			
			for (FsmTransition transition : state.getTransitions())
			{
				if ((mask & 4) > 0)
					items.add(transition);
				
				// Bit 16 picks the multiple-conditions holder of both transitions and actions;
				// bits 32 and 256 likewise cover both branches.
				if ((mask & 16) > 0)
					items.add(transition.getConditions());
				
				for (FsmCondition condition : transition.getConditions().getConditions())
				{
					if ((mask & 32) > 0)
						items.add(condition);
					
					for (FsmInput input : condition.getInputs())
					{
						if ((mask & 256) > 0)
							items.add(input);
					}
				}
			}
			
			for (FsmAction action : state.getActions())
			{
				if ((mask & 8) > 0)
					items.add(action);
				
				if ((mask & 16) > 0)
					items.add(action.getConditions());
				
				for (FsmCondition condition : action.getConditions().getConditions())
				{
					if ((mask & 32) > 0)
						items.add(condition);
					
					for (FsmInput input : condition.getInputs())
					{
						if ((mask & 256) > 0)
							items.add(input);
					}
				}
				
				for (FsmOutput output : action.getOutputs())
				{
					if ((mask & 64) > 0)
						items.add(output);
					
					// Bit 256 also returns the inputs of output functions, not only condition
					// inputs.
					for (FsmInput input : output.getFunction().getInputs())
					{
						if ((mask & 256) > 0)
							items.add(input);
					}
				}
			}
		}

		return items;
	}
	
	/**
	 * Initializes the IDs for the FSM items.
	 * 
	 */
	public static void initializeIDs(FsmEmulator emulator)
	{
		// IDs components are: 0:FsmAccess, 1:FsmAccess, 2:STATE, 3:TRS/ACT, 4:CONDxOUTP, 5:INPUT
		int[] ids = new int[6];
		// Component 0 is the query mask bit of the item's kind and component 1 the owner kind (4
		// transition, 8 action, 128 function). The other components are list indexes that getBase
		// walks back, so IDs must be rebuilt whenever any list is changed or reordered. The
		// emulator gets 1:0:0:0:0:0.
		ids[0] = 1;
		emulator.setID(resolve(ids));
		
		for (FsmState state : emulator.getStates())
		{
			ids[0] = 2;
			ids[1] = 0;
			ids[3] = 0;
			ids[4] = 0;
			ids[5] = 0;
			state.setID(resolve(ids));

			for (FsmTransition transition : state.getTransitions())
			{
				ids[0] = 4;
				ids[1] = 4;
				ids[4] = 0;
				ids[5] = 0;
				// The third transition of the second state gets 4:4:1:2:0:0.
				transition.setID(resolve(ids));
				ids[0] = 16;
				ids[1] = 4;
				transition.getConditions().setID(resolve(ids));
				
				for (FsmCondition condition : transition.getConditions().getConditions())
				{
					ids[0] = 32;
					ids[1] = 4;
					ids[5] = 0;
					condition.setID(resolve(ids));
					
					for (FsmInput input : condition.getInputs())
					{
						ids[0] = 256;
						ids[1] = 4;
						input.setID(resolve(ids));
						ids[5]++;
					}
					
					ids[4]++;
				}
				
				ids[3]++;
			}

			// Actions reuse component 3 as their own index from 0, so a transition and an action
			// of one state differ only in the first two components.
			ids[3] = 0;
			ids[4] = 0;
			ids[5] = 0;
			for (FsmAction action : state.getActions())
			{
				ids[0] = 8;
				ids[1] = 8;
				ids[4] = 0;
				ids[5] = 0;
				action.setID(resolve(ids));
				ids[0] = 16;
				action.getConditions().setID(resolve(ids));
				
				for (FsmCondition condition : action.getConditions().getConditions())
				{
					ids[0] = 32;
					ids[1] = 8;
					ids[5] = 0;
					condition.setID(resolve(ids));
					
					for (FsmInput input : condition.getInputs())
					{
						ids[0] = 256;
						ids[1] = 8;
						input.setID(resolve(ids));
						ids[5]++;
					}
					
					ids[4]++;
				}
				
				// Reset the counters for outputs and functions.
				ids[4] = 0;
				ids[5] = 0;

				// Without the reset the first output index would start at the condition count and
				// getBase would fetch the wrong output.
				for (FsmOutput output : action.getOutputs())
				{
					ids[0] = 64;
					ids[1] = 8;
					ids[5] = 0;
					output.setID(resolve(ids));
					ids[0] = 128;
					ids[1] = 8;
					output.getFunction().setID(resolve(ids));

					for (FsmInput input : output.getFunction().getInputs())
					{
						ids[0] = 256;
						// Owner 128 tells function inputs apart from action condition inputs with
						// the same indexes: 256:128:0:1:2:0 versus 256:8:0:1:2:0.
						ids[1] = 128;
						input.setID(resolve(ids));
						ids[5]++;
					}

					ids[4]++;
				}
				
				ids[3]++;
			}

			ids[2]++;
		}
	}
	
	/**
	 * Find the FSM item (base) for the specified identifier.
	 * 
	 * @param emulator	FSM emulator
	 * @param id		Unique alphanumeric object identifier
	 * 
	 * @return	Object found, otherwise null
	 */
	public static FsmBase getBase(FsmEmulator emulator, String id)
	{
		try
		{
			FsmBase base = null;
			// A malformed ID, too few components or any index past the end of a list ends in the
			// catch and gives null; an unknown kind also leaves null.
			int[] ids = resolve(id);
			
			if (ids[0] == 1)
				base = emulator;
			else if (ids[0] == 2)
				base = emulator.getStates().get(ids[2]);
			else if (ids[0] == 4)
				base = emulator.getStates().get(ids[2]).getTransitions().get(ids[3]);
			else if (ids[0] == 8)
				base = emulator.getStates().get(ids[2]).getActions().get(ids[3]);
			else if (ids[0] == 16 && ids[1] == 4)
				base = emulator.getStates().get(ids[2]).getTransitions().get(ids[3]).getConditions();
			else if (ids[0] == 32 && ids[1] == 4)
				base = emulator.getStates().get(ids[2]).getTransitions().get(ids[3]).getConditions().getConditions().get(ids[4]);
			else if (ids[0] == 256 && ids[1] == 4)
				base = emulator.getStates().get(ids[2]).getTransitions().get(ids[3]).getConditions().getConditions().get(ids[4]).getInputs().get(ids[5]);
			else if (ids[0] == 16 && ids[1] == 8)
				base = emulator.getStates().get(ids[2]).getActions().get(ids[3]).getConditions();
			else if (ids[0] == 32 && ids[1] == 8)
				base = emulator.getStates().get(ids[2]).getActions().get(ids[3]).getConditions().getConditions().get(ids[4]);
			else if (ids[0] == 256 && ids[1] == 8)
				base = emulator.getStates().get(ids[2]).getActions().get(ids[3]).getConditions().getConditions().get(ids[4]).getInputs().get(ids[5]);
			else if (ids[0] == 64 && ids[1] == 8)
				base = emulator.getStates().get(ids[2]).getActions().get(ids[3]).getOutputs().get(ids[4]);
			else if (ids[0] == 128 && ids[1] == 8)
				base = emulator.getStates().get(ids[2]).getActions().get(ids[3]).getOutputs().get(ids[4]).getFunction();
			else if (ids[0] == 256 && ids[1] == 128)
				base = emulator.getStates().get(ids[2]).getActions().get(ids[3]).getOutputs().get(ids[4]).getFunction().getInputs().get(ids[5]);
			
			return base;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Returns a unique alphanumeric object identifier for the specified array of identifiers components.
	 * Invert operation of resolve(String id).
	 * 
	 * @param ids	Integer identifiers components
	 * 
	 * @return	Unique alphanumeric object identifier (components separated by a colon).
	 */
	private static String resolve(int[] ids)
	{
		String id = "";
		
		// The first component gets no leading colon: {4,4,1,2,0,0} gives 4:4:1:2:0:0.
		for (int index : ids)
			id += "".equals(id) ? index : ":" + index;
		
		return id;
	}

	/**
	 * Returns the unique numeric identifiers components for the specified alphanumeric one.
	 * Invert operation of resolve(int[] ids).
	 * 
	 * @param id	Alphanumeric unique identifier
	 * 
	 * @return	Integer identifiers for the object found, otherwise a default empty identifier.
	 */
	public static int[] resolve(String id)
	{
		int[] ids = new int[8];
		
		try
		{
			String[] match = id.split(":");
			// This replaces the default array, so after a non-numeric component that entry and all
			// later ones stay 0 in an array of the split length; only a null id keeps the eight
			// zeros.
			ids = new int[match.length];

			for (int i = 0; i < ids.length; i++)
				ids[i] = Integer.parseInt(match[i].trim());
		}
		catch (Exception e)
		{
			// do nothing just return the default empty item ID
		}
		
		return ids;
	}

	/**
	 * Create a map of all FSM items "reading" sources.
	 * 
	 * @param emulator	FSM engine (emulator)
	 * 
	 * @return	Map between the "reading" source name and a list of IDs.
	 */
	public static HashMap<String, List<String>> getReadingMap(FsmEmulator emulator)
	{
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		
		// Relies on IDs set by initializeIDs. Mask 256 returns only inputs, so the cast holds;
		// function inputs are included.
		for (FsmBase item : query(emulator, 256))
		{
			FsmInput input = (FsmInput)item;
			
			if (input.getSource() instanceof FsmReadingSource)
			{
				// Names are uppercased before .RAW is removed, so abc.raw and ABC share one key.
				String key = ((FsmReadingSource)(input.getSource())).getName().toUpperCase().replace(".RAW", "");
				
				if (map.containsKey(key))
					map.get(key).add(input.getID());
				else
				{
					List<String> list = new LinkedList<String>();
					list.add(input.getID());
					map.put(key, list);
				}
			}
		}
		
		return map;
	}

	/**
	 * Retrieve all client names.
	 * 
	 * @param emulator	FSM emulator
	 * @param mask		Bit mask
	 * 
	 * @return	List of client IDs.
	 */
	public static List<String> getClientIDs(FsmEmulator emulator, int mask)
	{
		List<String> ids = new LinkedList<String>();
		
		try 
		{
			// Only inputs and outputs are examined, so only mask bits 256 and 64 can add names.
			// Names keep first-seen order without duplicates; a failure keeps those gathered so
			// far.
			for (FsmBase item : query(emulator, mask))
			{
				if (item instanceof FsmInput && ((FsmInput)item).getSource() instanceof FsmClientSource)
				{
					FsmClientSource source = (FsmClientSource)((FsmInput)item).getSource();
					if (!ids.contains(source.getName()))
						ids.add(source.getName());
				}
				else if (item instanceof FsmOutput && ((FsmOutput)item).getDestination() instanceof FsmClientDestination)
				{
					FsmClientDestination destination = (FsmClientDestination)((FsmOutput)item).getDestination();
					if (!ids.contains(destination.getName()))
						ids.add(destination.getName());
				}
			}
		}
		catch (Exception exception)
		{
			// an error occurs if the query fails but we want anyway return some information
		}
		
		return ids;
	}
	
	/**
	 * Build a map between an autoincrement index and a CONTROLS client name.
	 * 
	 * @param emulator	FSM emulator
	 * @param mask		Bit mask
	 * 
	 * @return	Map between an index and a client name.
	 */
	public static HashMap<String, String> getIndexToNameMap(FsmEmulator emulator, int mask)
	{
		HashMap<String, String> hashmap = new HashMap<String, String>();
		List<String> clients = new LinkedList<String>();
		
		for (String client : getClientIDs(emulator, mask))
		{
			// Names equal after trimming count once.
			if (!clients.contains(client.trim()))
				clients.add(client.trim());
		}

		Collections.sort(clients);
		// Keys start at 1 in case-sensitive sorted order: clients B and A give 1=A, 2=B.
		int index = 1;
		for (String client : clients)
			hashmap.put("" + index++, client);
		
		return hashmap;
	}
	
	/**
	 * Build a map between unique IDs and destination (output) CONTROLS clients names .
	 * 
	 * @param emulator	FSM emulator
	 * @param mask		Bit mask
	 * 
	 * @return	Map between ID and client name.
	 */
	public static HashMap<String, String> getIdToNameMap(FsmEmulator emulator, int mask)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// Renumbers every item of the emulator as a side effect, so the keys match the current
		// structure. The mask must include 64 for any entry.
		FsmUtilities.initializeIDs(emulator);
		
		// Map each output with a client destination to the client name
		for (FsmBase item : query(emulator, mask))
		{
			if (item instanceof FsmOutput && ((FsmOutput)item).getDestination() instanceof FsmClientDestination)
			{
				FsmClientDestination destination = (FsmClientDestination)((FsmOutput)item).getDestination();
				map.put(item.getID(), destination.getName());
			}
		}
		
		return map;
	}

	/**
	 * Converts a sequence of bytes to a "double" number.
	 * 
	 * @param data		Byte array
	 * @param length	Number of bytes to convert
	 * 
	 * @return	Converted number.
	 */
	public static double byteToDouble(byte[] data, int length)
	{
		// data must hold at least length bytes; length 0 gives 0.
		double value = 0;
		int order = 0;
		double factor = 1;
		
		for (int i = 0; i < length; i++)
		{
			// order is always 0, so bytes are little endian with data[0] least significant. Adding
			// 256 reads each byte as unsigned: {-1, 1} gives 255 + 1*256 = 511.
			double item = (data[(order != 0 ? length - i - 1 : i)]);

			if (item < 0)
				item += 256;

			value += item * factor;
			factor *= 256;
		}

		return value;
	}
}
