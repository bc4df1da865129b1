/*
 * Drives a swept-signal analyzer over a network link through PlainInstrument, sending text
 * commands and reading replies as strings. The constructor opens the connection and creates a
 * status object. Each command or query method then writes on that connection and records failures
 * through the status object's setIOStatus. The two sweep readers query the center frequency and
 * span first, then pull a whole trace and return rows of {frequency, value}. One reads a '#'
 * binary block of 8-byte reals and the other reads comma-separated text. Call counters and the
 * debug flag are static, so they are shared by every instance.
 */
package gov.velvetro.controls.tools.vxi11.hpvsa;

import gov.velvetro.controls.tools.vxi11.PlainInstrument;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;

//==============================================================================
public final class HPVSAControlIP {
    //variable declarations for *wrapper* class
	private String address = new String();
	private int port;
	/**
	 * Created in the constructor before the connection is attempted, so hpVSAGetStatus has an
	 * object to ask even when connecting failed.
	 */
	private HPVSAStatusIP scopeStatus = null;
	/**
	 * Stays null if the constructor could not build the connection; every I/O method here goes
	 * through it.
	 */
	private PlainInstrument gpibInstrumentReference = null;
	/**
	 * Accumulates the raw text of the latest trace read; each sweep method resets it before
	 * reading.
	 */
	private String readingResult = new String();
	/**
	 * Holds the latest write return. Most checks treat 0 as failure, and the binary sweep path
	 * also uses -1 to mark a write that threw.
	 */
	private int gpibWriteStatus;
	/**
	 * Byte form of readingResult, re-encoded after each chunk so its length can be compared with
	 * the expected block size.
	 */
	private byte[] scopeDataRawX = null;
	/**
	 * Static debug switch: when true, every instance prints trace messages and stack traces that
	 * are otherwise hidden.
	 */
	private static boolean classBugs = false;
	
	//variable declarations for *core* class
	public static boolean messageAvailableFlag = false;
	public static double scopeXIncrement=0.0;
	
	//statistics variable declarations
	static int numConstructor = 0;
	/**
	 * Static call counters, totalled across every instance; reportStatistics prints only those
	 * that are nonzero.
	 */
	static int numHPVSASendScopeCommand = 0;
	static int numHPVSASendQueryCommand = 0;
	static int numTimeStamper = 0;
	static int numHPVSAInitialize = 0;
	static int numHPVSAGetSweepWaveform = 0;
	static int numClose = 0;
	static int numHPVSAGetStatus = 0;
	static int numSetClassBugs = 0;
	static int numIsClassBugs = 0;
	static int numToString = 0;
	static int numHPVSAGetInstrumentID = 0;
	static int numReportStatistics = 0;
        
	//==========================================================================
	//class constructor
	public HPVSAControlIP(String address, int port){
		// If lookup or connection fails, the error is printed and the constructor returns early,
		// leaving address empty, port 0 and the instrument reference null.
		numConstructor++;
		int status = 0;
		scopeStatus = new HPVSAStatusIP();
		try {
			if(classBugs) {
				System.out.println("Instrument Address Information = " + address + " " + port);
			} 
			
			gpibInstrumentReference = new PlainInstrument(InetAddress.getByName(address), port);
			
		} catch(Exception e) {
			System.err.println("Error initializing instrument at address: " + address + " , port: " + port + " @ " + HPVSAControlIP.timeStamper());
	        e.printStackTrace();
	        return;
		}
	
		// address and port are stored only after the connection object was built, so toString
		// shows them only for an instance that connected.
		if(status == 0) {
		    this.port = port;
	        this.address = address;
		} else {
			System.err.println("Error initializing instrument at address: " + address + " , port: " + port + " @ " + HPVSAControlIP.timeStamper());
			return;
		}
		return;
	}
	//=========================================================================
	
	//=========================================================================
	//HPVSAWrapperIP class methods
	
