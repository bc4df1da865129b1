/*
 * Opens a dialog that holds an EditUsersPanel for the given privilege list and user. Its title is
 * the servlet's title followed by the dialog's current title, it is centred on the given
 * component, and closing it disposes it.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Map;

public class EditPrivsDialog extends JControlsDialog0
{
	static final long serialVersionUID = 973086265690036840L;

	public EditPrivsDialog(Component comp, Servlet servlet, List<Map<String,Object>> privs, String user)
	{
		super(comp);

		setDefaultCloseOperation(JControlsDialog0.DISPOSE_ON_CLOSE);
		setTitle(servlet.getTitleString()+ " - " + getTitle());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new EditUsersPanel(servlet, privs, user));

		pack();
		setLocationRelativeTo(comp);
	}
}
