package gov.velvetro.controls.tools.superPlots;
import gov.velvetro.controls.db.DbServer;

// Tables handed to genMultiColPlot: row 0 holds the x column followed by the y columns,
// row 1 a flag followed by one label per y column, row 2 the title, the axis labels and further settings.
public class SuperPlots implements DbServer.Constants {

    /**
     * Plots 76 to 79 all use x column 175. They differ only in the y column (176 to 179),
     * theRange, the labels and the file name.
     */
    public void create_76_TauvsModiExpo() {
        pt("plot 76, tau vs initial luminosity in modified exponential lifetime fits, column 175 (x) vs column 176 (y), 10 top");
        int xcol = 175;
        int ycol = 176;
        // theRange is picked per y quantity: 12.0 here, 3.5 for the multiplier, 2.0 for the
        // exponent and 5.0 for the chisquare.
        double theRange = 12.0;
        String title = "Tau vs Initial Luminosity in Modified Exponential Lifetime fits";
        String xSub = "Modified Exponential Luminosity";
        String ySub = "Tau(hours)";
        String xSery = "tau(hours)";
        // The number in the file name (38) differs from the plot number (76). File names are fixed
        // per method and don't follow the method numbering.
        String fn = "Plot38TauvsModiExpo.png";

        generate_xyTopPlot(xcol, ycol, theRange, title, xSub, ySub, xSery, fn );

        pt("end of plot 76");
    }


    public void create_77_C1vsModiExpo() {
        pt("plot 77, multiplier vs initial luminosity in modified exponential lifetime fits, column 175 (x) vs column 177, 10 top");
        int xcol = 175;
        int ycol = 177;
        double theRange = 3.5;
        String title = "Multiplier vs Initial Luminosity in Modified Exponential Lifetime fits";
        String xSub = "Initial Luminosity";
        String ySub = "Multiplier C1";
        String xSery = "Multiplier C1";
        String fn = "Plot39C1vsModiExpo.png";

        generate_xyTopPlot(xcol, ycol, theRange, title, xSub, ySub, xSery, fn );

        pt("end of plot 77");
    }


    public void create_78_C2vsModiExpo() {
        pt("plot 78, exponent C2 vs modified exponent fits, column 175 (x) vs column 178, range 0-2 10 top");
        int xcol = 175;
        int ycol = 178;
        double theRange = 2.0;
        String title = "Exponent vs Initial Luminosity in Modified exponential Lifetime fits";
        String xSub = "Initial Luminosity";
        String ySub = "Exponent C2";
        String xSery = "Exponent C2";
        String fn = "Plot40C2vsModiExpo.png";

        generate_xyTopPlot(xcol, ycol, theRange, title, xSub, ySub, xSery, fn );

        pt("end of plot 78");
    }


    public void create_79_ChisqurevsModiExpo() {
        pt("plot 79, chisquare vs modified exponential fits, column 175 (x) vs column 179,range 0-8 10 top");
        int xcol = 175;
        int ycol = 179;
        double theRange = 5.0;
        String title = "Chisquare vs Initial Luminosity in Modified exponential Lifetime fits";
        String xSub = "Initial Luminosity";
        String ySub = "Chisquare";
        String xSery = "Chisquare";
        String fn = "Plot41ChisquarevsModiExpo.png";

        generate_xyTopPlot( xcol, ycol, theRange, title, xSub, ySub, xSery, fn);

        pt("plot 79 end");
    }