	public String hpVSAGetInstrumentID() {
		// Sends "*IDN?" and returns one string read back. It returns null if the write throws, if
		// the write returns 0, or if the read throws.
		numHPVSAGetInstrumentID++;
		if(classBugs) {
			System.out.println("*IDN? @ " + HPVSAControlIP.timeStamper());
        } 
		try {
		    gpibWriteStatus = gpibInstrumentReference.write("*IDN?");
		} catch(Exception e) {
			if(classBugs) {
			    e.printStackTrace();
			}
			return null;
		}
				
		// A write count of 0 is taken as failure and flagged on the status object, and no read is
		// attempted.
		if(gpibWriteStatus == 0) {
				System.out.println("gpibInstrumentReference.write(*IDN?) error @ " + HPVSAControlIP.timeStamper());
				scopeStatus.setIOStatus();
				return null;
		} else {
			String answerAlphaNum = null;
			try {
			    answerAlphaNum = gpibInstrumentReference.readString();
				
			} catch(Exception eee) {
				System.err.println("hpVSAGetInstrumentID() " + eee);
				System.err.println("readLen: "+readingResult.length()+", readingResult: "+readingResult);
				eee.printStackTrace();
				return null;
			}
			return answerAlphaNum;
		}
	}
	
	//=========================================================================
	
	//=========================================================================
	//send normal scope command
	public void hpVSASendScopeCommand(String commandForTheScope) {
		// Writes a command and reads nothing back, so any reply the instrument sends stays queued
		// for the next read. Failures are only printed and flagged, not returned.
		numHPVSASendScopeCommand++;
		if(classBugs) {
			System.out.println("hpVSASendScopeCommand() " + commandForTheScope + " @ " + HPVSAControlIP.timeStamper());
        }
		try {
			gpibWriteStatus = gpibInstrumentReference.write(commandForTheScope);
		} catch(Exception e) {
			if(classBugs) {
				e.printStackTrace();
			}
		}
		if(gpibWriteStatus == 0) {
				System.err.println("gpibInstrumentReference.write() error in hpVSASendScopeCommand() command: " + commandForTheScope + " @ " + HPVSAControlIP.timeStamper());
				scopeStatus.setIOStatus();
		}
		return;
	}
	//=========================================================================
	
	//=========================================================================
	//send scope query commands - generic method (i.e. any any query command sent) 
	public String hpVSASendQueryCommand(String commandForTheScope) {
		numHPVSASendQueryCommand++;
		String answerAlphaNum = new String();
		if(classBugs) { 
			System.out.println("hpVSASendQueryCommand() " + commandForTheScope + " @ " + HPVSAControlIP.timeStamper());
        }
		// Resetting to 0 first makes a write that throws count as a failure below, so the method
		// returns null instead of reading.
		gpibWriteStatus = 0;
	
		try {
			gpibWriteStatus = gpibInstrumentReference.write(commandForTheScope);
		} catch(Exception e) {
			if(classBugs) {
				e.printStackTrace();
			}
		}
		
		if(gpibWriteStatus == 0) {
				System.err.println("gpibInstrumentReference.write() error in hpVSASendQueryCommand() command: " + commandForTheScope + " @ " + HPVSAControlIP.timeStamper());
				scopeStatus.setIOStatus();
				return null;
		} else {
			try {
				// A failed read is printed and the empty string from the declaration is returned,
				// so callers see "" for a read failure and null for a write failure.
				answerAlphaNum = gpibInstrumentReference.readString();	
			} catch(Exception eee) {
				System.err.println("hpVSASendQueryCommand() error " + eee);
				eee.printStackTrace();
			}
		}
		return answerAlphaNum;
	}
	//=========================================================================
	
	//=========================================================================
	//general method - return a date time string that can be used as a time stamp on various files and printed messages and other information that needs to be time stamped 
	public static String timeStamper() {
		// Formats the current time in the default locale's date-time style; the counter is static
		// like the others.
		numTimeStamper++;
		Date date = new Date();
		return DateFormat.getDateTimeInstance().format(date);
	}
	//=========================================================================
	
	//=========================================================================
	//"specific" wrapper methods - IO access and control of the actual scope
	
	//=========================================================================
	//instantiate a specific scope at address and port
	
