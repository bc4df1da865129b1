package gov.velvetro.controls.tools.FsmEmulator;

import java.util.HashMap;

/**
 * Query, data-setting, source-deduplication and where-address helpers of the
 * FSM definitions.
 */
public abstract class FsmDefinitions implements FsmDeviceInterface {

	/**
	 * Method to query on the where addresses of all data
	 * 
	 * @param level
	 *            the nested level of the FSM that is being queried
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param select
	 *            0 if you want the inputs, 1 if you want the outputs or -1
	 *            for a combination.
	 * @param type
	 *            only return the where addresses of the setpoints or readbacks
	 *            or 0 for all.
	 * 
	 * @return FSM Entity where addresses.
	 */
	public static int[][] queryWhere(int level, FsmEmulator fsm, int select,
			double type) {
		// Rows come back as {kind, level, state, transition or action, condition or output, input,
		// source[1], source[2]}. Kind 0 is a transition condition input, 1 an action condition
		// input, 2 an action output and 3 an output function input. With select 1 no inputs are
		// collected, and outputs are kept only when select is 1 or -1.
		boolean isInput = (select == 0 || select == -1);
		boolean isOutput = (select == 1 || select == -1);
		boolean isState = (select == 2);
		boolean isAll = (type == 0);
		// Fixed scratch buffer; a nested tree yielding more than 65536 rows throws
		// ArrayIndexOutOfBoundsException.
		int[][] data = new int[65536][];
		int nData = 0;
		for (int sta_index = 0; sta_index < fsm.getNstates(); sta_index++) {
			FsmState state = fsm.getState(sta_index);
			boolean isStateFsm = (state.getFsm() != null);
			if (isStateFsm) {
				// A nested FSM's rows go ahead of the owning state's own rows, so results come out
				// in depth-first order.
				int[][] found = queryWhere(level + 1, state.getFsm(), select,
						type);
				for (int ii = 0; ii < found.length; ii++)
					data[nData++] = found[ii];
			}
			for (int trn_index = 0; trn_index < state.getNtransitions(); trn_index++) {
				FsmTransition trans = state.getTransition(trn_index);
				FsmMultipleConditions mCond = trans.getMultipleConditions();
				boolean isFsm = (mCond.getFsm() != null);
				if (isFsm) {
					int[][] found = queryWhere(level + 1, mCond.getFsm(),
							select, type);
					for (int ii = 0; ii < found.length; ii++)
						data[nData++] = found[ii];
				}
				for (int cnd_index = 0; isInput
						&& cnd_index < mCond.getNconditions(); cnd_index++) {
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index)
								.getInput(inp_index).getSourceInfo();
						int[] locn = { 0, level, sta_index, trn_index,
								cnd_index, inp_index, (int) source[1],
								(int) source[2] };
						// Types are compared with exact double equality; a type of 0 keeps every
						// entry.
						if (isAll || source[0] == type)
							data[nData++] = locn;
					}
				}
			}
			for (int act_index = 0; act_index < state.getNactions(); act_index++) {
				FsmAction act = state.getAction(act_index);
				FsmMultipleConditions mCond = act.getMultipleConditions();
				boolean isFsm = (mCond.getFsm() != null);
				if (isFsm) {
					int[][] found = queryWhere(level + 1, mCond.getFsm(),
							select, type);
					for (int ii = 0; ii < found.length; ii++)
						data[nData++] = found[ii];
				}
				for (int cnd_index = 0; isInput
						&& cnd_index < mCond.getNconditions(); cnd_index++) {
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index)
								.getInput(inp_index).getSourceInfo();
						int[] locn = { 1, level, sta_index, act_index,
								cnd_index, inp_index, (int) source[1],
								(int) source[2] };
						if (isAll || source[0] == type)
							data[nData++] = locn;
					}
				}
				for (int out_index = 0; out_index < act.getNoutputs(); out_index++) {
					double[] dest = act.getOutput(out_index)
							.getDestinationInfo();
					int[] lcn = { 2, level, sta_index, act_index, out_index, 0,
							(int) dest[1], (int) dest[2] };
					if (isOutput && (isAll || dest[0] == type))
						data[nData++] = lcn;
					FsmFunction funct = act.getOutput(out_index).getFunction();
					for (int inp_index = 0; isInput
							&& inp_index < funct.getNinputs(); inp_index++) {
						double[] source = funct.getInput(inp_index)
								.getSourceInfo();
						int[] locn = { 3, level, sta_index, act_index,
								out_index, inp_index, (int) source[1],
								(int) source[2] };
						if (isAll || source[0] == type)
							data[nData++] = locn;
					}
				}
			}
		}
		// Trim the buffer to the rows actually found, so an FSM with nothing selected gives a
		// zero-length array, never null.
		int[][] query = new int[nData][];
		for (int ii = 0; ii < nData; ii++)
			query[ii] = data[ii];
		return query;
	}

	/**
	 * Method to query on the data source/destination information of all data
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param isInput
	 *            true if you want the inputs, false if you want the outputs
	 * @param type
	 *            only return the source/destination information of the
	 *            setpoints or readbacks or 0 if you want all.
	 * 
	 * @return FSM Entity source/destination information.
	 */
	public static double[][] query(FsmEmulator fsm, boolean isInput, double type) {
		return query(fsm, (isInput) ? 0 : 1, type);
	}

	/**
	 * Method to query on the data source/destination information of all data
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param select
	 *            0 if you want the inputs, 1 if you want the outputs, 2 if you
	 *            want the states or -1 for a combination (->inputs and
	 *            outputs).
	 * @param type
	 *            only return the source/destination information of the
	 *            setpoints or readbacks or 0 if you want all.
	 * 
	 * @return FSM Entity source/destination information
	 */
	public static double[][] query(FsmEmulator fsm, int select, double type) {
		Object[] data = queryObject(fsm, select, type);
		double[][] query = new double[data.length][];
		for (int ii = 0; ii < data.length; ii++)
			query[ii] = (data[ii] instanceof FsmInput)
					? ((FsmInput) data[ii]).getSourceInfo() : ((FsmOutput) data[ii]).getDestinationInfo();
		return query;
	}

	/**
	 * Method to query on the sql of all data
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried.
	 * @param isInput
	 *            true if you want the inputs, false if you want the outputs.
	 * @param type
	 *            only return the source/destination information of the
	 *            setpoints or readbacks or 0 if you want all.
	 * 
	 * @return an array of string arrays. Each string array contains the sql
	 *         defining the source/destination of the data. The 1st element is
	 *         the data name, the 2nd the sql; for outputs the remaining
	 *         elements are the member names.
	 */
	public static String[][] queryString(FsmEmulator fsm, boolean isInput,
			double type) {
		return queryString(fsm, (isInput) ? 0 : 1, type);
	}

	/**
	 * Method to query on the sql of all data
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried.
	 * @param select
	 *            0 if you want the inputs, 1 if you want the outputs, 2 if you
	 *            want the states or -1 for a combination (->inputs and
	 *            outputs).
	 * @param type
	 *            only return the source/destination information of the
	 *            setpoints or readbacks or 0 if you want all.
	 * 
	 * @return an array of string arrays. Each string array contains the sql
	 *         defining the source/destination of the data. The 1st element is
	 *         the name of the data, the 2nd the sql; for outputs the
	 *         remaining elements are the member names.
	 */
	public static String[][] queryString(FsmEmulator fsm, int select,
			double type) {
		Object[] data = queryObject(fsm, select, type);
		String[][] query = new String[data.length][];
		for (int ii = 0; ii < data.length; ii++)
			if (data[ii] instanceof FsmInput) {
				String[] found = { ((FsmInput) data[ii]).getName(),
						((FsmInput) data[ii]).getSqlText() };
				query[ii] = found;
			} else {
				// An output row holds name, sql and one member name per entry. For example,
				// destination info 3 and 4 gives 2 + 12 = 14 strings, with getName(0..11) filling
				// the tail.
				int size = (int) (((FsmOutput) data[ii])
						.getDestinationInfo(1)
						* ((FsmOutput) data[ii])
								.getDestinationInfo(2));
				int len = 2 + size;
				String[] found = new String[len];
				for (int jj = 0; jj < len; jj++)
					found[jj] = (jj == 0) ? ((FsmOutput) data[ii]).getName()
							: ((jj == 1) ? ((FsmOutput) data[ii]).getSqlText() : ((FsmOutput) data[ii]).getName(jj - 2));
				query[ii] = found;
			}
		return query;
	}

	/**
	 * Method to set the data values of an fac
	 * 
	 * @param fsm
	 *            the top level FSM of the queried FAC
	 * @param fsmDeviceInterface
	 *            a reference to its parent FsmDeviceInterface class to relate
	 *            the send/receiver current values
	 * @param data
	 *            the current data values for all the inputs and outputs
	 * @param map
	 *            the HashMap containing the device/data names.
	 */
	public static void setData(FsmEmulator fsm,
			FsmDeviceInterface fsmDeviceInterface, double[][] data,
			HashMap map) {
		// Inputs are set first, then outputs, then states; states receive only row 8 of data.
		Object[][] query = {
				queryObject(fsm, 0, 0),
				queryObject(fsm, 1, 0),
				queryObject(fsm, 2, 0) };
		for (int ii = 0; ii < query.length; ii++)
			for (int jj = 0; jj < query[ii].length; jj++)
				if (ii == 0)
					((FsmInput) query[ii][jj]).setData(fsmDeviceInterface,
							data, map);
				else if (ii == 1)
					((FsmOutput) query[ii][jj]).setData(fsmDeviceInterface,
							data, map);
				else
					((FsmState) query[ii][jj]).setData(fsmDeviceInterface,
							data[8]);
	}

	/**
	 * Build a list of the unique devices that are being used or set by this
	 * FSM.
	 * 
	 * @param fsm
	 *            the top level FSM that belongs to the FAC
	 * @param sourceType
	 *            the source type.
	 * @param nDevices
	 *            this is an internal parameter which does the recursive
	 *            function. Use zero when you call this method.
	 * @param deviceSource
	 *            the table of unique device sources, 256 elements per device.
	 * @param nEntries
	 *            the cumulative number of entries per device.
	 * @param level
	 *            this is an internal parameter which does the recursive
	 *            function. Use zero when you call this method.
	 * @param current
	 *            this is an internal parameter which does the recursive
	 *            function. Use 0 when you call this method.
	 * 
	 * @return a complete list of unique devices (no duplicates).
	 */
	public static double[] buildUniqueDeviceSource(FsmEmulator fsm,
			int sourceType, int nDevices, double[] deviceSource,
			double[] nEntries, int level, int current) {
		// Table layout: 256 doubles per device slot, with the source info first and where
		// addresses from source.length + 1 onward. A slot whose first value is 0 ends the device
		// count, so every stored source[0] must be nonzero.
		double check = sourceType;

		// loop over all the states
		for (int sta_index = 0; sta_index < fsm.getNstates(); sta_index++) {
			// Reset for each state; it grows as each nested FSM of that state is visited, and
			// every match found later in the state gets all addresses gathered so far.
			double[] nestedWhere = new double[256];
			// look in all the conditions source
			FsmState state = fsm.getState(sta_index);
			boolean isStateFsm = (state.getFsm() != null);
			if (isStateFsm) {
				getNestedWhere(state.getFsm(), level + 1, sta_index,
						nestedWhere);
				deviceSource = buildUniqueDeviceSource(state.getFsm(),
						sourceType, nDevices, deviceSource, nEntries,
						level + 1, sta_index);
				// The recursive call keeps its own counters, so both are rebuilt from the returned
				// table before this level stores anything further.
				nDevices = getNdevices(deviceSource);
				nEntries = getNentries(deviceSource);
			}
			for (int trn_index = 0; trn_index < state.getNtransitions(); trn_index++) {
				FsmTransition trans = state.getTransition(trn_index);
				FsmMultipleConditions mCond = trans.getMultipleConditions();
				boolean isFsm = (mCond.getFsm() != null);
				if (isFsm) {
					getNestedWhere(mCond.getFsm(), level + 1, sta_index,
							nestedWhere);
					deviceSource = buildUniqueDeviceSource(mCond.getFsm(),
							sourceType, nDevices, deviceSource, nEntries,
							level + 1, sta_index);
					nDevices = getNdevices(deviceSource);
					nEntries = getNentries(deviceSource);
				}
				for (int cnd_index = 0; cnd_index < mCond.getNconditions(); cnd_index++)
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index)
								.getInput(inp_index).getSourceInfo();
						// Under source type -2, inputs of type -19.0 are collected too, and their
						// own where address is stored negated through mult.
						boolean isImmd = (sourceType == -2
								&& source[0] == -19.0);
						boolean found = (source[0] == check)
								|| isImmd;
						int mult = isImmd ? -1 : 1;
						if (found) {
							int foundIndex = findDuplicateSourceIndex(
									sourceType, source, deviceSource);
							if (foundIndex == -1) {
								for (int index = 0; index < source.length; index++)
									deviceSource[nDevices
											* 256
											+ index] = source[index];
								// The nested addresses go in before this level's own address, so a
								// slot lists inner locations first.
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								// At the top level, level - 1 is -1, which makes getWhere reduce
								// to sta_index + 1.
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
								// The new device's offset is the sum of members times dimensions
								// over all earlier devices. For example, earlier devices of 2x3
								// and 4x1 give 6 + 4 = 10. This offset is written into source info
								// 3 of the input.
								double sumIndex = 0;
								for (int index = 0; index < nDevices; index++)
									sumIndex += deviceSource[index
											* 256
											+ 1]
											* deviceSource[index
													* 256
													+ 2];
								nEntries[nDevices] = sumIndex;
								mCond.getCondition(cnd_index)
										.getInput(inp_index)
										.setSourceInfo(3, sumIndex);
								nDevices++;
							} else {
								// A duplicate reuses the offset recorded for the first device it
								// matched and only adds its where addresses to that slot.
								double sumIndex = nEntries[foundIndex];
								mCond.getCondition(cnd_index)
										.getInput(inp_index)
										.setSourceInfo(3, sumIndex);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
							}
						}
					}
			}
			for (int act_index = 0; act_index < state.getNactions(); act_index++) {
				FsmAction act = state.getAction(act_index);
				FsmMultipleConditions mCond = act.getMultipleConditions();
				boolean isFsm = (mCond.getFsm() != null);
				if (isFsm) {
					getNestedWhere(mCond.getFsm(), level + 1, sta_index,
							nestedWhere);
					deviceSource = buildUniqueDeviceSource(mCond.getFsm(),
							sourceType, nDevices, deviceSource, nEntries,
							level + 1, sta_index);
					nDevices = getNdevices(deviceSource);
					nEntries = getNentries(deviceSource);
				}
				// look in all inputs for the conditions
				for (int cnd_index = 0; cnd_index < mCond.getNconditions(); cnd_index++)
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index)
								.getInput(inp_index).getSourceInfo();
						boolean isImmd = (sourceType == -2
								&& source[0] == -19.0);

						boolean found = (source[0] == check)
								|| isImmd;
						int mult = isImmd ? -1 : 1;
						if (found) {
							int foundIndex = findDuplicateSourceIndex(
									sourceType, source, deviceSource);
							if (foundIndex == -1) {
								for (int index = 0; index < source.length; index++)
									deviceSource[nDevices
											* 256
											+ index] = source[index];
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
								double sumIndex = 0;
								for (int index = 0; index < nDevices; index++)
									sumIndex += deviceSource[index
											* 256
											+ 1]
											* deviceSource[index
													* 256
													+ 2];
								nEntries[nDevices] = sumIndex;
								mCond.getCondition(cnd_index)
										.getInput(inp_index)
										.setSourceInfo(3, sumIndex);
								nDevices++;
							} else {
								double sumIndex = nEntries[foundIndex];
								mCond.getCondition(cnd_index)
										.getInput(inp_index)
										.setSourceInfo(3, sumIndex);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
							}
						}
					}
				for (int out_index = 0; out_index < act.getNoutputs(); out_index++) {
					FsmFunction funct = act.getOutput(out_index).getFunction();
					// look in all inputs for the functions
					for (int inp_index = 0; inp_index < funct.getNinputs(); inp_index++) {
						double[] source = funct.getInput(inp_index)
								.getSourceInfo();
						boolean isImmd = (sourceType == -2
								&& source[0] == -19.0);
						boolean found = (source[0] == check)
								|| isImmd;
						int mult = isImmd ? -1 : 1;
						if (found) {
							int foundIndex = findDuplicateSourceIndex(
									sourceType, source, deviceSource);
							if (foundIndex == -1) {
								for (int index = 0; index < source.length; index++)
									deviceSource[nDevices
											* 256
											+ index] = source[index];
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(nDevices
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
								double sumIndex = 0;
								for (int index = 0; index < nDevices; index++)
									sumIndex += deviceSource[index
											* 256
											+ 1]
											* deviceSource[index
													* 256
													+ 2];
								nEntries[nDevices] = sumIndex;
								funct.getInput(inp_index).setSourceInfo(3,
										sumIndex);
								nDevices++;
							} else {
								double sumIndex = nEntries[foundIndex];
								funct.getInput(inp_index).setSourceInfo(3,
										sumIndex);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, nestedWhere);
								addWhere(foundIndex
										* 256
										+ source.length
										+ 1,
										deviceSource, mult
												* getWhere(level, sta_index,
														level - 1, current));
							}
						}
					}
				}
			}
		}

		return deviceSource;
	}

	/**
	 * Return the number of unique devices for the data source or data
	 * destination.
	 * 
	 * @param deviceSource
	 *            the list of unique device sources
	 * 
	 * @return the number of unique device sources
	 */
	public static int getNdevices(double[] deviceSource) {
		int nDevices = 0;
		boolean isEnd = false;
		for (int index = 0; !isEnd && index < 256; index++) {
			// Scans at most 256 slots and stops at the first slot whose first value is zero.
			isEnd = (deviceSource[index * 256] == 0);
			nDevices = isEnd ? nDevices : nDevices + 1;
		}
		return nDevices;
	}

	/**
	 * Return the number of entries (members * dimensions) of the preceding
	 * device for each data source or data destination
	 * 
	 * @param deviceSource
	 *            the list of unique device sources
	 * 
	 * @return the number of entries
	 */
	public static double[] getNentries(double[] deviceSource) {
		int nEntry = 0;
		int nDevices = getNdevices(deviceSource);
		double[] nEntries = new double[1024];
		// Element i holds the product for device i - 1 only, and element 0 stays 0; for example,
		// devices of 6 and 4 entries give {0, 6, 4, 0, ...}.
		for (int index = 1; index < nDevices; index++)
			nEntries[index] += deviceSource[(index - 1)
					* 256 + 1]
					* deviceSource[(index - 1)
							* 256
							+ 2];
		return nEntries;
	}

	/**
	 * Find an output of the given type.
	 * 
	 * @param fsm
	 *            a reference to the FSM entity being queried
	 * @param type
	 *            the type of output that you want to find
	 * 
	 * @return the type if an output with the specified type exists.
	 *         Otherwise it returns 0.
	 */
	public static double findOutputType(FsmEmulator fsm, double type) {
		double fndType = 0;
		boolean isFound = false;
		// Only FSMs attached to states are searched, not those of conditions. If a nested search
		// finds nothing, the state's own actions are still checked.
		for (int sta_index = 0; !isFound && sta_index < fsm
				.getNstates(); sta_index++) {
			boolean isFsm = (fsm.getState(sta_index).getFsm() != null);
			if (isFsm) {
				fndType = findOutputType(fsm.getState(sta_index).getFsm(),
						type);
				isFound = (fndType == type);
			}
			for (int act_index = 0; !isFound && act_index < fsm.getState(
					sta_index).getNactions(); act_index++)
				// look in all the outputs
				for (int out_index = 0; !isFound && out_index < fsm.getState(
						sta_index).getAction(act_index)
						.getNoutputs(); out_index++) {
					fndType = fsm.getState(sta_index).getAction(act_index)
							.getOutput(out_index).getDestinationInfo(0);
					isFound = (fndType == type);
				}
		}
		// With a type of 0 the result is 0 whether or not anything matches.
		return isFound ? fndType : 0;
	}

	/**
	 * Method to query on whether the same data source already exists.
	 * 
	 * @param type
	 *            the source type.
	 * @param source
	 *            the new data source to compare to.
	 * @param deviceSource
	 *            the list of all unique data sources
	 * 
	 * @return the index to the entry in the table that matches. If not matched,
	 *         then -1.
	 */
	private static int findDuplicateSourceIndex(int type, double[] source,
			double[] deviceSource) {
		int nDevices = getNdevices(deviceSource);
		int foundIndex = -1;
		int dis_index = 4;
		int pis_index = 5;
		// For type -3 the offset and length indices coincide with 4 and 5, so only two fields are
		// compared.
		int off_index = (type == -3) ? 4 : 6;
		int len_index = (type == -3) ? 5 : 7;
		boolean isFound = false;
		// Returns the first matching slot, using exact double equality on every compared field.
		for (int index = 0; !isFound && index < nDevices; index++) {
			isFound = (source[dis_index] == deviceSource[index
					* 256 + dis_index])
					&& (source[pis_index] == deviceSource[index
							* 256 + pis_index])
					&& (source[off_index] == deviceSource[index
							* 256 + off_index])
					&& (source[len_index] == deviceSource[index
							* 256 + len_index]);
			foundIndex = isFound ? index : foundIndex;
		}
		return foundIndex;
	}

	/**
	 * Method to get a 'where' address
	 * 
	 * @param level1
	 *            the nested level to the parent of the lower level of this
	 *            state.
	 * @param state1
	 *            this is the state identification of the parent's parent of the
	 *            lower level of this state.
	 * @param level0
	 *            the nested level of the higher level of this state.
	 * @param state0
	 *            this is the state identification of the parent of the higher
	 *            level of this state.
	 * 
	 * @return the 'where' address
	 */
	public static int getWhere(int level1, int state1, int level0, int state0) {
		// A negative level0 marks the top level: the address collapses to state1 + 1, for example
		// state1 = 3 gives 4.
		if (level0 < 0) {
			state0 = state1;
			state1 = level0 = level1 = 0;
		}
		// Each field packs into one byte. For example, (1, 2, 0, 5) gives 256 * (65536 + 512 + 0)
		// + 6 = 16908294. A state1, level0 or state0 of 256 or more overlaps its neighbour, and a
		// level1 of 128 or more overflows int. The + 1 keeps every address nonzero, because zero
		// marks a free slot.
		return 256 * (65536 * level1 + 256 * state1 + level0) + state0 + 1;
	}

	/**
	 * Method to find the next 'free' array element to insert a where
	 * address.
	 * 
	 * @param where
	 *            the where addresses
	 * 
	 * @return the index of a free where address.
	 */
	private static int getWhereIndex(double[] where) {
		boolean isFound = false;
		int index = 0;
		// Returns the first zero slot. If none is free, it returns the last index, whose value is
		// then overwritten; an empty array gives 0.
		for (int whe_index = 0; !isFound && whe_index < where.length; whe_index++) {
			isFound = (where[whe_index] == 0);
			index = whe_index;
		}
		return index;
	}

	/**
	 * Method to add where addresses to the end of a data source.
	 * 
	 * @param src_index
	 *            the index to the start of the where addresses in the source
	 *            array
	 * @param source
	 *            the list of all unique data sources
	 * @param where
	 *            the where addresses
	 */
	public static void addWhere(int src_index, double[] source, double[] where) {
		// A null array adds nothing, and its zero entries are skipped by the single-value
		// overload, so a partly filled array adds only its used entries.
		for (int index = 0; where != null && index < where.length; index++)
			addWhere(src_index, source, where[index]);
	}

	/**
	 * Method to add where addresses to the end of a data source.
	 * 
	 * @param src_index
	 *            the index to the start of the where addresses in the source
	 *            array
	 * @param source
	 *            the list of all unique data sources
	 * @param where
	 *            the where address index. Zero indicates the end of addresses.
	 */
	public static void addWhere(int src_index, double[] source, double where) {
		// Scans at most 200 slots from src_index, clipped to the array end. For example, a source
		// of length 10 in slot 1 scans 267..466, which stays inside that device's 256-slot region
		// as long as source.length is at most 55.
		int end = src_index + Math.min(200, source.length - src_index);
		// A zero address is ignored, and an address already present is not added twice. When all
		// scanned slots hold other addresses, the new one is dropped.
		boolean isFound = (where == 0.0);
		for (int index = src_index; !isFound && index < end; index++) {
			isFound = (where == source[index]) || (source[index] == 0);
			if (isFound)
				source[index] = where;
		}
	}

	/**
	 * Public method to build a list of nested where addresses.
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param level
	 *            the level that the current fsm belongs to
	 * @param state
	 *            the state that this FSM is nested to
	 * @param where
	 *            the where addresses (compounded nested levels, state
	 *            identification and continuous address index from other
	 *            levels).
	 */
	public static void getNestedWhere(FsmEmulator fsm, int level, int state,
			double[] where) {
		for (int sta_index = 0; sta_index < fsm.getNstates(); sta_index++) {
			// One address per state of this nested FSM, recorded one level deeper than the FSM
			// itself.
			int index = getWhereIndex(where);
			where[index] = getWhere(level + 1, sta_index, level, state);
			if (fsm.getState(sta_index).getFsm() != null)
				getNestedWhere(fsm.getState(sta_index).getFsm(), level + 1,
						sta_index, where);
			for (int trn_index = 0; trn_index < fsm.getState(sta_index)
					.getNtransitions(); trn_index++) {
				// look in the conditions of all transitions
				FsmTransition trans = fsm.getState(sta_index)
						.getTransition(trn_index);
				FsmMultipleConditions mCond = trans.getMultipleConditions();
				if (mCond.getFsm() != null) {
					getNestedWhere(mCond.getFsm(), level + 1, sta_index, where);
				}
			}
			for (int act_index = 0; act_index < fsm.getState(sta_index)
					.getNactions(); act_index++) {
				FsmAction action = fsm.getState(sta_index).getAction(
						act_index);
				FsmMultipleConditions mCond = action.getMultipleConditions();
				if (mCond.getFsm() != null)
					getNestedWhere(mCond.getFsm(), level + 1, sta_index, where);
			}
		}
	}

	/**
	 * Public method to return the maximum scratch size for the entire fsm.
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param size
	 *            the default scratch size to start with.
	 * 
	 * @return the maximum size of the maximum scratch size for the entire fsm.
	 */
	public static double getScratchDataSize(FsmEmulator fsm, double size) {
		double[][][] data = {
				query(fsm, true, 0),
				query(fsm, false, -4.0) };
		// The size only ever grows from the given default. For example, an input of type -5 with
		// fields 2, 3 and 10 raises it to at least 2 * 3 + 10 = 16.
		for (int ii = 0; ii < data.length; ii++)
			for (int jj = 0; jj < data[ii].length; jj++)
				if (ii == 0 && data[ii][jj][0] == -5.0)
					size = Math.max(size, data[ii][jj][1] * data[ii][jj][2]
							+ data[ii][jj][3]);
				else if (ii == 0 && data[ii][jj][0] == -4.0)
					size = Math.max(size, data[ii][jj][5] + data[ii][jj][6]);
				else if (ii == 0 && data[ii][jj][0] == -11.0)
					size = Math.max(size, data[ii][jj][1] * data[ii][jj][2]
							+ data[ii][jj][9]);
				else if (ii == 0 && data[ii][jj][0] == -12.0)
					size = Math.max(size, data[ii][jj][1] * data[ii][jj][2]
							+ data[ii][jj][7]);
				else if (ii == 1)
					size = Math.max(size, data[ii][jj][1] * data[ii][jj][2]
							+ data[ii][jj][3]);
		return size;
	}

	/**
	 * Public method to produce a static list of commands.
	 * 
	 * @param fsm
	 *            the top level FSM that is being queried
	 * @param type
	 *            only return the source/destination information of the
	 *            inputs of this type.
	 * @param level
	 *            the level starting from zero that allows you to differentiate
	 *            between parallel nested fsms.
	 * @param nInfo
	 *            the actual number of used entries in info + the current
	 *            cumulative commands number of pending commands for all
	 *            previous levels/fsms
	 * @param info
	 *            the list of commands
	 * @param sql
	 *            the list of text for the sql string
	 * 
	 * @return the actual number of used entries in info + the current
	 *         cumulative commands number of pending commands for all previous
	 *         levels/fsms
	 */
	public static int[] buildInfo(FsmEmulator fsm, double type, int level,
			int[] nInfo, int[][] info, String sql[]) {
		// Continues from the rows added by earlier calls, so offsets keep accumulating across
		// levels and FSMs.
		int offset = getNextOffset(info, nInfo[0]);
		Object[] objects = queryObject(fsm, -1, 0);
		double[][] data = query(fsm, -1, 0);
		int[][] where = queryWhere(0, fsm, -1, 0);
		// Objects, data and where are indexed in parallel, so all three queries must list entries
		// in the same order.
		for (int ii = 0; ii < objects.length; ii++) {
			if (objects[ii] instanceof FsmInput
					&& data[ii][0] == type) {
				String text = ((FsmInput) objects[ii]).getSqlText();
				int length = Math.min(data[ii].length, 16);
				// Every info row needs at least 16 elements, and info and sql need a row free for
				// each matching input.
				for (int jj = 0; jj < length; jj++)
					info[nInfo[0]][jj] = (int) data[ii][jj];
				// Replaces the copied type with 256 * level + state + 1 taken from the where row.
				info[nInfo[0]][0] = 256 * where[ii][1]
						+ where[ii][2] + 1;
				info[nInfo[0]][3] = offset;
				// nInfo[1] counts every queried input and output, matching or not, so it gives the
				// entry's position in the full combined list.
				info[nInfo[0]][14] = nInfo[1];
				info[nInfo[0]][15] = 0;
				sql[nInfo[0]] = ((text == null) ? "" : new String(text));
				((FsmInput) objects[ii]).setSourceInfo(3, offset);
				offset = getNextOffset(info, ++nInfo[0]);
			}
			nInfo[1]++;
		}
		return nInfo;
	}

	/**
	 * Method to return the next 'free' offset in the list of commands
	 * 
	 * @param info
	 *            the list of commands
	 * @param nInfo
	 *            the actual number of used entries in info
	 * 
	 * @return the offset
	 */
	private static int getNextOffset(int[][] info, int nInfo) {
		int offset = 0;
		// The offset is the sum of members times dimensions over the used rows; for example, rows
		// of 2x3 and 4x1 give 10.
		for (int index = 0; index < nInfo; index++)
			offset += info[index][1]
					* info[index][2];
		return offset;
	}
}
