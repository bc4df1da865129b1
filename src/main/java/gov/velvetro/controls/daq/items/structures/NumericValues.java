/*
 * Maps a numeric data type code to a new value holder: a zero-valued default typed to the code, or
 * a minimum or maximum limit as a double. A single static method first checks that exactly one of
 * the three request flags is set, then switches on the code, with codes that share a
 * representation grouped under one case. Codes that have no numeric limits get an unsupported
 * holder carrying a text label, which is printed and returned to the caller instead of being
 * thrown. No state is kept between calls.
 */
package gov.velvetro.controls.daq.items.structures;

import gov.velvetro.controls.daq.util.AcnetException;

/**
 * Builds a default, minimum or maximum value holder for a numeric data type code. Codes sharing a
 * case give the same result, except for the dataType stored in a default.
 */
public class NumericValues {
	/**
	 * Option values for the options argument of numericValues: none is 0, and the other two are 1
	 * and 2, which use separate bits, so OR-ing both gives 3.
	 */
	public static final int NUMERIC_OPT_NONE = 0;
	public static final int NUMERIC_OPT_FLOAT_LIMITS = 1;
	public static final int NUMERIC_OPT_ALLOW_TRUNCATED = 2;
	
	/**
	 * Exactly one of dfault, min and max must be true. A default comes back typed to the code,
	 * carrying dataType and id 0. A minimum or maximum always comes back as StructDoubleValueData
	 * with dataType 0 and id 0, so callers read limits as doubles. Codes without limits return
	 * StructUnsupportedValueData whichever flag is set.
	 */
	static ValueData numericValues(int dataType, boolean dfault, boolean min, boolean max, int options)
	    throws AcnetException {
		// Stays null only if the chosen case assigns nothing; the check after the switch reports
		// that case instead of throwing.
		ValueData valueData = null;
		// Any two or all three flags set throw here, for example dfault and max together.
		if (dfault && (min || max) ||
		    (min && (dfault || max)) ||
		    (max && (min || dfault)))
			throw new AcnetException("numericValue, ask for just one boolean");

		// All three false throws, so below exactly one flag is set and each limited case assigns
		// valueData.
		if (!(dfault || min || max))
			throw new AcnetException("numericValue, must ask for one boolean");

		// The switch sees exactly one flag set, because both checks above throw otherwise, so each
		// limited case assigns valueData through exactly one of its three if statements. Codes
		// with no case of their own reach the default label at the end.
		switch (dataType) {
			case 0:
			case 384:
				// Signed 16-bit range: -32768 to 32767.
				if (dfault)
					valueData =  new StructShortValueData(dataType, 0, (short)0);
				if (min) {
					valueData = new StructDoubleValueData(0, 0, -32768.0);
				}
				if (max) {
					valueData = new StructDoubleValueData(0, 0, 32767.0);
				}
				break;

			// For example, numericValues(385, false, true, false, 0) returns a
			// StructDoubleValueData holding -2147483648.0 with dataType 0, while
			// numericValues(385, true, false, false, 0) returns a StructIntValueData built with
			// dataType 385 and value 0.
			case 1:
			case 385:
				// Signed 32-bit range; both ends are exact as doubles.
				if (dfault)
					valueData = new StructIntValueData(dataType, 0, 0);
				if (min) {
					valueData = new StructDoubleValueData(0, 0, -2147483648.0);
				}
				if (max) {
					valueData = new StructDoubleValueData(0, 0, 2147483647.0);
				}
				break;

			case 2:
			case 26:
			case 28:
			case 205:
			case 249:
				// Unsigned 16-bit range, 0 to 65535; the default is a zero short.
				if (dfault)
					valueData = new StructUShortValueData(dataType, 0, (short)0);
				if (min) {
					valueData = new StructDoubleValueData(0, 0, 0.0);
				}
				if (max) {
					valueData = new StructDoubleValueData(0, 0, 65535.0);
				}
				break;

			// Unsigned 32-bit range, 0 to 4294967295, which is 2^32 - 1; that maximum doesn't fit
			// in an int but is exact as a double, which is one reason limits come back as doubles.
			case 3:
			case 27:
			case 382:
				if (dfault)
					valueData = new StructUIntValueData(dataType, 0, 0);
				if (min) {
					valueData = new StructDoubleValueData(0, 0, 0.0);
				}
				if (max) {
					valueData = new StructDoubleValueData(0, 0, 4294967295.0);
				}
				break;

			case 4:
			case 13:
			case 25:
			case 250:
			case 380:
				// Unsigned byte range, 0 to 255, unlike codes 24 and 383 below, which give -128 to
				// 127.
				if (dfault)
					valueData = new StructByteValueData(dataType, 0, (byte)0);
				if (min) {
					valueData = new StructDoubleValueData(0, 0, 0.0);
				}
				if (max) {
					valueData = new StructDoubleValueData(0, 0, 255.0);
				}
				break;

			// Float limits use plus or minus Float.MAX_VALUE, about 3.4028235E38, widened exactly
			// to double. The minimum is the negated maximum, not Float.MIN_VALUE, because that
			// constant is the smallest positive float and not the most negative one.
			case 5:
			case 6:
			case 23:
				if (dfault)
					valueData = new StructFloatValueData(dataType, 0, 0.0f);
			  if (min) {
          valueData = new StructDoubleValueData(0, 0, -Float.MAX_VALUE);
        }
        if (max) {
          valueData = new StructDoubleValueData(0, 0, Float.MAX_VALUE);
        }
        break;

			// The same pattern as the float case: -Double.MAX_VALUE is the most negative finite
			// double, and Double.MIN_VALUE would have given a tiny positive number instead.
			case 7:
			case 33:
			case 367:
				if (dfault)
					valueData = new StructDoubleValueData(dataType, 0, 0.0);
				if (min) {
					valueData = new StructDoubleValueData(0, 0, -Double.MAX_VALUE);
				}
				if (max) {
					valueData = new StructDoubleValueData(0, 0, Double.MAX_VALUE);
				}
				break;

			case 8:
			  // Unlike the other cases, the character default is built on every call and then
			  // replaced when min or max is asked, so a default request needs no flag test.
			  valueData = new StructCharValueData(dataType, 0, ' ');
        // The character limits, 0 to 255, are the same as the unsigned byte limits used for codes
        // 4, 13, 25, 250 and 380.
        if (min) {
          valueData = new StructDoubleValueData(0, 0, 0.0);
        }
        if (max) {
          valueData = new StructDoubleValueData(0, 0, 255.0);
        }
        break;

			case 9:
				// Codes without limits yield StructUnsupportedValueData carrying a label. The
				// holder is logged below but still returned rather than thrown.
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_xchar", null);
				break;

			// Boolean codes give the limits 0.0 and 1.0, and their default holder holds false.
			case 10:
			case 286:
			case 287:
				if (dfault)
					valueData = new StructBooleanValueData(dataType, 0, false);
        if (min) {
          valueData = new StructDoubleValueData(0, 0, 0.0);
        }
        if (max) {
          valueData = new StructDoubleValueData(0, 0, 1.0);
        }
        break;

			// No numeric holder is built for this code, so a caller asking for a minimum gets this
			// labelled holder and not a StructDoubleValueData, and has to check the type before
			// reading it as a limit.
			case 11:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_color", null);
				break;

			case 12:
				// Only this label includes the code number itself.
				valueData = new StructUnsupportedValueData(dataType, 0,
						"values_for_enumerated, dataType: " + dataType, null);
				break;

			case 14:
			case 61:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_ftd", null);
				break;

			case 15:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_node", null);
				break;

			case 16:
			case 448:
				// The default is an int, but the limits are 0 to 255.
				if (dfault)
					valueData = new StructIntValueData(dataType, 0, 0);
				if (min) {
					valueData = new StructDoubleValueData(0, 0, 0.0);
				}
				if (max) {
					valueData = new StructDoubleValueData(0, 0, 255.0);
				}
				break;

			case 17:
			case 57:
			case 67:
			case 68:
			case 370:
			case 371:
			case 374:
				// Limits are 0 to 1048575, which is 2^20 - 1.
				if (dfault)
					valueData = new StructIntValueData(dataType, 0, 0);
				if (min) {
					valueData = new StructDoubleValueData(0, 0, 0.0);
				}
				if (max) {
					valueData = new StructDoubleValueData(0, 0, 1048575.0);
				}
				break;

			case 18:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_page", null);
				break;

			// All nineteen codes listed here return the same label, so the label text alone
			// doesn't tell which code was asked for; only the dataType passed to the constructor
			// differs.
			case 19:
			case 35:
			case 36:
			case 37:
			case 39:
			case 244:
			case 245:
			case 246:
			case 247:
			case 248:
			case 272:
			case 273:
			case 274:
			case 275:
			case 276:
			case 277:
			case 278:
			case 368:
			case 369:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_node_special", null);
				break;

			case 20:
			case 45:
			case 46:
			case 206:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_window", null);
				break;

			case 21:
			case 22:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_error", null);
				break;

			case 24:
			case 383:
				// Signed byte range from Byte.MIN_VALUE to Byte.MAX_VALUE: -128 to 127.
				if (dfault)
					valueData = new StructByteValueData(dataType, 0, (byte)0);
	      if (min) {
	        valueData = new StructDoubleValueData(0, 0, (double)Byte.MIN_VALUE);
	      }
	      if (max) {
	        valueData = new StructDoubleValueData(0, 0, (double)Byte.MAX_VALUE);
	      }
	      break;

			// The braces around these cases only scope their statements; the break inside them
			// still leaves the whole switch, so nothing falls through.
			case 29:
			case 47:
			case 48:
			case 254:
			case 441:
			case 442: {
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_clinks", null);
				break;
			}

			case 30: {
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_system_error", null);
				break;
			}

			case 31: {
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_rad50", null);
				break;
			}

			case 32:
			case 49:
			case 50:
			case 253:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_ctime", null);
				break;

			case 34:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_username", null);
				break;

			case 38:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_sr_system", null);
				break;

			case 40:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_sda_case", null);
				break;
			case 41:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_sda_dir", null);
				break;

			case 42:
			case 43:
			case 44:
			case 237:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_console_slot", null);
				break;

			// These four codes share the long_device label, which is kept apart from the
			// long_device_ext label that codes 282, 373 and 376 get further down.
			case 51:
			case 259:
			case 372:
			case 375:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_long_device", null);
				break;

			case 52:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_shared_log_file", null);
				break;

			case 53:
			case 54:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_lextools_file", null);
				break;

			case 55:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_lexobject", null);
				break;

			case 56:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_ssdn", null);
				break;
			case 58:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_save_list", null);
				break;
			case 59:
			case 73:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_device_type", null);
				break;
			case 60:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_device_class", null);
				break;
			case 93:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_emc", null);
				break;
			case 201:
			case 202:
			case 226:
			case 227:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_scaling_transform", null);
				break;
			case 207:
				// This holder is immediately replaced by the one built for 208, so code 207
				// returns the values_for_lj_node label.
				valueData = new StructUnsupportedValueData(dataType, 0, "CBS_NOTYET CNV_TRIMMED_STRING", null);
				// falls through to 208
			case 208:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_lj_node", null);
				break;
			case 209:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_lj_node_id", null);
				break;
			case 210:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_rtl_error", null);
				break;
			case 211:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_hhmmss", null);
				break;
			case 212:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_console_number", null);
				break;

			case 213:
			case 231:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_machine", null);
				break;
			case 214:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_NumericConversions.CNV_type", null);
				break;
			// Code 215 returns the same label as codes 59 and 73 above, although it sits in its
			// own case.
			case 215:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_device_type", null);
				break;
			case 216:
			case 230:
			case 232:
			case 301:
			case 302:
			case 303:
			case 320:
			case 321:
				// Event codes take their limits from StructEventValueData.getMinMax, where true
				// asks for the minimum.
				if (dfault)
					valueData = new StructEventValueData(dataType, 0, 0);
				// The event limit is returned exactly as getMinMax produces it, without being
				// wrapped in a new StructDoubleValueData here, so its type and its dataType come
				// from that method.
				if (min) {
					valueData = StructEventValueData.getMinMax(dataType, true);
				}
				if (max) {
					valueData = StructEventValueData.getMinMax(dataType, false);
				}
				break;
			case 221:
			case 222:
			case 223:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_notify", null);
				break;
			case 228:
			case 229:
			case 233:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_mdat_frame", null);
			  break;
			case 234:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_state_device", null);
				break;
			case 235:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_state_value", null);
				break;
			case 236:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_data_event", null);
				break;
			case 238:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_bit_mask", null);
				break;
			case 239:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_ext_sda_case", null);
				break;
			case 240:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_sda_usage", null);
				break;
			case 241:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_ext_sda_subcase", null);
				break;
			case 242:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_sda_file", null);
				break;
			case 243:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_sr_file", null);
				break;
			case 251:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_state_event", null);
				break;
			case 252:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_tclk_event", null);
				break;
			case 255:
			case 256:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_plot_class", null);
				break;
			case 258:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_comparator", null);
				break;
			case 260:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_fermi_name", null);
				break;
			case 261:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_data_source", null);
				break;
			case 264:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_device_dataType", null);
				break;
			case 279:
			case 280:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_gmt_time", null);
				break;
			case 281:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_alarm_list", null);
				break;
			case 282:
			case 373:
			case 376:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_long_device_ext", null);
				break;
			// Code 291 has a string default, built from a run of spaces and tagged
			// CNV_DEVICE_NAME, and both of its limits are 0.0, so the minimum and the maximum are
			// equal.
			case 291:
				if (dfault)
					valueData = new StructStringValueData(dataType, 0, "        ", "CNV_DEVICE_NAME");
				if (min) {
					valueData = new StructDoubleValueData(0, 0, 0.0);
				}
				if (max) {
					valueData = new StructDoubleValueData(0, 0, 0.0);
				}
				break;
			case 292:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_fixed_length_string", null);
				break;
			case 293:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_graphic_color", null);
				break;
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 299:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_node_attribute", null);
				break;
			case 300:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_wire_chamber_status", null);
				break;
			case 304:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_state_ftd_index", null);
				break;
			case 305:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_alarm_handler", null);
				break;
			case 313:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_file_name(", null);
				break;
			case 346:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_console_class", null);
				break;
			case 363:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_error_category", null);
				break;
			case 364:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_lj_user_dir", null);
				break;
			case 366:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_device_value", null);
				break;
			case 378:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_switch", null);
				break;
			case 379:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_packed_tv_color", null);
				break;
			case 386:
				// Long limits are rounded when widened to double. Long.MIN_VALUE, -2^63, is exact.
				// Long.MAX_VALUE, 9223372036854775807, becomes 9.223372036854775808E18, one above
				// the long maximum.
				if (dfault)
					valueData = new StructLongValueData(dataType, 0, 0);
			  if (min) {
			    valueData = new StructDoubleValueData(0, 0, Long.MIN_VALUE);
			  }
			  if (max) {
			    valueData = new StructDoubleValueData(0, 0, Long.MAX_VALUE);
			  }
				break;
			case 387:
			case 388:
			case 425:
				// The minimum is 0.0; the maximum is Long.MAX_VALUE, rounded to a double as above.
				if (dfault)
					valueData = new StructLongValueData(dataType, 0, 0);
        if (min) {
          valueData = new StructDoubleValueData(0, 0, 0.0);
        }
        if (max) {
          valueData = new StructDoubleValueData(0, 0, Long.MAX_VALUE);
        }
				break;

			case 401:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_control_system_type", null);
				break;
			case 402:
				valueData = new StructUnsupportedValueData(dataType, 0, "values_for_foreign_data_type CNV_EPICS_DATA_TYPE", null);
				break;
			case 417:
			  valueData = new StructUnsupportedValueData(dataType, 0, "foreign_system_type_to_convert_type", null);
				break;
			case 418:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_foreign_data_type CNV_APACS_DATA_TYPEE", null);
				break;
			case 419:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_foreign_data_type CNV_LABVIEW_DATA_TYP", null);
        break;
      case 420:
        valueData = new StructUnsupportedValueData(dataType, 0, "values_for_foreign_data_type CNV_OPC_DATA_TYPE", null);
        break;
      case 421:
        valueData = new StructUnsupportedValueData(dataType, 0, "values_for_lextools_object_type", null);
        break;
      // Codes 421, 422 and 423 are written as three separate cases, but each one returns the same
      // lextools_object_type label.
      case 422:
        valueData = new StructUnsupportedValueData(dataType, 0, "values_for_lextools_object_type", null);
        break;
      case 423:
        valueData = new StructUnsupportedValueData(dataType, 0, "values_for_lextools_object_type", null);
        break;

      case 426:
      case 427:
      case 428:
        valueData = new StructUnsupportedValueData(dataType, 0, "values_for_labview_time", null);
        break;

      case 440:
        valueData = new StructUnsupportedValueData(dataType, 0, "values_for_foreign_data_type CNV_SNMP_DATA_TYPE", null);
        break;

			case 444:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_error_facility", null);
				break;
			case 445:
			  valueData = new StructUnsupportedValueData(dataType, 0, "values_for_error_class", null);
				break;

			// Any code not listed above, including negative codes, ends here, and the label ends
			// with the code itself. For example, numericValues(999, true, false, false, 0) returns
			// a holder labelled numericValues default:999, and that holder is then printed below.
			default: {
				valueData = new StructUnsupportedValueData(dataType, 0, "numericValues default:" + dataType, null);
				break;
			}
		}
		// Unsupported holders are printed to standard output and still returned to the caller.
		if (valueData instanceof StructUnsupportedValueData)
			System.out.println("numericValues, " + valueData);
		// A null result prints a stack trace to standard error and is returned as null, so callers
		// must check for it.
		if (valueData == null) {
		  // This marker line goes to standard output, while the stack trace on the next line goes
		  // to standard error, so the two may appear in different logs.
		  System.out.println("numericValues, null");
		  // Thread.dumpStack only prints and does not throw, so the method still goes on to return
		  // null.
		  Thread.dumpStack();
		}
		// The caller receives a typed default, a double limit, whatever getMinMax returned for an
		// event code, an unsupported holder, or null, and must tell these apart by type or by a
		// null check.
		return valueData;
	}
}
