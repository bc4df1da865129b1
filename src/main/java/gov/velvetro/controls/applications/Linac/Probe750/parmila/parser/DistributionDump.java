/*
 * Tracks one element position, given as a structure number and a cell, whose particle distribution
 * may be dumped, and produces the files around that dump. A static method collects the flagged
 * cells of one structure into a DumpDists command. After the run, the plot methods read
 * Dist<structure>-<cell>.DST from a directory and write PNG plots, and the page methods write HTML
 * pages that show those PNGs by relative name. The output flag gates every file-producing method.
 * The plot and page methods must agree on the <prefix>-<structure>-<cell>.png names, so plots and
 * pages belong in the same directory.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.parser;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

public class DistributionDump {
	/**
	 * Structure number and cell together name the dump file and every plot and page built for this
	 * element.
	 */
	private int    structure;
	private int    cell;
	private String type;     //element type - CCL Cavity, Quad, etc/
	/**
	 * When false, no plots or pages are made and the cell is left out of DumpDists.
	 */
	private boolean outputFlag = false;
	private String name;
		
	/**
	 * Stores all five values as given, without checks.
	 */
	public DistributionDump(int structure, int cell, String type, boolean outputFlag, String name) {
		super();
		this.structure = structure;
		this.cell = cell;
		this.type = type;
		this.outputFlag = outputFlag;
		this.name = name;
	}
	
	public int getStructure() {
		return structure;
	}
	public void setStructure(int structure) {
		this.structure = structure;
	}
	public int getCell() {
		return cell;
	}
	public void setCell(int cell) {
		this.cell = cell;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isOutputFlag() {
		return outputFlag;
	}
	public void setOutputFlag(boolean outputFlag) {
		this.outputFlag = outputFlag;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns "structure-cell".
	 */
	public String structCellString(){
		// For example, structure 2 and cell 15 give "2-15", the suffix used in page titles and
		// image names.
		return Integer.toString(getStructure()) + "-" + Integer.toString(this.getCell());
	}
		
	/**
	 * Creates the Parmila dump  distribution command. Format is
	 * DumpDists IdCell IdCell ... This Parmila command dumps 
	 * distributions to files with the format Dist number.DST
	 * 
	 * @param distributionDumpList
	 * @param structureID
	 * @return - null if there are no distribution dumps in the structure
	 */
	public static String createParmillaDumpDistCommand(ArrayList<DistributionDump> distributionDumpList, int structureID){
		 // Entries are scanned in list order. Each entry in structureID with its flag set adds its
		 // cell, duplicates included. For example, with entries (1,4,on), (2,3,on), (1,9,off),
		 // (1,12,on) and ID 1, the result is "DumpDists 4 12".
		 String command = "DumpDists";
		 int  count = 0; 
		 for ( int i = 0; i < distributionDumpList.size(); i++ ){
			 if (structureID == distributionDumpList.get(i).getStructure() && distributionDumpList.get(i).isOutputFlag() == true){
				 command += " " + distributionDumpList.get(i).getCell();
				 count++;
			 }
		 }
		 // An empty list also ends here with null.
		 if (count < 1){
			 return null;
		 }
		 return command;
	 }
	
	/**
	 * Creates all phase space plots for this element.
	 * 
	 * @param directory - directory with distributions
	 * @throws Exception
	 */
	public void makeDistPlots(String directory) throws Exception{
		// The platform path separator from the file.separator property joins directory and file
		// names.
		String fileSeparator = System.getProperty("file.separator");
		// Unflagged elements return before any file is opened.
		if(isOutputFlag() == false) return;
		// For example, directory out, structure 1 and cell 4 read out/Dist1-4.DST where the
		// separator is a slash.
		String fileName = directory + fileSeparator + "Dist" + Integer.toString(getStructure()) + "-" + Integer.toString(getCell()) + ".DST";
		ParmilaDistReader dist = new ParmilaDistReader(fileName);
		String pngFileName = directory + fileSeparator + "x-xp-dist-" + Integer.toString(getStructure()) + "-" + Integer.toString(getCell()) + ".png";
		// Makes four 800×600 scatter plots with dot size 4: x-x', y-y', x-y and phase-energy.
		// Their x-xp-dist, y-yp-dist, x-y-dist and ph-E-dist prefixes are the names
		// makeDistPlotWebPage links to.
		DistributionPlotter.makeXYPlot(dist.getXcm(), dist.getXpr(),  pngFileName, "X - X'", "X (cm)", "X'", 4.0, Color.blue, 800, 600);
		pngFileName =  directory + fileSeparator + "y-yp-dist-" + Integer.toString(getStructure()) + "-" + Integer.toString(getCell()) + ".png";
		DistributionPlotter.makeXYPlot(dist.getYcm(), dist.getYpr(), pngFileName, "Y - Y'", "Y (cm)", "Y'", 4.0, Color.red, 800, 600);
		pngFileName = directory + fileSeparator + "x-y-dist-" + Integer.toString(getStructure()) + "-" + Integer.toString(getCell()) + ".png";
		DistributionPlotter.makeXYPlot(dist.getXcm(), dist.getYcm(), pngFileName, "X - Y", "X (cm)", "Y (cm)", 4.0, Color.magenta, 800, 600);
		pngFileName = directory + fileSeparator + "ph-E-dist-" + Integer.toString(getStructure()) + "-" + Integer.toString(getCell()) + ".png";
		DistributionPlotter.makeXYPlot(dist.getPhiRad(), dist.getWMeV(), pngFileName, "Phi - W", "Phi (rad)", "W (MeV)", 4.0, Color.green, 800, 600);
	}

	/**
	 * Creates the width plots for this element
	 * 
	 * @param directory
	 * @throws Exception
	 */
	public void makeWidthPlots(String directory) throws Exception{
		String fileSeparator = System.getProperty("file.separator");	
		if(isOutputFlag() == false) return;
		// The distribution file is read again here, so this method does not depend on
		// makeDistPlots having run.
		String fileName = directory + fileSeparator + "Dist" + Integer.toString(getStructure()) + "-" + Integer.toString(getCell()) + ".DST";
		ParmilaDistReader dist = new ParmilaDistReader(fileName);
		String pngFileName = directory + fileSeparator + "x-width-" + Integer.toString(getStructure()) + "-" + Integer.toString(getCell()) + ".png";
		// Makes untitled histograms with NUMBER_OF_HISTOGRAM_BINS (100) bins each. The x-width,
		// y-width, ph-width and e-width prefixes must match the names makeWidthPlotWebPage links
		// to.
		DistributionPlotter.makeHistogramPlot(dist.getXcm(), pngFileName, "", "X (cm)", "", DistributionPlotter.NUMBER_OF_HISTOGRAM_BINS, Color.blue, 800, 600);
        pngFileName = directory + fileSeparator + "y-width-" + Integer.toString(getStructure()) + "-" + Integer.toString(getCell()) + ".png";
		DistributionPlotter.makeHistogramPlot(dist.getYcm(), pngFileName, "", "Y (cm)", "", DistributionPlotter.NUMBER_OF_HISTOGRAM_BINS, Color.red, 800, 600);
		pngFileName = directory + fileSeparator + "ph-width-" + Integer.toString(getStructure()) + "-" + Integer.toString(getCell()) + ".png";
		DistributionPlotter.makeHistogramPlot(dist.getPhiRad(), pngFileName, "", "Phase (rad)", "", DistributionPlotter.NUMBER_OF_HISTOGRAM_BINS, Color.green, 800, 600);
		pngFileName = directory + fileSeparator + "e-width-" + Integer.toString(getStructure()) + "-" + Integer.toString(getCell()) + ".png";
		DistributionPlotter.makeHistogramPlot(dist.getWMeV(), pngFileName, "", "Energy (MeV)", "", DistributionPlotter.NUMBER_OF_HISTOGRAM_BINS, Color.magenta, 800, 600);
	}
	
	/**
	 * 
	 * @param directory - directory saving all files
	 * @param index   - index to give web page a unique name
	 * @param nextExists - whether there is next web page referencing this web page
	 * @param date  - date (only included at top of page)
	 * @return true if web page made, false if not
	 * @throws Exception
	 */
	public boolean makeDistPlotWebPage( String directory, int index, boolean nextExists, Date date ) throws Exception {
		String fileSeparator = System.getProperty("file.separator");
		// A return of false tells the caller that no page was written for this element.
		if(isOutputFlag() == false) return false;
		String htmlPrev = "prev";
		// Pages form a chain numbered by index. The prev link points at index - 1 only when index
		// > 0, and the next link points at index + 1 only when nextExists is true, so callers must
		// number written pages consecutively from 0. For example, index 0 with nextExists true
		// gives plain prev text and a link to phaseSpace-1.html.
		if(index > 0){
			htmlPrev = "<a href=\"phaseSpace-" + Integer.toString(index-1) + ".html\">prev</a>";
		}
		String htmlNext = "next";
		if(nextExists){
			htmlNext = "<a href=\"phaseSpace-" + Integer.toString(index+1) + ".html\">next</a>";
		}
		
		String PlotName = structCellString();
		String heading = getName() + " -  Cell " + Integer.toString(getStructure()) + "-" + Integer.toString(this.getCell()) + " " + getType();
		// The date is required; a null date throws NullPointerException here.
		String dateStr = "Date: " + date.toString();
		// Images are referenced by relative file name, so the page only shows them when it sits in
		// the directory where makeDistPlots wrote the PNGs. The grid puts x-x' and x-y on top and
		// y-y' and phase-energy below. Each image is 500 pixels wide and links to the full-size
		// file.
		String html =
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
			"<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
			"<head>\n" +
			"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
			"<meta http-equiv=\"Expires\" content=\"Tue, 01 Jan 2000 12:12:12 GMT\">\n" +
			"<meta http-equiv=\"Pragma\" content=\"no-cache\">\n" +
			"<title>Phase Space " + PlotName + "</title>\n" +
			"<style type=\"text/css\">\n" +
			"<!--\n" +
			".style1 {font-family: Verdana, Arial, Helvetica, sans-serif}\n" +
			"-->\n" +
			"</style>\n" +
			"</head>\n" +
			"<body>\n" +
			"<table width=\"100%\" border=\"0\">\n" +
			"<tr>\n" +
			"<td bgcolor=\"#999999\"><div align=\"center\" class=\"style1\">\n" +
			"<h1>" + heading + "</h1>\n" +
			"</div></td>\n" +
			"</tr>\n" +
			"<tr>\n" +
			"<td><div align=\"center\" class=\"style1\" >" + dateStr + "</div></td>\n" +
			"</tr>\n" +
			"<tr>\n" +
			"<td><div align=\"center\" class=\"style1\" >" + htmlPrev + " | " + htmlNext + "</div></td>\n" +
			"</tr>\n" +
			"<tr>\n" +
			"<td><div align=\"center\">\n" +
			"<table width=\"100\" border=\"0\">\n" +
			"<tr>\n" +
			"<td><a href=\"x-xp-dist-" + PlotName + ".png\"><img src=\"x-xp-dist-" + PlotName + ".png\" width=\"500\" /></a></td>\n" +
			"<td><a href=\"x-y-dist-" + PlotName + ".png\"><img src=\"x-y-dist-" + PlotName + ".png\" width=\"500\" /></a></td>\n" +														
			"</tr>\n" +
			"<tr>\n" +
			"<td><a href=\"y-yp-dist-" + PlotName + ".png\"><img src=\"y-yp-dist-" + PlotName + ".png\" width=\"500\" /></a></td>\n" +
			"<td><a href=\"ph-E-dist-" + PlotName + ".png\"><img src=\"ph-E-dist-" + PlotName + ".png\" width=\"500\" /></a></td>\n" +														
			"</tr>\n" +
			"</table>\n" +
			"</div></td>\n" +
			"</tr>\n" +
			"</table>\n" +
			"</body>\n" +
			"</html>\n";
		
		String fileName = directory + fileSeparator + "phaseSpace-" + Integer.toString(index) +  ".html";
		// PrintWriter creates or truncates the file, and close flushes the buffered page out.
		PrintWriter out = new PrintWriter ( fileName );
		out.println ( html);
		out.close();		
		return true;
	}

	/**
	 * 
	 * @param directory - directory saving all files
	 * @param index   - index to give web page a unique name
	 * @param nextExists - whether there is next web page referencing this web page
	 * @param date - date (included only at top of page)
	 * @return - true if web page made, false if not
	 * @throws Exception
	 */
	public boolean makeWidthPlotWebPage( String directory, int index, boolean nextExists, Date date ) throws Exception {
		String fileSeparator = System.getProperty("file.separator");
		if(isOutputFlag() == false) return false;
		String htmlPrev = "prev";
		// Follows the same chain rule as the phase-space pages, but over width-<index>.html files.
		if(index > 0){
			htmlPrev = "<a href=\"width-" + Integer.toString(index-1) + ".html\">prev</a>";
		}
		String htmlNext = "next";
		if(nextExists){
			htmlNext = "<a href=\"width-" + Integer.toString(index+1) + ".html\">next</a>";
		}
	
	String PlotName = structCellString();	
	String heading = getName() + " -  Cell " + Integer.toString(getStructure()) + "-" + Integer.toString(this.getCell()) + " " + this.getType();
	String dateStr = "Date: " + date.toString();
	// The grid puts the x and y width histograms on top and the phase and energy histograms below,
	// using the same relative names that makeWidthPlots writes.
	String html =
		"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
		"<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
		"<head>\n" +
		"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" +
		"<meta http-equiv=\"Expires\" content=\"Tue, 01 Jan 2000 12:12:12 GMT\">\n" +
		"<meta http-equiv=\"Pragma\" content=\"no-cache\">\n" +
		"<title>Width " + PlotName + "</title>\n" +
		"<style type=\"text/css\">\n" +
		"<!--\n" +
		".style1 {font-family: Verdana, Arial, Helvetica, sans-serif}\n" +
		"-->\n" +
		"</style>\n" +
		"</head>\n" +
		"<body>\n" +
		"<table width=\"100%\" border=\"0\">\n" +
		"<tr>\n" +
		"<td bgcolor=\"#999999\"><div align=\"center\" class=\"style1\">\n" +
		"<h1>" + heading + "</h1>\n" +
		"</div></td>\n" +
		"</tr>\n" +
		"<tr>\n" +
		"<td><div align=\"center\" class=\"style1\" >" + dateStr + "</div></td>\n" +
		"</tr>\n" +
		"<tr>\n" +
		"<td><div align=\"center\" class=\"style1\" >" + htmlPrev + " | " + htmlNext + "</div></td>\n" +
		"</tr>\n" +
		"<tr>\n" +
		"<td><div align=\"center\">\n" +
		"<table width=\"100\" border=\"0\">\n" +
		"<tr>\n" +
		"<td><a href=\"x-width-" + PlotName + ".png\"><img src=\"x-width-" + PlotName + ".png\" width=\"500\" /></a></td>\n" +
		"<td><a href=\"y-width-" + PlotName + ".png\"><img src=\"y-width-" + PlotName + ".png\" width=\"500\" /></a></td>\n" +														
		"</tr>\n" +
		"<tr>\n" +
		"<td><a href=\"ph-width-" + PlotName + ".png\"><img src=\"ph-width-" + PlotName + ".png\" width=\"500\" /></a></td>\n" +
		"<td><a href=\"e-width-" + PlotName + ".png\"><img src=\"e-width-" + PlotName + ".png\" width=\"500\" /></a></td>\n" +														
		"</tr>\n" +
		"</table>\n" +
		"</div></td>\n" +
		"</tr>\n" +
		"</table>\n" +
		"</body>\n" +
		"</html>\n";		
		// An existing width page with the same index is overwritten.
		String fileName = directory + fileSeparator + "width-" + Integer.toString(index) +  ".html";
		PrintWriter out = new PrintWriter ( fileName);
		out.println ( html);
		out.close();		
		return true;
	}
}
