/*
 * Builds a per-shot table of transfer measurements as an HTML functor tree, evaluates it, stores
 * the result as database records and later renders those records back to HTML. processShots takes
 * each shot through getStructure, optional column filtering, prepareFunctorAcc2Rec and evaluate.
 * transform2rows parses the resulting HTML into a header row plus one row per cell position, and
 * save2db writes it keyed by pbar shot, transfer and column with a tag of 't', 'a', 'u' or 'l'.
 * The htmlTable and aHtmlTable methods read those records ordered by shot, transfer and column,
 * starting a new HTML row at each column-0 record. Column numbers come from the order of lines in
 * getStructure, which ties the writing and reading sides together.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import static gov.velvetro.controls.applications.sda_algorithms.AlgorithmRepository.expressionAcc2Rec;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.addVec;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.eHtmlTag;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.first;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.formatEach;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.htmlTag;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.last;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.multVec;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.pass;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.repeat;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.td;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.vecDiv;
import static gov.velvetro.controls.tools.functors.FUtils.mult;

import gov.velvetro.controls.applications.acctables.TableBuilder.HtmlTagFunctor;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XSTBuilder extends FrameworkHtmlTableBuilder {
    
    
    /**
     * Collects the varargs shots into a TreeSet, so they are processed in ascending order and a
     * repeated number only once; e.g. {8630, 8626, 8630} becomes [8626, 8630].
     */
    private static SortedSet<Integer> asSortedSet(int[] arg){
        final SortedSet<Integer> s = new TreeSet<Integer>();
        for (int e : arg)
            s.add(e);
        return s;
    }
    
    public static void processShots(final XSTBuilder b, final Set<Integer> columns, final int... shots) throws IOException, InterruptedException{
        processShots(b,columns,asSortedSet(shots));
    }
    
    /**
     * The whole batch runs while b.busy is held; it is released in the outer finally even when a
     * save throws. For each shot a new structure is built, filtered when columns is non-null,
     * bound to the shot and evaluated to an HTML string. An exception in that step only reports
     * progress and skips the shot, so nothing is written for it. Saved shots go to a file when a
     * directory is set and always to the database.
     */
    public static void processShots(final XSTBuilder b, final Set<Integer> columns, final Set<Integer> shots) throws IOException, InterruptedException{
        b.setProgress("processing shots " + shots);
        boolean needExport = false;
        b.busy.acquire();
        try {
            for (int shot : shots) {
                String res = null;
                try {
                    b.setProgress("Preparing and consolidating");
                    // getStructure builds a new tree on each call, so filtering and binding for
                    // one shot do not carry over to the next.
                    CommonFunctors.HtmlTagFunctor f = b.getStructure();
                    // A null columns keeps every line; a non-null set is changed by
                    // filterStructure, which adds 0, 1 and 2 to it.
                    if( columns != null )
                        f = filterStructure(columns, f);
                    f = (CommonFunctors.HtmlTagFunctor) b.prepareFunctorAcc2Rec(f, shot);

                    b.setProgress("Computing");
                    res = (String) f.evaluate();
                } catch (Exception exc) {
                    b.setProgress("Got Exception");
                    res = exc.toString();
                    // continue skips the saving below; the finally still runs before it takes
                    // effect.
                    continue;
                } finally {
                    b.setProgress("Rebuilding Finished");
                }
                
                b.setProgress("saving shot "+ shot + " in " + b.getDirectory() + " with prefix " +  b.getPrefix());
                if (b.getDirectory() != null)
                    save(b.getDirectory(), b.getPrefix(), shot, res, b.getHtmlStructure(shot));
                System.out.println("begin save to database...");
                // export2aida is false here so no export request is sent per shot; the outer
                // finally sends a single one after the loop.
                b.save2db(b.getTable(), b.transform2rows(res), false);
                needExport = true;
            }
        } finally {
            // Sent only when at least one shot reached the database; a failed request is printed
            // and does not prevent the release below.
            if( needExport ){
                try{
                    URL url = new URL("http://exporter.example/SDAViewersServlets/xst_aida_exporter.jsp");
                    url.getContent();
                }catch(Exception ioExc){
                    ioExc.printStackTrace();
                }
            }
            b.busy.release();
        }
    }

    /**
     * Matches either a row start with a single-quoted title (groups 1 and 2) or the text of one
     * cell (groups 3 and 4); each match fills exactly one of the two alternatives.
     */
    static Pattern tableParser = Pattern.compile("(<tr\\s+?title='(.+?)'>)|(<td>(.+?)</td>)");
    /**
     * Line breaks, <br/> and &nbsp; become spaces before parsing, so a cell's text never spans
     * lines.
     */
    static Pattern crapKiller = Pattern.compile("(\n|<br/>|&nbsp;)");
    
    /**
     * Target of processShots writes; the render methods always query tableName(), so changing this
     * redirects writes only.
     */
    private String table= "sdauser.acc2rec";
    public void setTable(String t){ table = t; }
    public String getTable() { return table; }
    
    @Override
    public String[][] transform2rows(String htmlRepresentation) {
        List<List<String>> rows = new ArrayList<List<String>>();

        Matcher m = crapKiller.matcher(htmlRepresentation);
        final StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, " ");
        }
        m.appendTail(sb);

        m = tableParser.matcher(sb.toString());

        int nRows = 0;
        List<String> row = null;
        while (m.find()) {
            // A title starts a new tr, so the finished row is stored and the widest row length
            // kept, since nRows sets the grid height.
            if (m.group(1) != null) {
                if (row != null) {
                    rows.add(row);
                    if (nRows < row.size())
                        nRows = row.size();
                }
                row = new ArrayList<String>();
                row.add(m.group(2));
            } else {
                row.add(m.group(4));
            }
        }

        // The last row has no following title to flush it, so it is added here.
        if (row != null) {
            rows.add(row);
            if (nRows < row.size())
                nRows = row.size();
        }

        // When nothing matched, both dimensions are zero and the res[0] access below throws.
        final String[][] res = new String[nRows][rows.size()];
        for (int i = 0; i < nRows; ++i) {
            for (int j = 0; j < rows.size(); ++j) {
                if (rows.get(j).size() > i)
                    res[i][j] = rows.get(j).get(i);
                else
                    res[i][j] = " ";
            }
        }

        // cleanout discarded cols

        for (int i = 0; i < res[0].length; ++i) {
            // Columns headed "Discard" come from filterStructure; their values are blanked while
            // the header stays, and save2db skips those columns entirely.
            if ("Discard".equals(res[0][i]))
                for (int j = 1; j < res.length; ++j)
                    res[j][i] = "";
        }

        return res;
    }

    @Override
    public void save2db(String table, String[][] rows) {
        save2db(table,rows,true);        
    }

    /**
     * Writes the header row as records with -1 shot, recycler shot and transfer and tag 't', then
     * each data row i as transfer i-1 under the shot numbers read from row 1. Each cell is deleted
     * by its key and then inserted, so re-saving a shot replaces it cell by cell. Columns headed
     * "Discard" are neither deleted nor inserted, so values stored earlier for unselected lines
     * remain. Single quotes in a cell are doubled for the SQL literal.
     */
    public void save2db(String table, String[][] rows, boolean export2aida) {
        try {
            pln("Saving to Database!");
            for (int j = 0; j < rows[0].length; ++j)
                if (!"Discard".equals(rows[0][j])) {
                    AlgorithmRepository.ADBS.executeUpdate(String.format("DELETE FROM %s WHERE pbar_shot=-1 AND column=%d", table, j));
                    // The -1 keys are what the render methods query with the range -1..-1 to build
                    // the th header.
                    AlgorithmRepository.ADBS.executeUpdate(String.format("INSERT INTO %s VALUES ( -1, -1, -1, %d, '%s', 't')", table, j, rows[0][j].replace("'", "''")));
                }

            // A grid holding only the header stores nothing but the titles.
            if (rows.length>1) {
            	// clean whitespace from rows
            	// notice we iterate from first index 1, as first index 0 is the header row
            	for(int rowIx=1; rowIx < rows.length; rowIx++){
            		for(int colIx=0; colIx < rows[rowIx].length; colIx++){
            			// Trimming turns the " " padding from transform2rows into empty strings
            			// and lets parseInt below accept the shot numbers.
            			rows[rowIx][colIx] = rows[rowIx][colIx].trim();
            		}
            	}
                // Row 1 is the aggregate row; columns 0 and 1 come from the REPEATLAST lines in
                // getStructure, so they hold the last transfer's pbar and recycler shot formatted
                // "#0". Non-integer text throws NumberFormatException, wrapped below.
                int pbarShot = Integer.parseInt(rows[1][0].trim());
                int recShot = Integer.parseInt(rows[1][1].trim());
                setProgress(String.format("Saving pbarShot %d recShot %d\n", pbarShot, recShot));
                for (int i = 1; i < rows.length; ++i) {
                    for (int j = 0; j < rows[i].length; ++j) {
                        if (!"Discard".equals(rows[0][j])) {
                            String deleteCmd = String.format("DELETE FROM %s WHERE pbar_shot=%d AND transfer=%s AND column=%d", table, pbarShot, i - 1, j);
                            AlgorithmRepository.ADBS.executeUpdate(deleteCmd);
                            String insertCmd =  String.format("INSERT INTO %s VALUES ( %d, %d, %d, %d, '%s', '%s')",
                                    table, pbarShot, recShot, i - 1, j, rows[i][j].replace("'", "''"), (i == 1 ? "a" : (i == rows.length - 1 ? "l" : "u")));
							AlgorithmRepository.ADBS.executeUpdate(insertCmd);                        
                        }
                    }
                }
            }
        } catch (SQLException exc) {
            // The grid is printed and the failure rethrown unchecked; from processShots it ends
            // the loop, while that method's finally still exports for earlier shots and releases
            // busy.
            System.out.println(Arrays.deepToString(rows));
            exc.printStackTrace();
            throw new RuntimeException(exc);
        } catch (Exception exc) {
            System.out.println(Arrays.deepToString(rows));
            throw new RuntimeException(exc);
        }
        // A failed export request is only printed.
        if( export2aida ){
            try{
                URL url = new URL("http://exporter.example/SDAViewersServlets/xst_aida_exporter.jsp");
                url.getContent();
            }catch(Exception ioExc){
                ioExc.printStackTrace();
            }
        }
    }
    /**
     * Instances come from the singleton below or, as in main, from anonymous subclasses inside
     * this class.
     */
    private XSTBuilder() {
    }
    /**
     * Fixed name used by every render query, independent of setTable.
     */
    public static String tableName() {
        return "sdauser.acc2rec";
    }
    
    boolean write2db = false;
    public void setJoin(boolean b){ write2db = b; }
    
    @Override
    public String getDirectory() {
        return  "/export/users/html_write/acc2rec_st/"; 
    }

    @Override
    public String getPrefix() {
        return "acc2rec_st_PbarTransferShot";
    }
    /**
     * Selects what the first cell of a line holds, which is stored as row 1 with tag 'a'; FROMEXP
     * and ONLYAVER change the whole cell layout instead.
     */
    private static enum AtAverOps {
        TEXT, NBSP, AVERAGE, SUM, FROMEXP, REPEATLAST, REPEATFIRST, ONLYAVER, SUMIN
    };

    /**
     * The overloads default to AVERAGE and resolve a named expression through expressionAcc2Rec.
     */
    public static HtmlTagFunctor line(String rowName, String exprName) {
        return line(rowName, exprName, AtAverOps.AVERAGE);
    }

    public static HtmlTagFunctor line(String rowName, String exprName, AtAverOps what) {
        return line(rowName, expressionAcc2Rec(exprName), what);
    }

    public static HtmlTagFunctor line(String rowName, Functor expr) {
        return line(rowName, expr, AtAverOps.AVERAGE);
    }

    /**
     * Builds one tr titled rowName with a progress functor, then the first cell, then the cells
     * eHtmlTag makes from expr. FROMEXP leaves out the separate first cell, so expr must supply
     * it, as the pass(...) arguments in getStructure do. ONLYAVER puts expr in the first cell and
     * fills the rest with &nbsp; repeated as many times as the "Xfer Number" expression gives.
     */
    public static HtmlTagFunctor line(String rowName, Functor expr, AtAverOps what) {
        Object atAver = null;
        if (what == AtAverOps.FROMEXP)
            return CommonFunctors.htmlTag("tr", new String[] { "title", rowName }, 
                    new Object[] { 
                        progressST("computing " + rowName), 
                        eHtmlTag("td", expr) 
                    }
            );
        else if (what == AtAverOps.ONLYAVER)
            return CommonFunctors.htmlTag("tr", new String[] { "title", rowName }, 
                    new Object[] { 
                        progressST("computing " + rowName), 
                        td(expr), 
                        eHtmlTag("td", repeat("&nbsp;", expressionAcc2Rec("Xfer Number"))) });
        // TEXT and NBSP give fixed first cells; every other case derives the first cell from expr,
        // so it is computed from the same values as the rest of the row.
        switch (what) {
            case TEXT:
                atAver = "Average";
                break;
            case NBSP:
                atAver = "&nbsp;";
                break;
            case AVERAGE:
                atAver = FUtils.average(expr);
                break;
            case SUM:
                atAver = FUtils.add(expr);
                break;
            case REPEATLAST:
                atAver = last(expr);
                break;
            case REPEATFIRST:
                atAver = first(expr);
                break;
            case SUMIN:
                atAver = FUtils.sumIgnoreErrors(expr);
                break;
        }
        return CommonFunctors.htmlTag("tr", new String[] { "title", rowName }, new Object[] { progressST("computing " + rowName), td(atAver), eHtmlTag("td", expr)
        });
    }

    public HtmlTagFunctor getStructure() {
        return htmlTag("table", 
                
                line("Pbar Transfer Shot #", formatEach("#0", expressionAcc2Rec("Xfer PBShot")), AtAverOps.REPEATLAST), 
                line("Recycler Shot #", formatEach("#0", expressionAcc2Rec("Xfer RShot")), AtAverOps.REPEATLAST), 
                line("Transfer #", formatEach("#0", expressionAcc2Rec("Xfer Number")), AtAverOps.TEXT), 
                line("Transfer Time", "Xfer Time", AtAverOps.REPEATFIRST), 
                
                line("Acc Horizontal Emittance", "Xfer Emittance, Acc Horizontal"), 
                line("Acc Vertical Emittance", "Xfer Emittance, Acc Vertical"), 
                line("Acc Average (H&amp;V) Emittance", multVec(0.5, addVec(expressionAcc2Rec("Xfer Emittance, Acc Vertical"), expressionAcc2Rec("Xfer Emittance, Acc Horizontal")))), 
                line("Acc Longitudinal Emittance", "Xfer Emittance, Acc Longitudinal"), 

                line("Rec Vertical Emittance", pass(expressionAcc2Rec("Xfer Emittance, Rec Vertical, Aver"), expressionAcc2Rec("Xfer Emittance, Rec Vertical")), AtAverOps.FROMEXP), 
                line("Rec Vertical Emittance, FW", "Xfer Emittance, Rec Vertical, FW"), 
                line("Rec Horizontal Emittance", pass(expressionAcc2Rec("Xfer Emittance, Rec Horizontal, Aver"), expressionAcc2Rec("Xfer Emittance, Rec Horizontal")), AtAverOps.FROMEXP), 
                line("Rec Horizontal Emittance, FW", "Xfer Emittance, Rec Horizontal, FW"), 
                line("Rec Longitudinal Emittance", "Xfer Emittance, Rec Longitudinal"),
                
                line("MI 8 Vertical Emittance", "Xfer Emittance, MI 8 Vertical"), 
                line("MI 8 Horizontal Emittance", "Xfer Emittance, MI 8 Horizontal"), 
                line("MI 8 Longitudinal Emittance", "Xfer Emittance, MI 8 Longitudinal"), 
                
                
                line("Acc to MI Efficiency", "Accumulator to MI Transfer Efficiency at Injection"), 
                line("MI Efficiency", "Transfer, MI Efficiency"), 
                line("MI to RR Transfer Efficiency", "MI to RR Transfer Efficiency"), 
                line("Acc to RR Transfer Efficiency", "Acc to RR Transfer Efficiency"), 
                
                line("A:IBEAMB sampled on $91 (A:BEAM7), E10", "Rec View, Acc Before",  AtAverOps.REPEATFIRST), 
                line("A:IBEAMB sampled on $94 (A:BEAM9), E10", "Rec View, Acc After",  AtAverOps.REPEATLAST), 
                line("R:BEAMS (R:BEAME0[0]) pre xfer E10", "Xfer, Rec Before",  AtAverOps.REPEATFIRST), 
                line("R:BEAM  (R:BEAME0[1]) post xfer, E10", "Xfer, Rec After",  AtAverOps.REPEATLAST), 
                
                line("Unstacked Pbars (Acc. Delta), E10", "Rec View, Acc. Delta",  AtAverOps.SUM), 
                line("Pbars received by RR (Rec. Delta), E10", "Xfer, Rec. Delta", AtAverOps.SUM), 
                
                line("MI DCCT SMALL BEAM, E10", "Rec View, MI DCCT SMALL BEAM", AtAverOps.SUM), 
                line("MI Before Extraction, E10", "Rec View, MI Before Extraction", AtAverOps.SUM), 
                line("Fractional xfer loss in MI, E10",  "Fractional xfer loss in MI", AtAverOps.SUM), 
                line("Loss between xfers in RR, E10",  pass("&nbsp;", expressionAcc2Rec("Loss between xfers in RR")), AtAverOps.SUMIN), 
                line("D:TOR910 Step Efficiency", multVec(100.0, vecDiv(expressionAcc2Rec("Acc View, D:TOR910"), expressionAcc2Rec("Rec View, Acc. Delta")))), 
                line("M:TOR105 Step Efficiency", multVec(100.0, vecDiv(expressionAcc2Rec("Acc View, M:TOR105"), expressionAcc2Rec("Acc View, D:TOR910")))), 
                line("M:TOR105 Cum. Efficiency", multVec(100.0, vecDiv(expressionAcc2Rec("Acc View, M:TOR105"), expressionAcc2Rec("Rec View, Acc. Delta")))), 
                
                line("Delay between transfers, sec", pass(
                                        expressionAcc2Rec("Delay between Xfer Files"),
                                        expressionAcc2Rec("Delay before first Xfer"),
                                        expressionAcc2Rec("Delay between Xfers")), AtAverOps.FROMEXP),
                                        
                line("Total transfer efficency (beg-end)", mult(100.0, expressionAcc2Rec("Total transfer efficency (beg-end)")), AtAverOps.ONLYAVER), 
                line("Stacking time, sec", "Stacking time, sec", AtAverOps.ONLYAVER), 
                line("Acc Longitudinal Emittance 95%", "Xfer, Acc Longitudinal, 95%"), 
                line("Pbars received by RR (beg-end), E10", "Pbars received by RR (beg-end)", AtAverOps.ONLYAVER), 
                line("ColliderShot and Transfer #", formatEach("#0.000", expressionAcc2Rec("ColliderShot and Transfer #")), AtAverOps.REPEATLAST), 
                
                
                line("Comment", pass("No Comment yet"), AtAverOps.ONLYAVER), 
                
                line("Alternative MI 8 Longitudinal Emittance", "Xfer Emittance, Alt. MI 8 Longitudinal"),
                line("Total transfer efficency (sum)", mult(100.0, expressionAcc2Rec("Total transfer efficency (sum)")), AtAverOps.ONLYAVER) 
                );
    }

    // columns 0-2 are always kept; every other unselected line is replaced by a "Discard" placeholder
    private static HtmlTagFunctor filterStructure(Set<Integer> columns, HtmlTagFunctor structure) {
        
        // These additions change the caller's set; the loop below starts at 3 and never tests
        // them.
        columns.add(0); columns.add(1); columns.add(2);
        HtmlTagFunctor retval = (HtmlTagFunctor) structure.clone();
        final List<Object> arguments = retval.getArguments();
        for(int col = 3; col < arguments.size(); ++col)
            if( ! columns.contains(col) ){
                // The placeholder keeps the argument count and positions, so later columns keep
                // their numbers; its "Discard" title makes transform2rows blank it and save2db
                // skip it.
                arguments.set(col, line("Discard", formatEach("#0", expressionAcc2Rec("Xfer Number")), AtAverOps.TEXT));
            }
        return retval;
    }

    
    
    /**
     * Manual run over all 42 columns of shot 8626, writing files to another directory through an
     * anonymous subclass; System.exit ends the process regardless of other threads.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        Set<Integer> columns = new HashSet<Integer>();
        for(int i=0;i<42;++i) columns.add(i);
        XSTBuilder stb = new XSTBuilder() {
            @Override
            public String getDirectory() {
                return "/home/sdauser/framework_tests/acc2rec_st";
            }
        };
        processShots(stb,columns, new int[] {8626});
        System.exit(0);
    }

    /**
     * Finds the range of the newest cnt pbar shots that have a transfer-0, column-0 record:
     * finishShot is the newest, startShot the cnt-th newest. Example: shots 900, 850, 800, 700
     * with cnt 3 give 800..900. With cnt 0 or below the counter never reaches 0, so every shot is
     * scanned and startShot is the oldest. With no records both stay -1, a range matching only
     * header records.
     */
    public static String htmlTable(int cnt) {
        int startShot = -1;
        int finishShot = -1;
        try {
            ResultSet rs = DbServer.Constants.ADBS.executeQuery("SELECT pbar_shot FROM "+tableName()+" WHERE transfer=0 AND column=0 ORDER BY pbar_shot DESC");
            while(rs.next()) {
                int pbShot = rs.getInt(1);
                if( finishShot == -1 )
                    finishShot = pbShot;
                startShot = pbShot;
                if( --cnt == 0 )
                    break;
            }
            rs.close();
        } catch (Exception missARow) {
            missARow.printStackTrace();
        }
        return htmlTable("PbarTransferShot", startShot, finishShot, new DecimalFormat("#########.000"));
    }
    
    /**
     * The range starts at 0, so the -1 header records stay out of the body.
     */
    public static String htmlTable() {
        return htmlTable("PbarTransferShot", 0, Integer.MAX_VALUE, new DecimalFormat("#########.000"));
    }

    /**
     * One prepared statement runs twice: the -1..-1 range first yields the header records, emitted
     * as th cells carrying their column number, then the requested range gives the body. storeType
     * "PbarTransferShot" in any case filters and sorts by pbar shot, anything else by recycler
     * shot. Sorting by shot descending, then transfer and column ascending, makes each column-0
     * record start a new tr.
     */
    public static String htmlTable(String storeType, int startShot, int finishShot, DecimalFormat df) {
        final StringBuilder table = new StringBuilder("<table id='acc2rec_html_table' cellpadding='4' border='1'>\n");
        Connection conn = null;
        PreparedStatement st = null;
        try {
            conn = DbServer.Constants.ADBS.getConnection();
            st = conn.prepareStatement("SELECT column, cell, tag FROM " + tableName() + ("PbarTransferShot".equalsIgnoreCase(storeType) ?
                    " WHERE pbar_shot>=? and pbar_shot<=? ORDER BY pbar_shot DESC, transfer ASC, column ASC"
                    :
                    " WHERE rec_shot>=? and rec_shot<=? ORDER BY rec_shot DESC, transfer ASC, column ASC"
                    ));
            st.setInt(1, -1);
            st.setInt(2, -1);
            ResultSet rs = st.executeQuery();
            table.append("<theader><tr><td>.</td>");
            while (rs.next())
                table.append("<th coln='").append(rs.getInt(1)).append("'>").append(rs.getString(2)).append("</th>");
            rs.close();
            table.append("</tr></theader>\n");
            st.setInt(1, startShot);
            st.setInt(2, finishShot);

            rs = st.executeQuery();
            int col;
            String cell, tag;
            boolean open = false;
            boolean tbodyOpen = false;
            while (rs.next()) {
                col = rs.getInt(1);
                cell = rs.getString(2);
                tag = rs.getString(3);
                // An 'a' record is a shot's aggregate row: it closes any previous tbody and opens
                // one whose id carries its column-0 value, the pbar shot, so the shot's aggregate
                // and transfer rows share that tbody.
                if (col == 0) {
                    if (open) {
                        table.append("</tr>\n");
                        if ("a".equals(tag) && tbodyOpen)
                            table.append("</tbody>\n");
                    }
                    if ("a".equals(tag)) {
                        table.append("<tbody id='rows_of_").append(cell).append("'>\n");
                        tbodyOpen = true;
                    }
                    open = true;
                    if ("l".equals(tag))
                        tag = "u";
                    table.append("<tr><td></td>");
                }
                // Columns from 3 on are parsed and formatted with df; "#########.000" turns
                // 12.3456 into 12.346 and 0.5 into .500. Unparsable text is copied, except text
                // starting with "java.lang.", which is shown as error. Columns 0 to 2 are always
                // copied as stored.
                if (df != null && col >= 3)
                    try {
                        double d = Double.parseDouble(cell);
                        table.append("<td>").append(df.format(d)).append("</td>");
                    } catch (Exception exc) {
                        if (cell.startsWith("java.lang.")) {
                            table.append("<td>error</td>");
                        } else {
                            table.append("<td>").append(cell).append("</td>");
                        }
                    }
                else {
                    table.append("<td>").append(cell).append("</td>");
                }
            }

            // Closes the last row and tbody, which no later column-0 record did.
            if (open) {
                table.append("</tr>\n");
                if (tbodyOpen)
                    table.append("</tbody>\n");
            }
            rs.close();

        } catch (Exception missARow) {
            missARow.printStackTrace();
        }finally{
            if( st != null )
                try{
                    st.close(); 
                    st =null;
                }catch(Exception ignore){ }
            if( conn != null )
                try{
                    conn.close(); 
                    conn = null;
                }catch(Exception ignore){ }

        }    
        
        table.append("</table>");
        return table.toString();
    }
    

    /**
     * Same range search as htmlTable(int), rendered by aHtmlTable with only header and aggregate
     * rows.
     */
    public static String averHtmlTable(int cnt) {
        int startShot = -1;
        int finishShot = -1;
        try {
            ResultSet rs = DbServer.Constants.ADBS.executeQuery("SELECT pbar_shot FROM "+tableName()+" WHERE transfer=0 AND column=0 ORDER BY pbar_shot DESC");
            while(rs.next()) {
                int pbShot = rs.getInt(1);
                if( finishShot == -1 )
                    finishShot = pbShot;
                startShot = pbShot;
                if( --cnt == 0 )
                    break;
            }
            rs.close();
        } catch (Exception missARow) {
            missARow.printStackTrace();
        }
        return aHtmlTable("PbarTransferShot", startShot, finishShot, new DecimalFormat("#########.000"),true);
    }

    public static String averHtmlTable() {
        return aHtmlTable("PbarTransferShot", 0, Integer.MAX_VALUE, new DecimalFormat("#########.000"),true);
    }
    
    /**
     * One shot's per-transfer rows, without its aggregate row or a th header.
     */
    public static String setsHtmlTable(int shot) {
        return aHtmlTable("PbarTransferShot", shot, shot, new DecimalFormat("#########.000"), false);
    }
    
    /**
     * withAverages selects the records: true keeps tags 't' and 'a' (headers plus one aggregate
     * row per shot) and emits the th header from the -1..-1 query; false keeps 't' and every tag
     * but 'a' and writes no header. Without 'a' records no tbody is opened. Rendering otherwise
     * matches htmlTable.
     */
    public static String aHtmlTable(String storeType, int startShot, int finishShot, DecimalFormat df, boolean withAverages) {
        final StringBuilder table = new StringBuilder("<table id='acc2rec_html_table' cellpadding='4' border='1'>\n");
        Connection conn = null;
        PreparedStatement st = null;
        try {
            conn = DbServer.Constants.ADBS.getConnection();
            st = conn.prepareStatement("SELECT column, cell, tag FROM " + tableName() + 
                    " WHERE (tag='t' OR tag" + (withAverages ? "=":"<>") + "'a') AND " +
                    ("PbarTransferShot".equalsIgnoreCase(storeType) ?
                    "pbar_shot>=? AND pbar_shot<=? ORDER BY pbar_shot DESC, transfer ASC, column ASC"
                    :
                    "rec_shot>=?  AND rec_shot<=?  ORDER BY rec_shot  DESC, transfer ASC, column ASC"
                    ));
            if( withAverages ){
                st.setInt(1, -1);
                st.setInt(2, -1);
                ResultSet rs = st.executeQuery();
                table.append("<theader><tr><td>.</td>");
                while (rs.next())
                    table.append("<th coln='").append(rs.getInt(1)).append("'>").append(rs.getString(2)).append("</th>");
                rs.close();
                table.append("</tr></theader>\n");
            }
            st.setInt(1, startShot);
            st.setInt(2, finishShot);
            ResultSet rs = st.executeQuery();
            int col;
            String cell, tag;
            boolean open = false;
            boolean tbodyOpen = false;
            while (rs.next()) {
                col = rs.getInt(1);
                cell = rs.getString(2);
                tag = rs.getString(3);
                if (col == 0) {
                    if (open) {
                        table.append("</tr>\n");
                        if ("a".equals(tag) && tbodyOpen)
                            table.append("</tbody>\n");
                    }
                    if ("a".equals(tag)) {
                        table.append("<tbody id='rows_of_").append(cell).append("'>\n");
                        tbodyOpen = true;
                    }
                    open = true;
                    if ("l".equals(tag))
                        tag = "u";
                    table.append("<tr><td></td>");
                }
                if (df != null && col >= 3)
                    try {
                        double d = Double.parseDouble(cell);
                        table.append("<td>").append(df.format(d)).append("</td>");
                    } catch (Exception exc) {
                        if (cell.startsWith("java.lang.")) {
                            table.append("<td>error</td>");
                        } else {
                            table.append("<td>").append(cell).append("</td>");
                        }
                    }
                else {
                    table.append("<td>").append(cell).append("</td>");
                }
            }

            if (open) {
                table.append("</tr>\n");
                if (tbodyOpen)
                    table.append("</tbody>\n");
            }
            rs.close();

        } catch (Exception missARow) {
            missARow.printStackTrace();
        }finally{
            if( st != null )
                try{
                    st.close(); 
                    st =null;
                }catch(Exception ignore){ }
            if( conn != null )
                try{
                    conn.close(); 
                    conn = null;
                }catch(Exception ignore){ }

        }    
        
        table.append("</table>");
        return table.toString();
    }
    
    /**
     * Shared instance behind getInstance and progressST, created when the class initializes.
     */
    private static XSTBuilder builder = new XSTBuilder();
    
    public static XSTBuilder getInstance() { return builder; }
    
    /**
     * Whichever builder runs processShots, the progress functors placed by line come from this
     * singleton, not from that builder.
     */
    static Functor progressST(Object... args) { return getInstance().progress(args); }

}
