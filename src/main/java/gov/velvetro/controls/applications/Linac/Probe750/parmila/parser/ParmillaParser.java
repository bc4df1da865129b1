/*
 * Turns an XML lattice description into a PARMILA input deck, runs the external PARMILA program,
 * then reads its results and renders charts and summary tables. createParmillaFile walks the
 * Header and Structure tags and writes one command per element. While doing so it fills
 * distDumpList and stores the initial phase space, the starting beam current and the particle
 * count. runParmilla writes a platform-specific starter script in the output directory and runs
 * it. readParmilaOutFile parses Parmila.out into parmilaOutFileLineList, which the plot and table
 * methods then consume alongside distDumpList. The methods therefore depend on being called in
 * that order on one instance, as main does.
 */
package gov.velvetro.controls.applications.Linac.Probe750.parmila.parser;

import gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.analysis.EmittanceProbeGui;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.elements.Cavity;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.elements.Comment;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.elements.Displace;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.elements.Drift;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.elements.DriftTube;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.elements.InitialPhaseSpace;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.elements.Linac;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.elements.Quad;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.elements.Scheff;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.elements.Structure;
import gov.velvetro.controls.applications.Linac.Probe750.simpleXml.SimpleXmlReader;
import gov.velvetro.controls.applications.Linac.Probe750.utilities.Utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Each instance is bound to one XML file and output directory, and the deck name is fixed at
 * construction.
 */
public class ParmillaParser {

    //  object variables
    private static final String delim = System.getProperty("file.separator");
    /**
     * Public so other classes can use the same separator; here it puts a PARMILA keyword and its
     * argument on separate lines, as in the title and prtbeam commands.
     */
    public static final String newline = System.getProperty("line.separator");
    private String xmlFilePath;
    private String outputDir;
    private String parmillaFileName;
    private Date date;
    /**
     * Stays -1.0 until createParmillaFile runs; readParmilaOutFile passes it to every
     * ParmilaOutFileLine, so reading results first would hand those records -1.0.
     */
    private double startingBeamCurrent = -1.0;
    /**
     * Holds the npart attribute as a double and has the same -1.0 default as the beam current.
     */
    private double startingNumParticles = -1.0;
    /**
     * One entry per cell that elements register, in element order across all structures; the
     * summary tables index it in step with parmilaOutFileLineList.
     */
    ArrayList<DistributionDump> distDumpList;
    ArrayList<ParmilaOutFileLine> parmilaOutFileLineList;
    InitialPhaseSpace initialPhaseSpace;
    /**
     * Empty until setParmillaPath is called; runParmilla(boolean) launches whatever this holds.
     */
    String parmillaPath = "";

    //  constructor
    public ParmillaParser(String xmlFilePath, String outputDir, Date date) {
        this.xmlFilePath = xmlFilePath;
        this.outputDir = outputDir;
        this.date = date;
        String xmlFileName = new File(xmlFilePath).getName();
        // Swaps the text after the last dot for ".lin", so "beam.v2.xml" becomes "beam.v2.lin"; a
        // name with no dot makes lastIndexOf return -1 and substring throw
        // StringIndexOutOfBoundsException.
        parmillaFileName = xmlFileName.substring(0, xmlFileName.lastIndexOf("."))
                + ".lin";
    }

