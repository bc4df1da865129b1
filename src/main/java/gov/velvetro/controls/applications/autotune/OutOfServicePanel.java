/*
 * Shows the out-of-service devices in a single-selection table titled "Devices out of Service",
 * with no horizontal scrolling. reload and commit forward to the OutOfServiceModel behind the
 * table, and their XML-RPC and I/O exceptions pass to the caller.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.tables.AbstractTable;
import gov.velvetro.controls.applications.autotune.tables.OutOfServiceModel;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import org.apache.xmlrpc.XmlRpcException;

public class OutOfServicePanel extends JPanel {
  static final long serialVersionUID = -3612124623382221975L;
  
  private final JTable table;
  
  public OutOfServicePanel(Servlet servlet) throws XmlRpcException, IOException, DeviceName.CannotParseException {
    super(new BorderLayout());
    table = new AbstractTable(50, new OutOfServiceModel(servlet));
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane jsp = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jsp.setBorder(new TitledBorder("Devices out of Service"));
    add(jsp);
  }
  
  /**
   * The cast holds because the constructor installs an OutOfServiceModel and this class never
   * gives the table another model.
   */
  public void reload() throws XmlRpcException, IOException {
    ((OutOfServiceModel) table.getModel()).reload();
  }
  
  public void commit() throws XmlRpcException, IOException {
    ((OutOfServiceModel) table.getModel()).commit();
  }
}
