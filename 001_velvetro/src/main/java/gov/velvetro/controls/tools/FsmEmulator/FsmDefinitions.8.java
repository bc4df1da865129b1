package gov.velvetro.controls.tools.FsmEmulator;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class FsmDefinitions implements FsmDeviceInterface {

	//***********************************************************************
	// Stores an ACL run request: copies its fields to and from a string array and a double
	// array, renders and parses a tagged text form, and marshals itself through the server interface.
	//***********************************************************************
	public static class RunAcl {

		//***********************************************************************
		public static String[] OPERATIONS = new String[] {
			"Execute code",
			"Execute Database",
    		"Execute File",
		};

	    public int typecode = 1;  //typecode is inserted here before compressing
	    
	    public int[] unused = new int[16];
	    
	    public int type = 0;
	    public int nRows = 1;
	    public int nCols = 1;
	    public int offset = 0;
	    public int nValues = 0;
	    public int operation = 0;                     // 0:execute code, 1:execute database, 2:execute file
	    public String nodeFrom = "DCE09";
	    public String taskFrom = "FSMACL";
	    public String nodeTo = "CENTRA";
	    public String taskTo = "ACLD";
	    public String defaultDataEvent = "";
	    public boolean noStaleErrors = false;         // true:suppress errors
	    public boolean handleArrayDevices = false;
	    public boolean noSettings = true;
	    public boolean isPersistent = false;
	    public boolean wantImmediateReply = false;
	    public String substituteDevices[] = new String[0];  // devices specified in the acl program
	    public String substituteStrings[] = new String[0];  // substitute these strings for the devices
	    public String returnSymbols[] = new String[0];
	    public String ACLCode = "read M:OUTTMP"; 

	    //*************************************************
	    public int getLength() {
			// 32 covers the fixed single slots that compress writes: 7 header values, 16 unused, 5
			// flags, 3 list counts and the code length slot. Each of the 5 fixed strings and every
			// list entry takes 80 slots. With the defaults, empty lists and "read M:OUTTMP" (13
			// chars), that is 32 + 5*80 + 13 = 445 doubles.
			return 32 + (5 + substituteDevices.length + substituteStrings.length + returnSymbols.length)*80 + (ACLCode.toCharArray()).length;
	    }

	    //*************************************************
	    public RunAcl(int type) {this.type = type;}

	    //*************************************************
	    public String[] getContents() {
	    	// Slots 13 to 15 start empty and are filled below with the list entries. Each entry is
	    	// followed by a space.
	    	String contents[] = new String[] {
	    			nodeFrom, taskFrom, nodeTo, taskTo,
	    			""+offset, ""+nValues, ""+operation,
	    			""+defaultDataEvent, ""+noStaleErrors,
	    			""+handleArrayDevices, ""+noSettings,
	    			""+isPersistent, ""+wantImmediateReply,
	    			"", "", "",
	    			ACLCode		
	    	};
	    	// An entry that contains a space comes back from setContents as two entries.
	    	for(int ii=0; ii<substituteDevices.length; ii++) contents[13] += substituteDevices[ii] + " ";
	    	for(int ii=0; ii<substituteStrings.length; ii++) contents[14] += substituteStrings[ii] + " ";
	    	for(int ii=0; ii<returnSymbols.length; ii++) contents[15] += returnSymbols[ii] + " ";
	    	return contents;
	    }
	    
	    //*************************************************
	    public void setContents(String[] contents) {
	    	nodeFrom = contents[0];
	    	taskFrom = contents[1];
	    	nodeTo = contents[2];
	    	taskTo = contents[3];
	    	offset = Integer.parseInt(contents[4].trim());
	    	nValues = Integer.parseInt(contents[5].trim());
	    	operation = Integer.parseInt(contents[6].trim());
	    	defaultDataEvent = contents[7];
	    	// Any text other than "true", in any case, gives false.
	    	noStaleErrors = Boolean.parseBoolean(contents[8].trim());
			handleArrayDevices = Boolean.parseBoolean(contents[9].trim());
			noSettings = Boolean.parseBoolean(contents[10].trim());
			isPersistent = Boolean.parseBoolean(contents[11].trim());
			wantImmediateReply = Boolean.parseBoolean(contents[12].trim());
			
			// A blank list field leaves the current array unchanged instead of clearing it.
			if(!"".equals(contents[13].trim())) {
				StringTokenizer nzer = new StringTokenizer(contents[13].trim(),  " ");
				substituteDevices = new String[nzer.countTokens()];
				for(int ii=0; nzer.hasMoreTokens(); ) substituteDevices[ii++] = nzer.nextToken().trim();
			}
			
			if(!"".equals(contents[14].trim())) {
				StringTokenizer nzer = new StringTokenizer(contents[14].trim(),  " ");
				substituteStrings = new String[nzer.countTokens()];
				for(int ii=0; nzer.hasMoreTokens(); ) substituteStrings[ii++] = nzer.nextToken().trim();
			}

			if(!"".equals(contents[15].trim())) {
				StringTokenizer nzer = new StringTokenizer(contents[15].trim(),  " ");
				returnSymbols = new String[nzer.countTokens()];
				for(int ii=0; nzer.hasMoreTokens(); ) returnSymbols[ii++] = nzer.nextToken().trim();
			}
	    	
	    	ACLCode = contents[16];
	    }
	    
	    //*************************************************
	    // The expand complements the compress.
	    //*************************************************
	    public int expand(int nData, double[] data) {
			try {
			    int size = 0;
			    char[] array = new char[80];
			    // Reads in exactly the order compress writes, so any field added to one method
			    // must be added at the same position in the other.
			    type = (int) data[nData++];
			    nRows = (int) data[nData++];
			    nCols = (int) data[nData++];
			    offset = (int) data[nData++];
			    nValues = (int) data[nData++];
			    operation = (int) data[nData++];
			    typecode = (int) data[nData++];
			    for(int ii=0; ii<16; ii++) unused[ii] = (int) data[nData++];
			    // Text fields are read as fixed 80-char blocks and trimmed. Spaces that compress
			    // used as padding, and any real leading or trailing spaces, are both lost here.
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++]; nodeFrom = (new String(array)).trim();
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++]; taskFrom = (new String(array)).trim();
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++]; nodeTo = (new String(array)).trim();
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++]; taskTo = (new String(array)).trim();
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++]; defaultDataEvent = (new String(array)).trim();
			    // Any positive value counts as true, not only the 1 that compress writes.
			    noStaleErrors = data[nData++] > 0;
			    handleArrayDevices = data[nData++] > 0;
			    noSettings = data[nData++] > 0;
			    isPersistent = data[nData++] > 0;
			    wantImmediateReply = data[nData++] > 0;
			    
			    size = (int) data[nData++];
			    substituteDevices = new String[size];
			    for(int ii=0; ii<size; ii++) {
			    	for(int jj=0; jj<80; jj++) array[jj] = (char) data[nData++];
			    	substituteDevices[ii] = (new String(array)).trim();
			    }
			    
			    size = (int) data[nData++];
			    substituteStrings = new String[size];
			    for(int ii=0; ii<size; ii++) {
			    	for(int jj=0; jj<80; jj++) array[jj] = (char) data[nData++];
			    	substituteStrings[ii] = (new String(array)).trim();
			    }
			    
			    size = (int) data[nData++];
			    returnSymbols = new String[size];
			    for(int ii=0; ii<size; ii++) {
			    	for(int jj=0; jj<80; jj++) array[jj] = (char) data[nData++];
			    	returnSymbols[ii] = (new String(array)).trim();
			    }
			    
			    size = (int) data[nData++];
			    array = new char[size];
			    for(int ii=0; ii<array.length; ii++) array[ii] = (char) data[nData++];
			    ACLCode = (new String(array)).trim();
		}catch(Exception ex) {
		    ex.printStackTrace();
		}
		// Returns the index just past this record, so a caller can read the next record from the
		// same array. After a failure it is the index where reading stopped.
		return nData;
	    }
	    
	    //*************************************************
	    public double[] compress() {
			int nData = 0;
			double[] data = new double[getLength()];
			try {
			    char[] array = null;
			    data[nData++] = type;
			    data[nData++] = nRows;
			    data[nData++] = nCols;
			    data[nData++] = offset;
			    data[nData++] = nValues;
			    data[nData++] = operation;
			    data[nData++] = typecode;
			    for(int ii=0; ii<16; ii++) data[nData++] = unused[ii];
			    // Strings are padded with spaces (32) to 80 slots. Characters past 80 are dropped.
			    array = nodeFrom.toCharArray(); for(int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			    array = taskFrom.toCharArray(); for(int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			    array = nodeTo.toCharArray(); for(int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			    array = taskTo.toCharArray(); for(int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			    array = defaultDataEvent.toCharArray(); for(int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			    data[nData++] = noStaleErrors ? 1 : 0;
			    data[nData++] = handleArrayDevices ? 1 : 0;
			    data[nData++] = noSettings ? 1 : 0;
			    data[nData++] = isPersistent ? 1 : 0;
			    data[nData++] = wantImmediateReply ? 1 : 0;
			    
			    data[nData++] = substituteDevices == null ? 0 : substituteDevices.length;
			    for(int ii=0; substituteDevices != null && ii<substituteDevices.length; ii++) {array = substituteDevices[ii].toCharArray(); for(int jj=0; jj<80; jj++) data[nData++] = jj < array.length ? array[jj] : 32.0;}
			    
			    data[nData++] = substituteStrings == null ? 0 : substituteStrings.length;
			    for(int ii=0; substituteStrings != null && ii<substituteStrings.length; ii++) {array = substituteStrings[ii].toCharArray(); for(int jj=0; jj<80; jj++) data[nData++] = jj < array.length ? array[jj] : 32.0;}
			    
			    data[nData++] = returnSymbols == null ? 0 : returnSymbols.length;
			    for(int ii=0; returnSymbols != null && ii<returnSymbols.length; ii++) {array = returnSymbols[ii].toCharArray(); for(int jj=0; jj<80; jj++) data[nData++] = jj < array.length ? array[jj] : 32.0;}
			    
			    // The code block is the only variable-length text. Its length slot comes first, so
			    // expand knows how many chars to read.
			    array = ACLCode.toCharArray(); data[nData++] = array.length; for(int ii=0; ii<array.length; ii++) data[nData++] = ii < array.length ? array[ii] : 32.0;
			}catch(Exception ex) {
			    ex.printStackTrace();
			}
			return data;
	    }
	    
	    //*************************************************
		@Override
		public String toString() {
			String eol = "\n";
			StringBuffer buffer = new StringBuffer();
			String find[] = new String[] {
				"NODEFROM", "TASKFROM", "NODETO", "TASKTO",
				"OFFSET", "NVALUES", "OPERATION",
				"ACLCODE", "DEFAULTDATAEVENT", 
				"NOSTALEERRORS", "HANDLEARRAYDEVICES", "NOSETTINGS",
				"ISPERSISTENT", "WANTIMMEDIATEREPLY",
				"SUBSTITUTEDEVICES", "SUBSTITUTESTRINGS", "RETURNSYMBOLS",
			};
			
			// Scalar tags are always written, even when the value is empty. A list tag is written
			// once per entry and not at all when the list is empty.
			for(int ii=0; ii<find.length; ii++) {
				String start = "[" + find[ii] + "]";
				String end = "[/" + find[ii] + "]";
				String add = "";
				switch(ii) {
				case 0:	add = start + nodeFrom + end;	break;
				case 1:	add = start + taskFrom + end;	break;
				case 2:	add = start + nodeTo + end;	break;
				case 3:	add = start + taskTo + end;	break;
				case 4:	add = start + offset + end;	break; 
				case 5:	add = start + nValues + end;	break;
				case 6:	add = start + operation + end;	break;
				case 7:	add = start + ACLCode + end;	break;
				case 8:	add = start + defaultDataEvent + end;	break;
				case 9:	add = start + noStaleErrors + end;	break;
				case 10: add = start + handleArrayDevices + end;	break;
				case 11: add = start + noSettings + end;	break;
				case 12: add = start + isPersistent + end;	break;
				case 13: add = start + wantImmediateReply + end;	break;
				case 14: for(int jj=0; jj<substituteDevices.length; jj++) add += start + substituteDevices[jj] + end + eol; break;
				case 15: for(int jj=0; jj<substituteStrings.length; jj++) add += start + substituteStrings[jj] + end + eol; break;
				case 16: for(int jj=0; jj<returnSymbols.length; jj++) add += start + returnSymbols[jj] + end + eol; break;
				};
				// Each list entry already ends with eol, so one more here leaves a blank line
				// after the group.
				if(!"".equals(add)) buffer.append(add + eol);
			}
			return buffer.toString();
		}
		
		//**************************************************************************************
		public void parse(String text) {
			try {
				// Null or empty text leaves every field as it was.
				if(text == null || "".equals(text)) return;
				
				Vector data[] = new Vector[] {new Vector(), new Vector(), new Vector(),};
				String find[] = new String[] {
					"NODEFROM", "TASKFROM", "NODETO", "TASKTO",
					"OFFSET", "NVALUES", "OPERATION",
					"ACLCODE", "DEFAULTDATAEVENT", 
					"NOSTALEERRORS", "HANDLEARRAYDEVICES", "NOSETTINGS",
					"ISPERSISTENT", "WANTIMMEDIATEREPLY",
					"SUBSTITUTEDEVICES", "SUBSTITUTESTRINGS", "RETURNSYMBOLS",
				};
					
				for(int ii=0; ii<find.length; ii++) {
					String start = "[" + find[ii] + "]";
					String end = "[/" + find[ii] + "]";
					// Each tag name is searched for each of its occurrences. For a scalar field
					// the last non-empty occurrence wins.
					int count = FsmDefinitions.count(text, start);
					for(int nth=1; nth<=count; nth++) {
						String found = "";
						try{found = FsmDefinitions.getSubString(text, start.length(), start, nth, 1, end, 1);}catch(Exception ex1){}
						// An empty value, or one that could not be extracted, is skipped, so the
						// field keeps its previous value.
						int sel = "".equals(found) ? -1 : ii; 
						switch(sel) {
						case 0:	nodeFrom = found;	break;
						case 1:	taskFrom = found;	break;
						case 2:	nodeTo = found;	break;
						case 3:	taskTo = found;	break;
						// A non-numeric value throws out of the whole loop. Later tags are then
						// not read and the lists are not rebuilt.
						case 4:	offset = Integer.parseInt(found);	break; 
						case 5:	nValues = Integer.parseInt(found);	break;
						case 6:	operation = Integer.parseInt(found);	break;
						case 7:	ACLCode = found;	break;
						case 8:	defaultDataEvent = found;	break;
						case 9:	noStaleErrors = Boolean.parseBoolean(found);	break;
						case 10: handleArrayDevices = Boolean.parseBoolean(found);	break;
						case 11: noSettings = Boolean.parseBoolean(found);	break;
						case 12: isPersistent = Boolean.parseBoolean(found);	break;
						case 13: wantImmediateReply = Boolean.parseBoolean(found);	break;
						case 14: data[0].add(found);	break;
						case 15: data[1].add(found);	break;
						case 16: data[2].add(found);	break;
						};	
					}				
				}
				
				// Lists are replaced by whatever entries were found, so text with no list tags
				// clears them.
				substituteDevices = new String[data[0].size()];
				for(int ii=0; ii<substituteDevices.length; ii++) substituteDevices[ii] = (String) data[0].get(ii);

				substituteStrings = new String[data[1].size()];
				for(int ii=0; ii<substituteStrings.length; ii++) substituteStrings[ii] = (String) data[1].get(ii);

				returnSymbols = new String[data[2].size()];
				for(int ii=0; ii<returnSymbols.length; ii++) returnSymbols[ii] = (String) data[2].get(ii);

					
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
	    //*************************************************
		public byte[] compressBytes() {
			// Stays empty if marshalling or padding throws.
			byte[] bytes = new byte[0];
			try {
				bytes = (byte[]) FsmEmulator.serverInterface.execute("MarshalAcl", this);
				bytes = FsmDefinitions.pad(bytes);
				
			}catch(Exception ex) {ex.printStackTrace();}
			return bytes;
		}
		

	    
	}
	
}
