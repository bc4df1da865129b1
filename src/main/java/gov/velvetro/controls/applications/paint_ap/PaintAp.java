/*
 * Builds a desktop frame that loads a ring lattice table at startup. It then reads column data
 * files of monitor, corrector, beam-current and phase values, gives each device its optics from
 * the lattice, orders the devices by phase and shows them in a display panel; it can also save
 * filtered data and swap in configuration and acquisition panels. jbInit picks the machine, sets
 * default tunes, registers the menu actions and fills Lattice. Every read or run starts a fresh
 * RunningBumpData holding a copy of that vector. A read goes ReadDataFile, then ReadDevNames for
 * the header and line count, then ReadRawData for the values, then lattice matching, orderTrims,
 * phase assignment and orderData.
 */
package gov.velvetro.controls.applications.paint_ap;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class PaintAp extends JControlsFrame{

  private static final long serialVersionUID = 1L;

  /**
   * When true, readData only prints a trim-count mismatch and carries on instead of returning 1.
   */
  @SuppressWarnings("unused")
private boolean DEBUG = true;
  private static final Dimension DEFAULT_SIZE = new Dimension(800, 400);

  /**
   * Start directory for the file chooser; after a file is chosen it holds that file's full path
   * rather than its folder.
   */
  private String currentDirectory = "C:\\PaintAperture";
  private String dataFileName;

  /**
   * Template lattice filled once by ReadLattice. Read and run actions copy it into each new
   * RunningBumpData, so it must be loaded before any action runs.
   */
  private Vector<LatticeElement> Lattice;

  public RespDataTable dataTable;
  public RunningBumpData _data;
  public ConfigFrame config;
  private PaintLM plm;
  private DecimalFormat decForm3 = new DecimalFormat("#.###");
  private DecimalFormat decForm1 = new DecimalFormat("###.#");
  /**
   * Fixed target of the Save action; Save As also starts its chooser here.
   */
  private String savefile = "C:\\PaintAperture\\SaveFile.data";
  private DisplayData displayD;
  public double maxAperture = 49.0;
  /**
   * Index of the lattice element named START, set by ReadLattice; it stays 0 if no element has
   * that name.
   */
  public int latticeStart;
  public String machine;
  /**
   * Two tune values: index 0 is used for trims whose third name character is 'H', index 1 for all
   * others. jbInit sets defaults and ReadLattice overwrites them from the END element.
   */
  public double[] tunes;


	public static void main(String[] args) {
		ApplicationManager.init(args);
		new PaintAp();
	}


	/**
	 * The order matters: tunes must exist before ReadLattice, which writes into it when it meets
	 * END. A result of zero or less from ReadLattice ends the program. The layout is set only
	 * after the lattice loads.
	 */
	protected void jbInit() throws Exception {

		String[] paths = {"Y:\\PaintAperture\\Deb_functions.txt","Y:\\PaintAperture\\Acc_functions.txt"};
		Object[] mach = {"Debuncher","Accumulator"};
		// The index of the chosen button selects both the machine name and the matching lattice
		// path in paths.
		int n = JOptionPane.showOptionDialog(this,"Select which machine you wanna drive ","Select a Ring",
      JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,
      null,	      mach, mach[0]);

		machine = mach[n].toString();
		setTitle(machine+" Running Bump");
		if (machine.equals("Debuncher") ){
			tunes = new double [] {0.77,0.785}; }
		else { tunes = new double [] {0.684,0.681};}
		
    setupMenuActions();

    String path0 = "C:\\User\\java_projects\\RunningBump\\gov\\velvetro\\controls\\applications\\paint_ap";

	int nd = ReadLattice(paths[n] );
    if(nd <= 0){ 
    	System.out.println(machine+" Lattice data failed to read  "); 
    	System.exit(0);
    	}

    System.out.println(machine+" Lattice successfully initialized  ");
 
    getContentPane().setLayout(new BorderLayout());

  }
    
    
    public Dimension getDefaultSize(){
    	return DEFAULT_SIZE;
    }


  /*
   * Reading data from a file chosen by the user.
   */
  private int readData(){

    // Allocates the arrays and fills monitors, trims, beam current and phase column from the
    // chosen file; any failure marks the data invalid.
    int status = ReadDataFile();
    if (status != 0){
      System.out.println("ReadDataFile failed  "+status);
      _data.data_valid = false;
      return 1;
    }


/* fill lattice parameters */
    int nk = 0;
    // Matches each trim to lattice elements by exact name and copies the betas and phases. The
    // third name character picks which phase becomes the trim's own phase: 'H' gives phaseX, 'V'
    // gives phaseY, and any other letter leaves it unset. A name appearing twice in the lattice is
    // counted twice in nk.
    for (int i = 0; i < _data.Trims.size(); i++) {
      for (int j = 0; j < _data.Lattice.size(); j++) {
        if (_data.Trims.get(i).name.equals(_data.Lattice.get(j).name)) {
          _data.Trims.get(i).betaX = _data.Lattice.get(j).betaX;
          _data.Trims.get(i).betaY = _data.Lattice.get(j).betaY;
          _data.Trims.get(i).phaseX = _data.Lattice.get(j).phaseX;
          _data.Trims.get(i).phaseY = _data.Lattice.get(j).phaseY;
          if (_data.Trims.get(i).name.charAt(2) == 'H') {
            _data.Trims.get(i).phase = _data.Lattice.get(j).phaseX;
          } else if (_data.Trims.get(i).name.charAt(2) == 'V') {
            _data.Trims.get(i).phase = _data.Lattice.get(j).phaseY;
          }
          nk++;
        }
      }
    }
    if (nk != _data.Trims.size()) {
      System.out.println(" Found " + nk + " out of " + _data.Trims.size() + " trims in lattice file!");
      if(!DEBUG)
          return 1;
    }
    
       // Sorts the two trims by phase and sets mu_start and _tune from the first one; its return
       // value is not checked.
       orderTrims();
    
    // Every lattice element gets the phase of the scan plane. The plane comes from the first trim
    // after sorting, and an unknown plane gives every element a phase of 0.
    int plane =getPlane();
    if(plane == 0){
    	// _data.Lattice is a new Vector holding the same LatticeElement objects, so these writes
    	// also change the elements in the template Lattice.
    	for (int i = 0; i < _data.Lattice.size(); i++) {
            _data.Lattice.get(i).phase = _data.Lattice.get(i).phaseX;    		
    	}
    }
    else if(plane == 1){
    
    for (int i = 0; i < _data.Lattice.size(); i++) {
        _data.Lattice.get(i).phase = _data.Lattice.get(i).phaseY;    		
    	}
    }
    else{
        for (int i = 0; i < _data.Lattice.size(); i++) {
            _data.Lattice.get(i).phase = 0.;    		
        	}
    	
    }
    
    
    
   nk = 0;
   // Monitors are looked up only among the first 100 lattice entries and copy phaseX, phaseY and
   // the plane phase just set. Every monitor must be found, otherwise the read fails.
   for (int i = 0; i < _data.Monitors.size(); i++) {
      for (int j = 0; j < 100; j++) {
        if (_data.Monitors.get(i).name.equals(_data.Lattice.get(j).name)) {
          _data.Monitors.get(i).phaseX = _data.Lattice.get(j).phaseX;
          _data.Monitors.get(i).phaseY = _data.Lattice.get(j).phaseY;
          _data.Monitors.get(i).phase = _data.Lattice.get(j).phase;
          nk++;
        }
      }
    }
    if (nk != _data.Monitors.size()) {
      System.out.println(" Found " + nk + " out of " + _data.Monitors.size() + " monitors in lattice file!");
      return 1;
    }
    // A negative index means the file had no phase column. Each point then gets the fractional
    // part of a falling line. Example: with mu_start=0.2, _tune=0.77 and Npoints=100, point 0
    // gives x=5.835, stored as 0.835, and point 50 gives x=4.335, stored as 0.335. The cast
    // truncates, so it yields the fraction only while x stays positive.
    if(_data.mu_scrapeIndex < 0){
    	System.out.println("No crest phase in data, using default");
    	for (int i = 0; i < _data.Npoints; i++) {
    		double x = _data.mu_start + 5.25 + 0.5*_data._tune - 3.0*i/(float)_data.Npoints;
    		_data.mu_scrape[i] = x - (int)x;
    	}
    }
    // Monitors must be sorted by phase last, after their phases have been filled in above.
    status = orderData();
    if(status != 0){
    	System.out.println("Data not ordered");
    	return 1;
    }


    return 0;
  }

  
  /*
   * Read lattice data from file
   * @param path to lattice file
   * @return  number of elements read
   */

  private int ReadLattice(String path0){
    File file;
      try {
    	  file = new File(path0);
    	  // If the default path is missing, the user picks a file instead. A cancelled chooser
    	  // gives null, and the getPath call then throws, which is caught below as a 0 return.
    	  if( file == null || !file.exists() )
    	  {
              JOptionPane.showMessageDialog(null, "Lattice file not found in default location (Y:-drive). Choose another one.");
    		  file = getFileName();
    		  file.getPath();
    		  currentDirectory = file.getPath();
    	  }
        
      } catch (Exception e) {
        System.out.println("ReadLattice Exception" + e.toString());
        return 0;
    }
    

    Reader r;
    StreamTokenizer dart;
    int ntoken;

    Lattice = new Vector<LatticeElement>();
    LatticeElement element;
    boolean finish = true;
    boolean netread = false;
    
    int i,n = 0;

    try {
      r = new FileReader(file);
      dart = new StreamTokenizer(r);
      // Line ends are made tokens so each element row can be skipped to its end. ':', '#' and '_'
      // join word tokens so that names and the '#' header stay whole words.
      dart.eolIsSignificant(true);
      dart.wordChars(':', ':');
      dart.wordChars('#', '#');
      dart.wordChars('_', '_');

      {
        if (finish) {
          ntoken = dart.nextToken();
          if (ntoken == StreamTokenizer.TT_EOF) {
            System.out.println("Name line not found in corrector spec file!");
            return 0;
          } else if (ntoken != StreamTokenizer.TT_WORD) {
            System.out.println("corrupted file structure!");
            return 0;
          }
          // The first token must be a word starting with '#'; the rest of that header line is then
          // skipped.
          if (dart.sval.charAt(0) != '#') {
            System.out.println("corrupted lattice file structure (no comment line)! Read " + dart.sval + " expected # NAME");
            return 0;
          }
        }
      }


      do {
        ntoken = dart.nextToken();
        if (ntoken == StreamTokenizer.TT_EOL || ntoken == StreamTokenizer.TT_EOF) {
          finish = true;
          break;
        }
        finish = false;
      } while (true);
      i = 0;
      label:
      {
        // Each row must read: its index, which must equal the running count starting at 0, then a
        // name, S, betaX, betaY, phaseX and phaseY. Any tokens after these are skipped to the line
        // end. At most 2000 rows are read.
        do {
          element = new LatticeElement();
          n = i * 100;
          ntoken = dart.nextToken();
          if (ntoken != StreamTokenizer.TT_NUMBER) {
            debugRead(dart, 10);
            System.out.println(" ReadLattice: file corrupted, code0=" + n);
            return -1;
          }
          if ((int) dart.nval != i ) {
            System.out.println(" ReadLattice: wrong numbering, code=" + n);
            return -1;
          }
          n += 1;
          ntoken = dart.nextToken();
          if (ntoken == StreamTokenizer.TT_WORD) {
            element.name = dart.sval;
            if(element.name.equals("START") )latticeStart =  i;
            n = n + 1;
            ntoken = dart.nextToken();
            if (ntoken != StreamTokenizer.TT_NUMBER) {
              debugRead(dart, 10);
              System.out.println(" ReadLattice: file corrupted, code2=" + n);
              return -1;
            }
            element.S = dart.nval;
            {                
              n = n + 1;
              ntoken = dart.nextToken();
              if (ntoken != StreamTokenizer.TT_NUMBER) {
                System.out.println(" ReadLattice: file corrupted, code3=" + n);
                return -1;
              }
              element.betaX = dart.nval;
              n = n + 1;
              ntoken = dart.nextToken();
              if (ntoken != StreamTokenizer.TT_NUMBER) {
                System.out.println(" ReadLattice: file corrupted, code4=" + n);
                return -1;
              }
              element.betaY = dart.nval;
              n = n + 1;
              ntoken = dart.nextToken();
              if (ntoken != StreamTokenizer.TT_NUMBER) {
                System.out.println(" ReadLattice: file corrupted, code5=" + n);
                return -1;
              }
              element.phaseX = dart.nval;

              n = n + 1;
              ntoken = dart.nextToken();
              if (ntoken != StreamTokenizer.TT_NUMBER) {
                debugRead(dart, 10);
                System.out.println(" ReadLattice: file corrupted, code6=" + n);
                return -1;
              }
              element.phaseY = dart.nval;

            }
            {
              do {
                ntoken = dart.nextToken();
              } while (ntoken != StreamTokenizer.TT_EOL && ntoken != StreamTokenizer.TT_EOF);
            }
              Lattice.add(element);
              i++;
              
              // The END element closes the table, and its phaseX and phaseY become the tunes used
              // later by orderTrims.
              if(element.name.equals("END")){
              	tunes[0] = element.phaseX;
              	tunes[1] = element.phaseY;
            	  break;
              }
              if(ntoken == StreamTokenizer.TT_EOF)break label;
          }

          else if (ntoken == StreamTokenizer.TT_EOF) {
            break label;
          } else {
            System.out.println(" ReadLattice: file corrupted, code1=" + n);
            return -1;
          }
        } while (i < 2000);
      }

      r.close();
    } catch (Exception e) {
      System.out.println("Exception in ReadLattice: "+e.toString());
      e.printStackTrace();
      return -1;
    }
    // Tables with fewer than 500 elements are rejected, even though they were parsed without
    // error.
    if (i < 500) {
      System.out.println("Small number of lattice elements " + i);
      return -1;
    }
    System.out.println("Lattice read with "+i+" elements, vector created with size "+Lattice.size());
    return i;
  }
  
// Let the user choose a data or lattice file

  public File getFileName(){
    JFileChooser chooser;
    if( currentDirectory == null)
      chooser = new JFileChooser();
    else
      chooser = new JFileChooser(currentDirectory);
    chooser.setFileFilter(new FileFilter()  {
      public boolean accept(File f) {
        if (f.isDirectory()) {
          return true;
        }
        String extension = getExtension(f);
        if (extension != null) {
          if (extension.equals("data") || extension.equals("txt") || extension.equals("dat")) {
            return true;
          } else {
            return false;
          }
        }

        return false;
      }
  
      public String getDescription() {
        return "*.data - data file";
      }
    });

    int returnVal = chooser.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      return chooser.getSelectedFile();
    }
    return null;
  }

  /**
   * Returns the text after the last dot in lower case. Names with no dot, a leading dot or a
   * trailing dot give null. Example: "scan.DATA" gives "data", while ".data" and "file." give
   * null.
   */
  public static String getExtension(File f) {
    String ext = null;
    String s = f.getName();
    int i = s.lastIndexOf('.');

    if (i > 0 && i < s.length() - 1) {
      ext = s.substring(i + 1).toLowerCase();
    }
    return ext;
  }

  /**
   * Returns 0 on success and 1 on failure. Npoints must come from ReadDevNames before the
   * per-point arrays can be sized. Phase entries start at -1 and are replaced only if the file has
   * a phase column.
   */
  private int ReadDataFile(){

    File file;
      try {
        file = getFileName();
        if (file != null ){
          dataFileName = file.getPath();
          currentDirectory = file.getPath();
        }
      } catch (Exception e) {
        System.out.println("Exception"+e.getMessage());
        return 1;
    }
    
    int nd = ReadDevNames(file);
    // A file with no data lines counts as a failure, because zero points makes nd equal to 0.
    if (nd !=0 && nd ==  _data.Npoints ) {
      System.out.println("number of data points read " + _data.Npoints + " Ndev=" + _data.Ndev);
    } else {
      System.out.println("Failure  reading device names " + nd + " Npoints=" +  _data.Npoints);
      return 1;
    }
    _data.time = new double[_data.Npoints];
    _data.mu_scrape = new double[_data.Npoints];
    _data.Ibeam = new double[_data.Npoints];
    for(int i = 0; i < _data.Npoints; i++){
    	_data.mu_scrape[i] = -1.;
    }
    
    for(int i = 0; i < _data.Monitors.size(); i++){
      _data.Monitors.get(i).size =  _data.Npoints;
      _data.Monitors.get(i).value = new double[ _data.Npoints];
    }

    for(int i = 0; i < _data.Trims.size(); i++){
    	_data.Trims.get(i).size =  _data.Npoints;
    	_data.Trims.get(i).value = new double[ _data.Npoints];
    }
   
    nd = ReadRawData(file);
    if (nd != 0) {
      System.out.println("Fail in data reading, exit ");
      return 1;
    }
    _data.data_valid = true;
    return 0;
  }

  /**
   * Scans the header and counts the data lines without reading any values. Returns the line count,
   * or 0 on a format error or exception.
   */
  private int ReadDevNames(File file){
   int i = 0;
    Reader r;
    StreamTokenizer dart;
    boolean rdtab= false;

    boolean finish;
    try {
      r = new FileReader(file);
      dart = new StreamTokenizer(r);
      dart.eolIsSignificant(true);
      dart.wordChars(':',':');
      dart.wordChars('@','@');
      dart.wordChars('#','#');
      dart.wordChars('_','_');
      finish = false;
      do{
        int token = dart.nextToken();
        if(token == StreamTokenizer.TT_EOF){System.out.println("Name line not found!"); return 0; }
        else if(token != StreamTokenizer.TT_WORD) { System.out.println("corrupted file structure!"); return 0;}

        // Lines whose first word starts with '#' or '@' are skipped. The word "Point" starts the
        // column-name line, and any other first word is an error.
        if( dart.sval.charAt(0) == '#' || dart.sval.charAt(0) == '@' ) {
          do{
            token = dart.nextToken();
            if(token == StreamTokenizer.TT_EOL){ break; }
          }while(true);
        }
        else if( dart.sval.equals("Point") ){break;}         
        else   { System.out.println("corrupted file structure!"); return 0;}
      }while(true);

// reading names  
      _data.Nmon = 0;
      _data.Ndev = 0;
      _data.Npoints = 0;
      _data.Ncorr = 0;
      _data.ncol = 0;
      do {
        // Reading stops with an error once 4 trims or 100 monitors have been collected.
        if(_data.Ncorr == 4 || _data.Nmon == 100 ) {
        	System.out.println("Number of elements too large! (Ncorr="+_data.Ncorr+", Nmon="+_data.Nmon+")");
            return 0; 
        }
        int token = dart.nextToken();
        if (token == StreamTokenizer.TT_WORD) {
          // Columns are sorted by the first three characters of their names. Only recognised names
          // increase ncol, so each device's index is its position among recognised columns. A name
          // shorter than three characters throws and the method returns 0.
          String sname = dart.sval.substring(0, 3);
          if (sname.equals("D:L") || sname.equals("A:L") ) {
        	  DeviceData device = new DeviceData(dart.sval);
    		  device.index = _data.ncol;
    		  _data.Monitors.add(device);
            _data.Nmon++;
            _data.ncol++;
          }
            else if (sname.equals("A:H") || sname.equals("A:V" ) 
            		|| sname.equals("D:H") || sname.equals("D:V" )
            		|| sname.equals("Z:H") || sname.equals("Z:V" )) {
              DeviceData device = new DeviceData(dart.sval);
        		device.index = _data.ncol;
        		_data.Trims.add(device);
            _data.Ncorr++;
            _data.ncol++;
          }
          else if (sname.equals("D:I") || sname.equals("A:I") || (sname.equals("D:B") ) || (sname.equals("A:B") )) {
            _data.IbeamIndex = _data.ncol;
            _data.ncol++; 
          }
            else if (sname.equals("mu_")){
            _data.mu_scrapeIndex = _data.ncol;
            _data.ncol++;
          }
        }
        else if (token == StreamTokenizer.TT_EOL) {
          rdtab = true;
          break;
        }
        else if (token == StreamTokenizer.TT_EOF) {
          rdtab = true;
          finish = true;
          break; 
        }
      }while(rdtab != true);
      // The two extra rows leave room for the beam-current and phase columns in ReadRawData's Data
      // array.
      _data.Ndev = _data.Nmon + _data.Ncorr + 2;
    
      // Counts line ends up to EOF. A last line with no newline after it is not counted.
      do{
// Counting the number of data lines, 
        rdtab = false;
        do{
          int token = dart.nextToken();
          if(token == StreamTokenizer.TT_EOL) {  rdtab = true;}
          if(token == StreamTokenizer.TT_EOF) { rdtab = true; finish = true;}
        }while(rdtab != true);

        if ( finish ) { break;  }
        i++;
      }while(finish != true);
      r.close();
    }
    catch (Exception e) {
      System.out.println("Exception in ReadDev Names: "+e.getMessage()+" "+e.toString());
      e.printStackTrace();
      return 0;
    }
    _data.Npoints = i;
    return i;
  }
  
  /**
   * Returns 0 on success and 1 on failure. Values go into Data with one row per column position,
   * then are copied out by each device's index.
   */
  private int ReadRawData( File file){
//expecting ncol columns in data file  

    double [][] Data = new double[_data.Ndev][_data.Npoints];
    
    Reader r;
    StreamTokenizer dart;
    int nw, ngoodRead;

    try {
      r = new FileReader(file);
      dart = new StreamTokenizer(r);
      dart.eolIsSignificant(true);
      dart.wordChars(':',':');
      dart.wordChars('@','@');
      dart.wordChars('#','#');
// skip to the first line of data      
      do{
        int token = dart.nextToken();
        if( token == StreamTokenizer.TT_NUMBER ) { break; } 
        if( token != StreamTokenizer.TT_NUMBER ) {          
            do{
              token = dart.nextToken();
              if( dart.ttype == +10) { break; }
            }while(true);
          }
        if( token == StreamTokenizer.TT_EOF ) { break; }        
      }while(true);

      if( dart.ttype == StreamTokenizer.TT_NUMBER ) { System.out.println(" first number met " +dart.nval); }
      if( dart.ttype == StreamTokenizer.TT_EOF ) { System.out.println("unexpected end of file met in Read Data, returning.")
;        return 1; }

      int token;
      ngoodRead = 0;
      int line = 0;
      do {// reading data entry line
        // Tokens are skipped up to the next word, which must start with ':'. The number after it
        // is the time of the line, which matches the fixed "00:mm:ss" text SaveData writes after
        // the point number.
        do {// time stamp
          token = dart.nextToken();
        } while (token != StreamTokenizer.TT_WORD);
        if (!(dart.sval.substring(0, 1)).equals(":")) {
          System.out.println("ReadData: wrong line structure [" + dart.sval + "], returning");
          return 1;
        }

        if(dart.nextToken() != StreamTokenizer.TT_NUMBER) {
          System.out.println("ReadData: wrong line structure-2, returning");
          return 1;
       }
     _data.time[line] = dart.nval;
        
        nw = 0;
        do {//getting data line
            token = dart.nextToken();
            if (token == StreamTokenizer.TT_NUMBER) {
                Data[nw][line] = dart.nval;
              nw++;
            }
          }while( token == StreamTokenizer.TT_NUMBER && dart.ttype != +10);
        // One value more than ncol is accepted, so a line may carry one extra column.
        if(nw != _data.ncol &&  nw != (_data.ncol +1) ){
          System.out.println(" Discrepant ncol=" + _data.ncol + ", nw=" + nw + " line=" + line);
          return 1;
        } 
        // Stops after exactly Npoints lines, the count found by ReadDevNames.
        if (line == _data.Npoints -1) break;
        line++;
      }while (line < _data.Npoints);
      
      for(int i = 0; i < _data.Monitors.size(); i++){
    	  for(int k = 0; k < _data.Npoints; k++ ){
    	  _data.Monitors.get(i).value[k] = Data[_data.Monitors.get(i).index][k];
    	    }
      }

      for(int i = 0; i < _data.Trims.size(); i++){
    	  for(int k = 0; k < _data.Npoints; k++ ){
          	  _data.Trims.get(i).value[k] = Data[_data.Trims.get(i).index][k];
    	    }    	  
      }
      
      
      // Beam current is stored as an absolute value. The phase column is copied only when its
      // index is above 0; otherwise the -1 markers or defaults from readData stay.
      for(int k = 0; k < _data.Npoints; k++ ){
    	  _data.Ibeam[k] = Data[_data.IbeamIndex][k];
    	  if(_data.Ibeam[k] < 0.) _data.Ibeam[k] = - _data.Ibeam[k];
    	  if(_data.mu_scrapeIndex > 0)
    	_data.mu_scrape[k] = Data[_data.mu_scrapeIndex][k];
      }
      
      
      r.close();
    } 
    catch (Exception e) {
      System.out.println("Exception in ReadData: "+e.toString());
      e.printStackTrace();
      return 1;
    }

    return 0;

  }

  /**
   * Returns the number of monitors written, or 0 on an exception. A monitor is written only if its
   * largest value, compared starting from 0, reaches alarmLevel. Example: with level 1.0, a
   * monitor peaking at 0.8 is left out of both the header and the rows.
   */
  private int SaveData(String filename,  double alarmLevel){
    FileWriter fw;
    double maxLimit = 1E10;
    double ireg;
    int[] plot_devices;
    int nreg = 0;
    try {
      fw = new FileWriter(filename);
      plot_devices = new int[_data.Nmon];

      System.out.println("Monitors size =" +_data.Monitors.size()+" Ndev= "+_data.Ndev);
      for(int i = 0; i < _data.Monitors.size(); i++){
        ireg = maxLimit;
        double dev=0.;
        for (int k = 0; k < _data.Npoints; k++ ) {
        	if ( _data.Monitors.get(i).value[k] > dev ) {
        		dev = _data.Monitors.get(i).value[k];
        	}
        }
        if (dev >= alarmLevel) {
          plot_devices[i] = 1;
          nreg++;
        }
        else plot_devices[i] = 0;
      }

      String s = "Point \tA.Time \tR.Time (sec.)";
      fw.write(s);
      
      for (int i = 0; i < _data.Monitors.size(); i++) {
        if (plot_devices[i] == 0) continue;
        fw.write("\t"+_data.Monitors.get(i).name);
      }

      for (int i = 0; i < _data.Trims.size(); i++) {
          String s2 = _data.Trims.get(i).name;
          // A trim name with '_' as its second character has that first '_' turned into ':' on
          // output.
          if(s2.charAt(1) == '_')
        	   s2 = s2.replaceFirst("_", ":");
          fw.write("\t"+ s2);
      }

      // These header names begin with "mu_" and "D:I", so ReadDevNames maps them back to the phase
      // and beam-current columns when the file is read again.
      fw.write("\t" + "mu_crest+");

      fw.write("\t" + "D:Ibeam+");

      fw.write("\n");
      
      for (int i = 0; i < _data.Npoints; i++) {
        fw.write(new Integer(i).toString());
        s = "00:mm:ss";
        fw.write("\t"+s);
        // Times and device values are written with one decimal, for example 12.34 becomes "12.3";
        // phase and beam current are written in full.
        s = decForm1.format(_data.time[i]);
        fw.write("\t"+ s);
        for (int j = 0; j < _data.Monitors.size(); j++) {
          if (plot_devices[j] == 0)  continue;
          s = decForm1.format(_data.Monitors.get(j).value[i]);
          fw.write("\t"+s);            
        }
        
        for (int j = 0; j < _data.Trims.size(); j++) {
          s = decForm1.format(_data.Trims.get(j).value[i]);
          fw.write("\t"+s);            
        }
        
        
        fw.write("\t"+ _data.mu_scrape[i]);
              
          double ibeam = _data.Ibeam[i];
          if (ibeam<0) ibeam = -ibeam;
          fw.write("\t"+ ibeam);
        
        fw.write("\n");
      }
      fw.close();
    }  catch (Exception e) {
      System.out.println("SaveFile exception "+e.toString());
      return 0;
    }
    return nreg;
  }


  /**
   * Selection sort of the monitors by rising phase. The limit of 100 means that a suffix whose
   * phases are all 100 or more gives count -1, and the sort fails with return 1. Example: phases
   * 0.6, 0.1, 0.3 become 0.1, 0.3, 0.6.
   */
  private int orderData() {
	  for (int n = 0; n < _data.Monitors.size(); n++) {
			  double phi = 100.;
			  int count = -1;
			  for (int j = n; j < _data.Monitors.size(); j++) {
				  if (_data.Monitors.get(j).phase < phi) {
					  count = j;
					  phi = _data.Monitors.get(j).phase;
				  }
			  }
			  if (count < 0) {
				  System.out.println("Ordering failed! " + n);
				  return 1;
			  }
			  DeviceData device = _data.Monitors.get(count);
			  _data.Monitors.set(count, _data.Monitors.get(n));
			  _data.Monitors.set(n, device);
	  }

	  return 0;
  }
  
  /**
   * Needs exactly two trims, and returns -1 otherwise, leaving mu_start and _tune unset. After
   * sorting, the lower-phase trim is first. Its phase becomes mu_start, and its plane letter picks
   * which tune is used.
   */
  private int orderTrims() {
	  if(_data.Trims.size() != 2) {
		  System.out.println("Wrong number of trims!  "+ _data.Trims.size());
		  return -1;
	  }
	
	  for (int n = 0; n < _data.Trims.size(); n++) {
		  double phi = 100.;
		  int count = -1;
		  for (int j = n; j < _data.Trims.size(); j++) {
			  if (_data.Trims.get(j).phase < phi) {
				  count = j;
				  phi = _data.Trims.get(j).phase;
			  }
		  }
		  if (count < 0) {
			  System.out.println("Ordering failed! " + n);
			  return 1;
		  }
		  DeviceData device = _data.Trims.get(count);
		  _data.Trims.set(count, _data.Trims.get(n));
		  _data.Trims.set(n, device);
	  }
	  
	  _data.mu_start = _data.Trims.get(0).phase;
	  if (_data.Trims.get(0).name.charAt(2) == 'H')
		  _data._tune = tunes[0];
	  else
		  _data._tune = tunes[1];
	  
	  System.out.println(" Starting corrector " + _data.Trims.get(0).name + ", starting phase=" + _data.mu_start+" "+_data.Trims.get(0).phase+", tune="+_data._tune);
	  System.out.println(" Second corrector " + _data.Trims.get(1).name + " phase=" + _data.Trims.get(1).phase);
	  return 0;
  }

  /**
   * Returns 0 for 'H', 1 for 'V', and -1 when there are no trims or the third character is another
   * letter.
   */
  private int getPlane(){
	  int m;
	  if(_data.Trims.size() == 0) m = -1;
	  else if(_data.Trims.get(0).name.charAt(2) == 'H'){
		  m = 0;
	  }
	  else if(_data.Trims.get(0).name.charAt(2) == 'V'){
		  m= 1;
	  }
      else{ m = -1;}
	  return m;
  }

