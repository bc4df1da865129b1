package gov.velvetro.controls.fe.irm.Classic.Device;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.StringTokenizer;
import java.util.Vector;

/***************************************************
* This class manages a Multicast or Datagram socket for reading
* and writing device channels.
* Constructors:
*	Device(int node) sets the node and opens the socket.
*	Device(String serverName) sets the node from the name
*		server "serverName" and opens the socket.
* Other methods in Device class.
*	setDomain(String dom) Sets the new domain using "dom".
*		Default domain = ".velvetro.gov".
**
*	getIP() returns the IP address as a String of this node.
**
*	getNodeName() returns the node name as a String of this node.
**
*	openSocket(Ident server) Sets the node to the same as
* 		Ident "server"
**
*	openSocket(InetAddress address, int port) connects the Datagram
*		socket to "address" and "port".
**
*	openSocket() Resolves the node name and opens a DatagramSocket.
**
*	openSocket(String host, int node) Opens a MulticastSocket
*		to "host" for "node".
**
*	setTimeout(int ms) Sets the new timeout (ms) for the socket.
**
*	newListNumber() Gets a new list number.
**
*	Vector<Descriptor> getChannels(Vector<String> namesVector)
*		Returns the Descriptors of the device list "namesVector" using
*		getDescriptors(Vector<Ident> identVector)
*		which makes the request.
**
*	int getDeviceCount() Gets the device count.
**
*	Ident getIdent(int count) Gets the Ident in the "ith" position
*		defined by "count".
**
*	Ident getIdent(String str) returns the Ident of channel specified
*		by string "str" and adds it to the list.
**
*	setIdentName(String name, int item) sets the name of Ident "item" in
*		the Vector<Ident> identVector to String "name".
**
*	Ident getNodeChan(String str) is used from other methods to resolve
*		the access to device channel in "str".
**
*	TableEntry getTableEntry(int tableNumber) gets the Table Entry
*		specified by "tableNumber".
**
*	int cpuType() returns the cpuType.
**
*	getTable(int table, TableEntry entry), getTable(String table) return
*		the table data in a byte array.
**
*	getDescriptors(Vector<Ident> identVector) requests the descriptors
*		of the idents.
**
*	Descriptor setDescriptor(byte[] data) Sets the Descriptor from the response
*		64 byte array.
**
*	byte[] getData() This method gets requested data sent by the Gateway.
*		It returns the data portion (memory, communication packet)
*		of something that was requested.
**
*	Vector<Message> getMessages() Gets the messages in the DatagramPacket.
**
*	Vector<Ident> getIdents() Gets the Idents.
**
*	Vector<Descriptor> getDescriptors() Gets the Descriptors.
*
*	int[] getAnalogControl() returns the analogControl table.
**
*	getReading(), getReadingFloat(), getSetting(startOffs, contBits)
*		Request the readings or settings. Data is put in
* 		rawReading[], rawSetting[] or readingFloats[] arrays by receive().
**
*	int chanReq(int addr, int type, int contBit, int count)
*		This is the main request for getting data from device.
**
*	byte[] getMemory(int count) to get a block of data from device.
*	getMemory(int startOffs, int count) is the message to send request.
*	getMemory(int offs, int count, int addrType, int contBit)
*		Requests a block of data defined by "count" using "offs",
*		"addrType", and "contBit".
**
*	setMemory(byte[] in, long startAddr, long count, int type) tries to
*		set a block of memory.
*	setReq(long addr, int count, int type, byte[] data) is the main
*		request.
**
*	receive() reads a message from device. However, the getData() method
*		receives the data that has been requested for the device.
**
*	send(byte[] data, int msgType) sends a request to the device.
*	send(int addr, int value, int msgType)
**
*	clear() sets newReadings and newSettings back to false.
**
*	cancel() cancels readings and settings if they are set. Otherwise, it
*		can continue indefinitely.
*	cancel(int lnum) cancels the list "lnum".
**
*	int getListNumber() Gets the listNumber.
**
****************************************************/

public class Device {

	final static int MAXSIZE = 9000;
	public byte[] req = new byte[MAXSIZE];
	byte[] datagram = new byte[MAXSIZE];
	int MAXBLOCK = 1024;
	String nodeName;

	String ip;
	int deviceCount = 0;
	int msgLen = 0;
	int srvMode = 8;

	DatagramSocket socket = null;
	MulticastSocket mcSocket;
	int port;
	int settingLnum, floatLnum;

	public int readingLnum;
	int temp;
	int x;
	int len;
	int index;
	static DatagramPacket packet;
	DatagramPacket datapacket =
		new DatagramPacket(datagram, datagram.length);

	InetAddress inetaddress = null;

	String error = new String();

	boolean serverMode = true;

