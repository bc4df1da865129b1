package gov.velvetro.controls.applications.FsmDisposition;

import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.tools.FsmEmulator.ComplexExpressionParser;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Framework for displaying a subset of attributes from a structure.
 * Rather then reinvent the awkward table, we are doing text here.
 */

public class FsmOutputParserPanel extends GenericPanel {

  public Setup           setup  = new Setup();
  public RunThread       thread = null;
  private JDialog        setupDialog = null;
  private JTextArea      area   = new JTextArea();
  private JScrollPane    pane   = null;

  /**
   * Standard constructor
   */
  public FsmOutputParserPanel(AbstractAction global) {
    this.global = global;

    // Add listener to update the setup columns on keyboard edits
    area.addKeyListener(new KeyAdapter() {
        // Each key release re-tokenizes the whole text area into the setup's expression lines.
        public void keyReleased(KeyEvent e) { released(e); }
      }
    );

    // And any panel
    setupPanel();
  }


  /**
   * Standard panel setup
   */
  public void setupPanel() {

    // Create components
    font   = new Font("SansSerif", Font.BOLD, 10); 
    action = new AbstractAction() {
      public void actionPerformed(ActionEvent e) { action(e); }
    };

    // Build the panel
    removeAll();
    setLayout(new BorderLayout());

    // Regenerate subpanels
    setupUpperPanel();
    // This runs on every rebuild, so toggling Show or starting replaces the result display with an
    // empty one.
    setupLowerPanel();

    // Finish up and return the panel
    revalidate();
    repaint();
  }


  // SUB PANEL -------------------------------------------------------------------------