    public void create_38_protonHoriEmitvsInten() {
        pt("plot 38, proton horizontal emittance vs proton intensity. x: 46, y: 75,76,77,78,79,range 8000-18000");
        // The table is 3 by 6: one x column plus five y columns. Rows 1 and 2 must be just as
        // wide, so adding a y column means widening the array and filling the new cell in every
        // row.
        String[][] cols = new String[3][6];
        // Column numbers go in here as strings, while generate_xyGeneral, generateSingleTop10 and
        // generate_xyTopPlot take them as ints.
        cols[0][0]="46";
        cols[0][1]="75";cols[0][2]="76";cols[0][3]="77";cols[0][4]="78";cols[0][5]="79";
        cols[1][0]="true";
        // Each label lines up by index with the y column above it in row 0: cols[1][1] names
        // column 75 and cols[1][5] names column 79.
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Flattop";cols[1][5]="Remove Halo";
        cols[2][0]="Proton Horizontal FW Emittance vs Booster Proton Intensity";
        cols[2][1]="Booster Intensity (1E09)";cols[2][2]="proton horizontal emittance";
        // Cells 3 and 4 of row 2 are among the further settings. Only plots 38 and 39 give them
        // values; every other multi-column plot leaves them empty.
        cols[2][3]="10000";cols[2][4]="17000";
        // This cell is set to an empty string so that no cell of the table stays null.
        cols[2][5]="";

        genMultiColPlot( cols, 0.0, 25.0, true, false, "Plot17ProtonHoriEmit.png");

        pt("end 38");
    }


    /**
     * This mirrors plot 38 with the vertical columns 80 to 84 in place of 75 to 79. The labels,
     * the settings in row 2 and the bounds 0.0 and 25.0 are otherwise the same.
     */
    public void create_39_protonVertEmitvsInte() {
        pt("plot 39, proton vertical emittance vs proton intensity. x:46,y:80,81,82,83,84,range 8000-18000");
        String[][] cols = new String[3][6];
        cols[0][0]="46";
        cols[0][1]="80";cols[0][2]="81";cols[0][3]="82";cols[0][4]="83";cols[0][5]="84";
        cols[1][0]="true";
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Flattop";cols[1][5]="Remove Halo";
        cols[2][0]="Proton Vertical FW Emittance vs Booster Proton Intensity";
        cols[2][1]="Booster Intensity (1E09)";cols[2][2]="proton Vertical emittance";
        cols[2][3]="10000";cols[2][4]="17000";
        cols[2][5]="";

        genMultiColPlot( cols, 0.0, 25.0, true, false, "Plot18ProtonVertEmit.png");

        pt("end 39");
    }


    /**
     * Column 0 serves as the x column, labelled Store Number. Four y columns plus the x column
     * make the table 5 wide.
     */
    public void create_42_protonBunchLenvs0() {
        pt("plot 42, proton bunch length vs store number. x:0. y:116,117,118,119. range 0-4");
        String[][] cols = new String[3][5];
        cols[0][0]="0";
        cols[0][1]="116";cols[0][2]="117";cols[0][3]="118";cols[0][4]="119";
        // The flag in row 1 is false here. It is "true" only in the two proton emittance plots, 38
        // and 39.
        cols[1][0]="false";
        cols[1][1]="MI 150 GeV";cols[1][2]="TeV 150 before helix open";cols[1][3]="TeV 150 before ramp";cols[1][4]="Remove Halo";
        cols[2][0]="Proton Bunch Length vs Store Number";
        cols[2][1]="Store Number";cols[2][2]="proton bunch length(ns)";
        // The unused settings cells are set to empty strings so that row 2 has no null cells
        // across its five columns.
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "Plot21ProtonBunchLen.png");

