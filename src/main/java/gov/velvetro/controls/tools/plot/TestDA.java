/*
 * Abstract thread base that produces x,y data points and hands them to registered DataListener
 * objects at a pace set by pointsPerSec. Subclass code calls queuePoints for each pair.
 * queuePoints buffers the pairs, splits a full buffer at reset markers, sends each batch through
 * the fireQueue methods, then sleeps to pace the output. The rate, point count, scales and waiting
 * flag are bound properties, and pointsPerSec can also be vetoed. The constructor starts the
 * thread; after deserialization validateObject starts it, and kill interrupts it.
 */
package gov.velvetro.controls.tools.plot;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.event.EventListenerList;

public abstract class TestDA extends Thread implements Serializable, ObjectInputValidation {
    private final PropertyChangeSupport changeSupport = new
        PropertyChangeSupport(this);
    private final VetoableChangeSupport vetoSupport = new
        VetoableChangeSupport(this);
    /**
     * Holds DataListener registrations as class/listener pairs, which the fireQueue methods walk.
     */
    private final EventListenerList listenerList = new EventListenerList();
    static final public String pointsPerSecProperty = "pointsPerSec";
    static final public String pointCountProperty = "pointCount";
    static final public String scaleXProperty = "scaleX";
    static final public String scaleYProperty = "scaleY";
    static final public String waitingProperty = "waiting";
    protected int pointsPerSec = 1;
    protected int pointCount = 100;
    protected double scaleX = 1.0;
    protected double scaleY = 1.0;
    protected boolean waiting = true;
    public TestDA() {
        super();
        // Field initializers, buffer included, run after super() returns and before this call, so
        // the thread starts with a two-slot buffer sized from the default pointsPerSec of 1.
        start();
    }
    /**
     * Buffer for calculated points
     */
    private transient double[] buffer = new double[2*(pointsPerSec < 1000 ? 1:
        pointsPerSec/1000)];
    /**
     * Next free slot in buffer; each call writes one x and one y, so it stays even between calls.
     */
    private transient int fill = 0;
    /**
     * Buffers an x,y pair; once the buffer is full, fires the buffered points
     * (an x of NEGATIVE_INFINITY marks a reset) and sleeps according to
     * pointsPerSec.
     */
    protected void queuePoints(double x, double y)
        throws InterruptedException {
        buffer[fill++] = x;
        buffer[fill++] = y;
        if (fill == buffer.length) {
            int oldStart = 0;
            for (int i = 0; i < buffer.length; i += 2) {
                // A reset marker: pairs before it go out as one batch, then listeners are told to
                // reset, and the marker pair itself is skipped by moving oldStart past it.
                // Example: buffer {1,2,-inf,0,5,6} sends {1,2}, a reset, then {5,6}.
                if (buffer[i] == Double.NEGATIVE_INFINITY) {
                    if (i > oldStart) {
                        double[] points = new double[i - oldStart];
                        System.arraycopy(buffer, oldStart, points, 0, points
                            .length);
                        fireQueuePoints(points);
                    }
                    fireQueueReset();
                    oldStart = i+2;
                }
            }
            // Sends the pairs after the last marker; nothing is sent if the buffer ended with a
            // marker.
            if (buffer.length > oldStart) {
                double[] points = new double[buffer.length - oldStart];
                System.arraycopy(buffer, oldStart, points, 0,
                    points.length);
                fireQueuePoints(points);
            }
            // Determine new delay and ajust bufer size accordingly
            int pointsPerSec = this.pointsPerSec;
            // Delay and size come from one read of pointsPerSec. Below 1000 per second, one pair
            // is sent every 1000/pointsPerSec ms (integer division: 3 per second gives 333 ms). At
            // 1000 or more, the delay is 1 ms and the buffer holds pointsPerSec/1000 pairs, so
            // 2500 per second sends 2 pairs every 1 ms.
            int delay = pointsPerSec < 1000 ? 1000/pointsPerSec : 1;
            // Number of x,y tuples in interval
            int tupleCount = pointsPerSec < 1000 ? 1 : pointsPerSec/1000;
            // make sure buffer is tupleCount tuples
            if (2*tupleCount != buffer.length) {
                // The new size applies from the next call, because the current batch has already
                // been sent.
                buffer = new double[2*tupleCount];
            }
            fill = 0;
            // fill is reset before sleeping, so an interrupt from kill leaves the buffer empty.
            Thread.sleep(delay);
        }
    }
    public boolean isWaiting() {
        return getWaiting();
    }
    public boolean getWaiting() {
        return waiting;
    }
    public void kill() {
        interrupt();
    }
    synchronized public void setWaiting(boolean wait) {
        boolean old = waiting;
        waiting = wait;
        // notifyAll needs this object's monitor, which the synchronized modifier provides; it
        // wakes any thread waiting on this object.
        notifyAll();
        changeSupport.firePropertyChange(waitingProperty, old, wait);
    }
    public void setPointsPerSec(int pointsPerSec)
        throws PropertyVetoException {
        if (pointsPerSec <= 0) {
            throw new IllegalArgumentException("Zero or neg. points/sec");
        }
        int oldPointsPerSec = this.pointsPerSec;
        // A veto throws PropertyVetoException here, before the field changes, so the old rate
        // stays. A new rate reaches the buffer size and delay only at the next flush in
        // queuePoints.
        vetoSupport.fireVetoableChange(pointsPerSecProperty, oldPointsPerSec,
            pointsPerSec);
        this.pointsPerSec = pointsPerSec;
        changeSupport.firePropertyChange(pointsPerSecProperty,
            oldPointsPerSec, pointsPerSec);
    }

