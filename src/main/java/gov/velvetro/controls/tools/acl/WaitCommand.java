/*
 * Implements the wait command. parse reads positional expressions into params and qualifiers into
 * shared fields up to the end of the command. A type qualifier (event, seconds, sec, milliseconds,
 * device, state, device_compare) installs the inner handler, whose own parse then checks params,
 * and the lack of any type qualifier is a parse error. At run time, execute first turns the
 * timeout into milliseconds and then runs the handler. The handler reads params, the qualifier
 * expressions and timeout from the enclosing command and asks rt.server to wait, and a returned
 * ErrorValue is tied to this command's token and rethrown as CommandExecutionError.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

public class WaitCommand extends Command
{
    ArrayList<Expression> params = new ArrayList<>();
    WaitHandler waitHandler = null;
    Expression timeoutExp = null;
    Expression deviceExp = null;
    Expression delayExp = null;
    /**
     * Timeout in milliseconds, filled by execute before the handler runs; it stays 0 when no
     * timeout qualifier was parsed.
     */
    long timeout = 0;

    public static final int SC_EQUALS                   = 0;
    public static final int SC_NOT_EQUALS               = 1;
    public static final int SC_LESS_THAN                = 2;
    public static final int SC_LESS_THAN_OR_EQUAL       = 3;
    public static final int SC_GREATER_THAN             = 4;
    public static final int SC_GREATER_THAN_OR_EQUAL    = 5;
    /**
     * Has no entry in stateConditionMap; it is chosen only by the word any or an asterisk in the
     * condition qualifier.
     */
    public static final int SC_ALL                      = 6;

    /**
     * Maps a comparison operator's token text to its SC_ code for the condition qualifier.
     */
    static HashMap<String, Integer> stateConditionMap = new HashMap<>();

    static
    {
        stateConditionMap.put("=", new Integer(SC_EQUALS));
        stateConditionMap.put("!=", new Integer(SC_NOT_EQUALS));
        stateConditionMap.put("<", new Integer(SC_LESS_THAN));
        stateConditionMap.put("<=", new Integer(SC_LESS_THAN_OR_EQUAL));
        stateConditionMap.put(">", new Integer(SC_GREATER_THAN));
        stateConditionMap.put(">=", new Integer(SC_GREATER_THAN_OR_EQUAL));
    }

    Expression stateValueExp = null;
    int stateCondition = SC_EQUALS;
    Expression minExp = null;
    Expression maxExp = null, statusExp = null;

    void parse(Parser parser) throws ParseException, IOException
    {
        Scanner scan = parser.scan;

        // Qualifiers and positional expressions may be interleaved; each pass consumes either one
        // qualifier or one expression.
        for (;;)
        {
            if (endOfCommand(scan))
            {
                break;
            }

            // QUALIFIER_BEGIN shares code 1 with FORWARD_SLASH and DIVIDE, so any token of that
            // code starts a qualifier here.
            if (scan.lookAheadAndEat(QUALIFIER_BEGIN))
            {
                parseQualifier(scan.nextToken());
            }
            else
            {
                params.add(new Expression(scan, true));
            }

            log.finest("current token: "+scan.lookAhead(1));
        }

        // Validation runs only after every token is read, because handlers inspect the complete
        // params list. When several type qualifiers appear, the last one assigned wins.
        if (waitHandler != null)
        {
            waitHandler.parse();
        }
        else
        {
            throw new ParseException("no wait type specified", token);
        }
    }

    public void parseQualifier_event() throws ParseException, IOException
    {
        log.finer("event wait type");
        waitHandler = new EventWait();
    }

    public void parseQualifier_seconds() throws ParseException, IOException
    {
        log.finer("seconds wait type");
        waitHandler = new SecondsWait();
    }

    public void parseQualifier_sec() throws ParseException, IOException
    {
        log.finer("seconds wait type");
        waitHandler = new SecondsWait();
    }

    public void parseQualifier_milliseconds() throws ParseException, IOException
    {
        log.finer("milliseconds wait type");
        waitHandler = new MillisWait();
    }

    /**
     * The device and state qualifiers both write deviceExp, so whichever is parsed last supplies
     * the device expression.
     */
    public void parseQualifier_device() throws ParseException, IOException
    {
        log.finer("device wait type");
        waitHandler = new DeviceWait();
        deviceExp = getOptionalQualifierExpression();
    }

    public void parseQualifier_minimum() throws ParseException, IOException
    {
        log.finer("minimum");
        minExp = getRequiredQualifierExpression();
    }

    public void parseQualifier_maximum() throws ParseException, IOException
    {
        log.finer("maximum");
        maxExp = getRequiredQualifierExpression();
    }

    public void parseQualifier_status() throws ParseException, IOException
    {
        log.finer("status");
        statusExp = getRequiredQualifierExpression();
    }

    public void parseQualifier_state() throws ParseException, IOException
    {
        log.finer("state wait type");
        waitHandler = new StateWait();
        deviceExp = getOptionalQualifierExpression();
    }

    public void parseQualifier_delay() throws ParseException, IOException
    {
        log.finer("delay");
        delayExp = getRequiredQualifierExpression();
    }

    public void parseQualifier_state_value() throws ParseException, IOException
    {
        log.finer("state_value");
        stateValueExp = getRequiredQualifierExpression();
    }

    public void parseQualifier_device_compare() throws ParseException, IOException
    {
        log.finer("device compare wait type");
        waitHandler = new DeviceCompareWait();
    }

    /**
     * Expects an equals sign followed by one token. That token may be an operator from
     * stateConditionMap (for example "<=" gives SC_LESS_THAN_OR_EQUAL, 3), or any in any letter
     * case or an asterisk token for SC_ALL. Anything else, or a missing equals sign, is a parse
     * error.
     */
    public void parseQualifier_condition() throws ParseException, IOException
    {
        if (scan.lookAheadAndEat(EQUALS))
        {
            Token condToken = scan.nextToken();
            Integer condition = stateConditionMap.get(condToken.text);
            
            if (condition != null)
            {
                stateCondition = condition.intValue();
            }
            else if (condToken.text.equalsIgnoreCase("any")||condToken.type==ASTERISK)
            {
                stateCondition = SC_ALL;
            }
            else
            {
                throw new ParseException("Invalid condition", condToken);
            }

            log.finer("state condition: "+stateCondition);
        }
        else
        {
            throw new ParseException("No condition specified", scan.lookAhead(1));
        }
    }

    public void parseQualifier_timeout() throws ParseException, IOException
    {
        log.finer("timeout");
        timeoutExp = getRequiredQualifierExpression();
    }

    public void parseQualifer_new() throws ParseException, IOException
    {
    }

    void execute(Runtime rt) throws RuntimeException, RemoteException
    {
        // Seconds become milliseconds with int arithmetic, so 5 gives 5000. The expression is
        // evaluated again on every execution.
        if (timeoutExp != null)
        {
            // convert number of seconds to milliseconds
            timeout = timeoutExp.evaluate(rt).intValue() * 1000;
        }

        if (waitHandler != null)
        {
            waitHandler.execute(rt);
        }
    }

    abstract static class WaitHandler
    {
        abstract void parse() throws ParseException;
        abstract void execute(Runtime rt) throws RuntimeException, RemoteException;
    }

    /**
     * Sleeps for the single positional parameter, read as milliseconds; subclasses change the unit
     * through getSleepValue.
     */
    class MillisWait extends WaitHandler
    {
        Expression waitExp;

        /**
         * More than one positional parameter is a parse error; with none, params.get(0) throws
         * IndexOutOfBoundsException.
         */
        void parse() throws ParseException
        {
            if (params.size() > 1)
            {
                throw new ParseException("Too many parameters", token);
            }

            waitExp = params.get(0);
        }

        long getSleepValue(int value)
        {
            return value;
        }

        /**
         * Any exception from evaluation or sleep, including interruption, is caught and dropped,
         * so this wait never reports failure. The timeout value plays no part here.
         */
        void execute(Runtime rt) throws RuntimeException
        {
            try
            {
                Thread.sleep(getSleepValue(waitExp.evaluate(rt).intValue()));
            }
            catch (Exception e)
            {
            }
        }
    }

    class SecondsWait extends MillisWait
    {
        /**
         * Scales seconds to milliseconds in int arithmetic before widening to long, so 3 becomes
         * 3000.
         */
        long getSleepValue(int value)
        {
            return value * 1000;
        }
    }

    /**
     * Waits for the event number given by the single positional parameter, bounded by timeout.
     */
    class EventWait extends WaitHandler
    {
        Expression clockExp;

        void parse() throws ParseException
        {
            if (params.size() > 1)
            {
                throw new ParseException("Too many parameters", token);
            }

            clockExp = params.get(0);
        }

        void execute(Runtime rt) throws RuntimeException, RemoteException
        {
            int eventNum = clockExp.evaluate(rt).intValue();
            ErrorValue error = rt.server.eventWait(eventNum, timeout);

            // A non-null error gets this command's token so the report points at the wait line,
            // then is wrapped with a timed-out message.
            if (error != null)
            {
                error.setToken(token);
                throw new CommandExecutionError(error, "Event wait timed out waiting for "+eventNum+" event");
            }
        }
    }

    class StateWait extends WaitHandler
    {
        void parse() throws ParseException
        {
        }

        /**
         * Qualifiers take priority: the state_value expression and the device/state expression are
         * evaluated first. Positional parameters only fill whichever of device and state is still
         * null.
         */
        void execute(Runtime rt) throws RuntimeException, RemoteException
        {
            String device = null;
            Value state = null;
            long delay = 0;

            if (stateValueExp != null)
            {
                state = stateValueExp.evaluate(rt);
            }

            if (deviceExp != null)
            {
                device = deviceExp.evaluate(rt, false).stringValue();
            }

            // Only the first device request (type 16) and the first int (type 1) among the
            // parameters are used; other types and later matches are skipped. For example, params
            // dev 2 3 give device dev and state 2.
            for (int i = 0; i < params.size(); i++)
            {
                Value param = params.get(i).evaluate(rt, false);

                // 16 = device request, 1 = int
                if (param.dataType() == 16)
                {
                    if (device == null)
                    {
                        log.finest("Device request taken from params");
                        device = param.stringValue();
                    }
                }
                else if (param.dataType() == 1)
                {
                    if (state == null)
                    {
                        log.finest("State value taken from params");
                        state = param;
                    }
                }
            }

            if (delayExp != null)
            {
                delay = delayExp.evaluate(rt).intValue();
            }

            // A state is required unless the condition is SC_ALL; in that case 0 is sent in its
            // place.
            if (state == null && stateCondition != SC_ALL)
            {
                throw new RuntimeException("No state value specified", token);
            }

            ErrorValue error = rt.server.stateWait(device, state == null ? 0 : state.intValue(), delay, stateCondition, timeout);

            if (error != null)
            {
                error.setToken(token);
                throw new CommandExecutionError(error, "state wait timed out waiting for state event on "+device);
            }
        }
    }

    class DeviceWait extends WaitHandler
    {
        void parse() throws ParseException
        {
        }

        /**
         * The range bounds default to the full double range, so a side that is never specified is
         * unbounded.
         */
        void execute(Runtime rt) throws RuntimeException, RemoteException
        {
            String device = null;
            Value minValue = null;
            Value maxValue = null;
            Value statusValue = null;
            double min = -Double.MAX_VALUE;
            double max = Double.MAX_VALUE;

            if (minExp != null)
            {
                minValue = minExp.evaluate(rt);
            }

            if (maxExp != null)
            {
                maxValue = maxExp.evaluate(rt);
            }

            // Non-device parameters fill min and then max, but only where the qualifiers left them
            // empty. For example, /minimum=2 with params dev 5 gives min 2 and max 5, while params
            // dev 1 10 alone give min 1 and max 10. Further parameters are ignored.
            for (int i = 0; i < params.size(); i++)
            {
                Value param = params.get(i).evaluate(rt, false);

                // 16 = device request
                if (param.dataType() == 16)
                {
                    if (device == null)
                    {
                        device = param.stringValue();
                    }
                }
                else if (minValue == null)
                {
                    minValue = param;
                }
                else if (maxValue == null)
                {
                    maxValue = param;
                }
            }

            if (minValue != null)
            {
                min = minValue.doubleValue();
            }

            if (maxValue != null)
            {
                max = maxValue.doubleValue();
            }

            // The status qualifier must evaluate to a status word (type 18) and is sent as its
            // string form; without the qualifier, null is sent.
            if (statusExp != null)
            {
                statusValue = statusExp.evaluate(rt);

                // 18 = status word
                if (statusValue.dataType() != 18)
                {
                    throw new RuntimeException("Invalid status", statusValue.token);
                }
            }

            ErrorValue error = rt.server.deviceWait(device, min, max, statusValue != null ? statusValue.stringValue() : null, timeout);

            if (error != null)
            {
                error.setToken(token);
                throw new CommandExecutionError(error, "device wait timed out waiting for "+device);
            }
        }
    }

    class DeviceCompareWait extends WaitHandler
    {
        void parse() throws ParseException
        {
        }

        /**
         * Compares the first two device-request parameters; non-device parameters and any third
         * device are skipped. A device that was not supplied is sent as null.
         */
        void execute(Runtime rt) throws RuntimeException, RemoteException
        {
            String device1 = null;
            String device2 = null;

            for (int i = 0; i < params.size(); i++)
            {
                Value param = params.get(i).evaluate(rt, false);

                // 16 = device request
                if (param.dataType() == 16)
                {
                    if (device1 == null)
                    {
                        device1 = param.stringValue();
                    }
                    else if (device2 == null)
                    {
                        device2 = param.stringValue();
                    }
                }
            }

            ErrorValue error = rt.server.deviceCompareWait(device1, device2, timeout);

            if (error != null)
            {
                error.setToken(token);
                throw new CommandExecutionError(error, "device wait timed out waiting for "+device1);
            }
        }
    }
}
