/*
 * Displays plots of data read from a file as a tabbed pane under a one-line text area that shows
 * the current amp threshold and slew limit. Menu or key actions arrive through PlotsAction, which
 * maps an action name to an index and calls actionPerformed(int). Each handled action updates
 * shared state (the static type, the limits, the file buffers) and then rebuilds the tabbed pane
 * from that state. Copy loads a file's lines into one of two static buffers. SubtractNominalfile
 * subtracts data parsed from the nominal buffer from a caller's array, using the static type to
 * choose how many columns to touch.
 */
package gov.velvetro.controls.applications.DFG_plot;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class DFGFrame extends JControlsFrame
{
  private static final long serialVersionUID = 1L;
  /**
   * Replaced by a new TabbedPane whenever the display is rebuilt, so outerpanel must drop the old
   * instance before the new one is added.
   */
  JPanel panel = new JPanel();  // the tabbed pane
  JPanel outerpanel = new JPanel();  //the all encompassing panel
  /**
   * Static so that the static SubtractNominalfile can read it; it holds ENERGY or SQUEEZE and is
   * passed to every new TabbedPane.
   */
  private static int type; //ENERGY or SQUEEZE
  /**
   * The index of each name must equal its ACTION_ constant below, because PlotsAction passes the
   * array index straight to actionPerformed(int).
   */
  private static final String[] ACTION_NAMES = new String[] {
  "Energy",
  "Squeeze",
  "Open",
  "Plotsettings"
  };

  private int amplimit; //limit for plotting
  private double mradlimit; //limit for plotting (in mRads)
  private boolean subtractnominal;  //subtract nominal file or no
  private boolean yessettings;  //whether or not to update settings
  /**
   * Overwritten by JBinit with a default data file and again by each approved Open, so it names
   * the last file chosen.
   */
  static String filename = new String("//dfgserver.example/tevatron/dfg/");  //filepath for plotting dfgs
  static String nominalfilepath;  //filepath of the nominal file
  private String ampstr = null; //string to print on panel
  private JTextArea textarea; //display current values


  // String into which to read in all lines from the file
  static StringBuffer buffer = new StringBuffer(5120);
  /**
   * Holds the nominal file's lines for SubtractNominalfile; it is filled only when nominal
   * subtraction is turned on in the settings dialog.
   */
  static StringBuffer nominalbuffer = new StringBuffer(5120);
  private static long num_lines = 0;  //number of lines in the file

  /**
   * In SubtractNominalfile, half of this (10) is the column count used in energy mode.
   */
  private static final int MAXARRAY = 20;

  private static final int ENERGY = 8;  //energy = 8, squeeze = 232
  private static final int SQUEEZE = 232;

  private static final int ACTION_ENERGY = 0;
  private static final int ACTION_SQUEEZE = 1;
  private static final int ACTION_OPENFILE = 2;
  private static final int ACTION_SETTINGS = 3;

  public DFGFrame() {
      super();
      JBinit(); // initialize frame .
  }


  static final String message = "Pbar Performance Measures:";

  PlotsAction plotAction;
  JFileChooser fc;

  /**
   * Builds the first display with default limits in energy mode; the buffer handed to the first
   * TabbedPane is empty at start unless Copy ran earlier.
   */
  private void JBinit()
  {
    System.out.println("Initializing Frame");
    amplimit = 0; //default
    // The default slew limit is derived from the default amp threshold through Multiplot rather
    // than set on its own.
    mradlimit = Multiplot.convertAmpstomRad(amplimit, 980); //default
    subtractnominal = false; //default
    filename = "//dfgserver.example/tevatron/dfg/store_3001.dat";
    type = ENERGY;
    panel = new JPanel();

    textarea = new JTextArea();
    ampstr = "Current Threshold: " + amplimit + " Amps" + "             Slew limit: " + mradlimit + " mRad";
    setCursor(new Cursor( Cursor.WAIT_CURSOR ));

    outerpanel.setLayout(new BoxLayout(outerpanel, BoxLayout.PAGE_AXIS));

    panel = new TabbedPane(type,amplimit,mradlimit, subtractnominal, buffer);
    getContentPane().setLayout(new BorderLayout());
    panel.setLayout(new GridLayout());
    // With the page-axis BoxLayout the order of the add calls sets the order on screen: text area
    // on top, tabbed pane below.
    outerpanel.add(textarea,BorderLayout.CENTER);
    outerpanel.add(panel,BorderLayout.CENTER);
    getContentPane().add(outerpanel, BorderLayout.CENTER);
    outerpanel.validate();
    outerpanel.repaint();
    setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
    // The chooser opens at the default data file path.
    fc = new JFileChooser(filename);  //have it default to user-defined dir


    plotAction = new PlotsAction();
    addWindowListener(
        new WindowAdapter() {
          public void windowClosing(WindowEvent evt) {
          }
        });
    System.out.println("Finished Initialization");
  }

  /**
   * Handles the four actions by index, and every branch that changes state rebuilds the display
   * the same way: remove the old pane and text area, build a new TabbedPane from type, the limits,
   * subtractnominal and buffer, then add a fresh text area and pane and revalidate.
   */
  protected void actionPerformed(int action) {
      switch(action) {
          case ACTION_ENERGY:
              // Nothing is rebuilt when energy mode is already shown, so a repeated click does no
              // work.
              if (type!=ENERGY)
              {
                  type = ENERGY;
                  // Both children and outerpanel itself come off before being re-added, so the
                  // content pane never holds two copies.
                  outerpanel.remove(panel);
                  outerpanel.remove(textarea);
                  getContentPane().remove(outerpanel);
                  outerpanel.setLayout(new BoxLayout(outerpanel, BoxLayout.PAGE_AXIS));
                  setCursor(new Cursor( Cursor.WAIT_CURSOR ));
                  panel = new TabbedPane(type,amplimit,mradlimit, subtractnominal, buffer);
                  getContentPane().setLayout(new BorderLayout());
                  panel.setLayout(new GridLayout());
                  ampstr = "Current Threshold: " + amplimit + " Amps" + "             Slew limit: " + mradlimit + " mRad";
                  textarea = new JTextArea(ampstr);
                  outerpanel.add(textarea,BorderLayout.CENTER);
                  outerpanel.add(panel,BorderLayout.CENTER);
                  getContentPane().add(outerpanel, BorderLayout.CENTER);
                  outerpanel.validate();
                  outerpanel.repaint();
                  setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
              }
              break;
          case ACTION_SQUEEZE:
              if (type!=SQUEEZE)
              {
                  type = SQUEEZE;
                  outerpanel.remove(panel);
                  outerpanel.remove(textarea);
                  getContentPane().remove(outerpanel);
                  setCursor(new Cursor( Cursor.WAIT_CURSOR ));
                  outerpanel.setLayout(new BoxLayout(outerpanel, BoxLayout.PAGE_AXIS));
                  getContentPane().setLayout(new BorderLayout());
                  panel = new TabbedPane(type,amplimit,mradlimit, subtractnominal, buffer);
                  panel.setLayout(new GridLayout());
                  ampstr = "Current Threshold: " + amplimit + " Amps" + "             Slew limit: " + mradlimit + " mRad";
                  textarea = new JTextArea(ampstr);
                  outerpanel.add(textarea,BorderLayout.CENTER);
                  outerpanel.add(panel,BorderLayout.CENTER);
                  getContentPane().add(outerpanel, BorderLayout.CENTER);
                  outerpanel.validate();
                  outerpanel.repaint();
                  setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
              }
              break;
          case ACTION_OPENFILE:
              //Handle open button action.
              int returnVal = fc.showOpenDialog(this);

              // Only an approved choice changes the file; a cancel leaves filename, buffer and the
              // display as they were.
              if (returnVal == JFileChooser.APPROVE_OPTION)
              {
                  File file = fc.getSelectedFile();
                  filename=file.getPath();
                  System.out.println("Opening: " + file.getPath());
                  //default to energy frame
                  type = ENERGY;
                  outerpanel.remove(panel);
                  outerpanel.remove(textarea);
                  getContentPane().remove(outerpanel);
                  outerpanel.setLayout(new BoxLayout(outerpanel, BoxLayout.PAGE_AXIS));
                  setCursor(new Cursor( Cursor.WAIT_CURSOR ));
                  // The buffer must be refilled before the TabbedPane is built, because the new
                  // pane receives buffer.
                  Copy(filename,false);
                  panel = new TabbedPane(type,amplimit,mradlimit, subtractnominal, buffer);
                  getContentPane().setLayout(new BorderLayout());
                  panel.setLayout(new GridLayout());
                  ampstr = "Current Threshold: " + amplimit + " Amps" + "             Slew limit: " + mradlimit + " mRad";
                  textarea = new JTextArea(ampstr);
                  outerpanel.add(textarea,BorderLayout.CENTER);
                  outerpanel.add(panel,BorderLayout.CENTER);
                  getContentPane().add(outerpanel, BorderLayout.CENTER);
                  outerpanel.validate();
                  outerpanel.repaint();

              }
              else
              {
                  System.out.println("Open command cancelled by user.\n");
                  setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
              }
              setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
              break;

          case ACTION_SETTINGS:
              //Create the dialog
              DFGsetting dialog = new DFGsetting(new JFrame(), true, amplimit, mradlimit, subtractnominal);
              dialog.setVisible(true);
              yessettings = DFGsetting.getOkcancel();
              // A cancelled or closed dialog leaves getOkcancel false, so the current limits and
              // the display stay unchanged.
              if(yessettings)
              {
              amplimit = DFGsetting.getAmps();
              mradlimit = DFGsetting.getSlew();
              subtractnominal = DFGsetting.subNom();
              if (subtractnominal == true)
              {
                  // The nominal file is read again on every accepted dialog that has subtraction
                  // on, so nominalbuffer is filled before the pane is rebuilt.
                  nominalfilepath = DFGsetting.getFilename();
                  Copy(nominalfilepath,true);
              }
              outerpanel.remove(panel);
              outerpanel.remove(textarea);
              getContentPane().remove(outerpanel);
              outerpanel.setLayout(new BoxLayout(outerpanel, BoxLayout.PAGE_AXIS));
              panel = new TabbedPane(type,amplimit,mradlimit, subtractnominal, buffer);
              getContentPane().setLayout(new BorderLayout());
              panel.setLayout(new GridLayout());
              ampstr = "Current Threshold: " + amplimit + " Amps" + "             Slew limit: " + mradlimit + " mRad";
              textarea = new JTextArea(ampstr);
              outerpanel.add(textarea,BorderLayout.CENTER);
              outerpanel.add(panel,BorderLayout.CENTER);
              getContentPane().add(outerpanel, BorderLayout.CENTER);
              outerpanel.validate();
              outerpanel.repaint();
              }
              break;
      }
  }

    /**
     * One shared instance is registered in the frame's action map under each of the four names.
     */
    class PlotsAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        public PlotsAction() {
            for(int i=0;i<ACTION_NAMES.length;i++)
                DFGFrame.this.getActionMap().put(ACTION_NAMES[i], this);
        }
        public void actionPerformed(ActionEvent e) {
            String s = e.getActionCommand();
            // Matches the event's action command against the names; for example "Squeeze" matches
            // index 1, which is ACTION_SQUEEZE. An unknown command matches nothing and is ignored.
            for(int i=0;i<ACTION_NAMES.length;i++)
                if(ACTION_NAMES[i].equals(s)) {
                    DFGFrame.this.actionPerformed(i);
                    break;
                }
        }
    }

  ////separate routine for copying file line to buffer
  public static void Copy( String filename, boolean nominal) {
    // Reads the file line by line into buffer, or into nominalbuffer when nominal is true. First
    // it empties that buffer, so no data from an earlier file remains in front of the new one.
    @SuppressWarnings("unused")
    File inputfile = new File(filename);
    // String into which to read in all lines from the file
    String readstring = new String();
    //erase buffer before copying
    try
    {
        // Only the target buffer is emptied; the other buffer keeps its contents.
        if (nominal == true)
            nominalbuffer.setLength(0);
        else
            buffer.setLength(0);
    }
    catch (StringIndexOutOfBoundsException e) {
        System.out.println("No buffer to delete!");
    }
    try {
      // A failure to open or read is caught below and only logged, which leaves the target buffer
      // empty or partly filled.
      BufferedReader in = new BufferedReader(new FileReader(filename));
      System.out.println("Copying file to buffer.");

      // loop on readline() until null (end of file) is reached
      while ((readstring = in.readLine()) != null) {
        num_lines++;
        // readLine strips line terminators, so one is added back to keep the lines apart in the
        // buffer.
        readstring +='\n';
        if (nominal == true)
            nominalbuffer.append(readstring);
        else
            buffer.append(readstring);
      }

      System.out.println(num_lines+" lines read");
      System.out.println("buffer is "+buffer.length());
      // This length check only chooses which message to log; the buffer is kept either way.
      if (buffer.length() > 50 )
      {
          System.out.println("File read, buffer created");
      }
      else
          System.out.println("Falied in creating string buffer!");
      // close the file
      in.close();
      // The counter is static, so it is reset after each read so that the next file's count starts
      // at zero.
      num_lines=0;

    }  // end of try
      catch( IOException e ) {
        System.out.println("IOException error, failed in creating buffer."+filename);
        e.printStackTrace();
      }
  }


  //subtract the nominal file data from the given data
  public static double[][] SubtractNominalfile(char s, char p, double data[][], int c)
  {
      // Columns to subtract in each row: 10 in energy mode, 25 otherwise. For example, with c = 3
      // in energy mode, data[0..2][0..9] each lose the matching nom value. Both arrays need at
      // least c rows and i columns.
      int i = (type == ENERGY) ? MAXARRAY/2 : 25;

      double nom[][]= new double [MAXARRAY][MAXARRAY];
      // The freshly allocated array is replaced by the one Multiplot builds from nominalbuffer, so
      // Copy must already have filled nominalbuffer.
      nom = Multiplot.Setupdata(s,p,false,nominalbuffer);

          for (int ii=0; ii<c; ++ii)
          {
              for (int jj=0; jj<i; ++jj)
              {
                  // Subtracts in place, so the returned array is the same one the caller passed.
                  data[ii][jj]=data[ii][jj]-nom[ii][jj];
              }
          }

    return data;
  }

  /** Main entry of the class.
   */
  public static void main(String[] args) {
    // The application framework is initialized before the frame is created.
    ApplicationManager.init(args);
        new DFGFrame();
  }
}
