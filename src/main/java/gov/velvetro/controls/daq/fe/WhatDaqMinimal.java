/*
 * Holds the addressing data for one device reading in serializable form: indices, name, trunk and
 * node, length and offset, and an eight-byte ssdn. The constructor narrows small fields to bytes
 * and derives which array element the offset selects, and the getters read the values back.
 */
package gov.velvetro.controls.daq.fe;

import java.io.Serializable;

/** This is the minimal device information needed by the communication engine.
 *
 */
public class WhatDaqMinimal implements Serializable, Cloneable {
	private static final long serialVersionUID = 4534144534181415794L;
	int di;
	byte pi;
	String name;
	byte trunk, node;
	int length, offset;
	int maxLength;
	int dataTypeId, rawOffset, numElements;
	int arrayElement = 0;
	byte defaultLength;
	/** Number of bytes in the ssdn */
	public static final int SSDN_SIZE = 8;
	byte [] ssdn = new byte[SSDN_SIZE];
	



 public WhatDaqMinimal(int di, int pi, String name, int trunk, int  node, int length, int offset,
        int defaultLength, int maxLength, byte [] ssdn) 
 {
   this.di = di; this.name = name; this.pi = (byte)(pi & 0xff);
    this.trunk = (byte)(trunk & 0xff); this.node = (byte)(node & 0xff);
    this.length = length; this.offset = offset;
    this.defaultLength = (byte)defaultLength;
    this.maxLength = maxLength;
    // An index is derived only for a nonzero offset spanning exactly one default-length element,
    // e.g. offset 12, length 4, defaultLength 4 gives element 3; otherwise it stays 0.
    if (this.offset != 0 && this.length == defaultLength)
        this.arrayElement = this.offset/defaultLength;		
    // Copies exactly SSDN_SIZE bytes, so the argument must hold at least eight.
    for (int i = 0; i < SSDN_SIZE; i++)
	   this.ssdn[i] = ssdn[i];

 }
 public byte [] getSSDN() {return ssdn;}
 public int    getLength() {return length;}
 public int    getOffset() {return offset;}
 public int    getMaxLength() {return maxLength;}
 public int    getDeviceIndex() {return di;}
 public int    getPropertyIndex() {return pi;}
 public void setPropertyIndex(int i) {pi = (byte)i;}
 public String getDeviceName() {return name;}
 /**
  * Masking undoes byte sign extension, so a trunk of 200 reads back as 200.
  */
 public int    getTrunk() {return (int)trunk & 0xff;}
 public int    getNode() {return (int)node & 0xff;}


}
