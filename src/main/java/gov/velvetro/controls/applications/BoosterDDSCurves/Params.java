/*
 * Builds and shows a standalone window holding a 16-row, 6-column grid: one header row in magenta
 * (the Update header in red) and 15 rows, each with a device name, a description, a setting and a
 * reading shown in hex, a unit and an empty text field. Every setting, reading, tooltip and unit
 * comes from Math.random, so each new window shows different numbers. Nothing is read back from
 * the text fields in this class. The constructor does all the work and ends by making the window
 * visible.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;

public class Params extends JFrame
  {
	private static final long serialVersionUID = 2L;
	
    /**
     * Serves as both the minimum size and the starting size; pack later resizes the frame to the
     * grid's preferred size.
     */
    private static final Dimension minSize = new Dimension(680,580);
  
	private static String[] units = {"Volts", "MHz", "us", "ms", "pts"};
	
	public Params()
	  {

      // Set minimum size of the window.
      this.setMinimumSize(minSize);
      this.setSize(minSize);
	  
	  final JPanel   panel = new JPanel(new SpringLayout());
	
	  JLabel		 label;
	  JLabel		 deviceLabel;
	  JLabel		 descriptionLabel;
	  JLabel		 settingLabel;
	  JLabel		 readingLabel;
	  JLabel		 unitsLabel;
	  JTextField     textField;
	  int   		 random;
	  String  		 val;
	  
	  // These are the 15 data rows only; the grid layout call after the loop passes rows+1 to
	  // count the header row.
	  final int rows = 15;
	  final int columns = 6;
	  
	  //Lay out the labels in a panel.
	  
		label = new JLabel("Device");
		label.setFont(new Font("Monospaced", Font.PLAIN, 16));
		label.setBackground(Color.BLACK);
		label.setForeground(Color.MAGENTA);
		panel.add(label);

		label = new JLabel("Description");
		label.setFont(new Font("Monospaced", Font.PLAIN, 16));
		label.setBackground(Color.BLACK);
		label.setForeground(Color.MAGENTA);
		panel.add(label);		
		
		label = new JLabel("Setting");
		label.setFont(new Font("Monospaced", Font.PLAIN, 16));
		label.setBackground(Color.BLACK);
		label.setForeground(Color.MAGENTA);
		panel.add(label);
		
		label = new JLabel("Reading");
		label.setFont(new Font("Monospaced", Font.PLAIN, 16));
		label.setBackground(Color.BLACK);
		label.setForeground(Color.MAGENTA);
		panel.add(label);
		
		label = new JLabel("Units");
		label.setFont(new Font("Monospaced", Font.PLAIN, 16));
		label.setBackground(Color.BLACK);
		label.setForeground(Color.MAGENTA);
		panel.add(label);
		
		label = new JLabel("Update");
		label.setFont(new Font("Monospaced", Font.PLAIN, 16));
		label.setBackground(Color.BLACK);
		label.setForeground(Color.RED);
		panel.add(label);
		
		for (int i = 0; i < rows; i++)
		  {
			deviceLabel = new JLabel(String.format("device[%2d]:",i));
			deviceLabel.setFont(new Font("Monospaced", Font.PLAIN, 14));
			deviceLabel.setBackground(Color.BLACK);
			deviceLabel.setForeground(Color.CYAN);
			
			descriptionLabel = new JLabel(String.format("Short description for device[%2d]:",i));
			descriptionLabel.setFont(new Font("Monospaced", Font.PLAIN, 14));
			descriptionLabel.setBackground(Color.BLACK);
			descriptionLabel.setForeground(Color.WHITE);
			
			// The value falls in 0..65535, so it always fits four hex digits. %4H prints upper
			// case and pads with spaces, so 255 prints as "0x  FF".
			random = 0 + (int)(Math.random() * 65536);
			settingLabel = new JLabel(String.format("0x%4H",random));
			settingLabel.setFont(new Font("Monospaced", Font.PLAIN, 14));
			// The raw value is divided by a fresh random number in [0,1), so the tooltip number is
			// never smaller than the value shown in hex.
			settingLabel.setToolTipText(String.format("%2.4f",(double)random / Math.random()));
			settingLabel.setBackground(Color.BLACK);
			settingLabel.setForeground(Color.YELLOW);
			settingLabel.setSize(32,12);
			
			random = 0 + (int)(Math.random() * 65536);
			readingLabel = new JLabel(String.format("0x%4H",random));
			readingLabel.setFont(new Font("Monospaced", Font.PLAIN, 14));
			readingLabel.setToolTipText(String.format("%2.4f", (double)random / Math.random()));
			readingLabel.setBackground(Color.BLACK);
			readingLabel.setForeground(Color.GREEN);
			settingLabel.setSize(32,12);
			
			// The unit index drawn here runs from 0 to 3.
			random = 0 + (int)(Math.random() * 4);
			val = units[random];
			
			unitsLabel = new JLabel(val);
			unitsLabel.setFont(new Font("Monospaced", Font.PLAIN, 14));
			unitsLabel.setBackground(Color.BLACK);
			unitsLabel.setForeground(Color.WHITE);
			
			textField = new JTextField();
			
			panel.add(deviceLabel);
			panel.add(descriptionLabel);
			panel.add(settingLabel);
			panel.add(readingLabel);
			panel.add(unitsLabel);
			// Each row adds exactly six components in column order. The total is 6 headers plus 15
			// times 6, or 96, which matches the 16 by 6 grid that the compact-grid call lays out.
			panel.add(textField);
			
			panel.setBackground(Color.BLACK);
		  }
		
		//Lay out the panel.
		SpringUtilities.makeCompactGrid(panel, rows+1, columns, // rows, cols
		        						3, 3, // initX, initY
		        						6, 13); // xPad, yPad
		
		add(panel);
        
		pack();

	    setLocationRelativeTo(null);
        setTitle("DDS Params");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Constructing a Params opens the window. Closing it disposes only this frame.
        setVisible(true);
	  }
  }
