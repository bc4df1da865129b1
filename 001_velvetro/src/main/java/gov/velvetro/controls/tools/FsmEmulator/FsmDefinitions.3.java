package gov.velvetro.controls.tools.FsmEmulator;
import java.util.HashMap;
import java.util.Vector;

/**
 * Static helpers map output types -1 to -15 to display names, default destination rows and
 * descriptions. They also route computed outputs to the device interface.
 */
public abstract class FsmDefinitions implements FsmDeviceInterface
{
       // displayable output names

    public static final String[] OUTPUT_NAMES =
      {                  "Reading",         "Raw Setting",      "DataBase",        "Scratch",      "Destination",
             "PrintOut",   "Scaled Setting",    "Acnet Message",    "Persistent",
       "Oac Reading",    "Client Log",         "External",         "File",              "Acl",       "XmlRpc"   };

     // default destination parameters, one entry per output type ( -1 .. -15 )

    public static double[][] getOutputDestination()
    {
        // Every row starts with its own type code. Slots [1] and [2] are rows and columns. For raw
        // settings [4] to [8] are device index, property index, offset, length and minimum, which
        // setOutputData reads by position. Rows -8, -14 and -15 come from the helpers' own
        // compress().
        double[][] dest =
 {               {-1.,                 1,    1                                        },   // go to main client buffer
          {-2.,  1,        1,  0,        125609,  13,                    0,   0, 0     },   //  -2, raw settings
          {-3.,  1,        1,  0                                                         },   //  -3, database, sql string
          {-4.,  1,        1,  0                                                         },   //  -4, scratch area array deposit
          {-5.,  1,        1,  0,        0                                               },   //  -5, destination outputs
          {-6.,  1,        1,  0                                                         },   //  -6, print output
          {-7.,  1,        1,  0,        125609,  13,           0,   0                   },   //  -7, scaled settings
                     new RunAcnet( -8).compress(),                                             //  -8, acnet message, acnet buffer
          {-9.,  1,        1,  0                                                         },   //  -9, -PERSISTENT, path index
         {-10., 1,        1,  0,          0                                              },   // -10, Oac reading
         {-11., 1,        1,  125609, 0                                                  },   //-11, clientlog
         {-12., 1,        1,  0,          0,   0,  0                                     },   //-12, output external solution
         {-13., 1,        1,  0,          0                                              },   //-13, file output
               new RunAcl(-14).compress(),                                                   //-14, RunAcl
               new XmlRpc(-15).compress()                                                    //-15, XmlRpc
     };
     // A new table is built on every call, so a returned row can be changed without touching later
     // defaults.
     return dest;
    }

    public static double[] getOutputDestination( int type )
    {
        // Type -1 maps to index 0 and -15 to 14. Anything more negative is clamped to the last
        // entry. The type must be negative.
        int index = Math.min( -type-1, OUTPUT_NAMES.length-1 );
        return getOutputDestination()[index];
    }

     // displayable output descriptions

    public static String[] getOutputText()
    {
        // Entries follow type order starting at -1, so an insertion shifts every later
        // description.
        String[] text =
     {          "Computed outputs are sent to client machine",
       "Outputs sent as raw device settings",
            "Database Insert is performed with specified SQL String and outputs",
              "Scratch area is written using ( key ) in parentheses", // [3]
                 "Output type is defined in scratch area referenced by ( key )",
                "Output data is sent to System.out on client machine",
           "Outputs sent as scaled device settings",
              "Acnet Message is sent with specified acnet buffer",
                 "Persistent scratch area is written to using ( key )",
                   "Output values with specified locator are sent to client",
                    "Output values are logged in specified devices and loggers",
                       "Output values are sent to specified External Fsm",
                         "Output values are sent to File System",
                              "Acl Script retrieved from filename is executed"
      };
      return text;
    }

    public static String getOutputText( int type )
    {
        // This uses the same index rule as the destination lookup.
        int index = Math.min( -type-1, OUTPUT_NAMES.length-1 );
        return getOutputText()[index];
    }

     // output processing

