package gov.velvetro.controls.fe.irm.AlarmsApp;

import gov.velvetro.controls.fe.irm.SendMail.SendMailTo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Reads one day's alarm log, counts occurrences per device or comment, and mails a sorted summary.
 */
public class MakeReportThread extends Thread {
	String alarmFile = new String();
	Vector<String> who = new Vector<String>();
	Vector<Entry> analogVector = new Vector<Entry>();
	Vector<Entry> binaryVector = new Vector<Entry>();
	Vector<Entry> commentVector = new Vector<Entry>();
	String line = new String();
	String temp = new String();
	StringBuffer fileBuf = new StringBuffer();
	String type;
	boolean test=false;
	
	//
	// Constructor.
	//
	public MakeReportThread(String dir, String type, String day) {
		//
		// Create the name of the alarm log file.
		//
		this.type = type;

		// For example, dir "X/", type "Linac" and day "010224" give "X/LinacAlarmlog010224". dir
		// must end with a separator.
		alarmFile = new String(dir + type +"Alarmlog" + day);
		// 
		// Create and add the mailing list to the vector who.
		//
		who.addElement("staff01@lab.example");
		// The match is exact and case-sensitive. A type not listed here mails only the first
		// address.
		if (type.compareTo("Linac") == 0) {
			who.addElement("staff02@lab.example");
			who.addElement("staff03@lab.example");
			who.addElement("staff04@lab.example");
			who.addElement("staff05@lab.example");
			who.addElement("staff06@lab.example");
			who.addElement("staff07@lab.example");
			who.addElement("staff08@lab.example");			
			who.addElement("staff09@lab.example");
			who.addElement("staff10@lab.example");
			who.addElement("staff11@lab.example");
			who.addElement("staff12@lab.example");
			who.addElement("staff13@lab.example");
		}

		if (type.compareTo("Booster") == 0) {
			who.addElement("staff14@lab.example"); 
			who.addElement("staff15@lab.example"); 
			who.addElement("staff16@lab.example");
			who.addElement("staff04@lab.example");
			who.addElement("staff09@lab.example");
			who.addElement("staff13@lab.example");
		}

		if (type.compareTo("Recycler") == 0) {
			who.addElement("staff17@lab.example"); 
			who.addElement("staff13@lab.example");
		}

		if (type.compareTo("Tevatron") == 0) {
			who.addElement("staff03@lab.example"); 
			who.addElement("staff13@lab.example");
		}

		if (type.compareTo("HINS") == 0) {
			who.addElement("staff18@lab.example"); 
			who.addElement("staff13@lab.example");
		}
	}
	
	//
	// Constructor with an explicit mailing list.
	//
	public MakeReportThread(String dir, String type, String day, 
								                 Vector<String> who) {
		this.type = type;
		alarmFile = new String(dir + type +"Alarmlog" + day);
		// The caller's vector is kept as is, so later changes to it affect who gets mailed.
		this.who = who;
	}
	
