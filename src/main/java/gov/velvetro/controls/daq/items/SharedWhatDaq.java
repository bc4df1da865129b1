/*
 * Represents one data acquisition shared by several WhatDaq users: the constructor encodes the
 * request into a fixed 16-byte packet and starts a user list. put appends that packet to an
 * outgoing AcnetMessage. Each reply arrives through receiveData, which keeps the current and
 * previous reading, decides whether the value changed, and passes the reply on to every user that
 * is still live. Static counters and the last caught exception are shared by all instances and
 * read back through reportStatistics.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.pool.ReceiveData;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SharedWhatDaq extends WhatDaq implements ReceiveData {
	private static final long serialVersionUID = 1L;

	private static int numReceiveDataUserNull = 0;
	private static int numReceiveDataUserReceiveDataNull = 0;
	private static int numReceiveDataUserDelete = 0;
	private	static String lastReceiveDataException = null;
	private static int numReportStatistics = 0;

	private boolean nonRepetitive = false;
	
	/**
	 * Built once in the constructor and never changed, so put always sends the same bytes.
	 */
	private final byte[] packet;
	public static final int DAQ_PACKET_SIZE = 16;


	private final List<WhatDaq> whatDaqUsers;
	private static int incrementingId;

	
	/**
	 * Sets itself as its own receiveData handler, the field receiveData below checks on each user,
	 * so replies reach this object before the users.
	 */
	public SharedWhatDaq(WhatDaq whatDaq) {
		super(whatDaq, incrementingId, null, null);
		
		receiveData = this;
		
		packet = new byte[DAQ_PACKET_SIZE];
		
		
  		// Packs the low 24 bits of di with pi in the top byte; for example di=0x123456 and pi=3
  		// give 0x03123456.
  		int tmpInt = ( (di&0xFFFFFF) | (pi<<24) );	 		
  		// The fields fill exactly the packet size: 4 bytes of int, the first 8 bytes of ssdn, then
  		// length and offset as 2-byte shorts.
  		AcnetMessage tmpAcnetMessage = new AcnetMessage(DAQ_PACKET_SIZE);
  		tmpAcnetMessage.putNextInt(tmpInt);
  		tmpAcnetMessage.putNextBytes(ssdn,8);
  		tmpAcnetMessage.putNextShort( (short)length );
  		tmpAcnetMessage.putNextShort( (short)offset );
  		
  		System.arraycopy(tmpAcnetMessage.getMessage(), 0, packet, 0, DAQ_PACKET_SIZE);
 		
		whatDaqUsers = new LinkedList<WhatDaq>();
		whatDaqUsers.add(whatDaq);
		
		
		// Both buffers are allocated once here and swapped on each reply, so receiveData never
		// allocates.
		presentData = new byte[length];
		previousData = new byte[length];
		
		presentDate = null;
		previousDate = null;
	}

	public void addUser(WhatDaq whatDaq) {
		if(whatDaq != null) {
			synchronized(whatDaqUsers) {
				whatDaqUsers.add(whatDaq);
			}
		}
	}
	
	/**
	 * Returns the list itself, the same object addUser and receiveData lock on.
	 */
	public List<WhatDaq> getUsers() {
		return whatDaqUsers;
	}

	
	/**
	 * When set, each user is marked for deletion after its first delivery, so later replies skip
	 * it and only raise the delete counter.
	 */
	public void setNonRepetitive(boolean b) {
		nonRepetitive = b;
	}
	
	public boolean isNonRepetitive() {
		return nonRepetitive;
	}
	
	
	public void put(AcnetMessage message) {
		message.putNextBytes(packet,DAQ_PACKET_SIZE);
	}

	
	private boolean presentValid;
	private boolean previousValid;
	private int presentError;
	private int previousError;
	private byte[] presentData;
	private byte[] previousData;
	private Date presentDate;
	private Date previousDate;
	
	public byte[] getPreviousData() {
		return previousData;
	}
	
	/**
	 * Reports whichever is larger: the gap between the last two replies or the time since the last
	 * one. With a=1000 and b=200 it prints "ms delta previous: 1000".
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append( "\r\n\t" + "numUsers=" + whatDaqUsers.size() + ", error=" + "0x" + Integer.toHexString(presentError & 0xFFFF) );
		
		buffer.append( ", last="+presentDate);
		
		if(previousDate != null) {
			int a = (int) (presentDate.getTime() - previousDate.getTime());
			int b = (int) (new Date().getTime() - presentDate.getTime());
			if(a >= b) buffer.append( ", ms delta previous: " + a );
			else buffer.append( ", ms since: " + b );
		}
		return buffer.toString();
	}
	
	
	public void receiveData(WhatDaq whatDaq, int id, int error, int offset, byte[] data, Date daqTime, CollectionContext cc, boolean dataChangeBool) {
		boolean stateChange = false;
		try {
			
			previousError = presentError;
			previousDate = presentDate;
			previousValid = presentValid;
			
			// Swaps the buffers so the old present reading becomes previous without copying.
			byte[] tmp = previousData;
			previousData = presentData;
			presentData = tmp;
			
			
			presentError = error;
			presentDate = new Date();
			
			if(data == null || error != 0) {
				presentValid = false;
			} else {
				presentValid = true;
				// Needs offset plus whatDaq.length bytes in data and at most length in
				// presentData; otherwise the exception is caught below and recorded.
				System.arraycopy(data, offset, presentData, 0, whatDaq.length);
				
				// Bytes are compared only when both readings are valid and share an error code; a
				// change in error code is treated as a state change at the next step.
				if(previousValid && presentError == previousError) {
					for(int i=0;i<length;i++) {
						if(previousData[i] != presentData[i]) {
							stateChange = true;
							break;
						}
					}
				}
			}
			
			if(presentError != previousError)
				stateChange = true;
			
			
			synchronized(whatDaqUsers) {

				int size = whatDaqUsers.size();
				
				if(size == 1) {
					WhatDaq onlyWhatDaqUser = whatDaqUsers.get(0);
					// A user with no handler cannot receive data, so it is counted and marked for
					// deletion.
					if(onlyWhatDaqUser.receiveData == null) {
						numReceiveDataUserReceiveDataNull++;
						onlyWhatDaqUser.delete = true;
						return;
					}
					if(onlyWhatDaqUser.delete) {
						numReceiveDataUserDelete++;
						return;
					}
					
					onlyWhatDaqUser.receiveData.receiveData(onlyWhatDaqUser, onlyWhatDaqUser.receiveDataId, error, offset, data, daqTime, cc, stateChange);
					if(nonRepetitive == true)
						onlyWhatDaqUser.delete = true;
					return;
				}
				
				if(size > 1) {
					for(WhatDaq oneOfMany : whatDaqUsers ) {
						if(oneOfMany.receiveData == null) {
							numReceiveDataUserReceiveDataNull++;
							oneOfMany.delete = true;
							continue;
						}
						if(oneOfMany.delete) {
							numReceiveDataUserDelete++;
							continue;
						}
						
						oneOfMany.receiveData.receiveData(oneOfMany, oneOfMany.receiveDataId, error, offset, data, daqTime, cc, stateChange);
						if(nonRepetitive == true)
							oneOfMany.delete = true;
					}
					return;
				}
				
			} // synchronized(whatDaqUsers)
			
		} catch(Exception e) {
			// Exceptions are not rethrown; only the most recent one is kept, as text, for
			// reportStatistics.
			StringBuffer buffer = new StringBuffer();
			buffer.append(e.toString()+", "+whatDaq +", id: "+id+", err: ");
			buffer.append(Integer.toHexString(error & 0xFFFF)+", off: "+offset);
			if(data != null) {
				buffer.append(", dataSize: "+data.length);
			}
			lastReceiveDataException = buffer.toString();
		}
	}

	
	/**
	 * Counters are printed only when nonzero; numReportStatistics is raised first, so it always
	 * appears.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer buffer = new StringBuffer();

		buffer.append("\r\nSharedWhatDaq statistics:");	
		
		if(numReceiveDataUserReceiveDataNull != 0) buffer.append( "\r\n\t"+"numReceiveDataUserReceiveDataNull: " + numReceiveDataUserReceiveDataNull);
		if(numReceiveDataUserDelete != 0) buffer.append( "\r\n\t"+"numReceiveDataUserDelete: " + numReceiveDataUserDelete);
		if(lastReceiveDataException != null) buffer.append( "\r\n\t"+"lastReceiveDataException: " + lastReceiveDataException);
	
		if(numReportStatistics != 0) buffer.append( "\r\n\t"+"numReportStatistics: " + numReportStatistics);
		
		buffer.append( "\r\n");
		return buffer.toString();
	}


}
