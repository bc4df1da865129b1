/*
 * Holds cached database result sets for entries, comments, logs, categories, users, subjects and
 * search refinements, plus five modification timestamps, and records which timestamps have
 * changed. The bean listens to its own vetoable and property change supports. Each timestamp
 * setter first goes through vetoableChange, then stores the value, then reaches propertyChange,
 * which adds the property name to the Flags object. Result-set setters only assign and raise no
 * events, so only the five timestamp properties ever produce flags, and getFlags hands that object
 * to callers.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.db.CachedResultSet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.logging.Logger;

public class DBCacheBean implements PropertyChangeListener,
		VetoableChangeListener, Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger
			.getLogger(DBCacheBean.class.getName());

	/**
	 * Created once in the constructor and never replaced, so the instance returned by getFlags is
	 * the same one propertyChange updates.
	 */
	private Flags flags;
	private CachedResultSet entries;
	private CachedResultSet entriesLogs;
	private CachedResultSet entriesCategories;
	private CachedResultSet entriesUsers;
	private CachedResultSet entriesFiles;
	/**
	 * The five ModifiedDate fields are the only fields whose setters fire change events, and they
	 * start at epoch zero instead of null.
	 */
	private Timestamp entriesModifiedDate;
	private CachedResultSet comments;
	private CachedResultSet commentsFiles;
	private CachedResultSet commentsUsers;
	private Timestamp commentsModifiedDate;
	private CachedResultSet logs;
	private Timestamp logsModifiedDate;
	private CachedResultSet categories;
	private Timestamp categoriesModifiedDate;
	private CachedResultSet users;
	private Timestamp usersModifiedDate;
	private CachedResultSet subjects;

	private CachedResultSet refinementLogs;
	private CachedResultSet refinementCategories;
	private CachedResultSet refinementUsers;
	private CachedResultSet refinementAuthors;
	private CachedResultSet refinementSubjects;
	private CachedResultSet refinementImportance;

	/**
	 * The only listener added is this bean itself, in the constructor, and its vetoableChange
	 * never throws, so no timestamp update is vetoed.
	 */
	private java.beans.VetoableChangeSupport vcs = new java.beans.VetoableChangeSupport(
			this);
	/**
	 * PropertyChangeSupport fires only when the old and new values differ by equals or either one
	 * is null, so setting a timestamp to an equal value adds no flag.
	 */
	private java.beans.PropertyChangeSupport pcs = new java.beans.PropertyChangeSupport(
			this);

	public DBCacheBean() {
		this.flags = new Flags();
		// Starting at Timestamp(0) rather than null means a first real date, for example
		// Timestamp(1000), differs from the old value. The event then fires and propertyChange
		// records "entriesModifiedDate".
		this.entriesModifiedDate = new Timestamp(0);
		this.commentsModifiedDate = new Timestamp(0);
		this.logsModifiedDate = new Timestamp(0);
		this.categoriesModifiedDate = new Timestamp(0);
		this.usersModifiedDate = new Timestamp(0);
		// Registering itself here links the timestamp setters to propertyChange; without it the
		// dates would still update but no flag would ever be added.
		this.vcs.addVetoableChangeListener(this);
		this.pcs.addPropertyChangeListener(this);
	}

	public CachedResultSet getCategories() {
		return categories;
	}

	public Timestamp getCategoriesModifiedDate() {
		return categoriesModifiedDate;
	}

	public CachedResultSet getComments() {
		return comments;
	}

	public CachedResultSet getCommentsFiles() {
		return commentsFiles;
	}

	public Timestamp getCommentsModifiedDate() {
		return commentsModifiedDate;
	}

	public CachedResultSet getCommentsUsers() {
		return commentsUsers;
	}

	public CachedResultSet getEntries() {
		return entries;
	}

	public CachedResultSet getEntriesCategories() {
		return entriesCategories;
	}

	public CachedResultSet getEntriesFiles() {
		return entriesFiles;
	}

	public CachedResultSet getEntriesLogs() {
		return entriesLogs;
	}

	public Timestamp getEntriesModifiedDate() {
		return entriesModifiedDate;
	}

	public CachedResultSet getEntriesUsers() {
		return entriesUsers;
	}

	public Flags getFlags() {
		return flags;
	}

	public CachedResultSet getLogs() {
		return logs;
	}

	public Timestamp getLogsModifiedDate() {
		return logsModifiedDate;
	}

	public CachedResultSet getRefinementCategories() {
		return refinementCategories;
	}

	public CachedResultSet getRefinementImportance() {
		return refinementImportance;
	}

	public CachedResultSet getRefinementLogs() {
		return refinementLogs;
	}

	public CachedResultSet getRefinementUsers() {
		return refinementUsers;
	}

	public CachedResultSet getUsers() {
		return users;
	}

	public Timestamp getUsersModifiedDate() {
		return usersModifiedDate;
	}

	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		// PropertyChangeSupport still fires when both values are null, and this empty branch drops
		// that null-to-null case. Any other change, such as null to a timestamp, is flagged under
		// its property name.
		if (evt.getOldValue() == null && evt.getNewValue() == null) {
		} else {
			this.getFlags().addFlag(evt.getPropertyName());
		}
	}

	/**
	 * Plain assignment with no event, so replacing a cached result set on its own never adds a
	 * flag.
	 */
	public void setCategories(CachedResultSet categories) {
		this.categories = categories;
	}

	/**
	 * The veto check runs before the assignment, so a PropertyVetoException leaves the old date in
	 * place. The change event fires after the assignment, so listeners see the stored value. The
	 * other four timestamp setters follow the same order.
	 */
	public void setCategoriesModifiedDate(Timestamp newValue)
			throws java.beans.PropertyVetoException {
		java.sql.Timestamp oldValue = this.categoriesModifiedDate;
		vcs.fireVetoableChange("categoriesModifiedDate", oldValue, newValue);
		this.categoriesModifiedDate = newValue;
		pcs.firePropertyChange("categoriesModifiedDate", oldValue, newValue);
	}

	public void setComments(CachedResultSet commentsDBCache) {
		this.comments = commentsDBCache;
	}

	public void setCommentsFiles(CachedResultSet filesForCommentsDBCache) {
		this.commentsFiles = filesForCommentsDBCache;
	}

	public void setCommentsModifiedDate(Timestamp newValue)
			throws java.beans.PropertyVetoException {
		java.sql.Timestamp oldValue = this.commentsModifiedDate;
		vcs.fireVetoableChange("commentsModifiedDate", oldValue, newValue);
		this.commentsModifiedDate = newValue;
		pcs.firePropertyChange("commentsModifiedDate", oldValue, newValue);
	}

	public void setCommentsUsers(CachedResultSet usersForCommentsDBCache) {
		this.commentsUsers = usersForCommentsDBCache;
	}

	public void setEntries(CachedResultSet entriesDBCache) {
		this.entries = entriesDBCache;
	}

	public void setEntriesCategories(CachedResultSet entriesCategories) {
		this.entriesCategories = entriesCategories;
	}

	public void setEntriesFiles(CachedResultSet filesForEntriesDBCache) {
		this.entriesFiles = filesForEntriesDBCache;
	}

	public void setEntriesLogs(CachedResultSet logsForEntriesDBCache) {
		this.entriesLogs = logsForEntriesDBCache;
	}

	public void setEntriesModifiedDate(Timestamp newValue)
			throws java.beans.PropertyVetoException {
		java.sql.Timestamp oldValue = this.entriesModifiedDate;
		vcs.fireVetoableChange("entriesModifiedDate", oldValue, newValue);
		this.entriesModifiedDate = newValue;
		pcs.firePropertyChange("entriesModifiedDate", oldValue, newValue);
	}

	public void setEntriesUsers(CachedResultSet usersForEntriesDBCache) {
		this.entriesUsers = usersForEntriesDBCache;
	}

	public void setLogs(CachedResultSet logs) {
		this.logs = logs;
	}

	public void setLogsModifiedDate(Timestamp newValue)
			throws java.beans.PropertyVetoException {
		java.sql.Timestamp oldValue = this.logsModifiedDate;
		vcs.fireVetoableChange("logsModifiedDate", oldValue, newValue);
		this.logsModifiedDate = newValue;
		pcs.firePropertyChange("logsModifiedDate", oldValue, newValue);
	}

	public void setRefinementCategories(
			CachedResultSet entriesRefinementLogCategories) {
		this.refinementCategories = entriesRefinementLogCategories;
	}

	public void setRefinementImportance(CachedResultSet refinementImportance) {
		this.refinementImportance = refinementImportance;
	}

	public void setRefinementLogs(CachedResultSet entriesRefinementLogs) {
		this.refinementLogs = entriesRefinementLogs;
	}

	public void setRefinementUsers(CachedResultSet entriesRefinementUsers) {
		this.refinementUsers = entriesRefinementUsers;
	}

	public void setUsers(CachedResultSet users) {
		this.users = users;
	}

	public void setUsersModifiedDate(Timestamp newValue)
			throws java.beans.PropertyVetoException {
		java.sql.Timestamp oldValue = this.usersModifiedDate;
		vcs.fireVetoableChange("usersModifiedDate", oldValue, newValue);
		this.usersModifiedDate = newValue;
		pcs.firePropertyChange("usersModifiedDate", oldValue, newValue);
	}

	/**
	 * Empty body, so every proposed timestamp is accepted; only a PropertyVetoException thrown
	 * here would abort a setter before its field changes.
	 */
	public void vetoableChange(java.beans.PropertyChangeEvent evt)
			throws java.beans.PropertyVetoException {
	}

	/**
	 * Like the other refinement setters, this stores the reference without any notification or
	 * flag.
	 */
	public void setRefinementSubjects(CachedResultSet refinementSubjects) {
		this.refinementSubjects = refinementSubjects;
	}

	public CachedResultSet getRefinementSubjects() {
		return refinementSubjects;
	}

	public void setRefinementAuthors(CachedResultSet refinementAuthors) {
		this.refinementAuthors = refinementAuthors;
	}

	public CachedResultSet getRefinementAuthors() {
		return refinementAuthors;
	}

	/**
	 * Subjects has no ModifiedDate companion, so changes to it are never flagged.
	 */
	public void setSubjects(CachedResultSet subjects) {
		this.subjects = subjects;
	}

	public CachedResultSet getSubjects() {
		return subjects;
	}

}
