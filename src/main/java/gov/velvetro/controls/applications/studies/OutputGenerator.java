/*
 * Collects the values a running study reports and groups them per device, keyed by device name and
 * array index. Each device has a list of Buckets in arrival order. update receives StudyPoint
 * notifications and sends each one, by its point type, to one of three save methods. Each save
 * method fills the matching empty slot of the device's last bucket or appends a new bucket,
 * creating the list the first time a device appears. getPoints hands out the live table, and start
 * swaps in a new empty one.
 */
package gov.velvetro.controls.applications.studies;

import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Registered as an Observer of a study job; the table it fills is shared by reference through
 * getPoints rather than pushed to readers.
 */
public class OutputGenerator implements XMLWriter, Observer {
    /**
     * One row of a device's history, holding up to one set, one read-of-setting and one read
     * value. The point number and both times come from whichever save created the bucket; a value
     * merged in later leaves them unchanged.
     */
    protected class Bucket {
        public int     point;
        public long    absoluteTime;
        public long    relativeTime;
        public Double  valueRead;
        public Double  valueSet;
        public Double  valueReadSet;
        public boolean generateOutput;
        
        public Bucket() {
            point = 0;
            absoluteTime = 0;
            relativeTime = 0;
            valueRead = null;
            valueSet = null;
            valueReadSet = null;
            generateOutput = true;
        }
        
        @Override
        public String toString() {
            return("Point: " + point + "; Time: " + absoluteTime + "/" + relativeTime + "; Read: " + valueRead +
                   "; Set " + valueSet + "; ReadSet: " + valueReadSet);
        }
    }

    
    /**
     * Initial capacity given to each per-device Vector when a save method creates it; 1000 by
     * default. Changing it affects only lists created afterwards.
     */
    protected int                  pointsPerFile;
    
    /**
     * Maps a device Key to its buckets in arrival order. The save methods only ever inspect and
     * fill the last element, so this order is what pairs a device's set and read values into one
     * row.
     */
    protected Hashtable<Key, Vector<Bucket>> points;
    
    public OutputGenerator() {
        pointsPerFile = 1000;
        points = new Hashtable<Key, Vector<Bucket>>();
    }
    
    public OutputGenerator(int aPointsPerFile) {
        pointsPerFile = aPointsPerFile;
        points = new Hashtable<Key, Vector<Bucket>>();
    }
    
    public void setPointsPerFile(int aPoints) {
        pointsPerFile = aPoints;
    }
    
    public int savePoint(String aDeviceName, Double aDeviceValue, long anAbsoluteTime, long aRelativeTime,
                         int aPoint) {
        return(0);
    }

    public void update(Observable job, Object arg) {
        // Only StudyPoint arguments are handled; any other notification is ignored.
        if(arg instanceof StudyPoint) {
            StudyPoint stp = (StudyPoint)arg;

            // point types: 0 = read, 1 = set, 2 = read of the setting
            if(stp.pointType == 0) {
                saveReadPoint(stp.deviceName, stp.deviceIndex, stp.deviceData, stp.currentTime,
                              stp.elapsedTime, stp.point);
            } else if(stp.pointType == 1) {
                saveSetPoint(stp.deviceName, stp.deviceIndex, stp.deviceData, stp.currentTime,
                             stp.elapsedTime, stp.point);               
            } else if(stp.pointType == 2) {
                saveReadSettingPoint(stp.deviceName, stp.deviceIndex, stp.deviceData, stp.currentTime,
                             stp.elapsedTime, stp.point);               
            }
        }
        return;
    }
    
    /**
     * Records an actuator setting. It merges into the last bucket only when that bucket has no set
     * value yet and aPoint is below the list size; otherwise it appends a new bucket stamped with
     * this point and these times.
     */
    public int saveSetPoint(String deviceName, int deviceIndex, Double deviceValue,
                            long anAbsoluteTime, long aRelativeTime, int aPoint) {
        Key key = new Key(deviceName, deviceIndex);
        
        if(points.containsKey(key) == true) {
            Vector<Bucket> pointsForDevice = points.get(key);

            // Example: a read at point 0 creates a list of size 1, and a set with aPoint 0 then
            // passes (0 < 1) and joins that bucket. A set with aPoint 1 fails (1 < 1 is false), so
            // it starts a new bucket even though valueSet was still empty.
            if(pointsForDevice.lastElement().valueSet == null && aPoint < pointsForDevice.size()) {
                Log.debug("SET: Adding set value of " + deviceValue + " for bucket at point "
                          + pointsForDevice.lastElement().point + ". Vector size = "
                          + pointsForDevice.size());
                pointsForDevice.lastElement().valueSet = deviceValue;
            } else {
                Bucket tmp = new Bucket();
                tmp.absoluteTime = anAbsoluteTime;
                tmp.relativeTime = aRelativeTime;
                tmp.valueSet = deviceValue;
                tmp.point = aPoint;
                
                pointsForDevice.addElement(tmp);
            }                
        } else {
            Log.debug("SET: Creating key/bucket for " + key);

            Vector<Bucket> pointsForDevice = new Vector<Bucket>(pointsPerFile);
            Bucket tmp = new Bucket();
            tmp.absoluteTime = anAbsoluteTime;
            tmp.relativeTime = aRelativeTime;
            tmp.valueSet = deviceValue;
            tmp.point = aPoint;
            
            pointsForDevice.addElement(tmp);                
            points.put(key, pointsForDevice);
        }
        
        checkFlush(deviceName, deviceIndex);
        
        return(0);
    }
    
