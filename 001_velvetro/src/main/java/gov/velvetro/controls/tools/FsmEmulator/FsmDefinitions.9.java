package gov.velvetro.controls.tools.FsmEmulator;

/**
 * The FsmDefinitions class holds the FSM data structure definitions
 * and the helpers used to convert them to and from text and arrays.
 */
public abstract class FsmDefinitions implements FsmDeviceInterface {

	/**
	 * The RunAcnet class holds an ACNET message definition.
	 * The expand method restores the fields from an array of double values,
	 * the compress method writes them to such an array.
	 */
	public static class RunAcnet {
		
		public int typecode = 1;
		public int[] unused = new int[16];
		
		public int type = 0;
		public int nRows = 1;
		public int nCols = 1;
		public String nodeFrom = "DCE09";
		public String taskFrom = "FSMACN";
		public String nodeTo   = "CENTRA";
		public String taskTo   = "STATES";
		public int offset  = 0x0;
		public int nValues = 0;
		public int timeout = 1000;
		public boolean isUsm  = false;
		public boolean isMult = false;
		public boolean isTout = false;
		public boolean isMout = false;
		public String message = "%iFsmSet";
		
		public RunAcnet(int type) {
			this.type = type;
		}
		
		public String[] getContents() {
			// The order here is the index order setContents expects, so setContents needs at least
			// 12 elements.
			String[] contents = {nodeFrom, taskFrom, nodeTo, taskTo, "" + offset, "" + nValues, "" + timeout, "" + isUsm, "" + isMult, "" + isTout, "" + isMout, message};
			return contents;
		}
		
		public void setContents(String[] contents) {
			nodeFrom = contents[0];
			taskFrom = contents[1];
			nodeTo   = contents[2];
			taskTo   = contents[3];
			offset   = Integer.parseInt(contents[4].trim());
			nValues  = Integer.parseInt(contents[5].trim());
			timeout  = Integer.parseInt(contents[6].trim());
			isUsm    = Boolean.parseBoolean(contents[7].trim());
			isMult   = Boolean.parseBoolean(contents[8].trim());
			isTout   = Boolean.parseBoolean(contents[9].trim());
			isMout   = Boolean.parseBoolean(contents[10].trim());
			message  = contents[11];
		}

