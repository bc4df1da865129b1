/*
 * Works out which shift a person or crew works on a given day from a repeating rotation, then
 * layers that day's coverages, absences, crew-chief coverages and comments from the database on
 * top. generateOpsDeptMaps fills the per-person maps (crew, job classification and names) and must
 * run before any lookup that resolves crew or type from an id. The day's rotation index comes from
 * the distance in days between the requested day and Constants.DATE_REFERENCE, shifted by a
 * per-crew offset and wrapped by the rotation length. The index is then looked up in one of three
 * tables. The per-day database rows are cached for one calendar month at a time and reloaded
 * whenever a day from a different month is requested.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class BOSShiftCalculator {

    /**
     * Each number is a day index within the rotation. The seven crew lists share no index and
     * together cover 0 to 34, so any index in that range matches exactly one shift type.
     */
    private static final int[] DAY_SHIFT_DAYS_CREW          = { 3,  4, 12, 13, 14 };
    private static final int[] DAY_PLUS_SHIFT_DAYS_CREW     = { 1,  2 };
    private static final int[] BACKUP_SHIFT_DAYS_CREW       = { 0,  5,  6,  7, 10, 11 };
    private static final int[] EVENING_SHIFT_DAYS_CREW      = { 17, 18, 19, 20, 21 };
    private static final int[] OWL_SHIFT_DAYS_CREW          = { 26, 27, 28, 31, 32 };
    private static final int[] OWL_PLUS_SHIFT_DAYS_CREW     = { 29, 30 };
    private static final int[] DAY_OFF_DAYS_CREW            = { 8,  9, 15, 16, 22, 23, 24, 25, 33, 34 };

    /**
     * Crew-chief version of the rotation. These lists also share no index and cover 0 to 34, but
     * they place the shifts on different days from the crew lists.
     */
    private static final int[] DAY_SHIFT_DAYS_CC            = { 3,  4, 26, 27, 28 };
    private static final int[] DAY_PLUS_SHIFT_DAYS_CC       = { 1,  2 };
    private static final int[] BACKUP_SHIFT_DAYS_CC         = { 0,  5, 24, 25, 33, 34 };
    private static final int[] EVENING_SHIFT_DAYS_CC        = { 6,  7, 10, 11, 12 };
    private static final int[] OWL_SHIFT_DAYS_CC            = { 17, 18, 19, 20, 21 };
    private static final int[] OWL_PLUS_SHIFT_DAYS_CC       = { 15, 16 };
    private static final int[] DAY_OFF_DAYS_CC              = { 8,  9, 13, 14, 22, 23, 29, 30, 31, 32 };

    /**
     * People classed as Non Shift only alternate between Day and Day Off. Together these two lists
     * cover 0 to 34 with no overlap.
     */
    private static final int[] DAY_SHIFT_DAYS_NON_SHIFT     = { 0,  3,  4,  5,  6,  7, 10, 11, 12, 13, 14, 17, 18, 19, 20, 21, 24, 25, 26, 27, 28, 31, 32, 33, 34 };
    private static final int[] DAY_OFF_DAYS_NON_SHIFT       = { 1,  2,  8,  9, 15, 16, 22, 23, 29, 30 };

    /**
     * The keys are the shift type strings that getShiftType returns and that end up in
     * BOSShift.getType, so coverage, absence and comment rows must use the same spellings to
     * match.
     */
    private static final HashMap<String, int[]> CREW_SHIFT_MAP = new HashMap<String, int[]>() {
        {
            put("Day", DAY_SHIFT_DAYS_CREW);
            put("Day Plus", DAY_PLUS_SHIFT_DAYS_CREW);
            put("Backup", BACKUP_SHIFT_DAYS_CREW);
            put("Evening", EVENING_SHIFT_DAYS_CREW);
            put("Owl", OWL_SHIFT_DAYS_CREW);
            put("Owl Plus", OWL_PLUS_SHIFT_DAYS_CREW);
            put("Day Off", DAY_OFF_DAYS_CREW);
        }
    };

    private static final HashMap<String, int[]> CREW_CHIEF_SHIFT_MAP = new HashMap<String, int[]>() {
        {
            put("Day", DAY_SHIFT_DAYS_CC);
            put("Day Plus", DAY_PLUS_SHIFT_DAYS_CC);
            put("Backup", BACKUP_SHIFT_DAYS_CC);
            put("Evening", EVENING_SHIFT_DAYS_CC);
            put("Owl", OWL_SHIFT_DAYS_CC);
            put("Owl Plus", OWL_PLUS_SHIFT_DAYS_CC);
            put("Day Off", DAY_OFF_DAYS_CC);
        }
    };

    private static final HashMap<String, int[]> NON_SHIFT_MAP = new HashMap<String, int[]>() {
        {
            put("Day", DAY_SHIFT_DAYS_NON_SHIFT);
            put("Day Off", DAY_OFF_DAYS_NON_SHIFT);
        }
    };

    /**
     * The values are Operator, Crew Chief or Non Shift, as set by generateOpsDeptMaps.
     * getShiftPeople and getNonShiftPeople treat the key set as the list of everyone to check.
     */
    private static HashMap<String, String>                  shiftTypeMap    = new HashMap<String, String>();		    //OpID -> Shift Type
    /**
     * Maps idNumber to rows of {shift, date in DATE_FORMAT, absenceType, approval} for the cached
     * month. The map is replaced wholesale on each reload.
     */
    private static HashMap<String, ArrayList<String[]>>     absenceMap      = new HashMap<String, ArrayList<String[]>>();
    /**
     * Maps idNumber to rows of {shift, date in DATE_FORMAT}. Each row adds an extra covering shift
     * in getShift.
     */
    private static HashMap<String, ArrayList<String[]>>     coveragesMap    = new HashMap<String, ArrayList<String[]>>();
    /**
     * Maps idNumber to rows of {shift, date in DATE_FORMAT, chief}. Only the shift and date are
     * read, to flag a matching shift as a crew-chief shift.
     */
    private static HashMap<String, ArrayList<String[]>>     ccCoveragesMap  = new HashMap<String, ArrayList<String[]>>();
    /**
     * Maps idNumber to rows of {shift, date in DATE_FORMAT, comment}.
     */
    private static HashMap<String, ArrayList<String[]>>     commentsMap     = new HashMap<String, ArrayList<String[]>>();
    private static HashMap<String, String[]>                ccNameMap       = new HashMap<String, String[]>();        	// CrewName -> LastName, ID, FirstName
    private static HashMap<String, String[]>                nameMap         = new HashMap<String, String[]>();          //OpID ->  LastName, FirstName, Job Title, Crew Name
    private static HashMap<String, String>                  crewMap         = new HashMap<String, String>();          	//OpID -> CrewName
    /**
     * Year and zero-based month whose rows the four per-day maps hold. Both start at the current
     * month without loading anything, so a first request for a day in the current month finds
     * empty maps unless updateDBDataTables has already been called.
     */
    private static int                                      dbDataYear      = Calendar.getInstance().get(Calendar.YEAR);
    private static int                                      dbDataMonth     = Calendar.getInstance().get(Calendar.MONTH);
    private static Object[][]                               absencesArray;
    /**
     * Each entry holds the first two columns of one comment-type row. It stays empty until
     * updateCommentTypes runs.
     */
    private static ArrayList <String[]>                     commentTypes    = new ArrayList <String[]>();


    //-------------FRONT-END -------------//

    public static BOSShift getShiftAsIfCrewChief(String opId, Calendar day ) {
        // The argument is passed as the crew name, not as an id, so it selects an offset through
        // crewToOffsetIndex. Only the bare rotation shift is returned.
        return getShift(null, opId, "Crew Chief", day, false, false).get(0);
    }

    public static BOSShift getShiftAsIfOnCrew(String opId, Calendar day ) {
        // The literal Non Shift uses the Day/Day Off table with no offset, and getShift then turns
        // its Day into Backup. Any other value is treated as a crew name on the operator table.
        if (opId.equals("Non Shift")) {
            return getShift(null, opId, "Non Shift", day, false, false).get(0);
        } else {
            return getShift(null, opId, "Operator", day, false, false).get(0);
        }
    }

    /**
     * Resolves crew and type from the id and returns the rotation shift first, then any coverages,
     * with absences, crew-chief flags and comments applied.
     */
    public static ArrayList<BOSShift> getAllShifts(String opId, Calendar day ) {
        return getShift(opId, null, null, day, true, false);
    }

    /**
     * Because the rotation shift comes first, this returns it unless it is marked absent; in that
     * case it returns the first coverage not marked absent. Returns null when every shift is
     * absent.
     */
    public static BOSShift getScheduledShift(String opId, Calendar day ) {
        for ( BOSShift shift : getAllShifts(opId, day) ) {
            if ( !shift.isAbsentShift() ) {
                return shift;
            }
        }
        return null;
    }

    /**
     * Same scan as getScheduledShift, but a Day Off is skipped too. A person who is off with no
     * coverage, or absent from everything, gets null.
     */
    public static String getScheduledShiftString(String opId, Calendar day ) {
        for ( BOSShift shift : getAllShifts(opId, day) ) {
            if ( !shift.isAbsentShift() && !shift.getType().equals("Day Off")) {
                return shift.getType();
            }
        }
        return null;
    }


    /**
     * Returns only the rotation shift, with Day Plus and Owl Plus already folded into Day and Owl.
     */
    public static BOSShift getUsualShift(String opId, Calendar day ) {
        return getShift(opId, null, null, day, false, false).get(0);
    }

    //-------------BACK-END -------------//

    //Computes the rotation shift for the day and, if full, adds coverages, absences, CC coverages and comments
    public static ArrayList<BOSShift> getShift(String opId, String crew, String type, Calendar day, boolean full, boolean sectionHeldVariableSetTogetherForNow) {
        // Runs first so that the per-day maps hold the requested day's month before the full pass
        // reads them. Callers that pass a crew and type directly skip the id lookups, but the
        // month check still runs.
        checkIfHasDBData(day);
        HashMap<String, int[]> currentMap = null;
        int offset = 0;
        BOSShift shift = new BOSShift();
        shift.setACoverage(false);
        shift.setAbsentShift(false);
        ArrayList<BOSShift> shiftList = new ArrayList<BOSShift>();

        // A null crew or type is filled in from maps built by generateOpsDeptMaps, so this needs
        // opId to be one of the loaded ids.
        if ( crew == null ) {
            crew = crewMap.get(opId);
        }
        if ( type == null ) {
            type = shiftTypeMap.get(opId);
        }

        // Picks the table and the day offset. The offset index comes from the crew letter, so crew
        // chiefs and operators on the same crew read different rows of different Constants tables.
        if ( type.equals("Operator") ) {
            currentMap = CREW_SHIFT_MAP;
            offset = (Integer) Constants.CREWS[crewToOffsetIndex(crew)][1];
        } else if ( type.equals("Crew Chief") ) {
            shift.setCCShift(true);
            currentMap = CREW_CHIEF_SHIFT_MAP;
            offset = (Integer) Constants.CREWCHIEFS[crewToOffsetIndex(crew)][1];
        } else if ( type.equals("Non Shift") ) {
            shift.setNonShift(true);
            currentMap = NON_SHIFT_MAP;
            offset = 0;
        }


        // Takes milliseconds since the reference date, adds the offset in days, wraps by the
        // rotation length and truncates to whole days. For example, with a five-week rotation, a
        // day 40 days after the reference and an offset of 7 gives (40 + 7) % 35 = 12, which is
        // Day on the crew table and Evening on the crew-chief table. A day before the reference
        // gives a negative remainder, which matches no table and yields the error string.
        String typeString =  getShiftType( ( ((day.getTimeInMillis() - Constants.DATE_REFERENCE.getTimeInMillis()) + (offset * 24L * 60L * 60L * 1000L ))
                                % (86400000L * Constants.WEEKS_IN_CREW_ROTATION * 7L) )  / 86400000L , currentMap );
        // Every caller in this class passes false, so their results only ever show Day and Owl.
        // The Plus types appear only when an outside caller passes true.
        if (typeString.equals("Day Plus") && !sectionHeldVariableSetTogetherForNow){
            typeString = "Day";
        }
        if (typeString.equals("Owl Plus") && !sectionHeldVariableSetTogetherForNow){
            typeString = "Owl";
        }
        // Only fires when the crew string itself is Non Shift, as getShiftAsIfOnCrew passes it.
        // Non-shift people resolved by id carry their real crew name and keep Day.
        if (crew.equals("Non Shift") && typeString.equals("Day")) {
            typeString = "Backup";
        }
        shift.setType( typeString );

        shiftList.add(shift);

        // Without the full pass, the list always has exactly one element, which is why the
        // single-shift callers can take get(0).
        if ( !full ){
            return shiftList;
        }


        // Coverages are appended before absences are applied, so an absence row can mark a
        // coverage shift absent as well as the rotation shift. Dates are compared as DATE_FORMAT
        // strings, which works because every cached row was reformatted into that format on load.
        if (coveragesMap.get(opId) != null) {
            for( String[] cover : coveragesMap.get(opId) ) {
                if ( cover[1].equals( Constants.DATE_FORMAT.format( day.getTime() )) ) {
                    BOSShift covering = new BOSShift();
                    covering.setType(cover[0]);
                    covering.setAbsentShift(false);
                    covering.setACoverage(true);
                    shiftList.add(covering);
                }
            }
        }


        // An absence marks every shift in the list whose type equals the row's shift, so a
        // coverage of the same type as the rotation shift is marked too.
        if (absenceMap.get(opId) != null) {
            for( String[] absence : absenceMap.get(opId) ) {
                if ( absence[1].equals( Constants.DATE_FORMAT.format( day.getTime() ) ) ) {
                    for (BOSShift s : shiftList){
                        if (s.getType().equals(absence[0])) {
                            s.setAbsentShift(true);
                            s.setAbsentType( absence[2] );
                        }
                    }
                }
            }
        }

        // Flags matching shifts as crew-chief shifts. The chief column is not used here.
        if (ccCoveragesMap.get(opId) != null) {
            for( String[] ccCover : ccCoveragesMap.get(opId) ) {
                if ( ccCover[1].equals( Constants.DATE_FORMAT.format( day.getTime() )) ) {
                    for (BOSShift s : shiftList){
                        if (s.getType().equals(ccCover[0])) {
                            s.setCCShift(true);
                        }
                    }
                }
            }
        }

        // If several comment rows match the same shift and day, the last one read wins.
        if (commentsMap.get(opId) != null) {
            for( String[] comment : commentsMap.get(opId) ) {
                if ( comment[1].equals( Constants.DATE_FORMAT.format( day.getTime() ) ) ) {
                    for (BOSShift s : shiftList){
                        if (s.getType().equals(comment[0])) {
                            s.setComment( comment[2] );
                        }
                    }
                }
            }
        }

        return shiftList;
    }

    /**
     * HashMap iteration order is unspecified, but the lists in each table share no index, so at
     * most one type can match. An index that matches nothing returns the error string, which then
     * flows into BOSShift as its type.
     */
    private static String getShiftType(long dayNumber, HashMap<String, int[]> map) {
        for (String type : map.keySet()) {
            if (inShiftArray(dayNumber, map.get(type))) {
                return type;
            }
        }
        return "ERR -- NO SHIFT FOUND!";
    }

    /**
     * Linear scan. The long index is compared against each int after widening.
     */
    private static boolean inShiftArray(long dayNumber, int[] shiftArray) {
        for ( int i : shiftArray ) {
            if (dayNumber == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps crew letters A to E to rows 0 to 4. Any other name, including N or Non Shift, falls
     * back to row 0 and so gets crew A's offset.
     */
    private static int crewToOffsetIndex(String crew) {
        switch(crew){
            case "A":
                return 0;
            case "B":
                return 1;
            case "C":
                return 2;
            case "D":
                return 3;
            case "E":
                return 4;
            default:
                return 0;
        }
    }


    /**
     * Reads every operator row and classifies each id. The maps are added to and never cleared, so
     * a rerun overwrites ids that are still present and keeps ids that are gone. If the query
     * fails partway, the rows already read remain.
     */
    public static void generateOpsDeptMaps() {
        ResultSet results = BossOSchedule.main.getDBAccess().getOperatorEntries();
        try {
            while (results.next()){
                String lastName  = results.getString("lastName");
                String firstName = results.getString("firstName");
                String idNumber  = results.getString("idNumber");
                String jobTitle  = results.getString("jobTitle");
                String crewName  = results.getString("crewName");


                crewMap.put(idNumber, crewName);
                String[] nameArr = { lastName, firstName, jobTitle, crewName };
                nameMap.put(idNumber, nameArr);

                // A Crew Chief on any crew except N becomes Crew Chief. Anyone else goes through
                // the job-title test below.
                if (!jobTitle.equals("Crew Chief") || crewName.equals("N")) {
                    // This parses as (not Operator 1 and not Operator 2 and not Senior Operator)
                    // or crew N. So a Senior Operator on crew C becomes Operator, while a Senior
                    // Operator on crew N, or any other title, becomes Non Shift.
                    if (!jobTitle.equals("Operator 1") && !jobTitle.equals("Operator 2") && !jobTitle.equals("Senior Operator") || crewName.equals("N")) {
                        shiftTypeMap.put(idNumber, "Non Shift");
                    } else {
                        shiftTypeMap.put(idNumber, "Operator");
                    }
                } else {
                    shiftTypeMap.put(idNumber, "Crew Chief");
                    String[] nameArr0 = { lastName, idNumber, firstName };
                    // Keyed by crew name, so a second crew chief on the same crew replaces the
                    // first one here.
                    ccNameMap.put(crewName, nameArr0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BossOSchedule.reportError(e, "Could not retrieve all or any operator DB info.", BossOSchedule.main, true, true);
        }
    }

    /**
     * Triggers a reload only when the year or month changes. Moving back and forth between two
     * months reloads every time, and days within the cached month never reload.
     */
    private static void checkIfHasDBData(Calendar selectedDay) {
        if (selectedDay.get(Calendar.YEAR) != dbDataYear || selectedDay.get(Calendar.MONTH) != dbDataMonth) {
            dbDataYear = selectedDay.get(Calendar.YEAR);
            dbDataMonth = selectedDay.get(Calendar.MONTH);
            updateDBDataTables();
        }
    }

    /**
     * Loads absences, coverages, crew-chief coverages and comments for the whole cached month. It
     * also serves as the explicit first load for the current month.
     */
    public static void updateDBDataTables() {
        // Uses the month's actual length. For a February in a leap year, dayMax is 29, so the
        // range is 2/1/Y to 2/29/Y, with the zero-based month shifted to one-based.
        int dayMax = new GregorianCalendar(dbDataYear, dbDataMonth, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int monthNumber = dbDataMonth + 1;
        String dateStrStart  = monthNumber + "/" + 1 + "/" + dbDataYear;
        String dateStrEnd    = monthNumber + "/" + dayMax + "/" + dbDataYear;
        updateAbsencesData(dateStrStart, dateStrEnd);
        updateCoveragesData(dateStrStart, dateStrEnd);
        updateCCCoveragesData(dateStrStart, dateStrEnd);
        updateCommentsData(dateStrStart, dateStrEnd);
    }


    /**
     * Returns whichever argument falls on the earlier calendar day, ignoring time of day. When
     * both fall on the same day, end is returned. The checks run from year down to day, so a later
     * year wins regardless of month.
     */
    public static GregorianCalendar compareDates(GregorianCalendar strt, GregorianCalendar end) {
        int year0 = strt.get(Calendar.YEAR);
        int year1 = end.get(Calendar.YEAR);
        int month0 = strt.get(Calendar.MONTH);
        int month1 = end.get(Calendar.MONTH);
        int day0 = strt.get(Calendar.DAY_OF_MONTH);
        int day1 = end.get(Calendar.DAY_OF_MONTH);
        if (year0 < year1) {
            return strt;
        }
        if (year0 == year1 && month0 < month1) {
            return strt;
        }
        if (year0 == year1 && month0 == month1 && day0 < day1) {
            return strt;
        }
        return end;
    }

    /**
     * Compares only year, month and day of month, so two instants on the same date at different
     * times count as equal.
     */
    public static boolean isSameDay(GregorianCalendar strt, GregorianCalendar end) {
        int year0 = strt.get(Calendar.YEAR);
        int year1 = end.get(Calendar.YEAR);
        int month0 = strt.get(Calendar.MONTH);
        int month1 = end.get(Calendar.MONTH);
        int day0 = strt.get(Calendar.DAY_OF_MONTH);
        int day1 = end.get(Calendar.DAY_OF_MONTH);
        if (year0 != year1) {
            return false;
        }
        if (month0 != month1) {
            return false;
        }
        if (day0 != day1) {
            return false;
        }
        return true;
    }

    /**
     * The query runs before the map is replaced. The SQL date is reparsed and reformatted into
     * DATE_FORMAT so it compares equal to the string getShift builds from the requested day.
     */
    private static void updateAbsencesData(String min, String max) {
        ResultSet results = BossOSchedule.main.getDBAccess().getAbsenceEntries(min, max);
        absenceMap = new HashMap<String, ArrayList<String[]>>();
        try {
            while ( results.next() ){
                if (absenceMap.get(results.getString("idNumber")) == null) {
                    absenceMap.put(results.getString("idNumber"), new ArrayList<String[]>());
                }
                // Row layout is {shift, date, absenceType, approval}. getShift reads indexes 0 to
                // 2 only.
                String[] strings = { results.getString("shift"), Constants.DATE_FORMAT.format( Constants.SQL_DATE_FORMAT.parse(results.getString("date") )) , results.getString("absenceType"), results.getString("approval") };
                absenceMap.get(results.getString("idNumber")).add(strings);
            }

        } catch (Exception e) {
            e.printStackTrace();
            BossOSchedule.reportError(e, "Could not retrieve all or any absence DB info.", BossOSchedule.main, true, true);
        }
    }

    private static void updateCoveragesData(String min, String max) {
        // The map is cleared before querying, so a failed query leaves only the rows read before
        // the error.
        coveragesMap = new HashMap<String, ArrayList<String[]>>();
        ResultSet results = BossOSchedule.main.getDBAccess().getCoverageEntries(min, max);
        try {
            while ( results.next() ){
                if (coveragesMap.get(results.getString("idNumber")) == null) {
                    coveragesMap.put(results.getString("idNumber"), new ArrayList<String[]>());
                }
                String[] strings = { results.getString("shift"), Constants.DATE_FORMAT.format( Constants.SQL_DATE_FORMAT.parse(results.getString("date") )) };
                coveragesMap.get(results.getString("idNumber")).add(strings);
            }

        } catch (Exception e) {
            e.printStackTrace();
            BossOSchedule.reportError(e, "Could not retrieve all or any shift covers DB info.", BossOSchedule.main, true, true);
        }
    }

    /**
     * Same pattern as updateCoveragesData. Each row keeps the chief column at index 2.
     */
    private static void updateCCCoveragesData(String min, String max) {
        ccCoveragesMap = new HashMap<String, ArrayList<String[]>>();
        ResultSet results = BossOSchedule.main.getDBAccess().getChiefEntries(min, max);
        try {
            while ( results.next() ){
                String id = results.getString("idNumber");
                if (ccCoveragesMap.get(id) == null) {
                    ccCoveragesMap.put(id, new ArrayList<String[]>());
                }
                String[] strings = { results.getString("shift"), Constants.DATE_FORMAT.format( Constants.SQL_DATE_FORMAT.parse( results.getString("date") )) , results.getString("chief") };
                ccCoveragesMap.get(id).add(strings);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BossOSchedule.reportError(e, "Could not retrieve all or any temporary CC DB info.", BossOSchedule.main, true, true);
        }
    }

    /**
     * Rows are {shift, date, comment}. A date that fails to parse ends the loop and goes to
     * reportError, leaving later rows unloaded.
     */
    private static void updateCommentsData(String min, String max) {
        commentsMap = new HashMap<String, ArrayList<String[]>>();
        ResultSet results = BossOSchedule.main.getDBAccess().getCommentEntries(min, max);
        try {
            while ( results.next() ){
                String user = results.getString("idNumber");
                String shift = results.getString("shift");
                String date = Constants.DATE_FORMAT.format( Constants.SQL_DATE_FORMAT.parse( results.getString("date") ));
                String comment = results.getString("comment");
                if (commentsMap.get(user) == null) {
                    commentsMap.put(user, new ArrayList<String[]>());
                }
                String[] strings = { shift , date, comment };
                commentsMap.get(user).add(strings);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BossOSchedule.reportError(e, "Could not retrieve all or any shift comments DB info.", BossOSchedule.main, true, true);
        }

    }

    /**
     * Rebuilds the list from the first two result columns. The placeholder values in the array are
     * always overwritten before it is added.
     */
    public static void updateCommentTypes() {
        commentTypes = new ArrayList <String[]>();
        ResultSet results = BossOSchedule.main.getDBAccess().getCommentTypes();
        try {
            while ( results.next() ){
                String[] comment = { "comments", "commentdisplay" };
                comment[0] = results.getString(1);
                comment[1] = results.getString(2);
                commentTypes.add(comment);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BossOSchedule.reportError(e, "Could not retrieve all or any comment type DB info.", BossOSchedule.main, true, true);
        }
    }

    public static ArrayList<String[]> getCommentTypes() {
        return commentTypes;
    }

    /**
     * Looks up by crew name in the map built from Crew Chief rows. A crew with no loaded chief has
     * no entry.
     */
    public static String getCrewChiefFirstName(String crew) {
        return ccNameMap.get(crew)[2];
    }

    public static String getLastName(String opId) {
        return nameMap.get(opId)[0];
    }


    /**
     * Builds the full shift list for every Operator and Crew Chief id and keeps shifts of the
     * requested type, including coverages and shifts marked absent. Each BOSShift is newly built
     * by getShift, so filling in person details here does not affect later lookups.
     */
    public static ArrayList<BOSShift> getShiftPeople (Calendar day, String type ){
        ArrayList<BOSShift> coverings = new ArrayList<BOSShift>();
        ArrayList<BOSShift> shiftPeople = new ArrayList<BOSShift>();
        for (String opIdNum : shiftTypeMap.keySet() ) {
            if(!shiftTypeMap.get(opIdNum).equals("Non Shift")) {
                ArrayList<BOSShift> allShifts = getAllShifts(opIdNum, day);
                for (BOSShift s : allShifts) {
                    // The rotation type already has Plus folded away, so asking for Day Plus or
                    // Owl Plus only matches a coverage row of that type.
                    if (s.getType().equals(type)) {
                        s.setOpID(opIdNum);
                        s.setOpLastName(nameMap.get(opIdNum)[0]);
                        s.setDate(day);
                        s.setOpFirstName(nameMap.get(opIdNum)[1]);
                        s.setOpJobTitle(nameMap.get(opIdNum)[2]);
                        s.setOpCrewName(nameMap.get(opIdNum)[3]);
                        shiftPeople.add(s);
                    }
                }
            }
        }
        return shiftPeople;
    }

    /**
     * For Non Shift ids, keeps every shift that is not Day Off, which is usually the rotation Day
     * plus any coverages.
     */
    public static ArrayList<BOSShift> getNonShiftPeople ( Calendar day){
        ArrayList<BOSShift> coverings = new ArrayList<BOSShift>();
        ArrayList<BOSShift> nonShiftPeople = new ArrayList<BOSShift>();
        for (String opIdNum : shiftTypeMap.keySet() ) {
            if( shiftTypeMap.get(opIdNum).equals("Non Shift") ) {
                ArrayList<BOSShift> allShifts = getAllShifts(opIdNum, day);
                for (BOSShift s : allShifts) {
                    if (!s.getType().equals("Day Off")) {
                        s.setOpID(opIdNum);
                        s.setOpLastName(nameMap.get(opIdNum)[0]);
                        s.setDate(day);
                        s.setOpFirstName(nameMap.get(opIdNum)[1]);
                        s.setOpJobTitle(nameMap.get(opIdNum)[2]);
                        s.setOpCrewName(nameMap.get(opIdNum)[3]);
                        nonShiftPeople.add(s);
                    }
                }
            }
        }
        return nonShiftPeople;
    }

    /**
     * DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and the result is the Monday on or before
     * the given day. For Tuesday (3), the step is -3 + 2 = -1. A Sunday would give +1 under that
     * formula, so it steps back 6 days instead. The time of day is kept from the input, and the
     * input itself is not changed.
     */
    public static Calendar getWeekStartDate(Calendar currentDate) {
        Calendar monthlyStartDate = Calendar.getInstance();
        monthlyStartDate.setTime(currentDate.getTime());
        if ( monthlyStartDate.get( Calendar.DAY_OF_WEEK ) == 1 ) {
            monthlyStartDate.add(Calendar.DAY_OF_MONTH, -6 );
        } else {
            monthlyStartDate.add(Calendar.DAY_OF_MONTH, -(monthlyStartDate.get( Calendar.DAY_OF_WEEK ) ) + 2 );
        }
        return monthlyStartDate;
    }

    /**
     * Builds a standalone coverage shift with the person's details, without touching the database
     * maps. The flags follow the person's classification: Crew Chief, Operator, or Non Shift for
     * anything else.
     */
    public static BOSShift createCoverageShift(String opToCover, String type, Calendar date) {
        BOSShift coverage = new BOSShift();
        coverage.setType(type);
        if (shiftTypeMap.get(opToCover).equals("Crew Chief")) {
            coverage.setCCShift(true);
            coverage.setNonShift(false);
        } else if (shiftTypeMap.get(opToCover).equals("Operator")) {
            coverage.setCCShift(false);
            coverage.setNonShift(false);
        } else {
            coverage.setCCShift(false);
            coverage.setNonShift(true);
        }
        coverage.setCoveringAsCC(false);
        coverage.setACoverage(true);
        coverage.setOpID(opToCover);
        coverage.setOpLastName(nameMap.get(opToCover)[0]);
        coverage.setDate(date);
        coverage.setOpFirstName(nameMap.get(opToCover)[1]);
        coverage.setOpJobTitle(nameMap.get(opToCover)[2]);
        coverage.setOpCrewName(nameMap.get(opToCover)[3]);
        return coverage;
    }

    /**
     * Returns the live map, so changes a caller makes show up in every later name lookup.
     */
    public static HashMap<String, String[]> getOpInfoMap (){
        return nameMap;
    }

    /**
     * Prints each id with its last and first name to standard output.
     */
    public static void printNameMap (){
        for (String opId : nameMap.keySet()){
            System.out.println("-----------------");
            System.out.println("Op Member Id: " + opId );
            System.out.println("Last Name, First Name : " + nameMap.get(opId)[0] + ", " + nameMap.get(opId)[1] );
            System.out.println("-----------------");
        }
    }

}
