/*
 * Draws tree cells for repository nodes: each cell shows the node name, and leaf cells also get an
 * icon and text color chosen by their CVS status. Both choices are looked up in two maps built in
 * the constructor, where the null key stands for a file with no known status. Any value that is
 * not a node draws as a gray placeholder message with no icon.
 */
package gov.velvetro.controls.tools.cvsclient;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.netbeans.lib.cvsclient.file.FileStatus;

public class RepositoryTreeRenderer extends DefaultTreeCellRenderer
{
	/**
	 * Icons load when the renderer is built. Any image that cannot be found becomes a null icon
	 * instead of failing.
	 */
	private final Icon fileIcon = loadIcon("file.gif");
	private final Icon upToDateIcon = loadIcon("up-to-date.gif");
	private final Icon modifiedIcon = loadIcon("modified.gif");
	private final Icon needPatchIcon = loadIcon("need_patch.gif");
	private final Icon conflictIcon = loadIcon("conflict.gif");
	private final Icon addedIcon = loadIcon("added.gif");
	private final Icon removedIcon = loadIcon("removed.gif");
		
	private final Map<FileStatus, Icon> iconMap = new HashMap<FileStatus, Icon>();
	private final Map<FileStatus, Color> colorMap = new HashMap<FileStatus, Color>();
	
	public RepositoryTreeRenderer()
	{
		iconMap.put(null, fileIcon);
		iconMap.put(FileStatus.ADDED, addedIcon);
		iconMap.put(FileStatus.HAS_CONFLICTS, conflictIcon);
		iconMap.put(FileStatus.INVALID, conflictIcon);
		iconMap.put(FileStatus.MODIFIED, modifiedIcon);
		iconMap.put(FileStatus.NEEDS_CHECKOUT, needPatchIcon);
		iconMap.put(FileStatus.NEEDS_MERGE, conflictIcon);
		iconMap.put(FileStatus.NEEDS_PATCH, needPatchIcon);
		iconMap.put(FileStatus.REMOVED, removedIcon);
		iconMap.put(FileStatus.UNKNOWN, modifiedIcon);
		iconMap.put(FileStatus.UNRESOLVED_CONFLICT, conflictIcon);
		iconMap.put(FileStatus.UP_TO_DATE, upToDateIcon);
		
		colorMap.put(null, Color.BLACK);
		colorMap.put(FileStatus.ADDED, Color.RED);
		colorMap.put(FileStatus.HAS_CONFLICTS, Color.RED);
		colorMap.put(FileStatus.INVALID, Color.BLACK);
		colorMap.put(FileStatus.MODIFIED, Color.BLUE);
		colorMap.put(FileStatus.NEEDS_CHECKOUT, Color.GRAY);
		colorMap.put(FileStatus.NEEDS_MERGE, Color.RED);
		colorMap.put(FileStatus.NEEDS_PATCH, Color.BLACK);
		colorMap.put(FileStatus.REMOVED, Color.GRAY);
		colorMap.put(FileStatus.UNKNOWN, Color.RED);
		colorMap.put(FileStatus.UNRESOLVED_CONFLICT, Color.RED);
		colorMap.put(FileStatus.UP_TO_DATE, Color.BLACK);
	}
	
	public Component getTreeCellRendererComponent
		(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, 
			int row, boolean hasFocus)
	{	
		if (!(value instanceof RepositoryNode))
		{
			JLabel comp = (JLabel)super.getTreeCellRendererComponent
				(tree, "Working directory not configured", 
					selected, expanded, leaf, row, hasFocus);

			comp.setForeground(Color.GRAY);
			comp.setIcon(null);
			
			return comp;
		}
		
		RepositoryNode node = (RepositoryNode)value;
		JLabel comp = (JLabel)super.getTreeCellRendererComponent
			(tree, node.getName(), selected, expanded, leaf, row, hasFocus);
		
		// Directory cells keep the icon and color set by the superclass call; only leaves show
		// status.
		if (leaf)
		{	
			FileStatus status = node.getStatus();
			// A status that is not in the maps gives a null icon and a null color.
			comp.setIcon(iconMap.get(status));
			comp.setForeground(colorMap.get(status));
		}
		
		return comp;
	}
	
	private Icon loadIcon(String iconStr) 
	{
		// Class.getResource resolves this relative name against this class's package.
		String iconpath = "resources/" + iconStr;
		URL iconUrl = getClass().getResource(iconpath);
		return iconUrl != null ? new ImageIcon(iconUrl) : null;
	}
}
