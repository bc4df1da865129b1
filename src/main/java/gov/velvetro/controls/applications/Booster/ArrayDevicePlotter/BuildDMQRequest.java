/*
 * Collects data-request strings, each built from a device name, an optional index range and an
 * event spec, and returns them in the order they were added. Every overload passes to the
 * seven-argument addRequest and fills in defaults: range 0:0, event DEFAULT, modifier EITHER,
 * value 0 and maxQ 0.
 */
package gov.velvetro.controls.applications.Booster.ArrayDevicePlotter;

import java.util.ArrayList;

@SuppressWarnings("javadoc")
public class BuildDMQRequest {
    ArrayList<String> requestList = new ArrayList<String>();

    public enum EventType {
        DEFAULT,
        IMMEDIATE,
        PERIODIC,
        CLOCK
    };
    public enum ClockEventModifier {
        SOFT,
        HARD,
        EITHER
    };

    public void addRequest(String name) {
        addRequest(name, EventType.DEFAULT);
    }

    public void addRequest(String name, int startIndex) {
        addRequest(name, 0, startIndex, EventType.DEFAULT);
    }

    public void addRequest(String name, int startIndex, int endIndex) {
        addRequest(name, startIndex, endIndex, EventType.DEFAULT);
    }

    public void addRequest(String name, EventType event) {
        addRequest(name, 0, 0, event);
    }

    public void addRequest(String name, int startIndex, EventType event) {
        addRequest(name, 0, startIndex, event);
    }

    public void addRequest(String name, int startIndex, int endIndex, EventType event) {
        addRequest(name, startIndex, endIndex, event, ClockEventModifier.EITHER, 0, 0);
    }

    public void addRequest(String name, EventType event, int value) {
        addRequest(name, 0, 0, event, ClockEventModifier.EITHER, value, 0);
    }

    public void addRequest(String name, int startIndex, EventType event, int value) {
        addRequest(name, 0, startIndex, event, ClockEventModifier.EITHER, value, 0);
    }

    public void addRequest(String name, int startIndex, int endIndex, EventType event, int value) {
        addRequest(name, startIndex, endIndex, event, ClockEventModifier.EITHER, value, 0);
    }

    public void addRequest(String name, EventType event, ClockEventModifier sype, int value) {
        addRequest(name, 0, 0, event, sype, value, 0);
    }

    public void addRequest(String name, EventType event, ClockEventModifier type, int value, int maxQ) {
        addRequest(name, 0, 0, event, type, value, maxQ);
    }

    public void addRequest(String name, int startIndex, EventType event, ClockEventModifier sype, int value) {
        addRequest(name, 0, startIndex, event, sype, value, 0);
    }

    public void addRequest(String name, int startIndex, int endIndex, EventType event, ClockEventModifier sype, int value) {
        addRequest(name, startIndex, endIndex, event, sype, value, 0);
    }

    public void addRequest(String name, int startIndex, EventType event, ClockEventModifier sype, int value, int maxQ) {
        addRequest(name, 0, startIndex, event, sype, value, maxQ);
    }

    public void addRequest(String name, int startIndex, int endIndex, EventType event, ClockEventModifier sype, int value, int maxQ) {
        if (name.isEmpty()) {
            return;
        }

        String request = null;

        if ((startIndex != 0) || (endIndex != 0)) {
            request = name + "[" + Integer.toString(startIndex) + ":" + Integer.toString(endIndex) + "]";
        } else {
            request = name;
        }
        if (event == EventType.IMMEDIATE) {
            request += "@I";
        } else if (event == EventType.DEFAULT) {
            request += "@U";
        } else if (event == EventType.CLOCK) {
            request += "@E,";
            // Only values from 0 to 0xFFFF are written, in uppercase hex. CLOCK with value 15 and
            // EITHER gives "X@E,F,E", while 0x10000 gives "X@E,,E".
            if ((value >= 0) && (value < 0x10000)) {
                request += Integer.toHexString(value).toUpperCase();
            }
            if (sype == ClockEventModifier.HARD) {
                request += ",H";
            } else if (sype == ClockEventModifier.SOFT) {
                request += ",S";
            } else {
                request += ",E";
            }
            // maxQ is appended only when positive; for example, HARD with maxQ 5 ends in ",H,5".
            if (maxQ > 0) {
                request += ",";
                request += Integer.toString(maxQ);
            }
        } else if (event == EventType.PERIODIC) {
            request += "@P";
            // A period of 0 or less leaves just "@P".
            if (value > 0) {
                request += ",";
                request += Integer.toString(value);
            }
        }
        requestList.add(request);
    }

    public void clear() {
        requestList.clear();
    }

    /**
     * Returns a new array, so requests added later do not appear in it.
     */
    public String[] getRequests() {
        return requestList.toArray(new String[requestList.size()]);
    }
}
