/*
 * Turns the byte slices of one multicast packet into either a heartbeat or an array of alarms,
 * reading big-endian fields with DataInputStream. Heartbeats come entirely from the header slice.
 * Alarms take their count from the header and their fields from consecutive fixed-size blocks of
 * the data slice.
 */
package gov.velvetro.controls.tools.AcnetAlarms;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

class AcnetAlarmsMulticastParser {
	
	/**
	 * The fixed fields take 48 bytes (ten bytes, three shorts and eight ints), and 48 + 16 + 64 +
	 * 64 = 192, so each block is consumed exactly.
	 */
	public static final int MESSAGE_SIZE = 192;
	public static final int EDPTEXTSIZ = 64;
	public static final int EDPXNAMESIZ = 16;
	public static final int EDPFULLNAMESIZ = 64;	
	
	
    // The second header byte holds the number of alarms in the message.
    // Each alarm is a MESSAGE_SIZE block in the data: fixed-width header fields,
    // followed by the device name, the full name and the text.
                                          
    public static AcnetAlarmsHeartbeat parseHeartbeat(byte[] edmHeaderData, byte[] edmData) throws IOException {
    	
    	// Only the header slice is read: bytes 4 to 7 hold a seconds count, widened to long before
    	// scaling to milliseconds, and bytes 8 to 11 hold the interval; the data slice is not
    	// used.
    	AcnetAlarmsHeartbeat acnetAlarmsHeartbeat = new AcnetAlarmsHeartbeat();
    	DataInputStream dataStream = null;
    	

    	try {
			
    		dataStream = new DataInputStream(new ByteArrayInputStream(edmHeaderData));

			dataStream.skipBytes(4);
			
			Date date = new Date(new Integer(dataStream.readInt()).longValue() * 1000);
			int interval = dataStream.readInt();			
			
			acnetAlarmsHeartbeat.setDate(date);
			acnetAlarmsHeartbeat.setInterval(interval);
			
		} finally {
			if (dataStream != null) {
				dataStream.close();
			}
		}

		return acnetAlarmsHeartbeat;

    }

	public static AcnetAlarm[] parseAlarms(byte[] edmHeaderData, byte[] edmData) throws IOException {

		ArrayList<AcnetAlarm> alarms = new ArrayList<AcnetAlarm>();
		DataInputStream dataStream = null;

		try {
			
			dataStream = new DataInputStream(new ByteArrayInputStream(edmHeaderData));
		
			// The count is a signed byte, so a value above 127 reads as negative and the loop
			// below runs zero times.
			dataStream.skipBytes(1);
			byte alarmCount = dataStream.readByte();
			
			System.out.println("AlarmCount: " + alarmCount + " Alarm Header Size: " + edmHeaderData.length + " Alarm Data Size: " + edmData.length);

			for(int i=0; i<alarmCount; i++) {
				
				AcnetAlarm alarm = new AcnetAlarm();
				
				// Block i covers data bytes i*192 up to (i+1)*192. A final block that runs past
				// the end of edmData is zero-padded by copyOfRange, while a block that starts
				// beyond the end throws.
				byte alarmBuffer[] = Arrays.copyOfRange(edmData, i * MESSAGE_SIZE, (i + 1) * MESSAGE_SIZE);

				DataInputStream alarmStream = null;

				try {

					alarmStream = new DataInputStream(new ByteArrayInputStream(alarmBuffer));

					// Read main alarm header
						
					alarm.typeCode = alarmStream.readByte();    		  
					alarm.priority = alarmStream.readByte();      
					alarm.trunk    = alarmStream.readByte();      
					alarm.node     = alarmStream.readByte();      
					alarm.ssn      = alarmStream.readByte();      
					alarm.basicStatus = alarmStream.readByte();
					// readByte sign-extends, so a stored byte 0xFF arrives as -1, the value of
					// ERP_TYPE_BAD.
					alarm.erpType = alarmStream.readByte();    
					alarm.digital = alarmStream.readByte();    
					alarm.isBroken = alarmStream.readByte();
					alarm.unused     = alarmStream.readByte();      
					alarm.status = alarmStream.readShort();     
					alarm.handlerCode = alarmStream.readShort();     
					alarm.alarmListId = alarmStream.readShort(); 
					alarm.deviceIndex = alarmStream.readInt();     
					alarm.deviceClass = alarmStream.readInt();     
					alarm.deviceType = alarmStream.readInt();      
					alarm.seconds = alarmStream.readInt();         
					alarm.sequence = alarmStream.readInt();        
					alarm.soundId = alarmStream.readInt();         
					alarm.speechId = alarmStream.readInt();        
					alarm.rawData = alarmStream.readInt();
							
					// Read strings
					
					byte[] nameBuffer = new byte[EDPXNAMESIZ];
					// The fixed-width buffers keep their padding bytes; name is stored as decoded,
					// while fullName and text below have control characters other than CR, LF and
					// tab removed, which drops NUL padding.
					alarmStream.read(nameBuffer);
					alarm.name = new String(nameBuffer, StandardCharsets.UTF_8);
					
					byte[] fullNameBuffer = new byte[EDPFULLNAMESIZ];
					alarmStream.read(fullNameBuffer);
					alarm.fullName = new String(fullNameBuffer, StandardCharsets.UTF_8);
					alarm.fullName = alarm.fullName.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");
					
					byte[] textBuffer = new byte[EDPTEXTSIZ];
					alarmStream.read(textBuffer);
					alarm.text = new String(textBuffer, StandardCharsets.UTF_8);						
					alarm.text = alarm.text.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");

					alarms.add(alarm);
					
				} finally {
					if (alarmStream != null) {
						alarmStream.close();
					}
				}
					
			}

		} finally {
			if (dataStream != null) {
				dataStream.close();
			}
		}

		return alarms.toArray(new AcnetAlarm[alarms.size()]);

	}

	
}
