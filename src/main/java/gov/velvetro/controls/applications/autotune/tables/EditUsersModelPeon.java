package gov.velvetro.controls.applications.autotune.tables;

import java.util.List;
import java.util.Map;

/**
 * The users without admin privilege (console users never seen by autotune included), by user name.
 */
public class EditUsersModelPeon extends EditPrivsModel {
	static final long serialVersionUID = 1L;

	public EditUsersModelPeon(List<Map<String, Object>> fullList) {
		super(fullList, "userName", new String[] { "User", "Full Name" }, new String[] { "userName", "fullName" });
	}

	protected boolean accept(Map<String, Object> item) {
		return !Boolean.TRUE.equals(item.get("admin"));
	}
}
