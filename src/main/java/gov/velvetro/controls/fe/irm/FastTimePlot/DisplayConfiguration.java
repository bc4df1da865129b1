/*
 * Builds a three-tab panel (Plot, Display, Scales) that mirrors the main frame's current settings.
 * Combo boxes are filled from the items of menus on the frame's menu bar, found by position, with
 * the currently selected item preselected. Color fields copy the plot's colors, and each row of
 * the Scales tab shows a device's initial and final scale. One GridBagConstraints field is shared
 * by every panel builder, and each row is closed by switching gridwidth from RELATIVE to
 * REMAINDER. The Apply listeners pass the chosen combo indices back to
 * ftpFrame.menuItem_stateChanged.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
* DisplayConfiguration is a derived class of JPanel. It shows the plot,
* display and device scale settings on separate tabs.
*/

public class DisplayConfiguration extends JPanel implements FTPConstants
{

    private static final long serialVersionUID=1;
    JFrame frame;
    FTPFrame ftpFrame;
    JLabel label;
	/**
	 * Shared by all three panel builders, so any setting made in one carries over into the next.
	 * That is why each builder sets gridwidth before its first add; GridBagLayout copies the
	 * constraints at each add, so later changes don't move components already placed.
	 */
	GridBagConstraints c=new GridBagConstraints();

    public DisplayConfiguration(FTPFrame ftpFrame)
    {
        this.ftpFrame=ftpFrame;
        init();
    }

    void init()
    {
		// Set once here and still in effect for every panel, so each component stretches to fill
		// its grid cell.
		c.fill=c.BOTH;
		JPanel p1=plotValues();
		JPanel p2=displayParameters();
		JPanel p3=deviceScales();
        label=new JLabel(
            "Click the \"Show it!\" button to bring up the selected dialog.",
            JLabel.CENTER);

        // Gives 20 pixels of padding on the top, left and right and 5 on the bottom; the same
        // border object is reused on all three tabs.
        Border paddingBorder=BorderFactory.createEmptyBorder(20,20,5,20);
        p1.setBorder(paddingBorder);
        p2.setBorder(paddingBorder);
        p3.setBorder(paddingBorder);

        JTabbedPane tabbedPane=new JTabbedPane();
        tabbedPane.addTab("Plot",null,p1, "Plot Configuration");
        tabbedPane.addTab("Display",null,p2, "Display Parameters");
        tabbedPane.addTab("Scales",null,p3, "Devices");

        setLayout(new BorderLayout());
        add(tabbedPane,BorderLayout.CENTER);
    }

