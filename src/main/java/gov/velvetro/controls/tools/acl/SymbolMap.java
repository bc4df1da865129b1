/*
 * Stores Values by name case-insensitively: put and get lowercase the name, so Speed and SPEED
 * share one entry.
 */
package gov.velvetro.controls.tools.acl;

import java.util.HashMap;

class SymbolMap extends HashMap {
    private static final long serialVersionUID = 1L;

    public void put(String name, Value val) {
        super.put(name.toLowerCase(), val);
    }
    
    public Value get(String name) {
        return (Value) super.get(name.toLowerCase());
    }
}
