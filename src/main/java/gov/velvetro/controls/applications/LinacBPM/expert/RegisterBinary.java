/*
 * Shows a 16-bit register value as hex text, optionally with one checkbox per bit, and forwards
 * checkbox edits to a listener. setValue refreshes the text and boxes from readings and resets a
 * liveness counter. A background thread raises that counter every 2.5 seconds. Once it passes ten,
 * the value border turns red, and the first check after a fresh reading restores the normal
 * border. Ticking a box rebuilds the value from all sixteen boxes and forwards the event only when
 * the value changed.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class RegisterBinary extends RegisterDetail implements ActionListener 
{
	private static final long serialVersionUID = -5763836637838821689L;
	protected final static long TIME_BETWEEN_BORDER_CHECKS = 2500;
	/**
	 * The check that reads the counter at 11 is the twelfth after the last reading, so the border
	 * turns red about 30 seconds after updates stop.
	 */
	private static final int NUM_BORDER_CHECKS_TO_WAIT = 10;
	
	private JCheckBox[] cb=null;
	private JLabel value=new JLabel("");
	private boolean showLabels=false;
	private String toolTip="";
	private Border goodBorder1, goodBorder2;
	private Border badBorder;
	protected int liveCounter = 0;
	/**
	 * Lies outside the 16-bit range, so the first setValue always writes the text and the boxes.
	 */
	private int oldValue = Integer.MAX_VALUE;
	

	public RegisterBinary(String dataCaption, int currentValue, 
			ActionListener _al) {
		this(dataCaption, currentValue, null, null, _al);
	}
	
	
	public RegisterBinary(String dataCaption, int currentValue, 
			String[] fieldNames, boolean[] fieldEnables, ActionListener _al) {
		// Gives the caption a default width of 111 pixels.
		this(dataCaption, currentValue, fieldNames, fieldEnables, _al, 111);
	}
	
	
	/***
	 * @param dataCaption		Label to display next to the value
	 */
	public RegisterBinary(String dataCaption, int currentValue, 
				String[] fieldNames, boolean[] fieldEnables, ActionListener _al, int leftShift) 
	{
		listener = _al;
		JButton questionMark = null;
		
		// Without field names there are no checkboxes and no "?" button, and cb stays null. When
		// names are given, fieldNames and fieldEnables need at least 16 entries.
		if(fieldNames != null)
		{
			cb = new JCheckBox[16];
			for(int i=0; i<16; i++) 
			{
				// A box is editable only when there is a listener and its enable flag is set. Box
				// index i stands for bit 15 - i, so i = 0 is labelled "15: ...".
				boolean enabled = (_al!=null) && fieldEnables[i];
				cb[i]=new JCheckBox();
				cb[i].setMargin(new Insets(0,0,0,0));
				cb[i].setEnabled(enabled);
				cb[i].addActionListener(this);
				cb[i].setToolTipText((15-i) + ": " + fieldNames[i] + (enabled ? "" : " (readonly)"));
			}
			questionMark = new JButton("?");
			questionMark.setToolTipText("Click to expand.collapse detailed descriptions");
			questionMark.setMargin(new Insets(1, 1, 1, 1) );
			questionMark.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent evt) 
				{
					showLabels = !showLabels;
					for(int i=0; i<16; i++) 
						cb[i].setText(showLabels ? (15-i)+": "+fieldNames[i] : "");
				}
			});
		}

		value.setFont(PREFERRED_FONT);
		value.setOpaque(true);
		value.setBackground(Color.black);
		value.setForeground(READING_COLOR);
		value.setPreferredSize(new Dimension(42,25));
		
		goodBorder1 = BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createLineBorder(Color.black, 5));
		goodBorder2 = BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0x77BB77), 1), BorderFactory.createLineBorder(Color.black, 4)));
		badBorder = BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.red, 3), BorderFactory.createLineBorder(Color.black, 2)));
		value.setBorder(goodBorder1);
			
		Box mainBox = Box.createHorizontalBox();
		if(dataCaption != null)
		{
			JLabel tempLabel = new JLabel(dataCaption +" ");
			tempLabel.setPreferredSize(new Dimension(leftShift,25));
			mainBox.add(Box.createRigidArea(new Dimension(10,10)));
			mainBox.add(tempLabel);
		}
		if(questionMark != null)
		{	
			mainBox.add(questionMark);
			mainBox.add(Box.createRigidArea(new Dimension(10,10)));
		}
		mainBox.add(value);
		mainBox.add(Box.createRigidArea(new Dimension(10,10)));
		
		// The 4x4 grid lays out the boxes row by row from bit 15 down to bit 0.
		JPanel secondaryPanel = new JPanel( new GridLayout(4, 4, 8, 1));
		secondaryPanel.setBorder( BorderFactory.createEmptyBorder(5,1,5,1));
		mainBox.add( secondaryPanel );
		if(questionMark != null)
			for(int i=0; i<16; i++)
				secondaryPanel.add(cb[i]);
		mainBox.add(Box.createRigidArea(new Dimension(2,2)));
		mainBox.add(Box.createHorizontalGlue());
		add(mainBox);
		setBorder(BorderFactory.createLineBorder(Color.blue.darker()));
		// Runs before the observer thread starts, so the counter begins at 0. A currentValue
		// outside 0..0xFFFF throws here.
		setValue(currentValue);
		
		// Marks the value as stale when no update arrives for a while
		new Thread("HexTextField_Observer") 
		{  
			public void run() 
			{  
				while (true) 
				{  
					try { sleep(TIME_BETWEEN_BORDER_CHECKS); } catch (InterruptedException e) { }  
					// The post-increment compares the old count, so the first check after a
					// reading sees 0. The count is then 1, which selects the normal border.
					if(liveCounter++>NUM_BORDER_CHECKS_TO_WAIT) 
					{
						value.setBorder(badBorder);
					}
					else if(liveCounter<2) 
					{
						value.setBorder(goodBorder1);
					}
				}  
			}
		}.start();
	}



	@Override
	public void setValue(int newVal) 
	{
		// Rejects negatives and anything above 0xFFFF, e.g. 0x10000 & 0xFFFF is 0, which differs
		// from the input.
		if(newVal!=(newVal&0xFFFF)) throw new RuntimeException();
		// The counter and the tooltip timestamp update on every reading, even when the value is
		// unchanged.
		liveCounter = 0;
		super.setToolTipText(toolTip+" ("+new Date()+")");
		if(newVal != oldValue)
		{
			oldValue = newVal;
			value.setText(toHex(newVal));
			if( cb != null )
				for(int i=0; i<16; i++)
					cb[i].setSelected( (newVal & (1 << (15-i))) != 0  );
		}
	}



	@Override
	public int getValue() 
	{
		// Reads back the displayed text, which holds the last reading or the last checkbox edit.
		return Integer.parseInt(value.getText(),16);
	}



	@Override
	public void actionPerformed(ActionEvent evt) 
	{
		int newVal=0;
		// Bit 15 - i is set for each ticked box i, e.g. ticking only boxes 0 and 15 gives 0x8001.
		for(int i=0; i<16; i++)
			newVal |= (cb[i].isSelected() ? (1<<(15-i)):0);
		String s = toHex(newVal);
		// Comparing the hex text skips events that leave the value unchanged. Setting oldValue
		// means a later matching reading does not redraw.
		if(!s.equals(value.getText())) 
		{
			pln("Val changed to 0x" + Integer.toHexString(newVal));
			value.setText(s);
			oldValue = newVal;
			// The listener receives the checkbox's own event.
			if(listener!=null)
				listener.actionPerformed(evt);
		}
	}



	@Override
	public void setToolTipText(String _toolTip) 
	{
		// Kept as the base tip so that setValue appends one timestamp to it instead of piling them
		// up.
		toolTip = _toolTip;
		super.setToolTipText(_toolTip);
	}
	
	
	private void pln(String s) {System.out.println(getClass().getSimpleName()+": " +s);}
}
