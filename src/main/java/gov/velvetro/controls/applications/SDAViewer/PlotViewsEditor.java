/*
 * Edits a plot view as a JDOM tree shown in a JTreeTable: the structure tree is fetched from a
 * configured URL, and its ftp and snap nodes get editable used, min and max cells. getView returns
 * a pruned copy holding only used ftp and snap entries with their enclosing elements, plus a ca
 * attribute on each case. setView rebuilds the model from a fresh structure onto which join copies
 * a saved view's device attributes. Two actions write invertY and absolute onto the model root,
 * and setView sets the enclosing frame's check widgets from the root. The static tree walks are
 * also used by PlotViewerFrame.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsCheckButton;
import gov.velvetro.controls.framework.swing.JControlsCheckMenuItem;
import gov.velvetro.controls.tools.dialogs.TreeTable.AbstractTreeTableModel;
import gov.velvetro.controls.tools.dialogs.TreeTable.JTreeTable;
import gov.velvetro.controls.tools.dialogs.TreeTable.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollPane;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class PlotViewsEditor extends AbstractViewsEditor {
	private static final long serialVersionUID = 1L;
	
	/**
	 * initComponents must run first because it creates table and the model the following calls
	 * configure; the SaveLoadView subclass makes readTree use the plot_views_servlet name.
	 */
	public PlotViewsEditor() {
		super();
		initComponents();
		slv = new SaveLoadView() {
			private static final long serialVersionUID = 1L;
			public void readTree() { readTree( "plot_views_servlet" ); }
		};
		table.setRootVisible(true);
		table.setCellRenderer( new PlotStructureRenderer() );
		table.setDefaultRenderer( Element.class, new ElementTableCellRenderer() );
		table.getTree().setBackground(table.getBackground());
		table.setRowSelectionAllowed(true);
		table.setShowGrid(true);
		table.revalidate();
		table.repaint();
	}
	
	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		table = new JTreeTable();
		
		setLayout( new BorderLayout() );
		
		table.setBackground(
			(Color) javax.swing.UIManager.getDefaults().get("Panel.background") );
		// getMyModel fetches the structure from plotStructureURL on its first call, so building
		// the panel reads that URL.
		table.setModel( getMyModel() );
		jScrollPane1.setViewportView( table );
		add( jScrollPane1, "Center" );

	}
	
	private JScrollPane jScrollPane1;
	private JTreeTable table;
	
	private String plotStructureURL = null;
	private Element struct = null;
	
	/**
	 * Collects, in document order, every descendant of el that has no child elements; el itself is
	 * never included, even when it has none.
	 */
	public static List<Element> getAllLeafs( Element el ) {
		List<Element> l = new LinkedList<Element>();
		getAllLeafs(el,l);
		return l;
	}
	
	private static void getAllLeafs( Element el, List<Element> l ) {
		Iterator<Element> iter = el.getChildren().iterator();
		while( iter.hasNext() ) {
			Element x = iter.next();
			if( x.hasChildren() ) {
				getAllLeafs( x, l );
			} else {
				l.add( x );
			}
		}
	}
	
	/**
	 * Lists every descendant of el in post-order, each element after its own descendants. Example:
	 * root > a > b yields [b, a].
	 */
	public static List<Element> getAllElements( Element el ) {
		List<Element> l = new LinkedList<Element>();
		getAllElements(el,l);
		return l;
	}
	
	private static void getAllElements( Element el, List<Element> l ) {
		Iterator<Element> iter = el.getChildren().iterator();
		while( iter.hasNext() ) {
			Element x = iter.next();
			if( x.hasChildren() ) {
				getAllElements( x, l );
			}
			l.add( x );
		}
	}
	
	/**
	 * Same post-order walk, keeping only elements whose name equals name exactly; descendants of
	 * non-matching elements are still visited.
	 */
	public static List<Element> getAllElements( Element el, String name  ) {
		List<Element> l = new LinkedList<Element>();
		getAllElements(el,l,name);
		return l;
	}
	
	private static void getAllElements( Element el, List<Element> l, String name ) {
		Iterator<Element> iter = el.getChildren().iterator();
		while( iter.hasNext() ) {
			Element x = iter.next();
			if( x.hasChildren() ) {
				getAllElements( x, l, name );
			}
			if( x.getName().equals( name ) ) l.add( x );
		}
	}
	
	/**
	 * Returns a clone of the cached structure so edits never reach the cache. The URL comes from a
	 * resource bundle, with a built-in default when the bundle or key is absent. A failed fetch
	 * prints the error and returns null, leaving struct unset so the next call tries again.
	 */
	private Element getStructure() {
		if( struct != null ) return (Element) struct.clone();
		if( plotStructureURL == null ) {
			try {
				ResourceBundle rb =
					ResourceBundle.getBundle(
							"gov.velvetro.controls.applications.PlotViewsEditor" );
				plotStructureURL = rb.getString( "StructureURL" );
			} catch( Exception exc ) {
				plotStructureURL = "http://plots.example/SDAViewersServlets/SDAStructurePlot.jsp";
			}
		}
		try {
			Document doc = builder.build( new java.net.URL( plotStructureURL ) );
			struct = doc.getRootElement();
			return (Element) struct.clone();
		} catch( Exception exc ) {
			exc.printStackTrace();
			return null;
		}
	}

	private MyModel model = null;
	
	private TreeTableModel getMyModel() {
		if( model == null ) model = new MyModel( getStructure() );
		return model;
	}
	
	/**
	 * Works on a clone of the model root, so the table's tree is left as it is.
	 */
	public Element getView() {
		Element el = (Element)((Element) model.getRoot()).clone();
		List<Element> l = getAllLeafs(el);
		Iterator<Element> iter = l.iterator();
		while( iter.hasNext() ) {
			Element x = iter.next();
			// Among leaves, only ftp or snap elements whose used attribute is true, ignoring case,
			// survive. Other leaves are dropped in the first branch, and unused ftp and snap
			// leaves in the else branch.
			if( !( x.getName().equals("ftp") || x.getName().equals("snap") ) || "true".equalsIgnoreCase(x.getAttributeValue("used")) ) {
				if( x.getName().equals("ftp") || x.getName().equals("snap") || x.hasChildren() ) continue;
				x.detach();
				iter.remove();
			} else {
				x.detach();
				iter.remove();
			}
		}
		// Post-order puts each child before its parent, so once a childless container is detached
		// its parent is caught as childless later in the same pass; the sweep runs three times.
		l = getAllElements(el);
		for( int i = 0; i < 3; ++i ) {
			Iterator<Element> iter1 = l.iterator();
			while( iter1.hasNext() ) {
				Element x = iter1.next();
				if( x.getName().equals("ftp") || x.getName().equals("snap") || x.hasChildren() ) continue;
				x.detach();
				iter1.remove();
			}
		}
		l = getAllElements(el,"case");
		Iterator<Element> iter1 = l.iterator();
		while( iter1.hasNext() ) {
			Element x = iter1.next();
			// ca is desc minus its leading "Case Alias " prefix, e.g. desc "Case Alias 12" gives
			// ca "12". The prefix is cut by length, not compared, and a desc shorter than it
			// throws. PlotViewerFrame.filter compares a request's ca with this attribute.
			x.setAttribute("ca",x.getAttributeValue("desc").substring("Case Alias ".length() ));
		}
		l.clear();
		return el;
	}
	
	public void pln( Object o, Object... a ) {
		System.out.printf( o.toString(), a );
	}
	
	/**
	 * Copies the saved view v onto the structure s in place and returns s; a null v returns s
	 * untouched. Shots match by name, cases within a shot by desc, and devices within a case by
	 * element name plus name attribute. Each attribute of a matched view device is added to or
	 * overwrites the structure device; only device attributes are copied. Shots or cases of v
	 * absent from s are skipped; the asserts act only with assertions enabled.
	 */
	private Element join( Element s, Element v ) {
		if( v == null ) return s;
		Iterator<Element> iter = v.getChildren("shot").iterator();
		while( iter.hasNext() ) {
			Element vShot = iter.next();
			Element sShot = null;
			Iterator<Element> jter = s.getChildren("shot").iterator();
			while( jter.hasNext() ) {
				sShot = jter.next();
				if( sShot.getAttributeValue("name").equals(vShot.getAttributeValue("name"))) break;
				sShot = null;
			}
			assert( sShot != null );
			if( sShot == null ) continue;
			Iterator<Element> kter = vShot.getChildren("case").iterator();
			while( kter.hasNext() ) {
				Element vCase = kter.next();
				Element sCase = null;
				Iterator<Element> jter1 = sShot.getChildren("case").iterator();
				while( jter1.hasNext() ) {
					sCase = jter1.next();
					if( sCase.getAttributeValue("desc").equals(vCase.getAttributeValue("desc"))) break;
					sCase = null;
				}
				assert( sCase != null );
				if( sCase == null ) continue;
				Iterator<Element> nter = vCase.getChildren().iterator();
				while( nter.hasNext() ) {
					Element vDevice = nter.next();
					Iterator<Element> jter2 = sCase.getChildren().iterator();
					while( jter2.hasNext() ) {
						Element sDevice = jter2.next();
						if( sDevice.getName().equals(vDevice.getName()) && sDevice.getAttributeValue("name").equals(vDevice.getAttributeValue("name"))) {
							Iterator attr = vDevice.getAttributes().iterator();
							while( attr.hasNext() ) {
								Attribute a = (Attribute) attr.next();
								sDevice.setAttribute( a.getName(), a.getValue() );
							}
							break;
						}
					}
				}
			}
		}
		return s;
	}
	
	/**
	 * Replaces the table model rather than editing it, dropping the previous tree. The check
	 * widgets are looked up by name on the nearest enclosing JControlsFrame and skipped when there
	 * is none or a widget is absent.
	 */
	public void setView( Element v ) { 
		table.setModel( model = new MyModel(join(getStructure(),v)) );
		JControlsFrame fr = getJCFrame();
		if( fr != null ) {
			ControlsWidget cw = fr.getWidget("ARCheck");
			if( cw != null ) { 
				cw.setSelected("true".equals(((Element) model.getRoot()).getAttributeValue("absolute")));
			}
			cw = fr.getWidget("InvertY");
			if( cw != null ) {
				cw.setSelected("true".equals(((Element) model.getRoot()).getAttributeValue("invertY")));
			}
		}
	}
	
	/**
	 * Tree-table model over JDOM elements: a node's children are its child elements, and only ftp
	 * and snap nodes carry values in the used, min and max columns.
	 */
	private static class MyModel extends AbstractTreeTableModel {
		public void setRoot( Element el ) {
			root = el;
		}
		public Class getColumnClass( int column ) {
			switch (column) {
			case 0:
				return TreeTableModel.class;
			case 1:
				return Boolean.class;
			case 2:
			case 3:
				return String.class;
			default:
				return Object.class;
			}
		}
		
		public MyModel() { super(null); }
		
		public MyModel(Document doc) { super(doc.getRootElement()); }
		
		public MyModel(Element el) { super(el); }
		
		public Object getChild(Object obj, int param) {
			if( obj != null && obj instanceof Element ) {
				return (Element) ((Element)obj).getChildren().get(param);
			} else {
				return null;
			}
		}
		
		public int getChildCount(Object obj) {
			if( obj != null && obj instanceof Element ) {
				return ((Element)obj).getChildren().size();
			} else {
				return 0;
			}
		}
		
		/**
		 * The tree column is always editable; used, min and max only on ftp and snap nodes; column
		 * 4, typed Object, never.
		 */
		public boolean isCellEditable(Object node, int column) {
			 return ( getColumnClass(column) == TreeTableModel.class ) ||
			 ( (getColumnClass(column) == Boolean.class || getColumnClass(column) == String.class  ) && (((Element)node).getName().equals("ftp")||((Element)node).getName().equals("snap")) );
		}

		public int getColumnCount() { return colNames.length; }

		private static final String[] colNames =
		{ "Structure", "used", "min", "max", "description" };

		public String getColumnName(int column) {
			if (column < colNames.length)
				return colNames[column];
			return null;
		}

		public Object getValueAt(Object node, int column) {
			if( node != null && node instanceof Element ) {
				Element el = (Element) node;
				switch( column ) {
				case 0:
					break;
				case 1:
					if( el.getName().equals("ftp") || el.getName().equals("snap") ) {
						// A missing used reads as false; otherwise Boolean parses the text
						// ignoring case, so anything but "true" is false.
						return el.getAttributeValue("used") == null ? Boolean.FALSE : new Boolean(el.getAttributeValue("used"));
					} else {
						return null;
					}
				case 2:
					if( el.getName().equals("ftp") || el.getName().equals("snap") ) {
						// A missing bound shows as "auto".
						return el.getAttributeValue("min") == null ? "auto" : el.getAttributeValue("min");
					} else {
						return null;
					}
				case 3:
					if( el.getName().equals("ftp") || el.getName().equals("snap") ) {
						return el.getAttributeValue("max") == null ? "auto" : el.getAttributeValue("max");
					} else {
						return null;
					}
				case 4:
					// Example: a snap with desc X shows "snap:X"; a missing desc shows as
					// "snap:null".
					return ((Element)node).getName()+":"+el.getAttributeValue("desc");
				default:
				}
				// Column 0 breaks out of the switch and returns this value.
				return "xxx";
			} else {
				return null;
			}
		}
		
		public void setValueAt( Object aValue, Object node, int column ){
			if( node != null && node instanceof Element ) {
				Element el = (Element) node;
				switch( column ) {
				case 0:
					break;
				case 1:
					if( aValue instanceof Boolean ) {
						el.setAttribute("used", aValue.toString() );
					}
					break;
				case 2:
				case 3:
					if( aValue instanceof String ) {
						Double d = null;
						// Text that parses as a Double is stored in Double's own form, e.g. "5"
						// becomes "5.0"; unparsable text, including "auto", stores "auto".
						// Non-String values are ignored.
						try { d = new Double(aValue.toString());
						} catch( Exception exc ) {
							d = null;
						}
						if( d != null && column == 2 ) {
							el.setAttribute("min",d.toString());
						} else if ( d != null && column == 3 ) {
							el.setAttribute("max", d.toString());
						} else {
							if( column == 2 ) {
								el.setAttribute("min","auto");
							} else if( column == 3 ) {
								el.setAttribute("max","auto");
							}
						}
					}
				}
			} 
		}	
	}
	
	/**
	 * Records the selection state of the check button or check menu item that fired it as invertY
	 * on the model root; events from other sources are ignored.
	 */
	private class InvertYAction extends AbstractAction{
		private static final long serialVersionUID = 1L;
		public InvertYAction() {
			super( "invert y" );
		}
		public void actionPerformed( ActionEvent ae ) {
			Object o = ae.getSource();
			boolean flag;
			if( o instanceof JControlsCheckButton ) {
				flag = ((JControlsCheckButton) o).isSelected();
			} else if( o instanceof JControlsCheckMenuItem ) {
				flag = ((JControlsCheckMenuItem) o).isSelected();
			} else {
				return;
			}
			((Element) model.getRoot()).setAttribute("invertY",
					flag ? "true" : "false");
		}
	}
	
	private InvertYAction invertYAction = new InvertYAction();
	
	public Action getInvertYAction() { return invertYAction; }  
	
	/**
	 * Same pattern as InvertYAction, writing the absolute attribute instead.
	 */
	private class AbsoluteRelativeAction extends AbstractAction{
		private static final long serialVersionUID = 1L;
		public AbsoluteRelativeAction() {
			super( "absolute/relative" );
		}
		public void actionPerformed( ActionEvent ae ) {
			Object o = ae.getSource();
			boolean flag;
			if( o instanceof JControlsCheckButton ) {
				flag = ((JControlsCheckButton) o).isSelected();
			} else if( o instanceof JControlsCheckMenuItem ) {
				flag = ((JControlsCheckMenuItem) o).isSelected();
			} else {
				return;
			}
			((Element) model.getRoot()).setAttribute("absolute", 
					flag ? "true" : "false" );
		}
	}
	
	private AbsoluteRelativeAction arAction = new AbsoluteRelativeAction();

	public Action getAbsoluteRelativeAction() { return arAction; }
	
	JControlsFrame frame = null;
	/**
	 * Walks up the parent chain to the nearest JControlsFrame and caches it. While the panel has
	 * no such ancestor it returns null and caches nothing, so a later call searches again.
	 */
	private JControlsFrame getJCFrame() {
		if( frame != null ) return frame;
		Component c = this;
		while( c != null ) {
			if( c instanceof JControlsFrame ) {
				frame = (JControlsFrame) c;
				break;
			}
			c = c.getParent();
		}
		return frame; 
	}
}
