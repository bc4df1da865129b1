/*
 * Defines a case-insensitive hierarchical name built from string segments, whose first segment
 * picks the view, along with a lazily filled Swing tree model and an editor frame for browsing
 * those names. Equality, hashing, ordering and prefix tests all use a lowercased, space-joined
 * canonical string, which is rebuilt after deserialization. Tree nodes load their children on
 * first access. A listener registered once in a static initializer keeps the shared root in step
 * with FermiAtomDBModel by inserting nodes or pruning empty branches and firing the matching tree
 * events. In the editor, selecting a node turns its path back into a name and looks up the atom.
 * It then shows that atom through a renderer cached per atom class, whose actions stay in the Edit
 * menu and toolbar until the next selection.
 */
package gov.velvetro.controls.base;

import gov.velvetro.controls.base.fermiatom.FermiAtom;
import gov.velvetro.controls.base.fermiatom.FermiAtomDBModel;
import gov.velvetro.controls.base.fermiatom.MultipleDevice;
import gov.velvetro.controls.base.tree.AbstractTreeModel;
import gov.velvetro.controls.base.tree.TreeModelAdapter;
import gov.velvetro.controls.base.tree.TreeModelSupport;
import gov.velvetro.controls.base.util.WaitCursor;
import gov.velvetro.controls.db.DbServer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class FermiName implements Serializable, Comparable
{
	/**
	 * Resolved once when the class loads and exposed to other code only through the Constants
	 * interface below.
	 */
	private static final DbServer DBS = getPreferredDBServer();

	private static DbServer getPreferredDBServer()
	{
		return DbServer.getDbServer( "adbs");
	}
	
	public interface Constants
	{
		/**
		 * Aliases the private static server so that implementers such as TreeModel can refer to
		 * DBS unqualified.
		 */
		static final DbServer DBS = FermiName.DBS;
	}

	/**
	 * Used by the one-argument formatName and tokenize, so toString output such as
	 * "engineering.a.b" tokenizes back into the same segments.
	 */
	private static String DELIMITER = ".";

	/**
	 * The constructor keeps the array it is given; getSegments hands out a copy rather than this
	 * array.
	 */
	private final String[] segments;

	/**
	 * Transient because it derives entirely from segments; readObject rebuilds it, and hashCode,
	 * equals, compareTo and hasPrefix all depend on it.
	 */
	private transient String canonicalName;

	protected FermiName( String[] segments)
	{
		this.segments = segments;

		canonicalName = canonicalName( segments);
	}

	/**
	 * Dispatches on the first segment, ignoring case; only "engineering" is accepted. A null first
	 * segment fails equalsIgnoreCase and reaches the IllegalArgumentException, which
	 * displaySelectionWork catches for unknown views. An empty array fails at segments[0] instead.
	 */
	public static FermiName create( final String[] segments)
	{
		if ( "engineering".equalsIgnoreCase( segments[0]))
		{
			return EngineeringFermiName.createEngineering( segments);
		}

		throw new IllegalArgumentException( "View segment not recognized");
	}
	
	/**
	 * For example, "engineering.x" tokenizes to ["engineering", "x"] before dispatch; "" tokenizes
	 * to [null] and so ends in IllegalArgumentException.
	 */
	public static FermiName create( final String name)
	{
		return create( tokenize( name));
	}

	/**
	 * Keeps each segment's original case, unlike the canonical form used for comparisons.
	 */
	public String toString()
	{
		return formatName( segments);
	}

	/**
	 * Consistent with equals because both read only the canonical string, so names that differ
	 * only in case hash alike.
	 */
	public int hashCode()
	{
		return canonicalName.hashCode();
	}

	public boolean equals( final Object obj)
	{
		return obj != null && (obj instanceof FermiName) && canonicalName.equals( ((FermiName) obj).canonicalName);
	}

	/**
	 * Casts without checking, so a non-FermiName argument throws ClassCastException. Ordering
	 * follows the canonical string: ["a","b"] gives "a b " and ["a","bc"] gives "a bc ", and a
	 * space sorts before 'c', so a.b comes first.
	 */
	public int compareTo( final Object obj)
	{
		return canonicalName.compareTo( ((FermiName) obj).canonicalName);
	}

	public String[] getSegments()
	{
		return segments.clone();
	}

	public String getSegments( final int index)
	{
		return segments[index];
	}

	public int getSegmentCount()
	{
		return segments.length;
	}

	/**
	 * Every segment is followed by a space in the canonical form, so a partial segment does not
	 * count as a prefix: ["engineering","ab"] yields "engineering ab ", which is not a prefix of
	 * "engineering abc ".
	 */
	public boolean hasPrefix( final String[] prefix)
	{
		return canonicalName.startsWith( canonicalName( prefix));
	}

	/**
	 * Case-insensitive whole-name match against a raw segment array, without building a FermiName.
	 */
	public boolean equalsName( final String[] names)
	{
		return canonicalName.equals( canonicalName( names));
	}

	public abstract String getShortName();

	public String getFullName()
	{
		return toString();
	}
	
	public String getViewName()
	{
		return segments[0];
	}

	public abstract FermiAtom getFermiAtom()
		throws Exception;

	/**
	 * Delegates to EngineeringFermiName whatever the view.
	 */
	public static FermiAtom getFermiAtom( final int atomIndex)
		throws Exception
	{
		return EngineeringFermiName.lookupIndex( atomIndex);
	}
	
	public static FermiName getFermiName( final int atomIndex)
		throws Exception
	{
		return EngineeringFermiName.lookupName( atomIndex);
	}

	/**
	 * The editor treats this as "no atom at this path" and shows only the label.
	 */
	public static class NoSuchAtomException extends Exception
	{
		static final long serialVersionUID = -7732697599902833403L;

		public NoSuchAtomException()
		{
			super();
		}

		public NoSuchAtomException( final String s)
		{
			super( s);
		}
	}

	/**
	 * Appends each segment plus a space and lowercases the result; ["Eng","A"] becomes "eng a ". A
	 * null segment appends "null".
	 */
	private static String canonicalName( final String[] name)
	{
		final StringBuffer sb = new StringBuffer();
		for ( int i=0; i<name.length; i++)
		{
			sb.append( name[i]).append( ' ');
		}
		return sb.toString().toUpperCase().toLowerCase();
	}

	/**
	 * An empty array gives "". Otherwise the delimiter goes only between elements: ["a","b","c"]
	 * with "." gives "a.b.c".
	 */
	public static String formatName( final String[] name, final String delimiter)
	{
		if ( name.length == 0)
		{
			return "";
		}

		StringBuffer sb = new StringBuffer();
		for ( int i=0; i<(name.length-1); i++)
		{
			sb = sb.append( name[i]);
			sb.append( delimiter);
		}
		return sb.append( name[name.length-1]).toString();
	}

	public static String formatName( final String[] name)
	{
		return formatName( name, DELIMITER);
	}

	/**
	*	Tokenizes a String;
	*	uses a delimiter <i>other</i> than whitespace;
	*	treats tokens between consecutive delimiters as <tt>null</tt>.
	*/
	public static String[] tokenize( final String s, final String delimiter)
	{
		final List tmp = new LinkedList();
		// Asking StringTokenizer to return the delimiters is what lets the loop below detect empty
		// fields between them.
		final StringTokenizer st = new StringTokenizer( s, delimiter, true);
		while ( st.hasMoreTokens())
		{
			tmp.add( st.nextToken());
		}
		final String[] tokens = (String[]) tmp.toArray( new String[0]);

		final List l = new LinkedList();
		// A delimiter that starts the string or follows another delimiter marks an empty field,
		// recorded as null; a delimiter that follows a token only ends that token.
		for ( int i=0; i<tokens.length; i++)
		{
			if ( ! delimiter.equals( tokens[i]))
			{
				l.add( tokens[i]);
			}
			else if ( ( i == 0) || ( delimiter.equals( tokens[i-1])))
			{
				l.add( null);
			}
		}
		// A trailing delimiter, or input with no tokens at all, adds a final null. Tracing "a..b."
		// gives a, null, b, null; "" gives [null].
		if ( ( tokens.length == 0) || ( delimiter.equals( tokens[tokens.length-1])))
		{
			l.add( null);
		}
		return (String[]) l.toArray( new String[0]);
	}

	public static String[] tokenize( final String s)
	{
		return tokenize( s, DELIMITER);
	}

	// Serialization.
	
	private void readObject( final java.io.ObjectInputStream in)
		throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	    // defaultReadObject restores only segments, so the transient canonical form must be
	    // recomputed before hashing or comparing.
	    canonicalName = canonicalName( segments);
	}

	// Data model.
	
	public static class TreeModel extends AbstractTreeModel implements Constants
	{
		/**
		 * Static, so every TreeModel instance passes the same event support to its superclass and
		 * shares the one root below. An event fired here reaches listeners of every instance.
		 */
		private static final TreeModelSupport treeModelSupport = new TreeModelSupport();

		private static final TreeNode root = new TreeNode();

		static
		{
			// Runs once per class load and forwards database changes to the static helpers;
			// modification events are forwarded but ignored.
			FermiAtomDBModel.addListener
			( new FermiAtomDBModel.Adapter()
				{
					public void fermiAtomAdded ( final FermiAtomDBModel.Event e) { TreeModel.fermiAtomAdded ( e); }
					public void fermiAtomDeleted ( final FermiAtomDBModel.Event e) { TreeModel.fermiAtomDeleted ( e); }
					public void fermiAtomModified( final FermiAtomDBModel.Event e) { TreeModel.fermiAtomModified( e); }
				}
			);
		}

		public TreeModel()
		{
			super( treeModelSupport);
		}
		
		/**
		 * Discarding the root's children makes the next access re-expand from the data source; the
		 * structure-changed event makes the JTree drop all rows and collapse.
		 */
		public void refresh()
		{
			root.abandonChildren();
			treeModelSupport.fireTreeStructureChanged( null, root.getTreePath());
		}
		
		public TreePath getTreePath( FermiName fermiName)
		{
			return getTreePath( fermiName.getSegments());
		}

		/**
		 * Walks one segment per level, matching child names ignoring case. It returns null as soon
		 * as a segment has no matching child, and returns the root's path for an empty array.
		 * getChildCount expands each unloaded node it passes through.
		 */
		public TreePath getTreePath( final String[] path)
		{
			TreeNode parent = root;
			search:
			for ( int i=0; i<path.length;)
			{
				for ( int j=0; j<parent.getChildCount(); j++)
				{
					final TreeNode child = parent.getChild( j);
					if ( path[i].equalsIgnoreCase( child.toString()))
					{
						parent = child;
						i++;
						continue search;
					}
				}
				return null;
			}
			return parent.getTreePath();
		}

		// AbstractTreeModel
		
		public TreePath getTreePath( final Object node)
		{
			return ((TreeNode) node).getTreePath();
		}

		/**
		 * The first access to a node expands it, which may be slow, so the call runs under
		 * WaitCursor; the code relies on WaitCursor.run returning the Returnable's value.
		 */
		public Object getChild( final Object parent, final int index)
		{
			// waitCursor
			Object ret = WaitCursor.run
				( new WaitCursor.Returnable()
					{
						public Object runReturn()
						{
							return ((TreeNode) parent).getChild( index);
						}
					}
				);
			return ret;
		}

		/**
		 * Boxes the count so it can pass through the Object-returning WaitCursor.run, then unboxes
		 * it.
		 */
		public int getChildCount( final Object parent)
		{
			// waitCursor
			return ((Integer) WaitCursor.run
				( new WaitCursor.Returnable()
					{
						public Object runReturn()
						{
							return new Integer( ((TreeNode) parent).getChildCount());
						}
					}
				)
			).intValue();
		}

		/**
		 * Returns -1 when child is not among the parent's children, since TreeNode compares by
		 * identity.
		 */
		public int getIndexOfChild( final Object parent, final Object child)
		{
			// waitCursor
			return ((Integer) WaitCursor.run
				( new WaitCursor.Returnable()
					{
						public Object runReturn()
						{
							return new Integer( ((TreeNode) parent).getIndexOfChild( (TreeNode) child));
						}
					}
				)
			).intValue();
		}

		public Object getRoot()
		{
			return root;
		}

		/**
		 * The base TreeNode is never a leaf, so the tree shows an expand handle until children are
		 * actually fetched.
		 */
		public boolean isLeaf( final Object node)
		{
			return ((TreeNode) node).isLeaf();
		}

		public void valueForPathChanged( final TreePath path, final Object newValue)
		{
			// The editor creates its JTree non-editable, so in-place edits do not route here.
			throw new java.lang.UnsupportedOperationException( "Method valueForPathChanged(TreePath, Object) not implemented");
		}

		// FermiAtomDBModel.Listener helpers

		private static void fermiAtomAdded( final FermiAtomDBModel.Event adbEvent)
		{
			// Children are kept sorted ignoring case, so the scan can stop at the first child that
			// sorts after the segment. With children [A, C] and segment "b", the compare against A
			// is positive and against C negative, so j becomes 1 and the new node goes between
			// them.
			final String[] path = adbEvent.getFermiName().getSegments();
			TreeNode parent = root;
			search:
			for ( int i=0; i<path.length;)
			{
				int j=0;
				// getChildCount may expand an unloaded node, and the freshly loaded level may
				// already include the new segment, in which case the walk just descends. If every
				// segment already exists, the method ends without firing anything.
				for ( ; j<parent.getChildCount(); j++)
				{
					final TreeNode child = parent.getChild( j);
					final int c = path[i].compareToIgnoreCase( child.toString());
					if ( c == 0)
					{
						parent = child;
						i++;
						continue search;
					}
					if ( c < 0)
					{
						break;
					}
				}
				// Insert the first missing segment in sorted position.
				final TreeNode newChild = parent.addChild( j, path[i]);
				// Only the first missing segment is inserted; its deeper segments appear later
				// through lazy expansion of the new node. The editor's listener reads the one
				// inserted child from this event.
				treeModelSupport.fireTreeNodesInserted( null, new int[] { j}, new TreeNode[] { newChild}, parent.getTreePath());
				return;
			}
		}

		/**
		 * Descends as far as the segments match, then prunes the highest ancestor that would be
		 * left with no children, firing one event.
		 */
		private static void fermiAtomDeleted( final FermiAtomDBModel.Event adbEvent)
		{
			final String[] path = adbEvent.getFermiName().getSegments();
			TreeNode parent = root;
			search:
			for ( int i=0; i<path.length;)
			{
				for ( int j=0; j<parent.getChildCount(); j++)
				{
					final TreeNode child = parent.getChild( j);
					if ( path[i].equalsIgnoreCase( child.toString()))
					{
						parent = child;
						i++;
						continue search;
					}
				}
				break;
			}
			// A node that still has children holds other names, so nothing is removed.
			if ( parent.getChildCount() != 0)
			{
				return;
			}
			// Climbs while the parent has this node as its only child. For a.b.c where b holds
			// only c and a holds b and d, the walk starts at c, moves up to b, and stops because a
			// has two children, so b is dropped from a.
			while ( ( parent != root) && ( parent.getParent().getChildCount() == 1))
			{
				parent = parent.getParent();
			}
			// The root is never dropped; when the climb reaches it, the whole structure is
			// reported as changed instead.
			if ( parent == root)
			{
				treeModelSupport.fireTreeStructureChanged( null, parent.getTreePath());
			}
			else
			{
				final TreeNode grandnParent = parent.getParent();
				// The removed event needs the child's former index, which dropChild reports.
				final int c = grandnParent.dropChild( parent);
				treeModelSupport.fireTreeNodesRemoved( null, new int[] { c}, new TreeNode[] { parent}, grandnParent.getTreePath());
			}
		}

		private static void fermiAtomModified( final FermiAtomDBModel.Event adbEvent)
		{
		}
	}
	
	/**
	 * A node knows its parent and its segment label; its children array is filled on demand.
	 */
	protected static class TreeNode
	{
		private TreeNode parent;

		private final String segment;

		/**
		 * Null means not yet loaded; expand fills it, and abandonChildren resets it so the next
		 * access loads it again.
		 */
		protected TreeNode[] children = null;

		/**
		 * The root's label is "root", which displaySelectionWork checks to decide whether to strip
		 * the first path element.
		 */
		protected TreeNode() { this( null, "root"); }
		
		protected TreeNode( final TreeNode parent, final String segment)
		{
			this.parent = parent;

			this.segment = segment;
		}
		
		public String toString()
		{
			return segment;
		}
		
		/**
		 * The root is level 0, and each node is one more than its parent.
		 */
		protected int getLevel()
		{
			return ( parent == null) ? 0 : 1 + parent.getLevel();
		}
		
		/**
		 * Recurses to the root first, then appends each node on the way back, giving a root-first
		 * list for TreePath.
		 */
		private List<TreeNode> getPathList()
		{
			if ( parent == null)
			{
				List<TreeNode> tmp = new LinkedList<TreeNode>();
				tmp.add( this);
				return tmp;
			}
			else
			{
				final List<TreeNode> tmp = parent.getPathList();
				tmp.add( this);
				return tmp;
			}
		}

		public TreePath getTreePath()
		{
			return new TreePath( getPathList().toArray());
		}
		
		public void abandonChildren()
		{
			children = null;
		}
		
		/**
		 * A base node, such as the root, gets a single EngineeringFermiName.TreeNode child with
		 * this node as its parent.
		 */
		protected void expand()
		{
			if ( children == null)
			{
				children = new TreeNode[] { new EngineeringFermiName.TreeNode( this)};
			}
		}
		
		public TreeNode getChild( final int index)
		{
			expand();
			return children[index];
		}
		
		public int getChildCount()
		{
			expand();
			return children.length;
		}
		
		public int getIndexOfChild( final TreeNode child)
		{
			expand();
			for ( int i=0; i<children.length; i++)
			{
				if ( children[i] == child)
				{
					return i;
				}
			}
			return -1;
		}
		
		public boolean isLeaf()
		{
			return false;
		}
		
		// FermiAtomDBModel helpers

		public TreeNode getParent()
		{
			return parent;
		}

		/**
		 * Requires the node to be loaded and child to be present; if child is absent, the
		 * one-shorter array overflows. The removed node's parent link is cleared.
		 */
		public int dropChild( final TreeNode child)
		{
			final TreeNode[] newChildren = new TreeNode[children.length-1];
			int c = -1;
			for ( int i=0, j=0; i<children.length; i++)
			{
				if ( children[i] == child)
				{
					c = i;
				}
				else
				{
					newChildren[j++] = children[i];
				}
			}
			children = newChildren;
			child.parent = null;
			return c;
		}

		/**
		 * index may range from 0 to the current length. With children [A, C] and index 1 the
		 * result is [A, new, C]. Requires the node to be loaded.
		 */
		public TreeNode addChild( final int index, final String segment)
		{
			final TreeNode[] newChildren = new TreeNode[children.length+1];
			for ( int i=0, j=0; i<newChildren.length; i++)
			{
				newChildren[i] = i == index ? new TreeNode( this, segment) : children[j++];
			}
			children = newChildren;
			return newChildren[index];
		}
	}

	/**
	 * Frame with the name tree on the left and the selected atom's display on the right.
	 */
	public static class Editor extends javax.swing.JFrame implements SwingConstants
	{
		final static long serialVersionUID = 9008240167016516188L;

		final JTree tree;

		private final JComponent displayPanel;
		private final JLabel label;

		/**
		 * Null whenever no atom is displayed; newAction and the insertion listener test it, and
		 * copyAction is enabled only while it is set.
		 */
		private FermiAtom.Renderer renderer = null;
		// Placeholders for JMenuItems and Components for a FermiAtom's Actions.
		private java.util.List<JMenuItem> currentMenuItems = new ArrayList<JMenuItem>();
		private java.util.List<java.awt.Component> currentToolBarItems = new ArrayList<java.awt.Component>();
		
		/**
		 * Caches one renderer per atom class, so repeated selections reuse it.
		 */
		private final java.util.Map<Class, FermiAtom.Renderer> map = new java.util.HashMap<Class, FermiAtom.Renderer>();

		private final JMenu fileMenu = new JMenu( "File", true);
		private final JMenu editMenu = new JMenu( "Edit", true);
		private final JMenu viewMenu = new JMenu( "View", true);
		private final JToolBar toolBar = new JToolBar();

		/**
		 * Created on first use by any of the three find actions and then shared by all of them.
		 */
		private MultipleDevice.FindFermiAtomDialog findDialog;

		private final Action copyAction;

		public Editor()
		{
			setTitle( "FermiAtom Editor II:  ADBS");

			// Closing the window ends the JVM.
			setDefaultCloseOperation( EXIT_ON_CLOSE);

			// Each editor gets its own TreeModel, but all of them share the static root and
			// events.
			tree = new JTree( new FermiName.TreeModel());
			tree.setEditable( false);
			tree.setLargeModel( false);
			// A non-positive row height lets the cell renderer size each row.
			tree.setRowHeight( -1);
			tree.setScrollsOnExpand( true);
			// The "root" node is hidden; its children appear as top-level rows with handles.
			tree.setRootVisible( false);
			tree.setShowsRootHandles( true);
			tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION);
			tree.putClientProperty( "JTree.lineStyle", "Angled");

			tree.addTreeSelectionListener
			( new javax.swing.event.TreeSelectionListener()
				{
					public void valueChanged( final javax.swing.event.TreeSelectionEvent event)
					{
						displaySelection( event.getNewLeadSelectionPath());
					}
				}
			);
			
			tree.getModel().addTreeModelListener
			( new TreeModelAdapter()
				{
					public void treeNodesInserted( final javax.swing.event.TreeModelEvent e)
					{
						// After an insertion, the new node is selected and scrolled into view only
						// when nothing is displayed. Selecting it triggers displaySelection
						// through the listener above.
						if ( renderer == null)
						{
							final TreePath path = ((TreeModel) tree.getModel()).getTreePath( e.getChildren()[0]);
							tree.setSelectionPath( path);
							tree.scrollPathToVisible( path);
						}
					}
				}
			);

			final AbstractAction exitAction = new AbstractAction()
			{
				final static long serialVersionUID = 8942135812661147442L;

				public void actionPerformed( final ActionEvent event)
				{
					System.exit( 0);
				}
            };
			exitAction.putValue( AbstractAction.NAME, "Exit");
			exitAction.putValue( AbstractAction.MNEMONIC_KEY, new Integer( KeyEvent.VK_X));
			// Ctrl+Q is the accelerator, while the mnemonic is X.
			fileMenu.add( new JMenuItem( exitAction)).setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Q, ActionEvent.CTRL_MASK));

			// Edit menu.
			
			copyAction = new AbstractAction()
			{
				final static long serialVersionUID = -1913753906820191991L;

				public void actionPerformed( final ActionEvent event)
				{
					// Copies the displayed atom's toString; the action is enabled only after
					// displaySelectionWork has found an atom, so renderer is non-null here.
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents
					(
						new java.awt.datatransfer.StringSelection( renderer.getDisplayedFermiAtom().toString()),
						new java.awt.datatransfer.ClipboardOwner()
							{
								public void lostOwnership( final java.awt.datatransfer.Clipboard clipboard, final java.awt.datatransfer.Transferable contents)
								{
								}
							}
					);
				}
			};
			copyAction.putValue( AbstractAction.NAME, "Copy");
			copyAction.putValue( AbstractAction.SHORT_DESCRIPTION, "Copy FermiName to Clipboard");
			copyAction.putValue( AbstractAction.SMALL_ICON, new ImageIcon( getClass().getResource( "/toolbarButtonGraphics/general/Copy16.gif")));
			copyAction.putValue( AbstractAction.MNEMONIC_KEY, new Integer( KeyEvent.VK_C));
			copyAction.setEnabled( false);
			editMenu.add( copyAction).setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, ActionEvent.CTRL_MASK));
			
			editMenu.addSeparator();
			
			final AbstractAction findAction = new AbstractAction()
			{
				final static long serialVersionUID = 5527180419155655769L;

				public void actionPerformed( final ActionEvent event)
				{
					// The find action shows the shared dialog, while Find next and Find previous
					// call into it without showing it.
					if ( findDialog == null)
					{
						findDialog = new MultipleDevice.FindFermiAtomDialog( Editor.this, tree);
					}
					findDialog.setVisible( true);
				}
			};
			findAction.putValue( AbstractAction.NAME, "Find ...");
			findAction.putValue( AbstractAction.SHORT_DESCRIPTION, "Find Atom ...");
			findAction.putValue( AbstractAction.SMALL_ICON, new ImageIcon( getClass().getResource( "/toolbarButtonGraphics/general/Find16.gif")));
			findAction.putValue( AbstractAction.MNEMONIC_KEY, new Integer( KeyEvent.VK_F));
			editMenu.add( findAction).setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, ActionEvent.CTRL_MASK));

			final AbstractAction findNextAction = new AbstractAction()
			{
				final static long serialVersionUID = 2520763746770442069L;

				public void actionPerformed( final ActionEvent event)
				{
					if ( findDialog == null)
					{
						findDialog = new MultipleDevice.FindFermiAtomDialog( Editor.this, tree);
					}
					findDialog.findNext();
				}
			};
			findNextAction.putValue( AbstractAction.NAME, "Find next");
			findNextAction.putValue( AbstractAction.SHORT_DESCRIPTION, "Find Next Atom");
			findNextAction.putValue( AbstractAction.MNEMONIC_KEY, new Integer( KeyEvent.VK_X));
			// F3 alone finds the next match; Shift+F3 below finds the previous one.
			editMenu.add( findNextAction).setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F3, 0));

			final AbstractAction findPreviousAction = new AbstractAction()
			{
				final static long serialVersionUID = -671921543659567978L;

				public void actionPerformed( final ActionEvent event)
				{
					if ( findDialog == null)
					{
						findDialog = new MultipleDevice.FindFermiAtomDialog( Editor.this, tree);
					}
					findDialog.findPrevious();
				}
			};
			findPreviousAction.putValue( AbstractAction.NAME, "Find previous");
			findPreviousAction.putValue( AbstractAction.SHORT_DESCRIPTION, "Find Previous Atom");
			findPreviousAction.putValue( AbstractAction.MNEMONIC_KEY, new Integer( KeyEvent.VK_P));
			editMenu.add( findPreviousAction).setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F3, java.awt.event.InputEvent.SHIFT_MASK));

			editMenu.addSeparator();

			final AbstractAction newAction = new AbstractAction()
			{
				final static long serialVersionUID = -8711519324314237021L;

				public void actionPerformed( final ActionEvent event)
				{
					// Passes the displayed atom, or null, to the new-atom dialog.
					FermiAtom.createNewFermiAtomDialog( Editor.this, renderer == null ? null : renderer.getDisplayedFermiAtom());
				}
			};
			newAction.putValue( AbstractAction.NAME, "New ...");
			newAction.putValue( AbstractAction.SHORT_DESCRIPTION, "Create a new Atom");
			newAction.putValue( AbstractAction.SMALL_ICON, new ImageIcon( getClass().getResource( "/toolbarButtonGraphics/general/New16.gif")));
			newAction.putValue( AbstractAction.MNEMONIC_KEY, new Integer( KeyEvent.VK_N));
			editMenu.add( newAction).setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N, ActionEvent.CTRL_MASK));
			
			final Action refreshAction = new AbstractAction()
			{
				final static long serialVersionUID = 6569895569360047253L;

				public void actionPerformed( final ActionEvent event)
				{
					refresh();
				}
			};
			refreshAction.putValue( AbstractAction.NAME, "Refresh");
			refreshAction.putValue( AbstractAction.SHORT_DESCRIPTION, "Refresh Display from Database");
			refreshAction.putValue( AbstractAction.SMALL_ICON, new ImageIcon( getClass().getResource( "/toolbarButtonGraphics/general/Refresh16.gif")));
			refreshAction.putValue( AbstractAction.MNEMONIC_KEY, new Integer( KeyEvent.VK_R));
			viewMenu.add( refreshAction).setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, ActionEvent.CTRL_MASK));
			
			// Starts unchecked to match the toolbar being hidden when the frame is built.
			final JMenuItem toolbarMenuItem = new JCheckBoxMenuItem( "Toolbar", false);
			toolbarMenuItem.addActionListener
			( new ActionListener()
				{
					public void actionPerformed( final ActionEvent event)
					{
						toolBar.setVisible( ((JCheckBoxMenuItem) event.getSource()).getState());
						toolBar.revalidate();
					}
				}
			);
			toolbarMenuItem.setMnemonic( 'T');
			toolbarMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_T, ActionEvent.CTRL_MASK));
			viewMenu.add( toolbarMenuItem);

			final JMenuBar menubar = new JMenuBar();
			menubar.add( fileMenu);
			menubar.add( editMenu);
			menubar.add( viewMenu);
			fileMenu.setMnemonic( 'F');
			editMenu.setMnemonic( 'E');
			viewMenu.setMnemonic( 'V');
			toolBar.add( copyAction);
			toolBar.add( findAction);
			toolBar.add( refreshAction);
			toolBar.addSeparator();
			
			final java.awt.Component[] tmp = toolBar.getComponents();
			// Removes borders and text from the toolbar buttons so only icons show; renderer
			// actions get the same treatment in displaySelectionWork.
			for ( int i=0; i<tmp.length; i++)
			{
				if ( tmp[i] instanceof AbstractButton)
				{
					((AbstractButton) tmp[i]).setBorderPainted( false);
					((AbstractButton) tmp[i]).setText( null);
				}
			}

			setJMenuBar( menubar);
			getContentPane().add( toolBar, BorderLayout.NORTH);
			toolBar.setVisible( false);

			final JScrollPane treeScrollPane = new JScrollPane( tree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			treeScrollPane.setMinimumSize( new Dimension( 250, 500));
			treeScrollPane.setPreferredSize( new Dimension( 250, 600));
			
			label = new JLabel( "Nothing Selected", SwingConstants.CENTER);
			final Font labelFont = label.getFont();
			// Enlarges the label font by five points, so a 12-point font becomes 17.
			label.setFont( labelFont.deriveFont( (float) (labelFont.getSize() + 5)));
			displayPanel = new JPanel( new BorderLayout());
			displayPanel.add( label, BorderLayout.NORTH);
			displayPanel.setPreferredSize( new Dimension( 630, 600));

			final JSplitPane splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, displayPanel);
			splitPane.setOneTouchExpandable( true);

			getContentPane().add( splitPane);
			
			// pack must run before center so that getSize reflects the laid-out size.
			pack();
			center();
		}

		private void center()
		{
			final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// Centers the window: a 1920x1080 screen and an 880x650 window give (520, 215).
			setLocation( (screen.width - getSize().width) / 2, (screen.height - getSize().height) / 2);
		}

		private void refresh()
		{
			WaitCursor.run
			( new Runnable()
				{ public void run()
					{ doRefresh();
				}}
			);
		}

		private void doRefresh()
		{
			// Refreshing discards every node, so old TreePath objects would no longer match. The
			// visible rows and the selection are saved as segment names and resolved again
			// afterwards.
			final String[][] expandedRows = new String[tree.getRowCount()][];

			for ( int i=0; i<expandedRows.length; i++)
			{
				final TreePath path = tree.getPathForRow( i);
				// Omits the hidden root so the names match what getTreePath(String[]) walks from.
				expandedRows[i] = new String[ path.getPathCount() - 1];
				for ( int j=0; j<expandedRows[i].length; j++)
				{
					expandedRows[i][j] = path.getPathComponent( j+1).toString();
				}
			}
			String[] selectedRow;
			if ( tree.isSelectionEmpty())
			{
				selectedRow = null;
			}
			else
			{
				final TreePath path = tree.getLeadSelectionPath();
				selectedRow = new String[ path.getPathCount() - 1];
				for ( int i=0; i<selectedRow.length; i++)
				{
					selectedRow[i] = path.getPathComponent( i+1).toString();
				}
			}
			final TreeModel treeModel = ((TreeModel) tree.getModel());
			// Fires structure-changed, which collapses the tree before the saved rows are
			// restored.
			treeModel.refresh();
			for ( int i=0; i<expandedRows.length; i++)
			{
				final TreePath path = treeModel.getTreePath( expandedRows[i]);
				if ( path != null)
				{
					// makeVisible expands each ancestor, so re-showing every previously visible
					// row reproduces the old expansion. Rows whose names no longer exist resolve
					// to null and are skipped.
					tree.makeVisible( path);
				}
			}
			if ( selectedRow != null)
			{
				final TreePath selectedPath = treeModel.getTreePath( selectedRow);
				if ( selectedPath != null)
				{
					// Fires the selection listener, which redisplays the atom from fresh data.
					tree.setSelectionPath( selectedPath);
				}
			}
		}

		// Display application.
		
		private void displaySelection( final TreePath path)
		{
			// Atom lookup and renderer setup may be slow, hence the wait cursor.
			WaitCursor.run
			( new Runnable()
				{
					public void run()
					{
						displaySelectionWork( path);
					};
				}
			);
		}

		private void displaySelectionWork( final TreePath path)
		{
			// Remove old renderer, if any.
			if ( renderer != null)
			{
				renderer.removeFermiAtomDisplay();
				displayPanel.remove( renderer.getDisplayComponent());
			}
			renderer = null;
			// Remove MenuItems, Components from Edit, Toolbar menus - placeholders for Renderer's Actions.
			copyAction.setEnabled( false);
			for ( java.util.Iterator<JMenuItem> i = currentMenuItems.iterator(); i.hasNext();)
			{
				editMenu.remove( i.next());
				i.remove();
			}
			for ( java.util.Iterator<java.awt.Component> i = currentToolBarItems.iterator(); i.hasNext();)
			{
				toolBar.remove( i.next());
				i.remove();
			}

			if ( path == null)
			{
				label.setText( "Nothing Selected");
			}
			else
			{
				final Object[] tmp = path.getPath();
				// Drops the first path element; the label shows the remaining names joined with
				// ".".
				final String[] segments = new String[ tmp.length - 1];
				for ( int i=1; i<tmp.length; i++)
				{
					segments[i-1] = tmp[i].toString();
				}
				label.setText( formatName( segments));

				try
				{
					final String[] atomSegments;
					// For a path rooted at the hidden node, [root, engineering, X] becomes
					// [engineering, X]. Otherwise the whole path is used.
					if ( "root".equals( tmp[0].toString()))
					{
						atomSegments = segments;
					}
					else
					{
						atomSegments = new String[ tmp.length];
						for ( int i=0; i<tmp.length; i++)
						{
							atomSegments[i] = tmp[i].toString();
						}
					}
					// create rejects unknown views with IllegalArgumentException; getFermiAtom may
					// report an intermediate node as NoSuchAtomException. Both leave only the
					// label showing.
					final FermiName fermiName = FermiName.create( atomSegments);
					final FermiAtom fermiAtom = fermiName.getFermiAtom();
					// Enabled only once an atom exists, because the copy action reads renderer.
					copyAction.setEnabled( true);
					// Looks up the cache by the atom's runtime class and fills it on a miss.
					renderer = map.get( fermiAtom.getClass());
					if ( renderer == null)
					{
						renderer = fermiAtom.getRenderer();
						map.put( fermiAtom.getClass(), renderer);
					}
					final javax.swing.JComponent atomDisplay = renderer.configureFermiAtomDisplay( fermiAtom);
					final javax.swing.Action[] actions = renderer.getActions();
					for ( int i=0; i<actions.length; i++)
					{
						// Recording the added items lets the next selection remove exactly these.
						currentMenuItems.add( editMenu.add( actions[i]));
						final javax.swing.AbstractButton c = (javax.swing.AbstractButton) toolBar.add( actions[i]);
						c.setBorderPainted( false);
						c.setText( null);
						currentToolBarItems.add( c);
					}
					displayPanel.add( atomDisplay);
				}
				catch ( FermiName.NoSuchAtomException e)
				{
					// No atom at this path
				}
				catch ( IllegalArgumentException e)
				{
					// Path does not name a known view
				}
				catch ( Exception e)
				{
					e.printStackTrace();
				}
			}
			// Repaints both areas after components were swapped in and out.
			toolBar.repaint();
			displayPanel.repaint();
		}

		public static void main( final String[] args)
		{
			// Builds the editor and shows it.
			new Editor().setVisible( true);
		}
	}
}