		public int expand(int nData, double [] data) {
			
			try {
				int size = 0;
				char[] array = new char[80];
				
				    // Fields are read in exactly the order compress writes them, so any change
				    // here must be made in compress and getLength too. The return value is the
				    // index just past the last value read, so a caller can decode the next record
				    // from the same array.
				    type = (int) data[nData++];
				   nRows = (int) data[nData++]; nCols = (int) data[nData++];
				  offset = (int) data[nData++]; nValues = (int) data[nData++]; timeout = (int) data[nData++];
				   isUsm = data[nData++] > 0.0; isMult = data[nData++] > 0.0; isTout = data[nData++] > 0.0; isMout = data[nData++] > 0.0;
				typecode = (int) data[nData++]; 
				for (int ii=0; ii<16; ii++) unused[ii] = (int) data[nData++]; 

				// Each name takes a fixed 80 slots. Trim drops the space padding that compress
				// adds, so leading or trailing spaces in a name are not kept.
				for (int ii=0; ii<array.length; ii++) array[ii] = (char) (int) data[nData++]; nodeFrom = new String(array).trim();
				for (int ii=0; ii<array.length; ii++) array[ii] = (char) (int) data[nData++]; taskFrom = new String(array).trim();
				for (int ii=0; ii<array.length; ii++) array[ii] = (char) (int) data[nData++];   nodeTo = new String(array).trim();
				for (int ii=0; ii<array.length; ii++) array[ii] = (char) (int) data[nData++];   taskTo = new String(array).trim();

				// The message has no fixed width: a count comes first, then that many characters.
				size = (int) data[nData++];
				array = new char[size];
				for (int ii=0; ii<array.length; ii++) array[ii] = (char) (int) data[nData++]; message = new String(array).trim();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return nData;
		}
		
		public double[] compress() {
			
			int nData = 0;
			double[] data = new double[ RunAcnet.this.getLength() ];
			
			try {
				char[] array = null;
			
				data[nData++]     =    type;
				data[nData++]     =   nRows; data[nData++] = nCols;
				data[nData++]     =  offset; data[nData++] = nValues; data[nData++] = timeout;
				// Flags are stored as 1.0 or 0.0, and expand treats any value above zero as true.
				data[nData++]     =   isUsm ? 1.0 : 0.0; data[nData++] = isMult ? 1.0 : 0.0; 
				data[nData++]     =   isTout ? 1.0 : 0.0; data[nData++] = isMout ? 1.0 : 0.0;
				data[nData++]     = typecode;
				for (int ii=0; ii<16; ii++)	data[nData++] = unused[ii];
				
				array = nodeFrom.toCharArray();
				// Names longer than 80 characters are cut to 80, and shorter ones are padded with
				// spaces.
				for (int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : (double) ' ' ;
				
				array = taskFrom.toCharArray();
				for (int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : (double) ' ' ;

				array = nodeTo.toCharArray();
				for (int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : (double) ' ' ;

				array = taskTo.toCharArray();
				for (int ii=0; ii<80; ii++) data[nData++] = ii < array.length ? array[ii] : (double) ' ' ;
				
				array = message.toCharArray();
				data[nData++] = array.length;
				for (int ii=0; ii<array.length; ii++) data[nData++] = ii < array.length ? array[ii] : (double) ' ' ;
			
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return data;
			
		}
		
		public int getLength() {
			// This must equal the number of values compress writes, because compress sizes its
			// array from it. With the default message "%iFsmSet": 11 + 16 + 320 + 1 + 8 = 356.
			int length = 0;
			
			// The 11 values are type, nRows, nCols, offset, nValues, timeout, the four flags and
			// typecode.
			length += 11;                   // type, sizes, options and typecode
			length += 16;                   // int unused[16]
			length += 80 + 80 + 80 + 80;    // node and task names
			length += 1;                    // message size
			length += message.toCharArray().length;
			
			return length;
		}
		
		@Override
		public String toString() {
			
			String eol = "\n";
			StringBuffer buffer = new StringBuffer();
			
			// These tag names and their order must match the ones parse looks for.
			String[] find = {"NODEFROM", "TASKFROM", "NODETO", "TASKTO", "OFFSET", "NVALUES", "TIMEOUT", "ISUSM", "ISMULT", "ISTOUT", "ISMOUT", "MESSAGE"};
			
			for (int ii=0; ii<find.length; ii++) {
				
				String start  = "[" + find[ii] + "]";
				String end    = "[/" + find[ii] + "]";
				String add    = "";
				
				switch (ii) {
					case 0: add = start + nodeFrom + end; break;
					case 1: add = start + taskFrom + end; break;
					case 2: add = start + nodeTo + end; break;
					case 3: add = start + taskTo + end; break;
					case 4: add = start + offset + end; break;
					case 5: add = start + nValues + end; break;
					case 6: add = start + timeout + end; break;
					case 7: add = start + isUsm + end; break;
					case 8: add = start + isMult + end; break;
					case 9: add = start + isTout + end; break;
					case 10: add = start + isMout + end; break;
					case 11: add = start + message + end; break;
				}
				
				buffer.append(add + eol);
			}
			
			return buffer.toString();
		}
		
		public void parse(String fullString) {

			try {
				if (fullString == null) return;
				if ("".equals(fullString)) return;
				
				String[] find = {"NODEFROM", "TASKFROM", "NODETO", "TASKTO", "OFFSET", "NVALUES", "TIMEOUT", "ISUSM", "ISMULT", "ISTOUT", "ISMOUT", "MESSAGE"};

				for (int ii=0; ii<find.length; ii++) {
					
					String start  = "[" + find[ii] + "]";
					String end    = "[/" + find[ii] + "]";
					String found  = "";
					try {
						found = FsmDefinitions.getSubString(fullString, start.length(), start, 1, 1, end, 1);
					} catch (Exception ignore) {
					}
					
					
					// A missing or empty tag maps to -1, which leaves that field unchanged. A
					// number that fails to parse jumps to the outer catch, so the fields after it
					// also keep their values.
					switch ("".equals(found) ? -1 : ii ) {
						case 0: nodeFrom = found; break;
						case 1: taskFrom = found; break;
						case 2: nodeTo = found; break;
						case 3: taskTo = found; break;
						case 4: offset = Integer.parseInt(found); break;
						case 5: nValues = Integer.parseInt(found); break;
						case 6: timeout = Integer.parseInt(found); break;
						case 7: isUsm = Boolean.parseBoolean(found); break;
						case 8: isMult = Boolean.parseBoolean(found); break;
						case 9: isTout = Boolean.parseBoolean(found); break;
						case 10: isMout = Boolean.parseBoolean(found); break;
						case 11: message = found; break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
		public byte[] compressBytes() {
			// If padding fails, an empty array is returned.
			byte[] bytes = new byte[0];
			
			try {
			bytes = FsmDefinitions.pad( message.getBytes() );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return bytes;
		}
	}
	
}
