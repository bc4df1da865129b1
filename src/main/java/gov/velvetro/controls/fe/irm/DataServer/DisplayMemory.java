/*
 * Formats one line of a memory dump: the node, the absolute address, then four 16-bit words read
 * big-endian from the byte array given at construction. Each call to display rebuilds the line, so
 * one object serves successive offsets.
 */
package gov.velvetro.controls.fe.irm.DataServer;

public class DisplayMemory {
	byte buffer[];
	StringBuffer out;
	String text;
	int node = 0;
	long address = 0;
	
	public DisplayMemory(int n, long a, byte b[]){
		buffer = b;
		node = n;
		address = a;
	}
	public String display(int start){
		out = new StringBuffer("");
		int  temp = 0;
		int max = 4;

		out.append(toHex(node)+":"+toHex(address+start)+"  ");
		
		for(int j = 0; j < max;j++){
			// High byte times 0x100 plus the unsigned low byte, so bytes 0x12 and 0x34 give
			// 0x1234, printed as "1234".
			temp = buffer[start] * 0x100 + (buffer[start+1] & 0xff);			
			out.append(toHex(temp)+" ");
			start+=2;
		}
		
		text = out.toString().toUpperCase();
		return text;	
	}
	/**
	 * Only the low 16 bits are printed, as four digits.
	 */
	private String toHex(int no){
		StringBuffer out = new StringBuffer();
		char hex[] = {'a','b','c','d','e','f'};
		int hx[] = new int[8];
		hx[0] = no & 0x0F;
		hx[1] = (no >> 4)  & 0x0F;
		hx[2] = (no >> 8)  & 0x0F;
		hx[3] = (no >> 12) & 0x0F;
		
		for(int j = 4 - 1; j >= 0; j--){
			if(hx[j] == 0) out.append('0');
			else 
			if(hx[j] > 9)out.append(hex[hx[j]-10]);
			else  out.append(hx[j]);
		}
		
		return out.toString();
	}
	/**
	 * Prints the low 32 bits as eight digits, so address 0x1F40 becomes "00001f40".
	 */
	private String toHex(long no){
		StringBuffer out = new StringBuffer();
		char hex[] = {'a','b','c','d','e','f'};
		long hx[] = new long[8];
		hx[0] = no         & 0x0F;
		hx[1] = (no >> 4)  & 0x0F;
		hx[2] = (no >> 8)  & 0x0F;
		hx[3] = (no >> 12) & 0x0F;
		hx[4] = (no >> 16) & 0x0F;
		hx[5] = (no >> 20) & 0x0F;
		hx[6] = (no >> 24) & 0x0F;
		hx[7] = (no >> 28) & 0x0F;
		
		for(int j = 8 - 1; j >= 0; j--){
			if(hx[j] == 0) out.append('0');
			else 
			if(hx[j] > 9)out.append(hex[(int)hx[j]-10]);
			else  out.append(hx[j]);
		}
		
		return out.toString();
	}
}
