/*
 * Receives events from the CVS client library and copies the file states they report into the
 * repository tree. Message text is scanned for two things. Merge-conflict notices set a flag. "New
 * directory ... ignored" lines record that directory and mark it with status "U". File-info events
 * carry either a status letter, converted by the node's string mapping, or a ready FileStatus. The
 * update-mode flag picks which letter mapping applies and starts as true.
 */
package gov.velvetro.controls.tools.cvsclient;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.TreeModelListener;

import org.netbeans.lib.cvsclient.command.DefaultFileInfoContainer;
import org.netbeans.lib.cvsclient.command.FileInfoContainer;
import org.netbeans.lib.cvsclient.command.status.StatusInformation;
import org.netbeans.lib.cvsclient.event.BinaryMessageEvent;
import org.netbeans.lib.cvsclient.event.CVSListener;
import org.netbeans.lib.cvsclient.event.FileAddedEvent;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;
import org.netbeans.lib.cvsclient.event.FileRemovedEvent;
import org.netbeans.lib.cvsclient.event.FileToRemoveEvent;
import org.netbeans.lib.cvsclient.event.FileUpdatedEvent;
import org.netbeans.lib.cvsclient.event.MessageEvent;
import org.netbeans.lib.cvsclient.event.ModuleExpansionEvent;
import org.netbeans.lib.cvsclient.event.TerminationEvent;
import org.netbeans.lib.cvsclient.file.FileStatus;

public class StatusListener implements CVSListener
{
	private static final Logger log = 
		Logger.getLogger(StatusListener.class.getName());
	
	private static final Pattern NEW_DIR_PATTERN = Pattern.compile("New directory `(.+)' -- ignored");
	private static final Pattern CONFLICT_PATTERN = Pattern.compile("conflicts during merge");
	
	private final RepositoryNode root;
	/**
	 * Fixed when the listener is created; all status changes notify these listeners.
	 */
	private final TreeModelListener[] listeners;
	
	private final Collection<File> newDirs = new HashSet<File>();
	
	private boolean updateMode = true;
	private boolean conflict;
	
	StatusListener(RepositoryTreeModel model)
	{
		this.root = model.getRoot();
		this.listeners = model.getListeners();
	}
	
	public File[] getNewDirectories()
	{
		File[] a = new File[newDirs.size()];
		newDirs.toArray(a);
		return a;
	}
	
	public boolean isConflictDetected()
	{
		return conflict;
	}
	
	/**
	 * Clears only the recorded new directories; the conflict flag keeps its value.
	 */
	public void reset()
	{
		newDirs.clear();
	}
	
	public void setUpdateMode(boolean mode)
	{
		updateMode = mode;
	}
	
	public boolean isUpdateMode()
	{
		return updateMode;
	}
	
	public void messageSent(MessageEvent event) 
	{
		if (root == null)
			return;
		
		String message = event.getMessage();
		
		if (message == null)
			return;
		
		// Once set, the conflict flag stays true for the rest of this listener's life.
		if (CONFLICT_PATTERN.matcher(message).find())
		{
			conflict = true;
			return;
		}
		
		Matcher matcher = NEW_DIR_PATTERN.matcher(message);
		
		if (matcher.find())
		{
			String path = matcher.group(1);
			newDirs.add(new File(root.getFile(), path));
			// The trailing slash makes any node created for this path a directory, and "U" takes
			// the non-update branch of the mapping when update mode is off.
			root.setStatus(path + "/", "U", updateMode, listeners);
			return;
		}	
	}
	
	public void fileInfoGenerated(FileInfoEvent event)
	{
		if (root == null)
			return;

		FileInfoContainer info = event.getInfoContainer();
		File path = info.getFile();
		
		if (path == null)
			return;
		
		// Default info carries a status letter that goes through the node's string mapping, which
		// depends on update mode. Status information carries a FileStatus that is stored as it is.
		if (info instanceof DefaultFileInfoContainer)
		{
			String status = ((DefaultFileInfoContainer)info).getType();
			root.setStatus(path, status, updateMode, listeners);
		}
		else if (info instanceof StatusInformation)
		{
			FileStatus status = ((StatusInformation)info).getStatus();
			root.setStatus(path, status, listeners);
		}
	}
	public void messageSent(BinaryMessageEvent event) { }
	public void fileAdded(FileAddedEvent event) { }
	public void fileToRemove(FileToRemoveEvent event) { }
	public void fileRemoved(FileRemovedEvent event) { }
	public void fileUpdated(FileUpdatedEvent event) { }
	public void commandTerminated(TerminationEvent event) { }
	public void moduleExpanded(ModuleExpansionEvent event) { }
}
