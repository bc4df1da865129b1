/*
 * Maintains the tbolsh.sda_light table, which records when saved files, their data collections and
 * their collection aliases were active, and answers time-window queries from it. stdUpdate drives
 * updateTimeIntervalDB, which reads file headers through BDBS and calls transferOneFile for each
 * new or still-open file. transferOneFile fills in-memory caches through readCollections and
 * writes rows through transfer2TimeIntervalDB; markValidByShot then clears the successful flag on
 * superseded rows. Owner and case ids are resolved through maps that fillOwnerMaps loads, and most
 * methods load them lazily when id2owner or owner2id is empty. The getSdaTimeInterval family turns
 * filters into SQL fragments and builds an SdaTimeInterval tree, which the cached month and week
 * views and a ten-minute timer keep fresh.
 */
package gov.velvetro.sda.db.fnal;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.sda.Pair;
import gov.velvetro.sda.Utils;
import gov.velvetro.sda.osda.SdaTimeInterval;
import gov.velvetro.sda.osda.TimeAbstraction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * getInstance hands out one shared object, but the constructor is public. The caches, name maps
 * and timer belong to each instance, so a directly constructed one, such as the one main makes,
 * starts empty.
 */
public class SdaLightManager implements DbServer.Constants, TimeAbstraction {

    /**
     * Thin wrappers around String.format and System.out. The varargs pln adds a newline after the
     * formatted text because printf does not add one.
     */
    public static final String printf(String fmt, Object ... args) { return String.format(fmt, args);}
    public static final void pln(Object output) {System.out.println(output);}
    public static final void pln(String fmt, Object ... args) {
        System.out.printf(fmt, args);
        System.out.println();
    }

        /**
         * Formats millisecond times for the literal timestamps spliced into SQL, in the JVM
         * default time zone. It is static, so all instances share it.
         */
        private static SimpleDateFormat sqlSdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        /**
         * Callers first check that the maps are empty, because the static fill only adds entries
         * and never clears them.
         */
        private void fillOwnerMaps() throws SQLException {
            fillOwnerMaps(id2owner, owner2id, ids2case, case2ids);
        }

        /**
         * Reads the owner table before the case table, because case keys are built from id2owner.
         * Owner names go into owner2id twice, raw and trimmed, so padded and unpadded names both
         * match. Keys in case2ids are the owner's trimmed name, then " || ", then the case name,
         * stored once raw and once trimmed.
         */
        public static void fillOwnerMaps(
                SortedMap<Integer, String> id2owner, SortedMap<String,Integer> owner2id,
                SortedMap<int[],String> ids2case, SortedMap<String,int[]> case2ids) throws SQLException
        {
            String n1;
            Integer id1;
            int ids[];
            String nn;
            ResultSet r = ADBS.executeQuery("SELECT ownerName, owner FROM tbolsh.sda_light_owner2name");
            while(r.next()) {
                // The raw, possibly padded name is stored first; the trimmed, interned copy is the
                // one id2owner returns.
                owner2id.put(n1 = r.getString(1), id1 = r.getInt(2));
                pln(n1 + " -> " + id1);
                owner2id.put(nn = n1.trim().intern(), id1);
                id2owner.put(id1, nn);
            }
            r.close();
            String n;
            r = ADBS.executeQuery("SELECT owner, theCase, caseName FROM tbolsh.sda_light_case2name");
            while(r.next()) {
                // The key pairs the owner id with the case number. ids2case is a TreeMap, so a
                // freshly built array finds its entry through the comparator, not by identity.
                ids = new int[] {r.getInt(1), r.getInt(2)};
                n = r.getString(3);
                // An owner id missing from id2owner puts the text null at the start of the key.
                case2ids.put(id2owner.get(ids[0]) + " || " + n, ids);
                case2ids.put(id2owner.get(ids[0]) + " || " + n.trim(), ids);
                ids2case.put(ids, n.trim());
            }
            r.close();
        }

        /**
         * Copies owner names and ids from BDBS into the ADBS owner table, one INSERT per row.
         * Single quotes are doubled so each name stays a valid SQL literal, and a null name is
         * stored as the text null through String.valueOf.
         */
        public void fillOwnerNames() throws SQLException {
            ResultSet r = BDBS.executeQuery("SELECT name, name_key FROM dbo.usage");
            while(r.next())
                ADBS.executeUpdate(String.format("INSERT INTO tbolsh.sda_light_owner2name VALUES(%d, '%s')", r.getInt(2), String.valueOf(r.getString(1)).replace("'", "''")));
            r.close();
        }

        /**
         * Does the same copy for case names: usage number, order number and name go to the ADBS
         * case table, which fillOwnerMaps later reads as owner, case and case name.
         */
        public void fillCaseNames() throws SQLException {
            ResultSet r = BDBS.executeQuery("SELECT usage_no, order_no, name FROM dbo.case_table");
            while(r.next())
                ADBS.executeUpdate(String.format("INSERT INTO tbolsh.sda_light_case2name VALUES(%d, %d, '%s')", r.getInt(1), r.getInt(2), String.valueOf(r.getString(3)).replace("'", "''")));
            r.close();
        }

