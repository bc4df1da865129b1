/*
 * Builds SVG text for state-machine displays and graph setups by joining elements through addAll,
 * add and escape. fsmToSVG measures the display with getDimension, scales it into an optional
 * target size, then writes every state's connector lines before the state boxes, so the boxes
 * cover the line ends. graphToSVG lays out a grid, axis labels, a legend and a title from the
 * numbers that GraphSetup.getSource returns. panelToSVG paints a Swing panel through SVGGraphics
 * and inlines the captured raster image as a base64 data URI. Byte helpers for XOR, zlib
 * compression and comparison sit beside them, exercised by test.
 */
package gov.velvetro.controls.webapps.Fsm.server;

import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay.OutputDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay.StateDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay.TransitionDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay.UserInput;
import gov.velvetro.controls.tools.svg.SVGGraphics;
import gov.velvetro.controls.webapps.syndi.HTTPUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A factory class to implement the dynamic generation of SVG text, based on user FsmDisplay, GraphSetup or JPanel. 
 */
public class FsmSVGFactory {
	
	
	/**
	 * Round trip: XOR str_2 onto str_1, deflate, inflate, XOR back with str_1. res_2 and res_3
	 * print 0 when decompress restores the XOR bytes and the round trip restores str_2 over the
	 * compared prefix.
	 */
	public static void test(String str_1, String str_2) { 
		// test a series of xor compression - decompression tests ...
		byte[] arr_1 = str_1.getBytes();
		byte[] arr_2 = str_2.getBytes();
		byte[] arr_3 = xor(arr_1, arr_2);
		byte[] arr_4 = compress(arr_3);
		byte[] arr_5 = decompress(arr_4);
		byte[] arr_6 = xor(arr_1, arr_5);
		int res_1 = cmp(arr_1, arr_2);
		int res_2 = cmp(arr_3, arr_5);
		int res_3 = cmp(arr_2, arr_6);
		System.out.println("RES: "+res_1+" : "+res_2+" : "+res_3+" INP " + arr_2.length+" XOR : "+arr_3.length+" : COMXOR " + arr_4.length+" : DEC " + arr_5.length+" : ORI " + arr_6.length);		
		return;
	}	
	
	/**
	 * Counts differing positions only within the common prefix, so {1,2} against {1,2,3} gives 0
	 * and bytes past the shorter length never count.
	 */
	public static int cmp(byte[] arr_1, byte[] arr_2) { 
		int res = 0;
		int len = Math.min(arr_1.length, arr_2.length);
		for (int i = 0; i < len; i++) { 
			byte   b_1 = arr_1[i];
			byte   b_2 = arr_2[i];
			res += (b_1 == b_2 ? 0 : 1);
		}
		return res;
	}
	
