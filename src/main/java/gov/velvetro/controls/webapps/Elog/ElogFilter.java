/*
 * Holds one search request for entries, comments and files as mutable state, and provides static
 * helpers that turn a date span and an index into concrete time bounds. Criteria sit in private
 * TreeSets grouped by logic, alongside nullable flags, paging numbers, sorting choices and a date
 * span with its index. The add, remove, has, get and set methods each switch on the logic to reach
 * exactly one set. The id and name getters and isFiltered are built on the array getters, which
 * hand out fresh arrays or null. createDateIndex moves an index through time, and createStartDate
 * and createEndDate bound the span at that index, all on Monday-first calendars. Identity,
 * ordering and hashing rest on the id field alone, so assign an id before filters are compared or
 * put in hashed or sorted collections.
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

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds the criteria of one filter request. People, log and category criteria each have four
 * TreeSets keyed by a logic string: EXACT, AND, OR and NOR. Ids, files and subjects have only OR
 * and NOR. Each method that takes a logic throws IllegalArgumentException for any other string,
 * matched case-sensitively, and throws NullPointerException for a null logic because it switches
 * on the String. JAXB field access reads and writes the private fields directly, so unmarshalled
 * values skip the defaults and clamping that the setters apply.
 */
@XmlRootElement(name="request")
@XmlAccessorType(XmlAccessType.FIELD)  
public class ElogFilter 
    implements Serializable, Comparable<ElogFilter>
{
    /**
     * Kept fixed so serialized filters stay readable across compatible changes. Elements of the
     * sets must be serializable for a filter to serialize.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * setEntryLimit clamps into this range and maps null to ENTRY_LIMIT_DEFAULT.
     */
    public static final Integer ENTRY_LIMIT_MIN=1;
    /**
     * Upper bound for entryLimit. Only setEntryLimit enforces it. The all-argument constructor,
     * the copy constructor and field-access unmarshalling assign entryLimit directly, so a limit
     * above 250, or null, can still reach a filter built one of those ways.
     */
    public static final Integer ENTRY_LIMIT_MAX=250;
    /**
     * Serves both as the initial value of the entryLimit field and as the replacement for null in
     * setEntryLimit. A fresh filter and a reset limit therefore agree at 100 entries per page.
     */
    public static final Integer ENTRY_LIMIT_DEFAULT=100;
    
    /**
     * setEntryOffset raises negatives to this value, and createOffset falls back to it.
     */
    public static final Integer ENTRY_OFFSET_MIN=0;    
    /**
     * Because the default aliases the minimum, a fresh filter, a null passed to setEntryOffset and
     * a negative offset from createOffset all start at the first entry. Giving the two constants
     * different values would make those three cases disagree.
     */
    public static final Integer ENTRY_OFFSET_DEFAULT=ElogFilter.ENTRY_OFFSET_MIN;
    
    /**
     * The sorting fields are exact display strings, spaces and capitals included. setSortingField
     * compares them by equals through ArrayUtils.contains, so callers must pass these constants or
     * identical text.
     */
    public static final String SORTING_FIELD_CREATION_DATE="Creation Date";
    public static final String SORTING_FIELD_MODIFIED_DATE="Modified Date";
    public static final String SORTING_FIELD_SAVE_COUNT="Save Count";
    public static final String SORTING_FIELD_ENTRY_ID = "Entry Id";
    public static final String SORTING_FIELD_IS_MEMO = "Is Memo";
    /**
     * A separate literal equal to SORTING_FIELD_CREATION_DATE, not a reference to it. The field
     * initialiser uses this default, while setSortingField falls back to
     * SORTING_FIELD_CREATION_DATE itself. The two paths agree only while both literals hold the
     * same text.
     */
    public static final String SORTING_FIELD_DEFAULT="Creation Date";
                
    /**
     * setSortingField accepts only these exact strings.
     */
    public static final String[] SORTING_FIELDS= {SORTING_FIELD_CREATION_DATE,SORTING_FIELD_MODIFIED_DATE,SORTING_FIELD_SAVE_COUNT,SORTING_FIELD_ENTRY_ID,SORTING_FIELD_IS_MEMO};
    
    /**
     * Each row pairs one entry of SORTING_FIELDS with its description. Keep both in step.
     */
    public static final String[][] SORTING_FIELD_DESCRIPTIONS = { 
        {SORTING_FIELD_CREATION_DATE,"Sort by entry creation date"},
        {SORTING_FIELD_MODIFIED_DATE,"Sort by entry/comment modification date"},
        {SORTING_FIELD_SAVE_COUNT,"Sort by entry save count"},
        {SORTING_FIELD_ENTRY_ID,"Sort by entry id"},
        {SORTING_FIELD_IS_MEMO,"Sort by is memo"}
    };
    
    /**
     * These are the only two valid directions. sortingDirection holds one of them after any setter
     * call, but it can hold other text or null after the all-argument constructor or
     * unmarshalling.
     */
    public static final String SORTING_DIRECTION_DESC="DESC";
    public static final String SORTING_DIRECTION_ASC="ASC";
    /**
     * Used by the sortingDirection field initialiser. setSortingDirection substitutes
     * SORTING_DIRECTION_DESC directly, which is the same constant, so a new filter and a rejected
     * direction both sort descending.
     */
    public static final String SORTING_DIRECTION_DEFAULT=SORTING_DIRECTION_DESC;
    
    /**
     * setSortingDirection accepts only these exact strings.
     */
    public static final String[] SORTING_DIRECTIONS= {SORTING_DIRECTION_DESC,SORTING_DIRECTION_ASC};
    /**
     * The rows follow SORTING_DIRECTIONS in the same order. When a direction is added, both arrays
     * need the new value so that the list and its descriptions match.
     */
    public static final String[][] SORTING_DIRECTION_DESCRIPTIONS = {
        {SORTING_DIRECTION_DESC,"Sort in descending order"},
        {SORTING_DIRECTION_ASC,"Sort in ascending order"}
    };

    /**
     * Logic names are plain strings rather than an enum, so every logic-taking method carries its
     * own switch. Adding a logic means adding a case to each method, a set field for each
     * criterion, and an entry in LOGICS.
     */
    public static final String LOGIC_EXACT = "EXACT";
    public static final String LOGIC_AND = "AND";
    public static final String LOGIC_OR = "OR";
    /**
     * A non-empty NOR set counts towards isFiltered exactly like the EXACT, AND and OR sets. The
     * class only stores the members and leaves their meaning to whatever code applies the filter.
     */
    public static final String LOGIC_NOR = "NOR";
    public static final String LOGIC_DEFAULT = LOGIC_OR; 
    
    /**
     * This is the iteration order in isFiltered. Only OR and NOR apply to ids, files and subjects.
     */
    public static final String[] LOGICS = { LOGIC_EXACT, LOGIC_AND, LOGIC_OR, LOGIC_NOR };
        
    /**
     * An origin or index equal to this means the current time in the static date methods.
     */
    public static final Long DATE_INDEX_CURRENT=0L;    
    public static final Long DATE_INDEX_MIN=1325376000L;   //January 1, 2012;
    /**
     * Because the default index equals DATE_INDEX_CURRENT, a new filter's span is anchored to the
     * present until setDateIndex supplies an explicit epoch-millisecond origin.
     */
    public static final Long DATE_INDEX_DEFAULT=DATE_INDEX_CURRENT;    
    
    /**
     * The "(cal)" spans snap to calendar boundaries in createStartDate and createEndDate, while
     * the plain spans are rolling windows that end at the origin. The labels differ only by that
     * suffix, so a mistyped suffix sends setDateSpan to None.
     */
    public static final String DATE_SPAN_NONE = "None";
    /**
     * In all three static date methods, Shift bounds come from a Shift object built from the
     * working Calendar. The hours of a shift are set by that class, not here.
     */
    public static final String DATE_SPAN_SHIFT = "Shift";
    public static final String DATE_SPAN_HOUR_OF_DAY = "Hour (cal)";
    public static final String DATE_SPAN_HOUR = "Hour";
    public static final String DATE_SPAN_CALENDAR_DAY = "Day (cal)";
    public static final String DATE_SPAN_DAY = "Day";
    public static final String DATE_SPAN_CALENDAR_WEEK = "Week (cal)";
    public static final String DATE_SPAN_WEEK = "Week";
    public static final String DATE_SPAN_CALENDAR_MONTH = "Month (cal)";
    public static final String DATE_SPAN_MONTH = "Month";
    /**
     * dateSpan starts as None. Under None, the stored start and end dates count in isFiltered;
     * once any other span is set they no longer do.
     */
    public static final String DATE_SPAN_DEFAULT = DATE_SPAN_NONE;
    
    /**
     * setDateSpan accepts only these exact strings and turns anything else into None.
     */
    public static final String[] DATE_SPANS = { 
        DATE_SPAN_NONE,
        DATE_SPAN_SHIFT,
        DATE_SPAN_HOUR_OF_DAY,
        DATE_SPAN_HOUR,
        DATE_SPAN_CALENDAR_DAY,
        DATE_SPAN_DAY,
        DATE_SPAN_CALENDAR_WEEK,
        DATE_SPAN_WEEK,
        DATE_SPAN_CALENDAR_MONTH,
        DATE_SPAN_MONTH
    };

    /**
     * Each row pairs one entry of DATE_SPANS with its description. Keep both in step.
     */
    public static final String[][] DATE_SPAN_DESCRIPTIONS = {
        {DATE_SPAN_NONE,"No date span selected"},
        {DATE_SPAN_SHIFT,"Operations department shift schedule"},
        {DATE_SPAN_HOUR_OF_DAY,"Hour of the day"},
        {DATE_SPAN_HOUR,"Last sixty minutes"},
        {DATE_SPAN_CALENDAR_DAY,"Calendar day"},
        {DATE_SPAN_DAY,"Last twenty four hours"},
        {DATE_SPAN_CALENDAR_WEEK,"Calendar week"},
        {DATE_SPAN_WEEK,"Last seven days"},
        {DATE_SPAN_CALENDAR_MONTH,"Calendar month"},
        {DATE_SPAN_MONTH,"Last month"}
    };
                    
    /**
     * Applied when the matching setter receives null.
     */
    public static final Boolean DO_SEARCH_ENTRIES_DEFAULT = true;
    /**
     * Each of these defaults also initialises its field, so a new filter and a setter given null
     * end up with the same value.
     */
    public static final Boolean DO_SEARCH_COMMENTS_DEFAULT = true;
    public static final Boolean DO_SEARCH_FILES_DEFAULT = true;
    /**
     * Regex matching and case sensitivity start switched off. Unlike the nullable criteria flags,
     * their setters replace null with the default, so these flags are never null after a setter
     * call.
     */
    public static final Boolean IS_SEARCH_REGEX_DEFAULT = false;
    public static final Boolean IS_SEARCH_CASE_SENSITIVE_DEFAULT = false;
    
    /**
     * Every Timestamp field is bound through ElogXMLTimestampAdapter for XML. A new Timestamp
     * field needs the same annotation.
     */
    @XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
    private Timestamp modifiedDate;
    
    /**
     * startDate and endDate work together with dateSpan. isFiltered counts them only while the
     * span is exactly None, and createStartDate and createEndDate compute comparable bounds from a
     * span instead.
     */
    @XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
    private Timestamp startDate;
    
    @XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
    private Timestamp endDate;
    
    /**
     * Each minimum and maximum is stored on its own. No code here checks that a minimum precedes
     * its maximum, so an inverted pair is kept exactly as given.
     */
    @XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
    private Timestamp minimumCreationDate;
    
    @XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
    private Timestamp maximumCreationDate;
    
    @XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
    private Timestamp minimumModifiedDate;
    
    @XmlJavaTypeAdapter(ElogXMLTimestampAdapter.class)
    private Timestamp maximumModifiedDate;
    
    // Inclusion/exclusion Ids
    
    private TreeSet<Integer> orEntryIds=new TreeSet<Integer>();
    /**
     * Each criterion set is created by its initialiser and is never reassigned anywhere in this
     * class. The set methods rely on that when they call clear, and the getters' null checks pass
     * for any instance built by a constructor.
     */
    private TreeSet<Integer> norEntryIds=new TreeSet<Integer>();
    private TreeSet<Integer> orCommentIds=new TreeSet<Integer>();
    private TreeSet<Integer> norCommentIds=new TreeSet<Integer>();
    /**
     * ElogFile elements are ordered by their own compareTo. That ordering also decides what counts
     * as a duplicate, and what removeFile and hasFile-style lookups treat as the same file.
     */
    private TreeSet<ElogFile> orFiles=new TreeSet<ElogFile>();
    private TreeSet<ElogFile> norFiles=new TreeSet<ElogFile>();
    
    // Inclusion/exclusion Logs Authors Users Participants Categories - can be EXACT, AND, OR, NOR
    
    private TreeSet<ElogLog> exactLogs=new TreeSet<ElogLog>();
    /**
     * The TreeSet keeps logs in ElogLog natural order. getLogs returns them in that order, while
     * getLogIds and getLogNames sort again by id or by name.
     */
    private TreeSet<ElogLog> andLogs=new TreeSet<ElogLog>();
    private TreeSet<ElogLog> orLogs=new TreeSet<ElogLog>();
    private TreeSet<ElogLog> norLogs=new TreeSet<ElogLog>();
    
    /**
     * Categories are held as ElogCategory objects in their natural order, which also decides which
     * two categories count as one.
     */
    private TreeSet<ElogCategory> exactCategories=new TreeSet<ElogCategory>();
    private TreeSet<ElogCategory> andCategories=new TreeSet<ElogCategory>();
    private TreeSet<ElogCategory> orCategories=new TreeSet<ElogCategory>();
    private TreeSet<ElogCategory> norCategories=new TreeSet<ElogCategory>();
    
    /**
     * Authors, co-authors, participants, users and savers all hold ElogUser, so one user can sit
     * in several roles and several logics at once. Nothing stops the same user from being in both
     * an OR set and a NOR set.
     */
    private TreeSet<ElogUser> exactAuthors=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> andAuthors=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> orAuthors=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> norAuthors=new TreeSet<ElogUser>();
    
    private TreeSet<ElogUser> exactCoAuthors=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> andCoAuthors=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> orCoAuthors=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> norCoAuthors=new TreeSet<ElogUser>();
    
    private TreeSet<ElogUser> exactParticipants=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> andParticipants=new TreeSet<ElogUser>();    
    private TreeSet<ElogUser> orParticipants=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> norParticipants=new TreeSet<ElogUser>();
    
    private TreeSet<ElogUser> exactUsers=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> andUsers=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> orUsers=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> norUsers=new TreeSet<ElogUser>();
    
    private TreeSet<ElogUser> exactSavers=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> andSavers=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> orSavers=new TreeSet<ElogUser>();
    private TreeSet<ElogUser> norSavers=new TreeSet<ElogUser>();
    
    /**
     * Subject sets use String natural order, so lookup and removal are exact. Leading or trailing
     * spaces make a different subject.
     */
    private TreeSet<String> orSubjects = new TreeSet<String>();
    private TreeSet<String> norSubjects = new TreeSet<String>();
    
    /**
     * name is only a label. It plays no part in equals, compareTo, hashCode or isFiltered.
     */
    private String name;
    /**
     * Null means no constraint. Any non-null value, true or false, counts as filtering in
     * isFiltered.
     */
    private Boolean isImportant;
    /**
     * isImported and isSaved follow the same rule as isImportant: each counts in isFiltered as
     * soon as it is non-null.
     */
    private Boolean isImported;
    private Boolean isSaved;
    /**
     * Any non-null value, including an empty string, counts as filtering in isFiltered.
     */
    private String searchString;
    
    /**
     * Starts at 100, inside the 1..250 range that setEntryLimit enforces.
     */
    private Integer entryLimit=ENTRY_LIMIT_DEFAULT;
    /**
     * entryOffset starts at 0, the first entry. createOffset can compute the offsets of later
     * pages from it.
     */
    private Integer entryOffset=ENTRY_OFFSET_DEFAULT;
    /**
     * Null means no bound. The setters store values as given, with no check that the minimum is at
     * most the maximum or that either is positive.
     */
    private Integer maximumEntryId;
    private Integer minimumEntryId;
    private Integer maximumCommentId;
    private Integer minimumCommentId;
    
    /**
     * sortingField, sortingDirection and dateSpan start with valid values, but only their setters
     * keep them valid. The all-argument constructor can store null or unknown text here.
     */
    private String sortingField=SORTING_FIELD_DEFAULT;
    private String sortingDirection=SORTING_DIRECTION_DEFAULT;
    private String dateSpan=DATE_SPAN_DEFAULT;
    
    /**
     * Starts at DATE_INDEX_CURRENT, meaning now.
     */
    private Long dateIndex=DATE_INDEX_DEFAULT;
    
    /**
     * Null means no constraint, like the other nullable Boolean flags.
     */
    private Boolean isMemo;
    /**
     * isHidden is the first check in isFiltered. The order has no effect on the result, because
     * each check there returns true on its own.
     */
    private Boolean isHidden;
    
    /**
     * The search scope flags start true, so a new filter searches entries, comments and files
     * alike.
     */
    private Boolean doSearchEntries=DO_SEARCH_ENTRIES_DEFAULT;
    private Boolean doSearchComments=DO_SEARCH_COMMENTS_DEFAULT;
    private Boolean doSearchFiles=DO_SEARCH_FILES_DEFAULT;
    private Boolean isSearchRegex=IS_SEARCH_REGEX_DEFAULT;
    private Boolean isSearchCaseSensitive=IS_SEARCH_CASE_SENSITIVE_DEFAULT;
    
    /**
     * Not carried over by the copy constructor and never checked by isFiltered.
     */
    private Boolean isActive=true;
    
    /**
     * Used by equals and compareTo and must be set before filters are compared.
     */
    private Integer id;    
    
    /**
     * No-argument constructor used for XML unmarshalling. Every field keeps its initialiser
     * default, and id stays null.
     */
    public ElogFilter()
    {
        // The field initialisers run right after this call and supply every default, including the
        // empty TreeSets.
        super();
    }    
    
    /**
     * Sets only the id; every other field keeps its default.
     */
    public ElogFilter(Integer id)
    {
        super();
        // A filter built with only an id can be compared and hashed at once, even though it holds
        // no criteria.
        this.id = id;
    }
    
    /**
     * Sets only the name. Id stays null, so equals and compareTo on this filter throw until an id
     * is set.
     */
    public ElogFilter(String name)
    {
        super();        
        // Apart from the name, a filter built this way has empty criteria and the default paging,
        // sorting and span, just like one from the no-argument constructor.
        this.name = name;
    }
    
    /**
     * Copy constructor. The getters hand over new arrays, null when a set is empty, and the set
     * methods refill this instance's own TreeSets, so no set is shared; the elements themselves
     * are. Id, name, isSaved and isActive are not carried over and keep their field defaults.
     * Limit, offset, sorting and search flags are copied as they are, without setter clamping. A
     * null filter throws NullPointerException.
     */
    public ElogFilter(ElogFilter filter)
    {
        // Every getter passes a logic it accepts, so the copy cannot throw
        // IllegalArgumentException. An empty source set yields a null array, which the matching
        // set method turns back into an empty set on this instance.
        this(filter.getModifiedDate(),filter.getStartDate(),filter.getEndDate(),filter.getMinimumCreationDate(),filter.getMaximumCreationDate(),filter.getMinimumModifiedDate(),filter.getMaximumModifiedDate(),
             filter.getEntryIds(LOGIC_OR),filter.getEntryIds(LOGIC_NOR),
             filter.getCommentIds(LOGIC_OR),filter.getCommentIds(LOGIC_NOR),
             filter.getLogs(LOGIC_EXACT),filter.getLogs(LOGIC_AND),filter.getLogs(LOGIC_OR),filter.getLogs(LOGIC_NOR),
             filter.getCategories(LOGIC_EXACT),filter.getCategories(LOGIC_AND),filter.getCategories(LOGIC_OR),filter.getCategories(LOGIC_NOR),
             filter.getAuthors(LOGIC_EXACT),filter.getAuthors(LOGIC_AND),filter.getAuthors(LOGIC_OR),filter.getAuthors(LOGIC_NOR),
             filter.getCoAuthors(LOGIC_EXACT),filter.getCoAuthors(LOGIC_AND),filter.getCoAuthors(LOGIC_OR),filter.getCoAuthors(LOGIC_NOR),
             filter.getParticipants(LOGIC_EXACT),filter.getParticipants(LOGIC_AND),filter.getParticipants(LOGIC_OR),filter.getParticipants(LOGIC_NOR),
             filter.getUsers(LOGIC_EXACT),filter.getUsers(LOGIC_AND),filter.getUsers(LOGIC_OR),filter.getUsers(LOGIC_NOR),
             filter.getSavers(LOGIC_EXACT),filter.getSavers(LOGIC_AND),filter.getSavers(LOGIC_OR),filter.getSavers(LOGIC_NOR),             
             filter.getSubjects(LOGIC_OR),filter.getSubjects(LOGIC_NOR),
             filter.getFiles(LOGIC_OR),filter.getFiles(LOGIC_NOR),
             filter.isImportant(),filter.getSearchString(),filter.doSearchEntries(),
             filter.doSearchComments(),filter.doSearchFiles(),filter.isSearchRegex(),filter.isSearchCaseSensitive(),
             filter.getEntryLimit(),filter.getEntryOffset(),filter.getMinimumEntryId(),filter.getMaximumEntryId(),
             filter.getMinimumCommentId(),filter.getMaximumCommentId(),filter.getSortingField(),filter.getSortingDirection(),
             filter.getDateSpan(),filter.getDateIndex(),filter.isMemo(),filter.isHidden(),filter.isImported());
    }

    /**
     * Set parameters may be null or empty, which leaves that set empty. A null element in a
     * non-empty array throws NullPointerException from the TreeSet. Scalars are assigned directly,
     * so entryLimit, entryOffset, sortingField, sortingDirection, dateSpan, dateIndex and the
     * search flags are not normalised the way their setters would do it, and may end up null.
     */
    public ElogFilter(Timestamp modifiedDate,Timestamp startDate,Timestamp endDate,Timestamp minimumCreationDate,Timestamp maximumCreationDate,Timestamp minimumModifiedDate,Timestamp maximumModifiedDate,
                      Integer[] orEntryIds,Integer[] norEntryIds,
                      Integer[] orCommentIds,Integer[] norCommentIds,
                      ElogLog[] exactLogs,ElogLog[] andLogs,ElogLog[] orLogs,ElogLog[] norLogs,
                      ElogCategory[] exactCategories,ElogCategory[] andCategories,ElogCategory[] orCategories,ElogCategory[] norCategories,
                      ElogUser[] exactAuthors,ElogUser[] andAuthors,ElogUser[] orAuthors,ElogUser[] norAuthors,
                      ElogUser[] exactCoAuthors,ElogUser[] andCoAuthors,ElogUser[] orCoAuthors,ElogUser[] norCoAuthors,
                      ElogUser[] exactParticipants,ElogUser[] andParticipants,ElogUser[] orParticipants,ElogUser[] norParticipants,
                      ElogUser[] exactUsers,ElogUser[] andUsers,ElogUser[] orUsers,ElogUser[] norUsers,
                      ElogUser[] exactSavers,ElogUser[] andSavers,ElogUser[] orSavers,ElogUser[] norSavers,                      
                      String[] orSubjects,String[] norSubjects,
                      ElogFile[] orFiles,ElogFile[] norFiles,
                      Boolean isImportant,String searchString,
                      Boolean doSearchEntries,Boolean doSearchComments,Boolean doSearchFiles,Boolean isSearchRegex,Boolean isSearchCaseSensitive,                      
                      Integer entryLimit, Integer entryOffset,Integer minimumEntryId,Integer maximumEntryId,Integer minimumCommentId,Integer maximumCommentId,
                      String sortingField,String sortingDirection,
                      String dateSpan,Long dateIndex,
                      Boolean isMemo,Boolean isHidden,Boolean isImported)
    {
        super();
        
        // The TreeSets already exist from their field initialisers when this body runs, so the set
        // methods can clear and fill them.
        this.setEntryIds(orEntryIds, LOGIC_OR);
        this.setEntryIds(norEntryIds, LOGIC_NOR);
        this.setCommentIds(orCommentIds, LOGIC_OR);
        this.setCommentIds(norCommentIds,LOGIC_NOR);
        this.setFiles(orFiles,LOGIC_OR);
        this.setFiles(norFiles,LOGIC_NOR);
        
        this.setLogs(exactLogs,LOGIC_EXACT);
        this.setLogs(andLogs,LOGIC_AND);
        this.setLogs(orLogs,LOGIC_OR);
        this.setLogs(norLogs,LOGIC_NOR);

        this.setCategories(exactCategories,LOGIC_EXACT);
        this.setCategories(andCategories,LOGIC_AND);
        this.setCategories(orCategories,LOGIC_OR);
        this.setCategories(norCategories,LOGIC_NOR);
        
        this.setAuthors(exactAuthors,LOGIC_EXACT);
        this.setAuthors(andAuthors,LOGIC_AND);
        this.setAuthors(orAuthors,LOGIC_OR);
        this.setAuthors(norAuthors,LOGIC_NOR);
        
        this.setUsers(exactUsers,LOGIC_EXACT);
        this.setUsers(andUsers,LOGIC_AND);
        this.setUsers(orUsers,LOGIC_OR);
        this.setUsers(norUsers,LOGIC_NOR);

        this.setCoAuthors(exactCoAuthors,LOGIC_EXACT);
        this.setCoAuthors(andCoAuthors,LOGIC_AND);
        this.setCoAuthors(orCoAuthors,LOGIC_OR);
        this.setCoAuthors(norCoAuthors,LOGIC_NOR);
        
        this.setParticipants(exactParticipants,LOGIC_EXACT);
        this.setParticipants(andParticipants,LOGIC_AND);
        this.setParticipants(orParticipants,LOGIC_OR);
        this.setParticipants(norParticipants,LOGIC_NOR);
                        
        this.setSavers(exactSavers,LOGIC_EXACT);
        this.setSavers(andSavers,LOGIC_AND);
        this.setSavers(orSavers,LOGIC_OR);
        this.setSavers(norSavers,LOGIC_NOR);
             
        this.setSubjects(orSubjects,LOGIC_OR);
        this.setSubjects(norSubjects,LOGIC_NOR);
        
        // The scalars are assigned after the sets. The order does not matter, because no set
        // method reads any of these fields.
        this.modifiedDate = modifiedDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.minimumCreationDate = minimumCreationDate;
        this.maximumCreationDate = maximumCreationDate;
        this.minimumModifiedDate = minimumModifiedDate;
        this.maximumModifiedDate = maximumModifiedDate;
        this.isImportant = isImportant;
        this.searchString = searchString;
        this.doSearchEntries = doSearchEntries;
        this.doSearchComments = doSearchComments;
        this.doSearchFiles = doSearchFiles;
        this.isSearchRegex = isSearchRegex;
        this.isSearchCaseSensitive = isSearchCaseSensitive;
        // Paging values are taken unchanged here. For example, an entryLimit of 0 stays 0, whereas
        // setEntryLimit would have raised it to 1.
        this.entryLimit = entryLimit;
        this.entryOffset = entryOffset;
        this.minimumEntryId = minimumEntryId;
        this.maximumEntryId = maximumEntryId;
        this.minimumCommentId = minimumCommentId;
        this.maximumCommentId = maximumCommentId;
        this.sortingField = sortingField;
        this.sortingDirection = sortingDirection;
        // dateSpan is not checked against DATE_SPANS here, so lowercase text such as "day" is
        // stored as given. isFiltered's test against None uses plain equals, so for such a span it
        // does not count the start and end dates.
        this.dateSpan = dateSpan;
        this.dateIndex = dateIndex;
        this.isMemo = isMemo;
        this.isHidden = isHidden;         
        this.isImported = isImported;
    }
        
    /**
     * Returns true when the author was newly added and false when an equal one was already
     * present; equality follows the element's compareTo. A null author throws
     * NullPointerException.
     */
    public Boolean addAuthor(ElogUser author,String logic)
    {
        // Each case returns directly, so the switch needs no break statements. Only a logic that
        // matches no case falls through to the throw after the switch.
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactAuthors.add(author);
                
            case LOGIC_AND:
                return this.andAuthors.add(author);
                
            case LOGIC_OR:
                return this.orAuthors.add(author);
                
            case LOGIC_NOR:
                return this.norAuthors.add(author);                
        }
        
        // The message echoes the rejected logic: passing "XOR" gives "The logic type: XOR is not
        // recognized."
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Files take only OR and NOR; EXACT and AND throw IllegalArgumentException.
     */
    public Boolean addFile(ElogFile file,String logic)
    {
        // Duplicates are decided by ElogFile ordering. Two distinct objects that compare equal are
        // stored once, and the second add returns false.
        switch (logic)
        {
            case LOGIC_OR:
                return this.orFiles.add(file);
                
            case LOGIC_NOR:
                return this.norFiles.add(file);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Returns true only when a matching file was present and removed.
     */
    public Boolean removeFile(ElogFile file,String logic)
    {
        switch (logic)
        {
            case LOGIC_OR:
                return this.orFiles.remove(file);
                
            case LOGIC_NOR:
                return this.norFiles.remove(file);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Adds the category to just one of the four category sets. The same category can also be added
     * under other logics, because each set is independent.
     */
    public Boolean addCategory(ElogCategory entryCategory,String logic)
    { 
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactCategories.add(entryCategory);
                
            case LOGIC_AND:
                return this.andCategories.add(entryCategory);
                
            case LOGIC_OR:
                return this.orCategories.add(entryCategory);
                
            case LOGIC_NOR:
                return this.norCategories.add(entryCategory);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Co-authors live in their own four sets, separate from authors, so adding a user here does
     * not change what hasAuthor reports.
     */
    public Boolean addCoAuthor(ElogUser coAuthor,String logic)
    { 
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactCoAuthors.add(coAuthor);
                
            case LOGIC_AND:
                return this.andCoAuthors.add(coAuthor);
                
            case LOGIC_OR:
                return this.orCoAuthors.add(coAuthor);
                
            case LOGIC_NOR:
                return this.norCoAuthors.add(coAuthor);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Comment ids take only OR and NOR. Adding an id that is already present returns false.
     */
    public Boolean addCommentId(Integer commentId,String logic)
    {
        // A null commentId reaches TreeSet.add, which throws NullPointerException because Integer
        // natural ordering cannot compare null.
        switch (logic)
        {
            case LOGIC_OR:
                return this.orCommentIds.add(commentId);
                
            case LOGIC_NOR:
                return this.norCommentIds.add(commentId);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Entry ids take only OR and NOR. Adding an id that is already present returns false.
     */
    public Boolean addEntryId(Integer entryId,String logic)
    {
        // The same entry id may be added under both OR and NOR. No check here stops that.
        switch (logic)
        {
            case LOGIC_OR:
                return this.orEntryIds.add(entryId);
                
            case LOGIC_NOR:
                return this.norEntryIds.add(entryId);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }

    /**
     * Savers work like authors: one set per logic, with duplicates decided by ElogUser ordering.
     */
    public Boolean addSaver(ElogUser saver,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactSavers.add(saver);
                
            case LOGIC_AND:
                return this.andSavers.add(saver);
                
            case LOGIC_OR:
                return this.orSavers.add(saver);
                
            case LOGIC_NOR:
                return this.norSavers.add(saver);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Logs are stored as ElogLog objects, so getLogIds and getLogNames later read the id and name
     * from each stored object rather than from a copy.
     */
    public Boolean addLog(ElogLog log,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactLogs.add(log);
                
            case LOGIC_AND:
                return this.andLogs.add(log);
                
            case LOGIC_OR:
                return this.orLogs.add(log);
                
            case LOGIC_NOR:
                return this.norLogs.add(log);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
            
    /**
     * Participants use their own four sets. The user is stored under just the logic given.
     */
    public Boolean addParticipant(ElogUser user,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactParticipants.add(user);
                
            case LOGIC_AND:
                return this.andParticipants.add(user);
                
            case LOGIC_OR:
                return this.orParticipants.add(user);
                
            case LOGIC_NOR:
                return this.norParticipants.add(user);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Subjects are compared case-sensitively, so "Beam" and "beam" are stored as two subjects.
     */
    public Boolean addSubject(String subject,String logic)
    {
        // A null subject throws NullPointerException from the natural-order TreeSet. A subject
        // differing only in case is stored alongside the existing one.
        switch (logic)
        {
            case LOGIC_OR:
                return this.orSubjects.add(subject);
                
            case LOGIC_NOR:
                return this.norSubjects.add(subject);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Users have four sets of their own, separate from authors, co-authors, participants and
     * savers.
     */
    public Boolean addUser(ElogUser user,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactUsers.add(user);
                
            case LOGIC_AND:
                return this.andUsers.add(user);
                
            case LOGIC_OR:
                return this.orUsers.add(user);
                
            case LOGIC_NOR:
                return this.norUsers.add(user);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Ids of the authors under this logic in ascending order. Returns null, not an empty array,
     * when there are none. A null id makes the sort throw NullPointerException.
     */
    public Integer[] getAuthorIds(String logic)
    {
        // getAuthors is called up to three times, and each call builds a fresh array. The first
        // two calls only test whether members exist. For authors with ids 7, 3 and 12, the sort
        // yields 3, 7, 12, whatever the set order.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        // An unknown logic throws inside getAuthors at this test, before any list work starts.
        if (this.getAuthors(logic)!=null && this.getAuthors(logic).length>0)
        {
            ElogUser[] authors = this.getAuthors(logic);
            
            // If two stored users share an id, that id appears twice, because the list keeps
            // repeats.
            for (ElogUser author : authors)
                ids.add(author.getId());
            
            Collections.sort(ids);
            return ids.toArray(new Integer[ids.size()]);
        }
        
        return null;
    }
    
    /**
     * Names in natural String order, which can differ from the set order returned by getAuthors.
     * Returns null when there are none.
     */
    public String[] getAuthorNames(String logic)
    {
        // A null name throws NullPointerException during the sort once there are at least two
        // names to compare.
        ArrayList<String> names = new ArrayList<String>();
        
        if (this.getAuthors(logic)!=null && this.getAuthors(logic).length>0)
        {
            ElogUser[] authors = this.getAuthors(logic);
            
            for (ElogUser author : authors)
                names.add(author.getName());
            
            Collections.sort(names);
            return names.toArray(new String[names.size()]);
        }
        
        return null;
    }
    
    /**
     * Returns a new array in the set's natural order, or null when the set is empty. Callers must
     * test for null rather than length 0. Changing the array does not change the set.
     */
    public ElogUser[] getAuthors(String logic)
    {
        // Starts as null, so an empty set yields null rather than a zero-length array. Each
        // toArray call receives an array of exactly the set's size, which it fills in place.
        ElogUser[] authors = null;
        
        switch (logic)
        {
            case LOGIC_EXACT:
                if (this.exactAuthors!=null && this.exactAuthors.size()>0)
                    authors = this.exactAuthors.toArray(new ElogUser[this.exactAuthors.size()]);
                
                break;
                
            case LOGIC_AND:
                if (this.andAuthors!=null && this.andAuthors.size()>0)
                    authors = this.andAuthors.toArray(new ElogUser[this.andAuthors.size()]);
                break;
                
            case LOGIC_OR:
                if (this.orAuthors!=null && this.orAuthors.size()>0)
                    authors = this.orAuthors.toArray(new ElogUser[this.orAuthors.size()]);
                
                break;
                
            case LOGIC_NOR:
                if (this.norAuthors!=null && this.norAuthors.size()>0)
                    authors = this.norAuthors.toArray(new ElogUser[this.norAuthors.size()]);
                break;                
            // Unlike the add, has and remove methods, the get methods throw from a default branch
            // inside the switch. The outcome for an unknown logic is the same.
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        return authors;
    }
    
    /**
     * Only OR and NOR exist for files; any other logic throws.
     */
    public ElogFile[] getFiles(String logic)
    {
        // The file sets are converted the same way as the user sets: a new array sized to the set,
        // or null when the set is empty.
        ElogFile[] files = null;
        
        switch (logic)
        {
            case LOGIC_OR:
                if (this.orFiles!=null && this.orFiles.size()>0)
                    files = this.orFiles.toArray(new ElogFile[this.orFiles.size()]);
                break;
                
            case LOGIC_NOR:
                if (this.norFiles!=null && this.norFiles.size()>0)
                    files = this.norFiles.toArray(new ElogFile[this.norFiles.size()]);
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        return files;
    }
    
    /**
     * File ids in ascending order, or null when there are none.
     */
    public Integer[] getFileIds(String logic)
    {
        // The sort is needed because the set order follows ElogFile compareTo, which need not
        // match id order.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        if (this.getFiles(logic)!=null && this.getFiles(logic).length>0)
        {
            ElogFile[] files = this.getFiles(logic);
            for (ElogFile file : files)
                ids.add(file.getId());
            
            Collections.sort(ids);
            return ids.toArray(new Integer[ids.size()]);
        }
        
        return null;        
    }
    
    /**
     * Names are sorted in String natural order, so uppercase comes before lowercase: "Zeta.pdf"
     * precedes "alpha.pdf".
     */
    public String[] getFileNames(String logic)
    {
        ArrayList<String> names = new ArrayList<String>();
        
        if (this.getFiles(logic)!=null && this.getFiles(logic).length>0)
        {
            ElogFile[] files = this.getFiles(logic);
            for (ElogFile file : files)
                names.add(file.getName());
            
            Collections.sort(names);
            return names.toArray(new String[names.size()]);
        }
        
        return null;        
    }
    
    /**
     * Same pattern as getAuthors: a fresh array in set order, or null when the chosen set has no
     * members.
     */
    public ElogCategory[] getCategories(String logic)
    {
        ElogCategory[] categories = null;
        
        switch (logic)
        {
            case LOGIC_EXACT:
                if (this.exactCategories!=null && this.exactCategories.size()>0)
                    categories = this.exactCategories.toArray(new ElogCategory[this.exactCategories.size()]);
                
                break;
                
            case LOGIC_AND:
                if (this.andCategories!=null && this.andCategories.size()>0)
                    categories = this.andCategories.toArray(new ElogCategory[this.andCategories.size()]);
                
                break;
                
            case LOGIC_OR:
                if (this.orCategories!=null && this.orCategories.size()>0)
                    categories = this.orCategories.toArray(new ElogCategory[this.orCategories.size()]);
                
                break;
                
            case LOGIC_NOR:
                if (this.norCategories!=null && this.norCategories.size()>0)
                    categories = this.norCategories.toArray(new ElogCategory[this.norCategories.size()]);
                
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        return categories;
    }
    
    /**
     * Returns a new sorted array on each call. For categories with ids 9 and 2 the result is [2,
     * 9].
     */
    public Integer[] getCategoryIds(String logic)
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        if (this.getCategories(logic)!=null && this.getCategories(logic).length>0)
        {
            ElogCategory[] categories = this.getCategories(logic);
            
            for (ElogCategory category : categories)
                ids.add(category.getId());
        
            Collections.sort(ids);
            return ids.toArray(new Integer[ids.size()]);
        }
        
        return null;
    }

    /**
     * The names are sorted independently of the set order. A category whose name is null can make
     * the sort throw once there are at least two names.
     */
    public String[] getCategoryNames(String logic)
    {
        ArrayList<String> names = new ArrayList<String>();
        
        if (this.getCategories(logic)!=null && this.getCategories(logic).length>0)
        {
            ElogCategory[] categories = this.getCategories(logic);
            
            for (ElogCategory category : categories)
                names.add(category.getName());
        
            Collections.sort(names);
            return names.toArray(new String[names.size()]);
        }
        
        return null;
    }
    
    /**
     * Ids come from the co-author set of the chosen logic and are sorted ascending. A null return
     * means that set is empty.
     */
    public Integer[] getCoAuthorIds(String logic)
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        if (this.getCoAuthors(logic)!=null && this.getCoAuthors(logic).length>0)
        {
            ElogUser[] users = this.getCoAuthors(logic);
            
            for (ElogUser user : users)
                ids.add(user.getId());
        
            Collections.sort(ids);
            return ids.toArray(new Integer[ids.size()]);
        }
        
        return null;
    }
    
    /**
     * The result can list the same name twice if two distinct stored co-authors share it.
     */
    public String[] getCoAuthorNames(String logic)
    {
        ArrayList<String> names = new ArrayList<String>();
        
        if (this.getCoAuthors(logic)!=null && this.getCoAuthors(logic).length>0)
        {
            ElogUser[] users = this.getCoAuthors(logic);
            
            for (ElogUser user : users)
                names.add(user.getName());
        
            Collections.sort(names);
            return names.toArray(new String[names.size()]);
        }
        
        return null;
    }
    
    /**
     * Returns the chosen co-author set as a fresh array, or null when it is empty. Writing into
     * the array does not change the set.
     */
    public ElogUser[] getCoAuthors(String logic)
    {
        ElogUser[] coAuthors = null;
        
        switch (logic)
        {
            case LOGIC_EXACT:
                if (this.exactCoAuthors!=null && this.exactCoAuthors.size()>0)
                    coAuthors = this.exactCoAuthors.toArray(new ElogUser[this.exactCoAuthors.size()]);
                
                break;
                
            case LOGIC_AND:
                if (this.andCoAuthors!=null && this.andCoAuthors.size()>0)
                    coAuthors = this.andCoAuthors.toArray(new ElogUser[this.andCoAuthors.size()]);
                
                break;
                
            case LOGIC_OR:
                if (this.orCoAuthors!=null && this.orCoAuthors.size()>0)
                    coAuthors = this.orCoAuthors.toArray(new ElogUser[this.orCoAuthors.size()]);
                
                break;
                
            case LOGIC_NOR:
                if (this.norCoAuthors!=null && this.norCoAuthors.size()>0)
                    coAuthors = this.norCoAuthors.toArray(new ElogUser[this.norCoAuthors.size()]);
                
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        return coAuthors;
    }

    /**
     * Comment ids in ascending order, or null when there are none.
     */
    public Integer[] getCommentIds(String logic)
    {
        // Returning null rather than an empty array is what the copy constructor and isFiltered
        // rely on when they test this result.
        Integer[] commentIds = null;
        
        switch (logic)
        {
            case LOGIC_OR:
                if (this.orCommentIds!=null && this.orCommentIds.size()>0)
                    commentIds = this.orCommentIds.toArray(new Integer[this.orCommentIds.size()]);
                break;
                
            case LOGIC_NOR:
                if (this.norCommentIds!=null && this.norCommentIds.size()>0)
                    commentIds = this.norCommentIds.toArray(new Integer[this.norCommentIds.size()]);
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        if (commentIds!=null)
            Arrays.sort(commentIds);
        
        return commentIds;    
    }
    
    /**
     * Returns the raw index: DATE_INDEX_CURRENT for now, otherwise epoch milliseconds such as
     * those produced by createDateIndex.
     */
    public Long getDateIndex()
    {
        return this.dateIndex;
    }
    
    /**
     * This can be null or an unlisted value when the filter came from the all-argument constructor
     * or from unmarshalling, because only setDateSpan normalises it.
     */
    public String getDateSpan()
    {
        return this.dateSpan;
    }
    
    /**
     * The stored end date is independent of createEndDate. Nothing here keeps it in step with
     * dateSpan and dateIndex.
     */
    public Timestamp getEndDate()
    {
        return this.endDate;
    }
    
    /**
     * Entry ids in ascending order, or null when there are none.
     */
    public Integer[] getEntryIds(String logic)
    {
        // Like getCommentIds, this returns null for an empty set, and the copy constructor passes
        // that null straight back into setEntryIds.
        Integer[] entryIds = null;
        
        switch (logic)
        {
            case LOGIC_OR:
                if (this.orEntryIds!=null && this.orEntryIds.size()>0)
                    entryIds = this.orEntryIds.toArray(new Integer[this.orEntryIds.size()]);
                break;
                
            case LOGIC_NOR:
                if (this.norEntryIds!=null && this.norEntryIds.size()>0)
                    entryIds = this.norEntryIds.toArray(new Integer[this.norEntryIds.size()]);
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        if (entryIds!=null)
            Arrays.sort(entryIds);
        
        return entryIds;    
    }
    
    /**
     * Within 1 to 250 when set through setEntryLimit or left at its default. Other paths can yield
     * values outside that range, or null.
     */
    public Integer getEntryLimit()
    {
        return this.entryLimit;
    }
    
    /**
     * At least 0 when set through setEntryOffset. The all-argument constructor can leave a
     * negative value or null here.
     */
    public Integer getEntryOffset()
    { 
        return this.entryOffset;
    }
              
    /**
     * Saver ids in ascending order, built from a fresh getSavers array. Null means the saver set
     * for that logic is empty.
     */
    public Integer[] getSaverIds(String logic)
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        if (this.getSavers(logic)!=null && this.getSavers(logic).length>0)
        {
            ElogUser[] savers = this.getSavers(logic);
            
            for (ElogUser user : savers)
                ids.add(user.getId());
        
            Collections.sort(ids);
            return ids.toArray(new Integer[ids.size()]);
        }
        
        return null;
    }            
     
    /**
     * Saver names sorted as plain strings. A saver with a null name can make the sort throw when
     * there are two or more savers.
     */
    public String[] getSaverNames(String logic)
    {
        ArrayList<String> names = new ArrayList<String>();
        
        if (this.getSavers(logic)!=null && this.getSavers(logic).length>0)
        {
            ElogUser[] savers = this.getSavers(logic);
            
            for (ElogUser user : savers)
                names.add(user.getName());
        
            Collections.sort(names);
            return names.toArray(new String[names.size()]);
        }
        
        return null;
    }       
    
    /**
     * Returns the saver set of the chosen logic as a new array in ElogUser order, or null when it
     * is empty.
     */
    public ElogUser[] getSavers(String logic)
    {
        ElogUser[] savers = null;
        
        switch (logic)
        {
            case LOGIC_EXACT:
                if (this.exactSavers!=null && this.exactSavers.size()>0)
                    savers = this.exactSavers.toArray(new ElogUser[this.exactSavers.size()]);
                
                break;
                
            case LOGIC_AND:
                if (this.andSavers!=null && this.andSavers.size()>0)
                    savers = this.andSavers.toArray(new ElogUser[this.andSavers.size()]);
                
                break;
                
            case LOGIC_OR:
                if (this.orSavers!=null && this.orSavers.size()>0)
                    savers = this.orSavers.toArray(new ElogUser[this.orSavers.size()]);
                
                break;
                
            case LOGIC_NOR:
                if (this.norSavers!=null && this.norSavers.size()>0)
                    savers = this.norSavers.toArray(new ElogUser[this.norSavers.size()]);
                
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        return savers;
    }    
    
    /**
     * Log ids in ascending order. For logs with ids 5 and 1 the result is [1, 5].
     */
    public Integer[] getLogIds(String logic)
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        if (this.getLogs(logic)!=null && this.getLogs(logic).length>0)
        {
            ElogLog[] logs = this.getLogs(logic);
            
            for (ElogLog log : logs)
                ids.add(log.getId());
        
            Collections.sort(ids);
            return ids.toArray(new Integer[ids.size()]);
        }
        
        return null;
    }        
    
    /**
     * Log names in String order, independent of the ElogLog order used by getLogs.
     */
    public String[] getLogNames(String logic)
    {
        ArrayList<String> names = new ArrayList<String>();
        
        if (this.getLogs(logic)!=null && this.getLogs(logic).length>0)
        {
            ElogLog[] logs = this.getLogs(logic);
            
            for (ElogLog log : logs)
                names.add(log.getName());
        
            Collections.sort(names);
            return names.toArray(new String[names.size()]);
        }
        
        return null;
    }           
    
    /**
     * A fresh array for the chosen log set, or null when that set has no members.
     */
    public ElogLog[] getLogs(String logic)
    {
        ElogLog[] logs = null;
        
        switch (logic)
        {
            case LOGIC_EXACT:
                if (this.exactLogs!=null && this.exactLogs.size()>0)
                    logs = this.exactLogs.toArray(new ElogLog[this.exactLogs.size()]);
                
                break;
                
            case LOGIC_AND:
                if (this.andLogs!=null && this.andLogs.size()>0)
                    logs = this.andLogs.toArray(new ElogLog[this.andLogs.size()]);
                
                break;
                
            case LOGIC_OR:
                if (this.orLogs!=null && this.orLogs.size()>0)
                    logs = this.orLogs.toArray(new ElogLog[this.orLogs.size()]);
                
                break;
                
            case LOGIC_NOR:
                if (this.norLogs!=null && this.norLogs.size()>0)
                    logs = this.norLogs.toArray(new ElogLog[this.norLogs.size()]);
                
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        return logs;
    }     
    
    /**
     * Null means no upper entry id bound was set.
     */
    public Integer getMaximumEntryId()
    {
        return this.maximumEntryId;
    }
    
    public Integer getMinimumEntryId()
    {
        return this.minimumEntryId;
    }
    
    public Integer getMinimumCommentId()
    {
        return this.minimumCommentId;
    }
    
    public Integer getMaximumCommentId()
    {
        return this.maximumCommentId;
    }
    
    /**
     * Participant ids, sorted ascending, for the chosen logic. Null when no participant is stored
     * under it.
     */
    public Integer[] getParticipantIds(String logic)
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        if (this.getParticipants(logic)!=null && this.getParticipants(logic).length>0)
        {
            ElogUser[] participants = this.getParticipants(logic);
            
            for (ElogUser user : participants)
                ids.add(user.getId());
        
            Collections.sort(ids);
            return ids.toArray(new Integer[ids.size()]);
        }
        
        return null;
    }            

    /**
     * Participant names sorted as strings. Repeated names stay in the result.
     */
    public String[] getParticipantNames(String logic)
    {
        ArrayList<String> names = new ArrayList<String>();
        
        if (this.getParticipants(logic)!=null && this.getParticipants(logic).length>0)
        {
            ElogUser[] participants = this.getParticipants(logic);
            
            for (ElogUser user : participants)
                names.add(user.getName());
        
            Collections.sort(names);
            return names.toArray(new String[names.size()]);
        }
        
        return null;
    }           
    
    /**
     * Returns the participant set as a new array, or null when the set is empty.
     */
    public ElogUser[] getParticipants(String logic)
    {
        ElogUser[] participants = null;
        
        switch (logic)
        {
            case LOGIC_EXACT:
                if (this.exactParticipants!=null && this.exactParticipants.size()>0)
                    participants = this.exactParticipants.toArray(new ElogUser[this.exactParticipants.size()]);
                
                break;
                
            case LOGIC_AND:
                if (this.andParticipants!=null && this.andParticipants.size()>0)
                    participants = this.andParticipants.toArray(new ElogUser[this.andParticipants.size()]);
                
                break;
                
            case LOGIC_OR:
                if (this.orParticipants!=null && this.orParticipants.size()>0)
                    participants = this.orParticipants.toArray(new ElogUser[this.orParticipants.size()]);
                
                break;
                
            case LOGIC_NOR:
                if (this.norParticipants!=null && this.norParticipants.size()>0)
                    participants = this.norParticipants.toArray(new ElogUser[this.norParticipants.size()]);
                
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        return participants;
    }              
    
    /**
     * Returned as stored. isSearchRegex and isSearchCaseSensitive say how it is meant to be read,
     * but nothing here checks it as a regular expression.
     */
    public String getSearchString()
    {        
        return this.searchString;        
    }
    
    /**
     * Holds DESC or ASC after any setter call. Other text is possible only through the constructor
     * or unmarshalling.
     */
    public String getSortingDirection()
    { 
        return this.sortingDirection;
    }
    
    /**
     * One of SORTING_FIELDS after any setter call. Otherwise it is whatever was assigned directly.
     */
    public String getSortingField()
    {
        return this.sortingField;
    }
    
    /**
     * isFiltered counts this value only while dateSpan is exactly None.
     */
    public Timestamp getStartDate()
    {
        return this.startDate;
    }
    
    /**
     * Subjects in natural String order, where uppercase sorts before lowercase. Returns null when
     * there are none.
     */
    public String[] getSubjects(String logic)
    {
        String[] subjects = null;
        
        switch (logic)
        {                
            case LOGIC_OR:
                if (this.orSubjects!=null && this.orSubjects.size()>0)
                    subjects = this.orSubjects.toArray(new String[this.orSubjects.size()]);
                
                break;
                
            case LOGIC_NOR:
                if (this.norSubjects!=null && this.norSubjects.size()>0)
                    subjects = this.norSubjects.toArray(new String[this.norSubjects.size()]);
                
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        if (subjects!=null)
            Arrays.sort(subjects);
        
        return subjects;
    }
                
    /**
     * User ids from the chosen user set, sorted ascending, or null when that set is empty.
     */
    public Integer[] getUserIds(String logic)
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        
        if (this.getUsers(logic)!=null && this.getUsers(logic).length>0)
        {
            ElogUser[] users = this.getUsers(logic);
            
            for (ElogUser user : users)
                ids.add(user.getId());
        
            Collections.sort(ids);
            return ids.toArray(new Integer[ids.size()]);
        }
        
        return null;
    } 
    
    /**
     * User names sorted in String natural order.
     */
    public String[] getUserNames(String logic)
    {
        ArrayList<String> names = new ArrayList<String>();
        
        if (this.getUsers(logic)!=null && this.getUsers(logic).length>0)
        {
            ElogUser[] users = this.getUsers(logic);
            
            for (ElogUser user : users)
                names.add(user.getName());
        
            Collections.sort(names);
            return names.toArray(new String[names.size()]);
        }
        
        return null;
    }
    
    /**
     * Returns the user set of the chosen logic as a new array, or null when it is empty.
     */
    public ElogUser[] getUsers(String logic)
    {
        ElogUser[] users = null;
        
        switch (logic)
        {
            case LOGIC_EXACT:
                if (this.exactUsers!=null && this.exactUsers.size()>0)
                    users = this.exactUsers.toArray(new ElogUser[this.exactUsers.size()]);
                
                break;
                
            case LOGIC_AND:
                if (this.andUsers!=null && this.andUsers.size()>0)
                    users = this.andUsers.toArray(new ElogUser[this.andUsers.size()]);
                
                break;
                
            case LOGIC_OR:
                if (this.orUsers!=null && this.orUsers.size()>0)
                    users = this.orUsers.toArray(new ElogUser[this.orUsers.size()]);
                
                break;
                
            case LOGIC_NOR:
                if (this.norUsers!=null && this.norUsers.size()>0)
                    users = this.norUsers.toArray(new ElogUser[this.norUsers.size()]);
                
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }
        
        return users;
    }   

    /**
     * Membership is decided by compareTo, not by equals.
     */
    public Boolean hasAuthor(ElogUser author,String logic)
    {
        // A null author throws NullPointerException from contains on the natural-order TreeSet,
        // rather than returning false.
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactAuthors.contains(author);
                
            case LOGIC_AND:
                return this.andAuthors.contains(author);
                
            case LOGIC_OR:
                return this.orAuthors.contains(author);
                
            case LOGIC_NOR:
                return this.norAuthors.contains(author);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }  
    
    /**
     * Checks only the set of the given logic. A category stored under another logic gives false
     * here.
     */
    public Boolean hasCategory(ElogCategory entryCategory,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactCategories.contains(entryCategory);
                
            case LOGIC_AND:
                return this.andCategories.contains(entryCategory);
                
            case LOGIC_OR:
                return this.orCategories.contains(entryCategory);
                
            case LOGIC_NOR:
                return this.norCategories.contains(entryCategory);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Co-author membership is separate from author membership, so a user stored only as an author
     * gives false.
     */
    public Boolean hasCoAuthor(ElogUser coAuthor,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactCoAuthors.contains(coAuthor);
                
            case LOGIC_AND:
                return this.andCoAuthors.contains(coAuthor);
                
            case LOGIC_OR:
                return this.orCoAuthors.contains(coAuthor);
                
            case LOGIC_NOR:
                return this.norCoAuthors.contains(coAuthor);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Returns false when the id is absent. A null id throws NullPointerException.
     */
    public Boolean hasCommentId(Integer commentId,String logic)
    {
        switch (logic)
        {
            case LOGIC_OR:
                return this.orCommentIds.contains(commentId);
                
            case LOGIC_NOR:
                return this.norCommentIds.contains(commentId);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }        
    
    /**
     * Accepts only OR and NOR. EXACT and AND fall out of the switch to the throw.
     */
    public Boolean hasEntryId(Integer entryId,String logic)
    {
        switch (logic)
        {
            case LOGIC_OR:
                return this.orEntryIds.contains(entryId);
                
            case LOGIC_NOR:
                return this.norEntryIds.contains(entryId);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    } 
    
    /**
     * Membership in the saver set is decided by ElogUser compareTo.
     */
    public Boolean hasSaver(ElogUser saver,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactSavers.contains(saver);
                
            case LOGIC_AND:
                return this.andSavers.contains(saver);
                
            case LOGIC_OR:
                return this.orSavers.contains(saver);
                
            case LOGIC_NOR:
                return this.norSavers.contains(saver);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Log membership is decided by ElogLog compareTo, so a different object that compares equal is
     * reported as present.
     */
    public Boolean hasLog(ElogLog log,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactLogs.contains(log);
                
            case LOGIC_AND:
                return this.andLogs.contains(log);
                
            case LOGIC_OR:
                return this.orLogs.contains(log);
                
            case LOGIC_NOR:
                return this.norLogs.contains(log);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }    
    
    /**
     * Checks only the participant set of the given logic.
     */
    public Boolean hasParticipant(ElogUser user,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactParticipants.contains(user);
                
            case LOGIC_AND:
                return this.andParticipants.contains(user);
                
            case LOGIC_OR:
                return this.orParticipants.contains(user);
                
            case LOGIC_NOR:
                return this.norParticipants.contains(user);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }            
    
    /**
     * The match is exact and case-sensitive, so "Beam" is not found when only "beam" was added.
     */
    public Boolean hasSubject(String subject,String logic)
    {
        switch (logic)
        {                
            case LOGIC_OR:
                return this.orSubjects.contains(subject);
                
            case LOGIC_NOR:
                return this.norSubjects.contains(subject);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }         
     
    /**
     * Checks only the user set of the given logic.
     */
    public Boolean hasUser(ElogUser user,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactUsers.contains(user);
                
            case LOGIC_AND:
                return this.andUsers.contains(user);
                
            case LOGIC_OR:
                return this.orUsers.contains(user);
                
            case LOGIC_NOR:
                return this.norUsers.contains(user);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }  
    
    /**
     * True when any content criterion is set. Paging, sorting, search-scope flags and isActive
     * never count. A Boolean flag counts whenever it is non-null, so isMemo set to false is still
     * a filter. Entry and comment id ranges and the creation and modified date bounds are not
     * checked here.
     */
    public Boolean isFiltered()
    {
        // The flag checks come first, and each returns as soon as a criterion is found, so a
        // filter with any flag set never reaches the set getters.
        if (this.isHidden()!=null)
            return true;

        if (this.isMemo()!=null)
            return true;

        if (this.isImported()!=null)
            return true;
        
        if (this.isSaved()!=null)
            return true;
        
        if (this.isImportant()!=null)
            return true;
        
        if (this.getSearchString()!=null)
            return true;

        // A start or end date counts only when no date span is selected.
        if (this.getStartDate()!=null && ElogFilter.DATE_SPAN_NONE.equals(this.getDateSpan()))
            return true;

        if (this.getEndDate()!=null && ElogFilter.DATE_SPAN_NONE.equals(this.getDateSpan()))
            return true;

        // LOGICS runs in the order EXACT, AND, OR, NOR. For a filter whose only criterion is one
        // NOR subject, every role getter runs for EXACT, AND and OR before the NOR subject check
        // returns true.
        for (String logic : ElogFilter.LOGICS)
        {
            // Entry ids, comment ids, files and subjects have only OR and NOR sets, and their
            // getters throw for EXACT or AND. That is why they are checked for those two logics
            // alone.
            if (ElogFilter.LOGIC_OR.equalsIgnoreCase(logic) || ElogFilter.LOGIC_NOR.equalsIgnoreCase(logic))
            {
                // Only null versus non-null matters here. The sorted array each getter builds is
                // thrown away.
                if (this.getEntryIds(logic)!=null)
                    return true;

                if (this.getCommentIds(logic)!=null)
                    return true;

                if (this.getFiles(logic)!=null)
                    return true;

                if (this.getSubjects(logic)!=null)
                    return true;
            }

            // The getters return null for an empty set, so non-null means at least one member.
            if (this.getLogs(logic)!=null)
                return true;

            if (this.getCategories(logic)!=null)
                return true;

            if (this.getAuthors(logic)!=null)
                return true;

            if (this.getCoAuthors(logic)!=null)
                return true;

            if (this.getParticipants(logic)!=null)
                return true;

            if (this.getUsers(logic)!=null)
                return true;

            if (this.getSavers(logic)!=null)
                return true;
        }
        
        // Reached when no flag, search string, start or end date under None, or set member is
        // present. An example is a filter that sets only entryLimit to 50 and sortingField to
        // Entry Id.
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
     * Returns true only when a matching author was present and removed.
     */
    public Boolean removeAuthor(ElogUser author,String logic)
    {
        // Removes the author from the set of the given logic only. The same author stored under
        // another logic stays.
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactAuthors.remove(author);
                
            case LOGIC_AND:
                return this.andAuthors.remove(author);
                
            case LOGIC_OR:
                return this.orAuthors.remove(author);
                
            case LOGIC_NOR:
                return this.norAuthors.remove(author);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }  
    
    /**
     * Removes the category from only the set of this logic and returns whether it was there.
     */
    public Boolean removeCategory(ElogCategory entryCategory,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactCategories.remove(entryCategory);
                
            case LOGIC_AND:
                return this.andCategories.remove(entryCategory);
                
            case LOGIC_OR:
                return this.orCategories.remove(entryCategory);
                
            case LOGIC_NOR:
                return this.norCategories.remove(entryCategory);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Only co-author sets are touched. An author entry for the same user is left in place.
     */
    public Boolean removeCoAuthor(ElogUser coAuthor,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactCoAuthors.remove(coAuthor);
                
            case LOGIC_AND:
                return this.andCoAuthors.remove(coAuthor);
                
            case LOGIC_OR:
                return this.orCoAuthors.remove(coAuthor);
                
            case LOGIC_NOR:
                return this.norCoAuthors.remove(coAuthor);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Returns false when the id was absent. A null id throws NullPointerException from the
     * TreeSet.
     */
    public Boolean removeCommentId(Integer commentId,String logic)
    {
        switch (logic)
        {
            case LOGIC_OR:
                return this.orCommentIds.remove(commentId);
                
            case LOGIC_NOR:
                return this.norCommentIds.remove(commentId);                
        }
     
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }            
    
    /**
     * Accepts only OR and NOR, like the other entry id methods.
     */
    public Boolean removeEntryId(Integer entryId,String logic)
    {
        switch (logic)
        {
            case LOGIC_OR:
                return this.orEntryIds.remove(entryId);
                
            case LOGIC_NOR:
                return this.norEntryIds.remove(entryId);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }       
    
    /**
     * Removes the saver from the set of the given logic and returns whether one was removed.
     */
    public Boolean removeSaver(ElogUser saver,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactSavers.remove(saver);
                
            case LOGIC_AND:
                return this.andSavers.remove(saver);
                
            case LOGIC_OR:
                return this.orSavers.remove(saver);
                
            case LOGIC_NOR:
                return this.norSavers.remove(saver);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * A log that compares equal to a stored one is removed even if it is a different object.
     */
    public Boolean removeLog(ElogLog log,String logic)
    { 
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactLogs.remove(log);
                
            case LOGIC_AND:
                return this.andLogs.remove(log);
                
            case LOGIC_OR:
                return this.orLogs.remove(log);
                
            case LOGIC_NOR:
                return this.norLogs.remove(log);                
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }        
    
    /**
     * Removes the participant from the set of the given logic only.
     */
    public Boolean removeParticipant(ElogUser user,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactParticipants.remove(user);
                
            case LOGIC_AND:
                return this.andParticipants.remove(user);
                
            case LOGIC_OR:
                return this.orParticipants.remove(user);
                
            case LOGIC_NOR:
                return this.norParticipants.remove(user);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }       
    
    /**
     * Subjects are matched exactly, so removing "beam" leaves "Beam" in place.
     */
    public Boolean removeSubject(String subject,String logic)
    {
        switch (logic)
        {                
            case LOGIC_OR:
                return this.orSubjects.remove(subject);
            case LOGIC_NOR:
                return this.norSubjects.remove(subject);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }    
    
    /**
     * Removes the user from the set of the given logic only.
     */
    public Boolean removeUser(ElogUser user,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                return this.exactUsers.remove(user);
                
            case LOGIC_AND:
                return this.andUsers.remove(user);
                
            case LOGIC_OR:
                return this.orUsers.remove(user);
                
            case LOGIC_NOR:
                return this.norUsers.remove(user);
        }
        
        throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
    }
    
    /**
     * Replaces the whole set: it is cleared first, so a null or empty array empties it. Duplicates
     * in the array collapse to one entry.
     */
    public void setAuthors(ElogUser[] authors,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                // Clearing comes before adding, so if addAll fails, for example on a null element,
                // the set is left empty or partly filled rather than as it was.
                this.exactAuthors.clear();
                    
                if (authors!=null && authors.length>0)
                    this.exactAuthors.addAll(Arrays.asList(authors));

                break;
                
            case LOGIC_AND:
                this.andAuthors.clear();
                    
                if (authors!=null && authors.length>0)
                    this.andAuthors.addAll(Arrays.asList(authors));
                    
                break;
                
            case LOGIC_OR:
                this.orAuthors.clear();
                    
                if (authors!=null && authors.length>0)
                    this.orAuthors.addAll(Arrays.asList(authors));
                    
                break;
                
            case LOGIC_NOR:
                this.norAuthors.clear();
                    
                if (authors!=null && authors.length>0)
                    this.norAuthors.addAll(Arrays.asList(authors));
                    
                break;
                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        } 
    }
    
    /**
     * Same replace behaviour as setAuthors: clear, then add every element, with duplicates merged
     * by ElogCategory ordering.
     */
    public void setCategories(ElogCategory[] categories,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                this.exactCategories.clear();
                    
                if (categories!=null && categories.length>0)
                    this.exactCategories.addAll(Arrays.asList(categories));

                break;
                
            case LOGIC_AND:
                this.andCategories.clear();
                    
                if (categories!=null && categories.length>0)
                    this.andCategories.addAll(Arrays.asList(categories));
                    
                break;
                
            case LOGIC_OR:
                this.orCategories.clear();
                    
                if (categories!=null && categories.length>0)
                    this.orCategories.addAll(Arrays.asList(categories));
                    
                break;
                
            case LOGIC_NOR:
                this.norCategories.clear();
                    
                if (categories!=null && categories.length>0)
                    this.norCategories.addAll(Arrays.asList(categories));
                    
                break;
                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        } 
    }   
    
    /**
     * Files take only OR and NOR. A null or empty array clears the set.
     */
    public void setFiles(ElogFile[] files,String logic)
    {
        // Duplicate files in the array, as judged by ElogFile compareTo, are stored once.
        switch (logic)
        {
            case LOGIC_OR:
                this.orFiles.clear();
                    
                if (files!=null && files.length>0)
                    this.orFiles.addAll(Arrays.asList(files));
                    
                break;
                
            case LOGIC_NOR:
                this.norFiles.clear();
                    
                if (files!=null && files.length>0)
                    this.norFiles.addAll(Arrays.asList(files));
                    
                break;
                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        } 
    }        

    /**
     * Replaces the co-author set of the given logic. A null or empty array leaves that set empty.
     */
    public void setCoAuthors(ElogUser[] coAuthors,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                this.exactCoAuthors.clear();
                    
                if (coAuthors!=null && coAuthors.length>0)
                    this.exactCoAuthors.addAll(Arrays.asList(coAuthors));

                break;
                
            case LOGIC_AND:
                this.andCoAuthors.clear();
                    
                if (coAuthors!=null && coAuthors.length>0)
                    this.andCoAuthors.addAll(Arrays.asList(coAuthors));
                    
                break;
                
            case LOGIC_OR:
                this.orCoAuthors.clear();
                    
                if (coAuthors!=null && coAuthors.length>0)
                    this.orCoAuthors.addAll(Arrays.asList(coAuthors));
                    
                break;
                
            case LOGIC_NOR:
                this.norCoAuthors.clear();
                    
                if (coAuthors!=null && coAuthors.length>0)
                    this.norCoAuthors.addAll(Arrays.asList(coAuthors));
                    
                break;
                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }        
    }
    
    /**
     * Replaces the set; a null or empty array clears it.
     */
    public void setCommentIds(Integer[] commentIds,String logic)
    {        
        // Ids repeated in the array are stored once, so [4, 4, 9] gives the set {4, 9}.
        switch (logic)
        {
            case LOGIC_OR:
                this.orCommentIds.clear();
                    
                if (commentIds!=null && commentIds.length>0)
                    this.orCommentIds.addAll(Arrays.asList(commentIds));
                    
                break;
                
            case LOGIC_NOR:
                this.norCommentIds.clear();
                    
                if (commentIds!=null && commentIds.length>0)
                    this.norCommentIds.addAll(Arrays.asList(commentIds));
                    
                break;
                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }        
    }
    
    /**
     * Null resets to DATE_INDEX_DEFAULT, which means current time.
     */
    public void setDateIndex(Long dateIndex)
    {
        // Any non-null value is stored unchecked, negatives included. The static date methods read
        // any value other than DATE_INDEX_CURRENT as epoch milliseconds.
        if (dateIndex==null)
            dateIndex = DATE_INDEX_DEFAULT;
        
        this.dateIndex = dateIndex;
    }
    
    /**
     * Null, or any value not in DATE_SPANS, becomes None. The match is exact and case-sensitive,
     * while the static date methods compare spans ignoring case.
     */
    public void setDateSpan(String dateSpan)
    {
        // ArrayUtils.contains compares by equals, so "day" becomes None while "Day" is kept.
        if (dateSpan==null || !ArrayUtils.contains(ElogFilter.DATE_SPANS, dateSpan))
            dateSpan = DATE_SPAN_NONE;
        
        this.dateSpan = dateSpan;
    }
    
    /**
     * Stored as given. Null removes the end date criterion.
     */
    public void setEndDate(Timestamp endDate)
    {
        this.endDate = endDate;
    }
    
    /**
     * Replaces the set; a null or empty array clears it. Only OR and NOR are accepted.
     */
    public void setEntryIds(Integer[] entryIds,String logic)
    {
        // Repeated ids collapse into one entry, and the set keeps them in ascending order.
        switch (logic)
        {
            case LOGIC_OR:
                this.orEntryIds.clear();
                if (entryIds!=null && entryIds.length>0)                    
                    this.orEntryIds.addAll(Arrays.asList(entryIds));
                break;
                
            case LOGIC_NOR:
                this.norEntryIds.clear();
                if (entryIds!=null && entryIds.length>0)                    
                    this.norEntryIds.addAll(Arrays.asList(entryIds));
                break;
                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }        
    }
    
    /**
     * Clamps into ENTRY_LIMIT_MIN..ENTRY_LIMIT_MAX: null gives 100, 0 gives 1, 500 gives 250, and
     * 42 is kept.
     */
    public void setEntryLimit(Integer entryLimit)
    {
        // Null is tested first because the later comparisons unbox entryLimit, and unboxing null
        // would throw NullPointerException.
        if (entryLimit==null)
            entryLimit=ElogFilter.ENTRY_LIMIT_DEFAULT;
        else if (entryLimit<ElogFilter.ENTRY_LIMIT_MIN)
            entryLimit=ElogFilter.ENTRY_LIMIT_MIN;
        else if (entryLimit> ElogFilter.ENTRY_LIMIT_MAX)
            entryLimit=ElogFilter.ENTRY_LIMIT_MAX;
        
        this.entryLimit = entryLimit;
    }
    
    /**
     * Null is allowed and clears this criterion in isFiltered.
     */
    public void setIsHidden(Boolean isHidden)
    {
        this.isHidden = isHidden;
    }
    
    /**
     * Null clears the criterion. True and false both count as filtering.
     */
    public void setIsImportant(Boolean isImportant)
    {
        this.isImportant = isImportant;
    }
    
    /**
     * Null clears the criterion. False still counts as filtering in isFiltered.
     */
    public void setIsMemo(Boolean isMemo)
    {
        this.isMemo = isMemo;
    }
            
    /**
     * Replaces the saver set of the given logic. A null or empty array leaves it empty.
     */
    public void setSavers(ElogUser[] savers,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                this.exactSavers.clear();
                    
                if (savers!=null && savers.length>0)
                    this.exactSavers.addAll(Arrays.asList(savers));

                break;
                
            case LOGIC_AND:
                this.andSavers.clear();
                    
                if (savers!=null && savers.length>0)
                    this.andSavers.addAll(Arrays.asList(savers));
                    
                break;
                
            case LOGIC_OR:
                this.orSavers.clear();
                    
                if (savers!=null && savers.length>0)
                    this.orSavers.addAll(Arrays.asList(savers));
                    
                break;
                
            case LOGIC_NOR:
                this.norSavers.clear();
                    
                if (savers!=null && savers.length>0)
                    this.norSavers.addAll(Arrays.asList(savers));
                    
                break;
                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        } 
    }
    
    /**
     * Replaces the log set of the given logic. Duplicates are merged by ElogLog ordering.
     */
    public void setLogs(ElogLog[] logs,String logic)
    {
                switch (logic)
        {
            case LOGIC_EXACT:
                this.exactLogs.clear();
                    
                if (logs!=null && logs.length>0)
                    this.exactLogs.addAll(Arrays.asList(logs));

                break;
                
            case LOGIC_AND:
                this.andLogs.clear();
                    
                if (logs!=null && logs.length>0)
                    this.andLogs.addAll(Arrays.asList(logs));
                    
                break;
                
            case LOGIC_OR:
                this.orLogs.clear();
                    
                if (logs!=null && logs.length>0)
                    this.orLogs.addAll(Arrays.asList(logs));
                    
                break;
                
            case LOGIC_NOR:
                this.norLogs.clear();
                    
                if (logs!=null && logs.length>0)
                    this.norLogs.addAll(Arrays.asList(logs));
                    
                break;
                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        } 
    }   
    
    /**
     * Null gives 0 and -10 gives 0. There is no upper bound.
     */
    public void setEntryOffset(Integer entryOffset)
    {
        // The null test comes first, so the comparison below never unboxes null.
        if (entryOffset==null)
            entryOffset = ElogFilter.ENTRY_OFFSET_DEFAULT;
        else if (entryOffset < ElogFilter.ENTRY_OFFSET_MIN)
            entryOffset = ElogFilter.ENTRY_OFFSET_MIN;
        
        this.entryOffset = entryOffset;
    }
    
    /**
     * Stored as given. Null removes the bound.
     */
    public void setMaximumEntryId(Integer maximumEntryId)
    {
        this.maximumEntryId = maximumEntryId;
    }
    
    /**
     * Stored as given, with no check against maximumEntryId.
     */
    public void setMinimumEntryId(Integer minimumEntryId)
    {
        this.minimumEntryId = minimumEntryId;
    }
    
    /**
     * Replaces the participant set of the given logic. A null or empty array leaves it empty.
     */
    public void setParticipants(ElogUser[] users,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                this.exactParticipants.clear();
                    
                if (users!=null && users.length>0)
                    this.exactParticipants.addAll(Arrays.asList(users));

                break;
                
            case LOGIC_AND:
                this.andParticipants.clear();
                    
                if (users!=null && users.length>0)
                    this.andParticipants.addAll(Arrays.asList(users));
                    
                break;
                
            case LOGIC_OR:
                this.orParticipants.clear();
                    
                if (users!=null && users.length>0)
                    this.orParticipants.addAll(Arrays.asList(users));
                    
                break;
                
            case LOGIC_NOR:
                this.norParticipants.clear();
                    
                if (users!=null && users.length>0)
                    this.norParticipants.addAll(Arrays.asList(users));
                    
                break;
                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        } 
    }       
    
    /**
     * Null removes the text criterion. Any non-null value, even one of spaces only, makes
     * isFiltered return true.
     */
    public void setSearchString(String searchString)
    {
        this.searchString = searchString;
    }
    
    /**
     * Null, or any value not in SORTING_DIRECTIONS, becomes DESC. The match is case-sensitive, so
     * a lowercase "asc" also becomes DESC.
     */
    public void setSortingDirection(String sortingDirection)
    {
        // Replacing rather than rejecting means bad input never raises an error here. It silently
        // turns into a descending sort.
        if (sortingDirection==null || !ArrayUtils.contains(ElogFilter.SORTING_DIRECTIONS,sortingDirection))
            sortingDirection = SORTING_DIRECTION_DESC;
        
        this.sortingDirection = sortingDirection;        
    }
    
    /**
     * Null, or any value not in SORTING_FIELDS, becomes Creation Date. The match is exact and
     * case-sensitive.
     */
    public void setSortingField(String sortingField)
    {
        // Lowercase "creation date" also ends up as Creation Date, but only through the fallback,
        // not through a match.
        if (sortingField==null || !ArrayUtils.contains(ElogFilter.SORTING_FIELDS,sortingField))
            sortingField = SORTING_FIELD_CREATION_DATE;
        
        this.sortingField = sortingField;        
    }
    
    /**
     * Stored as given. With dateSpan None, a non-null start date makes isFiltered true.
     */
    public void setStartDate(Timestamp startDate)
    {
        this.startDate = startDate;
    }
    
    /**
     * Replaces the set; a null or empty array clears it. Subjects are kept case-sensitive.
     */
    public void setSubjects(String[] subjects,String logic)
    {
        // A null element inside a non-empty array throws NullPointerException from the TreeSet
        // after the set has already been cleared.
        switch (logic)
        {                
            case LOGIC_OR:
                this.orSubjects.clear();                
                if (subjects!=null && subjects.length>0)                
                    this.orSubjects.addAll(Arrays.asList(subjects));                
                break;
                
            case LOGIC_NOR:
                this.norSubjects.clear();
                if (subjects!=null && subjects.length>0)
                    this.norSubjects.addAll(Arrays.asList(subjects));
                break;                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        }        
    }
    
    /**
     * Replaces the user set of the given logic. Duplicates are merged by ElogUser ordering.
     */
    public void setUsers(ElogUser[] users,String logic)
    {
        switch (logic)
        {
            case LOGIC_EXACT:
                this.exactUsers.clear();
                    
                if (users!=null && users.length>0)
                    this.exactUsers.addAll(Arrays.asList(users));

                break;
                
            case LOGIC_AND:
                this.andUsers.clear();
                    
                if (users!=null && users.length>0)
                    this.andUsers.addAll(Arrays.asList(users));
                    
                break;
                
            case LOGIC_OR:
                this.orUsers.clear();
                    
                if (users!=null && users.length>0)
                    this.orUsers.addAll(Arrays.asList(users));
                    
                break;
                
            case LOGIC_NOR:
                this.norUsers.clear();
                    
                if (users!=null && users.length>0)
                    this.norUsers.addAll(Arrays.asList(users));
                    
                break;
                
            default:
                throw new IllegalArgumentException(String.format("The logic type: %1$s is not recognized.",logic));
        } 
    }       
    
    /**
     * Returns null only if the all-argument constructor or unmarshalling stored null. The setter
     * never does.
     */
    public Boolean doSearchEntries()
    {
        return this.doSearchEntries;
    }
    
    /**
     * Null resets to the default of true; the same holds for comments and files below.
     */
    public void setDoSearchEntries(Boolean doSearchEntries)
    {
        // For example, setDoSearchEntries(null) stores true, while false is kept as false.
        if (doSearchEntries==null)
            doSearchEntries=DO_SEARCH_ENTRIES_DEFAULT;
        
        this.doSearchEntries = doSearchEntries;
    }
    
    public Boolean doSearchComments()
    {
        return this.doSearchComments;
    }
    
    public void setDoSearchComments(Boolean doSearchComments)
    {
        if (doSearchComments==null)
            doSearchComments=DO_SEARCH_COMMENTS_DEFAULT;
        
        this.doSearchComments = doSearchComments;
    }
    
    public Boolean doSearchFiles()
    {
        return this.doSearchFiles;
    }
    
    public void setDoSearchFiles(Boolean doSearchFiles)
    {
        if (doSearchFiles==null)
            doSearchFiles=DO_SEARCH_FILES_DEFAULT;
        
        this.doSearchFiles = doSearchFiles;
    }
    
    /**
     * After any setter call this is never null, because null is replaced with false.
     */
    public Boolean isSearchRegex()
    {
        return this.isSearchRegex;
    }
    
    /**
     * Null resets to the default of false.
     */
    public void setIsSearchRegex(Boolean isSearchRegex)
    {
        if (isSearchRegex==null)
            isSearchRegex=IS_SEARCH_REGEX_DEFAULT;
        
        this.isSearchRegex = isSearchRegex;
    }
            
    /**
     * Steps the index amount units of dateSpan away from origin. Returns the new origin in epoch
     * milliseconds, or DATE_INDEX_CURRENT when the result should follow the present time. A null
     * dateSpan or amount throws NullPointerException. None and any unhandled span fall through to
     * DATE_INDEX_CURRENT.
     */
    public static Long createDateIndex(String dateSpan, Long origin, Integer amount)
    {
        // Calendar.getInstance uses the default time zone and locale, so hour and day boundaries
        // follow that zone.
        Calendar cal = Calendar.getInstance();
        // Milliseconds are zeroed only on the current time. An explicit origin set below keeps its
        // own milliseconds.
        cal.set(Calendar.MILLISECOND,0);
        // Monday-first weeks match createStartDate and createEndDate, which set the same first
        // day.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        
        // An origin equal to DATE_INDEX_CURRENT leaves the calendar at now. Any other value is
        // read as epoch milliseconds.
        if (!DATE_INDEX_CURRENT.equals(origin))
            cal.setTimeInMillis(origin);
        
        // Span names are compared ignoring case, so "hour (cal)" takes this branch even though
        // setDateSpan would have turned that text into None.
        if (dateSpan.equalsIgnoreCase(DATE_SPAN_HOUR_OF_DAY))
        {
            // Truncates to the top of the hour before stepping, so 14:37 with amount -1 gives
            // 13:00 on the same day.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),cal.get(Calendar.HOUR_OF_DAY),0,0);
            // Calendar.add carries across midnight: from 00:20, truncation gives 00:00, and amount
            // -1 then gives 23:00 on the previous day.
            cal.add(Calendar.HOUR_OF_DAY, amount);
            return cal.getTimeInMillis();
        }
        else if (dateSpan.equalsIgnoreCase(DATE_SPAN_HOUR))
        {
            // The rolling hour steps from the exact origin time, so 14:37 with amount -1 gives
            // 13:37.
            cal.add(Calendar.HOUR_OF_DAY, amount);
            return cal.getTimeInMillis();
        }
        else if (dateSpan.equalsIgnoreCase(DATE_SPAN_CALENDAR_DAY))
        {
            // Only minutes and seconds are cleared here. createStartDate floors the result to
            // midnight later. From 14:37 on the 5th, amount -1 gives 14:00 on the 4th.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),cal.get(Calendar.HOUR_OF_DAY),0,0);
            // Adding days rolls months too. From 14:37 on the 1st of March, amount -1 gives 14:00
            // on the last day of February.
            cal.add(Calendar.DAY_OF_MONTH,amount);
            return cal.getTimeInMillis();
        }
        else if (dateSpan.equalsIgnoreCase(DATE_SPAN_DAY))
        {
            // The rolling day keeps the time of day: 14:37 on the 5th with amount -1 gives 14:37
            // on the 4th. The bound below, 1000*60*60*24, is 86,400,000 ms and fits in int. A
            // result inside it falls through to the final return.
            cal.add(Calendar.DATE,amount);
            
            // Within a day of now the index falls back to the current one
            if (Math.abs(cal.getTimeInMillis()-Calendar.getInstance().getTimeInMillis())>(1000*60*60*24))
                return cal.getTimeInMillis();
        }
        else if (dateSpan.equalsIgnoreCase(DATE_SPAN_CALENDAR_WEEK))
        {         
            // Truncates to the hour like the calendar day branch and leaves Monday alignment to
            // createStartDate and createEndDate.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),cal.get(Calendar.HOUR_OF_DAY),0,0);
            // Weeks step as 7*amount days from the hour-truncated origin, so amount 2 moves 14
            // days ahead. createStartDate later moves the result to Monday 00:00.
            cal.add(Calendar.DAY_OF_MONTH,7*amount);
            return cal.getTimeInMillis();
        }
        else if (dateSpan.equalsIgnoreCase(DATE_SPAN_WEEK))
        {
            // The rolling week keeps weekday and time: a Wednesday 09:15 with amount -1 gives the
            // previous Wednesday 09:15.
            cal.add(Calendar.DATE,7*amount);
            return cal.getTimeInMillis();
        }
        else if (dateSpan.equalsIgnoreCase(DATE_SPAN_CALENDAR_MONTH))
        {
            // Hours are truncated but the day of the month is kept. createStartDate later moves
            // the result to the first of its month.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE),cal.get(Calendar.HOUR_OF_DAY),0,0);
            // Calendar adds clamp the day to the length of the target month. The 31st of January
            // plus one month lands on the last day of February.
            cal.add(Calendar.MONTH,amount);            
            return cal.getTimeInMillis();
        }
        else if (dateSpan.equalsIgnoreCase(DATE_SPAN_MONTH))
        {
            // The same end-of-month clamping applies, and the time of day is kept.
            cal.add(Calendar.MONTH,amount);
            return cal.getTimeInMillis();
        }
        else if (dateSpan.equalsIgnoreCase(DATE_SPAN_SHIFT))
        { 
            // Only the sign of amount matters for shifts. Any negative value steps back exactly
            // one shift; zero or positive steps forward exactly one.
            if (amount<0)
                cal = new Shift(cal).previous().getDate();
            else
            {
                // Two Shift objects are built here: one from the origin, stepped with next(), and
                // one from a fresh clock read. Only when they compare equal does the index return
                // to the present.
                Shift nextShift = new Shift(cal).next();
                // Stepping forward into the shift that equals the shift of the current time gives
                // DATE_INDEX_CURRENT, so the index follows the present. This depends on
                // Shift.equals.
                if (nextShift.equals(new Shift(Calendar.getInstance())))
                    return DATE_INDEX_CURRENT;
                else
                    cal = nextShift.getDate();
            }
            
            // Returns the epoch milliseconds of the Calendar that the Shift reported, after
            // stepping back or forward.
            return cal.getTimeInMillis();
        }
        
        // Reached for None, unknown spans, and a rolling day that lands within 24 hours of now.
        return DATE_INDEX_CURRENT;
    }
    
    /**
     * Returns the end of the span at origin. Calendar spans end at the start of the next unit;
     * rolling spans end at origin itself. For None and unknown spans the result is origin, or now.
     * A null dateSpan throws NullPointerException.
     */
    public static Timestamp createEndDate(String dateSpan, Long origin)
    {
        // Each call reads the clock again. For the rolling spans, createStartDate and
        // createEndDate called with DATE_INDEX_CURRENT can therefore see slightly different times
        // for now.
        Calendar cal = Calendar.getInstance();
        // Zeroing milliseconds here means that for the current time, every boundary below lands on
        // a whole second.
        cal.set(Calendar.MILLISECOND, 0);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        
        if (!DATE_INDEX_CURRENT.equals(origin))
            cal.setTimeInMillis(origin);
        
        if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_HOUR_OF_DAY))
        {
            // The six-argument set leaves MILLISECOND alone, so with an explicit origin the
            // boundary keeps the origin's milliseconds. An origin at 14:37:21.456 ends at
            // 15:00:00.456.
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE),cal.get(Calendar.HOUR_OF_DAY),0,0);
            // 14:37:21 gives 15:00:00, one hour after the start from createStartDate.
            cal.add(Calendar.HOUR, 1);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_HOUR))
        {
            // Rolling spans end at the origin time
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_CALENDAR_DAY))
        {
            // Midnight of the next day: 14:37 on the 5th gives 00:00 on the 6th.
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
            cal.add(Calendar.DATE, 1);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_DAY))
        {
            
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_CALENDAR_WEEK))
        {
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
            // With Monday as the first day, setting DAY_OF_WEEK stays inside the same week. Sunday
            // the 10th becomes Monday the 4th, and adding 7 gives Monday the 11th. A Sunday-first
            // week would move that Sunday forward to Monday the 11th instead.
            cal.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
            cal.add(Calendar.DATE, 7);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_WEEK))
        {
            
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_CALENDAR_MONTH))
        {
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
            // The day is set to 1 before the month is added, so no clamping occurs: the 31st of
            // January gives the 1st of February, then the 1st of March.
            cal.set(Calendar.DATE,1);
            cal.add(Calendar.MONTH,1);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_MONTH))
        {
            
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_SHIFT))
            cal = new Shift(cal).getEndDate();
        
        // For Hour, Day, Week and Month the calendar was not changed, so this is the origin
        // itself, or now for DATE_INDEX_CURRENT.
        return new Timestamp(cal.getTimeInMillis());
    }
    
    /**
     * Returns the start of the span at origin. Calendar spans floor to the unit; rolling spans go
     * back one unit from origin. For None and unknown spans the result is origin, or now. A null
     * dateSpan throws NullPointerException.
     */
    public static Timestamp createStartDate(String dateSpan, Long origin)
    {
        // Uses the same calendar setup as createEndDate, so a start and an end built from one span
        // and one origin enclose that span.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND,0);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        
        if (!DATE_INDEX_CURRENT.equals(origin))
            cal.setTimeInMillis(origin);
        
        if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_HOUR_OF_DAY))
        {
            // 14:37:21 gives 14:00:00, paired with 15:00:00 from createEndDate.
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE),cal.get(Calendar.HOUR_OF_DAY),0,0);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_HOUR))
        {
            // A rolling span starts one unit before origin and ends at origin: 14:37 gives 13:37.
            cal.add(Calendar.HOUR,-1);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_CALENDAR_DAY))
        {
            // Midnight of the origin day: 14:37 on the 5th gives 00:00 on the 5th, which pairs
            // with 00:00 on the 6th from createEndDate.
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_DAY))
        {
            // Rolling day: 14:37 on the 5th gives 14:37 on the 4th, and createEndDate ends at
            // 14:37 on the 5th.
            cal.add(Calendar.DATE,-1);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_CALENDAR_WEEK))
        {
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE),0,0,0);
            // Gives Monday 00:00 of the week containing origin. Sunday the 10th maps to Monday the
            // 4th because weeks start on Monday.
            cal.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_WEEK))
        {
            // Going back seven days keeps the time of day: a Wednesday at 09:15 gives the previous
            // Wednesday at 09:15.
            cal.add(Calendar.DATE, -7);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_CALENDAR_MONTH))
        {
            // The first of the month at 00:00, whatever the origin's day.
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),1,0,0,0);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_MONTH))
        {
            // Clamps at month end: the 31st of March gives the last day of February.
            cal.add(Calendar.MONTH,-1);
        }
        else if (dateSpan.equalsIgnoreCase(ElogFilter.DATE_SPAN_SHIFT))
        {
            // The Calendar returned by Shift.getStartDate replaces cal, so the start is whatever
            // that Shift reports for the shift containing the origin.
            cal = new Shift(cal).getStartDate();
        }
        
        return new Timestamp(cal.getTimeInMillis());
    }
    
    /**
     * Offset of page pageNumber measured from baseOffset: 100 + 2*25 = 150. A negative result such
     * as 100 + (-5)*25 = -25 is replaced by ENTRY_OFFSET_DEFAULT, which is 0. A null argument
     * throws NullPointerException on unboxing. The product uses int arithmetic and wraps on
     * overflow.
     */
    public static Integer createOffset(Integer pageNumber, Integer baseOffset, Integer currentPageSize)
    {
        // Page 0 returns baseOffset itself. With base 40 and page size 25, pages -1, 0 and 1 give
        // 15, 40 and 65.
        if ((baseOffset+(pageNumber*currentPageSize))>=ENTRY_OFFSET_MIN)
            return baseOffset+(pageNumber*currentPageSize);
        
        return ENTRY_OFFSET_DEFAULT;
    }
    
    /**
     * Nullable. Null means the imported state is not constrained, and any non-null value counts in
     * isFiltered.
     */
    public Boolean isImported()
    {
        return this.isImported;
    }
    
    public void setIsImported(Boolean isImported)
    {
        this.isImported = isImported;
    }
    
    /**
     * After any setter call this is never null, because null is replaced with false.
     */
    public Boolean isSearchCaseSensitive()
    {
        return this.isSearchCaseSensitive;
    }
    
    /**
     * Null resets to the default of false.
     */
    public void setIsSearchCaseSensitive(Boolean isSearchCaseSensitive)
    {
        if (isSearchCaseSensitive==null)
            isSearchCaseSensitive=IS_SEARCH_CASE_SENSITIVE_DEFAULT;
        
        this.isSearchCaseSensitive = isSearchCaseSensitive;
    }
    
    /**
     * Nullable like isImportant. Any non-null value counts in isFiltered.
     */
    public Boolean isSaved()
    {
        return this.isSaved;
    }
    
    public void setIsSaved(Boolean isSaved)
    {
        this.isSaved = isSaved;
    }
    
    /**
     * Stored as given. Null removes the upper comment id bound.
     */
    public void setMaximumCommentId(Integer maximumCommentId)
    {
        this.maximumCommentId = maximumCommentId;
    }
    
    public void setMinimumCommentId(Integer minimumCommentId)
    {
        this.minimumCommentId = minimumCommentId;
    }
    
    /**
     * Null until set by the Integer constructor or setId. equals, compareTo and hashCode all read
     * it.
     */
    public Integer getId()
    {
        return this.id;
    }
    
    public String getName()
    {        
        return this.name;        
    }
    
    /**
     * Changing the id of a filter that is already held in a hashed or sorted collection breaks
     * lookups there, because hashing and ordering use the id.
     */
    public void setId(Integer id)
    {
        this.id = id;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Returned as stored. This bound is independent of dateSpan and of the start and end dates.
     */
    public Timestamp getMinimumModifiedDate() 
    {
        return minimumModifiedDate;
    }
    
    public Timestamp getMaximumModifiedDate() 
    {
        return maximumModifiedDate;
    }

    public void setMinimumModifiedDate(Timestamp minimumModifiedDate)
    {
        this.minimumModifiedDate = minimumModifiedDate;
    }

    public void setMaximumModifiedDate(Timestamp maximumModifiedDate) 
    {
        this.maximumModifiedDate = maximumModifiedDate;
    }   

    /**
     * Returned as stored. Nothing here keeps it at or before maximumCreationDate.
     */
    public Timestamp getMinimumCreationDate()
    {
        return minimumCreationDate;
    }

    public Timestamp getModifiedDate() 
    {
        return modifiedDate;
    }   
     
    public Timestamp getMaximumCreationDate()
    {
        return maximumCreationDate;
    }

    public void setMinimumCreationDate(Timestamp minimumCreationDate) 
    {
        this.minimumCreationDate = minimumCreationDate;
    }

    public void setMaximumCreationDate(Timestamp maximumCreationDate)
    {
        this.maximumCreationDate = maximumCreationDate;
    } 

    /**
     * Stored as given, with no normalisation.
     */
    public void setModifiedDate(Timestamp modifiedDate) 
    {
        this.modifiedDate = modifiedDate;
    }
    
    /**
     * Starts true. Besides its getter and setter, nothing else in this class reads it.
     */
    public Boolean isActive()
    {
        return this.isActive;
    }
    
    /**
     * Null is accepted and stored, unlike the search flags, whose setters replace null with a
     * default.
     */
    public void setIsActive(Boolean isActive)
    {
        this.isActive = isActive;
    }
    
    /**
     * Orders by id. This filter and the other must both have a non-null id, or
     * NullPointerException is thrown. A null argument compares as 0.
     */
    @Override
    public int compareTo(ElogFilter filter)
    {
        // Integer.compareTo gives -1, 0 or 1. Ids 3 and 8 give -1, so the filter with id 3 sorts
        // first.
        if (filter!=null)
            return this.getId().compareTo(filter.getId());
        
        return 0;
    }
    
    /**
     * Equality is by id alone. A null id on this filter throws NullPointerException; a null id on
     * the other filter gives false.
     */
    @Override
    public boolean equals(Object object)
    {
        // Subclass instances pass the instanceof test, so any two filters with the same id are
        // equal. Integer.equals compares values, so two separately boxed ids of 128 are equal.
        if (object!=null && object instanceof ElogFilter)
            return this.getId().equals(((ElogFilter) object).getId());
        
        return false;
    }
    
    /**
     * Hashes by id alone, in step with equals. A null id hashes to 0.
     */
    @Override
    public int hashCode()
    {
        // Integer.hashCode is the int value itself, so id 42 hashes to 42.
        return this.id==null ? 0 : this.id.hashCode();
    }
}
