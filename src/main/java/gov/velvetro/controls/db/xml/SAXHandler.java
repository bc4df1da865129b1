/*
 * Turns a servlet's XML reply into query results through SAX callbacks. Metadata and colheader
 * elements set up per-column labels, names, class names and converters. Data, row, col and nullcol
 * elements then build typed rows, and updatecount elements add integer counts. A sqlexception
 * element, with its reason text and frame elements, is rebuilt into an SQLException. State carries
 * across events, so one instance serves one document, and getResults is read after the parse ends.
 */
package gov.velvetro.controls.db.xml;

import gov.velvetro.controls.db.resultset.ResultSetData;
import gov.velvetro.controls.db.resultset.SybaseResultSetData;
import gov.velvetro.controls.db.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXHandler extends DefaultHandler {
	private ColumnNamesList columnLabelsList = null;
	private ColumnNamesList columnNamesList = null;
	private ColumnNamesList columnClassNamesList = null;
	private ConvertersList convertersList = null;
	private RowList rowList = null;
	private ColumnList columnList = null;

	/**
	 * Filled by characters() and cleared only when col or reason starts, so each col or reason end
	 * sees just its own text.
	 */
	private final StringBuilder textBuffer = new StringBuilder();

	private final ResultsList results = new ResultsList();

	private SQLException sqlException = null;
	private String exceptionClass = null;
	private String exceptionSQLState = null;
	private String exceptionMessage = null;
	private StackFramesList stackFramesList = null;
	private int exceptionVendorCode = 0;
	

	
	/**
	 * Returns either the rebuilt SQLException or an Object[] of results in document order, so
	 * callers must check the type. The exception wins even if result sets were also parsed.
	 */
	public Object getResults() {
		if (sqlException != null)
			return sqlException;
		else
			return results.toArray();
	}

	
	@Override
	@SuppressWarnings("hiding")
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("col".equals(qName)) {
			textBuffer.setLength(0);
		}
		else
		if ("row".equals(qName)) {
			columnList = new ColumnList();
		}
		else
		if ("data".equals(qName)) {
			rowList = new RowList();
		}
		else
		if ("colheader".equals(qName)) {
			// A metadata start must come first, since it creates these lists. The colheader order
			// sets the column order that later pairs each col with its converter.
			columnLabelsList.add(attributes.getValue("", "label"));
			columnNamesList.add(attributes.getValue("", "name"));
			String type = attributes.getValue("", "class");
			columnClassNamesList.add(type);
			ClassConverter converter = ClassConverter.get(type);

			// An unmapped class name stops the parse with a SAXException, so no column is left
			// without a converter.
			if (converter == null)
				throw new SAXException("Unknown data type: " + type);

			convertersList.add(converter);
		}
		else
		if ("metadata".equals(qName)) {
			columnLabelsList = new ColumnNamesList();
			columnNamesList = new ColumnNamesList();
			columnClassNamesList = new ColumnNamesList();
			convertersList = new ConvertersList();
		}
		else
		if ("updatecount".equals(qName)) {
			results.add(Integer.parseInt(attributes.getValue("", "value")));
		}
		else
		if ("sqlexception".equals(qName)) {
			exceptionClass = attributes.getValue("", "class");
			exceptionSQLState = attributes.getValue("", "sqlstate");
			exceptionVendorCode = Integer.parseInt(attributes.getValue("", "vendorcode"));
			stackFramesList = new StackFramesList();
		}
		else
		if ("reason".equals(qName)) {
			textBuffer.setLength(0);
		}
		else
		if ("frame".equals(qName)) {
			stackFramesList.add(new StackTraceElement(attributes.getValue("", "class"),
					attributes.getValue("", "method"), attributes.getValue("", "file"),
					Integer.parseInt(attributes.getValue("", "line"))));
		}
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("col".equals(qName)) {
			// The converter is chosen by position: the number of values already in the row. For
			// example, the third value in a row sees size 2 and uses converter 2, and a nullcol
			// before it still counts toward that position.
			columnList.add(convertersList.get(columnList.size()).toObject(textBuffer));
		}
		else
		if ("row".equals(qName)) {
			rowList.add(columnList.toArray());
		}
		else
		if ("nullcol".equals(qName)) {
			columnList.add(null);
		}
		else
		if ("data".equals(qName)) {
			// The arrays come from the latest metadata and data elements, so metadata must come
			// before data for each result set.
			results.add(new SybaseResultSetData(columnNamesList.toArray(), columnLabelsList.toArray(),
					columnClassNamesList.toArray(), rowList.toArray()));
		}
		else
		if ("sqlexception".equals(qName)) {
			// The message comes from the reason element, which must have ended before this;
			// without one the message stays null.
			sqlException = new SQLException(exceptionMessage, exceptionSQLState, exceptionVendorCode);
			sqlException.setStackTrace(stackFramesList.toArray());
		}
		else
		if ("reason".equals(qName)) {
			exceptionMessage = Util.fromCDATA(textBuffer.toString());
		}
	}

	
	@Override
	public void characters(char[] chars, int start, int length) {
		// SAX may split one text node over several calls, so the pieces are appended, not
		// assigned.
		textBuffer.append(chars, start, length);
	}



    private static class ColumnNamesList {
		private final Collection<String> list = new LinkedList<String>();

		public void add(String name) {
			list.add(name);
		}

		public String[] toArray() {
			return list.toArray(new String[list.size()]);
		}
	}
	

    private static class ConvertersList {
		private final List<ClassConverter> list = new ArrayList<ClassConverter>();

		public void add(ClassConverter converter) {
			list.add(converter);
		}

		public ClassConverter get(int index) {
			return list.get(index);
		}

		public ClassConverter[] toArray() {
			return list.toArray(new ClassConverter[list.size()]);
		}
	}


    private static class RowList {
		private final Collection<Object[]> list = new LinkedList<Object[]>();

		public void add(Object[] row) {
			list.add(row);
		}

		public Object[][] toArray() {
			return list.toArray(new Object[list.size()][]);
		}
	}


    private static class ColumnList {
		private final Collection<Object> list = new LinkedList<Object>();

		public void add(Object value) {
			list.add(value);
		}

		public int size() {
			return list.size();
		}

		public Object[] toArray() {
			return list.toArray(new Object[list.size()]);
		}
	}


    private static class ResultsList {
		private final Collection<Object> list = new LinkedList<Object>();

		public void add(ResultSetData data) {
			list.add(data);
		}

		public void add(int ucount) {
			list.add(ucount);
		}

		public Object[] toArray() {
			return list.toArray(new Object[list.size()]);
		}
	}


    private static class StackFramesList {
		private final Collection<StackTraceElement> list = new LinkedList<StackTraceElement>();
		
		public void add(StackTraceElement ste) {
			list.add(ste);
		}
		
		public StackTraceElement[] toArray() {
			return list.toArray(new StackTraceElement[list.size()]);
		}
	}
}