	//
	// Generate the report.
	//
	public void run () {
		
		int i;
		int col;
		
		
		try { 

			//
			// Open the alarm file.
			//		
			BufferedReader in = new BufferedReader(new FileReader(alarmFile));
	
			//
			// Read the information from the alarm file.
			//
			while (true) {
				
				//
				// Read one line from the file.
				//
				try {line = in.readLine();} 				
				catch (java.io.IOException e) {
					System.err.println ("readLine err: " + e);
					break;
				}
				
				//
				// If no lines are left exit the loop.
				//
				if (line == null) break;
				
				//
				// Add the line to the file buffer.
			    //
				fileBuf.append(line +"\n");
				if (line.length() < 21) continue;
				
				//
				// Check to see if the line is a comment alarm.
				//
				if (line.charAt(17) == 'C') {
				
					//					
					// Get the comment part of the alarm.
					//
					temp = line.substring(21);
							
					//
					// Is there a record of this comment alarm?
					//
					for (i=0; i < commentVector.size(); i++) {
						Entry entry2 = commentVector.elementAt(i);
						if (temp.compareTo(entry2.name) == 0) {
							//
							// There is a record; add one to the count.
							//
							entry2.count++;
							//
							// Update the vector.
							//
							commentVector.setElementAt(entry2, i);
							break;
						}
					}
					//
					//  There was not a record of this alarm so 
					//  create one.
					//
					if (i == commentVector.size()) { 
						try {
							Entry entry2 = new Entry();
							entry2.name = new String (temp.toString());
							entry2.count = 1;
							//
							// Add this information to the vector. 
							//
							commentVector.addElement(entry2);
						} catch (Exception e) { return; }
					}
					//
					// End of comment alarm procesing.
					//
					continue; 
				}
		
				//	
				// Check to see if the alarm is in the alarm state.
				// If it is then keep track of it.
				//			
				if (line.charAt(18) == '*') {
					if (line.length() < 31) continue;
					//	
					// Put the name of the device in temp.
				    //
					temp = line.substring(31, Math.min(37, line.length()));
					//
					// Keep track of analog alarms.
					//
					if (line.charAt(17) == 'A' ) {
						//
						// Have we seen an alarm from this device?
						//
						for (i=0; i < analogVector.size(); i++) {
							Entry entry2 = analogVector.elementAt(i);
								if (temp.compareTo(entry2.name) == 0) {
								//
								// There is a record; add one to the count.
								//
								entry2.count++;
								//
								// Update the vector.
						        //
								analogVector.setElementAt(entry2, i);
								break;
							}
						}
						//
						//  There was not a record of this alarm so 
						//  create one.
						//
						if (i == analogVector.size()) { 
							try {
								Entry entry2 = new Entry();
								entry2.name = new String (temp.toString());
								entry2.count = 1;
								//
								// Add this information to the vector. 
								//
								analogVector.addElement(entry2);
							} catch (Exception e) { return; }
						}
						//
						//
						//  End of analog alarms.
						//
						continue;
					}
					//	
					// Put the name of the device in temp.
					//
					temp = line.substring(31);
					//
					// Do the same for binary alarms.
					//
					for (i=0; i < binaryVector.size(); i++) {
						Entry entry2 = binaryVector.elementAt(i);
						if (temp.compareTo(entry2.name) == 0) {
							//
							// There is a record; add one to the count.
							//
							entry2.count++;
							//
							// Update the vector.
							//
							binaryVector.setElementAt(entry2, i);
							break;
						}
					}					
					//
					//  There was not a record of this alarm so 
					//  create one.
			        //
					if (i == binaryVector.size()) { 
						try {
							Entry entry2 = new Entry();
							entry2.name = new String (temp.toString());
							entry2.count = 1;
							//
							// Add this information to the vector. 	
							//
							binaryVector.addElement(entry2);
						} catch (Exception e) { return; }
					}									
				}
			}
			//
			// Create the report. 
			//
			StringBuffer mailMessage = new StringBuffer(alarmFile + "\nAnalog Alarms:\n");
			//
			// Sort the analog alarms vector.
			//
			col = 0;
			// Order comes from Entry's natural ordering.
			Collections.sort(analogVector);
			for (i=0; i < analogVector.size(); i++) {
				//
				// Get the element.
				//
				Entry entry2 = analogVector.elementAt(i);
				mailMessage.append(entry2.name + "\t");
				mailMessage.append(entry2.count + "\t");
				col++;
				// Analog entries print four name/count pairs per line. Binary entries print two
				// and comment entries three.
				if (col == 4) {
					mailMessage.append ("\n");
					col =0;
				}	
			}
			mailMessage.append("\n\nBinary Alarms:\n");
			//
			// Sort the binary alarms vector.
			//
			col = 0;
			Collections.sort(binaryVector);
			for (i=0; i < binaryVector.size(); i++) {
				//
				// Get the element.
				//
				Entry entry2 = binaryVector.elementAt(i);
				mailMessage.append(entry2.name + "\t");
				mailMessage.append(entry2.count + "\t");
				col++;
				if (col == 2) {
					mailMessage.append ("\n");
					col =0;
				}	
			}
			//
			// Sort the comment alarms vector.
			//
			col = 0;
			mailMessage.append("\n\nComment Alarms:\n");
			Collections.sort(commentVector);
			for (i=0; i < commentVector.size(); i++) {
				//
				// Get the element.
				//
				Entry entry2 = commentVector.elementAt(i);
				mailMessage.append(entry2.name + "\t");
				mailMessage.append(entry2.count + "\t");
				col++;
				if (col == 3) {
					mailMessage.append ("\n");
					col = 0;
				}	
			}

			FileWriter log = new FileWriter(new File("\\\\y:\\MailLog.txt"));
			
			// The report is logged in both test and normal modes.
			log.write(new String("Sending mail: " + mailMessage.toString()));
					
			//
			// Send the report.
			//
			String hostName = new String ("smtp.lab.example");
			// Test mode prints the report instead of mailing it.
			if (test==true)
				System.out.println( mailMessage.toString());
			else {new SendMailTo (hostName,who, type +" Alarm Report",mailMessage.toString());
			Calendar dateCal = new GregorianCalendar();
			// Prints the send date as month/day/year, with the month converted from Calendar's
			// zero-based value.
			System.out.println((dateCal.get(Calendar.MONTH)+1)+"/"+
				dateCal.get(Calendar.DAY_OF_MONTH)+"/"+
				dateCal.get(Calendar.YEAR)	);
        	}
			log.close();
		}  catch (IOException e) { System.err.println ("Error " + e); }	
	}

	public static void main(String[] args) {
		String type= new String ("HINS");
		String dir = new String("Y:/AlarmLogs/"+type+"/");
		// Produces six digits: month, day and two-digit year.
		SimpleDateFormat dateDecorator = (SimpleDateFormat)DateFormat.getDateInstance(java.text.DateFormat.SHORT);
		dateDecorator.applyPattern("MMddyy");
		String day = dateDecorator.format(new Date());						

		MakeReportThread report = new MakeReportThread(dir,type,day);
		// Runs in test mode, so nothing is mailed.
		report.test=true;
		report.start();
	}

}
