/*
 * Modal dialog that browses an XML tree fetched from an HTTP address like a folder listing, then
 * lets the caller load the document that was picked. setServlet parses the tree into root and
 * lists its top level. setDir shows the current element's "dir" children, then its "node"
 * children, each group sorted by the text of its name attribute. Selecting a node makes it the
 * result and puts its name in the field. Double-click or Open on a dir moves down into it, and Up
 * and Home move to the parent or to root. After the dialog hides, getResult parses the document at
 * the chosen node's url attribute with a builder that does not fetch external entities.
 */
package gov.velvetro.controls.tools.JDomPlus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LoadDocFromWeb extends JDialog {
  /**
   * Holds the listed elements: the sorted dirs first, then the sorted nodes.
   */
  private DefaultListModel dlm;
  /**
   * The selected "node" element, or null; Open and getResult depend on it.
   */
  private Element result;
  /**
   * The element whose children are currently listed.
   */
  private Element cur;
  /**
   * Root of the parsed tree; Home returns here, and while it is current the path label stays
   * blank.
   */
  private Element root;
  private String servlet;

  /** Creates new form LoadDocFromWeb */
  public LoadDocFromWeb(Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    // The model and renderer are set after initComponents, because that method creates the list.
    dlm = new DefaultListModel();
    files.setModel(dlm);
    files.setCellRenderer(new ElementListRenderer());
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    // Row 0 holds the label, current-folder label, Up and Home. Row 1 holds the list, which spans
    // four columns and takes all extra space. Row 2 holds the name field, Open and Cancel.
    java.awt.GridBagConstraints gridBagConstraints;

    jLabel1 = new JLabel();
    up = new JButton();
    home = new JButton();
    jScrollPane1 = new JScrollPane();
    files = new JList();
    jLabel2 = new JLabel();
    fName = new JTextField();
    open = new JButton();
    cancel = new JButton();
    curdur = new JLabel();

    getContentPane().setLayout(new GridBagLayout());

    setTitle("Load");
    // Makes the dialog modal whatever the constructor argument was.
    setModal(true);
    setName("LoadWebFile");
    // Closing the window disposes the dialog, while Cancel only hides it.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeDialog(evt);
      }
    });

    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText("Look in:");
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.ipadx = 5;
    getContentPane().add(jLabel1, gridBagConstraints1);

    up.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/navigation/Up16.gif")));
    up.setToolTipText("Up");
    up.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        upActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    getContentPane().add(up, gridBagConstraints);

    home.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/navigation/Home16.gif")));
    home.setToolTipText("root of tree");
    home.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        homeActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    getContentPane().add(home, gridBagConstraints);

    files.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    files.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
        filesValueChanged(evt);
      }
    });
    files.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        filesMouseClicked(evt);
      }
    });
    jScrollPane1.setViewportView(files);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    getContentPane().add(jScrollPane1, gridBagConstraints);

    jLabel2.setText("Name:");
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridy = 2;
    getContentPane().add(jLabel2, gridBagConstraints2);

    gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridy = 2;
    gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
    getContentPane().add(fName, gridBagConstraints2);

    open.setText("Open");
    open.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        openActionPerformed(evt);
      }
    });
    gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridy = 2;
    getContentPane().add(open, gridBagConstraints2);

    cancel.setText("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelActionPerformed(evt);
      }
    });
    gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridy = 2;
    gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
    getContentPane().add(cancel, gridBagConstraints2);

    curdur.setBorder(new LineBorder(new Color(0, 0, 0)));
    gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 1;
    gridBagConstraints2.gridy = 0;
    gridBagConstraints2.fill = GridBagConstraints.BOTH;
    gridBagConstraints2.weightx = 1.0;
    getContentPane().add(curdur, gridBagConstraints2);

    pack();
  }//GEN-END:initComponents

  private void filesMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_filesMouseClicked
    // Only a left-button double-click on a dir moves down into it; a node is picked by selection
    // alone.
    if( evt.getClickCount() >= 2 && ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0 ) ) {
      Element selected = (Element)files.getSelectedValue();
      if( selected != null ) {
        if( "dir".equals(selected.getName()) ) {
          setDir(selected);
        }
      }
    }
  }//GEN-LAST:event_filesMouseClicked

  /**
   * Any selection other than a node clears the result, so Open then acts on a dir instead of
   * closing.
   */
  private void filesValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_filesValueChanged
    Element selected = (Element)files.getSelectedValue();
    if( selected != null && "node".equals(selected.getName()) ) {
      setResult(selected);
    } else {
      setResult(null);
    }
  }//GEN-LAST:event_filesValueChanged

  private void homeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_homeActionPerformed
    setDir(root);
    setResult(null);
  }//GEN-LAST:event_homeActionPerformed

  private void upActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upActionPerformed
    // Does nothing when the current element has no parent.
    if( cur.getParent() != null ) {
      setDir(cur.getParent());
      setResult(null);
    }
  }//GEN-LAST:event_upActionPerformed

  private void cancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelActionPerformed
    // Clearing result makes getResult return null after Cancel.
    result = null;
    setVisible(false);
  }//GEN-LAST:event_cancelActionPerformed

  private void openActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openActionPerformed
    // A selected node closes the dialog; otherwise Open moves down into a selected dir, and does
    // nothing if no dir is selected.
    if( result != null ) {
      setVisible(false);
      return;
    }

    Element r = (Element)files.getSelectedValue();
    if( r != null && "dir".equals(r.getName()) )
      setDir(r);
  }//GEN-LAST:event_openActionPerformed

  /** Closes the dialog */
  private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    // Dispose releases the window resources, unlike the hide done by Cancel and Open.
    setVisible(false);
    dispose();
  }//GEN-LAST:event_closeDialog

  /**
   * The parameter shadows the field, hence this.cur. For example, children dir "b", node "x" and
   * dir "a" are listed as a, b, x.
   */
  private void setDir(Element cur ) {
    this.cur = cur;
    dlm.clear();

    // Sorting a copy leaves the element's own child order unchanged; i.remove only empties the
    // copy.
    List dirs = new ArrayList(this.cur.getChildren("dir"));
    Collections.sort(dirs, new AttributeComparator("name"));
    for( Iterator i = dirs.iterator(); i.hasNext(); ) {
      dlm.addElement(i.next());
      i.remove();
    }

    dirs = new ArrayList(this.cur.getChildren("node"));
    Collections.sort(dirs, new AttributeComparator("name"));
    for( Iterator i = dirs.iterator(); i.hasNext(); ) {
      dlm.addElement(i.next());
      i.remove();
    }

    // Moving to another folder always drops the selected result and clears the name field.
    setResult(null);


    // Compared by reference, so only the actual root element gets the blank label.
    if( this.cur != root ) {
      curdur.setText(this.cur.getAttributeValue("name"));
    } else {
      curdur.setText("");
    }
    repaint();
  }

  private void setResult(Element r) {
    result = r;
    if( result == null ) {
      fName.setText("");
    } else {
      fName.setText(result.getAttributeValue("name"));
    }
  }

  /**
   * Must be called before the dialog is shown, because the list is empty until readTree succeeds.
   */
  public void setServlet(String servlet) {
    this.servlet = servlet;
    readTree();
  }

  /**
   * One builder per dialog, used by both readTree and getResult.
   */
  private SAXBuilder builder = createBuilder();

  private static SAXBuilder createBuilder() {
    SAXBuilder b = new SAXBuilder();
    // External entities are switched off, and the resolver answers any remaining request with
    // empty text, so referenced files are not fetched.
    b.setFeature("http://xml.org/sax/features/external-general-entities", false);
    b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    b.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });
    return b;
  }

  /**
   * A failure is only printed, and root and the list keep their previous contents.
   */
  private void readTree() {
    try {
      Document doc = builder.build(new URL(servlet));
      root = doc.getRootElement();
      setDir(root);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Demo entry point; show blocks until the modal dialog is hidden.
   */
  public static void main(String args[]) {
    LoadDocFromWeb ldfw = new LoadDocFromWeb(new JFrame(), true);
    ldfw.setServlet("http://docs.example/synoptic/projects");
    ldfw.show();
  }

  /**
   * Fetches and parses again on each call, and returns null when there is no result or on any
   * failure.
   */
  public Document getResult() {
    if( result == null )
      return null;

    try {
      return builder.build(new URL(result.getAttributeValue("url")));
    } catch (Exception e) {
      return null;
    }
  }



  // Variables declaration//GEN-BEGIN:variables
  private JButton cancel;
  private JList files;
  private JScrollPane jScrollPane1;
  private JButton home;
  private JButton up;
  private JTextField fName;
  private JButton open;
  private JLabel jLabel2;
  private JLabel jLabel1;
  private JLabel curdur;
  // End of variables declaration//GEN-END:variables

  private static class ElementListRenderer extends DefaultListCellRenderer {
    /**
     * Shows the name attribute instead of the element's toString. The super call clears the icon
     * for values that are not icons, so only dir rows show the folder image.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if( value instanceof Element ) {
        JLabel l = (JLabel)ret;
        Element el = (Element)value;
        l.setText(el.getAttributeValue("name"));
        if( el.getName().equals("dir") ) {
          l.setIcon(new ImageIcon(getClass().getResource("/gov/velvetro/controls/tools/JDomPlus/folder.gif")));
        }
      }
      return ret;
    }
  }
}
