/*
 * Converts FsmSource blocks to and from the colon-separated rows an editor panel shows, builds
 * blocks from name strings, and makes sample matrix data for a block. displaySource and setSource
 * share row positions: 1 rows, 2 columns, 3 the data or name field. resolveSource strips an
 * optional [rows x cols] suffix, then tries the time, client and status headers, then a numeric,
 * hex or Matrix(...) constant, then the reading-name pattern, and finally falls back to an
 * internal variable. data() fills a rows-by-columns buffer whose contents depend on the block
 * type.
 */
package gov.velvetro.controls.applications.fsm.builder.components.source;

import gov.velvetro.controls.applications.fsm.emulator.input.FsmClientSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmConstantSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInternalSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmReadingSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmStatusSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmTimeSource;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.util.LinkedList;
import java.util.List;

/**
 * Manages the data displayed for an FsmSource block.<p>
 * 
 */

public class SourceManager {


	// **********
	// constants
	// **********
	private static final String[] TYPES = {"Constant","Time","Client","Status","Variable","Reading"};
	/**
	 * Position picks the switch case in resolveSource: 0 time, 1 client, 2 status.
	 */
	public  static final String[] INPUT_HEADERS = {"Time","Client","Status"};


	// **********
	// display interface
	// **********

	public List<String> displaySource(FsmSource source) {
		List<String> data = new LinkedList<String>();
		String type = "";
		for (String t: getTypes()) {
			type = type + ("".equals(type) ? t : ":" + t);
		}
		data.add("Box:Type:"+source.getDescription()+":"+type);
		data.add("Field:Number Of Rows:"+source.getNrows());
		data.add("Field:Number Of Columns:"+source.getNcols());
		if (source instanceof FsmConstantSource) {
			// The constant's toString becomes the data field, which setSource later hands to
			// setData.
			data.add("Field:Data:"+((FsmConstantSource)source).toString());
		} else if (source instanceof FsmClientSource) {
			data.add("Field:Client Name:"+((FsmClientSource)source).getName());
		} else if (source instanceof FsmStatusSource) {
			data.add("Field:Status Name:"+((FsmStatusSource)source).getName());
		} else if (source instanceof FsmInternalSource) {
			data.add("Field:Variable Name:"+((FsmInternalSource)source).getName());
		} else if (source instanceof FsmReadingSource) {
			data.add("Field:Device Name:"+((FsmReadingSource)source).getName());
		}
		return data;
	}

	/**
	 * Index follows TYPES order: 0 constant 1x1, 1 time, 2 client, 3 status, 4 internal variable,
	 * 5 reading; outside 0..5 throws ArrayIndexOutOfBoundsException.
	 */
	public FsmSource getSource(int i) {
		FsmSource o1 = new FsmConstantSource(MatrixData.buildMatrix(1,1));
		FsmSource o2 = new FsmTimeSource(1,1);
		FsmSource o3 = new FsmClientSource("NAME",1,1);
		FsmSource o4 = new FsmStatusSource("NAME",1,1);
		FsmSource o5 = new FsmInternalSource("VAR",1,1);
		FsmSource o6 = new FsmReadingSource("M:OUTTMP",1,1);
		return (new FsmSource[]{o1,o2,o3,o4,o5,o6})[i];
	}

