/*
 * Holds the criteria for an entry search and the HTML fragments that go with them. The criteria
 * include a date range, ID and name lists, an importance filter, text patterns, paging, sorting
 * and a date span with an index. The bean registers itself as the listener on its own vetoable and
 * property change supports. Each criteria setter first fires a vetoable change, which
 * vetoableChange checks against the allowed ranges. It then fires a property change, which
 * propertyChange passes on by property name to the Flags object. The HTML setters and getters are
 * plain field access and fire no events.
 */
package gov.velvetro.controls.webapps.Elog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The bean is both the source and the only registered listener of its events. A vetoed value
 * throws PropertyVetoException out of the setter before the field changes. An accepted change is
 * reported to the shared Flags instance.
 */
public class EntriesBean implements
PropertyChangeListener,
VetoableChangeListener,
Serializable{

	private static final long serialVersionUID = 1L;

	/*************************************************
	 * The java beans
	 **************************************************/
	private VetoableChangeSupport vcs = new VetoableChangeSupport( this );
	/**
	 * Per the PropertyChangeSupport contract, no event fires when the old and new values are equal
	 * and non-null. A null-to-null change does fire, which is why propertyChange guards against
	 * it.
	 */
	private PropertyChangeSupport pcs = new PropertyChangeSupport( this );

	/**********************************************
	 * The data members
	 ***************************************************/
	private Flags flags;
	/**
	 * Null means no start bound. setStartDate ignores moves of one second or less, so the stored
	 * value can lag the caller's value by up to 1000 ms.
	 */
	private Timestamp startDate;
	private Timestamp endDate;
	/**
	 * The ID and name arrays start empty, never null. Once a setter changes one, the array holds a
	 * fresh sorted copy, not the caller's array.
	 */
	private Integer[] entryIDs;
	private String[] logNames;
	private Integer[] logIDs;
	private String[] categoryNames;
	private Integer[] categoryIDs;
	private String[] userNames;
	private Integer[] userIDs;
	private String[] subjects;
	/**
	 * Stays null until setIsImportant is called, so callers must handle three states: null, true
	 * and false.
	 */
	private Boolean isImportant;
	private String regex;
	private String lexeme;
	/**
	 * The veto rule in vetoableChange keeps this within LIMIT_MIN..LIMIT_MAX once set through
	 * setLimit.
	 */
	private Integer limit;
	/**
	 * Vetoed below OFFSET_MIN, so values set through setOffset are never negative.
	 */
	private Integer offset;
	private Integer offsetEntryID;
	private String sortingField;
	private String sortingDirection;
	private String dateSpan;
	/**
	 * Either DATE_INDEX_CURRENT or at least DATE_INDEX_MIN when set through setDateIndex.
	 */
	private Long dateIndex;
	private Boolean loadImages;

	/**
	 * The HTML strings below are set and read with no validation and no change events, so writing
	 * them never touches Flags.
	 */
	private String limitHTML;
	private String offsetHTML;
	private String sortingHTML;
	private String dateSpanHTML;
	private String dateIndexHTML;
	private String refinementHTML;
	private String entriesHTML;
	private String addLogsHTML;
	private String addCategoriesHTML;
	private String addTagsHTML;
	private String addUsersHTML;
	private String addSubjectHTML; 
	private String searchLogsHTML;
	private String searchCategoriesHTML;
	private String searchTagsHTML;
	private String searchUsersHTML;
	private String searchSubjectsHTML;
	private String searchEntriesHTML;
	private String isImportantHTML;

	/*******************************************************
	 * The session constants
	 *******************************************************/

	final static Integer LIMIT_MIN = 1;
	/**
	 * Inclusive bounds: vetoableChange rejects a limit of 0 or 251, while 1 and 250 pass.
	 */
	final static Integer LIMIT_MAX = 250;
	final static Integer LIMIT = 100;
	final static Integer OFFSET_MIN = 0;
	/**
	 * The default offset is the minimum, so a new bean starts at the first page.
	 */
	final static Integer OFFSET = OFFSET_MIN;
	/**
	 * Sorting-field and direction values are compared case-insensitively in vetoableChange, so
	 * "modified date" or "asc" also pass and are stored as given.
	 */
	final static String SORTING_FIELD_CREATION_DATE = "Creation Date";
	final static String SORTING_FIELD_MODIFIED_DATE = "Modified Date";
	final static String SORTING_FIELD = SORTING_FIELD_CREATION_DATE;
	final static String SORTING_DIRECTION_DESC = "DESC";
	final static String SORTING_DIRECTION_ASC = "ASC";
	final static String SORTING_DIRECTION = SORTING_DIRECTION_DESC;
	/**
	 * Zero is exempt from the DATE_INDEX_MIN lower bound, so it is always an allowed dateIndex.
	 */
	final static long DATE_INDEX_CURRENT = 0;
	final static long DATE_INDEX_MIN = 1325376000;
	final static long DATE_INDEX = DATE_INDEX_CURRENT;
	/**
	 * The five date-span values are the only ones vetoableChange accepts, compared without regard
	 * to case.
	 */
	final static String DATE_SPAN_NONE = "None";
	final static String DATE_SPAN_HOUR = "Hour";
	final static String DATE_SPAN_DAY = "Day";
	final static String DATE_SPAN_WEEK = "Week";
	final static String DATE_SPAN_SHIFT = "Shift";
	final static String DATE_SPAN = DATE_SPAN_NONE;

	/**
	 * Fields are assigned directly here, so these defaults skip both validation and flag
	 * recording. lexeme, offsetEntryID and the HTML fields stay null.
	 */
	public EntriesBean(){
		this.flags = new Flags();
		this.entryIDs = new Integer[0];
		this.logNames = new String[0];
		this.logIDs = new Integer[0];
		this.categoryNames = new String[0];
		this.categoryIDs = new Integer[0];
		this.userNames = new String[0];
		this.userIDs = new Integer[0];
		this.subjects = new String[0];
		this.isImportant = null;
		this.limit = LIMIT;
		this.offset = OFFSET;
		this.dateSpan = DATE_SPAN_NONE;
		this.dateIndex = DATE_INDEX_CURRENT;
		this.regex = null;
		this.loadImages = true;
		this.sortingField = SORTING_FIELD_CREATION_DATE;
		this.sortingDirection = SORTING_DIRECTION_DESC;
		this.startDate = null;
		this.endDate = null;
		// The bean registers itself last. From here on, every setter call is validated by
		// vetoableChange and recorded by propertyChange.
		this.vcs.addVetoableChangeListener(this);
		this.pcs.addPropertyChangeListener(this);
	}

	/************************************************************
	 * The Setters and Getters
	 ************************************************************/
	
	public String getAddCategoriesHTML(){
		return this.addCategoriesHTML;
	}
	
	public String getAddLogsHTML(){
		return this.addLogsHTML;
	}
	
	public String getAddTagsHTML(){
		return this.addTagsHTML;
	}
	
	public String getAddUsersHTML(){
		return this.addUsersHTML;
	}
	
	/**
	 * @return the categoryIDs
	 */
	public Integer[] getCategoryIDs(){
		return categoryIDs;
	}

	/**
	 * @return the categoryNames
	 */
	public String[] getCategoryNames(){
		return categoryNames;
	}

	public Long getDateIndex(){
		return this.dateIndex;
	}

	public String getDateIndexHTML(){
		return this.dateIndexHTML;
	}

	public String getDateSpan() {
		return this.dateSpan;
	}

	public String getDateSpanHTML() {
		return this.dateSpanHTML;
	}

	/**
	 * @return the endDate
	 */
	public Timestamp getEndDate(){
		return endDate;
	}

	/**
	 * @return the entriesHTML
	 */
	public String getEntriesHTML(){
		return this.entriesHTML;
	}

	/**
	 * @return the entryIDs
	 */
	public Integer[] getEntryIDs(){
		return entryIDs;
	}

	/**
	 * @return the flags
	 */
	public Flags getFlags(){
		return flags;
	}

	/**
	 * @return the isImportantHTML
	 */
	public String getIsImportantHTML(){
		return this.isImportantHTML;
	}
	
	public String getLexeme(){
		return this.lexeme;
	}
	
	public Integer getLimit(){
		return this.limit;
	}

	public String getLimitHTML(){
		return this.limitHTML;
	}
	
	/**
	 * @return the logIDs
	 */
	public Integer[] getLogIDs(){
		return logIDs;
	}

	/**
	 * @return the logNames
	 */
	public String[] getLogNames(){
		return logNames;
	}

	public Integer getOffset() {
		return this.offset;
	}

	public Integer getOffsetEntryID() {
		return this.offsetEntryID;
	}

	public String getOffsetHTML(){
		return this.offsetHTML;
	}

	public String getRefinementHTML() {
		return this.refinementHTML;
	}
	
	public String getRegex(){
		return this.regex;
	}

	public String getSearchCategoriesHTML(){
		return this.searchCategoriesHTML;
	}
	
	public String getSearchLogsHTML(){
		return this.searchLogsHTML;
	}
	
	public String getSearchSubjectsHTML(){
		return this.searchSubjectsHTML;
	}
	
	public String getSearchTagsHTML(){
		return this.searchTagsHTML;
	}

	public String getSearchUsersHTML(){
		return this.searchUsersHTML;
	}
	
	public String getSortingDirection(){
		return this.sortingDirection;
	}

	public String getSortingHTML(){
		return this.sortingHTML;
	}

	/**
	 * @return the startDate
	 */
	public Timestamp getStartDate(){
		return startDate;
	}

	/**
	 * @return the subjects
	 */
	public String[] getSubjects(){
		return subjects;
	}

	/**
	 * @return the userIDs
	 */
	public Integer[] getUserIDs(){
		return userIDs;
	}

	/**
	 * @return the userNames
	 */
	public String[] getUserNames(){
		return userNames;
	}
	
	/**
	 * @return the isImportant
	 */
	public Boolean isImportant(){
		return isImportant;
	}
	
	public Boolean loadImages(){
		return this.loadImages;
	}
	
	@Override
	public void propertyChange( PropertyChangeEvent event ){
		// Drops null-to-null events, which PropertyChangeSupport would otherwise deliver, so
		// assigning null to an already-null property adds no flag.
		if( event.getOldValue() == null && event.getNewValue() == null ){
			return;
		}
		Flags flags = this.getFlags();
		// Only the property name is recorded; the old and new values are not kept.
		flags.addFlag( event.getPropertyName() );
	}
	
	public void setAddCategoriesHTML( String addCategoriesHTML ){
		this.addCategoriesHTML = addCategoriesHTML;
	}
	
	public void setAddLogsHTML( String addLogsHTML ){
		this.addLogsHTML = addLogsHTML;
	}
	
	public void setAddTagsHTML( String addTagsHTML ){
		this.addTagsHTML = addTagsHTML;
	}
	
	public void setAddUsersHTML( String addUsersHTML ){
		this.addUsersHTML = addUsersHTML;
	}
	
	/**
	 * @param categoryIDs The category IDs to restrict the search with sorted in
	 * ascending order.
	 */
	public void setCategoryIDs( Integer[] categoryIDs ) throws PropertyVetoException{
		// The veto fires before any work, so a rejected value leaves the field and Flags
		// untouched. No rule in vetoableChange covers "categoryIDs", so the veto always passes. A
		// null array throws NullPointerException at Arrays.asList after that.
		Integer[] oldCategoryIDs = this.categoryIDs;
		this.vcs.fireVetoableChange( "categoryIDs", oldCategoryIDs, categoryIDs );
		ArrayList<Integer> categoryIDsList = new ArrayList<Integer>( Arrays.asList( categoryIDs ) );
		ArrayList<Integer> oldCategoryIDsList = new ArrayList<Integer>( Arrays
				.asList( oldCategoryIDs ) );
		// Mutual containsAll compares the lists as sets, ignoring order and repeats. With old
		// [3,1] and new [1,3,3], nothing fires and the old array is kept. With new [1,4], the
		// event fires and [1,4] is stored.
		if( !categoryIDsList.containsAll( oldCategoryIDsList ) || !oldCategoryIDsList.containsAll( categoryIDsList ) ){
			// The event carries the caller's unsorted array; sorting happens afterwards and only
			// affects the stored copy.
			this.pcs.firePropertyChange( "categoryIDs", oldCategoryIDs, categoryIDs );
			// Collections.sort uses natural Integer order and throws NullPointerException if the
			// array contains a null element.
			Collections.sort( categoryIDsList );
			categoryIDs = categoryIDsList.toArray( new Integer[categoryIDsList.size()] );
			this.categoryIDs = categoryIDs;
		}
	}

	/**
	 * @param categories The category names to restrict the search with sorted by
	 * ascending order.
	 */
	public void setCategoryNames( String[] categories ) throws PropertyVetoException{
		// Works like setCategoryIDs. The names are sorted in natural String order, which puts
		// uppercase before lowercase: ["beta","Alpha"] is stored as ["Alpha","beta"].
		String[] oldCategories = this.categoryNames;
		this.vcs.fireVetoableChange( "categoryNames", oldCategories, categories );
		ArrayList<String> categoriesList = new ArrayList<String>( Arrays.asList( categories ) );
		ArrayList<String> oldCategoriesList = new ArrayList<String>( Arrays.asList( oldCategories ) );
		if( !categoriesList.containsAll( oldCategoriesList ) || !oldCategoriesList.containsAll( categoriesList ) ){
			this.pcs.firePropertyChange( "categoryNames", oldCategories, categories );
			Collections.sort( categoriesList );
			categories = categoriesList.toArray( new String[categoriesList.size()] );
			this.categoryNames = categories;
		}
	}

	public void setDateIndex( Long dateIndex ) throws PropertyVetoException{
		// Veto, then assign, then notify. propertyChange therefore runs after the field already
		// holds the new value.
		Long oldDateIndex = this.dateIndex;
		// vetoableChange rejects values below DATE_INDEX_MIN except DATE_INDEX_CURRENT. For
		// example, 5 is vetoed, while 0 and DATE_INDEX_MIN are accepted.
		this.vcs.fireVetoableChange( "dateIndex", oldDateIndex, dateIndex );
		this.dateIndex = dateIndex;
		this.pcs.firePropertyChange( "dateIndex", oldDateIndex, dateIndex );
	}

	public void setDateIndexHTML( String dateIndexHTML ){
		this.dateIndexHTML = dateIndexHTML;
	}

	public void setDateSpan( String dateSpan ) throws PropertyVetoException{
		String oldDateSpan = this.dateSpan;
		// Only the five DATE_SPAN_* values pass the veto, in any letter case. The field keeps the
		// caller's spelling, for example "day".
		this.vcs.fireVetoableChange( "dateSpan", oldDateSpan, dateSpan );
		this.dateSpan = dateSpan;
		this.pcs.firePropertyChange( "dateSpan", oldDateSpan, dateSpan );
	}

	public void setDateSpanHTML( String dateSpanHTML ){
		this.dateSpanHTML = dateSpanHTML;
	}

	/**
	 * @param endDate The endDate to set; changes of one second or less are ignored.
	 */
	public void setEndDate( Timestamp endDate ) throws PropertyVetoException{
		// The veto fires even when the change turns out to be too small to apply.
		Timestamp oldEndDate = this.endDate;
		this.vcs.fireVetoableChange( "endDate", oldEndDate, endDate );
		// Applies the change only if the nullness differs or the times are more than 1000 ms
		// apart. For example, old 10:00:00.000 and new 10:00:00.900 differ by 900 ms, so nothing
		// is stored and no flag is added. A new value of 10:00:01.001 is stored.
		if( ( endDate != null && oldEndDate != null && Math.abs( endDate.getTime()
				- oldEndDate.getTime() ) > 1000 )
		|| ( endDate != null && oldEndDate == null ) || ( endDate == null && oldEndDate != null ) ){
			this.endDate = endDate;
			this.pcs.firePropertyChange( "endDate", oldEndDate, endDate );
		}
	}

	/**
	 * @param entriesHTML The entriesHTML to be assigned.
	 */
	public void setEntriesHTML( String entriesHTML ){
		this.entriesHTML = entriesHTML;
	}

	/**
	 * @param entryIDs The entry IDs to restrict the search with sorted in
	 * ascending order.
	 */
	public void setEntryIDs( Integer[] entryIDs ) throws PropertyVetoException{
		// Same set comparison and sorting as setCategoryIDs, with no veto rule for this name.
		// Passing the same elements in another order neither fires an event nor reorders the
		// field.
		Integer[] oldEntryIDs = this.entryIDs;
		this.vcs.fireVetoableChange( "entryIDs", oldEntryIDs, entryIDs );
		ArrayList<Integer> entryIDsList = new ArrayList<Integer>( Arrays.asList( entryIDs ) );
		ArrayList<Integer> oldEntryIDsList = new ArrayList<Integer>( Arrays.asList( oldEntryIDs ) );
		if( !entryIDsList.containsAll( oldEntryIDsList ) || !oldEntryIDsList.containsAll( entryIDsList ) ){
			this.pcs.firePropertyChange( "entryIDs", oldEntryIDs, entryIDs );
			Collections.sort( entryIDsList );
			entryIDs = entryIDsList.toArray( new Integer[entryIDsList.size()] );
			this.entryIDs = entryIDs;
		}
	}

	/**
	 * @param isImportant The isImportant to be assigned.
	 */
	public void setIsImportant( Boolean isImportant ) throws PropertyVetoException{
		// No veto rule covers this name. PropertyChangeSupport suppresses the event when the old
		// and new Booleans are equal and non-null.
		Boolean oldIsImportant = this.isImportant;
		this.vcs.fireVetoableChange( "isImportant", oldIsImportant, isImportant );
		this.isImportant = isImportant;
		this.pcs.firePropertyChange( "isImportant", oldIsImportant, isImportant );
	}

	/**
	 * @param isImportantHTML the isImportantHTML to be assigned.
	 */
	public void setIsImportantHTML( String isImportantHTML ){
		this.isImportantHTML = isImportantHTML;
	}
	
	public void setLexeme( String lexeme ) throws PropertyVetoException{
		String oldLexeme = this.lexeme;
		this.vcs.fireVetoableChange( "lexeme", oldLexeme, lexeme );
		// The event fires before the assignment, so a listener that read getLexeme during the
		// event would still see the old value. propertyChange only uses the name, so the flag is
		// recorded either way.
		this.pcs.firePropertyChange( "lexeme", oldLexeme, lexeme );
		this.lexeme = lexeme;
	}

	public void setLimit( Integer limit ) throws PropertyVetoException{
		Integer oldLimit = this.limit;
		// Values outside 1..250 are vetoed, for example 300 throws and the limit stays as it was.
		this.vcs.fireVetoableChange( "limit", oldLimit, limit );
		this.limit = limit;
		this.pcs.firePropertyChange( "limit", oldLimit, limit );
	}

	public void setLimitHTML( String limitHTML ){
		this.limitHTML = limitHTML;
	}

	public void setLoadImages( Boolean loadImages ) throws PropertyVetoException{
		Boolean oldLoadImages = this.loadImages;
		// No veto rule applies; any Boolean, including null, is accepted.
		this.vcs.fireVetoableChange( "loadImages", oldLoadImages, loadImages );
		this.loadImages = loadImages;
		this.pcs.firePropertyChange( "loadImages", oldLoadImages, loadImages );
	}

	/**
	 * @param logIDs The log IDs to restrict the search with sorted in ascending
	 * order.
	 */
	public void setLogIDs( Integer[] logIDs ) throws PropertyVetoException{
		// Follows the same veto, set comparison, notify and sort sequence as setCategoryIDs.
		Integer[] oldLogIDs = this.logIDs;
		this.vcs.fireVetoableChange( "logIDs", oldLogIDs, logIDs );
		ArrayList<Integer> logIDsList = new ArrayList<Integer>( Arrays.asList( logIDs ) );
		ArrayList<Integer> oldLogIDsList = new ArrayList<Integer>( Arrays.asList( oldLogIDs ) );
		if( !logIDsList.containsAll( oldLogIDsList ) || !oldLogIDsList.containsAll( logIDsList ) ){
			this.pcs.firePropertyChange( "logIDs", oldLogIDs, logIDs );
			Collections.sort( logIDsList );
			logIDs = logIDsList.toArray( new Integer[logIDsList.size()] );
			this.logIDs = logIDs;
		}
	}

	/**
	 * @param logs The log names to restrict the search with sorted in
	 * alphabetical ascending order.
	 */
	public void setLogNames( String[] logs ) throws PropertyVetoException{
		// As in setCategoryNames, log names are compared as sets and stored in case-sensitive
		// natural String order.
		String[] oldLogs = this.logNames;
		this.vcs.fireVetoableChange( "logNames", oldLogs, logs );
		ArrayList<String> logsList = new ArrayList<String>( Arrays.asList( logs ) );
		ArrayList<String> oldLogsList = new ArrayList<String>( Arrays.asList( oldLogs ) );
		if( !logsList.containsAll( oldLogsList ) || !oldLogsList.containsAll( logsList ) ){
			this.pcs.firePropertyChange( "logNames", oldLogs, logs );
			Collections.sort( logsList );
			logs = logsList.toArray( new String[logsList.size()] );
			this.logNames = logs;
		}
	}

	public void setOffset( Integer offset ) throws PropertyVetoException{
		Integer oldOffset = this.offset;
		// Negative offsets are vetoed; 0 and above are stored.
		this.vcs.fireVetoableChange( "offset", oldOffset, offset );
		this.offset = offset;
		this.pcs.firePropertyChange( "offset", oldOffset, offset );
	}

	public void setOffsetEntryID( Integer offsetEntryID ) throws PropertyVetoException{
		Integer oldOffsetEntryID = this.offsetEntryID;
		// No veto rule covers offsetEntryID, so any value, including null, is stored and reported.
		this.vcs.fireVetoableChange( "offsetEntryID", oldOffsetEntryID, offsetEntryID );
		this.offsetEntryID = offsetEntryID;
		this.pcs.firePropertyChange( "offsetEntryID", oldOffsetEntryID, offsetEntryID );
	}

	public void setOffsetHTML( String offsetHTML ){
		this.offsetHTML = offsetHTML;
	}

	public void setRefinementHTML( String refinementHTML ) {
		this.refinementHTML = refinementHTML;
	}

	public void setRegex( String regex ) throws PropertyVetoException{
		String oldRegex = this.regex;
		this.vcs.fireVetoableChange( "regex", oldRegex, regex );
		// As in setLexeme, notification precedes assignment, and no veto rule applies to the
		// pattern string.
		this.pcs.firePropertyChange( "regex", oldRegex, regex );
		this.regex = regex;
	}

	public void setSearchCategoriesHTML( String searchCategoriesHTML ){
		this.searchCategoriesHTML = searchCategoriesHTML;
	}

	public void setSearchLogsHTML( String searchLogsHTML ){
		this.searchLogsHTML = searchLogsHTML;
	}

	public void setSearchSubjectsHTML( String searchSubjectsHTML ){
		this.searchSubjectsHTML = searchSubjectsHTML;
	}

	public void setSearchTagsHTML( String searchTagsHTML ){
		this.searchTagsHTML = searchTagsHTML;
	}

	public void setSearchUsersHTML( String searchUsersHTML ){
		this.searchUsersHTML = searchUsersHTML;
	}

	public void setSortingDirection( String sortingDirection ) throws PropertyVetoException{
		String oldSortingDirection = this.sortingDirection;
		// Only "DESC" or "ASC", in any letter case, pass. The event fires before the field is
		// updated.
		this.vcs.fireVetoableChange( "sortingDirection", oldSortingDirection, sortingDirection );
		this.pcs.firePropertyChange( "sortingDirection", oldSortingDirection, sortingDirection );
		this.sortingDirection = sortingDirection;
	}

	public void setSortingHTML( String sortingHTML ){
		this.sortingHTML = sortingHTML;
	}

	/**
	 * @param startDate The startDate to set; changes of one second or less are ignored.
	 */
	public void setStartDate( Timestamp startDate ) throws PropertyVetoException{
		Timestamp oldStartDate = this.startDate;
		this.vcs.fireVetoableChange( "startDate", oldStartDate, startDate );
		// Same one-second threshold as setEndDate. A change of exactly 1000 ms is ignored, because
		// the test is strictly greater than 1000.
		if( ( startDate != null && oldStartDate != null && Math.abs( startDate.getTime()
				- oldStartDate.getTime() ) > 1000 )
		|| ( startDate != null && oldStartDate == null ) || ( startDate == null && oldStartDate != null ) ){
			this.startDate = startDate;
			this.pcs.firePropertyChange( "startDate", oldStartDate, startDate );
		}
	}

	/**
	 * @param subjects The subjects to be assigned.
	 */
	public void setSubjects( String[] subjects ) throws PropertyVetoException{
		// Subjects are compared as sets and sorted in natural String order before being stored. A
		// new list that only reorders the old one changes nothing.
		String[] oldSubjects = this.subjects;
		this.vcs.fireVetoableChange( "subjects", oldSubjects, subjects );
		ArrayList<String> subjectsList = new ArrayList<String>( Arrays.asList( subjects ) );
		ArrayList<String> oldSubjectsList = new ArrayList<String>( Arrays.asList( oldSubjects ) );
		if( !subjectsList.containsAll( oldSubjectsList ) || !oldSubjectsList.containsAll( subjectsList ) ){
			this.pcs.firePropertyChange( "subjects", oldSubjects, subjects );
			Collections.sort( subjectsList );
			subjects = subjectsList.toArray( new String[subjectsList.size()] );
			this.subjects = subjects;
		}
	}

	/**
	 * @param userIDs The user IDs to restrict the search with sorted in ascending
	 * order.
	 */
	public void setUserIDs( Integer[] userIDs ) throws PropertyVetoException{
		// Uses the same set comparison and ascending Integer sort as setCategoryIDs.
		Integer[] oldUserIDs = this.userIDs;
		this.vcs.fireVetoableChange( "userIDs", oldUserIDs, userIDs );
		ArrayList<Integer> userIDsList = new ArrayList<Integer>( Arrays.asList( userIDs ) );
		ArrayList<Integer> oldUserIDsList = new ArrayList<Integer>( Arrays.asList( oldUserIDs ) );
		if( !userIDsList.containsAll( oldUserIDsList ) || !oldUserIDsList.containsAll( userIDsList ) ){
			this.pcs.firePropertyChange( "userIDs", oldUserIDs, userIDs );
			Collections.sort( userIDsList );
			userIDs = userIDsList.toArray( new Integer[userIDsList.size()] );
			this.userIDs = userIDs;
		}
	}

	/**
	 * @param userNames The user names to restrict the search with sorted in
	 * alphabetical ascending order.
	 */
	public void setUserNames( String[] userNames ) throws PropertyVetoException{
		// User names are compared as sets and stored in case-sensitive natural String order.
		String[] oldUserNames = this.userNames;
		this.vcs.fireVetoableChange( "userNames", oldUserNames, userNames );
		ArrayList<String> userNamesList = new ArrayList<String>( Arrays.asList( userNames ) );
		ArrayList<String> oldUserNamesList = new ArrayList<String>( Arrays.asList( oldUserNames ) );
		if( !userNamesList.containsAll( oldUserNamesList ) || !oldUserNamesList.containsAll( userNamesList ) ){
			this.pcs.firePropertyChange( "userNames", oldUserNames, userNames );
			Collections.sort( userNamesList );
			userNames = userNamesList.toArray( new String[userNamesList.size()] );
			this.userNames = userNames;
		}
	}
	
	@Override
	public void vetoableChange( PropertyChangeEvent event ) throws PropertyVetoException{
		// Property names are matched without regard to case. Names not listed here, such as the ID
		// and name arrays, the dates, lexeme and regex, pass without checks.
		if( event.getPropertyName().equalsIgnoreCase( "limit" ) ){
			Integer limit = (Integer) event.getNewValue();
			// Inclusive range: 1 and 250 pass, while 0 and 251 are vetoed.
			if( limit < LIMIT_MIN || limit > LIMIT_MAX ){
				throw new PropertyVetoException( "The limit value passed is not allowed.", event );
			}
		} else if( event.getPropertyName().equalsIgnoreCase( "offset" ) ){
			Integer offset = (Integer) event.getNewValue();
			if( offset < OFFSET_MIN ){
				throw new PropertyVetoException( "The offset value passed is not allowed.", event );
			}
		} else if( event.getPropertyName().equalsIgnoreCase( "sortingDirection" ) ){
			String sortingDirection = (String) event.getNewValue();
			// Accepts only the two direction constants, ignoring case.
			if( !sortingDirection.equalsIgnoreCase( SORTING_DIRECTION_DESC )
					&& !sortingDirection.equalsIgnoreCase( SORTING_DIRECTION_ASC ) ){
				throw new PropertyVetoException( "The sorting direction value passed is not allowed.",
						event );
			}
		} else if( event.getPropertyName().equalsIgnoreCase( "sortingField" ) ){
			String sortingField = (String) event.getNewValue();
			// Accepts only the two sorting-field constants, ignoring case.
			if( !sortingField.equalsIgnoreCase(SORTING_FIELD_CREATION_DATE) 
					&& !sortingField.equalsIgnoreCase(SORTING_FIELD_MODIFIED_DATE)){
				throw new PropertyVetoException( "The sorting field value passed is not allowed.",
						event );
			}
		} else if( event.getPropertyName().equalsIgnoreCase( "dateSpan" ) ){
			String dateSpan = (String) event.getNewValue();
			if( !dateSpan.equalsIgnoreCase( DATE_SPAN_NONE )
					&& !dateSpan.equalsIgnoreCase( DATE_SPAN_HOUR )
					&& !dateSpan.equalsIgnoreCase( DATE_SPAN_DAY )
					&& !dateSpan.equalsIgnoreCase( DATE_SPAN_WEEK )
					&& !dateSpan.equalsIgnoreCase( DATE_SPAN_SHIFT ) ){
				throw new PropertyVetoException( "The dateSpan value passed is not allowed.", event );
			}
		} else if( event.getPropertyName().equalsIgnoreCase( "dateIndex" ) ){
			Long dateIndex = (Long) event.getNewValue();
			// Rejects only values that are both below the minimum and not the current-index
			// marker, so 0 is exempt from the bound.
			if( dateIndex < DATE_INDEX_MIN && dateIndex != DATE_INDEX_CURRENT ){
				throw new PropertyVetoException( "The dateIndex value passed is not allowed.", event );
			}
		}
	}

	public String getSearchEntriesHTML() {
		return searchEntriesHTML;
	}

	/**
	 * Plain field write with no veto or flag, like the other HTML setters.
	 */
	public void setSearchEntriesHTML(String searchEntriesHTML) {
		this.searchEntriesHTML = searchEntriesHTML;
	}

	public String getAddSubjectHTML() {
		return addSubjectHTML;
	}

	/**
	 * Plain field write, not validated and not reported to Flags.
	 */
	public void setAddSubjectHTML(String addSubjectHTML) {
		this.addSubjectHTML = addSubjectHTML;
	}

	public String getSortingField(){
		return sortingField;
	}

	public void setSortingField(String sortingField) throws PropertyVetoException{
		
		String oldSortingField = this.sortingField;
		// The veto accepts only the creation-date or modified-date constants, in any case. The
		// event fires before the assignment, as in setSortingDirection.
		this.vcs.fireVetoableChange( "sortingField", oldSortingField, sortingField );
		this.pcs.firePropertyChange( "sortingField", oldSortingField, sortingField );
		this.sortingField = sortingField;
	}

}
