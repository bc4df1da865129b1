package gov.velvetro.controls.applications.pbardtoasem806;

import java.awt.Font;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This class is used to animate data from the <code>Sem806LoggedData</code> class
 * on the 806-SEM display.
 */
public final class Sem806DisplayLoggedData extends Thread {

	private static final long serialVersionUID = 1L;

	/**
	 * This boolean <code>classBugs</code> is used to turn on/off debugging for this class.
	 */
	private static boolean classBugs = false;

	/** This class communicates with the <code>Sem806</code> class. */
	private Sem806 sem806 = null;

	/** This class gets its data from the <code>Sem806LoggedData</code> class. */
	private Sem806LoggedData sem806LoggedData = null;
	
	/** used to format double value. */
	private DecimalFormat nf = new DecimalFormat("00.00", new DecimalFormatSymbols(Locale.US));
	{
		DecimalFormatSymbols nfSymbols = nf.getDecimalFormatSymbols();
		nfSymbols.setInfinity("Infinity");
		nf.setDecimalFormatSymbols(nfSymbols);
	}

	/** small time delay so that human eye can see the animation. */
	private long animationDelay;
	
	/** The first <code>int</code> index in the loop. */
	private int loopIndexStartValue;
	
	/**
	 * The index of the logged data point currently being displayed.
	 */
	private int i;

	/**
	 * Constructor for <code>Sem806DisplayLoggedData</code> class.
	 * 
	 * @param sem806 This class communicates with the <code>Sem806</code> class.
	 * @param sem806LoggedData This class gets its data from the <code>Sem806LoggedData</code> class.
	 * @param animationDelay small time delay so that human eye can see the animation.
	 * @param i The index of the first logged data point to display.
	 */
	public Sem806DisplayLoggedData(Sem806 sem806, Sem806LoggedData sem806LoggedData,
								   long animationDelay, int i) {
	
		this.sem806 = sem806;
		this.sem806LoggedData = sem806LoggedData;
		this.animationDelay = animationDelay;
		this.loopIndexStartValue = i;
		
	} // end of constructor
	
