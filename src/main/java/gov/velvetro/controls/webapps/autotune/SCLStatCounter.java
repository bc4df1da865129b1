package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.applications.autotune.Util;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/** Accounting for servlet statistics.
 */
public class SCLStatCounter extends AbstractServletContextListener
    {
    private final Map<String,Map<String,Object>> instances = new HashMap<String,Map<String,Object>>();


    /**
     * Always builds a new map and replaces any existing entry under this name, so define resets a
     * counter's value, timestamps and comment. The "isStatCounter" marker is put in every map.
     */
    private Map<String,Object> getMap(String name)
        {
        // Hashtable rejects null keys and values, which is why a null comment is removed rather
        // than stored.
        Map<String,Object> map = new Hashtable<String,Object>();
        map.put("isStatCounter", Boolean.TRUE);
        instances.put(name, map);
        return map;
        }

    private void updateImpl(Map<String,Object> map, String name, Object value, String comment)
        {
        if (map == null)
            map = getMap(name);

        // put returns the previous value, so the timestamps move only when the value actually
        // changes. For a new map the previous value is null, so the timestamps are always set. A
        // null value throws NullPointerException here.
        if (!value.equals(map.put("value", value)))
            {
            byte[] bytes = Util.serialize(new Date());
            map.put("change", bytes);
            map.put("timestamp", bytes);
            }

        if (comment == null)
            map.remove("comment");
        else
            map.put("comment", comment);
        }

    /** Get all stat-counter instances.
     */
    public synchronized Map<String,Map<String,Object>> getAll()
        {
        // Shallow copy: callers get their own outer map, but the per-counter maps are the live
        // ones.
        return new HashMap<String,Map<String,Object>>(instances);
        }

    /** Define a stat-counter.
     * @param name the name
     * @param value its value
     */
    public void define(String name, Object value)
        {
        define(name, value, null);
        }

    /** Define a stat-counter.
     * @param name the name
     * @param value its value
     * @param comment an optional comment
     */
    public synchronized void define(String name, Object value, String comment)
        {
        Map<String,Object> map = getMap(name);
        map.put("value", value);
        map.put("timestamp", Util.serialize(new Date()));
        if (comment != null)
            map.put("comment", comment);
        }

    /** Update a stat-counter.
     * @param name the name
     * @param value its value
     */
    public void update(String name, Object value)
        {
        update(name, value, null);
        }

    /** Update a stat-counter.
     * @param name the name
     * @param value its value
     * @param comment an optional comment
     */
    public synchronized void update(String name, Object value, String comment)
        {
        updateImpl(instances.get(name), name, value, comment);
        }

    /** Increment a stat-counter.
     * @param name the name
     * @return the updated value
     */
    public int inc(String name)
        {
        return inc(name, null);
        }

    /** Increment a stat-counter.
     * @param name the name
     * @param comment an optional comment
     * @return the updated value
     */
    public synchronized int inc(String name, String comment)
        {
        Map<String,Object> map = instances.get(name);
        // A missing counter starts at 1. An existing value must be an Integer (for example one
        // made by inc or dec), otherwise this throws ClassCastException.
        int value = 1 + (map == null ? 0 : (Integer)map.get("value"));
        updateImpl(map, name, value, comment);
        return value;
        }

    /** Decrement a stat-counter.
     * @param name the name
     * @return the updated value
     */
    public int dec(String name)
        {
        return dec(name, null);
        }

    /** Decrement a stat-counter.
     * @param name the name
     * @param comment an optional comment
     * @return the updated value
     */
    public synchronized int dec(String name, String comment)
        {
        Map<String,Object> map = instances.get(name);
        int value = -1 + (map == null ? 1 : (Integer)map.get("value"));
        // A counter that reaches zero is removed, not stored as 0. A missing counter gives -1 + 1
        // = 0, so the remove does nothing and 0 is returned.
        if (value == 0)
            instances.remove(name);
        else
            updateImpl(map, name, value, comment);
        return value;
        }
    }
