/*
 * Transparent table renderer that shows each value's toString; setDisplayMode sets white text for
 * mode 4, black for mode 5, and leaves other modes unchanged.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

public class DescriptorTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	public DescriptorTableCellRenderer() {
        super();
		setOpaque( false );
	}

	public void setDisplayMode( int mode) {
		switch (mode) {
		case 4:
			setForeground( Color.white);
			break;
		case 5:
			setForeground( Color.black);
			break;
		}
		this.revalidate();
	}
	
	@Override
	public void setValue(Object v) {
		// A null cell value throws NullPointerException here.
		setText( v.toString() );
	}
}
