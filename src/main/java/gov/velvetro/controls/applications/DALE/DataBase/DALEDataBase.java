/*
 * Maps surveys, their entries, machines, machine locations and configurations to and from SQL
 * tables through static methods. Every method fetches the "adbs" server from DbServer and builds
 * its SQL text with String.format. Writes go through addSurvey and editSurvey: each stores the
 * survey row, writes its entry rows, then reloads the survey through getSurvey. Reads wrap each
 * ResultSet in DALEResultSet to build objects. Survey loaders then fill in start location,
 * machine, configuration and usually entries with one extra query each, and machine loaders attach
 * the machine's locations. Nothing is cached between calls.
 */
package gov.velvetro.controls.applications.DALE.DataBase;

import gov.velvetro.controls.applications.DALE.DALEConfiguration;
import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALELocation;
import gov.velvetro.controls.applications.DALE.DALEMachine;
import gov.velvetro.controls.applications.DALE.DALESurvey;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Stateless holder of static query methods. The interface only brings DbServer's constants into
 * scope, and no instance is ever needed.
 */
public class DALEDataBase implements DbServer.Constants {

   private static final String DB_ACCOUNT_NAME = "JA60A28080";

   private static final String TABLE_SURVEYS = "appdb.kjh.dale_surveys";
   private static final String TABLE_SURVEYS_ENTRIES = "appdb.kjh.dale_surveys_entries";
   private static final String TABLE_MACHINES = "appdb.kjh.dale_machines";
   private static final String TABLE_MACHINES_LOCATIONS = "appdb.kjh.dale_machines_locations";
   private static final String TABLE_CONFIGURATIONS = "appdb.kjh.dale_configurations";

    /**
     * Schema-qualified table names without a database prefix. Every query in this class builds its
     * SQL from these constants.
     */
    private static final String P_TABLE_SURVEYS = "kjh.dale_surveys";
    private static final String P_TABLE_SURVEYS_ENTRIES = "kjh.dale_surveys_entries";
    private static final String P_TABLE_MACHINES = "kjh.dale_machines";
    private static final String P_TABLE_MACHINES_LOCATIONS = "kjh.dale_machines_locations";
    private static final String P_TABLE_CONFIGURATIONS = "kjh.dale_configurations";