        /**
         * Maps an owner id to its trimmed name. When this map is empty, the name maps still need
         * loading.
         */
        private SortedMap<Integer,String> id2owner   = new TreeMap<Integer, String>();
        /**
         * Case-insensitive, so any capitalisation of an owner name finds its id.
         */
        private SortedMap<String,Integer> owner2id   = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        /**
         * Keyed by {owner id, case number}.
         */
        private SortedMap<int[],String>   ids2case   = new TreeMap<int[], String>(Utils.getReversableIntArrayComparator(true));
        private SortedMap<String,int[]>   case2ids   = new TreeMap<String, int[]>(String.CASE_INSENSITIVE_ORDER);

        /**
         * Per file index: {owner id, file alias used as the shot, start ms, stop ms}. A complete
         * file sits under its positive index. A file whose header has no stop time sits under the
         * negative index, with stop set to the time it was read.
         */
        private SortedMap<Integer,long[]> fi2OwnerAliasStartStop = new TreeMap<Integer, long[]>();

        /**
         * Per positive file index: a map from collection index to {collection index, collection
         * alias, set alias, start ms, stop ms}. Once a complete file has been written, its entry
         * is dropped.
         */
        private SortedMap<Integer,SortedMap<Integer,long[]>> ci2CiCaSaStartStop = new TreeMap<Integer, SortedMap<Integer,long[]>>();

        /**
         * Brings one file into the summary table. A positive key in fi2OwnerAliasStartStop means
         * the file is already done, so the call returns at once. A negative key means the file was
         * open on the last visit, and the read time recorded then becomes the cut-off for
         * rereading collections. Example: a call with -42 works on 42; if the header now has a
         * stop time, the entry goes under 42 and later calls skip the file.
         */
        void transferOneFile(int file) throws SQLException {
            file = Math.abs(file);

            if (fi2OwnerAliasStartStop.containsKey(file))
                return;

            long stopTime = 0;

            // incomplete files are kept under the negative index
            if (fi2OwnerAliasStartStop.containsKey(-file))
                stopTime = fi2OwnerAliasStartStop.get(-file)[3];
            Timestamp ts = null;

            // Owner names must be loaded before the header's owner can be turned into an id.
            if (id2owner.size() == 0)
                fillOwnerMaps();

            boolean incomplete;

            ResultSet r = BDBS.executeQuery("SELECT owner, file_alias, start_time, stop_time FROM finstrom.save_header WHERE file_index=" + file);

                if (r.next()) {
                   // A null stop time marks a file that is still being written.
                   if (incomplete = (ts = r.getTimestamp(4)) == null) {
                       pln("Incomplete - " + r.getString(1).trim() + ", " + r.getInt(2) + ", " + r.getTimestamp(3) + ", " + ts);
                        // The owner must be present in owner2id. A null id throws
                        // NullPointerException when it is unboxed into the long array.
                        fi2OwnerAliasStartStop.put(-file, new long[] {owner2id.get(r.getString(1).trim()), r.getInt(2), r.getTimestamp(3).getTime(), System.currentTimeMillis()});
                    } else {
                        pln(r.getString(1).trim() + ", " + r.getInt(2) + ", "+r.getTimestamp(3)+   ", "+ts);
                        fi2OwnerAliasStartStop.put(file, new long[] {owner2id.get(r.getString(1).trim()), r.getInt(2), r.getTimestamp(3).getTime(), ts.getTime()});
                    }
                } else
                    return;
            r.close();

            // stopTime is zero on the first visit, so every collection row is read; on a revisit
            // only recent rows are read.
            readCollections(file, stopTime);

            transfer2TimeIntervalDB(file);

            // Only a complete file drops its collection cache. An open file keeps the cache so the
            // next visit extends stop times instead of starting over.
            if (!incomplete) {
                ci2CiCaSaStartStop.remove(file);
                ci2CiCaSaStartStop.remove(- file);
            }
        }