	/**
	 * zlib deflate at best compression. finish() must precede the loop or finished() never turns
	 * true. Output is drained in 1 KB chunks, and even empty input yields a short, non-empty
	 * stream.
	 */
	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setLevel(Deflater.BEST_COMPRESSION);
		deflater.setInput(data);
		deflater.finish();		
		// The input length is only the starting capacity; the stream grows as needed.
		ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];
		int nc = 0;
		while (! deflater.finished()) { 
			nc = deflater.deflate(buffer);
			os.write(buffer, 0, nc);
		}
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return os.toByteArray();
	}

	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);		
		ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];
		int nc = 0;
		// The loop ends when the inflater reaches the end of a zlib stream, as produced by
		// compress, or at corrupt or truncated data.
		while (! inflater.finished()) { 
			try {
				nc = inflater.inflate(buffer);
				// A zero-byte inflate that needs more input or a dictionary cannot progress, and
				// without this break the loop would spin forever.
				if (nc == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				os.write(buffer, 0, nc);
			} catch (DataFormatException e) {
				// On a format error the bytes inflated so far are returned.
				e.printStackTrace();
				break;
			}			
		}
		try {
			os.close();
		} catch (IOException e) {}
		return os.toByteArray();
	}
	
	/**
	 * The result has the length of the longer input, with the shorter one padded by zero bytes.
	 * For example {1,2,3} ^ {1} gives {0,2,3}. XOR with the same first array again yields the
	 * second array, zero-padded to that length.
	 */
	public static byte[] xor(byte[] str_1, byte[] str_2) {
		int len = Math.max(str_1.length, str_2.length);		
		byte[] result = new byte[len];		
		for (int i = 0; i < result.length; i++) { 
			byte b_1 = (i < str_1.length ? str_1[i] : (byte)0);
			byte b_2 = (i < str_2.length ? str_2[i] : (byte)0);
			byte b = (byte) (b_1 ^ b_2);
			result[i] = b;
		}		
		return result;
	}
	
	/**
	 * Convert a JPanel to a SVG string 
	 * @param panel -- a JPanel representative object
	 * @param var -- additional parameters [...]
	 * @return the SVG text of the panel
	 */
	public static String panelToSVG(JPanel panel, Object[] var) { 
		String result = "";
		try {
			int[] dim = new int[] {0,0}; 
			dim = new int[] {panel.getSize().width, panel.getSize().height};
			int[] wxy = new int[] {20, 20};
			JFrame fram = new JFrame();
			HashMap map = new HashMap();
			// Adding the panel to the new frame detaches it from any previous Swing parent. pack
			// then lays it out before painting.
			fram.getContentPane().add(panel);
			fram.setBounds(0, 0, dim[0]+wxy[0], dim[1]+wxy[1]);
			fram.pack();
		    // The map passed here is read back after painting, where the code expects it to hold a
		    // BufferedImage under a file-name key.
		    SVGGraphics snap = new SVGGraphics(fram, "PngFile", map);
		    try { 
		    	// A paint failure is only printed; the SVG is built from whatever was drawn.
		    	panel.paint(snap);
		    } catch (Exception ex) { 
		    	System.out.println("Printing Panel : "+ex);
		    }
			ByteArrayOutputStream obs   = new ByteArrayOutputStream();
		    fram.dispose();
		    try {
		        ByteArrayOutputStream bas = new ByteArrayOutputStream();
		        Object fileName = null;
		        // fileName ends as the last key in iteration order. With one entry that is the
		        // image; with several, HashMap order decides which one is used.
		        for (final Iterator iter = map.keySet().iterator(); iter.hasNext();) {
		            fileName = iter.next();
		        }		        
		        BufferedImage im = (BufferedImage) map.get(fileName);		        
		        HTTPUtil.output(im, bas, "png");		        
		        byte[] bytes = Base64.encodeBase64(bas.toByteArray());
		        String b64str = new String(bytes);
		        // The data URI carries a space after the comma before the base64 payload.
		        String dataURI = "data:image/png;base64, " + b64str;
		        bas.close();
		        bas = null; 
		        HTTPUtil.output(snap.getDocument(), obs);
		        result = obs.toString();
		        // Only the exact reference "PngFile$0.png" is swapped for the data URI, which
		        // inlines the image in the SVG.
		        result = result.replace("PngFile$0.png",dataURI);
		        // Drops everything before the root tag, such as an XML declaration. If "<svg" is
		        // missing, substring(-1) throws, and result keeps the full replaced text.
		        result = result.substring(result.indexOf("<svg"));
	            StringBuffer bf = new StringBuffer();
	            // ipos[0] lies just past the first '>', which ends the opening svg tag. ipos[1]
	            // marks the closing tag. All content is then wrapped in one group, "GroupID",
	            // carrying an identity scale transform.
	            int[] ipos = new int[] {result.indexOf(">")+1, result.indexOf("</svg>")};
	            bf.append(result.substring(0,ipos[0]));
	            bf.append(" <g id=\""+"GroupID"+"\" transform=\"scale(1.0,1.0)\"> ");      				
	            bf.append(result.substring(ipos[0],ipos[1]));
	            bf.append(" </g> </svg>");
	            result = bf.toString();
	            bf = null;
		        im= null;
		        map.clear();
		        map = null;
		        snap.dispose();
		        snap = null;				
			} catch (Exception ex) { 
				ex.printStackTrace();
			}			
			obs.close();
			obs = null;
			dim = null;
			wxy = null;
			fram = null;
			map = null;
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Memory test ...
	 * @param place -- string descriptor ...
	 */
	public static void memTest(String place) { 
		long mem = 10000L;
		// Values are divided by 10000, so the printed figures count units of 10,000 bytes. A
		// 536870912-byte maximum prints as 53687.
		long tot = Runtime.getRuntime().totalMemory()/mem;
		long fre = Runtime.getRuntime().freeMemory()/mem;
		long max = Runtime.getRuntime().maxMemory()/mem;
		Date  now = new Date();
		System.out.println(now+" : "+place+" : max "+max+" "+" : tot "+tot+" : fre "+fre);
	}
	
	/**
	 * Convert a GraphSetup to a SVG whole-text ...
	 * @param graph -- a GraphSetup object
	 * @param obj -- additional parameters
	 * @return the SVG text, empty for a non-merged graph with other than one plot
	 */
	public static String graphToSVG(Disposition.GraphSetup graph, Object[] obj) { 
		StringBuffer result = new StringBuffer();
		String EOL = "\n";
		try {
			final boolean print_chart = true;
			final boolean isMerged = graph.isMerged;
			final int     nPlots   = graph.nPlots;
			// obj must hold a Dimension or null at index 0. A null or empty obj throws inside the
			// try, and "" is returned.
			final Dimension dim  = (Dimension) obj[0]; 
			if (! isMerged && nPlots != 1 ) return result.toString();
			// The returned array is used as follows: [0],[1] plot origin, [2],[3] full size,
			// [4],[5] plot size, [6] x-label baseline, [7],[8] y-label x for even and odd plots,
			// [9],[10] title position.
			int[] bounds = graph.getSource(dim);
			// 1) Add the initial header 
			int[] marg = new int[] {40, 40};
			// The target size is dim less 40-pixel margins; without dim, the source's full width
			// and height are used.
			int[] wxy0 = new int[] {dim == null ? bounds[2] : dim.width - marg[0], dim == null ? bounds[3] : dim.height - marg[1]};
			int[] wxy  = new int[] {wxy0[0]-0, wxy0[1]-0};
			// Scales are capped at 1, so the graph shrinks but never grows. With bounds[2]=800 and
			// dim.width=640: wxy=600, scx=0.75.
			float scx  = (float) Math.min((float) wxy[0] / bounds[2], 1.0);
			float scy  = (float) Math.min((float) wxy[1] / bounds[3], 1.0);
			result.append("<?xml " + add("version", "1.0")+" ?>" + EOL); 
			// 2) Add the SVG tag 
			result.append(addAll("svg",new String[]{"width", "height", "version", "xmlns"}, new String[]{""+wxy[0], ""+wxy[1], "1.1", "http://www.w3.org/2000/svg"}, false) + EOL);
			// 3) Add an outermost group tag of the transform
			result.append("<g id=\"" + "GraphID" + "\" transform=\"scale("+scx+","+scy+")\">" + EOL);
			// 4) Background for the GraphSetup 
			result.append(addAll("rect", new String[] {"id", "x", "y", "width", "height", "fill", "fill-opacity"}, 
					new String[] { "BackGroundID", ""+(0), ""+(0),""+(bounds[2]+0), ""+(bounds[3]+0), "silver", "1.0" }, true) + EOL);
			// 5) Foreground for the GraphSetup 
			result.append(addAll("rect", new String[] {"id", "x", "y", "width", "height", "fill", "fill-opacity"}, 
			new String[] { "ForegroundID", ""+bounds[0], ""+bounds[1],""+(bounds[4]-0), ""+(bounds[5]-0), "white", "1.0" }, true) + EOL);
			if (print_chart) { 
				// 6) Graph Grid
				final int ndiv = Disposition.GraphSetup.N_MINOR;
				int[] ticX = new int[ndiv + 1];
				int[] ticY = new int[ndiv + 1];				
				for (int x = 0; x <= ndiv; x++) {
					// Ticks are evenly spaced with truncation. If ndiv=10, bounds[0]=50 and
					// bounds[4]=500, then x=3 gives 50+150=200.
					int tx = bounds[0] + (int)((double) x * bounds[4]/ndiv);
					int ty = bounds[1] + (int)((double) x * bounds[5]/ndiv);
					ticX[x] = tx;
					ticY[x] = ty;
				}
				result.append(grid(ticX,ticY) + EOL);
				// 7) GraphSetup text
				final int nxx = (graph.nPoints * graph.update)/graph.period;
				final int maxPlots = 3;
				final String[] colors = new String[]{"green", "blue", "red"};				
				int count = 0;
				for (int i=0; i <= ndiv; i+=2) { 
					// Scale text for nx units ..					
					String text = ""+(graph.period * nxx * i)/(1000 * ndiv);
					int x = ticX[i];
					int y = bounds[6];										
					result.append(addAll("text", new String[]{"id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "fill-opacity", "text"}, 
						new String[] { "xLabel"+(i/2), ""+x, ""+y, "middle", "fantasy", "10", "bold", "black", "1.0", text }, true));
				}				
				for (int ip = 0; ip < graph.nPlots; ip++) { 					
					for (int j=0; j <= ndiv; j+=2) { 
						// Labels run linearly from range minimum to maximum. The tick index is
						// mirrored through ticY[ndiv-j], so the minimum sits at the bottom, since
						// SVG y grows downward.
						double yval = graph.getRange(ip)[0]+(j * (graph.getRange(ip)[1]-graph.getRange(ip)[0]))/ndiv;
						// Text is cut to four characters, so 12.345 shows as "12.3" and 0.125 as
						// "0.12".
						String text = (""+yval).substring(0,Math.min(4,(""+yval).length()));
						String color= colors[ip%maxPlots]; 
						// Even plots are labeled at bounds[7], odd plots at bounds[8]. Colors
						// repeat every three plots, and count keeps yLabel ids unique across
						// plots.
						int x = (ip % 2 == 0 ? bounds[7] : bounds[8]);
						int y = ticY[ndiv - j];						 	
						result.append(addAll("text", new String[]{"id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "fill-opacity", "text"}, 
							new String[] { "yLabel"+count,""+x, ""+y, "middle", "fantasy", "10", "bold", color, "1.0", text }, true));
						count++;
					}
				}
				// 8) Add text legend
				final int deltaX = 2 * bounds[0];
				// The width left after nPlots+1 gaps of deltaX is shared per plot. With
				// bounds[0]=40, bounds[2]=800 and nPlots=2: deltaX=80, pos=280, and labels fall at
				// x=160 and x=520.
				int pos = (bounds[2] - (graph.nPlots + 1) * deltaX) / graph.nPlots;
				int xtx = 2 * deltaX; 
				int ytx = bounds[6]+bounds[1]/3;
				for (int i=0; i < graph.nPlots; i++) {
					String text = graph.getLabel(i);
					String color = colors[i%maxPlots];
					result.append(addAll("text", new String[]{"id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "fill-opacity", "text"}, 
						new String[] { "xLabelText"+i, ""+xtx, ""+ytx, "middle", "fantasy", "10", "bold", color, "1.0", text }, true));
					xtx += (deltaX + pos);																
				}
				// 9) ADD title text, if present
				if (!"".equals(graph.title)) {					
					result.append(addAll("text",
							new String[]{"id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "fill-opacity", "text"}, 
							new String[] { "Title", ""+bounds[9], ""+bounds[10], "middle", "fantasy", "12", "bold", "yellow", "1.0", graph.title }, true));
				}			
			}
			// The "PointsID" group is emitted empty; nothing in this class fills it.
			result.append("<g id=\"" + "PointsID" + "\" transform=\"translate(0,0) scale(1,1)\">"+" </g>"+EOL);
			// 10) Add the ending tag to group transform ..
			result.append("</g>" + EOL);
			// 11) Add the ending svg tag
			result.append("</svg>");			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result.toString();
	}
	
	/**
	 * Draws one dashed vertical line per ticX spanning ticY's first to last value, then one
	 * horizontal line per ticY spanning ticX's first to last. Both arrays need at least one entry,
	 * or the exception is printed and the partial text returned.
	 */
	public static String grid(int[] ticX, int[] ticY) { 
		StringBuffer result = new StringBuffer();
		String EOL = "\n";
		try { 
			// 1) Add <n> grid x-lines 
			for (int i = 0; i < ticX.length; i++) { 				
				result.append(addAll("line", 
						new String[] { "id", "x1", "y1", "x2", "y2", "stroke-dasharray", "stroke-width", "stroke" }, new String[] {
								"xTick" + i, "" + ticX[i], "" + ticY[0], "" + ticX[i], "" + ticY[ticY.length-1],
								"2,2", "1", "black" }, true) + EOL);
			}
			for (int i = 0; i < ticY.length; i++) {
				result.append(addAll("line", 
					new String[] { "id", "x1", "y1", "x2", "y2", "stroke-dasharray", "stroke-width", "stroke" }, new String[] {
							"yTick" + i, "" + ticX[0], "" + ticY[i], "" + ticX[ticX.length-1], "" + ticY[i],
							"2,2", "1", "black" }, true) + EOL);				
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result.toString();
	}
	
	/* ---------- ::: Methods describing the FsmDisplay --------:  */

	public static String[] getFsmDisplay(FsmDisplay display) { 
		// Four entries in fixed order: name, typecode, then width and height of the bounding box
		// from getDimension.
		Vector result = new Vector();
		Dimension dim = getDimension(display);
		result.add(display.getName());
		result.add(""+display.getTypecode());
		result.add(""+dim.width);
		result.add(""+dim.height);
		String[] arr = new String[result.size()];
		for (int i = 0; i < arr.length; i++) { 
			arr[i] = (String) result.get(i);			
		}
		return arr;
	}
	
	/* ---------- ::: Methods handling the full SVG calculation --------:  */
	public static String fsmToSVG(FsmDisplay display) {		
		// With no size or font given, the scale stays 1 and the font is "fantasy".
		return fsmToSVG(display, null);
	}

	public static String fsmToSVG(FsmDisplay display, Object[] obj) { 
		StringBuffer result = new StringBuffer();
		Dimension dim = null;
		String font = "fantasy";
		if (obj != null) { 
			// When obj is given, index 0 must be a Dimension or null and index 1 the font name
			// String.
			dim = (Dimension) obj[0];
			font = (String) obj[1];
		}
		try {
			String EOL = "\n";
			Dimension size = getDimension(display);
			int[] marg = new int[] {40, 40};
			int[] wxy0 = new int[] {dim == null ? size.width : dim.width - marg[0], dim == null ? size.height : dim.height - marg[1]};
			int[] wxy  = new int[] {wxy0[0]-0, wxy0[1]-0};
			float scx  = (float) Math.min((float) wxy[0] / size.width, 1.0);
			float scy  = (float) Math.min((float) wxy[1] / size.height, 1.0);
			String[] att = new String[] { "width", "height", "version", "xmlns" };
			String[] val = new String[] { ""+wxy[0], ""+wxy[1], "1.1", "http://www.w3.org/2000/svg" };
			// 1) Add the initial header 
			result.append("<?xml " + add("version", "1.0")+" ?>" + EOL);
			// 2) Add the SVG tag
			result.append(addAll("svg",att,val, false) + EOL);			
			// 3) Add an outermost group tag of the transform
			result.append("<g id=\"" + "FsmID" + "\" transform=\"scale("+scx+","+scy+")\">" + EOL);
			// 4) Add Each State Transitions SVG
			for (int is=0; is < display.getNstates(); is++) { 
				result.append(transitionToSVG(display, display.getTransitionDisplay(is),is) + EOL);
			}			
			// 5) Add Each State SVG			
			for (int is=0; is < display.getNstates(); is++) { 				
				result.append(stateToSVG(display, display.getStateDisplay(is),font) + EOL);
			}			
			// 6) Add the ending tag to group transform ..
			result.append("</g>" + EOL);
			// 7) Add the ending svg tag
			result.append("</svg>");			
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return result.toString();
	}
		
	/**
	 * Appends a rectangle and an empty text element in the SVG namespace to g. The rectangle is
	 * 100 pixels larger than the state in each dimension and has a 5-pixel stroke.
	 */
	public static void stateToSVG(Element g, Document doc, StateDisplay state) {
		 try { 
		// 1) Adding the two rect	
		String svgns = "http://www.w3.org/2000/svg";		 
		Color[]  color = new Color[] {state.getBack(), state.getFore()};
		int[] data = new int[] {state.getXpixel(), state.getYpixel(), state.getWidth()+100, state.getHeight()+100, color[0].getRGB(), color[1].getRGB()};
		Element rectangle  = doc.createElementNS(svgns, "rect");
		rectangle.setAttributeNS(null, "x", ""+data[0]);
		rectangle.setAttributeNS(null, "y", ""+data[1]);
		rectangle.setAttributeNS(null, "width", ""+data[2]);
		rectangle.setAttributeNS(null, "height", ""+data[3]);
	    // getRGB packs alpha into the top byte, and substring(2) drops it. Opaque red 0xFFFF0000
	    // becomes "ffff0000" and then "ff0000".
	    rectangle.setAttributeNS(null, "style", "fill:#"+Integer.toHexString(data[4]).substring(2)+";stroke:black;stroke-width:5;" );
	    Element text  = doc.createElementNS(svgns, "text");
		text.setAttributeNS(null, "x", ""+data[0]);
		text.setAttributeNS(null, "y", ""+(data[1]+data[3]/2));
		text.setAttributeNS(null, "style","text-anchor:middle");
		g.appendChild(rectangle);
		g.appendChild(text);				
		} catch (Exception ex) { 
			ex.printStackTrace();
		}						
	}
	 
	/**
	 * Emits five elements per state, with ids ending in the state index: a transparent frame 4 px
	 * wider on every side, an invisible box under the state, an empty invisible text for output
	 * counts, the filled body, and the centered name.
	 */
	public static String stateToSVG(FsmDisplay display, StateDisplay state, String font) {
		StringBuffer result  = new StringBuffer();
		try { 		
		Color[]  color = new Color[] {state.getBack(), state.getFore()};
		int[] data = new int[] {state.getXpixel(), state.getYpixel(), state.getWidth(), state.getHeight(), color[0].getRGB(), color[1].getRGB()};
		// 1) First background shadow		
		String EOL = "\n";
		result.append(addAll("rect", new String[] {"id", "x", "y", "width", "height", "fill", "fill-opacity"}, 
				new String[] { "State"+state.getIndex(), ""+(data[0]-4), ""+(data[1]-4),""+(data[2]+8), ""+(data[3]+8), "green", "0.0" }, true) + EOL);
		// 2) Output counts first
		result.append(addAll("rect", new String[] {"id", "x", "y", "width", "height", "stroke", "stroke-opacity", "fill-opacity"},
				new String[] { "Output"+state.getIndex(), ""+(data[0]-4), ""+(data[1]+data[3]+4),""+(data[2]+8), ""+(data[3]+0), "black", "0.0", "0.0" }, true) + EOL);
		// 3) Text of Output counts
		result.append(addAll("text", new String[] {"id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "fill-opacity", "text"}, 
				new String[] { "Text"+state.getIndex(), ""+(data[0]+data[2]/2), ""+(data[1]+4+5*data[3]/3), "middle", "fantasy", "8", "bold", "green", "0.0", "" }, true) + EOL);
		// 4) Add rect for state body
		result.append(addAll("rect", new String[] {"id", "x", "y", "width", "height", "style"}, 
				new String[] { "StateBody"+state.getIndex(), ""+(data[0]), ""+(data[1]), ""+(data[2]), ""+(data[3]), "fill:#"+Integer.toHexString(data[4]).substring(2)+";stroke:black;stroke-width:1;"}, true) + EOL);
		// 5) Add Text for state body
		result.append(addAll("text", new String[] {"id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "text"}, 
				new String[] { "StateText"+state.getIndex(), ""+(data[0]+data[2]/2), ""+(data[1]+2*data[3]/3), "middle", font, "8", "bold", "black", state.getName().replace("'", "").replace("?", "").replace("|", "").replace("/", "").replace("(","").replace(")","").replace("=","").replace("&","").replace("-","") }, true) + EOL);
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
		return result.toString();
	}
	
	/**
	 * Each connector row is read as [1] source state, [2] target state, and [3],[4] corner,
	 * shifted by 4. A negative state means no state, and Math.max only keeps the lookup in range.
	 * At least one state must exist for the lookup at index 0.
	 */
	public static String transitionToSVG(FsmDisplay display, TransitionDisplay transition, int index_state) {
		StringBuffer result  = new StringBuffer();
		try { 
		String EOL = "\n";
		int[][] conn = transition.listConnectors();
		// Connectors back to the state display OR out in space ...
		for (int i=0; i < conn.length; i++) { 			
			int source_state = conn[i][1];
			int target_state = conn[i][2];
			int source_index = Math.max(source_state, 0);
			int target_index = Math.max(target_state, 0);
			// (1) Information for source and target ...
			int[] stateSource = new int[]{ display.getStateDisplay(source_index).getXpixel(), display.getStateDisplay(source_index).getYpixel() };
			int[] stateTarget = new int[]{ display.getStateDisplay(target_index).getXpixel(), display.getStateDisplay(target_index).getYpixel() };
			int[] corner      = new int[]{ conn[i][3]+4, conn[i][4]+4 };
			// The next connector's corner is the endpoint when this one has no target state; for
			// the last connector it falls back to (0,0).
			int[] nextCorner  = new int[]{ (i < conn.length-1 ? conn[i+1][3]+4 : 0), (i < conn.length-1 ? conn[i+1][4]+4 : 0) };
			int[] centerSource= new int[] {(source_state >= 0 ? stateSource[0]+display.getStateDisplay(source_state).getWidth()/2 : corner[0]), (source_state >= 0 ? stateSource[1]+display.getStateDisplay(source_state).getHeight()/2 : corner[1])};
			int[] centerTarget= new int[] {(target_state >= 0 ? stateTarget[0]+display.getStateDisplay(target_state).getWidth()/2 : nextCorner[0]), (target_state >= 0 ? stateTarget[1]+display.getStateDisplay(target_state).getHeight()/2 : nextCorner[1])};				
			// Source's state FIRST -> then Connectors
			if (source_state >= 0) { 
				// A state source first gets a line from its center to the corner. A line from the
				// corner to the target center, or to the next corner, is always drawn.
				result.append(transition(centerSource[0], centerSource[1], corner[0], corner[1]) + EOL);			
			}			
			result.append(transition(corner[0], corner[1], centerTarget[0], centerTarget[1]) + EOL);
		}
		} catch (Exception ex) 
		{ 
			ex.printStackTrace();
		}
		return result.toString();
	}

	/* transition method */
	private static String transition(int x1, int y1, int x2, int y2) { 
		// One black line, 1 pixel wide, between the two points.
		return addAll("line", new String[] {"x1", "y1", "x2", "y2", "stroke-width", "stroke"}, 
				new String[] { ""+x1, ""+y1, ""+x2,""+y2,"1","black"}, true);
	}
	
	public static String outputToSVG(OutputDisplay output) {
		StringBuffer result  = new StringBuffer();
		return result.toString();
	}
	
	public static String inputToSVG(UserInput input) {
		StringBuffer result  = new StringBuffer();
		return result.toString();
	}
	
	/*  ---------  ::: Common methods ::: --------*/
    // add all properties to the prop string ..
	private static String addAll(String prop, String[] attr, String[] data, boolean closing) {
		// Writes "<prop" plus escaped attributes. For "text", the last attr and data pair becomes
		// body text rather than an attribute: {"x","t"} with {"5","a<b"} yields <text x="5">
		// a&lt;b </text>. An svg tag stays open unless closing is set. Other elements self-close
		// only when closing is set, and are otherwise left without '>'.
		StringBuffer result = new StringBuffer();
		boolean do_svg = prop.startsWith("svg");
		boolean do_txt = prop.startsWith("text");
		int     nlog   = (do_txt ? attr.length-1 : attr.length);
		result.append("<"+prop);		
		for (int i = 0; i < nlog; i++) { 
			result.append(" "+add(attr[i], data[i]));
		}
		if (do_svg && closing) {
			result.append(">\n</svg>");
		} else if (do_svg) { 
			result.append(">\n");
		} else if (do_txt && closing) {
			result.append(">\n "+escape(data[nlog])+"\n</text>");
		} else if (do_txt) { 
			result.append(">\n "+escape(data[nlog])+"\n");
		} else if (closing) {
			result.append(" />");
		}
		return result.toString();
	}
	
	/* add tuple like property="value" */
	private static String add(String tag, String value) { 
		// Only the value is escaped; the attribute name is written as given.
		return tag + "=\"" + escape(value) + "\"";
	}
	
	/* replace XML special characters by their entities */
	private static String escape(String s) { 
		if (s == null) return null;
		// "&" is replaced first so the entities added by later replacements are not escaped again:
		// "<" becomes "&lt;", not "&amp;lt;". Single quotes are kept, which suits the
		// double-quoted attributes.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * calculate the dimension of the whole display 
	 * @param display -- the FsmDisplay to measure
	 * @return the bounding dimension of states and connectors
	 */
	private static Dimension getDimension(FsmDisplay display) { 
		// Bounding Dimension of FsmDisplay + connectors 
		int margin = 8; 
		// Starts from the display's own position and grows to each state's right edge and to twice
		// its height below its top, which covers the output box that stateToSVG draws beneath. A
		// state at y=50 with height 30 gives 50+60+8=118. Connector corners add their 8-pixel
		// offset.
		int xdim = display.getXpixel();
		int ydim = display.getYpixel();
		for (int i=0; i < display.getNstates(); i++) {
			StateDisplay   state = display.getStateDisplay(i);
			TransitionDisplay tran= display.getTransitionDisplay(i);
			int[][] conn = tran.listConnectors();
			xdim = Math.max(xdim, state.getXpixel() + state.getWidth() + margin);
			ydim = Math.max(ydim, state.getYpixel() + 2*state.getHeight()+ margin);
			for (int j = 0; j < conn.length; j++) {
				xdim = Math.max(xdim, conn[j][3] + 8 + margin);
				ydim = Math.max(ydim, conn[j][4] + 8+ margin);
			}
		}
		return new Dimension(xdim, ydim);
	}
	

}
