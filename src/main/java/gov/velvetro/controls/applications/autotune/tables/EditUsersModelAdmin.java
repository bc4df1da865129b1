/*
 * Accepts only records whose admin value is Boolean.TRUE, so that with EditUsersModelPeon each
 * record falls on exactly one side when the models are built.
 */
package gov.velvetro.controls.applications.autotune.tables;

import java.util.List;
import java.util.Map;

/**
 * The users who are autotune administrators, by user name.
 */
public class EditUsersModelAdmin extends EditPrivsModel {
	static final long serialVersionUID = 1L;

	public EditUsersModelAdmin(List<Map<String, Object>> fullList) {
		super(fullList, "userName", new String[] { "User", "Full Name" }, new String[] { "userName", "fullName" });
	}

	protected boolean accept(Map<String, Object> item) {
		// A missing or non-Boolean admin value counts as not admin.
		return Boolean.TRUE.equals(item.get("admin"));
	}
}
