/*
 * Builds aggregate rows from the raw table into the average, sum and time tables, using SQL text
 * built from strings and run through the shared BCC server as "bccusr". Constructing the class
 * starts a four-hour fixed-rate timer. It then runs a catch-up that resumes the tick and hourly
 * averages from the latest stored rawdate up to the current hour. Each later timer run continues
 * from the instance field lastDate. The static methods are independent callers' entry points for
 * daily, monthly, yearly, weekly and per-window summaries. They share the static date formats and
 * table names, and they log through pt. Most of them catch every Exception and print it, so a
 * failure ends that call without reaching the caller.
 */
package gov.velvetro.controls.daq.oac.clients.bccdb;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 *Scheduled process to move raw data to aggregated data
 */
public class BsscDataManager implements DbServer.Constants
{

    /**
     * Gates pt: while true, every debug line goes to standard output.
     */
    public static boolean classBugs = true;
    public static int PulseShiftDi = 259555;
    /**
     * Full-second pattern used to parse nearly every begin/end argument and to format window
     * boundaries; SimpleDateFormat.parse(String) need not consume the whole string, so trailing
     * fractional text is ignored.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Digits and colons are literals in SimpleDateFormat, so formatting with this pattern
     * truncates to the hour: 10:25:13 becomes "10:00:00".
     */
    public static SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
    /**
     * 1000*3600*24 = 86,400,000 is computed in int, which fits, then widened to long.
     */
    public static long oneDayMill = 1000 * 3600 * 24;
    /**
     * Date-only pattern; because parse ignores trailing text, it also accepts a full timestamp
     * string and drops its time.
     */
    public static SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Resolved once at class load; every query and update in this class goes through this server.
     */
    public static final DbServer BCC = DbServer.getPostgreSQLServer("BCC");
    public static String RAW_TABLE = "bcc_raw_main";
    public static String AVG_TABLE = "bcc_avg";
    public static String SUM_TABLE = "bcc_sum";
    public static String TIME_TABLE = "bcc_time";
    /**
     * Values written to the id column to tell aggregation levels apart; several methods write the
     * letters 'd', 'm', 'y' and 't' as literals, so changing a constant here does not change those
     * rows.
     */
    public static String ID_TICK = "t", ID_COLLECTION = "c", ID_MINUTE = "m", ID_HOUR = "h", ID_DAY = "d", ID_MONTH = "mo", ID_YEAR = "y", ID_WEEK = "w", ID_5M = "5";

    /**
     * The timer and its task are created in init; each call to init creates another Timer with its
     * own thread.
     */
    Timer everyDayTimer = null;
    TimerTask dailytask = null;
    /**
     * Hour-truncated end of the last processed interval; initCalc sets it first, and dailyCalc
     * reads it as its next start, so it is null until initCalc succeeds.
     */
    String lastDate = null;
    /**
     * Modulus of the raw timestamp column as handled here: intensityDowntimePlot subtracts it to
     * unwrap a rollover, and calculateDaily uses the same 1,000,000,000 literal.
     */
    public static long MAX_TIMESTAMP = 1000000000L;

    public BsscDataManager()
    {
        // The constructor blocks until the initial catch-up in initCalc has finished.
        init();
    }

    public void init()
    {
        pt("create schedule");
        // new Timer() starts a non-daemon thread, so the JVM keeps running while the schedule is
        // alive.
        everyDayTimer = new Timer();
        dailytask = new TimerTask()
        {
            public void run()
            {
                dailyCalc();
            }
        };
        // 1000*60*60*4 = 14,400,000 ms, which is used both as the initial delay and the period;
        // with fixed-rate scheduling, late runs are executed back to back to catch up.
        everyDayTimer.scheduleAtFixedRate(dailytask, 1000 * 60 * 60 * 4, 1000 * 60 * 60 * 4);
        // The catch-up runs on the calling thread. The first timer run comes four hours later, so
        // the two overlap only if the catch-up takes longer than that.
        initCalc();
    }

