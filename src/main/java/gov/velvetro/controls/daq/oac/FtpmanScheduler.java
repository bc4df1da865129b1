package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.util.Date;

/**
 * Decodes one FTPMAN request. Class-code queries and bad typecodes are answered here; FTP and
 * snapshot requests go to a collector that handles the rest of the conversation.
 */
public class FtpmanScheduler extends DataScheduler {

	private static final transient long serialVersionUID = 1L;

	private transient static boolean classBugs = false; // class scope debugging

	private transient static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	private transient static int numRequests = 0;
	private transient static int numReplies = 0;
	private transient static int numClassCodes = 0;
	private transient static int numDevices = 0;
	private transient static int numFTP = 0;
	private transient static int numSnap = 0;
	private transient static int numSnapCollection = 0;
	private transient static int numBadTypecode = 0;
	private transient static int numCancels = 0;
	private transient static int numNoClient = 0;
	private transient static int numNoService = 0;
	private transient static int numNoStub = 0;
	static int numNoRepository = 0;
	private transient static int numNoData = 0;
	private transient static int numOacAcnetRequests = 0;

	private AcnetMessage msg;
	private AcnetHeader acnetHeader;
	private AcnetConnection ftpman;

	// member data
	private FtpCollector ftpCollector = null;
	private SnapCollector snapCollector = null;
	private OpenAccessClientStub[] stubs = null;

	public FtpmanScheduler(final AcnetHeader acnetHeader,
			final AcnetMessage msg, final AcnetConnection ftpman) {

		// Send the parent all nulls
		super(null, null, null, null, null, null);

		this.ftpman = ftpman;
		this.acnetHeader = acnetHeader;
		this.msg = msg;

		numRequests++;
	}

