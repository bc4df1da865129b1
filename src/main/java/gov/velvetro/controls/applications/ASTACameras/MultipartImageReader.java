/*
 * Reads one image from the front end in blocks. It first reads a size, then reads every byte block
 * in a single device-list call, joins them and turns the bytes into a timestamped image for its
 * observers. A watchdog thread runs during the block read; if it fires first, observers get an
 * abort exception and the late result is dropped. abort() sets a flag that read checks between
 * stages. getInstance creates one shared instance on first use, and run lets read execute on
 * another thread.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedIntegerArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MultipartImageReader implements Runnable {
	/**
	 * 8192 bytes per block, held as a double so size / BLOCK_SIZE divides in floating point and a
	 * partial last block still counts; e.g. 20000 bytes gives ceil(2.44) = 3 blocks.
	 */
	private static final double BLOCK_SIZE=new Double(Math.pow(2,13)).intValue();
	private static final int TIMEOUT=30000;
		
	private boolean _aborting;
	private String _imgDevice;
	
	private static MultipartImageReader _instance;
	
	List<IMultipartImageReaderObserver> _observers;
	private String _sizeDevice;
	
	private Thread _wdThread;
	private MultipartImageReaderWatchdog _watchdog;
	private boolean _timeout;
	
	private MultipartImageReader(String sizeDevice, String imgDevice) {
		_observers=new ArrayList<IMultipartImageReaderObserver>();
		_sizeDevice=sizeDevice;
		// Block i is formatted with its first and last byte, e.g. block 2 gives
		// "N:DC1CPI{16384:24575}.RAW@I".
		_imgDevice=imgDevice + "{%d:%d}.RAW@I";
	}

	public void abort() {_aborting=true;}
	
	public void attach(IMultipartImageReaderObserver obj) {
		_observers.add(obj);
	}

	public static MultipartImageReader getInstance() {
		if(_instance==null)
			_instance=new MultipartImageReader("N:DC1FP[5]","N:DC1CPI");
		return _instance;
	}

	/**
	 * The size device must answer with a TimedDouble; its value is converted with intValue.
	 */
	private int _readSize() throws Exception {
		TimedNumber size=DIODMQ.readDevice(_sizeDevice); 
		
		if(!(size instanceof TimedDouble)) {
			throw new Exception(_sizeDevice + "did not return a TimedDouble, was " + size.getClass().getName());	
		}
		return size.intValue();
	}

	private TimeStampedBufferedImage _readImage(int size) throws Exception {
		int numBlocks=(int)Math.ceil(size / BLOCK_SIZE);

		
		String[] devNames=new String[numBlocks];
		// Block i asks for bytes i*8192 to (i+1)*8192-1, so the last request can reach past size;
		// for 20000 bytes the third block is 16384:24575.
		for(int i=0;i!=numBlocks;++i)
			devNames[i]=String.format(_imgDevice, i*(int)BLOCK_SIZE, (i+1)*new Double(BLOCK_SIZE).intValue()-1); 
			
		_startWatchdog();
		
		HashMap<String, TimedNumber> results=DIODMQ.readDeviceList(devNames);
		
		_stopWatchdog();
		
		// A fired watchdog has already reported the failure through timeout, so null tells read to
		// return without notifying again.
		if(_timeout)
			return null;

		if(_aborting)
			throw new FrontEndCallableAbortException();
 		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		long date=0;
		// Blocks are appended in index order, each integer adding only its low 8 bits; the
		// timestamp kept is the last block's, and any TimedError or other type fails the whole
		// image.
		for(int i = 0; i!=numBlocks; ++i)
		{
			String devName = String.format(_imgDevice,i*(int)BLOCK_SIZE, (i+1)*(int)BLOCK_SIZE-1);
			TimedNumber tn = results.get(devName);
			date=tn.getTime();
			if(tn instanceof TimedIntegerArray)
			{
				TimedIntegerArray tia=(TimedIntegerArray)tn;
				Iterator<Integer> iter=tia.iterator();
				while(iter.hasNext())
				{
					Integer val=iter.next();
					baos.write(val.byteValue());
				}
			}
			else if(tn instanceof TimedError)
			{
				TimedError te = (TimedError)tn;
				throw new Exception(devName + " returned a TimedError: " + te.getMessage());
			}
			else
					throw new Exception(devName + " did not return a TimedIntegerArray, was a " + tn.getClass().getName());
			
		}
		
		return TimeStampedBufferedImage.createFrom(baos, date);
	}

	/**
	 * Clears the abort flag, then checks it after each stage; an abort or any thrown error reaches
	 * observers through readMultipartImageException.
	 */
	public void read() {
		_aborting=false;
		
		try {
			int size=_readSize();

			if(_aborting)
				throw new FrontEndCallableAbortException();
				
			TimeStampedBufferedImage imgData=_readImage(size);
			
			if(imgData==null)
				return;
			
			if(_aborting)
				throw new FrontEndCallableAbortException();
			
			Iterator<IMultipartImageReaderObserver> iter=_observers.iterator();
			while(iter.hasNext())
				iter.next().readMultipartImageComplete(size, imgData);
			
			
		} catch (Exception e) {
			Iterator<IMultipartImageReaderObserver> iter=_observers.iterator();
			while(iter.hasNext()) 
				iter.next().readMultipartImageException(e);
		}
	}
	
	public void run() {
		read();
	}
	
	private void _startWatchdog() {
		_timeout=false;
		_watchdog=new MultipartImageReaderWatchdog(this, TIMEOUT);
		_wdThread=new Thread(_watchdog);
		_wdThread.start();
	}
	
	private void _stopWatchdog() {
		_watchdog.stop();
	}

	/**
	 * Called on the watchdog thread, so observers receive this exception on that thread, not the
	 * reading one.
	 */
	public void timeout() {
		_timeout=true;
		FrontEndCallableAbortException e=new FrontEndCallableAbortException();
		Iterator<IMultipartImageReaderObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().readMultipartImageException(e);
	}

	/**
	 * Test entry point: reads once from a different pair of devices, hands the result to
	 * MultipartImageTest and exits.
	 */
	public static void main(String[] argv) {
		MultipartImageReader rdr=new MultipartImageReader("E_PFPNG[5]", "E:PFPNGI");
		rdr.attach(new MultipartImageTest());
		rdr.read();
		System.exit(0);
	}
}
