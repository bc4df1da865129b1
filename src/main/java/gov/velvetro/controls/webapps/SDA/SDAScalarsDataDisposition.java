/*
 * Fills a device-collection XML element with value children taken from the values map of the
 * reading job, then prunes it. formXML walks each device, picks the property from its pi
 * attribute, and copies the matching entries with index, units, color and timestamp. It then drops
 * empty devices and releases its state; it runs once, after which ready is true and col is null.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.tools.TableCells.FormattedDoubleTimed;
import gov.velvetro.controls.tools.TableCells.Value;
import gov.velvetro.controls.webapps.ReadingJob.ReadingJobDisposition;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.jdom.Element;

public class SDAScalarsDataDisposition extends ReadingJobDisposition{
    transient Element col;

    public Element getCollection(){ return col;}

    /**
     * Translates pi attribute codes into the property names used in values keys; a blank pi means
     * r, and any other unmapped code skips the device.
     */
    static transient Map num2prop=new HashMap();
    static{
        num2prop.put("12","r");
        num2prop.put("13","s");
        num2prop.put("4","stat");
    }

    public SDAScalarsDataDisposition(Element col){
		super();
        this.col=col;
		need=new boolean[29];
		Arrays.fill(need,false);
		need[7]=true;
        need[5]=true;
        need[6]=true;
    }

    public void formXML(){
        System.currentTimeMillis();
        boolean flag;
        String prop, name;
        Iterator iter=col.getChildren("device").iterator();

        while(iter.hasNext()){
            Element dev=(Element)iter.next();

            name=dev.getAttributeValue("name").toUpperCase().trim();

            prop=dev.getAttributeValue("pi");
            prop=(prop==null||prop.trim().length()==0)?"r":(String)num2prop.get(prop.trim());
            if(prop==null) continue;
            flag=false;
            do {
                flag=false;
                // Selects the keys for this device name and property, including indexed ones
                // written as NAME>index; the upper bound NAME>zzzzz caps the index text.
                SortedMap sm=values.subMap(new String[] {name,prop},new String[] {name+">zzzzz",prop});

                if(sm.isEmpty()) break;
                Iterator jter=sm.keySet().iterator();
                while(jter.hasNext()){
                    try {
                        String[] key=(String[])jter.next();


                        // Units entries share this range; they are read separately below and not
                        // emitted as values.
                        if(key[1].indexOf("nits")>=0) continue;

                        final Element el=new Element("value");
                        el.setAttribute("prop",prop);

                        String n=key[0];
						String index="0";
                        int i;
						// The part after '>' is the element index; a plain name gets ind 0.
						if((i=n.indexOf('>'))>=0) index=n.substring(i+1);
						el.setAttribute("ind",index);
                        final String units=(String)values.get(new String[] {n,prop+"Units"});
                        if(units!=null && units.trim().length()>0) el.setAttribute("units",units.trim());

                        Object o=values.get(key);
                        if(o instanceof Value)
                        {
                            final Value val=(Value)o;
                            Color color=val.getColor();

                            // Non-red colors are replaced: stat values turn dark blue and other
                            // s-prefixed values blue; stat must be tested first because it also
                            // starts with s.
                            if(prop.startsWith("stat") && color!=Color.red) color=Color.blue.darker();
                            else if(prop.startsWith("s") && color!=Color.red) color=Color.blue;

                            // Setting bit 24 before toHexString keeps the leading zeros, and
                            // substring(1) drops that bit: 0x0000ff becomes 10000ff, then 0000ff.
                            el.setAttribute("color", "#"+Integer.toHexString((color.getRGB()&0xffffff)|0x1000000).substring(1));
                        }

                        if(o instanceof FormattedDoubleTimed)
                        {
                            el.setAttribute("ts",Long.toString(((FormattedDoubleTimed)o).getDate().getTime()));
                        }

                        el.setText(o.toString().trim());

                        dev.addContent(el);
                    }
                    catch(ConcurrentModificationException e) {
                        System.out.println(col.getAttributeValue("ci"));
                        e.printStackTrace();
                        flag=true;
                        dev.removeChildren("value");
                        break;
                    } catch (Exception e) {
						e.printStackTrace();
					}
                }
            } while (flag);
        }

        // Empty devices are collected here and removed after the loop, since removing them while
        // iterating the child list would disturb the iteration.
        ArrayList toRemove=new ArrayList();
        iter=col.getChildren("device").iterator();
        while(iter.hasNext())
		{
			Element dev=(Element)iter.next();
			
			final List l=dev.getChildren("value");
			
			if(l.size()==1)
			{
				final Element el=(Element)l.get(0);
				// A lone value at index 0 needs no ind attribute.
				if("0".equals(el.getAttributeValue("ind")))
				{
					el.removeAttribute("ind");
				}
			}
			else if(l.size()==0) toRemove.add(dev);
		}
        
        iter=toRemove.iterator();
        while(iter.hasNext()) col.removeContent((Element)iter.next());
        
        // ready marks completion; values, col and need are then dropped, so getCollection returns
        // null from here on.
        ready = true;
        values.clear();
        toRemove.clear();
        toRemove=null;
        values=null;
        col=null;
        need=null;
    }

    protected transient boolean ready=false;

}
