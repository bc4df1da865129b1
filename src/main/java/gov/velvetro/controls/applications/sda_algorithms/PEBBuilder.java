/*
 * Produces bunch-by-bunch emittance and intensity report pages for a collider shot, plus a
 * tab-separated sheet and an SVG plot derived from each page. There are eight builders, one per
 * particle and page kind, each created on first use, and getStructure picks one of six
 * functor-tree layouts for each. computeHtml first aligns the static
 * TevatronFunctorExpressions.isMultiBatch flag with the shot. It then builds the tree, substitutes
 * the HEP set list counted from the archive database, evaluates it to HTML and alternates the row
 * backgrounds. extractXls reduces that HTML to one tab-separated line per styled row, and
 * extractSvg plots the second column of those lines against row order within fixed ranges.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.storephysics.Particle;
import gov.velvetro.controls.applications.storephysics.VariableHash;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;
import gov.velvetro.sda.Pair;

import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A builder is fixed by its particle, its emittance flag and its plane, all set only by the two
 * private constructors, so instances come only from the eight static getters below. The same
 * instance serves every shot: none of the fields declared here depend on the shot, which is passed
 * into computeHtml and getHtmlStructure on each call.
 */
public class PEBBuilder extends FrameworkHtmlTableBuilder {
/**
 * Plane of a builder. intValue returns the declared order 0 to 3. Intensity builders keep Unknown.
 */
public static enum Direction {
	/**
	 * Unknown is the plane of the two intensity builders. It has no letter and no store-physics
	 * code, and its toString gives "unknown", which is what extractSvg writes into an intensity
	 * plot's title.
	 */
	Unknown     (0),
	Horizontal  (1),
	Vertical    (2),
	Longitudinal(3);
	private int order;
	
	Direction(int order){this.order=order;}
	// plane codes used by the store physics tables; none for longitudinal
	public Integer storePhysicsDir(){
		// Unknown also falls to the default and yields null, so only H and V builders may feed
		// these codes to the store-physics tables.
		switch(this){
			// Neither longitudinal layout builds a storePhysicsCall, so this null never reaches a
			// TeVSupertable call.
			case Longitudinal: return null;
			// The transverse layouts put this code, after the shot string and the particle, into
			// the Comparable array of each TeVSupertable call. Horizontal and Vertical builders
			// differ only here, in letter() and in toString().
			case Horizontal:   return 1025;
			case Vertical:     return 1026;
			default:           return null;
		}
	}
	/**
	 * The declared orders equal the declaration positions, so for every constant intValue returns
	 * the same number as ordinal().
	 */
	public int intValue(){return order;}
	@Override
	public String toString(){
		// The lower-case word feeds the h2 page titles (e.g. "Proton Bunch by Bunch vertical
		// Emittances"), temporary variable names such as "vertical pbar injection ###", the file
		// prefix from getPrefix and the SVG title. Renaming a word therefore also renames the
		// output files and the links to them.
		switch(this){
			case Longitudinal: return "longitudinal";
			case Horizontal:   return "horizontal";
			case Vertical:     return "vertical";
			case Unknown:      return "unknown";
			default:           return "";
		}
	}
	/**
	 * The letter is spliced into expression and device names, e.g. "R:EM%sANM" with H gives
	 * "R:EMHANM". Longitudinal returns the whole word, and Unknown returns null, which
	 * String.format renders as "null".
	 */
	public String letter(){
		switch(this){
			case Horizontal:  return "H";
			case Vertical:    return "V";
			// The longitudinal layouts write their expression and device names literally, e.g. "P
			// L emitt at Flattop" or "T:SBDPLS", so this whole word is never formatted into a name
			// by them.
			case Longitudinal:return "Longitudinal";
			default:           return null;
		}
	}
}
	/**
	 * Upper-cases the first character and lower-cases the rest, e.g. "pBAR" gives "Pbar". An empty
	 * string throws StringIndexOutOfBoundsException.
	 */
	static final String capOne(String s){return s.substring(0, 1).toUpperCase()+s.substring(1).toLowerCase();}
	/**
	 * Page script for the SVG plot. svg2txt turns the embedded SVG into XML text: it drops onclick
	 * attributes, writes an 'xmlns:xmlns' attribute back as plain xmlns, and adds no newline after
	 * a text element's opening tag, so the text content doesn't gain whitespace. When no element
	 * has id theSvg it returns a fixed marker string instead. Angle brackets are built with
	 * fromCharCode, so the script body holds no literal tag characters. clearFF removes the
	 * pluginspage attribute from the embed in every browser whose user agent lacks MSIE.
	 */
	static final String svgScript="       <script language='Javascript' type='text/javascript'><!--\n"+
	"            function svg2txt(){//{{{\n"+
	"                var txt = String.fromCharCode(0x3C)+'?xml version=\"1.0\" encoding=\"UTF-8\"?'+String.fromCharCode(0x3E)+'\\n';\n"+
	"                var svg = document.getElementById( 'theSvg' );\n"+
	"                if( svg==null ) return 'XPEH';\n"+
	"                var root = null;\n"+
	"                if( isIE() ) root = svg.getSvgDocument().getRootElement();\n"+
	"                else         root = svg.getSVGDocument().getElementsByTagName(\"svg\").item(0);\n"+
	"                return txt + svg2txt_acc( root );\n"+
	"            }//}}}\n"+
	"            function svg2txt_acc(el){//{{{\n"+
	"                var txt = String.fromCharCode(0x3C)+el.tagName;\n"+
	"                for(var i = 0; (i - el.attributes.length)!=0; i++){\n"+
	"                    var attr = el.attributes.item( i );\n"+
	"                    if( attr.nodeName=='onclick' ) continue;\n"+
	"                    if( attr.nodeName == 'xmlns:xmlns' ) txt += \" xmlns='\"+attr.nodeValue+\"'\";\n"+
	"                    else                                 txt += \" \"+attr.nodeName+\"='\"+attr.nodeValue+\"'\";\n"+
	"                }\n"+
	"                if( !el.hasChildNodes() ) return txt + '/'+String.fromCharCode(0x3E)+'\\n';\n"+
	"                txt += String.fromCharCode(0x3E);\n"+
	"                if( el.tagName!='text') txt+='\\n';\n"+
	"                for(var i = 0; (i-el.childNodes.length)!=0; i++){\n"+
	"                    var ch = el.childNodes.item( i );\n"+
	"                    if(      ch.nodeType == 1 ) txt += svg2txt_acc( ch );\n"+
	"                    else if( ch.nodeType == 3 ) txt += ch.nodeValue; \n"+
	"                }\n"+
	"                return txt + String.fromCharCode(0x3C)+\"/\"+el.nodeName+String.fromCharCode(0x3E)+\"\\n\";\n"+
	"            }//}}}\n"+
	"            function submit_form(){//{{{\n"+
	"              document.getElementById('svg_txt').value = svg2txt();\n"+
	"              document.getElementById('my_url').value  = location.href;\n"+
	"              document.getElementById('myform').submit();\n"+
	"            }//}}}\n"+
	"            function isIE(){//{{{\n"+
	"                var re = new RegExp('.*MSIE.*');\n"+
	"                return re.test( navigator.userAgent );\n"+
	"            }//}}}\n"+
	"            function clearFF(){//{{{\n"+
	"                if( !isIE() ){\n"+
	"                    var embed = document.getElementById( 'theSvg' );\n"+
	"                    embed.removeAttribute('pluginspage');\n"+
	"                }\n"+
	"            }//}}}\n-->"+
	"        </script>\n";

	/**
	 * Form posted by submit_form. Its hidden svg_txt and my_url inputs are filled from svg2txt()
	 * and location.href just before the submit, so these ids must match the ones used in
	 * svgScript.
	 */
	static final String svg2pngForm=
		"<div style='text-align:center'>"+
		"    <form id='myform' action='http://plots.example/SDAMisc/svg2png.jsp' method='POST'>"+
		"      <input type='hidden' name='svg_txt' id='svg_txt' value=''></input>"+
		"      <input type='hidden' name='my_url'  id='my_url' value=''></input>"+
		"      <input type='button' value='SVG => PNG' onclick='submit_form()' ></input>"+
		"    </form>"+
		"</div>";

	private CommonFunctors.HtmlTagFunctor headerLine(){
		return CommonFunctors.htmlTag("p", "Header line to be, Shot # ", "_shotString_");
	}
	/**
	 * The embed gets id theSvg, which is what svg2txt and clearFF look up, and the pluginspage
	 * attribute that clearFF removes outside MSIE. Its src is getPrefix() followed by a formatter
	 * over _shot_, so it names the svg file after this builder's prefix and the shot, the same
	 * prefix main passes when saving the svg.
	 */
	private CommonFunctors.HtmlTagFunctor image(){
		String p = particle.isProton()?"proton":"pbar";
		return CommonFunctors.htmlTag("div", new String[]{"id", "svg-container", "style", "border:solid"}, 
				new Object[]{"<embed name='svg' id='theSvg' type='image/svg+xml' width='90%' height='40%' pluginspage='http://www.adobe.com/svg/viewer/install/'",
				             CommonFunctors.formatter(" src=\""+getPrefix()+"_#####.svg\"/>", "_shot_")}
		);
	}
	/**
	 * Marker style for striped rows. After evaluation computeHtml swaps every occurrence of this
	 * text for alternating white and greenish, so the attribute value and the toStripe pattern
	 * must stay identical. The marker must not appear anywhere else on the page.
	 */
	private static String toStripeBackground [] = new String[]{"style", "background:#EEEEEE"};
	private static Pattern toStripe = Pattern.compile("background:#EEEEEE");
	private static String white    = "background:#FFFFFF";
	private static String greenish = "background:#F0F8F0";
	private static String bluish   = "background:#F0F0F8";
	/**
	 * Only the direction constructor changes this. Intensity builders keep Unknown, which
	 * getStructure ignores when emittance is false.
	 */
	private Direction dir=Direction.Unknown;

	/**
	 * Emittance builder; emittance keeps its default of true.
	 */
	private PEBBuilder(Direction dir, Particle particle) {
		// The factories pass Horizontal, Vertical or Longitudinal here. particle must be non-null,
		// because getStructure, getPrefix, image and extractSvg all call particle.isProton() on
		// it.
		this.dir = dir; this.particle = particle;
	}

	/**
	 * Intensity builder: emittance is turned off and dir stays Unknown.
	 */
	private PEBBuilder(Particle particle){
		// Clearing emittance sends getStructure to the intensity layouts, makes getPrefix end in
		// "_intensity" and makes extractSvg use the intensity y ranges.
		this.emittance = false;
		this.particle  = particle;
	}

