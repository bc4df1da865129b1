/*
 * Defines the ten basic control command codes as int constants numbered 0 through 9, a boxed
 * Integer for each, and a table that pairs each code with its upper-case name. Code that needs a
 * name can index the commands table directly with a code, because entries are listed in code
 * order.
 */
package gov.velvetro.controls.daq.scaling;

public interface BasicControlDefs {
    final static int RESET = 0;
    final static int ON = 1;
    final static int OFF = 2;
    final static int POS = 3;
    final static int NEG = 4;
    final static int RAMP = 5;
    final static int DC = 6;
    final static int LOCAL = 7;
    final static int REMOTE = 8;
    final static int TRIP = 9;

    /**
     * Each of these is a separate Integer object made with new Integer, so compare them with
     * equals rather than ==.
     */
    public static final Integer reset = new Integer(RESET);
    public static final Integer on = new Integer(ON);
    public static final Integer off = new Integer(OFF);
    public static final Integer pos = new Integer(POS);
    public static final Integer neg = new Integer(NEG);
    public static final Integer ramp = new Integer(RAMP);
    public static final Integer dc = new Integer(DC);
    public static final Integer local = new Integer(LOCAL);
    public static final Integer remote = new Integer(REMOTE);
    public static final Integer trip = new Integer(TRIP);

    /**
     * Binds a display name to its boxed code, and toString renders both, for example "RAMP(5)".
     */
    public static class BasicControlCommand {
        private final String asString;
        private final Integer asInteger;

        public BasicControlCommand(String asString, Integer asInteger) {
            this.asString = asString;
            this.asInteger = asInteger;
        }

        public String toString() {
            return this.asString + "(" + this.asInteger + ")";
        }

        public String asString() {
            return this.asString;
        }

        public Integer asInteger() {
            return this.asInteger;
        }
    };

    /**
     * Array position equals the code value, so commands[TRIP] is the TRIP entry at index 9. Keep
     * this order when adding commands, or lookups by code will return the wrong entry.
     */
    public static final BasicControlCommand[] commands = {
        new BasicControlCommand( "RESET", reset), 
        new BasicControlCommand( "ON", on), 
        new BasicControlCommand( "OFF", off), 
        new BasicControlCommand( "POS", pos), 
        new BasicControlCommand( "NEG", neg), 
        new BasicControlCommand( "RAMP", ramp), 
        new BasicControlCommand( "DC", dc), 
        new BasicControlCommand( "LOCAL", local), 
        new BasicControlCommand( "REMOTE", remote), 
        new BasicControlCommand( "TRIP", trip)
    };
}
