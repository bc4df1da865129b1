/*
 * Base type for named records read from one database row, plus the Swing pieces that show and edit
 * them and helpers that encode text for storage. A subclass constructor passes a FermiName and a
 * ResultSet, and equality, hashing and ordering then come from the name alone. Each subclass
 * supplies a Renderer, usually built on AbstractRenderer, whose buttons call overridable hook
 * methods. createNewFermiAtomDialog asks getExtensions for the classes the database lists, then
 * calls a static method of the same name on the chosen class. toDbString and fromDbString undo
 * each other, and fromDbStringAsHTML turns the stored form into HTML.
 */
package gov.velvetro.controls.base.fermiatom;

import gov.velvetro.controls.base.FermiName;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class FermiAtom implements Serializable, Comparable, FermiName.Constants {
	//
	//  instance variables
	//

	protected final FermiName name;
	private final Timestamp timestamp;
	private final String author;
	private final String description;
	private final boolean readOnly;
	/**
	 * Protected so subclasses can read the name and the deleted flag directly; the other fields
	 * are reached only through getters.
	 */
	protected final boolean deleted;
	private final int atomIndex;

	//
	//  constructor
	//

	protected FermiAtom (FermiName name, ResultSet rs) throws SQLException {
		this.name = name;
		// first() moves the cursor to row one, so only that row is read, whatever position the
		// caller left the cursor in; under JDBC it throws SQLException on a forward-only result
		// set, so the set must be scrollable.
		rs.first();
		timestamp = rs.getTimestamp("crtime");
		// Trimming removes padding around the stored value.
		author = rs.getString("who").trim();
		// The column holds the encoded form from toDbString, so decoding turns each '^' back into
		// a real newline.
		description = FermiAtom.fromDbString(rs.getString("why").trim());
		readOnly = rs.getBoolean("read_only");
		deleted = rs.getBoolean("deleted");
		atomIndex = rs.getInt("atom_index");
	}

	//
	//  methods
	//

	public String toString() {
		return name.toString();
	}

	public int hashCode() {
		return name.hashCode();
	}

	public boolean equals(Object obj) {
		// Atoms with equal names are equal even if their timestamps, authors or flags differ,
		// which keeps this in step with hashCode.
		return ((obj != null) && (obj instanceof FermiAtom)) ? name.equals(((FermiAtom)obj).name) : false;
	}

	public int compareTo(Object obj) {
		// Orders atoms by name alone, matching equals; an argument that is not a FermiAtom throws
		// ClassCastException.
		return name.compareTo(((FermiAtom)obj).name);
	}

	public FermiName getFermiName() {
		return name;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public String getAuthor() {
		return author;
	}

	public String getDescription(){
		return description;
	}

	public boolean isReadOnly(){
		return readOnly;
	}

	public boolean isDeleted(){
		return deleted;
	}

	public int getAtomIndex(){
		return atomIndex;
	}

	public String getShortName() {
		return name.getShortName();
	}
	
	public String getFullName() {
		// Gives the same string as toString.
		return name.toString();
	}
	
	public String getViewName() {
		return name.getViewName();
	}
	
	//
	//  required methods
	//

	public abstract FermiAtom.Renderer getRenderer ();
	
	//
	//  static inner class(es)
	//

	protected static abstract class AbstractRenderer implements Renderer {
		/**
		 * Only toplevel leaves the renderer, through getDisplayComponent; subclasses put their
		 * content into displayPanel, which sits above the button row.
		 */
		private final JComponent toplevel = new JPanel(new BorderLayout());
		protected final JComponent displayPanel = new JPanel(new BorderLayout());

		protected final Action commitAction;
		protected final Action cancelAction;
		protected final Action editAction;
		protected final Action renameAction;
		protected final Action deleteAction;

		//
		//  constructor
		//

		public AbstractRenderer() {
			final JComponent buttonPanel = new JPanel();

			// Each action forwards to the protected method of the same name, so a subclass
			// override takes effect without rebuilding the action or its button.
			editAction = new AbstractAction() {
				static final long serialVersionUID = 5593939902663406341L;
				public void actionPerformed(ActionEvent evt) {
					editAction(evt);
				}
			};
			editAction.putValue(Action.NAME, "Edit");
			editAction.putValue(Action.SHORT_DESCRIPTION, "Enable Editing");
			editAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
			editAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Edit16.gif")));

			commitAction = new AbstractAction() {
				static final long serialVersionUID = 12595816796551738L;
				public void actionPerformed( ActionEvent event ) {
					commitAction(event);
				}
			};
			commitAction.putValue(Action.NAME, "Commit");
			commitAction.putValue(Action.SHORT_DESCRIPTION, "Commit Changes");
			// The mnemonics E, O, A, R and D differ, so each button gets its own Alt key.
			commitAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
			commitAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Save16.gif")));

			cancelAction = new AbstractAction() {
				static final long serialVersionUID = -8953596673315915052L;
				public void actionPerformed( ActionEvent event ) {
					cancelAction(event);
				}
			};
			cancelAction.putValue(Action.NAME, "Cancel");
			cancelAction.putValue(Action.SHORT_DESCRIPTION, "Undo Changes");
			cancelAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
			cancelAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Undo16.gif")));

			renameAction = new AbstractAction() {
				static final long serialVersionUID = -2190721813097220879L;
				public void actionPerformed( ActionEvent event ) {
					renameAction(event);
				}
			};
			renameAction.putValue(Action.NAME, "Rename ...");
			renameAction.putValue(Action.SHORT_DESCRIPTION, "Rename This Atom");
			renameAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
			renameAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/SaveAs16.gif")));

			deleteAction = new AbstractAction() {
				static final long serialVersionUID = -5342962308554104018L;
				public void actionPerformed( ActionEvent event ) {
					deleteAction(event);
				}
			};

			deleteAction.putValue(Action.NAME, "Delete ...");
			deleteAction.putValue(Action.SHORT_DESCRIPTION, "Delete this Atom");
			deleteAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
			deleteAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Remove16.gif")));

			// Buttons appear in the same order that getActions returns the actions.
			buttonPanel.add(new JButton(editAction));
			buttonPanel.add(new JButton(commitAction));
			buttonPanel.add(new JButton(cancelAction));
			buttonPanel.add(new JButton(renameAction));
			buttonPanel.add(new JButton(deleteAction));

			// Adding to a BorderLayout without a constraint uses CENTER, so displayPanel takes all
			// the space the button row leaves.
			toplevel.add(displayPanel);
			toplevel.add(buttonPanel, BorderLayout.SOUTH);
		}
		
		//
		//  methods
		//
		
		public final JComponent getDisplayComponent() {
			return toplevel;
		}

		public Action[] getActions() {
			// A new array is built on each call, so a caller can change it without affecting the
			// renderer; the order matches the buttons.
			return new Action[] {
				editAction,
				commitAction,
				cancelAction,
				renameAction,
				deleteAction,
			};
		}

		/**
		 * These default hooks only print their name to standard output; subclasses override them
		 * to do the real work.
		 */
		protected void commitAction(ActionEvent event) {
			System.out.println("commitAction");
		}

		protected void cancelAction(ActionEvent event) {
			System.out.println("cancelAction");
		}

		protected void editAction(ActionEvent event) {
			System.out.println("editAction");
		}

		protected void renameAction(ActionEvent event) {
			System.out.println("renameAction");
		}

		protected void deleteAction(ActionEvent event) {
			System.out.println("deleteAction");
		}
	}

	/**
	 * Contract returned by getRenderer; AbstractRenderer implements getDisplayComponent and
	 * getActions and leaves the other four methods to subclasses.
	 */
	public static interface Renderer {
		JComponent configureFermiAtomDisplay(FermiAtom fermiAtom);
		void removeFermiAtomDisplay();
		JComponent getDisplayComponent();
		FermiAtom getDisplayedFermiAtom();
		Action[] getActions();
		boolean isEditing();
	}

   	protected static abstract class AbstractFermiAtomDialog extends JDialog {
		protected final JButton commitButton;

		public AbstractFermiAtomDialog(Component parent, String title) {
			// Dialogs made through this constructor are not modal.
			this(parent, title, false);
		}

		public AbstractFermiAtomDialog(Component parent, String title, boolean modal) {
			// The owner is the frame that holds parent; JOptionPane falls back to its root frame
			// when parent is null or has no frame.
			super(JOptionPane.getFrameForComponent(parent), title, modal);

			getContentPane().setLayout(new BorderLayout());
        
			final JComponent buttonPanel = new JPanel();

			Action action;

			action = new AbstractAction() {
				static final long serialVersionUID = 2072326195145080458L;
				public void actionPerformed(ActionEvent event) {
					commitAction(event);
				}
			};
			action.putValue(Action.NAME, "Commit");
			action.putValue(Action.SHORT_DESCRIPTION, "Commit Changes");
			action.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Save16.gif")));
			commitButton = new JButton(action);
			// As the default button, Commit fires when Enter is pressed in the dialog.
			getRootPane().setDefaultButton(commitButton);
			buttonPanel.add(commitButton);

			action = new AbstractAction() {
				static final long serialVersionUID = 4527666143550086430L;
				public void actionPerformed(ActionEvent event) {
					setVisible(false);
				}
			};
			action.putValue(Action.NAME, "Cancel");
			action.putValue(Action.SHORT_DESCRIPTION, "Cancel Operation");
			action.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Undo16.gif")));
			final JButton cancelButton = new JButton(action);
			// The input map and the action map share the key "Cancel", so Escape pressed anywhere
			// in the focused window runs the cancel action and hides the dialog.
			cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"),  action.getValue(Action.NAME));
			cancelButton.getActionMap().put(action.getValue(Action.NAME), action);
			buttonPanel.add(cancelButton);

			getContentPane().add(buttonPanel, BorderLayout.SOUTH);

			// Every path that hides the dialog, whether Commit, Cancel or a subclass, ends in
			// dispose here, which releases its native window resources.
			addComponentListener(new ComponentAdapter() {
				public void componentHidden(ComponentEvent e) {
					Window win = (Window)e.getComponent();
					win.dispose();
				}
			});
		}

		/**
		 * Subclasses override this to apply their changes and call it to close the dialog.
		 */
		public void commitAction(ActionEvent  event) {
			setVisible(false);
		}
	}

	//
	//  static method(s)
	//

	public static void createNewFermiAtomDialog(Component parent, FermiAtom src) {
		try {
			final Class[] extensions = getExtensions();

			int i;

			if (extensions.length < 2) {
				// With no classes this gives -1, so nothing happens; with one class it gives 0,
				// and that class is used without asking.
				i = extensions.length - 1;
			}
			else {
				final List lst = new LinkedList();
		
				for (int j = 0; j < extensions.length; j++) {
					String s = extensions[j].getName();
					// Keeps the text after the last dot: "a.b.Foo" gives "Foo", and a name with no
					// dot stays whole because lastIndexOf returns -1.
					lst.add(s.substring(s.lastIndexOf('.') + 1));
				}
				// The chooser returns the chosen name, or null if it is cancelled; the list holds
				// no nulls, so cancelling gives -1, and since lst matches extensions position by
				// position, a choice maps back to its class.
				i = lst.indexOf(JOptionPane.showInputDialog(parent, "Select Type of FermiAtom to Create", "Class Chooser", JOptionPane.QUESTION_MESSAGE, null, lst.toArray(), lst.get(0)));
			}

			if (i != -1) {
				// A null target works only for a static method, which must take exactly a
				// Component and a FermiAtom; a class without one raises NoSuchMethodException,
				// reported below.
				extensions[i].getMethod("createNewFermiAtomDialog", new Class[] {Component.class, FermiAtom.class}).invoke(null, new Object[] {parent, src});
			}
		}
		catch (SQLException e) {
			JOptionPane.showMessageDialog(parent, e.getMessage(), "DB Error", JOptionPane.ERROR_MESSAGE);
		}
		catch (NoSuchMethodException e) {
			JOptionPane.showMessageDialog(parent, e.getMessage(), "Method Not Found", JOptionPane.ERROR_MESSAGE);
		}
		catch (IllegalAccessException e) {
			JOptionPane.showMessageDialog(parent, e.getMessage(), "Cannot Access Method", JOptionPane.ERROR_MESSAGE);
		}
		catch (InvocationTargetException e) {
			// Shows the exception thrown inside the invoked method rather than its reflective
			// wrapper.
			JOptionPane.showMessageDialog(parent, e.getTargetException(), "Method Threw an Exception", JOptionPane.ERROR_MESSAGE);
		}
	}

	public static Class[] getExtensions () throws SQLException {
		// Class names come from the accdb.efa_get_classes() query.
		final String[] extensionClassNames = DBS.executeQuery("SELECT * FROM  accdb.efa_get_classes()").toArray("class", new String[0]);
		final List lst = new LinkedList();

		for (int i = 0; i < extensionClassNames.length; i++) {
			try {
				// A name that fails to load is printed and skipped, so the result can be shorter
				// than the name list, but it keeps the query's order.
				lst.add(Class.forName(extensionClassNames[i]));
			}
			catch (ClassNotFoundException e) {
				System.out.println(e);
			}
			catch (VerifyError e) {
				System.out.println(e);
			}
		}

		return (Class[])lst.toArray(new Class[0]);
	}

	/**
	 * Newlines become '^', and literal '^' or '\' get a backslash in front: "a^b" + newline + "c"
	 * is stored as "a\^b^c".
	 */
	public static String toDbString(String source) {
		final StringBuffer sb = new StringBuffer(source.length());
		final char[] ca = new char[source.length()];

		source.getChars(0, ca.length, ca, 0);

		for (int i = 0; i < ca.length; i++) {
			if (ca[i] == '\n') {
				sb.append('^');
			}
			else if ((ca[i] == '^') || (ca[i] == '\\')) {
				sb.append('\\');
				sb.append(ca[i]);
			}
			else {
				sb.append(ca[i]);
			}
		}

		return sb.toString();
	}

	/**
	 * Reverses toDbString: "a\^b^c" gives "a^b", a newline, then "c"; a lone backslash at the very
	 * end is dropped.
	 */
	public static String fromDbString(String source) {
		final StringBuffer sb = new StringBuffer(source.length());
		final char[] ca = new char[source.length()];

		source.getChars(0, ca.length, ca, 0);

		for (int i = 0; i < ca.length; i++) {
			if (ca[i] == '^') {
				sb.append('\n');
			}
			else if (ca[i] == '\\') {
				// The pre-increment skips the backslash and copies the next character as it is, so
				// an escaped '^' stays a '^' instead of becoming a newline.
				if (++i < ca.length) {
					sb.append(ca[i]);
				}
			}
			else {
				sb.append(ca[i]);
			}
		}

		return sb.toString();
	}

	/**
	 * Decodes the stored form straight into HTML: '^' becomes a paragraph tag, and '&', '<' and
	 * '>' become entities, so text such as "a<b" shows as written.
	 */
	public static String fromDbStringAsHTML (String source) {
		final StringBuffer sb = new StringBuffer("<HTML>");
		final char[] ca = new char[source.length()];

		source.getChars(0, ca.length, ca, 0);
		
		for (int i = 0; i < ca.length; i++) {
			if (ca[i] == '^') {
				sb.append("<P>");
			}
			else if (ca[i] == '&') {
				sb.append("&amp;");
			}
			else if (ca[i] == '<') {
				sb.append("&lt;");
			}
			else if (ca[i] == '>') {
				sb.append("&gt;");
			}
			else if (ca[i] == '\\') {
				if (++i < ca.length) {
					sb.append(ca[i]);
				}
			}
			else {
				sb.append(ca[i]);
			}
		}

		return sb.toString();
	}

	public static String formatTimestamp(Timestamp timestamp){
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
		// pattern gives a 24-hour clock with zero-padded fields.
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(timestamp);
	}
}
