/*
 * Converts a map of drawing components to a line-based "Label: value" text form and back, and
 * reads and writes that text from files. display walks the map and writes each component's type
 * fields, then its device fields through displayDevice. parse reads the text one line at a time: a
 * "Type:" line starts a new component, a "Name:" line stores it in the map, and every later line
 * is passed to the parse overload for that component's type. Each type overload first runs the
 * ComponentBase overload for the shared keys. A name starting with "Nested" loads a second display
 * from the database or a file, and parses it under a longer key prefix.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Every method is static and no state is kept between calls; the map built by parse is the only
 * thing that display and isNested share.
 */
public class TextParser {
  
    /**
     * Returns one block of lines per top-level component, in whatever order the HashMap iterates,
     * so the output order can differ from the order the components were read in. Each block begins
     * with a "Type:" line, which is the marker parse needs to start a new component.
     */
    public static String display(HashMap map) {
        StringBuffer buffer = new StringBuffer();
        // Only the values are visited; the key is not written, and the name comes from the
        // component's id instead.
        Iterator iterator = map.values().iterator();
        while(iterator.hasNext()) {
            Object component = iterator.next();
            // A nested display's components are read from its own entry or file, not written here.
            if(isNested(map, "", ((ComponentBase) component).id)) continue;
            // A component that matches none of the five types writes no type block, but it still
            // gets the device lines appended below.
            if(component instanceof RectangleComponent) {
                RectangleComponent comp = (RectangleComponent) component; 
                // The array order is the output order: each pass writes one label and then the
                // value that the switch picks for the same index.
                String[] labels = {"Type: ","Name: ","Xstart: ","Ystart: ","Width: ","Height: ","IsFilled: ","Color: ","Tip: "};
                for(int ii=0; ii<labels.length; ii++) {
                    buffer.append(labels[ii]);
                    switch(ii) {
                        case 0:
                            buffer.append("Rectangle\n");
                            break;
                        case 1:
                            // The name written here is what parse later joins to its prefix to
                            // rebuild the map key.
                            buffer.append(Setup.getId(comp.id)+"\n");
                            break;
                        case 2:
                            buffer.append(comp.xStart+"\n");
                            break;
                        case 3:
                            buffer.append(comp.yStart+"\n");
                            break;
                        case 4: 
                            buffer.append(comp.width+"\n");
                            break;
                        case 5:
                            buffer.append(comp.height+"\n");
                            break;
                        case 6:
                            buffer.append(comp.isFilled+"\n");
                            break;
                        case 7:
                            // The Color is written as the text that ComponentPanel.color returns;
                            // parse turns it back with the String overload of that method.
                            buffer.append(ComponentPanel.color(comp.color)+"\n");
                            break;
                        case 8:
                            // A null tip is written as the text "null", so reading it back gives
                            // the string "null" rather than null.
                            buffer.append(comp.tip+"\n");
                            break;
                    }
                }    
            }
            else if(component instanceof OvalComponent) {
                OvalComponent comp = (OvalComponent) component;
                String[] labels = {"Type: ","Name: ","Xstart: ","Ystart: ","Width: ","Height: ","IsFilled: ","Color: ","Tip: "};
                for(int ii=0; ii<labels.length; ii++) {
                    buffer.append(labels[ii]);
                    switch(ii) {
                        case 0:
                            buffer.append("Oval\n");
                            break;
                        case 1:
                            buffer.append(Setup.getId(comp.id)+"\n");
                            break;
                        case 2:
                            buffer.append(comp.xStart+"\n");
                            break;
                        case 3:
                            buffer.append(comp.yStart+"\n");
                            break;
                        case 4: 
                            buffer.append(comp.width+"\n");
                            break;
                        case 5:
                            buffer.append(comp.height+"\n");
                            break;
                        case 6:
                            buffer.append(comp.isFilled+"\n");
                            break;
                        case 7:
                            buffer.append(ComponentPanel.color(comp.color)+"\n");
                            break;
                        case 8:
                            buffer.append(comp.tip+"\n");
                            break;
                    }
                }    
            }
            else if(component instanceof TextComponent) {
                TextComponent comp = (TextComponent) component;
                // "Nprecision:" has no trailing space, which does no harm because parse trims each
                // key and value.
                String[] labels = {"Type: ","Name: ","Text: ","Xstart: ","Ystart: ","Width: ","Height: ","IsFilled: ",
                    "Color: ","IsLabel: ","Text Name: ","Text Style: ","Text Size: ","Text ForeGround: ","Text BackGround: ","Nprecision:","Tip: "};
                for(int ii=0; ii<labels.length; ii++) {
                    buffer.append(labels[ii]);
                    switch(ii) {
                        case 0:
                            buffer.append("Text\n");
                            break;
                        case 1:
                            buffer.append(Setup.getId(comp.id)+"\n");
                            break;
                        case 2:
                            // A line break inside the text would split it, and parse would read
                            // the part after the break as a separate line.
                            buffer.append(comp.text+"\n");
                            break;
                        case 3:
                            buffer.append(comp.xStart+"\n");
                            break;
                        case 4: 
                            buffer.append(comp.yStart+"\n");
                            break;
                        case 5:
                            buffer.append(comp.width+"\n");
                            break;
                        case 6:
                            buffer.append(comp.height+"\n");
                            break;
                        case 7:
                            buffer.append(comp.isFilled+"\n");
                            break;
                        case 8:
                            buffer.append(ComponentPanel.color(comp.color)+"\n");
                            break;
                        case 9:
                            buffer.append(comp.isLabel+"\n");
                            break;
                        case 10:
                            buffer.append(comp.fName+"\n");
                            break;
                        case 11:
                            buffer.append(comp.fStyle+"\n");
                            break;
                        case 12:
                            buffer.append(comp.fSize+"\n");
                            break;
                        case 13:
                            buffer.append(ComponentPanel.color(comp.fore)+"\n");
                            break;
                        case 14:
                            buffer.append(ComponentPanel.color(comp.back)+"\n");
                            break;
                        case 15:
                            buffer.append(comp.nPrecision+"\n");
                            break;
                        case 16:
                            buffer.append(comp.tip+"\n");
                            break;
                    }
                }    
            }
            else if(component instanceof LineComponent) {
                LineComponent comp = (LineComponent) component;
                // Lines store end coordinates and a line width in place of width, height and fill.
                String[] labels = {"Type: ","Name: ","Xstart: ","Ystart: ","Xend: ","Yend: ","Line Width: ",
                    "Color: ","Tip: "};
                for(int ii=0; ii<labels.length; ii++) {
                    buffer.append(labels[ii]);
                    switch(ii) {
                        case 0:
                            buffer.append("Line\n");
                            break;
                        case 1:
                            buffer.append(Setup.getId(comp.id)+"\n");
                            break;
                        case 2:
                            buffer.append(comp.xStart+"\n");
                            break;
                        case 3:
                            buffer.append(comp.yStart+"\n");
                            break;
                        case 4: 
                            buffer.append(comp.xEnd+"\n");
                            break;
                        case 5:
                            buffer.append(comp.yEnd+"\n");
                            break;
                        case 6:
                            buffer.append(comp.lWidth+"\n");
                            break;
                        case 7:
                            buffer.append(ComponentPanel.color(comp.color)+"\n");
                            break;
                        case 8:
                            buffer.append(comp.tip+"\n");
                            break;
                    }
                }    
            }
            else if(component instanceof ArcComponent) {
                ArcComponent comp = (ArcComponent) component;
                // The StartAngle and ArcAngle labels are matched by the Arc parse overload after
                // its colon becomes a bar.
                String[] labels = {"Type: ","Name: ","Xstart: ","Ystart: ","Width: ","Height: ","StartAngle:","ArcAngle:","IsFilled: ","Color: ","Tip: "};
                for(int ii=0; ii<labels.length; ii++) {
                    buffer.append(labels[ii]);
                    switch(ii) {
                        case 0:
                            buffer.append("Arc\n");
                            break;
                        case 1:
                            buffer.append(Setup.getId(comp.id)+"\n");
                            break;
                        case 2:
                            buffer.append(comp.xStart+"\n");
                            break;
                        case 3:
                            buffer.append(comp.yStart+"\n");
                            break;
                        case 4: 
                            buffer.append(comp.width+"\n");
                            break;
                        case 5:
                            buffer.append(comp.height+"\n");
                            break;
                        case 6:
                            buffer.append(comp.startAngle+"\n");
                            break;
                        case 7:
                            buffer.append(comp.arcAngle+"\n");
                            break;
                        case 8:
                            buffer.append(comp.isFilled+"\n");
                            break;
                        case 9:
                            buffer.append(ComponentPanel.color(comp.color)+"\n");
                            break;
                        case 10:
                            buffer.append(comp.tip+"\n");
                            break; 
                    }
                }    
            }    
            // Device lines follow every component's block, so parse reads them into the most
            // recent component through the ComponentBase overload.
            buffer.append(displayDevice((ComponentBase) component)); 
        }  
        return buffer.toString();
    }
 
