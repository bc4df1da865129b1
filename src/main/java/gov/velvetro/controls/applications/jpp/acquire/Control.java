package gov.velvetro.controls.applications.jpp.acquire;

import java.util.ArrayList;
import java.util.List;

/**
 * Class defines control data
 */

public class Control {

	public final static int RESET =0;
	public final static int ON	  =1;
	public final static int OFF	  =2;
	public final static int POS	  =3;
	public final static int NEG	  =4;
	public final static int RAMP  =5;
	public final static int DC	  =6;

	private final static String[]	NAMES	= { "RST", "ON","OFF","++","--","RMP","DC"};

	private int[]	commands;
	private int		lastCommand = -1;

	/**
	 * Create a Control data object
	 * @param commandingMask an bitset that defines the supported commands; 1 - supported, 0 - not supported;<br>
	 *        Bit0 - RESET<br>
	 *        Bit1 - ON<br>
	 *        Bit2 - OFF<br>
	 *        Bit3 - POS<br>
	 *        Bit4 - NEG<br>
	 *        Bit5 - RAMP, Bit6 - DC (setting either enables both)<br>
	 *        Higher bits are ignored<br>
	 *
	 */

	public Control (int commandingMask) {
		int cm = commandingMask;
		
		// RAMP and DC are linked: a mask of 0x20 or 0x40 becomes 0x60, so both commands are
		// listed.
		if ( (cm & ( (1<<5)|(1<<6)) )!=0 ) cm |= ( (1<<5)|(1<<6) );

		List cmd = new ArrayList();
		
		// Bit i of the mask adds command index i, for the low NAMES.length bits only. For example,
		// mask 0b101 gives {0,2}, printed "RST|OFF".
		for (int i=0,j=NAMES.length;i!=j;i++) {
			if ( (cm&1)==1) {
				cmd.add(new Integer(i));
			}
			cm>>=1;
		}
		
		commands = new int[cmd.size()];
		
		for (int i=0,j=cmd.size();i!=j;i++) {
			commands[i] = ((Integer)cmd.get(i)).intValue();
		}
	}
	
	/**
	 * Returns the internal array itself.
	 */
	public int[] getCommands () {
		return commands;
	}

	/**
	 * Index must be 0..6, or the array lookup throws.
	 */
	public static String getCommandName (int index) {
		return NAMES[index];
	}
	
	public static int getCommandCount () {
		return NAMES.length;
	}
	
	/**
	 * Returns null, not an empty string, when no command is supported.
	 */
	public String toString () {
		String name =null;
		
		for (int i=0,j=commands.length;i!=j;i++) {
			
			name = ((name==null) ? "" : name + "|" ) + NAMES[commands[i]];
		}
		
		return name;
	}
	
	/**
	 * Sets index of a last commad.
	 */

	public void setLastCommand (int last) {
		lastCommand = last;
	}
	
	/**
	 * @return the index of a last command or -1;
	 */

	public int getLastCommand () {
		return lastCommand;
	}
	
}
