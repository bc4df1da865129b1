/*
 * Shows one register value in two linked forms: a read-only hex label and an editable decimal
 * field that displays conversion*value+offset. The hex label's text is the stored value: setValue
 * writes it, getValue parses it back, and actionPerformed turns a decimal typed by the user back
 * into hex and tells the listener. Focus changes highlight the row while the decimal field is
 * being edited. The decimal text is refreshed by setValue only while the field does not have
 * focus.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class RegisterDecimal extends RegisterDetail implements ActionListener
{
	private static final long serialVersionUID = 6474411709418830672L;
	/**
	 * The pattern shows at most one fractional digit, so a converted value of 12.345 is displayed
	 * as "12.3" and 7.0 is displayed as "7".
	 */
	private static final DecimalFormat format = new DecimalFormat("#.#");

	/**
	 * Holds the register value as toHex text, which is four digits or more; getValue reads the
	 * value back from this text.
	 */
	private JLabel		valueHex;
	private JTextField	valueDecimal;
	/**
	 * The scale and shift used by the decimal view, displayed = conversion*raw + offset;
	 * actionPerformed applies the inverse.
	 */
	private double      conversion;
	private double      offset;
	
	/***
	 * -Create a label 'name'
	 * -Create a label to hold the hex value 
	 * -Create an editable textfield to hold the decimal value 
	 */
	public RegisterDecimal(String name, int value, double conversion, double offset, String units, ActionListener listener)
	{
		valueDecimal        = new JTextField(5);
		this.conversion = conversion;
		this.offset      = offset;
		
		// The Enter key in the decimal field triggers actionPerformed below.
		valueDecimal.addActionListener(this);
		this.listener = listener;
		Box hb = Box.createHorizontalBox();
		
		if (name != null)
		{
			JLabel label = new JLabel(name+": ");	
			label.setPreferredSize(new Dimension(125,25));
			hb.add(Box.createRigidArea(new Dimension(5,5)));
			hb.add(label);
			hb.add(Box.createRigidArea(new Dimension(15,5)));
		}	
		
		valueHex = new JLabel("");
		valueHex.setFont(PREFERRED_FONT);
		valueHex.setOpaque(true);
		valueHex.setBackground(Color.black);
		valueHex.setForeground(READING_COLOR);
		valueHex.setPreferredSize(new Dimension(42,25));
		valueHex.setBorder(BorderFactory.createCompoundBorder(getBorder(), BorderFactory.createLineBorder(Color.black, 5)));
		hb.add(valueHex);
		hb.add(Box.createRigidArea(new Dimension(5,5)));
		
		valueDecimal.setPreferredSize(new Dimension(80,20));
		hb.add(valueDecimal);
		
		if (units != null  &&  units.length() > 0)
		{
			hb.add(Box.createRigidArea(new Dimension(5,5)));
			hb.add(new JLabel(units));
			hb.add(Box.createRigidArea(new Dimension(5,5)));
		}
		
		add(hb);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.blue.darker()), BorderFactory.createEmptyBorder(8,0,8,0)));
		// This must run after valueHex and valueDecimal exist, because setValue writes to both.
		setValue(value);
		
		valueDecimal.addFocusListener(new FocusListener() 
		{
			private Border originalBorder;

			@Override
			public void focusLost(FocusEvent event) 
			{
				valueDecimal.setBorder(originalBorder);
				hb.setOpaque(false);
				hb.setBackground(null);
				if (valueDecimal.hasFocus()) valueDecimal.setText(""+format.format(RegisterDecimal.this.conversion*RegisterDecimal.this.getValue()+RegisterDecimal.this.offset));
			}

			@Override
			public void focusGained(FocusEvent event) 
			{
				// The field's current border is saved here so that focusLost can put it back after
				// the raised etched border is removed.
				originalBorder = valueDecimal.getBorder();
				valueDecimal.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
				hb.setOpaque(true);
				hb.setBackground(Color.gray.brighter());
			}
		});
	}

	@Override
	public void setValue(int value)
	{
		valueHex.setText(toHex(value));
		// The field is skipped while it has focus so that a periodic update does not overwrite
		// what the user is typing. With conversion 0.5, offset 10 and value 40, the field shows
		// "30".
		if (!valueDecimal.hasFocus()) valueDecimal.setText(""+format.format(conversion*value+offset));
	}
	
	@Override
	public int getValue()
	{
		// Base-16 parsing of the four-digit masked text means a negative value set earlier reads
		// back as its unsigned 16-bit form, so -1 is stored as "FFFF" and returned as 65535.
		return Integer.parseInt(valueHex.getText(), 16);
	}

	@Override
	public void actionPerformed(ActionEvent event) 
	{
		// Inverse of the display conversion used in setValue()
		String next = toHex((int)Math.round((Double.parseDouble(valueDecimal.getText())-offset)/conversion));
		// With conversion 0.5 and offset 10, typing 35 gives (35-10)/0.5 = 50, which is "0032".
		// The listener fires only when this text differs from the current label, so re-entering
		// the same number sends nothing. Text that is not a number makes parseDouble throw before
		// the label changes.
		if (!next.equals(valueHex.getText()))
		{
			valueHex.setText(next);
			listener.actionPerformed(event);
		}
	}

	/**
	 * -disable/enable valueDecimal
	 */
	public void setEnabled(boolean enabled)
	{
		valueDecimal.setEnabled(enabled);
	}
}
