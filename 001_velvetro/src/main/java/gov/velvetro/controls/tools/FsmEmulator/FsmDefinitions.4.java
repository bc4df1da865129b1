package gov.velvetro.controls.tools.FsmEmulator;
import java.util.StringTokenizer;

/**
 * Static helpers for the emulator: template expansion for SQL and ACNET text, row sorting and
 * de-duplication, and searches through an Fsm's states, transitions and actions.
 */
public abstract class FsmDefinitions implements FsmDeviceInterface {
	
	/**
	 * Repeats each segment after an [n] prefix n times, up to the next "[", with a space after
	 * each copy. "[2] a [1] b" gives " a " twice followed by " b". Text without both brackets is
	 * returned trimmed, with newlines turned into spaces.
	 */
	public static String expandSql(String sqlText) {
		String text = sqlText.trim().replaceAll("\n"," ");				
		boolean isFound = text.indexOf("[") != -1 && text.indexOf("]") != -1;
		StringBuffer found = new StringBuffer(isFound ? "" : text);
		while (isFound) {
			StringBuffer buffer = new StringBuffer(text);								
			if (buffer.indexOf("[") >= 0) {
				int start = buffer.indexOf("[");
				int end = buffer.indexOf("]");
				int num = Integer.parseInt(buffer.substring(start + 1,end).trim());
				buffer.replace(start,end + 1,"");
				buffer = new StringBuffer(buffer.toString());
				start = buffer.indexOf("[");
				String repeat = start == -1 ? buffer.toString() : buffer.substring(0,start);				
				for (int ii = 0; ii < num; ii++) 
					found.append(repeat + " ");
				text = start == -1 ? text : buffer.substring(start);
				isFound = start >= 0;
			}
			else isFound = false;
		}
		return found.toString();
	}
	
	/**
	 * Fills %d, %f, %l and %c/%s codes with values from data, consumed in order across all codes.
	 * For input text only the first [n] prefix is removed; output text is expanded by expandSql
	 * first. With null or empty data the text comes back with no substitution.
	 */
	public static String parseSql(boolean isInput, String sqlText, double[] data) {
		String text = isInput ?
			sqlText.trim().replaceAll("\n"," ") : expandSql(sqlText.trim());
		StringBuffer buffer = new StringBuffer(text);
		boolean isContinue = data != null && data.length > 0;
		if (buffer.indexOf("[") >= 0) {					
			int start = buffer.indexOf("[");
			int end = buffer.indexOf("]");			
			buffer.replace(start,end+1,"");
		}
		text = buffer.toString();
		StringBuffer parsed = isContinue ? new StringBuffer() : new StringBuffer(text);
		boolean isPercent = false;
		int nDigits = 0;
		int[] dat_index = {0};
		int[] digits = new int[8];		
		for (int chr_index = 0; isContinue && chr_index < text.length(); chr_index++) {
			char c = text.charAt(chr_index);					
			if (c == '%') {
				isPercent = true;
				nDigits = 0;
				for (int ii = 0; ii < 8; ii++) digits[ii] = 0;	
			}						
			else if (isPercent) {
				boolean isDigit = true;
				try {
					int n = Integer.parseInt(""+c);					
					digits[nDigits++] = n;
				}
				catch (Exception ex) {isDigit=false;}
				// A non-digit that is not a known code letter is dropped and the code stays open.
				if (!isDigit) {
					if (c == 'd') {
						isPercent = false;
						parsed.append(digitParse(1,nDigits,digits,dat_index,data));						
					}
					else if (c == 'f') {
						isPercent = false;
						parsed.append(digitParse(2,nDigits,digits,dat_index,data));						
					}
					else if (c == 'l') {
						isPercent = false;
						parsed.append(digitParse(3,nDigits,digits,dat_index,data));						
					}
					else if (c == 'c' || c == 's') {
						isPercent = false;
						parsed.append(digitParse(4,nDigits,digits,dat_index,data));
					}
				}
			}			
			else {
				try {
					parsed.append(c);
				}
				catch (Exception ex) {}
			}
		}
		return parsed.toString();
	}	
	/**
	 * An optional decimal count comes before the letter, and a count of 0 or 1 gives one value.
	 * Larger counts join numbers with " , " and chars with nothing: %3d with {1.9,2,3} gives "1 ,
	 * 2 , 3", and %2c with {72,105} gives "\"Hi\"". Char results are always wrapped in double
	 * quotes. index[0] carries the data position back to the caller.
	 */
	private static String digitParse(int type, int nDigits, int[] digits, int[] index, double[] data) {
		String value = "";
		int dat_index = index[0];
		int n = 0;
		for (int ii = 0; ii < nDigits; ii++)
			n += digits[ii] * (int)Math.pow(10.0,nDigits - ii - 1);	
		if (n <= 1) {
			value = type == 1 ? 
				""+(int)data[dat_index++] : type == 2 ? 
					""+(float)data[dat_index++] : type == 3 ?
						""+data[dat_index++] : 
							""+(char)(int)data[dat_index++];								
		}
		else {
			String add = type == 4 ? "" : " , ";
			for (int ii = 0; ii < n; ii++) {
				String v = ii < n - 1 ?
					type == 1 ? ""+(int)data[dat_index++] + add :
						type == 2 ? ""+(float)data[dat_index++] + add :
							type == 3 ? ""+data[dat_index++] + add :
								""+(char)(int)data[dat_index++] : 
							type == 1 ? 
								""+(int)data[dat_index++] :
									type == 2 ? 
										""+(float)data[dat_index++] :
											type == 3 ?				
												""+data[dat_index++] :
													""+(char)(int)data[dat_index++];
				value = value.concat(v);
			}		
		}
		index[0] = dat_index;
		return type == 4 ? "\"" + value + "\"" : value;		
	}

