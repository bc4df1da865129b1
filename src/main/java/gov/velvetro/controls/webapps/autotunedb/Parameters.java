/*
 * Copies a request's parameter names and value arrays into a map at construction and answers later
 * lookups from that map. get returns the first value, or null when the name is absent. get with a
 * default also treats an empty value as missing, so ?count= with default 1000 yields 1000.
 */
package gov.velvetro.controls.webapps.autotunedb;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

public class Parameters {
    private final StringArrayMap map = new StringArrayMap();

    public Parameters(ServletRequest request) {
    for (Object _name : Collections.list(request.getParameterNames())) {
        String name = (String)_name;
        map.put(name, request.getParameterValues(name));
    }
  }

    public String get(String name)
      {
            String[] values = map.get(name);
        if (values == null) {
            return null;
        } else if (values.length == 0) {
            // An empty value array gives the empty string, not null.
            return "";
        } else {
            return values[0];
        }
      }

    public String get(String name, String dflt)
      {
        String val = get(name);
        return (val ==null || val.length() == 0 ? dflt : val);
      }

    private static class StringArrayMap {
        private final Map<String, String[]> map = new HashMap<String, String[]>();

        public StringArrayMap() {}

        public void put(String key, String[] value) { map.put(key, value); }

        public String[] get(String key) { return map.get(key); }
    }
}
