/*
 * Counts alarm-log entries by kind and builds one plain-text summary for a list of recipients, all
 * inside run() on its own thread. Each log line is classified by the character at index 17: 'C'
 * lines are comments, and other lines count only when index 18 is '*'. Those with 'A' are analog
 * alarms and all the rest are binary alarms. Each kind keeps a text vector and a parallel count
 * vector that share indexes. After the whole file is read, the three tallies are formatted into
 * one message and handed to SendMailTo.
 */
package gov.velvetro.controls.fe.irm.SendMail;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class MakeReportThread extends Thread
	{
	/**
	 * Full log path, built in the constructor as absPath + area + "Alarmlog" + date, with no
	 * separators added, so absPath needs its trailing slash.
	 */
	String 				alarmFile = new String();
	Vector<String>		who;
	/**
	 * Each text vector and its count vector stay the same length, and the entry at index n in one
	 * pairs with index n in the other.
	 */
	Vector<String>		analogVector = new Vector();
	Vector<Integer>		analogCountVector = new Vector();
	Vector<String>		binaryVector = new Vector();
	Vector<Integer>		binaryCountVector = new Vector();
	Vector<String>		commentVector = new Vector();
	Vector<Integer>		commentCountVector = new Vector();
	String				line = new String();
	String				temp = new String();

	public MakeReportThread(String absPath, String area, String date, Vector<String> who)
		{
		alarmFile = new String(absPath + area + "Alarmlog" + date);
		this.who = who;
		}

	public void run()
		{
		int			i;
		int			slot;
		int			spacesPerLine;
		Integer		counter;
		try
			{
			BufferedReader in = new BufferedReader(new FileReader(alarmFile));
			// Reads to end of file; only an IOException ends the loop early, and then no message
			// is built.
			while (((line = in.readLine()) != null))
				{
				// Lines shorter than 21 characters have no comment text from index 21 and are skipped.
				if (line.length() < 21)
					continue;

				// Handle comment messages
				if (line.charAt(17) == 'C')
					{
					// Comment text runs from index 21 to the end of the line and is matched
					// exactly, so trailing spaces make a separate entry.
					temp = line.substring(21);
					for (slot=0; slot < commentVector.size(); slot++)
						{
						if (temp.compareTo(commentVector.elementAt(slot) ) == 0)
							{
							counter = commentCountVector.elementAt(slot);
							counter = new Integer(counter.intValue() + 1);
							commentCountVector.setElementAt(counter, slot);
							break;
							}
						}
					// Reaching size() means no break happened, so the text is new and starts with
					// a count of 1.
					if (slot == commentVector.size())
						{
						commentVector.addElement(temp);
						commentCountVector.addElement(new Integer(1));
						}
					continue;
					}

				// If not an 'new' alarm, or no device name from index 31, skip it
				if (line.charAt(18) != '*' || line.length() < 31)
					continue;

				// Handle analog messages
				else if (line.charAt(17) == 'A')
					{
					// Analog keys are at most six characters, from 31 up to 37; a 34-character
					// line gives a 3-character key.
					temp = line.substring(31, Math.min(37, line.length()));
					for (slot=0; slot < analogVector.size(); slot++)
						{
						if (temp.compareTo(analogVector.elementAt(slot) ) == 0)
							{
							counter = analogCountVector.elementAt(slot);
							counter = new Integer(counter.intValue() + 1);
							analogCountVector.setElementAt(counter, slot);
							break;
							}
						}
					if (slot == analogVector.size())
						{
						analogVector.addElement(temp);
						analogCountVector.addElement(new Integer(1));
						}
					}
				else	// Handle binary messages
					{
					// Binary keys take everything from index 31 on, so two alarms differing
					// anywhere later are counted apart.
					temp = line.substring(31);
					for (slot=0; slot < binaryVector.size(); slot++)
						{
						if (temp.compareTo(binaryVector.elementAt(slot) ) == 0)
							{
							counter = binaryCountVector.elementAt(slot);
							counter = new Integer(counter.intValue() + 1);
							binaryCountVector.setElementAt(counter, slot);
							break;
							}
						}
					if (slot == binaryVector.size())
						{
						binaryVector.addElement(temp);
						binaryCountVector.addElement(new Integer(1));
						}
					}
				}

			StringBuffer msg = new StringBuffer(alarmFile + "\nAnalog Alarms:\n");
			spacesPerLine = 0;
			for (i=0; i < analogVector.size(); i++)
				{
				msg.append(analogVector.elementAt(i) + "\t");
				counter = analogCountVector.elementAt(i);
				msg.append(counter.intValue() + "\t");
				// Analog pairs wrap after six per line; binary and comment pairs wrap after three.
				if (++spacesPerLine == 6)
					{
					msg.append("\n");
					spacesPerLine = 0;
					}
				}

			msg.append("\n\nBinary Alarms:\n");
			spacesPerLine = 0;
			for (i=0; i < binaryVector.size(); i++)
				{
				msg.append(binaryVector.elementAt(i) + "\t");
				counter = binaryCountVector.elementAt(i);
				msg.append(counter.intValue() + "\t");
				if (++spacesPerLine == 3)
					{
					msg.append("\n");
					spacesPerLine = 0;
					}
				}

			msg.append("\n\nComment Alarms:\n");
			spacesPerLine = 0;
			for (i=0; i < commentVector.size(); i++)
				{
				msg.append(commentVector.elementAt(i) + "\t");
				counter = commentCountVector.elementAt(i);
				msg.append(counter.intValue() + "\t");
				if (++spacesPerLine == 3)
					{
					msg.append("\n");
					spacesPerLine = 0;
					}
				}

			// The host name, recipients, subject and finished text all go to SendMailTo's
			// constructor; no other call is made on it.
			SendMailTo sendIt = new SendMailTo("smtp.mailhost.example", who,
				"Alarm Report", msg.toString() );

			}
		catch (IOException ex)
			{
			System.out.println("Error " + ex);
			}
		}
	}