    /**
     * Writes the five device-related fields that every ComponentBase carries, using keys the
     * ComponentBase parse overload matches case-insensitively.
     */
    private static String displayDevice(ComponentBase comp) {
        StringBuffer buffer = new StringBuffer();
        String[] labels = {"Device: ","Descriptor: ","Limits: ","Data Logger: ","ShowReadings: "};
        for(int ii=0; ii<labels.length; ii++) {
            buffer.append(labels[ii]);
            switch(ii) {
                case 0:
                    buffer.append(comp.device+"\n");
                    break;
                case 1:
                    buffer.append(comp.descriptor+"\n");
                    break;
                case 2:
                    buffer.append(comp.limits+"\n");
                    break;
                case 3:
                    buffer.append(comp.logger+"\n");
                    break;
                case 4: 
                    buffer.append(comp.showReading+"\n");
                    break;
            }
        }  
        return buffer.toString();
    }
     
     
    /**
     * True when id lies under another key of map that is longer than pre, that is in a nested
     * display: ".Nested 5.x" lies under ".Nested 5".
     */
    public static boolean isNested(HashMap map, String pre, String id) {
        // With pre "" every non-empty key qualifies; a longer pre excludes keys at or below its
        // own length from the test.
        Iterator iterator = map.keySet().iterator();
        while(iterator.hasNext()) {
            String key = (String) iterator.next();
            // Example: key ".Nested 5" and id ".Nested 5.Rect1" match; id ".Nested 55.Rect1" does
            // not, because of the added dot.
            if(key.length() > pre.length() && id.startsWith(key + ".")) return true;
        }
        return false;
    }