    //  create a Parmila input file from an xml file
    public void createParmillaFile() throws Exception {
        // The deck is written in a fixed order: the title, the Linac and phase space header, each
        // structure with its elements, dump and prtbeam commands, and finally "end". Any failure
        // is logged and rethrown as a plain Exception that carries only the message.
        try {
            //  get a print writer
            PrintWriter pw
                    = new PrintWriter(outputDir + delim + parmillaFileName);
            //  get a reader to read from the input xml file
            SimpleXmlReader reader
                    = new SimpleXmlReader(xmlFilePath);
            //  title --> title
            String title = reader.attribute("title");
            //  Header
            SimpleXmlReader headerReader = reader.tagsByName("Header").tag(0);
            //  Linac
            SimpleXmlReader aTag = headerReader.tagsByName("Linac").tag(0);
            // Only the first Linac tag inside the first Header tag is read; later ones are
            // ignored.
            Linac linac = new Linac(date, aTag);
            // PhaseSpace
            aTag = headerReader.tagsByName("PhaseSpace").tag(0);
            initialPhaseSpace = new InitialPhaseSpace(aTag);
            // Gamma has to be set from the Linac before parmillaCommand is called below, because
            // the phase space command is written right after it.
            initialPhaseSpace.setGamma(linac.gamma());
            //  output PARMILA commands for the header
            pw.println("title" + newline + title);
            pw.println(linac.parmillaCommand());
            pw.println(initialPhaseSpace.parmillaCommand());
            //  save some initial parameters for other calcs
            startingBeamCurrent = linac.beamCurrent();
            // A missing or non-numeric npart attribute throws here, and the catch below turns that
            // into the generic Exception.
            startingNumParticles
                    = Double.parseDouble(
                            initialPhaseSpace.getAttribute("npart").getValue());
            //  for each structure...
            //  Structure
            SimpleXmlReader structureReader = reader.tagsByName("Structure");
            // Recreated on every call, so regenerating the deck drops the dump locations from any
            // earlier run.
            distDumpList = new ArrayList<DistributionDump>();
            // The zero-based loop index i is passed on as i + 1, so structures are numbered from 1
            // in dump entries and dump commands.
            for (int i = 0; i < structureReader.numChildTags(); i++) {
                SimpleXmlReader aStructureTag = structureReader.tag(i);
                //  get a Parmila object of the structure class to write out
                //  PARMILA commands
                Structure structure
                        = new Structure(linac.bunchFrequency(), aStructureTag);
                pw.println(structure.parmillaCommand());
                //  Element
                SimpleXmlReader elementReader = aStructureTag.tagsByName("Element");
                // Running cell counter that restarts at 0 in each structure; each element starts
                // from it and reports the new last cell through getLastCellNumber.
                int lastCellNum = 0;
                for (int j = 0; j < elementReader.numChildTags(); j++) {
                    // Type matching is case-sensitive, and a type not listed below writes nothing
                    // and leaves the counter unchanged.
                    String type = elementReader.tag(j).attribute("type");

                    if (type.equals("drift")) {
                        Drift drift
                                = new Drift(lastCellNum, elementReader.tag(j));
                        pw.println(drift.parmillaCommand());
                        lastCellNum = drift.getLastCellNumber();
                        drift.addCellsTodistDumpList(distDumpList, i + 1);
                    }

                    if (type.equals("quad")) {
                        Quad quad
                                = new Quad(date, lastCellNum, elementReader.tag(j));
                        pw.println(quad.parmillaCommand());
                        lastCellNum = quad.getLastCellNumber();
                        quad.addCellsTodistDumpList(distDumpList, i + 1);
                    }
                    // A comment advances the cell counter but registers no dump cells.
                    if (type.equals("comment")) {
                        Comment comment
                                = new Comment(lastCellNum, elementReader.tag(j));
                        pw.println(comment.parmillaCommand());
                        lastCellNum = comment.getLastCellNumber();
                    }

                    if (type.equals("displace")) {
                        Displace displace
                                = new Displace(lastCellNum, elementReader.tag(j));
                        pw.println(displace.parmillaCommand());
                        lastCellNum = displace.getLastCellNumber();
                        displace.addCellsTodistDumpList(distDumpList, i + 1);
                    }

                    if (type.equals("cavity")) {
                        Cavity cavity
                                = new Cavity(linac.bunchFrequency(), date,
                                        lastCellNum, elementReader.tag(j));
                        pw.println(cavity.parmillaCommand());
                        lastCellNum = cavity.getLastCellNumber();
                        cavity.addCellsTodistDumpList(distDumpList, i + 1);
                    }
                    // A drift tube adds to distDumpList itself and does not take or update
                    // lastCellNum, so an element after it continues counting from the value before
                    // it.
                    if (type.equals("driftTube")) {
                        DriftTube dt = new DriftTube(date, i + 1,
                                elementReader.tag(j), distDumpList);
                        pw.println(dt.parmillaCommand());
                    }
                    // Scheff writes its command only and touches neither the cell counter nor the
                    // dump list.
                    if (type.equals("scheff")) {
                        Scheff scheff = new Scheff(elementReader.tag(j));
                        pw.println(scheff.parmillaCommand());
                    }
                }
                //  output command to dump distribution if required
                String dumpCommand
                        = DistributionDump.createParmillaDumpDistCommand(
                                distDumpList, i + 1);
                // createParmillaDumpDistCommand returns null when this structure needs no dump,
                // and then no line is written.
                if (dumpCommand != null) {
                    pw.println(dumpCommand);
                }
                // Every structure block ends with prtbeam and begin, whether or not it has a dump.
                pw.println("prtbeam" + newline + "begin");
            }
            //  end command at the end
            pw.println("end");
            pw.close();
        } catch (Exception ex) {
            Logger.getLogger(ParmillaParser.class.getName()).log(Level.SEVERE, "Unable to "
                    + "write Parmila input file!", ex);
            // Only the message survives; the original exception and its stack trace appear only in
            // the log entry above.
            throw new Exception(ex.getMessage());            
        }
    }
    
