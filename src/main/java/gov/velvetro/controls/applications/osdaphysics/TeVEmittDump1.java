/*
 * Gathers the per-bunch emittances of one store at five stages (flattop, squeeze, initiate
 * collisions, remove halo, and remove halo from sync light) in both planes, then writes them as
 * one tab-separated table to a text file. The constructor does all fetching, building a fresh
 * TeVEmittVarious for each plane and stage and copying its per-bunch values into ten arrays.
 * outResEmitt reads only those arrays, so it must run after construction, and it builds the whole
 * table in memory before handing it off in a single write.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Store;

import java.text.NumberFormat;

/**
 * quick output of pertinent variables
 * 
 * 
 */
public class TeVEmittDump1
{

	/**
	 *  the store in use
	 */
	public String theStore;

	/**
	 *  default number of bunches
	 */
	private int numBunch = Constants.getDefaultNumBunches();

	/* Arrays for resolved emittances
		*/
	private double[] EmittHorSqueeze;
	private double[] EmittHorFlattop;
	private double[] EmittVertSqueeze;
	private double[] EmittVertFlattop;
	private double[] EmittHorInitColl;
	private double[] EmittVertInitColl;
	private double[] EmittHorRM;
	private double[] EmittVertRM;
	private double[] EmittHorRMSyncLight;
	private double[] EmittVertRMSyncLight;

	boolean okStore = true;