    /**
     * Builds a map from key pre + "." + name to component. A field line is used only after a
     * "Type:" line has set the current type; field lines before any "Type:" line are ignored
     * because the type code is still 0.
     */
    public static HashMap parse(String pre, String display) {
        HashMap map = new HashMap();
        // StringTokenizer merges runs of line breaks, so blank lines yield no tokens.
        StringTokenizer nzer = new StringTokenizer(display,"\n");
        // Type code of the current component: 1 rectangle, 2 oval, 3 text, 4 line, 5 arc. It picks
        // which parse overload receives the field lines.
        int is = 0;
        Object obj = null;
        while(nzer.hasMoreTokens()) {
            // Trimming removes leading indentation and trailing spaces, so "Tip: " becomes "Tip:",
            // with no value left after the colon.
            String line = nzer.nextToken().trim();
            if(line.startsWith("Type: Rectangle")) {
                is = 1;
                // Starts from zero geometry and a null color; any field whose line is missing or
                // fails to parse keeps these defaults.
                obj = new RectangleComponent("",0,0,0,0,null);
                continue;
            }
            if(line.startsWith("Type: Oval")) {
                is = 2;
                obj = new OvalComponent("",0,0,0,0,null);
                continue;
            }
            if(line.startsWith("Type: Text")) {
                is = 3;
                obj = new TextComponent("","",0,0,0,0,null);
                continue;
            }
            if(line.startsWith("Type: Line")) {
                is = 4;
                obj = new LineComponent("",0,0,0,0,null);
                continue;
            }
            if(line.startsWith("Type: Arc")) {
                is = 5;
                obj = new ArcComponent("",0,0,0,0,null);
                continue;
            }
            // The Name line puts the component in the map straight away; field lines that follow
            // still change the same object, because the map holds that object.
            if(line.startsWith("Name:")) {
                // substring(6) drops "Name: " (five characters and the space); trim removes any
                // further spacing.
                String id = line.substring(6).trim();
                ((ComponentBase) obj).id = pre+"."+id;
                // Example: pre "" and name "Rect1" give key ".Rect1"; inside nested display
                // ".Nested 5" the same name gives ".Nested 5.Rect1".
                map.put(pre+"."+id,obj);
                // The "Nested..." component itself stays in the map as an ordinary entry; its
                // contents are added under its own key as the new prefix.
                if(id.startsWith("Nested")) {
                    try {
                        // nested display: a number selects a database entry, anything else a file name
                        String label = id.substring(6).trim();
                        int db = 0;
                        try {
                            // A label that is not a number leaves db at 0.
                            db = Integer.parseInt(label);
                        }
                        catch(Exception ex1) {}
                        // A db of 0 means the label is read as a file name, so the label "0" is
                        // also taken as a file name.
                        String dsp = (db == 0) ? readFile(label) : Database.getText(db);
                        // The recursive result uses keys that start with this component's key;
                        // putAll replaces any entry already in the map under the same key.
                        map.putAll(parse(pre+"."+id, dsp)); 
                    }
                    catch(Exception ex) {
                        // A failed nested load is printed, and the nested component keeps its
                        // entry without any contents.
                        ex.printStackTrace();
                    }
                }
                continue;
            }
            if(is == 1) {
                // Only the first colon becomes a bar, so "Tip: a:b" becomes "Tip| a:b" and the
                // value keeps its later colon.
                parse((RectangleComponent) obj, line.replaceFirst(":", "|"));
                continue;
            }
            if(is == 2) {
                parse((OvalComponent) obj, line.replaceFirst(":", "|"));
                continue;
            }
            if(is == 3) {
                parse((TextComponent) obj, line.replaceFirst(":", "|"));
                continue;
            }
            if(is == 4) {
                parse((LineComponent) obj, line.replaceFirst(":", "|"));
                continue;
            }
            if(is == 5) {
                parse((ArcComponent) obj, line.replaceFirst(":", "|"));
                continue;
            }
        }
        return map;
    }
      
      
    /**
     * Handles the keys every component type shares. It is called first by each type overload, so a
     * line is checked against both key lists.
     */
    private static void parse(ComponentBase comp, String line) {
        // Any failure leaves the field unchanged. For example, "Tip|" has one token, so reading
        // data[1] throws, the exception is caught, and the tip keeps its earlier value.
        try {
            // The index of each key is its switch case. "Name" at index 0 has no case, because
            // Name lines are handled in the public parse before they get here.
            String[] keys = {"Name","Xstart", "Ystart", "IsFilled", "Color", "Tip", "Device", "Descriptor", "Limits", "Data Logger", "ShowReadings" };
            // Splitting on every bar means a value containing "|" keeps only the part before that
            // bar in data[1].
            StringTokenizer nzer = new StringTokenizer(line,"|");
            int type;
            String[] data = new String[nzer.countTokens()];
            int nn = 0;
            boolean fnd = false;
            while(nzer.hasMoreTokens()) 
             data[nn++] = nzer.nextToken().trim();   
            // Stops at the first key equal to data[0]; when no key matches, type stays -1 and
            // nothing changes.
            for(int ii=0; !fnd && ii<keys.length; ii++) {
                fnd = keys[ii].equalsIgnoreCase(data[0]);
                type = (fnd) ? ii : -1;
                switch(type) {
                    case 1:
                        comp.xStart = Integer.parseInt(data[1]);
                        break; 
                   case 2:
                        comp.yStart = Integer.parseInt(data[1]);
                        break; 
                   case 3:
                        // The Boolean(String) constructor gives true only for "true" in any letter
                        // case; any other text gives false.
                        comp.isFilled = (new Boolean(data[1])).booleanValue();
                        break; 
                   case 4:
                        // The String overload of ComponentPanel.color returns an Object, which is
                        // cast to Color here.
                        comp.color = (Color) ComponentPanel.color(data[1]);
                        break;         
                   case 5:
                        comp.tip = data[1];
                        break;    
                   case 6:
                        comp.device = data[1];
                        break;      
                   case 7:
                        comp.descriptor = data[1];
                        break;    
                   case 8:
                        comp.limits = data[1];
                        break;      
                   case 9:
                        comp.logger = data[1];
                        break;   
                   case 10:
                        // Reads the same true/false text that displayDevice writes for
                        // showReading.
                        comp.showReading = (new Boolean(data[1])).booleanValue();
                        break; 
                                  
                }
            }  
        }
        catch(Exception ex) {}
    }
 