private void setupMenuActions()
    {

  // Each read starts a fresh data object with a copy of the lattice. Only a successful read
  // enables saving and replaces the panel with a display in mode -1.
  AbstractAction readAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
            System.out.println("Time: " + timeStamper() +"  ReadAction");
 
            _data = new RunningBumpData();
            _data.Lattice = new Vector<LatticeElement>(Lattice);    
            _data.latticeStart = latticeStart;
           
            int st = readData();
           if( st != 0 || ! _data.data_valid) { 
             return; 
           }
           getWidget("Save").setEnabled(true);
          getWidget("SaveAs").setEnabled(true);           
           
          getContentPane().removeAll();
          displayD = new DisplayData(_data );
          displayD.setDiff(-1);
          displayD.maxAperture = maxAperture;
          getContentPane().add( displayD, BorderLayout.CENTER);
          getWidget("Display").setEnabled(false);
          getWidget("ShowApertures").setEnabled(true);
          pack();
        }

      };

    AbstractAction configAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
          // Apertures are disabled while the configuration panel is shown, because the display
          // panel is removed.
          getWidget("ShowApertures").setEnabled(false);
          startConfPane();
         }
      };
      
     
 AbstractAction stopAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
          if(plm == null) return;
        System.out.println("Stopping acquisition");
		  plm.stopAcquisition(); 
          getWidget("Stop").setEnabled(false);
          getWidget("Run").setEnabled(true);
          getWidget("ShowApertures").setEnabled(false);
       }
      };