	/**
	 * simple constructor
	 * 
	 * @param aStore
	 */
	public TeVEmittDump1(String aStore)
	{
		theStore = aStore;
		new Store(aStore);

		TeVEmittVarious emittVarious = new TeVEmittVarious(theStore, true, true);

		// Real arrays
		EmittHorSqueeze = new double[36];
		// Arrays have the fixed length 36, while the loops below index up to
		// Constants.getDefaultNumBunches(), so that count must stay at or below 36.
		EmittHorFlattop = new double[36];
		EmittVertSqueeze = new double[36];
		EmittVertFlattop = new double[36];

		EmittVertInitColl = new double[36];
		EmittHorInitColl = new double[36];
		EmittHorRM = new double[36];
		EmittVertRM = new double[36];
		EmittHorRMSyncLight = new double[36];
		EmittVertRMSyncLight = new double[36];

		// Horizontal emittances first
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			// Bunch indices are zero-based and are passed straight to the getter.
			EmittHorFlattop[jb] = emittVarious.getItFlatTop(jb);
		}
		// The second constructor argument picks the plane: instances built with true fill the Hor
		// arrays and those built with false fill the Vert arrays.
		emittVarious = new TeVEmittVarious(theStore, false, true);
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			EmittVertFlattop[jb] = emittVarious.getItFlatTop(jb);
		}

		emittVarious = new TeVEmittVarious(theStore, true, true);
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			EmittHorSqueeze[jb] = emittVarious.getItAtSqueeze(jb);
		}
		emittVarious = new TeVEmittVarious(theStore, false, true);
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			EmittVertSqueeze[jb] = emittVarious.getItAtSqueeze(jb);
		}
		emittVarious = new TeVEmittVarious(theStore, true, true);
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			EmittHorInitColl[jb] = emittVarious.getItAtInitiateCollisions(jb);
		}
		emittVarious = new TeVEmittVarious(theStore, false, true);
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			EmittVertInitColl[jb] = emittVarious.getItAtInitiateCollisions(jb);
		}

		// band with RM
		emittVarious = new TeVEmittVarious(theStore, true, true);
		// Same pairing of true with horizontal and false with vertical holds for the remove-halo
		// values.
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			EmittHorRM[jb] = emittVarious.getItRemoveHalo(jb);
		}
		emittVarious = new TeVEmittVarious(theStore, false, true);
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			EmittVertRM[jb] = emittVarious.getItRemoveHalo(jb);
		}

		// band with RM and Sync lights!
		emittVarious = new TeVEmittVarious(theStore, true, true);
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			EmittHorRMSyncLight[jb] = emittVarious.getItFromSyncLiteRemoveHalo(jb);
		}
		emittVarious = new TeVEmittVarious(theStore, false, true);
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			EmittVertRMSyncLight[jb] = emittVarious.getItFromSyncLiteRemoveHalo(jb);
		}

	}

	public void outResEmitt()
	{
		String text = " PrBunch ";
		NumberFormat nf0 = NumberFormat.getNumberInstance();
		nf0.setMaximumFractionDigits(3);
		text = text + " \t VEmittFlattop \t VEmittSqueeze \t VEmittInitColl \t VEmittRM \t VEmittRMSl ";
		text = text + " \t HEmittFlattop \t HEmittSqueeze \t HEmittInitColl \t HEmittRM \t HEmittRMSl ";
		// Column order is vertical stages first, then horizontal, then bunchFlag and store; each
		// row below appends its values in exactly this order, so both must change together.
		text = text + " \t bunchFlag \t Store \n";

		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(3);
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++)
		{
			text = text + " " + jb;
			// A NaN value is written as "-" so every row keeps the same number of tab-separated
			// columns.
			if (Double.isNaN(EmittVertFlattop[jb]))
				text = text + "\t -";
			else
				text = text + "\t " + nf.format(EmittVertFlattop[jb]);
			if (Double.isNaN(EmittVertSqueeze[jb]))
				text = text + "\t -";
			else
				text = text + "\t " + nf.format(EmittVertSqueeze[jb]);
			if (Double.isNaN(EmittVertInitColl[jb]))
				text = text + "\t -";
			else
				text = text + "\t " + nf.format(EmittVertInitColl[jb]);
			if (Double.isNaN(EmittVertRM[jb]))
				text = text + "\t -";
			else
				text = text + "\t " + nf.format(EmittVertRM[jb]);
			if (Double.isNaN(EmittVertRMSyncLight[jb]))
				text = text + "\t -";
			else
				text = text + "\t " + nf.format(EmittVertRMSyncLight[jb]);

			if (Double.isNaN(EmittHorFlattop[jb]))
				text = text + "\t -";
			else
				text = text + "\t " + nf.format(EmittHorFlattop[jb]);
			if (Double.isNaN(EmittHorSqueeze[jb]))
				text = text + "\t -";
			else
				text = text + "\t " + nf.format(EmittHorSqueeze[jb]);
			if (Double.isNaN(EmittHorInitColl[jb]))
				text = text + "\t -";
			else
				text = text + "\t " + nf.format(EmittHorInitColl[jb]);
			if (Double.isNaN(EmittHorRM[jb]))
				text = text + "\t -";
			else
				text = text + "\t " + nf.format(EmittHorRM[jb]);
			if (Double.isNaN(EmittHorRMSyncLight[jb]))
				text = text + "\t -";
			else
				text = text + "\t " + nf.format(EmittHorRMSyncLight[jb]);

			// bunchFlag is the bunch index modulo 12, so bunches 0, 12 and 24 get 0 and bunch 13
			// gets 1.
			text = text + "\t " + jb % 12;
			// Each row ends with the store string and a newline.
			text = text + "\t " + theStore + " \n";
		}

		Util1 utilTmp = new Util1();
		// The output directory is fixed, and the file name carries the store, so store 2973 gives
		// Ev1a-2973.txt; a second run for the same store targets that same file.
		String dirPath = "C:\\SDA\\data3\\PLossSept03\\";
		String file00 = "Ev1a-" + theStore + ".txt";
		utilTmp.spitItOut(dirPath, file00, text);

	}

	/**
	 * @param args
	 */
	public static void main(String[] args)
	{

		// Builds the arrays for store "2973", then writes its table.
		TeVEmittDump1 teVEmittDump11 = new TeVEmittDump1("2973");
		teVEmittDump11.outResEmitt();

	}
}
