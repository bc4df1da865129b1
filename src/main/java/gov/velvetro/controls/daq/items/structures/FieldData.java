/*
 * Describes one field of a structure: its layout (data type, bytes per element, element count,
 * offset), its value limits and three value holders. The constructor that takes a DbFieldData
 * fills in the layout. For enumerated fields it then finds or builds an EnumeratedData; for other
 * fields it calls getDefaultData and reads the minimum and maximum limits, querying the "adbs"
 * database server. getDefaultData settles the field's fundamental type, loads or builds
 * defaultData, and makes dataTypeData a clone of it. putDataTypeData then reads the field's bytes
 * from an AcnetMessage into dataTypeData, and setDataTypeData writes dataTypeData back out; both
 * cast dataTypeData to the subclass that getDefaultData chose, so construction must come first.
 */
package gov.velvetro.controls.daq.items.structures;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;

/**
 * The FieldData class is used as a holder for the field of Structs and
 * returns the data representation of the value.
 * This class is mostly a wrapper for the values obtained from the structure
 * database. (Id's for defaultData are converted to data values.) The
 * values for defaultData, dataTypeData, editData are immediately viewable.
 */
public class FieldData implements Cloneable, DbServer.Constants, Serializable {
	private static final long serialVersionUID = 1L;

	// class variables
	private static transient boolean classBugs = false; // for diagnostic output
	/**
	 * Raised by both constructors and set back to zero by clearStatistics; reportStatistics prints
	 * it only when it is not zero.
	 */
	private static transient int numConstructor = 0; // number of constructor
														// calls
	private static transient Date lastClearedStatistics = null; // date
																// of
																// last
																// statistics
																// cleared
	private static transient int numReportStatistics = 0; // number of Report
															// Statistics calls

	/**
	 * Data type codes of the fields.
	 */

	protected static final int CNV_ENUMERATED = 12;

	/**
	 * These codes are compared with the result of NumericConversions.numericFundamentalType. A few
	 * of them (error, device value, date time, image) are also used as the conversion codes that
	 * messyTransform switches on.
	 */
	protected static final int DATA_TYPE_UNKNOWN = 0;

	protected static final int DATA_TYPE_BYTE = 1;

	protected static final int DATA_TYPE_SHORT = 2;

	protected static final int DATA_TYPE_LONG = 3;

	protected static final int DATA_TYPE_LONG_LONG = 4;

	protected static final int DATA_TYPE_UNSIGNED_BYTE = 6;

	protected static final int DATA_TYPE_UNSIGNED_SHORT = 7;

	protected static final int DATA_TYPE_UNSIGNED_LONG = 8;

	protected static final int DATA_TYPE_FLOAT = 9;

	protected static final int DATA_TYPE_DOUBLE = 10;

	protected static final int DATA_TYPE_BINARY_ARRAY = 11;

	protected static final int DATA_TYPE_STRING = 12;

	protected static final int DATA_TYPE_XCHAR_STRING = 13;

	protected static final int DATA_TYPE_ARRAY_DEVICE = 14;

	protected static final int DATA_TYPE_STATE_VALUE = 15;

	protected static final int DATA_TYPE_DATA_EVENT = 16;

	protected static final int DATA_TYPE_SDA_CASE_VALUE = 17;

	protected static final int DATA_TYPE_SDA_FILE_VALUE = 18;

	protected static final int DATA_TYPE_DATA_SOURCE = 19;

	protected static final int DATA_TYPE_ARRAY_DEVICE_EXT = 20;

	protected static final int DATA_TYPE_FIXED_LENGTH_STRING = 21;

	protected static final int DATA_TYPE_ERROR = 22;

	protected static final int DATA_TYPE_INT_ERROR = 23;

	protected static final int DATA_TYPE_DEVICE_VALUE = 24;

	protected static final int DATA_TYPE_VARIABLE_LENGTH_BINARY_ARRAY = 25;

	protected static final int DATA_TYPE_DATE_TIME = 26;

	protected static final int DATA_TYPE_MONEY = 27;

	protected static final int DATA_TYPE_IMAGE = 28;

	protected static final int DATA_TYPE_TEXT = 29;

	protected static final int DATA_TYPE_FOREIGN_DATA_TYPE = 30;

	protected static final int DATA_TYPE_UNSIGNED_LONG_LONG = 31;

	protected static final int DATA_TYPE_UTC_TIME = 32;

	/**
	 * An alias: a GMT code is the same value, 32, as the UTC code, so the two cannot be told
	 * apart.
	 */
	protected static final int DATA_TYPE_GMT_TIME = DATA_TYPE_UTC_TIME;

	protected static final int DATA_TYPE_CLINKS_TIME = 33;

	protected static final int DATA_TYPE_LOCAL_TIME = 34;

	// variables
	private int fieldNumber;
	private int dataType; // from basic type/common enumerated type
	/**
	 * Bytes per element. The field takes atomicLength * numElements bytes in a message, and an
	 * enumerated field must use 1, 2 or 4.
	 */
	private int atomicLength;
	/**
	 * The DbFieldData constructor copies atomicLength into it; none of the message methods here
	 * read it.
	 */
	private int editAtomicLength;
	/**
	 * Multiplies atomicLength to give the byte count of strings, binary arrays and XChar strings;
	 * for XChar strings it is also the character count.
	 */
	private int numElements; // for array size of dataTypeData
	private int editThisField;
	private int isBitMask;
	private String description; // description of field
	/**
	 * For enumerated fields the fundamental type, and so the numeric default, comes from this code
	 * instead of dataType.
	 */
	private int specificDataType; // data type used for enumerated fields
	private int value1;
	private int value2;
	private int value3;
	private int value4;
	/**
	 * getDefaultData receives this offset but only prints it in debug output.
	 */
	private int fieldOffset; // field offset into segment array
	/**
	 * Only the full constructor and setEditData set it; clone copies it deeply.
	 */
	private ValueData editData;
	/**
	 * The factory default. For enumerated fields it is the EnumeratedData object itself.
	 */
	private ValueData defaultData; // factory default from database
	/**
	 * Always started as a clone of defaultData, so reading a message into it leaves defaultData
	 * unchanged.
	 */
	private ValueData dataTypeData; // values read from or written to a
									// message
	private double minimumValue;
	private double maximumValue;;