        /**
         * Fills the collection cache for one file from data rows limited to four fixed di values.
         * With since set, the query keeps rows newer than one hour before since. A cached
         * collection whose stop is before that shifted cut-off is left alone; any other collection
         * gets a new entry. With since at zero, a collection already cached is skipped, so the
         * first row seen sets its start.
         */
        void readCollections(
                int file,
                long since) throws SQLException
        {
            // This local map shadows the field of the same name. It is the entry for this file,
            // created on first use.
            SortedMap<Integer,long[]> ci2CiCaSaStartStop = this.ci2CiCaSaStartStop.get(file);

            if (ci2CiCaSaStartStop == null)
                this.ci2CiCaSaStartStop.put(file, ci2CiCaSaStartStop = new TreeMap<Integer,long[]>());
            
            String readCollSql = printf("SELECT collection_index, timestamp, collection_alias, set_alias FROM finstrom.sda_data WHERE file_index=%d AND di in (169125,169126,169127,171975)", file);

            // Example: a since of 10:00:00 becomes 09:00:00, so the reread overlaps the previous
            // read by an hour. The shifted value is also used in the skip test below.
            if (since > 0) {
                since -= 3600 * 1000;
                readCollSql += " AND timestamp > '" + sqlSdf.format(new Date(since)) + "' ";
            }

            int ci, ca, sa;
            long st;

            ResultSet r = BDBS.executeQuery(readCollSql);
            while (r.next()) {
                ci = r.getInt(1);
                ca = r.getInt(3);
                sa = r.getInt(4);
                st = r.getTimestamp(2).getTime();
                if (ci2CiCaSaStartStop.containsKey(ci) && (since == 0 || since > ci2CiCaSaStartStop.get(ci)[4]))
                    continue;
                // the collection ends with its latest data point, or now if there is none
                long stop = System.currentTimeMillis();
                // Runs one extra query per row that is kept. The latest timestamp of the
                // collection becomes its stop; the current time is used only if no row comes back.
                ResultSet last = BDBS.executeQuery(printf("SELECT max(timestamp) FROM finstrom.sda_data WHERE file_index=%d AND collection_index=%d", file, ci));
                if (last.next())
                    stop = last.getTimestamp(1).getTime();
                last.close();
                // Replacing the entry overwrites any earlier start with this row's timestamp.
                ci2CiCaSaStartStop.put(ci, new long[]{ci, ca, sa, st, stop});
            }
            r.close();
        }

        /**
         * Writes rows for one file through ADBS. It writes a file row with -1 in all three bound
         * fields, one row per cached collection, and one row per collection alias that spans that
         * alias's collections. For each row, a presence query chooses between an UPDATE of tStop
         * and an INSERT of the full row, so a stored row only has its stop moved. Any failure is
         * printed and removes the positive cache entry, so a later transferOneFile call processes
         * the file again.
         */
        void transfer2TimeIntervalDB(int file) throws SQLException {
            // The complete entry is preferred; an open file is found under the negative index.
            long[] owAs = fi2OwnerAliasStartStop.get(file);
            if (owAs == null)
                if ((owAs = fi2OwnerAliasStartStop.get(- file)) == null)
                    return;
            int owner = (int)owAs[0];
            int shot  = (int)owAs[1];

            Connection sdaC = null;
            PreparedStatement insert = null, update=null;
            try {
                sdaC = ADBS.getConnection();
                // Owner, shot and file index are fixed for this file, and successful is written as
                // 1. The file row binds -1 to the first three parameters. Collection rows bind
                // collection alias, set alias and collection index, which matches the theCase and
                // coll_idx values that the presence and update statements use.
                insert = sdaC.prepareStatement(printf("INSERT INTO tbolsh.sda_light VALUES( %d, %d, ?,?, %d,?,1,?,?)", owner, shot, file));
                update = sdaC.prepareStatement(printf("UPDATE tbolsh.sda_light SET tStop=? WHERE file_idx=%d AND coll_idx=? AND theCase=?", file));

                PreparedStatement presence = sdaC.prepareStatement(printf("SELECT tStop FROM tbolsh.sda_light  WHERE file_idx=%d AND coll_idx=? AND theCase=?", file));
                int pendingUpdates = 0, pendingInserts = 0;
                
                // Collection -1 and case -1 select the file row itself.
                presence.setInt(1, -1);presence.setInt(2, -1);
                if (presence.executeQuery().next()) { //update file record
                    // An existing file row only has its stop moved, to the header stop or to the
                    // read time for an open file.
                    update.setTimestamp(1, new Timestamp(owAs[3]));
                    update.setInt(2, -1);update.setInt(3, -1);
                    update.addBatch();
                    pendingUpdates++;
                } else { // insert file record
                    insert.setTimestamp(4, new Timestamp(owAs[2]));
                    insert.setTimestamp(5, new Timestamp(owAs[3]));
                    insert.setInt(1, -1);insert.setInt(2, -1);insert.setInt(3, -1);
                    insert.addBatch();
                    pendingInserts++;
                }

                Map<Integer, long[]> sets = new HashMap<Integer, long[]>();
                long[] set;
                // readCollections must already have run for this file, because the per-file map is
                // read without a null check. Collections are visited in index order.
                for (long collNums[] : this.ci2CiCaSaStartStop.get(file).values()) {
                    // Groups by collection alias: the first collection seeds {alias, start, stop}
                    // and later ones widen the range. Example: collections spanning 10–20 and
                    // 15–30 under one alias give 10–30.
                    if ( (set = sets.get((int)collNums[1])) == null)
                        sets.put((int)collNums[1], new long[]{collNums[1], collNums[3], collNums[4]});
                    else {
                        if (collNums[3] < set[1])
                            set[1] = collNums[3];
                        if (collNums[4] > set[2])
                            set[2] = collNums[4];
                    }
                    
                    presence.setInt(1, (int)collNums[0]);presence.setInt(2, (int)collNums[1]);
                    if (presence.executeQuery().next()) { //update
                        update.setTimestamp(1, new Timestamp(collNums[4]));
                        update.setInt(2, (int)collNums[0]);update.setInt(3, (int)collNums[1]);
                        update.addBatch();
                        pendingUpdates++;
                    } else { // insert
                        insert.setTimestamp(4, new Timestamp(collNums[3]));
                        insert.setTimestamp(5, new Timestamp(collNums[4]));
                        insert.setInt(1, (int)collNums[1]);insert.setInt(2, (int)collNums[2]);insert.setInt(3, (int)collNums[0]);
                        insert.addBatch();
                        pendingInserts++;
                    }
                    // Each batch is sent once it holds 100 statements.
                    if (pendingUpdates >= 100)
                        {update.executeBatch();pendingUpdates = 0;}
                    if (pendingInserts >= 100)
                        {insert.executeBatch();pendingInserts = 0;}
                }
                
                // For the per-alias rows, the collection index and set stay at -1, and only the
                // case parameter changes from one alias to the next.
                presence.setInt(1, -1);update.setInt(2, -1);
                insert.setInt(2, -1);insert.setInt(3, -1);
                for (long s[] : sets.values()) {
                    presence.setInt(2, (int)s[0]);
                    if (presence.executeQuery().next()) { //update
                        update.setTimestamp(1, new Timestamp(s[2]));
                        update.setInt(3, (int)s[0]);
                        update.addBatch();
                        pendingUpdates++;
                    } else {
                        insert.setTimestamp(4, new Timestamp(s[1]));
                        insert.setTimestamp(5, new Timestamp(s[2]));
                        insert.setInt(1, (int)s[0]);
                        insert.addBatch();
                        pendingInserts++;
                    }
                }
                // The counters are never negative, so both remaining batches are always sent here.
                if (pendingUpdates >= 0)
                    update.executeBatch();
                if (pendingInserts >= 0)
                    insert.executeBatch();
            } catch (Exception any) {
                any.printStackTrace();
                // Only the positive key is removed; an open file's negative entry stays.
                fi2OwnerAliasStartStop.remove(file);
            } finally {
                // Each close is tried on its own, so a failure in one does not skip the others.
                if (insert != null) { try { insert.close();} catch (Exception ie){}}
                if (update != null) { try { update.close();} catch (Exception ue){}}
                if (sdaC != null) { try { sdaC.close();} catch (Exception ce){}}
            }
        }
         
