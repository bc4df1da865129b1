/*
 * Wraps an incoming servlet request so handlers can read typed, alias-aware parameters, turn a
 * request into a search or subscription filter, and turn a filter back into a query string. A
 * shared static table maps each canonical parameter name to the list of request names accepted for
 * it. The typed getters walk that list and read each name, optionally ignoring case, from the
 * wrapped request; depending on the getter they take the first hit or join all hits.
 * getClientFilter and getSubscriptionFilter use those getters to gather ids and names per logic
 * group, resolve them through ElogDataBase, and fill the filter. getFilterURL goes the other way,
 * writing only names that the table lists, while a private sorted copy of the parameters backs
 * getParameterMap, setParameter and createFilterURL.
 */
package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogFilter;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogSubscriptionFilter;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.HTML.ElogHTML;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Each instance reads the "configuration" servlet context attribute once, at construction, and
 * keeps its own sorted copy of the wrapped request's parameters. The typed getters always read the
 * wrapped request directly. Values stored with setParameter therefore show up only through
 * getParameterMap and createFilterURL, never through getString, getInteger and the other typed
 * getters.
 */
public class ElogHttpServletRequest extends HttpServletRequestWrapper {
	/**
	 * Keyed by canonical name and compared ignoring case, so get("startdate") finds the startDate
	 * entry. Each value lists the request names tried for that field, canonical name first, and
	 * the array-taking getters try them in that order. The map is static, so every instance shares
	 * it, and every constructor call writes the same entries into it again.
	 */
	private static Map<String, String[]> parameterNamesMap = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Separator used when doSeparate is true: a run of commas or a run of semicolons, with any
	 * whitespace around it. For example "1, 2;;3" splits at ", " and at ";;" into "1", "2" and
	 * "3". Trailing empty pieces are dropped by String.split, and a leading one is kept.
	 */
	private String splitRegex;
	/**
	 * A TreeMap with the default, case-sensitive String ordering. It starts as a copy of the
	 * wrapped request's parameters and later holds anything added through setParameter.
	 * getParameterMap exposes it read-only, and createFilterURL serialises it in key order.
	 */
	private Map<String, String[]> parameterMap;
	/**
	 * Request body text; only copyBody assigns it.
	 */
	private String body;
	
	/**
	 * Taken from the servlet context in the constructor. isAPIRequest reads a field from it, so
	 * the attribute must be present before that check runs.
	 */
	private ElogConfiguration configuration;
	
	private static final Logger logger = Logger.getLogger(ElogHttpServletRequest.class.getName());
	
	
	/**
	 * Returns the shared table itself, not a copy, so any change made through the result is seen
	 * by every instance and by every filter built afterwards.
	 */
	public static Map<String, String[]> getParameterNamesMap() {
		return parameterNamesMap;
	}
	
	
	/**
	 * Builds the wrapper in three steps: it sets the split pattern, copies the wrapped request's
	 * parameters into the private sorted map, and then (re)fills the static alias table. Because
	 * the table is filled here rather than in a static block, none of the alias lookups used by
	 * the getters work until at least one instance has been constructed.
	 */
	public ElogHttpServletRequest(final HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
		// Alternation of two groups, so a comma run and a semicolon run are separate separators.
		// In ",;" the two runs therefore count as two separators, not one.
		this.splitRegex = "(\\s*,+\\s*)|(\\s*;+\\s*)";
		// Natural String order is case-sensitive, so "LogId" and "logId" can coexist as separate
		// keys in this copy, while the alias table treats them as one.
		this.parameterMap = new TreeMap<String, String[]>();
		
		// The cast assumes whatever is stored under this attribute name is an ElogConfiguration. A
		// missing attribute leaves the field null.
		this.configuration = (ElogConfiguration) httpServletRequest.getServletContext().getAttribute("configuration");
		
		/* Copy all of the parameter entries from the original httpServletRequest instance.
		 */
		this.parameterMap.putAll(super.getParameterMap());
		
		/* Initialize the parameter names map, which includes an entry for each possible param. name and its possible aliases.
		 */
		
		// Generic
		parameterNamesMap.put("test", new String[]{"test", "tst"});
		
		// Date fields
		parameterNamesMap.put("startDate", new String[]{"startDate", "sdate"});
		// The date keys are read by getTimestamp, which only accepts text Timestamp.valueOf can
		// parse (YYYY-MM-DD hh:mm:ss with an optional fraction). getFilterURL writes dates back in
		// the same pattern, so they round-trip, with any fraction dropped.
		parameterNamesMap.put("endDate", new String[]{"endDate", "edate"});
		parameterNamesMap.put("minimumCreationDate", new String[]{"minimumCreationDate", "mincrtdate"});
		parameterNamesMap.put("maximumCreationDate", new String[]{"maximumCreationDate", "maxcrtdate"});
		parameterNamesMap.put("minimumModifiedDate", new String[]{"minimumModifiedDate", "minmoddate"});
		parameterNamesMap.put("maximumModifiedDate", new String[]{"maximumModifiedDate", "maxmoddate"});
		
		// ID fields for any logic
		parameterNamesMap.put("orEntryId", new String[]{"orEntryId", "oeid", "entryId", "eid"});
		// The OR list above also carries the plain entryId and eid names. A request that gives
		// only entryId=5 is therefore read by getClientFilter as an OR entry id. NOR has no plain
		// form and needs norEntryId or neid.
		parameterNamesMap.put("norEntryId", new String[]{"norEntryId", "neid"});
		parameterNamesMap.put("entryId", new String[]{"entryId", "eid"});
		
		// These are single bounds, read with getInteger, so only the first alias that has a value
		// counts. For "mineid=3&minimumEntryId=9" the result is 9, because minimumEntryId is tried
		// first.
		parameterNamesMap.put("minimumEntryId", new String[]{"minimumEntryId", "mineid"});
		parameterNamesMap.put("maximumEntryId", new String[]{"maximumEntryId", "maxeid"});
		
		// As with entry ids, the plain commentId name is also read as an OR comment id, while
		// norCommentId has no short alias.
		parameterNamesMap.put("orCommentId", new String[]{"orCommentId", "commentId"});
		parameterNamesMap.put("norCommentId", new String[]{"norCommentId"});
		parameterNamesMap.put("commentId", new String[]{"commentId", "cid"});
		
		parameterNamesMap.put("minimumCommentId", new String[]{"minimumCommentId", "mincid"});
		parameterNamesMap.put("maximumCommentId", new String[]{"maximumCommentId", "maxcid"});
		
		parameterNamesMap.put("orSubject", new String[]{"orSubject", "osbjt", "subject", "sbjt"});
		// Subjects are kept as raw strings. They are never resolved through the database, and only
		// OR and NOR groups exist for them.
		parameterNamesMap.put("norSubject", new String[]{"norSubject", "nsbjt"});
		parameterNamesMap.put("subject", new String[]{"subject", "sbjt"});
		
		// exact fields
		parameterNamesMap.put("exactLogId", new String[]{"exactLogId", "elid"});
		parameterNamesMap.put("andLogId", new String[]{"andLogId", "alid"});
		// Pattern used for every multi-valued field below: exact, and, or and nor variants, each
		// with a short alias. The OR variant also accepts the plain name and its alias, so an
		// unqualified logId or lid in a request becomes an OR criterion. The lone logId entry
		// lists only the plain names.
		parameterNamesMap.put("orLogId", new String[]{"orLogId", "olid", "logId", "lid"});
		parameterNamesMap.put("norLogId", new String[]{"norLogId", "nlid"});
		parameterNamesMap.put("logId", new String[]{"logId", "lid"});
		
		parameterNamesMap.put("exactLogName", new String[]{"exactLogName", "elnm"});
		parameterNamesMap.put("andLogName", new String[]{"andLogName", "alnm"});
		parameterNamesMap.put("orLogName", new String[]{"orLogName", "olnm", "logName", "lnm"});
		parameterNamesMap.put("norLogName", new String[]{"norLogName", "nlnm"});
		parameterNamesMap.put("logName", new String[]{"logName", "lnm"});
		
		parameterNamesMap.put("exactCategoryId", new String[]{"exactCategoryId", "ecid"});
		parameterNamesMap.put("andCategoryId", new String[]{"andCategoryId", "acid"});
		parameterNamesMap.put("orCategoryId", new String[]{"orCategoryId", "ocid", "categoryId", "cid"});
		parameterNamesMap.put("norCategoryId", new String[]{"norCategoryId", "ncid"});
		parameterNamesMap.put("categoryId", new String[]{"categoryId", "cid"});
		
		parameterNamesMap.put("exactCategoryName", new String[]{"exactCategoryName", "ecnm"});
		parameterNamesMap.put("andCategoryName", new String[]{"andCategoryName", "acnm"});
		parameterNamesMap.put("orCategoryName", new String[]{"orCategoryName", "ocnm", "categoryName", "cnm"});
		parameterNamesMap.put("norCategoryName", new String[]{"norCategoryName", "ncnm"});
		parameterNamesMap.put("categoryName", new String[]{"categoryName", "cnm"});
		
		parameterNamesMap.put("exactAuthorId", new String[]{"exactAuthorId", "eaid"});
		parameterNamesMap.put("andAuthorId", new String[]{"andAuthorId", "aaid"});
		parameterNamesMap.put("orAuthorId", new String[]{"orAuthorId", "oaid", "authorId", "aid"});
		parameterNamesMap.put("norAuthorId", new String[]{"norAuthorId", "naid"});
		parameterNamesMap.put("authorId", new String[]{"authorId", "aid"});
		
		parameterNamesMap.put("exactAuthorName", new String[]{"exactAuthorName", "eanm"});
		parameterNamesMap.put("andAuthorName", new String[]{"andAuthorName", "aanm"});
		parameterNamesMap.put("orAuthorName", new String[]{"orAuthorName", "oanm", "authorName", "anm"});
		parameterNamesMap.put("norAuthorName", new String[]{"norAuthorName", "nanm"});
		parameterNamesMap.put("authorName", new String[]{"authorName", "anm"});
		
		parameterNamesMap.put("exactCoAuthorId", new String[]{"exactCoAuthorId", "ecaid"});
		parameterNamesMap.put("andCoAuthorId", new String[]{"andCoAuthorId", "acaid"});
		parameterNamesMap.put("orCoAuthorId", new String[]{"orCoAuthorId", "ocaid", "coAuthorId", "caid"});
		parameterNamesMap.put("norCoAuthorId", new String[]{"norCoAuthorId", "ncaid"});
		parameterNamesMap.put("coAuthorId", new String[]{"coAuthorId", "caid"});
		
		parameterNamesMap.put("exactCoAuthorName", new String[]{"exactCoAuthorName", "ecanm"});
		parameterNamesMap.put("andCoAuthorName", new String[]{"andCoAuthorName", "acanm"});
		parameterNamesMap.put("orCoAuthorName", new String[]{"orCoAuthorName", "ocanm", "coAuthorName", "canm"});
		parameterNamesMap.put("norCoAuthorName", new String[]{"norCoAuthorName", "ncanm"});
		parameterNamesMap.put("coAuthorName", new String[]{"coAuthorName", "canm"});
		
		parameterNamesMap.put("exactParticipantId", new String[]{"exactParticipantId", "epid"});
		parameterNamesMap.put("andParticipantId", new String[]{"andParticipantId", "apid"});
		parameterNamesMap.put("orParticipantId", new String[]{"orParticipantId", "opid", "participantId", "pid"});
		parameterNamesMap.put("norParticipantId", new String[]{"norParticipantId", "npid"});
		parameterNamesMap.put("participantId", new String[]{"participantId", "pid"});
		
		parameterNamesMap.put("exactParticipantName", new String[]{"exactParticipantName", "epnm"});
		parameterNamesMap.put("andParticipantName", new String[]{"andParticipantName", "apnm"});
		parameterNamesMap.put("orParticipantName", new String[]{"orParticipantName", "opnm", "participantName", "pnm"});
		parameterNamesMap.put("norParticipantName", new String[]{"norParticipantName", "npnm"});
		parameterNamesMap.put("participantName", new String[]{"participantName", "pnm"});
		
		parameterNamesMap.put("exactUserId", new String[]{"exactUserId", "euid"});
		parameterNamesMap.put("andUserId", new String[]{"andUserId", "auid"});
		parameterNamesMap.put("orUserId", new String[]{"orUserId", "ouid", "userId", "uid"});
		parameterNamesMap.put("norUserId", new String[]{"norUserId", "nuid"});
		parameterNamesMap.put("userId", new String[]{"userId", "uid"});
		
		parameterNamesMap.put("exactUserName", new String[]{"exactUserName", "eunm"});
		parameterNamesMap.put("andUserName", new String[]{"andUserName", "aunm"});
		parameterNamesMap.put("orUserName", new String[]{"orUserName", "ounm", "userName", "unm"});
		parameterNamesMap.put("norUserName", new String[]{"norUserName", "nunm"});
		parameterNamesMap.put("userName", new String[]{"userName", "unm"});
		
		// Only the alias table entry is defined here. None of the filter builders in this class
		// read this key.
		parameterNamesMap.put("passWord", new String[]{"passWord", "pswd"});
		
		parameterNamesMap.put("orFileId", new String[]{"orFileId", "ofid", "fileId", "fid"});
		parameterNamesMap.put("norFileId", new String[]{"norFileId", "nfid"});
		parameterNamesMap.put("fileId", new String[]{"fileId", "fid"});
		
		parameterNamesMap.put("orFileName", new String[]{"orFileName", "ofnm", "fileName", "fnm"});
		parameterNamesMap.put("norFileName", new String[]{"norFileName", "nfnm"});
		parameterNamesMap.put("fileName", new String[]{"fileName", "fnm"});
		
		parameterNamesMap.put("exactSaverId", new String[]{"exactSaverId", "elrid"});
		parameterNamesMap.put("andSaverId", new String[]{"andSaverId", "alrid"});
		parameterNamesMap.put("orSaverId", new String[]{"orSaverId", "olrid", "saverId", "lrid"});
		parameterNamesMap.put("norSaverId", new String[]{"norSaverId", "nlrid"});
		parameterNamesMap.put("saverId", new String[]{"saverId", "lrid"});
		
		parameterNamesMap.put("exactSaverName", new String[]{"exactSaverName", "elrnm"});
		parameterNamesMap.put("andSaverName", new String[]{"andSaverName", "alrnm"});
		parameterNamesMap.put("orSaverName", new String[]{"orSaverName", "olrnm", "saverName", "lrnm"});
		parameterNamesMap.put("norSaverName", new String[]{"norSaverName", "nlrnm"});
		parameterNamesMap.put("saverName", new String[]{"saverName", "lrnm"});
		
		parameterNamesMap.put("exactFileId", new String[]{"exactFileId", "efid"});
		parameterNamesMap.put("andFileId", new String[]{"andFileId", "afid"});
		parameterNamesMap.put("orFileId", new String[]{"orFileId", "ofid", "fileId", "fid"});
		parameterNamesMap.put("norFileId", new String[]{"norFileId", "nfid"});
		parameterNamesMap.put("fileId", new String[]{"fileId", "fid"});
		
		// Search fields
		parameterNamesMap.put("searchString", new String[]{"searchString", "srchs"});
		// Search switches are read with getBoolean, so any value other than "true" (ignoring case)
		// means false, while an absent parameter stays null.
		parameterNamesMap.put("doSearchEntries", new String[]{"doSearchEntries", "srches"});
		parameterNamesMap.put("doSearchComments", new String[]{"doSearchComments", "srchcs"});
		parameterNamesMap.put("doSearchFiles", new String[]{"doSearchFiles", "srchfs"});
		parameterNamesMap.put("isSearchRegex", new String[]{"isSearchRegex", "srchrx"});
		// The only search option with no short alias, so it is matched only by its full name, in
		// any case.
		parameterNamesMap.put("isSearchCaseSensitive", new String[]{"isSearchCaseSensitive"});
		parameterNamesMap.put("doIncludeAllData", new String[]{"doIncludeAllData", "diad"});
		parameterNamesMap.put("minTextLength", new String[]{"minTextLength", "mntl"});
		parameterNamesMap.put("maxTextLength", new String[]{"maxTextLength", "mxtl"});
		
		// Filter options
		parameterNamesMap.put("sortingField", new String[]{"sortingField", "srtfd"});
		parameterNamesMap.put("sortingDirection", new String[]{"sortingDirection", "srtdn"});
		parameterNamesMap.put("isImportant", new String[]{"isImportant", "imp"});
		parameterNamesMap.put("isMemo", new String[]{"isMemo", "memo"});
		parameterNamesMap.put("isActive", new String[]{"isActive", "ia"});
		parameterNamesMap.put("isShared", new String[]{"isShared", "isd"});
		parameterNamesMap.put("isHidden", new String[]{"isHidden", "ihd"});
		parameterNamesMap.put("isProgram", new String[]{"isProgram", "ipgm"});
		parameterNamesMap.put("isImported", new String[]{"isImported", "imptd"});
		parameterNamesMap.put("isSaved", new String[]{"isSaved", "isvd"});
		// Three names are accepted, tried in order. For "limit=20&elmt=50" getInteger returns 20,
		// because "limit" is checked before "elmt".
		parameterNamesMap.put("entryLimit", new String[]{"entryLimit", "limit", "elmt"});
		parameterNamesMap.put("entryOffset", new String[]{"entryOffset", "offset", "eofst"});
		
		// Entry fields
		parameterNamesMap.put("text", new String[]{"text", "txt"});
		parameterNamesMap.put("creationDate", new String[]{"creationDate", "cdate"});
		parameterNamesMap.put("modifiedDate", new String[]{"modifiedDate", "mdate"});
		
		// File fields
		parameterNamesMap.put("fileCaption", new String[]{"fileCaption", "fcptn"});
		
		/* User IDs are included above, so we only include the other user fields below.
		 */
		parameterNamesMap.put("description", new String[]{"description", "dsc"});
		parameterNamesMap.put("firstName", new String[]{"firstName", "fnm"});
		parameterNamesMap.put("middleInitial", new String[]{"middleInitial", "mil"});
		parameterNamesMap.put("nickName", new String[]{"nickName", "nnm"});
		parameterNamesMap.put("lastName", new String[]{"lastName", "lnm"});
		parameterNamesMap.put("affiliation", new String[]{"affiliation", "affn"});
		parameterNamesMap.put("emailAddress", new String[]{"emailAddress", "emad"});
		parameterNamesMap.put("smsAddress", new String[]{"smsAddress", "smsmad"});
		parameterNamesMap.put("adminLevel", new String[]{"adminLevel", "adml"});
		parameterNamesMap.put("fnalId", new String[]{"fnalId", "fid"});
		parameterNamesMap.put("fullName", new String[]{"fullName", "flnm"});
		
		// Application options
		parameterNamesMap.put("format", new String[]{"format", "fmt"});
		// A non-null callback forces the JSONP format in getRequestReturnFormat, whatever the
		// format parameter says.
		parameterNamesMap.put("callback", new String[]{"callback", "cbck"});
		parameterNamesMap.put("dateSpan", new String[]{"dateSpan", "datespn"});
		parameterNamesMap.put("dateIndex", new String[]{"dateIndex", "dateidx"});
		parameterNamesMap.put("thumbnailQuality", new String[]{"thumbnailQuality", "thmbqlty"});
		parameterNamesMap.put("thumbnailScale", new String[]{"thumbnailScale", "thmbscle"});
		parameterNamesMap.put("displayThumbnails", new String[]{"displayThumbnails", "thmbdsply"});
		
		parameterNamesMap.put("invertColors", new String[]{"invertColors", "inclrs"});
		parameterNamesMap.put("mirrorHorizontal", new String[]{"mirrorHorizontal", "mrHor"});
		parameterNamesMap.put("mirrorVertical", new String[]{"mirrorVertical", "mrVer"});
		parameterNamesMap.put("rotateAngle", new String[]{"rotateAngle", "rtAng"});
		parameterNamesMap.put("title", new String[]{"title", "ttl"});
		parameterNamesMap.put("opacity", new String[]{"opacity", "opc"});
		parameterNamesMap.put("sizePercentage", new String[]{"sizePercentage", "szPer"});
		parameterNamesMap.put("greyScale", new String[]{"greyScale", "gySc"});
		parameterNamesMap.put("titleColor", new String[]{"titleColor", "ttlClr"});
		
		// Auto update is only carried through ElogClientFilter; getSubscriptionFilter never reads
		// it.
		parameterNamesMap.put("isAutoUpdate", new String[]{"isAutoUpdate", "auto"});
		
		parameterNamesMap.put("doCollapseEntries", new String[]{"doCollapseEntries", "dces"});
		parameterNamesMap.put("doHideTop", new String[]{"doHideTop", "dht"});
		parameterNamesMap.put("doHideLeft", new String[]{"doHideLeft", "dhl"});
		parameterNamesMap.put("doHideRight", new String[]{"doHideRight", "dhr"});
		parameterNamesMap.put("doInfiniteScroll", new String[]{"doInfiniteScroll", "difns"});
		
		// Subscription fields
		parameterNamesMap.put("doImmediateNotification", new String[]{"doImmediateNotification", "din"});
		// Subscription-only options, read by getSubscriptionFilter and, for doIncludeModified,
		// written back by getFilterURL.
		parameterNamesMap.put("doIncludeModified", new String[]{"doIncludeModified", "dim"});
		parameterNamesMap.put("doSMSNotification", new String[]{"doSMSNotification", "dsmsn"});
		parameterNamesMap.put("recheckInterval", new String[]{"recheckInterval", "rchcki"});
		
		// Filter fields
		parameterNamesMap.put("filterName", new String[]{"filterName", "fltrnm"});
		// filterId and filterName identify a stored filter; both builders copy them onto the
		// filter unchanged.
		parameterNamesMap.put("filterId", new String[]{"filterId", "fltrid"});
	}
	
	
	/**
	 * Reads the whole body of the wrapped request into the body field in 128-character chunks.
	 * InputStreamReader is built without a charset, so bytes are decoded with the platform
	 * default. Try-with-resources closes the stream, so the body can be read only once through
	 * this path.
	 */
	private void copyBody() {
		StringBuilder stringBuilder = new StringBuilder();
		
		try {
			// getRequest() bypasses this wrapper's own overrides and reads the underlying
			// request's stream directly.
			try (InputStream inputStream = this.getRequest().getInputStream()) {
				try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
					char[] charBuffer = new char[128];
					int bytesRead = -1;
					
					// read returns -1 at end of stream, which ends the loop. Each pass appends
					// only the count actually read, so a short final chunk does not copy stale
					// characters from the buffer.
					while ((bytesRead = bufferedReader.read(charBuffer)) > 0) {
						stringBuilder.append(charBuffer, 0, bytesRead);
					}
				}
			}
		} catch (IOException e) {
			// On an I/O error the stack trace is printed and the method carries on, so body holds
			// whatever was read before the failure, possibly an empty string.
			e.printStackTrace();
		}
		
