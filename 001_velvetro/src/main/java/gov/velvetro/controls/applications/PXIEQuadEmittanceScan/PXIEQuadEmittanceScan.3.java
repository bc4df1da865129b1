package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Application frame for the quad emittance scan. It shows a fit parameter dialog and writes quad
 * scan and scraper scan data to CSV files.
 */
public class PXIEQuadEmittanceScan extends JControlsFrame implements DbServer.Constants
{
	static public final Color darkGreen = new Color(0,100,0);
	
	// JFrame is accessed statically so that JDialogs may have access to parent locations on screen
	public static JFrame jFrame = null;
	
	ApplicationMessageWindow messageWindow;
	
	SimpleDateFormat timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");
    NumberFormat nf;
	
	ArrayList<DataFit> dataFits;
	
	final DaqClient daqClient;
	ReadingJob scanDeviceReadingJob;
	ReadingJob scanDeviceBasicStatusJob;
	
	ReadingJob measurementReadingJob;

	SettingJob scanDeviceSettingJob;

	
	/**
	 * The scan currently held by the frame. The write methods check it to refuse writing while a
	 * scan runs.
	 */
	DoScanQuad doScanActive = null;

	File lastDir = null;
	
	/**
	 * Default names for the save dialogs. Each is replaced by the last name the user saved under.
	 */
	String fileName = "quadBeamSizeScan.csv";
	String fileNameScraperScanData = "quadScanScraperScanData.csv";

	// This class updates the fit parameter vector when the user enters a new value
	class BeamSizeFitParameterValueListener implements PropertyChangeListener
	{
		FitParameter param;
		ArrayList<FitParameter> params;
		DataFit fit;
		
		/**
		 * The param given must be an element of params, so the change is seen when the whole list
		 * is passed to the fit.
		 */
		BeamSizeFitParameterValueListener(
				FitParameter param,
				ArrayList<FitParameter> params,
				DataFit fit)
		{
			this.param = param;
			this.params = params;
			this.fit = fit;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			if (!( e.getSource() instanceof JFormattedTextField))
				return;

			JFormattedTextField source = (JFormattedTextField)e.getSource();
			// The committed value is expected to be a Number. The field is built with the shared
			// number format.
			param.value = ((Number)(source.getValue())).doubleValue();
			
			// Re-set the committed value in the field
			source.setValue(source.getValue());
			
			// The whole parameter list is handed back to the fit, not just the changed parameter,
			// so every parameter is reapplied.
			fit.setInputParameters(params);
		}
	}

	// This class updates the fit parameter vector freeze state
	class BeamSizeFitParameterFreezeListener implements ActionListener
	{
		FitParameter param;
		ArrayList<FitParameter> params;
		DataFit fit;
		
		BeamSizeFitParameterFreezeListener(
				FitParameter param,
				ArrayList<FitParameter> params,
				DataFit fit)
		{
			this.param = param;
			this.params = params;
			this.fit = fit;
			
			// Building the listener already pushes the current parameters to the fit, once for
			// each checkbox created.
			fit.setInputParameters(params);
		}
	
		public void actionPerformed(ActionEvent e)
		{
			if (!(e.getSource() instanceof JCheckBox))
				return;
			
			JCheckBox source = (JCheckBox)(e.getSource());
			// Only the freeze flag changes here. The parameter value is left as it is.
			param.freeze = source.isSelected();
			
			fit.setInputParameters(params);
		}
	}

	/**
	 * Reading and setting jobs are disposed before the DAQ client they belong to. Any exception
	 * from the client's dispose is swallowed so that writeDB and the superclass close still run.
	 */
	protected void safeClose()
	{
		if (scanDeviceReadingJob != null)
		{
			scanDeviceReadingJob.dispose();
		}
		
		if (scanDeviceBasicStatusJob != null)
		{
			scanDeviceBasicStatusJob.dispose();
		}
		
		if (scanDeviceSettingJob != null)
		{
			scanDeviceSettingJob.dispose();
		}
		
		if (measurementReadingJob != null)
		{
			measurementReadingJob.dispose();	
		}

		try
		{
			daqClient.dispose();
		} catch (Exception e) {}

		writeDB(1, "Last Exit", false);
		
		System.out.println("PIP2IT Quad Emittance Scan safe close");
		
		super.safeClose();
	}
 