        /**
         * Finds headers that started after later, plus open files (incomplete=1) that started
         * within three days before later, and skips owners like SaveFile. Each file whose owner
         * resolves to an id is transferred. Returns the {owner id, shot} pairs touched, which
         * stdUpdate passes to markValidByShot.
         */
        public Collection<int[]> updateTimeIntervalDB(long later) throws SQLException {
            // Reverse order visits complete files from the highest index down, then open ones from
            // the lowest index up. Example: keys 120, 118, -119, -121 are visited in exactly that
            // order.
            SortedMap<Integer, Object[]> sortedBack = new TreeMap<Integer, Object[]>(Collections.reverseOrder());
            SortedSet<int[]> oas = new TreeSet<int[]>(Utils.getReversableIntArrayComparator(true));
            if (owner2id.size() == 0)
                fillOwnerMaps();
            int fileNo;
            String sql = String.format("SELECT file_index, file_alias, owner, incomplete FROM finstrom.save_header WHERE (NOT owner like 'SaveFile') AND (start_time > '%s' OR (incomplete=1 AND start_time > '%s'))", sqlSdf.format(new Date(later)), sqlSdf.format(new Date(later - 3L*24*3600*1000)));
            pln(sql);
            ResultSet r = BDBS.executeQuery(sql);
            while (r.next()) {
                fileNo = r.getInt(1);
                // incomplete files go under the negative index
                sortedBack.put((r.getInt(4) == 0) ? fileNo : -fileNo, new Object[]{r.getInt(1), r.getInt(2), r.getString(3).trim()});
            }
            r.close();
            pln(sortedBack);
            for (Map.Entry<Integer, Object[]> entry : sortedBack.entrySet()) {
                pln(entry.getValue()[2] + ", " + owner2id.get(entry.getValue()[2]) + ", " + entry.getValue()[1]);
                // Owners missing from the name table are skipped, which also keeps transferOneFile
                // from unboxing a null id.
                if (owner2id.get(entry.getValue()[2]) == null)
                    continue;
                oas.add(new int[]{owner2id.get(entry.getValue()[2]), ((Number) entry.getValue()[1]).intValue()});
                pln("Transferring %s %d (%d)", entry.getValue()[2], entry.getValue()[1], entry.getValue()[0]);
                // transferOneFile takes the absolute value, so the sign only affects the visiting
                // order.
                transferOneFile(entry.getKey());
                pln("Transferred %s %d (%d)!", entry.getValue()[2], entry.getValue()[1], entry.getValue()[0]);
            }
            return oas;
        }
        