    /**
     * Inserts the survey row and reads back its generated id, then inserts one entry row per
     * entry. The return value is a fresh copy reloaded through getSurvey, not the passed object.
     * The configuration, machine and start location must be set, because their getId() calls are
     * dereferenced unguarded.
     */
    public static DALESurvey addSurvey( DALESurvey survey ) throws SQLException
    {
      ResultSet lastval = null;

      // Runs INSERT and SELECT lastval() in one call, so both statements go through the same
      // session and lastval() yields the sequence value the INSERT just took. The SELECT ranges
      // over the whole table, so it returns that same value once per survey row, and only the
      // first row is read below. The notes are passed through String.valueOf, so null notes are
      // stored as the quoted text "null". The boolean is written as a bare SQL literal true or
      // false.
      lastval = DbServer.getDbServer("adbs").executeQuery(
         String.format( "INSERT INTO " + P_TABLE_SURVEYS + " (configuration_id, machine_id, start_location_id, beam_disabled_date, is_counter_clockwise, survey_date, notes ) " +
                                                "VALUES (%1$d, %2$d, %3$d, "
                                                + DbServer.PQLQuote("%4$tY-%4$tm-%4$td %4$tH:%4$tM:%4$tS.%4$tL") + ", %5$s, "
                                                + DbServer.PQLQuote("%6$tY-%6$tm-%6$td %6$tH:%6$tM:%6$tS.%6$tL") + ", "
                                                + "%7$s"
                                                + ") ; SELECT lastval() as \"survey_id\" FROM " + P_TABLE_SURVEYS,
                        survey.getConfiguration().getId(), survey.getMachine().getId(),survey.getStartLocation().getId(),
                        survey.getBeamDisabledDate(), survey.getIsCounterClockWise() ? "true" : "false", survey.getDate(),
                        DbServer.PQLQuote( String.valueOf( survey.getNotes() ) ) ) );

       // If no row comes back, no entries are written and the id already on the survey object is
       // used for the reload below.
       if ( lastval.next() )
       {
          // The id must be set before the loop, because each entry row references it as survey_id.
          survey.setId( lastval.getInt("survey_id") );
          for ( DALEEntry entry : survey.getEntries() )
          {
             // Each %.2f value is rounded to two decimals before it is stored; for example, 21.456
             // becomes 21.46 (half-up). Dates keep millisecond precision through %tL.
             DbServer.getDbServer("adbs").executeUpdate(
             String.format("INSERT INTO " + P_TABLE_SURVEYS_ENTRIES + " (survey_id, date, distance_to_machine, distance_to_aisle, wheel_revolution, wheel_revolutions_per_second, light, temperature, humidity, loss_counts, loss_counts_high, heat_index, air_quality, marker) " +
             "VALUES (%1$d, " + DbServer.PQLQuote("%2$tY-%2$tm-%2$td %2$tH:%2$tM:%2$tS.%2$tL") + ", %3$.2f, %4$.2f, %5$d, %6$.2f, %7$.2f, %8$.2f, %9$.2f, %10$d, %11$d, %12$.2f, %13$.2f, %14$d)",
             survey.getId(), entry.getDate(), entry.getDistanceToMachine(), entry.getDistanceToAisle(), entry.getWheelRevolution(), entry.getWheelRevolutionsPerSecond(), entry.getLight(), entry.getTemperature(), entry.getHumidity(), entry.getLossCountsPerSecond(),entry.getLossCountsPerSecondHigh(), entry.getHeatIndex(), entry.getAirQuality(), entry.getMarker() ) );
          }
       }

       // Reloads by id so the caller gets the stored values, including that rounding and the
       // related objects read back from their tables.
       return getSurvey( survey.getId() );
    }

  /**
   * Overwrites every column of the survey row matched by its id, then replaces all of its entry
   * rows. The survey must already carry a valid id, because the UPDATE, DELETE and reload all key
   * on it.
   */
  public static DALESurvey editSurvey( DALESurvey survey ) throws SQLException
  {
     DbServer.getDbServer("adbs").executeUpdate(
      String.format( "UPDATE " + P_TABLE_SURVEYS +
                      " SET configuration_id =  %1$d, machine_id = %2$d, start_location_id = %3$d, beam_disabled_date = "
                      + DbServer.PQLQuote("%4$tY-%4$tm-%4$td %4$tH:%4$tM:%4$tS.%4$tL") + ", is_counter_clockwise = %5$s, survey_date = "
                      + DbServer.PQLQuote("%6$tY-%6$tm-%6$td %6$tH:%6$tM:%6$tS.%6$tL") + ", notes = %7$s WHERE survey_id = %8$d",
                      survey.getConfiguration().getId(), survey.getMachine().getId(),survey.getStartLocation().getId(),
                      survey.getBeamDisabledDate(), survey.getIsCounterClockWise() ? "true" : "false",
                      survey.getDate(), DbServer.PQLQuote( String.valueOf( survey.getNotes() ) ), survey.getId())
     );
     // entries are replaced as a whole: drop the old ones, then insert the current set
     DbServer.getDbServer("adbs").executeUpdate(String.format("DELETE FROM " + P_TABLE_SURVEYS_ENTRIES + " WHERE survey_id = %1$d", survey.getId()));

     // Inserts the current entries exactly as addSurvey does. An empty entry list leaves the
     // survey with no entry rows at all.
     for ( DALEEntry entry : survey.getEntries() )
     {
        System.out.println( entry.getTemperature() + " " + entry.getHumidity() );
         DbServer.getDbServer("adbs").executeUpdate(
            String.format("INSERT INTO " + P_TABLE_SURVEYS_ENTRIES + " (survey_id, date, distance_to_machine, distance_to_aisle, wheel_revolution, wheel_revolutions_per_second, light, temperature, humidity, loss_counts, loss_counts_high, heat_index, air_quality, marker) " +
               "VALUES (%1$d, " + DbServer.PQLQuote("%2$tY-%2$tm-%2$td %2$tH:%2$tM:%2$tS.%2$tL") + ", %3$.2f, %4$.2f, %5$d, %6$.2f, %7$.2f, %8$.2f, %9$.2f, %10$d, %11$d, %12$.2f, %13$.2f, %14$d)",
               survey.getId(), entry.getDate(), entry.getDistanceToMachine(), entry.getDistanceToAisle(), entry.getWheelRevolution(), entry.getWheelRevolutionsPerSecond(), entry.getLight(), entry.getTemperature(), entry.getHumidity(), entry.getLossCountsPerSecond(),entry.getLossCountsPerSecondHigh(), entry.getHeatIndex(), entry.getAirQuality(), entry.getMarker() ) );
   }

    // Returns a fresh copy from the database rather than the argument.
    return getSurvey( survey.getId() );
  }

