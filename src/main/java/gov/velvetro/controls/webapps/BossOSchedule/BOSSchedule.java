/*
 * Serves a staff schedule over HTTP POST. doPost reads the action, the start and end dates, the
 * output format and the schedule type, then calls one of four builders, each of which returns a
 * whole HTML table or XML document as a string to print. Each builder first loads operators,
 * absences and comments into String arrays through the get helpers; shift schedules also load
 * chief flags and coverages. It then escapes chosen columns once and walks the date range one day
 * at a time. Crews and crew chiefs land on an owl, day, evening or backup shift by a day count
 * from a fixed reference date. Each person's absence, comment and chief flag are then found by ID,
 * shift and formatted date string, while the session carries a user bean and a schedule bean
 * across requests.
 */
package gov.velvetro.controls.webapps.BossOSchedule;

import java.io.IOException;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation for generating the schedule for a given set of dates.
 * The schedule can be generated as either XML or HTML.
 */
public class BOSSchedule extends HttpServlet 
{
	/**
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() 
	{
		super.destroy();
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// Both beans are taken from the session when present and otherwise created new. They are
		// written back at the end of doPost, so the first request leaves fresh beans in the
		// session. The user bean is only read and put back.
		BOSUserBean bosub = (request.getSession().getAttribute("userBean") != null) ? (BOSUserBean) request.getSession().getAttribute("userBean") : new BOSUserBean();
		BOSScheduleBean bossb = (request.getSession().getAttribute("scheduleBean") != null) ? (BOSScheduleBean) request.getSession().getAttribute("scheduleBean") : new BOSScheduleBean();
		
		// With no action parameter the request is treated as get_schedule. Any other value skips
		// all schedule work and reaches the rejection at the end of the method.
		String action = (request.getParameter("action") != null) ? request.getParameter("action") : "get_schedule";		
		
		if(action.equalsIgnoreCase("get_schedule"))
		{
			// Missing dates become empty strings rather than null, so the parse calls below
			// receive text. A date the format cannot parse throws, and the request ends in the
			// catch block with no schedule written.
			String startDate = (request.getParameter("start_date") != null) ? request.getParameter("start_date") : "";
			String endDate = (request.getParameter("end_date") != null) ? request.getParameter("end_date") : "";
			// Format defaults to XML and schedule type to shift. Both values, and the action, are
			// compared case-insensitively, so "html" and "Non_Shift" are accepted.
			String format = (request.getParameter("format") != null) ? request.getParameter("format") : "XML";
			String scheduleType = (request.getParameter("schedule_type") != null) ? request.getParameter("schedule_type") : "shift";
			
			try
			{
				// Both dates are parsed before anything goes to the writer, so a bad date produces
				// only the catch block's output and never a half-written schedule.
				Date sDate = BOSConstants.DATE_FORMAT_NORMAL.parse(startDate);
				Date eDate = BOSConstants.DATE_FORMAT_NORMAL.parse(endDate);
				
				bossb.setStartDate(sDate);
				bossb.setStartDate(eDate);
				
				// The schedule bean records the chosen format, 1 for HTML and 0 for XML. The HTML
				// branch also records the schedule type, 0 for shift and 1 for non_shift.
				if(format.equalsIgnoreCase("HTML"))
				{
					bossb.setFormat(1);
					
					if(scheduleType.equalsIgnoreCase("shift"))
					{
						bossb.setScheduleType(0);
						
						// The builder returns the complete table as one string, so any database or
						// parse failure inside it throws before the response body is written.
						response.getWriter().println(getShiftScheduleHTML(sDate, eDate));
					}
					else if(scheduleType.equalsIgnoreCase("non_shift"))
					{
						bossb.setScheduleType(1);
						
						response.getWriter().println(getNonShiftScheduleHTML(sDate, eDate));
					}
					else
					{
						// Unknown values get status 303 (SC_SEE_OTHER) and a one-line message. The
						// echoed value passes through escapeHtml, so characters such as < and &
						// come back as entities rather than markup.
						response.setStatus(HttpServletResponse.SC_SEE_OTHER);
						
						response.getWriter().println("'" + escapeHtml(scheduleType) + "' Schedule type not recognized");
					}
				}
				else if(format.equalsIgnoreCase("XML"))
				{
					bossb.setFormat(0);
					
					if(scheduleType.equalsIgnoreCase("shift"))
					{
						// The XML builders return a full document that begins with its own XML
						// declaration, and it is printed as the whole body.
						response.getWriter().println(getShiftScheduleXML(sDate, eDate));
					}
					else if(scheduleType.equalsIgnoreCase("non_shift"))
					{
						response.getWriter().println(getNonShiftScheduleXML(sDate, eDate));
					}
					else
					{
						response.setStatus(HttpServletResponse.SC_SEE_OTHER);
						
						response.getWriter().println("'" + escapeHtml(scheduleType) + "' Schedule type not recognized");
					}
				}
				else
				{
					response.setStatus(HttpServletResponse.SC_SEE_OTHER);
					
					response.getWriter().println("'" + escapeHtml(format) + "' Format type not recognized");
				}
			}
			catch(Exception e)
			{
				// Every exception from parsing, the database helpers or the builders ends here.
				// The status becomes 303 and the stack trace is printed into the response body
				// through the response writer.
				response.setStatus(HttpServletResponse.SC_SEE_OTHER);
				
				e.printStackTrace(response.getWriter());
			}
		}
		else
		{
			response.setStatus(HttpServletResponse.SC_SEE_OTHER);
			
			response.getWriter().println("'" + escapeHtml(action) + "' Action type not recognized");
		}
		
		// The beans are stored again on every path, errors included, so values set through their
		// setters above persist for the rest of the session.
		request.getSession().setAttribute("userBean", bosub);	
		request.getSession().setAttribute("scheduleBean", bossb);
	}
	/**
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		
	}
	/**
	 * Generates HTML table displaying the shift schedule
	 * @param sDate
	 * @param eDate
	 * @return HTML table showing shift schedule
	 * @throws Exception
	 */
	public static String getShiftScheduleHTML(Date sDate, Date eDate) throws Exception
	{
		// All arrays are loaded once for the whole range. Each day below then scans them linearly,
		// so the work grows with the number of days times operators times rows.
		String[][] operators = getOperators();
		String[][] absences = getAbsences(sDate, eDate);		
		String[][] comments = getComments(sDate, eDate);
		String[][] chiefs = getChiefs(sDate, eDate);
		String[][] coverages = getCoverages(sDate, eDate);
		
		// Escaping happens once, before any lookup. Every ID column compared with operator IDs is
		// escaped in the same way as the operator IDs, so the equals tests below still match.
		// Names and IDs end up in title attributes, absence types in class attributes and comment
		// text inside spans.
		escapeColumns(operators, new int[] {0, 1, 2});
		escapeColumns(absences, new int[] {0, 2});
		escapeColumns(comments, new int[] {0, 2});
		escapeColumns(chiefs, new int[] {0});
		escapeColumns(coverages, new int[] {0});
		
		// The table is assembled row by row. Each of the five row buffers gains one cell per day,
		// and the rows are joined only after the date loop ends.
		StringBuffer table = new StringBuffer("<table id=\"schedule_table\" class=\"shift\">");
		// The empty first cell of the header row sits above the row labels, which each shift row
		// holds in its own first th cell.
		StringBuffer headerRow = new StringBuffer("<tr><td></td>");
		StringBuffer owlRow = new StringBuffer("<tr><th class=\"left\">Owls</th>");
		StringBuffer dayRow = new StringBuffer("<tr><th class=\"left\">Days</th>");
		StringBuffer eveningRow = new StringBuffer("<tr><th class=\"left\">Evenings</th>");
		StringBuffer backupRow = new StringBuffer("<tr><th class=\"left\">Backup</th>");

		// The two Calendars drive the day loop. startDate is advanced one day per pass and the end
		// date is included, so a Monday to Wednesday range gives three day columns. An end before
		// the start gives no day columns at all.
		Calendar startDate = Calendar.getInstance();
        startDate.setTime(sDate);
        
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(eDate);
        
        while(startDate.compareTo(endDate) <= 0)
        {
        	// The formatted date is the key for every lookup. The get helpers format their stored
        	// dates with the same DATE_FORMAT_NORMAL, so plain string equality ties a row to this
        	// day.
        	String date = BOSConstants.DATE_FORMAT_NORMAL.format(startDate.getTime());
        	String day = BOSConstants.DATE_FORMAT_DAY_ONLY.format(startDate.getTime());
        	
	        // Each day gets a fresh header cell and one cell per shift. People are appended to
	        // whichever shift cell their crew falls on that day, so a cell can hold several crews.
	        StringBuffer headerCol = new StringBuffer("<th class=\"top\">");
	        StringBuffer owlCol = new StringBuffer("<td class=\"owl\">");
	        StringBuffer dayCol = new StringBuffer("<td class=\"day\">");
	        StringBuffer eveningCol = new StringBuffer("<td class=\"evening\">");
	        StringBuffer backupCol = new StringBuffer("<td class=\"backup\">");
	        
	        headerCol.append("<div>" + day + "</div>");
	        headerCol.append("<div>" + date + "</div>");
	        
	        StringBuffer div = new StringBuffer();
	        
	        // First pass: crew chiefs. Each CREWCHIEFS entry pairs a crew name with an integer
	        // offset. getCrewChiefShiftIndex turns the day and offset into an index into
	        // CREW_CHIEF_SHIFT_INDICES, and the string found there picks the cell.
	        for(int x = 0; x < BOSConstants.CREWCHIEFS.length; x++)
	        {
	        	String crewName = (String) BOSConstants.CREWCHIEFS[x][0];
	        	int crewId = ((Integer) BOSConstants.CREWCHIEFS[x][1]).intValue();
	        	int crewShiftIndex = getCrewChiefShiftIndex(startDate.getTime(), crewId);
	        	String shift = BOSConstants.CREW_CHIEF_SHIFT_INDICES[crewShiftIndex];
	        	StringBuffer col;
	        	
	        	// The shift string is compared case-insensitively with the four cell names. Any
	        	// other value skips this crew chief entry for the day, so nothing is written for
	        	// it.
	        	if(shift.equalsIgnoreCase("Owl"))
		        {
	        		col = owlCol;
		        }
	        	else if(shift.equalsIgnoreCase("Day"))
		        {
	        		col = dayCol;
		        }
	        	else if(shift.equalsIgnoreCase("Evening"))
		        {
	        		col = eveningCol;
		        }
	        	else if(shift.equalsIgnoreCase("Backup"))
		        {
	        		col = backupCol;
		        }
	        	else
	        	{
	        		continue;
	        	}
	        	
		        // Only operators whose trimmed crew equals the crew name and whose title is
		        // exactly "Crew Chief" are listed here. Everyone else on the crew is handled by
		        // the second pass.
		        for(int y = 0; y < operators.length; y++)
		        {
		        	String lastName = operators[y][0];
		        	String firstName = operators[y][1];
		        	String idNumber = operators[y][2];
		        	String jobTitle = operators[y][3];
		        	String crewAssignment = operators[y][4];
		        	
		        	if(crewAssignment.equals(crewName) && jobTitle.equals("Crew Chief"))
		        	{
		        		// Each person gets one div whose title shows first name, last name and ID.
		        		// The spans inside it carry the status classes.
		        		col.append("<div title=\"" + firstName + " " + lastName + " (" + idNumber + ")\">");
		        		
		        		// The loop runs one step past the end, and index absences.length stands
		        		// for no absence found. A matching absence appends a not_working span and
		        		// breaks, so the sentinel branch runs only when this ID, shift and date
		        		// have no absence.
		        		for(int z = 0; z <= absences.length; z++)
		        		{
		        			if(z == absences.length)
		        			{
		        				// With no absence, the chiefs rows decide the marker. Reaching w
		        				// == chiefs.length means no row for this ID and date said false,
		        				// so the crew chief is shown with the crew_chief marker, which is
		        				// left out on Backup. A row whose value parses as false shows the
		        				// name without the marker and stops the search.
		        				for(int w = 0; w <= chiefs.length; w++)
				        		{
				        			if(w == chiefs.length)
				        			{
				        				if(!shift.equalsIgnoreCase("Backup"))
					        			{
					        				col.append("<span class=\"crew_chief\"></span>");
					        			}
				        				col.append("<span class=\"working\">" + lastName + "</span>");
				        			}
				        			else
					        		{
					        			String currentIdNumber = chiefs[w][0];
					        			String currentShift = chiefs[w][1];
					        			// Boolean.parseBoolean is true only for "true" in any
					        			// letter case. Null or any other text counts as false, so
					        			// such a row takes the no-marker path.
					        			Boolean chief = Boolean.parseBoolean(chiefs[w][2]);
					        			String currentDate = chiefs[w][3];
					        			
					        			if(currentIdNumber.equals(idNumber) && currentShift.equals(currentShift) && currentDate.equals(date) && (!chief))
					        			{
					        				col.append("<span class=\"working\">" + lastName + "</span>");
					        				break;
					        			}
					        		}
				        		}
		        			}
		        			else
		        			{
		        				String currentIdNumber = absences[z][0];
		        				String currentShift = absences[z][1];
		        				String type = absences[z][2];
		        				String currentDate = absences[z][3];
		        				
		        				// An absence must match the ID, the crew chief's shift for this
		        				// day and the date. An absence stored under another shift leaves
		        				// the person shown as working on this one.
		        				if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
		        				{
		        					// The absence type becomes a CSS class. If the database holds
		        					// "Sick Leave", getAbsences lowercases it to "sick leave" and
		        					// this gives "sick_leave", so the span's class is "not_working
		        					// sick_leave". Only spaces are replaced.
		        					type = type.toLowerCase().replace(" ", "_");
		        					col.append("<span class=\"not_working " + type + "\">" + lastName + "</span>");
		        					break;
		        				}
		        			}
		        		}
		        		
		        		// Only the first comment matching ID, shift and date is shown, after the
		        		// status span. Later comments for the same slot are ignored.
		        		for(int z = 0; z < comments.length; z++)
		        		{
		        			String currentIdNumber = comments[z][0];
		        			String currentShift = comments[z][1];
		        			String comment = comments[z][2];
		        			String currentDate = comments[z][3];
		        			
		        			if((currentIdNumber.equals(idNumber)) && currentShift.equals(shift) && currentDate.equals(date))
		        			{
		        				col.append("<span class=\"comment\">&nbsp(" + comment + ")</span>");
		        				break;
		        			}
		        		}
		        		
		        		col.append("</div>");
		        	}
		        }
	        }
	        
	        // Second pass: ordinary crews, using CREWS, getCrewShiftIndex and CREW_SHIFT_INDICES
	        // in place of the crew chief tables. Because the passes run in order, each cell lists
	        // crew chiefs first, then crew members, then coverage entries.
	        for(int x = 0; x < BOSConstants.CREWS.length; x++)
	        {
	        	String crewName = (String) BOSConstants.CREWS[x][0];
	        	int crewId = ((Integer) BOSConstants.CREWS[x][1]).intValue();
	        	int crewShiftIndex = getCrewShiftIndex(startDate.getTime(), crewId);
	        	String shift = BOSConstants.CREW_SHIFT_INDICES[crewShiftIndex];
	        	StringBuffer col;
	        	
	        	if(shift.equalsIgnoreCase("Owl"))
		        {
	        		col = owlCol;
		        }
	        	else if(shift.equalsIgnoreCase("Day"))
		        {
	        		col = dayCol;
		        }
	        	else if(shift.equalsIgnoreCase("Evening"))
		        {
	        		col = eveningCol;
		        }
	        	else if(shift.equalsIgnoreCase("Backup"))
		        {
	        		col = backupCol;
		        }
	        	else
	        	{
	        		continue;
	        	}
	        	
		        for(int y = 0; y < operators.length; y++)
		        {
		        	String lastName = operators[y][0];
		        	String firstName = operators[y][1];
		        	String idNumber = operators[y][2];
		        	String jobTitle = operators[y][3];
		        	String crewAssignment = operators[y][4];
		        	
		        	// The title test is inverted, so every operator on the crew who is not titled
		        	// "Crew Chief" is placed in this pass.
		        	if(crewAssignment.equals(crewName) && !jobTitle.equals("Crew Chief"))
		        	{
		        		col.append("<div title=\"" + firstName + " " + lastName + " (" + idNumber + ")\">");
		        		
		        		for(int z = 0; z <= absences.length; z++)
		        		{
		        			if(z == absences.length)
		        			{
		        				// For crew members the default carries no marker: the sentinel
		        				// branch appends a plain working span. A chiefs row for this ID
		        				// and date whose value parses as true adds the crew_chief marker,
		        				// except on Backup, and stops the search.
		        				for(int w = 0; w <= chiefs.length; w++)
				        		{
				        			if(w == chiefs.length)
				        			{
				        				col.append("<span class=\"working\">" + lastName + "</span>");
				        			}
				        			else
					        		{
					        			String currentIdNumber = chiefs[w][0];
					        			String currentShift = chiefs[w][1];
					        			Boolean chief = Boolean.parseBoolean(chiefs[w][2]);
					        			String currentDate = chiefs[w][3];
					        			
					        			if(currentIdNumber.equals(idNumber) && currentShift.equals(currentShift) && currentDate.equals(date) && chief)
					        			{
					        				if(!shift.equalsIgnoreCase("Backup"))
						        			{
						        				col.append("<span class=\"crew_chief\"></span>");
						        			}
					        				col.append("<span class=\"working\">" + lastName + "</span>");
					        				break;
					        			}
					        		}
				        		}
		        			}
		        			else
		        			{
		        				String currentIdNumber = absences[z][0];
		        				String currentShift = absences[z][1];
		        				String type = absences[z][2];
		        				String currentDate = absences[z][3];
		        				
		        				// Same absence match as for crew chiefs: ID, this crew's shift for
		        				// the day, and date. The first match wins.
		        				if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
		        				{
		        					type = type.toLowerCase().replace(" ", "_");
		        					col.append("<span class=\"not_working " + type + "\">" + lastName + "</span>");
		        					break;
		        				}
		        			}
		        		}
		        		
		        		for(int z = 0; z < comments.length; z++)
		        		{
		        			String currentIdNumber = comments[z][0];
		        			String currentShift = comments[z][1];
		        			String comment = comments[z][2];
		        			String currentDate = comments[z][3];
		        			
		        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
		        			{
		        				col.append("<span class=\"comment\">&nbsp(" + comment + ")</span>");
		        				break;
		        			}
		        		}
		        		
		        		col.append("</div>");
		        	}
		        }
	        }
	        
	        // Third pass: coverage rows place operators on extra shifts. Every coverage row for
	        // this date and operator adds a div to the cell named by the row's shift value. This
	        // is in addition to any place the operator's own crew already gave them that day.
	        for(int x = 0; x < operators.length; x++)
	        {
	        	String lastName = operators[x][0];
	        	String firstName = operators[x][1];
	        	String idNumber = operators[x][2];
	        	String jobTitle = operators[x][3];
	        	String crewAssignment = operators[x][4];
	        	
        		for(int y = 0; y < coverages.length; y++)
	        	{
        			String currentIdNumber = coverages[y][0];
        			String type = coverages[y][1];
        			String currentDate = coverages[y][2];
        			
        			// Rows for other dates move straight on to the next coverage row. Only rows
        			// carrying this operator's ID go on to pick a cell.
        			if(currentDate.equals(date))
        			{
        				if(currentIdNumber.equals(idNumber))
	        			{
	        				StringBuffer col;
		        			
		        			// The coverage shift value picks the cell case-insensitively. An
		        			// unrecognised value skips only this coverage row, and the operator's
		        			// other rows are still checked.
		        			if(type.equalsIgnoreCase("Owl"))
		        			{
		        				col = owlCol;
		        			}
		        			else if(type.equalsIgnoreCase("Day"))
		        			{
		        				col = dayCol;
		        			}
		        			else if(type.equalsIgnoreCase("Evening"))
		        			{
		        				col = eveningCol;
		        			}
		        			else if(type.equalsIgnoreCase("Backup"))
		        			{
		        				col = backupCol;
		        			}
		        			else
		        			{
		        				continue;
		        			}
		        			
		        			col.append("<div title=\"" + firstName + " " + lastName + " (" + idNumber + ")\">");
		        			
		        			// The absence and comment lookups use the covered shift as the slot,
		        			// compared with exact case. For example, an absence recorded for the
		        			// operator's own Day shift does not mark an Owl coverage.
		        			for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				// Coverage names use the shift_coverage class instead of
			        				// working. The crew_chief marker appears only when a chiefs
			        				// row for this ID and date parses as true, and never on
			        				// Backup.
			        				for(int w = 0; w <= chiefs.length; w++)
					        		{
					        			if(w == chiefs.length)
					        			{
					        				col.append("<span class=\"shift_coverage\">" + lastName + "</span>");
					        			}
					        			else
						        		{
						        			String currentIdNumber1 = chiefs[w][0];
						        			String currentShift = chiefs[w][1];
						        			Boolean chief = Boolean.parseBoolean(chiefs[w][2]);
						        			String currentDate1 = chiefs[w][3];
						        			
						        			if(currentIdNumber1.equals(idNumber) && currentShift.equals(currentShift) && currentDate1.equals(date) && chief)
						        			{
						        				if(!type.equalsIgnoreCase("Backup"))
							        			{
							        				col.append("<span class=\"crew_chief\"></span>");
							        			}
						        				col.append("<span class=\"shift_coverage\">" + lastName + "</span>");
						        				break;
						        			}
						        		}
					        		}
			        			}
			        			else
			        			{
			        				String currentIdNumber1 = absences[z][0];
			        				String currentShift = absences[z][1];
			        				String type1 = absences[z][2];
			        				String currentDate1 = absences[z][3];
			        				
			        				if(currentIdNumber1.equals(idNumber) && currentShift.equals(type) && currentDate1.equals(date))
			        				{
			        					type1 = type1.toLowerCase().replace(" ", "_");
			        					col.append("<span class=\"not_working " + type1 + "\">" + lastName + "</span>");
			        					break;
			        				}
			        			}
			        		}
			        		
			        		for(int z = 0; z < comments.length; z++)
			        		{
			        			String currentIdNumber1 = comments[z][0];
			        			String currentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String currentDate1 = comments[z][3];
			        			
			        			if(currentIdNumber1.equals(idNumber) && currentShift.equals(type) && currentDate1.equals(date))
			        			{
			        				col.append("<span class=\"comment\">&nbsp(" + comment + ")</span>");
			        				break;
			        			}
			        		}
			        		
			        		col.append("</div>");
	        			}
        			}
        			else
        			{
        				continue;
        			}
	        	}
	        }
	        
	        
	        