        pt("end plot 42");
    }


    /**
     * Plots 44 to 47 each draw one of the four y columns (116 to 119) that plot 43 draws together
     * against the same x column 15. Keep the column numbers in step with
     * create_43_protonBunchLenvsLumi.
     */
    public void create_44_top10MI150Proton() {
        pt("plot 44 top 10");
        int xcol = 15;
        int ycol = 116;
        // Only the y axis is bounded in this group. The x bounds are passed as 0 alongside
        // isXrange false.
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        // The band 2.0 to 3.5 is shared by plots 44, 45 and 46. Plot 47 uses 1.0 to 2.0 instead.
        double ymin = 2.0;
        double ymax = 3.5;
        String title = "Proton Bunch Length vs Initial Luminosity - MI 150 GeV";
        String xrtitle = "Average initial luminosity(SDA)";
        String yrtitle = "proton bunch length(ns)";
        String rootSeries = "proton bunch length(ns)";
        String fn = "Plot44MI150GeVProton.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
        	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 44 top 10");
    }


    public void create_45_top10Tev150Helix() {
        pt("plot 45 top 10");

        int xcol = 15;
        int ycol = 117;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        double ymin = 2.0;
        double ymax = 3.5;
        String title = "Proton Bunch Length vs Initial Luminosity - TeV 150 GeV Before Helix Opened";
        String xrtitle = "Average initial luminosity(SDA) in 1E30";
        String yrtitle = "proton bunch length(ns) before helix opened";
        String rootSeries = "proton bunch length(ns) before helix opened";
        String fn = "Plot45TeV150BeforeHelix.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 45 top 10");
    }


    public void create_46_top10Tev150Ramp() {
        pt("plot 46 top 10");
        int xcol = 15;
        int ycol = 118;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        double ymin = 2.0;
        double ymax = 3.5;
        String title = "Proton Bunch Length vs Initial Luminosity - TeV 150 GeV Before Ramp";
        String xrtitle = "Average luminosity(SDA) in 1E30";
        String yrtitle = "proton bunch length(ns) before ramp";
        String rootSeries = "proton bunch length(ns) before ramp";
        String fn = "Plot46TeV150GeVRamp.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 46 top 10");
    }


    public void create_47_top10RemoveHalo() {
        pt("plot 47 top 10");
        int xcol = 15;
        int ycol = 119;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        // The Remove Halo column gets a lower band, 1.0 to 2.0, than the other three proton
        // columns (2.0 to 3.5).
        double ymin = 1.0;
        double ymax = 2.0;
        String title = "Proton Bunch Length vs Initial Luminosity - Remove Halo";
        String xrtitle = "Average luminosity(SDA) in 1E30";
        String yrtitle = "proton bunch length(ns) Remove Halo ";
        String rootSeries = "proton bunch length(ns) Remove Halo ";
        String fn = "Plot47RemoveHaloProton.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 47 top 10");
    }


    /**
     * This uses the same y columns, in the same order, as plots 44 to 47. The bounds 0.0 and 3.5
     * passed below span both bands used there, 2.0 to 3.5 and 1.0 to 2.0.
     */
    public void create_43_protonBunchLenvsLumi() {
        pt("plot 43 proton bunch length vs initial luminosity. x:15.y:116,117,118,119. range 0-4, need top 10");
        String[][] cols = new String[3][5];
        cols[0][0]="15";
        cols[0][1]="116";cols[0][2]="117";cols[0][3]="118";cols[0][4]="119";
        cols[1][0]="false";
        cols[1][1]="MI 150 GeV";cols[1][2]="TeV 150 GeV before helix opened";cols[1][3]="TeV 150 GeV before ramp";cols[1][4]="Remove Halo";
        cols[2][0]="Proton Bunch Length vs Initial Luminosity";
        cols[2][1]="Average Initial luminosity (SDA)";cols[2][2]="proton bunch length(ns)";
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "Plot22ProtonBunchLenvsLumi.png");

        pt("end 43");
    }


    /**
     * Plots 52 to 55 pair x column 30 or 32 with the horizontal set 61 to 66 or the vertical set
     * 68 to 73. Six y columns plus the x column make the table 7 wide.
     */
    public void create_52_pbarHoriEmitvsStachSize() {
        pt("plot 52, pbar horizontal emittance vs stash size. x:30. y:61,62,63,64,65,66. range 0-20");
        String[][] cols = new String[3][7];
        cols[0][0]="30";
        cols[0][1]="61";cols[0][2]="62";cols[0][3]="63";cols[0][4]="64";
        cols[0][5]="65";cols[0][6]="66";
        cols[1][0]="false";
        cols[1][1]="Recycler FW";cols[1][2]="MI 8 GeV";cols[1][3]="MI 150 GeV";cols[1][4]="TeV 150 GeV"; cols[1][5]="Flattop";cols[1][6]="Remove Halo";
        cols[2][0]="Pbar Horizontal FW Emittance vs Pbar Stash Size";
        cols[2][1]="pbar stash size (1E10)";cols[2][2]="pbar horizontal emittance";
        // Cells 3 to 6 of row 2 hold empty strings so the row is filled across all seven columns.
        cols[2][3]="";cols[2][4]="";cols[2][5]="";cols[2][6]="";

        genMultiColPlot( cols, 0.0, 16.0, true, false, "Plot23PbarHoriEmitvsStash.png");

        pt("end 52");
    }


    public void create_53_pbarHoriEmitvsPbarRecycler() {
        pt("plot 53, pbar horizontal emittance vs pbars extracted from recycler. x:32. y:61,62,63,64,65,66. range 0-20");
        String[][] cols = new String[3][7];
        cols[0][0]="32";
        cols[0][1]="61";cols[0][2]="62";cols[0][3]="63";cols[0][4]="64";
        cols[0][5]="65";cols[0][6]="66";
        cols[1][0]="false";
        cols[1][1]="Recycler FW";cols[1][2]="MI 8 GeV";cols[1][3]="MI 150 GeV";cols[1][4]="TeV 150 GeV"; cols[1][5]="Flattop";cols[1][6]="Remove Halo";
        cols[2][0]="Pbar Horizontal FW Emittance vs Pbars extracted from Recycler";
        cols[2][1]="pbars extracted from recycler (1E10)";cols[2][2]="pbar horizontal emittance";
        cols[2][3]="";cols[2][4]="";cols[2][5]="";cols[2][6]="";

        genMultiColPlot( cols, 0.0, 16.0, true, false, "PlotNew53PbarHoriEmitvsPbarRecycler.png");

        pt("end 53");
    }


    /**
     * This matches plot 52 except for the y columns: 68 to 73 replace 61 to 66.
     */
    public void create_54_pbarVertEmivsStashSize() {
        pt("plot 54, pbar vertical emittance vs stash size. x:30. y:68,69,70,71,72,73. range 0-20");
        String[][] cols = new String[3][7];
        cols[0][0]="30";
        cols[0][1]="68";cols[0][2]="69";cols[0][3]="70";cols[0][4]="71";
        cols[0][5]="72";cols[0][6]="73";
        cols[1][0]="false";
        cols[1][1]="Recycler FW";cols[1][2]="MI 8 GeV";cols[1][3]="MI 150 GeV";cols[1][4]="TeV 150 GeV"; cols[1][5]="Flattop";cols[1][6]="Remove Halo";
        cols[2][0]="Pbar Vertical FW Emittance vs Pbar Stash Size";
        cols[2][1]="pbar stash size (1E10)";cols[2][2]="pbar vertical emittance";
        cols[2][3]="";cols[2][4]="";cols[2][5]="";cols[2][6]="";

        genMultiColPlot( cols, 0.0, 16.0, true, false, "Plot24PbarVertEmitvsStash.png");

        pt("end 54 ");
    }


    public void create_55_pbarVertEmivsPbarRecycler() {
        pt("plot 55, pbar vertical emittance vs pbar extracted from recycler. x:32. y:68,69,70,71,72,73. range 0-16");
        String[][] cols = new String[3][7];
        cols[0][0]="32";
        cols[0][1]="68";cols[0][2]="69";cols[0][3]="70";cols[0][4]="71";
        cols[0][5]="72";cols[0][6]="73";
        cols[1][0]="false";
        cols[1][1]="Recycler FW";cols[1][2]="MI 8 GeV";cols[1][3]="MI 150 GeV";cols[1][4]="TeV 150 GeV"; cols[1][5]="Flattop";cols[1][6]="Remove Halo";
        cols[2][0]="Pbar Vertical FW Emittance vs Pbars extracted from Recycler";
        cols[2][1]="pbars extracted from recycler (1E10)";cols[2][2]="pbar vertical emittance";
        cols[2][3]="";cols[2][4]="";cols[2][5]="";cols[2][6]="";

        genMultiColPlot( cols, 0.0, 16.0, true, false, "PlotNew55PbarVertEmitvsPbarRecycler.png");

        pt("end 55 ");
    }


    /**
     * Plots 57 to 60 share the y columns 110, 113, 114 and 115. Plots 61 to 64 draw each of them
     * on its own against column 15.
     */
    public void create_57_pbarBunchLenvs0() {
        pt("plot 57, pbar bunch length vs store number. x:0, y:110,113,114,115. range 0-4");
        String[][] cols = new String[3][5];
        cols[0][0]="0";
        cols[0][1]="110";cols[0][2]="113";cols[0][3]="114";cols[0][4]="115";
        cols[1][0]="false";
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Remove Halo";
        cols[2][0]="Pbar Bunch Length vs Store Number";
        cols[2][1]="Store Number";cols[2][2]="pbar bunch length(ns)";
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "Plot26PbarBunchLen.png");

        pt("end plot 57");
    }


    public void create_58_pbarBunchLenvsStashSize() {
        pt("plot 58, pbar bunch length vs stash size. x:30, y:110,113,114,115. range 0-3.5");
        String[][] cols = new String[3][5];
        cols[0][0]="30";
        cols[0][1]="110";cols[0][2]="113";cols[0][3]="114";cols[0][4]="115";
        cols[1][0]="false";
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Remove Halo";
        cols[2][0]="Pbar Bunch Length vs Pbar Stash Size";
        cols[2][1]="pbar stash size (1E10)";cols[2][2]="pbar bunch length(ns)";
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "Plot27PbarBunchLenvsStash.png");

        pt("end plot 58 ");
    }


    public void create_59_pbarBunchLenvsPbarRecycler() {
        pt("plot 59, pbar bunch length vs pbars extracted from recycler. x:32, y:110,113,114,115. range 0-3.5");
        String[][] cols = new String[3][5];
        cols[0][0]="32";
        cols[0][1]="110";cols[0][2]="113";cols[0][3]="114";cols[0][4]="115";
        cols[1][0]="false";
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Remove Halo";
        cols[2][0]="Pbar Bunch Length vs Pbars extracted from Recycler";
        cols[2][1]="pbar extracted from Recycler (1E10)";cols[2][2]="pbar bunch length(ns)";
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "PlotNew59PbarBunchLenvsPbarRecycler.png");

        pt("end plot 59 ");
    }


    /**
     * This draws column 110 alone, one of the four columns plot 60 draws together against the same
     * x column 15.
     */
    public void create_61_top10MI8GeVLumi() {
        pt("plot 61 top 10");

        int xcol = 15;
        int ycol = 110;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        // The pbar single plots use 1.0 to 3.5 for MI 8 GeV, MI 150 GeV and TeV 150 GeV, and 1.0
        // to 2.0 for Remove Halo.
        double ymin = 1.0;
        double ymax = 3.5;
        String title = "Pbar Bunch Length vs Initial Luminosity - MI 8 GeV";
        String xrtitle = "Initial luminosity in 1E30";
        String yrtitle = "pbar bunch length(ns) MI 8 GeV";
        String rootSeries = "pbar bunch length(ns) MI 8 Gev";
        String fn = "Plot48MI8GeVPbar.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
        	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 61 top 10");
    }


    public void create_62_top10MI150Pbar() {
        pt("plot 62 top 10");

        int xcol = 15;
        int ycol = 113;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        double ymin = 1.0;
        double ymax = 3.5;
        String title = "Pbar Bunch Length vs Initial Luminosity - MI 150 GeV";
        String xrtitle = "Initial luminosity in 1E30";
        String yrtitle = "pbar bunch length(ns) MI 150 Gev";
        String rootSeries = "pbar bunch length(ns) MI 150 Gev";
        String fn = "Plot49MI150GeVPbar.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
        	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 62 top 10");
    }


    public void create_63_top10TeV150Pbar() {
        pt("plot 63 top 10");

        int xcol = 15;
        int ycol = 114;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        double ymin = 1.0;
        double ymax = 3.5;
        String title = "Pbar Bunch Length vs Initial Luminosity - TeV 150 GeV";
        String xrtitle = "Initial luminosity in 1E30";
        String yrtitle = "pbar bunch length(ns) TeV 150 Gev";
        String rootSeries = "pbar bunch length(ns) TeV 150 Gev";
        String fn = "Plot50TeV150GeVPbar.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
        	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 63 top 10");
    }


    public void create_64_top10RemoveHaloPbar() {
        pt("plot 64 top 10");

        int xcol = 15;
        int ycol = 115;
        boolean isXrange=false;
        boolean isYrange=true;
        double xmin = 0;
        double xmax = 0;
        // Remove Halo again gets the narrower band here: 1.0 to 2.0 against 1.0 to 3.5 for the
        // other pbar columns.
        double ymin = 1.0;
        double ymax = 2.0;
        String title = "Pbar Bunch Length vs Initial Luminosity - Remove Halo";
        String xrtitle = "Initial luminosity in 1E30";
        String yrtitle = "pbar bunch length(ns) Remove Halo";
        String rootSeries = "pbar bunch length(ns) Remove Halo";
        String fn = "Plot51RemoveHaloPbar.png";

        generateSingleTop10(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
        	      title,  xrtitle,  yrtitle,  rootSeries,  fn);

        pt("end plot 64 top 10");
    }


    /**
     * Same four y columns as plots 57 to 59, here drawn against x column 15.
     */
    public void create_60_pbarBunchLenvsLumi() {
        pt("plot 60, pbar bunch length vs initial luminosity. x:15. y:110,113,114,115. range 0-4");
        String[][] cols = new String[3][5];
        cols[0][0]="15";
        cols[0][1]="110";cols[0][2]="113";cols[0][3]="114";cols[0][4]="115";
        cols[1][0]="false";
        cols[1][1]="MI 8 GeV";cols[1][2]="MI 150 GeV";cols[1][3]="TeV 150 GeV";cols[1][4]="Remove Halo";
        cols[2][0]="Pbar Bunch Length vs Initial Luminosity";
        cols[2][1]="pbar bunch length(ns)";cols[2][2]="initial luminosity in 1E30";
        cols[2][3]="";cols[2][4]="";

        genMultiColPlot( cols, 0.0, 3.5, true, false, "Plot28PbarBunchLenvsLumi.png");

        pt("end plot 60 ");
    }


    /**
     * Only the x axis is bounded, from 0 to 100000. The y axis is left open, so its 0 bounds go
     * along with isYrange false.
     */
    public void create_4_lumivsRecyclerStashSize() {
        pt("plot 4, initial luminosity vs recycler stash size(1e10).x:30. y:15, top 10");
        int xcol = 30;
        int ycol = 15;
        boolean isXrange=true;
        boolean isYrange=false;
        double xmin = 0.0;
        double xmax = 100000.0;
        double ymin = 0;
        double ymax = 0;
        String title = "Average Initial Luminosity vs Recycler Stash Size";
        String xrtitle = "recycler stash size(1E10)";
        String yrtitle = "average initial luminosity in 1E30(SDA)";
        String rootSeries = "initial luminosity";
        String fn = "Plot4InitLumivsStashSize.png";
        // isLast10 is true for plots 4, 5, 6, 82 and 83, and false only for plot 81.
        boolean isLast10 = true;

        generate_xyGeneral( xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 4");
    }


    /**
     * Neither axis is bounded here. All four bounds are passed as 0 together with both range flags
     * false.
     */
    public void create_5_lumivsPbars() {
        pt("plot 5, initial luminosity vs pbars extracted from recycler. x:32,y:15, top 10");
        int xcol = 32;
        int ycol = 15;
        boolean isXrange=false;
        boolean isYrange=false;
        double xmin = 0;
        double xmax = 0;
        double ymin = 0;
        double ymax = 0;
        String title = "Average Initial Luminosity vs Pbar Extracted from Recycler";
        String xrtitle = "pbars extracted from Recycler(1E10)";
        String yrtitle = "average initial luminosity in 1E30(SDA)";
        String rootSeries = "initial luminosity";
        String fn = "Plot5InitLumivsPbarfromRecycler.png";
        boolean isLast10 = true;

        generate_xyGeneral(  xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 5");
    }


    /**
     * Like plot 5, this has no bounds on either axis. Only the x column (6), the labels and the
     * file name differ.
     */
    public void create_6_lumivsLength() {
        pt("plot 6, initial luminosity vs store length. x:6,y:15, top 10");
        int xcol = 6;
        int ycol = 15;
        boolean isXrange=false;
        boolean isYrange=false;
        double xmin = 0.0;
        double xmax = 0;
        double ymin = 0;
        double ymax = 0;
        String title = "Average Initial Luminosity vs Store Length";
        String xrtitle = "Store Length";
        String yrtitle = "average initial luminosity in 1E30(SDA)";
        String rootSeries = "initial luminosity";
        String fn = "Plot64InitLumivsStoreLength.png";
        boolean isLast10 = true;

        generate_xyGeneral( xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 6");
    }


    /**
     * Both axes share the band 0.57 to 0.605, a width of 0.035. The horizontal and vertical tunes
     * therefore cover the same span.
     */
    public void create_82_tevProtonTuneatHEP() {
        pt("plot 82, tevatron proton tune at begin HEP. x:156 (0.570-0.605),y:158(0.570-0.605). top 10");

        int xcol = 156;
        int ycol = 158;
        boolean isXrange=true;
        boolean isYrange=true;
        double xmin = 0.57;
        double xmax = 0.605;
        double ymin = 0.57;
        double ymax = 0.605;
        String title = "Tevatron Proton Tune at Begin HEP";
        String xrtitle = "proton horizontal tune";
        String yrtitle = "proton vertical tune";
        String rootSeries = "proton vertical tune";
        String fn = "Plot42ProtonTune.png";
        boolean isLast10 = true;

        generate_xyGeneral( xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 82");
    }


    /**
     * This mirrors plot 82 with the pbar columns 152 and 154 in place of 156 and 158. It keeps the
     * same 0.57 to 0.605 band on both axes.
     */
    public void create_83_tevPbarTuneatHEP() {
        pt("plot 83, tevatron pbar tune at begin HEP.x:152(0.570-0.605). y:154(0.570-0.605) top 10;");

        int xcol = 152;
        int ycol = 154;
        boolean isXrange=true;
        boolean isYrange=true;
        double xmin = 0.57;
        double xmax = 0.605;
        double ymin = 0.57;
        double ymax = 0.605;
        String title = "Tevatron Pbar Tune at Begin HEP";
        String xrtitle = "pbar horizontal tune";
        String yrtitle = "pbar vertical tune";
        String rootSeries = "pbar vertical tune";
        String fn = "Plot43PbarTune.png";
        boolean isLast10 = true;

        generate_xyGeneral( xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 83");
    }


    /**
     * Both range flags are false, and isLast10 is false too. It is the only generate_xyGeneral
     * call in this class with isLast10 off.
     */
    public void create_81_PbarLifetimevsExtracted() {
        pt("plot 81, tevatron proton tune at begin HEP. x:156 (0.570-0.605),y:158(0.570-0.605). top 10");

        int xcol = 32;
        int ycol = 213;
        boolean isXrange=false;
        boolean isYrange=false;
        double xmin = 0.57;
        double xmax = 0.605;
        double ymin = 0.57;
        double ymax = 0.605;
        String title = "Recycler lifetime vs pbars extracted from Recycler";
        String xrtitle = "Recycler Lifetime";
        String yrtitle = "pbars extracted from Recycle";
        String rootSeries = "Recycler Lifetime";
        String fn = "Plot81PbarlifetimetoExtracted.png";
        boolean isLast10 = false;

        generate_xyGeneral( xcol,  ycol,  isXrange,  isYrange,  xmin,  xmax,  ymin,  ymax,
      	      title,  xrtitle,  yrtitle,  rootSeries,  fn,  isLast10);

        pt("end 81");
    }


}