    public static void setOutputData( FsmDeviceInterface device, double[] destinationInfo,
         ExpressionObject computed, HashMap map, // can be null
             double[] scratchData, double[] statusData, int[] from, String text )
    {
        // For scratch output the uncompressed object is also kept in map under the key in slot
        // [3]. The compressed values are then written by the overload below, which always runs.
        if ( map!=null && computed.getObject() != null && destinationInfo[0] == -4 ) {
             map.put( new Integer( (int)destinationInfo[3] ), computed.getObject() );
        }
        setOutputData( device, destinationInfo, computed.compressObject(), scratchData, statusData, from, text  ) ;
    }

    public static void setOutputData( FsmDeviceInterface device, double[] destinationInfo,
         double[] data, double[] scratchData, double[] statusData, int[] from, String text )
    {
        // Null data forces type 0, which matches no case. Nothing is sent and no status is
        // written.
        int type = ( data == null ) ? 0 : (int)destinationInfo[0];
        // The value count is rows times columns from slots [1] and [2]. The default 1x1 rows give
        // 1.
        int   offset = 0,
              nValues = (int)( destinationInfo[1]*destinationInfo[2] ),
              val_index = 0;

          switch ( type )
          {
              // Scratch deposit runs outside any try block. It needs offset+nValues within
              // scratchData and at least nValues data values, or the index exception reaches the
              // caller.
              case  -4:
                  offset = (int)destinationInfo[3];
                  while ( val_index < nValues ) {  // write into array
                      scratchData[offset+val_index] = data[val_index];
                      val_index++;
                  }
                  break;
              case -15:
                 // In every device case a failure is not rethrown. It becomes a status code stored
                 // at statusData[from[7]], so from[7] must index statusData.
                 try {
                    int[] deviceTypes = getTypes( 4, from[0], from[1], from[3], from[4], from[5], 0 );
                    offset = (int)destinationInfo[3];
                    // Slot [4] is reused as the scratch length for returned values. Zero or
                    // negative keeps results out of scratch.
                    nValues = (int)destinationInfo[4];     // scratch area size if zero or negative no output made
                    boolean isScr = nValues > 0;
                    XmlRpc xmlrpc = new XmlRpc( type );
                    xmlrpc.expand( destinationInfo, 0 );
                    Vector input = xmlrpc.parseXmlRpc( true, 0, data );
                    double[] d = device.transmitXmlRpcData( deviceTypes, xmlrpc.url, xmlrpc.function, input );
                    // Copying stops at the shorter of the reply and the scratch length. Indexes
                    // past scratchData are skipped. Example: offset 10, length 4, reply of 6 fills
                    // scratchData[10..13].
                    while ( isScr && d!=null && val_index<Math.min( d.length, nValues ) ) {  // write into array
                        if ( (offset+val_index) < scratchData.length )
                        scratchData[offset+val_index] = d[val_index];
                        val_index++;
                    }
                 } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                 break;
              case -14:
                 try {
                    int[] deviceTypes = getTypes( 4, from[0], from[1], from[3], from[4], from[5], 0 );
                    offset = (int)destinationInfo[3];
                    nValues = (int)destinationInfo[4];     // scratch area size if zero or negative no output made
                    boolean isScr = nValues > 0;
                    RunAcl acl = new RunAcl( type );
                    acl.parse( parseData( true, text, 0, data ) );
                    double[] d = device.transmitAclData( deviceTypes, acl, data );
                    while ( isScr && d!=null && val_index<Math.min( d.length, nValues ) ) {  // write into array
                        if ( (offset+val_index) < scratchData.length )
                        scratchData[offset+val_index] = d[val_index];
                        val_index++;
                    }
                 } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                 break;
              case -13:
                 try {                    // file output
                    int[] deviceTypes = getTypes( 15, from[0], from[1], from[3], from[4], from[5], 0 );
                    device.transmitFileData(  deviceTypes, text, data );
                 } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                 break;
              case -12:
                  try {
                      int[]  deviceTypes = getTypes( 13, from[0], from[1], from[3], from[4], from[5], 0 );
                      int isolution = from[0];
                      // The external focus comes from slot [6], and the solution from from[0].
                      int focus     = (int)destinationInfo[6];
                      device.transmitExternalData( deviceTypes, isolution, focus, data );
                  } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                  break;
              case -11:
                  try {
                      int[]  deviceTypes = getTypes( 12, from[0], from[1], from[3], from[4], from[5], 0 );
                      // Every value is logged against the same device index from slot [3].
                      int[] dis = new int[data.length];
                      for ( int ii=0; ii<dis.length; ii++ ) dis[ii] = (int)destinationInfo[3];
                      device.transmitClientLog( deviceTypes, text, dis, data );  // text
                  } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                  break;
              case -10:
                  try {
                   int out_index = (int)destinationInfo[3];
                   int  loc_index = (int)destinationInfo[4];
                   // Oac readings put the locator slots [3] and [4] in place of from[5] and the
                   // final type field.
                   int[] deviceTypes = getTypes( 11, from[0], from[1], from[3], from[4], out_index, loc_index );
                   device.transmitUserData( deviceTypes, 0, data );
                  } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                  break;
              case  -9:       // persistent
                  try {
                      int[]  deviceTypes = getTypes( 9, from[0], from[1], from[3], from[4], from[5], 0 );
                      offset = (int)destinationInfo[3];
                      device.transmitPersistentData( deviceTypes, offset, data );
                  } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                  break;
              case  -8:
                  try {                    // acnet message
                      int[]  deviceTypes = getTypes( 10, from[0], from[1], from[3], from[4], from[5], 0 );
                      offset = (int)destinationInfo[3];
                      nValues = (int)destinationInfo[4];     // scratch area size if zero or negative no output made
                      boolean isScr = nValues > 0;
                      RunAcnet acnet = new RunAcnet( type );
                      acnet.parse( parseData( true, text, 0, data ) );
                      double[] d = device.transmitAcnetData( deviceTypes, acnet, data );
                      while ( isScr && d!=null && val_index<Math.min( d.length, nValues ) ) {  // write into array
                          if ( (offset+val_index) < scratchData.length )
                          scratchData[offset+val_index] = d[val_index];
                          val_index++;
                      }
                  } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                  break;
            case  -7:     // Scaled Settings
                try {
                    int[]  deviceTypes = getTypes( 8, from[0], from[1], from[3], from[4], from[5], 0 );
                    int[] dis = new int[] { (int)destinationInfo[4] };
                    int[] pis = new int[] { (int)destinationInfo[5] };
                    int[] offsets = new int[] { (int)destinationInfo[6] };
                    int[] lengths = new int[] { (int)destinationInfo[7] };
                    int[] dim = new int[] { (int)destinationInfo[1], (int)destinationInfo[2] };
                    DefaultMatrixExpressionObject[] matrices = new DefaultMatrixExpressionObject[] {
                                                                          new DefaultMatrixExpressionObject( dim, data )  };
                    int[] errors = device.transmitScaledSettings( deviceTypes, dis, pis, offsets, lengths, matrices );
                    // Only the first error code is kept, since exactly one device and one matrix
                    // are sent.
                    statusData[from[7]] = errors[0];
                } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                break;
            case  -3:
                try {
                    int[]  deviceTypes = getTypes( 9, from[0], from[1], from[3], from[4], from[5], 0 );
                    device.transmitDataBaseData( deviceTypes, text, data );
                } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                break;
            case  -2:
                try {
                    int[]  deviceTypes = getTypes(  8, from[0], from[1], from[3], from[4], from[5], 0 );
                    int[] dis = new int[] { (int)destinationInfo[4] };
                    int[] pis = new int[] { (int)destinationInfo[5] };
                    int[] offsets = new int[] { (int)destinationInfo[6] };
                    int[] lengths = new int[] { (int)destinationInfo[7] };
                    int[] mins = new int[] { (int)destinationInfo[8] };
                    int[] dim = new int[] { (int)destinationInfo[1], (int)destinationInfo[2] };
                    DefaultMatrixExpressionObject[] matrices = new DefaultMatrixExpressionObject[] {
                                                                          new DefaultMatrixExpressionObject( dim, data )  };
                    int[] errors = device.transmitRawSettings( deviceTypes, dis, pis, offsets, lengths, mins, matrices );
                    statusData[from[7]] = errors[0];
                } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                break;
            case  -6:
                try {
                    int[]  deviceTypes = getTypes( 6, from[0], from[1], from[3], from[4], from[5], 0 );
                    device.transmitUserData( deviceTypes, 0, data );
                } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                break;
            case   -1:
                try {
                    int[]  deviceTypes = getTypes( 4, from[0], from[1], from[3], from[4], from[5], 0 );
                    device.transmitUserData( deviceTypes, 0, data );
                } catch ( Exception ex ) { statusData[from[7]] = translateException( type, ex ); }
                break;
            // Destinations: the scratch area starting at destinationInfo[3] holds a chain of
            // parameter records, each with its output type at [0] and rows and columns at [1] and
            // [2]. Each record consumes its share of data in order until nValues are used or a
            // record is invalid. Example: nValues 5, a 1x3 record then a 1x2 record sends
            // data[0..2] and then data[3..4].
            case   -5:
                try {
                    boolean isValid = true;
                    offset = (int)destinationInfo[3];
                    while ( isValid && val_index<nValues ) {
                        int calc = getOutputLength( scratchData, offset );
                        int length = calc<=16 ? calc : 16;
                        // An invalid record ends the loop after this pass. Its selector is forced
                        // to 0 and dlen to 0, so nothing is sent for it.
                        isValid = calc > 0 && offset+length-1<scratchData.length;
                        int sel = isValid ? (int)scratchData[offset] : 0;
                        int[] prm = new int[length];
                        double[] drm = new double[length];
                        for ( int ii=0; isValid && ii<length; ii++ ) prm[ii] = (int)scratchData[offset+ii];
                        for ( int ii=0; isValid && ii<length; ii++ ) drm[ii] = scratchData[offset+ii];
                        // This is clipped to the values still unsent, so data is never read past
                        // nValues. The caller must still supply at least nValues values.
                        int dlen = isValid ? Math.min( prm[1]*prm[2], nValues-val_index ) : 0;
                        double[] d = new double[dlen];
                        for ( int ii=0; ii<dlen; ii++ ) d [ii] = data[val_index+ii];

                        switch ( sel )
                        {
                            case -12:
                                try {
                                    int[]  deviceTypes = getTypes( 13, from[0], from[1], from[3], from[4], from[5], 0 );
                                    device.transmitExternalData( deviceTypes, from[0], prm[6], d );
                                } catch ( Exception ex ) {
                                    // The error code is derived from this record's own type at
                                    // scratchData[offset], not from -5.
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -11:
                                try {
                                    int[]  deviceTypes = getTypes( 12, from[0], from[1], from[3], from[4], from[5], 0 );
                                    int[] dis = new int[dlen];
                                    // A client log record takes one device index per value from
                                    // the scratch area starting at prm[3].
                                    for ( int kk=0; kk<dlen; kk++ ) dis[kk] = (int)scratchData[prm[3] + kk];
                                    device.transmitClientLog( deviceTypes, text, dis, d );
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -10:
                                try {
                                    int[]  deviceTypes = getTypes( 11, from[0], from[1], from[3], from[4], prm[3], prm[4] );
                                    device.transmitUserData( deviceTypes, 0, d );
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -9:
                                try {
                                    int[]  deviceTypes = getTypes( 9, from[0], from[1], from[3], from[4], from[5], 0 );
                                    device.transmitPersistentData( deviceTypes, prm[3], d );
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -4:
                                // This write has no bounds check. An overrun is caught by the
                                // outer handler, which stops the rest of the chain.
                                for ( int v_index=0; v_index<dlen; v_index++ ) scratchData[prm[3]+v_index] = d[v_index];
                                break;
                            case -7:
                                try {
                                    int[]  deviceTypes = getTypes( 8, from[0], from[1], from[3], from[4], from[5], 0 );
                                    int[] dis = new int[] { prm[4] };
                                    int[] pis = new int[] { prm[5] };
                                    int[] offsets = new int[] { prm[6] };
                                    int[] lengths = new int[] { prm[7] };
                                    int[] dim = new int[] { prm[1], prm[2] };
                                    DefaultMatrixExpressionObject[] matrices = new DefaultMatrixExpressionObject[] {
                                                                          new DefaultMatrixExpressionObject( dim, d )  };
                                    int[] errors = device.transmitScaledSettings( deviceTypes, dis, pis, offsets, lengths,
                                                                        matrices );
                                    statusData[from[7]] = errors[0];
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );}
                                break;
                            case -2:
                                try {
                                    int[]  deviceTypes = getTypes(  8, from[0], from[1], from[3], from[4], from[5], 0 );
                                    int[] dis = new int[] { prm[4] };
                                    int[] pis = new int[] { prm[5] };
                                    int[] offsets = new int[] { prm[6] };
                                    int[] lengths = new int[] { prm[7] };
                                    int[] mins = new int[] { prm[8] };
                                    int[] dim = new int[] { prm[1], prm[2] };
                                    DefaultMatrixExpressionObject[] matrices = new DefaultMatrixExpressionObject[] {
                                                                          new DefaultMatrixExpressionObject( dim, d )  };
                                    int[] errors = device.transmitRawSettings( deviceTypes, dis, pis, offsets, lengths, mins,
                                                                      matrices );
                                    statusData[from[7]] = errors[0];
                                } catch ( Exception ex ) {
                                     statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -6:
                                try {
                                    int[]  deviceTypes = getTypes( 6, from[0], from[1], from[3], from[4], from[5], 0 );
                                    device.transmitUserData( deviceTypes, 0, d );
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            case -1:
                                try {
                                    int[]  deviceTypes = getTypes( 4, from[0], from[1], from[3], from[4], from[5], 0 );
                                    device.transmitUserData( deviceTypes, 0, d );
                                } catch ( Exception ex ) {
                                    statusData[from[7]] = translateException( (int)scratchData[offset+0], ex );
                                }
                                break;
                            // Unknown selectors send nothing, but the indexes below still advance
                            // past the record.
                            default:          break;
                        }
                        // Both indexes advance only after dispatch. A valid record with zero
                        // values consumes no data but still moves to the next record.
                        val_index += dlen;            // advance index into data
                        offset    += length;          // advance index into parameters
                    }
                } catch ( Exception ex )
                 {
                    // Any failure outside a record's own handler ends all remaining destinations
                    // and is also printed.
                    statusData[from[7]] = translateException( type, ex );
                    System.out.println( "Exception : Destination Output : " + ex );
                 }
                        break;
          }
    }

    public static int[] getTypes( int t0, int t1, int t2, int t3, int t4, int t5, int t6 )
    {
        // Always 16 slots. Slots 7 to 15 are zero.
        int[] types = new int[] { t0,  t1,  t2,  t3,  t4,  t5,  t6, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        return( types );
    }

    /**
     * Rebuilds the text packed into a parameter row for the listed types. Any other type returns
     * null. Failures are swallowed and leave whatever text was built.
     */
    public static String expand( boolean isInput, double[] data )
    {
        int type = (int)data[0];
        String text = null;
      
        if ( isInput && type == -4 ) {  // scratch input text
            text = "";
            try {
                int nSql = (int)data[7];
                // Text is packed as 80-character lines of 20 doubles each. Example: 2 lines read
                // 40 doubles starting at data[8].
                double[] sqlData = new double[nSql*80/4];
                for ( int index=0; index<sqlData.length; index++ ) sqlData[index] = data[index+8];
                String[] sqls = Conversions.convertDoublesToStrings( sqlData );
                for ( int index=0; index<sqls.length; index++ )
                {
                    text = text.concat( sqls[index] );
                }
            } catch ( Exception ex ) {;}
        }
        else if ( isInput && type == -18 ) {  // text lines
            text = "";
            try {
                // Text lines keep their count at [4] and start at [5]. The same holds for file,
                // destination and client log outputs below.
                int nLines = (int)data[4];
                double[] linData = new double[nLines*80/4];
                for ( int index=0; index<linData.length; index++ ) linData[index] = data[index+5];
                String[] lines = Conversions.convertDoublesToStrings( linData );
                for ( int index=0; index<lines.length; index++ )
                {
                    text = text.concat( lines[index] );
                }
            } catch ( Exception ex ) {;}
        }
        else if ( isInput && type == -20 ) {  // interpret XmlRpc
            text = "";
            try {
                XmlRpc xmlrpc = new XmlRpc( type );
                xmlrpc.expand( data, 0 );
                text = xmlrpc.toString();
            } catch ( Exception ex ) {;}
        }
        else if ( isInput && type == -21 ) {  // interpret run acl script
            text = "";
            try {
                RunAcl acl = new RunAcl( type );
                acl.expand( 0, data );
                text = acl.toString();
            } catch ( Exception ex ) {;}
        }
        else if ( isInput && type == -22 ) {  // interpret acnet request
            text = "";
            try {
                RunAcnet acnet = new RunAcnet( type );
                acnet.expand( 0, data );
                text = acnet.toString();
            } catch ( Exception ex ) {;}
        }
        else if ( !isInput ) {
            if ( type == -3 ) {  // database output sql string
                text = "";
                try {
                    // Database outputs keep the line count at [3] and the text from [4].
                    int nSql = (int)data[3];
                    double[] sqlData = new double[nSql*80/4];
                    for ( int index=0; index<sqlData.length; index++ )
                    {
                        sqlData[index] = data[index+4];
                    }
                    String[] sqls = Conversions.convertDoublesToStrings( sqlData );
                    for ( int index=0; index<sqls.length; index++ )
                    {
                        text = text.concat( sqls[index] );
                    }
                } catch ( Exception ex ) {;}
            }
            else if ( type == -13 ) {  // file output
                text = "";
                try {
                    int nLines = (int)data[4];
                    double[] linData = new double[nLines*80/4];
                    for ( int index=0; index<linData.length; index++ ) linData[index] = data[index+5];
                    String[] lines = Conversions.convertDoublesToStrings( linData );
                    for ( int index=0; index<lines.length; index++ )
                    {
                        text = text.concat( lines[index] );
                    }
                } catch ( Exception ex ) {;}
            }
            else if ( type == -14 ) {  // Acl script
                text = "";
                    try {
                    RunAcl acl = new RunAcl( type );
                     acl.expand( 0, data );
                    text = acl.toString();
                } catch ( Exception ex ) {;}
            }
            else if ( type == -8 ) {  // Acnet message
                text = "";
                    try {
                    RunAcnet acnet = new RunAcnet( type );
                     acnet.expand( 0, data );
                    text = acnet.toString();
                } catch ( Exception ex ) {;}
            }
            else if ( type == -5 ) {  // destinations
                text = "";
                try {
                    int nTxt = (int)data[4];
                    double[] txtData = new double[nTxt*80/4];
                    for ( int index=0; index<txtData.length; index++ )
                    {
                        txtData[index] = data[index+5];
                    }
                    String[] lines = Conversions.convertDoublesToStrings( txtData );
                    for ( int index=0; index<lines.length; index++ )
                    {
                        text = text.concat( lines[index] );
                    }
                } catch ( Exception ex ) {;}
            }
            else if ( type == -11 ) {  // client log message
                text = "";
                try {
                    int nTxt = (int)data[4];
                    double[] txtData = new double[nTxt*80/4];
                    for ( int index=0; index<txtData.length; index++ )
                    {
                        txtData[index] = data[index+5];
                    }
                    String[] lines = Conversions.convertDoublesToStrings( txtData );
                    for ( int index=0; index<lines.length; index++ )
                    {
                        text = text.concat( lines[index] );
                    }
                } catch ( Exception ex ) {;}
            }
        }
        return text;
    }

    /**
     * Packs text into 80-character lines before conversion. A conversion failure returns a
     * zero-length array.
     */
    public static double[] compress( String text )
    {
        // Example: 170 characters give 3 lines of 80, 80 and 10. Exactly 160 also gives 3, the
        // last of zero length. Null text gives no lines.
        int nTxt  = text==null ? 0 : (text.length()/80) + 1;
        String[] lines = new String[nTxt];
        double[] data = new double[0];
        try {
            for ( int index=0; index<nTxt; index++ ) {
                int start = 80*index;
                int end   = Math.min( 80*(index+1), text.length() );
                lines[index] = new String( text.substring( start, end ) );
            }
            data = Conversions.convertStringsToDoubles( lines );
        } catch ( Exception ex ) {;}
        return data;
    }

}
