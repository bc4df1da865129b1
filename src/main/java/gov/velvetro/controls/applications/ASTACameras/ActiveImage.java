/*
 * Gathers images from live, multipart, offline-file and image-set sources. For each image it
 * records width, height, binning, pixel calibration, scale, a live flag and a file name, then
 * calls set. set queues the image on a single worker thread, which stores it and notifies the
 * attached observers. Camera station updates cache the latest camera size, binning and
 * calibration, and the live and multipart paths copy those cached values. set drops an image when
 * five deliveries are already pending.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// ========================================================
// ActiveImage
//
// Container object for the active (live or offline) image
// ========================================================

public class ActiveImage implements ILiveImageObserver,
    IMultipartImageReaderObserver, IOfflineImageReaderObserver,
    ICameraStationObserver, IActiveImageSetObserver {
    /**
     * Runs on the executor thread. It publishes the image and notifies observers before it lowers
     * the queue count under the same lock that set holds, so images still being delivered count
     * toward the limit.
     */
    private class ActiveImageWorker implements Callable<Integer> {
        TimeStampedBufferedImage _newImage;
        
        ActiveImageWorker(TimeStampedBufferedImage tbi) {
            _newImage = tbi;
        }

        @Override
        public Integer call() throws Exception {
            // getImage reports the last image this worker handled, which can lag behind the last
            // image passed to set.
            _img = _newImage;
            
            for (IActiveImageObserver o : _observers)
                o.activeImageUpdate(ActiveImage.this);
            
            synchronized (ActiveImage.this) {
                _queueLength--;
            }
            
            return 0;
        }
    }
    
    private TimeStampedBufferedImage _img;
    private int _binX;
    private int _binY;
    
    /**
     * With one thread, images reach observers in the order set submitted them.
     */
    ExecutorService _executor;
    private String _fileName = "";
    private boolean _isLive;

    // Last information for stuff we get by Acnet
    private int _lastCamBinX;
    private int _lastCamBinY;
    private int _lastCamMaxX;
    private int _lastCamMaxY;
    /**
     * Micrometres per pixel of the camera station looked up by the CAMERA RAW id, or 0 when no
     * station has that id.
     */
    private double _lastPixelCC;
    private int _maxX;
    private int _maxY;

    private ArrayList<IActiveImageObserver> _observers = new ArrayList<IActiveImageObserver>();
    private double _pixelCC;
    /**
     * Number of submitted workers not yet finished. It is read and written only while holding this
     * object's lock.
     */
    private int _queueLength = 0;
    private int _scale = 1;

    
    public ActiveImage() {
        _executor = Executors.newSingleThreadExecutor();
    }
    
    // ActiveImageSetUpdate
    public void activeImageSetUpdate(ActiveImageSet ais) {
        TimeStampedBufferedImage tbi = ais.getCurrentImage();
        
        _isLive = false;
        // A null current image gives zero sizes and an empty file name, yet set is still called,
        // so observers receive a null image.
        _maxX = tbi == null ? 0 : tbi.getImage().getWidth();
        _maxY = tbi == null ? 0 : tbi.getImage().getHeight();
        _binX = 1;
        _binY = 1;
        _pixelCC = 1.;
        _scale = 1;
        _fileName = tbi == null ? "" : ais.getCurrentFileName();

        // Pixel calibration constant
        if (tbi != null)
            try {
                String str;

                // Calibration defaults to 1.0 and is replaced only when the metadata key exists
                // and parses; a parse error is printed and the default stays.
                if ((str = ais.getCurrentImage().getMetaData()
                    .get("image_tool_pixel_calibration_constant")) != null)
                    _pixelCC = Double.parseDouble(str);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        set(ais.getCurrentImage());
    }
    
    public void attach(IActiveImageObserver o) {
        _observers.add(o);
    }

    // CamStationError
    public void camStationError(String sIp, int deviceId, String sErrorMsg) {
    }

    // CamStationUpdate
    public void camStationUpdate(FrontEnd fe, String deviceName, TimedNumber tn) {
        // The device name is compared with this front end's names in order, and the first match
        // decides which cached value is updated.
        if (deviceName.equals(fe.getDevice("MAX_X")))
            _lastCamMaxX = tn.intValue();
        else if (deviceName.equals(fe.getDevice("MAX_Y")))
            _lastCamMaxY = tn.intValue();
        else if (deviceName.equals(fe.getDevice("BINX")))
            _lastCamBinX = tn.intValue();
        else if (deviceName.equals(fe.getDevice("BINY")))
            _lastCamBinY = tn.intValue();
        else if (deviceName.equals(fe.getDevice("CAMERA", "RAW"))) {
            CameraStation cs = CameraStation.retrieveById(tn.intValue());

            _lastPixelCC = cs == null ? 0. : cs.getUmPerPx();
        }
    }

    public int getBinX() {
        return _binX;
    }

    public int getBinY() {
        return _binY;
    }

    public int getMaxX() {
        return _maxX;
    }
    
    public int getMaxY() {
        return _maxY;
    }
    
    public TimeStampedBufferedImage getImage() {
        return _img;
    }

    public String getFilename() {
        return _fileName;
    }

    public double getPixelCC() {
        return _pixelCC;
    }

    public int getScale() {
        return _scale;
    }

    public boolean isLive() {
        return _isLive;
    }

    // LiveAnalysisUpdate
    public void liveAnalysisUpdate(FrontEnd fe, String deviceName, TimedNumber tn) {
    }

    // LiveImageError
    public void liveImageError(FrontEnd fe, String deviceName, int errorCode,
        String errorDetail) {
    }
    
    // LiveImageUpdate
    public void liveImageUpdate(FrontEnd fe, TimeStampedBufferedImage tbi) {
        // Null live frames are ignored, unlike the image-set path.
        if (tbi == null)
            return;

        // Live parameters
        _isLive = true;
        // Values stay 0 until the matching camera station update arrives. _scale is not reset
        // here, so it keeps the last nonzero LIVE_SCALE.
        _maxX = _lastCamMaxX;
        _maxY = _lastCamMaxY;
        _binX = _lastCamBinX;
        _binY = _lastCamBinY;
        _pixelCC = _lastPixelCC;
        
        set(tbi);
    }

    // LiveHistogramUpdate
    public void liveHistogramUpdate(FrontEnd fe, String deviceName,
        TimedDoubleArray tda) {
    }

    // LiveParameterUpdate
    public void liveParameterUpdate(FrontEnd fe, String deviceName, TimedDouble td) {
        // Zero is ignored, so the scale never becomes 0 through this path.
        if (deviceName.equals(fe.getDevice("LIVE_SCALE")) && td instanceof TimedNumber && td.intValue() != 0)
            _scale = td.intValue();
    }
    
    // OfflineImageException
    public void offlineImageException(Exception e) {
    }

    // OfflineImageUpdate
    public void offlineImageUpdate(String filename, TimeStampedBufferedImage tbi) {
        _isLive = false;
        // tbi must not be null here; a null image would throw before set is reached.
        _maxX = tbi.getImage().getWidth();
        _maxY = tbi.getImage().getHeight();
        _binX = 1;
        _binY = 1;
        _pixelCC = 1.;
        _scale = 1;
        _fileName = filename;

        // Pixel calibration constant
        try {
            String str;

            if ((str = tbi.getMetaData().get("image_tool_pixel_calibration_constant")) != null)
                _pixelCC = Double.parseDouble(str);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        set(tbi);
    }
    
    // ReadMultipartImageComplete
    public void readMultipartImageComplete(int snapshotsToRead, TimeStampedBufferedImage tbi) {
        _isLive = false;
        _maxX = _lastCamMaxX;
        _maxY = _lastCamMaxY;
        _binX = _lastCamBinX;
        _binY = _lastCamBinY;
        _pixelCC = _lastPixelCC;
        // The file name is left as it was, so it may still name an earlier offline file.
        _scale = 1;
        
        set(tbi);
    }

    // ReadMultipartImageException
    public void readMultipartImageException(Exception e) {
    }

    // Drops the image if too many updates are already queued
    public synchronized void set(TimeStampedBufferedImage tbi) {
        // Pending counts 0 to 4 are accepted; at 5 the new image is dropped without notice.
        if (_queueLength + 1 > 5)
            return;
        
        _queueLength++;
        
        _executor.submit(new ActiveImageWorker(tbi));
    }
}
