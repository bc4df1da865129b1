/*
 * Holds one orbit reading: beam positions and their intensities, the arm and sample events that
 * frame it, and a status. It maps to an XML "orbit" element straight from its fields, with both
 * events converted through the event adapter. It also turns itself into Java-serialized bytes and
 * back, using the standard object streams. Ordering and equality depend only on the sample event,
 * so two readings with the same sample event count as equal even if their positions differ.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection;

import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXMLEventAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "orbit")
@XmlAccessorType(XmlAccessType.FIELD)

public class MITUNEOrbit implements Comparable<MITUNEOrbit>, Serializable {

    public static final int BYTE_SIZE_MAXIMUM = 10240;

    private static final long serialVersionUID = 1L;

    /**
     * Reads back a single object written by serialize; if the stream holds some other type, the
     * cast throws ClassCastException.
     */
    public static MITUNEOrbit deserialize(byte[] data) throws IOException, ClassNotFoundException {
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(data)) {
            try (ObjectInputStream   objectInputStream = new ObjectInputStream(inputStream)) {
                return (MITUNEOrbit)objectInputStream.readObject();
            }
        }
    }

    public static byte[] serialize(MITUNEOrbit orbit) throws IOException {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream)) {
                objectOutputStream.writeObject(orbit);
            }

            // The bytes are copied only after the object stream is closed, because closing it
            // flushes its buffered data into outputStream.
            return outputStream.toByteArray();
        }
    }

    @XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
    protected MITUNEEvent armEvent;

    @XmlJavaTypeAdapter(MITUNEXMLEventAdapter.class)
    protected MITUNEEvent sampleEvent;

    protected Double[] positions;
    protected Double[] positionsIntensities;
    protected MITUNEOrbitStatus status;

    /**
     * No-argument constructor for XML binding: an instance is created empty and its fields are
     * filled in afterwards.
     */
    MITUNEOrbit() {
        this(null, null, null, null, null);
    }

    public MITUNEOrbit(MITUNEEvent armEvent, MITUNEEvent sampleEvent, Double[] positions, Double[] positionsIntensities, MITUNEOrbitStatus status) {
        this.armEvent = armEvent;
        this.sampleEvent = sampleEvent;
        this.positions = positions;
        this.positionsIntensities = positionsIntensities;
        this.status = status;
    }

    @Override
    public int compareTo(MITUNEOrbit o) {
        // Orders orbits by sample event alone, so both orbits must have a sample event set.
        return this.getSampleEvent().compareTo(o.getSampleEvent());
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof MITUNEOrbit) {
            MITUNEOrbit o = (MITUNEOrbit) obj;
            // Equality uses only the sample event, matching compareTo; this orbit's sample event
            // must be non-null.
            return this.getSampleEvent().equals(o.getSampleEvent());
        }
        return false;
    }

    public MITUNEEvent getArmEvent() {
        return armEvent;
    }

    public Long getEventTime() {
        // Sample time minus arm time from the two events' getTime values, for example arm 1000 and
        // sample 1250 give 250; both events must be set.
        return sampleEvent.getDate().getTime() - armEvent.getDate().getTime();
    }

    public Double[] getPositions() {
        return positions;
    }

    public MITUNEEvent getSampleEvent() {
        return sampleEvent;
    }

    public void setArmEvent(MITUNEEvent armEvent) {
        this.armEvent = armEvent;
    }

    public void setPositions(Double[] positions) {
        this.positions = positions;
    }

    public void setSampleEvent(MITUNEEvent sampleEvent) {
        this.sampleEvent = sampleEvent;
    }

    public MITUNEOrbitStatus getStatus() {
        return status;
    }

    public void setStatus(MITUNEOrbitStatus status) {
        this.status = status;
    }

    public Double[] getPositionsIntensities() {
        return positionsIntensities;
    }

    public void setPositionsIntensities(Double[] positionsIntensities) {
        this.positionsIntensities = positionsIntensities;
    }

}