	/**
	 * Returns 0 on an SQL error or an unknown name, after reporting it in the message window.
	 * Callers must treat 0 as "no device".
	 */
	public int nameToDi(String name)
    {
		// Leading and trailing blanks are stripped before the lookup, so " Q1 " and "Q1" find the
		// same row. A null name throws here.
		String trimmedName      = new String(name).trim();
		CachedResultSet queryRS = null;
        try
        {
			queryRS = DbServer.getDbServer	 ("adbs").
								executeQuery("SELECT di FROM accdb.device WHERE name = "+
											  DbServer.PQLQuote(trimmedName));
		}catch( SQLException sqle )
        {
            sqle.printStackTrace();
			String message = "SQL error on name to di conversion ";
			messageWindow.severe(message,Color.red);
			message = "   " + sqle.getMessage();
			messageWindow.severe(message,Color.red);
			return 0;	// always error
        }
		if (queryRS.size() < 1)
		{
			String message = trimmedName +" is a Bad device";
			messageWindow.severe(message,Color.red);
			return 0;	// always error
		}
		// If several rows match, only the first row's di is returned.
		queryRS.first();
		return (queryRS.getInt(1));				
    }

	// Create the fit parameter dialog box
	// This handles any number of fit classes
	void createFitParamDialog()
	{
		// The dialog is modal, so the call at the end of this method blocks until OK is pressed or
		// the dialog is closed.
		JDialog fitParamDialog = new JDialog(jFrame,"Fit Parameters",true);
		fitParamDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		fitParamDialog.setSize(new Dimension(400,650));
		fitParamDialog.setBackground(Color.white);
		fitParamDialog.getContentPane().setLayout(new BorderLayout());

		JPanel mainFitPanel = new JPanel();
		TitledBorder border = javax.swing.BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Fit Parameters",
				TitledBorder.CENTER, TitledBorder.TOP);
		java.awt.Font font = new java.awt.Font("Dialog", Font.PLAIN,12);
		border.setTitleFont(font.deriveFont(Font.BOLD,
				(float) ((float)font.getSize() + 4.0)));
		mainFitPanel.setBorder(border);  
	    GridBagLayout mainGridBagLayout = new GridBagLayout();
	    mainFitPanel.setLayout(mainGridBagLayout);
	    GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.insets = new Insets(0,10,0,10);
      
	   	fitParamDialog.getContentPane().add(mainFitPanel,BorderLayout.CENTER);
	   	
		// Track item Y position for fit type panels
		int fitTypePanelY = 0;
		