  /**
   * Deletes the entry rows before the survey row, so no entry row is left pointing at a removed
   * survey id. A missing id simply deletes nothing.
   */
  public static void deleteSurvey( Integer survey_id ) throws SQLException
  {
     DbServer.getDbServer("adbs").executeUpdate( String.format("DELETE FROM " + P_TABLE_SURVEYS_ENTRIES + " WHERE survey_id = %1$d", survey_id ) );
     DbServer.getDbServer("adbs").executeUpdate( String.format("DELETE FROM " + P_TABLE_SURVEYS + " WHERE survey_id = %1$d", survey_id ) );
  }

  /**
   * Loads every survey fully, with start location, machine, configuration and entries. That costs
   * four extra queries per survey.
   */
  public static DALESurvey[] getAllSurveys() throws SQLException
  {
     ResultSet all = null;

     // The join exists only to sort by machine name, then newest survey first within a machine.
     // Because it is an INNER JOIN, surveys whose machine_id has no matching machine row are left
     // out.
     all = DbServer.getDbServer("adbs").executeQuery(
                "SELECT " + P_TABLE_SURVEYS + ".* FROM " + P_TABLE_SURVEYS + " INNER JOIN " + P_TABLE_MACHINES + " ON " + P_TABLE_MACHINES + ".machine_id = " + P_TABLE_SURVEYS + ".machine_id ORDER BY machine_name ASC, "+ P_TABLE_SURVEYS +".survey_date DESC" );
     DALEResultSet result = new DALEResultSet( all );
     DALESurvey[] surveys = result.toSurveys();

     // Whatever toSurveys yields for an empty result is returned unchanged when it is null.
     if ( surveys == null ) return null;

     for( DALESurvey survey : surveys )
     {
        survey.setStartLocation(getSurveyStartLocation(survey.getId()));
        survey.setMachine(getSurveyMachine(survey.getId()));
        survey.setConfiguration(getSurveyConfiguration(survey.getId()));
        survey.setEntries(getSurveyEntries(survey.getId()));
     }

     return surveys;
  }

  /**
   * Like getAllSurveys but filtered to one machine with no join, ordered newest first. Each survey
   * still reloads its own machine, locations included.
   */
  public static DALESurvey[] getAllMachineSurveys(Integer machine_id) throws SQLException
  {
     ResultSet all = null;

     all = DbServer.getDbServer("adbs").executeQuery(
            String.format(
                    "SELECT " + P_TABLE_SURVEYS + ".* FROM " + P_TABLE_SURVEYS + " WHERE " + P_TABLE_SURVEYS + ".machine_id  = %1$d ORDER BY " + P_TABLE_SURVEYS +".survey_date DESC", machine_id));
     DALEResultSet result = new DALEResultSet( all );
     DALESurvey[] surveys = result.toSurveys();

     if ( surveys == null ) return null;

     for( DALESurvey survey : surveys )
     {
        survey.setStartLocation(getSurveyStartLocation(survey.getId()));
        survey.setMachine(getSurveyMachine(survey.getId()));
        survey.setConfiguration(getSurveyConfiguration(survey.getId()));
        survey.setEntries(getSurveyEntries(survey.getId()));
     }

     return surveys;
  }