  /**
   * Upper parser controls
   */
  private void setupUpperPanel() {

    // Create a subpanel to hold the controls
    JPanel panel = new JPanel(new BorderLayout());

    // Controls are for directing the parser behavior
    JPanel ctl = new JPanel(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    ctl.add(button("Setup", "Setup", 100, 20), grid(gc, 0, 1, 0));
    ctl.add(button("Start", "Start", 100, 20), grid(gc, 1, 1, 0));
    ctl.add(button("Stop", "Stop", 100, 20),   grid(gc, 2, 1, 0));
    // The button keeps the name "Show" whatever its label says, since action() dispatches on the
    // name.
    ctl.add(button("Show", (setup.isShown) ? "Hide" : "Show", 100, 20), grid(gc, 3, 1, 0));
    panel.add(ctl, BorderLayout.NORTH);

    // Evaluation string is for custom evaluation instructions
    if (setup.isShown) panel.add(new JScrollPane(area), BorderLayout.CENTER);

    // Insert the panel
    add(panel, BorderLayout.NORTH);
  }


  /**
   * Lower result panel
   */
  private void setupLowerPanel() {

    // Remove the old pane
    if (pane != null) remove(pane);

    // Create a new one
    pane = new JScrollPane();

    // And insert the panel
    add(pane, BorderLayout.CENTER);
  }


  // LISTENERS -------------------------------------------------------------------------


  private void released(KeyEvent e) { 
    setup.setExpression(area.getText());
  }

  private void action(ActionEvent e) {
    Object src = e.getSource();

    if (src instanceof JButton) {
      JButton  button = (JButton)src;
      String  name    = button.getName();

      if (name.startsWith("Setup")) {
        // Each press builds a new dialog on the shared setup object; an open one is hidden first.
        if (setupDialog != null) {
          setupDialog.setVisible(false);
          setupDialog = null;
        }
        setupDialog = new JDialog(frameIt(getParent()));
        // SetupPanel reports size changes through this panel's action, so its "Resize" request
        // arrives in the String branch below.
        SetupPanel panel = new SetupPanel(setup, action);
        setupDialog.getContentPane().add(panel);
        setupDialog.pack();
        setupDialog.setLocationRelativeTo(button);
        setupDialog.setVisible(true);
      }
      else if (name.startsWith("Start")) { start(); }
      else if (name.startsWith("Stop"))  { stop();  }
      else if (name.startsWith("Show")) { setup.isShown = !setup.isShown; setupPanel(); }
    }
    else if (src instanceof String) {
      String name = (String)src;
      if (name.startsWith("Resize")) {
        setupDialog.pack();
        setupDialog.validate();
        setupDialog.repaint();
      }
    }
  }


  // FENCE METHODS FOR STARTING / STOPPING ---------------------------------------------


  /**
   * Start the parsing
   */
  public void start() { 
    // reset() drops the parser and the last result, so the first compute of this run sees the x.3
    // flag as 1 again.
    setup.isStarted = true;
    setup.isShown   = false;

    // Update the display and flush just in case
    setup.reset();
    // This rewrites the editor from the stored lines, which are trimmed and have empty lines
    // dropped.
    area.setText(setup.getText());
    setupPanel();
    global("ParserStart");
  }


  /**
   * Stop the parsing
   */
  public void stop() {
    setup.isStarted = false;

    // Just make sure we flush any pending threads and data
    try {
      // This is also reached when no thread was ever started; the exception from a null thread is
      // ignored.
      thread.interrupt();
      thread = null;
    } catch (Exception ignore) {}

    // Flush the old data
    try {
      // Clearing under the data lock first waits for a running execute() pass to finish, then
      // discards everything still queued.
      synchronized(setup.data) {
        setup.data.clear();
      }
    } catch (Exception ignore) {}

    global("ParserStop");
  }


  // LAST DATA UPDATE ------------------------------------------------------------------


  /**
   * Add any data to be searched for that matches one or more strings
   */
  public void addData(boolean isBinary, String[] name, double[] value) {

    // Check the setup for a search string match
    if (!setup.isStarted) return;
    if (!setup.addData(isBinary, name, value)) return;

    // Recalculate the data and display if no thread is running
    if ((thread == null) || (!thread.isRunning)) {
      // A thread counts as running until execute() returns. Data queued after execute() releases
      // the lock, but before isRunning is cleared, waits for the next matching addData call.
      thread = new RunThread();

      // Start the parser
      try { thread.start(); } catch (Exception e) { e.printStackTrace(); }
    }
  }


  // CALCULATOR THREAD -----------------------------------------------------------------


  /**
   * Start thread and recalculate the result
   */
  private void execute() {

    // Do not allow binaries to be updated while calculating
    synchronized(setup.data) {

      // Calculate all data we have pending and display it
      int nData = setup.data.size();
      // Entries are evaluated in queue order, and each result replaces the display, so normally
      // the last entry's result is what remains shown.
      for (int i=0; i<nData; i++) {
        Object[] object = (Object[])setup.data.get(i);

        // Calculate based on binary inputs (exceptionally evaluating a JComponent)
        if (((String)object[0]).startsWith("<BINARY>")) {
          showPane((ExpressionObject)setup.execute((String)object[0], (double[])object[1]));
        }

        // Calculate based on numerical inputs
        else {

          // Collect all the numerical values in this field
          Vector vEntry = (Vector)object[1];
          double[] value = new double[vEntry.size()];
          // Each matching name contributed a one-element array. They are flattened in match order,
          // e.g. 1.5 and 2.0 become {1.5, 2.0}.
          for (int j=0; j<value.length; j++) value[j] = ((double[])vEntry.get(j))[0];

          // Calculate and display
          showPane((ExpressionObject)setup.execute((String)object[0], value));
        }
      }

      // Clean out our survivors
      setup.data.clear();
    }
  }


  /**
   * Specialize method to display the results of the calculation
   */
  private void showPane(final ExpressionObject result) {
    // The calculator thread hands the display over to the event thread
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() { public void run() { showPane(result); } });
      return;
    }