	JPanel plotValues()
	{
		final JPanel p;
		p=new JPanel(new GridBagLayout());
		c.gridwidth=GridBagConstraints.RELATIVE;
		JLabel label=new JLabel("Plot Type = ");
		p.add(label,c);
		// Menus are looked up by position, so each combo box is filled from whatever menu sits at
		// the PLOTTYPE, RATE or XAXIS index of the bar.
		JMenuBar menuBar=ftpFrame.getJMenuBar();
		JMenu plotMenu=menuBar.getMenu(PLOTTYPE);
		c.gridwidth=GridBagConstraints.REMAINDER;
		final JComboBox plotBox=getComboBox(plotMenu,plotMenu.getItemCount());
		p.add(plotBox,c);

		c.gridwidth=GridBagConstraints.RELATIVE;
		label=new JLabel("Rate");
		p.add(label,c);
		JMenu rateMenu=menuBar.getMenu(RATE);
		c.gridwidth=GridBagConstraints.REMAINDER;
		final JComboBox rateBox=getComboBox(rateMenu,rateMenu.getItemCount());
		p.add(rateBox,c);

		c.gridwidth=GridBagConstraints.RELATIVE;
		label=new JLabel("X-Axis");
		p.add(label,c);
		JMenu xaxisMenu=menuBar.getMenu(XAXIS);
		System.out.println("menu = "+xaxisMenu+" n = "+XAXIS);
		c.gridwidth=GridBagConstraints.REMAINDER;
		final JComboBox xaxisBox=getComboBox(xaxisMenu,xaxisMenu.getItemCount());
		p.add(xaxisBox,c);

		c.gridwidth=GridBagConstraints.RELATIVE;
		label=new JLabel("Background Color");
		p.add(label,c);
		// The field holds no text; its background acts as a swatch of the plot's current color.
		Color background=ftpFrame.gridPanel.plot.getBackground();
		JTextField bg=new JTextField();
		bg.setBackground(background);
		c.gridwidth=GridBagConstraints.REMAINDER;
		p.add(bg,c);

		c.gridwidth=GridBagConstraints.RELATIVE;
		label=new JLabel("Grid Color");
		p.add(label,c);
		Color gridColor=ftpFrame.gridPanel.plot.getForeground();
		JTextField gc=new JTextField();
		gc.setBackground(gridColor);
		c.gridwidth=GridBagConstraints.REMAINDER;
		p.add(gc,c);

		c.gridwidth=GridBagConstraints.RELATIVE;
		label=new JLabel("User Name");
		p.add(label,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		p.add(new JTextField(ftpFrame.userName),c);

		JButton apply=new JButton("Apply");
		// Selections are read when the button is clicked, not when the panel is built, and are
		// applied in the order plot type, rate, x-axis.
		apply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				System.out.println("plotBox = "+plotBox.getSelectedIndex());
				ftpFrame.menuItem_stateChanged(PLOTTYPE,plotBox.getSelectedIndex());
				System.out.println("rateBox = "+rateBox.getSelectedIndex());
				ftpFrame.menuItem_stateChanged(RATE,rateBox.getSelectedIndex());
				System.out.println("xaxisBox = "+xaxisBox.getSelectedIndex());
				ftpFrame.menuItem_stateChanged(XAXIS,xaxisBox.getSelectedIndex());
			}
		});
		apply.setEnabled(false);
		p.add(apply,c);
		return p;
	}

	JPanel displayParameters()
	{
		final JPanel p;
		p=new JPanel(new GridBagLayout());
		c.gridwidth=GridBagConstraints.RELATIVE;
		JLabel label=new JLabel("Plot Option");
		p.add(label);
		JMenuBar menuBar=ftpFrame.getJMenuBar();
		JMenu dispMenu=menuBar.getMenu(DISPLAY);
		c.gridwidth=GridBagConstraints.REMAINDER;
		// Only the first four menu items become choices, so a selected item beyond index 3 leaves
		// the box showing index 0.
		final JComboBox displayBox=getComboBox(dispMenu,4);
		p.add(displayBox,c);
		c.gridwidth=GridBagConstraints.RELATIVE;
		label=new JLabel("Trace Width");
		p.add(label,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		// The leading space is kept in the field's text, so the text read back on Apply starts
		// with a space.
		final JTextField widthField=new JTextField(" "+GridPanel.strokeWidth);
		p.add(widthField,c);

		JButton apply=new JButton("Apply");
		apply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				System.out.println("display = "+displayBox.getSelectedIndex());
				ftpFrame.menuItem_stateChanged(DISPLAY,displayBox.getSelectedIndex());
				System.out.println(widthField.getText());
			}
		});
		apply.setEnabled(false);
		p.add(apply,c);
		return p;
	}

	JPanel deviceScales()
	{
		final JPanel p;
		p=new JPanel(new GridBagLayout());
		c.gridwidth=GridBagConstraints.RELATIVE;
		JLabel label=new JLabel("Device");
		p.add(label,c);
		label=new JLabel("Initial");
		p.add(label,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		label=new JLabel("Final");
		p.add(label,c);

		c.gridwidth=GridBagConstraints.RELATIVE;
		JTextField tf;
		String device,tmp;
		String[]fields;
		// Always shows two decimals, for example 3.14159 becomes "3.14" and 0.5 becomes "0.50".
		DecimalFormat f=new DecimalFormat("####0.00");
		for(int i=0;i<ftpFrame.colors.length;i++)
		{
			device=ftpFrame.deviceTextField[i].getText();
			tmp=ftpFrame.deviceTextField[i].getName();
			// Empty device fields produce no row, but the loop index i still selects the scales,
			// so each row's scales belong to its device.
			if(device.length()>0)
			{
				// The label joins the part of the field's name after the first '-' with the first
				// word of the device text; a name "x-4" with text "DEV volts" gives "4 DEV".
				fields=tmp.split("-");
				label=new JLabel(fields[1]+" "+device.split(" ")[0]);
				label.setAlignmentX(label.LEFT_ALIGNMENT);
				p.add(label,c);
				tf=new JTextField(" "+f.format(ftpFrame.plotAdapter.getInitScale(i)));
				tf.setAlignmentX(tf.RIGHT_ALIGNMENT);
				p.add(tf,c);
				c.gridwidth=GridBagConstraints.REMAINDER;
				tf=new JTextField(" "+f.format(ftpFrame.plotAdapter.getFinalScale(i)));
				tf.setAlignmentX(tf.RIGHT_ALIGNMENT);
				p.add(tf,c);
				// Reset so that the next device's label and initial value don't end the row.
				c.gridwidth=GridBagConstraints.RELATIVE;
			}
		}
		// REMAINDER puts the Apply button on a row of its own.
		c.gridwidth=GridBagConstraints.REMAINDER;
		JButton apply=new JButton("Apply");
		apply.setEnabled(false);
		p.add(apply,c);
		return p;
	}

	/**
	 * Builds an array of the first n menu items' texts. Entries whose getItem returns null, such
	 * as separators, stay null. The last selected item found becomes the selection, and it stays 0
	 * if none is selected; for example, with "Point" and a selected "Line", index 1 is chosen.
	 */
	JComboBox getComboBox(JMenu menu,int n)
	{
		String names[]=new String[n];
		int selected=0;

		for(int i=0;i<n;i++)
		{
			JMenuItem mi=menu.getItem(i);
			if(mi!=null)
			{
				names[i]=menu.getItem(i).getText();
				if(menu.getItem(i).isSelected())
					selected=i;
			}
		}

		JComboBox comboBox=new JComboBox(names);
		comboBox.setSelectedIndex(selected);
		return(comboBox);
	}
}
