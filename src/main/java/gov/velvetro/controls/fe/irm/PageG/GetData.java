/*
 * Runs a polling thread for one node. startReq opens a Device, issues two getMemory requests and
 * keeps the list number of each. run then loops over incoming messages, handing each message's
 * data to Video or Lites by matching that list number. Key input from the frame arrives through
 * setKey, which either writes the cursor position at once or fills the shared data buffer and sets
 * que, so the loop sends it on its next pass. startReq must run before start(), because run reads
 * device; the loop ends when get is cleared and then cancels the device.
 */
package gov.velvetro.controls.fe.irm.PageG;

import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.Classic.Device.Message;

import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

public class GetData extends Thread {

	/**
	 * Four-byte buffer shared by setKey, setCursor and sendQue; setKey clears bytes 0 to 2 on each
	 * key but leaves byte 3 as it was last set.
	 */
	byte[] data = new byte[4];
	
	Device device;
	Video video;
	Lites lites;
	
	static int videoListNum, litesListNum ;
	
	public boolean get=true;
	boolean que = false;
	
	/**
	 * Cursor column and row, kept in 0..31 and 0..15 by the wraparound in setKey; rate is passed
	 * to the first getMemory call in startReq. All three are static, so they carry over to each
	 * new GetData.
	 */
	static int curPosX,curPosY,rate=2;

	
	public void startReq(int node,Video vid,Lites li) {	
		try {
			video = vid;
			lites = li;
			device = new Device(node);
			device.firstIdent.address = 0x400;
			device.getMemory(0,512,rate,0);
			videoListNum = device.getListNumber();
			device.firstIdent.address = 0xf78;
			device.getMemory(0,8,7,0);
			litesListNum = device.getListNumber();
			get = true;
		} catch(Exception e) {
			System.err.println("GetData Err:" + e);
		}
	}
	
	public void setRate(int n) {
		rate = n;
	}
	
	public void cancelReq() {
		get = false;
	}
	
	public void run() {
		try {
			while( get ) {
				
				Vector messages = device.getMessages();
				if (que) {
				 	// A queued key is written before this pass's messages are dispatched.
				 	sendQue();
				}
				for( int i=0;i<messages.size();i++ ) {
					Message msg = (Message)messages.elementAt(i);
					if(msg.getListNumber() == litesListNum) {
						lites.update(msg.getData());
					} else 	if( msg.getListNumber() == videoListNum ) {
						video.update(msg.getData());
					} else {
						// Messages whose list number matches neither stored request are cancelled
						// by that list number.
						device.cancel(msg.getListNumber());
					}
				}
			}
		 } catch (Exception e) {
			 e.printStackTrace();
			 JOptionPane.showMessageDialog(null,e,"Node Error",JOptionPane.ERROR_MESSAGE);
		 	}
		device.cancel();
	}
	
	public void setLites(byte[] buff) {
		try {
			device.setMemory(buff,(long)0x0f78,(long)2,29);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setCursor(byte[] buff) {
		curPosX = (int) buff[1];
		curPosY = (int) buff[3];
		try {
			device.setMemory(buff,(long)0x0f7c,(long)4,29);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setKey(KeyEvent e) {
		int keyc = e.getKeyCode();
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		switch (keyc) {
			case KeyEvent.VK_ENTER:
				data[1] = (byte)0xff;
				data[0] = (byte)0x9b;
				que = true;
			break;
			case KeyEvent.VK_SEMICOLON:
				data[1] = (byte)0xff;
				data[0] = (byte)0xba;
				que = true;
			break;
			case KeyEvent.VK_PAGE_UP:
				lites.setLites(PageGFrame.buttonLabels[8]);
			break;
			case KeyEvent.VK_PAGE_DOWN:
				lites.setLites(PageGFrame.buttonLabels[9]);
			break;
			
			case KeyEvent.VK_DOWN:
				curPosY = ++curPosY;
				if(curPosY == 16)
					curPosY = 0;
				data[1] = (byte) curPosX;
				data[3] = (byte) curPosY;
				setCursor(data);
			break;
			case KeyEvent.VK_RIGHT:
				curPosX = ++curPosX;
				// Wraps the right edge to column 0: 31 plus one gives 32, which becomes 0.
				if(curPosX == 32)
					curPosX = 0;
				data[1] = (byte) curPosX;
				data[3] = (byte) curPosY;
				setCursor(data);
			break;
						
			case KeyEvent.VK_UP:
				curPosY = --curPosY;
				if(curPosY == -1)
					curPosY = 15;
				data[1] = (byte) curPosX;
				data[3] = (byte) curPosY;
				setCursor(data);
			break;
			case KeyEvent.VK_LEFT:
				curPosX = --curPosX;
				if(curPosX == -1)
					curPosX = 31;
				data[1] = (byte) curPosX;
				data[3] = (byte) curPosY;
				setCursor(data);
				break;
			
			default:
				// Codes above 0x40 lose bit 0x20, then bit 0x80 is set, so VK_A (0x41) is sent as
				// 0xC1 with 0xff in byte 1.
				if (keyc > 0x40)keyc = keyc & 0x5f;
				data[0] = (byte) keyc;
				data[1] = (byte)0xff;
				data[0] = (byte)(data[0] | 0x80);
				que = true;
			break;
		}
		
	}
	public void sendQue() {
		try {
			device.setMemory(data,(long)0x0f69,(long)1,20);
		} catch(Exception e1) {
			e1.printStackTrace();
		}
		que = false;
	}
}
