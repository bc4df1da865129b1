/*
 * Handles one request line from a client, talking to a device node and writing text replies to the
 * same socket. The first token names the node, with an optional domain. The rest of the line is
 * searched by substring for commands: memory dump, file read, SaveRestore of tables, node reset,
 * and datac display or compile-and-download. Each command is its own if, so one line can trigger
 * several. The fields device, cpuType, buffer and address carry state between these steps. The end
 * of run writes status and closes the streams, the device and the socket.
 */
package gov.velvetro.controls.fe.irm.DataServer;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.Classic.Device.SystemTables;
import gov.velvetro.controls.fe.irm.Classic.Device.TableEntry;
import gov.velvetro.controls.fe.irm.SaveRestore.SRFrame;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**                                                                            <br>
 * The DataThread class                                                         <br>
 * <p>
 * DataThread process socket data requests from DataServerThread.
 * <p>
 */

public class DataThread extends Thread
{
SRFrame srFrame;
Socket socket = null;
BufferedReader in = null;
BufferedWriter out = null;
byte[] buffer, tdir;
Device device;
int node, cpuType;
long address = 0;
int size = 0;
String status = new String(" end");
/**
 * Limits the file command; SaveRestore replaces it with its own directory.
 */
String directory = new String(ProjectList.NODETABLES);
/**
 * Replaced by the part of the node name from its first dot onward.
 */
String domain=new String(".velvetro.gov");
FileInputStream fin;


/*************************************************************************************************************************************************************************************
 * Constructor
 *
 *@param useFrame - SaveRestore frame
 *@param s - socket
 *************************************************************************************************************************************************************************************/
DataThread(SRFrame useFrame, Socket s)
	{
	super("DataServerThread");
	srFrame = useFrame;
	socket = s;
	}

public void run()
	{
	String line = "";
	try
		{
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		// Only the first line is read here; the cdatac command later reads more lines from the
		// same reader.
		line = in.readLine();
		}
	catch (Exception e)
		{
		e.printStackTrace();
		System.err.println("Socket Read Err: " + e);
		}
	
	StringTokenizer st = new StringTokenizer(line, ": ");
	String nodeName;
	try
		{
		nodeName = st.nextToken();
		}
	catch (NoSuchElementException e)
		{
		System.err.println("nodeName Err: " + e.toString());
		return;
		}
	
	if (nodeName.indexOf('.') != -1)
			domain = nodeName.substring(nodeName.indexOf("."));

	// The node number is three hex digits: characters 5 to 7 when the name starts with a
	// non-digit, otherwise the first three. For example, "0a3.host" gives 0xa3 = 163. A name with
	// a leading letter needs at least 8 characters.
	if (nodeName.charAt(0) < '0' || nodeName.charAt(0) > '9')
		node = Integer.parseInt(nodeName.substring(5, 8),16);
	else
		node = Integer.parseInt(nodeName.substring(0, 3),16);

	// With node 0 no device is created here.
	if (node != 0)
		{
		try
			{
			// In the server form, the next token is the device name and the token after it is
			// skipped; the parsed node number is set on the device's ident.
			if (line.indexOf("server") != -1)
				{
				nodeName = st.nextToken();			// device name
				device = new Device(nodeName);
				device.firstIdent.node = node;
				st.nextToken();								// skip token
				}
			else
				device = new Device(node);

			device.setDomain(domain);
			device.setTimeout(500);
			// cpuType is read once here and later picks addresses for SaveRestore and reset.
			cpuType = device.cpuType();
			}
		catch (Exception e)
			{
			// A device failure is reported to the client and the request stops here.
			try
				{ out.write("Device Error: " + e + "\n"); out.flush(); return; }
			catch (Exception e1)
				{ e1.printStackTrace(); }
			}
		}
	
	if (line.indexOf("memory") != -1)			// DisplayMemory
		{
		// The next two tokens are the start address and the byte count, both in hex.
		address = Long.parseLong(st.nextToken(), 16);		// start addr
		size = Integer.parseInt(st.nextToken(), 16);		// size
		buffer = new byte[size];
		try
			{
			device.firstIdent.address = (int)address;
			buffer = device.getMemory(size);
			}
		catch (Exception e)
			{ e.printStackTrace(); System.err.println("MemDump Err: " + e.toString()); }

		if (buffer != null)
			{
			DisplayMemory dispMem = new DisplayMemory(node, address, buffer);
			// One line of output per 8-byte step, built by DisplayMemory.display.
			for (int i = 0; i < buffer.length; i += 8)
				{
				try
					{ out.write(dispMem.display(i) + "\n"); out.flush(); }
				catch (Exception e)
					{ e.printStackTrace(); System.err.println("Socket Err: " + e); }
				}
			}
		}
	
	if (line.indexOf("File") != -1)							// file read command, of a file in directory
		{
		try
			{
			File file = new File(st.nextToken());
			// After resolving, the path must lie within directory; otherwise status becomes
			// "Error" and nothing is sent.
			if (!inside(new File(directory), file))
				throw new IOException(file.getPath() + " is not in " + directory);
			in = new BufferedReader(new FileReader(file));
			String fileLine;
			while ((fileLine = in.readLine()) != null) { out.write(fileLine + "\n"); out.flush(); }
			}
		catch (Exception e)
			{ e.printStackTrace(); status = "Error"; }
		}

	if (line.indexOf("SaveRestore") != -1)
		{
		// nextToken(" ") switches the tokenizer to spaces only, so colons are no longer separators
		// for the rest of the line.
		directory = st.nextToken(" ");						// SaveRestore directory, in ProjectList.NODETABLES
		File dir = new File(directory);
		if (!inside(new File(ProjectList.NODETABLES), dir))
			{
			try
				{ out.write("Dir Error " + directory + " is not in " + ProjectList.NODETABLES + "\n"); out.flush(); }
			catch (Exception e)
				{ e.printStackTrace(); }
			return;
			}
		try
			{
			if (!dir.exists())
				dir.mkdir();
			// The node folder name is directory with the hex node number appended and no
			// separator: "x/" and node 0xa3 give "x/a3". The folder is created only for
			// savetables.
			dir = new File(directory + Integer.toHexString(node));	// node number
			if (!dir.exists())
				dir = new File(dir.getPath());
			if (line.indexOf("savetables") != -1)					// only save tables
				if (!dir.exists())
					dir.mkdir();									// if not exists, make node dir
			}
		catch (Exception e)
			{ e.printStackTrace(); status="Dir Error " + e; }
	
		int tableLength = 0;
		tdir = new byte[256];			// tdir length

		// This cpu-based value stays in address until a table in the loop below replaces it; the
		// TDIR entry uses whatever address holds at that point.
		switch (cpuType)				// set TDIR addr by cpu
			{
			case 24:
				address = 0x48000000;
				break;

			case 133:
				address = 0x100000;
				break;

			case 162:
				address = 0x400000;
				break;

			default:
				break;
			}

		// The 256-byte TDIR is read from device address 0xd00 and copied into tdir.
		device.firstIdent.address = 0xd00;		// TDIR table
		try
			{
			buffer = device.getMemory(256);	// get TDIR
			}
		catch (Exception e)
			{ e.printStackTrace(); System.err.println("Error getting TDIR: " + e.toString()); };

		if (buffer != null)
			{
			for (int i = 0; i < 256; i++)
				tdir[i] = buffer[i];
			}
		else
			line = "";

		// After one skipped token, the next token chooses save ("savetables") or restore.
		st.nextToken();									// skip token

		nodeName = st.nextToken();
		boolean save = false;
		String log = "";
	
		if (nodeName.compareTo("savetables") == 0)
			{
			save = true;
			log = new String("Save ");
			try
				{
				FileOutputStream fos = new FileOutputStream(new File(dir, "TDIR" + DataServerThread.FILEEXTENSION));
				fos.write(tdir, 0, 256);// save number of entries/table
				fos.close();
				}
			catch (Exception e)
				{ e.printStackTrace(); status = "File Error " + e; }
			}
		else
			{
			log = new String("Restore ");
			}

		int t1;

		// The remaining tokens come in pairs: a table name and a decimal table number, for example
		// "RDATA 5". Each name's .hex file must resolve inside the node folder, or the loop stops.
		while (st.hasMoreTokens())						// list token in SaveRestore table
			{
			nodeName = st.nextToken();
			t1 = new Integer(st.nextToken()).intValue();
			if (!inside(dir, new File(dir, nodeName + DataServerThread.FILEEXTENSION)))
				{ status = "File Error " + nodeName + " is not in " + dir.getPath(); break; }
	
			// ACMD uses a fixed address 0xff00 and 256 bytes, and TDIR uses 256 bytes. Other
			// tables take their address and length (numOfEntries * sizeOfEntry) from the device's
			// table entry.
			if (nodeName.compareTo("ACMD") == 0)
				{
				address = 0xff00;
				tableLength = 256;
				}
			else if (nodeName.compareTo("TDIR") == 0)
				{
				tableLength = 256;
				}
			else
				{
				try
					{
					TableEntry te = device.getTableEntry(t1);
					address = te.address;
					tableLength = te.numOfEntries * te.sizeOfEntry;
					}
				catch (Exception e) { e.printStackTrace(); }
				}
				
			// For table 31 on cpu 162 or 24 the address is rounded down to a 64K boundary, so
			// 0x12345678 becomes 0x12340000.
			if (t1 == 31)
				{
				if (cpuType == 162 || cpuType == 24)
					address &= 0xffff0000;
				if (cpuType == 133)
					{ address = 0x1d0000; tableLength = 0x20000; }
				}
			// The status line gives the address and length in hex and is sent before the transfer
			// and again after it.
			status = log + " " + t1 + "=" + nodeName + " " + Integer.toHexString((int)address) + "-" + Integer.toHexString(tableLength);
			
			try
				{ out.write(status + "\n"); out.flush(); }
			catch (Exception e)
				{ e.printStackTrace(); }
	
			if (save)
				{
				try
					{
					// Saving writes tableLength bytes read from address into name.hex in the node
					// folder.
					FileOutputStream fos = new FileOutputStream(new File(dir, nodeName + DataServerThread.FILEEXTENSION));
					device.firstIdent.address = (int)address;
					device.getMemory(tableLength);
					fos.write(device.getMemory(tableLength));
					fos.close();
					}
				catch (Exception e)
					{ e.printStackTrace(); status = e.toString(); break; }
				}
			else
				{
				// Restore code
				try
					{
					File fosIn;
					long lengthIn;
					int result;

					fosIn = new File(dir, nodeName + DataServerThread.FILEEXTENSION);
					// An empty file is skipped. If the length differs from the table size, the
					// user is asked; on OK the file length is used instead.
					if (fosIn.exists())
						{
						fin = new FileInputStream(fosIn);
						lengthIn = fosIn.length();
						if (lengthIn == 0)
							continue;
						else if (lengthIn != tableLength)
							{
							result = JOptionPane.showConfirmDialog(srFrame, new String("File " + nodeName + "=" + lengthIn + " not the same as TDIR size!\n" +
								"Continue anyway?"), "Size ERROR", JOptionPane.OK_CANCEL_OPTION);
							if (result != JOptionPane.YES_OPTION)
								continue;
							tableLength = (int)lengthIn;
							}

						byte[] inBuff = new byte[(int)lengthIn];
						fin.read(inBuff);

						int offset = 0;
						// Table 28 skips the first 0x1000 bytes of the file and writes the rest at
						// address+0x1000. Table 30 writes 128 bytes from file offset 0x240 to
						// address+0x240. It then writes from file offset 0xB80 to the end at
						// address+0xDC0, because address already includes 0x240.
						switch (t1)
			   				{
							case 28:
								offset = 0x1000;
								address += offset;
								tableLength -= offset;
				   				buffer = new byte[tableLength];
				   				for (int i = 0; i < tableLength; i++)
				   					buffer[i] = inBuff[i+offset];
								device.setMemory(buffer, address, tableLength, 29);
								break;
							case 30:
								offset = 0x240;
								address += offset;
								tableLength = 128;
								buffer = new byte[tableLength];
								for (int i = 0; i < tableLength; i++)
				   					buffer[i] = inBuff[i+offset];
								device.setMemory(buffer, address, tableLength, 29);
								offset = 0xB80;
								address += offset;
								tableLength = (int)lengthIn - offset;
								buffer = new byte[tableLength];
								for (int i = 0; i < tableLength; i++)
			   						buffer[i] = inBuff[i+offset];
								device.setMemory(buffer, address, tableLength, 29);
								break;
							default:
				   				device.setMemory(inBuff, address, tableLength, 29);
								break;
							}
						} // end if exists file
					else
						{
						JOptionPane.showMessageDialog(srFrame, "File " + fosIn.getName() + " NOT FOUND!", "No File", JOptionPane.ERROR_MESSAGE);
						}
					}
				catch (Exception e)
					{ e.printStackTrace(); System.err.println("Err: " + e); status = "Error " + e; }
				} // end restore code
			try
				{ out.write(status + "\n"); out.flush(); }
			catch (Exception e)
				{ e.printStackTrace(); break; }
			} // end parse loop
		// The " end" line marks the end of the SaveRestore output for the client.
		try
			{ out.write(" end\n"); out.flush(); }
		catch (Exception e)
			{ e.printStackTrace(); }
		} // end if SaveRestore
	
	if (line.indexOf("resetnode") != -1)
		{
		try
			{
			out.write("Resetting " + Integer.toHexString(node) + "\n"); out.flush();
			}
		catch (Exception e)
			{ e.printStackTrace(); System.err.println("Socket Err: " + e); }
		try
			{
			// Writes fixed bytes to a fixed address chosen by cpu type; other cpu types write
			// nothing.
			if (cpuType == 162)
				{
				buffer = new byte[4];
				buffer[0] = (byte)0x0000; buffer[1] = (byte)0x0080; buffer[2] = (byte)0x0000; buffer[3] = (byte)0x0000;
				device.setMemory(buffer, -0xBFFA0, 4L, 72);
				}
			if (cpuType == 133)
				{
				buffer = new byte[2];
				buffer[0] = (byte)0x0000; buffer[1] = (byte)0x0000;
				device.setMemory(buffer, -0x5dfc, 2L, 20);
				}
				
			}
		catch (Exception e)
			{ e.printStackTrace(); System.err.println("device.setMemory err:" + e); }
		}

	// Also matches "disdatac" and "cdatac", which are handled below.
	if (line.indexOf("datac") != -1)
		{
		SystemTables t = new SystemTables();
		TableEntry te = new TableEntry();

		if (line.indexOf("disdatac") != -1)
			{
			Disdatac dis;
			if (line.indexOf("RDATA") != -1)
				{
				try
					{
					File fosIn;
					// The file path is the text between the first colon and " disdatac"; te is
					// then read from the device to get the record size.
					fosIn = new File(line.substring(line.indexOf(":")+1, line.indexOf(" disdatac")) );
					if (fosIn.exists())
						{
						fin = new FileInputStream(fosIn);
						buffer = new byte[(int)fosIn.length()];
						fin.read(buffer);
						fin.close();
						te = device.getTableEntry(t.getTableNumber("RDATA"));
						}
					else
						System.err.println("File not found! " + fosIn.getPath());
					}
				catch (Exception e)
					{ System.err.println("File err " + e); buffer = null; }
				}
			else
				{
				try
					{
  					// Reads the table from the device, which also fills te.
  					buffer = device.getTable(t.getTableNumber("RDATA"), te);
					System.out.println("buffer size = " + buffer.length);
					}
				catch (Exception e)
					{ e.printStackTrace(); System.err.println(e.toString()); }
				}
			if (buffer != null)
				{
			dis = new Disdatac(buffer);

			// Walks the records sizeOfEntry bytes apart and prints only those whose type byte is
			// non-zero.
			for (int i = 0; i < buffer.length; i += te.sizeOfEntry)
				{
				if (buffer[i] != 0) 
					{
					try
						{
						out.write(dis.getType(i));
						out.write(dis.getFormat(i));
						out.flush();
						}
					catch (Exception e)
						{ e.printStackTrace(); System.err.println("disdatac err: " + e); }
					}
				} // end for all table entries
				}
			} // if disdatac
				

		if (line.indexOf("cdatac") != -1)
			{
			String nodeaddr = new String("");
			try
				{
				te = device.getTableEntry(t.getTableNumber("RDATA"));
				}
			catch (Exception e)
				{
				try
					{ out.write("No Device table!\n");
					}
				catch (Exception e1)
					{
					e1.printStackTrace();
					}
				}

			// Sized for the whole table; CDatac fills it from the client's lines.
			byte[] buf = new byte[te.sizeOfEntry * te.numOfEntries];

			CDatac cdatac = new CDatac(buf);
			try
				{
				String tableStr, formatStr;
				// The client sends one header line, then alternating type and format lines until a
				// line contains " end ". Each entry is echoed back; on the first error the message
				// is sent and reading stops.
				tableStr = in.readLine();			// start of table output
				while (true)						// for all entry types
					{
					tableStr = in.readLine();		// first part -- entry type
					if (tableStr.indexOf(" end ") != -1) break;
					String s = cdatac.table(tableStr);
					formatStr = in.readLine();		// second part -- entry format
					if (formatStr.indexOf(" end ") != -1) break;
					cdatac.format(formatStr);
					if (cdatac.error())
						{ out.write(cdatac.getError() + "\n"); out.flush(); break; }
                                        out.write(s + "\n");
                                        out.flush();
					} // end while
				} // end try
			catch (Exception e)
				{ e.printStackTrace(); System.err.println("Read Err: " + e); }

			nodeaddr = socket.getInetAddress().getHostAddress();

			// The download writes the whole buffer to the table address, but only if there was no
			// error and the client's IP equals one in the SystemTables user list.
			if (line.indexOf("download") != -1)		// download from cdatac
				{
				if (!cdatac.error())
					{
					SystemTables r = new SystemTables();
					for (int i = 0; i < r.numOfUsers(); i++)
						{
						if (nodeaddr.compareTo(r.getUser(i)) == 0)
							{
   							try
   								{
   	   							device.setMemory(buf, te.address, te.sizeOfEntry * te.numOfEntries, 29);
   								}
   							catch (Exception e)
   								{ e.printStackTrace(); }
   							}
						}
					} // end no error
				}
			} // end cdatac
		} // end main if
	// status is " end" unless a command replaced it with an error or progress text.
	try
		{
		out.write(status + "\n");
		out.flush();
		in.close();
		out.close();
		device.cancel();
		socket.close();
		}
	catch (Exception e1)
		{ e1.printStackTrace(); }
	}

/**
 * Tells whether file, its "..", "." and links resolved, is folder or lies in it.
 */
static boolean inside(File folder, File file)
	{
	// Path.startsWith compares whole name elements, so "/a/bc" is not inside "/a/b"; any failure
	// while resolving returns false.
	try
		{ return file.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath()); }
	catch (Exception e)
		{ return false; }
	}
}