    //  return the initial phase space
    public InitialPhaseSpace getInitialPhaseSpace() {
        return initialPhaseSpace;
    }

    //  run parmilla
    public void runParmilla(String parmillaPath, boolean deleteOutfiles) throws Exception {
        //  set running under headless system (for plotting)
        System.setProperty("java.awt.headless", "true");
        // With deleteOutfiles set, Utilities.deleteFiles is called in outputDir for DST, out, plt,
        // t3d and png, so dumps and plots from an earlier run are cleared before the new one.
        if (deleteOutfiles) {
            Utilities.deleteFiles(outputDir, "DST");
            Utilities.deleteFiles(outputDir, "out");
            Utilities.deleteFiles(outputDir, "plt");
            Utilities.deleteFiles(outputDir, "t3d");
            Utilities.deleteFiles(outputDir, "png");
        }
        //  build commands to run parmilla

        // Set the Starter file
        String scriptFile = "";
        PrintWriter starter = null;
        String[] cmd1 = null;
        String[] command = null;

        // On Linux, a shell script changes into outputDir and runs the executable under wine, with
        // each path single-quoted by shellQuote so spaces and quotes pass through unchanged.
        if (Utilities.isLinux()) {
            scriptFile = outputDir + delim + "parmilla.sh";
            starter = new PrintWriter(scriptFile);
            starter.println("cd " + shellQuote(outputDir));
            starter.println("wine " + shellQuote(parmillaPath) + " " + shellQuote(outputDir + delim + parmillaFileName));
            starter.close();
            cmd1 = new String[]{"/bin/sh", scriptFile};
            command = cmd1;
        } else {
            // On other systems, a batch file calls the executable with the deck path as its
            // argument, both wrapped in double quotes so paths with spaces stay whole.
            scriptFile = outputDir + delim + "parmilla.bat";
            starter = new PrintWriter(scriptFile);
            starter.println("\"" + parmillaPath + "\" \"" + outputDir + delim + parmillaFileName + "\"");
            starter.close();
            cmd1 = new String[]{scriptFile};
            command = cmd1;
        }

        //Start the process
        Process proc = null;
        try {
            ProcessBuilder probuilder = new ProcessBuilder(command);
            // PARMILA runs in outputDir, which is where readParmilaOutFile and the dump readers
            // look for Parmila.out and the DST files.
            probuilder.directory(new File(outputDir));
            // Merging stderr into stdout lets the one reader below drain both, so the child cannot
            // block on a full error pipe.
            probuilder.redirectErrorStream(true);
            proc = probuilder.start();
            InputStreamReader isrerr = new InputStreamReader(proc.getInputStream());
            BufferedReader bufIn = new BufferedReader(isrerr);
            // Echoes each line of the program's output to the console until the process closes its
            // output.
            for (String str = null; (str = bufIn.readLine()) != null;) {
                System.out.println(str);
            }
        } catch (Exception ex) {
            Logger.getLogger(ParmillaParser.class.getName()).log(Level.SEVERE, "Error creating "
                    + "Parmila process!", ex);
            throw new Exception(ex.getMessage());
        } finally {
            try {
                // waitFor blocks until PARMILA exits. A nonzero exit code shows a dialog with
                // message type 0, JOptionPane.ERROR_MESSAGE, parented on the third frame returned
                // by getFrames.
                int exitValue = proc.waitFor();
                proc.getInputStream().close();
                proc.getOutputStream().close();
                proc.getErrorStream().close();
                if (exitValue != 0) {
                    JOptionPane.showMessageDialog(EmittanceProbeGui.getFrames()[2], "Parmila Error : " + exitValue, "Parmila Error", 0);
                }
            } catch (Exception ex) {
                Logger.getLogger(ParmillaParser.class.getName()).log(Level.SEVERE, "Parmila process error!", ex);
                throw new Exception(ex.getMessage());
            }
        }
    }
    