	public boolean newReadings = false; // Status set by readings received 
	public boolean newSettings = false; // Status set by settings received 

	public int[] rawReading;
	public int[] rawSetting, rawNominal, rawTolerance, alarmFlag;
	public Ident firstIdent = new Ident();
	public float[] readingFloats;

	Vector<String> namesVector;
	public Vector<Ident> identVector; /* Identities of values in the list */
	public int listNumber;
	int lastNumber = 5;

	Vector<Descriptor> descriptorVector; /* Descriptor built from known device info. */
	Ident serverIdent;
	int[] values;
	int[] analogControl;
	int offset;
	int timeout = 5000; // timeout for socket
	String domain = new String(".velvetro.gov");

	public Device() {
		init();
	}

	public Device(int dev) {   // Constructor calls openSocket().
		init(); 		// Set device parameters including identVector.
			firstIdent.node = dev;
			identVector.addElement(firstIdent);
		openSocket();
	}

	public Device(String serverName) throws Exception {
		init(); // Set device parameters including identVector.
		String name = new String(serverName);
		if (name.indexOf(".") != -1 && (name.charAt(0) >= '0' || name.charAt(0) <= '9'))
		try {
			InetAddress indir = InetAddress.getByName(serverName);
			name = indir.getHostName();
			ip = indir.getHostAddress();
		} catch (Exception e) { throw new Exception("InetAddress error " + e); }
		if (name.length() == 3) name = "Node0" + name + domain;
			serverIdent.node = Integer.parseInt(name.substring(5,8), 16);
			firstIdent.node = serverIdent.node;
		identVector.addElement(firstIdent);
		
		openSocket();
	}

	void init() {
		identVector = new Vector<Ident>();
		namesVector = new Vector<String>();
		firstIdent = new Ident();
		identVector = new Vector<Ident>();
		serverIdent = new Ident();
		firstIdent.node = 0; 	// Zero means not defined.
	}

	public void setDomain(String dom) {
		if (dom.indexOf(".") != -1) domain = new String(dom);
	}

	public String getIP() { return ip; }

	public String getNodeName() { return nodeName; }

	public void openSocket(Ident servident) {
		serverIdent = servident;
		firstIdent = serverIdent;
		openSocket(); // From Ident.
	}

