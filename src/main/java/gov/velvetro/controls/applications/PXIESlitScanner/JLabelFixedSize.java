package gov.velvetro.controls.applications.PXIESlitScanner;

import javax.swing.JLabel;

/**
 * Pads text with figure spaces, which are as wide as a digit, so short numbers keep the same
 * width.
 */
class JLabelFixedSize  extends JLabel {
	
	private static final long serialVersionUID = 1L;
	StringBuffer sb;
	int size;
	
	JLabelFixedSize(int size) {
		super();
		
		sb = new StringBuffer(size);
		this.size = size;
	}
	
	public void setText(String newstring) {
		
		// called from the JLabel constructor before sb exists
		if(sb == null) {
			super.setText(newstring);
			return;
		}

		
		// Text longer than size is shown as is, neither padded nor cut.
		if(newstring.length() > size) {
			super.setText(newstring);
			return;
		}
		
		sb.replace(0, newstring.length(), newstring);
		
		// pad with figure spaces up to the fixed size
		for(int i=newstring.length(); i<size; i++) {
			sb.replace(i, i+1, "\u2007");

		}
		
		super.setText(sb.toString());
	}
	
}