	        // All four shift cells are closed every day, even on days when the weekend handling
	        // below leaves the evening and backup cells out.
	        headerCol.append("</th>");
	        endCol(owlCol);
	        endCol(dayCol);
	        endCol(eveningCol);
	        endCol(backupCol);
	        
	        headerRow.append(headerCol.toString());
	        owlRow.append(owlCol.toString());
	        dayRow.append(dayCol.toString());
	        
	        // Saturday and Sunday cells are still built, but only the owl and day rows receive
	        // them. A weekend followed by a weekday in the range gets empty evening and backup
	        // cells, while a trailing weekend leaves those rows two cells shorter than the header
	        // row. Weekends are recognised only when the day format yields the names
	        // Saturday and Sunday.
	        Calendar nextWeekday = (Calendar) startDate.clone();
	        // Saturday's next weekday is two days on and Sunday's is one, so nextWeekday is the
	        // following Monday. For example, a Friday to Monday range gives four header cells, and
	        // the evening row gets Friday's cell, empty Saturday and Sunday cells, and Monday's
	        // cell, also four.
	        nextWeekday.add(Calendar.DATE, day.equalsIgnoreCase("Saturday") ? 2 : 1);
	        if((day.equalsIgnoreCase("Saturday") || day.equalsIgnoreCase("Sunday")) && nextWeekday.compareTo(endDate) <= 0)
	        {
	        	eveningRow.append("<td class=\"evening\"></td>");
	        	backupRow.append("<td class=\"backup\"></td>");
	        }
	        if(!(day.equalsIgnoreCase("Saturday")) && !(day.equalsIgnoreCase("Sunday")))
	        {
	        	eveningRow.append(eveningCol.toString());
	        	backupRow.append(backupCol.toString());        	
	        }