    // A null result only triggers a revalidate; the current display stays.
    if (result != null) {

      // Subcase for JPanel objects
      if ((result.getObject() instanceof JPanel) && 
          ((pane.getViewport().getComponentCount() == 0) ||
           (!(pane.getViewport().getComponent(0) instanceof JPanel)))) {

        // A JPanel result is installed only when the view is empty or holds a non-panel. Once a
        // panel is shown, later panel results leave it in place.
        pane.getViewport().removeAll();
        pane.getViewport().add((JPanel)result.getObject());
      }

      // General calculation result display
      else if (!(result.getObject() instanceof JPanel)) {

        // Report the output size and results
        int[]    dimension = result.getDimension();
        double[] value     = result.compressObject();

        // Build a string display to make a column
        int    count = 0;
        String text  = "";
        for (int i=0; i<dimension[0]; i++) {
          // Values are laid out row by row, dimension[1] per line. For example, a 2x3 result
          // holding 1..6 prints "1.0 2.0 3.0" then "4.0 5.0 6.0". compressObject must return at
          // least dimension[0]*dimension[1] values.
          for (int j=0; j<dimension[1]; j++) text = text.concat(value[count++] + " ");
          text = text.concat("\n");
        }

        JTextArea area = new JTextArea(text);
        pane.getViewport().removeAll();
        pane.getViewport().add(area);
      }
    }

