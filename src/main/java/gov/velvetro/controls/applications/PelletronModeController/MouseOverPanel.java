/*
 * Shows a row of labels with matching text fields above a scrollable column of checkboxes, one for
 * each entry in names. The box whose name equals the given name starts checked. Moving the mouse
 * over a box fills the fields with that entry's row of tips. Actions from the controls are passed
 * on to the supplied global action.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class MouseOverPanel extends GenericPanel {

  private String[] labels     = null;
  private String   name       = null;
  private String[] names      = null;
  private String[] ids        = null;
  private String[][] tips     = null;
  private AbstractAction global = null;

  public MouseOverPanel(String[] labels, String name, String[] names, String[] ids, String[][] tips, AbstractAction global, int w, int h) {
    this.labels  = labels;
    this.name    = name;
    this.names   = names;
    this.ids     = ids;
    this.tips    = tips;
    this.global  = global;
    setup(w,h);
  }

  private JTextField[] field = null;

  private void setup(int w, int h) {
    font = new Font("Arial", Font.BOLD, 10);
    action = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        action(e);
      }
    };
    // The top grid has one column per label, so the labels fill the first row and the fields fill
    // the second.
    JPanel[] panel = new JPanel[]{new JPanel(new GridLayout(0,labels.length)),new JPanel(new GridLayout(0,1))};
    field = new JTextField[labels.length];
    for(int ii=0; ii<labels.length; ii++) panel[0].add(label(labels[ii],w/labels.length,h));
    for(int ii=0; ii<labels.length; ii++) {
      field[ii] = field("","","",w/labels.length,h);
      panel[0].add(field[ii]);
    }
    for(int ii=0; ii<names.length; ii++) {
      boolean select = name.equals(names[ii]);
      JCheckBox check = check(ids[ii],names[ii],select,w,h);
      // Only mouse entry is handled: hovering, not clicking, changes the text shown in the fields.
      check.addMouseListener(new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          entered(e);
        }
      });
      panel[1].add(check);
    }
    JScrollPane pane = new JScrollPane(panel[1]);
    setLayout(new BorderLayout());
    add(panel[0],BorderLayout.NORTH);
    add(pane,BorderLayout.CENTER);
  }

  private void action(ActionEvent e) {
    global.actionPerformed(e);
  }

  private void entered(MouseEvent e) {
    int nn = getIndex(e);
    // tips must have a row for each id and at least one entry per label in that row.
    for(int ii=0; ii<field.length; ii++) field[ii].setText(tips[nn][ii]);
  }

  /**
   * Matches the box's component name against ids and returns the first matching index; with no
   * match it returns 0.
   */
  private int getIndex(MouseEvent e) {
    JCheckBox box = (JCheckBox)e.getSource();
    String id = box.getName();
    int nn = 0;
    boolean fnd = false;
    for(int ii=0; !fnd && ii<ids.length; ii++) {
      fnd = id.equals(ids[ii]);
      nn = (fnd) ? ii : nn;
    }
    return nn;
  }

}