	/**
	 * Constructor: Constructs a field from all of its members
	 */
	public FieldData(int fieldNumber, int dataType, int atomicLength,
			int editAtomicLength, int numElements, int editThisField,
			int isBitMask, String description, int specificDataType,
			int value1, int value2, int value3, int value4,
			int fieldOffset,
			ValueData editData, ValueData defaultData, ValueData dataTypeData,
			double minimumValue, double maximumValue) { // preset internal data
		// Keeps the ValueData references exactly as passed; unlike clone, nothing is copied, so
		// the caller and this field share those objects.
		this.fieldNumber = fieldNumber;
		this.dataType = dataType;
		this.atomicLength = atomicLength;
		this.editAtomicLength = editAtomicLength;
		this.numElements = numElements;
		this.editThisField = editThisField;
		this.isBitMask = isBitMask;
		this.description = description;
		this.specificDataType = specificDataType;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.value4 = value4;
		this.fieldOffset = fieldOffset;
		this.editData = editData;
		this.defaultData = defaultData;
		this.dataTypeData = dataTypeData;
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;

		// Counted here as in the database constructor, so reportStatistics covers both ways of
		// building a field.
		numConstructor += 1;
		if (classBugs)
			System.out.println("constructor: " + this);
	}

	/*
	 * Field Constructor- builds the field from its database description and
	 * its offset
	 */
	public FieldData(DbFieldData dbFD, int fieldOffset) {
		// editAtomicLength is set from atomicLength as well, because DbFieldData has no separate
		// edit length here.
		fieldNumber = dbFD.fieldNumber;
		dataType = dbFD.dataType;
		atomicLength = dbFD.atomicLength;
		editAtomicLength = dbFD.atomicLength;
		numElements = dbFD.numElements;
		editThisField = dbFD.editThisField;
		isBitMask = dbFD.isBitMask;
		description = dbFD.description;
		specificDataType = dbFD.specificDataType;
		value1 = dbFD.value1;
		value2 = dbFD.value2;
		value3 = dbFD.value3;
		value4 = dbFD.value4;
		this.fieldOffset = fieldOffset;
		// The value holders start null; getDefaultData, or the enumerated branch below, fills
		// them. If neither runs to completion they stay null.
		editData = null;
		defaultData = null;
		dataTypeData = null;
		minimumValue = 0.0;
		maximumValue = 0.0;

		numConstructor += 1;
		// Enumerated fields take their values from a shared enumeration table. Other fields take a
		// typed default plus limits.
		if (dataType == CNV_ENUMERATED) {
			// enumerations are shared on a system wide basis; the
			// field's own default value selects the enumerated value
			EnumeratedData enumeratedData = EnumeratedData
					.getByEnumeratedId(dbFD.dataId);
			// Cache miss. The count query sizes the arrays, and the second query fills them in
			// order_number order. With zero rows num is 0, so the arrays are empty and numValues
			// is 0.
			if (enumeratedData == null) {
				String query = "select count(*) from dbowner.generic_structure_enums where enumerated_id = "
						+ dbFD.dataId;
				String query1 = "select order_number, value, atomic_length, description, description_length "
						+ "from dbowner.generic_structure_enums where enumerated_id = "
						+ dbFD.dataId + " order by order_number";
				try {
					ResultSet r1 = DbServer.getDbServer("adbs")
							.executeQuery(query);
					int num = 0;
					if (r1.next()) {
						num = r1.getInt(1);
					}
					r1.close();
					r1 = null;

					ResultSet r = DbServer.getDbServer("adbs").executeQuery(
							query1);
					int j = 0;
					int[] orderNumber = new int[num];
					int[] enumerationValue = new int[num];
					int[] atomicLength = new int[num];
					String[] description = new String[num];
					// Each row goes into the next slot j, so enumerationValue[0] belongs to the
					// lowest order_number.
					while (r.next()) {
						orderNumber[j] = r.getInt(1);
						enumerationValue[j] = r.getInt(2);
						atomicLength[j] = r.getInt(3);
						description[j] = r.getString(4).trim();
						++j;
					}
					enumeratedData = new EnumeratedData(dbFD.dataId,
							specificDataType, num, enumerationValue,
							description, false, false, 0);
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
			}
			if (enumeratedData != null) {
				// getDefaultData builds the numeric default from specificDataType, because
				// dataType is enumerated here. That number then picks the current enumerated
				// value, which is why the cast to NumberValueData needs a numeric default.
				getDefaultData(dbFD.defaultValueId, fieldOffset);
				enumeratedData
						.setEnumeratedValue(((NumberValueData) (this.defaultData))
								.getValue());
				// defaultData is replaced by the EnumeratedData object itself, and dataTypeData
				// becomes a clone of it. Later message reads therefore change only the clone's
				// enumerated value.
				this.defaultData = enumeratedData;
				this.dataTypeData = (ValueData) (this.defaultData.clone());
				if (classBugs)
					System.out.println("FieldData, getDefaultData for enumerated: "
							+ this.defaultData);

				// The limits are taken by position, not by numeric comparison. For values {3, 1,
				// 7} the minimum is 3.0 and the maximum 7.0.
				minimumValue = (double) (enumeratedData.values[0]);
				maximumValue = (double) (enumeratedData.values[enumeratedData.numValues - 1]);
			}
		} else {
			// The default comes first because an unsupported default skips the limit lookup,
			// leaving both limits at 0.0.
			getDefaultData(dbFD.defaultValueId, fieldOffset);

			if (!(defaultData instanceof StructUnsupportedValueData)) {
				boolean valuesFound = false;

				// without both limit ids, use the limits of the data type
				if (dbFD.minimumValueId <= 0 || dbFD.maximumValueId <= 0) {
					try {
						// NumericValues.numericValues returns the type's limit as a
						// StructDoubleValueData. The call with the third flag set is taken as the
						// minimum and the one with the fourth flag set as the maximum. If either
						// comes back unsupported, that limit keeps 0.0.
						ValueData defaultValueData = NumericValues.numericValues(
								this.dataType, false, true, false, 1);
						if (!(defaultValueData instanceof StructUnsupportedValueData)) {
							minimumValue = ((StructDoubleValueData) defaultValueData).value;
						}
						defaultValueData = NumericValues.numericValues(
								this.dataType, false, false, true, 1);
						if (!(defaultValueData instanceof StructUnsupportedValueData)) {
							maximumValue = ((StructDoubleValueData) defaultValueData).value;
						}
						// This is set even when one of the limits was unsupported, so any success
						// here skips the float table. With minimumValueId 5 and maximumValueId 0,
						// the type limits are used and float id 5 is never read.
						valuesFound = true;
					} catch (Exception defaultException) {
						defaultException.printStackTrace();
					}
				}

				/*
				 * otherwise read the limits from the float table
				 */
				if (valuesFound == false) {
					// Each id is looked up on its own. With only maximumValueId positive, only
					// maximumValue comes from the table.
					if (dbFD.minimumValueId > 0) {
						String query = "select float_id, array_index, value "
								+ "from dbowner.generic_structure_floats where float_id = "
								+ dbFD.minimumValueId + " order by array_index";
						try {
							ResultSet r = DbServer.getDbServer("adbs")
									.executeQuery(query);
							boolean dupData = false;
							// Every row overwrites minimumValue, so the last row by array_index
							// wins. Two rows give the second value and one duplicate message.
							while (r.next()) {
								minimumValue = (double) (r.getFloat(3));
								if (dupData) {
									System.out.println("duplicateMinimumValue "
											+ this);
								}
								dupData = true;
							}
							r.close();
							r = null;
						} catch (Exception ex) {
							System.out.println(ex);
							ex.printStackTrace();
						}
					}
					if (dbFD.maximumValueId > 0) {
						String query = "select float_id, array_index, value "
								+ "from dbowner.generic_structure_floats where float_id = "
								+ dbFD.maximumValueId + " order by array_index";
						try {
							ResultSet r = DbServer.getDbServer("adbs")
									.executeQuery(query);
							boolean dupData = false;
							// Same last-row-wins rule as the minimum: each extra row after the
							// first prints a duplicate message.
							while (r.next()) {
								maximumValue = (double) (r.getFloat(3));
								if (dupData) {
									System.out.println("duplicateMaximumValue "
											+ this);
								}
								dupData = true;
							}
							r.close();
							r = null;
						} catch (Exception ex) {
							System.out.println(ex);
							ex.printStackTrace();
						}
					}
				}
			}
		}
		if (classBugs)
			System.out.println("constructor: " + this);
	}

	/**
	 * 
	 * Builds defaultData (field defaults) from Database data
	 * 
	 * @param id
	 *            database id of the default value
	 * @param fieldOffset
	 *            field offset into segment array
	 * @see FieldData
	 */
	public void getDefaultData(int id, int fieldOffset) {
		// Called by the DbFieldData constructor and public besides. Every path that gets past the
		// negative-type return replaces dataTypeData at the end.
		if (classBugs)
			System.out.println("FieldData, getDefaultData, id: " + id
					+ ", offset: " + fieldOffset);

		// Set when a more specific error has already been printed, so the general "cannot locate"
		// message below is not printed twice.
		boolean errorReported = false;

		int basicType;
		// The fundamental type drives both the local default and the choice of database table.
		if (this.dataType == FieldData.CNV_ENUMERATED) {
			basicType = NumericConversions
					.numericFundamentalType(this.specificDataType);
		} else {
			basicType = NumericConversions
					.numericFundamentalType(this.dataType);
		}
		// A negative fundamental type returns at once, so neither defaultData nor dataTypeData is
		// touched and both keep their earlier values.
		if (basicType < 0) {
			System.out.println("numericFundamentalType returned " + basicType
					+ ", " + this);
			return;
		}
		// A database id of 0 or less means no stored default, so one is built from the type alone.
		if (id <= 0) {
			/*
			 * no database id: build a local default for the data type
			 */
			switch (basicType) {/* then switch on my data type */
			case FieldData.DATA_TYPE_STRING:/* for string */
				// A blank string of atomicLength * numElements characters; atomicLength 8 with 2
				// elements gives 16 spaces.
				char[] array = new char[this.atomicLength * this.numElements];
				Arrays.fill(array, ' ');
				String string = new String(array);
				this.defaultData = new StructStringValueData(basicType, 0,
						string, "defaultString");
				if (classBugs)
					System.out.println(this.defaultData);
				break;
			case FieldData.DATA_TYPE_XCHAR_STRING:/* for XChar-string */
				// Each pair is a blank character followed by a zero color, so a length of 6 gives
				// three blank/zero pairs.
				array = new char[this.atomicLength * this.numElements];
				for (int j = 0; j < this.atomicLength * this.numElements; j += 2) {
					/* blank character followed by a zero color */
					array[j] = ' ';
					array[j + 1] = 0;
				}
				string = new String(array);
				this.defaultData = new StructXCharStringValueData(basicType, 0,
						string, "defaultString");
				if (classBugs)
					System.out.println(this.defaultData);
				break;
			default:/* for numeric primitive types */
				try {
					// numericValues is called with only its first flag set and 0 as its last
					// argument. The enumerated case passes specificDataType so that the default
					// has a real numeric type.
					if (this.dataType == FieldData.CNV_ENUMERATED) {
						this.defaultData = NumericValues.numericValues(
								this.specificDataType, true, false, false, 0);
					} else {
						this.defaultData = NumericValues.numericValues(
								this.dataType, true, false, false, 0);
					}
					// A null result is counted as a reported error, so the general message at the
					// end is not printed as well.
					if (this.defaultData == null) {
						System.out
								.println("numericValues returned null for "
										+ this);
						errorReported = true;
					}
				} catch (Exception ex) {
					errorReported = true;
					this.defaultData = null;
					ex.printStackTrace();
				}
				if (this.numElements > 1) {/* for arrays of data */
					System.out
							.println("FieldData, Fill the array elements");
				}
				break;
			}
		} else {/* default value stored in the database */
			// Each case queries the table for its type, keyed by id, usually ordered by
			// array_index. It builds one value object per row. Because every row overwrites
			// defaultData, the last row is kept and each earlier row beyond the first prints a
			// duplicate message. A failed query or a bad column value is printed and leaves
			// defaultData as it was.
			switch (basicType) {/* then switch on my data type */
			case FieldData.DATA_TYPE_BYTE:/* for byte */
			case FieldData.DATA_TYPE_UNSIGNED_BYTE:/* for unsigned byte */
				String query = "select byte_id, array_index, value "
						+ "from dbowner.generic_structure_bytes where byte_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						byte temp = r.getByte(3);
						// Both byte types share one table; basicType alone picks the signed or
						// unsigned holder. The shorts and ints below follow the same rule.
						if (basicType == FieldData.DATA_TYPE_BYTE) {
							this.defaultData = new StructByteValueData(myId,
									index, temp);
						} else {
							this.defaultData = new StructUByteValueData(myId,
									index, temp);
						}
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_SHORT:/* for short */
			case FieldData.DATA_TYPE_UNSIGNED_SHORT:/* for unsigned short */
				query = "select short_id, array_index, value "
						+ "from dbowner.generic_structure_shorts where short_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						short temp = r.getShort(3);
						if (basicType == FieldData.DATA_TYPE_SHORT) {
							this.defaultData = new StructShortValueData(myId,
									index, temp);
						} else {
							this.defaultData = new StructUShortValueData(myId,
									index, temp);
						}
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_LONG:/* for int */
			case FieldData.DATA_TYPE_UNSIGNED_LONG:/* for unsigned int */
				query = "select long_id, array_index, value "
						+ "from dbowner.generic_structure_longs where long_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						int temp = r.getInt(3);
						if (basicType == FieldData.DATA_TYPE_LONG) {
							this.defaultData = new StructIntValueData(myId,
									index, temp);
						} else {
							this.defaultData = new StructUIntValueData(myId,
									index, temp);
						}
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_FLOAT:/* for float */
				query = "select float_id, array_index, value "
						+ "from dbowner.generic_structure_floats where float_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						float temp = r.getFloat(3);
						this.defaultData = new StructFloatValueData(myId,
								index, temp);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_DOUBLE:/* for double */
				query = "select double_id, array_index, value "
						+ "from dbowner.generic_structure_doubles where double_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						double temp = r.getDouble(3);
						this.defaultData = new StructDoubleValueData(myId,
								index, temp);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			// This query has no ORDER BY, so with several rows the one kept depends on the order
			// the database returns them in.
			case FieldData.DATA_TYPE_BINARY_ARRAY:/* for binary array */
				query = "select array_id, array_index, arrayy, array_length, description, "
						+ "description_length from dbowner.generic_structure_binary_array where array_id = "
						+ id;
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						byte[] temp = r.getBytes(3);
						// trim() on a null description throws, so a null column lands in the catch
						// below and leaves defaultData unset.
						String strDescription = r.getString(5).trim();
						this.defaultData = new StructBinaryArrayValueData(
								myId, index, temp, strDescription);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_STRING:/* for string */
				query = "select string_id, array_index, string, string_length, description, "
						+ "description_length from dbowner.generic_structure_strings where string_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						String strString = r.getString(3).trim();
						String strDescription = r.getString(5).trim();
						this.defaultData = new StructStringValueData(myId,
								index, strString, strDescription);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			// Database XChar defaults use StructDbXCharStringValueData, while local defaults use
			// StructXCharStringValueData. putDataTypeData and setDataTypeData cast to the one that
			// matches the id they are given.
			case FieldData.DATA_TYPE_XCHAR_STRING:/* for XChar-string */
				query = "select string_id, array_index, string, colors, string_length, description, "
						+ "description_length from dbowner.generic_structure_xchar_string where string_id = "
						+ id;
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						String strString = r.getString(3).trim();
						byte[] colors = r.getBytes(4);
						String strDescription = r.getString(6).trim();
						this.defaultData = new StructDbXCharStringValueData(
								myId, index, strString, strDescription, colors);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_ARRAY_DEVICE:/* for array of properties */
				query = "select array_device_id, array_index, device_index, property, index_number "
						+ "from dbowner.generic_structure_array_devices where array_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						int deviceIndex = r.getInt(3);
						int property = r.getInt(4);
						int indexNumber = r.getInt(5);
						this.defaultData = new StructArrayDeviceValueData(myId,
								index, deviceIndex, property, indexNumber);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_STATE_VALUE:/* for states */
				query = "select state_value_id, array_index, vm_device_index, "
						+ "state_number from dbowner.generic_struct_state_values where state_value_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						int vmDeviceIndex = r.getInt(3);
						int stateNumber = r.getInt(4);
						this.defaultData = new StructStateValueData(myId,
								index, vmDeviceIndex, stateNumber);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_DATA_EVENT:/* for data events */
				query = "select data_event_id, array_index, event_type, num_terms, interval_or_type_or_di, "
						+ "imm_or_event_or_state, detect_or_condition, delay, operator "
						+ "from dbowner.generic_struct_data_events where data_event_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						int eventType = r.getInt(3);
						int numTerms = r.getInt(4);
						int intervalOrTypeOrDi = r.getInt(5);
						int immOrEventOrState = r.getInt(6);
						int detectOrCondition = r.getInt(7);
						int delay = r.getInt(8);
						int operator = r.getInt(9);
						this.defaultData = new StructDataEventValueData(myId,
								index, eventType, numTerms, intervalOrTypeOrDi,
								immOrEventOrState, detectOrCondition, delay,
								operator);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_SDA_CASE_VALUE:/* for case data */
				query = "select sda_case_id, array_index, usage_number, case_number, subcase_number, "
						+ "try_number from dbowner.generic_struct_sda_case_values where sda_case_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						int usageNumber = r.getInt(3);
						int caseNumber = r.getInt(4);
						int subcaseNumber = r.getInt(5);
						int tryNumber = r.getInt(6);
						this.defaultData = new StructSdaCaseValueData(myId,
								index, usageNumber, caseNumber, subcaseNumber,
								tryNumber);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_SDA_FILE_VALUE:/* for sda file data */
				query = "select sda_file_id, array_index, usage_number, case_number, subcase_number, "
						+ "try_number, file_number from dbowner.generic_struct_sda_file_values where sda_file_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						int usageNumber = r.getInt(3);
						int caseNumber = r.getInt(4);
						int subcaseNumber = r.getInt(5);
						int tryNumber = r.getInt(6);
						int fileNumber = r.getInt(7);
						// fileNumber is passed fourth, ahead of caseNumber, although it is the
						// seventh column read.
						this.defaultData = new StructSdaFileValueData(myId,
								index, usageNumber, fileNumber, caseNumber,
								subcaseNumber, tryNumber);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_DATA_SOURCE:/* for pending data system type */
				query = "select data_source_id, array_index, source_type, file_number_or_node, "
						+ "case_number_or_start_time, subcase_number_or_accuracy, usage_number, try_number "
						+ "from dbowner.generic_struct_data_sources where data_source_id = "
						+ id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						int sourceType = r.getInt(3);
						int fileNumberOrNode = r.getInt(4);
						int caseNumberOrStartTime = r.getInt(5);
						int subcaseNumberOrAccuracy = r.getInt(6);
						int usageNumber = r.getInt(7);
						int tryNumber = r.getInt(8);
						this.defaultData = new StructDataSourceValueData(myId,
								index, sourceType, fileNumberOrNode,
								caseNumberOrStartTime,
								subcaseNumberOrAccuracy, usageNumber,
								tryNumber);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			case FieldData.DATA_TYPE_ARRAY_DEVICE_EXT:/* for ext array devices */
				query = "select array_device_id, array_index, device_index, property, "
						+ "index_number, num_elements from dbowner.generic_struct_ext_array_devices "
						+ "where array_id = " + id + " order by array_index";
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						int deviceIndex = r.getInt(3);
						int property = r.getInt(4);
						int indexNumber = r.getInt(5);
						int numElements = r.getInt(6);
						this.defaultData = new StructArrayDeviceExtValueData(
								myId, index, deviceIndex, property,
								indexNumber, numElements);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			// Fixed-length strings are held in StructStringValueData, which is the class that both
			// message methods cast to for this type.
			case FieldData.DATA_TYPE_FIXED_LENGTH_STRING:/* for fixed string */
				query = "select string_id, array_index, string, string_length, description, "
						+ "description_length from dbowner.generic_structs_fixed_strings where string_id = "
						+ id;
				try {
					ResultSet r = DbServer.getDbServer("adbs")
							.executeQuery(query);
					boolean dupData = false;
					while (r.next()) {
						int myId = r.getInt(1);
						int index = r.getInt(2);
						String strString = r.getString(3).trim();
						String strDescription = r.getString(5).trim();
						this.defaultData = new StructStringValueData(myId,
								index, strString, strDescription);
						if (dupData)
							System.out.println("duplicateDefaultData "
									+ this.defaultData);
						else if (classBugs)
							System.out.println(this.defaultData);
						dupData = true;
					}
					r.close();
					r = null;
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
				}
				break;
			// A type with no table here prints a message; defaultData keeps its earlier value,
			// which is null when called from the constructor.
			default:
				System.out.println("getDefaultData, basicType: " + basicType);
				break;
			}
		}
		if ((errorReported == false) && (this.defaultData == null))
			System.out.println("cannot locate defaultData, basicType: "
					+ basicType + ", " + this);
		// dataTypeData always restarts from the default. It becomes a clone, so the two never
		// share state, or null when there is no default.
		if (this.defaultData == null) {
			this.dataTypeData = null;
		} else {
			this.dataTypeData = (ValueData) (this.defaultData.clone());
		}
	}

	/**
	 * Puts dataTypeData (field values) from a buffer ...
	 */
	public void putDataTypeData(int id, AcnetMessage msg, int conversion)
			throws AcnetException {

		// Reads the next bytes of msg, at the current message position, into dataTypeData; fields
		// have to be read in the order they appear in the message.
		if (classBugs)
			System.out.println("FieldData, getDataTypeData, id: " + id
					+ ", msg: " + msg);

		// The enumerated width follows atomicLength: 1, 2 or 4 bytes are read and widened to int.
		// Any other width throws before anything is stored.
		if (this.dataType == FieldData.CNV_ENUMERATED) {
			NumericConversions
					.numericFundamentalType(this.specificDataType);
			int value = 0;
			if (this.atomicLength == 1) {
				value = msg.getNextByte();
			} else if (this.atomicLength == 2) {
				value = msg.getNextShort();
			} else if (this.atomicLength == 4) {
				value = msg.getNextInt();
			} else {
				throw new AcnetException(
						"putDataTypeData, enumerated atomicLength: "
								+ this.atomicLength);
			}
			// A conversion code of 0 means the value is stored as read; other codes go through
			// messyTransform.
			if (conversion != 0) {
				value = messyTransform(conversion, value);
			}
			((EnumeratedData) (this.dataTypeData)).setEnumeratedValue(value);
		} else {
			int basicType = NumericConversions
					.numericFundamentalType(this.dataType);
			// Returns without reading any bytes, so the message position does not move past this
			// field.
			if (basicType < 0) {
				System.out.println("numericFundamentalType returned "
						+ basicType + ", " + this);
				return;
			}

			// With no database id only the two local string types can be read; every other type
			// throws.
			if (id <= 0) {
				/*
				 * no database id: only local strings are supported
				 */
				switch (basicType) {
				case FieldData.DATA_TYPE_STRING:/* for string */
				{
					// Exactly atomicLength * numElements bytes are read. The string is built with
					// the platform default charset and keeps its padding, without trimming.
					int length = this.atomicLength * this.numElements;
					byte[] bytes = new byte[length];
					msg.getNextBytes(bytes, length);
					((StructStringValueData) this.dataTypeData)
							.setValue(new String(bytes));
					if (classBugs)
						System.out.println(this.dataTypeData);
				}
					break;
				case FieldData.DATA_TYPE_XCHAR_STRING:/* for XChar-string */
				{
					int length = this.atomicLength * this.numElements;
					byte[] bytes = new byte[length];
					msg.getNextBytes(bytes, length);
					((StructXCharStringValueData) this.dataTypeData)
							.setValue(new String(bytes));
					if (classBugs)
						System.out.println(this.dataTypeData);
				}
					break;
				default:
					throw new AcnetException(
							"FieldData, negative data type: " + id);
				}
			} else { // type specified in the database
				int intValue;
				long longValue;
				short shortValue;
				switch (basicType) {
				case FieldData.DATA_TYPE_BYTE:/* for byte */
					((StructByteValueData) this.dataTypeData)
							.setValue(msg.getNextByte());
					break;
				case FieldData.DATA_TYPE_UNSIGNED_BYTE:/* for unsigned byte */
					((StructUByteValueData) this.dataTypeData)
							.setValue(msg.getNextByte());
					break;
				// messyTransform works on the sign-extended int and its result is cut back to 16
				// bits. With the date-time code, 0x1234 becomes 0x12.
				case FieldData.DATA_TYPE_SHORT:/* for short */
					shortValue = msg.getNextShort();
					if (conversion != 0) {
						shortValue = (short) messyTransform(conversion,
								(int) shortValue);
					}
					((StructShortValueData) this.dataTypeData)
							.setValue(shortValue);
					break;
				case FieldData.DATA_TYPE_UNSIGNED_SHORT:/* for unsigned short */
					shortValue = msg.getNextShort();
					if (conversion != 0) {
						shortValue = (short) messyTransform(conversion,
								(int) shortValue);
					}
					((StructShortValueData) this.dataTypeData)
							.setValue(shortValue);
					break;
				case FieldData.DATA_TYPE_LONG:/* for int */
					intValue = msg.getNextInt();
					if (conversion != 0) {
						int temp = intValue;
						intValue = messyTransform(conversion, intValue);
					}
					((StructIntValueData) this.dataTypeData).setValue(intValue);
					break;
				// The low 32 bits are kept as an unsigned long, so a read of -1 is stored as
				// 4294967295.
				case FieldData.DATA_TYPE_UNSIGNED_LONG:/* for unsigned int */
					intValue = msg.getNextInt();
					if (conversion != 0) {
						int temp = intValue;
						intValue = messyTransform(conversion, intValue);
					}
					((StructUIntValueData) this.dataTypeData)
							.setValue(intValue & 0xFFFFFFFFL);
					break;
				// The conversion acts on the raw IEEE bits before they become a float; a half swap
				// exchanges the two 16-bit words of the bit pattern.
				case FieldData.DATA_TYPE_FLOAT:/* for float */
				{
					int inValue = msg.getNextInt();
					if (conversion != 0) {
						int temp = inValue;
						inValue = messyTransform(conversion, inValue);
					}
					((StructFloatValueData) this.dataTypeData)
							.setValue(Float.intBitsToFloat(inValue));
				}
					break;
				// Eight bytes are read as raw IEEE bits; this type takes no conversion.
				case FieldData.DATA_TYPE_DOUBLE:/* for double */
				{
					longValue = msg.getNextLong();
					((StructDoubleValueData) this.dataTypeData)
							.setValue(Double.longBitsToDouble(longValue));
				}
					break;
				case FieldData.DATA_TYPE_BINARY_ARRAY:/* for binary array */
				{
					int length = this.atomicLength * this.numElements;
					byte[] bytes = new byte[length];
					msg.getNextBytes(bytes, length);
					((StructBinaryArrayValueData) this.dataTypeData)
							.setValue(bytes);
				}
					break;
				case FieldData.DATA_TYPE_STRING:/* for string */
				{
					int length = this.atomicLength * this.numElements;
					byte[] bytes = new byte[length];
					msg.getNextBytes(bytes, length);
					((StructStringValueData) this.dataTypeData)
							.setValue(new String(bytes));
				}
					break;
				// The bytes come as character/color pairs and are split into two arrays of
				// numElements entries each. With numElements 3 and atomicLength 2, the bytes A c1
				// B c2 C c3 give "ABC" and colors c1 c2 c3.
				case FieldData.DATA_TYPE_XCHAR_STRING:/* for XChar-string */
				{
					int length = this.atomicLength * this.numElements;
					byte[] bytes = new byte[length];
					byte[] characters = new byte[this.numElements];
					byte[] colors = new byte[this.numElements];
					msg.getNextBytes(bytes, length);
					// split the character/color byte pairs
					for (int j = 0; j < length; j += 2) {
						characters[j >> 1] = bytes[j];
						colors[j >> 1] = bytes[j + 1];
					}
					((StructDbXCharStringValueData) this.dataTypeData)
							.setValue(new String(characters));
					((StructDbXCharStringValueData) this.dataTypeData)
							.setColors(colors);
				}
					break;
				// These types have no wire format here, so reading them throws AcnetException
				// before anything is read.
				case FieldData.DATA_TYPE_ARRAY_DEVICE:/* for array of properties */
					throw new AcnetException(
							"DATA_TYPE_ARRAY_DEVICE, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_STATE_VALUE:/* for states */
					throw new AcnetException(
							"DATA_TYPE_STATE_VALUE, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_DATA_EVENT:/* for data events */
					throw new AcnetException(
							"DATA_TYPE_DATA_EVENT, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_SDA_CASE_VALUE:/* for case data */
					throw new AcnetException(
							"DATA_TYPE_SDA_CASE_VALUE, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_SDA_FILE_VALUE:/* for sda file data */
					throw new AcnetException(
							"DATA_TYPE_SDA_FILE_VALUE, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_DATA_SOURCE:/* for pending data system type */
					throw new AcnetException(
							"DATA_TYPE_DATA_SOURCE, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_ARRAY_DEVICE_EXT:/* for ext array devices */
					throw new AcnetException(
							"DATA_TYPE_ARRAY_DEVICE_EXT, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_FIXED_LENGTH_STRING:/* for fixed string */
				{
					int length = this.atomicLength * this.numElements;
					byte[] bytes = new byte[length];
					msg.getNextBytes(bytes, length);
					((StructStringValueData) this.dataTypeData)
							.setValue(new String(bytes));
				}
					break;
				// Any fundamental type not listed above also throws.
				default: /*
						 * didn't catch all the types in the switch statement
						 */
					throw new AcnetException("basicType: " + basicType
							+ ", getDataTypeData not implemented");
				}
			}
		}
	}

	/**
	 * Puts data from field into a buffer ...
	 */
	public void setDataTypeData(int id, AcnetMessage msg, int conversion)
			throws AcnetException {
		// Writes dataTypeData into msg at its current position, in the same byte layout that
		// putDataTypeData reads.
		if (classBugs)
			System.out.println("FieldData, setDataTypeData, id: " + id
					+ ", msg: " + msg);

		if (this.dataType == FieldData.CNV_ENUMERATED) {
			/*
			 * one (or two or four) bytes ...
			 */
			int value = ((EnumeratedData) (this.dataTypeData))
					.getEnumeratedValue();
			// The conversion is applied before the value is narrowed. Without a conversion and
			// with atomicLength 2, 0x00012345 is written as the short 0x2345.
			if (conversion != 0) {
				value = messyTransform(conversion, value);
			}
			if (this.atomicLength == 1) {
				msg.putNextByte((byte) value);
			} else if (this.atomicLength == 2) {
				msg.putNextShort((short) value);
			} else if (this.atomicLength == 4) {
				msg.putNextInt(value);
			} else {
				throw new AcnetException(
						"putDataTypeData, enumerated atomicLength: "
								+ this.atomicLength);
			}
		} else {
			int basicType = NumericConversions
					.numericFundamentalType(this.dataType);
			// As in putDataTypeData, nothing is written, so the message position does not move
			// past this field.
			if (basicType < 0) {
				System.out.println("numericFundamentalType returned "
						+ basicType + ", " + this);
				return;
			}
			// The local string types are padded to full width; any other type with no database id
			// throws.
			if (id <= 0) {
				/*
				 * no database id: only local strings are supported
				 */
				switch (basicType) {
				case FieldData.DATA_TYPE_STRING:/* for string */
				{
					int length = this.atomicLength * this.numElements;
					String dataTypeString = ((StructStringValueData) this.dataTypeData)
							.getValue();
					// Left-justifies and pads with spaces to the field length: "ABC" with length
					// 16 becomes "ABC" plus 13 spaces. The width is only a minimum, so a longer
					// value is cut to length bytes when written.
					String strFormat = "%1$-" + length + "s";
					dataTypeString = String.format(strFormat, dataTypeString);
					byte[] bytes = new byte[dataTypeString.length()];
					// Exactly length bytes are handed to putNextBytes.
					msg.putNextBytes(dataTypeString.getBytes(),
							length);
				}
					break;
				case FieldData.DATA_TYPE_XCHAR_STRING:/* for XChar-string */
				{
					int length = this.atomicLength * this.numElements;
					String dataTypeString = ((StructXCharStringValueData) this.dataTypeData)
							.getValue();
					// Local XChar strings are padded and written as plain characters, without the
					// color interleaving of the database path below.
					String strFormat = "%1$-" + length + "s";
					dataTypeString = String.format(strFormat, dataTypeString);
					byte[] bytes = new byte[dataTypeString.length()];
					msg.putNextBytes(dataTypeString.getBytes(),
							length);
				}
					break;
				default:
					throw new AcnetException(
							"FieldData, negative data type: " + id);
				}
			} else { // type specified in the database
				int intValue;
				long longValue;
				short shortValue;
				switch (basicType) {
				// Byte values are narrowed to 8 bits and written without any conversion.
				case FieldData.DATA_TYPE_BYTE:/* for byte */
					msg.putNextByte((byte) ((StructByteValueData) this.dataTypeData)
							.getValue());
					break;
				case FieldData.DATA_TYPE_UNSIGNED_BYTE:/* for unsigned byte */
					msg.putNextByte((byte) ((StructUByteValueData) this.dataTypeData)
							.getValue());
					break;
				case FieldData.DATA_TYPE_SHORT:/* for short */
					shortValue = (short) ((StructShortValueData) this.dataTypeData)
							.getValue();
					if (conversion != 0) {
						shortValue = (short) messyTransform(conversion,
								shortValue);
					}
					msg.putNextShort(shortValue);
					break;
				case FieldData.DATA_TYPE_UNSIGNED_SHORT:/* for unsigned short */
					shortValue = (short) ((StructShortValueData) this.dataTypeData)
							.getValue();
					if (conversion != 0) {
						shortValue = (short) messyTransform(conversion,
								(int) shortValue);
					}
					msg.putNextShort(shortValue);
					break;
				case FieldData.DATA_TYPE_LONG:/* for int */
					intValue = ((StructIntValueData) this.dataTypeData)
							.getValue();
					if (conversion != 0) {
						int temp = intValue;
						intValue = messyTransform(conversion, intValue);
					}
					msg.putNextInt(intValue);
					break;
				// The long value is cut to its low 32 bits, so 4294967295 goes out as -1, that is
				// bytes FF FF FF FF.
				case FieldData.DATA_TYPE_UNSIGNED_LONG:/* for unsigned int */
					intValue = (int) ((StructUIntValueData) this.dataTypeData)
							.getValue();
					if (conversion != 0) {
						int temp = intValue;
						intValue = messyTransform(conversion, intValue);
					}
					msg.putNextInt(intValue);
					break;
				// The float's raw IEEE bits are converted and written as an int, the reverse of
				// the read path.
				case FieldData.DATA_TYPE_FLOAT:/* for float */
					intValue = Float.floatToIntBits(((StructFloatValueData) this.dataTypeData)
							.getValue());
					if (conversion != 0) {
						int temp = intValue;
						intValue = messyTransform(conversion, intValue);
					}
					msg.putNextInt(intValue);
					break;
				// Doubles go out as eight raw IEEE bytes with no conversion.
				case FieldData.DATA_TYPE_DOUBLE:/* for double */
					longValue = Double.doubleToLongBits(((StructDoubleValueData) this.dataTypeData)
							.getValue());
					msg.putNextLong(longValue);
					break;
				case FieldData.DATA_TYPE_BINARY_ARRAY:/* for binary array */
				{
					int length = this.atomicLength * this.numElements;
					byte[] binaryArray = ((StructBinaryArrayValueData) this.dataTypeData)
							.getValue();
					// length bytes are requested from the stored array whatever the array's own
					// size.
					msg.putNextBytes(binaryArray, length);
				}
					break;
				case FieldData.DATA_TYPE_STRING:/* for string */
				{
					int length = this.atomicLength * this.numElements;
					String dataTypeString = ((StructStringValueData) this.dataTypeData)
							.getValue();
					String strFormat = "%1$-" + length + "s";
					dataTypeString = String.format(strFormat, dataTypeString);
					byte[] bytes = new byte[dataTypeString.length()];
					msg.putNextBytes(dataTypeString.getBytes(),
							length);
				}
					break;
				// The characters are padded to numElements and interleaved with the stored colors.
				// "AB" with numElements 3 and colors c1 c2 c3 becomes A c1 B c2 blank c3.
				case FieldData.DATA_TYPE_XCHAR_STRING:/* for XChar-string */
				{
					int length = this.atomicLength * this.numElements;
					byte[] charBuffer = new byte[length];
					StructDbXCharStringValueData sd = (StructDbXCharStringValueData) this.dataTypeData;
					String strString = sd.getValue();
					byte[] colors = sd.getColors();
					String strFormat = "%1$-" + this.numElements + "s";
					byte[] characters = String.format(strFormat, strString).getBytes();
					// interleave characters and colors
					for (int j = 0; j < length; j += 2) {
						charBuffer[j] = characters[j >> 1];
						charBuffer[j + 1] = colors[j >> 1];
					}
					msg.putNextBytes(charBuffer, length);
				}
					break;
				// The same types that putDataTypeData cannot read also cannot be written; each
				// throws before anything is written.
				case FieldData.DATA_TYPE_ARRAY_DEVICE:/* for array of properties */
					throw new AcnetException(
							"DATA_TYPE_ARRAY_DEVICE, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_STATE_VALUE:/* for states */
					throw new AcnetException(
							"DATA_TYPE_STATE_VALUE, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_DATA_EVENT:/* for data events */
					throw new AcnetException(
							"DATA_TYPE_DATA_EVENT, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_SDA_CASE_VALUE:/* for case data */
					throw new AcnetException(
							"DATA_TYPE_SDA_CASE_VALUE, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_SDA_FILE_VALUE:/* for sda file data */
					throw new AcnetException(
							"DATA_TYPE_SDA_FILE_VALUE, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_DATA_SOURCE:/* for pending data system type */
					throw new AcnetException(
							"DATA_TYPE_DATA_SOURCE, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_ARRAY_DEVICE_EXT:/* for ext array devices */
					throw new AcnetException(
							"DATA_TYPE_ARRAY_DEVICE_EXT, getDataTypeData not implemented");
				case FieldData.DATA_TYPE_FIXED_LENGTH_STRING:/* for fixed string */
				{
					int length = this.atomicLength * this.numElements;
					String dataTypeString = ((StructStringValueData) this.dataTypeData)
							.getValue();
					String strFormat = "%1$-" + length + "s";
					dataTypeString = String.format(strFormat, dataTypeString);
					byte[] bytes = new byte[dataTypeString.length()];
					msg.putNextBytes(dataTypeString.getBytes(),
							length);
				}
					break;
				default: /*
						 * didn't catch all the types in the switch statement
						 */
					throw new AcnetException("basicType: " + basicType
							+ ", getDataTypeData not implemented");
				}
			}
		}
	}

	/**
	 * The constructors print this in debug mode, so it must cope with null value holders; string
	 * concatenation prints them as "null".
	 */
	@Override
	public String toString() {
		return "FieldData [atomicLength=" + atomicLength + ", dataType="
				+ NumericConversions.getDataTypeDescription(dataType)
				+ ", dataTypeData=" + dataTypeData + ", defaultData="
				+ defaultData + ", description=" + description
				+ ", editAtomicLength=" + editAtomicLength + ", editData="
				+ editData + ", editThisField=" + editThisField
				+ ", fieldNumber=" + fieldNumber + ", fieldOffset="
				+ fieldOffset + ", isBitMask=" + isBitMask + ", maximumValue="
				+ maximumValue + ", minimumValue=" + minimumValue
				+ ", numElements=" + numElements + ", specificDataType="
				+ specificDataType + ", value1=" + value1 + ", value2="
				+ value2 + ", value3=" + value3 + ", value4=" + value4 + "]";
	}

	/**
	 * Getters and Setters
	 */
	public int getFieldNumber() {
		return fieldNumber;
	}

	public void setFieldNumber(int fieldNumber) {
		this.fieldNumber = fieldNumber;
	}

	public int getDataType() {
		return dataType;
	}

	/**
	 * Changing the type does not rebuild defaultData or dataTypeData, yet the message methods cast
	 * dataTypeData according to the new type.
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getAtomicLength() {
		return atomicLength;
	}

	/**
	 * The new length changes how many bytes the string, binary and XChar cases read and write, and
	 * which width the enumerated case uses.
	 */
	public void setAtomicLength(int atomicLength) {
		this.atomicLength = atomicLength;
	}

	public int getEditAtomicLength() {
		return editAtomicLength;
	}

	public void setEditAtomicLength(int editAtomicLength) {
		this.editAtomicLength = editAtomicLength;
	}

	public int getNumElements() {
		return numElements;
	}

	/**
	 * Also changes byte counts, and for XChar strings the number of character/color pairs.
	 */
	public void setNumElements(int numElements) {
		this.numElements = numElements;
	}

	public int getEditThisField() {
		return editThisField;
	}

	public void setEditThisField(int editThisField) {
		this.editThisField = editThisField;
	}

	public int getIsBitMask() {
		return isBitMask;
	}

	public void setIsBitMask(int isBitMask) {
		this.isBitMask = isBitMask;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSpecificDataType() {
		return specificDataType;
	}

	public void setSpecificDataType(int specificDataType) {
		this.specificDataType = specificDataType;
	}

	public int getValue1() {
		return value1;
	}

	public void setValue1(int value1) {
		this.value1 = value1;
	}

	public int getValue2() {
		return value2;
	}

	public void setValue2(int value2) {
		this.value2 = value2;
	}

	public int getValue3() {
		return value3;
	}

	public void setValue3(int value3) {
		this.value3 = value3;
	}

	public int getValue4() {
		return value4;
	}

	public void setValue4(int value4) {
		this.value4 = value4;
	}

	public int getFieldOffset() {
		return fieldOffset;
	}

	public void setFieldOffset(int fieldOffset) {
		this.fieldOffset = fieldOffset;
	}

	public ValueData getEditData() {
		return editData;
	}

	public void setEditData(ValueData editData) {
		this.editData = editData;
	}

	public ValueData getDefaultData() {
		return defaultData;
	}

	/**
	 * Stores the reference as given and does not refresh dataTypeData; call getDefaultData to
	 * rebuild both holders from the database.
	 */
	public void setDefaultData(ValueData defaultData) {
		this.defaultData = defaultData;
	}

	public ValueData getDataTypeData() {
		return dataTypeData;
	}

	/**
	 * An overload of the message writer, told apart only by its parameter list. The value given
	 * must be the subclass that the message methods cast to for this field's type.
	 */
	public void setDataTypeData(ValueData dataTypeData) {
		this.dataTypeData = dataTypeData;
	}

	public double getMinimumValue() {
		return minimumValue;
	}

	public void setMinimumValue(double minimumValue) {
		this.minimumValue = minimumValue;
	}

	public double getMaximumValue() {
		return maximumValue;
	}

	public void setMaximumValue(double maximumValue) {
		this.maximumValue = maximumValue;
	}

	/**
	 * ======================= Static Methods =================================
	 */

	/**
	 * Returns a report of the class statistics
	 * 
	 */
	public static String reportStatistics() {
		// The count is raised before the report is built, so the report always includes this call;
		// the first report shows numReportStatistics: 1.
		numReportStatistics += 1;

		StringBuffer sb = new StringBuffer();
		sb.append("\r\nFieldData:");
		if (numConstructor != 0)
			sb.append("\r\n\tnumConstructor: " + numConstructor);
		// Present only after clearStatistics has run at least once.
		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Resets the constructor count and records the time of clearing
	 */
	public static void clearStatistics() {
		// Only the constructor count is reset; numReportStatistics keeps counting.
		lastClearedStatistics = new Date();
		numConstructor = 0;
	}

	/**
	 * 
	 * @param classBugs
	 *            set all debugging instances
	 */
	public static void setClassBugs(boolean classBugs) {
		// Static, so it turns debug printing on or off for every instance at once.
		FieldData.classBugs = classBugs;
	}

	/**
	 * 
	 * @return classBugs is debugging enabled
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * 
	 * private routine from FieldData
	 * 
	 * @return transformed data word
	 */
	private int messyTransform(int conversion, int value) {
		// Conversion codes reuse the data type constants. The masks after >> 16 drop the bits that
		// the arithmetic shift copies in. A half swap turns 0x12345678 into 0x56781234 and
		// 0x80000000 into 0x00008000.
		switch (conversion) {
		case FieldData.DATA_TYPE_ERROR:
			/* swap the high and low 16-bit halves */
			return ((value & 0xFFFF) << 16) & 0xFFFF0000
					| ((value & 0xFFFF0000) >> 16) & 0x0000FFFF;
		case FieldData.DATA_TYPE_DEVICE_VALUE:
			/* swap the high and low 16-bit halves */
			return ((value & 0xFFFF) << 16) & 0xFFFF0000
					| ((value & 0xFFFF0000) >> 16) & 0x0000FFFF;
		// Keeps bits 8 to 15 only: 0x1234 gives 0x12.
		case FieldData.DATA_TYPE_DATE_TIME:
			/* second byte only */
			return (value >> 8) & 0xFF;
		case FieldData.DATA_TYPE_IMAGE:
			/* swap the high and low 16-bit halves */
			return ((value & 0xFFFF) << 16) & 0xFFFF0000
					| ((value & 0xFFFF0000) >> 16) & 0x0000FFFF;
		// Any other code prints a message and yields 0, so the caller stores or writes 0.
		default:
			System.out.println("messyTransform, no code for " + conversion);
			break;
		}
		return 0;
	}

	/**
	 * super.clone copies every field shallowly, and then each of the three ValueData holders is
	 * replaced by its own clone. Because the class implements Cloneable, super.clone does not
	 * throw here.
	 */
	public Object clone() {
		try {
			FieldData c = (FieldData) (super.clone());
			if (this.editData == null) {
				c.editData = null;
			} else {
				c.editData = (ValueData) (this.editData.clone());
			}
			if (this.defaultData == null) {
				c.defaultData = null;
			} else {
				c.defaultData = (ValueData) (this.defaultData.clone());
			}
			if (this.dataTypeData == null) {
				c.dataTypeData = null;
			} else {
				c.dataTypeData = (ValueData) (this.dataTypeData.clone());
			}
			return c;
		} catch (CloneNotSupportedException ex) {
			System.out.println("Cannot clone FieldData " + ex);
			return null;
		}
	}
}
