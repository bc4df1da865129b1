package gov.velvetro.controls.daq.oac.clients.miwirs;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;

/**
 * MIWIRSLattice takes binary lattice data read from a device and translates it
 * into a lattice object holding a horizontal and a vertical plane.
 * 
 */
public class MIWIRSLattice implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int BYTES = 704;
	public final static int MAX_WIRE_COUNT = 10;

	private Date date;
	private short event;
	private long eventDelay;
	private short eventAverageCount;
	private Plane horizontalPlane = new Plane();
	private Plane verticalPlane = new Plane();

	/**
	 * Converts a binary encoded lattice array (token). The data is little endian
	 * and laid out as follows:
	 * 
	 * <pre>
	 * typedef struct {
	 * 	uint32 secs;
	 * 	uint32 millis;
	 * 	uint16 eventCount;
	 * 	uint16 event;		
	 * 	float eventDelay;		// seconds
	 * 	HVPlaneType hvPlane[2];
	 * } PvtTDAT;
	 *
	 * typedef struct {
	 * 	uint16 eventCount;
	 * 	uint16 wireCount;
	 * 	float  referenceBeta;
	 * 	float  referenceBetaError;
	 * 	float  referenceAlpha;
	 * 	float  referenceAlphaError;
	 * 	float  chiSquared;
	 * 	WireRec wireRec[MaxNoWire];
	 * } HVPlaneType;
	 *
	 * typedef struct {
	 * 	char  	name[12];
	 * 	float 	eta;
	 *  float 	beta;
	 *  float 	sigmaError;
	 *  float 	sigmaErrorRMS;
	 *  float 	integral;
	 * } WireRec;
	 * </pre>
	 * 
	 * @param token
	 *            - array containing device encoded data.
	 * @return MIWIRSLattice object.
	 */
	public static MIWIRSLattice deserialize(byte[] token) {
		MIWIRSLattice result = new MIWIRSLattice();

		ByteBuffer buf = ByteBuffer.wrap(token);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		result.date = new Date((buf.getInt() * 1000L) + buf.getInt());
		result.eventAverageCount = buf.getShort();
		result.event = buf.getShort();
		result.eventDelay = Math.round(buf.getFloat() * 1000.0);
		Plane temp = result.new Plane();
		temp.eventCount = buf.getShort();
		temp.wireCount = buf.getShort();
		temp.referenceBeta = buf.getFloat();
		temp.referenceBetaError = buf.getFloat();
		temp.referenceAlpha = buf.getFloat();
		temp.referenceAlphaError = buf.getFloat();
		temp.chiSquared = buf.getFloat();
		Wire[] w = new Wire[temp.wires.length];
		char[] name;
		int i;
		int z;
		Wire tempWire;
		for (i = 0; i < w.length; ++i) {
			name = new char[12];
			for (z = 0; z < name.length; ++z) {
				name[z] = (char) buf.get();
			}
			tempWire = result.new Wire();
			tempWire.name = String.valueOf(name);
			tempWire.eta = buf.getFloat();
			tempWire.beta = buf.getFloat();
			tempWire.sigmaError = buf.getFloat();
			tempWire.sigmaErrorRMS = buf.getFloat();
			tempWire.integral = buf.getFloat();
			w[i] = tempWire;
		}

		temp.wires = w;
		result.horizontalPlane = temp;
		temp = result.new Plane();
		temp.eventCount = buf.getShort();
		temp.wireCount = buf.getShort();
		temp.referenceBeta = buf.getFloat();
		temp.referenceBetaError = buf.getFloat();
		temp.referenceAlpha = buf.getFloat();
		temp.referenceAlphaError = buf.getFloat();
		temp.chiSquared = buf.getFloat();
		w = new Wire[temp.wires.length];
		for (i = 0; i < w.length; ++i) {
			name = new char[12];
			for (z = 0; z < name.length; ++z) {
				name[z] = (char) buf.get();
			}
			tempWire = result.new Wire();
			tempWire.name = String.valueOf(name);
			tempWire.eta = buf.getFloat();
			tempWire.beta = buf.getFloat();
			tempWire.sigmaError = buf.getFloat();
			tempWire.sigmaErrorRMS = buf.getFloat();
			tempWire.integral = buf.getFloat();
			w[i] = tempWire;
		}

		temp.wires = w;
		result.verticalPlane = temp;
		return result;
	}

	/**
	 * Converts a <code>MIWIRSLattice</code> into a byte array object and ready to be
	 * used by <code>deserialize(byte[])</code> method.
	 * 
	 * @param state
	 *            MIWIRSLattice to be converted.
	 * @return binary-encoded array representation of <code>state</code>.
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] serialize(MIWIRSLattice state) throws UnsupportedEncodingException {
		ByteBuffer buf = ByteBuffer.allocate(BYTES);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt((int) (state.date.getTime() / 1000.0));
		buf.putInt((int) (state.date.getTime() % 1000.0));
		buf.putShort(state.eventAverageCount);
		buf.putShort(state.event);
		buf.putFloat((float) (state.eventDelay / 1000.0));
		buf.putShort(state.horizontalPlane.eventCount);
		buf.putShort(state.horizontalPlane.wireCount);
		buf.putFloat(state.horizontalPlane.referenceBeta);
		buf.putFloat(state.horizontalPlane.referenceBetaError);
		buf.putFloat(state.horizontalPlane.referenceAlpha);
		buf.putFloat(state.horizontalPlane.referenceAlphaError);
		buf.putFloat(state.horizontalPlane.chiSquared);
		int i;
		for (i = 0; i < state.horizontalPlane.wires.length; ++i) {
			buf.put(Arrays.copyOf(state.horizontalPlane.wires[i].name.getBytes("UTF-8"), 12));
			buf.putFloat(state.horizontalPlane.wires[i].eta);
			buf.putFloat(state.horizontalPlane.wires[i].beta);
			buf.putFloat(state.horizontalPlane.wires[i].sigmaError);
			buf.putFloat(state.horizontalPlane.wires[i].sigmaErrorRMS);
			buf.putFloat(state.horizontalPlane.wires[i].integral);
		}

		buf.putShort(state.verticalPlane.eventCount);
		buf.putShort(state.verticalPlane.wireCount);
		buf.putFloat(state.verticalPlane.referenceBeta);
		buf.putFloat(state.verticalPlane.referenceBetaError);
		buf.putFloat(state.verticalPlane.referenceAlpha);
		buf.putFloat(state.verticalPlane.referenceAlphaError);
		buf.putFloat(state.verticalPlane.chiSquared);
		for (i = 0; i < state.verticalPlane.wires.length; ++i) {
			buf.put(Arrays.copyOf(state.verticalPlane.wires[i].name.getBytes("UTF-8"), 12));
			buf.putFloat(state.verticalPlane.wires[i].eta);
			buf.putFloat(state.verticalPlane.wires[i].beta);
			buf.putFloat(state.verticalPlane.wires[i].sigmaError);
			buf.putFloat(state.verticalPlane.wires[i].sigmaErrorRMS);
			buf.putFloat(state.verticalPlane.wires[i].integral);
		}
		return buf.array();
	}

	public short getEvent() {
		return event;
	}

	public short getEventAverageCount() {
		return eventAverageCount;
	}

	public Plane getHorizontalPlane() {
		return horizontalPlane;
	}

	public Date getDate() {
		return date;
	}

	public Plane getVerticalPlane() {
		return verticalPlane;
	}

	public void setEvent(short event) {
		this.event = event;
	}

	public void setEventAverageCount(short eventAverageCount) {
		this.eventAverageCount = eventAverageCount;
	}

	public void setHorizontalPlane(Plane horizontalPlane) {
		this.horizontalPlane = horizontalPlane;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setVerticalPlane(Plane verticalPlane) {
		this.verticalPlane = verticalPlane;
	}

	@Override
	public String toString() {
		return String.format("%1$s, $%2$X, %3$d, %4$d, [%5$s], [%6$s]", date, event, eventDelay,
				eventAverageCount, horizontalPlane, verticalPlane);
	}

	public long getEventDelay() {
		return eventDelay;
	}

	public void setEventDelay(long eventDelay) {
		this.eventDelay = eventDelay;
	}

	public class Plane implements Serializable {

		private short eventCount;
		private short wireCount;
		private float referenceBeta;
		private float referenceBetaError;
		private float referenceAlpha;
		private float referenceAlphaError;
		private float chiSquared;
		private Wire[] wires = new Wire[MAX_WIRE_COUNT];

		/**
		 * @return the eventCount
		 */
		public short getEventCount() {
			return eventCount;
		}

		/**
		 * @return the referenceAlpha
		 */
		public float getReferenceAlpha() {
			return referenceAlpha;
		}

		/**
		 * @return the referenceAlphaError
		 */
		public float getReferenceAlphaError() {
			return referenceAlphaError;
		}

		/**
		 * @return the referenceBeta
		 */
		public float getReferenceBeta() {
			return referenceBeta;
		}

		/**
		 * @return the referenceBetaError
		 */
		public float getReferenceBetaError() {
			return referenceBetaError;
		}

		/**
		 * @return the wireCount
		 */
		public short getWireCount() {
			return wireCount;
		}

		/**
		 * @return the wires
		 */
		public Wire[] getWires() {
			return wires;
		}

		/**
		 * @param eventCount
		 *            the eventCount to set
		 */
		public void setEventCount(short eventCount) {
			this.eventCount = eventCount;
		}

		/**
		 * @param referenceAlpha
		 *            the referenceAlpha to set
		 */
		public void setReferenceAlpha(float referenceAlpha) {
			this.referenceAlpha = referenceAlpha;
		}

		/**
		 * @param referenceAlphaError
		 *            the referenceAlphaError to set
		 */
		public void setReferenceAlphaError(float referenceAlphaError) {
			this.referenceAlphaError = referenceAlphaError;
		}

		/**
		 * @param referenceBeta
		 *            the referenceBeta to set
		 */
		public void setReferenceBeta(float referenceBeta) {
			this.referenceBeta = referenceBeta;
		}

		/**
		 * @param referenceBetaError
		 *            the referenceBetaError to set
		 */
		public void setReferenceBetaError(float referenceBetaError) {
			this.referenceBetaError = referenceBetaError;
		}

		/**
		 * @param wireCount
		 *            the wireCount to set
		 */
		public void setWireCount(short wireCount) {
			this.wireCount = wireCount;
		}

		/**
		 * @param wires
		 *            the wires to set
		 */
		public void setWires(Wire[] wires) {
			this.wires = wires;
		}

		@Override
		public String toString() {
			return String.format("%1$d, %2$d, %3$.6f, %4$.6f, %5$.6f, %6$.6f, %7$s", eventCount,
					wireCount, referenceBeta, referenceBetaError, referenceAlpha, referenceAlphaError,
					Arrays.toString(wires));
		}

		/**
		 * @return the chiSquared
		 */
		public float getChiSquared() {
			return chiSquared;
		}

		/**
		 * @param chiSquared
		 *            the chiSquared to set
		 */
		public void setChiSquared(float chiSquared) {
			this.chiSquared = chiSquared;
		}
	}

	public class Wire implements Serializable {

		private String name;
		private float eta;
		private float beta;
		private float sigmaError;
		private float sigmaErrorRMS;
		private float integral;

		/**
		 * @return the beta
		 */
		public float getBeta() {
			return beta;
		}

		/**
		 * @return the eta
		 */
		public float getEta() {
			return eta;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param beta
		 *            the beta to set
		 */
		public void setBeta(float beta) {
			this.beta = beta;
		}

		/**
		 * @param eta
		 *            the eta to set
		 */
		public void setEta(float eta) {
			this.eta = eta;
		}

		/**
		 * @param name
		 *            the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return String.format("[%1$S, %2$.6f, %3$.6f, %4$.6f, %5$.6f, %6$.6f]", name.trim(), eta,
					beta, sigmaError, sigmaErrorRMS, integral);
		}

		/**
		 * @return the sigmaError
		 */
		public float getSigmaError() {
			return sigmaError;
		}

		/**
		 * @param sigmaError
		 *            the sigmaError to set
		 */
		public void setSigmaError(float sigmaError) {
			this.sigmaError = sigmaError;
		}

		/**
		 * @return the sigmaErrorRMS
		 */
		public float getSigmaErrorRMS() {
			return sigmaErrorRMS;
		}

		/**
		 * @param sigmaErrorRMS
		 *            the sigmaErrorRMS to set
		 */
		public void setSigmaErrorRMS(float sigmaErrorRMS) {
			this.sigmaErrorRMS = sigmaErrorRMS;
		}

		/**
		 * @return the integral
		 */
		public float getIntegral() {
			return integral;
		}

		/**
		 * @param integral
		 *            the integral to set
		 */
		public void setIntegral(float integral) {
			this.integral = integral;
		}
	}
}