		for (int dataFitI = 0; dataFitI < dataFits.size(); dataFitI++)
		{
		    DataFit dataFit = dataFits.get(dataFitI);
		    ArrayList<FitParameter>  inputParams = dataFit.getInputParameters();

		    // Create a Subpanel for each fit type
		    JPanel typeFitPanel = new JPanel();

		    // Use the Grid Bag Layout Manager
		    GridBagLayout typeFitGridBagLayout = new GridBagLayout();
		    typeFitPanel.setLayout(typeFitGridBagLayout);
		    GridBagConstraints typeFitGridBagConstraints = new GridBagConstraints();
		    typeFitGridBagConstraints.insets = new Insets(0,10,0,10);
		    // All fit pameters are created with the same anchor value
		    typeFitGridBagConstraints.anchor = GridBagConstraints.EAST;
		    
		    // SetTitle of Fit Type Panel
		    String labelText = dataFit.getFitTypeDescription();
		    typeFitPanel.setBorder
		    (BorderFactory.createTitledBorder
		   	 (BorderFactory.createLineBorder(Color.blue),labelText,
		   	 TitledBorder.CENTER, TitledBorder.TOP));
		    
		    // Add Fit Type Panel to the main fit panel
		    gridBagConstraints.gridx = 0;
		    // Each fit type gets its own row in the main panel, in the order of dataFits.
		    gridBagConstraints.gridy = fitTypePanelY;
		    gridBagConstraints.gridwidth = 1;
		    mainGridBagLayout.setConstraints(typeFitPanel, gridBagConstraints);
		    mainFitPanel.add(typeFitPanel);
		    
		    // Next Fit Type Panel Y
		    fitTypePanelY++;
		    
		    // Create a Subpanel for each fit Parameter
			for (int fitParamI = 0; fitParamI < inputParams.size(); fitParamI++)
			{
			    FitParameter fitParam = (inputParams.get(fitParamI));
			
				JPanel fitParamPanel = new JPanel();
				
				labelText = new String(fitParam.label);
				// The unit is shown in parentheses only when it is non-empty. For example label
				// "Sigma" with unit "mm" gives "Sigma (mm):". The unit must not be null.
				if (fitParam.unit.length() > 0) labelText = labelText+" ("+ new String(fitParam.unit)+")";
				labelText = labelText+":";
				JLabel label = new JLabel(labelText);
				JFormattedTextField valueField = new JFormattedTextField(nf);
				valueField.setColumns(6);
				valueField.setValue(new Double(fitParam.value));
				label.setLabelFor(valueField);
				// The listener fires only for the "value" property, which changes when an edit is
				// committed.
				valueField.addPropertyChangeListener("value",
			    		new BeamSizeFitParameterValueListener(fitParam,inputParams,dataFit));
				// On focus loss, text that the number format cannot parse is reverted. The value
				// listener therefore only sees parsed numbers.
				valueField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
				fitParamPanel.add(label);
				fitParamPanel.add(valueField);
				
			    // Add Fit Param Panel to the Fit Type Panel
				typeFitGridBagConstraints.gridx = 0;
				// Each parameter takes its own row in the fit type panel. The value field sits in
				// column 0 and the freeze checkbox in column 1 of the same row.
				typeFitGridBagConstraints.gridy = fitParamI;
				typeFitGridBagConstraints.gridwidth = 1;
				typeFitGridBagLayout.setConstraints(fitParamPanel, typeFitGridBagConstraints);
				typeFitPanel.add(fitParamPanel);
				
				// A parameter gets a freeze checkbox only when it is both fitable and freezeable.
				// Others can only have their value edited.
				if (fitParam.fitable && fitParam.freezeable)
				{
					// Now add the "Freeze checkbox" to each fitable and freezeable parameter
					JCheckBox freezeCheckBox = new JCheckBox("Freeze");
					freezeCheckBox.setSelected(fitParam.freeze);
					freezeCheckBox.addActionListener
						(new BeamSizeFitParameterFreezeListener(fitParam,inputParams,dataFit));
					typeFitGridBagConstraints.gridx = 1;
					typeFitGridBagConstraints.gridy = fitParamI;
					typeFitGridBagConstraints.gridwidth = 1;
					typeFitGridBagLayout.setConstraints(freezeCheckBox, typeFitGridBagConstraints);
					typeFitPanel.add(freezeCheckBox);
				}
			}// end for fitParam
		} // end for dataFits 
	    
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{	public void actionPerformed(ActionEvent e)
			{
				fitParamDialog.setVisible(false);			
				fitParamDialog.dispose();
			}
		});
		WhiteJPanel okPanel = new WhiteJPanel();
		okPanel.add(okButton);
		fitParamDialog.getContentPane().add(okPanel,BorderLayout.SOUTH);
	    fitParamDialog.setLocationRelativeTo(jFrame);
		fitParamDialog.setVisible(true);
	}// end createFitParamDialog()
	
	public void writeCsvFile(DoScanQuad doScanQuad)
	{
		if (doScanQuad == null)
		{
			messageWindow.severe("Nothing to Write",Color.red);
			return;
		}
		
		// Test for a quad Scan being done
		if (doScanActive != null)
		{
			if (doScanActive.getScanning())
			{
				messageWindow.severe("Cannot write data while doing a Scan",Color.red);
				return;	
			}
		}	
			
		JFileChooser saveFileChooser = new JFileChooser(lastDir);
		
		saveFileChooser.setSelectedFile(new File(lastDir,fileName));
								
		int returnVal = saveFileChooser.showSaveDialog(jFrame);
		if (returnVal != JFileChooser.APPROVE_OPTION)	
		{
			if (messageWindow != null) messageWindow.info("Nothing Saved",darkGreen);
			return;
		}
		// open the .csv File for writing
		File saveFile = saveFileChooser.getSelectedFile();
		
		// A directory picked in the chooser is rejected rather than written into.
		if (saveFile.isDirectory())
		{
			if (messageWindow != null) messageWindow.info("No File Selected",Color.red);
			return;
		}

		// An existing file is never overwritten. The user has to choose a new name.
		if (saveFile.isFile())
		{
			if (messageWindow != null) messageWindow.info("File already exists",Color.red);
			return;
		}
		
		// The directory and file name are remembered only after the checks pass, so the next save
		// dialog opens there with that name.
		lastDir = saveFile.getParentFile();
		fileName = saveFile.getName();
		
		FileWriter outFile = null;
		String outBuffer = null; 
		
		try
		{
			outFile = new FileWriter(saveFile);
		} catch (IOException ioe ) // whoops, file has a problem
		{
			outBuffer = "File Open error ";
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			outBuffer = "   "+ioe.getMessage();
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			return;
		}
		
		ArrayList<QuadScanDataPoint> quadScanData = doScanQuad.getQuadScanData();
		String quadDevice = doScanQuad.getQuadDevice();
		
		// Write the header line
		StringBuffer outLine = new StringBuffer();
		
		outLine.append(quadDevice+"(S),");
		outLine.append(quadDevice+"(R) Timestamp,");
		outLine.append(quadDevice+"(R),");
		outLine.append("Beam Size,");
		// Every field is appended with a trailing comma, so the last comma is turned into the line
		// end. For example "Q(S),Q(R) Timestamp,Q(R),Beam Size," ends with "Beam Size\n".
		outLine.setCharAt((outLine.length()-1),'\n'); 

		try
		{
			outFile.write(outLine.toString());
		} catch (IOException ioe ) // whoops, file has a problem
		{
			outBuffer = "File Write error ";
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			outBuffer = "   "+ioe.getMessage();
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			// On a write failure the file is closed and left on disk with whatever lines were
			// already written.
			try
			{
				outFile.close();
			} catch (IOException ioe2) {}
			return;
		} // catch
		
		// write all data points
		for (int i = 0; i < quadScanData.size(); i++)
		{
			QuadScanDataPoint dataPoint = quadScanData.get(i);
			outLine = new StringBuffer();
			
			// Quad Set Point
			outLine.append(Double.toString(dataPoint.quadSet)+",");
						
			// Quad Read Point
			// Read Time Stamp
			Date readDate = new Date(dataPoint.quadReadTimeStamp); 
			outLine.append(timeStampFormat.format(readDate)+",");
            // Read
			outLine.append(Double.toString(dataPoint.quadRead)+",");
			
			// Beam Size
			outLine.append(Double.toString(dataPoint.beamSize)+",");

			outLine.setCharAt((outLine.length()-1),'\n'); 

			try
			{
				outFile.write(outLine.toString());
			} catch (IOException ioe ) // whoops, file has a problem
			{
				outBuffer = "File Write error ";
				if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
				outBuffer = "   "+ioe.getMessage();
				if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
				try
				{
					outFile.close();
				} catch (IOException ioe2) {}
				return;
			} // catch

		} // loop over data points
	// If close fails, the method returns without any message, and no success message is shown.
	try
	{
		outFile.close();
	} catch (IOException ioe ) // whoops, file has a problem
	{
		return;
	}
	outBuffer = fileName + " successfully written to "
							+ lastDir;
	if (messageWindow != null) messageWindow.info(outBuffer,darkGreen);
	return;
	}// end writeCsvFile(DoScanQuad doScanQuad)
	
	public void writeScraperScanData(DoScanQuad doScanQuad)
	{
		if (doScanQuad == null)
		{
			messageWindow.severe("Nothing to Write",Color.red);
			return;
		}
		
		// Test for a quad Scan being done
		if (doScanActive != null)
		{
			if (doScanActive.getScanning())
			{
				messageWindow.severe("Cannot write data while doing a Scan",Color.red);
				return;	
			}
		}	
			
		JFileChooser saveFileChooser = new JFileChooser(lastDir);
		
		saveFileChooser.setSelectedFile(new File(lastDir,fileNameScraperScanData));
								
		int returnVal = saveFileChooser.showSaveDialog(jFrame);
		if (returnVal != JFileChooser.APPROVE_OPTION)	
		{
			if (messageWindow != null) messageWindow.info("Nothing Saved",darkGreen);
			return;
		}
		// open the .csv File for writing
		File saveFile = saveFileChooser.getSelectedFile();
		
		if (saveFile.isDirectory())
		{
			if (messageWindow != null) messageWindow.info("No File Selected",Color.red);
			return;
		}

		if (saveFile.isFile())
		{
			if (messageWindow != null) messageWindow.info("File already exists",Color.red);
			return;
		}
		
		lastDir = saveFile.getParentFile();
		fileNameScraperScanData = saveFile.getName();
		
		FileWriter outFile = null;
		String outBuffer = null; 
		
		try
		{
			outFile = new FileWriter(saveFile);
		} catch (IOException ioe ) // whoops, file has a problem
		{
			outBuffer = "File Open error ";
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			outBuffer = "   "+ioe.getMessage();
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			return;
		}
		
		String scraperDevice = doScanQuad.getScraperDevice();
		String quadDevice = doScanQuad.getQuadDevice();
		
		String[] measurementDevices = doScanQuad.getMeasurementDevices();
		boolean[] measurementDeviceFlags = doScanQuad.getMeasurementDeviceFlags();

		// Write data for each measurement device at each quad setting
		
		
		ArrayList <ArrayList <ScraperScanDataPoint>> quadScanScraperScanData = 
				doScanQuad.getQuadScanScraperScanData();
		
		for (int i = 0; i < quadScanScraperScanData.size(); i++)
		{
			// Scraper scans are separated by two blank lines. No blank lines come before the first
			// block or after the last.
			if (i != 0)
			{
				// add two empty lines prior to all but the first scraper Scan
				for (int k = 0; k < 2; k++)
				{	
					try
					{
						outFile.write("\n");
					} catch (IOException ioe ) // whoops, file has a problem
					{
						outBuffer = "File Write error ";
						if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
						outBuffer = "   "+ioe.getMessage();
						if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
						try
						{
							outFile.close();
						} catch (IOException ioe2) {}
						return;
					} // catch
				} // loop over 2 empty lines
			}// if not first element of scraper Scan
				
			// Write the header line for each scraper Scans
			StringBuffer outLine = new StringBuffer();
        	
			outLine.append(quadDevice+"(S),");
			outLine.append(quadDevice+"(R) Timestamp,");
			outLine.append(quadDevice+"(R),");
			outLine.append(scraperDevice+"(S),");
			outLine.append(scraperDevice+"(R) Timestamp,");
			outLine.append(scraperDevice+"(R),"); 

        	// Only flagged devices get a header column. The two arrays are indexed together and
        	// must be the same length.
        	for (int k = 0; k < measurementDevices.length; k++)
        	{
        		if (measurementDeviceFlags[k])
        		{
        			outLine.append(measurementDevices[k]+",");
        		}
        			
        	}
			
        	// The six fixed scraper and quad columns always leave a trailing comma, so this
        	// replacement is valid even when no measurement device is flagged.
        	outLine.setCharAt((outLine.length()-1),'\n'); 
        	try
			{
				outFile.write(outLine.toString());
			} catch (IOException ioe ) // whoops, file has a problem
			{
				outBuffer = "File Write error ";
				if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
				outBuffer = "   "+ioe.getMessage();
				if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
				try
				{
					outFile.close();
				} catch (IOException ioe2) {}
				return;
			} // catch
			
			// Write all Data Points for this Quad Setting
			ArrayList <ScraperScanDataPoint> scraperScanDataPoints = 
							quadScanScraperScanData.get(i);
			
			for (int k = 0; k < scraperScanDataPoints.size(); k++)
			{
					ScraperScanDataPoint dataPoint = scraperScanDataPoints.get(k);
					outLine = new StringBuffer();
					
					// Quad Set Point
					outLine.append(Double.toString(dataPoint.quadSet)+",");
								
					// Quad Read Point
					// Read Time Stamp
					Date readDate = new Date(dataPoint.quadReadTimeStamp); 
					outLine.append(timeStampFormat.format(readDate)+",");
	                // Read
					outLine.append(Double.toString(dataPoint.quadRead)+",");
					
					// Scraper Position Set Point
					outLine.append(Double.toString(dataPoint.scraperSet)+",");
					
					// Scraper Position Read Point
					// Read Time Stamp
					Date readDate2 = new Date(dataPoint.scraperReadTimeStamp); 
					outLine.append(timeStampFormat.format(readDate2)+",");
	                // Read
					outLine.append(Double.toString(dataPoint.scraperRead)+",");
					
					// write measurement data for each checked measurement device
		           	for (int j = 0; j < measurementDevices.length; j++)
		        	{
		           		// Each flagged device adds two fields, its timestamp and then its value.
		           		// The measurement arrays are indexed by device position, not by how many
		           		// devices are flagged.
		           		if (measurementDeviceFlags[j])
		           		{
			        		Date measurementDate = new Date(dataPoint.measurementTimeStamp[j]); 
			        		outLine.append(timeStampFormat.format(measurementDate)+",");
							outLine.append(Double.toString(dataPoint.measurement[j])+",");	
		           		}
		        	}
					
					outLine.setCharAt((outLine.length()-1),'\n'); 
					// write the line
					try
					{
						outFile.write(outLine.toString());
					} catch (IOException ioe ) // whoops, file has a problem
					{
						outBuffer = "File Write error ";
						if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
						outBuffer = "   "+ioe.getMessage();
						if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
						try
						{
							outFile.close();
						} catch (IOException ioe2) {}
						return;
					} // catch
			} // loop over scraper Scan data points at this quad Setting

		} // loop over the scraper Scans at different quad settings

		try
		{
			outFile.close();
		} catch (IOException ioe ) // whoops, file has a problem
		{
			return;
		}
		outBuffer = fileNameScraperScanData + " successfully written to "
								+ lastDir;
		if (messageWindow != null) messageWindow.info(outBuffer,darkGreen);
		return;
	}// end writeScraperScanData(DoScanQuad doScanQuad)
	
}