    /**
     * Runs the ComponentBase overload first, then matches the same line against the rectangle's
     * own keys; a line matches at most one of the two lists.
     */
    private static void parse(RectangleComponent comp, String line) {
        try {  
            parse((ComponentBase) comp, line);
            String[] keys = {"Width", "Height"};
            StringTokenizer nzer = new StringTokenizer(line,"|");
            int type;
            String[] data = new String[nzer.countTokens()];
            int nn = 0;
            boolean fnd = false;
            while(nzer.hasMoreTokens()) 
             data[nn++] = nzer.nextToken().trim();   
            for(int ii=0; !fnd && ii<keys.length; ii++) {
                fnd = keys[ii].equalsIgnoreCase(data[0]);
                type = (fnd) ? ii : -1;
                switch(type) {
                   case 0:
                        // Integer.parseInt rejects non-integer text such as "10.5"; the exception
                        // is caught and the width stays as it was.
                        comp.width = Integer.parseInt(data[1]);
                        break; 
                   case 1:
                        comp.height = Integer.parseInt(data[1]);
                        break;           
                }
            }  
        }
        catch(Exception ex) {}
    }
 
    /**
     * Mirrors the rectangle overload: shared keys first, then the width and height keys.
     */
    private static void parse(OvalComponent comp, String line) {
        try { 
            parse((ComponentBase) comp, line);
            String[] keys = {"Width", "Height"};
            StringTokenizer nzer = new StringTokenizer(line,"|");
            int type;
            String[] data = new String[nzer.countTokens()];
            int nn = 0;
            boolean fnd = false;
            while(nzer.hasMoreTokens()) 
             data[nn++] = nzer.nextToken().trim();   
            for(int ii=0; !fnd && ii<keys.length; ii++) {
                fnd = keys[ii].equalsIgnoreCase(data[0]);
                type = (fnd) ? ii : -1;
                switch(type) {
                   case 0:
                        comp.width = Integer.parseInt(data[1]);
                        break; 
                   case 1:
                        comp.height = Integer.parseInt(data[1]);
                        break;           
                }
            }  
        }
        catch(Exception ex) {}
    }
  
