package gov.velvetro.controls.applications.pbartargetsem;

import java.awt.Font;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import javax.swing.SwingUtilities;

/**
 * This class shows the logged values for one point in time, selected by an array index. Scalar
 * devices are read from row 0. Wire profiles are read from rows 0 to 29.
 */
public final class PbarTargetSemDisplayLoggedDataSlider {

	private static final long serialVersionUID = 1L;

	/**
	 * Flag to print all class debug statements. Default = off (false).
	 */

	private static boolean classBugs = false;

	/** Pointer to main application */

	private PbarTargetSem pbarTargetSem = null;

	/** Pointer to logged data input */

	private PbarTargetSemLoggedData pbarTargetSemLoggedData = null;
	
	/**
	 * Text field number formatter.
	 */

	private DecimalFormat nf = new DecimalFormat("00.00", new DecimalFormatSymbols(Locale.ROOT));
	{
		DecimalFormatSymbols nfSymbols = nf.getDecimalFormatSymbols();
		nfSymbols.setInfinity("Infinity");
		nf.setDecimalFormatSymbols(nfSymbols);
	}
	
	/**
	 * The array index of the logged data point (point in time) to display.
	 */
	
	private int loopIndexValue;  

	
	/** Pointer to the thread to update displays. */
	private UpdateDisplay updateDisplay = null;
	

	/**
	 * Constructor.
	 * 
	 * @param pbarTargetSem   Class point to application.
	 * @param pbarTargetSemLoggedData: Logged data input pointer. 
	 */
	public PbarTargetSemDisplayLoggedDataSlider(PbarTargetSem pbarTargetSem, PbarTargetSemLoggedData pbarTargetSemLoggedData) {					

		// Only references are kept. run() dereferences both without a null check, so they must be
		// non-null before updateDisplay is called.
		this.pbarTargetSem     			  = pbarTargetSem;     
		this.pbarTargetSemLoggedData      = pbarTargetSemLoggedData;	
		
	}

	/**
	 * Updates all displays, plots and histograms.
	 * 
	 * @param indexValue is the array index associated with a particular batch of logged data arrays
	 * (one for each wire) for a particular point in time. 
	 */
	
	public void updateDisplay(int indexValue) {
		
		// The status line and the message are sent from the caller's thread on every call, before
		// the update is queued.
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() 
		+ " PbarTargetSemDisplayLoggedDataSlider.updateDisplay()");

		PbarTargetSem.publishMessage("Time: " + PbarTargetSem.timeStamper() 
		+ " PbarTargetSemDisplayLoggedDataSlider.updateDisplay()");


		if(classBugs) {
			System.out.println("Time: " + PbarTargetSem.timeStamper() 
					+ " PbarTargetSemDisplayLoggedDataSlider.updateDisplay()");
		}
		
		/**
		 *  Set the array index
		 */
		this.loopIndexValue = indexValue;

		/**
		 * Queue the display update on the Swing event thread.
		 */