    //  wrap a value in single quotes for a POSIX shell script
    private static String shellQuote(String value) {
        // Each embedded quote is closed, escaped and reopened, so O'Brien becomes 'O'\''Brien' and
        // the shell reads it back as one literal word.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    //  run parmilla using the default parmilla path
    public void runParmilla(boolean deleteOutfiles) throws Exception {
        // Uses the path stored by setParmillaPath; with the default empty string the script names
        // no executable.
        runParmilla(parmillaPath, deleteOutfiles);
    }
    
    //  get the path to the parmilla exe
    public String getParmillaPath() {
        return parmillaPath;
    }
    
    //  get the output directory path
    public String getOutputDir() {
        return outputDir;
    }
    
    //  set the path to the parmilla exe
    public void setParmillaPath(String parmillaPath) {
        this.parmillaPath = parmillaPath;
    }
    
    //  get a date object
    public Date getDate() {
        return date;
    }
    
    //  set a date object
    public void setDate(Date date) {
        this.date = date;
    }

    //  read and store data in the Parmila.out file
    public void readParmilaOutFile() throws Exception {
        // The result file name is fixed as Parmila.out in outputDir, whatever the deck was called.
        FileInputStream fis = new FileInputStream(outputDir + delim + "Parmila.out");
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(isr);
        String line = null;
        //  initialize a list to store the data
        parmilaOutFileLineList = new ArrayList<ParmilaOutFileLine>();
        int lineNumber = 0;
        ParmilaOutFileLine previousLine = null;
        // A section starts at any line containing "x-xp". That line and the next two form one
        // record, and readLine yields null for a missing line at end of file.
        while ((line = br.readLine()) != null) {
            //look for first line in section with data saved
            if (line.lastIndexOf("x-xp") > -1) {
                //  read the next 2 lines of the section
                String[] inputData = {line, br.readLine(), br.readLine()};
                // lineNumber counts records from 0, not physical file lines. The previous record
                // is passed in so that values depending on the prior record can be computed, and
                // it is null for the first.
                ParmilaOutFileLine pofl = new ParmilaOutFileLine(lineNumber, inputData, startingBeamCurrent, startingNumParticles, previousLine);
                parmilaOutFileLineList.add(pofl);
                // The stored predecessor is a new ParmilaOutFileLine built from the current
                // record, not the object that was added to the list.
                previousLine = new ParmilaOutFileLine(pofl);
                lineNumber += 1;
            }
        }
    }
    
    //  read in the parmila.lin file and return a String array
    public String[] readParmilaInputFile() throws Exception {
        return Utilities.readFile(outputDir + delim + parmillaFileName);
    }
    
    //  change the twiss parameters in the parmila.lin file
    public void changeInputTwiss(double alphaX, double betaX, double emitX, double deltaX,
            double deltaXp, double alphaY, double betaY, double emitY, double deltaY,
            double deltaYp, double energySpread) throws Exception {
        //  read in the parmila.lin file
        String[] lines = readParmilaInputFile();
        //  find "input"
        int lineNum = -1;
        // Finds the first line whose lowercased text contains "input" anywhere. Setting i to
        // lines.length ends the loop at that first match.
        for(int i=0; i<lines.length; i++) {
            if(lines[i].toLowerCase().lastIndexOf("input") >= 0) {
                lineNum = i;
                i = lines.length;
            }
        }
        //  change the InitialPhaseSpace Twiss values
        initialPhaseSpace.setAlphaX(alphaX);
        initialPhaseSpace.setBetaX(betaX);
        initialPhaseSpace.setEmitX(emitX);
        initialPhaseSpace.setDeltaX(deltaX);
        initialPhaseSpace.setDeltaXp(deltaXp);
        initialPhaseSpace.setAlphaY(alphaY);
        initialPhaseSpace.setBetaY(betaY);
        initialPhaseSpace.setEmitY(emitY);
        initialPhaseSpace.setDeltaY(deltaY);
        initialPhaseSpace.setDeltaYp(deltaYp);
        initialPhaseSpace.setEnergySpread(energySpread);
        //  output a new InitialPhaseSpace command with the changed Twiss values
        lines[lineNum] = initialPhaseSpace.parmillaCommand();
        //  write the new lines to the parmila.lin file
        PrintWriter pw = new PrintWriter(outputDir + delim + parmillaFileName);
        for(int i=0; i<lines.length; i++) {
            pw.println(lines[i]);
        }
        pw.close();
    }

    //  plot one or two quantities versus cell number and save as a png
    //  if both the names of the 1st and 2nd quantities are not null then
    //  two quantities will be plotted
    //  the domain is always the cell number
    public void plotQuantVsCell(String quant1Name, String quant2Name,
            String series1Name, String series2Name,
            Color seriesColor1, Color seriesColor2,
            String title, String yAxisLabel,
            String pngPath, int width, int height) throws Exception {

        //  create series and dataset
        XYSeries series1 = null;
        XYSeries series2 = null;
        // A null quantity name means no series for that slot, which is how single-quantity plots
        // are made.
        if (quant1Name != null) {
            series1 = new XYSeries(series1Name);
        }
        if (quant2Name != null) {
            series2 = new XYSeries(series2Name);
        }
        
        XYSeriesCollection dataset = new XYSeriesCollection();
        if (quant1Name != null) {
            dataset.addSeries(series1);
        }
        if (quant2Name != null) {
            dataset.addSeries(series2);
        }
        //  add data
        int nPoints = parmilaOutFileLineList.size();
        // The x value is the record's position in parmilaOutFileLineList, 0 to n-1, and y is
        // whatever getData returns for the named quantity.
        for (int i = 0; i < nPoints; i++) {
            if (quant1Name != null) {
                series1.add(i, parmilaOutFileLineList.get(i).getData(quant1Name));
            }
            if (quant2Name != null) {
                series2.add(i, parmilaOutFileLineList.get(i).getData(quant2Name));
            }
        }
        
        // Create the chart object
        JFreeChart chart = ChartFactory.createXYLineChart(
                title + "\nSimulation Date = " + date.toString(), //  title
                "Element",                              //  x-axis label
                yAxisLabel,                             //  y-axis label
                dataset,                                //  data
                PlotOrientation.VERTICAL,               //  orientation
                true,                                   //  legend
                false,                                  //  tooltips
                false);                                 //  urls
        
        // Set the line style of each series
        XYPlot plot = (XYPlot) chart.getPlot();
        // Renderer series indexes 0 and 1 follow the order series were added to the dataset, which
        // is why they are styled separately.
        XYItemRenderer rend = plot.getRenderer();
        if (quant1Name != null) {
            rend.setSeriesStroke(0, new BasicStroke(3.0f));
            rend.setSeriesPaint(0, seriesColor1);
        }
        if (quant2Name != null) {
            rend.setSeriesStroke(1, new BasicStroke(3.0f));
            rend.setSeriesPaint(1, seriesColor2);
        }
        
        // Set up gridlines, crosshair, tick units and background
        plot.setDomainGridlinesVisible(true);
        plot.setRangeCrosshairVisible(true);
        plot.setRangeCrosshairPaint(Color.blue);
        ((NumberAxis) plot.getRangeAxis()).setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        plot.setRangeGridlinePaint(Color.gray);
        plot.setDomainGridlinePaint(Color.gray);
        plot.setBackgroundPaint(Color.white);

        // The chart is written straight to pngPath at the requested pixel size, overwriting any
        // existing file.
        ChartUtilities.saveChartAsPNG(new File(pngPath), chart, width, height);
    }
    
    //  read in a dist dump
    public ParmilaDistReader getDistributionDump(int distIndex) throws Exception {
        // distIndex is a position in distDumpList, not a cell number. Only entries with the output
        // flag set have a file, named from structure and cell, so structure 2, cell 15 reads
        // Dist2-15.DST; otherwise null is returned.
        DistributionDump dd = distDumpList.get(distIndex);
        if (dd.isOutputFlag()) {
            String path = outputDir + delim + "Dist" + dd.getStructure() + "-" + dd.getCell() + ".DST";
            return new ParmilaDistReader(path);
        }
        return null;
    }
    
    //  get a pointer to the first complete dist dump
    public ParmilaDistReader getFirstDistributionDump() throws Exception {
        // Returns the reader for the lowest-indexed flagged entry, or null when no entry is
        // flagged or the list is empty.
        int numDumpLocations = distDumpList.size();
        for (int j = 0; j < numDumpLocations; j++) {
            if (distDumpList.get(j).isOutputFlag()) {
                return getDistributionDump(j);
            }
        }
        return null;
    }
    
    //  get a pointer the last complete dist dump
    public ParmilaDistReader getLastDistributionDump() throws Exception {
        int numDumpLocations = distDumpList.size();
        // -1 records that no flagged entry has been seen; the loop leaves the highest flagged
        // index, so null is returned only when none is flagged.
        int indexOfLastDump = -1;
        for (int j = 0; j < numDumpLocations; j++) {
            if (distDumpList.get(j).isOutputFlag()) {
                indexOfLastDump = j;
            }
        }
        if (indexOfLastDump >= 0) {
            return getDistributionDump(indexOfLastDump);
        }

        return null;
    }
    
//    make plots of the dist dump data
    public void makeDistPlots() throws Exception {
        // Plots are made for every dump location, while the web page call decides for itself
        // whether to produce output.
        int numDumpLocations = distDumpList.size();
        int outputFileIndex = 0;
        //  look thru the locations of the dumps
        for (int j = 0; j < numDumpLocations; j++) {
            //  for each distribution dump, make phase space plots
            distDumpList.get(j).makeDistPlots(outputDir);
            //  and make web page for the plot if this dump will be output
            boolean isLastDist = false;
            // Scans forward from j + 1 for any later entry with the output flag set. With flags
            // [T, F, T], j = 0 passes index 1 and stops at index 2 with true, while j = 2 has
            // nothing after it and passes false.
            int index = j + 1;
            while (!isLastDist && index < numDumpLocations) {
                if (distDumpList.get(index).isOutputFlag()) {
                    isLastDist = true;
                } else {
                    index += 1;
                }
            }
            // outputFileIndex advances only when a page was reported made, so page numbers run 0,
            // 1, 2 with no gaps for skipped locations.
            boolean status = distDumpList.get(j).makeDistPlotWebPage(outputDir, outputFileIndex, isLastDist, date);
            if (status) {
                outputFileIndex += 1;
            }
        }

    }
    
    //  make plots of the dist dump width data
    public void makeWidthPlots() throws Exception {
        int numDumpLocations = distDumpList.size();
        int outputFileIndex = 0;
        //  look thru the locations of the dumps
        for (int j = 0; j < numDumpLocations; j++) {
            //  for each distribution dump, make width plots
            distDumpList.get(j).makeWidthPlots(outputDir);
            // Same forward scan as in makeDistPlots, giving the width page call the same flag for
            // later flagged entries.
            boolean isLastDist = false;
            int index = j + 1;
            while (!isLastDist && index < numDumpLocations) {
                if (distDumpList.get(index).isOutputFlag()) {
                    isLastDist = true;
                } else {
                    index += 1;
                }
            }
            // As for the distribution pages, only a true status moves the page number on.
            boolean status = distDumpList.get(j).makeWidthPlotWebPage(outputDir, outputFileIndex, isLastDist, date);
            if (status) {
                outputFileIndex += 1;
            }
        }
    }

    // make plots of quantities versus cell number
    public void makeQuantVsCellPlots() throws Exception {
        //  100% normalized horizontal and vertical emittance
        String plotPath = outputDir + delim + "emitt100Trans.png";
        // Each call writes a fixed-name 800 by 600 PNG in outputDir. Calls passing null as the
        // second quantity draw a single series.
        plotQuantVsCell("emitt100h", "emitt100v",
                "Horizontal", "Vertical",
                Color.blue, Color.green,
                "100% Normalized Emittance",
                "pi-mm-mrad",
                plotPath, 800, 600);
        //  90% normalized horizontal and vertical emittance
        plotPath = outputDir + delim + "emitt90Trans.png";
        plotQuantVsCell("emitt90h", "emitt90v",
                "Horizontal", "Vertical",
                Color.blue, Color.green,
                "90% Normalized Emittance",
                "pi-mm-mrad",
                plotPath, 800, 600);
        //  RMS normalized horizontal and vertical emittance
        plotPath = outputDir + delim + "emittRMSTrans.png";
        plotQuantVsCell("emittRmsH", "emittRmsV",
                "Horizontal", "Vertical",
                Color.blue, Color.green,
                "RMS Normalized Emittance",
                "pi-mm-mrad",
                plotPath, 800, 600);
        //  100% normalized longitudinal emittance
        plotPath = outputDir + delim + "emitt100Energy.png";
        // The second name is null, so only the longitudinal series is drawn and the second colour
        // is not used.
        plotQuantVsCell("emitt100E", null,
                "Longitudinal", "",
                Color.blue, Color.green,
                "100% Normalized Emittance",
                "deg-MeV",
                plotPath, 800, 600);
        //  90% normalized longitudinal emittance
        plotPath = outputDir + delim + "emitt90Energy.png";
        plotQuantVsCell("emitt90E", null,
                "Longitudinal", "",
                Color.blue, Color.green,
                "90% Normalized Emittance",
                "deg-MeV",
                plotPath, 800, 600);
        //  RMS normalized longitudinal emittance
        plotPath = outputDir + delim + "emittRMSEnergy.png";
        plotQuantVsCell("emittRmsE", null,
                "Longitudinal", "",
                Color.blue, Color.green,
                "RMS Normalized Emittance",
                "deg-MeV",
                plotPath, 800, 600);
        //  lattice alpha horizontal and vertical
        plotPath = outputDir + delim + "alphaTrans.png";
        plotQuantVsCell("alphah", "alphav",
                "Horizontal", "Vertical",
                Color.blue, Color.green,
                "Lattice Alpha", "",
                plotPath, 800, 600);
        //  lattice beta horizontal and vertical
        plotPath = outputDir + delim + "betaTrans.png";
        plotQuantVsCell("betah", "betav",
                "Horizontal", "Vertical",
                Color.blue, Color.green,
                "Lattice Beta", "meters",
                plotPath, 800, 600);
        //  phase with design and average of particles
        plotPath = outputDir + delim + "phase.png";
        plotQuantVsCell("designphase", "averagephase",
                "Design", "Average",
                Color.blue, Color.green,
                "Phase", "degrees",
                plotPath, 800, 600);
        //  energy with reference and average particle
        plotPath = outputDir + delim + "energy.png";
        plotQuantVsCell("refenergy", "averageenergy",
                "Reference", "Average",
                Color.blue, Color.green,
                "Energy", "MeV",
                plotPath, 800, 600);
        //  beam size with maximum horizontal and vertical
        plotPath = outputDir + delim + "beamSizeMaxTrans.png";
        plotQuantVsCell("coordmaxh", "coordmaxv",
                "Horizontal", "Vertical",
                Color.blue, Color.green,
                "Max Beam Size", "mm",
                plotPath, 800, 600);
        //  beamsize with RMS horizontal and vertical
        plotPath = outputDir + delim + "beamSizeRmsTrans.png";
        plotQuantVsCell("coordrmsh", "coordrmsv",
                "Horizontal", "Vertical",
                Color.blue, Color.green,
                "RMS Beam Size", "mm",
                plotPath, 800, 600);
        //  beam current
        plotPath = outputDir + delim + "beamCurrent.png";
        // Single series again; the empty series name gives an unnamed legend entry.
        plotQuantVsCell("beamcurrent", null,
                "", "",
                Color.blue, Color.green,
                "Beam Current", "mA",
                plotPath, 800, 600);
        //  loss rate
        plotPath = outputDir + delim + "lossRate.png";
        plotQuantVsCell("lossrate", null,
                "", "",
                Color.blue, Color.green,
                "Loss Rate", "kW",
                plotPath, 800, 600);
    }
    
    //  output an HTML summary table
    public void makeHtmlSummaryTable() throws Exception {
        // The page is rebuilt from parmilaOutFileLineList, so readParmilaOutFile must run first,
        // and the file is overwritten each time.
        PrintWriter pw = new PrintWriter(outputDir + delim + "summaryDataTable.html");
        pw.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        pw.println("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
        pw.println("<head>");
        pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
        pw.println("<meta http-equiv=\"Expires\" content=\"Tue, 01 Jan 2000 12:12:12 GMT\">");
        pw.println("<meta http-equiv=\"Pragma\" content=\"no-cache\">");
        pw.println("<title>Summary Table</title>");
        pw.println("<style type=\"text/css\">");
        pw.println("<!--");
        pw.println(".style2 {");
        pw.println("font-family: Verdana, Arial, Helvetica, sans-serif");
        pw.println("}");
        pw.println("-->");
        pw.println("</style>");
        pw.println("</head>");
        pw.println("<body>");
        pw.println("<tr>");
        pw.println("<td><table width=\"100%\" border=\"0\" bgcolor=\"#999999\">");
        pw.println("<tr><td><h1 align=\"center\" class=\"style2\">Summary Table</h1></td>");
        pw.println("</tr></table></td></tr>");
        pw.println("<tr><td><hr /></td></tr>");
        pw.println("<table width=\"100%\" border=\"0\">");
        pw.println("<tr><td><a href=\"summaryDataTable.csv\" class=\"style2\">CSV Format</a></td></tr>");
        pw.println("<tr><td><table width=\"100%\" border=\"1\" bordercolor=\"#006600\">");
        pw.println(ParmilaOutFileLine.htmlHeaderLine("style2"));
        // Row i pairs record i with distDumpList entry i for name, structure, cell and type, so
        // the dump list needs at least as many entries as there are records.
        int nLines = parmilaOutFileLineList.size();
        for (int i = 0; i < nLines; i++) {
            String name = distDumpList.get(i).getName();
            String structNum = Integer.toString(distDumpList.get(i).getStructure());
            String cellNum = Integer.toString(distDumpList.get(i).getCell());
            String type = distDumpList.get(i).getType();
            String htmlLine = parmilaOutFileLineList.get(i).htmlLine(name, structNum, cellNum, type, "style2");
            pw.println(htmlLine);
        }
        pw.println("</table></td></tr></table>");
        pw.println("</body></html>");
        pw.close();
        // The CSV is always written right after the HTML, because the page links to
        // summaryDataTable.csv.
        makeCsvSummaryTable();
    }
    
    //  output an csv summary table
    public void makeCsvSummaryTable() throws Exception {
        PrintWriter pw = new PrintWriter(outputDir + delim + "summaryDataTable.csv");
        pw.println(ParmilaOutFileLine.csvHeaderLine());
        int nLines = parmilaOutFileLineList.size();
        // Uses the same index pairing as the HTML table, so the two files list the same rows in
        // the same order.
        for (int i = 0; i < nLines; i++) {
            String name = distDumpList.get(i).getName();
            String structNum = Integer.toString(distDumpList.get(i).getStructure());
            String cellNum = Integer.toString(distDumpList.get(i).getCell());
            String type = distDumpList.get(i).getType();
            String csvLine = parmilaOutFileLineList.get(i).csvLine(name, structNum, cellNum, type);
            pw.println(csvLine);
        }
        pw.close();
    }
    
    //  used for debugging...
    public static void main(String[] args) throws Exception {
        String workDir = "M:\\MyFiles\\ProtonSource\\Linac\\Parmila\\test\\test2";
        String xmlFilePath = workDir + delim + "parmilaNew.xml";
        // Runs the whole pipeline in the order the instance needs: deck, run, parse, tables, then
        // plots.
        ParmillaParser pp = new ParmillaParser(xmlFilePath, workDir, new Date());

        pp.createParmillaFile();
        pp.runParmilla("C:\\LANL\\PARMILA.EXE", true);
        pp.readParmilaOutFile();
        pp.makeHtmlSummaryTable();
        pp.makeQuantVsCellPlots();
        pp.makeDistPlots();

    }
}