   // Like getAllSurveys, but without loading the survey entries
   public static DALESurvey[] getAllSurveysMeta() throws SQLException
   {
      ResultSet all = null;

      // Uses the same join and ordering as getAllSurveys, so the list and its order match that
      // method.
      all = DbServer.getDbServer("adbs").executeQuery( "SELECT " + P_TABLE_SURVEYS + ".* FROM " + P_TABLE_SURVEYS + " INNER JOIN " + P_TABLE_MACHINES + " ON " + P_TABLE_MACHINES + ".machine_id = " + P_TABLE_SURVEYS + ".machine_id ORDER BY machine_name ASC, "+ P_TABLE_SURVEYS +".survey_date DESC" );
      DALEResultSet result = new DALEResultSet( all );
    DALESurvey[] surveys = result.toSurveys();

    if ( surveys == null ) return null;

    // Three lookups per survey instead of four; entries are not queried.
    for( DALESurvey survey : surveys )
    {
       survey.setConfiguration(getSurveyConfiguration(survey.getId()));
       survey.setStartLocation(getSurveyStartLocation(survey.getId()));
       survey.setMachine(getSurveyMachine(survey.getId()));
    }

    return surveys;
  }   

   /**
    * Picks the survey with the latest survey_date across all machines. When several surveys share
    * that date, LIMIT 1 keeps whichever row the database returns first.
    */
   public static DALESurvey getCurrentSurvey() throws SQLException
   {
      ResultSet current = null;

      current = DbServer.getDbServer("adbs").executeQuery( "SELECT * FROM " + P_TABLE_SURVEYS +" ORDER BY survey_date DESC  LIMIT 1" );
      DALEResultSet result = new DALEResultSet( current );
    DALESurvey survey = result.toSurvey();

    if ( survey == null ) return survey;

    survey.setStartLocation(getSurveyStartLocation(survey.getId()));
    survey.setMachine(getSurveyMachine(survey.getId()));
    survey.setConfiguration(getSurveyConfiguration(survey.getId()));
    survey.setEntries(getSurveyEntries(survey.getId()));

    return survey;
   }

  /**
   * Latest survey for one machine. The caller's machine object is attached as given instead of
   * being reloaded, so its locations are whatever the caller set.
   */
  public static DALESurvey getCurrentSurvey( DALEMachine machine ) throws SQLException
  {
      ResultSet current = null;

      current = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT  * FROM " + P_TABLE_SURVEYS + " WHERE machine_id = %1$d ORDER BY survey_date DESC  LIMIT 1" , machine.getId() ) );
      DALEResultSet result = new DALEResultSet( current );
    DALESurvey survey = result.toSurvey();

    if ( survey == null ) return survey;

    survey.setStartLocation(getSurveyStartLocation(survey.getId()));
    survey.setMachine( machine );
    survey.setConfiguration(getSurveyConfiguration(survey.getId()));
    survey.setEntries(getSurveyEntries(survey.getId()));

    return survey;
  }

  /**
   * Returns the configuration with the newest creation_date, not the highest id.
   */
  public static DALEConfiguration getCurrentConfiguration() throws SQLException
  {
     ResultSet current = null;

     current = DbServer.getDbServer("adbs").executeQuery( "SELECT  * FROM " + P_TABLE_CONFIGURATIONS +" ORDER BY creation_date DESC  LIMIT 1" );
     DALEResultSet result = new DALEResultSet( current );
     return result.toConfiguration();
  }

  /**
   * Single survey by id, with all four related parts loaded. A missing id passes through whatever
   * toSurvey returns.
   */
  public static DALESurvey getSurvey( Integer survey_id ) throws SQLException
  {
     ResultSet survey = null;

    survey = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT * FROM " + P_TABLE_SURVEYS + " WHERE survey_id = %1$d", survey_id ) );
    DALEResultSet result = new DALEResultSet( survey );
    DALESurvey returnSurvey = result.toSurvey();

    if ( returnSurvey == null ) return returnSurvey;

    returnSurvey.setStartLocation(getSurveyStartLocation(returnSurvey.getId()));
    returnSurvey.setMachine(getSurveyMachine(returnSurvey.getId()));
    returnSurvey.setConfiguration(getSurveyConfiguration(returnSurvey.getId()));
    returnSurvey.setEntries(getSurveyEntries(returnSurvey.getId()));

    return returnSurvey;
  }