		updateDisplay = new UpdateDisplay();
		// Each call queues a new update on the Swing event thread, so updates reach the widgets in
		// order. The update copies loopIndexValue when it is created, so the index must be set
		// before it is constructed, and a later call does not change the index it shows.
		SwingUtilities.invokeLater(updateDisplay);
		
	   }  // End updateDisplay

	/**
	 * Update the display thread.
	 */

	private class UpdateDisplay implements Runnable {

		/** The array index captured for this update. */
		private final int loopIndexValue;

		/**
		 * Constructor. 
		 */
		public UpdateDisplay() {			
			this.loopIndexValue = PbarTargetSemDisplayLoggedDataSlider.this.loopIndexValue;
		}


		/**
		 * 
		 * Main thread run. Update all the Panel data in the log data.
		 */

		public void run() {

			if(classBugs) {
				System.out.println("Time: " + PbarTargetSem.timeStamper() 
						+ " PbarTargetDataDisplayLoggedDataSlider.run()");
			}
				

			/*******************************************************/

			/** 
			 * Parameters: [0]  Horizontal area
			 */

			/**
			 *  Horizontal area TEXT fields
			 */

			boolean status = Double.isNaN(pbarTargetSemLoggedData.d_tsmha[0][loopIndexValue]);

			// Both branches test the same unchanged status, so exactly one of them runs.
			if(!status) {
				if(classBugs) {
					System.out.println("Horizontal area = " 
							+ nf.format(pbarTargetSemLoggedData.d_tsmha[0][loopIndexValue]));
				}

				// The value is rounded to two decimals and then re-parsed, which drops the leading
				// zero the "00.00" pattern adds. For example, 3.14159 becomes "03.14", then 3.14,
				// shown as "3.14", and 5.0 becomes "05.00", shown as "5.0". Values of 100 or more
				// keep all their integer digits, so 123.456 shows as "123.46".
				pbarTargetSem.horizontalAreaTextField.setText(new Double(nf.format
						(pbarTargetSemLoggedData.d_tsmha[0][loopIndexValue])).toString());
				pbarTargetSem.horizontalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			if(status) {
				if(classBugs) {
					System.out.println("Horizontal area = NaN");
				}
				
				pbarTargetSem.horizontalAreaTextField.setText("NaN");
				pbarTargetSem.horizontalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			/*******************************************************/

			/**
			 *  Vertical area TEXT fields
			 */

			status = Double.isNaN(pbarTargetSemLoggedData.d_tsmva[0][loopIndexValue]);


			if(!status) {
				if(classBugs) {
					System.out.println("Vertical area = "
							+ nf.format(pbarTargetSemLoggedData.d_tsmva[0][loopIndexValue]));
				}

				pbarTargetSem.verticalAreaTextField.setText(new Double(nf.format
						(pbarTargetSemLoggedData.d_tsmva[0][loopIndexValue])).toString());
				pbarTargetSem.verticalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			if(status) {
				if(classBugs) {
					System.out.println("Vertical area = NaN");
				}
				
				pbarTargetSem.verticalAreaTextField.setText("NaN");
				pbarTargetSem.verticalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			/******************************************************/

			/**
			 *  Horizontal sigma TEXT fields
			 */

			status = Double.isNaN(pbarTargetSemLoggedData.d_tsmhs[0][loopIndexValue]);

			if(!status) {
				if(classBugs) {
					System.out.println("Horizontal sigma = " 
							+ nf.format(pbarTargetSemLoggedData.d_tsmhs[0][loopIndexValue]));
				}

				pbarTargetSem.horizontalSigmaTextField.setText(new Double(nf.format
						(pbarTargetSemLoggedData.d_tsmhs[0][loopIndexValue])).toString());
				pbarTargetSem.horizontalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			if(status) {
				if(classBugs) {
					System.out.println("Horizontal sigma = NaN");
				}
				
				pbarTargetSem.horizontalSigmaTextField.setText("NaN");
				pbarTargetSem.horizontalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			/******************************************************/

			/**
			 *  Vertical sigma TEXT fields
			 */

			try {
				// Any exception while reading this value, such as a missing row or an index out of
				// range, is shown as NaN instead of ending the update.
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmvs[0][loopIndexValue]);
			} catch (Exception e) {
					status = true;
			}


			if(!status) {
				if(classBugs) {
					System.out.println("Vertical sigma = " 
							+ nf.format(pbarTargetSemLoggedData.d_tsmvs[0][loopIndexValue]));
				}

				pbarTargetSem.verticalSigmaTextField.setText(new Double(nf.format
						(pbarTargetSemLoggedData.d_tsmvs[0][loopIndexValue])).toString());
				pbarTargetSem.verticalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			if(status) {
				if(classBugs) {
					System.out.println("Vertical sigma = NaN");
				}
				
				pbarTargetSem.verticalSigmaTextField.setText("NaN");
				pbarTargetSem.verticalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			/*******************************************************/

			/**
			 *  Horizontal mean TEXT fields
			 */

			status = Double.isNaN(pbarTargetSemLoggedData.d_tsmhm[0][loopIndexValue]);

			if(!status) {
				if(classBugs) {
					System.out.println("Horizontal mean = " 
							+ nf.format(pbarTargetSemLoggedData.d_tsmhm[0][loopIndexValue]));
				}

				pbarTargetSem.horizontalMeanTextField.setText(new Double(nf.format
						(pbarTargetSemLoggedData.d_tsmhm[0][loopIndexValue])).toString());
				pbarTargetSem.horizontalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
				
				// Slot 4 is written only for a non-NaN value. When the value is NaN, the previous
				// entry is left in place.
				PbarTargetSem.pbarTargetSemDeviceValues[4] = pbarTargetSemLoggedData.d_tsmhm[0][loopIndexValue];
			}

			if(status) {
				if(classBugs) {
					System.out.println("Horizontal mean = NaN");
				}
				
				pbarTargetSem.horizontalMeanTextField.setText("NaN");
				pbarTargetSem.horizontalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			/*************************************************************************/

			/**
			 *  Vertical mean TEXT fields
			 */

			status = Double.isNaN(pbarTargetSemLoggedData.d_tsmvm[0][loopIndexValue]);

			if(!status) {

				if(classBugs) {
					System.out.println("Vertical mean = " 
							+ nf.format(pbarTargetSemLoggedData.d_tsmvm[0][loopIndexValue]));
				}

				pbarTargetSem.verticalMeanTextField.setText(new Double(nf.format
						(pbarTargetSemLoggedData.d_tsmvm[0][loopIndexValue])).toString());
				pbarTargetSem.verticalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
				
				// Slot 5 is written only for a non-NaN value. When the value is NaN, the previous
				// entry is left in place.
				PbarTargetSem.pbarTargetSemDeviceValues[5] = pbarTargetSemLoggedData.d_tsmvm[0][loopIndexValue];
			}

			if(status) {
				if(classBugs) {
					System.out.println("Vertical mean = NaN");
				}
				
				pbarTargetSem.verticalMeanTextField.setText("NaN");
				pbarTargetSem.verticalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			/*************************************************************************/

			/**
			 *  Horizontal SEM location TEXT fields
			 */
		
			try {
				status = Double.isNaN(pbarTargetSemLoggedData.d_trsmx[0][loopIndexValue]);
			}catch (Exception e) {
					status = true;
			}

			if(!status) {
				
				if(classBugs) {
					System.out.println("Horizontal sem location = " 
							+ nf.format(pbarTargetSemLoggedData.d_trsmx[0][loopIndexValue]));
				}

				pbarTargetSem.horizontalSemLocationTextField.setText(new Double(nf.format
						(pbarTargetSemLoggedData.d_trsmx[0][loopIndexValue])).toString());

				pbarTargetSem.horizontalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}
			
			if(status) {
				if(classBugs) {
					System.out.println("Horizontal sem location = NaN");
				}

				pbarTargetSem.horizontalSemLocationTextField.setText("NaN");
				pbarTargetSem.horizontalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			/*************************************************************************/

			/**
			 *  Vertical SEM location TEXT fields
			 */
			
			try {
				status = Double.isNaN(pbarTargetSemLoggedData.d_trsmy[0][loopIndexValue]);
			} catch (Exception e) {
					status = true;
			}
		

			if(!status) {
				
				if(!status) {
				if(classBugs) {
					System.out.println("Vertical sem location = " 
							+ nf.format(pbarTargetSemLoggedData.d_trsmy[0][loopIndexValue]));
				}

				pbarTargetSem.verticalSemLocationTextField.setText(new Double(nf.format
						(pbarTargetSemLoggedData.d_trsmy[0][loopIndexValue])).toString());
				pbarTargetSem.verticalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
				}
			}
			
			if(status) {
				if(classBugs) {
					System.out.println("Vertical sem location = NaN");
				}

				pbarTargetSem.verticalSemLocationTextField.setText("NaN");
				pbarTargetSem.verticalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			/*************************************************************************/

			/**
			 *  D:TSMWDW
			 */

			try {
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmwdw[0][loopIndexValue]);
			} catch (Exception e) {
				status = true;
			}

			if(!status) {
				if(classBugs) {
					System.out.println("D:TSMWDW = " 
				+ nf.format(pbarTargetSemLoggedData.d_tsmwdw[0][loopIndexValue]));
				}

				// This field shows the full Double text without the two-decimal rounding and with
				// three leading spaces. The NaN branch below uses two spaces.
				pbarTargetSem.d_tsmwdwTextField.setText
				("   " + new Double(pbarTargetSemLoggedData.d_tsmwdw[0][loopIndexValue]).toString());

				// The field keeps its current size, and only the family and style are replaced.
				// This differs from the area, sigma, mean and location fields, which are always
				// set to 50 points.
				Font font = pbarTargetSem.d_tsmwdwTextField.getFont();
				int size = font.getSize();	

				pbarTargetSem.d_tsmwdwTextField.setFont(new Font("SansSerif", Font.BOLD, size));
			}

			if(status) {
				if(classBugs) {
					System.out.println("D:TSMWDW = NaN");
				}

				pbarTargetSem.d_tsmwdwTextField.setText("  NaN");
				Font font = pbarTargetSem.d_tsmwdwTextField.getFont();
				int size = font.getSize();	
				pbarTargetSem.d_tsmwdwTextField.setFont(new Font("SansSerif", Font.BOLD, size));
			}

			/**************************************************************************/

			/**
			 *  D:TSMTHR
			 */

			try {
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmthr[0][loopIndexValue]);
			} catch (Exception e) {
				status = true;
			}


			if(!status) {
				
				if(classBugs) {
					System.out.println("D:TSMTHR = " 
							+ nf.format(pbarTargetSemLoggedData.d_tsmthr[0][loopIndexValue]));
				}

				pbarTargetSem.d_tsmthrTextField.setText("   "
						+ new Double(pbarTargetSemLoggedData.d_tsmthr[0][loopIndexValue]).toString());
				Font font = pbarTargetSem.d_tsmthrTextField.getFont();
				int size = font.getSize();	
				pbarTargetSem.d_tsmthrTextField.setFont(new Font("SansSerif", Font.BOLD, size));
			}

			if(status) {
				if(classBugs) {
					System.out.println("D:TSMTHR = NaN");
				}
				
				pbarTargetSem.d_tsmthrTextField.setText("  NaN");
				Font font = pbarTargetSem.d_tsmthrTextField.getFont();
				int size = font.getSize();	
				pbarTargetSem.d_tsmthrTextField.setFont(new Font("SansSerif", Font.BOLD, size));
			}				
		

			// There is one entry per wire, 30 in each plane, taken from column loopIndexValue of
			// rows 0 to 29. These reads have no try/catch, so an exception here ends run() after
			// the text fields are set but before any plot is updated.
			double[] horizontalWireDataToPlot = new double[30]; 
			double[] verticalWireDataToPlot = new double[30]; 
			
			/**
			 * Now loop over all wire data points and 
			 * build the arrays of data to plot
			 * 
			 * This can be cleaned up a great deal but at the expense of being reasonably transparent
			 */
			

				for (int i=0; i<30; i++) {

					/**
					 * Build array to sum all the data points into a single histogram or profile plot.
					 */

					horizontalWireDataToPlot[i] = pbarTargetSemLoggedData.d_tsmhwa[i][loopIndexValue];	
					verticalWireDataToPlot[i] = pbarTargetSemLoggedData.d_tsmvwa[i][loopIndexValue];
	
				}	
				

			/**
			 * If plot type = Horizontal/Vertical  Profile Plot 
			 */

			if(pbarTargetSem.getPlotType() == 2) {
				
				/** Horizontal SEM data */
										
				pbarTargetSem.pbarTargetSemHorizontalStandardPlot.setHorizontalSemDataset(horizontalWireDataToPlot, loopIndexValue);

				// Only plot types 2, 3 and 4 use the wire arrays. For any other type, only the
				// text fields change.
				pbarTargetSem.pbarTargetSemHorizontalStandardPlot.calculateGaussian(horizontalWireDataToPlot);

				try {
					// If the location cannot be read, a stack trace is printed and the vertical
					// plot is still updated.
					pbarTargetSem.pbarTargetSemHorizontalStandardPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmx[0][loopIndexValue]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				/**
				 * Vertical SEM data 
				 */

				pbarTargetSem.pbarTargetSemVerticalStandardPlot.setVerticalSemDataset(verticalWireDataToPlot, loopIndexValue);
														
				pbarTargetSem.pbarTargetSemVerticalStandardPlot.calculateGaussian(verticalWireDataToPlot);
				
				try {
					pbarTargetSem.pbarTargetSemVerticalStandardPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmy[0][loopIndexValue]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			/**
			 * If horizontal/vertical Mountain Range Plot included 
			 */
			
			if(pbarTargetSem.getPlotType() == 3) {

				/** 
				 * Build the horizontal SEM data 
				 */
				
				pbarTargetSem.pbarTargetSemHorizontalMountainPlot.addHorizontalSemDataset(horizontalWireDataToPlot, loopIndexValue);			
				
				try {
					// Mountain plots use add rather than set. Each call passes one time slice
					// along with its index.
					pbarTargetSem.pbarTargetSemHorizontalMountainPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmx[0][loopIndexValue]);
				} catch (Exception e) {
					e.printStackTrace();
				}				
				
				/** 
				 * Build the vertical SEM data. 
				 */
				
				pbarTargetSem.pbarTargetSemVerticalMountainPlot.addVerticalSemDataset(verticalWireDataToPlot, loopIndexValue);
				
				try {
					pbarTargetSem.pbarTargetSemVerticalMountainPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmy[0][loopIndexValue]);
				} catch (Exception e) {
					e.printStackTrace();
				}							
							
			}		
			
		/**
		 * If horizontal/vertical Mountain 3D Range Plot included 
		 */
		
		if(pbarTargetSem.getPlotType() == 4) {

			/** 
			 * Build the horizontal SEM data 
			 */
			
			pbarTargetSem.pbarTargetSemHorizontalMountain3DPlot.addHorizontalSemDataset(horizontalWireDataToPlot, loopIndexValue);
			
			try {
				pbarTargetSem.pbarTargetSemHorizontalMountain3DPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmx[0][loopIndexValue]);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
			/** 
			 * Build the vertical SEM data. 
			 */
			
			pbarTargetSem.pbarTargetSemVerticalMountain3DPlot.addVerticalSemDataset(verticalWireDataToPlot, loopIndexValue);

			try {
				pbarTargetSem.pbarTargetSemVerticalMountain3DPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmy[0][loopIndexValue]);
			} catch (Exception e) {
				e.printStackTrace();
			}			
						
			
		}

		} // End run()

	}    //  End UpdateDisplay class

	

	/**
	 * Set debug flag inside class.
	 * 
	 * @param onOff
	 *            (true/false).
	 */
	public static void setClassBugs(boolean onOff) {
		// The flag is static, so it switches debug output on or off for every instance.
		classBugs = onOff;
	}



	/**
	 * Convert class to a string containing the class name and hash code.
	 * 
	 * @return string containing class name and hash code.
	 */
	public String toString() {
		// The result has the same form as the default Object.toString().
		return this.getClass().getName() + '@' + Integer.toHexString(hashCode());
	} // End toString


}