    /**
     * Records a measured value. Unlike saveSetPoint, it merges whenever the last bucket's read
     * slot is empty, whatever aPoint is. For example, a set at point 3 followed by a read fills
     * one bucket, and a second read then appends a new one.
     */
    public int saveReadPoint(String deviceName, int deviceIndex, Double deviceValue,
                             long anAbsoluteTime, long aRelativeTime, int aPoint) {
        Key key = new Key(deviceName, deviceIndex);
        
        if(points.containsKey(key) == true) {
            Vector<Bucket> pointsForDevice = points.get(key);

            if(pointsForDevice.lastElement().valueRead == null) {
                pointsForDevice.lastElement().valueRead = deviceValue;
            } else {
                Bucket tmp = new Bucket();
                tmp.absoluteTime = anAbsoluteTime;
                tmp.relativeTime = aRelativeTime;
                tmp.valueRead = deviceValue;
                tmp.point = aPoint;
                
                pointsForDevice.addElement(tmp);
            }                
        } else {
            Log.debug("READ: Creating key/bucket for " + key);

            Vector<Bucket> pointsForDevice = new Vector<Bucket>(pointsPerFile);
            Bucket tmp = new Bucket();
            tmp.absoluteTime = anAbsoluteTime;
            tmp.relativeTime = aRelativeTime;
            tmp.valueRead = deviceValue;
            tmp.point = aPoint;

            pointsForDevice.addElement(tmp);                
            points.put(key, pointsForDevice);
        }
        
        checkFlush(deviceName, deviceIndex);
        
        return(0);
    }
    
    /**
     * Same pattern as saveReadPoint, applied to the read-back-of-setting slot: fill the last
     * bucket's empty valueReadSet, or else append a bucket carrying this point and these times.
     */
    public int saveReadSettingPoint(String deviceName, int deviceIndex, Double deviceValue,
                            long anAbsoluteTime, long aRelativeTime, int aPoint) {
        Key key = new Key(deviceName, deviceIndex);
        
        if(points.containsKey(key) == true) {
            Vector<Bucket> pointsForDevice = points.get(key);

            if(pointsForDevice.lastElement().valueReadSet == null) {
                pointsForDevice.lastElement().valueReadSet = deviceValue;
            } else {
                Bucket tmp = new Bucket();
                tmp.absoluteTime = anAbsoluteTime;
                tmp.relativeTime = aRelativeTime;
                tmp.valueReadSet = deviceValue;
                tmp.point = aPoint;
                
                pointsForDevice.addElement(tmp);
            }                
        } else {
            Log.debug("READSET: Creating key/bucket for " + key);

            Vector<Bucket> pointsForDevice = new Vector<Bucket>(pointsPerFile);
            Bucket tmp = new Bucket();
            tmp.absoluteTime = anAbsoluteTime;
            tmp.relativeTime = aRelativeTime;
            tmp.valueReadSet = deviceValue;
            tmp.point = aPoint;

            pointsForDevice.addElement(tmp);                
            points.put(key, pointsForDevice);
        }
        
        checkFlush(deviceName, deviceIndex);
        
        return(0);
    }

    /**
     * Returns the table itself, so OutputPanel's table models see new buckets as soon as they are
     * added.
     */
    public Hashtable<Key, Vector<Bucket>> getPoints() {
        return(points);
    }

    protected void checkFlush(String deviceName, int deviceIndex) {
       return;
    }
    
    public void flush() {
        return;
    }   

    /**
     * Replaces the table instead of clearing it. Anyone who fetched the table earlier through
     * getPoints keeps the old data and has to call getPoints again to see the new run.
     */
    public void start() {
        points = new Hashtable<Key, Vector<Bucket>>();
        
        return;
    }
    
	public boolean writeXML(FileOutputStream output) {
		return(false);
	}
}