  /**
   * Matches survey_date against the timestamp rendered to milliseconds. A row matches only when
   * its stored value equals that text.
   */
  public static DALESurvey getSurvey( Timestamp survey_date ) throws SQLException
  {
      ResultSet survey = null;

    survey = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT * FROM " + P_TABLE_SURVEYS + " WHERE survey_date = " + DbServer.PQLQuote("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL"), survey_date ) );
    DALEResultSet result = new DALEResultSet( survey );
    DALESurvey returnSurvey = result.toSurvey();

    if ( returnSurvey == null ) return returnSurvey;

    returnSurvey.setStartLocation(getSurveyStartLocation(returnSurvey.getId()));
    returnSurvey.setMachine(getSurveyMachine(returnSurvey.getId()));
    returnSurvey.setConfiguration(getSurveyConfiguration(returnSurvey.getId()));
    returnSurvey.setEntries(getSurveyEntries(returnSurvey.getId()));

    return returnSurvey;
  }

  /**
   * Entries for one survey in ascending date order, the order in which they are returned to the
   * survey.
   */
  public static DALEEntry[] getSurveyEntries( Integer survey_id ) throws SQLException
  {
     ResultSet current = null;

     current = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT * FROM " + P_TABLE_SURVEYS_ENTRIES + " WHERE survey_id = %1$d ORDER BY date ASC", survey_id ) );
     DALEResultSet result = new DALEResultSet( current );
     DALEEntry[] entries = result.toEntries();

    return entries;
  }

  /**
   * Only the survey_date column, newest first; it is read back by column name in getTimestamps.
   */
  public static Timestamp[] getAllSurveyDates() throws SQLException
  {
     ResultSet times = null;

     times = DbServer.getDbServer("adbs").executeQuery( "SELECT " + P_TABLE_SURVEYS + ".survey_date FROM " + P_TABLE_SURVEYS + " ORDER BY survey_date DESC" );
     DALEResultSet result = new DALEResultSet( times );

      return result.getTimestamps( "survey_date" );
  }

  /**
   * Sorted by configuration_id descending, so the highest id comes first.
   */
  public static DALEConfiguration[] getAllConfigurations() throws SQLException
  {
     ResultSet all = null;

     all = DbServer.getDbServer("adbs").executeQuery("SELECT * FROM " + P_TABLE_CONFIGURATIONS +" ORDER BY configuration_id DESC");
     DALEResultSet result = new DALEResultSet( all );

      return result.toConfigurations();
  }

  public static DALEMachine[] getAllMachines() throws SQLException
  {
     ResultSet all = null;

     all = DbServer.getDbServer("adbs").executeQuery( "SELECT * FROM " + P_TABLE_MACHINES +" ORDER BY machine_name ASC");
     DALEResultSet result = new DALEResultSet( all );

      return result.toMachines();
  }

  /**
   * Looks up by configuration id. Compare getSurveyConfiguration, which takes a survey id.
   */
  public static DALEConfiguration getConfiguration( Integer id ) throws SQLException
  {
     ResultSet current = null;

    current = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT * FROM " + P_TABLE_CONFIGURATIONS + " WHERE configuration_id = %1$d", id ) );
    DALEResultSet result = new DALEResultSet( current );
    return result.toConfiguration();
  }