	@Override
	public void run() {
		try {

			// Only the low byte of the first short selects the protocol, so 0x0102 dispatches as
			// type 2.
			final int typeCode = this.msg.getNextShort() & 0xFF;

			switch (typeCode) {
			case 1: { // return with class codes
				int error;
				int snapPlotClassCode;
				int ftpPlotClassCode;

				// -1 never equals an unsigned handle byte (0..255), so for handle-based requests
				// the first component always does a full lookup.
				int locatorSlot = -1;
				OpenAccessClientDataRepository repository = null;
				OpenAccessClientStub stub = null;

				numClassCodes++;

				// A negative count gets the same single final FTP_INVTYP reply as an unknown typecode.
				final short numComponents = this.msg.getNextShort();
				if (numComponents < 0) {
					numBadTypecode++;
					System.out.println("FtpmanScheduler, invalid component count "
							+ numComponents + " from " + this.acnetHeader);
					this.ftpman.sendReply(this.acnetHeader, AcnetErrors.FTP_INVTYP,
							null, 0, 0, // length, remoteFlags
							true); // isFinal
					break;
				}
				numDevices += numComponents;

				// status word, then three shorts per component
				final int outLen = 2 + numComponents * 3 * 2;
				// One status short plus three shorts per component. For 4 components that is 2 +
				// 4*3*2 = 26 bytes; for 0 components it is just the 2-byte status.
				final AcnetMessage outMsg = new AcnetMessage(outLen);

				// reply with success
				error = 0; // first 16-bit word is 0 success
				outMsg.putNextShort((short) error);

				// Let's setup to handle OAC ACNET requests where the node is a
				// pseudo-node, presumably for this host and the actual service
				// is then in the encoded byte
				boolean oacAcnetRequest = false;
				int oacServiceId = 0;
				// For a pseudo-node request the service id comes from the header once and applies
				// to every component. Otherwise each handle supplies it below.
				if (Gets32Scheduler.isPseudoNodeOac(this.acnetHeader)) {
					oacAcnetRequest = true; // this is a OAC ACNET Request so
											// the service comes from the header
					oacServiceId = OpenAccessHost
							.getServiceId(this.acnetHeader);

					numOacAcnetRequests++;
				}

				this.stubs = new OpenAccessClientStub[numComponents];

				// loop for each class code
				for (int i = 0; i < numComponents; i++) {
					// Each component is a 4-byte locator followed by an 8-byte handle, read in
					// that order. The locator splits into a 24-bit device index and the top byte
					// as page index. The >> is signed, so 0x81000005 gives device 5, page -127.
					final int locator = this.msg.getNextInt();
					final byte[] handle = new byte[8];
					this.msg.getNextBytes(handle, handle.length);

					// deviceIndex is the lower 24-bits
					final int deviceIndex = locator & 0xFFFFFF;
					// pageIndex is the upper 8-bits
					final int pageIndex = locator >> 24;

					// now decode the handle
					error = 0;
					snapPlotClassCode = 0;
					ftpPlotClassCode = 0;

					// Construct a new locator slot from the service ID byte
					// that was in the handle
					if (!oacAcnetRequest) {
						// Only the first handle byte is used, read as unsigned.
						oacServiceId = handle[0] & 0xFF;
					}

					// Now that we have the slot info from the handle let's go
					// get our destinations
					if (oacServiceId == locatorSlot) {
						// this is still the same slot, so no need to do the
						// elaborate stub count update
						this.stubs[i] = this.stubs[i - 1];
					} else {

						// we have a new locator slot so we need to update our
						// view of the world
						repository = null;

						// Only consecutive components with the same slot skip this lookup and
						// reuse the previous stub and repository. A slot that comes back after a
						// different one is looked up again.
						locatorSlot = oacServiceId; // set locator slot

						// get the client from the host
						final OpenAccessClient client = OpenAccessHost
								.getClient(locatorSlot);

						if (client == null) {
							numNoClient++;
						} else {

							// get the OpenAccessClientService for this ACNET
							// node (hierarchical slot)
							final OpenAccessClientService oacs = OpenAccessClientService
									.getOpenAccessClientService(client);
							if (oacs == null) {
								numNoService++;
							} else {
								// from the OACS, grab its stub & then dig out
								// what we need from there
								stub = oacs.getClientStub();

								this.stubs[i] = oacs.getClientStub();

								if (stub == null) {
									numNoStub++;
								} else {
									// ok, we're rolling, get the repository
									// which contains pools
									repository = stub.getClientRepository();
								}
							}
						}
					}

					// Find this repository and retrieve the requested
					// class/device info
					if (repository == null) {
						// A missing client, service, stub or repository all give DAE_OAC_UNAVAIL
						// with both class codes 0. The remaining components are still answered.
						error = AcnetErrors.DAE_OAC_UNAVAIL; // no such service
						numNoRepository++;
					} else {
						final OpenAccessClientData data = repository
								.getClientData(deviceIndex, pageIndex);

						if (data == null) {
							error = AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY; // has disappeared by the time we got
											// to it
							numNoData++;
						} else {
							ftpPlotClassCode = stub
									.getClientFastTimePlotClassCode(data);
							snapPlotClassCode = stub
									.getClientSnapShotPlotClassCode(data);
						}

					} // do we have a visible repository?

					// now we construct our reply
					outMsg.putNextShort((short) error);
					// Each component adds status, FTP class code and snapshot class code in that
					// order, each truncated to 16 bits.
					outMsg.putNextShort((short) ftpPlotClassCode);
					outMsg.putNextShort((short) snapPlotClassCode);

					if (FtpmanScheduler.classBugs) {
						System.out.println("FtpmanScheduler, di: "
								+ deviceIndex + ", pi: " + pageIndex
								+ ", error: "
								+ Integer.toHexString(error & 0xFFFF)
								+ ", ftp: " + ftpPlotClassCode + ", snap: "
								+ snapPlotClassCode);
					}

				} // iterate again to get the next locator struct

				// and reply!
				this.ftpman.sendReply(this.acnetHeader, 0, outMsg.getMessage(), outLen, 0,
						true);

			} // protocol type code 1
				break;

			case 0x06: // old style FTP collection
			case 0x02: // standard protocol
			{
				numFTP++;

				// The collector reads the rest of the message and sends its own replies. It is
				// kept so cancelDataCollection can reach it; typecode lets it tell 0x06 from 0x02.
				this.ftpCollector = new FtpCollector(this.acnetHeader,
						this.msg, this.ftpman, typeCode);
			}
				break;

			case 0x07: // standard protocol
			{
				numSnap++;

				this.snapCollector = new SnapCollector(this.acnetHeader,
						this.msg, this.ftpman, typeCode);
			}
				break;

			case 0x08: // old style Snapshot return
			case 0x05:
			{
				numSnapCollection++;

				// A static call, so no collector is kept and a later cancel has nothing to stop
				// for these types.
				SnapCollector.dataRetrieval(this.acnetHeader, this.msg, this.ftpman, typeCode);

			} // protocol type code 0x05
				break;

			default:
				// send reply informing of this
				numBadTypecode++;
				System.out.println("FtpmanScheduler, unrecognized typecode "
						+ typeCode + " from " + this.acnetHeader);
				this.ftpman.sendReply(this.acnetHeader, AcnetErrors.FTP_INVTYP,
						null, 0, 0, // length, remoteFlags
						true); // isFinal
			}
		} catch (Exception e) {
			// Exceptions end here, so callers of run() never see them.
			System.out.println("oac.FtpmanScheduler run() " + e);
			e.printStackTrace();
		}

	} // run();