AbstractAction runAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
          // A run needs a ready configuration. If the configuration is active and not consistent,
          // the user must confirm before continuing.
          if( config == null ) {
        	  System.out.println("No configuration!");
        	  return;
          }
		  if(!config.ready ){
			  System.out.println("Configuration not ready!");
			  return;
		  }
		  if(config.active && !config.consistent() ){
			  System.out.println("Checking");
			  int n = JOptionPane.showConfirmDialog(
                     null,
	                "Initial or final settings are different from current one, would you like to continue anyway?",
	                "Check init and final settings!",
	                JOptionPane.YES_NO_OPTION);
			  
			  if( n != JOptionPane.YES_OPTION){
				  return;
			  }

			  
		  }
       	
          // Clearing active means the consistency question is not asked again on a later run until
          // something sets it back.
          config.active = false;
          getWidget("ShowApertures").setEnabled(false);
          startAqPane();
	}
     };
     
  AbstractAction saveAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
  	  // Saves to the fixed file with alarm level 1.0; the returned count is ignored.
  	  SaveData(savefile, 1.);
  }
};

AbstractAction saveAsAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
	    String saveAsFile;

		public void actionPerformed(ActionEvent e) {
		    // The chooser opens at the folder of the fixed save file. The chosen path is saved
		    // with the same 1.0 alarm level.
		    final JFileChooser fc = new JFileChooser();
		    fc.setCurrentDirectory(new File(savefile));
		    int returnVal = fc.showSaveDialog(null);
		    if (returnVal == JFileChooser.APPROVE_OPTION) {
		        saveAsFile = fc.getSelectedFile().getAbsolutePath();
		   	  System.out.println("Saving As file "+saveAsFile);
		    	  SaveData( saveAsFile, 1. );
		    } else {
		        System.out.println("No SaveAs file selected, returning.");
		    }
		}
  };
  
  AbstractAction displayAction = new AbstractAction() {
		private static final long serialVersionUID = 1L;
		
		public void actionPerformed(ActionEvent e) {
          // Rebuilds the display from the current data. The mode is 1 when the acquisition panel
          // integrates, 0 when it does not, and -1 when no acquisition panel was ever made.
          if( _data == null)return;
          if(! _data.data_valid)return;
          getContentPane().removeAll();
          displayD = new DisplayData( _data );
          if(plm != null)
          {
              if(plm.modeIntegrate)
                  displayD.setDiff(1);
              else
            	  displayD.setDiff(0);
          }
          else{ displayD.setDiff(-1);}
          displayD.maxAperture = maxAperture;

          getContentPane().add( displayD, BorderLayout.CENTER);
          pack();
          getWidget("Display").setEnabled(false);
          getWidget("ShowApertures").setEnabled(true);

		}
	  };

	  AbstractAction showAperturesAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			
			public void actionPerformed(ActionEvent e) {
	          if( displayD != null)
	        	  displayD.showApertures();
	          else {System.out.println("No Display object - no apertures to show.");}
			}
		  };
          
      // The actions are reachable only through these keys in the frame's action map.
      ActionMap actionMap = getActionMap();
      actionMap.put("ReadAction", readAction);
      actionMap.put("ConfigAction", configAction);
      actionMap.put("StopAction", stopAction);
      actionMap.put("RunAction", runAction);
      actionMap.put("SaveAction", saveAction);
      actionMap.put("SaveAsAction", saveAsAction);
      actionMap.put("DisplayAction", displayAction);
      actionMap.put("ShowAperturesAction", showAperturesAction);
        
    }