        /**
         * Walks file rows (case -1) whose tStop is after since, in rising file-index order. A file
         * row is marked unsuccessful when a higher file index has a file row with the same owner
         * and shot. Within each file visited, a collection is marked unsuccessful when the same
         * file holds a higher collection index with the same case and set. Each step uses a min
         * query above the last index seen.
         */
        void markValid(long since) throws SQLException {
            if (id2owner == null || id2owner.size() == 0)
                fillOwnerMaps();
            
            String sinceTxt = sqlSdf.format(new Date(since));
            
            int latestFile = 0, firstColl = -1, coll, fileWithProblem;

            // latestFile moves up to the file just handled, so the next min query looks strictly
            // above it.
            for (ResultSet r = null;;latestFile = (fileWithProblem > latestFile) ? fileWithProblem : latestFile) {
                if (r != null)
                    r.close();
                r = ADBS.executeQuery(String.format("SELECT min(file_idx) FROM tbolsh.sda_light WHERE theCase=-1 AND tStop > '%s' AND file_idx>%d ", sinceTxt, latestFile));
                // min returns NULL when nothing matches, and getInt reads NULL as 0, so the test
                // for a value above zero ends the walk.
                if (r.next() && (fileWithProblem = r.getInt(1)) > 0 && !r.wasNull()) {
                    r.close();
                    r = ADBS.executeQuery(String.format("SELECT owner, shot FROM tbolsh.sda_light WHERE theCase=-1 AND file_idx=%d ", fileWithProblem));
                    if (r.next()) {
                        int owner = r.getInt(1), shot = r.getInt(2);
                        r.close();
                        pln("Working with %s shot %d index %d", id2owner.get(owner), shot, fileWithProblem);
                        r = ADBS.executeQuery(String.format("SELECT file_idx FROM tbolsh.sda_light WHERE theCase=-1 AND file_idx>%d AND owner=%d AND shot=%d", fileWithProblem, owner, shot));
                        if (r.next())
                            ADBS.executeUpdate( String.format("UPDATE tbolsh.sda_light SET successful=0 WHERE file_idx=%d AND theCase=-1", fileWithProblem));
                        final int fileIdx = fileWithProblem;
                        // Collection stepping starts above -1, which leaves out the per-alias rows
                        // stored with collection -1.
                        for (firstColl = -1;;firstColl = (coll > firstColl) ? coll : firstColl) {
                            r.close();
                            r = ADBS.executeQuery(String.format("SELECT min(coll_idx) FROM tbolsh.sda_light WHERE theCase > -1 AND file_idx=%d AND coll_idx > %d", fileIdx, firstColl));
                            if (r.next() && (coll = r.getInt(1)) >= 0 && !r.wasNull()) {
                                r.close();
                                r = ADBS.executeQuery(String.format("SELECT theCase, theSet FROM tbolsh.sda_light WHERE file_idx=%d AND coll_idx=%d", fileIdx, coll));
                                if (r.next()) {
                                    int theCase = r.getInt(1), theSet = r.getInt(2);
                                    r.close();
                                    r = ADBS.executeQuery(String.format("SELECT coll_idx FROM tbolsh.sda_light WHERE file_idx=%d AND theCase=%d AND theSet=%d AND coll_idx>%d", fileIdx, theCase, theSet, coll));
                                    if (r.next())
                                        ADBS.executeUpdate( String.format("UPDATE tbolsh.sda_light SET successful=0 WHERE file_idx=%d AND coll_idx=%d", fileIdx, coll));
                                }
                            } else
                                break;
                        }
                    }
                } else {
                    r.close();
                    break;
                }
            }
        }

        /**
         * Keeps only the newest data for one {owner id, shot} pair. Among the pair's file rows,
         * every file except the one with the highest index is marked unsuccessful. Inside each
         * file, among still-successful collections that share a case and set, all but the highest
         * collection index are marked unsuccessful in one UPDATE. The outer and inner loops each
         * run their body once and then break.
         */
        void markValidByShot(int[] oa) throws SQLException {
            if (id2owner == null || id2owner.size() == 0)
                fillOwnerMaps();

            int file;

            for (ResultSet r = null;;) {
                if (r != null) {
                    r.close();
                }
                
                r = ADBS.executeQuery(String.format("SELECT file_idx FROM tbolsh.sda_light WHERE theCase=-1 AND owner=%d AND shot=%d", oa[0], oa[1]));
                // Descending order makes the first file the newest.
                SortedSet<Integer> fileIdx = new TreeSet<Integer>(Collections.reverseOrder());
                while (r.next()) {
                    file = r.getInt(1);
                    if (r.wasNull())
                        break;
                    fileIdx.add(file);
                }
                boolean latestFile = true;
                for (Integer fi : fileIdx) {
                    file = fi.intValue();
                    if (latestFile)
                        latestFile = false;
                    else
                        ADBS.executeUpdate( String.format("UPDATE tbolsh.sda_light SET successful=0 WHERE file_idx=%d AND theCase=-1", file));

                    int firstCcoll = -1, cci;

                    for (r.close(), r = null;; r = null) {
                        Map<int[], Integer> ccs2fi = new TreeMap<int[], Integer>(Utils.getReversableIntArrayComparator(true));
                        List<Integer> later = new ArrayList<Integer>();
                        // Only rows with both case and set above -1 are collection rows; file rows
                        // and per-alias rows are left out.
                        r = ADBS.executeQuery("SELECT coll_idx, theCase, theSet FROM tbolsh.sda_light WHERE successful>0 AND theCase > -1 AND theSet > -1 AND file_idx=" + file);
                        while (r.next()) {
                            cci = r.getInt(1);
                            int[] cs = new int[]{r.getInt(2), r.getInt(3)};
                            // Example: collections 3, 5 and 8 share a case and set. 3 is stored,
                            // then 5 replaces it and 3 goes to later, then 8 replaces 5 and 5 goes
                            // to later. So 3 and 5 are marked and 8 stays successful.
                            if (!ccs2fi.containsKey(cs))
                                ccs2fi.put(cs, cci);
                            else if (ccs2fi.get(cs) > cci) {
                                later.add(cci);
                            } else {
                                later.add(ccs2fi.get(cs));
                                ccs2fi.put(cs, cci);
                            }
                        }
                        ccs2fi.clear();
                        ccs2fi = null;

                        if (later.size() > 0) {
                            // For the example above this builds an UPDATE with coll_idx in (3,5).
                            StringBuilder upd = new StringBuilder("UPDATE tbolsh.sda_light SET successful=0 WHERE file_idx=");
                            upd.append(file).append(" AND coll_idx in ( ");
                            boolean first = true;
                            for (Integer cc : later) {
                                cci = cc.intValue();
                                if (first)
                                    first = false;
                                else
                                    upd.append(',');
                                upd.append(cci);
                            }
                            later.clear();
                            later = null;
                            upd.append(')');
                            ADBS.executeUpdate(upd.toString());
                        }
                        break;
                    }
                }
                r.close();
                break;
            }
        }
        
