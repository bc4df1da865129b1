/*
 * Fits one set of horizontal and vertical Twiss parameters shared by all runs, plus separate
 * beam-centre offsets for each run, so that PARMILA simulations match measured emittance-probe
 * phase spaces. setupOptimization lays out the variable vector: six shared values, then four
 * offsets per data file, seeded from the parsers' initial phase spaces. fChiSquare reads that
 * vector back in the same order, rewrites and reruns each parser, compares each simulated
 * distribution with the matching measured probe, and sums the chi squares. main prepares three
 * runs, plots the measured data and starts the fit.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.analysis;

import gov.velvetro.controls.applications.Linac.Probe750.numericalRecipes.SimplexOptimize;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.parser.ParmillaParser;
import gov.velvetro.controls.applications.Linac.Probe750.utilities.DavesDate;
import gov.velvetro.controls.applications.Linac.Probe750.utilities.SpectrogramPlotter2;

import java.util.Date;

public class EmittanceProbeFitter extends SimplexOptimize {
	
	/**
	 * Platform separator used to build every output PNG path.
	 */
	private static final String delim = System.getProperty("file.separator");

	/**
	 * The three arrays are parallel, indexed by data file; ndataFiles is taken from epHorz, so
	 * epVert and parmillaParser must be at least as long.
	 */
	EmittanceProbe[] epHorz;
	EmittanceProbe[] epVert;
	ParmillaParser[] parmillaParser;

	/**
	 * Shared Twiss values; only the first parser supplies their starting values.
	 */
	double alphaX, betaX, emitX;
	double[] deltaX, deltaXp;
	double alphaY, betaY, emitY;
	double[] deltaY, deltaYp;
	double energySpread;
	/**
	 * Counts fChiSquare calls; used only in the log.
	 */
	int icount = 0;

	int ndataFiles;

	public EmittanceProbeFitter(EmittanceProbe[] epHorz,
			EmittanceProbe[] epVert, ParmillaParser[] parmillaParser) {

		super();

		this.ndataFiles = epHorz.length;

		this.epHorz = epHorz;
		this.epVert = epVert;
		this.parmillaParser = parmillaParser;

		// Shared starting values come from parser 0 alone, so the other parsers' Twiss settings
		// are ignored here.
		this.alphaX = parmillaParser[0].getInitialPhaseSpace().getAlphaX();
		this.betaX = parmillaParser[0].getInitialPhaseSpace().getBetaX();
		this.emitX = parmillaParser[0].getInitialPhaseSpace().getEmitX();

		this.alphaY = parmillaParser[0].getInitialPhaseSpace().getAlphaY();
		this.betaY = parmillaParser[0].getInitialPhaseSpace().getBetaY();
		this.emitY = parmillaParser[0].getInitialPhaseSpace().getEmitY();

		this.energySpread = parmillaParser[0].getInitialPhaseSpace()
				.getEnergySpread();

		this.deltaX = new double[ndataFiles];
		this.deltaXp = new double[ndataFiles];
		this.deltaY = new double[ndataFiles];
		this.deltaYp = new double[ndataFiles];

		// Offsets, unlike the Twiss values, are seeded from each file's own parser.
		for (int i = 0; i < ndataFiles; i++) {

			this.deltaX[i] = parmillaParser[i].getInitialPhaseSpace()
					.getDeltaX();
			this.deltaXp[i] = parmillaParser[i].getInitialPhaseSpace()
					.getDeltaXp();
			this.deltaY[i] = parmillaParser[i].getInitialPhaseSpace()
					.getDeltaY();
			this.deltaYp[i] = parmillaParser[i].getInitialPhaseSpace()
					.getDeltaYp();

		}

	}

	/**
	 * Reads variables in the order setupOptimization wrote them: indices 0 to 5 are shared, and
	 * file i uses 6+4i to 9+4i. With three files there are 18 variables, and file 1's deltaX is at
	 * index 10.
	 */
	@Override
	public double fChiSquare() {

		// set twiss parameters
		int pos = 0;
		// alpha X
		this.alphaX = this.getVariable()[pos++].getValue();
		// beta X
		this.betaX = this.getVariable()[pos++].getValue();
		// emittance X
		this.emitX = this.getVariable()[pos++].getValue();
		// alpha Y
		this.alphaY = this.getVariable()[pos++].getValue();
		// beta Y
		this.betaY = this.getVariable()[pos++].getValue();
		// emittance Y
		this.emitY = this.getVariable()[pos++].getValue();

		// set beam center
		for (int i = 0; i < this.ndataFiles; i++) {
			// delta X
			this.deltaX[i] = this.getVariable()[pos++].getValue();
			// delta Xp
			this.deltaXp[i] = this.getVariable()[pos++].getValue();
			// delta Y
			this.deltaY[i] = this.getVariable()[pos++].getValue();
			// delta Yp
			this.deltaYp[i] = this.getVariable()[pos++].getValue();

		}

		// Sum over all files of horizontal plus vertical chi square.
		double chiSquare = 0.0;

		// If any run or plot throws, the stack trace is printed and the largest double is returned
		// as the result.
		try {

			// The counter is incremented after its value is logged, so the first call logs 0.
			chitChat("Iteration = " + this.icount++);

			for (int i = 0; i < this.ndataFiles; i++) {

				// set up parmilla file
				this.parmillaParser[i].changeInputTwiss(this.alphaX,
						this.betaX, this.emitX, this.deltaX[i], this.deltaXp[i],
						this.alphaY, this.betaY, this.emitY, this.deltaY[i],
						this.deltaYp[i], this.energySpread);

				// Logs the command for the rewritten input before the simulation runs.
				chitChat(this.parmillaParser[i].getInitialPhaseSpace()
						.parmillaCommand());
				// The last distribution dump read below must come from this run, so the run has to
				// finish first.
				this.parmillaParser[i].runParmilla(false);

				// horizontal phase space
				EmittanceProbe hProbe = new EmittanceProbe(
						this.parmillaParser[i].getLastDistributionDump(),
						this.epHorz[i]);
				// A fit plot is written on every call under the same name, so only the latest
				// iteration's image is kept.
				SpectrogramPlotter2 hFig = hProbe
						.phaseSpacePlotter(true, false);
				hFig
						.setFileName(this.parmillaParser[i].getOutputDir()
								+ delim + "hprobeFit"
								+ Integer.toString(i + 1) + ".png");
				hFig.makePngChart();
				chitChat("H" + i + " chi square = " + hProbe.chiSquare);

				// vertical phase space
				EmittanceProbe vProbe = new EmittanceProbe(
						this.parmillaParser[i].getLastDistributionDump(),
						this.epVert[i]);
				SpectrogramPlotter2 vFig = vProbe
						.phaseSpacePlotter(true, false);
				vFig
						.setFileName(this.parmillaParser[i].getOutputDir()
								+ delim + "vprobeFit"
								+ Integer.toString(i + 1) + ".png");
				vFig.makePngChart();
				chitChat("V" + i + " chi square = " + vProbe.chiSquare);

				// Horizontal and vertical probes count equally toward the total.
				chiSquare = chiSquare + hProbe.chiSquare + vProbe.chiSquare;

			}

		} catch (Exception e) {

			e.printStackTrace();
			// A failed run scores the largest double, so it ranks above any finite chi square.
			chiSquare = Double.MAX_VALUE;

		}

		chitChat("Chi Square = " + chiSquare + "\n");

		return chiSquare;

	}

	@Override
	public void setupOptimization() {

		// Every variable is optimized, since the total and optimized counts are equal; three files
		// give 6 + 12 = 18.
		this.setNumTotalVariables(6 + 4 * this.ndataFiles);
		this.setNumOptVariables(6 + 4 * this.ndataFiles);

		this.setVariable(new OptimizeVariable[this.getNumTotalVariables()]);
		// Identity lookup: optimizer slot i maps straight to variable i.
		this.setLookupVector(new int[this.getNumTotalVariables()]);

		for (int i = 0; i < this.getNumTotalVariables(); i++) {

			this.getVariable()[i] = new OptimizeVariable();
			this.getLookupVector()[i] = i;

		}

		// Each variable gets its current and initial value from the fields, then bounds and a
		// starting step size.
		int pos = 0;
		// alpha X
		this.getVariable()[pos].setValue(this.alphaX);
		this.getVariable()[pos].setInitValue(this.alphaX);
		this.getVariable()[pos].setMin(-5.0);
		this.getVariable()[pos].setMax(5.0);
		this.getVariable()[pos++].setStep(.5);
		// beta X
		this.getVariable()[pos].setValue(this.betaX);
		this.getVariable()[pos].setInitValue(this.betaX);
		// Horizontal beta and emittance are bounded to 0.2 to 6, while the vertical ones below
		// allow up to 20.
		this.getVariable()[pos].setMin(.2);
		this.getVariable()[pos].setMax(6.0);
		this.getVariable()[pos++].setStep(.5);
		// emittance X
		this.getVariable()[pos].setValue(this.emitX);
		this.getVariable()[pos].setInitValue(this.emitX);
		this.getVariable()[pos].setMin(.2);
		this.getVariable()[pos].setMax(6.0);
		this.getVariable()[pos++].setStep(.5);
		// alpha Y
		this.getVariable()[pos].setValue(this.alphaY);
		this.getVariable()[pos].setInitValue(this.alphaY);
		this.getVariable()[pos].setMin(-5.0);
		this.getVariable()[pos].setMax(5.0);
		this.getVariable()[pos++].setStep(.5);
		// beta Y
		this.getVariable()[pos].setValue(this.betaY);
		this.getVariable()[pos].setInitValue(this.betaY);
		this.getVariable()[pos].setMin(.2);
		this.getVariable()[pos].setMax(20.0);
		this.getVariable()[pos++].setStep(.5);
		// emittance Y
		this.getVariable()[pos].setValue(this.emitY);
		this.getVariable()[pos].setInitValue(this.emitY);
		this.getVariable()[pos].setMin(.2);
		this.getVariable()[pos].setMax(20.0);
		this.getVariable()[pos++].setStep(.5);

		// Offsets must be written in the same deltaX, deltaXp, deltaY, deltaYp order that
		// fChiSquare reads them.
		for (int i = 0; i < this.ndataFiles; i++) {

			// delta X
			this.getVariable()[pos].setValue(this.deltaX[i]);
			this.getVariable()[pos].setInitValue(this.deltaX[i]);
			this.getVariable()[pos].setMin(-20.0);
			this.getVariable()[pos].setMax(20.0);
			this.getVariable()[pos++].setStep(1.0);
			// delta Xp
			this.getVariable()[pos].setValue(this.deltaXp[i]);
			this.getVariable()[pos].setInitValue(this.deltaXp[i]);
			this.getVariable()[pos].setMin(-20.0);
			this.getVariable()[pos].setMax(20.0);
			this.getVariable()[pos++].setStep(1.0);
			// delta Y
			this.getVariable()[pos].setValue(this.deltaY[i]);
			this.getVariable()[pos].setInitValue(this.deltaY[i]);
			this.getVariable()[pos].setMin(-20.0);
			this.getVariable()[pos].setMax(20.0);
			this.getVariable()[pos++].setStep(1.0);
			// delta Yp
			this.getVariable()[pos].setValue(this.deltaYp[i]);
			this.getVariable()[pos].setInitValue(this.deltaYp[i]);
			this.getVariable()[pos].setMin(-20.0);
			this.getVariable()[pos].setMax(20.0);
			this.getVariable()[pos++].setStep(1.0);

		}

	}

	/**
	 * Builds a three-run fit from fixed file names in one data directory and runs the
	 * optimization.
	 */
	public static void main(String args[]) throws Exception {

		int numFiles = 3;

		String[] parmillaFiles = new String[numFiles];
		Date[] dates = new Date[numFiles];

		String[] horzFiles = new String[numFiles];
		String[] vertFiles = new String[numFiles];
		EmittanceProbe[] horzProbe = new EmittanceProbe[numFiles];
		EmittanceProbe[] vertProbe = new EmittanceProbe[numFiles];

		ParmillaParser[] parmillaParser = new ParmillaParser[numFiles];

		String dataDir = "C:\\Documents and Settings\\user1\\My Documents\\My Files\\ProtonSource\\Linac\\emittanceProbe\\emittance data\\simulation";

		// set up test
		int i = 0;

		parmillaFiles[i] = "parmila750KeVa.xml";
		dates[i] = DavesDate.makeDate(25, 5, 2011, 13, 42, 0);
		horzFiles[i] = "P3BOFFQ3CHANGE.xls";
		vertFiles[i++] = "P4BOFFQ3CHANGE.xls";

		parmillaFiles[i] = "parmila750KeVb.xml";
		dates[i] = DavesDate.makeDate(25, 5, 2011, 13, 57, 0);
		horzFiles[i] = "P3BOFFQ3CENTER125.xls";
		vertFiles[i++] = "P4BOFFQ3CENTER125.xls";

		parmillaFiles[i] = "parmila750KeVc.xml";
		dates[i] = DavesDate.makeDate(25, 5, 2011, 13, 34, 0);
		horzFiles[i] = "PROBE3BUNCHEROFFBASE.xls";
		vertFiles[i++] = "PROBE4BUNCHEROFFBASE.xls";

		// Scale and plot limits are shared by every probe loaded below.
		double scale = 4.058;

		double[] xLimits = { -1.0, 1.0 };
		double[] yLimits = { -1.0, 1.0 };

		String parmillaExe = "C:\\LANL\\PARMILA.EXE";

		// For each run, loads and plots the measured horizontal and vertical data, then creates
		// the parser and writes its input file.
		for (i = 0; i < numFiles; i++) {

			horzProbe[i] = new EmittanceProbe(dataDir + delim + horzFiles[i],
					scale, xLimits, yLimits);
			SpectrogramPlotter2 hFig = horzProbe[i]
					.phaseSpacePlotter(true, false);
			hFig.setFileName(dataDir + delim + "hprobeData"
					+ Integer.toString(i + 1) + ".png");
			hFig.makePngChart();

			vertProbe[i] = new EmittanceProbe(dataDir + delim + vertFiles[i],
					scale, xLimits, yLimits);
			SpectrogramPlotter2 vFig = vertProbe[i]
					.phaseSpacePlotter(true, false);
			vFig.setFileName(dataDir + delim + "vprobeData"
					+ Integer.toString(i + 1) + ".png");
			vFig.makePngChart();

			parmillaParser[i] = new ParmillaParser(dataDir + delim
					+ parmillaFiles[i], dataDir, dates[i]);
			parmillaParser[i].setParmillaPath(parmillaExe);
			// All parsers are prepared before the fitter is built, because its constructor reads
			// their initial phase spaces.
			parmillaParser[i].createParmillaFile();

		}

		EmittanceProbeFitter epf = new EmittanceProbeFitter(horzProbe,
				vertProbe, parmillaParser);
		epf.setPrintStream(System.out);
		// Must come before Optimize, since it creates the variable array that fChiSquare reads.
		epf.setupOptimization();
		epf.setOptLimitType(1);
		epf.setSimLimit(10000.0);
		// Starts the simplex search with a very small convergence tolerance, so the run is likely
		// to stop on the simulation limit set above.
		epf.Optimize(1.e-24);

	}

}