	/**
	 * Particle instances handed to the store-physics calls and checked through isProton to choose
	 * the page layout.
	 */
	private static final Particle Proton     = new Particle("Proton");
	private static final Particle AntiProton = new Particle("AntiProton");
	/**
	 * cs is the first argument of every sdaData call and the owner of most case selectors. rs
	 * appears only as the owner of the Recycler transfer case, and the rows using that case read
	 * the _rec_shot_ placeholder instead of _shot_.
	 */
	private static final String cs = "ColliderShot";
	private static final String rs = "RecyclerShot";
	/**
	 * Case selectors under the ColliderShot owner for the HEP, pbar-injection and proton-injection
	 * rows.
	 */
	private static final Functor hepCase    = SDAFUtils.sdaCase(cs, "HEP");
	private static final Functor injPbars   = SDAFUtils.sdaCase(cs, "Inject Pbars");
	private static final Functor injProtons = SDAFUtils.sdaCase(cs, "Inject Protons");

	/**
	 * Set by both constructors and never reassigned in this class. Every layout choice, the file
	 * prefix and the plot range depend on its isProton() answer.
	 */
	private Particle particle=null;
	/**
	 * Only the intensity constructor sets this to false. Besides choosing the layout it also
	 * chooses between the emittance and intensity y ranges in extractSvg and the prefix form in
	 * getPrefix.
	 */
	private boolean  emittance=true;