	        // Adding to Calendar.DATE rolls over month and year ends, so the loop continues across
	        // them without special handling.
	        startDate.add(Calendar.DATE, 1);
        }
        
        // Rows are closed only after every day is in, then stacked in the fixed order header, owl,
        // day, evening, backup.
        endRow(headerRow);
        endRow(owlRow);
        endRow(dayRow);
        // The legend cell goes at the end of the evening row with rowspan 2, so it also takes the
        // last two columns of the backup row beneath it.
        endRow(eveningRow, "<td class=\"legend\" colspan=\"2\" rowspan=\"2\"><div id=\"legend\"></div></td>");
        endRow(backupRow);
        
        table.append(headerRow.toString());
        table.append(owlRow.toString());
        table.append(dayRow.toString());
        table.append(eveningRow.toString());
        table.append(backupRow.toString());
        
        // The finished string holds only the table element, with no page wrapper, and the caller
        // prints it as the response body.
        endTable(table);
		
		return table.toString();
	}
	
	/**
	 * Generates HTML table displaying the non-shift schedule
	 * @param sDate
	 * @param eDate
	 * @return HTML table showing non-shift schedule
	 * @throws Exception
	 */
	private String getNonShiftScheduleHTML(Date sDate, Date eDate) throws Exception
	{
		// Builds a two-row table of header and days. Chief flags and coverages play no part, and
		// only operators whose crew is exactly "N" are listed.
		String[][] operators = getOperators();
		String[][] absences = getAbsences(sDate, eDate);		
		String[][] comments = getComments(sDate, eDate);
		
		// Escaping matches the shift table, so the absence and comment ID columns still equal the
		// escaped operator IDs.
		escapeColumns(operators, new int[] {0, 1, 2});
		escapeColumns(absences, new int[] {0, 2});
		escapeColumns(comments, new int[] {0, 2});
		
		StringBuffer table = new StringBuffer("<table id=\"schedule_table\" class=\"non_shift\">");
		StringBuffer headerRow = new StringBuffer("<tr><td></td>");
		StringBuffer dayRow = new StringBuffer("<tr><th class=\"left\">Days</th>");

		Calendar startDate = Calendar.getInstance();
        startDate.setTime(sDate);
        
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(eDate);
        
        while(startDate.compareTo(endDate) <= 0)
        {
        	String date = BOSConstants.DATE_FORMAT_NORMAL.format(startDate.getTime());
        	String day = BOSConstants.DATE_FORMAT_DAY_ONLY.format(startDate.getTime());
        	
	        StringBuffer headerCol = new StringBuffer("<th class=\"top\">");
	        StringBuffer dayCol = new StringBuffer("<td class=\"day\">");
	        
	        headerCol.append("<div>" + day + "</div>");
	        headerCol.append("<div>" + date + "</div>");

	        // Weekends still get a header cell and an empty day cell, which keeps the two rows the
	        // same length for any range.
	        if(!(day.equalsIgnoreCase("Saturday")) && !(day.equalsIgnoreCase("Sunday")))
	        {
		        for(int y = 0; y < operators.length; y++)
		        {
		        	String lastName = operators[y][0];
		        	String firstName = operators[y][1];
		        	String idNumber = operators[y][2];
		        	String jobTitle = operators[y][3];
		        	String crewAssignment = operators[y][4];
		        	
		        	// The test is case-sensitive against the crew value that getOperators has
		        	// already trimmed.
		        	if(crewAssignment.equals("N"))
		        	{
		        		dayCol.append("<div title=\"" + firstName + " " + lastName + " (" + idNumber + ")\">");
		        		
		        		// Same sentinel loop as the shift table, but the slot is always the Day
		        		// shift, matched case-insensitively. The first matching absence ends the
		        		// search.
		        		for(int z = 0; z <= absences.length; z++)
		        		{
		        			if(z == absences.length)
		        			{
		        				dayCol.append("<span class=\"working\">" + lastName + "</span>");
		        			}
		        			else
			        		{
			        			String currentIdNumber = absences[z][0];
			        			String currentShift = absences[z][1];
			        			String type = absences[z][2];
			        			String currentDate = absences[z][3];
			        			
			        			if(currentIdNumber.equals(idNumber) && currentShift.equalsIgnoreCase("Day") && currentDate.equals(date))
			        			{
			        				type = type.toLowerCase().replace(" ", "_");
			        				dayCol.append("<span class=\"not_working " + type + "\">" + lastName + "</span>");
			        				break;
			        			}
			        		}
		        		}
		        		
		        		// At most one comment is shown, the first one stored for this ID on the
		        		// Day shift for the date.
		        		for(int z = 0; z < comments.length; z++)
		        		{
		        			String currentIdNumber = comments[z][0];
		        			String currentShift = comments[z][1];
		        			String comment = comments[z][2];
		        			String currentDate = comments[z][3];
		        			
		        			if(currentIdNumber.equals(idNumber) && currentShift.equalsIgnoreCase("Day") && currentDate.equals(date))
		        			{
		        				dayCol.append("<span class=\"comment\">&nbsp(" + comment + ")</span>");
		        				break;
		        			}
		        		}
		        		
		        		dayCol.append("</div>");
		        	}
		        }
	        }
	        
	        headerCol.append("</th>");
	        endCol(dayCol);
	        
	        headerRow.append(headerCol.toString());
	        dayRow.append(dayCol.toString());

	        startDate.add(Calendar.DATE, 1);
        }
        
        endRow(headerRow);
        endRow(dayRow);
        
        table.append(headerRow.toString());
        table.append(dayRow.toString());
        
        endTable(table);
		
		return table.toString();
	}
	
	/**
	 * Generates the shift schedule in XML format
	 * @param sDate
	 * @param eDate
	 * @return XML shift schedule
	 * @throws Exception
	 */
	private String getShiftScheduleXML(Date sDate, Date eDate) throws Exception
	{
		// Loads the same five arrays as the HTML shift table. It writes one day element per date
		// holding four shift elements, each listing operator elements with name, ID, title,
		// working status, an optional comment and an is_chief flag.
		String[][] operators = getOperators();
		String[][] absences = getAbsences(sDate, eDate);		
		String[][] comments = getComments(sDate, eDate);
		String[][] chiefs = getChiefs(sDate, eDate);
		String[][] coverages = getCoverages(sDate, eDate);
		
		// Only the name columns and comment text pass through escapeHtml. The ID columns of all
		// arrays stay as loaded, so the ID comparisons compare like with like.
		escapeColumns(operators, new int[] {0, 1});
		escapeColumns(comments, new int[] {2});
		
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<schedule>");

		Calendar startDate = Calendar.getInstance();
        startDate.setTime(sDate);
        
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(eDate);
        
        while(startDate.compareTo(endDate) <= 0)
        {
        	String date = BOSConstants.DATE_FORMAT_NORMAL.format(startDate.getTime());
        	String day = BOSConstants.DATE_FORMAT_DAY_ONLY.format(startDate.getTime());
        	
        	// The day and date attributes use the DATE_FORMAT_DAY_ONLY and DATE_FORMAT_NORMAL
        	// strings, the same values shown in the HTML header cells.
        	xml.append("<day day=\"" + day + "\" date=\"" + date + "\">");
        	
	        // Four buffers collect operators per shift across all three passes. They are wrapped
	        // in shift elements only at the end of the day.
	        StringBuffer owl = new StringBuffer();
	        StringBuffer dayShift = new StringBuffer();
	        StringBuffer evening = new StringBuffer();
	        StringBuffer backup = new StringBuffer();
	        
	        // Crew chief pass. The four shift branches repeat the same steps into different
	        // buffers, and any other shift value adds nothing for this crew chief entry.
	        for(int x = 0; x < BOSConstants.CREWCHIEFS.length; x++)
	        {
	        	String crewName = (String) BOSConstants.CREWCHIEFS[x][0];
	        	int crewId = ((Integer) BOSConstants.CREWCHIEFS[x][1]).intValue();
	        	int crewShiftIndex = getCrewChiefShiftIndex(startDate.getTime(), crewId);
	        	String shift = BOSConstants.CREW_CHIEF_SHIFT_INDICES[crewShiftIndex];
	        	
	        	if(shift.equalsIgnoreCase("Owl"))
		        {
		        	for(int y = 0; y < operators.length; y++)
			        {
			        	String lastName = operators[y][0];
			        	String firstName = operators[y][1];
			        	String idNumber = operators[y][2];
			        	String jobTitle = operators[y][3];
			        	String crewAssignment = operators[y][4];
			        	// working is cleared only when an absence matches. It then sets the
			        	// default is_chief value when no chiefs row exists.
			        	Boolean working = true;
			        	
			        	if(crewAssignment.equals(crewName) && jobTitle.equals("Crew Chief"))
			        	{
			        		owl.append("<operator>");
			        		
			        		owl.append("<last_name>" + lastName + "</last_name>");
			        		owl.append("<first_name>" + firstName + "</first_name>");
			        		owl.append("<id_number>" + idNumber + "</id_number>");
			        		owl.append("<job_title>" + jobTitle + "</job_title>");
			        		
			        		// Same sentinel loop as the HTML builder. Index absences.length means
			        		// no absence for this ID, shift and date, so working_status reads
			        		// working; otherwise it carries the absence type, which getAbsences
			        		// has lowercased.
			        		for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				owl.append("<working_status>working</working_status>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = absences[z][0];
				        			String currentShift = absences[z][1];
				        			String type = absences[z][2];
				        			String currentDate = absences[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
				        			{
				        				owl.append("<working_status>" + type + "</working_status>");
				        				working = false;
				        				break;
				        			}
				        		}
			        		}
			        		
			        		for(int z = 0; z < comments.length; z++)
			        		{
			        			String currentIdNumber = comments[z][0];
			        			String currentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String currentDate = comments[z][3];
			        			
			        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
			        			{
			        				owl.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			        		// A chiefs row for this ID and date is copied as is, whether or not
			        		// the crew chief is absent. With no row the value is true when working
			        		// and false when absent. For example, an absent crew chief with no
			        		// chiefs row gets the absence type as status and is_chief false.
			        		for(int z = 0; z <= chiefs.length; z++)
			        		{
			        			if(z == chiefs.length)
			        			{
			        				if(!working)
			        				{
			        					owl.append("<is_chief>false</is_chief>");
			        				}
			        				else
			        				{
			        					owl.append("<is_chief>true</is_chief>");
			        				}
			        			}
			        			else
				        		{
				        			String currentIdNumber = chiefs[z][0];
				        			String currentShift = chiefs[z][1];
				        			String chief = chiefs[z][2];
				        			String currentDate = chiefs[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(currentShift) && currentDate.equals(date))
				        			{
				        				// The raw chief column is written, so the element holds
				        				// exactly the string the database returned.
				        				owl.append("<is_chief>" + chief + "</is_chief>");
				        				break;
				        			}
				        		}
			        		}
			        		
			        		owl.append("</operator>");
			        	}
			        }
		        }
	        	else if(shift.equalsIgnoreCase("Day"))
		        {
	        		for(int y = 0; y < operators.length; y++)
			        {
			        	String lastName = operators[y][0];
			        	String firstName = operators[y][1];
			        	String idNumber = operators[y][2];
			        	String jobTitle = operators[y][3];
			        	String crewAssignment = operators[y][4];
			        	Boolean working = true;
			        	
			        	if(crewAssignment.equals(crewName) && jobTitle.equals("Crew Chief"))
			        	{
			        		dayShift.append("<operator>");
			        		
			        		dayShift.append("<last_name>" + lastName + "</last_name>");
			        		dayShift.append("<first_name>" + firstName + "</first_name>");
			        		dayShift.append("<id_number>" + idNumber + "</id_number>");
			        		dayShift.append("<job_title>" + jobTitle + "</job_title>");
			        		
			        		for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				dayShift.append("<working_status>working</working_status>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = absences[z][0];
				        			String currentShift = absences[z][1];
				        			String type = absences[z][2];
				        			String currentDate = absences[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
				        			{
				        				dayShift.append("<working_status>" + type + "</working_status>");
				        				working = false;
				        				break;
				        			}
				        		}
			        		}
			        		
			        		for(int z = 0; z < comments.length; z++)
			        		{
			        			String currentIdNumber = comments[z][0];
			        			String currentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String currentDate = comments[z][3];
			        			
			        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
			        			{
			        				dayShift.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			        		// Same is_chief rule as the Owl branch: a chiefs row for this ID and
			        		// date wins; otherwise true unless an absence matched.
			        		for(int z = 0; z <= chiefs.length; z++)
			        		{
			        			if(z == chiefs.length)
			        			{
			        				if(!working)
			        				{
			        					dayShift.append("<is_chief>false</is_chief>");
			        				}
			        				else
			        				{
			        					dayShift.append("<is_chief>true</is_chief>");
			        				}
			        			}
			        			else
				        		{
				        			String currentIdNumber = chiefs[z][0];
				        			String currentShift = chiefs[z][1];
				        			String chief = chiefs[z][2];
				        			String currentDate = chiefs[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(currentShift) && currentDate.equals(date))
				        			{
				        				dayShift.append("<is_chief>" + chief + "</is_chief>");
				        				break;
				        			}
				        		}
			        		}

			        		dayShift.append("</operator>");
			        	}
			        }
		        }
	        	else if(shift.equalsIgnoreCase("Evening"))
		        {
	        		for(int y = 0; y < operators.length; y++)
			        {
			        	String lastName = operators[y][0];
			        	String firstName = operators[y][1];
			        	String idNumber = operators[y][2];
			        	String jobTitle = operators[y][3];
			        	String crewAssignment = operators[y][4];
			        	Boolean working = true;
			        	
			        	if(crewAssignment.equals(crewName) && jobTitle.equals("Crew Chief"))
			        	{
			        		evening.append("<operator>");
			        		
			        		evening.append("<last_name>" + lastName + "</last_name>");
			        		evening.append("<first_name>" + firstName + "</first_name>");
			        		evening.append("<id_number>" + idNumber + "</id_number>");
			        		evening.append("<job_title>" + jobTitle + "</job_title>");
			        		
			        		for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				evening.append("<working_status>working</working_status>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = absences[z][0];
				        			String currentShift = absences[z][1];
				        			String type = absences[z][2];
				        			String currentDate = absences[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
				        			{
				        				evening.append("<working_status>" + type + "</working_status>");
				        				working = false;
				        				break;
				        			}
				        		}
			        		}
			        		
			        		for(int z = 0; z < comments.length; z++)
			        		{
			        			String currentIdNumber = comments[z][0];
			        			String currentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String currentDate = comments[z][3];
			        			
			        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
			        			{
			        				evening.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			        		// Same is_chief rule again: the first chiefs row for this ID and date,
			        		// else true when working and false when absent.
			        		for(int z = 0; z <= chiefs.length; z++)
			        		{
			        			if(z == chiefs.length)
			        			{
			        				if(!working)
			        				{
			        					evening.append("<is_chief>false</is_chief>");
			        				}
			        				else
			        				{
			        					evening.append("<is_chief>true</is_chief>");
			        				}
			        			}
			        			else
				        		{
				        			String currentIdNumber = chiefs[z][0];
				        			String currentShift = chiefs[z][1];
				        			String chief = chiefs[z][2];
				        			String currentDate = chiefs[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(currentShift) && currentDate.equals(date))
				        			{
				        				evening.append("<is_chief>" + chief + "</is_chief>");
				        				break;
				        			}
				        		}
			        		}

			        		evening.append("</operator>");
			        	}
			        }
		        }
	        	else if(shift.equalsIgnoreCase("Backup"))
		        {
	        		for(int y = 0; y < operators.length; y++)
			        {
			        	String lastName = operators[y][0];
			        	String firstName = operators[y][1];
			        	String idNumber = operators[y][2];
			        	String jobTitle = operators[y][3];
			        	String crewAssignment = operators[y][4];
			        	
			        	// On Backup the crew chief still gets an absence type or "working" as
			        	// status, but no working flag is kept.
			        	if(crewAssignment.equals(crewName) && jobTitle.equals("Crew Chief"))
			        	{
			        		backup.append("<operator>");
			        		
			        		backup.append("<last_name>" + lastName + "</last_name>");
			        		backup.append("<first_name>" + firstName + "</first_name>");
			        		backup.append("<id_number>" + idNumber + "</id_number>");
			        		backup.append("<job_title>" + jobTitle + "</job_title>");
			        		
			        		for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				backup.append("<working_status>working</working_status>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = absences[z][0];
				        			String currentShift = absences[z][1];
				        			String type = absences[z][2];
				        			String currentDate = absences[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
				        			{
				        				backup.append("<working_status>" + type + "</working_status>");
				        				break;
				        			}
				        		}
			        		}
			        		
			        		for(int z = 0; z < comments.length; z++)
			        		{
			        			String currentIdNumber = comments[z][0];
			        			String currentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String currentDate = comments[z][3];
			        			
			        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
			        			{
			        				backup.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			        		// A crew chief on Backup always gets is_chief false, whatever the
			        		// chiefs rows say.
			        		backup.append("<is_chief>false</is_chief>");
			        		
			        		backup.append("</operator>");
			        	}
			        }
		        }
	        }
	        
	        // Crew member pass, laid out like the crew chief pass but using the CREWS offsets and
	        // taking only operators not titled "Crew Chief".
	        for(int x = 0; x < BOSConstants.CREWS.length; x++)
	        {
	        	String crewName = (String) BOSConstants.CREWS[x][0];
	        	int crewId = ((Integer) BOSConstants.CREWS[x][1]).intValue();
	        	int crewShiftIndex = getCrewShiftIndex(startDate.getTime(), crewId);
	        	String shift = BOSConstants.CREW_SHIFT_INDICES[crewShiftIndex];
	        	
	        	if(shift.equalsIgnoreCase("Owl"))
		        {
		        	for(int y = 0; y < operators.length; y++)
			        {
			        	String lastName = operators[y][0];
			        	String firstName = operators[y][1];
			        	String idNumber = operators[y][2];
			        	String jobTitle = operators[y][3];
			        	String crewAssignment = operators[y][4];
			        	Boolean working = true;
			        	
			        	if(crewAssignment.equals(crewName) && !jobTitle.equals("Crew Chief"))
			        	{			
			        		owl.append("<operator>");
			        		
			        		owl.append("<last_name>" + lastName + "</last_name>");
			        		owl.append("<first_name>" + firstName + "</first_name>");
			        		owl.append("<id_number>" + idNumber + "</id_number>");
			        		owl.append("<job_title>" + jobTitle + "</job_title>");
			        		
			        		for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				owl.append("<working_status>working</working_status>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = absences[z][0];
				        			String currentShift = absences[z][1];
				        			String type = absences[z][2];
				        			String currentDate = absences[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
				        			{
				        				owl.append("<working_status>" + type + "</working_status>");
				        				working = false;
				        				break;
				        			}
				        		}
			        		}
			        		
			        		for(int z = 0; z < comments.length; z++)
			        		{
			        			String currentIdNumber = comments[z][0];
			        			String currentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String currentDate = comments[z][3];
			        			
			        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
			        			{
			        				owl.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			        		// For crew members the default is false. A chiefs row for this ID and
			        		// date is used only while working is true, so an absent crew member
			        		// always gets is_chief false.
			        		for(int z = 0; z <= chiefs.length; z++)
			        		{
			        			if(z == chiefs.length)
			        			{
			        				owl.append("<is_chief>false</is_chief>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = chiefs[z][0];
				        			String currentShift = chiefs[z][1];
				        			String chief = chiefs[z][2];
				        			String currentDate = chiefs[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(currentShift) && currentDate.equals(date) && working)
				        			{
				        				owl.append("<is_chief>" + chief + "</is_chief>");
				        				break;
				        			}
				        		}
			        		}
			        		
			        		owl.append("</operator>");
			        	}
			        }
		        }
	        	else if(shift.equals("Day"))
		        {
	        		for(int y = 0; y < operators.length; y++)
			        {
			        	String lastName = operators[y][0];
			        	String firstName = operators[y][1];
			        	String idNumber = operators[y][2];
			        	String jobTitle = operators[y][3];
			        	String crewAssignment = operators[y][4];
			        	Boolean working = true;
			        	
			        	if(crewAssignment.equals(crewName) && !jobTitle.equals("Crew Chief"))
			        	{			
			        		dayShift.append("<operator>");
			        		
			        		dayShift.append("<last_name>" + lastName + "</last_name>");
			        		dayShift.append("<first_name>" + firstName + "</first_name>");
			        		dayShift.append("<id_number>" + idNumber + "</id_number>");
			        		dayShift.append("<job_title>" + jobTitle + "</job_title>");
			        		
			        		for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				dayShift.append("<working_status>working</working_status>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = absences[z][0];
				        			String currentShift = absences[z][1];
				        			String type = absences[z][2];
				        			String currentDate = absences[z][3];
				        			
				        			// The absence must be for this crew's shift on this date. When
				        			// one matches, its type replaces the working status and the
				        			// chief lookup is suppressed.
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
				        			{
				        				dayShift.append("<working_status>" + type + "</working_status>");
				        				working = false;
				        				break;
				        			}
				        		}
			        		}
			        		
			        		for(int z = 0; z < comments.length; z++)
			        		{
			        			String currentIdNumber = comments[z][0];
			        			String currentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String currentDate = comments[z][3];
			        			
			        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
			        			{
			        				dayShift.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			        		for(int z = 0; z <= chiefs.length; z++)
			        		{
			        			if(z == chiefs.length)
			        			{
			        				dayShift.append("<is_chief>false</is_chief>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = chiefs[z][0];
				        			String currentShift = chiefs[z][1];
				        			String chief = chiefs[z][2];
				        			String currentDate = chiefs[z][3];
				        			
				        			// As on Owl, a chiefs row is taken only while the crew member
				        			// is not absent, and its text is written as is.
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(currentShift) && currentDate.equals(date) && working)
				        			{
				        				dayShift.append("<is_chief>" + chief + "</is_chief>");
				        				break;
				        			}
				        		}
			        		}
			        		
			        		dayShift.append("</operator>");
			        	}
			        }
		        }
	        	else if(shift.equalsIgnoreCase("Evening"))
		        {
	        		for(int y = 0; y < operators.length; y++)
			        {
			        	String lastName = operators[y][0];
			        	String firstName = operators[y][1];
			        	String idNumber = operators[y][2];
			        	String jobTitle = operators[y][3];
			        	String crewAssignment = operators[y][4];
			        	Boolean working = true;
			        	
			        	if(crewAssignment.equals(crewName) && !jobTitle.equals("Crew Chief"))
			        	{			
			        		evening.append("<operator>");
			        		
			        		evening.append("<last_name>" + lastName + "</last_name>");
			        		evening.append("<first_name>" + firstName + "</first_name>");
			        		evening.append("<id_number>" + idNumber + "</id_number>");
			        		evening.append("<job_title>" + jobTitle + "</job_title>");
			        		
			        		for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				evening.append("<working_status>working</working_status>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = absences[z][0];
				        			String currentShift = absences[z][1];
				        			String type = absences[z][2];
				        			String currentDate = absences[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
				        			{
				        				evening.append("<working_status>" + type + "</working_status>");
				        				working = false;
				        				break;
				        			}
				        		}
			        		}
			        		
			        		for(int z = 0; z < comments.length; z++)
			        		{
			        			String currentIdNumber = comments[z][0];
			        			String currentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String currentDate = comments[z][3];
			        			
			        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
			        			{
			        				evening.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			        		for(int z = 0; z <= chiefs.length; z++)
			        		{
			        			if(z == chiefs.length)
			        			{
			        				evening.append("<is_chief>false</is_chief>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = chiefs[z][0];
				        			String currentShift = chiefs[z][1];
				        			String chief = chiefs[z][2];
				        			String currentDate = chiefs[z][3];
				        			
				        			// Same rule on Evening: the first chiefs row for this ID and
				        			// date, used only when no absence matched, else false.
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(currentShift) && currentDate.equals(date) && working)
				        			{
				        				evening.append("<is_chief>" + chief + "</is_chief>");
				        				break;
				        			}
				        		}
			        		}
			        		
			        		evening.append("</operator>");
			        	}
			        }
		        }
	        	else if(shift.equalsIgnoreCase("Backup"))
		        {
		        	for(int y = 0; y < operators.length; y++)
			        {
			        	String lastName = operators[y][0];
			        	String firstName = operators[y][1];
			        	String idNumber = operators[y][2];
			        	String jobTitle = operators[y][3];
			        	String crewAssignment = operators[y][4];
			        	
			        	if(crewAssignment.equals(crewName) && !jobTitle.equals("Crew Chief"))
			        	{			
			        		backup.append("<operator>");
			        		
			        		backup.append("<last_name>" + lastName + "</last_name>");
			        		backup.append("<first_name>" + firstName + "</first_name>");
			        		backup.append("<id_number>" + idNumber + "</id_number>");
			        		backup.append("<job_title>" + jobTitle + "</job_title>");
			        		
			        		for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				backup.append("<working_status>working</working_status>");
			        			}
			        			else
				        		{
				        			String currentIdNumber = absences[z][0];
				        			String currentShift = absences[z][1];
				        			String type = absences[z][2];
				        			String currentDate = absences[z][3];
				        			
				        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
				        			{
				        				backup.append("<working_status>" + type + "</working_status>");
				        				break;
				        			}
				        		}
			        		}
			        		
			        		for(int z = 0; z < comments.length; z++)
			        		{
			        			String currentIdNumber = comments[z][0];
			        			String currentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String currentDate = comments[z][3];
			        			
			        			if(currentIdNumber.equals(idNumber) && currentShift.equals(shift) && currentDate.equals(date))
			        			{
			        				backup.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			        		// Crew members on Backup always get is_chief false, with no chiefs
			        		// lookup.
			        		backup.append("<is_chief>false</is_chief>");
			        		
			        		backup.append("</operator>");
			        	}
			        }
		        }
	        }
	        
	        // Coverage pass. For each operator, the first coverage row for this date and ID whose
	        // shift is Owl, Day, Evening or Backup adds one operator element to that shift. The
	        // break at the end of each branch ends the search, so later coverage rows for the same
	        // operator and date are not used.
	        for(int x = 0; x < operators.length; x++)
	        {
	        	String lastName = operators[x][0];
	        	String firstName = operators[x][1];
	        	String idNumber = operators[x][2];
	        	String jobTitle = operators[x][3];
	        	String crewAssignment = operators[x][4];
	        	
        		for(int y = 0; y < coverages.length; y++)
	        	{
        			String currentIdNumber = coverages[y][0];
        			String type = coverages[y][1];
        			String currentDate = coverages[y][2];
        			// working and chief are reset for every coverage row, so one row's result
        			// never carries into the next.
        			Boolean working = true;
        			Boolean chief = false;
        			
        			// Only operators with a non-empty crew are placed by coverage rows. The crew
        			// was trimmed in getOperators, so a crew of spaces counts as empty.
        			if(currentDate.equals(date) && (currentIdNumber.equals(idNumber)) && (crewAssignment.length() > 0))
	        		{
        				if(type.equalsIgnoreCase("Owl"))
			        	{
			        		owl.append("<operator>");
			        		
			        		owl.append("<last_name>" + lastName + "</last_name>");
			            	owl.append("<first_name>" + firstName + "</first_name>");
			            	owl.append("<id_number>" + idNumber + "</id_number>");
			            	owl.append("<job_title>" + jobTitle + "</job_title>");
			            	
			            	// Here the default status is "shift coverage". The absence and comment
			            	// lookups use the covered shift name with exact case.
			            	for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				owl.append("<working_status>shift coverage</working_status>");
			        			}
			        			else
				        		{
				        			String absenceIdNumber = absences[z][0];
				        			String absenceShift = absences[z][1];
				        			String absenceType = absences[z][2];
				        			String absenceDate = absences[z][3];
				        			
				        			if(absenceIdNumber.equals(currentIdNumber) && absenceShift.equals("Owl") && absenceDate.equals(date))
				        			{
				        				owl.append("<working_status>" + absenceType + "</working_status>");
				        				working = false;
				        				break;
				        			}
				        		}
			        		}
			            	
			            	for(int z = 0; z < comments.length; z++)
			        		{
			        			String commentIdNumber = comments[z][0];
			        			String commentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String commentDate = comments[z][3];
			        			
			        			if(commentIdNumber.equals(currentIdNumber) && commentShift.equals("Owl") && commentDate.equals(date))
			        			{	        				
			        				owl.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			            	
			            	// The flag starts true for operators titled "Crew Chief" and false for
			            	// everyone else.
			            	if((currentIdNumber.equals(idNumber)) && (jobTitle.equals("Crew Chief")))
			            	{
			            		chief = true;
			            	}
			            	
			            	// This loop has no sentinel branch, so running off the end keeps the
			            	// value set above. A chiefs row for this ID and date replaces it only
			            	// while no absence matched, and any text other than "true" in any case
			            	// makes it false.
			            	for(int z = 0; z <= chiefs.length; z++)
			        		{
			        			if(z != chiefs.length)
				        		{
				        			String chiefIdNumber = chiefs[z][0];
				        			String chiefShift = chiefs[z][1];
				        			String chiefValue = chiefs[z][2];
				        			String chiefDate = chiefs[z][3];
				        			
				        			if(chiefIdNumber.equals(currentIdNumber) && chiefShift.equals(chiefShift) && chiefDate.equals(date) && working)
					            	{
					            		chief = Boolean.parseBoolean(chiefValue);
					            		break;
					            	}
				        		}
			        		}
			            	
			            	// Boolean.toString writes exactly true or false, unlike the crew chief
			            	// pass, which copies the stored text.
			            	owl.append("<is_chief>" + chief.toString() + "</is_chief>");
			            	
			            	owl.append("</operator>");
			            	
			            	break;
			        	}
			        	else if(type.equalsIgnoreCase("Day"))
			        	{
			        		dayShift.append("<operator>");
			        		
			        		dayShift.append("<last_name>" + lastName + "</last_name>");
			            	dayShift.append("<first_name>" + firstName + "</first_name>");
			            	dayShift.append("<id_number>" + idNumber + "</id_number>");
			            	dayShift.append("<job_title>" + jobTitle + "</job_title>");
			            	
			            	for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				dayShift.append("<working_status>shift coverage</working_status>");
			        			}
			        			else
				        		{
				        			String absenceIdNumber = absences[z][0];
				        			String absenceShift = absences[z][1];
				        			String absenceType = absences[z][2];
				        			String absenceDate = absences[z][3];
				        			
				        			if(absenceIdNumber.equals(currentIdNumber) && absenceShift.equals("Day") && absenceDate.equals(date))
				        			{
				        				dayShift.append("<working_status>" + absenceType + "</working_status>");
				        				working = false;
				        				break;
				        			}
				        		}
			        		}
			            	
			            	for(int z = 0; z < comments.length; z++)
			        		{
			        			String commentIdNumber = comments[z][0];
			        			String commentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String commentDate = comments[z][3];
			        			
			        			if(commentIdNumber.equals(currentIdNumber) && commentShift.equals("Day") && commentDate.equals(date))
			        			{	        				
			        				dayShift.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			            	if((currentIdNumber.equals(idNumber)) && (jobTitle.equals("Crew Chief")))
			            	{
			            		chief = true;
			            	}
			            	
			            	for(int z = 0; z <= chiefs.length; z++)
			        		{
			        			if(z != chiefs.length)
				        		{
				        			String chiefIdNumber = chiefs[z][0];
				        			String chiefShift = chiefs[z][1];
				        			String chiefValue = chiefs[z][2];
				        			String chiefDate = chiefs[z][3];
				        			
				        			if(chiefIdNumber.equals(currentIdNumber) && chiefShift.equals(chiefShift) && chiefDate.equals(date) && working)
					            	{
					            		chief = Boolean.parseBoolean(chiefValue);
					            		break;
					            	}
				        		}
			        		}
			            	
			            	// Same outcome as the Owl branch: title-based default, replaced by the
			            	// first chiefs row for this ID and date while not absent.
			            	dayShift.append("<is_chief>" + chief.toString() + "</is_chief>");
			            	
			            	dayShift.append("</operator>");
			            	
			            	break;
			        	}
			        	else if(type.equalsIgnoreCase("Evening"))
			        	{
			        		evening.append("<operator>");
			        		
			        		evening.append("<last_name>" + lastName + "</last_name>");
			            	evening.append("<first_name>" + firstName + "</first_name>");
			            	evening.append("<id_number>" + idNumber + "</id_number>");
			            	evening.append("<job_title>" + jobTitle + "</job_title>");
			            	
			            	for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				evening.append("<working_status>shift coverage</working_status>");
			        			}
			        			else
				        		{
				        			String absenceIdNumber = absences[z][0];
				        			String absenceShift = absences[z][1];
				        			String absenceType = absences[z][2];
				        			String absenceDate = absences[z][3];
				        			
				        			if(absenceIdNumber.equals(currentIdNumber) && absenceShift.equals("Evening") && absenceDate.equals(date))
				        			{
				        				evening.append("<working_status>" + absenceType + "</working_status>");
				        				working = false;
				        				break;
				        			}
				        		}
			        		}
			            	
			            	for(int z = 0; z < comments.length; z++)
			        		{
			        			String commentIdNumber = comments[z][0];
			        			String commentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String commentDate = comments[z][3];
			        			
			        			if(commentIdNumber.equals(currentIdNumber) && commentShift.equals("Evening") && commentDate.equals(date))
			        			{	        				
			        				evening.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			            	if((currentIdNumber.equals(idNumber)) && (jobTitle.equals("Crew Chief")))
			            	{
			            		chief = true;
			            	}
			            	
			            	for(int z = 0; z <= chiefs.length; z++)
			        		{
			        			if(z != chiefs.length)
				        		{
				        			String chiefIdNumber = chiefs[z][0];
				        			String chiefShift = chiefs[z][1];
				        			String chiefValue = chiefs[z][2];
				        			String chiefDate = chiefs[z][3];
				        			
				        			if(chiefIdNumber.equals(currentIdNumber) && chiefShift.equals(chiefShift) && chiefDate.equals(date) && working)
					            	{
					            		chief = Boolean.parseBoolean(chiefValue);
					            		break;
					            	}
				        		}
			        		}
			            	
			            	// Evening coverage follows the same chief rule as the other non-Backup
			            	// branches.
			            	evening.append("<is_chief>" + chief.toString() + "</is_chief>");
			            	
			            	evening.append("</operator>");
			            	
			            	break;
			        	}
			        	else if(type.equalsIgnoreCase("Backup"))
			        	{
			        		backup.append("<operator>");
			        		
			        		backup.append("<last_name>" + lastName + "</last_name>");
			            	backup.append("<first_name>" + firstName + "</first_name>");
			            	backup.append("<id_number>" + idNumber + "</id_number>");
			            	backup.append("<job_title>" + jobTitle + "</job_title>");
			            	
			            	for(int z = 0; z <= absences.length; z++)
			        		{
			        			if(z == absences.length)
			        			{
			        				backup.append("<working_status>shift coverage</working_status>");
			        			}
			        			else
				        		{
				        			String absenceIdNumber = absences[z][0];
				        			String absenceShift = absences[z][1];
				        			String absenceType = absences[z][2];
				        			String absenceDate = absences[z][3];
				        			
				        			if(absenceIdNumber.equals(currentIdNumber) && absenceShift.equals("Backup") && absenceDate.equals(date))
				        			{
				        				backup.append("<working_status>" + absenceType + "</working_status>");
				        				break;
				        			}
				        		}
			        		}
			            	
			            	for(int z = 0; z < comments.length; z++)
			        		{
			        			String commentIdNumber = comments[z][0];
			        			String commentShift = comments[z][1];
			        			String comment = comments[z][2];
			        			String commentDate = comments[z][3];
			        			
			        			if(commentIdNumber.equals(currentIdNumber) && commentShift.equals("Backup") && commentDate.equals(date))
			        			{	        				
			        				backup.append("<comment>" + comment + "</comment>");
			        				break;
			        			}
			        		}
			        		
			            	// Coverage on Backup always reports is_chief false.
			            	backup.append("<is_chief>false</is_chief>");
			            	
			            	backup.append("</operator>");
			            	
			            	break;
			        	}
	        		}
	        	}
	        }
	        
	        // Shift elements are emitted in the fixed order Owl, Day, Evening, Backup, and each
	        // appears even when its buffer is empty.
	        xml.append("<shift><type>Owl</type>" + owl.toString() + "</shift>");
	        xml.append("<shift><type>Day</type>" + dayShift.toString() + "</shift>");
	        xml.append("<shift><type>Evening</type>" + evening.toString() + "</shift>");
	        xml.append("<shift><type>Backup</type>" + backup.toString() + "</shift>");
	        
	        xml.append("</day>");

	        startDate.add(Calendar.DATE, 1);
        }
        
        xml.append("</schedule>");
		
		return xml.toString();
	}
	
	/**
	 * Generates the non-shift schedule in XML format
	 * @param sDate
	 * @param eDate
	 * @return XML non-shift schedule
	 * @throws Exception
	 */
	private String getNonShiftScheduleXML(Date sDate, Date eDate) throws Exception
	{
		// Mirrors the non-shift HTML table. Each weekday gets one Day shift element listing crew
		// "N" operators with status and comment, while Saturday and Sunday produce a day element
		// with no shift inside.
		String[][] operators = getOperators();
		String[][] absences = getAbsences(sDate, eDate);		
		String[][] comments = getComments(sDate, eDate);
		
		// Only the names and comment text are escaped, the same columns as the XML shift schedule.
		escapeColumns(operators, new int[] {0, 1});
		escapeColumns(comments, new int[] {2});
		
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<schedule>");
		
		Calendar startDate = Calendar.getInstance();
        startDate.setTime(sDate);
        
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(eDate);
        
        while(startDate.compareTo(endDate) <= 0)
        {
        	String date = BOSConstants.DATE_FORMAT_NORMAL.format(startDate.getTime());
        	String day = BOSConstants.DATE_FORMAT_DAY_ONLY.format(startDate.getTime());
        	
        	xml.append("<day day=\"" + day + "\" date=\"" + date + "\">");

	        if(!(day.equalsIgnoreCase("Saturday")) && !(day.equalsIgnoreCase("Sunday")))
	        {
	        	StringBuffer dayShift = new StringBuffer();
	        	
	        	for(int y = 0; y < operators.length; y++)
		        {
		        	String lastName = operators[y][0];
		        	String firstName = operators[y][1];
		        	String idNumber = operators[y][2];
		        	String jobTitle = operators[y][3];
		        	String crewAssignment = operators[y][4];
		        	
		        	if(crewAssignment.equals("N"))
		        	{
		        		dayShift.append("<operator>");
		        		
		        		dayShift.append("<last_name>" + lastName + "</last_name>");
		        		dayShift.append("<first_name>" + firstName + "</first_name>");
		        		dayShift.append("<id_number>" + idNumber + "</id_number>");
		        		dayShift.append("<job_title>" + jobTitle + "</job_title>");
		        		
		        		for(int z = 0; z <= absences.length; z++)
		        		{
		        			if(z == absences.length)
		        			{
		        				dayShift.append("<working_status>working</working_status>");
		        			}
		        			else
			        		{
			        			String currentIdNumber = absences[z][0];
			        			String currentShift = absences[z][1];
			        			String type = absences[z][2];
			        			String currentDate = absences[z][3];
			        			
			        			// The Day slot is compared with exact case here, unlike the
			        			// non-shift HTML table.
			        			if(currentIdNumber.equals(idNumber) && currentShift.equals("Day") && currentDate.equals(date))
			        			{
			        				dayShift.append("<working_status>" + type + "</working_status>");
			        				break;
			        			}
			        		}
		        		}
		        		
		        		for(int z = 0; z < comments.length; z++)
		        		{
		        			String currentIdNumber = comments[z][0];
		        			String currentShift = comments[z][1];
		        			String comment = comments[z][2];
		        			String currentDate = comments[z][3];
		        			
		        			if(currentIdNumber.equals(idNumber) && currentShift.equals("Day") && currentDate.equals(date))
		        			{
		        				dayShift.append("<comment>" + comment + "</comment>");
		        				break;
		        			}
		        		}
		        		
		        		dayShift.append("</operator>");
		        	}
		        }
		        
		        // The shift element is written only on weekdays, so it always follows the operator
		        // buffer built just above.
		        xml.append("<shift><type>Day</type>" + dayShift.toString() + "</shift>");
	        }
        
	        xml.append("</day>");
	        
	        startDate.add(Calendar.DATE, 1);
        }
        
        xml.append("</schedule>");
		
		return xml.toString();
	}
	
	/**
	 * Given a date and crew ID, this method will return the index of the crew's
	 * current shift for the date specified.
	 * @param date
	 * @param crewId
	 * @return Index of crew's shift
	 */
	private static int getCrewShiftIndex(Date date, int crewId)
	{
		// Setting the hour to 12 keeps the difference from the reference, which carries no time of
		// day, half a day away from a whole-day boundary. The integer division then drops the half
		// day, and an hour gained or lost to a clock change cannot shift the count.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		
		// Whole days elapsed since the rotation reference date
		double difference = 0;
		try 
		{
			// The subtraction is done in long milliseconds and each division is integer division,
			// so the day count is truncated before it becomes a double. For example, noon 40 days
			// after the reference is 40 days and 12 hours, which divides down to 40. If the
			// reference failed to parse, difference stays 0 and the index equals the offset.
			difference = (cal.getTimeInMillis() - BOSConstants.DATE_FORMAT_NORMAL.parse("01/03/2011").getTime()) / 1000L / 60L / 60L / 24L;
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		// The day count wraps modulo 35 and the crew's offset shifts it, then one subtraction
		// brings the sum back under 35. For example, day 40 gives 40 % 35 = 5, and with crewId 32
		// the sum 37 becomes 2. One subtraction suffices for offsets 0 to 34; dates before the
		// reference give a negative difference, and % keeps that sign.
		int index = (int) (Math.round(difference % 35.0) + crewId);
		if(index > 34)
		{
			index = index - 35;
		}
		
		return index;
	}
	
	/**
	 * Given a date and crew chief ID, this method will return the index of the 
	 * crew chief's current shift for the date specified.
	 * @param date
	 * @param ccId
	 * @return Index of crew chief's shift
	 */
	private static int getCrewChiefShiftIndex(Date date, int ccId)
	{
		// Same day count and wrap as getCrewShiftIndex, with the same reference and period,
		// applied to a crew chief offset. The result indexes CREW_CHIEF_SHIFT_INDICES.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		
		// Whole days elapsed since the rotation reference date
		double difference = 0;
		try
		{
			difference = (cal.getTimeInMillis() - BOSConstants.DATE_FORMAT_NORMAL.parse("01/03/2011").getTime()) / 1000L / 60L / 60L / 24L;
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		// For example, offset 10 on day 30 gives 30 + 10 = 40, which exceeds 34 and becomes 5, the
		// same slot crew offset 10 would reach on that day.
		int index = (int) (Math.round(difference % 35.0) + ccId);
		
		if(index > 34)
		{
			index = index - 35;
		}
		
		return index;
	}
	
	/**
	 * Escapes text for safe inclusion in an HTML response
	 * @param text
	 * @return Escaped text
	 */
	private static String escapeHtml(String text)
	{
		// The & must be replaced first. Otherwise the & of each entity produced by the later
		// replacements would be escaped again. For example, "<a&b>" becomes "&lt;a&amp;b&gt;". A
		// null text fails here.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/**
	 * Applies HTML escaping to the given columns of each row
	 * @param rows
	 * @param columns
	 */
	private static void escapeColumns(String[][] rows, int[] columns)
	{
		// Rows are changed in place, so the caller's arrays hold escaped text from here on. Every
		// index in columns must exist in every row.
		for(int r = 0; r < rows.length; r++)
		{
			for(int c = 0; c < columns.length; c++)
			{
				// Null cells stay null. Each array must pass through here only once, because a
				// second pass would turn "&amp;" into "&amp;amp;".
				if(rows[r][columns[c]] != null)
				{
					rows[r][columns[c]] = escapeHtml(rows[r][columns[c]]);
				}
			}
		}
	}
	
	/**
	 * HTML creation helper method
	 * @param col
	 */
	private static void endCol(StringBuffer col)
	{
		// Closes a td cell; the header cell, which opens with th, is closed directly by the caller
		// instead.
		col.append("</td>");
	}
	
	/**
	 * HTML creation helper method
	 * @param row
	 */
	private static void endRow(StringBuffer row)
	{
		row.append("</tr>");
	}
	
	/**
	 * HTML creation helper method
	 * @param row
	 * @param legend
	 */
	private static void endRow(StringBuffer row, String legend)
	{
		// The extra cell is placed just before the row closes, so it becomes the last cell of that
		// row.
		row.append(legend);
		row.append("</tr>");
	}
	
	/**
	 * HTML creation helper method
	 * @param table
	 */
	private static void endTable(StringBuffer table)
	{
		table.append("</table>");
	}
	
	/**
	 * @see javax.servlet.GenericServlet#init(ServletConfig config)
	 */
	public void init(ServletConfig config) throws ServletException 
	{
		super.init(config);
	}
	
	/**
	 * This method queries the BOSS-o-Schedule database to retrieve a list of
	 * operators. The entries will be returned sorted by last
	 * name in ascending order. Each entry is a string array with the following
	 * fields:
	 * 
	 * operator[0] = Operator's last name
	 * operator[1] = Operator's first name
	 * operator[2] = Operator's ID (badge) number
	 * operator[3] = Operator's job title
	 * operator[4] = Operator's assigned crew
	 * operator[5] = Operator's email address
	 * 
	 * @return List of operators
	 * @throws Exception
	 */
	private static String[][] getOperators() throws Exception
	{
		// Each get helper opens its own BOSDBAccess and reads the whole result into arrays. The
		// builders then work only on this in-memory copy taken at the start of the request.
		BOSDBAccess bosdba = new BOSDBAccess();
		
		// Rows arrive sorted by last name ascending, so within each crew's group of names a
		// schedule cell or shift element lists people alphabetically.
		ResultSet rs = bosdba.getOperatorEntries("lastName", "ASC");
		Vector V = new Vector();
		
		while(rs.next())
        {
        	String[] record = new String[6];
        	
        	record[0] = rs.getString("lastName");
        	record[1] = rs.getString("firstName");
        	record[2] = rs.getString("idNumber");
        	record[3] = rs.getString("jobTitle");
        	// The crew is trimmed so padded names still equal the names in the crew tables. A null
        	// crewName fails here.
        	record[4] = rs.getString("crewName").trim();
        	record[5] = rs.getString("emailAddress");
        	
        	V.add(record);
        }
		
		// The Vector is copied into a typed String[][]. With no rows the result is an empty array,
		// and each builder loop over operators then adds nothing.
		return (String[][]) V.toArray(new String[V.size()][]);
	}
	
	/**
	 * This method queries the BOSS-o-Schedule database to retrieve a list of
	 * absences between two specified dates. The entries will be returned
	 * sorted by the absence date in ascending order. Each entry is a string 
	 * array with the following fields:
	 * 
	 * absence[0] = Absent operator's ID (badge) number
	 * absence[1] = Shift the absence applies to
	 * absence[2] = Operator's absence description
	 * absence[3] = Date operator will be unavailable
	 * 
	 * @param startDate
	 * @param endDate
	 * @return List of absences between start and end dates
	 * @throws Exception
	 */
	private static String[][] getAbsences(Date startDate, Date endDate) throws Exception
	{
		BOSDBAccess bosdba = new BOSDBAccess();
		
		// The requested range is passed to the query along with the date column and ascending
		// direction.
		ResultSet rs = bosdba.getAbsenceEntries("date", "ASC", startDate, endDate);
		Vector V = new Vector();
		
		while(rs.next())
        {
        	String[] record = new String[4];
        	
        	record[0] = rs.getString("idNumber");
        	record[1] = rs.getString("shift");
        	// The type is lowercased here, so the XML shows it lowercased and the HTML builders
        	// need only replace spaces for class names. A null type fails here.
        	record[2] = rs.getString("absenceType").toLowerCase();
        	// Dates are read as text in DATE_FORMAT_SQL and rewritten with DATE_FORMAT_NORMAL,
        	// giving the same key string the builders produce for each day. A value that does not
        	// parse throws and ends the request in doPost's catch block.
        	record[3] = BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL.parse(rs.getString("date")));
        	
        	V.add(record);
        }
		
		return (String[][]) V.toArray(new String[V.size()][]);
	}
	
	/**
	 * This method queries the BOSS-o-Schedule database to retrieve a list of
	 * comments between two specified dates. The entries will be returned
	 * sorted by the comment date in ascending order. Each entry is a string 
	 * array with the following fields:
	 * 
	 * comment[0] = Operator's ID (badge) number
	 * comment[1] = Shift the comment applies to
	 * comment[2] = Operator comment text
	 * comment[3] = Date of the comment
	 * 
	 * @return List of comments between the given dates
	 * @throws Exception
	 */
	private static String[][] getComments(Date startDate, Date endDate) throws Exception
	{
		BOSDBAccess bosdba = new BOSDBAccess();
		
		ResultSet rs = bosdba.getCommentEntries("date", "ASC", startDate, endDate);
		Vector V = new Vector();
		
		while(rs.next())
        {
        	String[] record = new String[4];
        	
        	record[0] = rs.getString("idNumber");
        	record[1] = rs.getString("shift");
        	// Comment text is kept as stored; the builders escape it before output.
        	record[2] = rs.getString("comment");
        	// Reformatted to the DATE_FORMAT_NORMAL key, like the absence dates, so comments match
        	// days by string equality.
        	record[3] = BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL.parse(rs.getString("date")));
        	
        	V.add(record);
        }
		
		return (String[][]) V.toArray(new String[V.size()][]);
	}
	
	/**
	 * This method queries the BOSS-o-Schedule database to retrieve a list of
	 * shift chiefs between two specified dates. The entries will be returned
	 * sorted by the chief date in ascending order. Each entry is a string 
	 * array with the following fields:
	 * 
	 * chief[0] = Operator's ID (badge) number
	 * chief[1] = Shift chief is in charge of
	 * chief[2] = Boolean chief value
	 * chief[3] = Date shift chief is in effect
	 * 
	 * @return List of shift chiefs between the given dates
	 * @throws Exception
	 */
	private static String[][] getChiefs(Date startDate, Date endDate) throws Exception
	{
		BOSDBAccess bosdba = new BOSDBAccess();
		
		ResultSet rs = bosdba.getChiefEntries("date", "ASC", startDate, endDate);
		Vector V = new Vector();
		
		while(rs.next())
        {
        	String[] record = new String[4];
        	
        	record[0] = rs.getString("idNumber");
        	record[1] = rs.getString("shift");
        	// The chief value stays text. The HTML builder parses it with Boolean.parseBoolean,
        	// while the XML shift builder copies it in the crew chief pass and parses it in the
        	// coverage pass.
        	record[2] = rs.getString("chief");
        	record[3] = BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL.parse(rs.getString("date")));
        	
        	V.add(record);
        }
		
		return (String[][]) V.toArray(new String[V.size()][]);
	}
	
	/**
	 * This method queries the BOSS-o-Schedule database to retrieve a list of
	 * shift coverage entries between two specified dates. The entries will be 
	 * returned sorted by the coverage date in ascending order. Each entry is a 
	 * string array with the following fields:
	 * 
	 * coverage[0] = ID number of operator who is to provide coverage
	 * coverage[1] = Shift being covered
	 * coverage[2] = Date on which coverage will be provided
	 * 
	 * @return List of shift coverage entries between the given dates
	 * @throws Exception
	 */
	private static String[][] getCoverages(Date startDate, Date endDate) throws Exception
	{
		BOSDBAccess bosdba = new BOSDBAccess();
		
		ResultSet rs = bosdba.getCoverageEntries("date", "ASC", startDate, endDate);
		Vector V = new Vector();
		
		while(rs.next())
        {
        	// Coverage rows have three columns, so the builders read the date from index 2 rather
        	// than 3.
        	String[] record = new String[3];
        	
        	record[0] = rs.getString("idNumber");
        	record[1] = rs.getString("shift");
        	// Coverage dates are reformatted into the same DATE_FORMAT_NORMAL key string as the
        	// other lookups.
        	record[2] = BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL.parse(rs.getString("date")));
        	
        	V.add(record);
        }
		
		return (String[][]) V.toArray(new String[V.size()][]);
	}
}