/**
 * Current date and time in the default locale's date-time format, used in log lines.
 */
public static String timeStamper()
 {
 Date date = new Date();
 return DateFormat.getDateTimeInstance().format(date);
 }

/**
 * Replaces _data with a fresh object and a lattice copy before the acquisition panel is built, so
 * earlier read data is dropped.
 */
private void startAqPane() {
    System.out.println("Time: " + timeStamper() +"  AquireAction");

    _data = new RunningBumpData();
    _data.Lattice = new Vector<LatticeElement>(Lattice);    
    _data.latticeStart = latticeStart;
   
  getContentPane().removeAll();
  plm = new PaintLM(this);
  getContentPane().add(plm, BorderLayout.CENTER);
  pack();
}

private void startConfPane() {
  config = new ConfigFrame(this);
  getContentPane().removeAll();
  getContentPane().add( config, BorderLayout.CENTER);
  pack();
}


/**
 * Prints up to n further tokens with their line numbers to help locate a format error. Returns
 * null if EOF comes first, otherwise the tokenizer.
 */
private StreamTokenizer debugRead(StreamTokenizer st, int n)
  {  // debug reading streamtokenizer
  int ntoken;
  int i=0;
  do{
     try{
         ntoken = st.nextToken();
         if( ntoken != StreamTokenizer.TT_EOF){
           if ( ntoken == StreamTokenizer.TT_WORD)
           System.out.println("DebugRead: line="+st.lineno()+" count="+i+"   " +st.sval);
           else if (ntoken == StreamTokenizer.TT_NUMBER)
           System.out.println("DebugRead: line="+st.lineno()+"count="+i+"   " +st.nval);
           else System.out.println("Special character "+i+"   "+st.ttype);
         } else  { 
                   return null;}
        i++;
       } catch (Exception e)
       {
        // After an exception the count is not advanced, so that read is attempted again.
        System.out.println(" Trace definition exception " + e.toString());
       }
  } while (i<n);
 return st;
}      

}