	/**
	 * method <code>run</code> animates the data coming from the 
	 * <code>Sem806LoggedData</code> class.
	 */
	public void run() {

		// Each entry is sent both to the status display and as a published message.
		Sem806.displaySomeStatus("Time: "+sem806.timeStamper()+" Sem806DisplayLoggedData.run()");
		Sem806.publishMessage("Time: "+sem806.timeStamper()+" Sem806DisplayLoggedData.run()");
		if(classBugs) System.out.println("Time: "+sem806.timeStamper()+
										 " Sem806DisplayLoggedData.run()");
		
		// These controls are disabled so no new fetch, slider move or second animation can start
		// while points are shown. Only a normal end of the loop turns them back on.
		Sem806.getDataButton.setEnabled(false);
		Sem806.timeSlider.setEnabled(false);
		Sem806.animateButton.setEnabled(false);

		// The animation starts at the index given to the constructor.
		i = loopIndexStartValue;

		// i is the column index into every logged array, and d_806haCount bounds all of them. The
		// other arrays must have at least that many columns. If the start index is already at or
		// past the count, the body never runs and the controls are re-enabled at once.
		while(i < (sem806LoggedData.d_806haCount)) {

			try {
				// The pause comes before each point, so even the first point appears only after
				// one delay. An interrupt only cuts the current pause short; the loop keeps going.
				Thread.sleep(animationDelay);
			}
			catch(Exception e) {}

			// The slider is moved to this point before its values are shown.
			sem806.updateSliderPosition(i);

		   	// A NaN sample is shown as the literal text "NaN". Both branches set the same font, so
		   	// every field looks the same whatever its value.
		   	boolean s = Double.isNaN(sem806LoggedData.d_806ha[0][i]);     
           	if(!s) {
		    	if(classBugs) System.out.println("Horizontal area = "
												 +nf.format(sem806LoggedData.d_806ha[0][i]));
        		// The round trip through Double strips the padding that the "00.00" pattern adds.
        		// For example, 3.14159 formats as "03.14", and Double turns that back into "3.14".
        		// Likewise 2.5 becomes "02.50" and then "2.5". Rounding to two places still
        		// happens in the format step.
        		sem806.horizontalAreaTextFieldNew.setText((new Double(nf.format(sem806LoggedData.d_806ha[0][i]))).toString());
				sem806.horizontalAreaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
            }

            if(s) {
				if(classBugs) System.out.println("Horizontal area = NaN");
        		sem806.horizontalAreaTextFieldNew.setText("NaN");
				sem806.horizontalAreaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
            }

			s = Double.isNaN(sem806LoggedData.d_806va[0][i]);
            if(!s) {
    			if(classBugs) System.out.println("Vertical area = "
												 +nf.format(sem806LoggedData.d_806va[0][i]));
        		sem806.verticalAreaTextFieldNew.setText((new Double(nf.format(sem806LoggedData.d_806va[0][i]))).toString());
				sem806.verticalAreaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
			}

            if(s) {
				if(classBugs) System.out.println("Vertical area = NaN");
        		sem806.verticalAreaTextFieldNew.setText("NaN");
				sem806.verticalAreaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
            }

			s = Double.isNaN(sem806LoggedData.d_806hs[0][i]);
            if(!s) {
    			if(classBugs) System.out.println("Horizontal sigma = "
												 +nf.format(sem806LoggedData.d_806hs[0][i]));
        		sem806.horizontalSigmaTextFieldNew.setText((new Double(nf.format(sem806LoggedData.d_806hs[0][i]))).toString());
				sem806.horizontalSigmaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
            }

            if(s) {
				if(classBugs) System.out.println("Horizontal sigma = NaN");
        		sem806.horizontalSigmaTextFieldNew.setText("NaN");
				sem806.horizontalSigmaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
           	}

			s = Double.isNaN(sem806LoggedData.d_806vs[0][i]);
            if(!s) {
    			if(classBugs) System.out.println("Vertical sigma = "
												 +nf.format(sem806LoggedData.d_806vs[0][i]));
        		sem806.verticalSigmaTextFieldNew.setText((new Double(nf.format(sem806LoggedData.d_806vs[0][i]))).toString());
				sem806.verticalSigmaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
            }

            if(s) {
				if(classBugs) System.out.println("Vertical sigma = NaN");
        		sem806.verticalSigmaTextFieldNew.setText("NaN");
				sem806.verticalSigmaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
			}

			s = Double.isNaN(sem806LoggedData.d_806hm[0][i]);
            if(!s) {
    			if(classBugs) System.out.println("Horizontal mean = "
												 +nf.format(sem806LoggedData.d_806hm[0][i]));
        		sem806.horizontalMeanTextField.setText((new Double(nf.format(sem806LoggedData.d_806hm[0][i]))).toString());
				sem806.horizontalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
				// Only a non-NaN mean is copied into sem806ReadingDeviceValues. A NaN leaves slot
				// 4 holding the last good value.
				sem806.sem806ReadingDeviceValues[4] = sem806LoggedData.d_806hm[0][i];
	        }

            if(s) {
				if(classBugs) System.out.println("Horizontal mean = NaN");
        		sem806.horizontalMeanTextField.setText("NaN");
				sem806.horizontalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
			}

			s = Double.isNaN(sem806LoggedData.d_806vm[0][i]);
            if(!s) {
    			if(classBugs) System.out.println("Vertical mean = "
												 +nf.format(sem806LoggedData.d_806vm[0][i]));
        		sem806.verticalMeanTextField.setText((new Double(nf.format(sem806LoggedData.d_806vm[0][i]))).toString());
				sem806.verticalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
				// As with slot 4, a NaN vertical mean leaves slot 5 holding the previous value.
				sem806.sem806ReadingDeviceValues[5] = sem806LoggedData.d_806vm[0][i];
			}

            if(s) {
				if(classBugs) System.out.println("Vertical mean = NaN");
        		sem806.verticalMeanTextField.setText("NaN");
				sem806.verticalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
            }

			s = Double.isNaN(sem806LoggedData.d_806ha2[0][i]);
			if (!s) {
            	if(classBugs) System.out.println("Horizontal area calculated = "
												 +nf.format(sem806LoggedData.d_806ha2[0][i]));
        		sem806.horizontalAreaTextFieldOld.setText((new Double(nf.format(sem806LoggedData.d_806ha2[0][i]))).toString());
				sem806.horizontalAreaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
			}

        	if(s) {
            	if(classBugs) System.out.println("Horizontal area calculated = NaN");
        		sem806.horizontalAreaTextFieldOld.setText("NaN");
				sem806.horizontalAreaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
        	}

			s = Double.isNaN(sem806LoggedData.d_806va2[0][i]);
        	if (!s) {
            	if(classBugs) System.out.println("Vertical area = calculated "
												 +nf.format(sem806LoggedData.d_806va2[0][i]));
        		sem806.verticalAreaTextFieldOld.setText((new Double(nf.format(sem806LoggedData.d_806va2[0][i]))).toString());
				sem806.verticalAreaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
        	}
            	
        	if(s) {
            	if(classBugs) System.out.println("Vertical area calculated = NaN");
        		sem806.verticalAreaTextFieldOld.setText("NaN");
				sem806.verticalAreaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
        	}

			s = Double.isNaN(sem806LoggedData.d_806hs2[0][i]);
           	if(!s) {
		    	if(classBugs) System.out.println("Horizontal sigma calculated = "
												 +nf.format(sem806LoggedData.d_806hs2[0][i]));
        		sem806.horizontalSigmaTextFieldOld.setText((new Double(nf.format(sem806LoggedData.d_806hs2[0][i]))).toString());
	 			sem806.horizontalSigmaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
           	}

            if(s) {
				if(classBugs) System.out.println("Horizontal sigma calculated = NaN");
        		sem806.horizontalSigmaTextFieldOld.setText("NaN");
				sem806.horizontalSigmaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
           	}

			s = Double.isNaN(sem806LoggedData.d_806vs2[0][i]);
            if(!s) {
			   	if(classBugs) System.out.println("Vertical sigma calculated = "
												 +nf.format(sem806LoggedData.d_806vs2[0][i]));
        		sem806.verticalSigmaTextFieldOld.setText((new Double(nf.format(sem806LoggedData.d_806vs2[0][i]))).toString());
           		sem806.verticalSigmaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
            }

            if(s) {
				if(classBugs) System.out.println("Vertical sigma calculated = NaN");
        		sem806.verticalSigmaTextFieldOld.setText("NaN");
				sem806.verticalSigmaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
			}

			// Fresh arrays are built for every point. Each holds one value per wire, 30 per plane,
			// taken from rows 0 to 29 of column i.
			double [] horizontalWireDataToPlot = new double[30];
			double [] verticalWireDataToPlot = new double[30];

			for(int j=0; j < 30; j++) {
					horizontalWireDataToPlot[j] = sem806LoggedData.d_806hwa[j][i];
					verticalWireDataToPlot[j] = sem806LoggedData.d_806vwa[j][i];
			} // end of for loop

		    // standard plot
		    if(sem806.getPlotType() == 2) {
				sem806.sem806HorizontalStandardPlot.setHorizontalSemDataset(horizontalWireDataToPlot, i);
				// The dataset is set before the Gaussian is calculated for the same wire values.
				sem806.sem806HorizontalStandardPlot.calculateGaussian(horizontalWireDataToPlot);
				sem806.sem806VerticalStandardPlot.setVerticalSemDataset(verticalWireDataToPlot, i);
				sem806.sem806VerticalStandardPlot.calculateGaussian(verticalWireDataToPlot);
		    }

		    // mountain plot
		    if(sem806.getPlotType() == 3) {
				sem806.sem806HorizontalMountainPlot.addHorizontalSemDataset(horizontalWireDataToPlot, i);
				sem806.sem806VerticalMountainPlot.addVerticalSemDataset(verticalWireDataToPlot, i);
		    }

		    // 3D mountain plot
		    if(sem806.getPlotType() == 4) {
				sem806.sem806HorizontalMountain3DPlot.addHorizontalSemDataset(horizontalWireDataToPlot, i);
				sem806.sem806VerticalMountain3DPlot.addVerticalSemDataset(verticalWireDataToPlot, i);
			}

		    // getForLoopIndex returns this field to callers while the animation advances it.
		    i++;

		} // end of while loop

		Sem806.getDataButton.setEnabled(true);
       	Sem806.timeSlider.setEnabled(true);
       	// After the run the slider goes to position 1, not back to the starting index.
       	sem806.updateSliderPosition(1);
		Sem806.animateButton.setEnabled(true);

	} // end of method run()