	public void openSocket(InetAddress inetaddr, int port) {
		try {
			socket= new DatagramSocket();
			socket.connect(inetaddr, port);
			socket.setSoTimeout( timeout);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/***************************************
	* Opens a socket, if knows node
	***************************************/
	public void openSocket() {
		try {
			nodeName = new String("NODE0"+Integer.toHexString(firstIdent.node) + ".velvetro.gov");
			inetaddress = InetAddress.getByName(nodeName);
			socket = new DatagramSocket(); // Outgoing packet uses this port.
			socket.setSoTimeout( timeout);
		} catch (Exception e) { e.printStackTrace(); }
	}

	/***********************************
	* Opens a multicast socket to "host".
	************************************/
	public void openSocket(String host, int dev) throws Exception {
		serverIdent.node = dev;
			firstIdent.node = dev;
		if (host.indexOf("fnal") != -1) srvMode = 8;
		else srvMode = 0;
		try {
			inetaddress = InetAddress.getByName(host);
			mcSocket = new MulticastSocket();
			mcSocket.setSoTimeout(timeout);
			mcSocket.setTimeToLive(64);
			socket = mcSocket;
		} catch (Exception e) { throw new Exception("Multicast Err: " + e); }
	}

	public void setTimeout(int ms) {
		timeout = ms;
		try {
			socket.setSoTimeout( timeout);
		} catch (Exception e) { e.printStackTrace(); }
	}		
		
	public int newListNumber() {
		if (++lastNumber >= 127) lastNumber = 5;
		return lastNumber;
	}

	/***************************************
	* getChannels() gets all the channels
	*	then does the request
	***************************************/
	public Vector<Descriptor> getChannels(Vector<String> names) throws Exception {
		deviceCount = names.size();
		namesVector = names;
		identVector = new Vector<Ident>();
		for (int x = 0; x < deviceCount; x++)
			identVector.addElement(getNodeChan(names.elementAt(x)));
		return getDescriptors(identVector);
	}

	/***********************************
	* Gets number of devices on
	* this Device instance.
	***********************************/
	public int getDeviceCount() { return deviceCount; }

	/***********************************
	* gets the Ident in the ith
	* position selected.
	***********************************/
	public Ident getIdent(int xx) {
		return identVector.elementAt(xx);
	}

	/***********************************
	* Resolves "str" to an Ident and
	* adds it to the list.
	***********************************/
	public Ident getIdent(String str) throws Exception {
		try {
			Ident devid = getNodeChan(str);
			if (firstIdent.node == 0) firstIdent.node = devid.node;
			firstIdent.channel = devid.channel;
			identVector.addElement(devid);
			++deviceCount;
			return devid;
		} catch (Exception e) { throw new Exception("ERROR " + e); }
	}

	public void setIdentName( final String str, int xx) {
		Ident temp = identVector.elementAt(xx);
		temp.name = str;
		identVector.setElementAt(temp, xx); // Does replacement.
	}

	/******************************************************
	* Gets ident with node and channel set, either from
	* "node:chan" or through the name server.
	******************************************************/
	private Ident getNodeChan(String str) throws Exception {

		Ident ident = new Ident();
		if (str.indexOf(":") == 3 || str.indexOf(";") == 3) {
			StringTokenizer st = new StringTokenizer(str, ":;");
			ident.node = Integer.parseInt(st.nextToken(), 16);
			ident.channel = Integer.parseInt(st.nextToken(), 16);
		} else {
			offset =0;
			ident.name = str;
			listNumber = newListNumber();
			req[0]=(byte)0; req[1]=(byte)20;
			req[2]=(byte)(serverIdent.node >> 8);
			req[3]=(byte)serverIdent.node;
			req[4]= (byte)(0x20 | srvMode);
			req[5]= (byte)listNumber;
			req[6]= (byte)0; req[7]= (byte)1;
			req[8]= (byte)0x60; req[9]=(byte)1;
			req[10]=(byte)0x13;	// Name server code is 19.
			req[12]=(byte)0; req[13]=(byte)4;
			req[14]=req[15]=req[16]=req[17]=req[18]=req[19]=0x20; // Blank name.
			if (ident.name.indexOf(":") == 1) offset = 2;
			else offset = 0;
			for (int x=0; x < ident.name.length()-offset; x++) req[x+14] = (byte)ident.name.charAt(x+offset);

			try {
				packet= new DatagramPacket(req, 20, inetaddress, 6800);
				socket.send( packet);
				datapacket = new DatagramPacket(datagram, datagram.length);
				socket.receive( datapacket);
				ident.node = ((datagram[8]&0xff) << 8) + (datagram[9]&0xff);
				ident.channel = ((datagram[10]&0xff) << 8) + (datagram[11]&0xff);
			} catch (Exception e) { throw new Exception(" Cannot resolve name."); }
		}
		return ident;
	}

/***********************************
* Gets the entry of table "table";
* used by getTable().
***********************************/
	public TableEntry getTableEntry(int table) throws Exception {
		listNumber = newListNumber();
		req[0] = 0;		req[1] = 18;
		req[2] = (byte)0; req[3] = (byte)0;
		req[4] = 32;		req[5] = (byte)listNumber;
		req[6] = 0;		req[7] = 1;
		req[8] = 64;
		req[9] = 1;			// One device.
		req[10] = 70;
		req[11] = 0;	// Offset
		req[12] = 0;	// OffsetH
		req[13] = 8;	// Byte Count
		req[14] = (byte)(firstIdent.node >> 8);
		req[15] = (byte)firstIdent.node;
		req[16] = 0;
		req[17] = (byte)table;	// Table
		try {
			packet = new DatagramPacket(req, 18, inetaddress, 6800);
			socket.send( packet);
			return new TableEntry(getData());	// Gets various parameters.
		} catch (Exception e) { throw new Exception("getTableEntry Err: " + e); }
	}

	/*****************************************************
	*	Returns the cpu type byte read at address 0xf12.
	*****************************************************/
	public int cpuType() throws Exception {
		firstIdent.address = 0xf12;
		byte[] temp;
		try {
			getMemory(0, 2);
			temp = getData();
		} catch (Exception e) { throw new Exception("cpuType err: " + e.getMessage()); }
		return temp[1] & 0xff;
	}

    public byte[] getTable( String str) throws Exception {
		SystemTables st = new SystemTables();
		TableEntry table = new TableEntry();
		byte[] temp = null;
        try {
            temp = getTable(st.getTableNumber(str), table); // Gets definitions.
        } catch (Exception e) { throw new Exception("getTable(s) err: " + e); }
        return temp;
    }

	public byte[] getTable(int tableNum, TableEntry table) throws Exception {
		try {
			TableEntry temp = getTableEntry(tableNum); // Gets heading for table
			firstIdent.address = temp.address;
			table.numOfEntries = temp.numOfEntries;
			table.sizeOfEntry = temp.sizeOfEntry;
			table.address = temp.address;
			return getMemory(temp.numOfEntries*temp.sizeOfEntry);

		} catch (Exception e) { throw new Exception("getTable Err:" + e); }
	}

	/*****************************************************
	* getDescriptors(Vector<Ident> name) requests the descriptor
	*	of each Ident in "name" and sets the Ident's name
	*	and control address from it.
	*****************************************************/
	public Vector<Descriptor> getDescriptors(Vector<Ident> name) throws Exception { // List of Ident Integers
			
		listNumber = newListNumber();
		srvMode = 0;
		firstIdent = name.elementAt(0);
		for (int x=0; x < deviceCount; x++)
			if (name.elementAt(x).node != firstIdent.node) {
				srvMode = 8;	// More than one node
				break;
			}
		req[2] = (byte)(firstIdent.node >> 8);
		req[3] = (byte)firstIdent.node;
		req[4] = (byte)(0x20 | srvMode);
		req[5] = (byte)listNumber;
		req[6] = 0;
		req[7] = 1;
		req[8] = (byte)0x40;
		req[10] = (byte)8;
		req[12] = (byte)0;
		req[13] = (byte)64;	// Byte Count
		for (int x = 0; x < deviceCount; x++) {
			Ident temp = name.elementAt(x);
			req[x*4+14] = (byte)(temp.node >> 8);
			req[x*4+15] = (byte)temp.node;
			req[x*4+16] = (byte)(temp.channel >> 8);
			req[x*4+17] = (byte)temp.channel;
		}
		req[9] = (byte)deviceCount;
		msgLen = 14 + deviceCount*4;
		req[0] = (byte)(msgLen >> 8);
		req[1] = (byte)msgLen;
		try {
			nodeName = new String("NODE0"+Integer.toHexString(firstIdent.node) + ".velvetro.gov");
			inetaddress = InetAddress.getByName(nodeName);
			socket = new DatagramSocket(); // Outgoing packet uses this port.
			socket.setSoTimeout( timeout);

			packet = new DatagramPacket(req, msgLen, inetaddress, 6800);
			socket.send( packet);
			byte[] data = getData();
			byte[] sub64 = new byte[64];
			descriptorVector = new Vector<Descriptor>();
			for (int nodes = 0; nodes < deviceCount; nodes++) {
				Ident ident = name.elementAt(nodes);
				for(int z = 0; z < 64; z++) sub64[z] = data[nodes*64+z];
				descriptorVector.addElement(setDescriptor(sub64));
				Descriptor d = descriptorVector.elementAt(nodes);
				if (ident.name == null) ident.name = new String(d.name); // Must supply name.
				ident.address = (d.controlType & 0xff) << 24;
				ident.address += d.controlAddress;
			}

		} catch (Exception err) {
			socket.close(); throw new Exception("Descriptor Err: " + err);
		}
		return descriptorVector;
	}

	public Descriptor setDescriptor(byte[] d) {
		Descriptor descriptor = new Descriptor();
		descriptor.title = new String(d, 32, 18);
		descriptor.name = new String(d, 50, 6);
		descriptor.units = new String();
		for (int x = 56; x < 60; x++)	if (d[x] != ' ')
			descriptor.units += (char)d[x];

		int dateval = ((d[62] & 0xff) << 8) + (d[63] & 0xff);
		int month = (dateval & 480) >> 5;
		StringBuffer buf = new StringBuffer();
		if (month < 10) buf.append("0" + month);
		else buf.append(month);
		month = dateval & 31;
		if (month < 10) buf.append("/0" + month);
		else buf.append("/" + month);
		buf.append("/" + ((dateval & 65024) >> 9) + "  ");
		descriptor.date = buf.toString();

		descriptor.controlType = d[0] & 0xff;
		descriptor.controlAddress = (d[1] & 0xff) << 16;
		descriptor.controlAddress += (d[2] & 0xff) << 8;
		descriptor.controlAddress += d[3] & 0xff;
		descriptor.adFullScale = Float.intBitsToFloat(((d[16] & 0xff) << 24) + ((d[17] & 0xff) << 16) + ((d[18] & 0xff) << 8) + (d[19] & 0xff));
		descriptor.adOffset = Float.intBitsToFloat(((d[20] & 0xff) << 24) + ((d[21] & 0xff) << 16) + ((d[22] & 0xff) << 8) + (d[23] & 0xff));
		descriptor.daFullScale = Float.intBitsToFloat(((d[24] & 0xff) << 24) + ((d[25] & 0xff) << 16) + ((d[26] & 0xff) << 8) + (d[27] & 0xff));
		descriptor.daOffset = Float.intBitsToFloat(((d[28] & 0xff) << 24) + ((d[29] & 0xff) << 16) + ((d[30] & 0xff) << 8) + (d[31] & 0xff));
		return descriptor;
	}

  /****************************************************
  * Checks list number and status message.
  * If ok, then returns the data after the header.
  * Throws exception if status is not proper.
  ******************************************************/
	public byte[] getData() throws Exception {
		try {
			datapacket.setLength( MAXSIZE);
			socket.receive( datapacket);
		} catch (Exception e) { throw new Exception("getData Error: " + nodeName + " " + e.getMessage()); }
		if (datagram[5] != listNumber)
			throw new Exception("LstNum Err: " + datagram[5] + "=" + listNumber + " status=" + datagram[6]);
		if (datagram[7] != 0)
			throw new Exception("Msg Err = " + (int)datagram[7]);
		int temp = (datagram[0] & 0xff) << 8;
		temp += (datagram[1] & 0xff);
		temp -= 8; // Header size
		byte[] send = new byte[temp];
		for (int x=0; x<temp; x++) send[x] = datagram[x+8];
		return send;
	}

	public Vector<Message> getMessages() throws Exception {
		Vector<Message> vec = new Vector<Message>(0);
		try {
			socket.receive(datapacket);
		} catch (Exception e) { throw new Exception("getMessages Err: " + e); }
		int vlen = 0;
		while (vlen < datapacket.getLength()) {
			int mlen = (datagram[vlen] &0xff) << 8;
			mlen += datagram[vlen+1] & 0xff;
			if (mlen == 0) break; // Zero length would never advance.
			byte send[] = new byte[mlen];
			for (int x = 0; x < mlen; x++) 
				send[x] = datagram[vlen+x];
			Message m = new Message(send);
			vec.addElement(m);
			vlen += mlen;
		}
		return vec;
	}

	public Vector<Ident> getIdents() {
		return identVector;
	}

	/**************************************
	* Adds identities for more than one
	* device into 'this' Device instance.
	**************************************/
	public void addIdent(int node, int address) {
		Ident ident = new Ident();
			ident.node = node;
			ident.address = address;
		identVector.addElement(ident);
		++deviceCount;
	}
	
	/**************************************
	* Returned Vector<Descriptor> is
	* in order of Vector<Ident> requested.
	**************************************/
	public Vector<Descriptor> getDescriptors() {
		return descriptorVector;
	}

	/**************************************
	* getDescriptor(int) returns the ith Descriptor
	*	from the list of descriptors.
	**************************************/
	public Descriptor getDescriptor(int ix) {
		return descriptorVector.elementAt(ix);
	}

	public int[] getAnalogControl() {
		return analogControl;
	}
	
	/************************************************
	*
	*	getReading(), getSetting()
	*
	************************************************/
	public int getReading(int startOffs, int contBits) {
		rawReading = new int[identVector.size()];
		readingLnum = chanReq( 0, startOffs, contBits, 2); // 2 bytes per reading
		return readingLnum;
	}

	public void getSetting(int startOffs, int contBits) {
		rawSetting = new int[identVector.size()];
		rawNominal = new int[identVector.size()];
		rawTolerance = new int[identVector.size()];
		alarmFlag = new int[identVector.size()];
		settingLnum = chanReq( 1, startOffs, contBits, 8); // setting, nominal, tolerance and alarm, 2 bytes each
	}
	
	public void getReadingFloat(int startOffs, int contBits) {
		readingFloats = new float[identVector.size()];
		floatLnum = chanReq( 40, startOffs, contBits, 4);
	}

    /******************************************
    * Devices can get requested here.
    * Returns the list number used.
   ******************************************/
	public int chanReq(int addr, int type, int contBit, int count) {
		try {
			firstIdent = identVector.elementAt(0);
			srvMode = 0;
			for (int x = 1; x < identVector.size(); x++) {
				Ident nodeChan = identVector.elementAt(x);
				if (firstIdent.node != nodeChan.node) {
					srvMode = 0x08;	// More than one node
					break;
				}
			}
			if (contBit != 0) socket.setSoTimeout(0);
			else socket.setSoTimeout(timeout);
			
			listNumber = newListNumber();
			req[2] = (byte)(firstIdent.node >> 8);
			req[3] = (byte)(firstIdent.node);
			req[4] = (byte)(0x20 | srvMode);
			req[5] = (byte)listNumber;
			
			if (contBit != 0) {
				req[6] = (byte)contBit;
				req[7] = (byte)0x81;
			} else {
				req[6] = (byte)type;
				req[7] = (byte)1;
			}
			req[8] = (byte)0x40;
			req[10] = (byte)addr;
			req[11] = 0;	// byte offset
			req[12] = (byte)(count >> 8);   //Byte count
			req[13] = (byte)count;			// of data blocks.
			
			int msgS;
			for (msgS = 0; msgS < identVector.size(); msgS++) { // Variable "msgS" should = (identVector.size());
				Ident temp = identVector.elementAt(msgS);
				req[msgS*4+14] = (byte)(temp.node >> 8);
				req[msgS*4+15] = (byte)temp.node;
				req[msgS*4+16] = (byte)(temp.channel >> 8);
				req[msgS*4+17] = (byte)temp.channel;
			}
			req[9] = (byte)msgS;
			msgLen = 14 + msgS*4;
			req[0] = (byte)(msgLen >> 8);
			req[1] = (byte)msgLen;
			
			packet = new DatagramPacket(req, msgLen, inetaddress, 6800);
			socket.send( packet);
			
		} catch (Exception e) { e.printStackTrace(); }
		return listNumber;
	}

	public void chanSet(Ident device, int type, int setting) {

		req[0] = (byte)0;
		req[2] = (byte)(device.node >> 8);
		req[3] = (byte)(device.node); // Host node
		req[4] = (byte)0x38;
		req[5] = 2;	// List Number "2" for settings.
		req[6] = (byte)type;
		req[7] = (byte)0x00;
		req[8] = (byte)0x00;
		req[9] = (byte)2;
		req[10] = (byte)(device.node >> 8); // Node number
		req[11] = (byte)(device.node);
		int dx;
		if (type == 29) {
			req[12] = (byte)(device.address >> 24);
			req[13] = (byte)(device.address >> 16);
			req[14] = (byte)(device.address >> 8);
			req[15] = (byte)device.address; // Control address
			dx = 16;
		} else {
			req[12] = (byte)(device.channel >> 8);
			req[13] = (byte)(device.channel); // Device channel
			dx = 14;
		}
	
		req[dx++] = (byte)(setting >> 8);
		req[dx++] = (byte)setting;
		req[1] = (byte)dx;

		try {
			packet = new DatagramPacket(req, dx, inetaddress, 6800);
			socket.send( packet);
		} catch (Exception e) { e.printStackTrace(); }
	}

/***************************************
* getMemory(int cnt) reads "cnt" bytes
*	from firstIdent.address in blocks
*	of at most MAXBLOCK bytes.
***************************************/
	public byte[] getMemory( int cnt) {
		int xc = 0;
		int m=cnt;
		offset = 0;
		byte[] ret = new byte[cnt];
		while (m > 0) {
			if (m > MAXBLOCK) xc = MAXBLOCK;
			else xc = m;
			byte[] temp;
			try {
				getMemory(offset, xc); // Limits requested bytes to maximum block size.
				temp = getData();
			} catch (Exception e) { break; }
			for (int x=0; x < xc; x++) ret[x+offset] = temp[x];
			offset += xc;
			m -= xc;

		}
		if (ClassBugs.isClassBugs()) System.out.println("offset = " + Integer.toHexString(offset) + " x = " + Integer.toHexString(xc));
		return ret;
	}

	/****************************************
	* getMemory(int ofst, int cnt) requests a block
	*	of memory "cnt" in size at firstIdent.address
	*	plus "ofst".
	****************************************/
	public void getMemory(int ofst, int cnt) {

		try {
			
			listNumber = newListNumber();
			int base = firstIdent.address+ofst; // Address set by caller

			req[2] = (byte)(firstIdent.node >> 8); // Dest node, host or multicast
			req[3] = (byte)firstIdent.node;
			req[4] = (byte)0x20;
			req[5] = (byte)listNumber;
			req[6] = 0;
			req[7] = (byte)1;
			req[8] = (byte)0x60;
			req[9] = (byte)1;
			req[10] = (byte)29;
			req[11] = (byte)0;
			req[12] = (byte)(cnt >> 8);
			req[13] = (byte)(cnt);

			req[14] = (byte)(firstIdent.node >> 8); // Host node
			req[15] = (byte)(firstIdent.node);
			req[16] = (byte)(base >> 24);
			req[17] = (byte)(base >> 16);
			req[18] = (byte)(base >> 8); // Control address
			req[19] = (byte)base;

			msgLen = 20;

			req[0] = (byte)(msgLen >> 8); // Length of entire request
			req[1] = (byte)msgLen;		// including header

			packet = new DatagramPacket(req, msgLen, inetaddress, 6800);
			socket.send( packet);
			
		} catch (Exception e) { e.printStackTrace(); }

	}
/***************************************
* getMemory(int offs, int count, int addrType, int contBit)
*	requests "count" bytes at "offs" from the
*	address of every Ident in the list.
***************************************/
	public void getMemory(int offs, int count, int addrType, int contBit) {

		try {

			srvMode = 0;
			if (contBit != 0) socket.setSoTimeout(0);
			else socket.setSoTimeout(timeout);
			for (int ngd = 0; ngd < identVector.size(); ngd++) {
				Ident temp = identVector.elementAt(ngd);
				if (firstIdent.node != temp.node) {
					srvMode = 0x08;	// More than one node
					break;
				}
			}
			listNumber = newListNumber();

			req[2] = (byte)(firstIdent.node >> 8); // Dest node, host or multicast
			req[3] = (byte)firstIdent.node;
			req[4] = (byte)(0x20 | srvMode);
			req[5] = (byte)listNumber;
			if (contBit != 0) {
				req[6] = (byte)contBit;
				req[7] = (byte)0x81;
			} else {
				req[6] = (byte)addrType;
				req[7] = (byte)1;
			}
			req[8] = (byte)0x60;
			req[10] = (byte)29;
			req[11] = (byte)0;
			req[12] = (byte)(count >> 8);
			req[13] = (byte)(count);

			int x;
			for (x = 0; x < identVector.size(); x++) {
				Ident temp = identVector.elementAt(x);
				req[14+x*6] = (byte)(temp.node >> 8); // Host node
				req[15+x*6] = (byte)(temp.node);
				int base = temp.address+offs;
				req[16+x*6] = (byte)(base >> 24);
				req[17+x*6] = (byte)(base >> 16);
				req[18+x*6] = (byte)(base >> 8); // Control address
				req[19+x*6] = (byte)base;
			}
			req[9] = (byte)x;
			rawReading = new int[(count/2)*x];
			msgLen = 14+(6*x);

			req[0] = (byte)(msgLen >> 8);
			req[1] = (byte)msgLen;

			packet = new DatagramPacket(req, msgLen, inetaddress, 6800);
			socket.send( packet);
			
		} catch (Exception e) { e.printStackTrace(); }

	}

	/***************************************
	*	Sets device memory from "data" in blocks
	*	of at most MAXBLOCK bytes, starting at "startddr".
	***************************************/
	public void setMemory(byte[] data, long startddr, long count, int type) throws Exception {

		long z = 0;
		byte[] sendData = new byte[MAXBLOCK];
		try {
			while (count > 0) {
				long x;
				if (count > MAXBLOCK) x = MAXBLOCK;
				else x = count;			// Remaining
				for (int y=0; y < x; y++) sendData[y] = data[y+(int)z];
				setReq(startddr, (int)x, type, sendData);
				count -= x;
				startddr += x;
				z += x;
				try {
					Thread.sleep(200); // Milliseconds
				} catch (Exception s) { s.printStackTrace(); }
				if (ClassBugs.isClassBugs()) System.out.println("adrs = " + Integer.toHexString((int)startddr) + " x = " + Integer.toHexString((int)x));
			}
		} catch (Exception e) { throw new Exception("setMemory Err: " + e); }
	}

/********************************************
* setReq(long ddr, int cnt, int type, byte[] data) sets device memory.
********************************************/
	void setReq(final long ddr, int cnt, int type, byte[] data) {

		int mtyp = 0x30;
		if (serverMode) mtyp |= (1 << 3);

		req[0] = (byte)0;		req[1] = (byte)0;
		req[2] = (byte)(firstIdent.node >> 8);
		req[3] = (byte)(firstIdent.node);
		req[4] = (byte)mtyp;
		req[5] = (byte)3;		// List Number "3" for memory.
		req[6] = (byte)(type & 0xff);
		req[7] = (byte)0;
		req[8] = (byte)(cnt >> 8);  // Number of bytes in data
		req[9] = (byte)cnt;			// Data size

		req[10] = (byte)(firstIdent.node >> 8);
		req[11] = (byte)(firstIdent.node);
		req[12] = (byte)(ddr >> 24);
		req[13] = (byte)(ddr >> 16);
		req[14] = (byte)(ddr >> 8);
		req[15] = (byte)ddr;

		msgLen = 16;
		for (int a=0; a<cnt; a++) {
			req[a+16] = data[a];
			++msgLen;
		}
		msgLen += msgLen &1; // Adds one if msgLen is Odd Number.

		req[0] = (byte)(msgLen >> 8);
		req[1] = (byte)msgLen;

		try {
			packet = new DatagramPacket(req, msgLen, inetaddress, 6800);
			socket.send( packet);
		} catch (Exception e) { e.printStackTrace(); }
	}

/********************************************
* receive(int) reads a message into datapacket.
********************************************/

    public DatagramPacket receive(int channel) {
	   	datapacket.setLength( MAXSIZE);
	   	
		try {
			socket.receive( datapacket);
		} catch (Exception e) { e.printStackTrace(); }
		return datapacket;
	}

   /*
   * Reads a received message, to get readings, settings, or terminal
   * messages. Caller can use the getData, and getMessage methods of this
   * class to access received data.
   */
	public DatagramPacket receive() throws Exception {
		try {
	   		datapacket.setLength( MAXSIZE);
			socket.receive( datapacket);
			len = datapacket.getLength();
			x = 0;

			do {
				msgLen = ((datagram[x] & 0xff) << 8) + (datagram[x+1] & 0xff);
				temp = ((datagram[x+4] & 0x07) << 8);
				temp += (datagram[x+5] & 0xff);
				x += 8;
				if (temp == readingLnum) { // Gets messages
					newReadings = true;
					for (index = 0; index < ((msgLen-8)/2); index++)	// Gets Readings
						rawReading[index] = (datagram[x++] << 8) + (datagram[x++] & 0xff);
				} else if (temp == settingLnum) { // setting
					newSettings = true;
					for (index = 0; index < ((msgLen-8)/8); index++) {	// Gets Settings
						rawSetting[index] = (datagram[x++] << 8) + (datagram[x++] & 0xff);
						rawNominal[index] = (datagram[x++] << 8) + (datagram[x++] & 0xff);
						rawTolerance[index] = (datagram[x++] << 8) + (datagram[x++] & 0xff);
						alarmFlag[index] = (datagram[x++] << 8) + (datagram[x++] & 0xff);
					}
				} else if (temp == floatLnum) {
					newReadings = true;
					for (index = 0; index < ((msgLen-8)/4); index++) {
						int tmp = (((int)datagram[x++]&0xff) << 24) + (((int)datagram[x++]&0xff) << 16)
								+ (((int)datagram[x++]&0xff) << 8) + ((int)datagram[x++]&0xff);
						readingFloats[index] = Float.intBitsToFloat(tmp);
					}
				} else {
					if (temp != 0x7ff) return datapacket; // Not one of our lists.
					cancel(temp);
				}
				len -= msgLen;
			} while (len > 0);
		} catch (Exception e) { throw new Exception( "receive() Err: " + e.toString()); }
		return datapacket;
	}

  /**************************************************
	* Sends data to the device.
   ***************************************************/
	public void send(int addr, int value, int msgType) {
	
		req[0] = (byte)0;
		req[1] = (byte)12;
		req[2] = (byte)(firstIdent.node >> 8);
		req[3] = (byte)firstIdent.node;
		req[4] = (byte)((msgType & 0x700) >> 8);
		req[5] = (byte)msgType;
		req[6] = (byte)0;
		req[7] = (byte)0;
		req[8] = (byte)(addr >> 8);
		req[9] = (byte)addr;
		req[10] = (byte)(value >> 8);
		req[11] = (byte)value;
		req[12] = (byte)0;
		req[13] = (byte)0;
		req[14] = (byte)0;
		req[15] = (byte)0;

		try {
			packet = new DatagramPacket(req, 16, inetaddress, 6800);
			socket.send( packet);
		} catch (Exception e) { e.printStackTrace(); }
	}

  /**************************************************
    * Sends data to the device.
   ***************************************************/
	public void send(byte[] data, int msgType) {

		req[0] = 0;
		req[2] = (byte)(firstIdent.node >> 8);
		req[3] = (byte)firstIdent.node;
		req[4] = (byte)(msgType >> 8);
		req[5] = (byte)msgType;
		req[6] = (byte)(0x00);
		req[7] = (byte)(0);
		for (int x=0; x < data.length; x++) req[8+x] = data[x];
		req[1] = (byte)(8 + data.length); // Adds 8 for Header bytes.

		try {
			packet = new DatagramPacket(req, (int)req[1], inetaddress, 6800);
			socket.send( packet);
		} catch (Exception e) { e.printStackTrace(); }
	}

/*************************************************
	*	clear()
*************************************************/
	public void clear() {
		newReadings = false;
		newSettings = false;
	}
     
	/*************************************************
	*	cancel(), cancel(int Lnum)
	*************************************************/
	public void cancel() {
		if (readingLnum != 0) cancel(readingLnum);
		if (settingLnum != 0) cancel(settingLnum);
	}
	public void cancel(int l) {
		int x = 0x20;
		if (serverMode) x |= 0x08;
		req[0] = 0;
		req[1] = 10;
		req[2] = 0;
		req[3] = 0;
		req[4] = (byte)((l >> 8) | x);
		req[5] = (byte)(l & 255);
		req[6] = 0;
		req[7] = 0;
		req[8] = 0;
		req[9] = 0;
		packet = new DatagramPacket(req, 10, inetaddress, 6800);
		try { socket.send( packet); } catch (Exception e) { e.printStackTrace(); }
	}
	
	public int getListNumber() {return listNumber; }

	public void closeSockets() {
		if (mcSocket != null) mcSocket.close();
		if (socket != null) socket.close();
	}

	@Override
	public void finalize() {
		if (mcSocket != null) mcSocket.close();
		if (socket != null) socket.close();
	}
}
