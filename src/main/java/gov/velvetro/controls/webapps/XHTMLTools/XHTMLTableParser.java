/*
 * Reads an HTML page from a path, URL or stream and returns the cells of its table as rows of
 * Integer, Double or String values. The input is first rewritten line by line into one byte buffer
 * so that a SAX parser will accept it. Handler then collects the td texts of each tr, starting at
 * the first table element, and turns the rows into a jagged array when the document ends. Every
 * failure is printed and gives null.
 */
package gov.velvetro.controls.webapps.XHTMLTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XHTMLTableParser{

    private static XHTMLTableParser parser = null;
    private XHTMLTableParser(){}
    /**
     * Returns one shared instance, made on the first call; the class has no instance fields.
     */
    public static XHTMLTableParser getParser(){
        if(parser==null) parser = new XHTMLTableParser();
        return parser;
    }
    public Object[][] parse(String fileName){
        if(fileName.trim().startsWith("http://")){
          try{
            return parse(new URL(fileName));
          }catch(Exception ex){
            ex.printStackTrace();
          }
        }else{
          try{
            return parse(new File(fileName));
          }catch(Exception ex){
            ex.printStackTrace();
          }
        }
        return null;
    }
    public Object[][] parse(File aFile){
         try{
             InputStream is = new FileInputStream(aFile);
             Object[][] res = parse(is);
             try{is.close();}catch(Exception ex){};
             return res;
         }catch(Exception ex){
             ex.printStackTrace();
         }
         return null;
    }
    public Object[][] parse(URL url){
         try{
             InputStream is = url.openStream();
             Object[][] res = parse(is);
             try{is.close();}catch(Exception ex){};
             return res;
         }catch(Exception ex){
             ex.printStackTrace();
         }
         return null;
    }
    /**
     * External general and parameter entities are turned off on every new SAXParser. Lines are
     * decoded and re-encoded with the platform default charset.
     */
    public Object[][] parse(InputStream is){
        SAXParser parser = null;
        if(parser==null)
           try{
             SAXParserFactory factory = SAXParserFactory.newInstance();
             factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
             factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
             parser = factory.newSAXParser();
           }catch(Exception ex){
             ex.printStackTrace();
             return null;
           }
        Handler h = new Handler();
        try{
            String s;
            ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
            LineNumberReader rd = new LineNumberReader(new InputStreamReader(is));
            while((s=rd.readLine())!=null){
               // Lines are trimmed and keep their case; tags are matched ignoring case. META
               // lines are dropped, and the TABLE and TD NOWRAP tags lose their attributes so
               // plain HTML can pass as XML. Line breaks are removed, except after TABLE. 11 is
               // the length of "<TD NOWRAP>".
               String us = s.trim();
               String uc = us.toUpperCase();
               if(uc.startsWith("<META")) continue;
               if(uc.startsWith("<TABLE")) us = us.substring(0, 6) + ">\n";
               if( uc.startsWith("<TD NOWRAP>") )
                  us = us.substring(0, 3) + ">" + us.substring(11);
               // No separator goes between lines, so text split across lines in the source is
               // joined directly.
               byteOS.write(us.getBytes());
            }
            rd.close();
            byteOS.close();
            ByteArrayInputStream byteIS = new ByteArrayInputStream(byteOS.toByteArray());

            parser.parse(byteIS, h);
            byteIS.close();
            return h.getResults();
        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * helper class which does actual xml parsing
     */
   private static class Handler extends DefaultHandler{
      /**
       * The number of table start tags to pass before capture begins; 0 takes the first table.
       */
      private int tablesToSkip = 0;
      public Handler(){this(0);}
      public Handler(int tablesToSkip){
        this.tablesToSkip = tablesToSkip;
      }
      public void characters(char[] ch,int start,int length)
                 throws SAXException{
          if(sb!=null) sb.append(ch, start, length);
      }
      /**
       * Any end tag closes the cell while a cell buffer is open. Commas are stripped, then Integer
       * and then Double are tried, and otherwise the String is kept: "1,234" gives 1234, "2.5"
       * gives 2.5, and an empty cell gives "".
       */
      public void endElement(String uri, String localName, String qName)
          throws SAXException{
          if(sb!=null){
              Object got = null;
              String ss = sb.toString().trim().replaceAll(",", "");
              try{
                got = new Integer(ss);
              }catch(Exception ex){}
              if(got==null)
                 try{
                   got = new Double(ss);
                 }catch(Exception ex){}
              if(got==null)
                 got = ss;
              ((List)res.get(res.size()-1)).add(got);
          }
          sb = null;
      }
      public void startElement(String uri, String localName,
          String qName, Attributes attributes) throws SAXException {
          // Once capture has begun, later table tags are ignored while td and tr keep being
          // collected, so rows of any following table are appended too. Each td must come after a
          // tr.
          if(res!=null){
            if( qName.equalsIgnoreCase("td") ){
                sb = new StringBuffer();
            }
            else if( qName.equalsIgnoreCase("tr") ){
                res.add(new ArrayList());
            }
          } else if( qName.equalsIgnoreCase("table") ){
            if(tablesToSkip==0)
              this.res = new ArrayList();
            tablesToSkip--;
          }
      }
      private StringBuffer sb = null;
      private List res = null;

      private Object[][] finalResults = null;
      /**
       * Each row keeps its own length, one entry per cell. When no table was seen, getResults
       * stays null.
       */
      public void endDocument(){
        if(res==null){ pln("res==null"); return; }
        finalResults = new Object[res.size()][1];
        for(int i=0; i<finalResults.length; i++){
          finalResults[i] = ((List)res.get(i)).toArray();
          ((List)res.get(i)).clear();
        }
        res.clear();
      }
      public Object[][] getResults(){ return finalResults; }
   }
    public static void pln(Object o){ System.out.println(o); }
}