    /**
     * Text components add label, font, colour and precision keys to the shared ones.
     */
    private static void parse(TextComponent comp, String line) {
        try {
            parse((ComponentBase) comp, line);
            // Matching is by whole key, so "Text" and "Text Name" never match each other's lines.
            String[] keys = {"Text","Width", "Height", "IsLabel", "Text Name", "Text Style", "Text Size", "Text ForeGround","Text BackGround", "Nprecision" };
            StringTokenizer nzer = new StringTokenizer(line,"|");
            int type;
            String[] data = new String[nzer.countTokens()];
            int nn = 0;
            boolean fnd = false;
            while(nzer.hasMoreTokens()) 
             data[nn++] = nzer.nextToken().trim();   
            for(int ii=0; !fnd && ii<keys.length; ii++) {
                fnd = keys[ii].equalsIgnoreCase(data[0]);
                type = (fnd) ? ii : -1;
                switch(type) {
                   case 0:
                        comp.text = data[1];
                        break; 
                   case 1:
                        comp.width = Integer.parseInt(data[1]);
                        break;         
                   case 2:
                        comp.height = Integer.parseInt(data[1]);
                        break;              
                    case 3:
                        comp.isLabel = (new Boolean(data[1])).booleanValue();
                        break;  
                    case 4:
                        comp.fName = data[1];
                        break;   
                    case 5:
                        // The font style is read as a whole number, the same form display writes
                        // with comp.fStyle.
                        comp.fStyle = Integer.parseInt(data[1]);
                        break;       
                    case 6:
                        comp.fSize = Integer.parseInt(data[1]);
                        break;     
                    case 7:
                        comp.fore = (Color) ComponentPanel.color(data[1]);
                        break;       
                     case 8:
                        // The background colour goes through the same ComponentPanel.color
                        // conversion as the foreground colour and the shared colour.
                        comp.back = (Color) ComponentPanel.color(data[1]);
                        break;         
                     case 9:
                        comp.nPrecision = Integer.parseInt(data[1]);
                        break;     
                }
            }  
        }
        catch(Exception ex) {}
    }
   
