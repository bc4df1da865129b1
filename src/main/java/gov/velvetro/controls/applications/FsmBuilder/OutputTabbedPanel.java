/*
 * Builds and drives one Swing tab for editing a single output of an FSM action: it shows the
 * destination description, the input count with one field per input, the function expression
 * editor, and the latest computed result. The constructor stores the emulator, output and tab
 * controller, then `setupPanel` rebuilds every component and registers each one by name through
 * the inherited `put`/`get`. `action` and `clicked` route user events: some change this output
 * directly, and others reach the wider application as command strings through `global`. `close`
 * writes edited expressions and changed descriptions back into the FSM. `isValid` takes a computed
 * result, resizes the destination and renders the result into `computePane`, which outlives
 * rebuilds.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.DefaultExpressionContext;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.ExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmOutput;
import gov.velvetro.controls.tools.FsmEmulator.FsmParseDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class OutputTabbedPanel extends GenericPanel {
  public String key = "";
  private TabbedControl control = null;
  private FsmEmulator fsm = null;
  private FsmOutput output = null;

  public OutputTabbedPanel(
      FsmEmulator fsm,
      FsmOutput    output,
      TabbedControl    control,
      AbstractAction global) {
    this.fsm      = fsm;
    this.output   = output;
    this.control  = control;
    this.global   = global;
    // Holds the controller's destination key as it was at construction; later `setDstKey` calls in
    // `clicked` change the controller but leave this tab's key alone.
    this.key      = new String(control.getDstKey());
    // Passing null clears `isScrolled`, so the first paint scrolls to and focuses the input-count
    // field.
    setupPanel(null);
  }

  public JTextPane functionPane = new JTextPane();
  private JScrollPane computePane = null;
  public void setupPanel(String text) {
    // Every call rebuilds from scratch: all children are removed and the name map is replaced
    // below, so lookups only find components made by this build.
    removeAll();
    font = new Font("Arial", Font.BOLD, 10);
    action = new AbstractAction() {
      public void actionPerformed(ActionEvent event) { action(event); }
    };
    listen = new MouseListener() {
      public void mouseReleased (MouseEvent event) { }
      public void mouseEntered  (MouseEvent event) { }
      public void mouseExited   (MouseEvent event) { }
      public void mousePressed  (MouseEvent event) { }
      public void mouseClicked  (MouseEvent event) { clicked(event); }
    };
    map = new HashMap();

    setLayout(new BorderLayout());
    setupBottomPanel();

    // Only a null argument re-arms the one-shot scroll in `paint`; a non-null argument instead
    // names a field to select and focus, and that field must be a `JTextField` or the cast fails.
    if(text == null) isScrolled = false;
    revalidate();
    repaint();
    if(text != null) {
      ((JTextField)get(text)).selectAll();
      ((JTextField)get(text)).requestFocus();
    }
  }

  private int displayType = 0;
  private JPanel right = null;
  private void setupBottomPanel() {
    GridBagConstraints cst = new GridBagConstraints();
    // The indices decoded from this tab's key are used as state index, action index and a third
    // destination index throughout.
    int[] i = control.getIndices(key);
    String[] display = { "Display Doubles", "Display ASCII" };
    // Main panel
    JPanel panel = new JPanel(new GridBagLayout());
      //  Left side panel of inputs
    JPanel left = new JPanel(new GridBagLayout());
      //  Right side panel of Function editor and results
    right = new JPanel(new BorderLayout());
      //  Add(0, 1)  Destination
    panel.add(label("Destination", 150, 20), grid(cst, 0, 1, 0));
    // Field names encode the indices: state 2, action 0 and index 1 give "Destination:2:0:1".
    // `close` and `isValid` rebuild exactly this name to find the field again.
    panel.add(field("Destination:"+i[0]+":"+i[1]+":"+i[2], FsmParseDialog.getTabbedDesc(output), "Right click to view", 150, 20), grid(cst, 1, 1, 0));
    panel.add(button("Select", "Select", 150, 20), grid(cst, 2, 1, 0));
    panel.add(box("Display", display[displayType], display, "", 150, 20), grid(cst, 3, 1, 0));
      //  Add(0, 2)  inputs and compute
    panel.add(label("Number Of Inputs", 150, 20), grid(cst, 0, 1, 1));
    panel.add(field("nInputs", output.getFunction().getNinputs()+"", output.getFunction().getNinputs()+"", 150, 20), grid(cst, 1, 1, 1));
    panel.add(button("Compute", "Compute", 150, 20), grid(cst, 2, 1, 1));
    panel.add(button("Stop", "Stop", 150, 20), grid(cst, 3, 1, 1));
      //  left side panel to keep them left justified
    int nin = output.getFunction().getNinputs();
    cst.anchor = GridBagConstraints.FIRST_LINE_START;
    cst.fill   = GridBagConstraints.HORIZONTAL;
    for(int n = 0; n < nin; n++) {
      String txt = FsmParseDialog.getTabbedDesc(output.getFunction().getInput(n));
      // Input fields are named from the state, action, output index and input number; for example,
      // state 2, action 0, output 1, input 0 gives "Input:3:2:0:1:0". `close` rebuilds the same
      // name.
      left.add(field("Input:3:"+i[0]+":"+i[1]+":"+output.getIndex()+":"+n, txt, "", 150, 20), grid(cst, 0, 1, n));
    }
    // With weighty set, the empty label after the last input takes the spare height, keeping the
    // input fields packed at the top.
    cst.weighty = 1;
    left.add(label("", 150, 20), grid(cst, 0, 1, nin));
      //  Add(0, 3)  inputs, Function editor and compute
    try {
      // Loads the action's expressions for this output into the editor; a failure is ignored so
      // the rest of the panel still builds.
      ComputeThread.displayExpressions(
        functionPane,
        fsm.getState(i[0]).getAction(i[1]),
        output.getIndex());
    } catch (Exception ignore) { }

    JScrollPane ls = new JScrollPane(left);
    JScrollPane rs = new JScrollPane(functionPane);
    ls.setPreferredSize(new Dimension(150,400));
    right.setPreferredSize(new Dimension(450,400));
    rs.setPreferredSize(new Dimension(450,200));
    right.add(rs, BorderLayout.NORTH);
    // A result pane from an earlier `isValid` is put back after a rebuild, so the last result
    // stays visible.
    if(computePane != null) right.add(computePane, BorderLayout.CENTER);
      //  Left side panel of inputs
    panel.add(ls, grid(cst, 0, 1, 2));
    panel.add(right, grid(cst, 1, 3, 2));

    JScrollPane pane = new JScrollPane(panel);
    put("Panel", panel);
    put("ScrollPane", pane);
    add(pane, BorderLayout.CENTER);
  }

  private boolean isScrolled = true;
  public void paint(Graphics g) {
    super.paint(g);
    // Runs the scroll only once per rebuild that started with null text.
    if(isScrolled) return;
    isScrolled = true;
    scrollTo("nInputs");
  }

  /**
   * Scrolls to the top of the panel and focuses the named component; any failure, such as an
   * unknown key, is ignored.
   */
  private void scrollTo(String key) {
    try {
      ((JScrollPane)get("ScrollPane")).scrollRectToVisible(new Rectangle(0, -40, 40, 40));
      ((JComponent)get(key)).requestFocus();
    } catch (Exception ignore) { }
  }

  private void action(ActionEvent event) {
    Object source = event.getSource();
    if (source instanceof JTextField) {
      JTextField c = (JTextField) source;
      if(c.getName().startsWith("nInputs")) {
        // Pressing Enter in the count field changes the number of inputs and rebuilds only if the
        // count changed. Text that is not an integer makes `parseInt` throw out of this handler.
        if ( addInputs(Integer.parseInt(c.getText().trim())) ) {
          setupPanel(null);
        }
      } else {
        // Enter in any other field asks the application to close this tab.
        global("TabClose:"+key);
      }
    }
    else if (source instanceof JButton) {
      JButton c = (JButton) source;
      String key = c.getName();
      if (key.startsWith("Compute")) {
        global("Start");
      } else if (key.startsWith("Stop")) {
        global("Stop");
      } else if (key.startsWith("Select")) {
        // The Select button shows the expression-language popup from `help`.
        help(c);
      }
    }
    else if (source instanceof JComboBox) {
      JComboBox b = (JComboBox) source;
      if(b.getName().startsWith("Display")) {
        // The choice only takes effect the next time `isValid` renders a result.
        displayType = ((JComboBox)source).getSelectedIndex();
      }
    }
    else if (source instanceof JMenuItem) {
      String key = ((JMenuItem)source).getName();
    }
  }

  public void close() {
    int[] i = control.getIndices(key);
    // This local shadows the `key` field, is reused for each input field's name in the loop below,
    // and names the destination field.
    String key = "Destination:"+i[0]+":"+i[1]+":"+i[2];
    String txt = "";
    int nin = output.getFunction().getNinputs();

    try {
      // Copies the editor text back into the action's expressions for this output. An error is
      // reported in a dialog, but the description fields are still committed afterwards.
      ComputeThread.getFunctionExpressions(
        functionPane,
        fsm.getState(i[0]).getAction(i[1]),
        output.getIndex());
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this,
                                    "EXCEPTION : "+
                                    String.valueOf(e.getMessage()).replaceAll("java.lang.Exception", ""));
    }

    // If user set the description then assume they diddled with it
    boolean modified = isModified(key, FsmParseDialog.getTabbedDesc(output));
    if(modified) {
      txt = ((JTextField)get(key)).getText();
      control.parse(key, txt, fsm);
    }

    for(int n = 0; n < nin; n++) {
      key = "Input:3:"+i[0]+":"+i[1]+":" +output.getIndex()+":"+n;
      modified = isModified(key, FsmParseDialog.getTabbedDesc(output.getFunction().getInput(n)));
      if(modified) {
        txt = ((JTextField)get(key)).getText();
        control.parse(key, txt, fsm);
      }
    }
  }

  private boolean addInputs(int inputs) {
    int[] n = null;
    // Commits pending edits before the input list changes, because the rebuild that follows
    // discards the current fields.
    close();
    int delta = inputs - output.getFunction().getNinputs();
    if(delta > 0) {
      output.getFunction().addInputs(delta);
    } else if(delta < 0) {
      // Shrinking removes the trailing inputs; for example, going from 5 inputs to 3 gives delta
      // -2 and deletes indices {3, 4}.
      n = new int[-delta];
      for(int i = 0; i < -delta; i++) {
        n[i] = inputs+i;
      }
      output.getFunction().deleteInputs(n);
    }
    // The tree is only redefined when the count actually changed, and the return value tells
    // `action` whether to rebuild.
    if(delta != 0) global("RedefineFsmTree");
    return (delta != 0);
  }

  public void clicked(MouseEvent event) { // no popup on left click
    if(event.getButton() == MouseEvent.BUTTON1) return;

    Object source = event.getSource();
    if (source instanceof JTextField) {
      String key = ((JTextField)source).getName();
      if (key.startsWith("Destination")) {
        // A non-left click on the destination field or an input field opens a tab for that field,
        // with this tab recorded as the source.
        control.setSrcKey(this.key);
        control.setDstKey(key);
        global("TabOpen:"+key);
      } else if (key.startsWith("Input")) {
        control.setSrcKey(this.key);
        control.setDstKey(key);
        global("TabOpen:"+key);
      }
    }
  }

  public boolean isValid(
      boolean showResult,
      boolean isExisting,
      Object  answer,
      Exception ex)
  {
    boolean ok = true;
    try {
      // A supplied exception is rethrown so that it takes the same dialog-and-false path as a
      // computation error.
      if(ex != null) throw ex;

      int[] i = control.getIndices(key);
      // If `isExisting` is true, the given answer is used as it is; otherwise the function is
      // evaluated now from the editor. Either result must be a `DefaultMatrixExpressionObject`, or
      // the cast fails into the catch.
      answer = (isExisting) ?
        (answer) :
        (ComputeThread.computeFunction(
        functionPane,
        fsm.getState(i[0]).getAction(i[1]),
        output.getIndex()));

      DefaultMatrixExpressionObject result = (DefaultMatrixExpressionObject)answer;
      boolean displayAsDoubles = (displayType == 0);

      int[] dim    = result.getDimension();
      double[] ans = result.compressObject();
      // Stores the result's rows and columns in destination slots 1 and 2, then refreshes the
      // destination text from the updated description.
      output.setDestinationInfo(1, dim[0]);
      output.setDestinationInfo(2, dim[1]);
      ((JTextField)get("Destination:"+i[0]+":"+i[1]+":"+i[2]))
        .setText(FsmParseDialog.getTabbedDesc(output));

      if(showResult) {
        // The result pane is created lazily once and then reused for later results.
        computePane = (computePane == null) ? (new JScrollPane()) : (computePane);
        Object object = ((ExpressionObject)answer).getObject();
        boolean isObject = (object != null);
        JScrollPane computePane = this.computePane;
        JTextArea display = new JTextArea();
        display.setBounds(0, 0, 25*dim[1], 25*dim[0]);
        // Double mode prints the compressed values row by row: with dim {2,3}, row 1 column 2
        // reads `ans[3*1+2]`, which is `ans[5]`. Non-object results are only printed in this mode.
        for(int k = 0; (!isObject) && displayAsDoubles && (k < dim[0]); k++) {
          for(int l = 0; l < dim[1]; l++) {
            display.append(ans[dim[1]*k+l]+" ");
          }
          display.append("\n");
        }
        if((!isObject) && (!displayAsDoubles)) {
          StringBuffer sb = new StringBuffer();
          for(int k = 0; k < ans.length; k++) {
            // In ASCII mode each value is truncated to a char code and all of them are joined into
            // one line.
            sb.append((char)ans[k]);
          }
          display.setText(sb.toString()+"\n");
        }

        // Clears the old result. The type checks below then show a panel object directly, put
        // array elements one per line, add a String character by character, and fall back to the
        // object's string form.
        computePane.getViewport().removeAll();
        if(isObject && (object instanceof JPanel)) {
          computePane.getViewport().add((JPanel)object);
        } else if(isObject && (object instanceof Double)) {
          display.append(""+((Double)object).doubleValue()+"\n");
          computePane.getViewport().add(display);
        } else if(isObject && (object instanceof double[])) {
          double[] d = (double[])object;
          for(int k = 0; k < d.length; k++) {
            display.append(""+d[k]+"\n");
          }
          computePane.getViewport().add(display);
        } else if(isObject && (object instanceof float[])) { 
          float[] d = (float[])object;
          for(int k = 0; k < d.length; k++) {
            display.append(""+d[k]+"\n");
          }
          computePane.getViewport().add(display);
        } else if(isObject && (object instanceof int[])) { 
          int[] d = (int[])object;
          for(int k = 0; k < d.length; k++) {
            display.append(""+d[k]+"\n");
          }
          computePane.getViewport().add(display);
        } else if(isObject && (object instanceof short[])) {
          short[] d = (short[])object;
          for(int k = 0; k < d.length; k++) {
            display.append(""+d[k]+"\n");
          }
          computePane.getViewport().add(display);
        } else if(isObject && (object instanceof char[])) {
          char[] d = (char[])object;
          for(int k = 0; k < d.length; k++) {
            display.append(""+d[k]+"\n");
          }
          computePane.getViewport().add(display);
        } else if(isObject && (object instanceof String)) {
          String d = (String)object;
          for(int k = 0; k < d.length(); k++) {
            display.append(d.charAt(k)+"");
          }
          display.append("\n");
          computePane.getViewport().add(display);
        } else if(isObject && (object instanceof Object[])) { 
          Object[] d = (Object[])object;
          for(int k = 0; k < d.length; k++) {
            display.append(""+d[k]+"\n");
          }
          computePane.getViewport().add(display);
        } else {
          if(isObject) display.append(""+object);
          computePane.getViewport().add(display);
        }

        // Removing before adding keeps exactly one copy of the pane in the centre, whether or not
        // `setupBottomPanel` already placed it there.
        right.remove(this.computePane);
        right.add(this.computePane, BorderLayout.CENTER);
        right.revalidate();
        right.repaint();
      }
    }
    catch(Exception e) {
      ok = false;
      JOptionPane.showMessageDialog(this, 
                                    "EXCEPTION : "+
                                    String.valueOf(e.getMessage()).replaceAll("java.lang.Exception", ""));
    }
    return ok;
  }

  public void help(JButton button) {
    try {
      // Lists each trimmed `DefaultExpressionContext.DESCRIPTION` entry under a "Show Language"
      // submenu, shown just below the button. The items have no listeners and only display text.
      JPopupMenu menu = new JPopupMenu("Help");
      JMenu title   = new JMenu("Show Language");
      String[] s = DefaultExpressionContext.DESCRIPTION;
      for(int i = 0; i < s.length; i++) { 
        title.add(new JMenuItem(s[i].trim()));
      }
      menu.add(title);
      menu.show(button, 10, 20);
    } catch (Exception e) { e.printStackTrace(); }
  }

}
