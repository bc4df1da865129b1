/*
 * Edits a JDOM view element through two one-column tables placed side by side. The left table
 * lists the device elements under ph_devices and the right one lists the ph_column elements under
 * ph_columns. Both table models read and change the single shared root element directly, and each
 * shows one blank row past the last child, where typing appends a new child. One shared renderer
 * and one editor per table turn elements into text, either the device name or owner:case:set.
 * getView hands out a trimmed clone of root, and setView swaps in a clone of the given view or of
 * the default, then refreshes both tables.
 */
package gov.velvetro.controls.applications.SDAViewer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.CharArrayReader;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdom.Element;

public class SimpleViewEditor extends AbstractViewsEditor
  {
  private static final long serialVersionUID = 1L;
  /**
   * Parsed once per editor into defaultView; setView(null) resets the editor to a copy of it.
   */
  private static final String defaultViewXML = 
		  		"<view "
		  			+"show_units=\"true\" show_desc=\"true\" show_fa=\"true\" show_ca=\"false\" "
		  			+"show_sa=\"true\" show_fi=\"false\" show_ci=\"false\" show_case_name=\"true\">"
		  			+"<ph_columns/>"
		  			+"<ph_devices/>"
		  		+"</view>";
  private Element defaultView;
  /**
   * Instance fields initialize in textual order, so defaultView is still null here and root starts
   * out null until the block below sets it.
   */
  private Element root = defaultView;
  

  {
	  try
	  {
		  // Parses the default XML with the inherited builder; if parsing fails the trace is
		  // printed and root stays null, so both table models report zero rows.
		  CharArrayReader car = new CharArrayReader(defaultViewXML.toCharArray());
		  defaultView = builder.build(car).getRootElement();
		  car.close();
		  // root gets a clone so that edits never alter defaultView, which later resets copy
		  // again.
		  root=(Element)defaultView.clone();
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
  }
  
  public SimpleViewEditor()
  {
  	initComponents();
  }

  /**
   * Table model for the devices table; it reads every row from root rather than from
   * DefaultTableModel's own row storage.
   */
  private class RowModel extends DefaultTableModel
  {
  	private static final long serialVersionUID = 1L;
  	
  	public RowModel()
		  {
			  super( new Object[]{"device"}, 0 );
		  }

	  /**
	   * Returns the child count plus one, the extra row being the blank entry row. Creating
	   * ph_devices here when it is missing lets getValueAt and setValueAt dereference it without
	   * checks once the table has asked for the row count. Example: two devices give three rows,
	   * and rows 0 and 1 hold the device elements.
	   */
	  public int getRowCount() 
	  {
			if (SimpleViewEditor.this==null) return 0;
			if (root==null) return 0;

			if (root.getChild("ph_devices")==null)
				root.addContent(new Element("ph_devices"));
			return root.getChild("ph_devices").getChildren().size()+1;
	  }

	  public Object getValueAt( int row, int col )
	  {
		  switch(col)
	      {
	      	// Existing rows yield the device Element itself, which the renderer and editor turn
	      	// into text; the extra row yields an empty string.
	      	case 0: return root.getChild("ph_devices").getChildren().size()>row ? root.getChild("ph_devices").getChildren().get(row) : "";
	      }
	      return null;
      }

	  
	  @Override
  	public void setValueAt( Object value, int row, int col )
  		{
		  switch(col)
		  {
		  	case 0:
		  		// A row inside the child list renames the existing device in place.
		  		if (root.getChild("ph_devices").getChildren().size()>row)
			  	{
		  			((Element)root.getChild("ph_devices").getChildren().get(row)).setAttribute("name", value.toString());
		  			fireTableCellUpdated(row,col);
			  	}
			  	else
			  	{
			  		// The extra row appends a new device, so the child count and the row count
			  		// grow by one. A structure change is fired rather than a cell update, so the
			  		// table re-reads the row count and shows a fresh blank row.
			  		Element nr = new Element("device");
			  		root.getChild("ph_devices").addContent(nr);
			  		nr.setAttribute("name", value.toString());
			  		fireTableStructureChanged();
			  	}
		  }
  		}
	  }
  
  /**
   * Model for the physical-columns table, built like RowModel but over ph_columns.
   */
  private class ColModel extends DefaultTableModel
  {
  	private static final long serialVersionUID = 1L;
  	
  	public ColModel()
		  {
			  super( new Object[]{"owner/case/set"}, 0 );
		  }

	  public int getRowCount() 
	  {
			if (SimpleViewEditor.this==null) return 0;
			if (root==null) return 0;

			// Same lazy creation as in RowModel, here for ph_columns.
			if (root.getChild("ph_columns")==null)
				root.addContent(new Element("ph_columns"));
			return root.getChild("ph_columns").getChildren().size()+1;
	  }

	  public Object getValueAt( int row, int col )
	      {
	      switch(col)
		      {
		      case 0: return root.getChild("ph_columns").getChildren().size()>row ? root.getChild("ph_columns").getChildren().get(row) : "";
		      }
	      return null;
	      }

	  public void setValueAt( Object value, int row, int col )
		  {
		  switch(col)
		  {
		  case 0:
			  // Splits on spaces and colons, so "ColliderShot:3:*" and "ColliderShot 3 *" both
			  // give the tokens ColliderShot, 3 and *; any tokens after the third are ignored.
			  StringTokenizer st = new StringTokenizer(value.toString()," :");
			  // Each rejected check shows the format dialog over the devices table and returns
			  // without touching root, so the cell keeps its old content.
			  if (st.countTokens()<3)
			  {
				  JOptionPane.showMessageDialog(table, "Format of physical column should be \"owner:case alias:set alias\"\n owner can be one of CollederShot, PbarTransferShot or E835Store\nCase alias is a number of desired case in the shot\nSet alias can be number of set in case or '*'\nAll fields are mandatory");
				  return;
			  }
			  String owner = st.nextToken();
			  // The owner must match one of the three names exactly, including case.
			  if (!(owner.equals("ColliderShot") || owner.equals("PbarTransferShot") || owner.equals("E835Store")))
			  {
				  JOptionPane.showMessageDialog(table, "Format of physical column should be \"owner:case alias:set alias\"\n owner can be one of CollederShot, PbarTransferShot or E835Store\nCase alias is a number of desired case in the shot\nSet alias can be number of set in case or '*'\nAll fields are mandatory");
				  return;
			  }
			  String ca = st.nextToken();
			  try
			  {
				  // Only checks that the case alias is an integer; the text is stored as typed, so
				  // "07" stays "07".
				  Integer.parseInt(ca);
			  }
			  catch (Exception e)
			  {
				  JOptionPane.showMessageDialog(table, "Format of physical column should be \"owner:case alias:set alias\"\n owner can be one of CollederShot, PbarTransferShot or E835Store\nCase alias is a number of desired case in the shot\nSet alias can be number of set in case or '*'\nAll fields are mandatory");
				  return;
			  }
			  String sa = st.nextToken();
			  // The set alias is either the literal * or an integer.
			  if (!sa.equals("*"))
  				try
			  {
				  Integer.parseInt(sa);
			  }
			  catch (Exception e)
			  {
				  JOptionPane.showMessageDialog(table, "Format of physical column should be \"owner:case alias:set alias\"\n owner can be one of CollederShot, PbarTransferShot or E835Store\nCase alias is a number of desired case in the shot\nSet alias can be number of set in case or '*'\nAll fields are mandatory");
				  return;
			  }
			  // An existing row overwrites the three attributes of that ph_column; other
			  // attributes on it, such as cName, are kept.
			  if (root.getChild("ph_columns").getChildren().size()>row)
			  	{
				  ((Element)root.getChild("ph_columns").getChildren().get(row)).setAttribute("owner", owner);
				  ((Element)root.getChild("ph_columns").getChildren().get(row)).setAttribute("ca", ca);
				  ((Element)root.getChild("ph_columns").getChildren().get(row)).setAttribute("sa", sa);
				  fireTableCellUpdated(row, col);
			  	}
			  	else
			  	{
			  		// The extra row appends a new ph_column and fires a structure change so that a
			  		// new blank row appears.
			  		Element nr = new Element("ph_column");
			  		root.getChild("ph_columns").addContent(nr);
			  		nr.setAttribute("owner", owner);
			  		nr.setAttribute("ca", ca);
			  		nr.setAttribute("sa", sa);
			  		fireTableStructureChanged();
			  	}
		  }
		  }
	  }

  /**
   * Shared by both tables; it picks the text from the element's name, not from which table is
   * asking.
   */
  public class SimpleViewTableCellRenderer extends DefaultTableCellRenderer {
  	
  	private static final long serialVersionUID = 1L;
  	
	   	@Override
	  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Passing "" to the superclass clears text left from the previous cell, so non-Element
            // values such as the blank row render empty.
            Component c= super.getTableCellRendererComponent(table,"",isSelected,hasFocus,row,column);
            
            if ( c instanceof JLabel && value instanceof Element)
            {
	            Element val = (Element)value;
	            JLabel jl = (JLabel)c;
	            
	            if (val.getName().equals("device"))
	            {
	            	jl.setText(val.getAttributeValue("name"));
	            }
	            else if (val.getName().equals("ph_column"))
	            {
	            	// Builds owner:case:set and shows cName in place of ca when it is present;
	            	// e.g. owner ColliderShot, ca 3, sa * gives "ColliderShot:3:*".
	            	StringBuffer sb = new StringBuffer(val.getAttributeValue("owner")); sb.append(':');
	            	if (val.getAttributeValue("cName") != null)
	            		sb.append(val.getAttributeValue("cName"));
	            	else
	            		sb.append(val.getAttributeValue("ca"));
	            	sb.append(':'); sb.append(val.getAttributeValue("sa"));
	            	jl.setText(sb.toString());
	            }
            }
            return c;
        }
	  }
  
  /**
   * Editor for device cells; it starts the text field with the device name instead of the
   * Element's toString.
   */
  private class RowsCellEditor extends DefaultCellEditor
  {
  	
  	private static final long serialVersionUID = 1L;
  	
	  public RowsCellEditor()
	  {
		  super(new JTextField());
	  }
	  
	  @Override
	  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	  {
		  // The superclass gets "" and the field text is then set explicitly, so the field never
		  // shows an Element's toString.
		  Component c = super.getTableCellEditorComponent(table,"",isSelected,row,column);
		  if ( c instanceof JTextField)
		  {
			  if (value instanceof Element)
				  ((JTextField)c).setText(((Element)value).getAttributeValue("name"));
			  else
				  ((JTextField)c).setText(value.toString());
		  }
		  return c;
	  }
  }
  
  /**
   * Editor for column cells; it fills the field with the same owner:case:set text the renderer
   * shows, so committing an untouched entry passes that text through ColModel.setValueAt's checks.
   */
  private class ColumnsCellEditor extends DefaultCellEditor
  {
  	
  	private static final long serialVersionUID = 1L;
  	
	  public ColumnsCellEditor()
	  {
		  super(new JTextField());
	  }

	  @Override
	  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	  {
		  Component c = super.getTableCellEditorComponent(table,"",isSelected,row,column); 
		  if ( c instanceof JTextField)
		  {
			  if (value instanceof Element)
			  {
				  Element val = (Element)value;
		        	StringBuffer sb = new StringBuffer(val.getAttributeValue("owner")); sb.append(':');
		        	if (val.getAttributeValue("cName") != null)
		        		sb.append(val.getAttributeValue("cName"));
		        	else
		        		sb.append(val.getAttributeValue("ca"));
		        	sb.append(':'); sb.append(val.getAttributeValue("sa"));				  
		        	((JTextField)c).setText(sb.toString());
			  }
			  else
				  ((JTextField)c).setText(value.toString());
		  }
		  return c;
	  }
  
  }
  	
  private RowsCellEditor redit = new RowsCellEditor();
  public TableCellEditor getREditor()
  {
	  return redit;
  }
  
  private ColumnsCellEditor cedit = new ColumnsCellEditor();
  public TableCellEditor getCEditor()
  {
	  return cedit;
  }
  
  /**
   * A single renderer instance serves both tables.
   */
  private SimpleViewTableCellRenderer rend = new SimpleViewTableCellRenderer();
  public TableCellRenderer getRenderer()
  	{
	  return rend;
  	}
  
  /**
   * This null initializer runs before the constructor body, so it does not erase the model that
   * initComponents creates.
   */
  private RowModel model=null;
  /**
   * Created on the first call, which initComponents makes, so setView and later callers get the
   * same model the table uses.
   */
  public TableModel getModel()
	  {
	  	if (model==null) model = new RowModel();
	  	return model;
	  }

  private ColModel cmodel=null;
  
  public TableModel getColModel()
  {
  	if (cmodel==null) cmodel = new ColModel();
  	return cmodel;
  }
  
  /**
   * getChildren counts only child elements, so a container that holds only text or whitespace
   * counts as empty and is removed.
   */
  @Override
  public Element getView()
  {
  	// The clone keeps callers from changing the editor's state. Empty containers are left out of
  	// the result. A container that does not exist yet is simply absent from the result.
  	Element r = (Element)root.clone();
  	if (r.getChild("ph_devices")!=null && r.getChild("ph_devices").getChildren().size()==0) r.removeChild("ph_devices");
  	if (r.getChild("ph_columns")!=null && r.getChild("ph_columns").getChildren().size()==0) r.removeChild("ph_columns");
  	return r;
  }
  
  @Override
  public void setView(Element v)
  {
  	if (v==null)
  	{
  		// A fresh copy of the default, so that earlier edits to root never reach defaultView.
  		root=(Element)defaultView.clone();
  	}
  	else
  	{
  		// Cloning means later edits in the tables never change the element the caller passed in.
  		root =(Element)v.clone(); 
  	}
  	
  	// model and cmodel must already exist, which the constructor ensures through initComponents;
  	// the structure events make both tables re-read their row counts from the new root.
  	model.fireTableStructureChanged();
  	model.fireTableDataChanged();
  	cmodel.fireTableStructureChanged();
  	invalidate();
  	repaint();
  }

	private void initComponents() {
		
		jScrollPane1 = new JScrollPane();
		table = new JTable();
		jScrollPane2 = new JScrollPane();
		coltable = new JTable();
		
		setLayout(new GridBagLayout());

		table.setModel(getModel());
		table.setDefaultRenderer(Object.class, getRenderer());
		table.setDefaultEditor(Object.class, getREditor());
		
		jScrollPane1.setViewportView(this.table);
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// Equal weightx of 0.5 on both scroll panes splits spare width evenly, and weighty 1.0
		// lets both fill the height.
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 1.0;
		add(jScrollPane1,gridBagConstraints);

		coltable.setModel(getColModel());
		coltable.setDefaultRenderer(Object.class, getRenderer());
		coltable.setDefaultEditor(Object.class, getCEditor());
		
		jScrollPane2.setViewportView(coltable);
		
		// gridx and gridy default to RELATIVE, so the second pane is placed to the right of the
		// first.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.5;
		gridBagConstraints.weighty = 1.0;
		add(jScrollPane2, gridBagConstraints);

	}

	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane1;
	private JTable coltable;
	/**
	 * Also serves as the parent of ColModel's format-error dialogs.
	 */
	private JTable table;

	
}
