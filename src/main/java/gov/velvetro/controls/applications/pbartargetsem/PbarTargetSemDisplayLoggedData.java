/*
 * Replays logged target sem records as an animation on a background thread. run() walks record
 * indices from a given start up to d_tsmhaCount, sleeping before each record, then moves the
 * slider, writes the scalar values into the text fields of the shared PbarTargetSem instance and
 * feeds the 30 wire readings to whichever plot type is selected. Values that are NaN or cannot be
 * read show as "NaN". The get-data button, slider and animate button are disabled for the whole
 * loop and enabled again when it ends. getForLoopIndex() exposes the current index and
 * setAnimationDelay() changes the delay that run() reads before each sleep.
 */
package gov.velvetro.controls.applications.pbartargetsem;

import java.awt.Font;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Extends Thread so that start() runs the replay loop off the caller's thread; a Thread can be
 * started only once, so each instance replays a single pass from loopIndexStartValue.
 */
public final class PbarTargetSemDisplayLoggedData
extends Thread
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every instance; when true, status lines and each displayed value
	 * are also printed to standard output.
	 */
	private static boolean classBugs = false; // Use this switch and setClassBugs(true or false) to turn on/off 
	// bug statements at the class level.  
	private PbarTargetSem pbarTargetSem = null;
	private PbarTargetSemLoggedData pbarTargetSemLoggedData = null;
	/**
	 * Pads to at least two integer digits and rounds to two decimals, e.g. 3.14159 becomes
	 * "03.14"; Locale.ROOT keeps '.' as the separator so the text can be parsed back with the
	 * Double string constructor.
	 */
	private DecimalFormat nf = new DecimalFormat("00.00", new DecimalFormatSymbols(Locale.ROOT));
	{
		// Replaces the default infinity symbol with the word "Infinity", which the Double string
		// constructor accepts, so an infinite value can be displayed instead of failing to parse.
		DecimalFormatSymbols nfSymbols = nf.getDecimalFormatSymbols();
		nfSymbols.setInfinity("Infinity");
		nf.setDecimalFormatSymbols(nfSymbols);
	}
	/**
	 * Milliseconds passed to Thread.sleep before each record; replaced by setAnimationDelay.
	 */
	private long animationDelay;
	private int  loopIndexStartValue;
	/**
	 * A field rather than a loop local so getForLoopIndex can report which record the loop has
	 * reached.
	 */
	private int i;

	/**
	 * Only stores the references and settings; nothing is displayed until start() runs run().
	 */
	public PbarTargetSemDisplayLoggedData(PbarTargetSem pbarTargetSem, PbarTargetSemLoggedData pbarTargetSemLoggedData, long animationDelay, int loopIndexStartValue) {

		// Copy all needed variables into class instances. 
		this.pbarTargetSem=pbarTargetSem;
		this.pbarTargetSemLoggedData=pbarTargetSemLoggedData;
		this.animationDelay=animationDelay;
		this.loopIndexStartValue=loopIndexStartValue;
	}

	@Override
	public void run(){

		// Announces the start of the replay through both the status display and the message
		// publisher.
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " PbarTargetSemDisplayLoggedData.run()");
		PbarTargetSem.publishMessage("Time: " + PbarTargetSem.timeStamper() + " PbarTargetSemDisplayLoggedData.run()");
		if (classBugs) System.out.println("Time: " + PbarTargetSem.timeStamper() + " PbarTargetSemDisplayLoggedData.run()");

		// Disable buttons and the slider here etc. 
		PbarTargetSem.getDataButton.setEnabled(false);
		// Stays disabled while the loop itself drives the slider through updateSliderPosition.
		PbarTargetSem.timeSlider.setEnabled(false);
		PbarTargetSem.animateButton.setEnabled(false);

		// True when the value being shown is NaN or could not be read; reused for each of the ten
		// scalar fields.
		boolean status;
		// Now display all the records one record at a time.
		i = loopIndexStartValue; // Set the loop index to the right start value.
		// d_tsmhaCount bounds the records for every array read below; if the start index is
		// already at or past it, the body never runs and the controls are enabled straight away.
		while(i < pbarTargetSemLoggedData.d_tsmhaCount) {

			// Here is where the "animation delay" is handled.
			try{
				// Sleeps before every record, including the first, and reads the delay each time,
				// so a new delay applies from the next record; an interruption only cuts one sleep
				// short, and a negative delay makes sleep throw, which the catch also ignores.
				Thread.sleep(animationDelay);
			} catch(Exception e){
				// Ignore interruptions.
			}

			// Make the slider follow this animation showing the current time step.
			pbarTargetSem.updateSliderPosition(i);

			// Update the data display with the current time step.
			try{
				// Any exception while reading, such as a null array or an index past its end, is
				// treated the same as NaN, so a short array shows "NaN" instead of stopping the
				// thread.
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmha[0][i]);
			}
			catch (Exception e){
				status = true;
			}

			if (status == false) {
				if (classBugs) System.out.println("Horizontal area = " + nf.format(pbarTargetSemLoggedData.d_tsmha[0][i]));
				// Round-trips through nf: 3.14159 formats as "03.14", parses to 3.14 and shows as
				// "3.14", so the padding zero is lost; very large values come back in exponent
				// form, e.g. 1.0E7.
				pbarTargetSem.horizontalAreaTextField.setText(new Double(nf.format(pbarTargetSemLoggedData.d_tsmha[0][i])).toString());
				pbarTargetSem.horizontalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			if (status == true) {
				if (classBugs) System.out.println("Horizontal area = NaN");
				pbarTargetSem.horizontalAreaTextField.setText("NaN");
				pbarTargetSem.horizontalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			try{
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmva[0][i]);
			}
			catch (Exception e){
				status = true;
			}

			if (status == false) {
				if (classBugs) System.out.println("Vertical area = " + nf.format(pbarTargetSemLoggedData.d_tsmva[0][i]));
				pbarTargetSem.verticalAreaTextField.setText(new Double(nf.format(pbarTargetSemLoggedData.d_tsmva[0][i])).toString());
				pbarTargetSem.verticalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			if (status == true) {
				if (classBugs) System.out.println("Vertical area = NaN");
				pbarTargetSem.verticalAreaTextField.setText("NaN");
				pbarTargetSem.verticalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			try{
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmhs[0][i]);
			}
			catch (Exception e){
				status = true;
			}

			if (status == false) {
				if (classBugs) System.out.println("Horizontal sigma = " + nf.format(pbarTargetSemLoggedData.d_tsmhs[0][i]));
				pbarTargetSem.horizontalSigmaTextField.setText(new Double(nf.format(pbarTargetSemLoggedData.d_tsmhs[0][i])).toString());
				pbarTargetSem.horizontalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			if (status == true) {
				if (classBugs) System.out.println("Horizontal sigma = NaN");
				pbarTargetSem.horizontalSigmaTextField.setText("NaN");
				pbarTargetSem.horizontalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			try{
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmvs[0][i]);
			}
			catch (Exception e){
				status = true;
			}

			if (status == false) {
				if (classBugs) System.out.println("Vertical sigma = " + nf.format(pbarTargetSemLoggedData.d_tsmvs[0][i]));
				pbarTargetSem.verticalSigmaTextField.setText(new Double(nf.format(pbarTargetSemLoggedData.d_tsmvs[0][i])).toString());
				pbarTargetSem.verticalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			if (status == true) {
				if (classBugs) System.out.println("Vertical sigma = NaN");
				pbarTargetSem.verticalSigmaTextField.setText("NaN");
				pbarTargetSem.verticalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			try{
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmhm[0][i]);
			}
			catch (Exception e){
				status = true;
			}

			if (status == false) {
				if (classBugs) System.out.println("Horizontal mean = " + nf.format(pbarTargetSemLoggedData.d_tsmhm[0][i]));
				pbarTargetSem.horizontalMeanTextField.setText(new Double(nf.format(pbarTargetSemLoggedData.d_tsmhm[0][i])).toString());
				pbarTargetSem.horizontalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
				// Only the two means are copied into pbarTargetSemDeviceValues, at slots 4 and 5;
				// a NaN or unreadable mean leaves the previous entry unchanged.
				PbarTargetSem.pbarTargetSemDeviceValues[4] = pbarTargetSemLoggedData.d_tsmhm[0][i];
			}

			if (status == true) {
				if (classBugs) System.out.println("Horizontal mean = NaN");
				pbarTargetSem.horizontalMeanTextField.setText("NaN");
				pbarTargetSem.horizontalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			try{
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmvm[0][i]);
			}
			catch (Exception e){
				status = true;
			}

			if (status == false) {
				if (classBugs) System.out.println("Vertical mean = " + nf.format(pbarTargetSemLoggedData.d_tsmvm[0][i]));
				pbarTargetSem.verticalMeanTextField.setText(new Double(nf.format(pbarTargetSemLoggedData.d_tsmvm[0][i])).toString());
				pbarTargetSem.verticalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
				PbarTargetSem.pbarTargetSemDeviceValues[5] = pbarTargetSemLoggedData.d_tsmvm[0][i];
			}

			if (status == true) {
				if (classBugs) System.out.println("Vertical mean = NaN");
				pbarTargetSem.verticalMeanTextField.setText("NaN");
				pbarTargetSem.verticalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			try{
				status = Double.isNaN(pbarTargetSemLoggedData.d_trsmx[0][i]);
			}
			catch (Exception e){
				status = true;
			}

			if (status == false) {
				if (classBugs) System.out.println("Horizontal sem location = " + nf.format(pbarTargetSemLoggedData.d_trsmx[0][i]));
				pbarTargetSem.horizontalSemLocationTextField.setText(new Double(nf.format(pbarTargetSemLoggedData.d_trsmx[0][i])).toString());
				pbarTargetSem.horizontalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			if (status == true) {
				if (classBugs) System.out.println("Horizontal sem location = NaN");
				pbarTargetSem.horizontalSemLocationTextField.setText("NaN");
				pbarTargetSem.horizontalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			try{
				status = Double.isNaN(pbarTargetSemLoggedData.d_trsmy[0][i]);
			}
			catch (Exception e){
				status = true;
			}

			if (status == false) {
				if (classBugs) System.out.println("Vertical sem location = " + nf.format(pbarTargetSemLoggedData.d_trsmy[0][i]));
				pbarTargetSem.verticalSemLocationTextField.setText(new Double(nf.format(pbarTargetSemLoggedData.d_trsmy[0][i])).toString());
				pbarTargetSem.verticalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			if (status == true) {
				if (classBugs) System.out.println("Vertical sem location = NaN");
				pbarTargetSem.verticalSemLocationTextField.setText("NaN");
				pbarTargetSem.verticalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50));
			}

			try{
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmwdw[0][i]);
			}
			catch (Exception e){
				status = true;
			}

			if (status == false) {
				if (classBugs) System.out.println("D:TSMWDW = " + nf.format(pbarTargetSemLoggedData.d_tsmwdw[0][i]));
				// Unlike the fields above, this one shows the unrounded Double.toString text after
				// three spaces and keeps the field's current font size while switching to bold
				// SansSerif.
				pbarTargetSem.d_tsmwdwTextField.setText("   " + new Double(pbarTargetSemLoggedData.d_tsmwdw[0][i]).toString());
				Font font = pbarTargetSem.d_tsmwdwTextField.getFont();
				int size = font.getSize();
				pbarTargetSem.d_tsmwdwTextField.setFont(new Font("SansSerif", Font.BOLD, size));
			}

			if (status == true) {
				if (classBugs) System.out.println("D:TSMWDW = NaN");
				pbarTargetSem.d_tsmwdwTextField.setText("  NaN");
				Font font = pbarTargetSem.d_tsmwdwTextField.getFont();
				int size = font.getSize();
				pbarTargetSem.d_tsmwdwTextField.setFont(new Font("SansSerif", Font.BOLD, size));
			}

			try{
				status = Double.isNaN(pbarTargetSemLoggedData.d_tsmthr[0][i]);
			}
			catch (Exception e){
				status = true;
			}

			if (status == false) {
				if (classBugs) System.out.println("D:TSMTHR = " + nf.format(pbarTargetSemLoggedData.d_tsmthr[0][i]));
				pbarTargetSem.d_tsmthrTextField.setText("   " + new Double(pbarTargetSemLoggedData.d_tsmthr[0][i]).toString());
				Font font = pbarTargetSem.d_tsmthrTextField.getFont();
				int size = font.getSize();
				pbarTargetSem.d_tsmthrTextField.setFont(new Font("SansSerif", Font.BOLD, size));
			}

			if (status == true) {
				if (classBugs) System.out.println("D:TSMTHR = NaN");
				pbarTargetSem.d_tsmthrTextField.setText("  NaN");
				Font font = pbarTargetSem.d_tsmthrTextField.getFont();
				int size = font.getSize();
				pbarTargetSem.d_tsmthrTextField.setFont(new Font("SansSerif", Font.BOLD, size));
			}

			// Create and load data to plot for horizontal and vertical wire data for the current time slice.
			double[] horizontalWireDataToPlot = new double[30];
			// Copies column i of the [wire][record] arrays into 30-element snapshots; these reads
			// are not inside a try, so an exception here propagates out of run() before the
			// controls are enabled again.
			double[] verticalWireDataToPlot = new double[30];

			// Both wire arrays need at least 30 rows and more than i columns.
			for (int j=0 ; j< 30 ; j++) {
				horizontalWireDataToPlot[j] = pbarTargetSemLoggedData.d_tsmhwa[j][i];
				verticalWireDataToPlot[j] = pbarTargetSemLoggedData.d_tsmvwa[j][i];
			}

			// Standard gaussian plot.
			if(pbarTargetSem.getPlotType() == 2){
				// The standard plot replaces its data with this record's snapshot and fits a
				// Gaussian to the same values; when the plot type is not 2, 3 or 4 only the text
				// fields change.
				pbarTargetSem.pbarTargetSemHorizontalStandardPlot.setHorizontalSemDataset(horizontalWireDataToPlot, i);
				pbarTargetSem.pbarTargetSemHorizontalStandardPlot.calculateGaussian(horizontalWireDataToPlot);
				// Add a vertical line showing the sem location.
				try{
					// A failure placing the marker is printed and the loop carries on with the
					// next plot.
					pbarTargetSem.pbarTargetSemHorizontalStandardPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmx[0][i]);
				} catch (Exception e)	{
					e.printStackTrace();
				}

				pbarTargetSem.pbarTargetSemVerticalStandardPlot.setVerticalSemDataset(verticalWireDataToPlot, i);
				pbarTargetSem.pbarTargetSemVerticalStandardPlot.calculateGaussian(verticalWireDataToPlot);
				// Add a vertical line showing the sem location.
				try{
					pbarTargetSem.pbarTargetSemVerticalStandardPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmy[0][i]);
				} catch (Exception e)	{
					e.printStackTrace();
				}
			} 

			// Mountain plot.
			if(pbarTargetSem.getPlotType() == 3){
				// Mountain plots add a trace per record instead of replacing the data, so earlier
				// records stay visible.
				pbarTargetSem.pbarTargetSemHorizontalMountainPlot.addHorizontalSemDataset(horizontalWireDataToPlot, i);
				// Add a vertical line showing the sem location.
				try{
					pbarTargetSem.pbarTargetSemHorizontalMountainPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmx[0][i]);
				} catch (Exception e)	{
					e.printStackTrace();
				}

				pbarTargetSem.pbarTargetSemVerticalMountainPlot.addVerticalSemDataset(verticalWireDataToPlot, i);
				// Add a vertical line showing the sem location.
				try{
					pbarTargetSem.pbarTargetSemVerticalMountainPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmy[0][i]);
				} catch (Exception e)	{
					e.printStackTrace();
				}
			} 

			// 3D mountain plot.
			if(pbarTargetSem.getPlotType() == 4){
				// The 3D plot keeps at most its configured trace count and titles its header with
				// d_tsmhaTimes[0][i] times 1000, taken as milliseconds.
				pbarTargetSem.pbarTargetSemHorizontalMountain3DPlot.addHorizontalSemDataset(horizontalWireDataToPlot, i);
				// Add a vertical line showing the sem location.
				try{
					// setSemLocation maps the position onto the wire axis piecewise, e.g. 0 lands
					// at 14.5 and 0.06 at 23.125.
					pbarTargetSem.pbarTargetSemHorizontalMountain3DPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmx[0][i]);
				} catch (Exception e)	{
					e.printStackTrace();
				}

				pbarTargetSem.pbarTargetSemVerticalMountain3DPlot.addVerticalSemDataset(verticalWireDataToPlot, i);
				// Add a vertical line showing the sem location.
				try{
					pbarTargetSem.pbarTargetSemVerticalMountain3DPlot.setSemLocation(pbarTargetSemLoggedData.d_trsmy[0][i]);
				} catch (Exception e)	{
					e.printStackTrace();
				}
			} 

			// After the last record i equals d_tsmhaCount, which is what getForLoopIndex then
			// returns.
			i++; // Manually update the loop index value, "i", so it can be read through a getter method.
		} // End while-loop through the time records.

		// Enable buttons and the slider here etc.
		PbarTargetSem.getDataButton.setEnabled(true);
		PbarTargetSem.timeSlider.setEnabled(true);
		// The slider is moved to position 1 after the loop rather than left at the last displayed
		// record.
		pbarTargetSem.updateSliderPosition(1);
		PbarTargetSem.animateButton.setEnabled(true);
	} // End public void run()

	// A method that retrieves the current record index value (i.e., the current time slice).
	public int getForLoopIndex(){
		// Every call is reported through both status channels, so frequent polling produces one
		// message per call.
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " PbarTargetSemDisplayLoggedData.getForLoopIndex() method called");
		PbarTargetSem.publishMessage("Time: " + PbarTargetSem.timeStamper() + " PbarTargetSemDisplayLoggedData.getForLoopIndex() method called");
		if (classBugs) System.out.println("Time: " + PbarTargetSem.timeStamper() + " PbarTargetSemDisplayLoggedData.getForLoopIndex() method called");
		// Reads the field without synchronization while run() may be changing it.
		return i; // "i" is updated in the while-loop.
	} // End getForLoopIndex();

	// A method that changes the animation delay from the intial value to a new setting.
	public void setAnimationDelay(long animationDelay){
		PbarTargetSem.displaySomeStatus("Time: " + PbarTargetSem.timeStamper() + " PbarTargetSemDisplayLoggedData.setAnimationDelay() method called");
		PbarTargetSem.publishMessage("Time: " + PbarTargetSem.timeStamper() + " PbarTargetSemDisplayLoggedData.setAnimationDelay() method called");
		if (classBugs) System.out.println("Time: " + PbarTargetSem.timeStamper() + " PbarTargetSemDisplayLoggedData.setAnimationDelay() method called");
		// A sleep already in progress keeps its old length; the new value takes effect at the next
		// record.
		this.animationDelay = animationDelay;
	} // End setAnimationDelay()

	/**
	 * Affects all instances at once, including a replay that is already running.
	 */
	public static void setClassBugs(boolean onOff){
		classBugs = onOff;
	}

	@Override
	public String toString(){
		// Gives the same form as Object.toString, class name and hex hash code, instead of
		// Thread's name, priority and group.
		return getClass().getName() + '@' + Integer.toHexString(hashCode());
	}
} // End of PbarTargetSemDisplayLoggedData class.
