/*
 * Reads a binary seismograph file through a read-only random-access handle. The header is a fixed
 * 94-byte block: eight channel ints (32 bytes), a frequency float (36), 5-byte date and time
 * strings (46), an averaging count (50), 40 skipped bytes (90) and the record count at byte 90.
 * Fixed-size records follow from byte 94. readHeader must run before readRec, since the number of
 * active channels, and so the record size, comes from the channels array it fills. A failed header
 * read closes the handle, and the methods that check for a null handle then return sentinel
 * values.
 */
package gov.velvetro.controls.tools.hlsfiles;

import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class SeismoFile
{

		/**
		 * Filled only by readHeader; until then every entry is 0, so readRec counts no active
		 * channels.
		 */
		private int channels[]=new int[8];
		private float freq;
		private int aver;

		private String date;
		private String time;

		private int nRec;

		/**
		 * A null handle marks the object as closed or never opened, and the read helpers return
		 * NaN, MIN_VALUE or null in that case.
		 */
		private RandomAccessFile raf=null;

		private float readFloat() throws IOException
		{
			if(raf==null) return Float.NaN;

			byte b[] = new byte[4];
			raf.readFully(b);
			return ToFromBytes.bytes2float(b);
		}

		private int readInt() throws IOException
		{
			if(raf==null) return Integer.MIN_VALUE;

			byte b[] = new byte[4];
			raf.readFully(b);
			return ToFromBytes.bytes2int(b);
		}

		private String readString(int len) throws IOException
		{
			if(raf==null) return null;

			byte b[] = new byte[len];
			raf.readFully(b);
			// Decodes with the platform default charset.
			return new String(b);
		}

		/**
		 * Advances by reading and discarding the bytes, which fails with EOFException if fewer
		 * remain.
		 */
		private void skip(int numbytes) throws IOException
		{
			byte b[] = new byte[numbytes];
			raf.readFully(b);
		}

		public void readHeader()
		{
			if(raf==null) return;
			try
			{
				raf.seek(0);
				for(int i=0; i<channels.length; i++)
					channels[i]     = readInt();

				freq            = readFloat();

				date            = readString(5);
				time            = readString(5);
				aver            = readInt();

				// The 40 skipped bytes bring the position from 50 to 90, where readNRec also
				// seeks.
				skip(40);

				nRec            = readInt();
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
				try { raf.close(); } catch(Exception e) {}
				raf=null;
			}
		}

		/**
		 * Re-reads the count from disk on each call, so records appended since readHeader are
		 * seen.
		 */
		public int readNRec() throws IOException
		{
			if(raf==null) return Integer.MIN_VALUE;

			raf.seek(90);
			return nRec = readInt();
		}

		public Vector readRec(int n) throws IOException
		{
			Vector v=new Vector();

        nRec = readNRec();

        // A closed file gives nRec MIN_VALUE, and a negative n is rejected, so both cases return
        // an empty vector.
        if(n<0 || nRec<=n) return v;

        int nch=0;
        for(int i=0; i<channels.length; i++)
            if(channels[i]>0) nch++;

        // records follow the 94-byte header, 3 floats per active channel
        raf.seek(94+n*(4*3*nch));

        for(int i=0; i<nch; i++)
        {
            float vals[] = new float[3];
            for(int j=0; j<3; j++)
                vals[j] = readFloat();
            v.add(vals);
        }

        return v;
		}

		/**
		 * With zero records this asks for record -1, which readRec answers with an empty vector.
		 */
		public Vector readLastRec() throws IOException
		{
			int n = readNRec();

			return readRec(n-1);
		}

		public static SeismoFile getLastSeismoFile(String directory)
		throws IOException
		{
			File dir = new File(directory);
			if(!dir.exists()) return null;

			File files[] = dir.listFiles();
			if(files==null) return null;

			File f=null;
			// Keeps the most recently modified .aaa file; on equal times the one listed first
			// stays.
			for(int i=0; i<files.length; i++)
				if(!files[i].isDirectory() && files[i].getName().endsWith(".aaa"))
					if(f==null) f=files[i];
					else if(f.lastModified()<files[i].lastModified()) f=files[i];

			return f==null ? null : new SeismoFile(f);
		}

		public boolean isClosed()
		{
			return raf==null;
		}

		public void close()
		{
			if(raf!=null) try { raf.close(); } catch(Exception e) {}
			raf=null;
		}

		public SeismoFile(File f)
		{
			// myPath is set before opening, so it is known even if the open fails; a missing file
			// leaves both path and handle null.
			if(f.exists()) try
			{
				myPath=f.getAbsolutePath();
				raf = new RandomAccessFile(f, "r");
			}
			catch(FileNotFoundException fnfe)
			{
				raf=null;
				fnfe.printStackTrace();
			}
			else
			{
				pln("File "+f.getAbsolutePath()+" does not exists!");
			}
		}

		public SeismoFile(String f)
		{
			this(new File(f));
		}
  
  	public static void pln(Object o)
 		{
  		System.out.println(o);
 		}

		public float getFrequency()
		{
			return freq;
		}

		public int getAverCount()
		{
			return aver;
		}

		public int[] getChannels()
		{
			int a[] = new int[channels.length];
			System.arraycopy(channels,0,a,0,a.length);
			return a;
		}

		private String myPath=null;

		public String getMyPath()
		{
			return myPath;
		}

		public long getMyLength()
		{
			if(raf==null) return -1;
			try
			{
				return raf.length();
			}
			catch(Exception e)
			{
				return -1;
			}
		}

   /**
    * Combines path and current length, so the key changes as the file grows, and ends in -1 once
    * closed.
    */
   public String getKey()
   {
    return getMyPath()+";"+getMyLength();   
   }


		public void output()
		{
			try
			{
				readHeader();
				pln("Seismo file started at "+date+" "+time);
				pln("Frequency "+freq);
				pln("contains "+nRec);
        for(int i=0; i<nRec; i++)
        {
	    			pln("rec "+i);
			    	Vector v = readRec(i);
				    for(int j=0; j<v.size(); j++)
				    {
					    pln(""+j);
					    float vals[] = (float[])v.get(j);
					    for(int k=0; k<vals.length; k++)
						    System.out.print(vals[k]+", ");
					    pln("");
	    			}
    			pln("");
        }
			}
			catch(Exception e)
			{
			}
		}

		public static void main(String args[])
		{
			System.out.println(args[0]);
			SeismoFile sf = new SeismoFile(args[0]);
			sf.output();
			sf.close();
		}
}
