/*
 * Connects to one DPM's scope port over TCP and records that DPM's live lists, and the requests
 * each holds, in a timestamped file. The constructor opens the socket and the file; run then reads
 * length-prefixed replies, each a 4-byte size followed by that many bytes, and passes each one to
 * a handle method through deliverTo. Only List and Requests replies write anything. A List reply
 * records its id in the map, and a later Requests reply for that id writes one line per request.
 * Outgoing requests use the same framing through sendRequest, and the read loop ends with the
 * socket and file being closed.
 */
package gov.velvetro.controls.service.dpm.scope;

import gov.velvetro.controls.service.proto.DPMScope;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

/**
 * Pulls information from the DPM.
 */
class DPMSnapShotThread extends Thread implements DPMScope.Reply.Receiver {

	final static FileSystem	fileSystem = FileSystems.getDefault();
	
	final static Set<PosixFilePermission>	worldWritable = PosixFilePermissions.fromString("rw-rw-rw-");

	final static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy_HH:mm:ss");

	final long					startTime = System.currentTimeMillis();

	/**
	 * The first buffer holds the 4-byte length header and the second holds the marshalled request
	 * body, which limits a request to 128 KiB.
	 */
	final ByteBuffer[]			obufs = new ByteBuffer[] { ByteBuffer.allocate(4), ByteBuffer.allocate(128 * 1024) };
	
	final DPMScope.Reply.ServiceDiscovery	dpm;

	final SocketChannel			channel;

	final File					file;

	final FileWriter			out;

	final HashMap<Integer, DPMScope.Reply.List> lists;

	/**
	 * Milliseconds spent connecting and creating the file in the constructor; it is reported in
	 * the summary log line.
	 */
	final long					timeMarker;

	int							listCount = 0;

	int							requestCount = 0;
	
	/**
	 * Connects to the DPM's scope port and creates the snapshot file in the given directory.
	 * 
	 * @throws IOException 
	 */
	DPMSnapShotThread(String directory, DPMScope.Reply.ServiceDiscovery dpm) throws IOException {
		
		DPMSnapShot.logger.setLevel(Level.INFO);

		this.dpm = dpm;

		// Opening with an address connects in blocking mode, so by the next line the connection is
		// already established.
		channel = SocketChannel.open(new InetSocketAddress(dpm.hostName, dpm.scopePort));

		channel.finishConnect();
		channel.configureBlocking(true);
		channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
		channel.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
		channel.setOption(StandardSocketOptions.SO_LINGER, -1);
	
		// The name joins the trimmed node name with the start time, so each snapshot of a node
		// gets its own file.
		file = fileSystem.getPath(directory, "dpmsnapshot_" + dpm.nodeName.trim() + "_" + dateFormat.format(new Date(startTime))).toFile();
		out = new FileWriter(file);
		
		lists = new HashMap<Integer, DPMScope.Reply.List>();
		
		timeMarker = System.currentTimeMillis() - startTime;
		
		// Passing false as ownerOnly grants write permission to all users, not just the owner.
		file.setWritable(true, false);
		
		setDaemon(true);
		setName(file.toString());
	}

	void writeLine(int id, String format, Object...args) {
		
		try { 
			
			// Prefixes each line with the list id as four hex digits, so id 26 becomes "001a ".
			out.write(String.format("%04x ", id));
			out.write(String.format(format, args));
			out.write(System.getProperty("line.separator"));
			out.flush();
			
		} catch(Exception x) {
			
			DPMSnapShot.logger.log(Level.WARNING, "exception writing to file", x);
		}
	}
	
	/**
	 * Synchronized because both buffers are shared fields that concurrent callers would otherwise
	 * overwrite mid-write.
	 */
	synchronized void sendRequest(DPMScope.Request req) throws IOException {
		
		obufs[0].clear();
		obufs[1].clear();
		req.marshal(obufs[1]).flip();
		// Writes the body length ahead of the body, so a 20-byte request is sent as the integer 20
		// followed by those 20 bytes, in one gathering write.
		obufs[0].putInt(obufs[1].remaining()).flip();
		channel.write(obufs);
	}

