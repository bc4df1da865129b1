/*
 * Mirrors the node's status word and cursor onto the frame and writes status changes back. update
 * decodes each lites message of at least 8 bytes, moves the video cursor when the position changes
 * and recolours the display and units buttons when the status changes. setLites turns a button
 * label into a new status word built from the last received one and sends it through the frame's
 * GetData. lastStatus keeps the last received status in slot 0 and the cursor in slots 2 and 3.
 */
package gov.velvetro.controls.fe.irm.PageG;

import java.awt.Color;
import java.util.Hashtable;

public class Lites
{
	PageGFrame frame;
	static int curXStatus,curYStatus;
	int litesStatus;
	/**
	 * Starts at zero, so a first status or cursor of zero causes no redraw.
	 */
	int[] lastStatus = new int[4];
	/**
	 * DISPLAYMASK clears bits 2 to 7, dropping the five display bits; UNITSMASK clears bits 12 to
	 * 14, the three unit bits.
	 */
	static final int DISPLAYMASK = 0xff03;
	static final int UNITSMASK = 0x8fff;
	static final int ADMASK = 64;
	static final int DAMASK = 32;
	static final int NOMMASK = 16;
	static final int TOLMASK = 8;
	static final int SETMASK = 4;
	static final int ENGMASK = 16384;
	static final int VLTMASK = 8192;
	static final int HEXMASK = 4096;
	static final int INCMASK = 2048;
	static final int DECMASK = 1024;

	/**
	 * Keys are the exact button labels, spaces included, which are also the buttons' action
	 * commands.
	 */
	Hashtable<String,Integer> litesHT = new Hashtable<String,Integer>();

	public Lites( PageGFrame f )
	{
		frame = f;
		//
		//  create mapping table from button to bitmask
		//
		litesHT.put( PageGFrame.buttonLabels[0], new Integer(ADMASK) );
		litesHT.put( PageGFrame.buttonLabels[1], new Integer(DAMASK) );
		litesHT.put( PageGFrame.buttonLabels[2], new Integer(NOMMASK) );
		litesHT.put( PageGFrame.buttonLabels[3], new Integer(TOLMASK) );
		litesHT.put( PageGFrame.buttonLabels[4], new Integer(SETMASK) );
		litesHT.put( PageGFrame.buttonLabels[5], new Integer(ENGMASK) );
		litesHT.put( PageGFrame.buttonLabels[6], new Integer(VLTMASK) );
		litesHT.put( PageGFrame.buttonLabels[7], new Integer(HEXMASK) );
		litesHT.put( PageGFrame.buttonLabels[8], new Integer(INCMASK) );
		litesHT.put( PageGFrame.buttonLabels[9], new Integer(DECMASK) );
	}

	public void update( byte[] data )
	{
		// Bytes 0 and 1 form the status high byte first; data[0] is unmasked, so a high byte of
		// 0x80 or more gives a negative value. Bytes 2 and 3 are not read.
		litesStatus = (data[0] << 8) + (data[1] & 0xff);
		curXStatus = (data[4] << 8) + (data[5] & 0xff);
		curYStatus = (data[6] << 8) + (data[7] & 0xff);
		
		if (curXStatus != lastStatus[2] || curYStatus != lastStatus[3]) {
			lastStatus[2] = curXStatus ;
			lastStatus[3] = curYStatus ;
			frame.video.setCursor(curXStatus,curYStatus);
		}
		
		if (lastStatus[0] != litesStatus) {
			if ((litesStatus & ADMASK) > 0) {
				frame.adButton.setForeground(Color.lightGray);
			} else {
				frame.adButton.setForeground(Color.black);
			}
			if((litesStatus & DAMASK) > 0) {
				frame.daButton.setForeground(Color.white);
			} else {
				frame.daButton.setForeground(Color.black);
			}
			if((litesStatus & NOMMASK) > 0) {
				frame.nomButton.setForeground(Color.white);
			} else {
				frame.nomButton.setForeground(Color.black);
			}
			if((litesStatus & TOLMASK) > 0) {
				frame.tolButton.setForeground(Color.white);
			} else {
				frame.tolButton.setForeground(Color.black);
			}
			if((litesStatus & SETMASK) > 0) {
				frame.setButton.setForeground(Color.white);
			} else {
				frame.setButton.setForeground(Color.black);
			}
			if((litesStatus & ENGMASK) > 0) {
				frame.engButton.setForeground(Color.lightGray);
			} else {
				frame.engButton.setForeground(Color.black);
			}
			if((litesStatus & VLTMASK) > 0) {
				frame.volButton.setForeground(Color.white);
			} else {
				frame.volButton.setForeground(Color.black);
			}
			if((litesStatus & HEXMASK) > 0) {
				frame.hexButton.setForeground(Color.white);
			} else {
				frame.hexButton.setForeground(Color.black);
			}
			lastStatus[0] = litesStatus;
		}
	}

	public void setLites(String label) {
		// A label missing from litesHT makes get return null, and intValue then throws.
		switch( litesHT.get( label ).intValue() ) {
			case SETMASK:
				// Display choices keep the other bits and replace the display bit: status 0x4010
				// with TOL gives 0x4000 | 8 = 0x4008.
				litesStatus = lastStatus[0] & DISPLAYMASK;
				litesStatus |= SETMASK;
				break;
			case TOLMASK:
				litesStatus = lastStatus[0] & DISPLAYMASK;
				litesStatus |= TOLMASK;
				break;
			case NOMMASK:
				litesStatus = lastStatus[0] & DISPLAYMASK;
				litesStatus |= NOMMASK;
				break;
			case DAMASK:
				litesStatus = lastStatus[0] & DISPLAYMASK;
				litesStatus |= DAMASK;
				break;
			case ADMASK:
				litesStatus = lastStatus[0] & DISPLAYMASK;
				litesStatus |= ADMASK;
				break;

			case DECMASK: 
				// INC and DEC are added to the last status, and lastStatus[0] is reset so the next
				// update repaints every button even if the status is unchanged.
				litesStatus = DECMASK | lastStatus[0];
				lastStatus[0] = 0;
				break;
			case INCMASK: 
				litesStatus = INCMASK | lastStatus[0];
				lastStatus[0] = 0;
				break;

			case HEXMASK:
				// Unit choices replace bits 12 to 14: status 0x4010 with HEX gives 0x0010 | 0x1000
				// = 0x1010.
				litesStatus = lastStatus[0] & UNITSMASK;
				litesStatus |= HEXMASK;
				break;
			case VLTMASK:
				litesStatus = lastStatus[0] & UNITSMASK;
				litesStatus |= VLTMASK;
				break;
			case ENGMASK:
				litesStatus = lastStatus[0] & UNITSMASK;
				litesStatus |= ENGMASK;
				break;

			default:
				break;
		}

		byte[] b = new byte[2];
		// Sent high byte first, the same order update reads.
		b[0] = (byte) ((litesStatus >> 8) & 0xff);
		b[1] = (byte) (litesStatus & 0xff);
		frame.getData.setLites(b);
	}
}