		this.body = stringBuilder.toString();
	}
	
	/**
	 * Treats a request as AJAX only when X-Requested-With equals XMLHttpRequest, ignoring case. A
	 * missing header gives false, because equalsIgnoreCase(null) is false.
	 */
	public Boolean isRequestAjax() {
		if ("XMLHttpRequest".equalsIgnoreCase(this.getHeader("X-Requested-With"))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds an ElogClientFilter from the request in two passes. First every field is read through
	 * the alias lists with case-insensitive names and no comma splitting. Then, for each logic
	 * group in ElogClientFilter.LOGICS, ids and names are resolved to database objects. A
	 * malformed integer or long throws ElogInvalidInputException before any database call is made,
	 * while a malformed date only becomes null. Database failures surface as SQLException.
	 */
	public ElogClientFilter getClientFilter() throws SQLException, ElogInvalidInputException {
		ElogClientFilter clientFilter = new ElogClientFilter();
		
		// An unparsable date is logged by getTimestamp and becomes null rather than an error, so
		// the filter simply has no bound for that field.
		Timestamp startDate = this.getTimestamp(getParameterNamesMap().get("startDate"), false, false);
		Timestamp endDate = this.getTimestamp(getParameterNamesMap().get("endDate"), false, false);
		Timestamp minimumCreationDate = this.getTimestamp(getParameterNamesMap().get("minimumCreationDate"), false, false);
		Timestamp maximumCreationDate = this.getTimestamp(getParameterNamesMap().get("maximumCreationDate"), false, false);
		Timestamp minimumModifiedDate = this.getTimestamp(getParameterNamesMap().get("minimumModifiedDate"), false, false);
		Timestamp maximumModifiedDate = this.getTimestamp(getParameterNamesMap().get("maximumModifiedDate"), false, false);
		
		// Passing doSeparate false means a value is never split. "orLogName=a,b" looks for one log
		// literally named "a,b"; to give several logs the parameter has to be repeated. All
		// aliases are concatenated, so "orLogName=x&lnm=y" yields {"x","y"}.
		String[] exactLogNames = this.getStrings(getParameterNamesMap().get("exactLogName"), false, false, false);
		String[] andLogNames = this.getStrings(getParameterNamesMap().get("andLogName"), false, false, false);
		String[] orLogNames = this.getStrings(getParameterNamesMap().get("orLogName"), false, false, false);
		String[] norLogNames = this.getStrings(getParameterNamesMap().get("norLogName"), false, false, false);
		
		// The map keys are the logic names the loop later looks up. A name in
		// ElogClientFilter.LOGICS that is not one of these four keys gets null, which the loop
		// treats the same as "nothing given".
		Map<String, String[]> logNameMap = new HashMap<String, String[]>();
		logNameMap.put("EXACT", exactLogNames);
		logNameMap.put("AND", andLogNames);
		logNameMap.put("OR", orLogNames);
		logNameMap.put("NOR", norLogNames);
		
		// getIntegers throws on the first value that Integer.parseInt rejects. For "olid=4&olid=x"
		// the whole filter build stops here with ElogInvalidInputException, even though 4 was
		// valid.
		Integer[] exactLogIds = this.getIntegers(getParameterNamesMap().get("exactLogId"), false, false);
		Integer[] andLogIds = this.getIntegers(getParameterNamesMap().get("andLogId"), false, false);
		Integer[] orLogIds = this.getIntegers(getParameterNamesMap().get("orLogId"), false, false);
		Integer[] norLogIds = this.getIntegers(getParameterNamesMap().get("norLogId"), false, false);
		
		Map<String, Integer[]> logIdMap = new HashMap<String, Integer[]>();
		logIdMap.put("EXACT", exactLogIds);
		logIdMap.put("AND", andLogIds);
		logIdMap.put("OR", orLogIds);
		logIdMap.put("NOR", norLogIds);
		
		String[] exactCategoryNames = this.getStrings(getParameterNamesMap().get("exactCategoryName"), false, false, false);
		String[] andCategoryNames = this.getStrings(getParameterNamesMap().get("andCategoryName"), false, false, false);
		String[] orCategoryNames = this.getStrings(getParameterNamesMap().get("orCategoryName"), false, false, false);
		String[] norCategoryNames = this.getStrings(getParameterNamesMap().get("norCategoryName"), false, false, false);
		
		Map<String, String[]> categoryNameMap = new HashMap<String, String[]>();
		categoryNameMap.put("EXACT", exactCategoryNames);
		categoryNameMap.put("AND", andCategoryNames);
		categoryNameMap.put("OR", orCategoryNames);
		categoryNameMap.put("NOR", norCategoryNames);
		
		Integer[] exactCategoryIds = this.getIntegers(getParameterNamesMap().get("exactCategoryId"), false, false);
		Integer[] andCategoryIds = this.getIntegers(getParameterNamesMap().get("andCategoryId"), false, false);
		Integer[] orCategoryIds = this.getIntegers(getParameterNamesMap().get("orCategoryId"), false, false);
		Integer[] norCategoryIds = this.getIntegers(getParameterNamesMap().get("norCategoryId"), false, false);
		
		Map<String, Integer[]> categoryIdMap = new HashMap<String, Integer[]>();
		categoryIdMap.put("EXACT", exactCategoryIds);
		categoryIdMap.put("AND", andCategoryIds);
		categoryIdMap.put("OR", orCategoryIds);
		categoryIdMap.put("NOR", norCategoryIds);
		
		String[] exactAuthorNames = this.getStrings(getParameterNamesMap().get("exactAuthorName"), false, false, false);
		String[] andAuthorNames = this.getStrings(getParameterNamesMap().get("andAuthorName"), false, false, false);
		String[] orAuthorNames = this.getStrings(getParameterNamesMap().get("orAuthorName"), false, false, false);
		String[] norAuthorNames = this.getStrings(getParameterNamesMap().get("norAuthorName"), false, false, false);
		
		Map<String, String[]> authorNameMap = new HashMap<String, String[]>();
		authorNameMap.put("EXACT", exactAuthorNames);
		authorNameMap.put("AND", andAuthorNames);
		authorNameMap.put("OR", orAuthorNames);
		authorNameMap.put("NOR", norAuthorNames);
		
		Integer[] exactAuthorIds = this.getIntegers(getParameterNamesMap().get("exactAuthorId"), false, false);
		Integer[] andAuthorIds = this.getIntegers(getParameterNamesMap().get("andAuthorId"), false, false);
		Integer[] orAuthorIds = this.getIntegers(getParameterNamesMap().get("orAuthorId"), false, false);
		Integer[] norAuthorIds = this.getIntegers(getParameterNamesMap().get("norAuthorId"), false, false);
		
		Map<String, Integer[]> authorIdMap = new HashMap<String, Integer[]>();
		authorIdMap.put("EXACT", exactAuthorIds);
		authorIdMap.put("AND", andAuthorIds);
		authorIdMap.put("OR", orAuthorIds);
		authorIdMap.put("NOR", norAuthorIds);
		
		String[] exactCoAuthorNames = this.getStrings(getParameterNamesMap().get("exactCoAuthorName"), false, false, false);
		String[] andCoAuthorNames = this.getStrings(getParameterNamesMap().get("andCoAuthorName"), false, false, false);
		String[] orCoAuthorNames = this.getStrings(getParameterNamesMap().get("orCoAuthorName"), false, false, false);
		String[] norCoAuthorNames = this.getStrings(getParameterNamesMap().get("norCoAuthorName"), false, false, false);
		
		Map<String, String[]> coAuthorNameMap = new HashMap<String, String[]>();
		coAuthorNameMap.put("EXACT", exactCoAuthorNames);
		coAuthorNameMap.put("AND", andCoAuthorNames);
		coAuthorNameMap.put("OR", orCoAuthorNames);
		coAuthorNameMap.put("NOR", norCoAuthorNames);
		
		Integer[] exactCoAuthorIds = this.getIntegers(getParameterNamesMap().get("exactCoAuthorId"), false, false);
		Integer[] andCoAuthorIds = this.getIntegers(getParameterNamesMap().get("andCoAuthorId"), false, false);
		Integer[] orCoAuthorIds = this.getIntegers(getParameterNamesMap().get("orCoAuthorId"), false, false);
		Integer[] norCoAuthorIds = this.getIntegers(getParameterNamesMap().get("norCoAuthorId"), false, false);
		
		Map<String, Integer[]> coAuthorIdMap = new HashMap<String, Integer[]>();
		coAuthorIdMap.put("EXACT", exactCoAuthorIds);
		coAuthorIdMap.put("AND", andCoAuthorIds);
		coAuthorIdMap.put("OR", orCoAuthorIds);
		coAuthorIdMap.put("NOR", norCoAuthorIds);
		
		String[] exactUserNames = this.getStrings(getParameterNamesMap().get("exactUserName"), false, false, false);
		String[] andUserNames = this.getStrings(getParameterNamesMap().get("andUserName"), false, false, false);
		String[] orUserNames = this.getStrings(getParameterNamesMap().get("orUserName"), false, false, false);
		String[] norUserNames = this.getStrings(getParameterNamesMap().get("norUserName"), false, false, false);
		
		Map<String, String[]> userNameMap = new HashMap<String, String[]>();
		userNameMap.put("EXACT", exactUserNames);
		userNameMap.put("AND", andUserNames);
		userNameMap.put("OR", orUserNames);
		userNameMap.put("NOR", norUserNames);
		
		Integer[] exactUserIds = this.getIntegers(getParameterNamesMap().get("exactUserId"), false, false);
		Integer[] andUserIds = this.getIntegers(getParameterNamesMap().get("andUserId"), false, false);
		Integer[] orUserIds = this.getIntegers(getParameterNamesMap().get("orUserId"), false, false);
		Integer[] norUserIds = this.getIntegers(getParameterNamesMap().get("norUserId"), false, false);
		
		Map<String, Integer[]> userIdMap = new HashMap<String, Integer[]>();
		userIdMap.put("EXACT", exactUserIds);
		userIdMap.put("AND", andUserIds);
		userIdMap.put("OR", orUserIds);
		userIdMap.put("NOR", norUserIds);
		
		String[] exactParticipantNames = this.getStrings(getParameterNamesMap().get("exactParticipantName"), false, false, false);
		String[] andParticipantNames = this.getStrings(getParameterNamesMap().get("andParticipantName"), false, false, false);
		String[] orParticipantNames = this.getStrings(getParameterNamesMap().get("orParticipantName"), false, false, false);
		String[] norParticipantNames = this.getStrings(getParameterNamesMap().get("norParticipantName"), false, false, false);
		
		Map<String, String[]> participantNameMap = new HashMap<String, String[]>();
		participantNameMap.put("EXACT", exactParticipantNames);
		participantNameMap.put("AND", andParticipantNames);
		participantNameMap.put("OR", orParticipantNames);
		participantNameMap.put("NOR", norParticipantNames);
		
		Integer[] exactParticipantIds = this.getIntegers(getParameterNamesMap().get("exactParticipantId"), false, false);
		Integer[] andParticipantIds = this.getIntegers(getParameterNamesMap().get("andParticipantId"), false, false);
		Integer[] orParticipantIds = this.getIntegers(getParameterNamesMap().get("orParticipantId"), false, false);
		Integer[] norParticipantIds = this.getIntegers(getParameterNamesMap().get("norParticipantId"), false, false);
		
		Map<String, Integer[]> participantIdMap = new HashMap<String, Integer[]>();
		participantIdMap.put("EXACT", exactParticipantIds);
		participantIdMap.put("AND", andParticipantIds);
		participantIdMap.put("OR", orParticipantIds);
		participantIdMap.put("NOR", norParticipantIds);
		
		String[] exactSaverNames = this.getStrings(getParameterNamesMap().get("exactSaverName"), false, false, false);
		String[] andSaverNames = this.getStrings(getParameterNamesMap().get("andSaverName"), false, false, false);
		String[] orSaverNames = this.getStrings(getParameterNamesMap().get("orSaverName"), false, false, false);
		String[] norSaverNames = this.getStrings(getParameterNamesMap().get("norSaverName"), false, false, false);
		
		Map<String, String[]> saverNameMap = new HashMap<String, String[]>();
		saverNameMap.put("EXACT", exactSaverNames);
		saverNameMap.put("AND", andSaverNames);
		saverNameMap.put("OR", orSaverNames);
		saverNameMap.put("NOR", norSaverNames);
		
		Integer[] exactSaverIds = this.getIntegers(getParameterNamesMap().get("exactSaverId"), false, false);
		Integer[] andSaverIds = this.getIntegers(getParameterNamesMap().get("andSaverId"), false, false);
		Integer[] orSaverIds = this.getIntegers(getParameterNamesMap().get("orSaverId"), false, false);
		Integer[] norSaverIds = this.getIntegers(getParameterNamesMap().get("norSaverId"), false, false);
		
		Map<String, Integer[]> saverIdMap = new HashMap<String, Integer[]>();
		saverIdMap.put("EXACT", exactSaverIds);
		saverIdMap.put("AND", andSaverIds);
		saverIdMap.put("OR", orSaverIds);
		saverIdMap.put("NOR", norSaverIds);
		
		// Files, subjects, entry ids and comment ids have only OR and NOR groups. The loop reads
		// these maps only when the logic is OR or NOR, so the missing EXACT and AND keys are never
		// looked up.
		Integer[] orFileIds = this.getIntegers(getParameterNamesMap().get("orFileId"), false, false);
		Integer[] norFileIds = this.getIntegers(getParameterNamesMap().get("norFileId"), false, false);
		
		Map<String, Integer[]> fileIdMap = new HashMap<String, Integer[]>();
		fileIdMap.put("OR", orFileIds);
		fileIdMap.put("NOR", norFileIds);
		
		// Subject strings are stored as given; they are not checked against the database.
		String[] orSubjects = this.getStrings(getParameterNamesMap().get("orSubject"), false, false, false);
		String[] norSubjects = this.getStrings(getParameterNamesMap().get("norSubject"), false, false, false);
		
		Map<String, String[]> subjectMap = new HashMap<String, String[]>();
		subjectMap.put("OR", orSubjects);
		subjectMap.put("NOR", norSubjects);
		
		Integer[] orEntryIds = this.getIntegers(getParameterNamesMap().get("orEntryId"), false, false);
		Integer[] norEntryIds = this.getIntegers(getParameterNamesMap().get("norEntryId"), false, false);
		
		Map<String, Integer[]> entryIdMap = new HashMap<String, Integer[]>();
		entryIdMap.put("OR", orEntryIds);
		entryIdMap.put("NOR", norEntryIds);
		
		Integer[] orCommentIds = this.getIntegers(getParameterNamesMap().get("orCommentId"), false, false);
		Integer[] norCommentIds = this.getIntegers(getParameterNamesMap().get("norCommentId"), false, false);
		
		Map<String, Integer[]> commentIdMap = new HashMap<String, Integer[]>();
		commentIdMap.put("OR", orCommentIds);
		commentIdMap.put("NOR", norCommentIds);
		
		// filterId is a single value: the first alias with a value wins, and a non-numeric value
		// throws.
		Integer filterId = this.getInteger(getParameterNamesMap().get("filterId"), false, false);
		String filterName = this.getString(getParameterNamesMap().get("filterName"), false, false);
		
		// Display and layout switches are read here but are only stored on the client filter;
		// getSubscriptionFilter does not read them.
		Boolean displayThumbnails = this.getBoolean(getParameterNamesMap().get("displayThumbnails"), false, false);
		// The search text passes through ElogHTML.removeJS before it is stored, and getFilterURL
		// later writes out that processed text.
		String searchString = ElogHTML.removeJS(this.getString(getParameterNamesMap().get("searchString"), false, false));
		Boolean doSearchEntries = this.getBoolean(getParameterNamesMap().get("doSearchEntries"), false, false);
		Boolean doSearchComments = this.getBoolean(getParameterNamesMap().get("doSearchComments"), false, false);
		Boolean doSearchFiles = this.getBoolean(getParameterNamesMap().get("doSearchFiles"), false, false);
		Boolean doCollapseEntries = this.getBoolean(getParameterNamesMap().get("doCollapseEntries"), false, false);
		Boolean doHideTop = this.getBoolean(getParameterNamesMap().get("doHideTop"), false, false);
		Boolean doHideLeft= this.getBoolean(getParameterNamesMap().get("doHideLeft"), false, false);
		Boolean doHideRight = this.getBoolean(getParameterNamesMap().get("doHideRight"), false, false);
		Boolean doInfiniteScroll = this.getBoolean(getParameterNamesMap().get("doInfiniteScroll"), false, false);
		Boolean isSearchRegex = this.getBoolean(getParameterNamesMap().get("isSearchRegex"), false, false);
		Boolean isSearchCaseSensitive = this.getBoolean(getParameterNamesMap().get("isSearchCaseSensitive"), false, false);
		String dateSpan = this.getString(getParameterNamesMap().get("dateSpan"), false, false);
		// dateIndex is a Long, and together with dateSpan it feeds createStartDate and
		// createEndDate at the end of this method.
		Long dateIndex = this.getLong(getParameterNamesMap().get("dateIndex"), false, false);
		String sortingField = this.getString(getParameterNamesMap().get("sortingField"), false, false);
		String sortingDirection = this.getString(getParameterNamesMap().get("sortingDirection"), false, false);
		// Paging values stay null when absent; any default is left to the filter class.
		Integer entryLimit = this.getInteger(getParameterNamesMap().get("entryLimit"), false, false);
		Integer minimumEntryId = this.getInteger(getParameterNamesMap().get("minimumEntryId"), false, false);
		Integer maximumEntryId = this.getInteger(getParameterNamesMap().get("maximumEntryId"), false, false);
		Integer minimumCommentId = this.getInteger(getParameterNamesMap().get("minimumCommentId"), false, false);
		Integer maximumCommentId = this.getInteger(getParameterNamesMap().get("maximumCommentId"), false, false);
		Integer entryOffset = this.getInteger(getParameterNamesMap().get("entryOffset"), false, false);
		Integer thumbnailQuality = this.getInteger(getParameterNamesMap().get("thumbnailQuality"), false, false);
		// A Double parse, so surrounding whitespace is tolerated here, unlike the Integer fields,
		// which reject " 5".
		Double thumbnailScale = this.getDouble(getParameterNamesMap().get("thumbnailScale"), false, false);
		Boolean isAutoUpdate = this.getBoolean(getParameterNamesMap().get("isAutoUpdate"), false, false);
		
		Boolean isImportant = this.getBoolean(getParameterNamesMap().get("isImportant"), false, false);
		Boolean isMemo = this.getBoolean(getParameterNamesMap().get("isMemo"), false, false);
		Boolean isHidden = this.getBoolean(getParameterNamesMap().get("isHidden"), false, false);
		Boolean isImported = this.getBoolean(getParameterNamesMap().get("isImported"), false, false);
		Boolean isSaved = this.getBoolean(getParameterNamesMap().get("isSaved"), false, false);
		
		// For each logic group the same steps repeat for logs, categories, authors, co-authors,
		// participants, users and savers. Ids and names are each looked up only when present, and
		// the results are merged into one set. A null is stored when neither ids nor names were
		// given, so each group is reset explicitly rather than left at the filter's initial value.
		for (String logic : ElogClientFilter.LOGICS) {
			Integer[] logIds = logIdMap.get(logic);
			String[] logNames = logNameMap.get(logic);
			
			// A zero-length array counts as absent. The getters here return null rather than empty
			// arrays, so the length tests are a second guard.
			if ((logIds != null && logIds.length > 0) || (logNames != null && logNames.length > 0)) {
				// A HashSet merges the id lookup and the name lookup. A log requested both by id
				// and by name is held once, provided ElogLog's equals and hashCode treat the two
				// results as equal.
				Set<ElogLog> logs = new HashSet<ElogLog>();
				
				if (logIds != null && logIds.length > 0) {
					// One database call per kind of key per group, so a request that names logs by
					// both id and name makes two calls for that group.
					Collections.addAll(logs, ElogDataBase.getLogs(logIds));
				}
				
				if (logNames != null && logNames.length > 0) {
					Collections.addAll(logs, ElogDataBase.getLogs(logNames));
				}
				
				// The set is converted to an array, so the order of the logs in the filter follows
				// HashSet iteration order, not request order.
				clientFilter.setLogs(logs.toArray(new ElogLog[logs.size()]), logic);
			} else {
				// With no ids or names for this group the filter receives null, not an empty
				// array. getFilterURL skips both cases alike.
				clientFilter.setLogs(null, logic);
			}
			
			Integer[] categoryIds = categoryIdMap.get(logic);
			String[] categoryNames = categoryNameMap.get(logic);
			
			if ((categoryIds != null && categoryIds.length > 0) || (categoryNames != null && categoryNames.length > 0)) {
				Set<ElogCategory> categories = new HashSet<ElogCategory>();
				
				if (categoryIds != null && categoryIds.length > 0) {
					// Categories follow the same merge as logs: ids and names are resolved
					// separately and deduplicated in one set.
					Collections.addAll(categories, ElogDataBase.getCategories(categoryIds));
				}
				
				if (categoryNames != null && categoryNames.length > 0) {
					Collections.addAll(categories, ElogDataBase.getCategories(categoryNames));
				}
				
				clientFilter.setCategories(categories.toArray(new ElogCategory[categories.size()]), logic);
			} else {
				clientFilter.setCategories(null, logic);
			}
			
			Integer[] authorIds = authorIdMap.get(logic);
			String[] authorNames = authorNameMap.get(logic);			

			if ((authorIds != null && authorIds.length > 0) || (authorNames != null && authorNames.length > 0)) {
				Set<ElogUser> authors = new HashSet<ElogUser>();
				
				if (authorIds != null && authorIds.length > 0) {
					// Authors, co-authors, participants, users and savers are all looked up
					// through the same ElogDataBase.getUsers calls. They differ only in which
					// request names feed them and which setter receives them.
					Collections.addAll(authors, ElogDataBase.getUsers(authorIds));
				}
				
				if (authorNames != null && authorNames.length > 0) {
					Collections.addAll(authors, ElogDataBase.getUsers(authorNames));
				}
				
				clientFilter.setAuthors(authors.toArray(new ElogUser[authors.size()]), logic);
			} else {
				clientFilter.setAuthors(null, logic);
			}
			
			Integer[] coAuthorIds = coAuthorIdMap.get(logic);
			String[] coAuthorNames = coAuthorNameMap.get(logic);
			
			if ((coAuthorIds != null && coAuthorIds.length > 0) || (coAuthorNames != null && coAuthorNames.length > 0)) {
				Set<ElogUser> coAuthors = new HashSet<ElogUser>();
				
				if (coAuthorIds != null && coAuthorIds.length > 0) {
					Collections.addAll(coAuthors, ElogDataBase.getUsers(coAuthorIds));
				}
				
				if (coAuthorNames != null && coAuthorNames.length > 0) {
					Collections.addAll(coAuthors, ElogDataBase.getUsers(coAuthorNames));
				}
				
				clientFilter.setCoAuthors(coAuthors.toArray(new ElogUser[coAuthors.size()]), logic);
			} else {
				clientFilter.setCoAuthors(null, logic);
			}
			
			Integer[] participantIds = participantIdMap.get(logic);
			String[] participantNames = participantNameMap.get(logic);
			
			if ((participantIds != null && participantIds.length > 0) || (participantNames != null && participantNames.length > 0)) {
				Set<ElogUser> participants = new HashSet<ElogUser>();
				
				if (participantIds != null && participantIds.length > 0) {
					Collections.addAll(participants, ElogDataBase.getUsers(participantIds));
				}
				
				if (participantNames != null && participantNames.length > 0) {
					Collections.addAll(participants, ElogDataBase.getUsers(participantNames));
				}
				
				clientFilter.setParticipants(participants.toArray(new ElogUser[participants.size()]), logic);
			} else {
				clientFilter.setParticipants(null, logic);
			}
			
			Integer[] userIds = userIdMap.get(logic);
			String[] userNames = userNameMap.get(logic);
			
			if ((userIds != null && userIds.length > 0) || (userNames != null && userNames.length > 0)) {
				Set<ElogUser> users = new HashSet<ElogUser>();
				
				if (userIds != null && userIds.length > 0) {
					Collections.addAll(users, ElogDataBase.getUsers(userIds));
				}
				
				if (userNames != null && userNames.length > 0) {
					Collections.addAll(users, ElogDataBase.getUsers(userNames));
				}
				
				clientFilter.setUsers(users.toArray(new ElogUser[users.size()]), logic);
			} else {
				clientFilter.setUsers(null, logic);
			}
			
			Integer[] saverIds = saverIdMap.get(logic);
			String[] saverNames = saverNameMap.get(logic);
			
			if ((saverIds != null && saverIds.length > 0) || (saverNames != null && saverNames.length > 0)) {
				Set<ElogUser> savers = new HashSet<ElogUser>();
				
				if (saverIds != null && saverIds.length > 0) {
					Collections.addAll(savers, ElogDataBase.getUsers(saverIds));
				}
				
				if (saverNames != null && saverNames.length > 0) {
					Collections.addAll(savers, ElogDataBase.getUsers(saverNames));
				}
				
				clientFilter.setSavers(savers.toArray(new ElogUser[savers.size()]), logic);
			} else {
				clientFilter.setSavers(null, logic);
			}
			
			// Only OR and NOR groups have file, subject, entry id and comment id criteria. For
			// other logic names these setters are not called at all, so those groups keep whatever
			// the new filter started with.
			if ("OR".equalsIgnoreCase(logic) || "NOR".equalsIgnoreCase(logic)) {
				Integer[] fileIds = fileIdMap.get(logic);
				
				if (fileIds != null && fileIds.length > 0) {
					// File ids are resolved to file objects; subjects, entry ids and comment ids
					// below are stored as raw values without a database lookup.
					clientFilter.setFiles(ElogDataBase.getFiles(fileIds, false), logic);
				} else {
					clientFilter.setFiles(null, logic);
				}
				
				// These maps hold null when the parameter was absent, and that null is stored as
				// is.
				clientFilter.setSubjects(subjectMap.get(logic), logic);
				clientFilter.setEntryIds(entryIdMap.get(logic), logic);
				clientFilter.setCommentIds(commentIdMap.get(logic), logic);
			}
		}
		
		// Scalar settings are applied after the loop. Their order matters only for the dates:
		// startDate and endDate set here can still be replaced by the date span step below.
		clientFilter.setId(filterId);
		clientFilter.setName(filterName);
		clientFilter.setStartDate(startDate);
		clientFilter.setEndDate(endDate);
		clientFilter.setMinimumCreationDate(minimumCreationDate);
		clientFilter.setMaximumCreationDate(maximumCreationDate);
		clientFilter.setMinimumModifiedDate(minimumModifiedDate);
		clientFilter.setMaximumModifiedDate(maximumModifiedDate);
		clientFilter.setDisplayThumbnails(displayThumbnails);
		clientFilter.setIsImportant(isImportant);
		clientFilter.setSearchString(searchString);
		clientFilter.setDoSearchEntries(doSearchEntries);
		clientFilter.setDoSearchComments(doSearchComments);
		clientFilter.setDoSearchFiles(doSearchFiles);
		clientFilter.setDoCollapseEntries(doCollapseEntries);
		clientFilter.setDoHideTop(doHideTop);
		clientFilter.setDoHideLeft(doHideLeft);
		clientFilter.setDoHideRight(doHideRight);
		clientFilter.setDoInfiniteScroll(doInfiniteScroll);
		clientFilter.setIsSearchRegex(isSearchRegex);
		clientFilter.setIsSearchCaseSensitive(isSearchCaseSensitive);
		clientFilter.setDateSpan(dateSpan);
		clientFilter.setDateIndex(dateIndex);
		clientFilter.setSortingField(sortingField);
		clientFilter.setSortingDirection(sortingDirection);
		clientFilter.setEntryLimit(entryLimit);
		clientFilter.setMinimumEntryId(minimumEntryId);
		clientFilter.setMaximumEntryId(maximumEntryId);
		clientFilter.setMinimumCommentId(minimumCommentId);
		clientFilter.setMaximumCommentId(maximumCommentId);
		clientFilter.setEntryOffset(entryOffset);
		clientFilter.setThumbnailScale(thumbnailScale);
		clientFilter.setThumbnailQuality(thumbnailQuality);
		clientFilter.setIsAutoUpdate(isAutoUpdate);
		clientFilter.setIsMemo(isMemo);
		clientFilter.setIsHidden(isHidden);
		clientFilter.setIsImported(isImported);
		clientFilter.setIsSaved(isSaved);
		
		// Any date span other than "None" (ignoring case) replaces the explicit start and end
		// dates with ones derived from the span and the index. A null span from the getter also
		// passes this test, since equalsIgnoreCase(null) is false. Only a span of "None" leaves
		// the explicit dates in place.
		if (!"None".equalsIgnoreCase(clientFilter.getDateSpan())) {
			// Both dates are derived from the same span and index pair, so start and end stay
			// consistent with each other.
			clientFilter.setStartDate(ElogClientFilter.createStartDate(clientFilter.getDateSpan(), clientFilter.getDateIndex()));
			clientFilter.setEndDate(ElogClientFilter.createEndDate(clientFilter.getDateSpan(), clientFilter.getDateIndex()));
		}
		
		return clientFilter;
	}
	
	/**
	 * Builds an ElogSubscriptionFilter the same way getClientFilter builds a client filter. It
	 * reads the same names, follows the same per-logic resolution rules and gives the same errors.
	 * It leaves out the thumbnail, layout and auto-update fields, and adds the notification
	 * options and the recheck interval.
	 */
	public ElogSubscriptionFilter getSubscriptionFilter() throws SQLException, ElogInvalidInputException {
		ElogSubscriptionFilter subscriptionFilter = new ElogSubscriptionFilter();
		
		// Date parsing follows the client filter rules: an unparsable value is logged and becomes
		// null instead of failing the request.
		Timestamp startDate = this.getTimestamp(getParameterNamesMap().get("startDate"), false, false);
		Timestamp endDate = this.getTimestamp(getParameterNamesMap().get("endDate"), false, false);
		Timestamp minimumCreationDate = this.getTimestamp(getParameterNamesMap().get("minimumCreationDate"), false, false);
		Timestamp maximumCreationDate = this.getTimestamp(getParameterNamesMap().get("maximumCreationDate"), false, false);
		Timestamp minimumModifiedDate = this.getTimestamp(getParameterNamesMap().get("minimumModifiedDate"), false, false);
		Timestamp maximumModifiedDate = this.getTimestamp(getParameterNamesMap().get("maximumModifiedDate"), false, false);
		
		// As in the client filter, names are never comma-split; each occurrence of the parameter
		// or an alias is one name.
		String[] exactLogNames = this.getStrings(getParameterNamesMap().get("exactLogName"), false, false, false);
		String[] andLogNames = this.getStrings(getParameterNamesMap().get("andLogName"), false, false, false);
		String[] orLogNames = this.getStrings(getParameterNamesMap().get("orLogName"), false, false, false);
		String[] norLogNames = this.getStrings(getParameterNamesMap().get("norLogName"), false, false, false);
		
		Map<String, String[]> logNameMap = new HashMap<String, String[]>();
		logNameMap.put("EXACT", exactLogNames);
		logNameMap.put("AND", andLogNames);
		logNameMap.put("OR", orLogNames);
		logNameMap.put("NOR", norLogNames);
		
		Integer[] exactLogIds = this.getIntegers(getParameterNamesMap().get("exactLogId"), false, false);
		Integer[] andLogIds = this.getIntegers(getParameterNamesMap().get("andLogId"), false, false);
		Integer[] orLogIds = this.getIntegers(getParameterNamesMap().get("orLogId"), false, false);
		Integer[] norLogIds = this.getIntegers(getParameterNamesMap().get("norLogId"), false, false);
		
		Map<String, Integer[]> logIdMap = new HashMap<String, Integer[]>();
		logIdMap.put("EXACT", exactLogIds);
		logIdMap.put("AND", andLogIds);
		logIdMap.put("OR", orLogIds);
		logIdMap.put("NOR", norLogIds);
		
		String[] exactCategoryNames = this.getStrings(getParameterNamesMap().get("exactCategoryName"), false, false, false);
		String[] andCategoryNames = this.getStrings(getParameterNamesMap().get("andCategoryName"), false, false, false);
		String[] orCategoryNames = this.getStrings(getParameterNamesMap().get("orCategoryName"), false, false, false);
		String[] norCategoryNames = this.getStrings(getParameterNamesMap().get("norCategoryName"), false, false, false);
		
		Map<String, String[]> categoryNameMap = new HashMap<String, String[]>();
		categoryNameMap.put("EXACT", exactCategoryNames);
		categoryNameMap.put("AND", andCategoryNames);
		categoryNameMap.put("OR", orCategoryNames);
		categoryNameMap.put("NOR", norCategoryNames);
		
		Integer[] exactCategoryIds = this.getIntegers(getParameterNamesMap().get("exactCategoryId"), false, false);
		Integer[] andCategoryIds = this.getIntegers(getParameterNamesMap().get("andCategoryId"), false, false);
		Integer[] orCategoryIds = this.getIntegers(getParameterNamesMap().get("orCategoryId"), false, false);
		Integer[] norCategoryIds = this.getIntegers(getParameterNamesMap().get("norCategoryId"), false, false);
		
		Map<String, Integer[]> categoryIdMap = new HashMap<String, Integer[]>();
		categoryIdMap.put("EXACT", exactCategoryIds);
		categoryIdMap.put("AND", andCategoryIds);
		categoryIdMap.put("OR", orCategoryIds);
		categoryIdMap.put("NOR", norCategoryIds);
		
		String[] exactAuthorNames = this.getStrings(getParameterNamesMap().get("exactAuthorName"), false, false, false);
		String[] andAuthorNames = this.getStrings(getParameterNamesMap().get("andAuthorName"), false, false, false);
		String[] orAuthorNames = this.getStrings(getParameterNamesMap().get("orAuthorName"), false, false, false);
		String[] norAuthorNames = this.getStrings(getParameterNamesMap().get("norAuthorName"), false, false, false);
		
		Map<String, String[]> authorNameMap = new HashMap<String, String[]>();
		authorNameMap.put("EXACT", exactAuthorNames);
		authorNameMap.put("AND", andAuthorNames);
		authorNameMap.put("OR", orAuthorNames);
		authorNameMap.put("NOR", norAuthorNames);
		
		Integer[] exactAuthorIds = this.getIntegers(getParameterNamesMap().get("exactAuthorId"), false, false);
		Integer[] andAuthorIds = this.getIntegers(getParameterNamesMap().get("andAuthorId"), false, false);
		Integer[] orAuthorIds = this.getIntegers(getParameterNamesMap().get("orAuthorId"), false, false);
		Integer[] norAuthorIds = this.getIntegers(getParameterNamesMap().get("norAuthorId"), false, false);
		
		Map<String, Integer[]> authorIdMap = new HashMap<String, Integer[]>();
		authorIdMap.put("EXACT", exactAuthorIds);
		authorIdMap.put("AND", andAuthorIds);
		authorIdMap.put("OR", orAuthorIds);
		authorIdMap.put("NOR", norAuthorIds);
		
		String[] exactCoAuthorNames = this.getStrings(getParameterNamesMap().get("exactCoAuthorName"), false, false, false);
		String[] andCoAuthorNames = this.getStrings(getParameterNamesMap().get("andCoAuthorName"), false, false, false);
		String[] orCoAuthorNames = this.getStrings(getParameterNamesMap().get("orCoAuthorName"), false, false, false);
		String[] norCoAuthorNames = this.getStrings(getParameterNamesMap().get("norCoAuthorName"), false, false, false);
		
		Map<String, String[]> coAuthorNameMap = new HashMap<String, String[]>();
		coAuthorNameMap.put("EXACT", exactCoAuthorNames);
		coAuthorNameMap.put("AND", andCoAuthorNames);
		coAuthorNameMap.put("OR", orCoAuthorNames);
		coAuthorNameMap.put("NOR", norCoAuthorNames);
		
		Integer[] exactCoAuthorIds = this.getIntegers(getParameterNamesMap().get("exactCoAuthorId"), false, false);
		Integer[] andCoAuthorIds = this.getIntegers(getParameterNamesMap().get("andCoAuthorId"), false, false);
		Integer[] orCoAuthorIds = this.getIntegers(getParameterNamesMap().get("orCoAuthorId"), false, false);
		Integer[] norCoAuthorIds = this.getIntegers(getParameterNamesMap().get("norCoAuthorId"), false, false);
		
		Map<String, Integer[]> coAuthorIdMap = new HashMap<String, Integer[]>();
		coAuthorIdMap.put("EXACT", exactCoAuthorIds);
		coAuthorIdMap.put("AND", andCoAuthorIds);
		coAuthorIdMap.put("OR", orCoAuthorIds);
		coAuthorIdMap.put("NOR", norCoAuthorIds);
		
		String[] exactUserNames = this.getStrings(getParameterNamesMap().get("exactUserName"), false, false, false);
		String[] andUserNames = this.getStrings(getParameterNamesMap().get("andUserName"), false, false, false);
		String[] orUserNames = this.getStrings(getParameterNamesMap().get("orUserName"), false, false, false);
		String[] norUserNames = this.getStrings(getParameterNamesMap().get("norUserName"), false, false, false);
		
		Map<String, String[]> userNameMap = new HashMap<String, String[]>();
		userNameMap.put("EXACT", exactUserNames);
		userNameMap.put("AND", andUserNames);
		userNameMap.put("OR", orUserNames);
		userNameMap.put("NOR", norUserNames);
		
		Integer[] exactUserIds = this.getIntegers(getParameterNamesMap().get("exactUserId"), false, false);
		Integer[] andUserIds = this.getIntegers(getParameterNamesMap().get("andUserId"), false, false);
		Integer[] orUserIds = this.getIntegers(getParameterNamesMap().get("orUserId"), false, false);
		Integer[] norUserIds = this.getIntegers(getParameterNamesMap().get("norUserId"), false, false);
		
		Map<String, Integer[]> userIdMap = new HashMap<String, Integer[]>();
		userIdMap.put("EXACT", exactUserIds);
		userIdMap.put("AND", andUserIds);
		userIdMap.put("OR", orUserIds);
		userIdMap.put("NOR", norUserIds);
		
		String[] exactParticipantNames = this.getStrings(getParameterNamesMap().get("exactParticipantName"), false, false, false);
		String[] andParticipantNames = this.getStrings(getParameterNamesMap().get("andParticipantName"), false, false, false);
		String[] orParticipantNames = this.getStrings(getParameterNamesMap().get("orParticipantName"), false, false, false);
		String[] norParticipantNames = this.getStrings(getParameterNamesMap().get("norParticipantName"), false, false, false);
		
		Map<String, String[]> participantNameMap = new HashMap<String, String[]>();
		participantNameMap.put("EXACT", exactParticipantNames);
		participantNameMap.put("AND", andParticipantNames);
		participantNameMap.put("OR", orParticipantNames);
		participantNameMap.put("NOR", norParticipantNames);
		
		Integer[] exactParticipantIds = this.getIntegers(getParameterNamesMap().get("exactParticipantId"), false, false);
		Integer[] andParticipantIds = this.getIntegers(getParameterNamesMap().get("andParticipantId"), false, false);
		Integer[] orParticipantIds = this.getIntegers(getParameterNamesMap().get("orParticipantId"), false, false);
		Integer[] norParticipantIds = this.getIntegers(getParameterNamesMap().get("norParticipantId"), false, false);
		
		Map<String, Integer[]> participantIdMap = new HashMap<String, Integer[]>();
		participantIdMap.put("EXACT", exactParticipantIds);
		participantIdMap.put("AND", andParticipantIds);
		participantIdMap.put("OR", orParticipantIds);
		participantIdMap.put("NOR", norParticipantIds);
		
		String[] exactSaverNames = this.getStrings(getParameterNamesMap().get("exactSaverName"), false, false, false);
		String[] andSaverNames = this.getStrings(getParameterNamesMap().get("andSaverName"), false, false, false);
		String[] orSaverNames = this.getStrings(getParameterNamesMap().get("orSaverName"), false, false, false);
		String[] norSaverNames = this.getStrings(getParameterNamesMap().get("norSaverName"), false, false, false);
		
		Map<String, String[]> saverNameMap = new HashMap<String, String[]>();
		saverNameMap.put("EXACT", exactSaverNames);
		saverNameMap.put("AND", andSaverNames);
		saverNameMap.put("OR", orSaverNames);
		saverNameMap.put("NOR", norSaverNames);
		
		Integer[] exactSaverIds = this.getIntegers(getParameterNamesMap().get("exactSaverId"), false, false);
		Integer[] andSaverIds = this.getIntegers(getParameterNamesMap().get("andSaverId"), false, false);
		Integer[] orSaverIds = this.getIntegers(getParameterNamesMap().get("orSaverId"), false, false);
		Integer[] norSaverIds = this.getIntegers(getParameterNamesMap().get("norSaverId"), false, false);
		
		Map<String, Integer[]> saverIdMap = new HashMap<String, Integer[]>();
		saverIdMap.put("EXACT", exactSaverIds);
		saverIdMap.put("AND", andSaverIds);
		saverIdMap.put("OR", orSaverIds);
		saverIdMap.put("NOR", norSaverIds);
		
		// File, subject, entry and comment criteria again exist only for OR and NOR.
		Integer[] orFileIds = this.getIntegers(getParameterNamesMap().get("orFileId"), false, false);
		Integer[] norFileIds = this.getIntegers(getParameterNamesMap().get("norFileId"), false, false);
		
		Map<String, Integer[]> fileIdMap = new HashMap<String, Integer[]>();
		fileIdMap.put("OR", orFileIds);
		fileIdMap.put("NOR", norFileIds);
		
		String[] orSubjects = this.getStrings(getParameterNamesMap().get("orSubject"), false, false, false);
		String[] norSubjects = this.getStrings(getParameterNamesMap().get("norSubject"), false, false, false);
		
		Map<String, String[]> subjectMap = new HashMap<String, String[]>();
		subjectMap.put("OR", orSubjects);
		subjectMap.put("NOR", norSubjects);
		
		Integer[] orEntryIds = this.getIntegers(getParameterNamesMap().get("orEntryId"), false, false);
		Integer[] norEntryIds = this.getIntegers(getParameterNamesMap().get("norEntryId"), false, false);
		
		Map<String, Integer[]> entryIdMap = new HashMap<String, Integer[]>();
		entryIdMap.put("OR", orEntryIds);
		entryIdMap.put("NOR", norEntryIds);
		
		Integer[] orCommentIds = this.getIntegers(getParameterNamesMap().get("orCommentId"), false, false);
		Integer[] norCommentIds = this.getIntegers(getParameterNamesMap().get("norCommentId"), false, false);
		
		Map<String, Integer[]> commentIdMap = new HashMap<String, Integer[]>();
		commentIdMap.put("OR", orCommentIds);
		commentIdMap.put("NOR", norCommentIds);
		
		Integer filterId = this.getInteger(getParameterNamesMap().get("filterId"), false, false);
		String filterName = this.getString(getParameterNamesMap().get("filterName"), false, false);
		
		// The search text is processed by ElogHTML.removeJS before being stored, as in the client
		// filter.
		String searchString = ElogHTML.removeJS(this.getString(getParameterNamesMap().get("searchString"), false, false));
		Boolean doSearchEntries = this.getBoolean(getParameterNamesMap().get("doSearchEntries"), false, false);
		Boolean doSearchComments = this.getBoolean(getParameterNamesMap().get("doSearchComments"), false, false);
		Boolean doSearchFiles = this.getBoolean(getParameterNamesMap().get("doSearchFiles"), false, false);

		Boolean isSearchRegex = this.getBoolean(getParameterNamesMap().get("isSearchRegex"), false, false);
		Boolean isSearchCaseSensitive = this.getBoolean(getParameterNamesMap().get("isSearchCaseSensitive"), false, false);
		String dateSpan = this.getString(getParameterNamesMap().get("dateSpan"), false, false);
		Long dateIndex = this.getLong(getParameterNamesMap().get("dateIndex"), false, false);
		String sortingField = this.getString(getParameterNamesMap().get("sortingField"), false, false);
		String sortingDirection = this.getString(getParameterNamesMap().get("sortingDirection"), false, false);
		Integer entryLimit = this.getInteger(getParameterNamesMap().get("entryLimit"), false, false);
		Integer minimumEntryId = this.getInteger(getParameterNamesMap().get("minimumEntryId"), false, false);
		Integer maximumEntryId = this.getInteger(getParameterNamesMap().get("maximumEntryId"), false, false);
		Integer minimumCommentId = this.getInteger(getParameterNamesMap().get("minimumCommentId"), false, false);
		Integer maximumCommentId = this.getInteger(getParameterNamesMap().get("maximumCommentId"), false, false);
		Integer entryOffset = this.getInteger(getParameterNamesMap().get("entryOffset"), false, false);
		
		Boolean isImportant = this.getBoolean(getParameterNamesMap().get("isImportant"), false, false);
		Boolean isMemo = this.getBoolean(getParameterNamesMap().get("isMemo"), false, false);
		Boolean isHidden = this.getBoolean(getParameterNamesMap().get("isHidden"), false, false);
		Boolean isImported = this.getBoolean(getParameterNamesMap().get("isImported"), false, false);
		Boolean isSaved = this.getBoolean(getParameterNamesMap().get("isSaved"), false, false);
		
		// Notification switches are read through getBoolean, so only "true" (ignoring case) is
		// true; absent parameters stay null.
		Boolean doIncludeModified = this.getBoolean(getParameterNamesMap().get("doIncludeModified"), false, false);
		Boolean doSMSNotification = this.getBoolean(getParameterNamesMap().get("doSMSNotification"), false, false);
		Boolean doImmediateNotification = this.getBoolean(getParameterNamesMap().get("doImmediateNotification"), false, false);
		// recheckInterval must fit Integer.parseInt. "3000000000" exceeds the int range and throws
		// ElogInvalidInputException.
		Integer recheckInterval = this.getInteger(getParameterNamesMap().get("recheckInterval"), false, false);
		
		// The same per-logic resolution as in getClientFilter. A group with neither ids nor names
		// is set to null explicitly, and ids and names are merged into one deduplicated set.
		for (String logic : ElogClientFilter.LOGICS) {
			Integer[] logIds = logIdMap.get(logic);
			String[] logNames = logNameMap.get(logic);
			
			if ((logIds != null && logIds.length > 0) || (logNames != null && logNames.length > 0)) {
				Set<ElogLog> logs = new HashSet<ElogLog>();
				
				if (logIds != null && logIds.length > 0) {
					Collections.addAll(logs, ElogDataBase.getLogs(logIds));
				}
				
				if (logNames != null && logNames.length > 0) {
					Collections.addAll(logs, ElogDataBase.getLogs(logNames));
				}
				
				subscriptionFilter.setLogs(logs.toArray(new ElogLog[logs.size()]), logic);
			} else {
				subscriptionFilter.setLogs(null, logic);
			}
			
			Integer[] categoryIds = categoryIdMap.get(logic);
			String[] categoryNames = categoryNameMap.get(logic);
			
			if ((categoryIds != null && categoryIds.length > 0) || (categoryNames != null && categoryNames.length > 0)) {
				Set<ElogCategory> categories = new HashSet<ElogCategory>();
				
				if (categoryIds != null && categoryIds.length > 0) {
					Collections.addAll(categories, ElogDataBase.getCategories(categoryIds));
				}
				
				if (categoryNames != null && categoryNames.length > 0) {
					Collections.addAll(categories, ElogDataBase.getCategories(categoryNames));
				}
				
				subscriptionFilter.setCategories(categories.toArray(new ElogCategory[categories.size()]), logic);
			} else {
				subscriptionFilter.setCategories(null, logic);
			}
			
			Integer[] authorIds = authorIdMap.get(logic);
			String[] authorNames = authorNameMap.get(logic);

			if ((authorIds != null && authorIds.length > 0) || (authorNames != null && authorNames.length > 0)) {
				Set<ElogUser> authors = new HashSet<ElogUser>();
				
				if (authorIds != null && authorIds.length > 0) {
					Collections.addAll(authors, ElogDataBase.getUsers(authorIds));
				}
				
				if (authorNames != null && authorNames.length > 0) {
					Collections.addAll(authors, ElogDataBase.getUsers(authorNames));
				}
				
				subscriptionFilter.setAuthors(authors.toArray(new ElogUser[authors.size()]), logic);
			} else {
				subscriptionFilter.setAuthors(null, logic);
			}
			
			Integer[] coAuthorIds = coAuthorIdMap.get(logic);
			String[] coAuthorNames = coAuthorNameMap.get(logic);
			
			if ((coAuthorIds != null && coAuthorIds.length > 0) || (coAuthorNames != null && coAuthorNames.length > 0)) {
				Set<ElogUser> coAuthors = new HashSet<ElogUser>();
				
				if (coAuthorIds != null && coAuthorIds.length > 0) {
					Collections.addAll(coAuthors, ElogDataBase.getUsers(coAuthorIds));
				}
				
				if (coAuthorNames != null && coAuthorNames.length > 0) {
					Collections.addAll(coAuthors, ElogDataBase.getUsers(coAuthorNames));
				}
				
				subscriptionFilter.setCoAuthors(coAuthors.toArray(new ElogUser[coAuthors.size()]), logic);
			} else {
				subscriptionFilter.setCoAuthors(null, logic);
			}
			
			Integer[] participantIds = participantIdMap.get(logic);
			String[] participantNames = participantNameMap.get(logic);
			
			if ((participantIds != null && participantIds.length > 0) || (participantNames != null && participantNames.length > 0)) {
				Set<ElogUser> participants = new HashSet<ElogUser>();
				
				if (participantIds != null && participantIds.length > 0) {
					Collections.addAll(participants, ElogDataBase.getUsers(participantIds));
				}
				
				if (participantNames != null && participantNames.length > 0) {
					Collections.addAll(participants, ElogDataBase.getUsers(participantNames));
				}
				
				subscriptionFilter.setParticipants(participants.toArray(new ElogUser[participants.size()]), logic);
			} else {
				subscriptionFilter.setParticipants(null, logic);
			}
			
			Integer[] userIds = userIdMap.get(logic);
			String[] userNames = userNameMap.get(logic);
			
			if ((userIds != null && userIds.length > 0) || (userNames != null && userNames.length > 0)) {
				Set<ElogUser> users = new HashSet<ElogUser>();
				
				if (userIds != null && userIds.length > 0) {
					Collections.addAll(users, ElogDataBase.getUsers(userIds));
				}
				
				if (userNames != null && userNames.length > 0) {
					Collections.addAll(users, ElogDataBase.getUsers(userNames));
				}
				
				subscriptionFilter.setUsers(users.toArray(new ElogUser[users.size()]), logic);
			} else {
				subscriptionFilter.setUsers(null, logic);
			}
			
			Integer[] saverIds = saverIdMap.get(logic);
			String[] saverNames = saverNameMap.get(logic);
			
			if ((saverIds != null && saverIds.length > 0) || (saverNames != null && saverNames.length > 0)) {
				Set<ElogUser> savers = new HashSet<ElogUser>();
				
				if (saverIds != null && saverIds.length > 0) {
					Collections.addAll(savers, ElogDataBase.getUsers(saverIds));
				}
				
				if (saverNames != null && saverNames.length > 0) {
					Collections.addAll(savers, ElogDataBase.getUsers(saverNames));
				}
				
				subscriptionFilter.setSavers(savers.toArray(new ElogUser[savers.size()]), logic);
			} else {
				subscriptionFilter.setSavers(null, logic);
			}
			
			// Restricted to OR and NOR because the file, subject, entry and comment maps hold only
			// those two keys.
			if ("OR".equalsIgnoreCase(logic) || "NOR".equalsIgnoreCase(logic)) {
				Integer[] fileIds = fileIdMap.get(logic);
				
				if (fileIds != null && fileIds.length > 0) {
					subscriptionFilter.setFiles(ElogDataBase.getFiles(fileIds, false), logic);
				} else {
					subscriptionFilter.setFiles(null, logic);
				}
				
				subscriptionFilter.setSubjects(subjectMap.get(logic), logic);
				subscriptionFilter.setEntryIds(entryIdMap.get(logic), logic);
				subscriptionFilter.setCommentIds(commentIdMap.get(logic), logic);
			}
		}
		
		// Scalar fields are copied after the loop. The date span step further down can still
		// overwrite startDate and endDate set here.
		subscriptionFilter.setId(filterId);
		subscriptionFilter.setName(filterName);
		subscriptionFilter.setStartDate(startDate);
		subscriptionFilter.setEndDate(endDate);
		subscriptionFilter.setMinimumCreationDate(minimumCreationDate);
		subscriptionFilter.setMaximumCreationDate(maximumCreationDate);
		subscriptionFilter.setMinimumModifiedDate(minimumModifiedDate);
		subscriptionFilter.setMaximumModifiedDate(maximumModifiedDate);
		subscriptionFilter.setIsImportant(isImportant);
		subscriptionFilter.setSearchString(searchString);
		subscriptionFilter.setDoSearchEntries(doSearchEntries);
		subscriptionFilter.setDoSearchComments(doSearchComments);
		subscriptionFilter.setDoSearchFiles(doSearchFiles);
		subscriptionFilter.setIsSearchRegex(isSearchRegex);
		subscriptionFilter.setIsSearchCaseSensitive(isSearchCaseSensitive);
		subscriptionFilter.setDateSpan(dateSpan);
		subscriptionFilter.setDateIndex(dateIndex);
		subscriptionFilter.setSortingField(sortingField);
		subscriptionFilter.setSortingDirection(sortingDirection);
		subscriptionFilter.setEntryLimit(entryLimit);
		subscriptionFilter.setMinimumEntryId(minimumEntryId);
		subscriptionFilter.setMaximumEntryId(maximumEntryId);
		subscriptionFilter.setMinimumCommentId(minimumCommentId);
		subscriptionFilter.setMaximumCommentId(maximumCommentId);
		subscriptionFilter.setEntryOffset(entryOffset);
		subscriptionFilter.setIsMemo(isMemo);
		subscriptionFilter.setIsHidden(isHidden);
		subscriptionFilter.setIsImported(isImported);
		subscriptionFilter.setIsSaved(isSaved);
		
		// Subscription-only settings, set last; nothing later in this method depends on them.
		subscriptionFilter.setDoIncludeModified(doIncludeModified);
		subscriptionFilter.setDoSMSNotification(doSMSNotification);
		subscriptionFilter.setDoImmediateNotification(doImmediateNotification);
		subscriptionFilter.setRecheckInterval(recheckInterval);
		
		// Same rule as the client filter: any span other than "None" (ignoring case), including a
		// null one, replaces the explicit dates.
		if (!"None".equalsIgnoreCase(subscriptionFilter.getDateSpan())) {
			subscriptionFilter.setStartDate(ElogClientFilter.createStartDate(subscriptionFilter.getDateSpan(), subscriptionFilter.getDateIndex()));
			subscriptionFilter.setEndDate(ElogClientFilter.createEndDate(subscriptionFilter.getDateSpan(), subscriptionFilter.getDateIndex()));
		}
		
		return subscriptionFilter;
	}
	
	/**
	 * Serialises a filter as a query string whose parameter names all appear in the alias table,
	 * so getClientFilter or getSubscriptionFilter can rebuild an equivalent filter from it. Logs,
	 * categories and users are written by name, files by id. Values equal to their defaults are
	 * left out. Each part is appended with a leading "&", and the first "&" is swapped for "?" at
	 * the end.
	 */
	public static String getFilterURL(ElogFilter filter) throws UnsupportedEncodingException {
		StringBuilder filterURL = new StringBuilder();
		
		// A date span other than "None" takes precedence. Only the span and index are written, and
		// the explicit start and end dates are left out, because reading the URL back derives them
		// from the span.
		if (filter.getDateSpan() != null && !"None".equalsIgnoreCase(filter.getDateSpan())) {
			filterURL.append(String.format("&%1$s=%2$s", "dateSpan", URLEncoder.encode(filter.getDateSpan(), "UTF-8")));
			
			// The index is written only when it differs from ElogClientFilter.DATE_INDEX_DEFAULT,
			// and a null index is skipped.
			if (filter.getDateIndex() != null && !ElogClientFilter.DATE_INDEX_DEFAULT.equals(filter.getDateIndex())) {
				filterURL.append(String.format("&%1$s=%2$d", "dateIndex", filter.getDateIndex()));
			}
		} else {
			if (filter.getStartDate() != null) {
				// Written as YYYY-MM-DD hh:mm:ss, the form Timestamp.valueOf accepts, and
				// URL-encoded because of the space and colons. Fractional seconds are not written.
				filterURL.append(String.format("&%1$s=%2$s", "startDate", URLEncoder.encode(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", filter.getStartDate()), "UTF-8")));
			}
			
			if (filter.getEndDate() != null) {
				filterURL.append(String.format("&%1$s=%2$s", "endDate", URLEncoder.encode(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", filter.getEndDate()), "UTF-8")));
			}
		}
		
		// Creation and modification bounds are written whether or not a date span is set, since
		// the span affects only startDate and endDate.
		if (filter.getMinimumCreationDate() != null) {
			filterURL.append(String.format("&%1$s=%2$s", "minimumCreationDate", URLEncoder.encode(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", filter.getMinimumCreationDate()), "UTF-8")));
		}
		
		if (filter.getMaximumCreationDate() != null) {
			filterURL.append(String.format("&%1$s=%2$s", "maximumCreationDate", URLEncoder.encode(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", filter.getMaximumCreationDate()), "UTF-8")));
		}
		
		if (filter.getMinimumModifiedDate() != null) {
			filterURL.append(String.format("&%1$s=%2$s", "minimumModifiedDate", URLEncoder.encode(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", filter.getMinimumModifiedDate()), "UTF-8")));
		}
		
		if (filter.getMaximumModifiedDate() != null) {
			filterURL.append(String.format("&%1$s=%2$s", "maximumModifiedDate", URLEncoder.encode(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", filter.getMaximumModifiedDate()), "UTF-8")));
		}
		
		// The parameter name is the lower-cased logic plus the field, so "OR" gives orEntryId. OR
		// entry ids 4 and 7 produce "&orEntryId=4&orEntryId=7", one repetition per id, which
		// getIntegers collects again.
		for (String logic : new String[]{"OR", "NOR"}) {
			if (filter.getEntryIds(logic) != null && filter.getEntryIds(logic).length > 0) {
				for (Integer entryId : filter.getEntryIds(logic)) {
					filterURL.append(String.format("&%1$s%2$s=%3$d", logic.toLowerCase(), "EntryId", entryId));
				}
			}
		}
		
		for (String logic : new String[]{"OR", "NOR"}) {
			if (filter.getCommentIds(logic) != null && filter.getCommentIds(logic).length > 0) {
				for (Integer commentId : filter.getCommentIds(logic)) {
					filterURL.append(String.format("&%1$s%2$s=%3$d", logic.toLowerCase(), "CommentId", commentId));
				}
			}
		}
		
		// Files are written by id, through each ElogFile's getId.
		for (String logic : new String[]{"OR", "NOR"}) {
			if (filter.getFiles(logic) != null && filter.getFiles(logic).length > 0) {
				for (ElogFile file : filter.getFiles(logic)) {
					filterURL.append(String.format("&%1$s%2$s=%3$d", logic.toLowerCase(), "FileId", file.getId()));
				}
			}
		}
		
		// Logs are written by name for every logic group in ElogClientFilter.LOGICS. For example
		// "EXACT" becomes exactLogName, which is itself a key in the alias table.
		for (String logic : ElogClientFilter.LOGICS) {
			if (filter.getLogs(logic) != null && filter.getLogs(logic).length > 0) {
				for (ElogLog log : filter.getLogs(logic)) {
					// Names are URL-encoded with UTF-8, so a log named "a b" is written as "a+b".
					filterURL.append(String.format("&%1$s%2$s=%3$s", logic.toLowerCase(), "LogName", URLEncoder.encode(log.getName(), "UTF-8")));
				}
			}
		}
		
		for (String logic : ElogClientFilter.LOGICS) {
			if (filter.getCategories(logic) != null && filter.getCategories(logic).length > 0) {
				for (ElogCategory category : filter.getCategories(logic)) {
					filterURL.append(String.format("&%1$s%2$s=%3$s", logic.toLowerCase(), "CategoryName", URLEncoder.encode(category.getName(), "UTF-8")));
				}
			}
		}
		
		for (String logic : ElogClientFilter.LOGICS) {
			if (filter.getAuthors(logic) != null && filter.getAuthors(logic).length > 0) {
				for (ElogUser user : filter.getAuthors(logic)) {
					// Users are written by their getName value, and on reading back they are
					// resolved through ElogDataBase.getUsers with that name.
					filterURL.append(String.format("&%1$s%2$s=%3$s", logic.toLowerCase(), "AuthorName", URLEncoder.encode(user.getName(), "UTF-8")));
				}
			}
		}
		
		for (String logic : ElogClientFilter.LOGICS) {
			if (filter.getCoAuthors(logic) != null && filter.getCoAuthors(logic).length > 0) {
				for (ElogUser user : filter.getCoAuthors(logic)) {
					filterURL.append(String.format("&%1$s%2$s=%3$s", logic.toLowerCase(), "CoAuthorName", URLEncoder.encode(user.getName(), "UTF-8")));
				}
			}
		}
		
		for (String logic : ElogClientFilter.LOGICS) {
			if (filter.getParticipants(logic) != null && filter.getParticipants(logic).length > 0) {
				for (ElogUser user : filter.getParticipants(logic)) {
					filterURL.append(String.format("&%1$s%2$s=%3$s", logic.toLowerCase(), "ParticipantName", URLEncoder.encode(user.getName(), "UTF-8")));
				}
			}
		}
		
		for (String logic : ElogClientFilter.LOGICS) {
			if (filter.getUsers(logic) != null && filter.getUsers(logic).length > 0) {
				for (ElogUser user : filter.getUsers(logic)) {
					filterURL.append(String.format("&%1$s%2$s=%3$s", logic.toLowerCase(), "UserName", URLEncoder.encode(user.getName(), "UTF-8")));
				}
			}
		}
		
		for (String logic : ElogClientFilter.LOGICS) {
			if (filter.getSavers(logic) != null && filter.getSavers(logic).length > 0) {
				for (ElogUser user : filter.getSavers(logic)) {
					filterURL.append(String.format("&%1$s%2$s=%3$s", logic.toLowerCase(), "SaverName", URLEncoder.encode(user.getName(), "UTF-8")));
				}
			}
		}
		
		// Subjects have only OR and NOR groups, matching what the filter builders read.
		for (String logic : new String[]{"OR", "NOR"}) {
			if (filter.getSubjects(logic) != null && filter.getSubjects(logic).length > 0) {
				for (String subject : filter.getSubjects(logic)) {
					filterURL.append(String.format("&%1$s%2$s=%3$s", logic.toLowerCase(), "Subject", URLEncoder.encode(subject, "UTF-8")));
				}
			}
		}
		
		// The flag filters are tri-state: null means "don't filter" and is left out, while both
		// true and false are written. %b prints them as "true" or "false".
		if (filter.isImportant() != null) {
			filterURL.append(String.format("&%1$s=%2$b", "isImportant", filter.isImportant()));
		}
		
		if (filter.isMemo() != null) {
			filterURL.append(String.format("&%1$s=%2$b", "isMemo", filter.isMemo()));
		}

		if (filter.isHidden() != null) {
			filterURL.append(String.format("&%1$s=%2$b", "isHidden", filter.isHidden()));
		}
		
		if (filter.isImported() != null) {
			filterURL.append(String.format("&%1$s=%2$b", "isImported", filter.isImported()));
		}
		
		if (filter.isSaved() != null) {
			filterURL.append(String.format("&%1$s=%2$b", "isSaved", filter.isSaved()));
		}
		
		if (filter.getMinimumEntryId() != null) {
			filterURL.append(String.format("&%1$s=%2$d", "minimumEntryId", filter.getMinimumEntryId()));
		}

		if (filter.getMaximumEntryId() != null) {
			filterURL.append(String.format("&%1$s=%2$d", "maximumEntryId", filter.getMaximumEntryId()));
		}

		if (filter.getMinimumCommentId() != null) {
			filterURL.append(String.format("&%1$s=%2$d", "minimumCommentId", filter.getMinimumCommentId()));
		}

		if (filter.getMaximumCommentId() != null) {
			filterURL.append(String.format("&%1$s=%2$d", "maximumCommentId", filter.getMaximumCommentId()));
		}
		
		// An empty search string is treated like a missing one and produces no parameter.
		if (filter.getSearchString() != null && filter.getSearchString().length() > 0) {
			filterURL.append(String.format("&%1$s=%2$s", "searchString", URLEncoder.encode(filter.getSearchString(), "UTF-8")));
		}
		
		// Search switches are written only when they differ from the ElogClientFilter defaults,
		// which keeps URLs short. Omitting a default value relies on the reader applying the same
		// default.
		if (!ElogClientFilter.DO_SEARCH_ENTRIES_DEFAULT.equals(filter.doSearchEntries())) {
			filterURL.append(String.format("&%1$s=%2$b", "doSearchEntries", filter.doSearchEntries()));
		}
		
		if (!ElogClientFilter.DO_SEARCH_COMMENTS_DEFAULT.equals(filter.doSearchComments())) {
			filterURL.append(String.format("&%1$s=%2$b", "doSearchComments", filter.doSearchComments()));
		}
		
		if (!ElogClientFilter.DO_SEARCH_FILES_DEFAULT.equals(filter.doSearchFiles())) {
			filterURL.append(String.format("&%1$s=%2$b", "doSearchFiles", filter.doSearchFiles()));
		}
		
		if (!ElogClientFilter.IS_SEARCH_REGEX_DEFAULT.equals(filter.isSearchRegex())) {
			filterURL.append(String.format("&%1$s=%2$b", "isSearchRegex", filter.isSearchRegex()));
		}
		
		if (!ElogClientFilter.IS_SEARCH_CASE_SENSITIVE_DEFAULT.equals(filter.isSearchCaseSensitive())) {
			filterURL.append(String.format("&%1$s=%2$b", "isSearchCaseSensitive", filter.isSearchCaseSensitive()));
		}
		
		if (!ElogClientFilter.ENTRY_LIMIT_DEFAULT.equals(filter.getEntryLimit())) {
			filterURL.append(String.format("&%1$s=%2$d", "entryLimit", filter.getEntryLimit()));
		}
		
		if (!ElogClientFilter.ENTRY_OFFSET_DEFAULT.equals(filter.getEntryOffset())) {
			filterURL.append(String.format("&%1$s=%2$d", "entryOffset", filter.getEntryOffset()));
		}
		
		// The sort field is written unless it equals "Creation Date" ignoring case, and the
		// direction unless it equals "DESC".
		if (!"Creation Date".equalsIgnoreCase(filter.getSortingField())) {
			filterURL.append(String.format("&%1$s=%2$s", "sortingField", URLEncoder.encode(filter.getSortingField(), "UTF-8")));
		}
		
		if (!"DESC".equalsIgnoreCase(filter.getSortingDirection())) {
			filterURL.append(String.format("&%1$s=%2$s", "sortingDirection", URLEncoder.encode(filter.getSortingDirection(), "UTF-8")));
		}
		
		// Display options exist only on client filters and notification options only on
		// subscription filters. The runtime type decides which block is written; any other
		// ElogFilter subtype gets neither.
		if (filter instanceof ElogClientFilter) {
			ElogClientFilter clientFilter = (ElogClientFilter) filter;
			
			if (!ElogClientFilter.IS_AUTO_UPDATE_DEFAULT.equals(clientFilter.isAutoUpdate())) {
				filterURL.append(String.format("&%1$s=%2$b", "isAutoUpdate", clientFilter.isAutoUpdate()));
			}
			
			if (!ElogClientFilter.THUMBNAIL_DISPLAY_DEFAULT.equals(clientFilter.displayThumbnails())) {
				filterURL.append(String.format("&%1$s=%2$b", "displayThumbnails", clientFilter.displayThumbnails()));
			}
			
			if (!ElogClientFilter.THUMBNAIL_QUALITY_DEFAULT.equals(clientFilter.getThumbnailQuality())) {
				filterURL.append(String.format("&%1$s=%2$d", "thumbnailQuality", clientFilter.getThumbnailQuality()));
			}
			
			if (!ElogClientFilter.THUMBNAIL_SCALE_DEFAULT.equals(clientFilter.getThumbnailScale())) {
				// Written with one decimal place, so a scale of 1.04 is written as "1.0" and the
				// reading side gets the rounded value.
				filterURL.append(String.format("&%1$s=%2$.1f", "thumbnailScale", clientFilter.getThumbnailScale()));
			}
			
			if (!ElogClientFilter.DO_COLLAPSE_ENTRIES_DEFAULT.equals(clientFilter.doCollapseEntries())) {
				filterURL.append(String.format("&%1$s=%2$b", "doCollapseEntries", clientFilter.doCollapseEntries()));
			}
			
			if (!ElogClientFilter.DO_HIDE_TOP_DEFAULT.equals(clientFilter.doHideTop())) {
				filterURL.append(String.format("&%1$s=%2$b", "doHideTop", clientFilter.doHideTop()));
			}
			
			if (!ElogClientFilter.DO_HIDE_LEFT_DEFAULT.equals(clientFilter.doHideLeft())) {
				filterURL.append(String.format("&%1$s=%2$b", "doHideLeft", clientFilter.doHideLeft()));
			}
			
			if (!ElogClientFilter.DO_HIDE_RIGHT_DEFAULT.equals(clientFilter.doHideRight())) {
				filterURL.append(String.format("&%1$s=%2$b", "doHideRight", clientFilter.doHideRight()));
			}
			
			if (!ElogClientFilter.DO_INFINITE_SCROLL_DEFAULT.equals(clientFilter.doInfiniteScroll())) {
				filterURL.append(String.format("&%1$s=%2$b", "doInfiniteScroll", clientFilter.doInfiniteScroll()));
			}
		} else if (filter instanceof ElogSubscriptionFilter) {
			ElogSubscriptionFilter subscriptionFilter = (ElogSubscriptionFilter) filter;
			
			if (!ElogSubscriptionFilter.DO_INCLUDE_MODIFIED_DEFAULT.equals(subscriptionFilter.doIncludeModified())) {
				filterURL.append(String.format("&%1$s=%2$b", "doIncludeModified", subscriptionFilter.doIncludeModified()));
			}
		}
		
		// replaceFirst removes only the leading "&" added by the first part. With entry ids 4 and
		// 7 as the only content, the result is "?orEntryId=4&orEntryId=7". An empty filter gives
		// "", with no "?".
		return filterURL.length() > 0 ? "?" + filterURL.toString().replaceFirst("\\&", "") : "";
	}
	
	/**
	 * Returns the format requested for the response to the server request.
	 * @return the requested response format: TEXT, XML, JSON, or JSONP.
	 */
	public String getRequestReturnFormat() {
		// Names are matched ignoring case and through the aliases, so format, fmt or FMT all
		// count.
		final String requestFormat = this.getString(getParameterNamesMap().get("format"), false, false);
		final String requestCallBack = this.getString(getParameterNamesMap().get("callback"), false, false);
		// A request without an Accept header is treated as if it asked for application/json.
		final String headerAccept = this.getHeader("accept") != null ? this.getHeader("accept") : "application/json";
		
		// An explicit format wins only when no callback is given. An unrecognised value such as
		// "csv" matches none of the three tests, falls through to the final return, and gives
		// "TEXT" without ever consulting the Accept header.
		if (requestFormat != null && requestCallBack == null) {
			if ("TEXT".equalsIgnoreCase(requestFormat)) {
				return "TEXT";
			} else if ("XML".equalsIgnoreCase(requestFormat)) {
				return "XML";
			} else if ("JSON".equalsIgnoreCase(requestFormat)) {
				return "JSON";
			}
		} else if (requestCallBack != null) {
			// Any callback value selects JSONP, even when format is set as well.
			return "JSONP";
		} else if (headerAccept != null && headerAccept.length() > 0) {
			// Splits the header at commas. Only the first entry is inspected below; quality values
			// and the remaining entries are ignored.
			String[] acceptValues = headerAccept.split(",\\s*");
			
			/* DEBUG: Log each value of the "Accept" header.
			 */
			for (String value : acceptValues) {
				// Logged at FINEST, so this output appears only when that level is enabled for
				// this class's logger.
				logger.log(Level.FINEST, String.format("Request \"Accept\" header: %1$s", value));
			}
			
			if (acceptValues != null && acceptValues.length > 0) {
				if (acceptValues[0].toUpperCase().contains("TEXT")) {
					return "TEXT";
				} else if (acceptValues[0].toUpperCase().contains("XML")) {
					return "XML";
				} else if (acceptValues[0].toUpperCase().contains("JSON")) {
					return "JSON";
				}
			}
		} else {
			return "TEXT";
		}
		
		// Reached when an explicit format or the first Accept entry matched nothing known.
		return "TEXT";
	}
	
	/**
	 * Returns the value for the query parameter matching the parameter name or one of its aliases. The <code>isExactName</code> value determines if case is considered.
	 * @param parameterName the parameter name to match.
	 * @param isExactName true if the original case is kept.
	 * @param doSeparate true if each value should be split at any comma separator.
	 * @return the parameter value matching the supplied name.
	 */
	public String getParameterValue(final String parameterName, final boolean isExactName, final boolean doSeparate) {
		// Empty values are never kept on this path (keepEmptyValues false), so "limit=&limit=5"
		// gives "5": the blank first value is dropped before index 0 is taken.
		String[] queryValues = this.getParameterValues(parameterName, isExactName, doSeparate, false);
		
		// Returns null when the parameter is absent or has only blank values.
		if (queryValues != null && queryValues.length > 0) {
			return queryValues[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the values for the query parameter matching the parameter name or one of its aliases.
	 * @param parameterName the parameter name to match.
	 * @param isExactName true if the original case is kept.
	 * @param doSeparate true if each value should be split at any comma separator.
	 * @param keepEmptyValues keep empty values present in query string parameter values.
	 * @return an array of the parameter values matching the supplied name.
	 */
	public String[] getParameterValues(final String parameterName, final boolean isExactName, final boolean doSeparate, final boolean keepEmptyValues) {
		// count records how many values the last matching name produced before blanks were
		// removed. It sizes the array of nulls returned when keepEmptyValues is true and nothing
		// non-blank is left.
		int count = 0;
		// Stays null until a request name matches, and the null is what lets the final expression
		// tell "absent" apart from "present".
		ArrayList<String> returnList = null;
		
		// Names are enumerated from the wrapped request, not from the private parameter map, so
		// setParameter has no effect on these lookups.
		for (Iterator<String> iterator = Collections.list(getRequest().getParameterNames()).iterator(); iterator.hasNext();) {
			String name = iterator.next();
			
			// Exact mode needs identical case. When isExactName is false, the second branch
			// accepts any case, and each matching name replaces returnList. If both "logId" and
			// "LOGID" appear, only the one enumerated last is returned.
			if (isExactName && name.equals(parameterName)) {
				if (doSeparate) {
					// getParameter gives only the first value of a repeated parameter. With
					// doSeparate true, "ids=1,2&ids=3" yields "1" and "2", and the "3" is not
					// read.
					returnList = new ArrayList<String>(Arrays.asList(super.getParameter(parameterName).split(this.splitRegex)));
				} else {
					// Without splitting, every repeated value is kept, so "ids=1&ids=3" yields "1"
					// and "3".
					returnList = new ArrayList<String>(Arrays.asList(super.getParameterValues(parameterName)));
				}
				
				// Counted before blank removal, so "a,,b" split into "a", "", "b" leaves count at
				// 3.
				count = returnList.size();
				
				for (Iterator<String> iterator2 = returnList.iterator(); iterator2.hasNext();) {
					String value = iterator2.next();

					// A whitespace-only value counts as empty. When keepEmptyValues is false it is
					// removed from the list; when true the entry stays in the list.
					if (value.trim().length() == 0) {
						if (keepEmptyValues) {
							value = null;
						} else {
							iterator2.remove();
						}
					}
				}
			} else if (!isExactName && name.equalsIgnoreCase(parameterName)) {
				if (doSeparate) {
					// In case-insensitive mode the request's own spelling of the name is used for
					// the lookup, because the parameterName argument may differ in case from the
					// key the request holds.
					returnList = new ArrayList<String>(Arrays.asList(super.getParameter(name).split(this.splitRegex)));
				} else {
					returnList = new ArrayList<String>(Arrays.asList(super.getParameterValues(name)));
				}
				
				count = returnList.size();
				
				for (Iterator<String> iterator2 = returnList.iterator(); iterator2.hasNext();) {
					String value = iterator2.next();

					if (value.trim().length() == 0) {
						if (keepEmptyValues) {
							value = null;
						} else {
							iterator2.remove();
						}
					}
				}
			}
		}
		
		// The three outcomes are: a non-empty list becomes an array; an empty or absent result
		// with keepEmptyValues gives an array of count nulls (length 0 if nothing matched);
		// otherwise null. Callers that do not keep empties can thus treat null as "not provided".
		return returnList != null && returnList.size() > 0 ? returnList.toArray(new String[returnList.size()]) : keepEmptyValues ? new String[count] : null;
	}
	
	/**
	 * Returns integers present in the query string parameter matching either the name with case sensitivity or no case sensitivity depends on the isExactName value. If doSeparate equals true,
	 * then each query string parameter value is additionally split by commas.
	 * @param parameterName the name of the query string parameter or one of it possible aliases.
	 * @param isExactName true if the original case is kept.
	 * @param doSeparate true if each value should be split at any comma separator.
	 * @param keepEmptyValues keep empty values present in the query string.
	 * @return a array of <code>Integers</code>.
	 * @throws ElogInvalidInputException if the input fails to produce a valid integer.
	 */
	public Integer[] getIntegers(String parameterName, final boolean isExactName, final boolean doSeparate, final boolean keepEmptyValues) throws ElogInvalidInputException {
		ArrayList<Integer> integerList = null;
		// Parses every value of one name. A single bad value throws ElogInvalidInputException
		// naming the parameter, so "eid=4&eid=x" fails as a whole rather than returning [4].
		String[] values = this.getParameterValues(parameterName, isExactName, doSeparate, keepEmptyValues);
		
		for (String integer : values != null ? values : new String[]{}) {
			if (integerList == null) {
				integerList = new ArrayList<Integer>();
			}

			try {
				// Integer.parseInt rejects surrounding spaces and values outside the int range;
				// both " 5" and "3000000000" end up in the catch below.
				integerList.add(Integer.parseInt(integer));
			} catch (NumberFormatException numberFormatException) {
				throw new ElogInvalidInputException("The value: \"" + parameterName + "\" can not be parsed to an Integer.");
			}
		}
		
		// Returns null, not an empty array, when the parameter is absent or every value was blank.
		return integerList != null ? integerList.toArray(new Integer[integerList.size()]) : null;
	}
	
	/**
	 * Shorthand for an exact-case lookup of one name with no splitting and no empty values.
	 */
	public Integer[] getIntegers(String parameterName) throws ElogInvalidInputException {
		return this.getIntegers(parameterName, true, false, false);
	}
	
	/**
	 * Returns a list of integers from a group of parameter names for the matching type.
	 * @param parameterNameOptions the parameter name options.
	 * @param isExactName determines whether case sensitivity is considered.
	 * @param doSeparate determines whether a parameter value can contain comma separated values.
	 * @return an array of integers matching the supplied list of parameter names.
	 * @throws ElogInvalidInputException if the input fails to produce a valid integer.
	 */
	public Integer[] getIntegers(String[] parameterNameOptions, final boolean isExactName, final boolean doSeparate) throws ElogInvalidInputException {
		// Concatenates the integers found under every alias, in alias order. For the orEntryId
		// list, "oeid=1&eid=2" gives [1, 2], and a value repeated under two aliases appears twice.
		ArrayList<Integer> integerList = null;
		
		for (String parameterNameOption : parameterNameOptions) {
			// Each alias is read with splitting off and without empty values; the doSeparate
			// argument is not passed on.
			Integer[] anIntegerList = this.getIntegers(parameterNameOption, isExactName, false, false);
			
			if (anIntegerList != null) {
				if (integerList == null) {
					integerList = new ArrayList<Integer>();
				}
				
				integerList.addAll(Arrays.asList(anIntegerList));
			}
		}
		
		return integerList != null ? integerList.toArray(new Integer[integerList.size()]) : null;
	}
	
	/**
	 * Exact-case variant of the alias-list lookup.
	 */
	public Integer[] getIntegers(String[] parameterNameOptions) throws ElogInvalidInputException {
		return this.getIntegers(parameterNameOptions, true, false);
	}
	
	/**
	 * Returns an <code>Integer</code> from a group of parameter names for the matching type.
	 * @param parameterNameOptions the parameter name options.
	 * @param isExactName determines whether case sensitivity is considered.
	 * @param doSeparate determines whether a parameter value can contain comma separated values.
	 * @return the Integer matching the supplied list of parameter names
	 * @throws ElogInvalidInputException if the input fails to produce a valid integer.
	 */
	public Integer getInteger(String[] parameterNameOptions, final boolean isExactName, final boolean doSeparate) throws ElogInvalidInputException {
		// Returns the first alias that has a value, in list order. A non-numeric value under an
		// earlier alias throws before later aliases are tried.
		for (String parameterNameOption : parameterNameOptions) {
			Integer returnInteger = this.getInteger(parameterNameOption, isExactName, false);
			
			if (returnInteger != null) {
				return returnInteger;
			}
		}
		
		return null;
	}
	
	/**
	 * Same first-hit rule as getInteger, used for dateIndex; parse failures throw
	 * ElogInvalidInputException.
	 */
	public Long getLong(String[] parameterNameOptions, final boolean isExactName, final boolean doSeparate) throws ElogInvalidInputException {
		for (String parameterNameOption : parameterNameOptions) {
			Long returnLong = this.getLong(parameterNameOption, isExactName, false);
			
			if (returnLong != null) {
				return returnLong;
			}
		}
		
		return null;
	}
	
	/**
	 * Exact-case variant of the alias-list lookup.
	 */
	public Integer getInteger(String[] parameterNameOptions) throws ElogInvalidInputException {
		return this.getInteger(parameterNameOptions, true, false);
	}
	
	/**
	 * Returns an Integer for the query string parameter name matching either in the name with case sensitivity or no case sensitivity depends on the isExactName value. If doSeparate equals true,
	 * then the query string parameter is additionally split by commas.
	 * @param parameterName the name of the query string parameter or one of it possible aliases.
	 * @param isExactName true if the original case is kept.
	 * @param doSeparate true if each value should be split at any comma separator.
	 * @return an Integer.
	 * @throws ElogInvalidInputException if the input fails to produce a valid integer.
	 */
	public Integer getInteger(String parameterName, final boolean isExactName, final boolean doSeparate) throws ElogInvalidInputException {
		try {
			String value = this.getParameterValue(parameterName, isExactName, doSeparate);
			// A missing or blank parameter gives null; any other text must be a plain int, or
			// ElogInvalidInputException is thrown.
			return (value != null ? Integer.parseInt(value) : null);
		} catch (NumberFormatException numberFormatException) {
			throw new ElogInvalidInputException("The parameter: \"" + parameterName + "\" can not be parsed to an Integer.");
		}
	}
	
	public Long getLong(String parameterName, final boolean isExactName, final boolean doSeparate) throws ElogInvalidInputException {
		try {
			String value = this.getParameterValue(parameterName, isExactName, doSeparate);
			// Long.parseLong accepts the full long range, so a date index such as 3000000000
			// parses here where getInteger would reject it.
			return (value != null ? Long.parseLong(value) : null);
		} catch (NumberFormatException numberFormatException) {
			throw new ElogInvalidInputException("The parameter: \"" + parameterName + "\" can not be parsed to a Long.");
		}
	}
	
	/**
	 * Exact-case shorthand with no splitting.
	 */
	public Integer getInteger(String parameterName) throws ElogInvalidInputException {
		return this.getInteger(parameterName, true, false);
	}
	
	/**
	 * Returns a Double for the query string parameter name matching either in the name with case sensitivity or no case sensitivity depends on the isExactName value. If doSeparate equals true,
	 * then the query string parameter is additionally split by commas.
	 * @param parameterName the name of the query string parameter or one of it possible aliases.
	 * @param isExactName true if the original case is kept.
	 * @param doSeparate true if each value should be split at any comma separator.
	 * @return a Double.
	 * @throws ElogInvalidInputException if the input fails to produce a valid double.
	 */
	public Double getDouble(String parameterName, final boolean isExactName, final boolean doSeparate) throws ElogInvalidInputException {
		try {
			String value = this.getParameterValue(parameterName, isExactName, doSeparate);
			// Double.parseDouble trims whitespace, so " 1.5" is accepted, unlike the integer
			// getters.
			return (value != null ? Double.parseDouble(value) : null);
		} catch (NumberFormatException numberFormatException) {
			throw new ElogInvalidInputException("The parameter: \"" + parameterName + "\" can not be parsed to a Double.");
		}
	}
	
	/**
	 * Exact-case shorthand with no splitting.
	 */
	public Double getDouble(String parameterName) throws ElogInvalidInputException {
		return this.getDouble(parameterName, true, false);
	}
	
	/**
	 * First alias with a value wins; a bad value under an earlier alias throws.
	 */
	public Double getDouble(String[] parameterNameOptions, final boolean isExactName, final boolean doSeparate) throws ElogInvalidInputException {
		for (String parameterNameOption : parameterNameOptions) {
			Double returnDouble = this.getDouble(parameterNameOption, isExactName, false);
			
			if (returnDouble != null) {
				return returnDouble;
			}
		}
		
		return null;
	}
	
	/**
	 * Exact-case variant of the alias-list lookup.
	 */
	public Double getDouble(String[] parameterNameOptions) throws ElogInvalidInputException {
		return this.getDouble(parameterNameOptions, true, false);
	}
	
	/**
	 * Returns a Timestamp for the query string parameter matching the parameter name or one of its aliases. The <code>isExactName</code> value determines if case is considered. The format of the
	 * query string timestamp is in the form: YYYY-MM-DD hh:mm:ss[.S]
	 * @param parameterName the parameter name to match.
	 * @param isExactName true if the original case is kept.
	 * @param doSeparate true if each value should be split at any comma separator.
	 * @return the timestamp matching the supplied name.
	 */
	public Timestamp getTimestamp(String parameterName, final boolean isExactName, final boolean doSeparate) {
		// Only the first non-blank value of the parameter is parsed.
		String dateString = this.getParameterValue(parameterName, isExactName, doSeparate);
		Timestamp timestamp = null;

		try {
			if (dateString != null) {
				// Timestamp.valueOf requires the YYYY-MM-DD hh:mm:ss[.fraction] layout; a value
				// such as "yesterday" throws IllegalArgumentException.
				timestamp = Timestamp.valueOf(dateString);
			}
		} catch (IllegalArgumentException illegalArgumentException) {
			// Unlike the numeric getters, a bad date does not throw. It is logged at INFO and the
			// method returns null, so the caller cannot tell a bad value from an absent one.
			logger.log(Level.INFO, String.format("Timestamp string \"%1$s\" does not follow format: YYYY-MM-DD hh:mm:ss[.S].", dateString));
		}
		
		return timestamp;
	}
	
	/**
	 * Exact-case shorthand with no splitting.
	 */
	public Timestamp getTimestamp(String parameterName) {
		return this.getTimestamp(parameterName, true, false);
	}
	
	/**
	 * Because a malformed date returns null instead of throwing, a bad value under one alias lets
	 * the next alias be tried.
	 */
	public Timestamp getTimestamp(String[] parameterNameOptions, final boolean isExactName, final boolean doSeparate) {
		for (String parameterNameOption : parameterNameOptions) {
			Timestamp returnTimestamp = this.getTimestamp(parameterNameOption, isExactName, false);
			
			if (returnTimestamp != null) {
				return returnTimestamp;
			}
		}
		
		return null;
	}
	
	/**
	 * Exact-case variant of the alias-list lookup.
	 */
	public Timestamp getTimestamp(String[] parameterNameOptions) {
		return this.getTimestamp(parameterNameOptions, true, false);
	}
	
	/**
	 * Returns the String value of the query string parameter. If doSeparate equals true, then the first comma-separated value is returned.  Note that any enclosing quotes are not removed.
	 * @param parameterName the name of the query string parameter or one of it possible aliases.
	 * @param isExactName true if the original case is kept.
	 * @param doSeparate true if each value should be split at any comma separator.
	 * @return the first string value of the query string parameter.
	 */
	public String getString(String parameterName, final boolean isExactName, final boolean doSeparate) {
		// A blank value counts as missing and yields null; surrounding whitespace of a non-blank
		// value is kept as is.
		return this.getParameterValue(parameterName, isExactName, doSeparate);
	}
	
	/**
	 * Exact-case shorthand with no splitting.
	 */
	public String getString(String parameterName) {
		return this.getString(parameterName, true, false);
	}
	
	/**
	 * First alias with a non-blank value wins; doSeparate is not passed on.
	 */
	public String getString(String[] parameterNameOptions, final boolean isExactName, final boolean doSeparate)  {
		for (String parameterNameOption : parameterNameOptions) {
			String returnString = this.getString(parameterNameOption, isExactName, false);
			
			if (returnString != null) {
				return returnString;
			}
		}

		return null;
	}
	
	/**
	 * Exact-case variant of the alias-list lookup.
	 */
	public String getString(String[] parameterNameOptions) {
		return this.getString(parameterNameOptions, true, false);
	}
	
	/**
	 * Returns String objects present in the query string parameter matching the parameter name or one of its aliases. The <code>isExactName</code> value determines if case is considered.
	 * Additionally, if the <code>keepEmptyValues</code> is true, then empty String values present in parameter value will return.
	 * @param parameterName the parameter name to match.
	 * @param isExactName true if the original case is kept.
	 * @param doSeparate true if each value should be split at any comma separator.
	 * @param keepEmptyValues keep empty values present in the query string.
	 * @return a array of the parameter values matching the supplied name.
	 */
	public String[] getStrings(String parameterName, final boolean isExactName, final boolean doSeparate, final boolean keepEmptyValues) {
		ArrayList<String> stringList = null;
		// Copies the values into a new array; null when the parameter is absent or every value was
		// dropped as blank.
		String[] values = this.getParameterValues(parameterName, isExactName, doSeparate, keepEmptyValues);
		
		for (String s : values != null ? values : new String[]{}) {
			if (stringList == null) {
				stringList = new ArrayList<String>();
			}

			stringList.add(s);
		}
		
		return stringList != null ? stringList.toArray(new String[stringList.size()]) : null;
	}
	
	/**
	 * Exact-case shorthand with no splitting and no empty values.
	 */
	public String[] getStrings(String parameterName) {
		return this.getStrings(parameterName, true, false, false);
	}
	
	/**
	 * Joins the values of every alias in list order; duplicates across aliases are kept.
	 */
	public String[] getStrings(String[] parameterNameOptions, final boolean isExactName, final boolean doSeparate, final boolean keepEmptyValues) {
		ArrayList<String> stringList = null;
		
		for (String parameterNameOption : parameterNameOptions) {
			// Each alias is read without splitting, whatever doSeparate says; keepEmptyValues is
			// passed through.
			String[] aStringList = this.getStrings(parameterNameOption, isExactName, false, keepEmptyValues);
			
			if (aStringList != null) {
				if (stringList == null) {
					stringList = new ArrayList<String>();
				}
				
				stringList.addAll(Arrays.asList(aStringList));
			}
		}
		
		return stringList != null ? stringList.toArray(new String[stringList.size()]) : null;
	}
	
	/**
	 * Exact-case variant of the alias-list lookup.
	 */
	public String[] getStrings(String[] parameterNameOptions) {
		return this.getStrings(parameterNameOptions, true, false, false);
	}
	
	/**
	 * Returns a Boolean for the query string parameter name matching either in the name with case sensitivity or no case sensitivity depends on the isExactName value. If doSeparate equals true, then the
	 * query string parameter is additionally split by commas.
	 * @param parameterName the name of the query string parameter or one of it possible aliases.
	 * @param isExactName true if the original case is kept.
	 * @param doSeparate true if each value should be split at any comma separator.
	 * @return a Boolean.
	 */
	public Boolean getBoolean(String parameterName, final boolean isExactName, final boolean doSeparate) {
		// Only the first non-blank value is used.
		String parameterValue = this.getParameterValue(parameterName, isExactName, doSeparate);
		
		// Boolean.parseBoolean is true only for "true" in any case. "yes" or "1" give false, and
		// only an absent or blank parameter gives null.
		return parameterValue != null ? Boolean.parseBoolean(parameterValue) : null;
	}
	
	/**
	 * Exact-case shorthand with no splitting.
	 */
	public Boolean getBoolean(String parameterName) {
		return this.getBoolean(parameterName, true, false);
	}
	
	/**
	 * A value of false is non-null, so "isImportant=false" stops the search at that alias just as
	 * "true" would.
	 */
	public Boolean getBoolean(String[] parameterNameOptions, final boolean isExactName, final boolean doSeparate) {
		for (String name : parameterNameOptions) {
			Boolean returnBoolean = this.getBoolean(name, isExactName, false);
			
			if (returnBoolean != null) {
				return returnBoolean;
			}
		}
		
		return null;
	}
	
	/**
	 * Exact-case variant of the alias-list lookup.
	 */
	public Boolean getBoolean(String[] parameterNameOptions) {
		return this.getBoolean(parameterNameOptions, true, false);
	}
	
	/**
	 * Builds a URL query string from all parameters currently in the parameter map.
	 * @return a URL query string, or "./" when there are no parameters.
	 */
	public String createFilterURL() throws UnsupportedEncodingException {
		// Unlike getFilterURL, this reads the private parameter map, so it includes values set
		// with setParameter and repeats every parameter exactly as stored.
		StringBuilder command = new StringBuilder();
		
		// The TreeMap yields names in case-sensitive sorted order, so the same parameters always
		// produce the same URL.
		for (String parameterName : this.getParameterMap().keySet()) {
			for (String parameterValue : this.getParameterMap().get(parameterName)) {
				// Each value becomes its own name=value pair, UTF-8 URL-encoded. For a map {a:
				// ["1", " x"], b: ["2"]} the result is "?a=1&a=+x&b=2".
				command.append(String.format("&%1$s=%2$s", parameterName, URLEncoder.encode(parameterValue, "UTF-8")));
			}
		}
		
		// With no parameters the method returns "./" rather than an empty string.
		return command.length() > 0 ? "?" + command.toString().replaceFirst("\\&", "") : "./";
	}
	
	/**
	 * Returns a read-only view of the private map, not the wrapped request's map. Changes must go
	 * through setParameter, and they are visible through views obtained earlier.
	 */
	@Override
	public Map<String, String[]> getParameterMap() {
		return Collections.unmodifiableMap(this.parameterMap);
	}
	
	/**
	 * Sets a parameter in the query string parameter map.
	 * @param parameterName the query string parameter name in the map.
	 * @param parameterValue the query string parameter value in the map.
	 */
	public void setParameter(final String parameterName, final String parameterValue) {
		// Replaces any earlier values for the name with a single value. Keys are case-sensitive
		// here, so "logid" and "logId" become separate entries.
		this.parameterMap.put(parameterName, new String[]{parameterValue});
	}
	
	/**
	 * Sets a parameter in the query string parameter map from a new array of values.
	 * @param parameterName the query string parameter name in the map.
	 * @param parameterValues the query string parameter value array in the map.
	 */
	public void setParameter(final String parameterName, final String[] parameterValues) {
		// Stores the caller's array as is, so later changes to that array show through
		// getParameterMap and createFilterURL.
		this.parameterMap.put(parameterName, parameterValues);
	}
	
	/**
	 * Every request that is not classed as an API request counts as a browser request.
	 */
	public Boolean isBrowserRequest() {
		return !isAPIRequest();
	}
	
	public Boolean isAPIRequest() {
		// The Referer header must equal the configured API value, ignoring case. A missing header
		// fails the test, since equalsIgnoreCase(null) is false. A null configuration or a null
		// configured value makes this line throw.
		if (this.configuration.apiRefererHeader.equalsIgnoreCase(this.getHeader("referer"))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the request method, headers, parameters and body as text.
	 * @return the content string
	 */
	@Override
	public String toString() {
		// Builds a text dump of the request method, all headers, the parameters and the body, one
		// item per line.
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("Method: " + this.getMethod() + "\n");

		// getHeader returns only the first value of a repeated header, so the dump shows one value
		// per header name.
		for (Enumeration<String> headerNameIter = this.getHeaderNames(); headerNameIter.hasMoreElements();) {
			String name = headerNameIter.nextElement();
			stringBuilder.append("Header: Name = " + name + ", Value = " + this.getHeader(name) + "\n");
		}

		for (Enumeration<String> parameterNameIter = this.getParameterNames(); parameterNameIter.hasMoreElements();) {
			String name = parameterNameIter.nextElement();
			// getParameter likewise shows only the first value of each parameter, read from the
			// wrapped request, not the private map.
			stringBuilder.append("Parameter: Name = " + name + ", Value = " + this.getParameter(name) + "\n");
		}
		

		try {
			// Reads the body line by line and closes the stream when done, so calling this
			// consumes the request body. readLine drops the original line endings, and each line
			// is written back with "\n".
			try (InputStream inputStream = this.getInputStream()) {
				try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
					String inputLine;
					
					while ((inputLine = bufferedReader.readLine()) != null) {
						stringBuilder.append(inputLine + "\n");
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		

		return stringBuilder.toString();
	}
	
	@Override
	public String getContentType() {
		// Returns an empty string instead of null when the request has no content type, so callers
		// can call String methods on the result directly.
		if (super.getContentType() != null) {
			return super.getContentType();
		}
		
		return "";
	}
}