    private void initCalc()
    {
        pt("init calc ... ");
        try
        {
            // max() always returns one row; on an empty table rawdate is null, the callee's
            // sdf.parse(null) throws, and the callee catches it, so nothing is computed for that
            // level.
            String sqlTime = "select max(rawdate) as rawdate from " + AVG_TABLE + " where id='" + ID_TICK +"'";

            Date nowTime = new Date();
            // The target is truncated to the hour so the current partial hour is left for the next
            // run.
            String nowStr = sdfh.format(nowTime);
            ResultSet rs = BCC.executeQuery("bccusr",sqlTime);
            if (rs.next())
            {
                String dbtime = rs.getString("rawdate");
                pt("calc tick from " + dbtime + " to " + nowStr);
                // Tick rows carry their window end as rawdate, so restarting at the maximum
                // rawdate resumes where the last window stopped.
                calAvgOnTick(dbtime, nowStr);
            }

            sqlTime = "select max(rawdate) as rawdate from " + AVG_TABLE + " where id='" + ID_HOUR +"'";
            rs = BCC.executeQuery("bccusr",sqlTime);
            if (rs.next())
            {
                String dbtime = rs.getString("rawdate");
                // The last stored hour is complete, so the catch-up starts one hour after it.
                if (dbtime != null) dbtime = sdf.format(new Date(sdf.parse(dbtime).getTime() + 3600 * 1000L));
                pt("calc hourly from " + dbtime + " to " + nowStr);
                calculateAvgHourly(dbtime, nowStr);

            }

            // Set only when both catch-ups return normally; after an exception in this method,
            // lastDate stays null and each timer run then passes null to the callees, whose parse
            // fails.
            lastDate = nowStr;

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the timer thread every four hours, from lastDate to the current hour; hourly
     * averages are computed before tick averages here, the reverse of initCalc.
     */
    private void dailyCalc()
    {
        try
        {
            Date now = new Date();
            pt("dailycalc now=" + now + " lastDate = " + lastDate);
            String nowStr = sdfh.format(now);
            calculateAvgHourly(lastDate, nowStr);
            calAvgOnTick(lastDate, nowStr);

           // Both callees catch their own exceptions, so lastDate advances whether or not their
           // inserts succeeded, and the timer does not revisit that interval.
           lastDate = nowStr;

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void pt(String s)
    {
        if (classBugs) System.out.println(s);
    }

    /**
     * Normalizes to "yyyy-MM-dd HH:mm:ss". For example, "2020-03-04" fails the full pattern and
     * falls back to the day pattern, giving "2020-03-04 00:00:00"; if both fail, the second
     * ParseException reaches the caller.
     */
    private static String toTimestampString(String s) throws ParseException
    {
        try
        {
            return sdf.format(sdf.parse(s));
        } catch (ParseException e)
        {
            return sdf.format(sdfDay.parse(s));
        }
    }

    /**
     * Averages raw rows per trail, collection, tickid and di over four-hour windows and stores
     * them as 't' rows stamped with the window end. For begin 08:00 and end 14:00, the windows are
     * 08:00–12:00 and then 12:00–14:00, clipped to end.
     */
    public static void calAvgOnTick(String begin, String end)
    {
        pt("calcute tick avg Start=" + begin + "  end=" + end);

        try
        {
            Date beginDate = sdf.parse(begin);
            Date endDate = sdf.parse(end);

            Date nowDate = new Date();

            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(beginDate);

            ResultSet rs = null;
            

            String sql = null;

            // dstStr carries each window's end forward as the next window's start, so windows tile
            // the range without gaps.
            String bdstr = sdf.format(beginDate);
            String dstStr = bdstr;
            String sqlBatch="";
            int count=0;
            while (cal.getTime().before(endDate) )
            {
                bdstr = dstStr;
                // cal itself is not clipped, so after the clipped last window it lies past endDate
                // and the outer loop ends.
                cal.add(Calendar.HOUR_OF_DAY, 4);
                if (cal.getTime().before(endDate))
                    dstStr = sdf.format(cal.getTime());
                else dstStr = sdf.format(endDate);
                
                // Stops, without querying, at the first window whose clipped end is after the
                // current time.
                if(sdf.parse(dstStr).after(nowDate)) return;

                // Each window is half-open on updated, so a row exactly on a boundary is counted
                // in only one window.
                sql = "select trail,collection,tickid,di,avg(value) as avg, avg(timestamp) as timestamp from " + RAW_TABLE + " where updated>='" + bdstr + "' and updated<'" + dstStr + "' group by trail,collection,tickid,di";
                rs =BCC.executeQuery("bccusr",sql);
                pt("tickAvg sql="+sql);
                // last() and beforeFirst() need a scrollable result set; they are only used to log
                // the row count before iterating.
                rs.last();
                pt("rs.size = " + rs.getRow());
                rs.beforeFirst();
                int collection = 0;

                while (rs.next())
                {

                    // Statements are concatenated with ";\r\n" and sent together in one
                    // executeUpdate.
                    sqlBatch = sqlBatch + "insert into " + AVG_TABLE + " (rawdate,collection,trail,tickid,di,value,id,timestamp) values ('" + dstStr + "',"
                            + rs.getInt("collection") + "," + rs.getInt("trail") + "," + rs.getInt("tickid") + "," +
                            rs.getInt("di") + "," + rs.getDouble("avg") + ",'" + ID_TICK + "'," + rs.getInt("timestamp") + "    );\r\n";

                    count ++;
                    // Flushes every 1000 statements. count is reset only by the remainder flush
                    // below, so with 1500 rows, 1000 go out here and 500 below. A window ending on
                    // an exact multiple such as 2000 carries its count into the next window with
                    // an empty batch.
                    if(count%1000==0)
                    {
                        BCC.executeUpdate("bccusr",sqlBatch);
                        sqlBatch="";
                    }



                }
                // Sends the statements left in the batch for this window and resets the counters
                // before the next window.
                if(count%1000!=0)
                {
                    int count_insert = BCC.executeUpdate("bccusr",sqlBatch);
                    pt("\t insert = "+count_insert+" count="+count);
                    sqlBatch="";
                    count = 0;
                }

            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Writes one 'm' row per calendar month touched by the range, holding the average of that
     * trail and di's 'd' rows whose timestamp lies in the month. For example, dst "2021-03-15
     * 08:00:00" with an empty tdd covers only 2021-03-01 up to 2021-04-01.
     */
    public static void calculateMonthly(int trail, int di, String dst, String tdd)
    {
        try
        {

            // A null or blank start returns without any query.
            if (dst == null || dst.trim().equals("")) return;
            if (dst.indexOf(" ") > 0) dst = dst.substring(0, dst.indexOf(" "));

            // A blank end defaults to the start date, which gives a single month.
            if (tdd == null || tdd.trim().equals("")) tdd = dst;
            if (tdd.indexOf(" ") > 0) tdd = tdd.substring(0, tdd.indexOf(" "));

            // The end day is made inclusive by extending it to its last second.
            String endDay = tdd + " 23:59:59";


            Date dbegin = sdfDay.parse(dst);
            Date dEnd = sdf.parse(endDay);
            ResultSet rs = null;

            String bsdf = null;
            double inte = 0;
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dbegin);
            // Snapping to day 1 makes the first window cover the whole month even when dst falls
            // mid-month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            dbegin = cal.getTime();

            while (dbegin.before(dEnd))
            {
                bsdf = sdf.format(dbegin);
                cal.add(Calendar.MONTH, 1);
                Date dEndMon = cal.getTime();

                String bedsdf = sdf.format(dEndMon);

                pt("beginMon = " + bsdf + " endMon=" + bedsdf);
                String sql = "select avg(value) as total from " + AVG_TABLE + " where trail=" + trail + " and di=" + di + " and id='d' and timestamp>='" + bsdf + "' and timestamp<'" + bedsdf + "'";

                rs = BCC.executeQuery("bccusr",sql);

                // An aggregate without GROUP BY yields exactly one row; if no rows match, avg is
                // NULL and getDouble returns 0, so a 0 value is inserted.
                rs.next();
                double val = rs.getDouble("total");

                // No delete precedes this insert, unlike calculateYearly and calculateDaily, so
                // each run adds another row for the month.
                String insertSql = "insert into " + AVG_TABLE + " (rawdate,trail,di,id,value) values ('" + bsdf + "'," + trail + "," + di + ",'m'," + val + ")";
                BCC.executeUpdate("bccusr",insertSql);

                // cal already holds the next month's first day, which becomes the next window
                // start.
                dbegin = cal.getTime();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds one 'y' row for a trail and di: it deletes the year's existing 'y' rows, sums the
     * 'm' rows whose rawdate lies in the year, and inserts the total. "2021-06-01" gives the range
     * 2021-01-01 00:00:00 up to 2022-01-01 00:00:00.
     */
    public static void calculateYearly(int trail, int di, String year)
    {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy");
        try
        {

            /**
             *get the begin time and end time for calculating the integral for this year
             */
            String sYear;
            if (year != null && !year.trim().equals(""))
            {
                // Only the first four characters are used; a non-blank string shorter than four
                // throws StringIndexOutOfBoundsException, which the catch below prints.
                sYear = year.substring(0, 4);
            } else
            {
                sYear = sd.format(new Date());
            }
            Date dbegin = sd.parse(sYear);
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dbegin);
            cal.add(Calendar.YEAR, 1);
            Date dendYear = cal.getTime();


            String beginYear = sdf.format(dbegin);
            String endYear = sdf.format(dendYear);

            /**
             *when the first time calculate, to delete the old data
             */
            double inteYear = 0;
            String deleteSql = "delete from " + AVG_TABLE + " where id='y' and trail=" + trail + " and di=" + di + " and timestamp>='" + beginYear + "' and timestamp<'" + endYear + "'";
            pt("delete sql = " + deleteSql);
            // The delete filters on the timestamp column, which is the column the insert below
            // fills with beginYear, so a rerun replaces the row instead of adding one.
            BCC.executeUpdate("bccusr",deleteSql);

            String sumSql = "select sum(value) as total from " + AVG_TABLE + " where rawdate>='" + beginYear + "' and rawdate<'" + endYear + "' and id='m' and di=" + di + "  and trail =  " + trail;
            pt("sum sql = " + sumSql);

            ResultSet rsSum = BCC.executeQuery("bccusr",sumSql);


            // One aggregate row is always returned; with no 'm' rows, the NULL sum reads as 0.
            rsSum.next();
            double sum = rsSum.getDouble("total");

            String insertSql = "insert into " + AVG_TABLE + " (timestamp,trail,di,id,value) values ('" + beginYear + "', " + trail + ", " + di + " ,'y', " + sum + ") ";
            pt("inser sql = " + insertSql);

            BCC.executeUpdate("bccusr",insertSql);


        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Averages raw rows per trail, di and hour over four-hour windows and stores them as 'h' rows
     * whose rawdate is the hour, as truncated by PostgreSQL date_trunc.
     */
    public static void calculateAvgHourly(String begin, String end)
    {
        try
        {
            pt("calculateAvgH start");
            Date bdate = sdf.parse(begin);
            Date endDate = sdf.parse(end);

            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(bdate);

            Date nowDate = new Date();
            ResultSet rs = null;

            int ten_minute = 0;

            String bdstr = begin;
            String dstStr = null;

            // Replaces the shared static sdfh instance with a new formatter of the same pattern;
            // initCalc and dailyCalc use that field too.
            sdfh = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
            dstStr = sdfh.format(bdate);

            while (cal.getTime().before(endDate) )
            {
                bdstr = dstStr;
                cal.add(Calendar.HOUR_OF_DAY, 4);
                // The last window is clipped to endDate, so the loop ends after it.
                if(cal.getTime().after(endDate))
                {
                    cal.setTime(endDate);
                }
                // return ends the whole method, not just this window; the windows already written
                // stay in the table.
                if(cal.getTime().after(nowDate))
                {
                    pt("stop right before now ... ");
                    return ;
                }

                String sql = "";
                int count = 0;
                // Each window end is truncated to the hour, while cal keeps the exact time. A
                // begin of 10:25 gives windows 10:00–14:00, then 14:00–18:00, and so on. The last
                // window is clipped to end, and no window passes now.
                dstStr = sdfh.format(cal.getTime());
                String fetchSql = "select trail,di,avg(value) as avg, date_trunc('hour',updated) as rawdate, avg(timestamp) as timestamp from " + RAW_TABLE + " where updated >='" + bdstr +"' and updated < '" + dstStr +"' group by trail,di,date_trunc('hour',updated)";
                pt("fetch sql = " + fetchSql);

                rs = BCC.executeQuery("bccusr",fetchSql);
                // cal has already advanced, so a null result skips this window entirely.
                if (rs == null)
                {
                    continue;
                }

                rs.last();
                pt("fetch " + rs.getRow());
                rs.beforeFirst();


                // All statements for the window are accumulated without the 1000-row flush used
                // elsewhere and sent in one executeUpdate.
                while (rs.next())
                {
                    count++;

                    sql = sql + "insert into " + AVG_TABLE +
                            " (rawdate, timestamp, trail,di,id,value) values ('" +
                            rs.getString("rawdate") + "'," +
                            rs.getInt("timestamp") + "," +
                            rs.getInt("trail") + "," +
                            rs.getInt("di") + ",'" + ID_HOUR + "'," +
                            rs.getDouble("avg") + "    );\r\n ";

                }
                pt("\t insert avg = " + count);
                // Runs even when no rows were fetched, in which case sql is an empty string.
                BCC.executeUpdate("bccusr",sql);

            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * For each day from begin through end, sums the raw value per di and trail, selected by the
     * modular timestamp range of that day, and inserts 'd' rows whose timestamp column holds the
     * day string. Existing 'd' rows in the range are deleted first.
     */
    public static void calculateDaily(String begin, String end)
    {
        try
        {
            if (begin == null || begin.trim().equals(""))
            {
                pt("dst is null " + begin);
                return;
            }

            // Only the date part of either argument is kept.
            if (begin.indexOf(" ") > 0) begin = begin.substring(0, begin.indexOf(" "));

            // A blank end means a single day.
            if (end == null || end.trim().equals("")) end = begin;
            if (end.indexOf(" ") > 0) end = end.substring(0, end.indexOf(" "));

            Date beginday = sdfDay.parse(begin);
            begin = sdfDay.format(beginday);

            long beginMill, endMill;
            pt("beginday=" + beginday + " time=" + beginday.getTime());

            String endDay = end + " 23:59:59";

            Date dbegin = beginday;
            Date dEnd = sdf.parse(endDay);
            endDay = sdf.format(dEnd);

            String bedsdf = "";
            ResultSet rs = null;
            String bsdf = "";
            double inte = 0;


            /**
             *when the first time calculate, to delete the old data
             */
            String deleteSql = "delete from " + AVG_TABLE + " where id='d' and timestamp>='" + begin + "' and timestamp<='" + endDay +"'";
            pt("2.delete sql = " + deleteSql);
            // The delete runs once, before the loop, covering the first day through end 23:59:59
            // on the same timestamp column the inserts below fill, so every day in range is
            // rebuilt.
            BCC.executeUpdate("bccusr",deleteSql);


            while (dbegin.before(dEnd))
            {
                // The day's start in epoch milliseconds, reduced modulo 1,000,000,000, is compared
                // with the raw timestamp column. For example, beginMill 950,000,000 gives endMill
                // (950,000,000 + 86,400,000) % 1,000,000,000 = 36,400,000, which takes the wrap
                // branch.
                beginMill = dbegin.getTime() % 1000000000l;
                endMill = (beginMill + oneDayMill) % 1000000000l;

                String sql = null;

                pt("beginMill=" + beginMill + " endMill=" + endMill);
                // updated is bounded from the current day string up to two days after dbegin; the
                // timestamp range picks the day's rows within that span.
                String dbegin2 = sdf.format(new Date(dbegin.getTime() + oneDayMill * 2));
                if (beginMill < endMill) //the day does not wrap around the timestamp range
                {

                    sql = "select di,trail,sum(value) as total from " + RAW_TABLE + " where updated>='" + begin + "' and updated<'" + dbegin2 + "' and timestamp>= " + beginMill + " and timestamp<" + endMill + " group by di,trail";

                } else
                {
                    // When the day crosses the modulus, the range is split in two and joined with
                    // OR: the rows at or above beginMill plus the rows below endMill.
                    sql = "select di,trail, sum(value) as total from " + RAW_TABLE + " where updated>='" + begin + "' and updated<'" + dbegin2 + "' and (timestamp>=" + beginMill + " or timestamp<" + endMill + ") group by di,trail";

                }

                pt("1.sql = " + sql);

                rs = BCC.executeQuery("bccusr",sql);


                while (rs.next())
                {
                    double total = rs.getDouble("total");
                    pt("total : " + total);


                    // value holds the day's sum; the timestamp column receives the day string, the
                    // same column the delete above matches on.
                    String insertSql = "insert into " + AVG_TABLE + " (timestamp, trail,di, id, value) values ('" + begin + "'," + rs.getInt("trail") + " ," + rs.getInt("di") + " ,'d' ," + total + ")";
                    pt("insersql = " + insertSql);
                    BCC.executeUpdate("bccusr",insertSql);


                }

                // The day advances by a fixed 86,400,000 ms from the parsed local midnight, and
                // begin is re-derived from the result.
                dbegin = new Date(dbegin.getTime() + oneDayMill);
                begin = sdfDay.format(dbegin);

                beginMill = dbegin.getTime() % 1000000000l;
                endMill = (dbegin.getTime() + oneDayMill) % 1000000000l;

            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only logs a start message; it creates no manager and starts no timer.
     */
    public static void main(String args[])
    {
        try
        {

            pt("main() started ...");

        } catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     *Sum up weekly Intensity summary, to sum up value/change per day
     * @param trail
     * @param begin (date)
     * @param end (date)
     */
    public static void calIntensityWeek(int trail,String begin, String end)
    {
        try
        {
            pt("calIntensityWeek()");
            // Both dates are required; either null returns before any query.
            if (begin == null || end == null)
            {
                pt("calIntensityWeek() null date break...");
                return;
            }
            // Date-only or full timestamps are accepted; an unparseable value throws and is
            // printed below.
            begin = toTimestampString(begin);
            end = toTimestampString(end);

            ResultSet rs = null;
            String sql = "";
            int count = 0;


            // Sums the trail's 'd' rows in bcc_sum per di and per week start (PostgreSQL
            // date_trunc('week') gives Monday 00:00). A week only partly inside the range gets a
            // partial sum.
            String fetchSql = "select di, sum(value) as value, min(timestamp) as timestamp, date_trunc('week',updated) as updated from " + SUM_TABLE + " where trail="+trail+" and id='"+ID_DAY+"' and updated>='" + begin + "' and updated<'" + end + "' group by date_trunc('week',updated),di";

            rs = BCC.executeQuery("bccusr",fetchSql);

            // A null result set is treated as no rows.
            while (rs != null && rs.next())
            {
                

                sql = sql + "insert into " + SUM_TABLE +
                        " (id,trail,di,value,timestamp,updated) values ('"+ID_WEEK+"', " +
                        trail + ", " +
                        rs.getInt("di") + "," +
                        rs.getDouble("value") + "," +
                        rs.getLong("timestamp") + ",'" +
                        rs.getString("updated") + "');\r\n";

            }  //while

            // Every 'w' insert goes in one executeUpdate, with no batching by count.
            BCC.executeUpdate("bccusr",sql);
            

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     *Sum up daily Intensity summary, to sum up value/change per hour
     * @param trail
     * @param begin (date)
     * @param end (date)
     */
    public static void calIntensityDay(int trail, String begin, String end)
    {

        pt("calIntensityDay()");
        try
        {
            if (begin == null || end == null)
            {
                pt("calIntensityDay() date null break ");
                return;
            }
            // Both arguments are normalized to full timestamps, which are what the queries below
            // compare against updated.
            begin = toTimestampString(begin);
            end = toTimestampString(end);

            Date dbegin = sdfDay.parse(begin);
            Date dEnd = sdfDay.parse(end);

            String bdstr = sdf.format(dbegin); //used for beginDate
            String dstStr = sdf.format(dEnd);  //used for endDate

            ResultSet rs = null;

            pt("calIntensityDay() begin=" + begin + " enddst=" + end + " trail="+trail);

            String sql = null;
            String sqlInt = "";
            int count = 0;
            // Sums the trail's 'h' rows in bcc_sum per di and calendar day into 'd' rows.
            sql = "select di,date_trunc('day',updated) as updated, sum(value) as value, min(timestamp) as timestamp from " + SUM_TABLE + " where updated>='" + begin + "' and updated<'" + end + "' and id='"+ID_HOUR+"' and trail="+trail+" group by date_trunc('day',updated),di";
            pt("1.fetch sql = " + sql);
            rs = BCC.executeQuery("bccusr",sql);
            while ( rs != null && rs.next())
            {
                count ++;

                sqlInt = sqlInt + "insert into " + SUM_TABLE +
                        " (id, trail, di, value, timestamp, updated) values('"+ID_DAY+"'," +
                        trail + ", " +
                        rs.getInt("di") + ", " +
                        rs.getDouble("value") + ", " +
                        rs.getInt("timestamp") + ",'" +
                        rs.getString("updated") + "');\r\n ";
                
                // Flushes every 1000 statements so the batch string does not grow without bound;
                // the remainder, possibly empty, goes out after the loop.
                if(count % 1000 == 0)
                {
                    pt("2. insert count=" +count);
                    BCC.executeUpdate("bccusr",sqlInt);
                    sqlInt = "";
                }

            }
            BCC.executeUpdate("bccusr",sqlInt);


       /////////////////beam
            int count_beam = 0;

            String sqlInt_beam = "";

            sql = null;

            // A second pass sums the trail's 't' rows for di 178213 per day; that di is written
            // into the insert as a literal rather than read from the result.
            sql = "select date_trunc('day',updated) as updated, sum(value) as value, min(timestamp) as timestamp from " + SUM_TABLE + " where updated>='" + begin + "' and updated<'" + end + "' and id='"+ID_TICK+"' and trail="+trail+" and di=178213 group by date_trunc('day',updated)";
            pt("2.fetch r:beam sql = " + sql);

            rs = BCC.executeQuery("bccusr",sql);

            while ( rs != null && rs.next())
            {
                count_beam ++;

                // count_beam is separate from count, so each pass flushes on its own 1000-row
                // boundary.
                sqlInt_beam = sqlInt_beam + "insert into " + SUM_TABLE +
                        " (id,trail, di, value, timestamp, updated) values('"+ID_DAY+"', "
                        + trail + " , 178213 , " +
                        rs.getDouble("value") + ", " +
                        rs.getInt("timestamp") + ",'" +
                        rs.getString("updated") + "');\r\n ";
                
                if(count_beam % 1000 == 0)
                {
                    pt("2. insert count=" + count_beam);
                    BCC.executeUpdate("bccusr",sqlInt_beam);
                    sqlInt_beam = "";
                }

            }
            BCC.executeUpdate("bccusr",sqlInt_beam);

            pt("2.insert count=" + count_beam);



        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

        /**
     *Sum up hourly Intensity summary from raw data, and beam values per tick
     * @param trail
     * @param begin (date + time)
     * @param end (date + time)
     */
    public static void calIntensitySum(int trail, String begin, String end)
    {
        try
        {
            // Null or blank dates return before any query.
            if (begin == null || end == null || begin.trim().equals("") || end.trim().equals(""))
            {
                pt("calIntensitySum() date is null begin=" + begin + " end=" + end);
                return;
            }
            //1.begin and end loop by day
            Date dbegin = sdf.parse(begin);
            Date dEnd = sdf.parse(end);
            Date nowDate = new Date();

            int ten_minute = 0;
            ResultSet rs = null;
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dbegin);

            String bdstr = begin;
            String dstStr = null;
            // The first window starts at begin truncated to the hour, so begin 10:25 starts the
            // first window at 10:00.
            dstStr = sdfh.format(dbegin);

            pt("calIntensitySum trail=" + trail + " begin=" + begin + " enddst=" + end);

            String sql = null;
            String sqlInt = "";
            int count = 0;
            while (cal.getTime().before(dEnd))
            {

                bdstr = dstStr;
                // Windows are one day long instead of four hours; the last one is clipped to dEnd.
                cal.add(Calendar.DATE, 1);
                if(cal.getTime().after(dEnd))
                {
                    cal.setTime(dEnd);
                }
                // The now check runs after clipping to dEnd. Only a window whose clipped end is
                // past now stops the loop.
                if(cal.getTime().after(nowDate))
                {
                    pt("stop right before now ...");
                    return;
                }
                // The window end is truncated to the hour, while cal keeps the exact time for the
                // next step.
                dstStr = sdfh.format(cal.getTime());

                // The statement buffer and counter are reset for each window.
                sqlInt = "";
                count = 0;
              
                // Sums raw values per hour for a fixed list of eight di values; these rows are
                // inserted without an id column.
                sql = "select di,sum(value) as value, date_trunc('hour',updated) as updated, min(timestamp) as timestamp from " + RAW_TABLE +
                        " where trail="+trail+" and updated>='" + bdstr + "' and updated<'" + dstStr + "' and (di=3679 or di=82678 or di=70806 or di=70817 or di=101928 or di=207333 or di=259539 or di=259554) group by di,date_trunc('hour',updated)";
                pt("1.fetch sql = " + sql);

                rs = BCC.executeQuery("bccusr",sql);
       
                if(rs!=null)
                {

                    rs.last();
                    pt("1.fetch rs = " + rs.getRow());
                    rs.beforeFirst();

                    while (rs.next())
                    {

                        count ++;

                        sqlInt = sqlInt + "insert into " + SUM_TABLE +
                                " (trail, di, value, timestamp, updated) values(" +
                                trail + ", " +
                                rs.getInt("di") + ", " +
                                rs.getDouble("value") + ", " +
                                rs.getInt("timestamp") + ",'" +
                                rs.getString("updated") + "');\r\n ";

                    }  //while
                    // The first block is sent once per window, without the 1000-row flush.
                    BCC.executeUpdate("bccusr",sqlInt);
                }

                //////////////beam
                String sqlInt_beam = "";
                count = 0;
                sql = null;

                // For di 178213, takes the maximum value per collection and tickid, with the
                // earliest timestamp and updated, and stores the result as 't' rows.
                sql = "select collection, tickid, di, max(value) as value, min(timestamp) as timestamp, min(updated) as updated from " + RAW_TABLE +
                " where trail="+trail+" and di=178213 and updated>='" + bdstr + "' and updated<'" + dstStr + "' group by di,collection,tickid";
                pt("2.fetch r:beam sql = " + sql);
                rs = BCC.executeQuery("bccusr",sql);


                // A null beam result skips to the next window; cal has already advanced, so the
                // window's beam rows are not retried.
                if (rs == null) continue;


                rs.last();
                pt("2.fetch rs = " + rs.getRow());
                rs.beforeFirst();


                while (rs.next())
                {
                    count ++;

                    sqlInt_beam = sqlInt_beam + "insert into " + SUM_TABLE +
                            " (collection,trail,tickid, di, value, timestamp, updated,id) values(" +
                            rs.getInt("collection") + "," +
                            trail + ", " +
                            rs.getInt("tickid") + ", 178213, " +
                            rs.getDouble("value") + ", " +
                            rs.getInt("timestamp") + ",'" +
                            rs.getString("updated") + "','t');\r\n ";

                    // count was reset above, so this flush boundary is counted per window for the
                    // beam rows.
                    if(count % 1000 == 0)
                    {
                         pt("2. insert count=" + count);
                        BCC.executeUpdate("bccusr",sqlInt_beam);

                        sqlInt_beam = "";
                    }

                }

                pt("2.insert count=" + count);
                BCC.executeUpdate("bccusr",sqlInt_beam);

            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

            /**
     *Sum up hourly values and beam values per tick for trail 60
     * @param begin (date + time)
     * @param end (date + time)
     */
    public static void calculate60Tick(String begin, String end)
    {
        // The body matches calIntensitySum with trail fixed at 60, so the same daily windows, hour
        // truncation and stop-before-now rule apply; its log lines use the name
        // calculate60DevCollection.
        try
        {
            if (begin == null || end == null || begin.trim().equals("") || end.trim().equals(""))
            {
                pt("calculate60DevCollection() date is null begin=" + begin + " end=" + end);
                return;
            }
            //1.begin and end loop by day
            Date dbegin = sdf.parse(begin);
            Date dEnd = sdf.parse(end);
            Date nowDate = new Date();

            int ten_minute = 0;
            ResultSet rs = null;
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dbegin);

            String bdstr = begin;
            String dstStr = null;
            dstStr = sdfh.format(dbegin);

            pt("calculate60DevCollection() begin=" + begin + " enddst=" + end);

            String sql = null;
            String sqlInt = "";
            int count = 0;
            while (cal.getTime().before(dEnd))
            {

                bdstr = dstStr;
                cal.add(Calendar.DATE, 1);
                if(cal.getTime().after(dEnd))
                {
                    cal.setTime(dEnd);
                }
                if(cal.getTime().after(nowDate))
                {
                    pt("stop right before now ...");
                    return;
                }
                dstStr = sdfh.format(cal.getTime());

                sqlInt = "";
                count = 0;

                sql = "select di,sum(value) as value, date_trunc('hour',updated) as updated, min(timestamp) as timestamp from " + RAW_TABLE +
                        " where trail=60 and updated>='" + bdstr + "' and updated<'" + dstStr + "' and (di=3679 or di=82678 or di=70806 or di=70817 or di=101928 or di=207333 or di=259539 or di=259554) group by di,date_trunc('hour',updated)";
                pt("1.fetch sql = " + sql);

                rs = BCC.executeQuery("bccusr",sql);

                if(rs!=null)
                {

                    rs.last();
                    pt("1.fetch rs = " + rs.getRow());
                    rs.beforeFirst();

                    while (rs.next())
                    {

                        count ++;

                        sqlInt = sqlInt + "insert into " + SUM_TABLE +
                                " (trail, di, value, timestamp, updated) values(" +
                                60 + ", " +
                                rs.getInt("di") + ", " +
                                rs.getDouble("value") + ", " +
                                rs.getInt("timestamp") + ",'" +
                                rs.getString("updated") + "');\r\n ";

                    }  //while
                    BCC.executeUpdate("bccusr",sqlInt);

                }

                //////////////beam
                String sqlInt_beam = "";
                count = 0;
                sql = null;

                sql = "select collection, tickid, di, max(value) as value, min(timestamp) as timestamp, min(updated) as updated from " + RAW_TABLE +
                        " where trail=60 and di=178213 and updated>='" + bdstr + "' and updated<'" + dstStr + "' group by di,collection,tickid";
                pt("2.fetch r:beam sql = " + sql);

                rs = BCC.executeQuery("bccusr",sql);

                // As in calIntensitySum, a null beam result skips the rest of this window.
                if (rs == null) continue;


                rs.last();
                pt("2.fetch rs = " + rs.getRow());
                rs.beforeFirst();


                while (rs.next())
                {
                    count ++;

                    sqlInt_beam = sqlInt_beam + "insert into " + SUM_TABLE +
                            " (collection,trail,tickid, di, value, timestamp, updated,id) values(" +
                            rs.getInt("collection") + "," +
                            60 + ", " +
                            rs.getInt("tickid") + ", 178213, " +
                            rs.getDouble("value") + ", " +
                            rs.getInt("timestamp") + ",'" +
                            rs.getString("updated") + "','t');\r\n ";

                    if(count % 1000 == 0)
                    {
                        pt("2. insert count=" + count);
                        BCC.executeUpdate("bccusr",sqlInt_beam);
                        sqlInt_beam = "";
                    }

                }

                pt("2.insert count=" + count);
                BCC.executeUpdate("bccusr",sqlInt_beam);


            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }   
 

    }

    /**
     *Daily and weekly summary of intenstiy and downtime of a device
     * using bcc_time table
     * @param begin (date + time)
     * @param end (date + time)
     */
    public static void intenDowntimeDW(String begin, String end)
    {

        try
        {
            // Normalizes both bounds; a null argument throws from parse and lands in the outer
            // catch.
            begin = toTimestampString(begin);
            end = toTimestampString(end);
            
            /**
             *return a daily summary intensity and uptime/downtime for the device during the period
             */
            String dailySql="select trail,di,sum(value) as value, sum(uptime) as uptime, sum(downtime) as downtime, date_trunc('day',updated) as updated from " + TIME_TABLE +
                    " where id='5' and updated>='"+begin+"' and updated<'"+end+"' group by trail,di,date_trunc('day', updated)";

            // Both selects run before any insert, so the weekly sums do not include the new daily
            // rows.
            ResultSet rs = BCC.executeQuery("bccusr",dailySql);

            String updated = "";
            String insertSql = "";
            int trail=0;
            int di=0;
            double value=0;
            int up = 0,down = 0;
            while(rs.next())
            {
                trail = rs.getInt("trail");
                di = rs.getInt("di");
                value = rs.getDouble("value");
                up = rs.getInt("uptime");
                down = rs.getInt("downtime");
                updated = rs.getString("updated");

                insertSql = insertSql+"insert into "+TIME_TABLE+" (trail,di,value,uptime,downtime,updated,id) values ("+
                        trail+","+di+","+value+","+up+","+down+",'"+ updated+"','d');\r\n";
            }



            // Weeks are grouped by PostgreSQL's Monday week start, so a range that does not start
            // on a Monday yields a partial first week.
            String weekSql = "select trail,di,sum(value) as value, sum(uptime) as uptime, sum(downtime) as downtime, date_trunc('week',updated) as updated from " + TIME_TABLE +
                    " where id='5' and updated>='"+begin+"' and updated<'"+end+"' group by trail,di,date_trunc('week', updated)";

            ResultSet rsWeek = BCC.executeQuery("bccusr",weekSql);


            while(rsWeek.next())
            {
                trail = rsWeek.getInt("trail");
                di = rsWeek.getInt("di");
                value = rsWeek.getDouble("value");
                up = rsWeek.getInt("uptime");
                down = rsWeek.getInt("downtime");
                updated = rsWeek.getString("updated");

                insertSql = insertSql+"insert into "+TIME_TABLE+" (trail,di,value,uptime,downtime,updated,id) values ("+
                        trail+","+di+","+value+","+up+","+down+",'"+ updated+"','w');\r\n";
            }
            pt("insertsql = "+ insertSql);
            // The daily and weekly inserts go out together in one executeUpdate.
            BCC.executeUpdate("bccusr",insertSql);

        

        }catch(Exception e){e.printStackTrace();}
    }


    /**
     * Walks five-minute windows from begin to end over the raw rows of one di and trail, in
     * updated order. For each window with data, it inserts one bcc_time row holding the summed
     * intensity and the uptime and downtime, measured as gaps between consecutive timestamps.
     */
    public static void intensityDowntimePlot(String begin, String end, String di, int trail)
    {
        pt("plot intensity() ");
        try
        {

            // di must be a decimal integer string; a NumberFormatException is caught and printed
            // below.
            long diValue = Long.parseLong(di.trim());
            Date dbegin = sdf.parse(begin);
            Date dEnd = sdf.parse(end);
            long beginMill = dbegin.getTime();
            long endMill = dEnd.getTime();


            String sql;
            ResultSet rs;

            double value = 0;
            long timestamp = 0;

            //define uptime/downtime
            double LOWVALUE = 2;
            double intensity = 0;

            boolean outflow = true;
            long uptime = 0;
            long downtime = 0;

            long timestampCurrent = 0;
            double valueCurrent = 0;
            double valuePrevious = 0;
            long timestampPrevous = 0;
            int lowcount = 0;
            
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dbegin);
            // Until the first non-empty window, no previous row exists; the first row seeds the
            // previous values, so it adds a zero-length interval.
            boolean firsttime = true;

            while (cal.getTime().before(dEnd) )
            {


                String bdst = sdf.format(cal.getTime());
                cal.add(Calendar.MINUTE, 5);
                if (cal.getTime().after(dEnd))
                {
                    cal.setTime(dEnd);
                }

                String edst = sdf.format(cal.getTime());


            sql = "select * from " + RAW_TABLE + " where updated>='" + bdst +"'" +
                    " and updated<'" + edst + "'" +
                            " and di=" + diValue + " and trail=" + trail + " order by updated,collection,tickid";

                rs = BCC.executeQuery("bccusr",sql);


                // The probe consumes the first row, so beforeFirst is needed to rewind; this
                // requires a scrollable result set.
                if (rs.next())
                {
                    if (firsttime)
                    {
                        valuePrevious = rs.getDouble("value");
                        timestampPrevous = rs.getLong("timestamp");
                        pt("\r\n firstTime prevTime=" + timestampPrevous);
                        firsttime = false;
                    }

                    // The window's first timestamp is the reference for detecting a rollover
                    // inside the window.
                    long firsttimestamp = rs.getLong("timestamp");

                    rs.beforeFirst();  //now move to 1st

                    while (rs.next())
                    {

                        valueCurrent = rs.getDouble("value");
                        timestampCurrent = rs.getLong("timestamp");

                        // A rollover is assumed when the current timestamp is below the window's
                        // first and below 300,000 while the previous one was not. Shifting
                        // previous back by 1,000,000,000 keeps the gap positive: previous
                        // 999,990,000 with current 20,000 becomes -10,000, a gap of 30,000.
                        if (timestampCurrent < firsttimestamp && timestampCurrent < 3000 * 100 && timestampPrevous >= firsttimestamp)
                        {
                            pt("timestamp flow out: " + timestampCurrent + " < " + firsttimestamp);
                            timestampPrevous = timestampPrevous - MAX_TIMESTAMP;
                        }

                        // A jump of more than 100,000,000 skips the row without updating the
                        // previous values; firsttime is only read at the start of the next
                        // non-empty window, where it reseeds them.
                        if (Math.abs(timestampCurrent - timestampPrevous) > 100000000)
                        {
                            pt("\r\n\r\n weird timestamp currnent=" + timestampCurrent + " previous=" + timestampPrevous);
                            firsttime = true;
                            continue;
                        }

                        // A small backward step of under 1000 is swapped so the added interval
                        // stays positive: previous 5,000 and current 4,500 add 500, and 5,000
                        // becomes the new previous.
                        if (timestampCurrent < timestampPrevous && timestampPrevous - timestampCurrent < 1000)
                        {
                            pt("\r\rtimestamp neg!! timestampCurr=" + timestampCurrent + " timestampPrevous=" + timestampPrevous + " di=" + di + " updated=" + rs.getString("updated"));

                            long temptime = timestampCurrent;
                            timestampCurrent = timestampPrevous;
                            timestampPrevous = temptime;
                        }

                        if (valueCurrent >= LOWVALUE)
                        {
                            intensity = intensity + valueCurrent;
                            uptime += ( timestampCurrent - timestampPrevous);
                        } else
                        {
                            lowcount++;
                            if (valuePrevious > LOWVALUE)
                            {
                                long tempt = timestampCurrent;

                            }
                            // Downtime and uptime take the interval ending at the current row,
                            // classified by the current row's value.
                            downtime += ( timestampCurrent - timestampPrevous);

                        }

                        // The previous value and timestamp carry over into the next window, so its
                        // first interval is measured from this window's last row.
                        valuePrevious = valueCurrent;
                        timestampPrevous = timestampCurrent;

                        pt("totalint="+intensity+" uptime="+uptime+" downtime="+downtime);

                    }  //event by events

                    pt( bdst+" inte = " + intensity +" uptime="+uptime+" downtime="+downtime +" timeCurrent="+ timestampCurrent + " timePre="+timestampPrevous);

                    // The row is stamped with the window start and written without an id column.
                    String insertSql="insert into "+TIME_TABLE+" " +
                            "(trail,di,value,uptime,downtime,updated) " +
                            "values ("+
                            trail+","+ diValue+","+intensity+","+uptime+","+downtime+",'"+ bdst +"')";


                    BCC.executeUpdate("bccusr",insertSql);
                     
                    // The totals are reset after each insert, so every row covers only its own
                    // window.
                    intensity = 0;
                    downtime = 0;
                    uptime = 0;
                    

                    long timepre = timestampCurrent;


                }else
                {
                    // An empty window writes nothing and leaves the previous values unchanged.
                    pt("empty "+ bdst);
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        pt("end");
    }
}
