/*
 * Fetches logged quick-ray channel data over HTTP and turns it into per-second lists of values.
 * getArrayDataFuture builds a request URL and submits a task to a shared cached thread pool. That
 * task posts the query parameters, reads a gzip-compressed object stream of delta-encoded value
 * and time arrays, and merges them into a map keyed by second. The two readData overloads wrap
 * this by waiting on one future, or on one future per device. The object stream accepts only
 * double and long arrays.
 */
package gov.velvetro.controls.applications.osda;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

public class QRayData {
   private QRayData() {
      //prevent instantiation
   }
   
   /**
    * Created on the first call to getExecutor and shared by every request afterwards; a cached
    * pool starts threads as needed, so several device requests can run at once.
    */
   private static ExecutorService executor = null;
   public static ExecutorService getExecutor() {
      if (executor == null)
         executor = Executors.newCachedThreadPool();
      return executor;
   }


   /**
    * This method queries the auxlogger for data from a particular quick ray channel.
    *
    * To get data from multiple devices, one future per device is used:
    * Future oneF = getArrayDataFuture("Device One", start, stop);
    * Future twoF = getArrayDataFuture("Device Two", start, stop);
    * SortedMap<Long, List<Float>> deviceOneData = oneF.get();
    * SortedMap<Long, List<Float>> deviceTwoData = twoF.get();
    * 
    * The resulting map holds, for each second, the values logged in that second.
    * It is null when no record was read.
    */
   public static Future<SortedMap<Long, List<Float>>> getArrayDataFuture(final String devices, long start, long finish) {
      final String urlStr = String.format(
            "http://data.example/D44/binary?start=%d&finish=%d&devices=%s&loggers=QRay1&events=null",
            start, finish, devices);

      // The work runs later on a pool thread; nothing is fetched until the executor starts this
      // task.
      final Callable<SortedMap<Long, List<Float>>> callableObj =
      new Callable<SortedMap<Long, List<Float>>>() {
         public SortedMap<Long, List<Float>> call() throws Exception {
            SortedMap<Long, List<Float>> res = null;
            ObjectInputStream ois = null;
            boolean br = true;
            
            try {
               // Splits the URL at the question mark so the parameters travel in the POST body
               // instead of the address; for "x/binary?start=1&finish=2" the body is
               // "start=1&finish=2".
               String parms = urlStr.substring( urlStr.indexOf('?') + 1 );
               String urlStrShort = urlStr.substring( 0, urlStr.indexOf('?') );
               
               HttpURLConnection con = (HttpURLConnection) new URL(urlStrShort).openConnection();
               con.setDoInput( true );
               con.setDoOutput( true );
               con.connect();
               OutputStream output = con.getOutputStream();

               output.write( parms.getBytes( ) );
               output.close( );
               
               // Get the response code from HttpURLConnection
               int status = con.getResponseCode();
               // A non-OK status is thrown here and reaches the caller as an ExecutionException
               // from Future.get.
               if (status != HttpURLConnection.HTTP_OK) {
                  throw new Exception("Response Code from binary Servlet is bad:" + status);
               }
               ois = newArrayInputStream(
                        new GZIPInputStream(con.getInputStream()));
               res = new TreeMap<Long, List<Float>>();
               
               // Each record is an int, read and discarded, followed by a double array of values
               // and a long array of millisecond times; the loop ends at EOFException or when the
               // thread is interrupted.
               while (true) {
                  ois.readInt();
                  // interrupted() also clears the thread's interrupt flag; breaking keeps whatever
                  // records were already merged into res.
                  if (Thread.currentThread().interrupted()) {
                     pln("Mark 0.5");
                     break;
                  }
                  double[] pulses =  (double[])ois.readObject();
                  if (Thread.currentThread().interrupted()) {
                     pln("Mark 1.5");
                     break;
                  }
                  long[] time = (long[])ois.readObject();
                  if (Thread.currentThread().interrupted()) {
                     break;
                  }
                  // Set only after a full record is read, so a stream with no complete record
                  // leaves br true and the call returns null.
                  br = false;
                  // values and times arrive as differences to the previous entry
                  for (int i = 0; i < pulses.length; i++) {
                     // Each element after the first is a difference to the previous one, so a
                     // running sum restores absolute values; times 5000, 300, 900 become 5000,
                     // 5300, 6200, and the sum restarts at index 0 of each record.
                     if (i != 0) {
                        pulses[i] = pulses[i] + pulses[i - 1];
                        time[i] = time[i] + time[i - 1];
                     }
                  }
                  for (int i = 0; i < pulses.length; i++) {
                     // Integer division groups values by whole second: 5000 and 5300 both land in
                     // second 5 and 6200 in second 6, each list keeping values in arrival order.
                     long sec = time[i] / 1000L;
                     List<Float> pl = res.get(sec);
                     if (pl == null) {
                        pl = new ArrayList<Float>();
                        res.put(sec, pl);
                     }
                     pl.add((float)pulses[i]);
                  }
               }
            } catch (EOFException e)  {
            } catch (Exception e) {
               // Any other failure propagates to the future's caller; EOFException above is the
               // normal end of data.
               throw e;
            } finally { 
               if(ois != null)
                  try { 
                     ois.close(); 
                     ois = null;
                  } catch(Exception ee){}
               // Trims spare capacity from each list; the cast holds because every list in res is
               // created as an ArrayList above.
               if(res != null)
                  for(List<Float> i: res.values())
                     ((ArrayList<Float>)i).trimToSize();
            }
            // null means no complete record was read, which callers must tell apart from a map
            // that has entries.
            if(br)
               return null;
            return res;
         }
     };

     return getExecutor().submit(callableObj);
   }
   
   
   /**
    * Reads the data of the given devices and waits for the result.
    */
   public static SortedMap<Long, List<Float>> readData(final String devices, long start, long finish) throws InterruptedException, ExecutionException {
      // Blocks the calling thread until the background task finishes or fails.
      Future<SortedMap<Long, List<Float>>> res = getArrayDataFuture(devices, start, finish);
      if(res != null)
         return res.get();
      return null;
   }
   