  /**
   * The argument is a survey id. The join follows that survey's configuration_id to its
   * configuration row.
   */
  public static DALEConfiguration getSurveyConfiguration( Integer id ) throws SQLException
  {
     ResultSet current = null;

    current = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT " + P_TABLE_CONFIGURATIONS + ".* FROM " + P_TABLE_CONFIGURATIONS + " INNER JOIN " + P_TABLE_SURVEYS + " ON " + P_TABLE_SURVEYS + ".configuration_id = " + P_TABLE_CONFIGURATIONS + ".configuration_id WHERE survey_id = %1$d", id ) );
    DALEResultSet result = new DALEResultSet( current );
    return result.toConfiguration();
  }

  /**
   * Loads the machine row, then its locations with a second query; locations are skipped when no
   * machine is built.
   */
  public static DALEMachine getMachine( Integer id ) throws SQLException
  {
     ResultSet current = null;

    current = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT * FROM " + P_TABLE_MACHINES + " WHERE machine_id = %1$d", id ) );
    DALEResultSet result = new DALEResultSet( current );
    DALEMachine machine = result.toMachine();
    if ( machine == null ) return machine;
    machine.setLocations(getMachineLocations( machine.getId() ));

      return machine;
  }

  /**
   * Looks up by exact, quoted machine_name; a null name is searched as the text "null".
   */
  public static DALEMachine getMachine( String name ) throws SQLException
  {
     ResultSet current = null;

    current = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT * FROM " + P_TABLE_MACHINES + " WHERE machine_name = %1$s", DbServer.PQLQuote( String.valueOf( name ) ) ) );
    DALEResultSet result = new DALEResultSet( current );
      DALEMachine machine = result.toMachine();

    if ( machine == null ) return machine;
    machine.setLocations(getMachineLocations( machine.getId() ));

      return machine;
  }

  /**
   * The argument is a survey id. The join resolves the survey's machine, whose locations are then
   * attached like in getMachine.
   */
  public static DALEMachine getSurveyMachine( Integer id ) throws SQLException
  {
     ResultSet current = null;

    current = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT " + P_TABLE_MACHINES + ".* FROM " + P_TABLE_MACHINES + " INNER JOIN " + P_TABLE_SURVEYS + " ON " + P_TABLE_SURVEYS + ".machine_id = " + P_TABLE_MACHINES + ".machine_id WHERE survey_id = %1$d", id ) );
    DALEResultSet result = new DALEResultSet( current );
    DALEMachine machine = result.toMachine();
    if ( machine == null ) return machine;
    machine.setLocations(getMachineLocations( machine.getId() ));

      return machine;
  }

  /**
   * The argument is a survey id. The join maps the survey's start_location_id onto location_id in
   * the locations table.
   */
  public static DALELocation getSurveyStartLocation( Integer id ) throws SQLException
  {
     ResultSet current = null;

     current = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT " + P_TABLE_MACHINES_LOCATIONS + ".* FROM " + P_TABLE_MACHINES_LOCATIONS + " INNER JOIN " + P_TABLE_SURVEYS + " ON " + P_TABLE_SURVEYS + ".start_location_id = " + P_TABLE_MACHINES_LOCATIONS + ".location_id WHERE survey_id = %1$d", id ) );
     DALEResultSet result = new DALEResultSet( current );
      return result.toLocation();
  }

  /**
   * All locations of one machine, keyed by machine id, with no ORDER BY clause.
   */
  public static DALELocation[] getMachineLocations( Integer id ) throws SQLException
  {
     ResultSet current = null;

    current = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT * FROM " + P_TABLE_MACHINES_LOCATIONS +" WHERE machine_id = %1$d", id ) );
    DALEResultSet result = new DALEResultSet( current );
    return result.toLocations();
  }

  /**
   * Filters a machine's locations by exact name but still returns an array, because more than one
   * row may match.
   */
  public static DALELocation[] getMachineLocation( Integer id, String location ) throws SQLException
  {
     ResultSet current = null;

     current = DbServer.getDbServer("adbs").executeQuery( String.format( "SELECT * FROM " + P_TABLE_MACHINES_LOCATIONS +" WHERE machine_id = %1$d AND location_name = %2$s", id, DbServer.PQLQuote( String.valueOf( location ) ) ) );
     DALEResultSet result = new DALEResultSet( current );
     return result.toLocations();
  }

}