    // Make sure the new display is updated
    revalidate();
    repaint();
  }


  /**
   * Child class to manage nested thread display
   */
  public class RunThread extends Thread {
    /**
     * This starts true so addData treats the thread as busy from creation until execute() returns.
     */
    public boolean isRunning = true;

    /**
     * Start and display
     */
    public void run() {
      execute();
      isRunning = false;
    }
  }


  /**
   * Child class to specify the nested panels to start and stop the calculations
   */
  public class SetupPanel extends GenericPanel {
    private Setup setup = null;

    /**
     * Setup
     */
    public SetupPanel(Setup setup, AbstractAction global) { 
      this.setup  = setup;      
      this.global = global;
      setupPanel();
    }


    /**
     * Panel builder
     */
    public void setupPanel() {

      // Create components
      font   = new Font("SansSerif", Font.BOLD, 10); 
      action = new AbstractAction() {
        public void actionPerformed(ActionEvent e) { actionS(e); }
      };

      // Build the panel
      removeAll();
      setLayout(new BorderLayout());

      // Top panel is for basic setup
      setupTopPanel();

      // Lower panel is dynamic and for searches
      setupBotPanel();

      // Finish up
      revalidate();
      repaint();
    }


    /**
     * Upper panel
     */
    private void setupTopPanel() {

      // Create a subpanel to hold the controls
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();

      // Place in all the panel items
      panel.add(label("Number of Searches", 200, 20), grid(gc, 0, 1, 0));
      panel.add(field("nSearch", ""+setup.nSearch, ""+setup.nSearch, 200, 20), grid(gc, 1, 1, 0));

      // Place the main panel
      add(panel, BorderLayout.NORTH);
    }


    /**
     * Search panel resized according to number of expressions we are evaluating
     */
    private void setupBotPanel() {

      // Create a upper subpanel where the labels do not update to do the setup
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints gc = new GridBagConstraints();

      // Create all the fields
      for (int i=0; i<setup.nSearch; i++) {
        panel.add(label("Search " + (i+1), 200, 20), grid(gc, 0, 1, i));
        // search must hold at least nSearch entries; updateSearch keeps the two sizes equal.
        panel.add(field("Search"+i, (String)setup.search.get(i), (String)setup.search.get(i), 200, 20), grid(gc, 1, 1, i));
      }

      // Place in a scroll panel so we can see all fields
      add(new JScrollPane(panel), BorderLayout.CENTER);
    }


    // LISTENERS -----------------------------------------------------------------------


    private void actionS(ActionEvent e) {
      Object src = e.getSource();

      if (src instanceof JTextField) {
        JTextField f    = (JTextField)src;
        String     name = f.getName();

        if (name.startsWith("nSearch")) {
          // delta is taken against the old nSearch before it is overwritten, because updateSearch
          // removes entries counting down from index nSearch-1. A non-numeric entry throws here,
          // before the vector or nSearch changes.
          updateSearch(Integer.parseInt(f.getText().trim()) - setup.nSearch);
          setup.nSearch = Integer.parseInt(f.getText().trim());
          setupPanel();
          global("Resize");
        }
        else if(name.startsWith("Search")) {
          // "Search" is six characters, so "Search3" addresses index 3. The nSearch name is tested
          // first.
          setup.search.set(Integer.parseInt(name.substring(6).trim()), f.getText().trim());
        }
        f.selectAll();
      }
    }


    /**
     * Fix the search array and sync the panel
     */
    private void updateSearch(int delta) {

      // User has asked us to grow the expressions to handle a number of extra cases
      if (delta > 0) {
        for (int i=0; i<delta; i++) setup.search.add("");
      }

      // Otherwise just clear out the highest index entry until we get the right size
      else if (delta < 0) {
        // For example, going from 5 to 3 gives delta -2, which removes index 4 then index 3.
        for (int i=0; i<-delta; i++) setup.search.removeElementAt(setup.nSearch -1 - i);
      }
    }
  }


  /**
   * Internal to panel that executes this user specified calculation
   */
  public class Setup {
    public boolean  isStarted  = false;
    public boolean  isShown    = true;
    public int      nExpression= 0;
    public Vector   expression = new Vector();
    public int      nSearch    = 0;
    public Vector   search     = new Vector();
    private ComplexExpressionParser complex   = null;
    /**
     * This is null until the first successful compute; it is fed back through x.3.
     */
    private Object                  lastCompute= null;

    // Hold ordered fields that match search priority as appropriate
    protected Vector data = new Vector();


    /**
     * Return text of the expression as a single text line
     */
    public String getText() {
      String text = "";

      for (int i=0; i<nExpression; i++) {
        text = text.concat("" + (String)expression.get(i) + "\n");
      }
 
     return text;
    }


    /**
     * Return text of the expression as an array of lines
     */
    public String[] getExpression() {
      String[] text = new String[nExpression];

      for (int i=0; i<nExpression; i++) {
        text[i] = (String)expression.get(i);
      }
 
     return text;
    }


    /**
     * Set text of the expression from a single text line
     */
    public void setExpression(String expression) {
      StringTokenizer tokenizer = new StringTokenizer(expression, "\n");  
      // Consecutive newlines produce no token, so nExpression counts only nonempty lines and
      // always equals the size of expression.
      nExpression = tokenizer.countTokens();
      this.expression.clear();
 
      while (tokenizer.hasMoreTokens()) this.expression.add(tokenizer.nextToken().trim());
    }
  
    
    /**
     * Add data to be calculated from
     *
     * @param  name impacted field name
     * @param  value to apply
     * @return if affected data has been added
     */
    public boolean addData(boolean isBinary, String[] name, double[] value) {
      // Queue entries are Object[]{name, payload}. Binary ones are {"<BINARY>", double[]}, and
      // numeric ones are {search text, Vector of one-element double arrays}.
      boolean isGood = false;

      // Do not allow competiton for race conditions in IO
      synchronized(data) {

        // Handle binary data (added once if any search matches)
        if (isBinary) {
          Object[] object = {"<BINARY>", value};
          // A binary block is queued at most once, and only if some search text matches the
          // literal name "<BINARY>".
          for (int j=0; !isGood && (j<nSearch); j++) isGood = isFound((String)object[0], (String)search.get(j));
          if (isGood) data.add(object);
        }

        // Handle numerical data, find entry matches and insert all as a vector if data delta is present
        for (int i=0; !isBinary && (i<nSearch); i++) {
          String   search = (String)this.search.get(i);
          Vector   vEntry = new Vector();
          boolean  isAdded= false;

          // Run through all fields entries and find most similar match list
          for (int j=0; j<name.length; j++) {
            boolean isMatch = isFound(name[j], search);
            isGood  = isGood || isMatch;
            // This amounts to isAdded || isMatch. A search yields an entry only if at least one
            // name matched, so a name matching several searches is queued under each of them.
            isAdded = ((isAdded) || ((!isAdded) && (isMatch)));
            if (isMatch) vEntry.add(new double[]{value[j]});
          }

          // Add this data
          Object[] object = {search, vEntry};

          // OK add this one if we filled it with something
          if (isAdded) data.add(object);
        }
      }

      // And if we matched anything, recalculate for GUI result display
      return isGood;
    }


    /**
     * Sanity check search string
     */
    private boolean isFound(String name, String search) {
      // A match means any comma-separated, trimmed token is a substring of name. For example, "AB,
      // CD" matches "XCDY".
      boolean isGood = false;

      // Match if the name contains any entry of the comma separated list
      StringTokenizer tokenizer = new StringTokenizer(search, ",");
      while (!isGood && (tokenizer.hasMoreTokens())) isGood = (name.indexOf(tokenizer.nextToken().trim()) >= 0);

      return isGood;
    }


    // COMPUTATIONAL INTERFACE ---------------------------------------------------------


    /**
     * Initialize complex parser and delete any old pointers
     */
    public void reset() {
      if (complex != null) {
        complex.delete();
        complex     = null;
      }
      lastCompute = null;
    }


    /**
     * Perform the operation using given name set
     */
    public Object execute(String name, double[] value) {
      
      try {
        // The parser is built lazily and reused across calls until reset() deletes it.
        complex = (complex == null) ? new ComplexExpressionParser(): complex;

        // -------------------------------------------------------------------------------------------------------
        // Input variables: x.1 holds the name characters, x.2 the values and
        // x.3 the first-run flag together with the last compute output
        //
        String[] varName = new String[]{"x.1", "x.2", "x.3"};
        ExpressionObject[] objects  = matrices(name, value);
        HashMap            shortcut = new HashMap();
        // On an exception, isStarted is cleared so addData stops queueing, and the previous
        // lastCompute is returned unchanged.
        lastCompute = complex.parseExpression(true, getExpression(), varName, objects, shortcut);
        //
        // -------------------------------------------------------------------------------------------------------

      } catch (Exception e) { isStarted = false; e.printStackTrace(); }

      return lastCompute;
    }


    /**
     * Build the input matrices for equation parsing
     *
     * @param  name  1D name array
     * @param  value 1D value array
     * @return parsed array
     */
    private ExpressionObject[] matrices(String name, double[] value) {
      // The name's characters become their code points, e.g. "AB" gives 65, 66. A name "<BINARY>"
      // with 3 values gives x.1 as 8x1, x.2 as 3x1 and x.3 as 1x1.
      int[][]    dim         = new int[][]{{name.length(), 1},{value.length,1},{1,1}};

      // Make some working arrays that actually have some elements
      double[]   varChars    = new double[name.length()];
      // This flag is 1 on the first compute after reset() and 0 afterwards. x.3 also carries the
      // previous result's object.
      double[]   scalarFlag  = new double[]{(lastCompute == null)?1.:0.};

      // Translate the chacter array to numerical
      for (int i=0; i<varChars.length; i++) varChars[i] = (double)name.charAt(i);

      ExpressionObject[] object = { new DefaultMatrixExpressionObject(dim[0], varChars),
                                    new DefaultMatrixExpressionObject(dim[1], value),
                                    new DefaultMatrixExpressionObject(dim[2], scalarFlag, 
                                                                      (lastCompute == null) ? null : ((ExpressionObject)lastCompute).getObject())
                                  };

      return object;
    }
  }
}