	/**
	 * Returns the ids named between the first "[" and the next "]" as flat (type, id) pairs.
	 * "#2i5" means two ids of type i starting at 5, giving {2,5,2,6}; "#f3" gives the single pair
	 * {3,3}. For type g the id is 1024*start+offset. Any parse failure returns an empty array.
	 */
	public static int[] parseSql(String sqlText) {
		try {
			String text = getSubString(sqlText.trim().replaceAll("\n"," "),1,"[",1,1,"]",1);
			int nInputs = 0;
			int[] inputs = new int[128*1024];						
			StringTokenizer tokenizer = new StringTokenizer(text," ");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.startsWith("#")) {				
					// The type letters act as delimiters, so the numbers around them become count
					// and start. More than two numbers throws, which ends in an empty result.
					StringTokenizer nzer = new StringTokenizer(token.substring(1),"csifldg");
					// getType picks the first of c,s,i,f,l,d,g found anywhere in the token, not
					// the first letter in the token.
					int type = getType(token);								
					int[] find = {-1,-1};
					int num = 0;
					while (nzer.hasMoreTokens()) {
						String tken = nzer.nextToken();								
						find[num++] = Integer.parseInt(tken.trim());	
					}
					find[1] = num == 1 ? find[0] : find[1];
					find[0] = num == 1 ? 1 : find[0];
					for (int index = 0; index < find[0]; index++) {					
						inputs[2 * nInputs + 0] = type;
						inputs[2 * nInputs + 1] = type <= 5 ? find[1]+index: 1024 * find[1] + index;
						nInputs++;
					}				
				}
			}
			int[] fndInputs = new int[2 * nInputs];
			for (int index = 0; index < 2 * nInputs; index++)
				fndInputs[index] = inputs[index];
			return fndInputs;
		}
		catch (Exception ex) {}
		return new int[0];
	}
	
	/**
	 * Encodes a template into bytes. Spaces, CR and LF are dropped, and every other plain
	 * character becomes one byte. A code of the form %<count><type> emits count values from data,
	 * in order, each sized by getBytes; a missing or zero count means one value, so "%2s" with
	 * data {1,2} gives 01 00 02 00. Any exception, including running past data or past the
	 * 4096-byte buffer, is printed and an empty array is returned.
	 */
	public static byte[] parseAcnet(String text, double[] data) {		
		try {
			String message = text.replaceAll("\n","").replaceAll("\r","");
			byte[] bytes = new byte[4*1024];
			boolean isData = false;		
			boolean isDigit = false;	
			boolean isChar = false;
			int[] digits = new int[8];
			int nDigits = 0;	
			int nBytes = 0;
			int dat_index = 0;
			for (int index = 0; index < message.length(); index++) {
				char datum = message.charAt(index);
				switch (datum) {
					case ' ' : break;
					case '%' :
						isData = true;
						isDigit = true;
						nDigits = 0;
						for (int ii = 0; ii < 8; ii++) 
							digits[ii] = 0;
						break;
					default :
						// Once % is seen, characters that are neither digits nor type letters are
						// discarded rather than emitted.
						if (isData) {	
							try {
								int n = Integer.parseInt(""+datum);
								digits[nDigits++] = n;
							}
							catch (Exception ex1) {isDigit = false;}		
							int type = getType(""+datum);
							if (type != -1 && !isDigit) {
								isData = false;
								int n = 0;
								for (int ii = 0; ii < nDigits; ii++)
									n += digits[ii] * (int)Math.pow(10.0,nDigits - ii - 1);
								n = Math.max(n,1);
								for (int ii = 0; ii < n; ii++) {
									byte[] value = getBytes(type,data[dat_index++]);
									for (int jj = 0; jj < value.length; jj++)
										bytes[nBytes++] = value[jj];																						
								}
							}
							break;
						}
						bytes[nBytes++] = (byte)datum;															
						break;				
				}
			}
			byte[] buffer = new byte[nBytes];
			for (int index = 0; index < nBytes; index++)
				buffer[index] = bytes[index];
			return buffer;			
		}
		catch (Exception ex) {System.out.println(ex);}		
		return new byte[0];
	}
	
	/**
	 * Returns the position in c,s,i,f,l,d,g of the first of those letters contained in text, or -1
	 * when none is.
	 */
	private static int getType(String text) {
		int type = -1;
		String[] types = {"c","s","i","f","l","d","g"};
		boolean isFound = false;
		for (int index = 0; !isFound && index < types.length; index++) {
			isFound = text.indexOf(types[index]) >= 0;
			type = isFound ? index : type;
		}
		return type;
	}
	
	/**
	 * Byte size per getType index: c=1, s=2, i=4, f=4, l=8, d=8, g=1. Bytes are written least
	 * significant first; f takes the float bits of 4*value and then swaps their 16-bit halves, and
	 * d takes the raw double bits.
	 */
	private static byte[] getBytes(int type, double value) {		
		long lvalue = type <= 2 ? (long)value :
			type == 3 ? (long)Float.floatToIntBits((float)(4.0 * value)) :
				type == 4 ? (long)value : 
					type == 5 ? (long)Double.doubleToRawLongBits(value) : (long)value;		
		int length = type == 0 ? 1 : type == 1 ? 2 : 
			type <= 3 ? 4 : type <= 5 ? 8 : 1;
		byte[] bytes = new byte[length];
		for (int index = 0; index < length; index++) {
			bytes[index] = (byte)(lvalue % 256);
			lvalue /= 256;
		}
		return type == 3 ? swap(bytes) : bytes;
	}
	
	/**
	 * Exchanges the two 16-bit halves of a 4-byte array, e.g. {1,2,3,4} becomes {3,4,1,2}; the
	 * input must hold at least 4 bytes.
	 */
	private static byte[] swap(byte[] input) {
		byte[] output = new byte[input.length];
		output[0] = input[2];
		output[1] = input[3];
		output[2] = input[0];
		output[3] = input[1];
		return output;		
	}

	// Find the substring between the nth occurrences of two search strings
	public static String getSubString(String text, int offset, String find1,
			int nth1, String find2, int nth2) throws Exception {
		try {
			return getSubString(text, offset, find1, nth1, offset, find2, nth2);
		} catch (Exception ex) {
			throw ex;
		}
	}

	// Find the substring between the nth occurrences of two search strings
	public static String getSubString(String text, int offset1, String find1,
			int nth1, int offset2, String find2, int nth2) throws Exception {
		try {
			int found1 = findNth(text, find1, nth1);
			int found2 = findNth(text, found1, find2, nth2);
			String findText = text.substring(found1 + offset1, found1 + found2
					- offset2 + 2);
			return findText;
		} catch (Exception ex) {
			throw ex;
		}
	}

	// Return the start and end indices of a sub string
	public static int[] getSubIndices(String text, int offset1, String find1,
			int nth1, int offset2, String find2, int nth2) throws Exception {

		try {
			int found1 = findNth(text, find1, nth1);
			int found2 = findNth(text, found1, find2, nth2);
			int[] index = { found1 + offset1, found1 + found2 - offset2 + 2 };
			return index;
		} catch (Exception ex) {
			throw ex;
		}
	}

	private static int findNth(String text, String find, int nth)
			throws Exception {
		return findNth(text, -1, find, nth);
	}

	// Return the index of the nth occurrence of find
	private static int findNth(String searchText, int offset, String find,
			int nth) throws Exception {
		String text = searchText.substring(offset + 1);
		int fnd_index = find == null ? nth == 0 ? 0 : text.length() - 1 : -1;
		int nth_index = 0;
		int start = -1;
		boolean isDone = find == null;
		while (!isDone) {
			start = text.indexOf(find, start + 1);
			nth_index = start >= 0 ? nth_index + 1 : nth_index;
			fnd_index = start >= 0 && nth_index == nth ? start : fnd_index;
			isDone = start < 0 || fnd_index != -1;
		}
		if (fnd_index == -1)
			throw new Exception("Can't Find " + nth + " th " + find + " In "
					+ text);
		return fnd_index;
	}

	// Return the number of occurrences of find
	public static int count(String text, String find) {
		int count = 0;
		int start = text.indexOf(find);
		while (start >= 0) {
			start = text.indexOf(find, start + 1);
			count++;
		}
		return count;
	}

	// Return the search string after booleans and text are substituted
	public static String replace(String search1, String selected1,
			boolean isSelected, boolean isFirst, String old1, String replace1) {		
		if ("".equals(old1) || "".equals(replace1))
			return search1;
		String old = replace(old1);
		String replace = replace(replace1);
		String search = replace(search1);
		String text = isSelected ? replace(selected1) : search;
		String replacement = isFirst ? new String(text.replaceFirst(
				old, replace)) : new String(text.replaceAll(old,
						replace));
		String replaced = isSelected ? new String(search.replaceAll(
				text, replacement)) : replacement;
		return place(replaced);
	}

	// Replace special characters for searches. Characters are:
	// "(" => "<<op>>" Left parenthesis
	// ")" => "<<cp>>" Right parenthesis
	// "[" => "<<ob>>" Left bracket
	// "]" => "<<cb>>" Right bracket
	// "\n" => "<<n>>" Return character
	private static String replace(String text) {
		String find[] = { "(", ")", "[", "]", "\n" };
		String repl[] = { "<<op>>", "<<cp>>", "<<ob>>", "<<cb>>", "<<n>>" };
		for (int ii = 0; ii < find.length; ii++)
			text = text.replaceAll(find[ii], repl[ii]);
		return text;
	}

	private static String place(String text) {
		String find[] = { "(", ")", "[", "]", "\n" };
		String repl[] = { "<<op>>", "<<cp>>", "<<ob>>", "<<cb>>", "<<n>>" };
		for (int ii = 0; ii < find.length; ii++)
			text = text.replaceAll(repl[ii], find[ii]);
		return text;
	}

	/**
	 * Codes not listed, including zero and positive ones, map to the first entry of the server's
	 * "Errors" list.
	 */
	public static double translateException(int type, Exception ex) {
		// Translate standard and FSM exceptions to the server's error codes
		double exception = FsmEmulator.serverInterface.getTypes("Errors")[0];
		switch (type) {
			case -7: case -2:
				exception = 
					FsmEmulator.serverInterface.getTypes("Errors")[1]; break;
			case -10: case -9: case -4: case -3:
				exception = 
					FsmEmulator.serverInterface.getTypes("Errors")[2]; break;
			case -8:
				exception = 
					FsmEmulator.serverInterface.getTypes("Errors")[3]; break;
			case -12: case -11: 
				exception = 
					FsmEmulator.serverInterface.getTypes("Errors")[4]; break;																	
		}
		return exception;
	}	

	/**
	 * Sorts the rows in place and returns the same array. A positive index sorts ascending on
	 * column index-1, and a negative one sorts descending on column -index-1, e.g. -2 sorts
	 * descending on column 1. Rows with equal keys may change order.
	 */
	public static double[][] order(double[][] data, int index) {
		// The order array is treated as a 1D array and ordered by the
		// magnitude of data[ii][index-1] or data[ii][-index-1]
		// for increasing or decreasing indices relative to 0.
		boolean isInc = index > 0;
		int kk = isInc ? index - 1 : -index-1;
		for (int ii = 0; data != null && ii < data.length-1; ii++) {
			for (int jj = ii+1; jj < data.length; jj++) {
				boolean isSwitched = isInc ? data[ii][kk] > data[jj][kk] :
					data[ii][kk] < data[jj][kk];
				if (isSwitched) {
					double[] temp = data[ii];
					data[ii] = data[jj];
					data[jj] = temp;
				}
			}
		}
		return data;
	}
	
	/**
	 * Leaves data untouched and returns the row positions in sorted order, e.g. key column {3,1,2}
	 * with index 1 gives {1,2,0}.
	 */
	public static int[] ordered(double[][] data, int index) {
		// The order array is treated as a 1D array and ordered by the
		// magnitude of data[ii][index-1] or data[ii][-index-1]
		// for increasing or decreasing indices relative to 0.		
		// An ordered array with increasing indices listed is returned.
		int[] ordered = new int[data == null ? 0 : data.length];
		double[][] copy = new double[ordered.length][];
		boolean isInc = index > 0;		
		int kk = isInc ? index - 1 : -index - 1;
		for (int ii = 0; ii < ordered.length; ii++) {
			ordered[ii] = ii;
			copy[ii] = data[ii];
		}		
		for (int ii = 0; ii < copy.length-1; ii++) {
			for (int jj = ii+1; jj < copy.length; jj++) {
				boolean isSwitched = isInc ? copy[ii][kk] > copy[jj][kk] :
					copy[ii][kk] < copy[jj][kk];
				if (isSwitched) {
					double[] temp = copy[ii];
					int idx = ordered[ii];
					copy[ii] = copy[jj];
					copy[jj] = temp;
					ordered[ii] = ordered[jj];
					ordered[jj] = idx;
				}
			}
		}		
		return ordered;
	}
	
	// Create the local transmit attributes
	public static boolean[] getOacTransmit(boolean isPn, boolean isGr) {
		// Every flag not set here stays false.
		boolean[] transmit = new boolean[15];
		transmit[2] = isGr;
		transmit[6] = isGr;
		transmit[3] = true;
		transmit[10] = true;
		transmit[4] = true;
		transmit[12] = isPn;
		return transmit;
	}

	public static boolean[] getTransmit(boolean isDemo) {
		// Create the remote transmit attributes
		boolean[] transmit = new boolean[15];
		for (int ii = 0; ii < transmit.length; ii++)
			transmit[ii] = true;
		transmit[13] = isDemo;
		return transmit;
	}
	
	/**
	 * Drops later copies of equal rows, keeping first occurrences in their order. Zero-length rows
	 * mark removed entries, so empty input rows are dropped too. Rows holding NaN never match each
	 * other. A null array or one with fewer than two rows is returned as the same array.
	 */
	public static double[][] unique(double[][] data) {		
		if (data != null && data.length > 1) {
			int nFound = 0;
			double[][] found = new double[data.length][];
			for (int ii = 0; ii < data.length; ii++)
				found[ii] = data[ii];	
			for (int ii = 0; ii < found.length-1; ii++) {
				for (int jj = ii+1; jj < found.length; jj++) {				
					boolean isUnique = found[ii].length != found[jj].length; 
					for (int kk = 0; !isUnique && kk < found[ii].length; kk++)
						isUnique = found[ii][kk] != found[jj][kk];	
					if (!isUnique) found[jj] = new double[0];
				}
			}
			for (int ii = 0; ii < found.length; ii++) {
				if (found[ii].length != 0) found[nFound++] = found[ii];
			}
			double[][] unique = new double[nFound][];
			for (int ii = 0; ii < nFound; ii++) unique[ii] = found[ii]; 
			return unique;
		}
		return data;
	}
	
	public static Object[] queryObject(FsmEmulator fsm, boolean isInput, double type) {
		return queryObject(fsm,isInput ? 0 : 1,type);
	}
	
	/**
	 * Nested Fsms of states, transitions and actions are searched recursively. Each nested Fsm's
	 * results are added before the items of the element holding it. Each condition contributes
	 * both of its inputs. A type of 0 matches everything; otherwise the first element of the
	 * source or destination info must equal type. With select 2 only states are collected.
	 */
	public static Object[] queryObject(FsmEmulator fsm, int select, double type) {
		/* 
		 * Find all FsmResources, i.e. either FsmInput or FsmOutput
		 * of a certain type (or of a certain type and ID)
		 * 
		 * select = 0 => Return All FsmInput
		 *          1 => Return All FsmOutput
		 *          2 => Return All FsmState
		 *         -1 => Return all FsmResource, i.e. FsmInput or FsmOutput
		 * 
		 */
		boolean isInput = select == 0 || select == -1;
		boolean isOutput = select == 1 || select == -1;
		boolean isState = select == 2;
		boolean isAll = type == 0;
		Object[] data = new Object[64*1024];
		int nData = 0;
		for (int sta_index = 0; sta_index < fsm.getNstates(); sta_index++) {
			FsmState state = fsm.getState(sta_index);						
			boolean isStateFsm = state.getFsm() != null;						 
			// Objects in state Fsms
			if (isStateFsm) {
				Object[] found = queryObject(state.getFsm(),select,type);
				for (int ii = 0; ii < found.length; ii++) data[nData++] = found[ii];
			}			
			// State Objects 
			if (isState) data[nData++] = state;
			// Transition Inputs (and their Fsms)
			for (int trn_index = 0; trn_index < state.getNtransitions(); trn_index++) {
				FsmTransition trans = state.getTransition(trn_index);
				FsmMultipleConditions mCond = trans.getMultipleConditions();				
				// Transition Fsms
				boolean isFsm = mCond.getFsm() != null;
				if (isFsm) {
					Object[] found = queryObject(mCond.getFsm(),select,type);
					for (int ii = 0; ii < found.length; ii++) data[nData++] = found[ii];
				}	
				// Transition Inupts
				for (int cnd_index = 0; isInput && cnd_index < mCond.getNconditions(); cnd_index++) {
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index).getInput(inp_index).getSourceInfo();
						if (isAll || source[0] == type)
							data[nData++] = mCond.getCondition(cnd_index).getInput(inp_index);
					}
				}				
			}			
			// Action Inputs and Outputs
			for (int act_index = 0; act_index < state.getNactions(); act_index++) {
				FsmAction act = state.getAction(act_index);				
				FsmMultipleConditions mCond = act.getMultipleConditions();
				// Action Fsms
				boolean isFsm = mCond.getFsm() != null;
				if (isFsm) {
					Object[] found = queryObject(mCond.getFsm(),select,type);
					for (int ii = 0; ii < found.length; ii++) data[nData++] = found[ii];
				}
				// Action Inputs
				for (int cnd_index = 0; isInput && cnd_index < mCond.getNconditions(); cnd_index++) {				
					for (int inp_index = 0; inp_index < 2; inp_index++) {
						double[] source = mCond.getCondition(cnd_index).getInput(inp_index).getSourceInfo();
						if (isAll || source[0] == type)												
							data[nData++] = mCond.getCondition(cnd_index).getInput(inp_index);
					}
				}
				// Outputs
				for (int out_index = 0; out_index < act.getNoutputs(); out_index++) {
					double[] dest = act.getOutput(out_index).getDestinationInfo();	
					if (isOutput && (isAll || dest[0] == type))
						data[nData++] = act.getOutput(out_index);					
					// Function Inputs
					FsmFunction funct = act.getOutput(out_index).getFunction();
					// isInput is tested first, so getNinputs is called only when inputs are
					// wanted.
					for (int inp_index = 0; isInput && inp_index < funct.getNinputs(); inp_index++) {
						double[] source = funct.getInput(inp_index).getSourceInfo();
						if (isAll || source[0] == type)														
							data[nData++] = funct.getInput(inp_index);
					}					
				}
			}			
		}
		Object[] query = new Object[nData];
		for (int ii = 0; ii < nData; ii++) query[ii] = data[ii];
		return query;
	}
	
	public static int[][] queryWhere(int level, FsmEmulator fsm, boolean isInput, double type) {
		return queryWhere(level,fsm,isInput ? 0 : 1,type);
	}
}