	/**
	 * Same row layout as displaySource: piece 2 of rows 1 and 2 is parsed as an integer, and row 3
	 * from piece 2 on is the data or name.
	 */
	public void setSource(FsmSource block, List<String> newdata) throws Exception {
		try {
			block.setNrows(Integer.parseInt(newdata.get(1).split(":")[2].trim()));
			block.setNcols(Integer.parseInt(newdata.get(2).split(":")[2].trim()));
			if (block instanceof FsmConstantSource) {
				((FsmConstantSource)block).setData(last(newdata.get(3),":",2));
			} else if (block instanceof FsmClientSource) {
				((FsmClientSource)block).setName(last(newdata.get(3),":",2));
			} else if (block instanceof FsmStatusSource) {
				((FsmStatusSource)block).setName(last(newdata.get(3),":",2));
			} else if (block instanceof FsmInternalSource) {
				((FsmInternalSource)block).setName(last(newdata.get(3),":",2));
			} else if (block instanceof FsmReadingSource) {
				((FsmReadingSource)block).setName(last(newdata.get(3),":",2));
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Examples: Time[1x2] gives a 1x2 time source, Status ABC a status named ABC, 3.5[2x2] a 2x2
	 * constant of 3.5, 0x1F a constant 31, M:OUTTMP a reading, foo an internal variable FOO.
	 */
	public FsmSource resolveSource(String nameid) throws Exception {
		try {
			String s1,s2;
			/* determine dimension if any */
			int[] dim = dim(nameid);
			/* eliminate any dimension from the name */
			int sub1 = nameid.indexOf("[");
			int sub2 = nameid.indexOf("]");
			if (sub1!=-1 && sub2!=-1) {
				s1 = nameid.substring(0,sub1).trim();
				s2 = nameid.substring(sub2+1).trim();
				nameid = s1+s2;
			}
			/* build block */
			int cnt = 0;
			FsmSource block = null;
			for (String h: INPUT_HEADERS) {
				if (nameid.startsWith(h)) {
					switch (cnt) {
						case 0: block = new FsmTimeSource(dim[0],dim[1]);
							break;
						// substring(6) skips the six letters of the header; Status at the next
						// case is also six letters long.
						case 1: block = new FsmClientSource(nameid.substring(6).trim(),dim[0],dim[1]);
							break;
						case 2: block = new FsmStatusSource(nameid.substring(6).trim(),dim[0],dim[1]);
							break;
					}
					break;
				}
				cnt+=1;
			}
			// Reached only when no header matched; constant, reading and internal are tried in
			// that order.
			if (cnt==INPUT_HEADERS.length) {
				/* is data a constant? */
				boolean isConstant = false;
				// Sized from dim, and every cell gets the one parsed value, so 3.5[2x2] gives four
				// 3.5 entries.
				double[] dbuf = new double[dim[0]*dim[1]];
				try {
					// A Matrix prefix yields 0 here only to get past the parse, 0x parses the rest
					// as a base-16 int, and anything else must parse as a double or isConstant
					// stays false.
					double data = (nameid.startsWith("Matrix") ? 0 : (nameid.startsWith("0x") ? Integer.parseInt(nameid.substring(2).trim(),16) : Double.parseDouble(nameid)));
					for (int i=0; i<dbuf.length; i++) {dbuf[i]=data;}
					if (nameid.startsWith("Matrix")) {
						// Matrix(1,2,3,4) replaces the buffer with four values in order, so its
						// length follows the value count, not dim; a bad value throws before
						// isConstant is set and the name falls through.
						String[] sdim = nameid.substring(nameid.indexOf("(")+1,nameid.indexOf(")")).split(",");
						dbuf = new double[sdim.length];
						for (int i=0; i<dbuf.length; i++) {dbuf[i]=Double.parseDouble(sdim[i].trim());}
					}
					isConstant = true;
				} catch (Exception e3) {}
				if (isConstant) {
					MatrixData data = MatrixData.buildMatrix(dim[0],dim[1],dbuf,0,null);
					block = new FsmConstantSource(data);
				} else if (isReading(nameid)) {
					block = new FsmReadingSource(nameid.trim().toUpperCase(),dim[0],dim[1]);
				} else {
					block = new FsmInternalSource(nameid.trim().toUpperCase(),dim[0],dim[1]);
				}
			}
			return block;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Sample data only, the block's own values are not read: time sources get the current clock in
	 * milliseconds in every cell, readings get random values in [0,1), and all others 1..n, e.g. a
	 * 2x2 constant gives 1,2,3,4.
	 */
	public MatrixData data(FsmSource block) {
		double[] dbuf = new double[block.getNrows()*block.getNcols()];
		if (block instanceof FsmTimeSource) {
			for (int i=0; i<dbuf.length; i++) dbuf[i] = (double)System.currentTimeMillis();
		} else if (block instanceof FsmReadingSource) {
			for (int i=0; i<dbuf.length; i++) dbuf[i] = Math.random();
		} else {
			for (int i=0; i<dbuf.length; i++) dbuf[i] = i+1;
		}
		return MatrixData.buildMatrix(block.getNrows(),block.getNcols(),dbuf,0,null);
	}
	
	// **********
	// accessors
	// **********
	public String[] getTypes() {
		return TYPES;
	}

	/**
	 * Same bracket parse as resolveSource's dimension step: [RxC] with a lowercase x, each
	 * unparsed entry left at 1.
	 */
	public int[] dim(String nameid) {
		int[] dim = {1,1};
		try {
			int sub1 = nameid.indexOf("[");
			int sub2 = nameid.indexOf("]");
			String[] sdim = nameid.substring(sub1+1,sub2).trim().split("x");
			dim[0] = Integer.parseInt(sdim[0].trim());
			dim[1] = Integer.parseInt(sdim[1].trim());
		} catch (Exception e) {}
		return dim;
	}

	/**
	 * Returns pieces from index ind onward rejoined with delim, or an empty string if there are
	 * too few.
	 */
	public String last(String s, String delim, int ind) {
		String out = "";
		String[] sa = s.split(delim);
		for (int i=ind; i< sa.length; i++) {
			out = out + ("".equals(out) ? sa[i] : delim + sa[i]);
		}
		return out;
	}
	
	// **********
	// more general functions
	// **********
	public boolean isReading(String id) {
		// Applied to the name after the dimension is cut out; true when it has at least three
		// characters and the second is ':', '?', '_' or '|', e.g. M:OUTTMP.
		if (id.length()<3) return false;
		return (id.charAt(1)==':' || id.charAt(1)=='?' || id.charAt(1)=='_' || id.charAt(1)=='|');
	}
}
