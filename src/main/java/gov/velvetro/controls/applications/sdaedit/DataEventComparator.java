/*
 * Orders data events alphabetically by their string forms, so two events with the same text
 * compare as equal; equals keeps Object identity.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.events.DataEvent;

import java.util.Comparator;

public class DataEventComparator implements Comparator {
    DataEventComparator() {
    }

    public int compare(Object o1, Object o2) {
        DataEvent data1 = (DataEvent) o1;
        DataEvent data2 = (DataEvent) o2;

        return data1.toString().compareTo(data2.toString());
    }


    public boolean equals(Object o) {
        return super.equals(o);
    }
}
