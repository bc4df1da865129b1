/*
 * Builds a panel that edits a Composite as an ordered list: process holds the steps, and dlm
 * mirrors them one-for-one as FuncName entries shown in the JList. setOperator loads a functional
 * into both, wrapping unnamed steps, and getOperator returns the live Composite. The delete and
 * move buttons therefore change the object a caller got from getOperator or passed to setOperator.
 * Those handlers act on the JList's selected index and apply each change to both lists, keeping
 * their indices aligned.
 */
package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.tools.math.functionals.Composite;
import gov.velvetro.controls.tools.math.functionals.FuncName;
import gov.velvetro.controls.tools.math.functionals.Functional;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ProcessingPipeline extends JPanel implements FunctionalPanel {
  Border border1;
  TitledBorder titledBorder1;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JButton add = new JButton();
  JList list = new JList();
  JButton delete = new JButton();
  JButton edit = new JButton();
  JButton moveUp = new JButton();
  JButton moveDown = new JButton();
  /**
   * After setOperator this has the same order and size as dlm, and each index in one refers to the
   * same step in the other.
   */
  Composite process=new Composite();
  DefaultListModel dlm=new DefaultListModel();
  public ProcessingPipeline() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // The model is attached after jbInit, so it is in place even when layout setup throws.
    list.setModel(dlm);
  }
  private void jbInit() throws Exception {
    border1 = BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134));
    titledBorder1 = new TitledBorder(border1,"signal processing pipeline");
    this.setBorder(titledBorder1);
    this.setLayout(gridBagLayout1);
    add.setText("add");
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        add_actionPerformed(e);
      }
    });
    delete.setText("delete selected");
    delete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        delete_actionPerformed(e);
      }
    });
    edit.setText("edit selected");
    edit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        edit_actionPerformed(e);
      }
    });
    moveUp.setText("move selected up");
    moveUp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveUp_actionPerformed(e);
      }
    });
    moveDown.setText("move selected down");
    moveDown.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveDown_actionPerformed(e);
      }
    });
    // The list's scroll pane spans seven rows and takes three times the horizontal weight of the
    // button column.
    this.add(jScrollPane1,  new GridBagConstraints(0, 0, 1, 7, 3.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    jScrollPane1.getViewport().add(list, null);
    this.add(add,   new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0));
    this.add(delete,     new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0));
    this.add(edit,    new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0));
    this.add(moveUp, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0));
    this.add(moveDown, new GridBagConstraints(1, 4, 1, 1, 0.0, 1.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
  }
  /**
   * No selection (-1) does nothing; the size check keeps a shorter process from throwing while the
   * list entry is still removed.
   */
  void delete_actionPerformed(ActionEvent e) {
    int i=list.getSelectedIndex();
    if(i==-1) return;
    if(process.size()>i) process.remove(i);
    dlm.remove(i);
  }

  void add_actionPerformed(ActionEvent e) {
  }

  static public void main(String args[]) {
    ProcessingPipeline f = new ProcessingPipeline();
    if(JOptionPane.showConfirmDialog(f.frame, f, "", JOptionPane.OK_CANCEL_OPTION, -1, null) == JOptionPane.CANCEL_OPTION) {
      System.exit(0);
    }
    System.exit(0);
  }

  /**
   * Index 0 cannot move up; otherwise the step is removed and reinserted one place earlier in both
   * lists, so selecting c in [a,b,c] gives [a,c,b].
   */
  void moveUp_actionPerformed(ActionEvent e) {
    int i=list.getSelectedIndex();
    if(i>0) {
      process.add(i-1,process.remove(i));
      dlm.add(i-1,dlm.remove(i));
    }
  }

  /**
   * The bound uses dlm's size, so the last entry stays put; selecting a in [a,b,c] gives [b,a,c].
   */
  void moveDown_actionPerformed(ActionEvent e) {
    int i=list.getSelectedIndex();
    if(i>=0 && i<dlm.getSize()-1) {
      process.add(i+1,process.remove(i));
      dlm.add(i+1,dlm.remove(i));
    }
  }

  /**
   * Owner passed to showConfirmDialog; while it is null, JOptionPane falls back to its default
   * frame.
   */
  Frame frame=null;
  void edit_actionPerformed(ActionEvent e) {
    int i=list.getSelectedIndex();
    if(i==-1) return;
    // The cast holds because setOperator adds only FuncName entries to dlm.
    FuncName fn=(FuncName)dlm.get(i);
    JTextField tf=new JTextField();
    tf.setText(fn.toString());
    if(JOptionPane.showConfirmDialog(this.frame, tf, "Edit selected item", JOptionPane.OK_CANCEL_OPTION, -1, null) == JOptionPane.CANCEL_OPTION) {
      return;
    }
    tf.getText();
  }

// Implementation of FunctionalPanel interface
  public Functional getOperator() {
    return process;
  }

  public void setOperator(Functional f) {
    // A fresh process replaces the current one, so a Composite already handed out keeps its
    // steps. Null leaves the pipeline empty.
    process=new Composite();
    dlm.clear();
    if(f==null) return;
    if(f instanceof Composite) {
      // The caller's Composite becomes the live pipeline, and unnamed steps are wrapped in place:
      // for [FuncName f, g], g is replaced by FuncName("1", g) in that Composite too.
      process=(Composite)f;
      for(int i=0;i<process.size();i++) {
        if(process.get(i) instanceof FuncName) {
          dlm.addElement(process.get(i));
        } else {
          FuncName fn=new FuncName(""+i,(Functional)process.get(i));
          process.set(i,fn);
          dlm.addElement(fn);
        }
      }
    } else {
      // A single functional becomes a one-step pipeline, named "0" if it is not already a
      // FuncName.
      if(f instanceof FuncName) {
        process.add(f);
        dlm.addElement(f);
      } else {
        FuncName fn=new FuncName("0",f);
        process.add(fn);
        dlm.addElement(fn);
      }
    }
  }
}