	@Override
	public boolean cancelDataCollection(final boolean error, final int status) {

		++numCancels;
		// run() sets at most one collector, so at most one is cancelled. The method returns true
		// even when neither exists.
		if (this.ftpCollector != null) {
			this.ftpCollector.cancelDataCollection(error, status);
		} else if (this.snapCollector != null) {
			this.snapCollector.cancelDataCollection(error, status);
		}

		return (true);
	}

	@Override
	public String toString() {

		final StringBuffer b = new StringBuffer();
		b.append("FtpmanScheduler ");
		if (this.ftpCollector != null) {
			b.append(this.ftpCollector);
		} else if (this.snapCollector != null) {
			b.append(this.snapCollector);
		}

		return new String(b);
	}

	// null out parent methods we don't need
	public void dispositionComplete() {
	}

	/**
	 * Both parent callbacks do nothing here.
	 */
	public void dispositionRepetitiveComplete() {
	}

	@SuppressWarnings("all")
	public static void setClassBugs(boolean v) {
		classBugs = v;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	@SuppressWarnings("all")
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer s = new StringBuffer();

		s.append("\r\nFtpmanScheduler:");
		if (numRequests != 0) {
			s.append("\r\n\tnumRequests: " + numRequests);
		}
		if (numClassCodes != 0) {
			s.append("\r\n\tnumClassCodes: " + numClassCodes);
		}
		if (numFTP != 0) {
			s.append("\r\n\tnumFTP: " + numFTP);
		}
		if (numSnap != 0) {
			s.append("\r\n\tnumSnap: " + numSnap);
		}
		if (numSnapCollection != 0) {
			s.append("\r\n\tnumSnapCollection: " + numSnapCollection);
		}
		if (numBadTypecode != 0) {
			s.append("\r\n\tnumBadTypecode: " + numBadTypecode);
		}
		if (numReplies != 0) {
			s.append("\r\n\tnumReplies: " + numReplies);
		}
		if (numDevices != 0) {
			s.append("\r\n\tnumDevices: " + numDevices);
		}
		if (numCancels != 0) {
			s.append("\r\n\tnumCancels: " + numCancels);
		}

		if (numNoClient != 0) {
			s.append("\r\n\tnumNoClient: " + numNoClient);
		}
		if (numNoService != 0) {
			s.append("\r\n\tnumNoService: " + numNoService);
		}
		if (numNoStub != 0) {
			s.append("\r\n\tnumNoStub: " + numNoStub);
		}
		if (numNoRepository != 0) {
			s.append("\r\n\tnumNoRepository: " + numNoRepository);
		}
		if (numNoData != 0) {
			s.append("\r\n\tnumNoData: " + numNoData);
		}
		if (numOacAcnetRequests != 0) {
			s.append("\r\n\tnumOacAcnetRequests: " + numOacAcnetRequests);
		}

		if (lastClearedStatistics != null) {
			s
					.append("\r\n\tlastClearedStatistics: "
							+ lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			s.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}

		s.append("\r\n");

		return s.toString();
	}

	/**
	 * numReportStatistics is not reset, so it keeps counting across clears.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		numRequests = 0;
		numClassCodes = 0;
		numFTP = 0;
		numSnap = 0;
		numSnapCollection = 0;
		numBadTypecode = 0;
		numReplies = 0;
		numDevices = 0;
		numCancels = 0;
		numNoClient = 0;
		numNoService = 0;
		numNoStub = 0;
		numNoRepository = 0;
		numNoData = 0;
		numOacAcnetRequests = 0;
	}

} // end class