        /**
         * Uses the latest tStop already stored as the lower bound for new headers, so an empty
         * table, where max is NULL, starts from time zero. This method and the cached getters
         * synchronize on the instance, so a timer run and a cache refresh never overlap.
         * whenUpdated is set only when no exception escapes.
         */
        synchronized void stdUpdate() throws SQLException {
            ResultSet r = ADBS.executeQuery("SELECT max(tStop) FROM tbolsh.sda_light");
            if (r.next()) {
                Timestamp maxStop = r.getTimestamp(1);
                long latestStop = (maxStop == null) ? 0 : maxStop.getTime();
                pln(new Date(latestStop));
                Collection<int[]> oas = updateTimeIntervalDB(latestStop);
                if (oas != null && oas.size() > 0) {
                    pln("really updated");
                    for (int[] oa : oas)
                        markValidByShot(oa);
                    pln("'old' collections and files marked");
                }
            }
            r.close();
            whenUpdated = System.currentTimeMillis();
        }
    
    private static SdaLightManager sdaLightManager = null;

    public SdaLightManager() {}

    /**
     * Creates the shared instance lazily. The method is synchronized on the class, so concurrent
     * first calls get the same object.
     */
    public static synchronized SdaLightManager getInstance() {
        if (sdaLightManager == null)
            sdaLightManager = new SdaLightManager();
        return sdaLightManager;
    }

    /**
     * Filter positions map to these columns in order: owner, shot, theCase, theSet.
     */
    private static final String[] levNames = {"owner", "shot", "theCase", "theSet"};
    /**
     * Positions for the index filter: file first, then collection.
     */
    private static final String[] idxNames = {"file_idx", "coll_idx"};

    /**
     * Ten minutes, thirty days, seven days and one day, in milliseconds. Month needs a long
     * literal because thirty days in milliseconds, 2,592,000,000, is beyond the int range.
     */
    private static final long SpoilingTime = 10 * 60 * 1000, Month = 30L * 24 * 3600 * 1000, Week = 7 * 24 * 3600 * 1000, Day = 24 * 3600 * 1000;
    
    /**
     * Each filter entry other than -1 becomes AND column IN (-1, value), so rows that aggregate
     * over that level, stored with -1, still match. Example: {5, -1, 3} gives AND owner IN (-1, 5)
     * AND theCase IN (-1, 3). Entries beyond four are ignored, and a null array adds no condition.
     */
    @Override
    public SdaTimeInterval getSdaTimeInterval (long startTime, long stopTime, int ... filter) throws SQLException {
        String filterLine = "";
        
        if (filter != null) {
            for (int i = 0; i < filter.length && i < levNames.length; ++i)
                if (filter[i] != -1)
                    filterLine += "AND " + levNames[i] + " IN (-1, " + filter[i] + ") ";
        } else
            filterLine = null;
        
        return getSdaTimeInterval(startTime, stopTime, filterLine);
    }
    
    /**
     * Applies the same scheme to file_idx and coll_idx; entries beyond two are ignored.
     */
    public SdaTimeInterval getSdaTimeIntervalIdxs (long startTime, long stopTime, int ... filter) throws SQLException {
        String filterLine = "";
        
        if (filter != null) {
            for (int i = 0; i < filter.length && i < idxNames.length; ++i)
                if (filter[i] != -1)
                    filterLine += "AND " + idxNames[i] + " IN (-1, " + filter[i] + ") ";
        } else
            filterLine = null;
        
        return getSdaTimeInterval(startTime, stopTime, filterLine);
    }
    
