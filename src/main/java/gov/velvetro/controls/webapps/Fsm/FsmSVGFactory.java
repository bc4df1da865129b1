/*
 * Renders display models as SVG text: a finite-state machine's states and connector lines, a plot
 * frame with grid, axis labels and titles, or a Swing panel painted through SVGGraphics. The FSM
 * and graph paths build markup by string concatenation through addAll and add; the panel path
 * serializes a DOM document instead. fsmToSVG first sizes the drawing with getDim, then writes the
 * header, a scaling group, every transition and then every state. A deflate/inflate pair, a
 * zero-padded XOR and a comparison count are bundled with a test routine that chains them. Nothing
 * is kept between calls, and most methods catch exceptions, print them and return whatever text
 * was built so far.
 */
package gov.velvetro.controls.webapps.Fsm;

import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.svg.SVGGraphics;
import gov.velvetro.controls.webapps.syndi.HTTPUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FsmSVGFactory
{
	public FsmSVGFactory()
	{
	}
	
	/* COMPRESSION MODULE */
		/***** test routine : START *****/
			public static void test(String s1, String s2)
			{
				// XORs the two strings' default-charset bytes, deflates and inflates that
				// difference, then XORs it back onto s1 to rebuild s2.
				byte[] xor1 = xor(s1.getBytes(),s2.getBytes());
				byte[] comxor = compress(xor1);
				byte[] dec = decompress(comxor);
				byte[] xor2 = xor(s1.getBytes(),dec);
				// res counts bytes where s1 and s2 differ; res1 is zero when the compression round
				// trip restored the XOR exactly; res2 is zero when s2 was rebuilt.
				int res = cmp(s1.getBytes(),s2.getBytes());
				int res1 = cmp(xor1,dec);
				int res2= cmp(s2.getBytes(),xor2);
				System.out.println("RES: "+res+" : "+res1+" : "+res2+" INP "+s2.length()+" XOR : "+xor1.length+" : COMXOR "+comxor.length+" : DEC "+dec.length+" : ORI "+xor2.length);
			}
		
			/**
			 * Counts differing positions over the shorter length only, so extra trailing bytes are
			 * ignored; {1,2,3} against {1,5} gives 1.
			 */
			public static int cmp(byte[] b1, byte[] b2)
			{
				int ret = 0;
				final int min = Math.min(b1.length,b2.length);
				for(int ii=0;ii<min;ii++)
					ret += (b1[ii]!=b2[ii]) ? 1 : 0;
				return ret;
			}
		/***** test routine : STOP  *****/
		
		/***** Compression tools *****/		
			public static byte[] compress(byte[] input)
			{
				// Default Deflater output carries the zlib header and checksum, which the default
				// Inflater in decompress expects.
				Deflater compressor = new Deflater();
				compressor.setLevel(Deflater.BEST_COMPRESSION);
				// give the compressor the data to compress
				compressor.setInput(input);
				compressor.finish();
				// create an expandable byte array to hold the compressed data.
				// you cannot use an array that's the same size as the original because
				// there is no guarantee that the compressed data will be smaller than
				// the uncompressed data.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
				// compress the data
				byte[] buf = new byte[1024];
				// finish() was called above, so deflate keeps emitting until the whole input and
				// the stream trailer are out, at most 1024 bytes per pass.
				while(!compressor.finished())
				{
					int count = compressor.deflate(buf);
					bos.write(buf,0,count);
				}
				try
				{
					// Closing a ByteArrayOutputStream has no effect, so the catch cannot fire in
					// practice.
					bos.close();
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
				// get the compressed data
				byte[] compressedData = bos.toByteArray();
				return compressedData;
			}
			
			/**
			 * Inflates in 1024-byte steps until the stream ends; truncated or corrupt input yields
			 * the bytes recovered up to that point instead of an exception.
			 */
			public static byte[] decompress(byte[] input)
			{
				Inflater decompressor = new Inflater();
				decompressor.setInput(input);
				// create an expandable byte array to hold the decompressed data
				ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
				// decompress the data
				byte[] buf = new byte[1024];
				while(!decompressor.finished())
				{
					try
					{
						int count = decompressor.inflate(buf);
						// With no output and a need for more input or a preset dictionary, further
						// inflate calls would return zero forever, so the loop stops here.
						if(count==0 && (decompressor.needsInput() || decompressor.needsDictionary()))
							break;
						bos.write(buf,0,count);
					}
					catch(DataFormatException dfe)
					{
						// Corrupt data ends the loop; the bytes already written are still
						// returned.
						dfe.printStackTrace();
						break;
					}
				}
				try
				{
					bos.close();
				}
				catch(IOException ioe)
				{
				}
				// get the decompressed data
				byte[] decompressedData = bos.toByteArray();
				return decompressedData;
			}
			
		/***** byte-wise XOR, the shorter array padded with zeros *****/
			public static byte[] xor(byte[] a, byte[] b)
			{
				// The result has the longer length and missing bytes count as zero, so {1,2} XOR
				// {3} gives {2,2}; XORing the result with a again gives b padded with zeros.
				int maxLen = Math.max(a.length, b.length);
				byte[] xor = new byte[maxLen];
				for(int i = 0; i < maxLen; i++)
				{
					byte aB = i < a.length? a[i] : 0;
					byte bB = i < b.length? b[i] : 0;
					xor[i] = (byte) (aB ^ bB);
				}
				return xor;
			}

	/* panelToSVG & graphToSVG */
		/* VERSION THAT MAKES A CALL TO JFRAME and then uses the SVGGraphics */
		public static String panelToSVG(JPanel panel, Object[] args)
		{
			String print = "";
			try
			{
				// FINE TUNE THE ARGS arg0 = size in Dimension
				java.awt.Dimension size = panel.getSize();
				java.awt.Dimension dim = (args==null) ? null : (java.awt.Dimension)args[0];
				JFrame frame = new JFrame();
				// collects the images produced while painting
				HashMap image = new HashMap();
				// The panel must sit in a realized frame so pack() lays it out at real sizes
				// before it is painted; the frame is made 20 pixels wider and taller than the
				// panel.
				frame.getContentPane().add(panel);
				frame.setBounds(0,0,size.width+20,size.height+20);
				frame.pack();
				// The map passed in is filled with the images created while painting, as the
				// comment above says.
				SVGGraphics svg = new SVGGraphics(frame,"PngFile",image);
				try
				{
                    panel.paint(svg);
                }
                catch(Exception e)
                {
	                System.out.println("Printing Panel : "+e);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// write the data
				try
				{
					ByteArrayOutputStream outPNG = new ByteArrayOutputStream();
					// BEGIN EXTRACTING PNG FILE (the last image collected)
					Object ofAPNG = null;
					// Ends holding the value visited last by the HashMap iterator; with no image
					// collected, null is handed to the PNG writer.
					Iterator it = image.values().iterator();
					while(it.hasNext())
						ofAPNG = it.next();
					HTTPUtil.output((BufferedImage)ofAPNG, outPNG, "png");
					outPNG.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// output the SVG		
				HTTPUtil.output(svg.getDocument(),out);
				// If any step above throws, the outer catch leaves print as the empty string.
				print = out.toString();
				out.close();
				frame.dispose();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return print;
		}
		
	
		/* START GRAPHS ROUTINES HERE */
		public static String graphToSVG(Disposition.GraphSetup setup, Object[] args)
		{
			StringBuffer sb = new StringBuffer();
			String nl = "\n";
			try
			{
				int tick = 1;
				boolean merge = setup.isMerged;
				int nplots = setup.nPlots;
				// FINE TUNE THE ARGS arg0 = size in Dimension
				java.awt.Dimension dim = (java.awt.Dimension)args[0];
				// Only a merged graph or a single plot produces markup; any other setup returns an
				// empty string.
				if(merge || nplots==1)
				{
					// FINE TUNE SIZES AND RATIOS --> simply comes from dim
					int[] src = setup.getSource(dim);
					// Indices of src as used here: 0 and 1 plot origin, 2 and 3 full size, 4 and 5
					// plot area size, 6 x-label row, 7 and 8 y-label columns, 9 and 10 title
					// position; a requested size is shrunk by 40 pixels.
					int[] finale = new int[] { (dim==null) ? src[0+2]: dim.width-40, (dim==null) ? src[1+2]: dim.height-40 };
					int[] dst = new int[] { finale[0+0]+tick*0, finale[1+0]+tick*0 };
					// Scale is capped at 1 so the drawing only shrinks: src width 800 with
					// dim.width 540 gives 500/800 = 0.625.
					float[] scale = new float[] { Math.min((float)finale[0]/src[0+2],1), Math.min((float)finale[1]/src[1+2],1) };
					
					// OUTPUT THE COMMON HEADER AS SVG
					sb.append("<?xml "+add("version","1.0")+" ?>"+nl);
					// Left open (closed=false) so the group and shapes below become children; the
					// closing tag is written at the end.
					sb.append(addAll("svg",new String[] { "width", "height", "version", "xmlns" }, new String[] { "" + dst[0+0], ""+dst[1+0], "1.1", "http://www.w3.org/2000/svg"},false)+nl);
				
					// OUTPUT THE SUB COORDINATE
					sb.append("<g id=\"GraphID\" transform=\"scale("+scale[0+0]+","+scale[1+0]+")\">"+nl);
				
					// OUTPUT BACKGROUND AND FOREGROUND
					sb.append(addAll("rect", new String[] { "id", "x", "y", "width", "height", "fill", "fill-opacity" }, new String[] { "BackGroundID", "0", "0", "" + (src[0+2]+tick*0), ""+(src[1+2]+tick*0), "silver", "1.0"}, true)+nl);
					// The white plot area starts at the origin offsets and spans the area size,
					// drawn over the silver full-size background.
					sb.append(addAll("rect", new String[] { "id", "x", "y", "width", "height", "fill", "fill-opacity" }, new String[] { "ForegroundID", ""+src[0+0], ""+src[1+0], ""+(src[0+4]-tick*0), ""+(src[1+4]-tick*0), "white", "1.0" }, true)+nl);
				
					// OUTPUT GRID
					if(tick!=0)
					{
						// GRADUATION
						int General_Graduate_Number = setup.N_MINOR;
						// N_MINOR+1 evenly spaced positions: origin 50, width 400 and N_MINOR 4
						// give 50, 150, 250, 350, 450.
						int[] GridHorz = new int[General_Graduate_Number+1];
						int[] GridVert = new int[General_Graduate_Number+1];
					
						for(int ii=0;ii<General_Graduate_Number+1;ii++)
						{
							GridHorz[ii] = src[0+0]+(int)((double)ii*src[0+4]/General_Graduate_Number);
							GridVert[ii] = src[1+0]+(int)((double)ii*src[1+4]/General_Graduate_Number);
						}
						sb.append(grid(GridHorz,GridVert)+nl);
						
						// TIME ABSCISSA + GRADE + COLOR Variables + TITLE
							int simModulo = setup.nPoints*setup.update/setup.period;
							String[] color = new String[] { "green", "blue", "red" };
							for(int ii=0,jj=0;ii<General_Graduate_Number+1;ii+=2,jj++)
							{
								// Integer arithmetic labels every second grid line; nPoints 100,
								// update 1000, period 500 give simModulo 200, and ii 2 of 4 gives
								// 500*200*2/4000 = 50.
								String sItime = ""+(setup.period*simModulo*ii/(1000*General_Graduate_Number));
									sb.append(addAll("text", new String[] { "id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "fill-opacity", "text" }, new String[] { "xLabel"+jj, ""+(GridHorz[ii]), ""+src[6+0], "middle", "fantasy", "10", "bold", "black", "1.0", sItime }, true));
							}
							for(int ii=0,k=0;ii<nplots;ii++)
							{
								for(int ij=0,jj=0;ij<General_Graduate_Number+1;ij+=2,jj++)
								{
									// Each plot's labels step evenly from its range minimum to its
									// maximum.
									double _tick = (double)tick*ij*(setup.getRange(ii)[0+1]-setup.getRange(ii)[0+0])/General_Graduate_Number;
									String sItime = ""+(setup.getRange(ii)[0+0]+_tick);
									// Cuts the number to four characters, so 12.345 shows as 12.3.
									sItime = sItime.substring(0,Math.min(4,sItime.length()));
									// GridVert[N-ij] puts the range minimum on the bottom line
									// since SVG y grows downward; even plots use column src[7],
									// odd ones src[8], colors cycle by plot index and k keeps ids
									// unique across plots.
									sb.append(addAll("text", new String[] { "id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "fill-opacity", "text" }, new String[] { "yLabel"+k, ((ii%2==0)? ""+src[7+0]: ""+src[8+0]), ""+(GridVert[General_Graduate_Number-ij]), "middle", "fantasy", "10", "bold", color[ii%3], "1.0", sItime }, true));
									k++;
								}
							}
						
						// COLOR TITLES + GLOBAL TITLE
							// POSITIONS
							int global_xwidth = (src[0+2]-(nplots+1)*2*src[0+0])/nplots;
							// With width 800, origin x 50 and two plots, each slot is (800-300)/2
							// = 250 wide and labels sit at x 200 and 550.
							int global_dxwidth = 4*src[0+0];
							String global_xtitle;
							for(int ii=0;ii<nplots;ii++)
							{
								global_xtitle = escape(setup.getLabel(ii));
								sb.append(addAll("text", new String[] { "id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "fill-opacity", "text" }, new String[] { "xLabelText"+ii, ""+global_dxwidth, ""+(src[6+0]+src[1+0]/3), "middle", "fantasy", "10", "bold", color[ii%3], "1.0", global_xtitle }, true));
								global_dxwidth += 2*src[0+0] + global_xwidth;
							}
							// TITLE
							if(!"".equals(setup.title))
								sb.append(addAll("text", new String[] { "id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "fill-opacity", "text" }, new String[] { "Title", ""+src[9+0], ""+src[10+0], "middle", "fantasy", "12", "bold", "yellow", "1.0", escape(setup.title) }, true));
					}
		
					// OUTPUT AN EMPTY GROUP FOR THE POINTS
					sb.append("<g id=\"PointsID\" transform=\"translate(0,0) scale(1,1)\"> </g>"+nl);
		
					// FINISH COORDINATE AND SVG HEADER
					sb.append("</g>"+nl);
					// Closes the scaling group, then the svg element left open above.
					sb.append("</svg>");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return sb.toString();
		}
		
		/**
		 * Each x position gets a dashed line from the first to the last y position, and each y
		 * position one from the first to the last x; an empty array cuts the output short through
		 * the catch.
		 */
		public static String grid(int[] horz, int[] vert)
		{
			StringBuffer sb = new StringBuffer();
			String nl = "\n";
			try
			{
				for(int ii=0;ii<horz.length;ii++)
				{
					sb.append(addAll("line", new String[] { "id", "x1", "y1", "x2", "y2", "stroke-dasharray", "stroke-width", "stroke" }, new String[] { "xTick"+ii, ""+horz[ii], ""+vert[0],""+horz[ii], ""+vert[vert.length-1], "2,2", "1", "black" }, true)+nl);
				}
				for(int ii=0;ii<vert.length;ii++)
				{
					sb.append(addAll("line", new String[] { "id", "x1", "y1", "x2", "y2", "stroke-dasharray", "stroke-width", "stroke" }, new String[] { "yTick"+ii, ""+horz[0],""+vert[ii], ""+horz[horz.length-1], ""+vert[ii], "2,2", "1", "black" }, true)+nl);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return sb.toString();
		}

		
		/* START FSM ROUTINES HERE */
		public static String fsmToSVG(FsmDisplay fsm)
		{
			// Uses the drawing's own size and the fantasy font.
			return fsmToSVG(fsm,null);
		}
		
		/**
		 * args, when given, must hold a Dimension (null keeps the natural size) and a font family
		 * string.
		 */
		public static String fsmToSVG(FsmDisplay fsm, Object[] args)
		{
			StringBuffer sb = new StringBuffer();
			// FINE TUNE THE ARGS arg0 = size in Dimension, arg1 = font-family
			java.awt.Dimension dim = args==null ? null : (java.awt.Dimension)args[0];
			String font = args==null ? "fantasy" : (String)args[1];
			try
			{
				String nl = "\n";
				// GET THE CORE SOURCE DIMENSION OF THE IMAGE
				int[] src = getDim(fsm);
				// GET THE SIZE OF THE DESTINATION ASKED IF NEED BE OTHERWISE THE SIZE OF THE SVG
				int[] finale = new int[] { (dim==null) ? src[0+0]: dim.width-40, (dim==null) ? src[1+0]: dim.height-40 };
				int[] dst = new int[] { finale[0+0]-0, finale[1+0]-0 };
				// Scale never exceeds 1; a 1000-pixel-wide machine asked into 640 pixels gets
				// 600/1000 = 0.6.
				float[] scale = new float[] { Math.min((float)finale[0]/src[0+0],1), Math.min((float)finale[1]/src[1+0],1) };
					String[] svgKey = new String[] { "width", "height", "version", "xmlns" };
					String[] svgVal = new String[] { "" + dst[0+0], ""+dst[1+0], "1.1", "http://www.w3.org/2000/svg"};
				// OUTPUT THE COMMON HEADER AS SVG
				sb.append("<?xml "+add("version","1.0")+" ?>"+nl);
				sb.append(addAll("svg",svgKey,svgVal,false)+nl);
				// OUTPUT THE SUB COORDINATE
				sb.append("<g id=\"FsmID\" transform=\"scale("+scale[0+0]+","+scale[1+0]+")\">"+nl);
				// OUTPUT THE TRANSITIONS
				for(int ii=0;ii<fsm.getNstates();ii++)
				{
					// Transitions go first so state boxes, written later, paint over the line
					// ends; one transition display is read per state index.
					sb.append(transitionToSVG(fsm,fsm.getTransitionDisplay(ii),ii)+nl);
				}
				// OUTPUT THE STATES
				for(int ii=0;ii<fsm.getNstates();ii++)
				{
					// State labels use the chosen font; the other text elements in stateToSVG keep
					// fantasy.
					sb.append(stateToSVG(fsm,fsm.getStateDisplay(ii),font)+nl);
				}
				// FINISH COORDINATE AND SVG HEADER
				sb.append("</g>"+nl);
				sb.append("</svg>");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return sb.toString();
		}

		/**
		 * Appends a state's box and a text node to a DOM parent instead of building a string.
		 */
		public static void stateToSVG(Element sb, Document doc, FsmDisplay.StateDisplay display)
		{
			try
			{
				String svgNS = "http://www.w3.org/2000/svg";
				Color[] color = new Color[] { display.getBack(), display.getFore() };
				// Width and height are widened by 100 here, unlike the string variant.
				int[] value = new int[] { display.getXpixel(), display.getYpixel(), display.getWidth()+100, display.getHeight()+100, color[+0].getRGB(), color[+1].getRGB() };
				Element rect = doc.createElementNS(svgNS,"rect");
				rect.setAttributeNS(null,"x",""+value[0+0]);
				rect.setAttributeNS(null,"y",""+value[0+1]);
				rect.setAttributeNS(null,"width",""+value[0+2]);
				rect.setAttributeNS(null,"height",""+value[0+3]);
				// getRGB packs alpha in the top byte, so dropping the first two hex digits of an
				// opaque color leaves the RGB part: red gives ffff0000 and then ff0000.
				rect.setAttributeNS(null,"style","fill:#"+Integer.toHexString(value[4+0]).substring(2)+";stroke:black;stroke-width:5;");
				Element text = doc.createElementNS(svgNS,"text");
				text.setAttributeNS(null,"x",""+value[0+0]);
				text.setAttributeNS(null,"y",""+(value[0+1]+value[0+3]/2));
				text.setAttributeNS(null,"style","text-anchor:middle");
				sb.appendChild(rect);
				sb.appendChild(text);

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Writes five elements per state, all ids suffixed with the state index, so a repeated
		 * index repeats ids; for x 100, y 40, width 60, height 30 the label lands at 130, 60.
		 */
		public static String stateToSVG(FsmDisplay fsm, FsmDisplay.StateDisplay display, String font)
		{
			StringBuffer sb = new StringBuffer();
			try
			{
				Color[] color = new Color[] { display.getBack(), display.getFore() };
				int[] value = new int[] { display.getXpixel(), display.getYpixel(), display.getWidth(), display.getHeight(), color[+0].getRGB(), color[+1].getRGB() };
				// POSITION
				String nl = "\n";
					// add outer box
					String[] backKey = new String[] { "id", "x", "y", "width", "height", "fill", "fill-opacity" };
					// Fully transparent frame 4 pixels around the body: 96, 36, 68 by 38 in the
					// example above.
					String[] backVal = new String[] { "State"+display.getIndex(), ""+(value[0+0]-4), ""+(value[0+1]-4), ""+(value[0+2]+8), ""+(value[0+3]+8), "green", "0.0" };
					sb.append(addAll("rect",backKey,backVal,true)+nl);
					// add output
					String[] outKey = new String[] { "id", "x", "y", "width", "height", "stroke", "stroke-opacity", "fill-opacity" };
					// Transparent box of the same height placed just below the state, starting at
					// y + height + 4, which getDim leaves room for.
					String[] outVal = new String[] { "Output"+display.getIndex(), ""+(value[0+0]-4), ""+(value[0+1]+value[0+3]+4), ""+(value[0+2]+8), ""+(value[0+3]+0), "black", "0.0", "0.0" };
					sb.append(addAll("rect",outKey,outVal,true)+nl);
					// add text
					String[] textKey = new String[] { "id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "fill-opacity", "text" };
					// Empty, transparent text below the state at y + 4 + 5*height/3.
					String[] textVal = new String[] { "Text"+display.getIndex(), ""+(value[0+0]+value[0+2]/2), ""+(value[0+1]+4+5*value[0+3]/3), "middle", "fantasy", "8", "bold", "green", "0.0", "" };
					sb.append(addAll("text",textKey,textVal,true)+nl);
					// add main
					String[] mainKey = new String[] { "id", "x", "y", "width", "height", "style" };
					// The visible body, filled with the state's background color.
					String[] mainVal = new String[] { "StateBody"+display.getIndex(), ""+value[0+0], ""+value[0+1], ""+value[0+2], ""+value[0+3], "fill:#"+Integer.toHexString(value[4+0]).substring(2)+";stroke:black;stroke-width:1;" };
					sb.append(addAll("rect",mainKey,mainVal,true)+nl);
					// add main text
					String[] mainTextKey = new String[] { "id", "x", "y", "text-anchor", "font-family", "font-size", "font-weight", "fill", "text" };
					// Strips characters that could upset XML or the markup, so the name needs no
					// further escaping here.
					String[] mainTextVal = new String[] { "StateText"+display.getIndex(), ""+(value[0+0]+value[0+2]/2), ""+(value[0+1]+2*value[0+3]/3), "middle", font, "8", "bold", "black", display.getName().replace("'","").replace("?","").replace("|","").replace("/","").replace("(","").replace(")","").replace("=","").replace("&","").replace("-","").replace("<","").replace(">","") };
					sb.append(addAll("text",mainTextKey,mainTextVal,true)+nl);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return sb.toString();
		}
		
		/**
		 * Connector rows hold the source state at 1, the target state at 2 and the corner point at
		 * 3 and 4; a negative state index means that end joins a neighboring connector's corner
		 * rather than a state.
		 */
		public static String transitionToSVG(FsmDisplay fsm, FsmDisplay.TransitionDisplay display, int xCtor)
		{
			// each connector is drawn as up to two line segments through its corner point
			StringBuffer sb = new StringBuffer();
			try
			{
				String nl = "\n";
				int[][] conn = display.listConnectors();
				for(int ii=0;ii<conn.length;ii++)
				{
					int frmSt = conn[ii][1+0];
					int toSt = conn[ii][1+1];
					// Clamping keeps the lookups in range for negative indices; those positions
					// are then not used.
					int fromState = Math.max(frmSt,0);
					int toState = Math.max(toSt,0);
					int[] sFrom = new int[] { fsm.getStateDisplay(fromState).getXpixel(), fsm.getStateDisplay(fromState).getYpixel() };
					int[] sTo = new int[] { fsm.getStateDisplay(toState).getXpixel(), fsm.getStateDisplay(toState).getYpixel() };
					// Corners are offset by 4, matching the +8 getDim allows for connectors.
					int[] ec = new int[] { conn[ii][+3]+4, conn[ii][+4]+4 };
					// A connector without a target state runs to the next row's corner; on the
					// last row that falls back to (0, 0).
					int[] next = new int[] { (ii<(conn.length-1)) ? conn[ii+1][+3]+4 : 0, (ii<(conn.length-1)) ? conn[ii+1][+4]+4 : 0 };
					int[] from = new int[] { (frmSt>=0) ? sFrom[0+0]+fsm.getStateDisplay(frmSt).getWidth()/2 : ec[0+0], (frmSt>=0) ? sFrom[0+1]+fsm.getStateDisplay(frmSt).getHeight()/2 : ec[0+1] };
					int[] to = new int[] { (toSt>=0) ? sTo[0+0]+fsm.getStateDisplay(toSt).getWidth()/2 : next[0+0], (toSt>=0) ? sTo[0+1]+fsm.getStateDisplay(toSt).getHeight()/2 : next[0+1] };
						// With a state source the line runs from that state's centre to the
						// corner, then from the corner on; otherwise only the second segment is
						// drawn.
						if(frmSt>=0)
							sb.append(transition(from[0+0],from[0+1],ec[0+0],ec[0+1])+nl);
						sb.append(transition(ec[0+0],ec[0+1],to[0+0],to[0+1])+nl);
				 }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return sb.toString();
		}
		
		/**
		 * One solid black line, 1 pixel wide, with no id.
		 */
		private static String transition(int xfrom, int yfrom, int xto, int yto)
		{
			return addAll("line",new String[] { "x1", "y1", "x2", "y2", "stroke-width", "stroke" },new String[] { ""+ xfrom, ""+ yfrom, ""+ xto, ""+ yto, "1", "black" },true);
		}
		
		public static String outputToSVG(FsmDisplay.OutputDisplay dsp)
		{
			StringBuffer sb = new StringBuffer();
			return sb.toString();
		}

		public static String inputToSVG(FsmDisplay.UserInput in)
		{
			StringBuffer sb = new StringBuffer();
			return sb.toString();
		}

		
		/* START STRING UTILITIES HERE */
		private static String add(String key, String value)
		{
			// Value is inserted verbatim; callers escape or strip special characters beforehand.
			return key+"="+"\""+value+"\"";
		}
		
		/* replace XML special characters by their entities */
		private static String escape(String s)
		{
			// Ampersand goes first so entities added later are not escaped twice: a<b&c becomes
			// a&lt;b&amp;c; quotes stay as they are.
			return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		/**
		 * key and val are parallel; addAll("rect", {"x"}, {"5"}, true) gives <rect x="5" />.
		 */
		private static String addAll(String what, String[] key, String[] val, boolean closed)
		{
			StringBuffer sb = new StringBuffer();
			boolean isSVG = what.startsWith("svg");
			boolean isTXT = what.startsWith("text");
			// for text elements the last value is the text content, not an attribute
			int i = (isTXT) ? key.length-1 : key.length;
			sb.append("<"+what);
			for(int ii=0;ii<i;ii++)
				sb.append(" "+add(key[ii],val[ii]));
			// A closed svg or text element gets its closing tag here; an open one is left for the
			// caller to finish.
			if(isSVG && closed)
				sb.append(">\n</svg>");
			else if(isSVG)
				sb.append(">\n");
			else if(isTXT && closed)
				sb.append(">\n "+val[i]+"\n</text>");
			else if(isTXT)
				sb.append(">\n "+val[i]+"\n");
			else if(closed)
				sb.append(" />");
			return sb.toString();
		}

		/**
		 * Starts from the machine's own pixel size and grows it to cover every state and connector
		 * corner with an 8-pixel margin.
		 */
		private static int[] getDim(FsmDisplay fsm)
		{
			int[] siz = new int[] { fsm.getXpixel(), fsm.getYpixel() };
			int corr = 8;
			for(int ii=0;ii<fsm.getNstates();ii++)
			{
				FsmDisplay.StateDisplay state = fsm.getStateDisplay(ii);
				FsmDisplay.TransitionDisplay trans = fsm.getTransitionDisplay(ii);
				int[][] conn = trans.listConnectors();
				siz[+0] = Math.max(siz[+0],state.getXpixel()+state.getWidth()+corr);
				// Twice the height leaves room for the output box drawn below each state: y 40,
				// height 30 needs 40 + 60 + 8 = 108.
				siz[+1] = Math.max(siz[+1],state.getYpixel()+2*state.getHeight()+corr);
				for(int i=0;i<conn.length;i++)
				{
					// Corners are stored 8 short of their drawn extent, so 8 plus the margin is
					// added.
					siz[+0] = Math.max(siz[+0],conn[i][+3]+8+corr);
					siz[+1] = Math.max(siz[+1],conn[i][+4]+8+corr);
				}
			}
			return siz;
		}
}
