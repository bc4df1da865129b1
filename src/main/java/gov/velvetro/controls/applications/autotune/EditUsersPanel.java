/*
 * Specializes the two-table privilege editor for users. Its models are EditUsersModelAdmin and
 * EditUsersModelPeon, and moves go to the servlet's makeAdminUsers and makePeonUsers.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.tables.EditPrivsModel;
import gov.velvetro.controls.applications.autotune.tables.EditUsersModelAdmin;
import gov.velvetro.controls.applications.autotune.tables.EditUsersModelPeon;

import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

public class EditUsersPanel extends EditPrivsPanel
{
	static final long serialVersionUID = -8596442475004554512L;

	/**
	 * Kept here because the superclass holds its own copy privately.
	 */
	private final Servlet servlet;

	public EditUsersPanel(Servlet servlet, List<Map<String,Object>> fullList, String user)
	{
		super(servlet, fullList, "Users");
		this.servlet = servlet;

		// Preselects the given user in whichever table lists it and scrolls to it. A selection in
		// the peon table also clears any admin selection through the inherited listener.
		int row = ((EditPrivsModel)adminList.getModel()).itemToRow(user);
		if (row >= 0)
		{
			adminList.setRowSelectionInterval(row, row);
			adminList.scrollRectToVisible(adminList.getCellRect(row, 0, true));
		}

		row = ((EditPrivsModel)peonList.getModel()).itemToRow(user);
		if (row >= 0)
		{
			peonList.setRowSelectionInterval(row, row);
			peonList.scrollRectToVisible(peonList.getCellRect(row, 0, true));
		}
	}

	protected void doRightButton(String[] items)
	{
		// Compares trimmed names with the autotune.user property, ignoring case, so " ops "
		// matches "OPS". Any answer but Yes cancels the whole revoke, not just the current user's
		// entry.
		String curUser = System.getProperty("autotune.user").trim();
		for (String user : items)
		{
			if (curUser.equalsIgnoreCase(user.trim()))
			{
				int ans = JOptionPane.showConfirmDialog(this, "You are about to revoke admin privilege for yourself.\nThis is irreversible.\nContinue?","Danger",
					JOptionPane.YES_NO_OPTION);
				if (ans != JOptionPane.YES_OPTION) return;
			}
		}
		super.doRightButton(items);
	}

	protected TableModel getTableModel(List<Map<String,Object>> fullList, boolean admin)
	{
		return admin ? new EditUsersModelAdmin(fullList) : new EditUsersModelPeon(fullList);
	}

	protected void makeAdmins(String[] items) throws Exception
	{
		servlet.makeAdminUsers(items);
	}

	protected void makePeons(String[] items) throws Exception
	{
		servlet.makePeonUsers(items);
	}
}