    /**
     * Example: {7, 9} gives AND file_idx in (7,9). No -1 is added, so only rows of those files
     * match. A null array adds no condition.
     */
    public SdaTimeInterval getSdaTimeIntervalFileIdxs (long startTime, long stopTime, int ... filter) throws SQLException {
        String filterLine = null;
        
        if (filter != null) {
            for (int i : filter)
                filterLine = (filterLine == null) ? "AND file_idx in (" + i : filterLine + "," + i;
            filterLine += ") ";
        }
        
        return getSdaTimeInterval(startTime, stopTime, filterLine);
    }
    
    /**
     * Limits the query to one owner and a list of shots. Example: owner 4 with shots {10, 11}
     * gives AND owner=4 AND shot in (10,11).
     */
    public SdaTimeInterval getSdaTimeIntervalShots (long startTime, long stopTime, int owner, int ... shots) throws SQLException {
        String filterLine = null;
        
        if (shots != null) {
            for (int shot : shots)
                filterLine = (filterLine == null) ? "AND owner=" + owner + " AND shot in (" + shot : filterLine + "," + shot;
            filterLine += ") ";
        }
        
        return getSdaTimeInterval(startTime, stopTime, filterLine);
    }

    /**
     * Covers everything from time zero up to now.
     */
    public SdaTimeInterval getSdaTimeIntervalShots(int owner, int... shots) throws SQLException {
        return getSdaTimeIntervalShots(0, System.currentTimeMillis(), owner, shots);
    }

    /**
     * Both shot bounds are inclusive.
     */
    public SdaTimeInterval getSdaTimeIntervalFromTo(long startTime, long stopTime, int owner, int fromShot, int toShot) throws SQLException {
        return getSdaTimeInterval(startTime, stopTime, String.format(" AND owner=%d AND shot>=%d AND shot <=%d ", owner, fromShot, toShot));
    }

    public SdaTimeInterval getSdaTimeIntervalFromTo(int owner, int fromShot, int toShot) throws SQLException {
        return getSdaTimeIntervalFromTo(0, System.currentTimeMillis(), owner, fromShot, toShot);
    }

    /**
     * Combines an inclusive shot range with the level filter. A null filter adds nothing here,
     * instead of being passed on as null.
     */
    public SdaTimeInterval getSdaTimeIntervalFilteredFromTo(long startTime, long stopTime, int owner, int fromShot, int toShot, int ... filter) throws SQLException {
        String filterText = "";
        
        if (filter != null) {
            for (int i = 0; i < filter.length && i < levNames.length; ++i)
                if (filter[i] != -1)
                    filterText += "AND " + levNames[i] + " IN (-1, " + filter[i] + ") ";
        } else
            filterText = "";
        
        return getSdaTimeInterval(startTime, stopTime, String.format(" AND owner=%d AND shot>=%d AND shot <=%d " + filterText, owner, fromShot, toShot));
    }

    public SdaTimeInterval getSdaTimeIntervalFilteredFromTo(int owner, int fromShot, int toShot, int ... filter) throws SQLException {
        return getSdaTimeIntervalFilteredFromTo(0, System.currentTimeMillis(), owner, fromShot, toShot, filter);
    }

    /**
     * The owner name is resolved case-insensitively through owner2id. An unknown name gives a null
     * Integer, which throws NullPointerException when unboxed to int.
     */
    public SdaTimeInterval getSdaTimeIntervalFilteredFromTo(String owner, int fromShot, int toShot, int ... filter) throws SQLException {
        if (id2owner == null || id2owner.size() == 0)
            fillOwnerMaps();
        return getSdaTimeIntervalFilteredFromTo(0, System.currentTimeMillis(), owner2id.get(owner), fromShot, toShot, filter);
    }

    public SdaTimeInterval getSdaTimeIntervalShots (String owner, int ... shots) throws SQLException {
        return getSdaTimeIntervalShots(0, System.currentTimeMillis(), owner, shots);
    }

    /**
     * The same name lookup applies; an unknown owner fails on unboxing in the same way.
     */
    public SdaTimeInterval getSdaTimeIntervalShots (long startTime, long stopTime, String owner, int ... shots) throws SQLException {
        if (id2owner == null || id2owner.size() == 0)
            fillOwnerMaps();
        return getSdaTimeIntervalShots(startTime, stopTime, owner2id.get(owner), shots);
    }

