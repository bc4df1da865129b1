/*
 * Constants for parsing a DRF request: property and field alias tables, qualifier-to-property
 * mappings, regular expressions for each part of a request, and default values for parts left out.
 * REQUEST_REGEX splits the text into device, field, subscript and event strings. DEVICE_REGEX,
 * FIELD_REGEX, RANGE_REGEX and the event patterns then check each piece, and the DEFAULT constants
 * fill in whatever is absent.
 */
package gov.velvetro.controls.tools.drf2;

import gov.velvetro.controls.tools.drf3.ClockType;

import java.util.regex.Pattern;

/**
 * Set and constants used to define and parse the Discrete Request Format (DRF).
 *
 */
public interface DiscreteRequestSyntax
{
   /**
    * Each entry's first array holds a property name followed by its aliases, and each later array
    * holds the aliases of one field. CONTROL, DESCRIPTION, INDEX, LONG_NAME and ALARM_LIST_NAME
    * have only an empty field array. ANALOG and DIGITAL begin their fields with an empty array,
    * ahead of RAW.
    */
   static final String[][][] PROPS_AND_FIELDS =
      {
         {
            new String[] { "READING", "READ", "PRREAD" },
            new String[] { "SCALED", "COMMON" },
            new String[] { "PRIMARY", "VOLTS" },
            new String[] { "RAW" }
         },
         {
            new String[] { "SETTING", "SET", "PRSET" },
            new String[] { "SCALED", "COMMON" },
            new String[] { "PRIMARY", "VOLTS" },
            new String[] { "RAW" }
         },
         {
            new String[] { "STATUS", "BASIC_STATUS", "STS", "PRBSTS" },
            new String[] { "ALL", "SCALED", "COMMON" },
            new String[] { "TEXT" },
            new String[] { "ON" },
            new String[] { "READY" },
            new String[] { "REMOTE" },
            new String[] { "POSITIVE" },
            new String[] { "RAMP" },
            new String[] { "RAW" },
            new String[] { "*" }
         },
         {
            new String[] { "CONTROL", "BASIC_CONTROL", "CTRL", "PRBCTL" },
            new String[0]
         },
         {
            new String[] { "ANALOG", "ANALOG_ALARM", "AA", "PRANAB" },
            new String[0],
            new String[] { "RAW" },
            new String[] { "MIN", "MINIMUM" },
            new String[] { "MAX", "MAXIMUM" },
            new String[] { "NOM", "NOMINAL", "ANALOG_NOMINAL" },
            new String[] { "TOL", "TOLERANCE" },
            new String[] { "ALARM_ENABLE" },
            new String[] { "ALARM_STATUS" },
            new String[] { "TRIES_NEEDED" },
            new String[] { "TRIES_NOW" },
            new String[] { "ALARM_FTD" },
            new String[] { "ABORT" },
            new String[] { "ABORT_INHIBIT" },
            new String[] { "LIMIT_TYPE" },
            new String[] { "FLAGS" }
         },
         {
            new String[] { "DIGITAL", "DIGITAL_ALARM", "DA", "PRDABL" },
            new String[0],
            new String[] { "RAW" },
            new String[] { "NOM", "NOMINAL" },
            new String[] { "MASK" },
            new String[] { "ALARM_ENABLE" },
            new String[] { "ALARM_STATUS" },
            new String[] { "TRIES_NEEDED" },
            new String[] { "TRIES_NOW" },
            new String[] { "ALARM_FTD" },
            new String[] { "ABORT" },
            new String[] { "ABORT_INHIBIT" },
            new String[] { "FLAGS" }
         },
         {
            new String[] { "DESCRIPTION", "DESC", "PRDESC" },
            new String[0]
         },
         {
            new String[] { "INDEX" },
            new String[0]
         },
         {
            new String[] { "LONG_NAME" },
            new String[0]
         },
         {
            new String[] { "ALARM_LIST_NAME" },
            new String[0]
         }
      };

   /**
    * Maps a device name's qualifier character to a property name, and each of those names is the
    * first alias of a PROPS_AND_FIELDS entry. Three characters, ":", ";" and "?", all map to
    * READING.
    */
   static final String[][] QUALIFIERS =
      {
         { ":", "READING" },
         { ";", "READING" },
         { "?", "READING" },
         { "_", "SETTING" },
         { "|", "STATUS" },
         { "&", "CONTROL" },
         { "@", "ANALOG" },
         { "$", "DIGITAL" },
         { "~", "DESCRIPTION" }
      };

   /* Splits a request into device, fields, range and event */
   static final Pattern REQUEST_REGEX = Pattern.compile(
      "(.{3,}?)" + // no-greedy minimum 3 arbitrary characters
      "(?:\\.(\\w+))?" + // optional field
      "(\\[[\\d:]*\\]|\\{[\\d:]*\\})?" + // optional subscripting [a], [a:b], [a:], [:b]
      "(?:\\.(\\w+))?" + // optional field after the subscript
      "(?:@(.+))?"); // optional event

   /**
    * Case-insensitive: one letter, one qualifier character, then 1 to 62 name characters, so the
    * total length is 3 to 64. For example, "M:OUTTMP" matches.
    */
   static final Pattern DEVICE_REGEX =
         Pattern.compile("(?i)[A-Z][:;?_|&!@$~][A-Z0-9_:]{1,62}");

   /**
    * A field must start with a letter or underscore and can be at most 64 characters long.
    */
   static final Pattern FIELD_REGEX =
         Pattern.compile("(?i)[A-Z_][A-Z0-9_:]{0,63}");

   /**
    * Groups 2 and 3 hold the start and end of the square-bracket form, and groups 5 and 6 those of
    * the brace form. Digits may be absent, so "[]", "[:]" and "[3:]" all match; for "[2:5]", group
    * 2 is "2" and group 3 is "5".
    */
   static final Pattern RANGE_REGEX = Pattern.compile(
         "(\\[(\\d*)(?::(\\d*))?\\])|" +
         "(\\{(\\d*)(?::(\\d*))?\\})");


   /* P event */
   static final Pattern P_EVENT_REGEX = Pattern.compile(
         "(?i)P(?:,(\\d+)(?:,(T|TRUE|F|FALSE))?)?");

   /* E events */
   static final Pattern E_EVENT_REGEX = Pattern.compile(
         "(?i)E,([0-9A-F]+)(?:,([HSE])(?:,(\\d+))?)?");

   /* S events */
   static final Pattern S_EVENT_REGEX = Pattern.compile(
      "(?i)S,(?:(\\d+)|([A-Z]:[A-Z0-9_:]{1,62})),(\\d+),(\\d+),(=|!=|\\*|>|<|<=|>=)");

   /**
    * Range text used when a request has no subscript, in the square-bracket form that RANGE_REGEX
    * parses.
    */
   static final String DEFAULT_RANGE = "[0]";
   /**
    * Event text used when a request has no "@" part.
    */
   static final String DEFAULT_EVENT = "U";
   static final int DEFAULT_PERIOD = 1000;
   static final boolean DEFAULT_IMMEDIATE = true;
   /**
    * ClockType comes from the drf3 package, which this interface therefore depends on.
    */
   static final ClockType DEFAULT_CLOCK_TYPE = ClockType.EITHER;
   static final int DEFAULT_DELAY = 0;

}
