/*
 * Holds the state of an administrators page: the name of the current view, a URL and several HTML
 * fragments, each set and read through plain accessors. The bean registers itself as both the
 * vetoable and the property listener of its own change-support objects. setView, the only setter
 * that fires events, is therefore first checked by vetoableChange, which throws for any view
 * outside the three constants. After the value is stored, propertyChange records the property name
 * through Flags.addFlag.
 */
package gov.velvetro.controls.webapps.Elog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;
import java.util.logging.Logger;

public class AdministratorsBean implements PropertyChangeListener, VetoableChangeListener, Serializable
{
	private static final long			serialVersionUID			= 1L;
	private static final Logger			logger						= Logger.getLogger(AdministratorsBean.class.getName());
	public static final String		VIEW_USERS					= "Users";
	public static final String		VIEW_LOGS					= "Logs";
	public static final String		VIEW_CATEGORIES				= "Categories";
	
	// View property
	private String						view;
	// URL property
	private String						url;
	// HTML properties
	private String						usersTableHTML;
	private String						logsTableHTML;
	private String						categoriesTableHTML;
	private String						tagsTableHTML;
	private String						addAdminLevelHTML;
	private String						addLogsHTML;
	private String						addUsersHTML;
	private String						addCategoriesHTML;
	private String						viewHTML;
	private String						actionHTML;
	// Change support properties
	private Flags						flags;
	/**
	 * Both support objects use this bean as the event source. Neither is marked transient, so they
	 * are serialized with the bean.
	 */
	private VetoableChangeSupport		vcs							= new VetoableChangeSupport(this);
	private PropertyChangeSupport		pcs							= new PropertyChangeSupport(this);

	public AdministratorsBean()
	{
		this.flags = new Flags();
		this.view = VIEW_USERS;
		this.url = "administrators";
		// Without these two registrations, setView would neither validate the new value nor record
		// a flag.
		this.vcs.addVetoableChangeListener(this);
		this.pcs.addPropertyChangeListener(this);
	}

	public String getActionHTML()
	{
		return this.actionHTML;
	}

	public String getAddAdminLevelHTML()
	{
		return this.addAdminLevelHTML;
	}

	public String getAddLogsHTML()
	{
		return this.addLogsHTML;
	}

	public String getAddCategoriesHTML()
	{
		return this.addCategoriesHTML;
	}

	public String getAddUsersHTML()
	{
		return this.addUsersHTML;
	}

	public String getCategoriesTableHTML()
	{
		return this.categoriesTableHTML;
	}

	public Flags getFlags()
	{
		return this.flags;
	}

	public String getLogsTableHTML()
	{
		return this.logsTableHTML;
	}

	public String getTagsTableHTML()
	{
		return this.tagsTableHTML;
	}

	public String getURL()
	{
		return this.url;
	}

	public String getUsersTableHTML()
	{
		return this.usersTableHTML;
	}

	public String getView()
	{
		return this.view;
	}

	public String getViewHTML()
	{
		return this.viewHTML;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Records the name of the changed property; in this bean the only one fired is "view".
		getFlags().addFlag(event.getPropertyName());
	}

	public void setActionHTML(String actionHTML)
	{
		this.actionHTML = actionHTML;
	}

	public void setAddAdminLevelHTML(String addAdminLevelHTML)
	{
		this.addAdminLevelHTML = addAdminLevelHTML;
	}

	public void setAddLogsHTML(String addLogsHTML)
	{
		this.addLogsHTML = addLogsHTML;
	}

	/**
	 * The argument is stored in the add-categories field; there is no separate add-tags field.
	 */
	public void setAddCategoriesHTML(String addTagsHTML)
	{
		this.addCategoriesHTML = addTagsHTML;
	}

	public void setAddUsersHTML(String addUsersHTML)
	{
		this.addUsersHTML = addUsersHTML;
	}

	public void setCategoriesTableHTML(String categoriesTableHTML)
	{
		this.categoriesTableHTML = categoriesTableHTML;
	}

	public void setLogsTableHTML(String logsTableHTML)
	{
		this.logsTableHTML = logsTableHTML;
	}

	public void setTagsTableHTML(String tagsTableHTML)
	{
		this.tagsTableHTML = tagsTableHTML;
	}

	public void setURL(String url)
	{
		this.url = url;
	}

	public void setUsersTableHTML(String usersTableHTML)
	{
		this.usersTableHTML = usersTableHTML;
	}

	public void setView(String view) throws PropertyVetoException
	{
		String oldView = this.view;
		// The veto check runs before assignment, so a PropertyVetoException leaves the current
		// view unchanged. Like the later property event, it is skipped when the old and new values
		// are equal and non-null, so repeating the same view adds no new flag.
		this.vcs.fireVetoableChange("view", oldView, view);
		this.view = view;
		this.pcs.firePropertyChange("view", oldView, view);
	}

	public void setViewHTML(String viewHTML)
	{
		this.viewHTML = viewHTML;
	}

	@Override
	public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException
	{
		// The name is compared ignoring case, and any other property passes without a check.
		if(event.getPropertyName().equalsIgnoreCase("view"))
		{
			// A null new value throws NullPointerException at the comparison below, which
			// propagates out of setView before the view is assigned.
			String view = (String)event.getNewValue();
			// The comparison ignores case, so "logs" is accepted and stored as given, while a
			// value such as "Admin" is rejected.
			if(view.equalsIgnoreCase(VIEW_USERS) || view.equalsIgnoreCase(VIEW_LOGS) || view.equalsIgnoreCase(VIEW_CATEGORIES))
			{
				// The property is vetoed if the view property doesn't have a valid value.
			}
			else
				throw new PropertyVetoException("The view value passed is not valid.", event);
		}
	}
}
