/*
 * Queues tuning messages and has them processed by a Visitor. insertMessage puts a message into a
 * DispatchQueue over a blocking queue, whose dispatcher calls dispatchMessage. That calls accept,
 * which picks the visit overload matching the message's class. Three message kinds exist: readings
 * with their arrays, a start carrying a file id, and an out-of-service check with no data. stop
 * logs around stopping the DispatchQueue.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.webapps.autotune.queue.DispatchQueue;
import gov.velvetro.controls.webapps.autotune.queue.SimpleBlockingQueue;
import gov.velvetro.controls.webapps.autotune.queue.SimpleQueue;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TuneMessageQueue {

	private final Logger logger;
	private final Visitor visitor;
	private final DispatchQueue<Message> queue;
	
	public TuneMessageQueue(final Logger logger, final Visitor visitor) {
		this.logger = logger;
		this.visitor = visitor;
		queue = new DispatchQueue<Message>(
					new SimpleBlockingQueue<Message>(new SimpleQueue<Message>()), 
					new DispatchQueue.Dispatcher<Message>() {
						public void dispatch(Message message) {
							dispatchMessage(message);
						}
					},
					"Servlet tune queue"
		);
		logger.info("Servlet tune queue initializing");
	}

	public int insertMessage(Message message) {
		return queue.insert(message);
	}
	
	/**
	 * A RuntimeException from a visit is logged and dropped, so it never reaches the dispatcher.
	 * Errors are not caught.
	 */
	private void dispatchMessage(Message message) {
		try {
			message.accept(visitor);
		} catch (RuntimeException x) {
			logger.log(Level.SEVERE, "Error dispatching message", x);
		}
	}
	
	public void stop() {
		logger.info("Servlet tune queue finalizing");
		queue.stop();
		logger.info("Servlet tune queue finalized");
	}
	
	public abstract static class Message {
		public abstract void accept(Visitor visitor);
	}
	
	/**
	 * Stores the given arrays by reference, and the getters return those same arrays. Neither
	 * sender nor visitor should change them after insertion.
	 */
	public static class ReadingMessage extends Message {

		private final Date date;
		private final ControlFile controlFile;
		private final Date[] timeStamps;
		private final Object[] positions;
		private final Object[] intensities;
		private final Object[] auxs;

		public ReadingMessage(final Date date, final ControlFile controlFile, final Date[] timeStamps, final Object[] positions, final Object[] intensities, final Object[] auxs) {
			this.date = date;
			this.controlFile = controlFile;
			this.timeStamps = timeStamps;
			this.positions = positions;
			this.intensities = intensities;
			this.auxs = auxs;
		}

		public Date getDate() {
			return date;
		}
		
		public ControlFile getControlFile() {
			return controlFile;
		}

		public Date[] getTimeStamps() {
			return timeStamps;
		}

		public Object[] getPositions() {
			return positions;
		}

		public Object[] getIntensities() {
			return intensities;
		}

		public Object[] getAuxs() {
			return auxs;
		}

		@Override
		public void accept(Visitor visitor) {
			// The overload is chosen at compile time from the type of this, so each subclass needs
			// its own accept.
			visitor.visit(this);
		}

	}
	
	public static class StartMessage extends Message {

		final int fileId;

		public StartMessage(final int id) {
			fileId = id;
		}

		public int getFileId() {
			return fileId;
		}

		@Override
		public void accept(Visitor visitor) {
			visitor.visit(this);
		}
	}
	
	public static class CheckOutOfService extends Message {
		@Override
		public void accept(Visitor visitor) {
			visitor.visit(this);
		}
	}

	/**
	 * Adding a message kind means adding an overload here, which every Visitor implementation must
	 * then supply.
	 */
	public interface Visitor {
		public void visit(ReadingMessage readingMsg);
		public void visit(StartMessage startMsg);
		public void visit(CheckOutOfService checkOutMsg);
	}



}
