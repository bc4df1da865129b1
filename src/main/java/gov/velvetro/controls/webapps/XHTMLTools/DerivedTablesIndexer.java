/*
 * Classifies a table already parsed into rows of cells and reads numbers out of it. The
 * constructor picks the table type from the text of the first cell, records the shot number found
 * there, and locates the header row whose cells name the columns. getCell finds a column by
 * matching header text and a row by matching the column-0 labels below the header. dataRows and
 * countDataRows walk or count the rows that carry at least one Number. setUseLastSetsOnly changes
 * both walks so that a run of rows sharing the same matched label is taken only once.
 */
package gov.velvetro.controls.webapps.XHTMLTools;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DerivedTablesIndexer{

    /**
     * Indexed by tableType: pattern i of typeOfTable gives type i+2, and 0 is the value when
     * nothing matches.
     */
    final private static String[] tableTypes = new String[]{"undefined", "error", "tevatron lifetime", "integrated luminosity", "proton intensity", "antiproton intensity", "proton vertical emittance", "proton horizontal emittance", "proton longitudinal emittance", "proton average emittance", "antiproton vertical emittance", "antiproton horizontal emittance", "antiproton longitudinal emittance", "antiproton average emittance"};

    final private static int C = Pattern.CASE_INSENSITIVE;
    /**
     * Ph allows letters, '#' and whitespace between the label and the shot number, so "Proton
     * Intensity Store #1234" matches the proton intensity pattern with group 1 = 1234.
     */
    final private static String S = "\\s+", Ph = "[a-zA-Z#\\s]+";

    /**
     * Tried in order, and the first find() wins. The proton patterns are anchored at "^\s*Proton",
     * so antiproton descriptions pass them by. Index 1 has no group, so no shot number is read for
     * it.
     */
    final private static Pattern typeOfTable[] = new Pattern[]{
         Pattern.compile("Tevatron"+S+"Lifetimes"+S+"(\\d+)",C),
         Pattern.compile("Integrated"+S+"Luminosity",C),
         Pattern.compile("^\\s*Proton"+S+"Int"+Ph+"(\\d+)",C),
         Pattern.compile("^\\s*Antiproton"+S+"Int"+Ph+"(\\d+)",C),
         Pattern.compile("^\\s*Proton"+S+"Vertical"+S+"Emittance"+Ph+"(\\d+)",C),
         Pattern.compile("^\\s*Proton"+S+"Horizontal"+S+"Emittance"+Ph+"(\\d+)",C),
         Pattern.compile("^\\s*Proton"+S+"Longitudinal"+S+"Emittance"+Ph+"(\\d+)",C),
         Pattern.compile("^\\s*Proton"+S+"Average"+S+"Emittance"+Ph+"(\\d+)",C),
         Pattern.compile("AntiProton"+S+"Vertical"+S+"Emittance"+Ph+"(\\d+)",C),
         Pattern.compile("AntiProton"+S+"Horizontal"+S+"Emittance"+Ph+"(\\d+)",C),
         Pattern.compile("Antiproton"+S+"Longitudinal"+S+"Emittance"+Ph+"(\\d+)",C),
         Pattern.compile("AntiProton"+S+"Average"+S+"Emittance"+Ph+"(\\d+)",C)
    };

    private String descr = null;
    private int tableType = 0;
    private int shotNumber = -1;
    private int colRowNumber = -1;
    private Object[][] table = null;

    public DerivedTablesIndexer(Object[][] table){
      if(table!=null){
        this.table = table;
        // table[0][0] must exist; its trimmed text is the description classified below.
        descr = table[0][0].toString().trim();

        for(int i=0; i<typeOfTable.length; i++){
            final Matcher m = typeOfTable[i].matcher(descr);
            if(m.find()){
                if(i!=1)
                   shotNumber = Integer.parseInt(m.group(1));
                tableType = i+2;
                break;
            }
        }

        Pattern hdrPattern = null;
        boolean skipThis = false;
        // the header pattern depends on the table type; type 5 uses the second "Case" row
        switch(tableType){
          // The cases fall through, and each sets hdrPattern only while it is still null. So type
          // 3 looks for Store, types 4 and 5 for Case, and every other type from 2 upward for
          // Title; types 0 and 1 get no header.
          case 0:
          case 1: break;
          case 5:
                   hdrPattern = Pattern.compile("Case",C);
                   skipThis = true;
          case 4:  if(hdrPattern==null)
                    hdrPattern = Pattern.compile("Case",C);
          case 3:  if(hdrPattern==null)
                    hdrPattern = Pattern.compile("Store",C);
          default: if(hdrPattern==null)
                    hdrPattern = Pattern.compile("Title",C);
                   break;
        }
        if(hdrPattern!=null){
          // The header is the first row whose column 0 contains the pattern, or the second such
          // row when skipThis is set. If no row matches, colRowNumber stays -1 and getCell returns
          // NaN.
          for(int i=0; i<table.length; i++){
             if(hdrPattern.matcher(table[i][0].toString()).find()){
                if(!skipThis){
                   colRowNumber = i;
                   return;
                }
                skipThis = false;
             }
          }
        }
        return;
      }
      // A null table leaves type 0 with no header row.
      descr = "undefined - null";
    }

    public String getTableType(){
       return tableTypes[tableType];
    }

    public int getTableTypeIndex(){
       return tableType;
    }

    /**
     * The column is the first header cell after column 0 in which cp finds a match. The row search
     * starts at the first row below the header that matches rowMarker, or directly below the
     * header when rowMarker is null. From there it takes the first row whose label matches
     * caseNameRegex, followed by non-digits and the shot number when shotNumber ≥ 0; for example
     * "HEP" with 1234 matches "HEP -1234". A missing or non-numeric cell gives NaN.
     */
    public double getCell(String rowMarker, String caseNameRegex, int shotNumber, Pattern cp){
         if(colRowNumber<0) return Double.NaN;
         int column = -1;
         for(int j=1; j<table[colRowNumber].length; j++)
            if(cp.matcher(table[colRowNumber][j].toString()).find()){column=j;break;}
         if(column<0) return Double.NaN;
         int row = -1;
         if(rowMarker!=null){
           final Pattern rp = Pattern.compile(rowMarker, C);
           for(int j=colRowNumber+1; j<table.length; j++)
              if(rp.matcher(table[j][0].toString()).find()){row=j;break;}
           // The log line shows the indexer's own shot number, not the argument.
           if(row==-1) {pln(rowMarker+", "+this.shotNumber); return Double.NaN;}
         }else{
           row = colRowNumber+1;
         }
         final Pattern p1 = Pattern.compile(shotNumber<0?caseNameRegex:caseNameRegex+"[^\\d]+"+Integer.toString(shotNumber), C);
         int i=row;
         for(; i<table.length; i++)
            if(p1.matcher(table[i][0].toString()).find()){row=i;break;}
         if(i>=table.length)
            return Double.NaN;
        try{
           Object oo = table[row][column];
           return oo instanceof Number? ((Number)oo).doubleValue():Double.NaN;
        }catch(Exception ex){
            return Double.NaN;
        }
    }
    public double getCell(String rowMarker, String caseNameRegex, int shotNumber, String cp){
        return getCell(rowMarker, caseNameRegex, shotNumber, Pattern.compile(cp, C));
     }
    public String getDescription(){
      return descr;
    }

    public static void pln(Object o){ System.out.println(o); }

    /**
     * Yields the Integer index of each row after cur whose column-0 label matches p (any row when
     * p is null) and that holds a Number in some column after 0. next equal to cur means no
     * look-ahead has been done yet, and next() moves cur to the row it returns. Column 0 of every
     * scanned row must be a String because of the cast.
     */
    private class DataRowsIterator implements java.util.Iterator{
        Pattern p = null;
        public DataRowsIterator(){}
        public DataRowsIterator(Pattern p){this.p = p;}
        /**
         * Both start at the header row, or at -1 when there is no header, so the scan then begins
         * at row 0.
         */
        int cur = colRowNumber, next = colRowNumber;
        String lastMatch = null;
        private void rollToNext(){
            for(next = cur+1;  next<table.length; next++){
                String curMatch = null;
                if(p!=null){
                   Matcher m = p.matcher((String)table[next][0]);
                   if(!m.find()) continue;
                   curMatch = m.group();
                }else
                   curMatch = ""+next;

                if(useLastSetsOnly && curMatch.equalsIgnoreCase(lastMatch))
                   continue;
                // The scan moves on to the row just before the next row whose matched text
                // differs, or to the last row. For example, labels A, A, A, B at rows 4 to 7 make
                // the iterator stop at row 6 instead of row 4.
                if(useLastSetsOnly){
                   // advance to the row before the next different match
                   for(; next<table.length; next++){
                      lastMatch = curMatch;
                      if(p==null){
                         curMatch = ""+next;
                         break;
                      }
                      Matcher m = p.matcher((String)table[next][0]);
                      if(m.find()){
                         curMatch = m.group();
                         if(!curMatch.equalsIgnoreCase(lastMatch)){
                            next--;
                            break;
                         }
                      }
                   }
                   if(next>=table.length) next = table.length-1;
                }
                if(next<table.length){
                   int howMany = 0;
                   for(int jj=1; jj<table[next].length && howMany<1; jj++)
                      if(table[next][jj]!=null && table[next][jj] instanceof Number)
                         howMany++;
                   // A row with no Number is passed over and the outer loop goes on.
                   if(howMany>=1) return;
                }
            }
        }
        public boolean hasNext(){
             // Looking ahead only once per element keeps repeated hasNext calls from skipping
             // rows.
             if(next==cur) rollToNext();
             return next < table.length;
        }
        public Object next(){
             if(next==cur) rollToNext();
             if(next<table.length)
                return new Integer(cur=next);
             else throw new IndexOutOfBoundsException();
        }
        public void remove(){
             throw new UnsupportedOperationException("remove is not implemented for this iterator!");
        }
    }
    public Iterator dataRows(String rowPattern){
       return  new DataRowsIterator(rowPattern!=null?Pattern.compile(rowPattern,C):null);
    }
    public Iterator dataRows(Pattern p){
       return  new DataRowsIterator(p);
    }
    public int countDataRows(String rowPattern){
       return countDataRows(rowPattern!=null?Pattern.compile(rowPattern, C):null);
    }
    private boolean useLastSetsOnly = false;
    public void setUseLastSetsOnly(boolean truth){
       useLastSetsOnly = truth;
    }
    /**
     * Starts at the header row itself, or at row 0 when there is none. With useLastSetsOnly, it
     * skips any row whose matched text equals that of the last counted row, so labels A, A, B, A
     * count 3.
     */
    public int countDataRows(Pattern p){
       int howMany=0;
       String lastMatch = null;
       for(int i = Math.max(colRowNumber, 0); i<table.length; i++){

           int nColNum = 0;

           String curMatch = null;

           if(p!=null){
             Matcher m = p.matcher((String)table[i][0]);
             if(!m.find()) continue;
             curMatch = m.group();
           }else
             curMatch = ""+i;

           if(useLastSetsOnly && curMatch.equalsIgnoreCase(lastMatch)) continue;

           for(int k=1; k<table[i].length; k++){
            if(table[i][k]!=null && table[i][k] instanceof Number)
               nColNum++;
           if(nColNum>=1){
              lastMatch = curMatch;
              howMany++;
              break;
           }
           }
       }
       return howMany;
    }
    /**
     * Reads row rowN directly, with the column found as in the other getCell; an index beyond the
     * table falls into the catch and gives NaN.
     */
    public double getCell(int rowN, String colM){
        if(colRowNumber<0) return Double.NaN;
        int column = -1;
        final Pattern cp = Pattern.compile(colM,C);
        for(int j=1; j<table[colRowNumber].length; j++)
           if(cp.matcher(table[colRowNumber][j].toString()).find()){column=j;break;}
        if(column<0) return Double.NaN;
        try{
           Object oo = table[rowN][column];
           return oo instanceof Number? ((Number)oo).doubleValue():Double.NaN;
        }catch(Exception ex){
            return Double.NaN;
        }
    }
}
