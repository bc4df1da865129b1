/*
 * A device status for display: a raw integer, its text with some characters replaced for showing,
 * and colors that can be swapped later.
 */
package gov.velvetro.controls.applications.jpp.acquire;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Class <code>Status</code> represents a status of some device.
 */
public class Status {
	private static final Hashtable CHAR_MAP = new Hashtable();
	
	private final char[] status;
	private final int rowData;
	private Color[] colors;
	
	/**
	 * Text is copied character by character through CHAR_MAP; null text gives an empty array.
	 */
	public Status(int rawStatus, char[] strStatus, Color[] statColr) {
		if (strStatus == null)
			status = new char[0];
		else {
			status = new char[strStatus.length];
			for (int i = 0, I = strStatus.length; i < I; i++) {
				Character c = new Character(strStatus[i]);
				if (CHAR_MAP.containsKey(c))
					status[i] = ((Character)CHAR_MAP.get(c)).charValue();
				else
					status[i] = strStatus[i];
			}
		}
		colors = statColr;
		rowData = rawStatus;
	}

	public String toString() {
        return new String(status);
    }
    
    public char[] getChars() {
    	return status;
    }
    
    public int getRowData() {
    	return rowData;
    }
    
    public Color[] getColors() {
    	return colors;
    }
    
    /**
     * Colors are the only part that can change after construction.
     */
    public void setColors(Color[] statusColors) {
    	colors = statusColors;
    }
    
	static {
		// '*' and '.' become the asterisk operator and middle dot, ESC an up arrow, and U+FFFD a
		// '-'.
		CHAR_MAP.put(new Character('*'), new Character('\u2217'));
		CHAR_MAP.put(new Character('.'), new Character('\u00B7'));
		CHAR_MAP.put(new Character('\u001b'), new Character('\u2191'));
		CHAR_MAP.put(new Character('\uFFFD'), new Character('-'));
	};
}
