package gov.velvetro.controls.applications.Linac.Probe750.parmila.parser;

import java.io.DataInputStream;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a PARMILA distribution dump (.DST, little-endian binary): 2 bytes, the particle count
 * (int), the beam current (mA) and frequency (MHz) as doubles, 1 byte, then per particle x (cm),
 * x' (rad), y (cm), y' (rad), phase (rad) and energy (MeV) as doubles, and the rest mass (MeV).
 */
public class ParmilaDistReader {

	private int npts;
	private double current;
	private double freq;
	private double mc2;
	private double[] xcm, xpr, ycm, ypr, phiRad, wMeV;

	public ParmilaDistReader(String fileName) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
		try {
			byte[] head = new byte[2 + 4 + 8 + 8 + 1];
			in.readFully(head);
			ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			b.position(2);
			npts = b.getInt();
			current = b.getDouble();
			freq = b.getDouble();
			xcm = new double[npts];
			xpr = new double[npts];
			ycm = new double[npts];
			ypr = new double[npts];
			phiRad = new double[npts];
			wMeV = new double[npts];
			byte[] rec = new byte[6 * 8];
			for (int i = 0; i < npts; i++) {
				in.readFully(rec);
				ByteBuffer r = ByteBuffer.wrap(rec).order(ByteOrder.LITTLE_ENDIAN);
				xcm[i] = r.getDouble();
				xpr[i] = r.getDouble();
				ycm[i] = r.getDouble();
				ypr[i] = r.getDouble();
				phiRad[i] = r.getDouble();
				wMeV[i] = r.getDouble();
			}
			byte[] tail = new byte[8];
			in.readFully(tail);
			mc2 = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN).getDouble();
		} finally {
			in.close();
		}
	}

	public int getNpts() { return npts; }
	public double getCurrent() { return current; }
	public double getFreq() { return freq; }
	public double getMc2() { return mc2; }
	public double[] getXcm() { return xcm; }
	public double[] getXpr() { return xpr; }
	public double[] getYcm() { return ycm; }
	public double[] getYpr() { return ypr; }
	public double[] getPhiRad() { return phiRad; }
	public double[] getWMeV() { return wMeV; }
}
