/*
 * Computes per-bunch SyncLite emittances for one collider shot over its HEP period and writes them
 * as an AIDA XML tuple. The constructor evaluates SDA functors for the HEP start and end and
 * splits that span into 10-minute sets. Each of the four planes is computed on first request. Its
 * sigma and SBD bunch-length traces are downloaded from the data logger as gzip-compressed
 * serialized arrays, filtered, averaged per set and bunch, and passed to AccelerationState. Sigma
 * averages are freed after use, while SBD averages and finished emittances stay cached.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osdaphysics.AccelerationState;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;
import gov.velvetro.controls.tools.primitiveCollections.DoubleArrayList;
import gov.velvetro.controls.tools.primitiveCollections.IntArrayList;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class SLHepEmittancesAIDABuilder
{
  private int shot = -1;
  private long timeHepStart = -1;
  private long timeHepEnd = -1;
  private static final int cutShot = 2149; // SBD device names change from this moment

  private static final double SL_SIGMA_MIN = 0.01;
  private static final double SL_SIGMA_MAX = 6;
  private static final double SBD_DT_MIN = 0.01;
  private static final double SBD_DT_MAX = 6;

  private static String[] oldSbdNames = new String[]{"T:SBDPSS[1:36]","T:SBDASS[1:36]"};
  private static String[] newSbdNames = new String[]{"T:SBDPWS[1:36]","T:SBDAWS[1:36]"};


  private static String[] slNames = new String[]   // device names for SL data
  {
    "T:SLPSH[0:35]", // proton horizontal sigma
    "T:SLPSV[0:35]", // proton vertical sigma
    "T:SLASH[0:35]", // pbar horizontal sigma
    "T:SLASV[0:35]"  // pbar vertical sigma
  };

  /**
   * Plane index 0 is proton horizontal, 1 proton vertical, 2 pbar horizontal and 3 pbar vertical,
   * each filled as [set][bunch]. aveSbdBunchL is indexed by idx/2, so 0 is proton and 1 is pbar.
   */
  private double[][][] emittancesData = {null,null,null,null};
  private double[][][] aveSigmaData = {null,null,null,null};
  private double[][][] aveSbdBunchL = {null,null};
  private int nSets = -1;

  public SLHepEmittancesAIDABuilder(int shot)
  {
    this.shot = shot;
    Integer iShot = new Integer(shot);

    List<Functor> f = new LinkedList<Functor>();

    f.add(FUtils.substituteVariable("_shot_",iShot,SDAFUtils.caseStartTime("_shot_","HEP")));
    f.add(FUtils.substituteVariable("_shot_",iShot,SDAFUtils.caseStartTime("_shot_","Pause HEP")));
    f.add(FUtils.substituteVariable("_shot_",iShot,SDAFUtils.caseFinishTime("_shot_","HEP")));
    SDAFUtils.consolidateAndEvaluate(f);

    // Results come back in list order, so each remove(0) takes the next one: HEP start, Pause HEP
    // start, then HEP finish.
    Object o = f.remove(0);
    if ((o == null) || ((o instanceof Date) == false))
      throw new RuntimeException("cannot get HEP start time for "+shot);
    timeHepStart = ((Date)o).getTime();

    // a "Pause HEP" start ends HEP, otherwise the HEP finish time is used
    o = f.remove(0);
    if ((o == null) || ((o instanceof Date) == false))
    {
      o = f.remove(0);
      if ((o == null) || ((o instanceof Date) == false))
        throw new RuntimeException("cannot get HEP finish time for "+shot);
    }

    timeHepEnd = ((Date)o).getTime();

    // One set per started 600 000 ms: a 25-minute HEP gives 1 + 1 500 000/600 000 = 3 sets.
    nSets = 1 + (int)((timeHepEnd - timeHepStart)/(600*1000));
  }


  private static final Case colliderHepCase = new Case("ColliderShot","HEP");
  private static final Pattern dev1 = Pattern.compile("^[a-zA-Z]:\\w{1,6}(\\[\\d+\\])?$"),
                               dev2 = Pattern.compile("^([a-zA-Z]:\\w{1,6})\\[(\\d+):(\\d+)\\]$");

  private static final String urlBase = "http://datalogger.example/D44/";


  /**
   * Returns {times, data}, two DoubleArrayList arrays with one entry per trace. Times are seconds
   * after start.
   */
  static Object[] loadAllData(String dev,String logger,long start,long finish)
  {
    int dCount = 1;
    dev = dev.trim();
    Matcher m = dev1.matcher(dev);
    StringBuffer url = new StringBuffer(urlBase);
    String evt = "p,15000,true";

    url.append("binary?start=").append(start).append("&finish=").append(finish).append("&devices=");
    // Requests starting more than 7 days from now go to the "Backup" logger, whatever logger was
    // passed.
    if (Math.abs(System.currentTimeMillis() - start) > 7*24*3600*1000)
          logger = "Backup";

    if (m.matches() == true)
    {
      url.append(dev).append("&loggers=").append(logger).append("&events=null");
    }
    else
    {
      m = dev2.matcher(dev);
      if (m.matches() == false)
        throw new RuntimeException("Cannot recognize device name: "+dev);
      String dn = m.group(1);
      int sIdx = Integer.parseInt(m.group(2)),
          fIdx = Integer.parseInt(m.group(3));

      // Index 0 is written without brackets, so "T:SLPSH[0:35]" becomes
      // "T:SLPSH,T:SLPSH[1],...,T:SLPSH[35]" with 36 matching logger and event entries.
      for (int i=sIdx; i<=fIdx; i++)
      {
        if (i != sIdx)
          url.append(',');
        url.append(dn);
        if (i != 0)
          url.append('[').append(i).append(']');
      }

      url.append("&loggers=");
      for (int i=sIdx; i<=fIdx; i++)
      {
        if (i != sIdx)
          url.append(',');
        url.append(logger);
      }

      url.append("&events=");
      for (int i=sIdx; i<=fIdx; i++)
      {
        if (i != sIdx)
          url.append('|');
        url.append(evt);
      }
      dCount = fIdx-sIdx+1;
    }

    DoubleArrayList[] times = new DoubleArrayList[dCount];
    for (int i=0; i<dCount; i++)
      times[i] = new DoubleArrayList(128*32,128*32);
    DoubleArrayList[] data = new DoubleArrayList[dCount];
    for (int i=0; i<dCount; i++)
      data[i] = new DoubleArrayList(128*32, 128*32);

    ObjectInputStream ois = null;
    try
    {
      // Scaling comes after the URL is built. Stream timestamps are compared at 1000 times the
      // URL's ms resolution, and the 1E-6 factor below turns offsets back into seconds.
      start*=1000;
      finish*=1000;
        ois = new ObjectInputStream(new GZIPInputStream(new URL(url.toString()).openStream()))
        {
          @Override
          protected Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException
          {
            // Only double[] ("[D") and long[] ("[J") may be deserialized, the two array types the
            // loop reads.
            String name = desc.getName();
            if (!"[D".equals(name) && !"[J".equals(name))
              throw new InvalidClassException(name, "unexpected class in data stream");
            return super.resolveClass(desc);
          }
        };


        // the stream ends with EOFException; values and times are delta-encoded
        while (true)
        {
          int trace = ois.readInt();
          double[] rawdata = (double[])ois.readObject();
          long[] ms = (long[])ois.readObject();

          for (int j=0; j<rawdata.length; j++)
          {
            // Decoding happens before the range checks, so skipped points still feed the running
            // sums used by later points.
            if (j != 0)
            {
              rawdata[j] += rawdata[j-1];
              ms[j] += ms[j-1];
            }
            if (ms[j] > finish)
              continue;
            if (ms[j] < start)
              continue;
            times[trace].add(1E-6*(ms[j]-start));
            data[trace].add(rawdata[j]);
          }
        }
    }
    catch(EOFException exc)
    {
    }
    catch(Exception exc)
    {
      exc.printStackTrace();
      throw new RuntimeException(exc);
    }
    finally
    {
      if (ois != null)
        try
        {
          ois.close();
        }
        catch(Exception eee)
        {}
      ois = null;
    }

    return new Object[]{times,data};
  }


  /**
   * Averages each of the first 36 traces per 600 s set into a [nSets][36] array, so the device
   * must expand to at least 36 traces. Values outside [min, max], infinite or NaN are skipped, and
   * sets with no valid value become NaN.
   */
  private double[][] fetchDevice(String device,String logger,double min,double max)
  {
    Object[] arr = loadAllData(device,logger,timeHepStart,timeHepEnd);
    DoubleArrayList[] times = (DoubleArrayList[])arr[0],data = (DoubleArrayList[])arr[1];
    DoubleArrayList buff = new DoubleArrayList();
    double[][] thisData = new double[nSets][36];
    for (int i=0; i<36; i++)
    {
      double sum=0, count=0, set=0;
      for (int j=0; j<times[i].size(); j++)
      {
        double d = data[i].get(j);
        if ((d<min) || (d>max))
          continue;
        if (Double.isInfinite(d))
          continue;
        if (Double.isNaN(d))
          continue;

        double ts = times[i].get(j);
        // A point past the current set closes it and set jumps to floor(ts/600). Points at 100,
        // 700 and 2000 s give buff[0] from 100 and buff[1] from 700, then at the end buff[2] = NaN
        // and buff[3] from 2000. A point at exactly 600 s stays in set 0.
        if (ts > ((set+1) * 600))
        {
          while (buff.size() < set)
            buff.add(Double.NaN);

          if (count > 0)
            buff.add(sum/count);
          else
            buff.add(Double.NaN);

          count = sum = 0;
          set = Math.floor(ts/600);
        }
        sum += d;
        ++count;
      }

      times[i].clear();
      times[i] = null;
      data[i].clear();
      data[i] = null;

      while (buff.size() < set)
        buff.add(Double.NaN);
      if (count > 0)
        buff.add(sum / count);
      else
        buff.add(Double.NaN);

      // Sets past buff's end become NaN, and buff entries at index nSets or beyond are dropped.
      for (int j=0; j<nSets; j++)
        thisData[j][i] = (j<buff.size()) ? buff.get(j) : Double.NaN;
      buff.clear();
    }
    times = null;
    data = null;
    buff = null;
    arr = null;

    return thisData;
  }


  private void fetchSigmas(int idx)
  {
    if (aveSigmaData[idx] == null)
      aveSigmaData[idx] = fetchDevice(slNames[idx],"Inst1",SL_SIGMA_MIN,SL_SIGMA_MAX);
  }

  private void fetchSbd(int idx)
  {
    // Planes 0/1 share the proton SBD data and planes 2/3 the pbar data, fetched once per beam.
    if (aveSbdBunchL[idx/2] == null)
      aveSbdBunchL[idx/2] = fetchDevice((shot < cutShot) ? oldSbdNames[idx/2] : newSbdNames[idx/2], "Inst1", SBD_DT_MIN,SBD_DT_MAX);
  }

  /**
   * The first access fetches the plane's sigmas and its beam's SBD lengths, fills every set, then
   * frees the sigmas. Later calls only index the cache, so set must be in [0, nSets) and bunch in
   * [0, 36).
   */
  private double getEmittance(int idx,int set,int bunch)
  {
    if (emittancesData[idx] == null)
    {
      fetchSigmas(idx);
      fetchSbd(idx);
      AccelerationState aState = new AccelerationState(colliderHepCase, 30011, idx < 2);
      emittancesData[idx] = new double[nSets][36];
      for (int i=0; i<nSets; i++)
      {
        System.arraycopy(aState.computeTeVEmittanceSLMDC(aveSigmaData[idx][i],
                                                         aveSbdBunchL[idx/2][i],
                                                         ((idx % 2) == 0) ? 1025 : 1026,
                                                         idx < 2),
                                              0,
                                              emittancesData[idx][i],
                                              0,36);
      }

      aveSigmaData[idx] = null;

      System.gc();
    }
    return emittancesData[idx][set][bunch];
  }

  public int getNSets()
  {
    return nSets;
  }

  public long getHepStartTime()
  {
    return timeHepStart;
  }

  public long getHepEndTime()
  {
    return timeHepEnd;
  }

  public double getProtonHorizontalEmittance(int set,int bunch)
  {
    return getEmittance(0,set,bunch);
  }

  public double getProtonVerticalEmittance(int set,int bunch)
  {
    return getEmittance(1,set,bunch);
  }

  public double getPbarHorizontalEmittance(int set,int bunch)
  {
    return getEmittance(2,set,bunch);
  }

  public double getPbarVerticalEmittance(int set,int bunch)
  {
    return getEmittance(3,set,bunch);
  }

  /**
   * Writes nSets*36 rows with set and bunch numbered from 1. The fill indexes follow the declared
   * column order store, set, bunch, then planes 0 to 3. The first row triggers the downloads for
   * all four planes.
   */
  public void createAida(String fname)
    throws IOException
  {
    IAnalysisFactory af = IAnalysisFactory.create();
    ITree tree = af.createTreeFactory().create(fname,"xml",false,true);
    ITupleFactory tf = af.createTupleFactory(tree);
    ITuple tuple = tf.create("SL_Emittances","SincLite Hep Emittance Table","int store, set, bunch; double SyncLite_P_Horizontal, SyncLite_P_vertical, SyncLite_Pbar_Horizontal, SyncLite_Pbar_vertical","");

    for (int set=0; set<nSets; set++)
    for (int bunch=0; bunch<36; bunch++)
    {
      tuple.fill(0,shot);
      tuple.fill(1,set+1);
      tuple.fill(2,bunch+1);

      for (int idx=0; idx<4; idx++)
        tuple.fill(3+idx,getEmittance(idx,set,bunch));
      tuple.addRow();
    }
    tree.commit();
    tree.close();
  }

  public static void main(String[] argv)
    throws IOException
  {
    // argv[0] is split on commas, colons or semicolons. Any bad token keeps the default list,
    // because shots is replaced only after every token parses.
    int[] shots = new int[]{3745};
    if (argv.length>0)
    {
      try
      {
        IntArrayList ial = new IntArrayList();
        StringTokenizer st = new StringTokenizer(argv[0],",:;");
        while (st.hasMoreTokens())
          ial.add(Integer.parseInt(st.nextToken()));
        shots = ial.toArray();
      }
      catch(Exception ignore)
      {}
    }

    // Defaults to C:\ on Windows and the user's home elsewhere; argv[1] overrides it.
    String fname =
        (System.getProperty("os.name").indexOf("indows") > 0) ?
          "C:\\" : System.getProperty("user.home");
    if (argv.length>1)
      fname = argv[1].trim();
    if (fname.endsWith(File.separator) == false)
      fname += File.separator;

    // A RuntimeException for one shot ends main, so later shots are not built.
    for (int i=0; i<shots.length; i++)
    {
      SLHepEmittancesAIDABuilder builder = new SLHepEmittancesAIDABuilder(shots[i]);
      builder.createAida(fname+"slEmitt"+shots[i]+".aida");
    }
  }
}