    /**
     * Lines have no width, height or fill keys of their own; their end point and stroke width are
     * read here.
     */
    private static void parse(LineComponent comp, String line) {
        try { 
            parse((ComponentBase) comp, line);
            String[] keys = {"Xend", "Yend", "Line Width"};
            StringTokenizer nzer = new StringTokenizer(line,"|");
            int type;
            String[] data = new String[nzer.countTokens()];
            int nn = 0;
            boolean fnd = false;
            while(nzer.hasMoreTokens()) 
             data[nn++] = nzer.nextToken().trim();   
            for(int ii=0; !fnd && ii<keys.length; ii++) {
                fnd = keys[ii].equalsIgnoreCase(data[0]);
                type = (fnd) ? ii : -1;
                switch(type) {
                   case 0:
                        comp.xEnd = Integer.parseInt(data[1]);
                        break; 
                   case 1:
                        comp.yEnd = Integer.parseInt(data[1]);
                        break;         
                   case 2:
                        // Line width is the one field read as a float, so "1.5" is accepted here
                        // but would be rejected by the integer fields.
                        comp.lWidth = Float.parseFloat(data[1]);
                        break;            
                }
            }  
        }
        catch(Exception ex) {}
    }
 
    /**
     * Arcs read both angles as whole numbers, in addition to width and height.
     */
    private static void parse(ArcComponent comp, String line) {
        try { 
            parse((ComponentBase) comp, line);
            String[] keys = {"Width", "Height", "StartAngle", "ArcAngle"};
            StringTokenizer nzer = new StringTokenizer(line,"|");
            int type;
            String[] data = new String[nzer.countTokens()];
            int nn = 0;
            boolean fnd = false;
            while(nzer.hasMoreTokens()) 
             data[nn++] = nzer.nextToken().trim();   
            for(int ii=0; !fnd && ii<keys.length; ii++) {
                fnd = keys[ii].equalsIgnoreCase(data[0]);
                type = (fnd) ? ii : -1;
                switch(type) {
                    case 0:
                        comp.width = Integer.parseInt(data[1]);
                        break; 
                    case 1:
                        comp.height = Integer.parseInt(data[1]);
                        break;         
                    case 2:
                        comp.startAngle = Integer.parseInt(data[1]);
                        break;         
                    case 3:
                        comp.arcAngle = Integer.parseInt(data[1]);
                        break;  
                }
            }  
        }
        catch(Exception ex) {}
    }
 
  
    /**
     * Returns the file's lines, each ending in "\n". Any read failure is caught inside, so the
     * caller gets whatever was read before it: an empty string when the file could not be opened.
     */
    public static String readFile(String file) throws Exception {
        try {
            String output = "";
            // Because this catch takes every exception, parse receives an empty display for a
            // missing nested file and adds no entries.
            try {
                BufferedReader inputStream = null;
                try {
                  inputStream = new BufferedReader(
                     new FileReader(file));
                  String c = "";
                  while((c = inputStream.readLine()) != null) 
                      output = output.concat(c+"\n");
                } finally {
                  // The reader is closed in finally, so it is closed both after a normal read and
                  // after a failed one.
                  if (inputStream != null) {
                    inputStream.close();
                  }
                }
            }
            catch(Exception ex) {}
            return output;
        }
        catch(Exception ex) {
            throw ex;
        }
    } 
     
    /**
     * Writes data to the named file, replacing what it held. Errors are passed on to the caller.
     */
    public static void writeFile(String file, String data) throws Exception {
        try {
            FileWriter outputStream = null;
            try {
              // This FileWriter constructor truncates an existing file rather than appending to
              // it.
              outputStream = new FileWriter(file);
              outputStream.write(data);
            } finally {
              // The writer may be null if the constructor threw; the check skips close in that
              // case.
              if (outputStream != null) {
                outputStream.close();
              }
            }
        }
        catch(Exception ex) {
            throw ex;
        }
    } 
}