	/**
	 * One table row for a stage. The cells are the bunch-intensity weighted average over values in
	 * 0..75, the plain average over the same range, the deviation over all bunches unfiltered,
	 * then one cell per bunch. With a null intensity the weighted-average cell is left out.
	 */
	private Functor std(String name, String intensity, String expr){
		// Runs once per stage row each time a layout method builds its tree, so it logs on every
		// computeHtml and getHtmlStructure call, before any data is read.
		pln("\r\n\r\n std name="+name+" intensity="+intensity+" expr="+expr);
		// Every cell of a row calls tempVariable with the same stage name and the same
		// expressionCS(expr), so all cells work on one named bunch variable for the stage. Only
		// the weights of the first cell come from the separate intensity expression. In this
		// branch the deviation cell is plain, while the other branch shows it in bold.
		if( intensity!=null)
			return progressPass(name,
					CommonFunctors.htmlTag("tr", toStripeBackground, 
							CommonFunctors.th(name),
							CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
										CommonFunctors.bunchDataDoubles(AlgorithmRepository.expressionCS(intensity)), 
										CommonFunctors.bunchDataDoubles(tempVariable(name, AlgorithmRepository.expressionCS(expr))),
										0.0, 75.0))),
							CommonFunctors.td(CommonFunctors.bold(CommonFunctors.bunchDataAverage(
									tempVariable(name, AlgorithmRepository.expressionCS(expr)),
									0.0, 75.0
							))),
							CommonFunctors.td(   CommonFunctors.bunchDataDeviation(tempVariable(name, AlgorithmRepository.expressionCS(expr)))),
							CommonFunctors.eHtmlTag(  "td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(
									tempVariable(name, AlgorithmRepository.expressionCS(expr)))))
					)
					);
		else
			return progressPass(name,
					CommonFunctors.htmlTag("tr", toStripeBackground, 
							CommonFunctors.th(name),
							CommonFunctors.td(CommonFunctors.bold(CommonFunctors.bunchDataAverage(
									tempVariable(name, AlgorithmRepository.expressionCS(expr)),
									0.0, 75.0
							))),
							CommonFunctors.td(   CommonFunctors.bold(CommonFunctors.bunchDataDeviation(tempVariable(name, AlgorithmRepository.expressionCS(expr))))),
							CommonFunctors.eHtmlTag(  "td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(
									tempVariable(name, AlgorithmRepository.expressionCS(expr))
							)))
					)
					);
	}
	/**
	 * Intensity row: the bunch sum, the deviation, then one cell per bunch. This matches the Sum
	 * and Std. Deviation header of the intensity tables.
	 */
	private Functor std(String name, String intensity){
		// All three computed cells wrap the intensity expression in tempVariable under the row
		// name. No weights and no 0..75 bounds are passed here, so the Sum cell comes from
		// bunchDataSum over whatever bunch values the expression yields.
		return progressPass(name,
				CommonFunctors.htmlTag("tr", toStripeBackground, 
						CommonFunctors.th(name),
						CommonFunctors.td(CommonFunctors.bold(CommonFunctors.bunchDataSum(tempVariable(name, AlgorithmRepository.expressionCS(intensity))))),
						CommonFunctors.td(CommonFunctors.bunchDataDeviation(tempVariable(name, AlgorithmRepository.expressionCS(intensity)))),
						CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(
								tempVariable(name, AlgorithmRepository.expressionCS(intensity)))))
				)
				);
	}

	/**
	 * Picks the layout from particle, emittance flag and plane. It returns null only for an
	 * emittance builder with Unknown plane, which the factories never create.
	 */
	@Override
	public CommonFunctors.HtmlTagFunctor getStructure(){
		if( emittance ){
			if( particle.isProton() ){
				// Horizontal and Vertical fall through to one transverse layout, because that
				// layout reads dir itself. Unknown matches no case here and drops to the null at
				// the end of the method.
				switch(dir){
				case Horizontal:
				case Vertical:     return getProtonTransverseStructure();
				case Longitudinal: return getProtonLongitudinalStructure();
				}
			}else{
				switch(dir){
				case Horizontal:
				case Vertical:     return getPbarTransverseStructure();
				case Longitudinal: return getPbarLongitudinalStructure();
				}
			}
		}else{
			// Intensity builders choose their layout from the particle alone and never look at
			// dir, which is why they can keep Unknown.
			if( particle.isProton() )  return getProtonIntensitiesStructure();
			else                       return getPbarIntensitiesStructure();
		}
		return null;
	}

	/**
	 * Horizontal and vertical share this layout. dir supplies the plane letter for expression
	 * names and the store-physics plane code for the TeVSupertable calls. isMultiBatch is read
	 * while the structure is built, so the flag must already match the shot before this runs.
	 */
	private CommonFunctors.HtmlTagFunctor getProtonTransverseStructure(){
		// One header row (shot label, W. Average, Average, Std. Deviation, bunches 1..36) is
		// followed by the stage rows in order: MI, proton injections, the blue filtered injection
		// summary, pbar porch, nine pbar injections, Before Ramp to Remove Halo, HEP and Pause
		// HEP. The injection form is fixed now, not at evaluation. Multibatch loops set with
		// arguments 1, 35, 2, weights by two C:FBIPNG reads split at set (1..set and set..36), and
		// trims the values with truncateToNext. Single batch loops 1..36, weights by the 1..set
		// read, and trims with truncate.
		return CommonFunctors.htmlTag("html", CommonFunctors.htmlTag("head", svgScript),
				CommonFunctors.htmlTag("body", new String[]{"style" , "background:white;color:navy;font-size:16;font-weight:bold", "onload", "'clearFF()'" },
						CommonFunctors.htmlTag("h2", "Proton Bunch by Bunch "+dir+" Emittances"),
						image(),
						svg2pngForm,
						CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_#####.xls\"/>Excel file</a><br/><br/>", "_shot_"),
						"&nbsp;&nbsp;&nbsp;&nbsp;",
						CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_####0'_struct.html'\"/>Structure</a><br/><br/>", "_shot_"),
						CommonFunctors.htmlTag("table", new String[]{"border" , "1", "style", "font-size:12"},
								CommonFunctors.htmlTag("tr", toStripeBackground,
										CommonFunctors.th("_shotString_"),
										CommonFunctors.th("W. Average"),
										CommonFunctors.th("Average"),
										CommonFunctors.th("Std. Deviation"),
										FUtils.forLoop("bunch", 1, 36,
												CommonFunctors.htmlTag("th", CommonFunctors.noDecimals("bunch")))),
								std("MI 8 GeV", "p at MI, 8 GeV", String.format("P %s emitt, MI 8 GeV"      , dir.letter())),
								std("MI 150 GeV", "p intensity at MI 150 GeV after coalescing", String.format("P %s emitt, MI 150 GeV", dir.letter())),
								TevatronFunctorExpressions.isMultiBatch
								  ? FUtils.forLoop("set", 1, 35, 2,
										  progressPass(CommonFunctors.formatter("Proton Injection ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												  CommonFunctors.th(CommonFunctors.formatter("Proton Injection ###", "set")),
												  CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
														  CommonFunctors.attachVec(
																  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", 1, "set"),
																  CommonFunctors.second(
																		  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", "set", 36)
																  )
														  ),
														  CommonFunctors.truncateToNext("set",
																  CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" proton injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtProtonInjection", "set"))))
												  ))),
												  CommonFunctors.td(CommonFunctors.bold(FUtils.average(
														  CommonFunctors.truncateToNext("set",
																  CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" proton injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtProtonInjection", "set"))))
												  ))),
												  CommonFunctors.td(FUtils.deviation(
														  CommonFunctors.truncateToNext("set",
																  CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" proton injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtProtonInjection", "set"))))
												  )),
												  CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
														  CommonFunctors.truncateToNext("set",
																  CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" proton injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtProtonInjection", "set"))))
												  )))))
								  : FUtils.forLoop("set", 1, 36,
										  progressPass(CommonFunctors.formatter("Proton Injection ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												  CommonFunctors.th(CommonFunctors.formatter("Proton Injection ###", "set")),
												  CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
														  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", 1, "set"),
														  CommonFunctors.truncate("set",
																  CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" proton injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtProtonInjection", "set"))))
												  ))),
												  CommonFunctors.td(CommonFunctors.bold(FUtils.average(
														  CommonFunctors.truncate("set",
																  CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" proton injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtProtonInjection", "set"))))
												  ))),
												  CommonFunctors.td(FUtils.deviation(
														  CommonFunctors.truncate("set",
																  CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" proton injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtProtonInjection", "set"))))
												  )),
												  CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
														  CommonFunctors.truncate("set",
																  CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" proton injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtProtonInjection", "set"))))
												  ))))),
								progressPass("Protons at Injection",
										CommonFunctors.htmlTag("tr", toStripeBackground, 
												CommonFunctors.th("Protons at Injection <font color='blue'>filtered 0-75</font>"),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.weightedAverage(
														CommonFunctors.bunchDataDoubles(AlgorithmRepository.expressionCS("FBI, p at Tev injection")), 
														CommonFunctors.bunchDataDoubles(tempVariable("Protons at Injection", AlgorithmRepository.expressionCS(String.format("P %s emitt at Injection", dir.letter()))))  ,
														0.0, 75.0
												))),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.bunchDataAverage(
														tempVariable("Protons at Injection", AlgorithmRepository.expressionCS(String.format("P %s emitt at Injection", dir.letter()))),
														0.0, 75.0
												))),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.bunchDataDeviation(
														tempVariable("Protons at Injection", AlgorithmRepository.expressionCS(String.format("P %s emitt at Injection", dir.letter()))),
														0.0, 75.0
												))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(
														tempVariable("Protons at Injection", AlgorithmRepository.expressionCS(String.format("P %s emitt at Injection", dir.letter())))
														)))
										)
								),

								std("Pbar Injection Porch", "FBI, protons at Pbar Injection Porch", String.format("P %s emitt at Pbar Injection Porch", dir.letter())),

								FUtils.forLoop("set", 1, 9,
										progressPass(CommonFunctors.formatter("Pbar Injection ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												CommonFunctors.th(CommonFunctors.formatter("Pbar Injection ###", "set")),
												CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
														SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "C:FBIPNG", 1, 36),
														CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" pbar injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtPbarInjection", "set")))
												))),
												CommonFunctors.td(CommonFunctors.bold(CommonFunctors.bunchDataAverage(tempVariable(CommonFunctors.formatter(dir+" pbar injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtPbarInjection", "set"))))),
												CommonFunctors.td(CommonFunctors.bunchDataDeviation(tempVariable(CommonFunctors.formatter(dir+" pbar injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtPbarInjection", "set")))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" pbar injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtPbarInjection", "set")))))))),

								std("Before Ramp"   , "FBI, protons at Before Ramp"   , String.format("P %s emitt Tev 150 Before Ramp", dir.letter())),
								std("Flattop"       , "FBI, protons at Flattop"       , String.format("P %s emitt Tev 980 Flattop", dir.letter())),

								std("Squeeze"       , "FBI, protons at Squeeze"       , String.format("P %s emitt at Squeeze", dir.letter())),
								std("Initiate Collisions", "FBI, protons at Initiate Collisions", String.format("P %s emitt at Initiate Collisions", dir.letter())),
								std("Remove Halo"   , "FBI p at Remove Halo"          , String.format("P %s emitt Remove Halo", dir.letter())),
								// every 6th HEP set additionally gets a row from the flying wires
								CommonFunctors.noStruct(FUtils.foreach("set", "_list_of_HEP_sets_", CommonFunctors.concat(
										FUtils.selector(FUtils.lt(FUtils.mod("set", 6.0), 1.0),
												progressPass(CommonFunctors.formatter("FW HEP ###", "set"), CommonFunctors.htmlTag("tr", CommonFunctors.bluishBackground,
														CommonFunctors.th(CommonFunctors.formatter("FW HEP ###", "set")),
														CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
																SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIPNG", 1, 36),
																CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtHEP", "set")))))),
														CommonFunctors.td(CommonFunctors.bold(CommonFunctors.bunchDataAverage(tempVariable(CommonFunctors.formatter(dir+" HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtHEP", "set"))))),
														CommonFunctors.td(CommonFunctors.bunchDataDeviation(tempVariable(CommonFunctors.formatter(dir+" HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtHEP", "set")))),
														CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItAtHEP", "set"))))))),
												""),
										progressPass(CommonFunctors.formatter("SL HEP ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												CommonFunctors.th(CommonFunctors.formatter("SL HEP ###", "set")),
												CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
														SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIPNG", 1, 36),
														CommonFunctors.bunchDataDoubles(
																tempVariable(
																		CommonFunctors.formatter(dir+" SL HEP ###", "set"),
																		CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItFromSyncLiteAtHEPbySet", "set")))))),
												CommonFunctors.td(CommonFunctors.bold(CommonFunctors.bunchDataAverage(tempVariable(CommonFunctors.formatter(dir+" SL HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItFromSyncLiteAtHEPbySet", "set"))))),
												CommonFunctors.td(CommonFunctors.bunchDataDeviation(tempVariable(CommonFunctors.formatter(dir+" SL HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItFromSyncLiteAtHEPbySet", "set")))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" SL HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", Proton, dir.storePhysicsDir()}, "getItFromSyncLiteAtHEPbySet", "set"))))))))
								)),
								std("Pause HEP", "SBD, protons at Pause HEP", String.format("P %s emitt at Pause HEP", dir.letter()))
						),
						CommonFunctors.htmlTag("p", "Generated on ", CommonFunctors.curDate())
				)
		);
	}

	/**
	 * Injection and HEP rows read longitudinal values straight from the T:SBDPLS data, weighted by
	 * C:FBIPNG intensities, with no store-physics call. The injection rows switch between the
	 * multibatch and single-batch forms on isMultiBatch at build time.
	 */
	private CommonFunctors.HtmlTagFunctor getProtonLongitudinalStructure(){
		// The stage rows follow the transverse page but use fixed "Alt. P Longitudinal" and "P L
		// emitt" names. In the multibatch injection rows the C:FBIPNG and T:SBDPLS reads are both
		// split at set and joined, and the bunch values fill two cells: one over bunches 1..set
		// and one td holding the set..36 read. "Protons At Injection" appears twice, as the blue
		// filtered row and again as a plain std row after the pbar injections. HEP sets get one
		// row each with no flying-wire variant, and there is no Pause HEP row.
		return   CommonFunctors.htmlTag("html", CommonFunctors.htmlTag("head", svgScript),
				CommonFunctors.htmlTag("body", new String[]{"style" , "background:white;color:navy;font-size:16;font-weight:bold", "onload", "'clearFF()'" },
						CommonFunctors.htmlTag("h2", "Proton Bunch by Bunch "+dir+" Emittances"),
						image(),
						svg2pngForm,
						CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_#####.xls\"/>Excel file</a><br/><br/>", "_shot_"),
						"&nbsp;&nbsp;&nbsp;&nbsp;",
						CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_####0'_struct.html'\"/>Structure</a><br/><br/>", "_shot_"),
						CommonFunctors.htmlTag("table", new String[]{"border" , "1", "style", "font-size:12"},
								CommonFunctors.htmlTag("tr", toStripeBackground,
										CommonFunctors.th("_shotString_"),
										CommonFunctors.th("W. Average"),
										CommonFunctors.th("Average"),
										CommonFunctors.th("Deviation"),
										FUtils.forLoop("bunch", 1, 36,
												CommonFunctors.htmlTag("th", CommonFunctors.noDecimals("bunch")))),
								std("MI 8 GeV", "p at MI, 8 GeV", "Alt. P Longitudinal Emittance MI 8 GeV"),
								std("MI 150 GeV", "p intensity at MI 150 GeV after coalescing", "Alt. P Longitudinal Emittance MI 150 GeV"),

								TevatronFunctorExpressions.isMultiBatch
								  ? FUtils.forLoop("set", 1, 35, 2,
										  progressPass(CommonFunctors.formatter("Proton Injection ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												  CommonFunctors.th(CommonFunctors.formatter("Proton Injection ###", "set")),
												  CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
														  CommonFunctors.attachVec(
																  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", 1, "set"),
																  CommonFunctors.second(
																		  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", "set", 36)
																  )
														  ),
														  CommonFunctors.attachVec(
																  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", 1, "set"),
																  CommonFunctors.second(
																		  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", "set", 36)
																  )
														  )
												  ))),
												  CommonFunctors.td(CommonFunctors.bold(FUtils.average(
														  FUtils.average(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", 1, "set"),
																  CommonFunctors.second(
																		  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", "set", 36)
																  ))
												  ))),
												  CommonFunctors.td(FUtils.deviation(
														  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", 1, "set"),
														  CommonFunctors.second(
																  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", "set", 36)
														  )
												  )),
												  CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", 1, "set"))),
												  CommonFunctors.td(CommonFunctors.second(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", "set", 36))))))
								  : FUtils.forLoop("set", 1, 36,
										  progressPass(CommonFunctors.formatter("Proton Injection ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												  CommonFunctors.th(CommonFunctors.formatter("Proton Injection ###", "set")),
												  CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
														  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", 1, "set"),
														  SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", 1, "set")
												  ))),
												  CommonFunctors.td(CommonFunctors.bold(FUtils.average(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", 1, "set")))),
												  CommonFunctors.td(FUtils.deviation(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", 1, "set"))),
												  CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "T:SBDPLS", 1, "set")))))
								  ),
								progressPass("Protons at Injection",
										CommonFunctors.htmlTag("tr", toStripeBackground, 
												CommonFunctors.th("Protons at Injection <font color='blue'>filtered 0-75</font>"),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.weightedAverage(
														CommonFunctors.bunchDataDoubles(AlgorithmRepository.expressionCS("FBI, p at Tev injection")), 
														CommonFunctors.bunchDataDoubles(tempVariable("Protons at Injection", AlgorithmRepository.expressionCS("P L emitt at Injection"))), 
														0.0, 75.0))),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.bunchDataAverage(
														tempVariable("Protons at Injection", AlgorithmRepository.expressionCS("P L emitt at Injection")),
														0.0, 75.0
												))),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.bunchDataDeviation(
														tempVariable("Protons at Injection", AlgorithmRepository.expressionCS("P L emitt at Injection")),
														0.0, 75.0
												))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(
														tempVariable("Protons at Injection", AlgorithmRepository.expressionCS("P L emitt at Injection"))
														)))
										)
								),

								std("Pbar Injection Porch", "FBI, protons at Pbar Injection Porch", "P L emitt at Pbar Injection Porch"),

								FUtils.forLoop("set", 1, 9,
										progressPass(CommonFunctors.formatter("Pbar Injection ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												CommonFunctors.th(CommonFunctors.formatter("Pbar Injection ###", "set")),
												CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
														SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "C:FBIPNG", 1, 36),
														SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "T:SBDPLS", 1, 36)
												))),
												CommonFunctors.td(CommonFunctors.bold(FUtils.average(SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "T:SBDPLS", 1, 36)))),
												CommonFunctors.td(FUtils.deviation(SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "T:SBDPLS", 1, 36))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "T:SBDPLS", 1, 36)))))),

								std("Protons At Injection", "FBI, p at Tev injection", "P L emitt at Injection"),

								std("Before Ramp"   , "FBI, protons at Before Ramp"   , "P L emitt Before Ramp"),
								std("Flattop"       , "FBI, protons at Flattop"       , "P L emitt at Flattop"),

								std("Squeeze"       , "FBI, protons at Squeeze"       , "P L emitt at Squeeze"),
								std("Initiate Collisions", "FBI, protons at Initiate Collisions", "P L emitt at Initiate Collisions"),
								std("Remove Halo"   , "FBI p at Remove Halo"          , "P L emitt at Remove Halo"),
								CommonFunctors.noStruct(FUtils.foreach("set", "_list_of_HEP_sets_",
										progressPass(CommonFunctors.formatter("HEP ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												CommonFunctors.th(CommonFunctors.formatter("HEP ###", "set")),
												CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
														SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIPNG", 1, 36),
														SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "T:SBDPLS", 1, 36)
												))),
												CommonFunctors.td(CommonFunctors.bold(FUtils.average(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "T:SBDPLS", 1, 36)))),
												CommonFunctors.td(FUtils.deviation(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "T:SBDPLS", 1, 36))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "T:SBDPLS", 1, 36)))))))
						),
						CommonFunctors.htmlTag("p", "Generated on ", CommonFunctors.curDate())
				)
		);
	}

	/**
	 * Pbar transverse page. The Recycler rows read the recycler shot (_rec_shot_), and the pbar
	 * injection rows apply injectedMask for each set and average without zeros.
	 */
	private CommonFunctors.HtmlTagFunctor getPbarTransverseStructure(){
		// Here image, form and both links are wrapped in noStruct, and the Excel link's formatter
		// pattern quotes the trailing text with its non-breaking spaces. Both Recycler rows weight
		// their values by the before-minus-after transfer difference from vecSub and put all
		// values in one td spanning four columns. The Shottky row reads R:EM%sANM, with the plane
		// letter, from the recycler shot for all sets. The FW row reads R:FW%sEMI at bunch 36 from
		// the pbar injection case of the collider shot. Injection and HEP weights use C:FBIANG
		// instead of C:FBIPNG.
		return CommonFunctors.htmlTag("html", CommonFunctors.htmlTag("head", svgScript),
				CommonFunctors.htmlTag("body", new String[]{"style" , "background:white;color:navy;font-size:16;font-weight:bold", "onload", "'clearFF()'" },
						CommonFunctors.htmlTag("h2", "Pbar Bunch by Bunch "+dir+" Emittances"),
						CommonFunctors.noStruct(image()),
						CommonFunctors.noStruct(svg2pngForm),
						CommonFunctors.noStruct(CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_#####.'xls\"/>Excel file</a>&nbsp; &nbsp;'", "_shot_")),
						CommonFunctors.noStruct(CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_####0'_struct.html'\"/>Structure</a><br/>",   "_shot_")),
						CommonFunctors.htmlTag("table", new String[]{"border" , "1", "style", "font-size:12"}, 
								CommonFunctors.htmlTag("tr", toStripeBackground, 
										CommonFunctors.th("_shotString_"),
										CommonFunctors.th("W. Average"),
										CommonFunctors.th("Average"),
										CommonFunctors.th("Std. Deviation"),
										FUtils.forLoop("bunch", 1, 36,
												CommonFunctors.htmlTag("th", CommonFunctors.noDecimals("bunch")))),


								CommonFunctors.htmlTag("tr", CommonFunctors.bluishBackground, 
										CommonFunctors.th("Recycler - Shottky"),
										CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
												CommonFunctors.vecSub(
														AlgorithmRepository.expressionCS("Recycler Before Transfer"),
														AlgorithmRepository.expressionCS("Recycler After Transfer")
												),
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), SDAFUtils.allSets, String.format("R:EM%sANM", dir.letter()))
										))),
										// avg
										CommonFunctors.td(FUtils.average(
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), SDAFUtils.allSets, String.format("R:EM%sANM", dir.letter()))
										) ),
										// stddev
										CommonFunctors.td(FUtils.deviation(
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), SDAFUtils.allSets, String.format("R:EM%sANM", dir.letter()))
										) ),
										// recycler emittances
										CommonFunctors.eHtmlTag("td", new String[]{"colspan", "4"},
												CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), SDAFUtils.allSets, String.format("R:EM%sANM", dir.letter())))
										)
								),
								CommonFunctors.htmlTag("tr", CommonFunctors.bluishBackground, 
										CommonFunctors.th("Recycler - FW"),
										CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
												CommonFunctors.vecSub(
														AlgorithmRepository.expressionCS("Recycler Before Transfer"),
														AlgorithmRepository.expressionCS("Recycler After Transfer")
												),
												SDAFUtils.sdaData(cs, "_shot_", SDAFUtils.sdaCase(cs, "Inject Pbars"), SDAFUtils.allSets, String.format("R:FW%sEMI", dir.letter()), 36, 36)
										))),
										CommonFunctors.td(FUtils.average(SDAFUtils.sdaData(cs, "_shot_", SDAFUtils.sdaCase(cs, "Inject Pbars"), SDAFUtils.allSets, String.format("R:FW%sEMI", dir.letter()), 36, 36))),
										CommonFunctors.td(FUtils.deviation(SDAFUtils.sdaData(cs, "_shot_", SDAFUtils.sdaCase(cs, "Inject Pbars"), SDAFUtils.allSets, String.format("R:FW%sEMI", dir.letter()), 36, 36))),
										CommonFunctors.eHtmlTag("td", new String[]{"colspan", "4"},
												CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", SDAFUtils.sdaCase(cs, "Inject Pbars"), SDAFUtils.allSets, String.format("R:FW%sEMI", dir.letter()), 36, 36)))
								),

								std("MI 8 GeV", "RR pbars at MI, 8 GeV", String.format("Pbar %s emitt, MI 8 GeV", dir.letter())),
								std("MI 150 GeV", "RR pbars at MI, 150 GeV, after coal.", String.format("Pbar %s emitt, MI 150 GeV", dir.letter())),
								FUtils.forLoop("set", 1, 9,
										progressPass(CommonFunctors.noStruct(CommonFunctors.formatter("Pbar Injection ###", "set")), CommonFunctors.htmlTag("tr", toStripeBackground, 
												CommonFunctors.th(CommonFunctors.formatter("Pbar Injection ###", "set")),
												CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
														CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "C:FBIANG", 1, 36)),
														CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" pbar injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItAtPbarInjection", "set")))))),
												CommonFunctors.td(CommonFunctors.bold(FUtils.averageWOZero(CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" pbar injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItAtPbarInjection", "set"))))))),
												CommonFunctors.td(FUtils.deviationWOZero(CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" pbar injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItAtPbarInjection", "set")))))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" pbar injection ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItAtPbarInjection", "set"))))))))),
								progressPass("Pbars At Injection",
										CommonFunctors.htmlTag("tr", toStripeBackground, 
												CommonFunctors.th("Pbars At Injection <font color='blue'>filtered 0-75</font>"),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.weightedAverage(
														CommonFunctors.bunchDataDoubles(AlgorithmRepository.expressionCS("Pbar Intensity at Injection, FBI")),
														CommonFunctors.bunchDataDoubles(tempVariable("Pbars At Injection", AlgorithmRepository.expressionCS(String.format("Pbar %s emitt at Injection", dir.letter())))), 0.0, 75.0))),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.bunchDataAverage(tempVariable("Pbars At Injection", AlgorithmRepository.expressionCS(String.format("Pbar %s emitt at Injection", dir.letter()))), 0.0, 75.0))),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.bunchDataDeviation(tempVariable("Pbars At Injection", AlgorithmRepository.expressionCS(String.format("Pbar %s emitt at Injection", dir.letter()))), 0.0, 75.0))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(tempVariable("Pbars At Injection", AlgorithmRepository.expressionCS(String.format("Pbar %s emitt at Injection", dir.letter()))))))
										)
								),

								std("Before Ramp"   , "Pbar Intensity at Before Ramp, FBI", String.format("Pbar %s emitt Tev 150, Before Ramp", dir.letter())),
								std("Flattop"       , "Pbar Intensity at Flattop, FBI", String.format("Pbar %s emitt Tev 980, Flattop", dir.letter())),

								std("Squeeze"       , "Pbar Intensity at Squeeze, FBI"             , String.format("Pbar %s emitt at Squeeze", dir.letter())),
								std("Initiate Collisions", "Pbar Intensity at Initiate Collisions, FBI", String.format("Pbar %s emitt at Initiate Collisions", dir.letter())),
								std("Remove Halo"   , "Pbar Intensity at Remove Halo, FBI"         , String.format("Pbar %s emitt Remove Halo", dir.letter())),
								// every 6th HEP set additionally gets a row from the flying wires
								CommonFunctors.noStruct(FUtils.foreach("set", "_list_of_HEP_sets_", CommonFunctors.concat(
										FUtils.selector(FUtils.lt(FUtils.mod("set", 6.0), 1.0),
												progressPass(CommonFunctors.formatter("FW HEP ###", "set"), CommonFunctors.htmlTag("tr", CommonFunctors.bluishBackground, 
														CommonFunctors.th(CommonFunctors.formatter("FW HEP ###", "set")),
														CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIANG", 1, 36),
																CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItAtHEP", "set")))))),
														CommonFunctors.td(CommonFunctors.bold(CommonFunctors.bunchDataAverage(tempVariable(CommonFunctors.formatter(dir+" HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItAtHEP", "set"))))),
														CommonFunctors.td(CommonFunctors.bunchDataDeviation(tempVariable(CommonFunctors.formatter(dir+" HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItAtHEP", "set")))),
														CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItAtHEP", "set"))))))),
												""),
										FUtils.selector(
												FUtils.gt("set", 0),
												progressPass(CommonFunctors.formatter("SL HEP ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
														CommonFunctors.th(CommonFunctors.formatter("SL HEP ###", "set")),
														CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIANG", 1, 36),
																CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" SL HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItFromSyncLiteAtHEPbySet", "set")))))),
														CommonFunctors.td(CommonFunctors.bold(CommonFunctors.bunchDataAverage(tempVariable(CommonFunctors.formatter(dir+" SL HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItFromSyncLiteAtHEPbySet", "set"))))),
														CommonFunctors.td(CommonFunctors.bunchDataDeviation(tempVariable(CommonFunctors.formatter(dir+" SL HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItFromSyncLiteAtHEPbySet", "set")))),
														CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(tempVariable(CommonFunctors.formatter(dir+" SL HEP ###", "set"), CommonFunctors.storePhysicsCall("TeVSupertable", new Comparable[]{"_shotString_", AntiProton, dir.storePhysicsDir()}, "getItFromSyncLiteAtHEPbySet", "set"))))))),
												"")))),
								std("Pause HEP", "SBD, pbars at Pause HEP", String.format("Pbar %s emitt at Pause HEP", dir.letter()))
						),
						CommonFunctors.htmlTag("p", "Generated on ", CommonFunctors.curDate())
				)
		);
	}
	/**
	 * Pbar longitudinal page. The Recycler average ignores NaN over sets 1..9. Its per-set cells
	 * come in set order 1,4,7,2,5,8,3,6,9, not ascending, each with bunches 1..4.
	 */
	private CommonFunctors.HtmlTagFunctor getPbarLongitudinalStructure(){
		// The Recycler row puts only &nbsp; in its W. Average and Deviation cells, and its average
		// comes from a forLoop over sets 1..9 of R:LNGEMT bunches 1..4 passed to averageWONaN. In
		// the pbar injection rows injectedMask is applied to the C:FBIANG weights and to the
		// T:SBDALS values that are averaged and listed. The weighted average, however, takes the
		// T:SBDALS values unmasked. HEP rows weight T:SBDALS by C:FBIANG with a plain average and
		// deviation.
		return CommonFunctors.htmlTag("html", CommonFunctors.htmlTag("head", svgScript),
				CommonFunctors.htmlTag("body", new String[]{"style" , "background:white;color:navy;font-size:16;font-weight:bold", "onload", "'clearFF()'" },
						CommonFunctors.htmlTag("h2", "Pbar Bunch by Bunch "+dir+" Emittances"),
						image(),
						svg2pngForm,
						CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_#####.xls\"/>Excel file</a><br/><br/>", "_shot_"),
						"&nbsp;&nbsp;&nbsp;&nbsp;",
						CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_####0'_struct.html'\"/>Structure</a><br/><br/>", "_shot_"),
						CommonFunctors.htmlTag("table", new String[]{"border" , "1", "style", "font-size:12"}, 
								CommonFunctors.htmlTag("tr", toStripeBackground, 
										CommonFunctors.th("_shotString_"),
										CommonFunctors.th("W. Average"),
										CommonFunctors.th("Average"),
										CommonFunctors.th("Deviation"),
										FUtils.forLoop("bunch", 1, 36,
												CommonFunctors.htmlTag("th", CommonFunctors.noDecimals("bunch")))),
								CommonFunctors.htmlTag("tr", CommonFunctors.bluishBackground, 
										CommonFunctors.th("Recycler"), CommonFunctors.td("&nbsp;"), CommonFunctors.td(
												FUtils.averageWONaN(
														FUtils.forLoop("set", 1, 9,
																SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), "set", "R:LNGEMT", 1, 4)
														)
												)
										),CommonFunctors.td("&nbsp;"),
										CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), 1,  "R:LNGEMT", 1, 4))),
										CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), 4,  "R:LNGEMT", 1, 4))),
										CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), 7,  "R:LNGEMT", 1, 4))),
										CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), 2,  "R:LNGEMT", 1, 4))),
										CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), 5,  "R:LNGEMT", 1, 4))),
										CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), 8,  "R:LNGEMT", 1, 4))),
										CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), 3,  "R:LNGEMT", 1, 4))),
										CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), 6,  "R:LNGEMT", 1, 4))),
										CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
												SDAFUtils.sdaData(cs, "_rec_shot_", SDAFUtils.sdaCase(rs, "Pbar Transfer Shot from RR to MI"), 9,  "R:LNGEMT", 1, 4)))
								),
								std("MI 8 GeV", "RR pbars at MI, 8 GeV", "Alt. Pbar Longitudinal Emittance MI 8 GeV"),
								std("MI 150 GeV", "RR pbars at MI, 150 GeV, after coal.", "Alt. Pbar Longitudinal Emittance MI 150 GeV"),
								FUtils.forLoop("set", 1, 9,
										progressPass(CommonFunctors.formatter("Pbar Injection ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground, 
												CommonFunctors.th(CommonFunctors.formatter("Pbar Injection ###", "set")),
												CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(
														CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "C:FBIANG", 1, 36)),
														SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "T:SBDALS", 1, 36)
												)
												)),
												CommonFunctors.td(CommonFunctors.bold(FUtils.averageWOZero(
														CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "T:SBDALS", 1, 36))
												)
												)),
												CommonFunctors.td(FUtils.deviationWOZero(
														CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "T:SBDALS", 1, 36))
												)
												),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", 
														CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "T:SBDALS", 1, 36))
												)
												)
										)
										)),
								progressPass("Pbars At Injection",
										CommonFunctors.htmlTag("tr", toStripeBackground, 
												CommonFunctors.th("Pbars At Injection <font color='blue'>filtered 0-75</font>"),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.weightedAverage(
														CommonFunctors.bunchDataDoubles(AlgorithmRepository.expressionCS("Pbar Intensity at Injection, FBI")),
														CommonFunctors.bunchDataDoubles(tempVariable("Pbars At Injection", AlgorithmRepository.expressionCS("Pbar L emitt at Injection"))), 0.0, 75.0))),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.bunchDataAverage(tempVariable("Pbars At Injection", AlgorithmRepository.expressionCS("Pbar L emitt at Injection")), 0.0, 75.0))),
												CommonFunctors.td(CommonFunctors.blue(CommonFunctors.bunchDataDeviation(tempVariable("Pbars At Injection", AlgorithmRepository.expressionCS("Pbar L emitt at Injection")), 0.0, 75.0))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", CommonFunctors.bunchDataDoubles(tempVariable("Pbars At Injection", AlgorithmRepository.expressionCS("Pbar L emitt at Injection")))))
										)
								),
								std("Before Ramp"   , "Pbar Intensity at Before Ramp, FBI", "Pbar L emitt Before Ramp"),
								std("Flattop"       , "Pbar Intensity at Flattop, FBI"       , "Pbar L emitt at Flattop"),
								std("Squeeze"       , "Pbar Intensity at Squeeze, FBI"             , "Pbar L emitt at Squeeze"),
								std("Initiate Collisions", "Pbar Intensity at Initiate Collisions, FBI", "Pbar L emitt at Initiate Collisions"),
								std("Remove Halo"   , "Pbar Intensity at Remove Halo, FBI"         , "Pbar L emitt at Remove Halo"),
								CommonFunctors.noStruct(FUtils.foreach("set", "_list_of_HEP_sets_",
										progressPass(CommonFunctors.formatter("HEP ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground, 
												CommonFunctors.th(CommonFunctors.formatter("HEP ###", "set")),
												CommonFunctors.td(CommonFunctors.bold(CommonFunctors.weightedAverage(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIANG", 1, 36),
														SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "T:SBDALS", 1, 36)))),
												CommonFunctors.td(CommonFunctors.bold(FUtils.average(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "T:SBDALS", 1, 36)))),
												CommonFunctors.td(FUtils.deviation(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "T:SBDALS", 1, 36))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "T:SBDALS", 1, 36)))))))
						),
						CommonFunctors.htmlTag("p", "Generated on ", CommonFunctors.curDate())
				)
		);
	}

	/**
	 * Proton intensity page: each stage row shows the bunch sum and deviation, not averages.
	 */
	private CommonFunctors.HtmlTagFunctor getProtonIntensitiesStructure(){
		// The stage rows come from the two-argument std, so each shows Sum, Std. Deviation and the
		// bunch values. Injection rows read C:FBIPNG directly. In multibatch mode add and
		// deviation take both reads split at set, and the bunch values fill one cell over 1..set
		// plus a separate td with the set..36 read. In single-batch mode only the 1..set read is
		// used. Pbar injection and HEP rows sum C:FBIPNG over bunches 1..36 of their case.
		return CommonFunctors.htmlTag("html", CommonFunctors.htmlTag("head", svgScript),
				CommonFunctors.htmlTag("body", new String[]{"style" , "background:white;color:navy;font-size:16;font-weight:bold", "onload", "'clearFF()'" },
						CommonFunctors.htmlTag("h2", "Proton Bunch by Bunch Intensities (FBI based)"),
						image(),
						svg2pngForm,
						CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_#####.xls\"/>Excel file</a><br/><br/>", "_shot_"),
						"&nbsp;&nbsp;&nbsp;&nbsp;",
						CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_####0'_struct.html'\"/>Structure</a><br/><br/>", "_shot_"),
						CommonFunctors.htmlTag("table", new String[]{"border" , "1", "style", "font-size:12"},
								CommonFunctors.htmlTag("tr", toStripeBackground,
										CommonFunctors.th("_shotString_"),
										CommonFunctors.th("Sum"),
										CommonFunctors.th("Std. Deviation"),
										FUtils.forLoop("bunch", 1, 36,
												CommonFunctors.htmlTag("th", CommonFunctors.noDecimals("bunch")))),
								std("Booster"    , "p Booster intensity"),
								std("MI 8 GeV"   , "p at MI, 8 GeV"),
								std("MI 150 GeV, before coal.", "p at MI, 150 GeV before coalescing"),
								std("MI 150 GeV, after coal.", "p intensity at MI 150 GeV after coalescing"),
								TevatronFunctorExpressions.isMultiBatch
								  ? FUtils.forLoop("set", 1, 35, 2,
										  progressPass(CommonFunctors.formatter("Proton Injection ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												  CommonFunctors.th(CommonFunctors.formatter("Proton Injection ###", "set")),
												  CommonFunctors.td(CommonFunctors.bold(FUtils.add(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", 1, "set"),
														  CommonFunctors.second(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", "set", 36))))),
												  CommonFunctors.td(FUtils.deviation(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", 1, "set"),
														  CommonFunctors.second(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", "set", 36)))),
												  CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", 1, "set"))),
												  CommonFunctors.td(CommonFunctors.second(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", "set", 36)))
										  )))
								  : FUtils.forLoop("set", 1, 36,
										  progressPass(CommonFunctors.formatter("Proton Injection ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												  CommonFunctors.th(CommonFunctors.formatter("Proton Injection ###", "set")),
												  CommonFunctors.td(CommonFunctors.bold(FUtils.add(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", 1, "set")))),
												  CommonFunctors.td(FUtils.deviation(SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", 1, "set"))),
												  CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", injProtons, "set", "C:FBIPNG", 1, "set")))
										  ))),

								std("Pbar Injection Porch", "FBI, protons at Pbar Injection Porch"),

								FUtils.forLoop("set", 1, 9,
										progressPass(CommonFunctors.formatter("Pbar Injection ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												CommonFunctors.th(CommonFunctors.formatter("Pbar Injection ###", "set")),
												CommonFunctors.td(CommonFunctors.bold(FUtils.add(
														SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "C:FBIPNG", 1, 36)
												))),
												CommonFunctors.td(
														FUtils.deviation(
																SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "C:FBIPNG", 1, 36)
														)
												),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "C:FBIPNG", 1, 36)))
										))),

								std("Before Ramp"   , "FBI, protons at Before Ramp"   ),
								std("Flattop"       , "FBI, protons at Flattop"       ),

								std("Squeeze"       , "FBI, protons at Squeeze"       ),
								std("Initiate Collisions", "FBI, protons at Initiate Collisions"),
								std("Remove Halo"   , "FBI p at Remove Halo"          ),
								CommonFunctors.noStruct(FUtils.foreach("set", "_list_of_HEP_sets_",
										progressPass(CommonFunctors.formatter("HEP ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground,
												CommonFunctors.th(CommonFunctors.formatter("HEP ###", "set")),
												CommonFunctors.td(CommonFunctors.bold(FUtils.add(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIPNG", 1, 36)))),
												CommonFunctors.td(FUtils.deviation(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIPNG", 1, 36))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIPNG", 1, 36)))))
								))
						),
						CommonFunctors.htmlTag("p", "Generated on ", CommonFunctors.curDate())
				)
		);
	}
	/**
	 * Pbar intensity page. The Recycler row is the before-minus-after transfer difference scaled
	 * by 10, like the MI 8 GeV row below it.
	 */
	private CommonFunctors.HtmlTagFunctor getPbarIntensitiesStructure(){
		// Pbar injection and HEP rows read C:FBIANG. Each pbar injection row passes the data
		// through injectedMask("set") before summing and listing it, and takes its deviation
		// without zeros. HEP rows use plain add and deviation. In the Recycler and MI 8 GeV rows
		// both the totals and the per-bunch cells are multiplied by 10 through mult and multVec.
		// The Recycler row has an empty deviation cell and one td spanning four columns.
		return CommonFunctors.htmlTag("html", CommonFunctors.htmlTag("head", svgScript),
				CommonFunctors.htmlTag("body", new String[]{"style" , "background:white;color:navy;font-size:16;font-weight:bold", "onload", "'clearFF()'" },
						CommonFunctors.htmlTag("h2", "Pbar Bunch by Bunch Intensity (FBI based)"),
						image(),
						svg2pngForm,
						CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_#####.xls\"/>Excel file</a><br/><br/>", "_shot_"),
						"&nbsp;&nbsp;&nbsp;&nbsp;",
						CommonFunctors.formatter("<br/><a href=\""+getPrefix()+"_####0'_struct.html'\"/>Structure</a><br/><br/>", "_shot_"),
						CommonFunctors.htmlTag("table", new String[]{"border" , "1", "style", "font-size:12"}, 
								CommonFunctors.htmlTag("tr", toStripeBackground, 
										CommonFunctors.th("_shotString_"),
										CommonFunctors.th("Sum"),
										CommonFunctors.th("Std. Deviation"),
										FUtils.forLoop("bunch", 1, 36,
												CommonFunctors.htmlTag("th", CommonFunctors.noDecimals("bunch")))),
								CommonFunctors.htmlTag("tr", CommonFunctors.bluishBackground, 
										CommonFunctors.th("Recycler"),
										CommonFunctors.td(FUtils.mult(10.0, FUtils.add(
												CommonFunctors.vecSub(
														AlgorithmRepository.expressionCS("Recycler Before Transfer"),
														AlgorithmRepository.expressionCS("Recycler After Transfer")
												)
										))),
										// empty td
										CommonFunctors.td("&nbsp;"),
										CommonFunctors.eHtmlTag("td", new String[]{"colspan", "4"},
												CommonFunctors.formatEach("######.000", CommonFunctors.multVec(10.0,
														CommonFunctors.vecSub(
																AlgorithmRepository.expressionCS("Recycler Before Transfer"),
																AlgorithmRepository.expressionCS("Recycler After Transfer")
														)
												))
										)
								),
								// MI 8 GeV values are scaled by 10
								progressPass("MI 8 GeV",
										CommonFunctors.htmlTag("tr", toStripeBackground, 
												CommonFunctors.th("MI 8 GeV"),
												CommonFunctors.td(CommonFunctors.bold(FUtils.mult(10.0,
														CommonFunctors.bunchDataSum(tempVariable("MI 8 GeV", AlgorithmRepository.expressionCS("RR pbars at MI, 8 GeV")))))),
												CommonFunctors.td(FUtils.mult(10.0, CommonFunctors.bunchDataDeviation(tempVariable("MI 8 GeV", AlgorithmRepository.expressionCS("RR pbars at MI, 8 GeV"))))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
														CommonFunctors.multVec(10.0, CommonFunctors.bunchDataDoubles(tempVariable("MI 8 GeV", AlgorithmRepository.expressionCS("RR pbars at MI, 8 GeV")))))))
								),
								std("MI 150 GeV, before coal.", "RR pbars at MI, 150 GeV, after coal."),
								std("MI 150 GeV, after coal.", "Pbar at MI, after coalescing"),
								FUtils.forLoop("set", 1, 9,
										progressPass(CommonFunctors.noStruct(CommonFunctors.formatter("Pbar Injection ###", "set")), CommonFunctors.htmlTag("tr", toStripeBackground, 
												CommonFunctors.th(CommonFunctors.formatter("Pbar Injection ###", "set")),
												CommonFunctors.td(CommonFunctors.bold(FUtils.add(CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "C:FBIANG", 1, 36))))),
												// std
												CommonFunctors.td((FUtils.deviationWOZero(CommonFunctors.maskVec(CommonFunctors.injectedMask("set"), SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "C:FBIANG", 1, 36))))),
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000",
														CommonFunctors.maskVec(CommonFunctors.injectedMask("set"),
																SDAFUtils.sdaData(cs, "_shot_", injPbars, "set", "C:FBIANG", 1, 36))))))),

								std("Pbar at Injection"  , "Pbar Intensity at Injection, FBI"),

								std("Before Ramp"     , "Pbar Intensity at Before Ramp, FBI"),
								std("Flattop"         , "Pbar Intensity at Flattop, FBI"),
								std("Squeeze"         , "Pbar Intensity at Squeeze, FBI"),
								std("Initiate Collisions", "Pbar Intensity at Initiate Collisions, FBI"),
								std("Remove Halo"     , "Pbar Intensity at Remove Halo, FBI"),

								CommonFunctors.noStruct(FUtils.foreach("set", "_list_of_HEP_sets_", 
										progressPass(CommonFunctors.formatter("HEP ###", "set"), CommonFunctors.htmlTag("tr", toStripeBackground, 
												CommonFunctors.th(CommonFunctors.formatter("HEP ###", "set")), 
												CommonFunctors.td(CommonFunctors.bold(FUtils.add(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIANG", 1, 36)))), 
												CommonFunctors.td(FUtils.deviation(SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIANG", 1, 36))), 
												CommonFunctors.eHtmlTag("td", CommonFunctors.formatEach("######.000", SDAFUtils.sdaData(cs, "_shot_", hepCase, "set", "C:FBIANG", 1, 36)))))
								))
						),
						CommonFunctors.htmlTag("p", "Generated on ", CommonFunctors.curDate())
				)
		);
	}

	/**
	 * Builds the page for one shot. First it aligns the batch mode with the shot, then it builds
	 * the structure, fills in the HEP set list, evaluates everything, and finally recolors the
	 * striped rows.
	 */
	@Override public String computeHtml(int shot){
        // The T:PXORD read runs with the firewall flag off; the flag is set back on before the
        // structure is built and evaluated.
        Utilities.setInsideFireWall(false);
        // The batch mode comes from T:PXORD in the Inject Protons case of the ColliderShot store
        // for this shot, and only set 1 is consulted.
        Variable v = VariableHash.getTheVariableData("T:PXORD", new Store(shot), new Case("ColliderShot", "Inject Protons"));
        // The log shows the raw T:PXORD value read for set 1, not the flag that results from it.
        pln("\r\n shot "+shot+" PEBBuilder is multibatch "+ v.getOneValueInSets(1));
        // the expressions depend on the batch mode, rebuild them when it changes
        if( v.getOneValueInSets(1) != 18 ){
            // isMultiBatch is a static field shared by all eight builders, so switching it here
            // also changes the layout any other builder builds next. Expressions are reinserted
            // only on an actual change, so consecutive shots in the same mode reuse the ones
            // already inserted.
            if( TevatronFunctorExpressions.isMultiBatch ){
        		TevatronFunctorExpressions.isMultiBatch = false;
        	    // Both expression sets are reinserted after the flag is assigned, so they are
        	    // built for the new mode. The other branch repeats the same pair of calls in the
        	    // same order.
        	    TevatronFunctorExpressions.insertExpressions();
                TransferFunctorExpressions.insertExpressions();
        	}        
        }else{
        	if( !TevatronFunctorExpressions.isMultiBatch ){
        		TevatronFunctorExpressions.isMultiBatch = true;
        	    TevatronFunctorExpressions.insertExpressions();
                TransferFunctorExpressions.insertExpressions();
        	}
        }
		Utilities.setInsideFireWall(true);
		// Must come after the mode switch above, because the injection rows take their form from
		// isMultiBatch when the structure is built.
		CommonFunctors.HtmlTagFunctor f = getStructure();
		List<Integer> fwHepSets = new ArrayList<>();
	        // hepSets stays empty when the shot has no saved file, when the count is zero or when
	        // a query fails. In that case the HEP foreach loops produce no rows.
	        List<Integer> hepSets   = new ArrayList<>();
        // The empty catch lets the page still render when either query fails, only without HEP
        // rows.
        try{
			// fi stays -1 when the query returns no row. A max over no rows gives SQL NULL, which
			// getInt reads as 0, so the fi > 0 test skips both cases.
			int    fi = -1;
			// Starting at 0 means a missing row leaves the loop below with nothing to add.
			int nHepSets = 0;
			// When the shot has several saved files under the ColliderShot owner, the one with the
			// highest file_index is used. The shot is a Java int, so only its digits are
			// concatenated into the SQL text.
			ResultSet rs = DbServer.Constants.BDBS.executeQuery(
									  "SELECT max(file_index) FROM sdaarchive.save_header WHERE owner like 'ColliderShot' AND file_alias="+shot
								  );
			// rs.next() is false when no row comes back, and then fi keeps -1.
			if( rs.next() ) fi = rs.getInt(1);
			// The first result set is closed before rs is reassigned to the second query's result.
			rs.close();
			System.out.println("fi = "+fi);
			if( fi > 0 ){
				// The highest set number in collection 14 for that file counts the HEP sets. The
				// sets are taken to run without gaps from 1.
				rs = DbServer.Constants.BDBS.executeQuery("SELECT max(set_alias) FROM sdaarchive.sda_data WHERE collection_alias=14 AND file_index="+fi);
				// A max over no rows is SQL NULL, which getInt reads as 0, so the loop below adds
				// no sets.
				if( rs.next() ) nHepSets = rs.getInt(1);
				rs.close();
				System.out.println("nHepSets = "+nHepSets);
				// e.g. nHepSets = 14 gives hepSets 1..14 and fwHepSets 6 and 12.
				for(int i=1; i<=nHepSets; i++){
					hepSets.add(i);
					if( i % 6 ==0 ) fwHepSets.add(i);
				}
			}
		}catch(Exception ex){}
                // The list must be substituted before evaluation; the HEP foreach loops iterate
                // over it.
                f = (CommonFunctors.HtmlTagFunctor)FUtils.substituteVariable("_list_of_HEP_sets_", hepSets, f);
		     // prepareFunctorCS gets the tree only after the HEP list is in place, and evaluation
		     // comes only after both steps. evaluate returns the whole page as one object, which
		     // is cast to String here.
		     f = (CommonFunctors.HtmlTagFunctor)prepareFunctorCS(f, shot);
        String html = (String)f.evaluate();
		// Striping pass. The first marker, normally the header row, becomes white, then greenish
		// and white alternate in page order. Rows not built with the marker keep their own
		// background.
		Matcher m = toStripe.matcher(html);
		StringBuffer sb = new StringBuffer();  boolean flag = true;
		while(m.find()) {
			// white and greenish contain no '$' or '\', so appendReplacement inserts them
			// literally and needs no quoting.
			if( flag ) m.appendReplacement(sb, white   );
			else       m.appendReplacement(sb, greenish);
			// Toggling once per marker means, e.g., five markers become white, greenish, white,
			// greenish, white in page order.
			flag = !flag;
		}
		// appendTail copies everything after the last marker. Without it the page would stop at
		// the last striped row's style attribute.
		m.appendTail(sb);
		return sb.toString();
	}
	/**
	 * Same set-list substitution as computeHtml, but the data is not evaluated. It returns the
	 * unrolled functor tree as HTML, with the batch mode left as the last computeHtml set it.
	 */
	@Override public String getHtmlStructure(int shot){
		// No T:PXORD read happens here, so the layout follows whatever isMultiBatch holds at the
		// moment of the call.
		CommonFunctors.HtmlTagFunctor f = getStructure();
		List<Integer> fwHepSets = new ArrayList<>();
	        List<Integer> hepSets   = new ArrayList<>();
        try{
			// This is the same two-query lookup as in computeHtml. A missing file or a failed
			// query leaves hepSets empty, and the HEP loops then have no sets.
			int    fi = -1;
			ResultSet rs = DbServer.Constants.BDBS.executeQuery(
									  "SELECT max(file_index) FROM sdaarchive.save_header WHERE owner like 'ColliderShot' AND file_alias="+shot
								  );
			if( rs.next() ) fi = rs.getInt(1);
			rs.close();
			System.out.println("fi = "+fi);
			if( fi > 0 ){
				int nHepSets = 0;
				rs = DbServer.Constants.BDBS.executeQuery("SELECT max(set_alias) FROM sdaarchive.sda_data WHERE collection_alias=14 AND file_index="+fi);
				if( rs.next() ) nHepSets = rs.getInt(1);
				rs.close();
				System.out.println("nHepSets = "+nHepSets);
				for(int i=1; i<=nHepSets; i++){
					hepSets.add(i);
					if( i % 6 ==0 ) fwHepSets.add(i);
				}
			}
		}catch(Exception ex){}
                // The HEP list is substituted first, as in computeHtml, so the foreach loops have
                // their set list before anything is unrolled.
                f = (CommonFunctors.HtmlTagFunctor)FUtils.substituteVariable("_list_of_HEP_sets_", hepSets, f);
		// Here the shot goes in by substituting _shot_ directly, where computeHtml hands the shot
		// to prepareFunctorCS. Other placeholders such as _shotString_ and _rec_shot_ are not
		// substituted in this method.
		f = (CommonFunctors.HtmlTagFunctor)FUtils.substituteVariable("_shot_", new Integer(shot), f);
		FUtils.unrollLoops(f);
		f = (CommonFunctors.HtmlTagFunctor)FUtils.unrollEverything(f);
		return f.toHtml();
	}

	/**
	 * Only a tr carrying a single-quoted style starts a new line. Only td/th tags with no
	 * attributes and non-empty content become cells, so the colspan cells never reach the sheet.
	 */
	static Pattern tableParser  = Pattern.compile("(<tr\\s+?style='.+?'>)|(<t[dh]>(.+?)</t[dh]>)");
	/**
	 * Line breaks must go first: '.' in tableParser does not match a newline, so a cell split
	 * across lines would be missed.
	 */
	static Pattern crapKiller   = Pattern.compile("(\n|<br/>|&nbsp;|<b>|</b>)");

/**
 * Turns the evaluated page into tab-separated text, one line per styled row. e.g. a row with
 * <th>Flattop</th><td>12.3</td> becomes "Flattop\t12.3". Header text inside a th, such as the font
 * tag of the filtered rows, stays in the cell.
 */
public static String extractXls(String html){
	// Each line break, <br/>, &nbsp;, <b> or </b> becomes one space, not nothing. For example,
	// <td><b>1.5</b></td> turns into <td> 1.5 </td>, which the trim below reduces to "1.5".
	Matcher m = crapKiller.matcher(html);
	StringBuffer sb = new StringBuffer();
	while(m.find()) m.appendReplacement(sb, " ");
	m.appendTail(sb);
	// The second pass runs over the cleaned text and finds row starts and cells in document order.
	// Any text that is neither is skipped.
	m = tableParser.matcher(sb.toString());
	sb = new StringBuffer();
	// first marks that the next cell opens a line and gets no tab before it. It starts true, so
	// cells met before any styled row go onto the first line without a leading tab.
	boolean first = true;
	while(m.find())
	    if(m.group(1)!=null){
		    first=true;
		    // The newline is written only once some output exists, so the text never starts with
		    // an empty line. extractSvg relies on this when it reads the first cell of the first
		    // row.
		    if( sb.length()>0 ) sb.append('\n');
		}else{
			if( !first ) sb.append('\t');
			first = false;
			// Spaces left by the cleaning pass are trimmed here. A cell that held only &nbsp;
			// becomes an empty string but still keeps its place between tabs.
			sb.append(m.group(3).trim());
		}
	return sb.toString();
}
static final String ffPrefix=
	"<g transform=\"scale(0.9, 0.9), translate(0, 50)\" id=\"all_together\">"+
	"    <g transform=\"matrix(1 0 0 1 0 0)\" id=\"the plot\">";
/**
 * SVG header. The viewBox is 930 by 700, and plotArea is an 800 by 600 box shifted by (75, 60).
 * Its grid has minor lines every 7.5 down and 10 across, medium lines every 75 and 100, and major
 * lines every 150 and 200. The group is left open; extractSvg closes it after the trace path.
 */
static final  String head=
	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
	"<svg xmlns='http://www.w3.org/2000/svg' xml:space=\"preserve\" width=\"100%\" height=\"100%\" viewBox=\"0 0 930 700\">\n"+
	"    <g transform=\"translate(75, 60)\" id=\"plotArea\">"+
	"        <path style=\"fill:none;stroke:whitesmoke;stroke-width:0.5\""+
	"             d=\"M0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800"+
	"            m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800"+
	"            m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800"+
	"            m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800"+
	"            m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800"+
	"            m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800"+
	"            m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800"+
	"            m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800m0,7.5h-800m0,7.5h800"+
	"            M10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600"+
	"            m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600"+
	"            m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600"+
	"            m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600"+
	"            m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600"+
	"            m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600"+
	"            m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600"+
	"            m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600"+
	"            m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600"+
	"            m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600m10,0v-600m10,0v600\" />"+
	"        <path style=\"fill:none;stroke:silver;stroke-width:0.75\""+
	"         d=\"M0,75 h 800 m0,75 h-800 m0,75 h800m0,75h-800 m0,75 h 800 m 0,75 h-800 m 0,75 h 800"+
	"            M100,0 v 600 m 100,0 v-600 m 100,0 v 600 m 100,0 v -600 m 100,0 v 600 m 100,0 v-600 m 100,0 v 600 m 100,0 v-600\" />"+
	"        <path style=\"fill:none;stroke:gray\" d=\"M0,150H800M0,300H800M0,450H800M200,0V600M400,0V600M600,0V600\" />"+
	"        <rect style=\"fill:none;stroke:gray\" x=\"0\" y=\"0\" width=\"800\" height=\"600\" id=\"rect\"/>";
/**
 * These two text elements are appended last, just before </svg>: a 2pt note near the lower right
 * at 95%, 95% and an 18pt title at y 0, x 40%.
 */
static final  String bottom=
	"    <text y=\"95%\" x=\"95%\" style=\"font-size:2pt;fill:green;stroke:none\" id=\"Copyright\">Example Lab, 2007, Alex Sample</text>"+
	"     <text y=\"0\" x=\"40%\" style=\"font-size:18pt;fill:blue;stroke:green\" id=\"Title\">EPICS Archiver Plotter</text> ";
/**
 * Takes seven format arguments. The first five are axis labels at x -30, 170, 370, 570 and 770,
 * each 30 left of the major grid lines at 0 to 800 in steps of 200, and the last two are start and
 * finish texts. The translate to y 660 places the group just below the 600-high plot area that
 * starts at y 60.
 */
static final String xLabelsFormat=
	"    <g transform=\"translate(75, 660)\" id=\"xLabels\">" +
	"    \t<text y=\"20\" x=\"-30\"  style=\"font-size:16pt;fill:gray;stroke:gray\" id=\"XL0\">%s</text>" +
	"        <text y=\"20\" x=\"170\" style=\"font-size:16pt;fill:gray;stroke:gray\" id=\"XL1\">%s</text>" +
	"        <text y=\"20\" x=\"370\" style=\"font-size:16pt;fill:gray;stroke:gray\" id=\"XL2\">%s</text>" +
	"        <text y=\"20\" x=\"570\" style=\"font-size:16pt;fill:gray;stroke:gray\" id=\"XL3\">%s</text>" +
	"        <text y=\"20\" x=\"770\" style=\"font-size:16pt;fill:gray;stroke:gray\" id=\"XL4\">%s</text>" +
	"        <text y=\"40\" x=\"0\"   style=\"font-size:14pt;fill:gray;stroke:gray\" id=\"StartTime\">%s</text>" +
	"        <text y=\"40\" x=\"400\" style=\"font-size:14pt;fill:gray;stroke:gray\" id=\"FinishTime\">%s</text>" +
	"        <text y=\"60\" x=\"0\"   style=\"font-size:10pt;fill:black;stroke:black\" id=\"XCoordinate\">...</text>" +
	"    </g>";
/**
 * Five y labels filled top to bottom. Their offsets 0, 140, 290, 440, 590 sit beside the major
 * grid lines at 0, 150, 300, 450, 600 of the plot area.
 */
static final String yLabelsFormat=
	"    <g transform=\"translate(5, 60)\" id=\"yLabels\">"+
	"    \t <text y=\"0\"   x=\"0\" style=\"font-size:16pt;fill:gray;stroke:gray\" id=\"YL0\">%s</text>" +
	"        <text y=\"140\" x=\"0\" style=\"font-size:16pt;fill:gray;stroke:gray\" id=\"YL1\">%s</text>" +
	"        <text y=\"290\" x=\"0\" style=\"font-size:16pt;fill:gray;stroke:gray\" id=\"YL2\">%s</text>" +
	"        <text y=\"440\" x=\"0\" style=\"font-size:16pt;fill:gray;stroke:gray\" id=\"YL3\">%s</text>" +
	"        <text y=\"590\" x=\"0\" style=\"font-size:16pt;fill:gray;stroke:gray\" id=\"YL4\">%s</text>" +
	"    </g>";
/**
 * Opened here; the format call in extractSvg closes it after the title text.
 */
static final String traceNames="<g transform=\"translate(75, 0)\" id=\"traceNames\">";

/**
 * Plots column 1 of each sheet row against row order. The first row is the header, and its first
 * cell is taken as the shot label. With an empty sheet the label stays null.
 */
public String extractSvg(String xls){
	// Rows are split on '\n' and cells on '\t', the separators extractXls writes.
	List<String> rows = split(xls, '\n');
	double minimax[];
	boolean  first = true;
	// Each point keeps the row label and the parsed second cell, in sheet order, and that order
	// becomes the x order of the plot.
	ArrayList<Pair<String, Double>> points = new ArrayList<Pair<String, Double>>();
	String shot = null;
	for(String row:rows){
		List<String> data = split(row, '\t');
		// A first row with no text would leave data empty, and get(0) would throw
		// IndexOutOfBoundsException. extractXls never starts its output with a newline, so its
		// text always has a first cell.
		if( first ){ shot = data.get(0);  first = false; continue; }
		// Rows with fewer than two cells, or with a non-numeric second cell, are skipped.
		try{
			// Cell 1 is the first td after the row's th: W. Average on emittance pages and Sum on
			// intensity pages. An empty or non-numeric cell throws NumberFormatException, and the
			// row is then dropped.
			final Double  d = new Double(data.get(1).trim());
			points.add(new Pair<String, Double>(data.get(0), d));
		}catch(Exception ex){}
	}
	points.trimToSize();
	// main starts with head, whose plotArea group is still open. fmt writes into the same builder,
	// so format and append output lands in the order the calls run.
	StringBuilder  main = new StringBuilder(head);
	Formatter         fmt = new Formatter(main);
	double[] ds;
	// Fixed ranges as {min, max, span}. The span must equal max - min, or the y labels and scaling
	// disagree.
	if( emittance ){
		// The ranges are fixed per page kind. Points outside them are dropped rather than clipped,
		// so a proton transverse value of 35, for example, is not drawn at all.
		ds = dir==Direction.Longitudinal
			? new double[]{0, 10     , 10   }     // longitudinal emittance
			: particle.isProton()
			  ? new double[]{10, 30 , 20   }    // proton transverse emittance
			  : new double[]{ 0, 30 , 30   };    // pbar transverse emittance
	} else {      // intensity
		ds = particle.isProton()
		     ? new double[]{ 0, 20000 , 20000}
		     : new double[]{ 0,  3000 ,  3000};
	}
	minimax = ds;

	            // All kept points go into one path: an M for the first, an L for each next, and an
	            // X marker at every point.
	            main.append("<path style=\"fill:none;stroke:green;stroke-width:1\" d=\"");
	// first is reused from the row loop, where it ended false after the header row, so it is reset
	// before the path loop.
	first = true;
	// delta counts kept points as a double, so 800 / delta below divides in floating point and
	// cannot throw when nothing is kept.
	double  m0 =  minimax[0], m1 = minimax[1], ydelta = minimax[2], delta = 0;
	// This counting pass must use the same filter as the drawing pass below, so the kept points
	// fill the 800 px width exactly.
	for(final Pair<String, Double> p:points){
		final double v = p.second();
		// Both bounds are inclusive: a value equal to the range's min or max is kept and drawn.
		if( !Double.isInfinite(v)  &&  !Double.isNaN(v) )
			if( !(v>minimax[1])  &&  !(v<minimax[0]) )  delta += 1;
	}
	
	// e.g. 40 kept points give kx = 20, and the span {10,30,20} gives ky = 30. With no kept points
	// kx is infinite, but then nothing is drawn.
	double kx = 800  / delta,
	       ky = 600  / ydelta;
	// rrr counts only drawn points, so x runs 0, kx, 2kx and so on. With 40 kept points and kx =
	// 20 the last point lands at 780, one step short of 800.
	int rrr = 0;
	for(final Pair<String, Double> p:points){
	    final double v = p.second();
	    if( !Double.isInfinite(v)  &&  !Double.isNaN(v) )
	    	if( !(v>minimax[1])  &&  !(v<minimax[0]) ){
			if(first){
				// The y axis is flipped because SVG y grows downward. With {10,30,20}, v = 25
				// lands at 600 - 15*30 = 150, v = m0 at 600 (bottom) and v = m1 at 0.
				fmt.format("M %4.2f %4.2f ", rrr*kx,  600-(v-m0)*ky);
				first = false;
			}else  fmt.format("L %4.2f %4.2f ", rrr*kx,  600-(v-m0)*ky);
			// Draws an X of half-width 5 whose net offset is zero, so the next L starts from the
			// point itself.
			main.append("l -5 -5 l 10 10 l -5 -5 l -5 5 l 10 -10 l -5 5");
			// rrr advances only for drawn points, which keeps the kept points evenly spaced
			// however many rows were dropped.
			++rrr;
		}
	}
	
	// Closes the path, then the plotArea group opened in head.
	main.append("\"/>\n</g>\n");
	// For example, the proton vertical builder writes "proton emittance vertical for " followed by
	// the sheet's first cell. Intensity builders keep Unknown, so their title reads "<p> emittance
	// unknown for <label>".
	fmt.format("%s<text x='0' y='20' style='font-size:12pt;fill:green;stroke:green'>%s</text>\n</g>\n", traceNames, String.format("%s emittance %s for %s", getPPrefix(), dir.toString(), shot));
	// "###.00" always gives two decimals and no leading zero: 17.5 becomes "17.50" and 0 becomes
	// ".00". With {10, 30, 20} the y labels below read 30.00, 25.00, 20.00, 15.00 and 10.00 from
	// top to bottom.
	DecimalFormat   df = new DecimalFormat("###.00");
	// y labels, top to bottom
	fmt.format(yLabelsFormat,      df.format(m1)    ,               df.format(m0+ydelta*0.75), df.format(m0+ydelta*0.5), df.format(m0+ydelta*0.25),                   df.format(m0));
	// bottom is appended after the labels, and then the svg element opened in head is closed.
	main.append(bottom).append("</svg>");
	return main.toString();
}
/**
 * Widens and rounds {min, max, span} in place to multiples of a power of ten. For example, {3, 47,
 * x} has span 44, ceil(log10 44) = 2 and step 100, so it becomes {0, 100, 100}. The input must
 * have min <= max: a negative span makes log10 return NaN, and every result is then NaN.
 */
static void roundLimits(double minimax[]){
	// The method writes all three slots, so a shorter array is rejected before anything is
	// changed.
	if( minimax==null  || minimax.length < 3 ) throw new RuntimeException("incorrect array size for 'roundLimits' ");
	// Equal limits would give a zero span and log10 of 0. Zero becomes -1..1. Any other value v
	// becomes 0.5v..1.5v, swapped when v is negative, e.g. -4 gives -6..-2.
	if( minimax[0]==minimax[1] ) if( minimax[0]==0 ){minimax[0] = -1; minimax[1] =  1;}
	                             else              {minimax[0]*=0.5; minimax[1]*=1.5; if( minimax[0] > minimax[1] ){double t = minimax[0]; minimax[0] = minimax[1]; minimax[1] = t;} }
	// now actually round it
	final double ydelta = Math.pow(10, Math.ceil(Math.log10(minimax[1]-minimax[0])));
	// For example, {-1, 1} has span 2 and step 10, so m0 = floor(-0.1) * 10 = -10 and m1 =
	// ceil(0.1) * 10 = 10, and the result is {-10, 10, 20}.
	final double m0     = Math.floor(minimax[0]/ydelta)*ydelta;
	final double m1     = Math.ceil( minimax[1]/ydelta)*ydelta;
	minimax[0] = m0;
	minimax[1] = m1;
	minimax[2] = m1 - m0;
}
	/**
	 *  "fast" split some char e.g. '\t'
	 */
public static List<String> split(String in, char ch){
	// A trailing separator adds no empty element, but inner and leading ones do. e.g. "a\t\tb\t"
	// gives [a, "", b], "\ta" gives ["", a], and "" gives an empty list.
	int pos = 0, pos1;
	final int l = in.length();
	final ArrayList<String> out = new ArrayList<String>();
	// indexOf from pos finds the next separator. The text before it is added even when empty, and
	// pos jumps past the separator. After a trailing separator pos equals l, so the loop ends
	// without adding an empty tail.
	while(pos<l){   if( (pos1 = in.indexOf(ch, pos)) < 0){ out.add(in.substring(pos)); break; } else out.add(in.substring(pos, pos1));  pos = pos1+1;  }
	out.trimToSize(); return out;
}


/**
 * Output directory for the files of every builder.
 */
@Override
public String getDirectory(){return "/export/users/html_write/bunch_by_bunch/";}

    /**
     * e.g. "pbar_bunch_by_bunch_vertical" for emittance and "proton_bunch_by_bunch_intensity" for
     * intensity. The page's svg, xls and structure links are built from the same prefix.
     */
    @Override
    public String getPrefix(){
	final String pref;
	final String p = particle.isProton()?"proton":"pbar";
	// toString gives the lower-case word, so the proton longitudinal builder gets
	// "proton_bunch_by_bunch_longitudinal". Both intensity builders ignore dir here.
	if( emittance ) pref = p+"_bunch_by_bunch_"      + dir.toString();
	else            pref = p+"_bunch_by_bunch_intensity";
	return pref;
    }
    /**
     * Only the first word of the SVG title uses this.
     */
    public String getPPrefix(){return particle.isProton()?"proton":"pbar";}

/**
 * One builder per particle and page kind, each created on the first call to its getter.
 */
private static PEBBuilder protonHorizontal  = null,
                          protonVertical    = null,
                          protonLongitudinal= null,
                          pbarHorizontal    = null,
                          pbarVertical      = null,
                          pbarLongitudinal  = null,
                          protonIntensity   = null,
                          pbarIntensity     = null;

/**
 * Each getter checks and fills only its own field, so repeated calls return the same builder. Its
 * particle, plane and emittance flag never change after construction.
 */
public static PEBBuilder getProtonHorizontal(){
  if( protonHorizontal == null ) protonHorizontal = new PEBBuilder(Direction.Horizontal, Proton);
  return protonHorizontal;
}
public static PEBBuilder getProtonVertical()  {
  if( protonVertical  == null ) protonVertical = new PEBBuilder(Direction.Vertical, Proton);
  return protonVertical;
}

public static PEBBuilder getProtonLongitudinal()  {
  if( protonLongitudinal  == null ) protonLongitudinal = new PEBBuilder(Direction.Longitudinal, Proton);
  return protonLongitudinal;
}

public static PEBBuilder getPbarHorizontal(){
  if( pbarHorizontal == null ) pbarHorizontal = new PEBBuilder(Direction.Horizontal, AntiProton);
  return pbarHorizontal;
}
public static PEBBuilder getPbarVertical()  {
  if( pbarVertical   == null ) pbarVertical = new PEBBuilder(Direction.Vertical, AntiProton);
  return pbarVertical;
}

public static PEBBuilder getPbarLongitudinal()  {
  if( pbarLongitudinal==null ) pbarLongitudinal = new PEBBuilder(Direction.Longitudinal, AntiProton);
  return pbarLongitudinal;
}

/**
 * The intensity getters use the one-argument constructor, so these two builders keep the Unknown
 * plane and emittance false.
 */
public static PEBBuilder getProtonIntensity()  {
  if( protonIntensity   == null ) protonIntensity = new PEBBuilder(Proton);
  return protonIntensity;
}

public static PEBBuilder getPbarIntensity()  {
  if( pbarIntensity   == null ) pbarIntensity = new PEBBuilder(AntiProton);
  return pbarIntensity;
}

/**
 * Builds the proton longitudinal page for one shot and saves the sheet, the plot and the page with
 * its structure. getHtmlStructure runs after computeHtml, so it sees the batch mode set for that
 * shot.
 */
public static void main(String args[]) throws Exception{
	// Only the proton longitudinal builder is listed. Any builder added to this array goes through
	// the same steps in the loop below.
	final PEBBuilder[] pebs = new PEBBuilder[]{
	    getProtonLongitudinal()
	};

	for(PEBBuilder peb:pebs){
		for(int shot:new int[]{6812}){
			// computeHtml runs first because it sets the batch mode that getHtmlStructure uses
			// later, in the last save call.
			String html = peb.computeHtml(shot);
			// The sheet is derived from the evaluated page and the plot from the sheet, so these
			// steps must keep this order.
			final String xls = extractXls(html);
			final String  svg = peb.extractSvg(xls);
			save("/home/asample/framework_tests/e_bunch_by_bunch", peb.getPrefix(), shot, xls, null, "xls");
			save("/home/asample/framework_tests/e_bunch_by_bunch", peb.getPrefix(), shot, svg, null, "svg");
			// The page is saved together with the structure HTML built for the same shot, and both
			// are computed under the same batch mode.
			save("/home/asample/framework_tests/e_bunch_by_bunch", peb.getPrefix(), shot, html, peb.getHtmlStructure(shot));
		}
	}
    // System.exit ends the JVM at once, even if other non-daemon threads are still running.
    System.exit(0);
}

}
