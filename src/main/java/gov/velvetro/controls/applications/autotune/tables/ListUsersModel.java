package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The users of UserList, one row per user and location: all of them, or only those logged in to
 * autotune (the entries with a login time). Rows are kept and sorted as in the privilege editor;
 * a user is known by user name.
 */
public class ListUsersModel extends EditPrivsModel {
	static final long serialVersionUID = 1L;

	private static final int LOGIN_TIME_COLUMN = 3;

	private final boolean showAll;

	public ListUsersModel(List<Map<String, Object>> users, boolean showAll) {
		super(showAll ? users : loggedIn(users), "userName",
			new String[] { "User", "Full Name", "Location", "Login Time", "Phone", "Admin" },
			new String[] { "userName", "fullName", "location", "loginTime", "phoneExt", "admin" });
		this.showAll = showAll;
	}

	/**
	 * Shows a new user list, keeping the sort order.
	 */
	public void initialize(List<Map<String, Object>> users) {
		setItems(showAll ? users : loggedIn(users));
	}

	private static List<Map<String, Object>> loggedIn(List<Map<String, Object>> users) {
		final List<Map<String, Object>> rv = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : users)
			if (user.get("loginTime") != null)
				rv.add(user);
		return rv;
	}

	protected boolean accept(Map<String, Object> item) {
		return true;
	}

	@Override
	public Object getValueAt(int row, int column) {
		final Object value = super.getValueAt(row, column);
		// Login times come as serialized Dates.
		return (column == LOGIN_TIME_COLUMN && value instanceof byte[]) ? Util.deserialize((byte[]) value) : value;
	}

	/**
	 * The user name in the row; -1 (no selection) gives null.
	 */
	public String rowToUser(int row) {
		return rowToItem(new int[] { row })[0];
	}

	public int userToRow(String user) {
		return itemToRow(user);
	}
}