	private int hpVSAInitialize(String address, int port) {
		// Builds a new connection like the constructor does, returning -1 on failure and 0 on
		// success, but does not update address or port.
		numHPVSAInitialize++;
		
		if(classBugs) {
		  System.out.println("hpVSAInitialize()");
        }
		
		try {
			if(classBugs) {
			   System.out.println("Instrument Address Information = " + address + " " + port);
			} 
			
			gpibInstrumentReference = new PlainInstrument(InetAddress.getByName(address),port);
		} catch(Exception ee) {
			ee.printStackTrace();
			return -1;
		}
		if(classBugs) {
           System.out.println("hpVSA oscilloscope at " + address + " and port " + port + " is initialized @ " + HPVSAControlIP.timeStamper() );
        }
		return 0;
	}
	//=========================================================================
	
	//=========================================================================
	//read trace 0 or 1 as a binary REAL,64 block - returns rows of {frequency, value}
	public double[][] hpVSAGetSweepWaveform(int traceNumber) {
		// Queries center frequency, then span. It then selects 64-bit real format, requests the
		// trace and decodes the block. Any failed write returns null and flags an I/O error, and
		// every step depends on the connection still being in the state the previous step left.
		numHPVSAGetSweepWaveform++;
		
		double[][] hpVSASweepTraceDataReading = null;
		double deltaXIncrement = 0.0;
		double xStepIncrement = 0.0;
		int index = 0;
		String readLen = new String();
		double centerFrequency = 0.0;
		double spanFrequency = 0.0;
		double startFrequency = 0.0;
		
		String centerFrequencyString = new String();
		if(classBugs) {
		    System.out.println("hpVSAReadChannel()");
		}
		// Only 0 and 1 are accepted, mapping to CALC1 and CALC2 below; anything else returns null.
		if(traceNumber < 0 || traceNumber > 1) {
			System.err.println("ERROR: call to hpVSAReadChannel() method - trace number invalid! " + index + " @ " + HPVSAControlIP.timeStamper());
			return hpVSASweepTraceDataReading;
        } else {
			//GET CENTER FREQUENCY
			String scopeCommand = "sens:freq:cent?";
			try {
				gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
			} catch(Exception e) {
				if(classBugs) {
				   e.printStackTrace();
				}
				gpibWriteStatus = -1;
			}
					
			// The write must report exactly the command length plus one, e.g. 16 for this
			// 15-character query; a -1 from an exception fails the same way.
			if(gpibWriteStatus != scopeCommand.length() + 1) {
				System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ " + HPVSAControlIP.timeStamper());
				scopeStatus.setIOStatus();
				return hpVSASweepTraceDataReading;
			} else {
				if(classBugs) {
					System.out.println(scopeCommand + " " + gpibWriteStatus);
				}
				try {
				    centerFrequencyString = "";//field longer than one buffer
				    // Reads are concatenated until a chunk ends in a newline, because one read may
				    // return only part of the reply.
				    do {
				    	readLen = gpibInstrumentReference.readString();					           
				    	if(classBugs) {
				    	   System.out.println("read string is " + readLen +" "+readLen.length());
				    	}
				    	
				    	centerFrequencyString = centerFrequencyString + readLen;
				    } while(!readLen.endsWith("\n"));
			 	} catch(Exception eee) {
			 		if(classBugs) {
			 		    eee.printStackTrace();
			 		}
			 	}
			 	
			 	// Double.parseDouble ignores surrounding whitespace, so the trailing newline kept
			 	// from the loop above does not stop the parse.
			 	centerFrequency = Double.parseDouble(centerFrequencyString);
			 	if(classBugs) {
			 		System.out.println("Center frequency is "+centerFrequencyString);
			 	}
			}
			  
		    //GET SPAN FREQUENCY
		    scopeCommand = "SENS:FREQ:SPAN?";
		    try {
		        gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
		     } catch(Exception e) {
			     if(classBugs) {
			    	e.printStackTrace();
			     }
			     gpibWriteStatus = -1;
		      }
				    
		      // Same length-plus-one rule as the center query; "SENS:FREQ:SPAN?" is also 15
		      // characters, so 16 is expected.
		      if(gpibWriteStatus != scopeCommand.length() + 1) {
		    	  System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ " + HPVSAControlIP.timeStamper());
		    	  scopeStatus.setIOStatus();
		    	  return hpVSASweepTraceDataReading;
		      } else {
		    	  if(classBugs) {
		    	     System.out.println(scopeCommand + " " + gpibWriteStatus);
		    	  }
		    	  String spanFrequencyString = "";//field longer than one buffer
		    	  try {
		    		  do {
		    			  readLen = gpibInstrumentReference.readString();
		    		      if(classBugs) {
		    		    	  System.out.println("read string is " + readLen +" "+readLen.length());
		    		      }
   		    		  
		    		      spanFrequencyString = spanFrequencyString + readLen;  
		    		  } while(!readLen.endsWith("\n"));
	    		  } catch(Exception eee) {
	    			  if(classBugs) {
	    				  eee.printStackTrace();
	    			  }
	    		  }
	    		  spanFrequency = Double.parseDouble(spanFrequencyString);
	    		  if(classBugs) {
	    			  System.out.println("Frequency Span is " + spanFrequencyString);
	    		  }
		      }
		    
		      //compute start frequency
		      startFrequency = centerFrequency - spanFrequency/2.0;
		    
		      // Start frequency above is center minus half the span, e.g. center 10 MHz and span 2
		      // MHz give 9 MHz. The format command is checked only for a 0 return.
		      scopeCommand = "FORM:DATA REAL,64";
		      try {
		    	gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
			  } catch(Exception e) {
				  if(classBugs) {
				     e.printStackTrace();
				  }
				  gpibWriteStatus = -1;
			  }
					
			  if(gpibWriteStatus == 0) {
				  System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ " + HPVSAControlIP.timeStamper());
				  scopeStatus.setIOStatus();
				  return hpVSASweepTraceDataReading;
			  }
					
			  // Trace 0 reads CALC1 and trace 1 reads CALC2; the else branch cannot run after the
			  // range check above.
			  if(traceNumber == 0) {
				  scopeCommand = "CALC1:DATA?";
			  } else if (traceNumber == 1) {
				  scopeCommand = "CALC2:DATA?";
			  } else {
				  return hpVSASweepTraceDataReading;
			  }
		 
			  // Caps decoding at 1601 points. The read loop waits for the byte count given in the
			  // block header, plus header and terminator (12816 bytes for 1601 points).
			  int GETBINARYBLOCKSIZE = 1601;
			  // Counts decoded points against GETBINARYBLOCKSIZE.
			  int k = 0;
			  try {
				  gpibWriteStatus = gpibInstrumentReference.write(scopeCommand);
			  } catch(Exception dde) {
				  if(classBugs) {
			    	dde.printStackTrace();
				  }
				  gpibWriteStatus = -1;
			 }
					
			 // Unlike the earlier checks, any count of 0 or less fails here, which includes the -1
			 // set when the write throws.
			 if(gpibWriteStatus<=0) {
					System.err.println("gpibInstrumentReference.write() error" + scopeCommand + " @ " + HPVSAControlIP.timeStamper());
					scopeStatus.setIOStatus();
					return hpVSASweepTraceDataReading;
             } else {
					if(classBugs) {
  					   System.out.println(scopeCommand);
					}
					
					// Reset because readingResult is a field that would otherwise still hold the
					// previous trace.
					readingResult = new String();
					try {
					  // The accumulated string is re-encoded into bytes after every chunk. The
					  // loop stops once that array reaches the length the block header announces.
					  do {
	 					  // Until the block header can be parsed, expectedBlockLength returns the
	 					  // fallback 1601*8 + 8 = 12816 bytes as the target length.
	 					  String readingResultX = gpibInstrumentReference.readString();
 					      readingResult += readingResultX;
		    			  scopeDataRawX = readingResult.getBytes();
				      }while (scopeDataRawX.length < expectedBlockLength(scopeDataRawX, (GETBINARYBLOCKSIZE*8) + 8));
				 } catch(Exception ex) {
					 if(classBugs)
					    ex.printStackTrace();
					 return hpVSASweepTraceDataReading;
				 }
			 }
			 
			 //binary block must start with a '#' header
			 if (scopeDataRawX[0] != '#') {
				 return hpVSASweepTraceDataReading;
			 }
			 
			 // The digit after '#' gives how many following characters hold the byte count. For a
			 // header "#6012808", count is 6 and numText is "012808".
			 int count = scopeDataRawX[1] - '0';
			 
			 String numText = new String(scopeDataRawX, 2, count);
			 
			 // Each point is 8 bytes, so 12808 bytes give 1601 points; a count that is not a
			 // multiple of 8 drops the remainder.
			 int numPoints = Integer.parseInt(numText)/8;
			 
			 // Points at the last byte of the first value. With count 6, data starts at byte 8 and
			 // the first value spans bytes 8 to 15, so index1 starts at 15.
			 int index1 = count + 2 - 1 + 8;
			 hpVSASweepTraceDataReading = new double[numPoints][2];
			 // Spreads the points evenly over the span, e.g. a 2 MHz span over 1601 points gives
			 // 2e6/1600 = 1250 Hz per point.
			 deltaXIncrement = spanFrequency/(numPoints - 1);
			 if(classBugs) {
				System.out.println("Reading "+numText+" doubles from VSA "+scopeDataRawX.length);
			 }
			 
			 //copy DataRawY, swap the LSB MSB  8 bytes
			 for(index=0; index<numPoints; index++) {	
			    // Points past 1601 are not decoded and keep the 0.0 values the array was created
			    // with.
			    if(k < GETBINARYBLOCKSIZE) {
			    	
			    	if(classBugs) {
			    		System.out.println("index "+index1+" "+numPoints+" "+numText);
			    	}
		    		
		    		// Reads the eight bytes from last to first, giving the lowest shift to the
		    		// last byte, so the first byte of each value is the most significant
		    		// (big-endian).
		    		long value = ((long) (scopeDataRawX[index1--]&0xFF)) + ((long) (scopeDataRawX[index1--]&0xFF)<<8) + ((long) (scopeDataRawX[index1--]&0xFF)<<16) + ((long) (scopeDataRawX[index1--]&0xFF)<<24) + ((long) (scopeDataRawX[index1--]&0xFF)<<32) + ((long) (scopeDataRawX[index1--]&0xFF)<<40) + ((long) (scopeDataRawX[index1--]&0xFF)<<48) + ((long) (scopeDataRawX[index1--]&0xFF)<<56);
		    		if(classBugs) {
		    			System.out.println("index2 "+index1+" "+numPoints+" "+numText);    
		    		}
		    		double buffXval=Double.longBitsToDouble(value);
		    		// Frequency of point i is start plus i steps, e.g. 9 MHz + 2 * 1250 Hz =
		    		// 9.0025 MHz for i = 2.
		    		hpVSASweepTraceDataReading[index][0] = (index * deltaXIncrement) + startFrequency;
		    		// The decoded value is multiplied by 1E9 before it is stored.
		    		hpVSASweepTraceDataReading[index][1] = buffXval * 1E9;
			    	
			    	// The eight post-decrements leave index1 eight bytes below where it started,
			    	// e.g. 7 from 15, so adding 16 gives 23, the last byte of the next value.
			    	index1 += 16;
		                k++;
    			}
		     }
		     return hpVSASweepTraceDataReading;
		}
	}

