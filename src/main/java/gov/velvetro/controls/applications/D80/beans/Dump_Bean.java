/*
 * Keeps the latest reply for each device as display text, keyed by the trimmed device name, and
 * renders it as HTML table rows. Data-acquisition callbacks write into one map, and a later reply
 * for the same name replaces the earlier one. Every public method is synchronized on the bean, so
 * callbacks and page rendering never interleave.
 */
package gov.velvetro.controls.applications.D80.beans;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Dump of devices for the HTML page: for each device the last reply, as upper-case hex bytes of
 * the raw data, the scaled status text, or the error text.
 */
public class Dump_Bean implements RawDataDispositionInterface
{
    /**
     * TreeMap keeps entries sorted by device name for both getValues and toHtml.
     */
    private final Map<String, String> values = new TreeMap<String, String>();

    public synchronized void RawDataUpdate(WhatDaq whatDaq, int refID, int error, int offset, byte[] data,
                                           Date timeStamp, CollectionContext context, boolean isChanged)
    {
        String devname = whatDaq.getDeviceName().trim();
        if (error != 0) {
            values.put(devname, errorText(error));
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The byte count is capped by both the request length and what the buffer holds past
        // offset. Example: length 4, offset 2 and a 5-byte buffer give 3 bytes.
        int length = Math.min(whatDaq.getLength(), data.length - offset);
        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(0xFF & data[offset + i]).toUpperCase();
            // Each byte gets two digits, with one blank between bytes. Example: {10, -1} gives "0A
            // FF".
            sb.append(hex.length() == 1 ? "0" : "").append(hex).append(i + 1 < length ? " " : "");
        }
        values.put(devname, sb.toString());
    }

    public synchronized void updateStatusScaled(WhatDaq whatDaq, int status, int rc, Date timeStamp,
                                                CollectionContext ctx, Object user)
    {
        String devname = whatDaq.getDeviceName().trim();
        values.put(devname, (rc != 0) ? errorText(rc) : user.toString().trim());
    }

    private static String errorText(int error)
    {
        return "error 0x" + Integer.toHexString(error).toUpperCase() + " " + AcnetError.getText(error);
    }

    /** The dumped devices and their values, in name order. */
    public synchronized Map<String, String> getValues()
    {
        // Returns a copy, so callers can iterate it without holding the bean's lock.
        return new TreeMap<String, String>(values);
    }

    /** The dump as HTML table rows. */
    public synchronized String toHtml()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            sb.append("<tr><td CLASS=\"Data\">").append(e.getKey()).append("</td><td CLASS=\"Data\">")
              .append(e.getValue()).append("</td></tr>\n");
        }
        return sb.toString();
    }
}