	/**
	 * Failures are logged rather than thrown, so callers do not need to handle them.
	 */
	void fetchList(int id) {
		
		try { 
		
			DPMScope.Request.List req = new DPMScope.Request.List();
			
			req.id = id;
			
			sendRequest(req);
			
		} catch(Exception x) {
			
			DPMSnapShot.logger.log(Level.WARNING, "exception sending request", x);
		}
	}
	
	void close() {
		
		// Each close has its own try, so a failure closing the socket still lets the file close.
		try { channel.close(); } catch(Exception ignore) {}
		try { out.close(); } catch(Exception ignore) {}
	}
	
	@Override
	public void run() {
		
		ByteBuffer ibuf = ByteBuffer.allocate(128 * 1024);

		try {

			for(;;) {
			
				// Limiting the buffer to 4 bytes keeps the read from consuming bytes of the frame
				// body.
				ibuf.clear().limit(Integer.BYTES);

				while(ibuf.remaining() != 0) 
				{
					// A return of -1 means the peer closed the stream, and the thrown exception
					// leaves the loop through the general catch.
					if(channel.read(ibuf) == -1)
						throw new Exception();
				}

				ibuf.flip();
				int size = ibuf.getInt();

				// A size larger than the 128 KiB capacity makes limit throw, which also ends the
				// thread.
				ibuf.clear().limit(size);

				while(ibuf.remaining() != 0) 
				{
					if(channel.read(ibuf) == -1)
						throw new Exception();
				}

				ibuf.flip();
				DPMScope.Reply.unmarshal(ibuf).deliverTo(this);
		    }
			
		} catch(ClosedByInterruptException ix) {
			
			// Interrupting a thread blocked in read closes the channel, which is the normal way to
			// stop and logs this summary line.
			DPMSnapShot.logger.log(Level.INFO, String.format("%03d %-6s %-6d %-8d %s", timeMarker, dpm.nodeName.trim(), listCount, requestCount, file));
			
		} catch(Exception x) {
			
			DPMSnapShot.logger.log(Level.INFO, "exception handling socket - ", x);
		}
		
		close();
	}

	@Override
	public void handle(DPMScope.Reply.Restart reply) {
	}

	@Override
	public void handle(DPMScope.Reply.List reply) {

		// Only lists with a disposedDate of zero are written and counted.
		if(reply.disposedDate == 0)
		{
			writeLine(reply.id, "LIST - " + reply.requestCount + " REQUESTS");
			
			lists.put(reply.id, reply);
			
			++listCount;
		}
	}

	@Override
	public void handle(DPMScope.Reply.ListOpened reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ListStarted reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ListSettingsStarted reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ListSettingsComplete reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ListDisposed reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ListProperties reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ListReplyCount reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ListHost reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ListUser reply) {
	}
	
	String toDrf(DPMScope.DrfRequest req) {
		
		// Produces text such as A.B{0:4}.RAW@E from the name, property, offset, length and event
		// fields.
		return String.format("%s.%s{%d:%d}.RAW@%s", req.name, req.property, req.offset, req.length, req.event);
	}

	@Override
	public void handle(DPMScope.Reply.Requests reply) {

		DPMScope.Reply.List list = lists.get(reply.id);
		
		// Requests for a list id that was never recorded are ignored.
		if(list == null)
			return;

		// Request numbering restarts at 1 for each Requests reply.
		int ordinal = 1;
		
		for(DPMScope.DrfRequest req : reply.requests)
		{
			String drf = toDrf(req);
			
			writeLine(reply.id, "REQUEST %4d %s", ordinal++, drf);
			
			++requestCount;
		}
	}

	@Override
	public void handle(DPMScope.Reply.SettingRequests reply) {
	}

	@Override
	public void handle(DPMScope.Reply.DisposeList reply) {
	}

	@Override
	public void handle(DPMScope.Reply.SetLogLevel reply) {
	}

	@Override
	public void handle(DPMScope.Reply.DumpPools reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ServiceDiscovery reply) {
	}
}
