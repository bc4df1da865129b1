/*
 * Collects the criteria of an elog search into one JAXB-bindable, serializable object: date
 * window, id, log, category, people, subject and file sets, tri-state flags, text-search options,
 * paging and sorting. Each criterion family has one TreeSet per logic mode, either EXACT, AND, OR
 * and NOR or only OR and NOR. The add, remove, has, get and set methods pick the set by switching
 * on the logic string, and any other value throws IllegalArgumentException. Getters return fresh
 * arrays, or null for an empty set, and isFiltered and the copy constructor rely on that null.
 * Static helpers turn a date span plus a date index into start and end timestamps, step the index,
 * and compute paging offsets.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.XML.ElogXMLTimestampAdapter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With FIELD access JAXB reads and writes the instance fields directly, so the setters'
 * null-to-default substitution is skipped when unmarshalling. An element missing from the XML
 * leaves the field at its initializer value. Static constants are not bound.
 */
@XmlRootElement(name="request") 
@XmlAccessorType(XmlAccessType.FIELD)
public class ElogRequest implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Bounds and default for the page size. Nothing in this class compares a value against the
	 * minimum or maximum. setEntryLimit only swaps null for 100, and the constructors store
	 * whatever they receive.
	 */
	public static final Integer ENTRY_LIMIT_MIN =		1;
	public static final Integer ENTRY_LIMIT_MAX =		250;
	public static final Integer ENTRY_LIMIT_DEFAULT =	100;
	
	/**
	 * The offset counts entries, not pages. createOffset uses the minimum as its floor, returning
	 * the default whenever the computed value is below it, so a computed offset of -50 becomes 0.
	 */
	public static final Integer ENTRY_OFFSET_MIN = 		0;
	public static final Integer ENTRY_OFFSET_DEFAULT = 	ElogRequest.ENTRY_OFFSET_MIN;
	
	/**
	 * Sort field names double as labels. SORTING_FIELDS pairs each name with a description, and
	 * setSortingField falls back to the creation date when given null. The stored string is not
	 * checked against this list.
	 */
	public static final String SORTING_FIELD_CREATION_DATE = 	"Creation Date";
	public static final String SORTING_FIELD_MODIFIED_DATE = 	"Modified Date";
	public static final String SORTING_FIELD_SAVE_COUNT =		"Save Count";
	public static final String SORTING_FIELD_ENTRY_ID = 		"Entry Id";
	public static final String SORTING_FIELD_IS_MEMO =			"Is Memo";
	public static final String SORTING_FIELD_DEFAULT =			SORTING_FIELD_CREATION_DATE;
	public static final String[][] SORTING_FIELDS = {
			{SORTING_FIELD_CREATION_DATE, 						"Sort by entry creation date"},
			{SORTING_FIELD_MODIFIED_DATE, 						"Sort by entry/comment modification date"},
			{SORTING_FIELD_SAVE_COUNT, 							"Sort by entry save count"},
			{SORTING_FIELD_ENTRY_ID, 							"Sort by entry id"},
			{SORTING_FIELD_IS_MEMO, 							"Sort by is memo"}
		};
	
	/**
	 * Direction strings are stored as given. setSortingDirection replaces only null, with
	 * descending order, so any other text passes through unchanged.
	 */
	public static final String SORTING_DIRECTION_DESC = 		"DESC";
	public static final String SORTING_DIRECTION_ASC = 			"ASC";
	public static final String SORTING_DIRECTION_DEFAULT = 		SORTING_DIRECTION_DESC;
	public static final String[][] SORTING_DIRECTIONS = {
			{SORTING_DIRECTION_DESC, 	"Sort in descending order"},
			{SORTING_DIRECTION_ASC, 	"Sort in ascending order"}
	};
	
	/**
	 * A date index of 0 stands for "now". The create* helpers compare against this value and
	 * otherwise load the index into the calendar as epoch milliseconds. createDateIndex returns it
	 * when a step lands on the present.
	 */
	public static final Long DATE_INDEX_CURRENT = 		0L;
	public static final Long DATE_INDEX_MIN = 			1325376000L;
	public static final Long DATE_INDEX_DEFAULT = 		DATE_INDEX_CURRENT;
	
	/**
	 * Each span name selects a branch in createStartDate, createEndDate and createDateIndex by
	 * case-insensitive comparison. Names marked "(cal)" snap to calendar boundaries, and the plain
	 * names are rolling windows ending at the index. "None" matches no branch, so the helpers
	 * leave the index time unchanged and createDateIndex returns 0.
	 */
	public static final String DATE_SPAN_NONE = 		"None";
	public static final String DATE_SPAN_SHIFT =		"Shift";
	public static final String DATE_SPAN_HOUR_OF_DAY = 	"Hour (cal)";
	public static final String DATE_SPAN_HOUR =			"Hour";
	public static final String DATE_SPAN_CALENDAR_DAY = "Day (cal)";
	public static final String DATE_SPAN_DAY =			"Day";
	public static final String DATE_SPAN_CALENDAR_WEEK ="Week (cal)"; 
	public static final String DATE_SPAN_WEEK =			"Week";
	public static final String DATE_SPAN_CALENDAR_MONTH = "Month (cal)";
	public static final String DATE_SPAN_MONTH =		"Month";
	public static final String DATE_SPAN_DEFAULT =		DATE_SPAN_NONE;
	/**
	 * Pairs each span name with a description. The helpers compare against the single constants
	 * and never read this table.
	 */
	public static final String[][] DATE_SPANS = {
			{DATE_SPAN_NONE, 					"No date span selected"},
			{DATE_SPAN_SHIFT, 					"Operations department shift schedule"},
			{DATE_SPAN_HOUR_OF_DAY, 			"Hour of the day"},
			{DATE_SPAN_HOUR, 					"Last sixty minutes"},
			{DATE_SPAN_CALENDAR_DAY, 			"Calendar day"},
			{DATE_SPAN_DAY, 					"Last twenty four hours"},
			{DATE_SPAN_CALENDAR_WEEK, 			"Calendar week"}, 
			{DATE_SPAN_WEEK, 					"Last seven days"},
			{DATE_SPAN_CALENDAR_MONTH, 			"Calendar month"}, 
			{DATE_SPAN_MONTH, 					"Last month"}
	};
	
	/**
	 * Defaults for search scope and matching. Their setters substitute these for null, so these
	 * five flags stay non-null after any setter call, unlike the tri-state filters.
	 */
	public static final Boolean DO_SEARCH_ENTRIES_DEFAULT = 			true;
	public static final Boolean DO_SEARCH_COMMENTS_DEFAULT = 			true;
	public static final Boolean DO_SEARCH_FILES_DEFAULT = 				true;
	public static final Boolean IS_SEARCH_REGEX_DEFAULT = 				false;
	public static final Boolean IS_SEARCH_CASE_SENSITIVE_DEFAULT = 		false;
	
	/**
	 * The logic mode names the set a criterion goes into. The switches compare these strings
	 * exactly, so lowercase "or" is rejected with IllegalArgumentException, and a null logic
	 * throws NullPointerException from the string switch.
	 */
	public static final String LOGIC_EXACT =							"EXACT";
	public static final String LOGIC_AND =								"AND";
	public static final String LOGIC_OR =								"OR";
	public static final String LOGIC_NOR = 								"NOR";
	public static final String LOGIC_DEFAULT = 							LOGIC_OR;
	/**
	 * Only isFiltered walks this array. It checks the OR/NOR-only families just on the OR and NOR
	 * passes.
	 */
	public static final String[] LOGICS = 								{LOGIC_EXACT, LOGIC_AND, LOGIC_OR, LOGIC_NOR};
		
	/**
	 * The adapter converts between Timestamp and its XML text. Either bound may be null, and
	 * isFiltered counts a bound as a filter only while the date span is "None".
	 */
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp startDate;
	@XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
	private Timestamp endDate;
	
	/**
	 * Entry ids, comment ids, files and subjects have only OR and NOR sets, so their methods
	 * accept just those two modes. Every set is created at declaration, which lets the
	 * constructor's set* calls clear and refill without a null check.
	 */
	private TreeSet<Integer> orEntryIds = new TreeSet<Integer>();
	private TreeSet<Integer> norEntryIds = new TreeSet<Integer>();
	
	private TreeSet<Integer> orCommentIds = new TreeSet<Integer>();
	private TreeSet<Integer> norCommentIds = new TreeSet<Integer>();
	
	/**
	 * A TreeSet without a comparator orders by the element's natural ordering, so ElogFile,
	 * ElogLog, ElogCategory and ElogUser must be Comparable. compareTo, not equals, decides
	 * duplicates and membership. Adding a null element throws NullPointerException.
	 */
	private TreeSet<ElogFile> orFiles = new TreeSet<ElogFile>();
	private TreeSet<ElogFile> norFiles = new TreeSet<ElogFile>();
	
	private TreeSet<ElogLog> exactLogs = new TreeSet<ElogLog>();
	private TreeSet<ElogLog> andLogs = new TreeSet<ElogLog>();
	private TreeSet<ElogLog> orLogs = new TreeSet<ElogLog>();
	private TreeSet<ElogLog> norLogs = new TreeSet<ElogLog>();
	
	private TreeSet<ElogCategory> exactCategories = new TreeSet<ElogCategory>();
	private TreeSet<ElogCategory> andCategories = new TreeSet<ElogCategory>();
	private TreeSet<ElogCategory> orCategories = new TreeSet<ElogCategory>();
	private TreeSet<ElogCategory> norCategories = new TreeSet<ElogCategory>();
	
	private TreeSet<ElogUser> exactAuthors = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> andAuthors = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> orAuthors = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> norAuthors = new TreeSet<ElogUser>();
	
	private TreeSet<ElogUser> exactCoAuthors = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> andCoAuthors = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> orCoAuthors = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> norCoAuthors = new TreeSet<ElogUser>();
	
	private TreeSet<ElogUser> exactParticipants = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> andParticipants = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> orParticipants = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> norParticipants = new TreeSet<ElogUser>();
	
	private TreeSet<ElogUser> exactUsers = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> andUsers = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> orUsers = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> norUsers = new TreeSet<ElogUser>();
	
	private TreeSet<ElogUser> exactSavers = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> andSavers = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> orSavers = new TreeSet<ElogUser>();
	private TreeSet<ElogUser> norSavers = new TreeSet<ElogUser>();
	
	private TreeSet<String> orSubjects = new TreeSet<String>();
	private TreeSet<String> norSubjects = new TreeSet<String>();
	
	/**
	 * Tri-state filters: null means no filter on that property. Any non-null value, TRUE or FALSE,
	 * makes isFiltered report true.
	 */
	private Boolean isImportant;
	private Boolean isImported;
	private Boolean isSaved;
	
	/**
	 * A non-null search string counts as a filter in isFiltered even when it is empty.
	 */
	private String searchString;
	
	/**
	 * Paging state: up to entryLimit entries starting at entryOffset. offsetEntryId has no default
	 * and is only stored and returned here.
	 */
	private Integer entryLimit = 		ENTRY_LIMIT_DEFAULT;
	private Integer entryOffset = 		ENTRY_OFFSET_DEFAULT;
	private Integer offsetEntryId;
	
	private String sortingField = 		SORTING_FIELD_DEFAULT;
	private String sortingDirection = 	SORTING_DIRECTION_DEFAULT;
	
	/**
	 * Span and index together feed the static date helpers. The defaults, "None" with index 0,
	 * describe no window at the current time.
	 */
	private String dateSpan = 		DATE_SPAN_DEFAULT;
	private Long dateIndex = 		DATE_INDEX_DEFAULT;
	
	/**
	 * Same tri-state rule as the flags above: null leaves the property unfiltered.
	 */
	private Boolean isMemo;
	private Boolean isHidden;
	
	private Boolean doSearchEntries =			DO_SEARCH_ENTRIES_DEFAULT;
	private Boolean doSearchComments =			DO_SEARCH_COMMENTS_DEFAULT;
	private Boolean doSearchFiles =				DO_SEARCH_FILES_DEFAULT;
	private Boolean isSearchRegex =				IS_SEARCH_REGEX_DEFAULT;
	private Boolean isSearchCaseSensitive =		IS_SEARCH_CASE_SENSITIVE_DEFAULT;

	/**
	 * The no-argument constructor is what JAXB needs to instantiate the class, and it also serves
	 * step-by-step building. Sets start empty, tri-state flags, dates and offsetEntryId start
	 * null, and paging, sorting, span and search options take their defaults.
	 */
	public ElogRequest()
	{
		
	}
	
	/**
	 * The copy constructor routes through the full constructor. Each getter returns a new array,
	 * or null when empty, and the setters copy it into this object's own sets. Later add or remove
	 * calls on either request therefore leave the other untouched. The elements themselves and
	 * both Timestamp objects are shared references.
	 */
	public ElogRequest(final ElogRequest request)
	{
		this(
				request.getStartDate(),
				request.getEndDate(),
				request.getEntryIds(LOGIC_OR),
				request.getEntryIds(LOGIC_NOR),
				request.getCommentIds(LOGIC_OR),
				request.getCommentIds(LOGIC_NOR),
				request.getLogs(LOGIC_EXACT),
				request.getLogs(LOGIC_AND),
				request.getLogs(LOGIC_OR),
				request.getLogs(LOGIC_NOR),
				request.getCategories(LOGIC_EXACT),
				request.getCategories(LOGIC_AND),
				request.getCategories(LOGIC_OR),
				request.getCategories(LOGIC_NOR),
				request.getAuthors(LOGIC_EXACT),
				request.getAuthors(LOGIC_AND),
				request.getAuthors(LOGIC_OR),
				request.getAuthors(LOGIC_NOR),
				request.getCoAuthors(LOGIC_EXACT),
				request.getCoAuthors(LOGIC_AND),
				request.getCoAuthors(LOGIC_OR),
				request.getCoAuthors(LOGIC_NOR),
				request.getParticipants(LOGIC_EXACT),
				request.getParticipants(LOGIC_AND),
				request.getParticipants(LOGIC_OR),
				request.getParticipants(LOGIC_NOR),
				request.getUsers(LOGIC_EXACT),
				request.getUsers(LOGIC_AND),
				request.getUsers(LOGIC_OR),
				request.getUsers(LOGIC_NOR),
				request.getSavers(LOGIC_EXACT),
				request.getSavers(LOGIC_AND),
				request.getSavers(LOGIC_OR),
				request.getSavers(LOGIC_NOR),
				request.getSubjects(LOGIC_OR),
				request.getSubjects(LOGIC_NOR),
				request.getFiles(LOGIC_OR),
				request.getFiles(LOGIC_NOR),
				request.isImportant(),
				request.getSearchString(),
				request.doSearchEntries(),
				request.doSearchComments(), 
				request.doSearchFiles(),
				request.isSearchRegex(),
				request.isSearchCaseSensitive(),
				request.getEntryLimit(),
				request.getEntryOffset(),
				request.getOffsetEntryId(),
				request.getSortingField(),
				request.getSortingDirection(), 
				request.getDateSpan(),
				request.getDateIndex(),
				request.isMemo(),
				request.isHidden(),
				request.isImported()
		);
		// isSaved is not a parameter of the full constructor, so it is copied here. Without this
		// line a copy would carry a null isSaved, and isFiltered could answer differently for
		// original and copy.
		this.isSaved = request.isSaved();
	}
	
	/**
	 * Arrays reach the sets through the set* methods, where a null or empty array leaves the set
	 * empty. Scalars are assigned directly, bypassing the setters' null-to-default substitution,
	 * so a null entryLimit, sortingField, dateSpan or search flag is stored as null. isSaved is
	 * left null.
	 */
	public ElogRequest(
			final Timestamp startDate, 
			final Timestamp endDate,
			final Integer[] orEntryIds, 
			final Integer[] norEntryIds, 
			final Integer[] orCommentIds, 
			final Integer[] norCommentIds,
			final ElogLog[] exactLogs,
			final ElogLog[] andLogs,
			final ElogLog[] orLogs,
			final ElogLog[] norLogs,
			final ElogCategory[] exactCategories,
			final ElogCategory[] andCategories,
			final ElogCategory[] orCategories,
			final ElogCategory[] norCategories,
			final ElogUser[] exactAuthors,
			final ElogUser[] andAuthors,
			final ElogUser[] orAuthors,
			final ElogUser[] norAuthors,
			final ElogUser[] exactCoAuthors, 
			final ElogUser[] andCoAuthors, 
			final ElogUser[] orCoAuthors, 
			final ElogUser[] norCoAuthors,
			final ElogUser[] exactParticipants,
			final ElogUser[] andParticipants,
			final ElogUser[] orParticipants,
			final ElogUser[] norParticipants,
			final ElogUser[] exactUsers,
			final ElogUser[] andUsers,
			final ElogUser[] orUsers,
			final ElogUser[] norUsers,
			final ElogUser[] exactSavers,
			final ElogUser[] andSavers,
			final ElogUser[] orSavers,
			final ElogUser[] norSavers,
			final String[] orSubjects,
			final String[] norSubjects,
			final ElogFile[] orFiles,
			final ElogFile[] norFiles,
			final Boolean isImportant,
			final String searchString,
			final Boolean doSearchEntries,
			final Boolean doSearchComments,
			final Boolean doSearchFiles,
			final Boolean isSearchRegex,
			final Boolean isSearchCaseSensitive,
			final Integer entryLimit,
			final Integer entryOffset,
			final Integer offsetEntryId,
			final String sortingField,
			final String sortingDirection,
			final String dateSpan,
			final Long dateIndex,
			final Boolean isMemo,
			final Boolean isHidden,
			final Boolean isImported
			)
	{
		// Field initializers have already created every TreeSet when the constructor body runs, so
		// each clear-and-fill works here. The calls touch disjoint sets, so their order does not
		// change the result.
		this.setEntryIds(orEntryIds, LOGIC_OR);
		this.setEntryIds(norEntryIds, LOGIC_NOR);
		this.setCommentIds(orCommentIds, LOGIC_OR);
		this.setCommentIds(norCommentIds, LOGIC_NOR);
		this.setFiles(orFiles, LOGIC_OR);
		this.setFiles(norFiles, LOGIC_NOR);
		this.setLogs(exactLogs, LOGIC_EXACT);
		this.setLogs(andLogs, LOGIC_AND);
		this.setLogs(orLogs, LOGIC_OR);
		this.setLogs(norLogs, LOGIC_NOR);
		this.setCategories(exactCategories, LOGIC_EXACT);
		this.setCategories(andCategories, LOGIC_AND);
		this.setCategories(orCategories, LOGIC_OR);
		this.setCategories(norCategories, LOGIC_NOR);
		this.setAuthors(exactAuthors, LOGIC_EXACT);
		this.setAuthors(andAuthors, LOGIC_AND);
		this.setAuthors(orAuthors, LOGIC_OR);
		this.setAuthors(norAuthors, LOGIC_NOR);
		this.setUsers(exactUsers, LOGIC_EXACT);
		this.setUsers(andUsers, LOGIC_AND);
		this.setUsers(orUsers, LOGIC_OR);
		this.setUsers(norUsers, LOGIC_NOR);
		this.setCoAuthors(exactCoAuthors, LOGIC_EXACT);
		this.setCoAuthors(andCoAuthors, LOGIC_AND);
		this.setCoAuthors(orCoAuthors, LOGIC_OR);
		this.setCoAuthors(norCoAuthors, LOGIC_NOR);
		this.setParticipants(exactParticipants, LOGIC_EXACT);
		this.setParticipants(andParticipants, LOGIC_AND);
		this.setParticipants(orParticipants, LOGIC_OR);
		this.setParticipants(norParticipants, LOGIC_NOR);
		this.setSavers(exactSavers, LOGIC_EXACT);
		this.setSavers(andSavers, LOGIC_AND);
		this.setSavers(orSavers, LOGIC_OR);
		this.setSavers(norSavers, LOGIC_NOR);
		this.setSubjects(orSubjects, LOGIC_OR);
		this.setSubjects(norSubjects, LOGIC_NOR);
		
		// Timestamps are stored by reference, so mutating the passed object later changes this
		// request's window too.
		this.startDate = startDate;
		this.endDate = endDate;
		this.isImportant = isImportant;
		this.searchString = searchString;
		this.doSearchEntries = doSearchEntries;
		this.doSearchComments = doSearchComments;
		this.doSearchFiles = doSearchFiles;
		this.isSearchRegex = isSearchRegex;
		this.isSearchCaseSensitive = isSearchCaseSensitive;
		this.entryLimit = entryLimit;
		this.entryOffset = entryOffset;
		this.offsetEntryId = offsetEntryId;
		this.sortingField = sortingField;
		this.sortingDirection = sortingDirection;
		this.dateSpan = dateSpan;
		this.dateIndex = dateIndex;
		this.isMemo = isMemo;
		this.isHidden = isHidden;
		this.isImported = isImported;
	}
	
	/**
	 * Adds the user to the set chosen by logic and returns TreeSet.add's result: true when newly
	 * added, false when an equal user by compareTo is already present. The four sets are
	 * independent, so one user can sit in both the OR and the NOR set.
	 */
	public Boolean addAuthor(final ElogUser user, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactAuthors.add(user);
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andAuthors.add(user);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orAuthors.add(user);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norAuthors.add(user);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Files support only OR and NOR. EXACT and AND throw IllegalArgumentException like any unknown
	 * value.
	 */
	public Boolean addFile(final ElogFile file, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				return this.orFiles.add(file);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norFiles.add(file);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Returns true only when an equal file by compareTo was present. Removing from an empty set
	 * returns false.
	 */
	public Boolean removeFile(final ElogFile file, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				return this.orFiles.remove(file);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norFiles.remove(file);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	/**
	 * Uses the same four-way dispatch as addAuthor. A null category throws NullPointerException
	 * from the TreeSet, and nothing is stored.
	 */
	public Boolean addCategory(final ElogCategory category, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactCategories.add(category);
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andCategories.add(category);
			}
			case ElogRequest.LOGIC_OR:
			{	
				return this.orCategories.add(category);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norCategories.add(category);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Co-authors are held apart from authors, participants, users and savers. Each family has its
	 * own four sets and accessors.
	 */
	public Boolean addCoAuthor(final ElogUser user, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactCoAuthors.add(user);
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andCoAuthors.add(user);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orCoAuthors.add(user);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norCoAuthors.add(user);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Integer ids are kept in numeric order by the set. Adding 7 twice returns true, then false.
	 */
	public Boolean addCommentId(final Integer id, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{	
				return this.orCommentIds.add(id);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norCommentIds.add(id);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Entry ids accept only OR and NOR. Any other logic throws before the set is touched.
	 */
	public Boolean addEntryId(final Integer id, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				return this.orEntryIds.add(id);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norEntryIds.add(id);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Savers follow the same four-mode layout. The return value tells whether the set changed.
	 */
	public Boolean addSaver(final ElogUser saver, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactSavers.add(saver);
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andSavers.add(saver);
			}
			case ElogRequest.LOGIC_OR:
			{	
				return this.orSavers.add(saver);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norSavers.add(saver);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Logs are ordered by ElogLog.compareTo, which is also what getLogs returns as array order.
	 */
	public Boolean addLog(final ElogLog log, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactLogs.add(log);
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andLogs.add(log);
			}
			case ElogRequest.LOGIC_OR:
			{	
				return this.orLogs.add(log);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norLogs.add(log);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Participants have their own four sets. Adding a user here does not affect the author or user
	 * sets.
	 */
	public Boolean addParticipant(final ElogUser user, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactParticipants.add(user);
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andParticipants.add(user);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orParticipants.add(user);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norParticipants.add(user);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Subjects are compared as whole strings by String.compareTo, so "Beam" and "beam" are kept as
	 * two distinct entries.
	 */
	public Boolean addSubject(final String subject, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				return this.orSubjects.add(subject);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norSubjects.add(subject);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * The user family has all four modes. A duplicate returns false and leaves the set unchanged.
	 */
	public Boolean addUser(final ElogUser user, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactUsers.add(user);
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andUsers.add(user);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orUsers.add(user);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norUsers.add(user);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Maps the chosen author set to ids and sorts them ascending, whatever order compareTo gave
	 * the users. For example, authors with ids 12 and 5 give [5, 12]. getAuthors runs up to three
	 * times, each building a new array. An empty set yields null, not an empty array.
	 */
	public Integer[] getAuthorIds(final String logic)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();
		if(this.getAuthors(logic) != null && this.getAuthors(logic).length > 0)
		{
			for(ElogUser author : this.getAuthors(logic))
			{
				array.add(author.getId());
			}
			Collections.sort(array);
			return array.toArray(new Integer[array.size()]);
		}
		return null;
	}
	
	/**
	 * String natural order compares UTF-16 code units, so uppercase names sort before lowercase
	 * ones: "Zed" precedes "amy".
	 */
	public String[] getAuthorNames(final String logic)
	{
		ArrayList<String> array = new ArrayList<String>();
		if(this.getAuthors(logic) != null && this.getAuthors(logic).length > 0)
		{
			for(ElogUser author : this.getAuthors(logic))
			{
				array.add(author.getName());
			}
			Collections.sort(array);
			return array.toArray(new String[array.size()]);
		}
		return null;
	}
	
	/**
	 * Returns a new array in the set's iteration order, or null when the set is empty. Changing
	 * the array does not affect the set. A null result marks an unused criterion for isFiltered.
	 */
	public ElogUser[] getAuthors(final String logic)
	{
		ElogUser[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				if(this.exactAuthors != null && this.exactAuthors.size() > 0)
				{
					array = this.exactAuthors.toArray(new ElogUser[this.exactAuthors.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				if(this.andAuthors != null && this.andAuthors.size() > 0)
				{
					array = this.andAuthors.toArray(new ElogUser[this.andAuthors.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				if(this.orAuthors != null && this.orAuthors.size() > 0)
				{
					array = this.orAuthors.toArray(new ElogUser[this.orAuthors.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norAuthors != null && this.norAuthors.size() > 0)
				{
					array = this.norAuthors.toArray(new ElogUser[this.norAuthors.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		return array;
	}
	
	/**
	 * Files exist only for OR and NOR. The default branch throws for EXACT, AND and unknown logic.
	 */
	public ElogFile[] getFiles(final String logic)
	{
		ElogFile[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				if(this.orFiles != null && this.orFiles.size() > 0)
				{
					array = this.orFiles.toArray(new ElogFile[this.orFiles.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norFiles != null && this.norFiles.size() > 0)
				{
					array = this.norFiles.toArray(new ElogFile[this.norFiles.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		return array;
	}
	
	/**
	 * Re-sorts by id because set order follows ElogFile.compareTo, which need not match id order.
	 * Returns null for an empty set.
	 */
	public Integer[] getFileIds(final String logic)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();
		if(this.getFiles(logic) != null && this.getFiles(logic).length > 0)
		{
			for(ElogFile file : this.getFiles(logic))
			{
				array.add(file.getId());
			}
			Collections.sort(array);
			return array.toArray(new Integer[array.size()]);
		}
		return null;
	}
	
	/**
	 * File names are sorted lexicographically, independent of the set's own order.
	 */
	public String[] getFileNames(final String logic)
	{
		ArrayList<String> array = new ArrayList<String>();
		if(this.getFiles(logic) != null && this.getFiles(logic).length > 0)
		{
			for(ElogFile file : this.getFiles(logic))
			{
				array.add(file.getName());
			}
			Collections.sort(array);
			return array.toArray(new String[array.size()]);
		}
		return null;
	}
	
	/**
	 * Same shape as getAuthors: a fresh array in set order, or null when the chosen set is empty.
	 */
	public ElogCategory[] getCategories(final String logic)
	{
		ElogCategory[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				if(this.exactCategories != null && this.exactCategories.size() > 0)
				{
					array = this.exactCategories.toArray(new ElogCategory[this.exactCategories.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				if(this.andCategories != null && this.andCategories.size() > 0)
				{
					array = this.andCategories.toArray(new ElogCategory[this.andCategories.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				if(this.orCategories != null && this.orCategories.size() > 0)
				{
					array = this.orCategories.toArray(new ElogCategory[this.orCategories.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norCategories != null && this.norCategories.size() > 0)
				{
					array = this.norCategories.toArray(new ElogCategory[this.norCategories.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		return array;
	}
	
	/**
	 * Category ids come back ascending, and null when no category is set for that logic.
	 */
	public Integer[] getCategoryIds(final String logic)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();
		if(this.getCategories(logic) != null && this.getCategories(logic).length > 0)
		{
			for(ElogCategory category : this.getCategories(logic))
			{
				array.add(category.getId());
			}
			Collections.sort(array);
			return array.toArray(new Integer[array.size()]);
		}
		return null;
	}
	
	/**
	 * Category names come back sorted as strings, case-sensitive.
	 */
	public String[] getCategoryNames(final String logic)
	{
		ArrayList<String> array = new ArrayList<String>();
		if(this.getCategories(logic) != null && this.getCategories(logic).length > 0)
		{
			for(ElogCategory category : this.getCategories(logic))
			{
				array.add(category.getName());
			}
			Collections.sort(array);
			return array.toArray(new String[array.size()]);
		}
		return null;
	}
	
	/**
	 * Co-author ids are collected from the chosen set and sorted numerically, for example 30, 4 →
	 * [4, 30].
	 */
	public Integer[] getCoAuthorIds(final String logic)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();
		if(this.getCoAuthors(logic) != null && this.getCoAuthors(logic).length > 0)
		{
			for(ElogUser coauthor : this.getCoAuthors(logic))
			{
				array.add(coauthor.getId());
			}
			Collections.sort(array);
			return array.toArray(new Integer[array.size()]);
		}
		return null;
	}
	
	/**
	 * Co-author names are sorted case-sensitively, with uppercase first.
	 */
	public String[] getCoAuthorNames(final String logic)
	{
		ArrayList<String> array = new ArrayList<String>();
		if(this.getCoAuthors(logic) != null && this.getCoAuthors(logic).length > 0)
		{
			for(ElogUser coauthor : this.getCoAuthors(logic))
			{
				array.add(coauthor.getName());
			}
			Collections.sort(array);
			return array.toArray(new String[array.size()]);
		}
		return null;
	}
	
	/**
	 * Returns a fresh array or null. The copy constructor passes the result straight to
	 * setCoAuthors, which treats null as empty.
	 */
	public ElogUser[] getCoAuthors(final String logic)
	{
		ElogUser[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				if(this.exactCoAuthors != null && this.exactCoAuthors.size() > 0)
				{
					array = this.exactCoAuthors.toArray(new ElogUser[this.exactCoAuthors.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				if(this.andCoAuthors != null && this.andCoAuthors.size() > 0)
				{
					array = this.andCoAuthors.toArray(new ElogUser[this.andCoAuthors.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				if(this.orCoAuthors != null && this.orCoAuthors.size() > 0)
				{
					array = this.orCoAuthors.toArray(new ElogUser[this.orCoAuthors.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norCoAuthors != null && this.norCoAuthors.size() > 0)
				{
					array = this.norCoAuthors.toArray(new ElogUser[this.norCoAuthors.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		return array;
	}
	
	/**
	 * Returns the ids ascending, or null when empty. The array is new, so the in-place sort leaves
	 * the set unchanged.
	 */
	public Integer[] getCommentIds(final String logic)
	{
		Integer[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				if(this.orCommentIds != null && this.orCommentIds.size() > 0)
				{
					array = this.orCommentIds.toArray(new Integer[this.orCommentIds.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norCommentIds != null && this.norCommentIds.size() > 0)
				{
					array = this.norCommentIds.toArray(new Integer[this.norCommentIds.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		if(array != null) Arrays.sort(array);
		return array;
	}
	
	
	/**
	 * Epoch milliseconds, or 0 for the current time. Null is possible only when the constructor
	 * was given null.
	 */
	public Long getDateIndex()
	{
		return this.dateIndex;
	}
	
	public String getDateSpan()
	{
		return this.dateSpan;
	}
	
	public Timestamp getEndDate()
	{
		return this.endDate;
	}
	
	/**
	 * OR or NOR entry ids, ascending. Any other logic throws IllegalArgumentException.
	 */
	public Integer[] getEntryIds(final String logic)
	{
		Integer[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				if(this.orEntryIds != null && this.orEntryIds.size() > 0)
				{
					array = this.orEntryIds.toArray(new Integer[this.orEntryIds.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norEntryIds != null && this.norEntryIds.size() > 0)
				{
					array = this.norEntryIds.toArray(new Integer[this.norEntryIds.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		if(array !=null) Arrays.sort(array);
		return array;
	}
	
	/**
	 * Can be null when the full constructor received null. setEntryLimit never stores null.
	 */
	public Integer getEntryLimit()
	{
		return this.entryLimit;
	}
	
	public Integer getEntryOffset()
	{	
		return this.entryOffset;
	}
	
	/**
	 * Saver ids, ascending, or null when the chosen saver set is empty.
	 */
	public Integer[] getSaverIds(final String logic)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();
		if(getSavers(logic) != null && getSavers(logic).length > 0)
		{
			for(ElogUser saver : this.getSavers(logic))
			{
				array.add(saver.getId());
			}
			Collections.sort(array);
			return array.toArray(new Integer[array.size()]);	
		}
		return null;
	}
	
	/**
	 * Saver names, sorted as strings.
	 */
	public String[] getSaverNames(final String logic)
	{
		ArrayList<String> array = new ArrayList<String>();
		if(getSavers(logic) != null && getSavers(logic).length > 0)
		{
			for(ElogUser saver : this.getSavers(logic))
			{
				array.add(saver.getName());
			}
			Collections.sort(array);
			return array.toArray(new String[array.size()]);	
		}
		return null;
	}
	
	/**
	 * Fresh array of savers, or null. The default branch rejects unknown logic.
	 */
	public ElogUser[] getSavers(final String logic)
	{
		ElogUser[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				if(this.exactSavers != null && this.exactSavers.size() > 0)
				{
					array = this.exactSavers.toArray(new ElogUser[this.exactSavers.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				if(this.andSavers != null && this.andSavers.size() > 0)
				{
					array = this.andSavers.toArray(new ElogUser[this.andSavers.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				if(this.orSavers != null && this.orSavers.size() > 0)
				{
					array = this.orSavers.toArray(new ElogUser[this.orSavers.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norSavers != null && this.norSavers.size() > 0)
				{
					array = this.norSavers.toArray(new ElogUser[this.norSavers.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		return array;
	}
	
	/**
	 * Log ids ascending, e.g. logs with ids 9, 2, 5 give [2, 5, 9].
	 */
	public Integer[] getLogIds(final String logic)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();
		if(getLogs(logic) != null && getLogs(logic).length > 0)
		{
			for(ElogLog log : this.getLogs(logic))
			{
				array.add(log.getId());
			}
			Collections.sort(array);
			return array.toArray(new Integer[array.size()]);	
		}
		return null;
	}
	
	/**
	 * Log names in case-sensitive string order.
	 */
	public String[] getLogNames(final String logic)
	{
		ArrayList<String> array = new ArrayList<String>();
		if(getLogs(logic) != null && getLogs(logic).length > 0)
		{
			for(ElogLog log : this.getLogs(logic))
			{
				array.add(log.getName());
			}
			Collections.sort(array);
			return array.toArray(new String[array.size()]);	
		}
		return null;
	}
	
	/**
	 * Array in ElogLog.compareTo order, or null when the chosen set is empty.
	 */
	public ElogLog[] getLogs(final String logic)
	{
		ElogLog[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				if(this.exactLogs != null && this.exactLogs.size() > 0)
				{
					array = this.exactLogs.toArray(new ElogLog[this.exactLogs.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				if(this.andLogs != null && this.andLogs.size() > 0)
				{
					array = this.andLogs.toArray(new ElogLog[this.andLogs.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				if(this.orLogs != null && this.orLogs.size() > 0)
				{
					array = this.orLogs.toArray(new ElogLog[this.orLogs.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norLogs != null && this.norLogs.size() > 0)
				{
					array = this.norLogs.toArray(new ElogLog[this.norLogs.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		return array;
	}
	
	/**
	 * Stored and returned as given, and may be null.
	 */
	public Integer getOffsetEntryId()
	{
		return this.offsetEntryId;
	}
	
	/**
	 * Participant ids ascending, or null when none are set for the logic.
	 */
	public Integer[] getParticipantIds(final String logic)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();
		if(getParticipants(logic) != null && getParticipants(logic).length > 0)
		{
			for(ElogUser participant : this.getParticipants(logic))
			{
				array.add(participant.getId());
			}
			Collections.sort(array);
			return array.toArray(new Integer[array.size()]);	
		}
		return null;
	}
	
	/**
	 * Participant names sorted as strings.
	 */
	public String[] getParticipantNames(final String logic)
	{
		ArrayList<String> array = new ArrayList<String>();
		if(getParticipants(logic) != null && getParticipants(logic).length > 0)
		{
			for(ElogUser participant : this.getParticipants(logic))
			{
				array.add(participant.getName());
			}
			Collections.sort(array);
			return array.toArray(new String[array.size()]);	
		}
		return null;
	}
	
	/**
	 * Fresh participant array, or null, for any of the four logic modes.
	 */
	public ElogUser[] getParticipants(final String logic)
	{
		ElogUser[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				if(this.exactParticipants != null && this.exactParticipants.size() > 0)
				{
					array = this.exactParticipants.toArray(new ElogUser[this.exactParticipants.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				if(this.andParticipants != null && this.andParticipants.size() > 0)
				{
					array = this.andParticipants.toArray(new ElogUser[this.andParticipants.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				if(this.orParticipants != null && this.orParticipants.size() > 0)
				{
					array = this.orParticipants.toArray(new ElogUser[this.orParticipants.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norParticipants != null && this.norParticipants.size() > 0)
				{
					array = this.norParticipants.toArray(new ElogUser[this.norParticipants.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		return array;
	}
	
	public String getSearchString()
	{
		return this.searchString;
	}
	
	public String getSortingDirection()
	{
		return this.sortingDirection;
	}

	public String getSortingField()
	{
		return this.sortingField;
	}
	
	public Timestamp getStartDate()
	{
		return this.startDate;
	}
	
	/**
	 * Subjects in string order, or null when empty. The array is new, so sorting it does not touch
	 * the set.
	 */
	public String[] getSubjects(final String logic)
	{
		String[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				if(this.orSubjects != null && this.orSubjects.size() > 0)
				{
					array = this.orSubjects.toArray(new String[this.orSubjects.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norSubjects != null && this.norSubjects.size() > 0)
				{
					array = this.norSubjects.toArray(new String[this.norSubjects.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		if(array !=null) Arrays.sort(array);
		return array;
	}
	
	/**
	 * User ids ascending, or null when the chosen set is empty.
	 */
	public Integer[] getUserIds(final String logic)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();
		if(this.getUsers(logic) != null && this.getUsers(logic).length > 0)
		{
			for(ElogUser user : this.getUsers(logic))
			{
				array.add(user.getId());
			}
			Collections.sort(array);
			return array.toArray(new Integer[array.size()]);
		}
		return null;
	}
	
	/**
	 * User names sorted case-sensitively.
	 */
	public String[] getUserNames(final String logic)
	{
		ArrayList<String> array = new ArrayList<String>();
		if(this.getUsers(logic) != null && this.getUsers(logic).length > 0)
		{
			for(ElogUser user : this.getUsers(logic))
			{
				array.add(user.getName());
			}
			Collections.sort(array);
			return array.toArray(new String[array.size()]);
		}
		return null;
	}
		
	/**
	 * Fresh user array, or null. This is the check isFiltered performs for each mode.
	 */
	public ElogUser[] getUsers(final String logic)
	{
		ElogUser[] array = null;
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				if(this.exactUsers != null && this.exactUsers.size() > 0)
				{
					array = this.exactUsers.toArray(new ElogUser[this.exactUsers.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				if(this.andUsers != null && this.andUsers.size() > 0)
				{
					array = this.andUsers.toArray(new ElogUser[this.andUsers.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				if(this.orUsers != null && this.orUsers.size() > 0)
				{
					array = this.orUsers.toArray(new ElogUser[this.orUsers.size()]);
				}
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				if(this.norUsers != null && this.norUsers.size() > 0)
				{
					array = this.norUsers.toArray(new ElogUser[this.norUsers.size()]);
				}
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
		return array;
	}
	
	/**
	 * Membership is decided by compareTo. A null user throws NullPointerException from
	 * TreeSet.contains.
	 */
	public Boolean hasAuthor(final ElogUser user, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactAuthors.contains(user);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andAuthors.contains(user);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orAuthors.contains(user);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norAuthors.contains(user);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Tests only the set for the given logic. A category held under OR is not found when asking
	 * with AND.
	 */
	public Boolean hasCategory(final ElogCategory category, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactCategories.contains(category);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andCategories.contains(category);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orCategories.contains(category);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norCategories.contains(category);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Same per-mode lookup for co-authors. Unknown logic throws instead of returning false.
	 */
	public Boolean hasCoAuthor(final ElogUser coauthor, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactCoAuthors.contains(coauthor);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andCoAuthors.contains(coauthor);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orCoAuthors.contains(coauthor);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norCoAuthors.contains(coauthor);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Comment ids accept only OR and NOR. Asking with EXACT throws rather than answering false.
	 */
	public Boolean hasCommentId(final Integer id, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{	
				return this.orCommentIds.contains(id);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norCommentIds.contains(id);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Numeric lookup in the OR or NOR entry-id set.
	 */
	public Boolean hasEntryId(final Integer id, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				return this.orEntryIds.contains(id);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norEntryIds.contains(id);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Looks up a saver in the set named by logic.
	 */
	public Boolean hasSaver(final ElogUser saver, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactSavers.contains(saver);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andSavers.contains(saver);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orSavers.contains(saver);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norSavers.contains(saver);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Log membership for one logic mode, compared by ElogLog.compareTo.
	 */
	public Boolean hasLog(final ElogLog log, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactLogs.contains(log);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andLogs.contains(log);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orLogs.contains(log);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norLogs.contains(log);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Participant membership for one logic mode.
	 */
	public Boolean hasParticipant(final ElogUser participant, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactParticipants.contains(participant);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andParticipants.contains(participant);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orParticipants.contains(participant);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norParticipants.contains(participant);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Exact, case-sensitive subject match in the OR or NOR set.
	 */
	public Boolean hasSubject(final String subject, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				return this.orSubjects.contains(subject);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norSubjects.contains(subject);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * User membership for one logic mode.
	 */
	public Boolean hasUser(final ElogUser user, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactUsers.contains(user);
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andUsers.contains(user);
			}
			case ElogRequest.LOGIC_OR:
			{	
				return this.orUsers.contains(user);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norUsers.contains(user);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Reports whether anything narrows the result set beyond paging, sorting and search-scope
	 * options. It returns true at the first criterion found, checking flags, the search string and
	 * the date bounds before walking the sets.
	 */
	public Boolean isFiltered()
	{	
		if(this.isHidden() != null) return true;
		if(this.isMemo() != null) return true;
		if(this.isImported() != null) return true;
		if(this.isSaved() != null) return true;
		if(this.isImportant() != null) return true;
		if(this.getSearchString() != null) return true;
		// Explicit dates count only when no span is chosen. With any span, or a null span, which
		// does not equal "None", the bounds do not make the request filtered.
		if(this.getStartDate() != null && ElogRequest.DATE_SPAN_NONE.equals(this.getDateSpan())) return true;
		if(this.getEndDate() != null && ElogRequest.DATE_SPAN_NONE.equals(this.getDateSpan())) return true;
		
		for(String logic : LOGICS)
		{
			// Entry ids, comment ids, files and subjects exist only for OR and NOR. Their getters
			// throw IllegalArgumentException for EXACT and AND, so they are checked only on those
			// two passes.
			if(ElogRequest.LOGIC_OR.equalsIgnoreCase(logic) || ElogRequest.LOGIC_NOR.equalsIgnoreCase(logic))
			{
				if(this.getEntryIds(logic) != null) return true;
				if(this.getCommentIds(logic) != null) return true;
				if(this.getFiles(logic) != null) return true;
				if(this.getSubjects(logic) != null) return true;
			}
			// Getters return null for empty sets, so a non-null result means at least one item.
			// For example, a single user in the AND saver set returns true on the AND pass.
			if(this.getLogs(logic) != null) return true;
			if(this.getCategories(logic) != null) return true;
			if(this.getAuthors(logic) != null) return true;
			if(this.getCoAuthors(logic) != null) return true;
			if(this.getParticipants(logic) != null) return true;
			if(this.getUsers(logic) != null) return true;
			if(this.getSavers(logic) != null) return true;
		}
		// Reached only when every tri-state flag and the search string are null, the dates do not
		// count, and every set is empty.
		return false;
	}
	
	public Boolean isHidden()
	{
		return this.isHidden;
	}

	public Boolean isImportant()
	{
		return this.isImportant;
	}
	
	public Boolean isMemo()
	{
		return this.isMemo;
	}
	
	/**
	 * Returns false when the author was absent. Unknown logic throws before any set is touched.
	 */
	public Boolean removeAuthor(final ElogUser author, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactAuthors.remove(author);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andAuthors.remove(author);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orAuthors.remove(author);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norAuthors.remove(author);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Removes from only the set for the given logic. The same category in other modes stays.
	 */
	public Boolean removeCategory(final ElogCategory category, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactCategories.remove(category);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andCategories.remove(category);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orCategories.remove(category);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norCategories.remove(category);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Removes a co-author by compareTo equality and returns whether the set changed.
	 */
	public Boolean removeCoAuthor(final ElogUser author, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactCoAuthors.remove(author);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andCoAuthors.remove(author);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orCoAuthors.remove(author);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norCoAuthors.remove(author);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Only OR and NOR comment-id sets exist. Removing an id not present returns false.
	 */
	public Boolean removeCommentId(final Integer id, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				return this.orCommentIds.remove(id);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norCommentIds.remove(id);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Removes an entry id from the OR or NOR set.
	 */
	public Boolean removeEntryId(final Integer id, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				return this.orEntryIds.remove(id);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norEntryIds.remove(id);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Removes a saver from the chosen mode's set.
	 */
	public Boolean removeSaver(final ElogUser saver, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactSavers.remove(saver);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andSavers.remove(saver);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orSavers.remove(saver);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norSavers.remove(saver);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Removes a log from the chosen mode's set. A null log throws NullPointerException from the
	 * TreeSet.
	 */
	public Boolean removeLog(final ElogLog log, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactLogs.remove(log);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andLogs.remove(log);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orLogs.remove(log);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norLogs.remove(log);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Removes a participant from the chosen mode's set.
	 */
	public Boolean removeParticipant(final ElogUser participant, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactParticipants.remove(participant);
			
			}
			case ElogRequest.LOGIC_AND:
			{
				return this.andParticipants.remove(participant);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orParticipants.remove(participant);
			}
			case ElogRequest.LOGIC_NOR:
			{	
				return this.norParticipants.remove(participant);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Case-sensitive removal, so removing "beam" leaves "Beam" in place.
	 */
	public Boolean removeSubject(final String subject, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				return this.orSubjects.remove(subject);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norSubjects.remove(subject);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Removes a user from the chosen mode's set.
	 */
	public Boolean removeUser(final ElogUser user, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				return this.exactUsers.remove(user);
			}	
			case ElogRequest.LOGIC_AND:
			{
				return this.andUsers.remove(user);
			}
			case ElogRequest.LOGIC_OR:
			{
				return this.orUsers.remove(user);
			}
			case ElogRequest.LOGIC_NOR:
			{
				return this.norUsers.remove(user);
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Replaces rather than merges. The chosen set is cleared first, so null or an empty array
	 * empties it. Duplicates collapse, e.g. [a, b, a] stores two users.
	 */
	public void setAuthors(final ElogUser[] authors, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				this.exactAuthors.clear();
				if(authors != null && authors.length > 0) this.exactAuthors.addAll(Arrays.asList(authors));
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				this.andAuthors.clear();
				if(authors != null && authors.length > 0) this.andAuthors.addAll(Arrays.asList(authors));
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				this.orAuthors.clear();
				if(authors != null && authors.length > 0) this.orAuthors.addAll(Arrays.asList(authors));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norAuthors.clear();
				if(authors != null && authors.length > 0) this.norAuthors.addAll(Arrays.asList(authors));
				break;
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * A null element in the array makes addAll throw after the clear. The set then keeps only the
	 * categories that came before it.
	 */
	public void setCategories(final ElogCategory[] categories, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				this.exactCategories.clear();
				if(categories != null && categories.length > 0) this.exactCategories.addAll(Arrays.asList(categories));
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				this.andCategories.clear();
				if(categories != null && categories.length > 0) this.andCategories.addAll(Arrays.asList(categories));
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				this.orCategories.clear();
				if(categories != null && categories.length > 0) this.orCategories.addAll(Arrays.asList(categories));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norCategories.clear();
				if(categories != null && categories.length > 0) this.norCategories.addAll(Arrays.asList(categories));
				break;
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Only OR and NOR are valid. The clear happens inside the matching case, so an invalid logic
	 * leaves both file sets intact.
	 */
	public void setFiles(final ElogFile[] files, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				this.orFiles.clear();
				if(files != null && files.length > 0) this.orFiles.addAll(Arrays.asList(files));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norFiles.clear();
				if(files != null && files.length > 0) this.norFiles.addAll(Arrays.asList(files));
				break;
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Replaces the chosen co-author set with the array's distinct elements.
	 */
	public void setCoAuthors(final ElogUser[] coAuthors, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				this.exactCoAuthors.clear();
				if(coAuthors != null && coAuthors.length > 0) this.exactCoAuthors.addAll(Arrays.asList(coAuthors));
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				this.andCoAuthors.clear();
				if(coAuthors != null && coAuthors.length > 0) this.andCoAuthors.addAll(Arrays.asList(coAuthors));
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				this.orCoAuthors.clear();
				if(coAuthors != null && coAuthors.length > 0) this.orCoAuthors.addAll(Arrays.asList(coAuthors));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norCoAuthors.clear();
				if(coAuthors != null && coAuthors.length > 0) this.norCoAuthors.addAll(Arrays.asList(coAuthors));
				break;
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Replaces the chosen comment-id set. The ids are then kept in numeric order.
	 */
	public void setCommentIds(final Integer[] commentIds, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{	
				this.orCommentIds.clear();
				if(commentIds != null && commentIds.length > 0) this.orCommentIds.addAll(Arrays.asList(commentIds));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norCommentIds.clear();
				if(commentIds != null && commentIds.length > 0) this.norCommentIds.addAll(Arrays.asList(commentIds));
				break;
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Null becomes 0, meaning now. No lower bound is applied to other values.
	 */
	public void setDateIndex(Long dateIndex)
	{
		if(dateIndex == null) dateIndex = DATE_INDEX_DEFAULT;
		this.dateIndex = dateIndex;
	}
	
	/**
	 * Null becomes "None". Other values are stored without checking DATE_SPANS, and an unknown
	 * name behaves like "None" in the date helpers.
	 */
	public void setDateSpan(String dataSpan)
	{
		if(dataSpan == null) dataSpan = DATE_SPAN_NONE;
		this.dateSpan = dataSpan; 
	}
	
	/**
	 * Stored by reference, and null is allowed.
	 */
	public void setEndDate(final Timestamp endDate)
	{
		this.endDate = endDate;
	}
	
	/**
	 * Clears, then fills the OR or NOR entry-id set from the array.
	 */
	public void setEntryIds(final Integer[] entryIds, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				this.orEntryIds.clear();
				if(entryIds != null && entryIds.length > 0) this.orEntryIds.addAll(Arrays.asList(entryIds));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norEntryIds.clear();
				if(entryIds != null && entryIds.length > 0) this.norEntryIds.addAll(Arrays.asList(entryIds));
				break;
			}
			default:
			{
				throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
			}
		}
	}
	
	/**
	 * Null becomes 100. Values outside 1 to 250 are stored unchanged.
	 */
	public void setEntryLimit(Integer entryLimit)
	{
		if(entryLimit == null) entryLimit = ElogRequest.ENTRY_LIMIT_DEFAULT;
		this.entryLimit = entryLimit;
	}
	
	/**
	 * Null switches the hidden filter off. TRUE or FALSE switches it on.
	 */
	public void setIsHidden(final Boolean query)
	{
		this.isHidden = query;
	}
	
	public void setIsImportant(final Boolean query)
	{
		this.isImportant = query;
	}
	
	public void setIsMemo(final Boolean query)
	{
		this.isMemo = query;
	}
	
	/**
	 * Clears, then fills the chosen saver set.
	 */
	public void setSavers(final ElogUser[] savers, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				this.exactSavers.clear();
				if(savers != null && savers.length > 0) this.exactSavers.addAll(Arrays.asList(savers));
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				this.andSavers.clear();
				if(savers != null && savers.length > 0) this.andSavers.addAll(Arrays.asList(savers));
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				this.orSavers.clear();
				if(savers != null && savers.length > 0) this.orSavers.addAll(Arrays.asList(savers));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norSavers.clear();
				if(savers != null && savers.length > 0) this.norSavers.addAll(Arrays.asList(savers));
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
	}
	
	/**
	 * Clears, then fills the chosen log set.
	 */
	public void setLogs(final ElogLog[] logs, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				this.exactLogs.clear();
				if(logs != null && logs.length > 0) this.exactLogs.addAll(Arrays.asList(logs));
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				this.andLogs.clear();
				if(logs != null && logs.length > 0) this.andLogs.addAll(Arrays.asList(logs));
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				this.orLogs.clear();
				if(logs != null && logs.length > 0) this.orLogs.addAll(Arrays.asList(logs));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norLogs.clear();
				if(logs != null && logs.length > 0) this.norLogs.addAll(Arrays.asList(logs));
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
	}
	
	/**
	 * Null becomes 0. Negative values are not rejected here.
	 */
	public void setEntryOffset(Integer entryOffset)
	{
		if(entryOffset == null) entryOffset = ElogRequest.ENTRY_OFFSET_DEFAULT;
		this.entryOffset = entryOffset;
	}
	
	public void setOffsetEntryID(final Integer offsetEntryId)
	{
		this.offsetEntryId = offsetEntryId;
	}
	
	/**
	 * Clears, then fills the chosen participant set.
	 */
	public void setParticipants(final ElogUser[] participants, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				this.exactParticipants.clear();
				if(participants != null && participants.length > 0) this.exactParticipants.addAll(Arrays.asList(participants));
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				this.andParticipants.clear();
				if(participants != null && participants.length > 0) this.andParticipants.addAll(Arrays.asList(participants));
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				this.orParticipants.clear();
				if(participants != null && participants.length > 0) this.orParticipants.addAll(Arrays.asList(participants));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norParticipants.clear();
				if(participants != null && participants.length > 0) this.norParticipants.addAll(Arrays.asList(participants));
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
	}
	
	/**
	 * Null turns text search off for isFiltered. An empty string still counts.
	 */
	public void setSearchString(final String searchString)
	{
		this.searchString = searchString;
	}
	
	/**
	 * Null becomes descending. Other text is stored as given.
	 */
	public void setSortingDirection(String sortingDirection)
	{
		if(sortingDirection == null) sortingDirection = ElogRequest.SORTING_DIRECTION_DEFAULT;
		this.sortingDirection = sortingDirection;
	}
	
	/**
	 * Null becomes the creation-date field.
	 */
	public void setSortingField(String sortingField)
	{
		if(sortingField == null) sortingField = ElogRequest.SORTING_FIELD_DEFAULT;
		this.sortingField = sortingField;
	}
	
	public void setStartDate(final Timestamp startDate)
	{
		this.startDate = startDate;
	}
	
	/**
	 * Clears, then fills the OR or NOR subject set. Identical strings collapse.
	 */
	public void setSubjects(final String[] subjects, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_OR:
			{
				this.orSubjects.clear();
				if(subjects != null && subjects.length > 0) this.orSubjects.addAll(Arrays.asList(subjects));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norSubjects.clear();
				if(subjects != null && subjects.length > 0) this.norSubjects.addAll(Arrays.asList(subjects));
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
	}
	
	/**
	 * Clears, then fills the chosen user set.
	 */
	public void setUsers(final ElogUser[] users, final String logic)
	{
		switch(logic)
		{
			case ElogRequest.LOGIC_EXACT:
			{
				this.exactUsers.clear();
				if(users != null && users.length > 0) this.exactUsers.addAll(Arrays.asList(users));
				break;
			}
			case ElogRequest.LOGIC_AND:
			{
				this.andUsers.clear();
				if(users != null && users.length > 0) this.andUsers.addAll(Arrays.asList(users));
				break;
			}
			case ElogRequest.LOGIC_OR:
			{
				this.orUsers.clear();
				if(users != null && users.length > 0) this.orUsers.addAll(Arrays.asList(users));
				break;
			}
			case ElogRequest.LOGIC_NOR:
			{
				this.norUsers.clear();
				if(users != null && users.length > 0) this.norUsers.addAll(Arrays.asList(users));
				break;
			}
			default:
			throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.", logic));
		}
	}
	
	public Boolean doSearchEntries()
	{
		return this.doSearchEntries;
	}
	
	/**
	 * Null restores the default, true, so this flag never holds null after the setter.
	 */
	public void setDoSearchEntries(Boolean doSearchEntries)
	{
		if(doSearchEntries == null) doSearchEntries = ElogRequest.DO_SEARCH_ENTRIES_DEFAULT;
		this.doSearchEntries = doSearchEntries;
	}
	
	public Boolean doSearchComments()
	{
		return this.doSearchComments;
	}
	
	/**
	 * Null restores the default, true.
	 */
	public void setDoSearchComments(Boolean doSearchComments)
	{
		if(doSearchComments == null) doSearchComments = ElogRequest.DO_SEARCH_COMMENTS_DEFAULT;
		this.doSearchComments = doSearchComments;
	}
	
	public Boolean doSearchFiles()
	{
		return this.doSearchFiles;
	}
	
	/**
	 * Null restores the default, true.
	 */
	public void setDoSearchFiles(Boolean doSearchFiles)
	{
		if(doSearchFiles == null) doSearchFiles = ElogRequest.DO_SEARCH_FILES_DEFAULT;
		this.doSearchFiles = doSearchFiles;
	}
	
	public Boolean isSearchRegex()
	{
		return this.isSearchRegex;
	}
	
	/**
	 * Null restores the default, false.
	 */
	public void setIsSearchRegex(Boolean isSearchRegex)
	{
		if(isSearchRegex == null) isSearchRegex = ElogRequest.IS_SEARCH_REGEX_DEFAULT;
		this.isSearchRegex = isSearchRegex;
	}
	
	/**
	 * Moves a date index by span units of the given date span and returns epoch milliseconds, or 0
	 * when the result is treated as the present. A negative span steps back and a positive one
	 * forward. A null dateSpan or dateIndex throws NullPointerException.
	 */
	public static Long createDateIndex(final String dateSpan, Long dateIndex, Integer span)
	{
		// "Now" is taken to the whole second. Monday as first day of the week matches the start
		// and end helpers.
		Calendar calendar = Calendar.getInstance();	
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		
		// A stored index replaces the entire time, milliseconds included, so the clearing above
		// only affects "now".
		if(!ElogRequest.DATE_INDEX_CURRENT.equals(dateIndex)) calendar.setTimeInMillis(dateIndex);
		
		if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_HOUR_OF_DAY))
		{
			// Truncates minutes and seconds, keeping any milliseconds from a stored index, then
			// moves whole hours. For example, 14:37 with span -1 gives 13:00.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
			calendar.add(Calendar.HOUR_OF_DAY, span);
			return calendar.getTimeInMillis();
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_HOUR))
		{
			// A rolling hour moves the exact instant: 14:37 with span -1 gives 13:37.
			calendar.add(Calendar.HOUR_OF_DAY, span);
			return calendar.getTimeInMillis();
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_CALENDAR_DAY))
		{
			// Truncates only to the hour, not to midnight. That is enough because createStartDate
			// and createEndDate snap the index to its day. For example, 14:37 with span -1 gives
			// 14:00 the previous day.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
			calendar.add(Calendar.DATE, span);
			return calendar.getTimeInMillis();
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_DAY))
		{
			// Trace: from now, span -1 lands just over 24 hours back and is returned. Stepping
			// that index with span +1 lands within a second of now, so the chain ends and 0 is
			// returned.
			calendar.add(Calendar.DATE, span);
			// Within a day of now the index falls back to the current one.
			if(Math.abs(calendar.getTimeInMillis()-Calendar.getInstance().getTimeInMillis()) > 1000L * 3600L * 24L)
			{
				return calendar.getTimeInMillis();
			}
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_CALENDAR_WEEK))
		{ 
			// Moves by whole weeks from the hour. The week's Monday is found later by the start
			// and end helpers.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
			calendar.add(Calendar.DATE, span * 7);
			return calendar.getTimeInMillis();
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_WEEK))
		{
			// A rolling week moves the exact instant by seven days per step.
			calendar.add(Calendar.DATE, span * 7);
			return calendar.getTimeInMillis();
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_CALENDAR_MONTH))
		{
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
			// Calendar.add clamps the day of month, so a 31st moved into a 30-day month lands on
			// the 30th.
			calendar.add(Calendar.MONTH, span);
			return calendar.getTimeInMillis();
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_MONTH))
		{
			// A rolling month moves the instant, with the same day clamping.
			calendar.add(Calendar.MONTH, span);
			return calendar.getTimeInMillis();
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_SHIFT))
		{
			// Only the sign of span matters. Any negative value takes the previous shift and zero
			// or positive the next, so span -3 still moves one shift.
			Shift shift = null;
			if(span < 0)
			{
				shift = (new Shift(calendar)).previous();
			}
			else
			{
				shift = (new Shift(calendar)).next();
				// When the next shift equals the one built from the current time, 0 is returned.
				// Stepping forward into the present thus switches the request back to now.
				if(shift.equals(new Shift(Calendar.getInstance())))
				{
					return ElogRequest.DATE_INDEX_CURRENT;
				}
			}
			return shift.getDate().getTimeInMillis();
		}
		// Reached for "None", unknown spans, and a rolling day that lands within 24 hours of now.
		return ElogRequest.DATE_INDEX_CURRENT;
	}
	
	/**
	 * Computes the end bound for a span at the index. Calendar spans end at the next boundary,
	 * while rolling spans, "None" and unknown names end at the index time itself. Null arguments
	 * throw NullPointerException.
	 */
	public static Timestamp createEndDate(final String dateSpan, Long dateIndex)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		// Monday as first day makes the DAY_OF_WEEK assignment in the calendar-week branch land on
		// the Monday that opens the week.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		
		if(!ElogRequest.DATE_INDEX_CURRENT.equals(dateIndex)) calendar.setTimeInMillis(dateIndex);
		
		if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_HOUR_OF_DAY))
		{
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
			// For example, 14:37 gives 15:00, the start of the following hour.
			calendar.add(Calendar.HOUR, 1);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_HOUR))
		{
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_CALENDAR_DAY))
		{ 
			// Midnight of the index's day plus one day gives the next midnight.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			calendar.add(Calendar.DATE, 1);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_DAY))
		{
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_CALENDAR_WEEK))
		{
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			// On a Sunday the week's Monday is six days earlier, so the end becomes the following
			// day's midnight.
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			calendar.add(Calendar.DAY_OF_MONTH, 7);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_WEEK))
		{
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_CALENDAR_MONTH))
		{
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			// Setting the first of the month before adding keeps the month step from clamping, so
			// the result is always midnight on the 1st of the next month.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, 1);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_MONTH))
		{
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_SHIFT))
		{
			// The end comes from a Shift built around the index, and the calendar is replaced by
			// the one it returns.
			Shift shift = new Shift(calendar);
			calendar = shift.getEndDate();
		}
		// Whole seconds for "now". A stored index keeps its own milliseconds unless a branch
		// truncated them.
		return new Timestamp(calendar.getTimeInMillis());
	}
	
	/**
	 * Computes the start bound, pairing with createEndDate. "Day (cal)" at 14:37 spans today 00:00
	 * to tomorrow 00:00, while "Day" spans yesterday 14:37 to today 14:37. "None" and unknown
	 * names return the index time unchanged.
	 */
	public static Timestamp createStartDate(final String dateSpan, Long dateIndex)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		
		if(!ElogRequest.DATE_INDEX_CURRENT.equals(dateIndex)) calendar.setTimeInMillis(dateIndex);
		
		if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_HOUR_OF_DAY))
		{
			// Start of the index's hour, the same value createEndDate begins from before adding
			// one hour.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_HOUR))
		{
			// One hour before the index, which closes the rolling sixty-minute window.
			calendar.add(Calendar.HOUR, -1);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_CALENDAR_DAY))
		{ 
			// Midnight at the start of the index's day.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_DAY))
		{
			// Twenty-four calendar hours back from the index.
			calendar.add(Calendar.DATE, -1);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_CALENDAR_WEEK))
		{
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			// Monday midnight of the index's week, given Monday as first day of the week.
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_WEEK))
		{
			// Seven days before the index.
			calendar.add(Calendar.DATE, -7);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_CALENDAR_MONTH))
		{
			// Sets the date to the 1st at midnight in one call, so no separate truncation is
			// needed.
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_MONTH))
		{
			// One month back, with the day clamped for shorter months.
			calendar.add(Calendar.MONTH, -1);
		}
		else if(dateSpan.equalsIgnoreCase(ElogRequest.DATE_SPAN_SHIFT))
		{
			// Takes the start of the Shift built around the index.
			Shift shift = new Shift(calendar);
			calendar = shift.getStartDate();
		}
		return new Timestamp(calendar.getTimeInMillis());
	}
	
	/**
	 * Turns a page index into an entry offset: startOffset + pageIndex × pageSize, floored at the
	 * minimum. Start 0, page 2, size 100 gives 200. Start 50, page -1, size 100 gives -50, which
	 * becomes 0. Int arithmetic wraps on overflow, and a null argument throws NullPointerException
	 * on unboxing.
	 */
	public static Integer createOffset(final Integer pageIndex, final Integer startOffset, final Integer pageSize)
	{
		return (startOffset + pageIndex * pageSize >= ElogRequest.ENTRY_OFFSET_MIN) ? startOffset + pageIndex * pageSize : ElogRequest.ENTRY_OFFSET_DEFAULT;
	}

	public Boolean isImported()
	{
		return this.isImported;
	}

	public void setIsImported(final Boolean query)
	{
		this.isImported = query;
	}
	
	public Boolean isSearchCaseSensitive()
	{
		return this.isSearchCaseSensitive;
	}
	
	public void setIsSearchCaseSensitive(Boolean isSearchCaseSensitive)
	{
		if(isSearchCaseSensitive == null) isSearchCaseSensitive = ElogRequest.IS_SEARCH_CASE_SENSITIVE_DEFAULT;
		this.isSearchCaseSensitive = isSearchCaseSensitive;
	}
	
	/**
	 * Set only through setIsSaved and the copy constructor. The full constructor leaves it null.
	 */
	public Boolean isSaved()
	{
		return this.isSaved;
	}
	
	/**
	 * Null switches the saved filter off in isFiltered.
	 */
	public void setIsSaved(Boolean onoff)
	{
		this.isSaved = onoff;
	}
}