   /**
    * Starts one request per device and waits for all of them.
    */
   public static List<SortedMap<Long, List<Float>>> readData(String[] devices, final long start, final long finish) throws InterruptedException, ExecutionException {
      // A null or empty device array gives null, not an empty list.
      if(devices == null || devices.length == 0)
         return null;
      List<Future<SortedMap<Long, List<Float>>>> resa = new LinkedList<Future<SortedMap<Long, List<Float>>>>();
      // Every request is submitted before any result is awaited, so the downloads overlap.
      for(String i: devices) {
         resa.add(getArrayDataFuture(i, start, finish));
      }
      //get on each item in the future
      List<SortedMap<Long, List<Float>>> inner = new ArrayList<SortedMap<Long, List<Float>>>(devices.length);
      // Results are gathered in device order; get waits on each in turn and rethrows the first
      // failure it meets as an ExecutionException.
      for(Future<SortedMap<Long, List<Float>>> i: resa) {
         if(i != null)
            inner.add(i.get());
         else
            inner.add(null);
      }
      resa.clear();
      resa = null;
      return inner;
   }
   
   
   /**
    * Opens an object stream that only accepts the double and long arrays sent by the binary servlet.
    */
   private static ObjectInputStream newArrayInputStream(InputStream in) throws IOException {
      return new ObjectInputStream(in) {
         @Override
         protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName();
            // "[D" and "[J" are the JVM names for double[] and long[]; any other class named in
            // the stream is rejected before it is loaded.
            if (!"[D".equals(name) && !"[J".equals(name))
               throw new InvalidClassException(name, "Unexpected class in data stream");
            return super.resolveClass(desc);
         }

         @Override
         protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
            // Dynamic proxy classes are refused outright.
            throw new InvalidClassException("Unexpected proxy class in data stream");
         }
      };
   }

   public static final void pln(Object s) {
      System.out.println(s);
   }
   
   public static final void pln(String format, Object... params) {
      System.out.printf(format, params);
   }

   
   /**
    * Durations in milliseconds, the same unit as System.currentTimeMillis used for start and
    * finish.
    */
   public static final long HOUR = 60L * 60L * 1000L;
   public static final long DAY = HOUR * 24L;
   public static final long WEEK = DAY * 7L;

   public static void main(String[] args) throws Exception {
     long now = System.currentTimeMillis();
     // Requests two devices over the ten weeks ending now.
     List<SortedMap<Long, List<Float>>> tl = readData(new String[]{"D:IPMCB0", "D:IPMCB1"} , now - 10L * WEEK, now);
     
     pln("We got %d maps for last 10 weeks:\n", tl.size());
     for(SortedMap<Long, List<Float>> o: tl)
        if(o != null)
           pln("\tMap.size=%d, first date %s, last date %s, size of first date array %d\n", o.size(), new Date(o.firstKey()).toString(), new Date(o.lastKey()).toString(), o.get(o.firstKey()).size());

     System.exit(0);
   }
   
   
}
