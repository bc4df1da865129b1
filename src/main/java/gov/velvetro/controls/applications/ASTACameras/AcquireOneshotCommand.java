package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.tools.dio.DIODMQ;

/**
 * Acquires a number of one-shot images.
 * 
 */
class AcquireOneshotCommand extends FrontEndCallable implements
		IImageSetReaderObserver {
	class CopyDeviceException extends Exception {
		CopyDeviceException(int status) {
			super("Read-out aborted.  Received bad status from copy device: "
					+ status);
		}
	}

	private int _count = 1;
	private String _destination;

	/**
	 * Creates a new AcquireOneshotCommand object.
	 * 
	 * @param fec
	 *            the front end controller
	 */
	public AcquireOneshotCommand(FrontEndController fec) {
		super(fec);
	}

	/**
	 * Called to perform the callable.
	 * 
	 * @return 0
	 * 
	 * @throws java.lang.Exception
	 *             if an error occurred while configuring or reading the
	 *             image
	 */
	@Override
	public Integer doCall() throws Exception {
		try {
			FrontEnd fe = _getFECtrl().getFrontEnd();

			ImageToolState.getInstance().setDAQ(
					ImageToolState.DAQState.ONESHOT_REQUESTING);

			RegionOfInterest roi = _getFECtrl().getROI();
			CameraStationReader reader = CameraStationReader.getInstance();

			// With no region of interest the whole frame is used, from 0,0 to the reader's last
			// max X and Y. Binning always comes from the reader's last values.
			_setupFE(roi == null ? 0 : roi.getX(), roi == null ? 0
					: roi.getY(),
					roi == null ? reader.getLastMaxX().intValue() : roi.getX()
							+ roi.getWidth(), roi == null ? reader
							.getLastMaxY().intValue()
							: roi.getY() + roi.getHeight(), reader
							.getLastBinningX().intValue(), reader
							.getLastBinningY().intValue(), _count,
					_destination);

			// Wait for all the remaining images to be acquired/saved
			ImageToolState.getInstance().setDAQ(
					ImageToolState.DAQState.ONESHOT_PENDING);
			// This polls until SNAPSHOTS_READ reaches 0 and checks for an abort on every pass.
			while (DIODMQ.readDevice(fe.getDevice("SNAPSHOTS_READ"))
					.intValue() != 0)
				if (_aborting)
					throw new FrontEndCallableAbortException();

			// The copy starts only after every snapshot has been read.
			_doSet("PNG_TARCOPY", _count);

			// Wait for the copy/gzip operations to complete

			int status;

			do {
				status = DIODMQ.readDevice(fe.getDevice("PNG_TARCOPY"))
						.intValue();

				// 0 means the copy is done and 1 means it is still running. Any other value ends
				// the read-out.
				if (status != 0 && status != 1)
					throw new CopyDeviceException(status);

				if (_aborting)
					throw new FrontEndCallableAbortException();
			} while (status != 0);

			// Now, retrieve the 1-shot

			ImageToolState.getInstance().setDAQ(
					ImageToolState.DAQState.ONESHOT_READOUT);

			// If there is a live reader in progress, turn it off

			CameraStationReader.getInstance().stop();

			if (_aborting)
				throw new FrontEndCallableAbortException();

			HttpImageSetReader hisr = HttpImageSetReader.getInstance();

			// The observer is attached before the thread starts, so the callback cannot be missed.
			// The DAQ state returns to IDLE in imageSetUpdate or imageSetException, not here.
			hisr.attach(this);
			new Thread(hisr).start();
		} catch (FrontEndCallableAbortException e) {
			// An abort or a copy failure resets the state to idle and restarts the live reader.
			// Any other exception leaves doCall without this reset.
			ImageToolState.getInstance().setDAQ(ImageToolState.DAQState.IDLE);
			CameraStationReader.getInstance().start();
		} catch (CopyDeviceException e) {
			ImageToolState.getInstance().setDAQ(ImageToolState.DAQState.IDLE);
			CameraStationReader.getInstance().start();

			// Show an error
			JControlsMessageBox.showError(e);
		}

		return 0;
	}

	/**
	 * Called when an image set has been completely read.
	 * 
	 * @param ti
	 *            the image set
	 * @param context
	 *            a context object for the reader's callback
	 */
	@Override
	public void imageSetUpdate(ImageSet ti, Object context) {
		try {
			ImageToolState.getInstance().setDAQ(ImageToolState.DAQState.IDLE);
			// This restarts the live reader that doCall stopped before the read-out.
			CameraStationReader.getInstance().start();
		} catch (StateException e) {
			JControlsMessageBox.showError(e);
		}
	}

	/**
	 * Called when an error occurs during reading.
	 * 
	 * @param e
	 *            the exception object
	 * @param context
	 *            a context object for the reader's callback
	 */
	@Override
	public void imageSetException(Exception e, Object context) {
		try {
			ImageToolState.getInstance().setDAQ(ImageToolState.DAQState.IDLE);
			// This restarts the live reader that doCall stopped before the read-out.
			CameraStationReader.getInstance().start();
		} catch (StateException se) {
			JControlsMessageBox.showError(e);
		}
	}

	/**
	 * Sets the number of one-shots
	 * 
	 * @param count
	 *            the number of one-shots
	 */
	public void setCount(int count) {
		_count = count;
	}

	/**
	 * Sets the destination for the one-shots
	 * 
	 * @param dest
	 *            the destination path for the 1-shots
	 */
	public void setDestination(String dest) {
		_destination = dest;
	}

	/**
	 * Sets the front end for a snapshots of interest.
	 * 
	 * @param begX
	 *            the beginning X point of interest
	 * @param begY
	 *            the beginning Y point of interest
	 * @param endX
	 *            the ending X point of interest
	 * @param endY
	 *            the ending Y point of interest
	 * @param binX
	 *            the X binning
	 * @param binY
	 *            the Y binning
	 * @param count
	 *            the number of one shots
	 * @param dest
	 *            the destination for the one shot
	 * 
	 * @throws java.lang.Exception
	 *             if an error occurs or a time out occurs
	 */
	public void _setupFE(int begX, int begY, int endX, int endY, int binX,
			int binY, int count, String dest) throws Exception {
		// Coordinates come in unbinned pixels and are sent divided by binning, e.g. begX 100 with
		// binX 2 sends 50. Integer division by a zero binning throws ArithmeticException.
		_doSet("PNG_BEGX", begX / binX);
		_doSet("PIXEL_MODE", "Mono8");
		_doSet("BINX", binX);
		_doSet("BINY", binY);
		_doSet("PNG_BEGX", begX / binX);
		_doSet("PNG_BEGY", begY / binY);
		_doSet("PNG_ENDX", endX / binX);
		_doSet("PNG_ENDY", endY / binY);
		// The directory is left-justified and padded to at least 12 characters. Longer paths are
		// not cut.
		_doSet("PNG_FILE_DIR", String.format("%-12s", dest));
		_doSet("PNG_DESTINATION", "File On");
		// The count is set after the region, binning and destination. doCall then waits for
		// SNAPSHOTS_READ to reach 0.
		_doSet("SNAPSHOTS", count);
	}
}