    public int getPointsPerSec() {
        return pointsPerSec;
    }

    public void setPointCount(int pointCount) {
        if (pointCount <= 0) {
            throw new IllegalArgumentException("Zero or neg. pointCount");
        }
        int oldPointCount = this.pointCount;
        this.pointCount = pointCount;
        changeSupport.firePropertyChange(pointCountProperty,
            oldPointCount, pointCount);
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setScaleX(double scaleX) {
        if (scaleX <= 0.0) {
            throw new IllegalArgumentException("Zero or neg. scaleX");
        }
        double oldScaleX = this.scaleX;
        this.scaleX = scaleX;
        changeSupport.firePropertyChange(scaleXProperty,
            new Double(oldScaleX), new Double(scaleX));
    }

    public double getScaleX() {
        return scaleX;
    }

    public void setScaleY(double scaleY) {
        if (scaleY <= 0.0) {
            throw new IllegalArgumentException("Zero or neg. scaleY");
        }
        double oldScaleY = this.scaleY;
        this.scaleY = scaleY;
        changeSupport.firePropertyChange(scaleYProperty,
            new Double(oldScaleY), new Double(scaleY));
    }

    public double getScaleY() {
        return scaleY;
    }

    public void addPropertyChangeListener(
        PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String property,
        PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(property, listener);
    }

    public void addVetoableChangeListener(VetoableChangeListener listener) {
        vetoSupport.addVetoableChangeListener(listener);
    }

    public void addVetoableChangeListener(String property,
        VetoableChangeListener listener) {
        vetoSupport.addVetoableChangeListener(property, listener);
    }

    public void removePropertyChangeListener(
        PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String property,
        PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(property, listener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener listener)
    {
        vetoSupport.removeVetoableChangeListener(listener);
    }

    public void removeVetoableChangeListener(String property,
        VetoableChangeListener listener) {
        vetoSupport.removeVetoableChangeListener(property, listener);
    }

    public void addDataListener(DataListener listener) {
        listenerList.add(DataListener.class, listener);
    }

    public void removeDataListener(DataListener listener) {
        listenerList.remove(DataListener.class, listener);
    }

    protected void fireQueuePoints(double x, double y) {
        Object[] listeners = listenerList.getListenerList();
        // The list stores class/listener pairs, so stepping down by two from the end notifies the
        // most recently added listener first.
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == DataListener.class) {
                ((DataListener)listeners[i+1]).queuePoints(this, x, y);
            }
        }
    }

    /**
     * Every listener receives the same array instance.
     */
    protected void fireQueuePoints(double[] points) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == DataListener.class) {
                ((DataListener)listeners[i+1]).queuePoints(this, points);
            }
        }
    }

    protected void fireQueueReset() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == DataListener.class) {
                ((DataListener)listeners[i+1]).queueReset(this);
            }
        }
    }

    protected void fireQueueClear() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == DataListener.class) {
                ((DataListener)listeners[i+1]).queueClear(this);
            }
        }
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException {
        out.defaultWriteObject();
    }
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Determine bufer size from pointsPerSec
        int pointsPerSec = this.pointsPerSec;
        // Number of x,y tuples in interval
        int tupleCount = pointsPerSec < 1000 ? 1 : pointsPerSec/1000;
        // buffer and fill are transient, so they are rebuilt here with the same sizing rule as
        // queuePoints.
        buffer = new double[2*tupleCount];
        fill = 0;
        // Registers validateObject to run after the whole object graph has been read.
        in.registerValidation(this, 2);
    }
    public void validateObject() throws InvalidObjectException {
        // Deserialization does not run this class's constructor, so the thread is started here
        // when it is not already running.
        if (!isAlive()) {
            start();
        }
    }
}
