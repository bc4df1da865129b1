/*
 * Reads a notebook's table of contents from index.lst on the SendPostUtil host and turns each
 * usable line into a NotebookListInfo page held in categories. getCategories opens the stream,
 * feeds every line to parseTOCLine and returns the label "Pages", or returns "" after a console
 * message (and a dialog in GUI mode) when the URL cannot be built, opened or read.
 * getSubCategories then loads a chosen page's sources and exposes that page's list as
 * subCategories.
 */
package gov.velvetro.controls.tools.sendpost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class ElogObjectBDOriginal extends ElogObject {
    /**
     * A single space, so runs of spaces produce empty fields.
     */
    static Pattern patspace = Pattern.compile(" ");
    public ElogObjectBDOriginal(String shortName, String name) {
        super(shortName,name);
        logType=0;
    }
    public String getCategories() {
        URL url=null;
        InputStream is = null;
        InputStreamReader isr = null; 
        BufferedReader br=null;
        
        categories.clear();
        
        // Get the Table of contents
        
        try {
            url = new URL ("http://"+SendPostUtil.hostname+"/MCRlog/notebooks/"+shortName+"/index.lst");
            is = url.openStream();
        } catch (MalformedURLException e) {
            System.out.println ("Couldn't get the TOC for '"+"name"+"'");
            if (SendPostUtil.debug)e.printStackTrace();
            if (SendPostUtil.guiMode) JOptionPane.showMessageDialog(null, "Can't find '"+url.toString()+"'");
            return "";
        } catch (IOException e) {
            System.out.println ("Couldn't open stream to url");
            if (SendPostUtil.debug)e.printStackTrace();
            if (SendPostUtil.guiMode) JOptionPane.showMessageDialog(null, "Can't open '"+url.toString()+"'");
            return "";
        }
        
        isr = new InputStreamReader(is);
        br = new BufferedReader(isr);
        
        // Pages are put at the head of the list so that the latest ones show at the top,
        // except for the "ctrl" notebook, where they keep the order of the table
        
        boolean putAtHead=true;
        
        // Tested against the display name, not shortName, so only a logbook whose name is exactly
        // ctrl keeps file order.
        if (name.equals("ctrl")) {
          putAtHead=false;
        }
        
        try {
                String currentLine;
                
                while ((currentLine=br.readLine()) != null) {
                   
                   // With putAtHead, index lines for pages 1, 2, 3 end up in categories as 3, 2,
                   // 1.
                   parseTOCLine(currentLine,putAtHead);
                    
                }
            } catch (IOException e) {
                System.out.println ("Can't read ");
                if (SendPostUtil.debug)e.printStackTrace();
                if (SendPostUtil.guiMode) JOptionPane.showMessageDialog(null, "Can't read '"+url.toString()+"'");
                return "";
            }
            
            
            try {
                is.close();
                isr.close();
                br.close();
  
            }catch (IOException e) {
                System.out.println ("Can't close");
                if (SendPostUtil.debug)e.printStackTrace();
            }
            
            return "Pages";
    }
    
    public void parseTOCLine(String currentLine, boolean putAtHead){
        
        // At most five fields: the fifth keeps any further spaces, so a multi-word title stays
        // whole.
        String [] tmp = patspace.split(currentLine.trim(),5);
        
        if (tmp.length < 4) {
            return;
        }
        
        // A non-numeric first field throws NumberFormatException, which the IOException handlers
        // in getCategories do not catch.
        int pageNum = Integer.parseInt(tmp[0]);
        
        if (pageNum < 0) {
            return;
        }
        
        String fileList = "";
        NotebookListInfo nli;
        
        if (tmp.length >= 5) {
            
            nli = new NotebookListInfo(pageNum,tmp[1], tmp[4],shortName);
        } else {
            
            // Four-field lines build the title from the file name: 'a_b_c_d_e.log' gives parts a,
            // b, c, d, e and the title 'e b c d'; fewer than five parts throws
            // ArrayIndexOutOfBoundsException.
            String [] parts = tmp[1].replaceAll(".log","").replaceAll("_"," ").split(" ");
            //  month is parts[4], year is parts[1] day is parts[2] time is parts[3]
            String title= parts[4] + " " + parts[1]+" " +parts[2] + " " + parts[3];
            
            nli = new NotebookListInfo(pageNum,tmp[1],title,shortName);
        }
        
        if (putAtHead) categories.add(0,nli);
        else categories.add(nli);
        
    }
    public String getSubCategories(Object category) {
        System.out.println("In get Sub cat '"+category+"'");
        if (category.toString() =="") return null;
        
        // The argument must be a NotebookListInfo; getInfo downloads its sources again, and
        // subCategories then refers to that same list rather than to a copy.
        NotebookListInfo catg = ((NotebookListInfo) category);
        catg.getInfo();
        subCategories=catg.sources;
        return "Categories";
    }
}