    /**
     * Builds the interval tree for the window. The root spans startTime to stopTime with every
     * level at -1, and each overlapping row is passed to insertAccordingToLogic in owner, file,
     * shot, case, set and collection order. A row overlaps when it starts by startTime and stops
     * at or after it, or when it starts inside the window. The extra condition sits outside the
     * parentheses, so it applies to both cases.
     */
    public SdaTimeInterval getSdaTimeInterval (long startTime, long stopTime, String additionalWhere) throws SQLException {
        ResultSet r = null;
        if (id2owner == null || id2owner.size() == 0)
            fillOwnerMaps();
        
        SdaTimeInterval sti = new SdaTimeInterval(startTime, stopTime, new int[]{-1, -1, -1, -1}, new int[]{-1, -1}, new String[]{"", ""}, true);
        
        String startTime_ = sqlSdf.format(new Date(startTime)), stopTime_ = sqlSdf.format(new Date(stopTime));
        
        String statement = "SELECT owner, shot, theCase, theSet, file_idx, coll_idx, successful, tStart, tStop FROM tbolsh.sda_light WHERE  (tStart<='" + startTime_ + "' AND tStop>='" + startTime_ + "' OR tStart>='" + startTime_ + "' AND tStart<='" + stopTime_ + "') ";
        if (additionalWhere != null)
            statement += additionalWhere + " ";
        
        statement += "ORDER BY owner, file_idx, shot, theCase, theSet, coll_idx ";

        try {
            // successful is true only when the stored flag is exactly 1. The case name comes from
            // ids2case, keyed by {owner, theCase}, and is null when missing.
            for (r = ADBS.executeQuery(statement); r.next();)
                sti.insertAccordingToLogic(new SdaTimeInterval(r.getTimestamp(8).getTime(), r.getTimestamp(9).getTime(),
                new int[]{r.getInt(1), r.getInt(2), r.getInt(3), r.getInt(4)},
                new int[]{r.getInt(5), r.getInt(6)},
                new String[]{
                        id2owner.get(r.getInt(1)),
                        (ids2case.get(new int[]{r.getInt(1), r.getInt(3)}))
                },
                r.getInt(7) == 1));
        } catch (Exception sEx) {
            // Any failure, including one partway through the rows, prints the statement and
            // returns whatever had already been inserted.
            pln(statement);
        } finally {
            if (r != null)
                try {
                    r.close();
                    r = null;
                } catch (Throwable thEx) {
                }
        }
        return sti;
    }

    /**
     * Turns the leaves of the filtered tree into start and stop pairs, in the order getLeafs
     * returns them.
     */
    public List<Pair<Long,Long>> filterIntervals(long startTime, long stopTime, int[] filter) throws SQLException {
        List<SdaTimeInterval> dataIntervals = getSdaTimeInterval(startTime, stopTime, filter).getLeafs();
        List<Pair<Long,Long>> result = new ArrayList<Pair<Long, Long>>(dataIntervals.size());
        for (SdaTimeInterval sti : dataIntervals)
            result.add(new Pair<Long, Long>(sti.getStart(), sti.getStop()));
        dataIntervals.clear();
        return result;
    }
    
    /**
     * Time stdUpdate last finished. Zero forces an update on the first cache refresh.
     */
    private long whenUpdated = 0;

    private SdaTimeInterval cachedLastMonth = null;
    private long whenCachedLastMonth = 0;

    /**
     * Returns the last thirty days and rebuilds them when the cache is older than ten minutes. If
     * the table itself has not been updated within ten minutes, an update runs first. Example:
     * after caching at minute 0, a call at minute 9 returns the same object and a call at minute
     * 11 rebuilds it.
     */
    public synchronized SdaTimeInterval getCachedLastMonth() throws SQLException {
        long now = System.currentTimeMillis();
        if (cachedLastMonth == null || now - whenCachedLastMonth > SpoilingTime) {
            if (now - whenUpdated > SpoilingTime)
                stdUpdate();
            cachedLastMonth = getSdaTimeInterval(now - Month, now);
            whenCachedLastMonth = now;
        }
        return cachedLastMonth;
    }

    private SdaTimeInterval cachedLastWeek = null;
    private long whenCachedLastWeek = 0;

    /**
     * Same scheme over seven days. It has its own timestamp, so the week and month views can
     * refresh at different times.
     */
    public synchronized SdaTimeInterval getCachedLastWeek() throws SQLException {
        long now = System.currentTimeMillis();
        if (cachedLastWeek == null || now - whenCachedLastWeek > SpoilingTime) {
            if (now - whenUpdated > SpoilingTime)
                stdUpdate();
            cachedLastWeek = getSdaTimeInterval(now - Week, now);
            whenCachedLastWeek = now;
        }
        return cachedLastWeek;
    }

    public static void start() {getInstance().startDaemon();}
    public static void stop() {getInstance().stopDaemon();}

    private Timer timer = null;
    
    /**
     * Schedules stdUpdate five seconds from now and then every ten minutes on a Timer thread.
     * Exceptions are caught inside run, because an exception escaping a TimerTask cancels its
     * Timer.
     */
    private synchronized void startDaemon() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    pln("Standard update of SDA - light");
                    stdUpdate();
                } catch (Exception re) {
                    re.printStackTrace();
                }
            }
        }, 5 * 1000, SpoilingTime);
    }
    
    /**
     * Stops future runs. A run already in progress is not interrupted by cancel.
     */
    private synchronized void stopDaemon() {
        if (timer != null)
            timer.cancel();
        timer = null;
    }
    
    private synchronized boolean daemonStarted() {return timer != null;}
    
    /**
     * Copies case names from BDBS into the ADBS case table with a new instance; owner names are
     * not copied here.
     */
    public static void main(String[] args) throws Exception 
    {
        new SdaLightManager().fillCaseNames();
        pln("done!");
    }
}
