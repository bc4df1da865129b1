package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.oac.FtpCollector;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.SnapCollector;
import gov.velvetro.controls.daq.snap.ClassCode;

import java.io.Serializable;
import java.util.List;

/**
 * Told about the collections a front end (or an open access client acting as one) is asked for:
 * data acquisition pools as they are created, started and canceled, and fast time plot and
 * snapshot collections as they start and end.
 */
public interface DaqPoolObserverInterface {

	/** A pool for the observed node was created. */
	public void daqPoolCreate(DaqPool daqPool);

	/** The pool started collecting; items are its user requests. */
	public void daqPoolInitiate(DaqPool daqPool, List<Serializable> items);

	/** The pool was canceled. */
	public void daqPoolCancel(DaqPool daqPool);

	/** A fast time plot of data started, sampled every samplePeriod. */
	public void ftpInitiate(FtpCollector.FtpPlotCollectionSpecification ftp, OpenAccessClientData data, int offset,
			ClassCode classCode, int samplePeriod);

	/** The fast time plot ended. */
	public void ftpCancel(FtpCollector.FtpPlotCollectionSpecification ftp);

	/** A snapshot of data started. */
	public void snapInitiate(SnapCollector.SnapPlotCollectionSpecification snap, OpenAccessClientData data, int offset,
			ClassCode classCode);

	/** The snapshot ended. */
	public void snapCancel(SnapCollector.SnapPlotCollectionSpecification snap);
}