	//=========================================================================
	
	
	//=========================================================================
	//total length of a binary block from its header, or fallback while the header is incomplete
	private static int expectedBlockLength(byte[] raw, int fallback) {
		// Returns the fallback while fewer than two bytes have arrived or the data does not start
		// with '#'.
		if (raw.length < 2 || raw[0] != '#') {
			return fallback;
		}
		int n = raw[1] - '0';
		// The digit count must be 1 to 9 and all its digits must have arrived; "#0" or a non-digit
		// also falls back.
		if (n < 1 || n > 9 || raw.length < 2 + n) {
			return fallback;
		}
		try {
			// The total is '#' plus the digit byte, the n count digits, the data bytes, and one
			// terminator. For "#6012808" that is 2 + 6 + 12808 + 1 = 12817.
			return 2 + n + Integer.parseInt(new String(raw, 2, n)) + 1;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	//read trace 0 or 1 as comma separated ASCII values - returns rows of {frequency, value}
	public double[][] hpVSAGetSweepWaveformAscii(int traceNumber) {
		// Text variant of the sweep read, counted under the same counter as the binary one. It
		// reuses hpVSASendQueryCommand for the scalar queries, so their failures surface here as
		// null or empty strings passed to parseDouble.
		numHPVSAGetSweepWaveform++;
		double[][] hpVSASweepTraceDataReading = null;
		double deltaXIncrement = 0.0;
		double xStepIncrement = 0.0;
		int index = 0;
		double centerFrequency = 0.0;
		double spanFrequency = 0.0;
		double startFrequency = 0.0;
		
		if(classBugs) {
			System.out.println("hpVSAGetSweepWaveform()");
		}
		if(traceNumber < 0 || traceNumber > 1) {
			System.err.println("ERROR: call to hpVSAReadChannel() method - trace number invalid! " + index + " @ " + HPVSAControlIP.timeStamper());
			return hpVSASweepTraceDataReading;
		} else {
			String centerFrequencyString = hpVSASendQueryCommand("sens:freq:cent?");

			centerFrequency= Double.parseDouble(centerFrequencyString);
			if(classBugs) {
			  System.out.println("Center frequency is " + centerFrequencyString);
			}
		    String spanFrequencyString = hpVSASendQueryCommand("sens:freq:span?");
		    spanFrequency = Double.parseDouble(spanFrequencyString);
			if(classBugs) {
			  System.out.println("Frequency Span is " + spanFrequencyString);
			}
		    //compute start frequency
		    startFrequency = centerFrequency - spanFrequency/2.0;
		    
		    String scopeCommand = "";		    
			if(traceNumber == 0) {
				scopeCommand = "CALC1:DATA:HEAD:POIN?";
			} else if (traceNumber == 1) {
				scopeCommand = "CALC2:DATA:HEAD:POIN?";
			} else {
				return hpVSASweepTraceDataReading;
			}
			
			// Asks how many points the trace header reports; that number only sets the read
			// threshold below.
			String numPointsText=hpVSASendQueryCommand(scopeCommand);
			// strip a leading plus sign together with the last character
			if (numPointsText.charAt(0) == '+') {
				numPointsText = numPointsText.substring(1,numPointsText.length()-1);
			}
			int numPoints = Integer.parseInt(numPointsText);

			if(classBugs) {
			
			  System.out.println("Number of points is " + numPoints);
			}
			
			scopeCommand = "FORM:DATA ASC,8";
			// Both the format change and the data request go out as plain commands, so the trace
			// reply is read directly by the loop below.
			hpVSASendScopeCommand(scopeCommand);
			
			if(traceNumber == 0) {
				scopeCommand = "CALC1:DATA?";
			} else if (traceNumber == 1) {
				scopeCommand = "CALC2:DATA?";
			} else {
				return hpVSASweepTraceDataReading;
			}
			hpVSASendScopeCommand(scopeCommand);
			
			// Waits for at least 15 bytes per point, e.g. 401 points need 6015 bytes before
			// reading stops.
			int GETBINARYBLOCKSIZE = (numPoints*15);
		
			readingResult = new String();
			try {
				do {
				 
				   String readingResultX = gpibInstrumentReference.readString();
				   readingResult += readingResultX;
		    	   scopeDataRawX = readingResult.getBytes();
			    } while (scopeDataRawX.length < GETBINARYBLOCKSIZE);
			} catch(Exception ex) {
				if(classBugs) {
					ex.printStackTrace();
				}
				return hpVSASweepTraceDataReading;
			}
			
			// The row count comes from the number of comma-separated fields, not from numPoints;
			// Double.parseDouble ignores the whitespace around each field.
			String[] strRay = readingResult.split(",");
			int strLen = strRay.length;
			
			hpVSASweepTraceDataReading = new double[strLen][2];
			// The frequency step uses the field count, e.g. 401 fields over a 2 MHz span give
			// 2e6/400 = 5000 Hz per point.
			deltaXIncrement = spanFrequency/(strLen - 1);

			int i=0;
			double temp;
			for(index=0; index<strRay.length; index++) {	
				if (i < strRay.length) {
					temp=Double.parseDouble(strRay[i]);
		    		hpVSASweepTraceDataReading[i][0] = (i * deltaXIncrement) + startFrequency;
		    		hpVSASweepTraceDataReading[i][1] = temp;
		    		i++;
				}
			}
			return hpVSASweepTraceDataReading;
		}
	}
	
	
	//========================================================================
	//closes and unallocates any system resources associated with this object
	public void close() {
		// Exceptions from close, including one from a connection that was never created, are shown
		// only in debug mode.
		numClose++;
		try {
		    gpibInstrumentReference.close();
		} catch(Exception e) {
			if(classBugs) {
			    e.printStackTrace();
			}
		}
	}
	//========================================================================
	
	//=========================================================================
	//return the combined scope status bits
	public int hpVSAGetStatus() { 
		numHPVSAGetStatus++;
		// Returns the combined status value kept by the status object, including any I/O error
		// bits set by the methods above.
		return scopeStatus.getScopeStatus();
	}
	//=========================================================================
	
	//=========================================================================
	//set and return the debug output flag - turns the java style printouts on and off
	public static void setClassBugs(boolean classBugs) {
		numSetClassBugs++;
		// Static, so this switches debug output for every instance at once.
		HPVSAControlIP.classBugs = classBugs;
	}
	
	public static boolean isClassBugs() {
		numIsClassBugs++;
		return classBugs;
	}
	//=========================================================================

	//=========================================================================
	//return class information in the form of a string
	@Override
	public String toString() {
		numToString++;
		// Uses the stored address and port, which stay empty and 0 when the constructor failed to
		// connect.
		StringBuffer sb = new StringBuffer();
		sb.append("hpVSA scope at address location: " + address + ", port: " + port);
		return sb.toString();
	}
	//=========================================================================
    
	//==========================================================================
	//method to print out statistical information for the instance of the class
    public static String reportStatistics() {
    	// Builds a CRLF-separated report naming only counters that are nonzero; its own counter is
    	// incremented first, so it always appears.
    	numReportStatistics++;
    	StringBuffer sb = new StringBuffer();
    	sb.append("\r\nHPVSAControlIP:");
    	
    	if(numConstructor != 0) {
    		sb.append("\r\n\tnumConstructor: " + numConstructor);
    	}
    	if(numHPVSASendScopeCommand != 0) {
    		sb.append("\r\n\tnumHPVSASendScopeCommand: " + numHPVSASendScopeCommand);
    	}
    	if(numHPVSASendQueryCommand != 0) {
    		sb.append("\r\n\tnumHPVSASendQueryCommand: " + numHPVSASendQueryCommand);
    	}
    	if(numTimeStamper != 0) {
    		sb.append("\r\n\tnumTimeStamper: " + numTimeStamper);
    	}
    	if(numHPVSAInitialize != 0) {
    		sb.append("\r\n\tnumHPVSAInitialize: " + numHPVSAInitialize);
    	}
    	if(numHPVSAGetSweepWaveform != 0) {
    		sb.append("\r\n\tnumHPVSAGetSweepWaveform: " + numHPVSAGetSweepWaveform);
    	}
    	if(numClose != 0) {
    		sb.append("\r\n\tnumClose: " + numClose);
    	}
    	if(numHPVSAGetStatus != 0) {
    		sb.append("\r\n\tnumHPVSAGetStatus: " + numHPVSAGetStatus);
    	}
    	if(numSetClassBugs != 0) {
    		sb.append("\r\n\tnumSetClassBugs: " + numSetClassBugs);
    	}
    	if(numIsClassBugs != 0) {
    		sb.append("\r\n\tnumIsClassBugs: " + numIsClassBugs);
    	}
    	if(numToString != 0) {
    		sb.append("\r\n\tnumToString: " + numToString);
    	}
		if(numHPVSAGetInstrumentID != 0) {
    		sb.append("\r\n\tnumHPVSAGetInstrumentID: " + numHPVSAGetInstrumentID);
    	}
    	if(numReportStatistics != 0) {
    		sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    	}
    	    	   	
    	sb.append("\r\n");
    	return sb.toString();
    } 
}
//==============================================================================