	/**
	 * method <code>getForLoopIndex</code> returns the index of the current
	 * spot in the loop.
	 * 
	 * @return <code>int</code> index of the current spot in the loop.
	 */
	public int getForLoopIndex() {
		
		Sem806.displaySomeStatus("Time: "+sem806.timeStamper()+
							" Sem806DisplayLoggedData.getForLoopIndex() method called");
		Sem806.publishMessage("Time: "+sem806.timeStamper()+
							" Sem806DisplayLoggedData.getForLoopIndex() method called");
		if(classBugs) System.out.println("Time: "+sem806.timeStamper()+
							" Sem806DisplayLoggedData.getForLoopIndex() method called");
		return i;
		
	} // end of method getForLoopIndex()
	
	/**
	 * method <code>setAnimationDelay</code> is used to set the time delay, so that 
	 * the normal human eye can see the animation.
	 * 
	 * @param animationDelay The time delay that is used to animate the screen.
	 */
	public void setAnimationDelay(long animationDelay) {
		
		Sem806.displaySomeStatus("Time: "+sem806.timeStamper()+
								" Sem806DisplayLoggedData.setAnimationDelay() method called");
		Sem806.publishMessage("Time: "+sem806.timeStamper()+
								" Sem806DisplayLoggedData.setAnimationDelay() method called");
		if(classBugs) System.out.println("Time: "+sem806.timeStamper()+
								" Sem806DisplayLoggedData.setAnimationDelay() method called");
		// The loop reads the delay on every pass, so a new value applies from the next pause.
		this.animationDelay = animationDelay;
		
	} // end of method setAnimationDelay(long animationDelay)
	
	/**
	 * method <code>setClassBugs</code> turns on/off debugging output.
	 * 
	 * @param onOff true iff you wish to see debugging on the command line.
	 */
	public static void setClassBugs(boolean onOff) {
		
		classBugs = onOff;
		
	} // end of method setClassBugs(boolean onOff)
	
    /**
     * method <code>toString</code> gets information about the this class 
     * (<code>Sem806DisplayLoggedData</code>).
     * 
     *  @return A string that has information about this class, this can be 
     *          printed on the command line.
     */
    public String toString() {
		
		// Thread overrides toString, and this puts back the Object-style class name and hash form.
		return getClass().getName()+'@'+Integer.toHexString(hashCode());
		
   } // end of method toString()

} // end of class Sem806DisplayLoggedData
