/*
 * Shows the local working copy of a CVS module as a Swing tree and runs CVS status, update,
 * commit, add and forced commit on it through the NetBeans cvsclient library. The constructor
 * splits the module path, and setWorkingDir creates the local module folder and installs a
 * RepositoryTreeModel over it. The actions hand their work to a single worker thread. Each CVS
 * method opens a fresh connection through createConnection, attaches a model-created
 * StatusListener for the length of one command, then detaches it. The busy flag, rootDir and the
 * selection decide which actions are enabled, and opening a leaf fires an ActionEvent to the
 * registered listeners.
 */
package gov.velvetro.controls.tools.cvsclient;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.admin.Entry;
import org.netbeans.lib.cvsclient.admin.StandardAdminHandler;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.command.add.AddCommand;
import org.netbeans.lib.cvsclient.command.commit.CommitCommand;
import org.netbeans.lib.cvsclient.command.status.StatusCommand;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;
import org.netbeans.lib.cvsclient.connection.Connection;
import org.netbeans.lib.cvsclient.connection.ConnectionFactory;
import org.netbeans.lib.cvsclient.connection.PServerConnection;
import org.netbeans.lib.cvsclient.file.FileStatus;

@SuppressWarnings("serial")
public class RepositoryTree
		extends JTree
{
		/**
		 * Receives warnings from failed status requests and failed CVS operations.
		 */
		private static final Logger			log				= Logger.getLogger(RepositoryTreeModel.class.getName());
		/**
		 * Model shown while no working directory is set; setWorkingDir(null) puts it back.
		 */
		private static final TreeModel		EMPTY_MODEL		= new EmptyTreeModel();
		private final String				cvsRoot;
		private final String				cvsModule;
		/**
		 * Last segment of the module path; it names the local folder under the working directory.
		 * It is null when the module is null.
		 */
		private final String				cvsModuleLast;
		/**
		 * Module path before its last slash, used as the repository path prefix when
		 * createDirectory writes admin entries. For "a/b/c" it is "a/b", and for "c" it is "".
		 */
		private final String				cvsPathPrefix;
		private final JPopupMenu			popup			= new JPopupMenu();
		private final Client				cvsClient		= new Client(null, new StandardAdminHandler());
		private final GlobalOptions			cvsOptions		= new GlobalOptions();
		/**
		 * One worker thread, so reload, status, update, commit and force run one at a time in
		 * submit order, off the event thread.
		 */
		private final ExecutorService		cron			= Executors.newSingleThreadExecutor();
		/**
		 * Kept across commits, so the previous message is the starting text of the next commit
		 * dialog.
		 */
		private final JTextArea				commitMessage	= new JTextArea("", 10, 40);
		private final JScrollPane			commitScroll	= new JScrollPane(commitMessage);
		private final OpenAction			openAction		= new OpenAction();
		private final ReloadAction			reloadAction	= new ReloadAction();
		private final StatusAction			statusAction	= new StatusAction();
		private final UpdateAction			updateAction	= new UpdateAction();
		private final CommitAction			commitAction	= new CommitAction();
		private final ForceAction			forceAction		= new ForceAction();
		/**
		 * Created on the first pserver connection and reused for every later one.
		 */
		private PServerLoginHelper			pserverLH		= null;
		private File						workDir			= null;
		/**
		 * The working directory, or its cvsModuleLast subfolder; null while the tree is off.
		 */
		private File						rootDir			= null;
		private File						defaultWorkDir	= null;
		/**
		 * True while an action's CVS work runs; setBusy keeps it and the action states in step.
		 */
		private boolean						busy			= false;
		/**
		 * Holds only a selected leaf; a directory selection or a tree that is off leaves it null.
		 */
		private RepositoryNode				selectedNode	= null;
		/**
		 * Set after a full status pass and cleared on each working-directory change;
		 * validateNodes(File) asks the server for a single file's status only when it is set.
		 */
		private boolean						statusUpdated	= false;

		/**
		 * Constructs a tree viewing the given CVS repository and module.
		 *
		 * @param root The CVS root.
		 * @param module The CVS module or null.
		 * @throws NullPointerException Null cvs root.
		 * @throws IllegalArgumentException Illegal CVS module.
		 */
		public RepositoryTree(String root, String module)
		{
				// Starts empty; setWorkingDir installs the real model later.
				super(EMPTY_MODEL);
				if (root == null)
						throw new NullPointerException();
				cvsRoot = root;
				// A null module leaves both derived fields null. Otherwise the module must be
				// non-empty segments joined by single slashes, so "/a", "a/" and "a//b" are
				// rejected.
				if (module == null) {
						cvsPathPrefix = null;
						cvsModuleLast = null;
				} else if (!module.matches("^[^/]+(/[^/]+)*$"))
						throw new IllegalArgumentException("Illegal CVS module");
				else {
						// For "a/b/c" the mark is 3, giving the prefix "a/b" and the last segment
						// "c"; with no slash the whole module is the last segment.
						final int mark = module.lastIndexOf('/');
						if (mark == -1) {
								cvsPathPrefix = "";
								cvsModuleLast = module;
						} else {
								cvsPathPrefix = module.substring(0, mark);
								cvsModuleLast = module.substring(mark + 1);
						}
				}
				cvsModule = module;
				// Setup tree
				setCellRenderer(new RepositoryTreeRenderer());
				// Setup CVS client
				cvsOptions.setTempDir(new File(System.getProperty("java.io.tmpdir")));
				// createConnection overwrites this root per connection, with the login helper's
				// root on pserver links.
				cvsOptions.setCVSRoot(root);
				// Setup actions
				final ActionMap actionMap = getActionMap();
				// These names let key bindings reach the actions. "reload" is not on the popup, so
				// it is reached through the action map or reloadNodes.
				actionMap.put("open", openAction);
				actionMap.put("reload", reloadAction);
				actionMap.put("status", statusAction);
				actionMap.put("update", updateAction);
				actionMap.put("commit", commitAction);
				actionMap.put("force", forceAction);
				popup.add(openAction);
				popup.addSeparator();
				popup.add(statusAction);
				popup.add(updateAction);
				popup.add(commitAction);
				popup.add(forceAction);
				// Setup commit message
				commitMessage.setLineWrap(true);
				commitMessage.setWrapStyleWord(true);
				// Setup mouse support
				addMouseListener(new MouseAdapter()
				{
						// The popup trigger is checked on both press and release because platforms
						// differ in which of the two events carries it.
						@Override
						public void mousePressed(MouseEvent e)
						{
								if (e.isPopupTrigger())
										popup.show(RepositoryTree.this, e.getX(), e.getY());
						}

						@Override
						public void mouseReleased(MouseEvent e)
						{
								if (e.isPopupTrigger())
										popup.show(RepositoryTree.this, e.getX(), e.getY());
						}

						@Override
						public void mouseClicked(MouseEvent e)
						{
								// Any click count of two or more opens; openSelected ignores
								// directories because selectedNode is null for them.
								if (e.getClickCount() >= 2)
										openSelected();
						}
				});
				// Setup selection listener
				addTreeSelectionListener(new TreeSelectionListener()
				{
						@Override
						public void valueChanged(TreeSelectionEvent e)
						{
								selectionChanged();
						}

				});
				// Init tree state
				selectionChanged();
		}

		/**
		 * Gets the default working directory.
		 *
		 * @return The default working directory.
		 */
		public File getDefaultWorkingDir()
		{
				return defaultWorkDir;
		}

		/**
		 * Sets the default working directory.
		 *
		 * @param file The default working directory.
		 */
		public void setDefaultWorkingDir(File file)
		{
				defaultWorkDir = file;
		}

		/**
		 * Gets the working directory.
		 *
		 * @return The working directory or null.
		 */
		public File getWorkingDir()
		{
				return workDir;
		}

		/**
		 * Sets the working directory.
		 *
		 * @param file The working directory or null to turn the tree off.
		 * @throws IOException Can't create the working directory.
		 */
		public void setWorkingDir(File file)
				throws IOException
		{
				// Returns without change when both values are null or File.equals matches. Two
				// spellings of the same directory therefore count as a change.
				if (file == null && workDir == null || file != null && file.equals(workDir))
						return;
				// oldRoot is restored if creating the directory fails, and oldWorkDir is the old
				// value in the property event.
				final File oldRoot = rootDir;
				final File oldWorkDir = workDir;
				if (file == null) {
						rootDir = null;
						workDir = null;
						setModel(EMPTY_MODEL);
				} else {
						// With no module the working directory is the tree root. With module
						// "a/b/c" and work dir "/w", the root is "/w/c".
						if (cvsModuleLast == null)
								rootDir = file;
						else
								rootDir = new File(file, cvsModuleLast);
						// If createDirectory throws, the finally block restores rootDir and the
						// exception propagates, so workDir and the model stay as they were.
						boolean init = false;
						try {
								// createDirectory reads rootDir, so the new root must be assigned
								// before this call.
								createDirectory(rootDir);
								init = true;
						} finally {
								if (!init)
										rootDir = oldRoot;
						}
						workDir = file;
						// CVS paths are resolved from rootDir, the module folder, not from the
						// working directory.
						setModel(new RepositoryTreeModel(rootDir));
						cvsClient.setLocalPath(rootDir.getAbsolutePath());
				}
				// A status pass from the old directory does not hold for the new one.
				statusUpdated = false;
				// Listeners of "working-dir" receive the old and new working directory, each
				// possibly null.
				firePropertyChange("working-dir", oldWorkDir, workDir);
				// Recomputes selectedNode and the action states against the new model.
				selectionChanged();
		}

		/**
		 * Returns the CVS repository being viewed.
		 *
		 * @return The CVS repository.
		 */
		public String getCVSRoot()
		{
				return cvsRoot;
		}

		/**
		 * Returns the CVS module being viewed.
		 *
		 * @return The CVS module or null.
		 */
		public String getCVSModule()
		{
				return cvsModule;
		}

		/**
		 * Ask nodes to reload their content and status from server.
		 */
		public void reloadNodes()
		{
				// Runs the reload on the caller's thread, not through the worker executor.
				reloadAction.run();
		}

		/**
		 * Ask nodes to reload their status from .entries files.
		 */
		public void validateNodes()
		{
				// A null rootDir means the tree is off, so there is nothing to validate.
				if (rootDir == null)
						return;
				((RepositoryTreeModel) treeModel).validate(rootDir);
		}

		/**
		 * Ask nodes to reload their status from .entries files.
		 */
		public void validateNodes(File file)
		{
				// A directory is validated directly. For a file, its parent is validated and, once
				// a status pass has run, that one node's status is fetched from the server.
				if (workDir == null)
						return;
				if (file.isDirectory())
						((RepositoryTreeModel) treeModel).validate(file);
				else {
						((RepositoryTreeModel) treeModel).validate(file.getParentFile());
						if (statusUpdated) {
								RepositoryNode node = ((RepositoryTreeModel) treeModel).getRoot().getNodeFor(file, false, new TreeModelListener[0]);
								if (node != null)
										try {
												// This request runs on the caller's thread; a
												// failure is only logged, not shown to the user.
												status(Collections.singleton(node));
										} catch (Exception e) {
												log.log(Level.WARNING, "Status request failed", e);
										}
						}
				}
		}

		/**
		 * Returns the file the user selected.
		 *
		 * @return The selected file or null.
		 */
		public File getSelectedFile()
		{
				// Reads the field once so the null check and the call use the same node.
				final RepositoryNode node = selectedNode;
				return node == null ? null : node.getFile();
		}

		/**
		 * Adds an action listener. The listener will receive an action event
		 * when the user double clicked a local copy of server-side file.
		 *
		 * @param l An action listener.
		 * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void addActionListener(ActionListener l)
		{
				// Stored in JComponent's shared listenerList under the ActionListener key;
				// fireOpen reads from there.
				listenerList.add(ActionListener.class, l);
		}

		/**
		 * Removes a registered action listener.
		 *
		 * @param l An action listener.
		 * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void removeActionListener(ActionListener l)
		{
				listenerList.remove(ActionListener.class, l);
		}

		/**
		 * Needs a working directory; an empty collection returns without touching statusUpdated.
		 * Non-leaf nodes missing on disk get their folders and admin entries first. A recursive
		 * status runs, then update passes with the no-changes option that only report; each pass's
		 * newly reported directories are created and become the next pass's file list.
		 */
		private void status(final Collection<RepositoryNode> nodes)
				throws Exception
		{
				if (workDir == null)
						throw new IllegalStateException("Working directory not set");
				if (nodes.isEmpty())
						return;
				// Convert nodes to file array
				File[] files = new File[nodes.size()];
				{
						int i = 0;
						for (RepositoryNode n : nodes) {
								final File f = n.getFile();
								files[i++] = f;
								// Create missing directories
								if (n.isLeaf() || f.exists())
										continue;
								// createDirectory also writes CVS admin entries for each level, so
								// the command can send the directory.
								createDirectory(f);
						}
				}
				// Setup CVS listener
				final StatusListener listener = ((RepositoryTreeModel) treeModel).createStatusListener();
				// Listeners are made by the model; status uses update mode false, while update,
				// commit and add use true.
				listener.setUpdateMode(false);
				// The listener is attached only for this call and always removed in the finally
				// block, even when a command throws.
				cvsClient.getEventManager().addCVSListener(listener);
				try {
						// Request status report
						StatusCommand cmd = new StatusCommand();
						cmd.setFiles(files);
						cmd.setRecursive(true);
						// False means no connection was opened, for example a cancelled login, so
						// statusUpdated stays unchanged.
						if (executeCommand(cmd) == false)
								return;
						// Update new directories
						do {
								UpdateCommand update = new UpdateCommand();
								update.setBuildDirectories(true);
								update.setRecursive(true);
								update.setFiles(files);
								executeCommand(update, true);
								// Create pulled directories
								files = listener.getNewDirectories();
								listener.reset();
								for (File f : files)
										createDirectory(f);
						} while (files.length > 0);
						// Reached only when the status command and every update pass finish
						// without an exception.
						statusUpdated = true;
				} finally {
						cvsClient.getEventManager().removeCVSListener(listener);
				}
		}

		/**
		 * Recursive update of the given nodes. Unlike status, it creates no folders first and
		 * relies on the update's build-directories option.
		 */
		private void update(final Collection<RepositoryNode> nodes)
				throws Exception
		{
				if (workDir == null)
						throw new IllegalStateException("Working directory not set");
				if (nodes.isEmpty())
						return;
				// Convert nodes to file array
				File[] files = new File[nodes.size()];
				{
						int i = 0;
						for (RepositoryNode n : nodes)
								files[i++] = n.getFile();
				}
				// Setup CVS listener
				final StatusListener listener = ((RepositoryTreeModel) treeModel).createStatusListener();
				listener.setUpdateMode(true);
				cvsClient.getEventManager().addCVSListener(listener);
				try {
						// Request update
						UpdateCommand cmd = new UpdateCommand();
						cmd.setBuildDirectories(true);
						cmd.setRecursive(true);
						cmd.setFiles(files);
						executeCommand(cmd);
				} finally {
						cvsClient.getEventManager().removeCVSListener(listener);
				}
		}

		/**
		 * Only nodes that exist locally are committed. Any of them without a CVS entry is an
		 * orphan; its ancestors without entries are added first, then the orphans. The message
		 * dialog and a non-recursive commit follow.
		 */
		private void commit(final Collection<RepositoryNode> nodes)
				throws Exception
		{
				if (workDir == null)
						throw new IllegalStateException("Working directory not set");
				// Scan nodes; orphans are existing nodes without a CVS entry
				final List<RepositoryNode> list = new ArrayList<RepositoryNode>();
				final List<RepositoryNode> orphans = new ArrayList<RepositoryNode>();
				for (RepositoryNode n : nodes) {
						if (!n.exists())
								continue;
						list.add(n);
						if (cvsClient.getEntry(n.getFile()) == null)
								orphans.add(n);
				}
				// Abort if we can not find anything to commit
				if (list.isEmpty())
						return;
				// Add orphan nodes and their unregistered parents
				if (!orphans.isEmpty()) {
						// Collect unregistered parents in reverse order
						final Set<RepositoryNode> todo = new TreeSet<RepositoryNode>(Collections.reverseOrder());
						for (RepositoryNode n : orphans) {
								RepositoryNode p = n.getParent();
								// Walks up to the tree root, where getParent returns null.
								while (p != null) {
										if (cvsClient.getEntry(p.getFile()) == null && !todo.contains(p))
												todo.add(p);
										p = p.getParent();
								}
						}
						// Add missing parents
						add(todo);
						// Add orphan nodes
						add(orphans);
				}
				// Convert nodes to file array
				File[] files = new File[list.size()];
				{
						int i = 0;
						for (RepositoryNode n : list)
								files[i++] = n.getFile();
				}
				// Ask for commit message
				if (JOptionPane.showConfirmDialog(this, commitScroll, "Commit Message", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
						return;
				// Setup CVS listener
				final StatusListener listener = ((RepositoryTreeModel) treeModel).createStatusListener();
				listener.setUpdateMode(true);
				cvsClient.getEventManager().addCVSListener(listener);
				try {
						// Request commit
						CommitCommand cmd = new CommitCommand();
						cmd.setFiles(files);
						// Non-recursive; CommitAction and force both pass leaf nodes, so each file
						// is named in the list.
						cmd.setRecursive(false);
						cmd.setMessage(commitMessage.getText().trim());
						executeCommand(cmd);
						// The listener flags a conflict seen during the commit; the warning points
						// the user to Force Commit.
						if (listener.isConflictDetected())
								JOptionPane.showMessageDialog(this,
								"One or more files included in this operation has been updated concurrently\n" +
								"on the server and can not be checked in. To resolve the conflict,\n" +
								"you may choose to override those server-side files by using \"Force Commit\"\n" +
								"operation, but this will likely affect somebody else's work.",
								"Warning", JOptionPane.ERROR_MESSAGE);
				} finally {
						cvsClient.getEventManager().removeCVSListener(listener);
				}
		}

		/**
		 * Takes only leaves in conflict and asks for confirmation. It saves each file to a temp
		 * copy, drops its CVS/Entries line and deletes it, so the update fetches the server
		 * revision fresh. The finally block copies the saved content back over it, and the commit
		 * then sends the local content on top of the server revision.
		 */
		private void force(final Collection<RepositoryNode> nodes)
				throws Exception
		{
				if (workDir == null)
						throw new IllegalStateException("Working directory not set");
				// Prepare file list
				final List<RepositoryNode> list = new ArrayList<RepositoryNode>();
				for (RepositoryNode n : nodes)
						if (n.isLeaf() && n.hasConflict())
								list.add(n);
				if (list.isEmpty())
						return;
				File[] files = new File[list.size()];
				{
						int i = 0;
						for (RepositoryNode n : list)
								files[i++] = n.getFile();
				}
				// Confirm
				if (JOptionPane.showConfirmDialog(this, "You are going to overwrite some files on CVS. Are you sure?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
						return;
				// Save local copies of given files
				File[] backup = new File[files.length];
				// Each temp file is deleted after restoring and is also marked for deletion at
				// exit.
				for (int i = 0; i < files.length; i++) {
						final File f = files[i];
						final File tmp = File.createTempFile("synoptic", ".tmp");
						tmp.deleteOnExit();
						backup[i] = tmp;
				}
				// Break tie between local and remote files
				for (int i = 0; i < files.length; i++) {
						File f = files[i];
						copyFile(f, backup[i]);
						removeCvsEntry(f);
						// Without the entry and the file, the update checks out the server copy
						// instead of merging into the local one.
						f.delete();
				}
				// Fetch the server versions
				try {
						update(list);
				} finally {
						// Restore the local copies
						for (int i = 0; i < files.length; i++) {
								File f = files[i];
								File t = backup[i];
								// copyFile skips a missing source, so a file whose temp copy does
								// not exist keeps what the update fetched.
								copyFile(t, f);
								t.delete();
						}
				}
				// Commit as usual
				commit(list);
		}

		/**
		 * Does nothing when src does not exist; otherwise it overwrites dst in 1 KiB chunks. Both
		 * streams close in finally blocks, the output before the input.
		 */
		private static void copyFile(File src, File dst)
				throws IOException
		{
				if (!src.exists())
						return;
				final InputStream in = new FileInputStream(src);
				try {
						final OutputStream out = new FileOutputStream(dst);
						try {
								final byte[] buf = new byte[1024];
								int len;
								while ((len = in.read(buf)) != -1)
										out.write(buf, 0, len);
						} finally {
								out.close();
						}
				} finally {
						in.close();
				}
		}

		/**
		 * Copies CVS/Entries in e's parent folder to Entries.tmp, leaving out lines that start
		 * with "/name/". For Foo.java, "/Foo.java/1.3/..." is dropped while "/Foo.javax/..."
		 * stays, because of the trailing slash.
		 */
		private static void removeCvsEntry(File e)
				throws IOException
		{
				final File cvs = new File(e.getParentFile(), "CVS");
				final File src = new File(cvs, "Entries");
				final File dst = new File(cvs, "Entries.tmp");
				final String reject = "/" + e.getName() + "/";
				final BufferedReader in = new BufferedReader(new FileReader(src));
				try {
						final PrintWriter out = new PrintWriter(new FileWriter(dst));
						try {
								String s;
								while ((s = in.readLine()) != null) {
										if (s.startsWith(reject))
												continue;
										out.println(s);
								}
						} finally {
								out.close();
						}
				} finally {
						in.close();
				}
				// The filtered copy replaces the original by rename.
				dst.renameTo(src);
		}

		/**
		 * Schedules the files for addition with a listener in update mode. An empty collection
		 * returns before any connection is opened.
		 */
		private void add(final Collection<RepositoryNode> nodes)
				throws Exception
		{
				if (workDir == null)
						throw new IllegalStateException("Working directory not set");
				if (nodes.isEmpty())
						return;
				// Convert nodes to file array
				File[] files = new File[nodes.size()];
				{
						int i = 0;
						for (RepositoryNode n : nodes)
								files[i++] = n.getFile();
				}
				// Setup CVS listener
				final StatusListener listener = ((RepositoryTreeModel) treeModel).createStatusListener();
				listener.setUpdateMode(true);
				cvsClient.getEventManager().addCVSListener(listener);
				try {
						// Request add
						AddCommand cmd = new AddCommand();
						cmd.setFiles(files);
						executeCommand(cmd);
				} finally {
						cvsClient.getEventManager().removeCVSListener(listener);
				}
		}

		/**
		 * pserver connections go through the login helper, which may prompt the user; other kinds
		 * are opened directly. Null means the login returned false or the connection did not open,
		 * and executeCommand treats that as a cancellation.
		 */
		private Connection createConnection()
				throws Exception
		{
				// Open connection
				Connection con = ConnectionFactory.getConnection(cvsRoot);
				if (con instanceof PServerConnection) {
						PServerConnection pcon = (PServerConnection) con;
						if (pserverLH == null)
								pserverLH = new PServerLoginHelper(this, cvsRoot);
						if (pserverLH.openConnection(pcon)) {
								// Commands on this link use the root the helper reports for it.
								cvsOptions.setCVSRoot(PServerLoginHelper.getCVSRoot(pcon));
								return pcon;
						}
				} else {
						con.open();
						if (con.isOpen()) {
								cvsOptions.setCVSRoot(cvsRoot);
								return con;
						}
				}
				return null;
		}

		/**
		 * file must lie under rootDir, compared as path strings from RepositoryNode.getPath. The
		 * loop walks from rootDir down each segment, creating the folder and, when the client has
		 * no entry for it, writing a directory entry into the parent's admin data under the
		 * repository path built so far.
		 */
		private void createDirectory(File file)
				throws IOException
		{
				final String rootPath = RepositoryNode.getPath(rootDir);
				final String filePath = RepositoryNode.getPath(file);
				if (!filePath.startsWith(rootPath))
						throw new IllegalArgumentException("New directory is not under the working directory");
				final String localPath = filePath.substring(rootPath.length(), filePath.length());
				// Example: prefix "a/b", rootDir ".../c", file ".../c/src". The first pass writes
				// "c" under "a/b", and the next writes "src" under "a/b/c".
				final StringTokenizer tk = new StringTokenizer(localPath, "/");
				final StringBuilder sb = new StringBuilder(cvsPathPrefix == null ? "" : cvsPathPrefix);
				File f = rootDir;
				String name = f.getName();
				while (true) {
						// Create directory
						f.mkdirs();
						if (f.isDirectory() == false)
								throw new IOException("Can't create directory " + f.getAbsolutePath());
						// Create CVS entry
						if (cvsClient.getEntry(f) == null) {
								Entry entry = new Entry();
								entry.setName(name);
								entry.setDirectory(true);
								// The entry goes into the parent folder's admin data with
								// repository path sb; for rootDir the parent is the working
								// directory.
								cvsClient.getAdminHandler().updateAdminData(f.getParentFile().getAbsolutePath(), sb.toString(), entry, cvsOptions);
						}
						// Next
						if (sb.length() > 0)
								sb.append('/');
						sb.append(name);
						if (tk.hasMoreTokens() == false)
								break;
						name = tk.nextToken();
						f = new File(f, name);
				}
		}

		private boolean executeCommand(Command c)
				throws Exception
		{
				return executeCommand(c, false);
		}

		/**
		 * Opens a fresh connection for each command and detaches and closes it in the finally
		 * block. Returns false when no connection was obtained, otherwise the client's result.
		 */
		private boolean executeCommand(Command c, boolean doNoChanges)
				throws Exception
		{
				// Open connection
				Connection con = createConnection();
				if (con == null) {
						log.info("Operation calncelled");
						return false;
				}
				// Run command
				try {
						cvsClient.setConnection(con);
						// The clone keeps the doNoChanges flag out of the shared cvsOptions.
						GlobalOptions opt = (GlobalOptions) cvsOptions.clone();
						opt.setDoNoChanges(doNoChanges);
						return cvsClient.executeCommand(c, opt);
				} finally {
						cvsClient.setConnection(null);
						con.close();
				}
		}

		private void showException(Exception e)
		{
				log.log(Level.WARNING, "CVS Operation Failed", e);
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		/**
		 * With leaves true, each selected directory expands to all its descendant leaves. The set
		 * keeps a node once when a directory and one of its files are both selected.
		 */
		private Set<RepositoryNode> getSelectedNodes(boolean leaves)
		{
				final Set<RepositoryNode> nodes = new HashSet<RepositoryNode>();
				TreePath[] paths = getSelectionPaths();
				if (paths != null)
						for (TreePath p : paths) {
								RepositoryNode n = (RepositoryNode) p.getLastPathComponent();
								if (leaves)
										getLeaves(n, nodes);
								else
										nodes.add(n);
						}
				return nodes;
		}

		/**
		 * Depth-first recursion that collects only leaf nodes.
		 */
		private void getLeaves(RepositoryNode node, Set<RepositoryNode> leaves)
		{
				if (node.isLeaf())
						leaves.add(node);
				else {
						Enumeration iter = node.children();
						while (iter.hasMoreElements())
								getLeaves((RepositoryNode) iter.nextElement(), leaves);
				}
		}

		private void setBusy(boolean enable)
		{
				// Repeated calls with the same value change neither the cursor nor the action
				// states.
				if (enable == busy)
						return;
				busy = enable;
				setCursor(enable ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
				configureActions();
		}

		/**
		 * Only a leaf selection sets selectedNode, and none is kept while the tree is off.
		 */
		private void selectionChanged()
		{
				// Internal state
				final TreePath path = getSelectionPath();
				if (path == null || rootDir == null)
						selectedNode = null;
				else {
						final RepositoryNode n = (RepositoryNode) path.getLastPathComponent();
						selectedNode = n.isLeaf() ? n : null;
				}
				// UI
				configureActions();
		}

		private void configureActions()
		{
				// Status, update and commit need an idle tree, a working directory and any
				// selection. Reload needs only idleness, open a selected leaf, and force a
				// selected leaf in conflict.
				final boolean enabled = !busy && rootDir != null && getSelectionCount() > 0;
				openAction.setEnabled(selectedNode != null);
				reloadAction.setEnabled(!busy);
				statusAction.setEnabled(enabled);
				updateAction.setEnabled(enabled);
				commitAction.setEnabled(enabled);
				forceAction.setEnabled(selectedNode != null && selectedNode.hasConflict());
		}

		/**
		 * A missing local file is updated without asking. When the server copy is newer (checkout,
		 * patch or merge needed), Yes updates first, No opens as is, and Cancel or closing aborts.
		 */
		private void openSelected()
		{
				if (selectedNode == null)
						return;
				boolean update = false;
				if (!selectedNode.exists())
						update = true;
				else {
						FileStatus fs = selectedNode.getStatus();
						if (FileStatus.NEEDS_CHECKOUT.equals(fs) || FileStatus.NEEDS_PATCH.equals(fs) || FileStatus.NEEDS_MERGE.equals(fs)) {
								switch (JOptionPane.showConfirmDialog(this,
										"The version of this file on server is newer than the local one.\n" +
										"It is recommended that you update the file before openning, as otherwise\n" +
										"any changes to the local version will cause a conflict.\n" +
										"Do you wish to update this file first?",
										"Warning", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
										case JOptionPane.YES_OPTION:
												update = true;
												break;
										case JOptionPane.NO_OPTION:
												update = false;
												break;
										default:
												return;
								}
						}
				}
				if (update) {
						// Captured now because selectedNode can change before the worker runs.
						final RepositoryNode node = selectedNode;
						// The update runs on the worker thread, and the open event is then posted
						// to the event thread, even after a failed update.
						cron.submit(new Runnable()
						{
								public void run()
								{
										try {
												update(Collections.singleton(node));
										} catch (Exception e) {
												showException(e);
										}
										// Trigger open event, on the event thread as before
										SwingUtilities.invokeLater(new Runnable()
										{
												public void run()
												{
														fireOpen();
												}
										});
								}
						});
						return;
				}
				// Trigger open event
				fireOpen();
		}

		private void fireOpen()
		{
				// Carries id 0 and the command "open", with this tree as the source.
				final ActionEvent e = new ActionEvent(RepositoryTree.this, 0, "open");
				for (ActionListener l : listenerList.getListeners(ActionListener.class))
						l.actionPerformed(e);
		}

		/* ************************************************************** */
		private class OpenAction
				extends RepositoryAction
		{

				OpenAction()
				{
						super("Open", KeyEvent.VK_O);
				}

				@Override
				public void actionPerformed(ActionEvent e)
				{
						openSelected();
				}
		}

		/* ************************************************************** */
		private class ReloadAction
				extends RepositoryAction
				implements Runnable
		{
				/**
				 * Created on first use and reused, so it reopens where the user last browsed.
				 */
				private JFileChooser fileChooser = null;

				ReloadAction()
				{
						super("Reload Tree", KeyEvent.VK_T);
						// Icons are optional; a missing resource leaves that icon unset.
						URL url = getClass().getResource("/toolbarButtonGraphics/development/ApplicationDeploy16.gif");
						if (url != null)
								putValue(Action.SMALL_ICON, new ImageIcon(url));
						url = getClass().getResource("/toolbarButtonGraphics/development/ApplicationDeploy24.gif");
						if (url != null)
								putValue(Action.LARGE_ICON_KEY, new ImageIcon(url));
				}

				@Override
				public void actionPerformed(ActionEvent e)
				{
						cron.submit(this);
				}

				/**
				 * With no working directory it asks first: Yes uses the default or the user's
				 * home, No opens the chooser, and Cancel sets nothing. Otherwise it reloads the
				 * model from its root. If a directory is set by then, a status pass runs on the
				 * root and the tree structure is refreshed.
				 */
				public void run()
				{
						// Is working directory set up?
						if (workDir == null) {
								// Pick the default working directory
								File file = getDefaultWorkingDir();
								if (file == null)
										file = new File(System.getProperty("user.home"));
								// Ask...
								int mode = JOptionPane.showConfirmDialog(RepositoryTree.this, "The CVS client needs a place to store local copies of files.\n" +
										"Do you wish to setup the default working directory at\n" +
										"\u201c" + file.getAbsolutePath() + "\u201d?", "No Working Directory", JOptionPane.YES_NO_CANCEL_OPTION);
								try {
										// JOptionPane.OK_OPTION equals YES_OPTION, so this matches
										// the Yes button.
										if (mode == JOptionPane.OK_OPTION)
												setWorkingDir(file);
										else if (mode == JOptionPane.NO_OPTION) {
												if (fileChooser == null) {
														fileChooser = new JFileChooser();
														fileChooser.setDialogTitle("Select Working Directory");
														fileChooser.setApproveButtonText("Select");
														fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
														fileChooser.setMultiSelectionEnabled(false);
												}
												if (fileChooser.showOpenDialog(RepositoryTree.this) == JFileChooser.APPROVE_OPTION)
														setWorkingDir(fileChooser.getSelectedFile());
										}
								} catch (Exception e) {
										showException(e);
								}
						} else {
								final RepositoryNode node = (RepositoryNode) treeModel.getRoot();
								if (node != null)
										((RepositoryTreeModel) treeModel).reload(node);
						}
						// Get status
						if (workDir != null) {
								final RepositoryNode node = (RepositoryNode) treeModel.getRoot();
								if (node != null) {
										// Goes through StatusAction so busy is set while the pass
										// runs and any error is shown.
										statusAction.status(Collections.singleton(node));
										((RepositoryTreeModel) treeModel).fireTreeStructureChanged();
								}
						}
				}
		}

		/* ************************************************************** */
		private class StatusAction
				extends RepositoryAction
				implements Runnable
		{

				StatusAction()
				{
						super("Refresh Status", KeyEvent.VK_R);
				}

				@Override
				public void actionPerformed(ActionEvent e)
				{
						cron.submit(this);
				}

				public void run()
				{
						// Passes selected directories as they are, since status is recursive.
						status(getSelectedNodes(false));
				}

				void status(Collection<RepositoryNode> nodes)
				{
						setBusy(true);
						try {
								RepositoryTree.this.status(nodes);
						} catch (Exception e) {
								showException(e);
						} finally {
								setBusy(false);
						}
				}
		}

		/* ************************************************************** */
		private class UpdateAction
				extends RepositoryAction
				implements Runnable
		{

				UpdateAction()
				{
						super("Update (Check Out)", KeyEvent.VK_U);
				}

				@Override
				public void actionPerformed(ActionEvent e)
				{
						cron.submit(this);
				}

				public void run()
				{
						// Passes selected directories as they are, since update is recursive.
						update(getSelectedNodes(false));
				}

				void update(Collection<RepositoryNode> nodes)
				{
						setBusy(true);
						try {
								RepositoryTree.this.update(nodes);
						} catch (Exception e) {
								showException(e);
						} finally {
								setBusy(false);
						}
				}
		}

		/* ************************************************************** */
		private class CommitAction
				extends RepositoryAction
				implements Runnable
		{

				CommitAction()
				{
						super("Commit (Check In)...", KeyEvent.VK_C);
				}

				@Override
				public void actionPerformed(ActionEvent e)
				{
						cron.submit(this);
				}

				public void run()
				{
						// Passes leaves, since the commit is non-recursive.
						commit(getSelectedNodes(true));
				}

				void commit(Collection<RepositoryNode> nodes)
				{
						setBusy(true);
						try {
								RepositoryTree.this.commit(nodes);
						} catch (Exception e) {
								showException(e);
						} finally {
								setBusy(false);
						}
				}
		}

		/* ************************************************************** */
		private class ForceAction
				extends RepositoryAction
				implements Runnable
		{

				ForceAction()
				{
						super("Force Commit...", KeyEvent.VK_F);
				}

				@Override
				public void actionPerformed(ActionEvent e)
				{
						cron.submit(this);
				}

				public void run()
				{
						// The selection may hold more than the conflicting leaf that enabled this
						// action; force keeps only leaves in conflict.
						force(getSelectedNodes(true));
				}

				void force(Collection<RepositoryNode> nodes)
				{
						setBusy(true);
						try {
								RepositoryTree.this.force(nodes);
						} catch (Exception e) {
								showException(e);
						} finally {
								setBusy(false);
						}
				}
		}
}
