/*
 * Serves the entry list page of the log. A GET turns query parameters into a session-held
 * EntriesBean, loads the matching entries and their logs, categories, users, files and comments
 * into a session-held DBCacheBean, renders HTML fragments onto the bean and forwards to the
 * entries JSP. Four GET paths skip that flow: /isStale answers JSON by comparing stored
 * modification dates with fresh ones, while /entryLink, /refineEntries and /searchEntries only
 * compute a new query string and redirect. Every link and dropdown option is built by createURL,
 * which writes only non-default values, and doGet parses those same names back, so the two must
 * stay in step. When a parameter fails to parse or is rejected by the bean, doGet stores the
 * corrected bean and redirects to its canonical URL before any entry query runs, and otherwise the
 * queries must finish before the fragments are built. POST handles only /emailEntry, which mails a
 * user's text with a link to one entry.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.db.CachedResultSet;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.NoPermissionException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * One instance handles all requests, so its fields are set only at construction or in init and are
 * read afterwards; per-user state such as filters, cached rows and the logged-in user lives in
 * session attributes instead.
 */
public class EntriesServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private final Logger logger = Logger.getLogger(EntriesServlet.class.getName());
	
	private Pattern emailAddressPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	private Pattern fileNamePattern = Pattern.compile("[_a-zA-Z0-9\\-\\.]+");
	
	private DateFormat smallDateFormat;
	private DateFormat mediumDateFormat;
	/**
	 * The date formats are built in init from servlet-context parameters; a SimpleDateFormat
	 * carries mutable state and this instance is shared by request threads, so the render methods
	 * clone the ones they use before formatting.
	 */
	private DateFormat largeDateFormat;
	private DateFormat veryLargeDateFormat;
	
	/**
	 * Read from this servlet's own init parameter; when true, doGet and createEntriesHTML print
	 * timings and the rows returned by the test queries to standard output.
	 */
	private boolean analyze;
	
	/**
	 * Compared with the age of an entry or comment in milliseconds (now minus creation time);
	 * while the age is below the limit, the author or an admin sees the edit button, e.g. 3600000
	 * gives a one-hour window. Super admins see the button regardless of age.
	 */
	private int entriesMaxModifyTimeInterval;
	private int commentsMaxModifyTimeInterval;
	
	/**
	 * Delegates cleanup to HttpServlet and only adds a log line; the servlet holds no resources of
	 * its own to release.
	 */
	@Override
	public void destroy() {	
		super.destroy();
		logger.info("Destroyed.");
	}
	
	/**
	 * Builds the category multi-select for the add-entry form from the cached categories, listing
	 * only active ones and preselecting those whose ids are in the bean's categoryIDs. Format
	 * slots: 1 is the tooltip (description), 2 the selected attribute or an empty string, 3 the
	 * numeric value (category id) and 4 the visible label (name).
	 */
	private String createAddCategoriesHTML(EntriesBean entriesBean, DBCacheBean dbc) throws SQLException {
		String option = "<option disable\"disabled\" style=\"display: none\" title=\"%1$s\"%2$s value=\"%3$d\">%4$s</option>";
		StringBuilder html = new StringBuilder("<select name=\"categoryIDs\" multiple=\"multiple\" size=\"7\">");
		CachedResultSet rs = dbc.getCategories();
		// Arrays.asList wraps the bean's Integer array so contains can test membership;
		// Integer.equals compares by value, so boxed ids read from the result set match.
		ArrayList<Integer> categoryIDs = new ArrayList<Integer>(Arrays.asList(entriesBean.getCategoryIDs()));
		
		if(rs != null) {
			// The cached set lives in the session and is walked by several builders per request,
			// so its cursor is rewound before each pass; without this a second reader would start
			// past the last row and see nothing.
			rs.beforeFirst();
			
			while(rs.next()) {
				String categoryName = rs.getString("category_name");
				Integer categoryID = rs.getInt("category_id");
				String description = rs.getString("description");
				Boolean isActive = rs.getBoolean("is_active");
						
				if (isActive) {
					html.append(String.format(option, description, 
							categoryIDs.contains(categoryID) ? " selected=\"selected\"" : "", categoryID, categoryName));
				}
			}
			
		}
		
		html.append("</select>");
		
		return html.toString();
	}
	
	/**
	 * Builds the log multi-select for the add-entry form: a log is listed only if it is active and
	 * the user either belongs to it (its id is among the user's log ids) or is a super admin. Logs
	 * whose ids are in the bean's current logIDs are preselected.
	 */
	private String createAddLogsHTML(EntriesBean entriesBean, DBCacheBean dbc, User user) throws SQLException {
		StringBuilder html = new StringBuilder();
		CachedResultSet rs = dbc.getLogs();
		ArrayList<Integer> userLogIDs = new ArrayList<Integer>(Arrays.asList(user.getLogIDs()));
		ArrayList<Integer> logIDs = new ArrayList<Integer>(Arrays.asList(entriesBean.getLogIDs()));
		
		html.append("<select name=\"logIDs\" multiple=\"multiple\" size=\"7\">");
		
		if(rs != null) {
			rs.beforeFirst();
			
			while(rs.next()) {
				String logName = rs.getString("log_name");
				Integer logID = rs.getInt("log_id");
				String description = rs.getString("description");
				Boolean isActive = rs.getBoolean("is_active");
				
				if((userLogIDs.contains(logID) || user.isSuperAdmin()) && isActive) {
					html.append("<option title=\"" + description +"\" value=\"" + logID + "\"");
					
					if(logIDs.contains(logID)) {
						html.append(" selected=\"selected\"");
					}
					
					html.append(" >" + logName + "</option>"); 
				}				
			}
		}
		
		html.append("</select>");		
				
		return html.toString();
	}
	
	/**
	 * Builds the user multi-select for the add-entry form from active users, leaving out the
	 * logged-in user. The tooltip reads first name, middle initial, last name and user name, the
	 * label last name then first: first 'F', middle 'M', last 'L', user 'u1' gives title 'F M L
	 * (u1)' and label 'L, F'. Users whose ids are in the bean's userIDs are preselected.
	 */
	private String createAddUsersHTML(EntriesBean entriesBean, DBCacheBean dbc, User user) throws SQLException {
		String option = "<option title=\"%1$s%2$s %3$s (%4$s)\" %5$s value=\"%6$d\">%3$s, %1$s</option>";					
		StringBuilder html = new StringBuilder("<select name=\"userIDs\" multiple=\"multiple\" size=\"7\">");
		CachedResultSet rs = dbc.getUsers();
		ArrayList<Integer> userIDs = new ArrayList<Integer>(Arrays.asList(entriesBean.getUserIDs()));
		
		if(rs != null) {
			rs.beforeFirst();
			
			while(rs.next()) {					
				String userName = rs.getString("user_name");
				String lastName = rs.getString("last_name");
				String firstName = rs.getString("first_name");
				// A missing middle initial becomes an empty string and a present one gains a
				// leading space, so the title has exactly one space between name parts either way.
				String middleInitial = rs.getString("middle_initial") != null ? " " + rs.getString("middle_initial") : "";
				Integer userID = rs.getInt("user_id");
				Boolean isActive = rs.getBoolean("is_active");
				
				// Integer.equals compares the boxed ids by value; a plain == would compare object
				// identity, which differs for ids outside the small cached Integer range.
				if(!userID.equals(user.getUserID()) && isActive) {
					html.append(String.format(option, firstName, middleInitial, lastName, 
							userName, userIDs.contains(userID) ? " selected=\"selected\"" : "", userID));
				}
			}
		}
		
		html.append("</select>");
		
		return html.toString();
	}
	
	private String createAddEmailAddressesHTML(EntriesBean entriesBean, DBCacheBean dbc, User user) throws SQLException {
		String option = "<option title=\"%1$s%2$s %3$s (%4$s)\" value=\"%5$s\">%2$s, %1$s</option>";					
		StringBuilder html = new StringBuilder("<select name=\"emailAddresses\" multiple=\"multiple\" size=\"7\">");
		CachedResultSet rs = dbc.getUsers();
		
		if(rs != null) {
			rs.beforeFirst();
			
			while(rs.next()) {
				String userName = rs.getString("user_name");
				String lastName = rs.getString("last_name");
				String firstName = rs.getString("first_name");
				String emailAddress = rs.getString("email_address");
				String middleInitial = rs.getString("middle_initial") != null ? " " + rs.getString("middle_initial") : "";
				
				html.append(String.format(option, firstName, middleInitial, lastName, userName, emailAddress));
			}
		}
		
		html.append("</select>");
		
		return html.toString();
	}
	
	/**
	 * Returns the anchor time of the period one step before or after the one at dateIndex (0
	 * meaning now), or 0 when that neighbour lies within one span of now and so is the live
	 * period. Example for 'Hour' at 14:20 with dateIndex 0: offset -1 truncates to 14:00 and steps
	 * to 13:00, 80 minutes from now and so more than an hour, so 13:00 is returned; from that
	 * index, offset +1 gives 14:00, only 20 minutes away, so 0 comes back and the link leads to
	 * the live view.
	 */
	private Long createDateIndex(String dateSpan, Long dateIndex, Integer offset) {
		Calendar dateCalendar = Calendar.getInstance();
		
		// Milliseconds are cleared for the current-time case; a supplied dateIndex brings its own
		// milliseconds, since the six-field set calls below clear only minutes and seconds.
		dateCalendar.set(Calendar.MILLISECOND, 0);		
		dateCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		
		// A zero index keeps the calendar at the current time, which is how the live period is
		// represented throughout this class and in URLs.
		if(dateIndex != 0) {
			dateCalendar.setTimeInMillis(dateIndex);
		}
		
		if(dateSpan.equalsIgnoreCase("Hour")) {
			dateCalendar.set(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DATE), dateCalendar.get(Calendar.HOUR_OF_DAY), 0, 0);
			dateCalendar.add(Calendar.HOUR_OF_DAY, offset);
			
			if(Math.abs(dateCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) > 1000l * 60 * 60) {
				return dateCalendar.getTimeInMillis();
			}
		} else if(dateSpan.equalsIgnoreCase("Day")) {
			// Day and Week keep the hour here rather than truncating to midnight; the step and the
			// distance check use whole days, and createStartDate truncates to the day or Monday
			// once the index is used.
			dateCalendar.set(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DATE), dateCalendar.get(Calendar.HOUR_OF_DAY), 0, 0);
			dateCalendar.add(Calendar.DAY_OF_MONTH, offset);
				
			// The threshold is one day: stepping forward from Monday 14:00 when it is Tuesday
			// 14:20 gives Tuesday 14:00, only 20 minutes away, so 0 is returned.
			if(Math.abs(dateCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) > 1000l * 60 * 60 * 24) {				
				return dateCalendar.getTimeInMillis();
			}
		} else if(dateSpan.equalsIgnoreCase("Week")) {
			dateCalendar.set(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DATE), dateCalendar.get(Calendar.HOUR_OF_DAY), 0, 0);
			// A week step is seven day-of-month steps, checked against a seven-day threshold.
			dateCalendar.add(Calendar.DAY_OF_MONTH, offset * 7);
			
			if(Math.abs(dateCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) > 1000l * 60 * 60 * 24 * 7) {
				return dateCalendar.getTimeInMillis();
			}
		} else if(dateSpan.equalsIgnoreCase("Shift")) {				
			// Shift periods are delegated to Shift: a negative offset moves to the previous shift
			// and zero or a positive offset to the next, and the result is returned without the
			// distance check, so this branch never yields 0.
			if(offset < 0) {
				dateCalendar = new Shift(dateCalendar).previous().getDate();
			} else {
				dateCalendar = new Shift(dateCalendar).next().getDate();
			}
				
			return dateCalendar.getTimeInMillis();
		}
		
		// 'None' and any unrecognised span have no neighbour, so 0 is returned.
		return 0l;		
	}
	
	/**
	 * Builds the Previous/Next/Current buttons for span browsing, or nothing when the span is
	 * 'None'. Previous is always offered; Next and Current appear only when dateIndex is non-zero,
	 * i.e. when a past period is shown. The links pass null dates and entry ids because createURL
	 * writes dateSpan and dateIndex instead of dates whenever a span is set, and they reset the
	 * offset so paging starts over in the new period.
	 */
	private String createDateIndexHTML(EntriesBean entriesBean) throws PropertyVetoException, UnsupportedEncodingException {
		String linkOption = "<a class=\"button %1$s\" title=\"%2$s\" href=\"%3$s\">%4$s</a>";
		StringBuilder html = new StringBuilder();
		
		if(!entriesBean.getDateSpan().equalsIgnoreCase("None")) {
			// The Previous index comes from createDateIndex with offset -1; Next uses +1 and may
			// itself be 0 when it reaches the live period, in which case createURL leaves
			// dateIndex out; Current always passes 0.
			html.append(String.format(linkOption, "previousDateIndex", "Previous " + entriesBean.getDateSpan(), createURL(null, null, null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), 
					createDateIndex(entriesBean.getDateSpan(), entriesBean.getDateIndex(), -1), entriesBean.loadImages(), entriesBean.getSubjects()), "Previous")
					+ (entriesBean.getDateIndex() != 0 ? String.format(linkOption, "nextDateIndex", "Next " + entriesBean.getDateSpan(), 
							createURL(null, null, null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
							entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
							entriesBean.getDateSpan(), createDateIndex(entriesBean.getDateSpan(), entriesBean.getDateIndex(), 1), entriesBean.loadImages(), entriesBean.getSubjects()), "Next") : "")
					+ (entriesBean.getDateIndex() != 0 ? String.format(linkOption, "currentDateIndex", "Current " + entriesBean.getDateSpan(), 
							createURL(null, null, null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
							entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
							entriesBean.getDateSpan(), 0l, entriesBean.loadImages(), entriesBean.getSubjects()), "Current") : ""));
		}
		
		return html.toString();
	}
	
	/**
	 * Builds the paging buttons and the total count. Previous shows when offset is non-zero, Next
	 * when offset + limit does not exceed entryCount, labelled with the smaller of the remaining
	 * entries and the limit, and Reset when offset is positive. With limit 50 and 120 entries:
	 * offset 0 gives 'Next 50'; offset 50 gives 'Previous 50', 'Next 20' (120 - 100) and 'Reset';
	 * at offset 100, 150 exceeds 120, so there is no Next.
	 */
	private String createOffsetHTML(EntriesBean entriesBean, Long entryCount) throws UnsupportedEncodingException {
		String linkOption = "<a class=\"button %1$s\" href=\"%2$s\">%3$s</a>";
		
		// Previous goes through createOffset with index -1, which falls back to EntriesBean.OFFSET
		// rather than going below EntriesBean.OFFSET_MIN.
		StringBuilder html = new StringBuilder((entriesBean.getOffset() != 0 ? 
					  String.format(linkOption, "prevOffset", createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, 
					  entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), entriesBean.isImportant(), 
					  entriesBean.getRegex(), entriesBean.getLimit(), createOffset(entriesBean.getLimit(), entriesBean.getOffset(), -1), 
					  entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), entriesBean.getDateIndex(), 
					  entriesBean.loadImages(), entriesBean.getSubjects()), "Previous " + entriesBean.getLimit()) 
					  : "")
				+ ((entriesBean.getOffset() + entriesBean.getLimit() <= entryCount) ?
						String.format(linkOption, "nextOffset", createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, 
						entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), entriesBean.isImportant(), 
						entriesBean.getRegex(), entriesBean.getLimit(), createOffset(entriesBean.getLimit(), entriesBean.getOffset(), 1), 
						entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), entriesBean.getDateIndex(), 
						entriesBean.loadImages(), entriesBean.getSubjects()), "Next " + Math.min(entryCount - (entriesBean.getOffset() + entriesBean.getLimit()), entriesBean.getLimit()))
					: "")
				+ (entriesBean.getOffset() > 0 ?
						String.format(linkOption, "noOffset", createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, 
						entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), entriesBean.isImportant(), 
						entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, 
						entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), entriesBean.getDateIndex(), 
						entriesBean.loadImages(), entriesBean.getSubjects()), "Reset")
					: ""));
		
		// The buttons are dropped entirely when one page holds every entry (limit not below the
		// count), but the count in parentheses is always appended, e.g. ' (120)'.
		return (entriesBean.getLimit() < entryCount ? html.toString() : "") + " (" + entryCount + ")";
	}
	
	/**
	 * Builds the page-size dropdown; each option's value is a complete URL and the inline onChange
	 * handler navigates to it, so no form is submitted. The five sizes are EntriesBean.LIMIT_MIN,
	 * LIMIT/4, LIMIT/2, LIMIT and LIMIT_MAX, using integer division (a LIMIT of 100 would give 25
	 * and 50). Every option resets the offset, and the one equal to the current limit is marked
	 * selected.
	 */
	private String createLimitHTML(EntriesBean entriesBean) throws UnsupportedEncodingException {		
		String option = "<option %1$s value=\"%2$s\">%3$d</option>";		
		StringBuilder html = new StringBuilder("<select autocomplete=\"off\" onChange=\"window.location.href = $(this).val()\">" +
					String.format(option, (entriesBean.getLimit().equals(EntriesBean.LIMIT_MIN) ? "selected=\"selected\"" : ""),
					createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), EntriesBean.LIMIT_MIN, EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), 
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), EntriesBean.LIMIT_MIN) +
					String.format(option, (entriesBean.getLimit().equals(EntriesBean.LIMIT / 4) ? "selected=\"selected\"" : ""),
					createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), EntriesBean.LIMIT / 4, EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), 
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), EntriesBean.LIMIT / 4) +
					String.format(option, (entriesBean.getLimit().equals(EntriesBean.LIMIT / 2) ? "selected=\"selected\"" : ""),
					createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), EntriesBean.LIMIT / 2, EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), 
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), EntriesBean.LIMIT / 2) +
					String.format(option, (entriesBean.getLimit().equals(EntriesBean.LIMIT) ? "selected=\"selected\"" : ""),
					createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), EntriesBean.LIMIT, EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), 
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), EntriesBean.LIMIT) +
					String.format(option, (entriesBean.getLimit().equals(EntriesBean.LIMIT_MAX) ? "selected=\"selected\"" : ""),
					createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), EntriesBean.LIMIT_MAX, EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), 
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), EntriesBean.LIMIT_MAX) +
					"</select>");
				
		return html.toString();
	}
	
	/**
	 * Builds the span dropdown (None, Hour, Shift, Day, Week) in the same URL-valued style.
	 * Options pass null start and end dates: for a real span createURL writes dateSpan and
	 * dateIndex instead, and for 'None' the null dates mean no explicit date range. The current
	 * dateIndex is carried over and the offset reset.
	 */
	private String createDateSpanHTML(EntriesBean entriesBean) throws UnsupportedEncodingException {
		String option = "<option %1$s value=\"%2$s\">%3$s</option>";
		StringBuilder html = new StringBuilder("<select autocomplete=\"off\" onChange=\"window.location.href = $(this).val()\">" +
				    String.format(option, (entriesBean.getDateSpan().equalsIgnoreCase("None") ? "selected=\"selected\"" : ""),
					createURL(null, null, null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), "None", 
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), "None") 
					+ String.format(option, (entriesBean.getDateSpan().equalsIgnoreCase("Hour") ? "selected=\"selected\"" : ""),
					createURL(null, null, null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), "Hour",
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), "Hour")
					+ String.format(option, (entriesBean.getDateSpan().equalsIgnoreCase("Shift") ? "selected=\"selected\"" : ""),
					createURL(null, null, null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), "Shift",
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), "Shift")
					+ String.format(option, (entriesBean.getDateSpan().equalsIgnoreCase("Day") ? "selected=\"selected\"" : ""),
					createURL(null, null, null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), "Day",
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), "Day") 
					+ String.format(option, (entriesBean.getDateSpan().equalsIgnoreCase("Week") ? "selected=\"selected\"" : ""),
					createURL(null, null, null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), "Week",
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), "Week") + "</select>");
		
		return html.toString();
	}
	
	/**
	 * Builds the sort dropdown offering creation or modified date, each descending or ascending.
	 * Unlike the other dropdowns it keeps the current offset and dates; an option is selected when
	 * both its field and direction match the bean, compared case-insensitively.
	 */
	private String createSortingHTML(EntriesBean entriesBean) throws UnsupportedEncodingException {
		String option = "<option %1$s value=\"%2$s\">%3$s</option>";
		StringBuilder html = new StringBuilder("<select autocomplete=\"off\" onChange=\"window.location.href = $(this).val()\">" +
				    String.format(option, (entriesBean.getSortingField().equalsIgnoreCase("Creation Date") && entriesBean.getSortingDirection().equalsIgnoreCase("DESC") ? "selected=\"selected\"" : ""),
					createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
				    entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), entriesBean.getOffset(), "DESC", "Creation Date", entriesBean.getDateSpan(), 
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), "Creation Date - Desc")
					+ String.format(option, (entriesBean.getSortingField().equalsIgnoreCase("Creation Date") && entriesBean.getSortingDirection().equalsIgnoreCase("ASC") ? "selected=\"selected\"" : ""),
					createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
				    entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), entriesBean.getOffset(), "ASC", "Creation Date", entriesBean.getDateSpan(), 
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), "Creation Date - Asc")
					+ String.format(option, (entriesBean.getSortingField().equalsIgnoreCase("Modified Date") && entriesBean.getSortingDirection().equalsIgnoreCase("DESC") ? "selected=\"selected\"" : ""),
					createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), entriesBean.getOffset(), "DESC", "Modified Date", entriesBean.getDateSpan(), 
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), "Modified Date - Desc")
					+ String.format(option, (entriesBean.getSortingField().equalsIgnoreCase("Modified Date") && entriesBean.getSortingDirection().equalsIgnoreCase("ASC") ? "selected=\"selected\"" : ""),
					createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), entriesBean.getOffset(), "ASC", "Modified Date", entriesBean.getDateSpan(), 
					entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()), "Modified Date - Asc")
					+ "</select>");
		
		return html.toString();
	}
	
	/**
	 * Returns the exclusive end of the period containing dateIndex (or now when it is 0): the
	 * start of the next hour, the next midnight, or the Monday after the week's Monday. For 'Week'
	 * on Wednesday 10:15, truncation gives Wednesday 00:00, moving to the week's Monday goes back
	 * two days, and adding seven days gives the following Monday 00:00. 'Shift' is delegated to
	 * Shift.getEndDate, and any other span returns the time with only milliseconds cleared.
	 */
	private Timestamp createEndDate(String dateSpan, Long dateIndex) {
		Calendar endCalendar = Calendar.getInstance();
		
		endCalendar.set(Calendar.MILLISECOND, 0);		
		endCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		
		if(dateIndex != 0) {
			endCalendar.setTimeInMillis(dateIndex);
		}
		
		if(dateSpan.equalsIgnoreCase("Hour")) {
			endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DATE), endCalendar.get(Calendar.HOUR_OF_DAY), 0, 0);
			endCalendar.add(Calendar.HOUR, 1);
		} else if(dateSpan.equalsIgnoreCase("Day")) {
			endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DATE), 0, 0, 0);
			endCalendar.add(Calendar.DAY_OF_MONTH, 1);
		} else if(dateSpan.equalsIgnoreCase("Week")) {
			endCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DATE), 0, 0, 0);
			// With Monday set as the first day of the week, setting DAY_OF_WEEK to Monday selects
			// the Monday of the same week, so a Sunday moves back six days rather than forward
			// one.
			endCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);				
			endCalendar.add(Calendar.DAY_OF_MONTH, 7);
		} else if(dateSpan.equalsIgnoreCase("Shift")) {
			endCalendar = new Shift(endCalendar).getEndDate();
		}
		
		return new Timestamp(endCalendar.getTimeInMillis());
	}
	
	/**
	 * Feeds the eight result sets cached on the DBCacheBean into the renderer; doGet refreshes
	 * them just before calling this, so the rows shown belong to the current request.
	 */
	private String createEntriesHTML(DBCacheBean dbc, User user, EntriesBean entriesBean) throws SQLException, ParseException, UnsupportedEncodingException {
		return createEntriesHTML(dbc.getEntries(), dbc.getEntriesLogs(), dbc.getEntriesCategories(), dbc.getEntriesUsers(), 
				dbc.getEntriesFiles(), dbc.getComments(), dbc.getCommentsUsers(), dbc.getCommentsFiles(), user, entriesBean);
	}
	
	/**
	 * Renders the entry list. For each entry row it rewinds and scans the whole log, category,
	 * user and file sets for rows with that entry_id, so the work grows with entries times related
	 * rows; comments and their users and files are joined the same way. Hidden entries and
	 * comments are skipped unless the viewer's admin level is at least 2 or the viewer wrote them.
	 * Search matches are wrapped in mark tags, and each entry closes with a footer of logs,
	 * categories and a link filtering to its id.
	 */
	private String createEntriesHTML(CachedResultSet entriesRS, CachedResultSet entriesLogsRS, CachedResultSet entriesCategoriesRS, CachedResultSet entriesUsersRS, CachedResultSet entriesFilesRS, 
			CachedResultSet commentsRS, CachedResultSet commentsUsersRS, CachedResultSet commentsFilesRS, User user, EntriesBean entriesBean) throws UnsupportedEncodingException {
		Integer entryID;
		Integer commentID;
		Integer fileID;
		Integer size;
		Integer userID;
		Timestamp creationDate;
		Timestamp modifiedDate;
		String text;
		String commentText;
		String subject;
		String mimeType;
		String fileName;
		String userName;
		String firstName;	
		String lastName;
		String caption;
		Boolean isImportant;
		Boolean isHidden;
		Boolean isAuthor;
		StringBuilder entryHTML;
		StringBuilder commentHTML;
		StringBuilder html;
		ArrayList<String> entryFiles;
		ArrayList<String> commentFiles;
		ArrayList<String> entryLogNames;
		ArrayList<Integer> entryLogIDs;
		ArrayList<String> entryCategoryNames;
		ArrayList<String> entryUserNames;
		ArrayList<String> commentUserNames;
		Integer authorUserID;
		String authorUserName;
		String authorFirstName;
		String authorLastName;
		String authorName;
		Integer commentUserID;
		String commentUserName;
		String commentFirstName;
		String commentLastName;
		DecimalFormat decimalFormat;
		Boolean isPrivileged;
		Boolean isWithinEntryModifyTimeLimit;
		Boolean isWithinCommentModifyTimeLimit;
		// Start time for the render timing printed at the end in analyze mode.
		Date analyzeDate = new Date();
		
		html = new StringBuilder("<div id=\"entries\">");
		authorName = "Unknown!";
		// Sizes are shown in megabytes with at most two decimals: 1572864 bytes divided by 1048576
		// gives 1.5, printed as '1.5'.
		decimalFormat = new DecimalFormat("0.##");
		
		// Local clones keep the shared formats out of concurrent use; the local name
		// veryLargeDateFormat shadows the field from here on.
		DateFormat dateFormat = (DateFormat) largeDateFormat.clone();
		DateFormat veryLargeDateFormat = (DateFormat) this.veryLargeDateFormat.clone();
		
		// The search regex is PostgreSQL's; one that Java does not take (e.g. the word bounds \m and
		// \M) is marked as plain text.
		String markRegex = "(?i)" + entriesBean.getRegex();
		try {
			Pattern.compile(markRegex);
		} catch(PatternSyntaxException e) {
			markRegex = "(?i)" + Pattern.quote(entriesBean.getRegex());
		}
		
		if(entriesRS != null){
			// An empty result returns only the message block, without the outer entries div and
			// without the analyze timing.
			if(entriesRS.getRowCount() == 0) {
				return "<div class=\"container\">Sorry, there are no entries to display.</div>";
			}
			
			entriesRS.beforeFirst();
			
			while(entriesRS.next() && !entriesRS.isAfterLast()) {
				entryID = entriesRS.getInt("entry_id");	
				text = (entriesRS.getString("text") != null ? entriesRS.getString("text") : "");				
				subject = (entriesRS.getString("subject") != null ? entriesRS.getString("subject") : "");
				creationDate = entriesRS.getTimestamp("creation_date");
				modifiedDate = entriesRS.getTimestamp("modified_date");
				// Author fields are reset for every entry because these variables are reused
				// across iterations; an entry without an author row shows 'Unknown!' and keeps
				// authorUserID -1.
				authorUserID = -1;
				authorUserName = "";
				authorLastName = "";
				authorFirstName = "";
				authorName = "Unknown!";
				isImportant = entriesRS.getBoolean("is_important");
				isHidden = entriesRS.getBoolean("is_hidden");		
				entryLogNames = new ArrayList<>();
				entryLogIDs = new ArrayList<>();
				entryCategoryNames = new ArrayList<>();
				entryUserNames = new ArrayList<>();	
				entryFiles = new ArrayList<>();
				isPrivileged = false;
				// Age in milliseconds since creation, compared with the configured interval to
				// decide whether the edit button may appear; creationDate has to be non-null here
				// because getTime is called on it.
				isWithinEntryModifyTimeLimit = (Calendar.getInstance().getTimeInMillis() - creationDate.getTime()) < entriesMaxModifyTimeInterval;
				
				if(entriesLogsRS != null) {
					// Every related set is rewound and fully scanned once per entry; matching is
					// by entry_id, so the rows may arrive in any order.
					entriesLogsRS.beforeFirst();
					
					while(entriesLogsRS.next() && !entriesLogsRS.isAfterLast()) {
						Integer rsEntryID = entriesLogsRS.getInt("entry_id");
						
						if(rsEntryID.equals(entryID)) {
							String logName = entriesLogsRS.getString("log_name");
							Integer logID = entriesLogsRS.getInt("log_id");
							
							entryLogNames.add(logName);
							entryLogIDs.add(logID);
						}
					}	
				}
				
				if(entriesCategoriesRS != null) {
					entriesCategoriesRS.beforeFirst();
					
					while(entriesCategoriesRS.next() && !entriesCategoriesRS.isAfterLast()) {
						Integer rsEntryID = entriesCategoriesRS.getInt("entry_id");
						
						if(rsEntryID.equals(entryID)) {
							String categoryName = entriesCategoriesRS.getString("category_name");
							entryCategoryNames.add(categoryName);
						}					
					}
				}
				
				if(entriesUsersRS != null) {
					entriesUsersRS.beforeFirst();
					
					while(entriesUsersRS.next() && !entriesUsersRS.isAfterLast()) {
						Integer rsEntryID = entriesUsersRS.getInt("entry_id");
						
						if(rsEntryID.equals(entryID)) {
							isAuthor = entriesUsersRS.getBoolean("is_author");
							userID = entriesUsersRS.getInt("user_id");
							userName = entriesUsersRS.getString("user_name");
							lastName = entriesUsersRS.getString("last_name");
							firstName = entriesUsersRS.getString("first_name");
							
							// The author row fills the author fields; whitespace in the full name
							// becomes '&nbsp' so the name does not break across lines, e.g. 'F L'
							// becomes 'F&nbspL'. Other users are collected as plain 'first last'
							// strings for the tooltip.
							if(isAuthor) {
								authorUserID = userID;
								authorUserName = userName;
								authorLastName = lastName;
								authorFirstName = firstName;
								authorName = new String(authorFirstName + " " + authorLastName).replaceAll("\\s", "&nbsp");
							} else {
								entryUserNames.add(new String(firstName + " " + lastName));
							}
						}
					}
				}
				
				if(entriesFilesRS != null) {
					entriesFilesRS.beforeFirst();
					
					while(entriesFilesRS.next() && !entriesFilesRS.isAfterLast()) {
						Integer rsEntryID = entriesFilesRS.getInt("entry_id");
						
						// Each file becomes a figure linking to getFileBinary; image MIME types
						// get the fancybox classes and a rel of 'entry' plus the entry id, so all
						// images of one entry form one gallery, while other types open in a new
						// tab. The title combines caption, file name, file id and size, e.g. 'plot
						// (plot.png : 42, 1.5 MB)'.
						if(rsEntryID.equals(entryID)) {
							fileID = entriesFilesRS.getInt("file_id");
							fileName = (entriesFilesRS.getString("file_name") != null ? entriesFilesRS.getString("file_name") : "");
							mimeType = (entriesFilesRS.getString("mime_type") != null ? entriesFilesRS.getString("mime_type") : "");
							size = entriesFilesRS.getInt("size");
							// Captions are stripped of markup before use in both the title
							// attribute and the figcaption; with loadImages false the thumbnail
							// src is left empty so no thumbnails are requested, and when a search
							// regex is set, matches in the caption are wrapped in mark tags.
							caption = entriesFilesRS.getString("caption") != null ? ElogHTML.removeHTML(entriesFilesRS.getString("caption")) : "";
							
							entryFiles.add(new StringBuilder().append("<figure><a href=\"getFileBinary?fileID=").append(fileID)
								 .append("\" type=\"").append(mimeType).append("\" title=\"").append(caption).append(" (")
								 .append(fileName).append(" : ").append(fileID)
							     .append(", ").append(decimalFormat.format(size / (1024d * 1024d))).append(" MB)\" ").append((mimeType.startsWith("image") ? 
							    		 "class=\"fancybox fancybox.image\" rel=\"entry" + entryID + "\"" : "target=\"_blank\"")).append(">")
							     .append("<img class=\"thumbnail\" src=\"")
							     .append(entriesBean.loadImages() ? "getFileThumbnail?fileID=" + fileID : "").append("\"></img>")
							     .append("<figcaption>")
							     .append(caption.length() > 0 ? (entriesBean.getRegex() != null && entriesBean.getRegex().length() > 0 
							    		 ? caption.replaceAll(markRegex, "<mark>$0</mark>") : caption)  : "")
							     .append("</figcaption>")
							     .append("</a>").append("</figure>").toString());
						}
					}
				}
				
				// Visibility is decided only now because the author id is known only after the
				// user rows were scanned; a hidden entry is dropped unless the viewer has admin
				// level 2 or more or is its author.
				if(isHidden && user.getAdminLevel() < 2 && !authorUserID.equals(user.getUserID())) {
					continue;
				}
		
				// The viewer may comment when the entry shares at least one log with the viewer's
				// logs; the loop continues after a match, which does not change the result.
				for(Integer logID : user.getLogIDs()) {
					if(entryLogIDs.contains(logID)) {
						isPrivileged = true;
					}
				}
				
				// The container gets 'important' and, for entries in the 'Shift Change' category,
				// 'shiftChange' classes; the date shows creation time with modification time as
				// tooltip. Edit appears for the author or an admin within the edit window, or
				// always for a super admin; Comment needs a shared log or super admin; Email needs
				// user.isUser(). The subject is stripped of markup and the text passed through
				// ElogHTML.cleanHTML before matches are marked.
				entryHTML = new StringBuilder(new StringBuilder().append("<div class=\"container").append((isImportant ? " important" : ""))
							  .append(entryCategoryNames.contains("Shift Change") ? " shiftChange" : "")
							  .append("\">").append("<div id=\"entry").append(entryID).append("\" class=\"entry").append((isHidden ? " hidden" : "")).append("\">")
							  .append("<span class=\"creationDate\" title=\"").append(veryLargeDateFormat.format(modifiedDate)).append("\">").append(dateFormat.format(creationDate)).append("</span>")
							  .append(subject.length() > 0 ? ("<span class=\"subject\">" + ((entriesBean.getRegex() != null && entriesBean.getRegex().length() > 0)
							  ? (ElogHTML.removeHTML(subject)).replaceAll(markRegex, "<mark>$0</mark>") : ElogHTML.removeHTML(subject)) + "</span>")
							  : "")
							  .append("<span class=\"author\">")
							  .append(authorName).append("</span>")
							  .append((entryUserNames.size() > 0 ? ("<span class=\"userNames\" title=\"" + StringUtils.join(entryUserNames.toArray(), ", ") + "\">" + entryUserNames.size() + "</span>") : ""))
							  .append("<span class=\"buttons\">")
							  .append(((user.getUserID().equals(authorUserID) && isWithinEntryModifyTimeLimit)
										  || (user.isAdmin() && isWithinEntryModifyTimeLimit) || user.isSuperAdmin()) ? "<a class=\"button editEntry\" title=\"Edit Entry\" onClick=\"showEditEntryDialog(" + entryID + ")\"></a>" : "")
							  .append((!isPrivileged && !user.isSuperAdmin() ? "" : "<a class=\"button commentEntry\" title=\"Comment Entry\" onClick=\"showAddCommentDialog(" + entryID + ")\"></a>"))
							  .append(user.isUser() ? "<a class=\"button emailEntry\" title=\"Email Entry\" onClick=\"showEmailEntryDialog(" + entryID + ")\"></a>" : "")
							  .append("</span>")
							  .append("<div class=\"text\">")
							  .append(entriesBean.getRegex() != null && entriesBean.getRegex().length() > 0 
									  ? (ElogHTML.cleanHTML(text)).replaceAll(markRegex, "<mark>$0</mark>") : ElogHTML.cleanHTML(text))
							  .append("</div>")
							  .append(entryFiles.size() > 0 ? "<div class=\"files\">" + StringUtils.join(entryFiles.toArray()) + "</div>" : "")
							  .append("</div>").toString());
				
				// Comments are joined by entry_id in the same rescan style and appended inside the
				// entry before its footer; the entry's date and author variables are reused, as
				// the entry markup is already built at this point.
				if(commentsRS != null) {
					commentsRS.beforeFirst();
					
					while(commentsRS.next() && !commentsRS.isAfterLast()) {
						Integer rsEntryID = commentsRS.getInt("entry_id");
						
						if(rsEntryID.equals(entryID)) {
							commentID = commentsRS.getInt("comment_id");
							creationDate = commentsRS.getTimestamp("creation_date");
							modifiedDate = commentsRS.getTimestamp("modified_date");
							commentUserNames = new ArrayList<>();
							commentFiles = new ArrayList<>();
							authorUserID = -1;
							authorUserName = "";
							authorLastName = "";
							authorFirstName = "";
							authorName = "Unknown!";
							commentText = commentsRS.getString("text");
							isHidden = commentsRS.getBoolean("is_hidden");
							// Same age test as for entries, but against the comment interval.
							isWithinCommentModifyTimeLimit = (Calendar.getInstance().getTimeInMillis() - creationDate.getTime()) < commentsMaxModifyTimeInterval;
							
							if(commentsUsersRS != null) {
								commentsUsersRS.beforeFirst();
								
								// Comment users are matched by comment_id rather than entry_id;
								// the author row sets the displayed name with '&nbsp' spacing and
								// the rest form the tooltip list.
								while(commentsUsersRS.next() && !commentsUsersRS.isAfterLast()) {									
									Integer rsCommentID = commentsUsersRS.getInt("comment_id");
									
									if(rsCommentID.equals(commentID)) {
										isAuthor = commentsUsersRS.getBoolean("is_author");
										commentUserID = commentsUsersRS.getInt("user_id");
										commentUserName = commentsUsersRS.getString("user_name");
										commentLastName = commentsUsersRS.getString("last_name");
										commentFirstName = commentsUsersRS.getString("first_name");
										
										if(isAuthor) {
											authorUserID = commentUserID;
											authorUserName = commentUserName;
											authorLastName = commentLastName;
											authorFirstName = commentFirstName;
											authorName = new String(authorFirstName + " " + authorLastName).replaceAll("\\s", "&nbsp");
										} else {
											commentUserNames.add(new String(commentFirstName + " " + commentLastName));
										}
									}
								}
							}
							
							
							if(commentsFilesRS != null) {
								commentsFilesRS.beforeFirst();
								
								while(commentsFilesRS.next() && !commentsFilesRS.isAfterLast()) {
									Integer rsCommentID = commentsFilesRS.getInt("comment_id");
									
									if(rsCommentID.equals(commentID)) {
										fileID = commentsFilesRS.getInt("file_id");
										fileName = commentsFilesRS.getString("file_name");
										mimeType = commentsFilesRS.getString("mime_type");
										size = commentsFilesRS.getInt("size");
										caption = ElogHTML.removeHTML(commentsFilesRS.getString("caption"));
										
										// Comment files use the same figure markup and the entry's
										// rel value, so their images join the entry's gallery.
										commentFiles.add(new StringBuilder().append("<figure><a href=\"getFileBinary?fileID=").append(fileID)
										.append("\" type=\"").append(mimeType).append("\" title=\"").append(caption).append(" (")
										.append(fileName).append(" : ").append(fileID)
									    .append(", ").append(decimalFormat.format(size / (1024d * 1024d))).append(" MB)\" ").append((mimeType.startsWith("image") ? 
								    		 "class=\"fancybox fancybox.image\" rel=\"entry" + entryID + "\"" : "target=\"_blank\"")).append(">")
									    .append("<img class=\"thumbnail\" src=\"")
									    .append(entriesBean.loadImages() ? "getFileThumbnail?fileID=" + fileID : "").append("\"></img>")
									    .append("<figcaption>")
									    .append(caption.length() > 0 ? (entriesBean.getRegex() != null && entriesBean.getRegex().length() > 0 
								    		 ? caption.replaceAll(markRegex, "<mark>$0</mark>") : caption)  : "")
									    .append("</figcaption>")
									    .append("</a>").append("</figure>").toString());

									}
								}
							}
							
							// Same hidden rule as for entries, applied once the comment's author
							// is known.
							if(isHidden && user.getAdminLevel() < 2 && !authorUserID.equals(user.getUserID())) {
								continue;
							}
							
							commentHTML = new StringBuilder(new StringBuilder()
										  .append("<div id=\"comment").append(commentID).append("\" class=\"comment").append((isHidden ? " hidden" : "")).append("\">")
										  .append("<span class=\"creationDate\" title=\"").append(veryLargeDateFormat.format(modifiedDate)).append("\">").append(dateFormat.format(creationDate)).append("</span>")
										  .append("<span class=\"author\">")
										  .append(authorName).append("</span>")
										  .append((commentUserNames.size() > 0 ? ("<span class=\"userNames\" title=\"" + StringUtils.join(commentUserNames.toArray(), ", ") + "\">" + commentUserNames.size() + "</span>") : ""))
										  .append("<span class=\"buttons\">")
										  .append(((user.getUserID().equals(authorUserID) && isWithinCommentModifyTimeLimit) 
												    || (user.isAdmin() && isWithinCommentModifyTimeLimit) || user.isSuperAdmin()) ? "<a class=\"button icon editComment\" title=\"Edit Comment\" onClick=\"showEditCommentDialog(" + commentID + ")\"></a>" : "")
									      .append("</span>")
									      .append("<div class=\"text\">")
										  .append(entriesBean.getRegex() != null && entriesBean.getRegex().length() > 0 
												  ? ElogHTML.cleanHTML(commentText).replaceAll(markRegex, "<mark>$0</mark>") : ElogHTML.cleanHTML(commentText))
									      .append("</div>")
										  .append(commentFiles.size() > 0 ? "<div class=\"files\">" + StringUtils.join(commentFiles.toArray()) + "</div>" : "")
									      .append("</div>").toString());
							
							entryHTML.append(commentHTML.toString());
						}
					}				
				}
				
				// Footer: more than three logs show the first three plus '+N' with the rest in the
				// tooltip, e.g. five logs a to e give 'Logs: a, b, c +2' with tooltip 'd, e'; two
				// or three give a plain list and one gives 'Log: name'. Categories follow the same
				// rule but are omitted when empty. The ID links to the current filters narrowed to
				// this one entry id, with the offset reset.
				html.append(new StringBuilder().append(entryHTML.toString()).append("<div class=\"details\">")
				    .append("<span class=\"logNames\" ")
				    .append(entryLogNames.size() > 3 ? "title=\"" + StringUtils.join(Arrays.copyOfRange(entryLogNames.toArray(), 3, entryLogNames.toArray().length), ", ") + "\">Logs:&nbsp" 
				    					 + StringUtils.join(Arrays.copyOfRange(entryLogNames.toArray(), 0, 3), ",&nbsp") + "&nbsp;+" + (entryLogNames.size() - 3) : 
							   (entryLogNames.size() > 1 ? ">Logs:&nbsp" + StringUtils.join(entryLogNames.toArray(), ",&nbsp") : ">Log:&nbsp" + entryLogNames.get(0))).append("</span>")
				    .append((entryCategoryNames.size() > 0 ? ("<span class=\"categoryNames\" " + (entryCategoryNames.size() > 3 ? "title=\"" + StringUtils.join(Arrays.copyOfRange(entryCategoryNames.toArray(), 3, entryCategoryNames.toArray().length), ", ") 
				    		+ "\">Categories:&nbsp" + StringUtils.join(Arrays.copyOfRange(entryCategoryNames.toArray(), 0, 3), ",&nbsp") + "&nbsp;+" + (entryCategoryNames.size() - 3) : 
							   (entryCategoryNames.size() > 1 ? ">Categories:&nbsp" + StringUtils.join(entryCategoryNames.toArray(), ",&nbsp") : ">Category:&nbsp" + entryCategoryNames.get(0))) + "</span>") : ""))
				    .append("<span class=\"id\">").append("ID: ").append("<a href=\"")
				    .append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), new Integer[] {entryID}, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
							entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
							entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects())).append("\">")
				    .append(entryID).append("</a>").append("</span>")
				    .append("</div>")
					.append("</div>").toString());
				
			}
		}
		
		// In analyze mode the time spent rendering is printed.
		if(analyze) {
			System.out.println("Entries HTML time: " + (new Date().getTime() - analyzeDate.getTime()) + " ms.");
		}
		
		return html.append("</div>").toString();
	}
	
	/**
	 * Renders the left sidebar. 'Searched By' lists removable regex, explicit-date and entry-id
	 * criteria; 'Date Span Range' shows the derived dates of a span without links; 'Refined By'
	 * lists removable log, category, user, subject and importance refinements. Facet lists from
	 * the cached refinement sets then let each value be toggled on or off. Every clickable item
	 * navigates to a URL built from the current bean with one value changed, and most of them
	 * reset the offset.
	 */
	private String createRefinementHTML(EntriesBean entriesBean, DBCacheBean dbc, User user) throws UnsupportedEncodingException {
		CachedResultSet rs;
		StringBuilder html;
		Boolean isImportant;
		Integer count;
		String logName;
		String categoryName;
		String description;
		String userName;
		String lastName;
		String firstName;
		String subject;
		String[] logNames;
		String[] categoryNames;
		String[] userNames;
		String[] subjects;
		
		DateFormat largeDateFormat = (DateFormat) this.largeDateFormat.clone();
		
		html = new StringBuilder("<div class=\"refinement\">");
		
		// The search block appears when explicit dates are in effect (span 'None' with a start or
		// end), a regex is set, or entry ids are listed.
		if((entriesBean.getDateSpan().equalsIgnoreCase("None") && (entriesBean.getStartDate() != null || entriesBean.getEndDate() != null)) 
		|| entriesBean.getRegex() != null || entriesBean.getEntryIDs().length != 0) {
			html.append("<div class=\"label\">Searched By</div>")
			.append("<ul>");
				
			// Clicking the regex item reloads without the regex; the regex text is HTML-escaped
			// for display.
			if(entriesBean.getRegex() != null) {
				html.append(new StringBuilder().append("<li onClick=\"window.location.href = '").append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
						   entriesBean.isImportant(), null, entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
						   entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects())).append("'\">")
					.append("<div class=\"remove\">")
					.append("Regex: ").append(StringEscapeUtils.escapeHtml4(entriesBean.getRegex()))
					.append("</div>")
					.append("</li>").toString());
			}
			
			if(entriesBean.getDateSpan().equalsIgnoreCase("None")) {
				// With span 'None' each date is its own removable item whose URL keeps the other
				// date.
				html.append((entriesBean.getStartDate() != null ? "<li onClick=\"window.location.href = '" + createURL(null, entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
								   false, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
								   entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">"  
						   + "<div class=\"remove\">Start Date:</br>" + largeDateFormat.format(entriesBean.getStartDate()) + "</div></li>" : "")
					+ (entriesBean.getEndDate() != null ? "<li onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), null, null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
								   false, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
								   entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" 
						   + "<div class=\"remove\">End Date:</br>" + largeDateFormat.format(entriesBean.getEndDate()) + "</div></li>" : ""));
			}
			
			// One item per entry id, linking to the list without that id. entryID is an Integer,
			// so ArrayList.remove(Object) is chosen over remove(int) and removes by value, not by
			// position; only the first equal id is removed.
			for(Integer entryID : entriesBean.getEntryIDs()) {				
				ArrayList<Integer> entryIDsList = new ArrayList<Integer>(Arrays.asList(entriesBean.getEntryIDs().clone()));
				
				entryIDsList.remove(entryID);
				
				Integer[] entryIDs = entryIDsList.toArray(new Integer[entryIDsList.size()]);
				
				html.append(new StringBuilder().append("<li onClick=\"window.location.href = '").append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entryIDs, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
						   entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
						   entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects())).append("'\">")
						   .append("<div class=\"remove\">").append("Entry: ").append(entryID).append("</div>")
						   .append("</li>").toString());	
			}
			// Clear drops dates, entry ids and regex but keeps the refinements.
			html.append(new StringBuilder().append("<div class=\"action\"><a class=\"button\" href=\"").append(createURL(null, null, null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
					   entriesBean.isImportant(), null, entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
					   entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects())).append("\">Clear</a>")
					   .append("</div>")
					   .append("</ul>").toString());
		}
		
		// With a real span the dates come from the span itself, so they are only shown, not
		// removable.
		if(!entriesBean.getDateSpan().equalsIgnoreCase("None") && (entriesBean.getStartDate() != null || entriesBean.getEndDate() != null)) {
			html.append("<div class=\"label\">Date Span Range</div>")
			.append("<ul>");
			html.append((entriesBean.getStartDate() != null ? "<li>" + "Start Date:</br>" + largeDateFormat.format(entriesBean.getStartDate()) + "</li>": "")
						+ (entriesBean.getEndDate() != null ? "<li>" + "End Date:</br>" + largeDateFormat.format(entriesBean.getEndDate()) + "</li>" : "") 
						+ "</ul>");
		}
		
		// Refined By appears when any refinement array is non-empty or importance is set; each
		// item links to the list with that single value removed.
		if(entriesBean.getLogNames().length != 0 || entriesBean.getCategoryNames().length != 0 || entriesBean.getUserNames().length != 0 || entriesBean.isImportant() != null || entriesBean.getSubjects().length != 0) {
			html.append("<div class=\"label\">Refined By</div>")
			.append("<ul>");	
			
			for(String logNameRefinement : entriesBean.getLogNames()) {		
				// The array is copied into a fresh list, so removing a value never touches the
				// bean's own array.
				ArrayList<String> logNamesList = new ArrayList<String>(Arrays.asList(entriesBean.getLogNames().clone()));
			
				logNamesList.remove(logNameRefinement);
				
				logNames = logNamesList.toArray(new String[logNamesList.size()]);
			
				html.append(new StringBuilder().append("<li onClick=\"window.location.href = '").append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, logNames, entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
							entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
							entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects())).append("'\">")
						.append("<div class=\"remove\">")
						.append("Log: ").append(StringEscapeUtils.escapeHtml4(logNameRefinement))
						.append("</div>")
						.append("</li>").toString());
			}
			
			for(String categoryNameRefinement : entriesBean.getCategoryNames()) {
				ArrayList<String> categoryNamesList = new ArrayList<String>(Arrays.asList(entriesBean.getCategoryNames().clone()));
				
				categoryNamesList.remove(categoryNameRefinement);
					
				categoryNames = categoryNamesList.toArray(new String[categoryNamesList.size()]);

				html.append(new StringBuilder().append("<li onClick=\"window.location.href = '").append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), categoryNames, entriesBean.getUserNames(), 
							entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
							entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects())).append("'\">")
					.append("<div class=\"remove\">")
					.append("Category: ").append(StringEscapeUtils.escapeHtml4(categoryNameRefinement))
					.append("</div>")
					.append("</li>").toString());	
			}
			
			for(String userNameRefinement : entriesBean.getUserNames()) {
				ArrayList<String> userNamesList = new ArrayList<String>(Arrays.asList(entriesBean.getUserNames().clone()));
				
				userNamesList.remove(userNameRefinement);
					
				userNames = userNamesList.toArray(new String[userNamesList.size()]);

				html.append(new StringBuilder().append("<li onClick=\"window.location.href = '").append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), userNames, 
							entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
							entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects())).append("'\">")
							.append("<div class=\"remove\">")
							.append("User: ").append(StringEscapeUtils.escapeHtml4(userNameRefinement))
							.append("</div>")
							.append("</li>").toString());
			
			}
			
			for(String subjectRefinement : entriesBean.getSubjects()) {				
				ArrayList<String> subjectsList = new ArrayList<String>(Arrays.asList(entriesBean.getSubjects().clone()));
				
				subjectsList.remove(subjectRefinement);
					
				subjects = subjectsList.toArray(new String[subjectsList.size()]);

				html.append(new StringBuilder().append("<li onClick=\"window.location.href = '").append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
							entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
							entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), subjects)).append("'\">")
							.append("<div class=\"remove\">")
							.append("Subject: ").append(StringEscapeUtils.escapeHtml4(subjectRefinement))
							.append("</div>")
							.append("</li>").toString());
			
			}
			
			// Removing the importance item sets it to null, meaning no importance filter.
			if(entriesBean.isImportant() != null) {		
				html.append("<li onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), null, entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
							null, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
							entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">");
				
				if(entriesBean.isImportant()) {		
					html.append("<div class=\"remove\">").append("Important").append("</div>");
				} else {
					html.append("<div class=\"remove\">").append("Not Important").append("</div>");
				}
				
				html.append("</li>");
			}

			// Clear empties logs, categories, users and subjects and resets importance, but keeps
			// dates, entry ids and regex.
			html.append(new StringBuilder().append("<div class=\"action\"><a class=\"button\" href=\"").append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), new String[0], new String[0], new String[0], 
					null, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
					entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), new String[0])).append("\">Clear</a>")
					.append("</div>")
					.append("</ul>").toString());
		}
		
		// Facet rows come from the refinement queries made in doGet. Each value toggles: if it is
		// in the current selection the link removes it and the div is 'selected', otherwise the
		// link adds it and the div is 'notSelected'; a count of zero or less adds 'notSelectable'.
		// Logs start expanded while the other facet lists start hidden, and each header toggles
		// its list through jQuery.
		rs = dbc.getRefinementLogs();
		
		if(rs != null && rs.getRowCount() > 0) {
			rs.beforeFirst();
		
			html.append("<div class=\"label\" onClick=\"$('#left .refinement ul.logs').toggle('fast')\">Logs</div>")
				.append("<ul class=\"logs\">");	
			
			while(rs.next()) {
				logName = rs.getString("log_name");
				description = rs.getString("description");
				count = rs.getInt("count");
				
				html.append("<li title=\"" + description + "\">");
				
				ArrayList<String> logNamesList = new ArrayList<String>(Arrays.asList(entriesBean.getLogNames().clone()));
				
				// contains and remove compare strings exactly, so a value differing only in case
				// counts as not selected.
				if(logNamesList.contains(logName)) {					
					logNamesList.remove(logName);
					
					logNames = logNamesList.toArray(new String[logNamesList.size()]);
					
					html.append("<div class=\"selected");
				} else {					
					logNamesList.add(logName);
					
					logNames = logNamesList.toArray(new String[logNamesList.size()]);
					
					html.append("<div class=\"notSelected");
				}
				
				if(count <= 0) {
					html.append(" notSelectable");
				}
				
				html.append(new StringBuilder().append("\" onClick=\"window.location.href = '")
							.append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), logNames, entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects())).append("'\">")
							.append(logName)
							.append("<span class=\"count\">(")
							.append(count).append(")</span></div>").append("</li>").toString());
			}

			html.append("<li><a class=\"button\" onClick=\"showRefinementDialog()\">More...</a></li>");
			html.append("</ul>");
		}
		
		rs = dbc.getRefinementCategories();
		
		if(rs != null && rs.getRowCount() > 0) {
			rs.beforeFirst();
			
			html.append("<div class=\"label\" onClick=\"$('#left .refinement ul.categories').toggle('fast')\">Categories</div>");
			html.append("<ul class=\"hidden categories\">");
	
			while(rs.next()) {
				categoryName = rs.getString("category_name");
				description = rs.getString("description");
				count = rs.getInt("count");
																
				html.append("<li title=\"" + description + "\">");
					
				ArrayList<String> categoryNamesList = new ArrayList<String>(Arrays.asList(entriesBean.getCategoryNames().clone()));
				
				if(categoryNamesList.contains(categoryName)) {					
					categoryNamesList.remove(categoryName);
					
					categoryNames = categoryNamesList.toArray(new String[categoryNamesList.size()]);
					
					html.append("<div class=\"selected");
				} else {					
					categoryNamesList.add(categoryName);
																
					categoryNames = categoryNamesList.toArray(new String[categoryNamesList.size()]);
					
					html.append("<div class=\"notSelected");
				}
				
				if(count <= 0) {
					html.append(" notSelectable");
				}
				
				html.append(new StringBuilder().append("\" onClick=\"window.location.href = '")
							.append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), categoryNames, entriesBean.getUserNames(), 
									entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects())).append("'\">")
							.append(categoryName)
							.append("<span class=\"count\">")
							.append("(").append(count).append(")").append("</span>").append("</div>")
							.append("</li>").toString());
			}
			
			html.append("<li><a class=\"button\" onClick=\"showRefinementDialog()\">More...</a></li>");
			html.append("</ul>");
		}
		
		rs = dbc.getRefinementUsers();
		
		if(rs != null && rs.getRowCount() > 0) {
			rs.beforeFirst();
			
			html.append("<div class=\"label\" onClick=\"$('#left .refinement ul.users').toggle('fast')\">Users</div>");
			html.append("<ul class=\"hidden users\">");
				
			while(rs.next()) {
				userName = rs.getString("user_name");
				lastName = rs.getString("last_name");
				firstName = rs.getString("first_name");
				count = rs.getInt("count");
				
				// The user tooltip reads 'first last (user name)', and the value added to or
				// removed from the list is the user name.
				html.append(new StringBuilder().append("<li title=\"").append(firstName).append(" ").append(lastName).append(" (")
						.append(userName).append(")").append("\">").toString());
				
				ArrayList<String> userNamesList = new ArrayList<String>(Arrays.asList(entriesBean.getUserNames().clone()));
				
				if(userNamesList.contains(userName)) {
					userNamesList.remove(userName);
					
					userNames = userNamesList.toArray(new String[userNamesList.size()]);
					
					html.append("<div class=\"selected");
				} else {					
					userNamesList.add(userName);

					userNames = userNamesList.toArray(new String[userNamesList.size()]);
					
					html.append("<div class=\"notSelected");
				}
				
				if(count <= 0) {
					html.append(" notSelectable");
				}
				
				html.append(new StringBuilder().append("\" onClick=\"window.location.href = '")
						.append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), userNames, 
							 	entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
							 	entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects())).append("'\">")
					    .append(firstName).append(" ").append(lastName).append(" <span class=\"count\">(")
					    .append(count).append(")</span></div>").append("</li>").toString());
			}

			html.append("<li><a class=\"button\" onClick=\"showRefinementDialog()\">More...</a></li>");
			html.append("</ul>");
		}
		
		rs = dbc.getRefinementSubjects();
		
		if(rs != null && rs.getRowCount() > 0) {
			rs.beforeFirst();
			
			html.append("<div class=\"label\" onClick=\"$('#left .refinement ul.subjects').toggle('fast')\">Subjects</div>");
			html.append("<ul class=\"hidden subjects\">");
				
			while(rs.next()) {
				subject = rs.getString("subject");
				count = rs.getInt("count");
				
				// The subject string is tooltip, label and the value added to or removed from the
				// subjects list.
				html.append("<li title=\"" + subject + "\">");
				
				ArrayList<String> subjectsList = new ArrayList<String>(Arrays.asList(entriesBean.getSubjects().clone()));
				
				if(subjectsList.contains(subject)) {
					subjectsList.remove(subject);
					
					subjects = subjectsList.toArray(new String[subjectsList.size()]);
					
					html.append("<div class=\"selected");
				} else {					
					subjectsList.add(subject);

					subjects = subjectsList.toArray(new String[subjectsList.size()]);
					
					html.append("<div class=\"notSelected");
				}
				
				if(count <= 0) {
					html.append(" notSelectable");
				}
				
				html.append(new StringBuilder().append("\" onClick=\"window.location.href = '")
						.append(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
							 	entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
							 	entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), subjects)).append("'\">")
					    .append(subject).append("<span class=\"count\">(")
					    .append(count).append(")</span></div>").append("</li>").toString());
			}

			html.append("<li><a class=\"button\" onClick=\"showRefinementDialog()\">More...</a></li>");
			html.append("</ul>");
		}
		
		rs = dbc.getRefinementImportance();
		
		// Counts start at 0 and only positive counts overwrite them, so a missing row for either
		// flag reads as zero.
		Integer notImportantCount = 0;
		Integer importantCount = 0;
		
		if(rs != null) {			
			rs.beforeFirst();
			
			while(rs.next()) {
				isImportant = rs.getBoolean("is_important");
				count = rs.getInt("count");
				
				if(isImportant) {
					if(count > 0) {
						importantCount = count;
					}
				} else {
					if(count > 0) {
						notImportantCount = count;
					}
				}
			}
			
			// The Importance section is rendered only when at least one important entry exists in
			// range, and its list is expanded while an importance filter is active. With no filter
			// both items are links that set true or false and keep the current offset; with a
			// filter the chosen item is 'selected' and its link clears the filter, while the other
			// switches to the opposite value, both resetting the offset.
			if(importantCount > 0) {
				html.append("<div class=\"label\" onClick=\"$('#left .refinement ul.importance').toggle('fast')\">Importance</div>");
				
				if(entriesBean.isImportant() != null) {
					html.append("<ul class=\"importance\">");
				} else {
					html.append("<ul class=\"hidden importance\">");
				}
				
				if(entriesBean.isImportant() == null) {
					if(importantCount > 0) {
						html.append("<li>").append("<div class=\"notSelected\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									true, entriesBean.getRegex(), entriesBean.getLimit(), entriesBean.getOffset(), entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Important<span class=\"count\">(" + importantCount + ")</span></div>")
						.append("</li>");
					} else {
						html.append("<li>").append("<div class=\"notSelectable\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									true, entriesBean.getRegex(), entriesBean.getLimit(), entriesBean.getOffset(), entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Important<span class=\"count\">(0)</span></div>")
						.append("</li>");
					}
					
					if(notImportantCount > 0) {
						html.append("<li>").append("<div class=\"notSelected\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									false, entriesBean.getRegex(), entriesBean.getLimit(), entriesBean.getOffset(), entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Not Important<span class=\"count\">(" + notImportantCount + ")</span></div>")
						.append("</li>");
					} else {
						html.append("<li>").append("<div class=\"notSelectable\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									false, entriesBean.getRegex(), entriesBean.getLimit(), entriesBean.getOffset(), entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Not Important<span class=\"count\">(0)</span></div>")
						.append("</li>");
					}
				} else if(entriesBean.isImportant() != null && entriesBean.isImportant()) {
					// Important is active: its item clears the filter to null and the Not
					// Important item switches to false.
					if(importantCount > 0) {
						html.append("<li>").append("<div class=\"selected\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									null, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Important<span class=\"count\">(" + importantCount + ")</span></div>")
						.append("</li>");
					} else {
						html.append("<li>").append("<div class=\"selected notSelectable\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									null, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Important<span class=\"count\">(0)</span></div>")
						.append("</li>");
					}
					
					if(notImportantCount > 0) {
						html.append("<li>").append("<div class=\"notSelected\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									false, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Not Important<span class=\"count\">(" + notImportantCount + ")</span></div>")
						.append("</li>");
					} else {
						html.append("<li>").append("<div class=\"notSelectable\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									false, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Not Important<span class=\"count\">(0)</span></div>")
						.append("</li>");
					}
				} else if(entriesBean.isImportant() != null && !entriesBean.isImportant()) {
					// Not Important is active: the mirror case, where that item clears the filter
					// and the Important item switches to true.
					if(importantCount > 0) {
						html.append("<li>").append("<div class=\"notSelected\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									true, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Important<span class=\"count\">(" + importantCount + ")</span></div>")
						.append("</li>");
					} else {
						html.append("<li>").append("<div class=\"notSelectable\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									true, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Important<span class=\"count\">(0)</span></div>")
						.append("</li>");
					}
					
					if(notImportantCount > 0) {
						html.append("<li>").append("<div class=\"selected\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									null, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Not Important<span class=\"count\">(" + notImportantCount + ")</span></div>")
						.append("</li>");
					} else {
						html.append("<li>").append("<div class=\"selected notSelectable\"")
							.append(" onClick=\"window.location.href = '" + createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), entriesBean.getCategoryNames(), entriesBean.getUserNames(), 
									null, entriesBean.getRegex(), entriesBean.getLimit(), EntriesBean.OFFSET, entriesBean.getSortingDirection(), entriesBean.getSortingField(), 
									entriesBean.getDateSpan(), entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects()) + "'\">" + "Not Important<span class=\"count\">(0)</span></div>")
						.append("</li>");
					}
				}
						
				html.append("</ul>");
			}
		}
		
		html.append("</div>");
		
		return html.toString();
	}
	
	/**
	 * Category multi-select for the search form: unlike the add form it also lists inactive
	 * categories, and option values are names, matching the categoryNames parameter that
	 * /searchEntries reads.
	 */
	private String createSearchCategoriesHTML(EntriesBean entriesBean, DBCacheBean dbc) throws SQLException {
		StringBuilder html = new StringBuilder();
		CachedResultSet rs = dbc.getCategories();
		ArrayList<String> categoryNames = new ArrayList<String>(Arrays.asList(entriesBean.getCategoryNames()));

		html.append("<select name=\"categoryNames\" multiple=\"multiple\" size=\"7\">");
		
		if(rs != null) {
			rs.beforeFirst();
			
			while(rs.next()) {
				String categoryName = rs.getString("category_name");
				String description = rs.getString("description");
				
				html.append("<option title=\"" + description + "\" value=\"" + categoryName + "\"");
				
				if(categoryNames.contains(categoryName)) {
					html.append(" selected=\"selected\"");
				}
				
				html.append(">" + categoryName + "</option>"); 
			}
		}
		
		html.append("</select>");
		
		return html.toString();
	}
	
	/**
	 * Subject multi-select for the search form, listing every subject from the cached subjects set
	 * and preselecting the bean's current subjects.
	 */
	private String createSearchSubjectsHTML(EntriesBean entriesBean, DBCacheBean dbc) throws SQLException {
		StringBuilder html = new StringBuilder();
		CachedResultSet rs = dbc.getSubjects();
		ArrayList<String> subjects = new ArrayList<String>(Arrays.asList(entriesBean.getSubjects()));

		html.append("<select name=\"subjects\" multiple=\"multiple\" size=\"7\">");
		
		if(rs != null) {
			rs.beforeFirst();
			
			while(rs.next()) {
				String subject = rs.getString("subject");
								
				html.append("<option value=\"" + subject + "\"");
				
				if(subjects.contains(subject)) {
					html.append(" selected=\"selected\"");
				}
				
				html.append(">" + subject + "</option>"); 
			}
		}
		
		html.append("</select>");
		
		return html.toString();
	}
	
	/**
	 * Subject field for the add form, prefilled (HTML-escaped) only when exactly one subject
	 * filter is active, since one text field holds one value; maxlength limits input to 35
	 * characters.
	 */
	private String createAddSubjectHTML(EntriesBean entriesBean) throws SQLException {
		StringBuilder html = new StringBuilder();

		html.append("<input type=\"text\" name=\"subject\" placeholder=\"Use for study titles (Optional)\" maxlength=\"35\" ");
		
		if(entriesBean.getSubjects().length == 1) {
			html.append("value=\"" + StringEscapeUtils.escapeHtml4(entriesBean.getSubjects()[0]) + "\" ");
		}
		
		html.append("/>");
		
		return html.toString();
	}
	
	/**
	 * Entry-id text field prefilled with the current ids joined by ', ', e.g. ids 3 and 5 give '3,
	 * 5', which /searchEntries splits back on commas; no ids give an empty value.
	 */
	private String createSearchEntriesHTML(EntriesBean entriesBean) throws SQLException {
		StringBuilder html = new StringBuilder();
		
		html.append("<input type=\"text\" name=\"entryIDs\" placeholder=\"Comma separated entry ids\" value=\"" 
					 + StringUtils.join(entriesBean.getEntryIDs(), ", ") + "\" />");
		
		return html.toString();
	}
	
	/**
	 * Log multi-select for the search form, listing every cached log by name regardless of active
	 * flag or membership and preselecting the bean's current log names.
	 */
	private String createSearchLogsHTML(EntriesBean entriesBean, DBCacheBean dbc) throws SQLException {
		StringBuilder html = new StringBuilder();
		CachedResultSet rs = dbc.getLogs();
		ArrayList<String> logNames = new ArrayList<String>(Arrays.asList(entriesBean.getLogNames()));
		
		html.append("<select name=\"logNames\" multiple=\"multiple\" size=\"7\">");
		
		if(rs != null) {
			rs.beforeFirst();
			
			while(rs.next()) {
				String logName = rs.getString("log_name");
				String description = rs.getString("description");
				
				html.append("<option title=\"" + description +"\" value=\"" + logName + "\"");
				
				if(logNames.contains(logName)) {
					html.append(" selected=\"selected\"");
				}
				
				html.append(">" + logName + "</option>"); 
			}
		}
		
		html.append("</select>");
		
		return html.toString();
	}
	
	/**
	 * Moves the offset by whole pages: offset + limit * offsetIndex, falling back to
	 * EntriesBean.OFFSET when that is below EntriesBean.OFFSET_MIN. With limit 50 and index -1,
	 * offset 120 gives 70, while offset 30 gives -20, which falls back if OFFSET_MIN is 0.
	 */
	private Integer createOffset(Integer limit, Integer offset, Integer offsetIndex) {
		return ((offset + limit * offsetIndex) >= EntriesBean.OFFSET_MIN ? 
				offset + limit * offsetIndex: EntriesBean.OFFSET);
	}
	
	/**
	 * Importance select with three options: an empty value for no filter, and true and false
	 * rendered through %2$s as 'true' and 'false', which doGet parses back with
	 * Boolean.parseBoolean; the blank value is read as null.
	 */
	private String createIsImportantHTML(EntriesBean entriesBean) {
		String option = "<option %1$s value=\"%2$s\">%3$s</option>";		
		StringBuilder html = new StringBuilder("<select name=\"isImportant\">"
					+ String.format(option, (entriesBean.isImportant() == null ? " selected=\"selected\"" : ""), "", "")
					+ String.format(option, (entriesBean.isImportant() != null && entriesBean.isImportant() ? " selected=\"selected\"" : ""), true, "Important")
					+ String.format(option, (entriesBean.isImportant() != null && !entriesBean.isImportant() ? " selected=\"selected\"" : ""), false, "Not Important")
					+ "</select>");
		
		return html.toString();
	}
	
	/**
	 * User multi-select for the search form with user names as values, so submitting it yields the
	 * userNames parameter; preselection uses the bean's userIDs, which doGet resolves from those
	 * names.
	 */
	private String createSearchUsersHTML(EntriesBean entriesBean, DBCacheBean dbc) throws SQLException {
		String option = "<option title=\"%1$s%2$s %3$s (%4$s)\" %5$s value=\"%6$s\">%3$s, %1$s</option>";					
		StringBuilder html = new StringBuilder("<select name=\"userNames\" multiple=\"multiple\" size=\"7\">");
		CachedResultSet rs = dbc.getUsers();
		ArrayList<Integer> userIDs = new ArrayList<Integer>(Arrays.asList(entriesBean.getUserIDs()));
		
		if(rs != null) {
			rs.beforeFirst();
			
			while(rs.next()) {					
				String userName = rs.getString("user_name");
				String lastName = rs.getString("last_name");
				String firstName = rs.getString("first_name");
				String middleInitial = rs.getString("middle_initial") != null ? " " + rs.getString("middle_initial") : "";
				Integer userID = rs.getInt("user_id");
				
				html.append(String.format(option, firstName, middleInitial, lastName,
											userName, userIDs.contains(userID) ? " selected=\"selected\"" : "", userName));
			}
		}
		
		html.append("</select>");
		
		return html.toString();
	}
	
	/**
	 * Returns the inclusive start of the period containing dateIndex, or of the current time when
	 * it is 0: the top of the hour, midnight, or Monday 00:00 for a week, each pairing with the
	 * exclusive end from createEndDate. 'Shift' is delegated to Shift.getStartDate, and any other
	 * span leaves the time unchanged apart from milliseconds.
	 */
	private Timestamp createStartDate(String dateSpan, Long dateIndex) {
		Calendar startCalendar = Calendar.getInstance();
		
		startCalendar.set(Calendar.MILLISECOND, 0);
		startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		
		if(dateIndex != 0) {
			startCalendar.setTimeInMillis(dateIndex);
		}
		
		if(dateSpan.equalsIgnoreCase("Hour")) {
			startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE), startCalendar.get(Calendar.HOUR_OF_DAY), 0, 0);
		} else if(dateSpan.equalsIgnoreCase("Day")) {
			startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE), 0, 0, 0);
		} else if(dateSpan.equalsIgnoreCase("Week")) {
			startCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE), 0, 0, 0);
			// Because Monday is the first day of the week, this moves back within the same week: a
			// Wednesday goes back two days and a Sunday six.
			startCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);			
		} else if(dateSpan.equalsIgnoreCase("Shift")) {		
			startCalendar = new Shift(startCalendar).getStartDate();		
		}		
		
		return new Timestamp(startCalendar.getTimeInMillis());
	}
	
	/**
	 * Serializes the whole bean state, including offset and entry ids, as used for redirects back
	 * to the current view.
	 */
	private String createURL(EntriesBean entriesBean) throws UnsupportedEncodingException {
		return createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), entriesBean.getLogNames(), 
				entriesBean.getCategoryNames(), entriesBean.getUserNames(), entriesBean.isImportant(), entriesBean.getRegex(), entriesBean.getLimit(), 
				entriesBean.getOffset(), entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), 
				entriesBean.getDateIndex(), entriesBean.loadImages(), entriesBean.getSubjects());
	}
	
	/**
	 * Builds the query string for the entries page. A span other than 'None' writes dateSpan and
	 * any non-zero dateIndex and suppresses explicit dates; otherwise start and end dates are
	 * written. Arrays are joined with ', ' and URL-encoded, and values equal to the defaults
	 * (LIMIT, OFFSET, 'Creation Date', 'DESC', loadImages true) are left out. For span 'Day',
	 * index 0, logs A and B, limit 25 (not LIMIT) and all else default, the result is
	 * '?dateSpan=Day&logNames=A%2C+B&limit=25'; with nothing to write it is './'.
	 */
	private String createURL(Timestamp startDate, Timestamp endDate, Integer[] entryIDs, String[] logNames, String[] categoryNames, 
			String[] userNames, Boolean isImportant, String regex, Integer limit, Integer offset, String sortingDirection, String sortingField, 
			String dateSpan, Long dateIndex, Boolean loadImages, String[] subjects) throws UnsupportedEncodingException {
		StringBuilder url = new StringBuilder();
		
		if(dateSpan != null && !dateSpan.equalsIgnoreCase("None")) {
			url.append("&dateSpan=" + dateSpan);
			
			if(dateIndex != null && !dateIndex.equals(0l)) {
				url.append("&dateIndex=" + dateIndex);
			}
		} else {
			if(startDate != null) {
				// Timestamp.toString gives the 'yyyy-mm-dd hh:mm:ss.f' form that doGet parses back
				// with Timestamp.valueOf.
				url.append("&startDate=" + URLEncoder.encode(startDate.toString(), "UTF-8"));
			}
			
			if(endDate != null) {
				url.append("&endDate=" + URLEncoder.encode(endDate.toString(), "UTF-8"));
			}
		}
		
		if(entryIDs != null && entryIDs.length > 0) {
			url.append("&entryIDs=" + URLEncoder.encode(StringUtils.join(entryIDs, ", "), "UTF-8"));
		}
		
		if(logNames != null && logNames.length > 0) {
			url.append("&logNames=" + URLEncoder.encode(StringUtils.join(logNames, ", "), "UTF-8"));
		}
		
		if(categoryNames != null && categoryNames.length > 0) {
			url.append("&categoryNames=" + URLEncoder.encode(StringUtils.join(categoryNames, ", "), "UTF-8"));
		}
		
		if(userNames != null && userNames.length > 0) {
			url.append("&userNames=" + URLEncoder.encode(StringUtils.join(userNames, ", "), "UTF-8"));
		}
		
		if(subjects != null && subjects.length > 0) {
			url.append("&subjects=" + URLEncoder.encode(StringUtils.join(subjects, ", "), "UTF-8"));
		}
		
		if(isImportant != null) {
			url.append("&isImportant=" + isImportant.toString());
		}
		
		// loadImages is written only when false, because doGet treats its absence as true.
		if(loadImages != null && !loadImages) {
			url.append("&loadImages=" + loadImages.toString());
		}
		
		if(regex != null && regex.length() > 0) {
			url.append("&regex=" + URLEncoder.encode(regex, "UTF-8"));
		}
		
		if(limit != null && !limit.equals(EntriesBean.LIMIT)) {
			url.append("&limit=" + limit);
		}
		
		if(offset != null && !offset.equals(EntriesBean.OFFSET)) {
			url.append("&offset=" + offset);
		}
		
		if(sortingField != null && !sortingField.equals("Creation Date")) {
			url.append("&sortingField=" + URLEncoder.encode(sortingField, "UTF-8"));
		}
		
		if(sortingDirection != null && !sortingDirection.equals("DESC")) {
			url.append("&sortingDirection=" + URLEncoder.encode(sortingDirection, "UTF-8"));
		}
						
		// Each part starts with '&', so replacing the first one turns '&a=1&b=2' into '?a=1&b=2'.
		return (url.length() > 0 ? "?" + url.toString().replaceFirst("\\&", "") : "./");
	}
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, NumberFormatException {
		// Session beans carry filters, cached rows and the user across requests; new ones are
		// created for a fresh session and put into it only at the end of a full render or a
		// bad-URL redirect.
		EntriesBean entriesBean = request.getSession().getAttribute("entriesBean") != null 
						          ? (EntriesBean) request.getSession().getAttribute("entriesBean") : new EntriesBean();
		DBCacheBean dbc = request.getSession().getAttribute("dbCacheBean") != null
						  ? (DBCacheBean) request.getSession().getAttribute("dbCacheBean") : new DBCacheBean();
		User user = request.getSession().getAttribute("user") != null ? (User) request.getSession().getAttribute("user") : new User();
		// Set whenever a parameter cannot be parsed, is vetoed by the bean, or resolves to
		// different names in the database; it triggers a redirect to the corrected URL.
		Boolean isURLBad = false;
		Date analyzeDate = new Date();
		
		try {
			/**
			 * @api {get} /isStale Checks if Cache is Stale
			 * @apiName isStale
			 * @apiGroup EntriesServlet
			 *  
			 * @apiSuccess {Boolean} true If cache is stale.
			 * @apiSuccess {Boolean} false If cache is fresh.
			 */
			if(request.getServletPath().equalsIgnoreCase("/isStale")) {
				// Answers with a small JSON object such as {"isStale" : true} without rendering;
				// the comparison runs against the dates stored by the last full GET.
				response.getWriter().write("{\"isStale\" : " + isStale(entriesBean, dbc) + "}");
				
				return;
			}
			/**
			 * @api {get} /entryLink View Entry
			 * @apiName entryLink
			 * @apiGroup EntriesServlet
			 * 
			 * @apiParam {Integer} entryID The entry ID.
			 * 
			 */
			if(request.getServletPath().equalsIgnoreCase("/entryLink")) {				
				Integer entryID = request.getParameter("entryID") != null ? Integer.parseInt(request.getParameter("entryID")) : null;
				
				CachedResultSet rs = Elog.getEntry(entryID);
				
				if(rs.next()) {
					Timestamp creationDate = rs.getTimestamp("creation_date");

					// The anchor 'entry' plus the id matches the id attribute that
					// createEntriesHTML gives each entry div; the redirect selects the hour span
					// indexed by the entry's creation time, with filters cleared and default
					// paging, so the entry's hour is shown.
					request.getSession().setAttribute("anchor", "entry" + entryID);
					
					response.sendRedirect(response.encodeRedirectURL(createURL(null, null, null, new String[0], new String[0], new String[0], null, null, EntriesBean.LIMIT, EntriesBean.OFFSET, "DESC", 
							entriesBean.getSortingField(), "Hour", creationDate.getTime(), entriesBean.loadImages(), entriesBean.getSubjects())));
				} else {
					// An unknown entry id leads back to the current view.
					response.sendRedirect(response.encodeRedirectURL(createURL(entriesBean)));
				}
				
				return;
			}
			/**
			 * @api {get} /refineEntries Refine Entries
			 * @apiName refineEntries
			 * @apiGroup EntriesServlet
			 * 
			 * @apiParam {String[]} [logNames] The log names.
			 * @apiParam {String[]} [categoryNames] The category names.
			 * @apiParam {String[]} [userNames] The user names.
			 * @apiParam {String[]} [subjects] The subjects.
			 * @apiParam {Boolean} [isImportant] The importance. <code>true</code> is important.
			 */
			if(request.getServletPath().equalsIgnoreCase("/refineEntries")) {				
				// Absent parameters become empty arrays, so an unticked list clears that
				// refinement, and a blank importance means no filter. Limit and offset return to
				// their defaults; everything else is kept from the bean.
				String[] logNames = request.getParameterValues("logNames") != null ? request.getParameterValues("logNames") : new String[0];
				String[] categoryNames = request.getParameterValues("categoryNames") != null ? request.getParameterValues("categoryNames") : new String[0];
				String[] userNames = request.getParameterValues("userNames") != null ? request.getParameterValues("userNames") : new String[0];
				String[] subjects = request.getParameterValues("subjects") != null ? request.getParameterValues("subjects") : new String[0];
				Boolean isImportant = request.getParameter("isImportant") != null && request.getParameter("isImportant").trim().length() > 0 
									  ? Boolean.parseBoolean(request.getParameter("isImportant")) : null;
				
				response.sendRedirect(response.encodeRedirectURL(createURL(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), 
						logNames, categoryNames, userNames, isImportant, entriesBean.getRegex(), EntriesBean.LIMIT, EntriesBean.OFFSET, 
						entriesBean.getSortingDirection(), entriesBean.getSortingField(), entriesBean.getDateSpan(), entriesBean.getDateIndex(), 
						entriesBean.loadImages(), subjects)));	
				
				return;
			}
			/**
			 * @api {get} /searchEntries Search Entries
			 * @apiName searchEntries
			 * @apiGroup EntriesServlet
			 * 
			 * @apiParam {Timestamp} [startDate] The start date.
			 * @apiParam {Timestamp} [endDate] The end date.
			 * @apiParam {Integer[]} [entryIDs] The entry IDs.
			 * @apiParam {String[]} [logNames] The log names.
			 * @apiParam {String[]} [categoryNames] The category names.
			 * @apiParam {String[]} [userNames] The user names.
			 * @apiParam {String[]} [subjects] The subjects.
			 * @apiParam {Boolean} [isImportant] The importance. <code>true</code> is important.
			 * @apiParam {String} [regex] The regex.
			 * @apiParam {String} [lexeme] The lexeme.
			 */
			if(request.getServletPath().equalsIgnoreCase("/searchEntries")) {
				// Timestamp.valueOf accepts only the 'yyyy-[m]m-[d]d hh:mm:ss[.f]' form; anything
				// else throws IllegalArgumentException, which reaches the outer catch and ends in
				// status 500.
				Timestamp startDate = request.getParameter("startDate") != null 
								&& request.getParameter("startDate").trim().length() > 0 ? 
								Timestamp.valueOf(request.getParameter("startDate")) : null;
				Timestamp endDate = request.getParameter("endDate") != null 
								&& request.getParameter("endDate").trim().length() > 0 ?
								Timestamp.valueOf(request.getParameter("endDate")) : null;
				String[] logNames = request.getParameterValues("logNames") != null ? request.getParameterValues("logNames") : new String[0];
				String[] categoryNames = request.getParameterValues("categoryNames") != null ? request.getParameterValues("categoryNames") : new String[0];
				String[] userNames = request.getParameterValues("userNames") != null ? request.getParameterValues("userNames") : new String[0];
				String[] subjects = request.getParameterValues("subjects") != null ? request.getParameterValues("subjects") : new String[0];
				Boolean isImportant = request.getParameter("isImportant") != null
									  && request.getParameter("isImportant").trim().length() > 0 
									  ? Boolean.parseBoolean(request.getParameter("isImportant")) : null;
				String regex = request.getParameter("regex") != null && 
							   request.getParameter("regex").trim().length() > 0 
							   ? request.getParameter("regex") : null;
				String lexeme = request.getParameter("lexeme") != null &&
								request.getParameter("lexeme").trim().length() > 0 ?
								request.getParameter("lexeme") : null;
				String dateSpan = entriesBean.getDateSpan();
				// Ids come from the comma list 'entryIDs' or from repeated 'entryID' parameters.
				// The split pattern accepts commas with any surrounding spaces, so '3, 5 ,7'
				// yields 3, 5 and 7; one unparsable id empties the whole array.
				Integer[] entryIDs = request.getParameter("entryIDs") != null ? new Integer[request.getParameter("entryIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,").length]
								   : request.getParameterValues("entryID") != null ? new Integer[request.getParameterValues("entryID").length] : new Integer[0];
				
				for(int i = 0; i < entryIDs.length; i++) {
					try {
						if(request.getParameter("entryIDs") != null) {
							entryIDs[i] = Integer.parseInt(request.getParameter("entryIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,")[i]);
						} else if(request.getParameterValues("entryID") != null) {
							entryIDs[i] = Integer.parseInt(request.getParameterValues("entryID")[i]);
						}
					} catch(NumberFormatException e) {						
						entryIDs = new Integer[0];
						
						break;
					}
				}
				
				// A changed start or end date drops the date span.
				if((endDate != null && entriesBean.getEndDate() != null ? Math.abs(endDate.getTime() - entriesBean.getEndDate().getTime()) > 1000 : 
				  (endDate != null && entriesBean.getEndDate() == null || endDate == null && entriesBean.getEndDate() != null)) || 
				  (startDate != null && entriesBean.getStartDate() != null ? Math.abs(startDate.getTime() - entriesBean.getStartDate().getTime()) > 1000 : 
				  (startDate != null && entriesBean.getStartDate() == null || startDate == null && entriesBean.getStartDate() != null))) {					
					// Dates within 1000 ms of the stored ones count as unchanged, e.g.
					// 10:00:00.500 against 10:00:00.000; gaining or losing a date counts as a
					// change.
					dateSpan = "None";
				}				
				
				// createURL returns either '?...' or './', so the prefix yields './?...' or
				// '././'.
				response.sendRedirect(response.encodeRedirectURL("./" + createURL(startDate, endDate, entryIDs, 
						logNames, categoryNames, userNames, isImportant, regex, EntriesBean.LIMIT, EntriesBean.OFFSET, entriesBean.getSortingDirection(), 
						entriesBean.getSortingField(), dateSpan, entriesBean.getDateIndex(), entriesBean.loadImages(), subjects)));
				
				return;
			}
			
			String[] logNames = request.getParameter("logNames") != null ? request.getParameter("logNames").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,") : entriesBean.getLogNames().length != 0 ? new String[0] : entriesBean.getLogNames();
			entriesBean.setLogNames(logNames);
			
			String[] categoryNames = request.getParameter("categoryNames") != null ? request.getParameter("categoryNames").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,") : entriesBean.getCategoryNames().length != 0 ? new String[0] : entriesBean.getCategoryNames();
			entriesBean.setCategoryNames(categoryNames);
			
			String[] userNames = request.getParameter("userNames") != null ? request.getParameter("userNames").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,") : entriesBean.getUserNames().length != 0 ? new String[0] : entriesBean.getUserNames();
			entriesBean.setUserNames(userNames);
			
			String[] subjects = request.getParameter("subjects") != null ? request.getParameter("subjects").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,") : entriesBean.getSubjects().length != 0 ? new String[0] : entriesBean.getSubjects();
			entriesBean.setSubjects(subjects);
			
			// An absent or blank loadImages means true, the value createURL leaves out;
			// parseBoolean turns anything but 'true' in any case into false.
			Boolean loadImages = request.getParameter("loadImages") != null && request.getParameter("loadImages").trim().length() > 0 ? 
								 Boolean.parseBoolean(request.getParameter("loadImages")) : true;
			entriesBean.setLoadImages(loadImages);
			
			// A blank importance becomes null, which the render helpers and createURL treat as a
			// third state beside true and false.
			Boolean isImportant = request.getParameter("isImportant") != null && request.getParameter("isImportant").trim().length() > 0 ? 
					 			  Boolean.parseBoolean(request.getParameter("isImportant")) : null;
			entriesBean.setIsImportant(isImportant);
			
			// A blank regex becomes null, so no matches are marked and createURL omits it from
			// links.
			String regex = request.getParameter("regex") != null && request.getParameter("regex").trim().length() > 0 ? 
							request.getParameter("regex") : null;
			entriesBean.setRegex(regex);
			
			String lexeme = request.getParameter("lexeme") != null && request.getParameter("lexeme").trim().length() > 0 ?
							request.getParameter("lexeme") : null;
			entriesBean.setLexeme(lexeme);
			
			// A malformed id list is logged, emptied and marks the URL bad, so the redirect drops
			// it.
			Integer[] entryIDs = request.getParameter("entryIDs") != null ? new Integer[request.getParameter("entryIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,").length] : new Integer[0];
			
			for(int i = 0; i < entryIDs.length; i++) {
				try {
					entryIDs[i] = Integer.parseInt(request.getParameter("entryIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,")[i]);					
				} catch(NumberFormatException e) {
					logger.fine(e.getMessage());
					
					entryIDs = new Integer[0];
					isURLBad = true;
					
					break;
				}
			}
			
			entriesBean.setEntryIDs(entryIDs);
			
			try {
				// Bean setters signal rejected values with PropertyVetoException; each falls back
				// to its default and marks the URL bad, the same pattern used for index, sorting,
				// limit and offset below.
				String dateSpan = request.getParameter("dateSpan") != null 
						&& request.getParameter("dateSpan").trim().length() > 0 
						? request.getParameter("dateSpan") : "None";
				entriesBean.setDateSpan(dateSpan);
			} catch (PropertyVetoException e) {
				logger.fine(e.getMessage());	
				entriesBean.setDateSpan("None");
				isURLBad = true;
			}

			try {
				// A non-numeric dateIndex fails in Long.parseLong and a rejected one is vetoed;
				// both reset to 0, the live period.
				Long dateIndex = request.getParameter("dateIndex") != null 
						&& request.getParameter("dateIndex").trim().length() > 0 
						? Long.parseLong(request.getParameter("dateIndex")) : 0l;
				entriesBean.setDateIndex(dateIndex);
			} catch (NumberFormatException e) {
				logger.fine("Date index could not be parsed to an integer.");	
				entriesBean.setDateIndex(0l);
				isURLBad = true;
			} catch (PropertyVetoException e) {
				logger.fine(e.getMessage());
				entriesBean.setDateIndex(0l);
				isURLBad = true;
			}
			
			// Explicit dates are read only in 'None' mode; with a span, startDate and endDate
			// parameters are ignored and the range is derived from span and index, e.g. 'Day' with
			// index 0 gives today 00:00 to tomorrow 00:00.
			if(entriesBean.getDateSpan().equalsIgnoreCase("None")) {
				try {
					Timestamp startDate = request.getParameter("startDate") != null 
							&& request.getParameter("startDate").trim().length() > 0 ? 
							Timestamp.valueOf(request.getParameter("startDate")) : null;
					entriesBean.setStartDate(startDate);
				} catch(IllegalArgumentException e) {	
					logger.fine("Start date could not be parsed to a timestamp.");
					entriesBean.setStartDate(null);
					isURLBad = true;
				}
				
				try {
					Timestamp endDate = request.getParameter("endDate") != null 
							&& request.getParameter("endDate").trim().length() > 0 ?
							Timestamp.valueOf(request.getParameter("endDate")) : null;
					entriesBean.setEndDate(endDate);
				} catch(IllegalArgumentException e) {	
					logger.fine("End date could not be parsed to a timestamp.");
					entriesBean.setEndDate(null);
					isURLBad = true;
				}
			} else {
				entriesBean.setStartDate(createStartDate(entriesBean.getDateSpan(), entriesBean.getDateIndex()));
				entriesBean.setEndDate(createEndDate(entriesBean.getDateSpan(), entriesBean.getDateIndex()));
			}

			try {
				String sortingField = request.getParameter("sortingField") != null 
						&& request.getParameter("sortingField").trim().length() > 0 ?
						request.getParameter("sortingField") : "Creation Date";
				entriesBean.setSortingField(sortingField);
			} catch (PropertyVetoException e) {
				logger.fine(e.getMessage());
				entriesBean.setSortingField("Creation Date");
				isURLBad = true;
			}

			try {				
				String sortingDirection = request.getParameter("sortingDirection") != null 
						&& request.getParameter("sortingDirection").trim().length() > 0 ?
						request.getParameter("sortingDirection") : "DESC";
				entriesBean.setSortingDirection(sortingDirection);
			} catch (PropertyVetoException e) {
				logger.fine(e.getMessage());
				entriesBean.setSortingDirection("DESC");
				isURLBad = true;
			}

			try {
				// An unparsable or vetoed limit returns to EntriesBean.LIMIT, the value createURL
				// omits, so the redirect URL loses the bad parameter.
				Integer limit = request.getParameter("limit") != null 
						&& request.getParameter("limit").trim().length() > 0 ?
						Integer.parseInt(request.getParameter("limit")) 
						: EntriesBean.LIMIT;
				entriesBean.setLimit(limit);
			} catch (NumberFormatException e) {
				logger.fine("Limit could not be parsed to an integer.");
				entriesBean.setLimit(EntriesBean.LIMIT);
				isURLBad = true;
			} catch (PropertyVetoException e) {
				logger.fine(e.getMessage());
				entriesBean.setLimit(EntriesBean.LIMIT);
				isURLBad = true;
			}

			try {
				Integer offset = request.getParameter("offset") != null 
						&& request.getParameter("offset").trim().length() > 0 ?
						Integer.parseInt(request.getParameter("offset")) : EntriesBean.OFFSET;
				entriesBean.setOffset(offset);
			} catch (NumberFormatException e) {
				logger.fine("Offset could not be parsed to an integer.");
				entriesBean.setOffset(EntriesBean.OFFSET);
				isURLBad = true;
			} catch (PropertyVetoException e) {
				logger.fine(e.getMessage());
				entriesBean.setOffset(EntriesBean.OFFSET);
				isURLBad = true;
			}

			// The names flag is removed before setLogNames is called with the names found in the
			// database, so finding it raised again means that setter saw a change, such as fewer
			// names coming back than were requested; the URL is then marked bad. Ids are stored in
			// the order the query returns them.
			if (entriesBean.getFlags().hasFlag("logNames")) {
				entriesBean.getFlags().removeFlag("logNames");
				
				Vector<Integer> ids = new Vector<Integer>();
				Vector<String> names = new Vector<String>();

				if (entriesBean.getLogNames().length > 0) {
					CachedResultSet logsRS = Elog.getLogs(entriesBean.getLogNames());

					while (logsRS.next()) {
						Integer id = logsRS.getInt("log_id");
						String name = logsRS.getString("log_name");

						ids.add(id);
						names.add(name);
					}

					entriesBean.setLogNames(names.toArray(new String[names.size()]));
					
					if (entriesBean.getFlags().hasFlag("logNames")) {
						isURLBad = true;
					}
				}

				// Ids are set even when no names are given, so clearing the names also clears the
				// id filter.
				entriesBean.setLogIDs(ids.toArray(new Integer[ids.size()]));
			}
			
			// Categories and users follow the same resolve-and-compare steps as logs.
			if (entriesBean.getFlags().hasFlag("categoryNames")) {
				entriesBean.getFlags().removeFlag("categoryNames");
				
				Vector<Integer> ids = new Vector<Integer>();
				Vector<String> names = new Vector<String>();

				if (entriesBean.getCategoryNames().length > 0) {
					CachedResultSet categoriesRS = Elog.getCategories(entriesBean.getCategoryNames());

					while (categoriesRS.next()) {
						Integer id = categoriesRS.getInt("category_id");
						String name = categoriesRS.getString("category_name");

						ids.add(id);
						names.add(name);
					}

					entriesBean.setCategoryNames(names.toArray(new String[names.size()]));
					
					if (entriesBean.getFlags().hasFlag("categoryNames")) {
						isURLBad = true;
					}
				}

				entriesBean.setCategoryIDs(ids.toArray(new Integer[ids.size()]));
			}
			
			if (entriesBean.getFlags().hasFlag("userNames")) {
				entriesBean.getFlags().removeFlag("userNames");
				
				Vector<Integer> ids = new Vector<Integer>();
				Vector<String> names = new Vector<String>();

				if (entriesBean.getUserNames().length > 0) {
					CachedResultSet usersRS = Elog.getUsers(entriesBean.getUserNames());

					while (usersRS.next()) {
						Integer id = usersRS.getInt("user_id");
						String name = usersRS.getString("user_name");

						ids.add(id);
						names.add(name);
					}

					entriesBean.setUserNames(names.toArray(new String[names.size()]));
					
					if (entriesBean.getFlags().hasFlag("userNames")) {
						isURLBad = true;
					}
				}

				entriesBean.setUserIDs(ids.toArray(new Integer[ids.size()]));
			}
			
			// The corrected bean is saved before redirecting to its canonical URL, and no entry
			// query runs, so a bad link costs one extra round trip.
			if(isURLBad) {
				request.getSession().setAttribute("entriesBean", entriesBean);
				
				response.sendRedirect(response.encodeRedirectURL(createURL(entriesBean)));
				
				logger.fine("URL mismatch redirect");
				
				if (analyze) {						
					System.out.println("doGet Time: " + (new Date().getTime() - analyzeDate.getTime()) + " ms.");
				}
				
				return;
			}
			
			// The newest modification time for the current filter is stored so isStale can later
			// compare it with a fresh value.
			dbc.setEntriesModifiedDate(Elog.getEntriesModifiedDate(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getLogIDs(), entriesBean.getCategoryIDs(), entriesBean.getUserIDs(), 
					entriesBean.getSubjects(), entriesBean.getRegex(), entriesBean.getLexeme(), entriesBean.isImportant(), 
					entriesBean.getLimit(), entriesBean.getOffset(), entriesBean.getSortingDirection()));
			
			// In analyze mode the test query runs and the first column of each returned row is
			// printed.
			if (analyze) {
				CachedResultSet rs = Elog.testGetEntries(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getLogIDs(), 
						entriesBean.getCategoryIDs(), entriesBean.getUserIDs(), entriesBean.getRegex(), entriesBean.getLexeme(), 
						entriesBean.isImportant(), entriesBean.getLimit(), entriesBean.getOffset(), entriesBean.getSortingDirection());

				System.out.println("Entries DB Query: ");
				
				while (rs.next()) {
					System.out.println(rs.getString(1));
				}
			}

			// Entries are queried by resolved ids, so the name arguments are passed as empty
			// arrays.
			CachedResultSet entriesRS = Elog.getEntries(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getEntryIDs(), 
					entriesBean.getLogIDs(), new String[0], entriesBean.getCategoryIDs(), new String[0], entriesBean.getUserIDs(), new String[0], 
					entriesBean.getSubjects(), entriesBean.getRegex(), entriesBean.getLexeme(), entriesBean.isImportant(), entriesBean.getLimit(), 
					entriesBean.getOffset(), entriesBean.getSortingDirection(), entriesBean.getSortingField());
			dbc.setEntries(entriesRS);			
			// The ids of the loaded page drive every related query below; with no rows they become
			// an empty array.
			entryIDs = dbc.getEntries() != null && dbc.getEntries().getRowCount() > 0 ? 
					dbc.getEntries().toArray("entry_id", new Integer[dbc.getEntries().getRowCount()]) : new Integer[0];
			// The total match count is read from the 'count' column of the first row and feeds the
			// pager; the cast requires that column to arrive as a Long, and with no rows the count
			// is 0.
			Long entryCount = dbc.getEntries() != null && dbc.getEntries().getRowCount() > 0 ? 
					((Long) dbc.getEntries().get(0, "count")).longValue() : 0l;			
			
			logger.fine("Entry count after update: " + entryCount.toString());
			
			if (analyze) {
				CachedResultSet rs = Elog.testGetEntriesLogs(entryIDs);

				System.out.println("Entries Logs DB Query: ");
				
				while (rs.next()) {
					System.out.println(rs.getString(1));
				}
			}
			
			CachedResultSet entriesLogsRS = Elog.getEntriesLogs(entryIDs);
			dbc.setEntriesLogs(entriesLogsRS);
			
			if (analyze) {
				CachedResultSet rs = Elog.testGetEntriesCategories(entryIDs);

				System.out.println("Entries Categories DB Query: ");
				
				while (rs.next()) {
					System.out.println(rs.getString(1));
				}
			}
			
			CachedResultSet entriesCategoriesRS = Elog.getEntriesCategories(entryIDs);
			dbc.setEntriesCategories(entriesCategoriesRS);
			
			if (analyze) {
				CachedResultSet rs = Elog.testGetEntriesUsers(entryIDs);

				System.out.println("Entries Users DB Query: ");
				
				while (rs.next()) {
					System.out.println(rs.getString(1));
				}
			}
			
			CachedResultSet entriesUsersRS = Elog.getEntriesUsers(entryIDs);
			dbc.setEntriesUsers(entriesUsersRS);
			
			if (analyze) {
				CachedResultSet rs = Elog.testGetEntriesFiles(entryIDs);

				System.out.println("Entries Files DB Query: ");
				
				while (rs.next()) {
					System.out.println(rs.getString(1));
				}
			}
			
			CachedResultSet entriesFilesRS = Elog.getEntriesFiles(entryIDs);
			dbc.setEntriesFiles(entriesFilesRS);
			
			// All subjects are reloaded on every render for the subject controls, independent of
			// the filters.
			CachedResultSet subjectsRS = Elog.getEntriesSubjects();
			dbc.setSubjects(subjectsRS);
			
			logger.fine("Updated entries db cache.");
			
			// The comments' newest modification time is keyed to this page's entry ids, matching
			// what isStale recomputes.
			dbc.setCommentsModifiedDate(Elog.getCommentsModifiedDate(entryIDs));
			
			if (analyze) {
				CachedResultSet rs = Elog.testGetComments(entryIDs);

				System.out.println("Comments DB Query: ");
				
				while (rs.next()) {
					System.out.println(rs.getString(1));
				}
			}
			
			CachedResultSet commentsRS = Elog.getEntriesComments(entryIDs);
			dbc.setComments(commentsRS);
			
			// Comment users and files are looked up by comment id, collected from the comments
			// just loaded.
			Integer[] commentIDs = dbc.getComments() != null && dbc.getComments().getRowCount() > 0 ? 
					dbc.getComments().toArray("comment_id", new Integer[dbc.getComments().getRowCount()]) : new Integer[0];
					
			CachedResultSet commentsUsersRS = Elog.getCommentsUsers(commentIDs);
			dbc.setCommentsUsers(commentsUsersRS);
			
			CachedResultSet commentFilesRS = Elog.getCommentsFiles(commentIDs);
			dbc.setCommentsFiles(commentFilesRS);
			
			logger.fine("Updated comments db cache.");
								
			if (analyze) {						
				System.out.println("Before Refinement Time: " + (new Date().getTime() - analyzeDate.getTime()) + " ms.");
			}
			
			// Facet counts are queried with only the date range, so they do not narrow when other
			// filters are applied.
			CachedResultSet refinementLogsRS = Elog.getRefinementLogs(entriesBean.getStartDate(), entriesBean.getEndDate());
			dbc.setRefinementLogs(refinementLogsRS);
			
			CachedResultSet refinementCategoriesRS = Elog.getRefinementCategories(entriesBean.getStartDate(), entriesBean.getEndDate());
			dbc.setRefinementCategories(refinementCategoriesRS);
			
			CachedResultSet refinementUsersRS = Elog.getRefinementUsers(entriesBean.getStartDate(), entriesBean.getEndDate());
			dbc.setRefinementUsers(refinementUsersRS);
			
			CachedResultSet refinementSubjectsRS = Elog.getRefinementSubjects(entriesBean.getStartDate(), entriesBean.getEndDate());
			dbc.setRefinementSubjects(refinementSubjectsRS);
			
			CachedResultSet refinementImportanceRS = Elog.getRefinementImportance(entriesBean.getStartDate(), entriesBean.getEndDate());
			dbc.setRefinementImportance(refinementImportanceRS);
			
			if (analyze) {
				System.out.println("After Refinement Time: " + (new Date().getTime() - analyzeDate.getTime()) + " ms.");
			}
			
			logger.fine("Updated refinement db cache.");
			
			// The flags checked below decide whether each full list of logs, categories or users
			// is reloaded; otherwise the copy cached in the session is reused.
			dbc.setLogsModifiedDate(Elog.getLogsModifiedDate());
			dbc.setCategoriesModifiedDate(Elog.getCategoriesModifiedDate());
			dbc.setUsersModifiedDate(Elog.getUsersModifiedDate());
			
			if (dbc.getFlags().hasFlag("logsModifiedDate")) {
				CachedResultSet logsRS = Elog.getLogs();
				
				dbc.setLogs(logsRS);
				
				logger.fine("Updated logs db cache.");
			}
			
			if (dbc.getFlags().hasFlag("categoriesModifiedDate")) {
				CachedResultSet categoriesRS = Elog.getCategories();
				
				dbc.setCategories(categoriesRS);
				
				logger.fine("Updated categories db cache.");
			}
			
			if (dbc.getFlags().hasFlag("usersModifiedDate")) {
				CachedResultSet usersRS = Elog.getUsers();
				
				dbc.setUsers(usersRS);
				
				logger.fine("Updated users db cache.");
			}
			
			// Fragments are built only after all caches are refreshed: the entry and refinement
			// renderers read the result sets above, and the pager needs entryCount. Each fragment
			// is stored on the bean for the JSP.
			entriesBean.setEntriesHTML(createEntriesHTML(dbc, user, entriesBean));
			entriesBean.setRefinementHTML(createRefinementHTML(entriesBean, dbc, user));
			entriesBean.setDateSpanHTML(createDateSpanHTML(entriesBean));
			entriesBean.setDateIndexHTML(createDateIndexHTML(entriesBean));
			entriesBean.setLimitHTML(createLimitHTML(entriesBean));
			entriesBean.setOffsetHTML(createOffsetHTML(entriesBean, entryCount));
			entriesBean.setSortingHTML(createSortingHTML(entriesBean));			
			entriesBean.setAddLogsHTML(createAddLogsHTML(entriesBean, dbc, user));
			entriesBean.setAddCategoriesHTML(createAddCategoriesHTML(entriesBean, dbc));
			entriesBean.setAddUsersHTML(createAddUsersHTML(entriesBean, dbc, user));
			entriesBean.setAddSubjectHTML(createAddSubjectHTML(entriesBean));
			entriesBean.setSearchLogsHTML(createSearchLogsHTML(entriesBean, dbc));
			entriesBean.setSearchCategoriesHTML(createSearchCategoriesHTML(entriesBean, dbc));
			entriesBean.setSearchUsersHTML(createSearchUsersHTML(entriesBean, dbc));
			entriesBean.setSearchSubjectsHTML(createSearchSubjectsHTML(entriesBean, dbc));
			entriesBean.setSearchEntriesHTML(createSearchEntriesHTML(entriesBean));
			entriesBean.setIsImportantHTML(createIsImportantHTML(entriesBean));

			// Flags are cleared after rendering so the next request reacts only to its own
			// changes.
			entriesBean.getFlags().clearFlags();
			dbc.getFlags().clearFlags();

			// Beans are written back before forwarding so the JSP and later /isStale calls see
			// this state.
			request.getSession().setAttribute("entriesBean", entriesBean);
			request.getSession().setAttribute("dbCacheBean", dbc);

			request.getRequestDispatcher("/WEB-INF/entries.jsp").forward(request, response);
			
			if (analyze) {						
				System.out.println("doGet Time: " + (new Date().getTime() - analyzeDate.getTime()) + " ms.");
			}
		
			return;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occured.", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Reports whether the page is out of date: it recomputes the newest modification time for the
	 * stored filter and for the comments of the cached page's entries, and compares both with the
	 * values saved by the last full GET. Equal times mean fresh; any difference is logged and
	 * reported as stale.
	 */
	private Boolean isStale(EntriesBean entriesBean, DBCacheBean dbc) throws SQLException, ParseException {
		Integer[] entryIDs = dbc.getEntries() != null && dbc.getEntries().getRowCount() > 0 ? 
				dbc.getEntries().toArray("entry_id", new Integer[dbc.getEntries().getRowCount()]) : new Integer[0];
		
		Timestamp entriesModifiedDate = Elog.getEntriesModifiedDate(entriesBean.getStartDate(), entriesBean.getEndDate(), entriesBean.getLogIDs(), entriesBean.getCategoryIDs(), 
				entriesBean.getUserIDs(), entriesBean.getSubjects(), entriesBean.getRegex(), entriesBean.getLexeme(), entriesBean.isImportant(), 
				entriesBean.getLimit(), entriesBean.getOffset(), entriesBean.getSortingDirection());
		Timestamp commentsModifiedDate = Elog.getCommentsModifiedDate(entryIDs);

		if(dbc.getEntriesModifiedDate().compareTo(entriesModifiedDate) == 0
		&& dbc.getCommentsModifiedDate().compareTo(commentsModifiedDate) == 0) {		
			return false;
		} else {	
			logger.fine("Entries Max Date: " + dbc.getEntriesModifiedDate().toString() + " : " + entriesModifiedDate.toString()
						+ ", Comments Max Date: " + (dbc.getCommentsModifiedDate().compareTo(commentsModifiedDate) != 0));
			
			return true;
		}
	}

	/**
	 * The ElogConfiguration must already be stored under the context attribute 'configuration'
	 * when init runs, since its fields are read directly.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		final ElogConfiguration configuration = (ElogConfiguration) config.getServletContext().getAttribute("configuration");
		
		// These patterns come from context-wide init parameters, while 'analyze' below is this
		// servlet's own parameter, and a missing 'analyze' parses as false.
		veryLargeDateFormat = new SimpleDateFormat(config.getServletContext().getInitParameter("veryLargeDateFormat"));
		largeDateFormat = new SimpleDateFormat(config.getServletContext().getInitParameter("largeDateFormat"));
		mediumDateFormat = new SimpleDateFormat(config.getServletContext().getInitParameter("mediumDateFormat"));
		smallDateFormat = new SimpleDateFormat(config.getServletContext().getInitParameter("smallDateFormat"));
		
		entriesMaxModifyTimeInterval = configuration.entriesMaxModifyTimeInterval;
		commentsMaxModifyTimeInterval = configuration.commentsMaxModifyTimeInterval;
		
		analyze = Boolean.parseBoolean(config.getInitParameter("analyze"));
		
		logger.info("Initialized.");
	}
	
	/**
	 * Only /emailEntry is accepted; after sending, the browser is sent back to the referring page.
	 * Other paths get 400, a request without a logged-in user 403, and any other failure 500.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		User user = request.getSession().getAttribute("user") != null ? (User) request.getSession().getAttribute("user") : new User();
		
		try {
			/**
			 * @apiDefine EntriesServlet Entries Servlet
			 * WEB-INF/entries.jsp
			 */
			
			/**
			 * @api {post} /emailEntry Email Entry
			 * @apiName emailEntry
			 * @apiGroup EntriesServlet
			 * 
			 * @apiParam {Integer} entryID The entry ID.
			 * @apiParam {String[]} tos Comma separated list of email addresses.
			 * @apiParam {String[]} [ccs] Comma separated list of cc email addresses.
			 * @apiParam {String} text The message.
			 */
			if(request.getServletPath().equalsIgnoreCase("/emailEntry")) {
				emailEntry(request, user);
				
				response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
			} else {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "POST request url is incorrect.");
			}
		} catch(NoPermissionException e) {
			e.printStackTrace();
			e.printStackTrace(response.getWriter());
			
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception occured.", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Sends one entry by mail. Recipient lists are split on commas with optional spaces and blank
	 * parts skipped; at least one To address is required, otherwise MessagingException is thrown.
	 * The sender is the user's stored address, the subject 'Entry' plus the id, and the HTML body
	 * the typed text followed by a link to the entryLink path for that entry.
	 */
	private void emailEntry(HttpServletRequest request, User user) throws PropertyVetoException, AddressException, MessagingException, NoPermissionException {
		Integer entryID = Integer.parseInt(request.getParameter("entryID"));
		String[] tos = request.getParameter("tos").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,");
		String[] ccs = request.getParameter("ccs") != null ? request.getParameter("ccs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,") : new String[0];
		String text = request.getParameter("text");
		
		// getRemoteUser is non-null only for a request the container has authenticated; without
		// one a NoPermissionException is thrown before any message is built.
		if(request.getRemoteUser() != null) {
			
			String entryLink = "https://elog.example/Elog/entryLink?entryID=" + entryID;
			
			Properties props = System.getProperties();
			
			props.put("mail.smtp.host", "smtp.example");
			
			// Session.getDefaultInstance creates the mail session on its first call and returns
			// that same session afterwards, so the properties in place at the first send are the
			// ones used.
			Session mailSession = Session.getDefaultInstance(props, null);
			
			MimeMessage message = new MimeMessage(mailSession);
			message.setFrom(new InternetAddress(user.getEmailAddress()));
			message.setSubject("Entry " + entryID);
			
			Integer toCount = 0;
			
			for(String to : tos) {
				if(to.trim().length() > 0) {
					// InternetAddress parses each address and throws AddressException on bad
					// syntax, which doPost reports as status 500.
					message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
					toCount++;
				}				
			}
			
			if(toCount == 0) {
				throw new MessagingException("At least one TO recipient must be given.");
			}
			
			for(String cc : ccs) {
				if(cc.trim().length() > 0) {
					message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc));
				}
			}
			
			// The body is sent as text/html: the user's text, two paragraph breaks and the anchor
			// to the entry.
			message.setContent(text + "<p><p>" + "<a href=\'" + entryLink + "\'>Link to entry " + entryID + "</a>", "text/html");
			
			// Transport.send connects with the session's properties and throws MessagingException
			// on failure, which doPost reports as status 500.
			Transport.send(message);
		} else {
			throw new NoPermissionException("No user is logged in.");
		}
		
	}
}
