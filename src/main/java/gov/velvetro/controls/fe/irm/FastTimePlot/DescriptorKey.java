package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
*
* DescriptorKey is a derived class of JFrame which displays the
* device name, description and units for the device in the column description.
* It also provides a means to show the latest reading of the device.
*/
public class DescriptorKey extends JFrame implements FTPConstants
{

	private static final long serialVersionUID=1;
	FTPFrame ftpFrame;
	Vector<String>names,descriptors,units;
	JTextField[]readingFields;

	/**
	* DescriptorKey class constructor.
	* @param frame FTPFrame, the parent frame.
	* @param names Vector containing the device names.
	* @param descriptors Vector of device descriptions.
	* @param units Vector with device units.
	*/
	public DescriptorKey(FTPFrame frame, Vector<String>names,
		Vector<String>descriptors,Vector<String>units)
	{

		ftpFrame=frame;
		this.names=names;
		this.descriptors=descriptors;
		this.units=units;
		// readingFields has one slot per name; descriptors, units and the frame's drawColors are
		// indexed by the same i, so each must hold at least names.size() entries.
		readingFields=new JTextField[names.size()];

		init();
	}

	void init()
	{
		// While the key is locked the window has no title bar. Swing rejects setUndecorated once a
		// frame is displayable, so this must run before pack().
		if(!ftpFrame.unlockKey)
		this.setUndecorated(true);

		JPanel p=new JPanel(new GridBagLayout());
		// each row holds the name, the descriptor, the reading and the units.

		p.setBorder(new BevelBorder(BevelBorder.RAISED));
		GridBagConstraints c=new GridBagConstraints();
		JTextField t;

		// With gridy left RELATIVE, setting gridx back to 0 places each device on a new row below
		// the last.
		for(int i=0;i<names.size();i++)
		{
			c.weightx=2.0;
			c.gridx=0;
			// The device name is drawn in its trace color so the key matches the plot.
			t=setField(" "+names.get(i),ftpFrame.gridPanel.drawColors[i],7);
			p.add(t,c);
			c.gridx=1;
			c.weightx=3.0;
			t=setField(descriptors.get(i),Color.white,14);
			p.add(t,c);
			c.gridx=2;
			c.weightx=1.0;
			// Reading fields are kept in readingFields so the latest reading can be written into
			// them after construction.
			readingFields[i]=new JTextField(4);
			readingFields[i].setBorder(null);
			readingFields[i].setBackground(Color.black);
			readingFields[i].setForeground(Color.green);
			readingFields[i].setHorizontalAlignment(JTextField.RIGHT);
			p.add(readingFields[i],c);
			c.gridx=3;
			c.weightx=1.0;
			t=setField(units.get(i),Color.white,3);
			p.add(t,c);
		}

		// The button label shows the action a click will take, based on the current lock state.
		String text="Unlock Key";
		if(ftpFrame.unlockKey)
			text="Lock Key";
		JButton getKey=new JButton(text);
		getKey.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				ftpFrame.unlockKey();
			}
		});
		c.gridx=1;
		c.weightx=2.0;
		p.add(getKey,c);
		this.getContentPane().add(p);

		this.setResizable(false);
		pack();
	}

	/**
	* Method used to create a JTextField with a look more in
	* line with this application.
	* @param t String, text of the field.
	* @param c Color, foreground color.
	* @param columns int, number of columns.
	* @return JTextField, the new text field.
	*/
	JTextField setField(String t,Color c,int columns)
	{
		JTextField tf=new JTextField(columns);
		tf.setText(t);
		tf.setBackground(Color.black);
		tf.setForeground(c);
		tf.setBorder(null);
		tf.setEditable(false);
		// Style 1 is Font.BOLD.
		tf.setFont(new Font("CourierNew",1,12));
		tf.setAlignmentX(tf.RIGHT_ALIGNMENT);
		return tf;
	}
}
