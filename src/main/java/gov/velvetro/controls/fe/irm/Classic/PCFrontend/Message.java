/*
 * Parses a packet of back-to-back request messages. Each message has a 10-byte header, then
 * list-type/byte-count pairs, then either a 6-character device name or node/channel pairs.
 * Per-message fields go into 15-slot arrays indexed by message number. Idents from all messages
 * collect in one vector, while destNode, idLen and numOfIdents keep only the last message's
 * values.
 */
package gov.velvetro.controls.fe.irm.Classic.PCFrontend;

import gov.velvetro.controls.fe.irm.Classic.Device.Ident;

import java.util.Vector;

public class Message { 

/** data structure **/
int[] msgSize = new int[15];				/* in bytes 			2	*/
							/* dest node			2	*/
int destNode;					
int channel;						/* channel			1	*/
int serverMode;						/* server mode			1	*/
	
/** list structure **/
int[] listNum = new int[15];				/* list number			2	*/
int[] period = new int[15];				/* update period(ms)		1	*/
int[] numOfLtyp = new int[15];				/* number of list types		1	*/
int[][] listTypes = new int[15][15];
int idLen;
int numOfIdents;
int[][] bytReq = new int[15][15];			

/** extra data **/
int numOfMsgs;

byte[] buf;

Vector<Ident> idents = new Vector<Ident>();

public Message(byte[] b, int len) { 
    buf = b;
    init(len);
}

private void init(int msgLen) { 

    int len=0;
    int msgCnt=0;

    while (len < msgLen) {

	if (msgCnt >= msgSize.length)
	    throw new IllegalArgumentException("Too many messages in packet");

	/** message data **/
	msgSize[msgCnt] = (buf[len]<<8) + (buf[len+1]&0xff);
	if (msgSize[msgCnt] <= 0)
	    throw new IllegalArgumentException("Invalid message size " + msgSize[msgCnt]);
	destNode = (buf[len+2]<<8) + (buf[len+3]&0xff);
	// Only the low 3 bits of byte 4 are kept, so list numbers range 0-2047; e.g. 05 10 gives 1296.
	listNum[msgCnt] = (buf[len+4]<<8&0x700) + (buf[len+5]&0xff);
	period[msgCnt] = (int)buf[len+6];
	numOfLtyp[msgCnt] = (int)buf[len+7];
	if (numOfLtyp[msgCnt] < 0 || numOfLtyp[msgCnt] > listTypes[msgCnt].length)
	    throw new IllegalArgumentException("Invalid number of list types " + numOfLtyp[msgCnt]);
	idLen = (int)buf[len+8];
	numOfIdents = (int)buf[len+9];
	int ptr = len + 10;

	/* get requests */
	for (int k=0;k < numOfLtyp[msgCnt]; k++) {
	    listTypes[msgCnt][k] = (int)buf[ptr++];
	    bytReq[msgCnt][k] = (int)buf[ptr++];
	}

	Ident id = new Ident();

	/* list type 19 carries a 6 character device name */
	if (listTypes[msgCnt][0] == 19) { 
	    id.name = new String(buf).substring(ptr,ptr+6);
	    idents.addElement( id );
	    System.out.println(id.name);
	} else { 
	    for (int k=0;k < numOfIdents;k++) { 
	    	Ident entry = new Ident();
	    	entry.node = ((buf[ptr++] << 8) + (buf[ptr++]&0xff) );
	    	entry.channel = ((buf[ptr++] << 8) + (buf[ptr++]&0xff) );
	    	idents.addElement( entry );
	    }
	}

	len += msgSize[msgCnt];
	msgCnt++;
    }
    numOfMsgs = msgCnt;
}



public int size( int msgNo ) {
    return msgSize[msgNo];
}
public int getNumOfListTypes( int mnum ) { 
    return numOfLtyp[mnum];
}
public int getListType( int mnum, int which ) { 
    // A message with no list types returns -1 instead of reading a stale slot.
    if (numOfLtyp[mnum]==0) return -1;
    return listTypes[mnum][which];
}
public int getNumOfIdents() { 
    return idents.size();
}
public Vector<Ident> getIdents() { 
    return idents;
}
}
