/*
 * Reads and writes a finite-state-machine definition and its display layout as XML, turning SAX
 * element callbacks into calls on an FsmEmulator and an FsmDisplay, and turning those objects back
 * into indented XML text. Each parse or read entry point first stores its targets in parseFsm and
 * parseDsp, then runs a SAX parser with this object as handler. startElement finds the element's
 * row in ATTRIBUTES, reaches the matching child object through the counters in fsmIndices, and
 * hands the attributes to one of the private parse overloads, while endElement advances those
 * counters. Because children are found by position, reading depends on the order the writer emits:
 * user inputs first, then each State followed by its StateDisplay, transitions before actions, and
 * a condition block before outputs. Writing goes through the createXml overloads, which use the
 * same ATTRIBUTES, INPUT_ATTRS and OUTPUT_ATTRS tables, and attribute values pass through a token
 * substitution that is reversed on reading.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// TITLE:  XmlParser
// PURPOSE:  SAX XML parsing for the FsmEmulator.
// NOTES:
//------------------------------------------------------------------------------
public class XmlParser extends DefaultHandler {



  // XML elements and their associated attributes.
  public static final String[][] ATTRIBUTES = {
    { "Fsm", "Id", "Name", "EnterState", "ExitState", "Ninputs", "Nstates" },
    { "UserInput", "Id", "Name", "Offset", "Nrows", "Ncols", "Xposition", "Yposition", "Width", "Height", "Action", "Justify", "IsFitted", "ForeColor", "BackColor", "Font", "Widgit", "DataType" },
    { "State", "Id", "Name", "NestedFsmId", "Ntransitions", "Nactions" },
    { "Transition", "Id", "NextState" },
    { "Action", "Id", "IsThreaded", "Noutputs" },
    { "MultipleConditions", "Id", "When", "Operation", "Nconditions" },
    { "Condition", "Id", "Operation" },
    { "Output", "Id", "Name" },
    { "Function", "Id", "Nexpressions", "Ninputs" },
    { "Expression", "Id", "Text" },
    { "Input", "Id", "Name" },
    { "FsmDisplay", "Typecode", "Name", "Xposition", "Yposition", "Width", "Height", "Rate", "IsConnected", "Ninputs", "Nstates" },
    { "StateDisplay", "Id", "Name", "Xposition1", "Xposition2", "Yposition1", "Yposition2", "Width1", "Width2", "Height1", "Height2", "IsFsmShown", "IsFitted", "IsMouseOver", "Justify", "Shape", "ForeColor", "BackColor", "Font", "FsmId", "OutputName", "OutputFilter", "OutputFormat", "OutputXposition", "OutputYposition", "OutputWidth", "OutputHeight", "OutputIsShown", "OutputIsPopup", "OutputIsLogged", "OutputForeColor", "OutputBackColor" }
  };

  // Input sources.
  public static final String[][] INPUT_ATTRS = {
    { "Constant", "Id", "Type", "Name", "Nrows", "Ncols", "Ctype", "Empty" },
    { "Reading", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "Di", "Pi", "Offset", "Length", "IsRaw", "MinLength", "Ftd", "Empty" },
    { "Event", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "EventType", "EventDi", "Empty" },
    { "Database", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "isRepetitive", "ScratchOffset", "Text" },
    { "Scratch", "Id", "Type", "Name", "Nrows", "Ncols", "Offset", "Empty" },
    { "Time", "Id", "Type", "Name", "Nrows", "Ncols", "Empty" },
    { "Random", "Id", "Type", "Name", "Nrows", "Ncols", "Low", "High", "Empty" },
    { "Source", "Id", "Type", "Name", "Nrows", "Ncols", "Offset", "Text" },
    { "User", "Id", "Type", "Name", "Nrows", "Ncols", "Offset", "Calc", "Empty" },
    { "Persistent", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "Offset", "Empty" },
    { "Scaling", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "Di", "Pi", "Offset", "Length", "Type", "ScrOffset", "Empty" },
    { "UnScaling", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "Di", "Pi", "Type", "ScrOffset", "Empty" },
    { "Oneshot", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "Di", "Pi", "Offset", "Length", "IsRaw", "MinLength", "IsRepetitive", "Empty" },
    { "Calendar", "Id", "Type", "Name", "Nrows", "Ncols", "CalendarType", "Empty" },
    { "Status", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "StatusType", "State", "TransitionOrAction", "ConditionOrOutput", "Input", "Empty" },
    { "External", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "Type", "From", "To", "Empty" },
    { "Multishot", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "Di", "Pi", "Offset", "Length", "IsRaw", "MinLength", "Ftd", "IsRepetitive", "Empty" },
    { "File", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "IsRep", "ScratchOffset", "Ndata", "Nlines", "Text" },
    { "Immediate", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "Di", "Pi", "Offset", "Length", "IsRaw", "MinLength", "Ftd", "IsRepetitive", "Empty" },
    { "Xmlrpc", "Id", "Type", "Name", "Nrows", "Ncols", "ScrOffset", "Text" },
    { "Acl", "Id", "Type", "Name", "Nrows", "Ncols", "Text" },
    { "AcnetMessage", "Id", "Type", "Name", "Nrows", "Ncols", "Text" }
  };

  // Output destinations.
  public static final String[][] OUTPUT_ATTRS = {
    { "Display", "Id", "Type", "Name", "Nrows", "Ncols", "Empty" },
    { "RawSetting", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "Di", "Pi", "Offset", "Length", "MinLength", "Empty" },
    { "Database", "Id", "Type", "Name", "Nrows", "Ncols", "nSql", "Text" },
    { "Scratch", "Id", "Type", "Name", "Nrows", "Ncols", "Offset", "Empty" },
    { "Destination", "Id", "Type", "Name", "Nrows", "Ncols", "Offset", "Ntext", "Text" },
    { "Printout", "Id", "Type", "Name", "Nrows", "Ncols", "Offset", "Empty" },
    { "ScaledSetting", "Id", "Type", "Name", "Nrows", "Ncols", "Calc", "Di", "Pi", "Offset", "Length", "Empty" },
    { "AcnetMessage", "Id", "Type", "Name", "Nrows", "Ncols", "Text" },
    { "Persistent", "Id", "Type", "Name", "Nrows", "Ncols", "Offset", "Empty" },
    { "OacDisplay", "Id", "Type", "Name", "Nrows", "Ncols", "OutputIndex", "DataIndex", "Empty" },
    { "ClientLog", "Id", "Type", "Name", "Nrows", "Ncols", "Di", "Ntext", "Text" },
    { "External", "Id", "Type", "Name", "Nrows", "Ncols", "Offset", "Type", "From", "To", "Empty" },
    { "File", "Id", "Type", "Name", "Nrows", "Ncols", "Flag", "Nlines", "Text" },
    { "Acl", "Id", "Type", "Name", "Nrows", "Ncols", "Text" },
    { "Xmlrpc", "Id", "Type", "Name", "Nrows", "Ncols", "ScrOffset", "Text" }
  };

  // Comparison operations.
  public static final String[] OPER_NAMES = {
    "Equal", "LessThan", "LessThanEqual", "GreaterThan", "GreaterThanEqual", "NotEqual"
  };



  // Element indices into ATTRIBUTES.
  public static final int FSM            = 0;
  /**
   * startElement and endElement compare element names against the ATTRIBUTES rows in order and
   * switch on the row number, so each constant must equal its row's position; for example
   * USER_INPUT is 1 because UserInput is row 1.
   */
  public static final int USER_INPUT     = 1;
  public static final int STATE          = 2;
  public static final int TRANSITION     = 3;
  public static final int ACTION         = 4;
  public static final int CONDITIONS     = 5;
  public static final int CONDITION      = 6;
  public static final int OUTPUT         = 7;
  public static final int FUNCTION       = 8;
  public static final int EXPRESSION     = 9;
  public static final int INPUT          = 10;
  public static final int FSM_DISPLAY    = 11;
  public static final int STATE_DISPLAY  = 12;



  // End of line.
  public static final String EOL = "\n";



  // Variables:
  private transient int[] fsmIndices = { 0, 0, 0, 0, -1, -1, -1, 0, 0, -1, 0 };
  /**
   * parseFsm and parseDsp are where the SAX callbacks write, and every entry point sets them
   * before parsing. fsmIndices is given its starting values again by startDocument, so each
   * document read through the same XmlParser starts from the same positions.
   */
  private transient FsmEmulator parseFsm = null;
  /**
   * read(String, FsmEmulator) sets this to a new FsmDisplay, so a file's display elements still
   * have a target when the caller supplies none.
   */
  private transient FsmDisplay  parseDsp = null;



  // TITLE:  parse
  // PURPOSE:  Parse XML.
  // NOTES:
  //------------------------------------------------------------------------------

  public void parse( FsmEmulator fsm, FsmDisplay dsp, String xml ) throws Exception {

    // Both targets must be set before parser.parse runs, because the SAX callbacks read these
    // fields rather than taking the objects as arguments.
    parseFsm = fsm;
    parseDsp = dsp;

    try {

      // String.getBytes() with no argument encodes with the platform default charset, so non-ASCII
      // text round-trips only when the parser decodes those bytes with the same charset.
      ByteArrayInputStream bais = new ByteArrayInputStream( xml.getBytes() );
      SAXParser parser = newSaxParser();
      // Parsing is synchronous: every startElement and endElement callback on this object has
      // finished when parse returns.
      parser.parse( bais, this );

      // Runs only when parsing succeeds; a SAXException thrown from a callback propagates out and
      // skips this mapping step.
      ComputeThread.mapFsmToDsp( fsm, dsp );

    } catch ( Exception e ) { throw e; }

  } // parse(FsmEmulator, FsmDisplay, String)



  // TITLE:  read
  // PURPOSE:  Read XML.
  // NOTES:  Filename does not contain .XML.
  //------------------------------------------------------------------------------

  public void read( String filename, FsmEmulator fsm, FsmDisplay dsp ) throws Exception {

    // The fields are set before the file is opened because the callbacks write into whatever they
    // hold when parsing starts.
    parseFsm = fsm;
    parseDsp = dsp;

    // Delegates to read(String), which appends the .xml extension, so filename must be given
    // without it; for example "door" opens door.xml.
    read( filename );

    ComputeThread.mapFsmToDsp( fsm, dsp );

  } // read(String, FsmEmulator, FsmDisplay)



  // TITLE:  read
  // PURPOSE:  Read XML.
  // NOTES:  Filename does not contain .XML.
  //------------------------------------------------------------------------------

  public void read( String filename, FsmEmulator fsm ) throws Exception {

    parseFsm = fsm;
    // A fresh FsmDisplay receives the file's FsmDisplay, UserInput and StateDisplay elements so
    // parsing has somewhere to write display data.
    parseDsp = new FsmDisplay();

    read( filename );
    
    // parseDsp is passed here rather than a local variable, so the display built during parsing is
    // the one mapped to fsm.
    ComputeThread.mapFsmToDsp( fsm, parseDsp );

  } // read(String, FsmEmulator)



  // TITLE:  read
  // PURPOSE:  Read XML.
  // NOTES:
  //------------------------------------------------------------------------------

  public void read( File file, FsmEmulator fsm, FsmDisplay dsp ) throws Exception {

    // The File is used as given, so no extension is added in this path.
    parseFsm = fsm;
    parseDsp = dsp;

    // Parsing errors are printed and rethrown by setupSaxParser(File).
    setupSaxParser( file );

  } // read(File, FsmEmulator, FsmDisplay)



  // TITLE:  read
  // PURPOSE:  Read XML.
  // NOTES:
  //------------------------------------------------------------------------------

  private void read( String filename ) throws Exception {

    // Example: "door" becomes door.xml, resolved against the working directory if the name is
    // relative.
    setupSaxParser( filename + ".xml" );

  } // read(String)



  // TITLE:  write
  // PURPOSE:  Write XML.
  // NOTES:
  //------------------------------------------------------------------------------

  public static void write( File file, FsmEmulator fsm, FsmDisplay dsp ) throws Exception {

    try {

      // The whole document is built in memory before the file is opened, so an exception from
      // createXml leaves an existing file untouched.
      String fsmXml = createXml( fsm, dsp );

      // Write out file.
      FileOutputStream fileStream = new FileOutputStream( file, false );
      // The stream is opened with append false, so an existing file is truncated; println adds one
      // line terminator after the closing Fsm tag.
      PrintStream xmlStream = new PrintStream( fileStream );
      xmlStream.println( fsmXml );

    } catch ( Exception e ) { throw e; }

  } // write(File, FsmEmulator, FsmDisplay)



  // TITLE:  write
  // PURPOSE:  Write XML.
  // NOTES:
  //------------------------------------------------------------------------------

  public static void write( String filename, FsmEmulator fsm, FsmDisplay dsp ) throws Exception {

    // The .xml extension is appended here, matching read(String), so "door" is written to
    // door.xml.
    String fileName = filename + ".xml";

    try {

      String fsmXml = createXml( fsm, dsp );

      // The one-argument FileOutputStream constructor also truncates an existing file.
      FileOutputStream fileStream = new FileOutputStream( fileName );
      PrintStream xmlStream = new PrintStream( fileStream );
      xmlStream.println( fsmXml );

    } catch ( Exception e ) { throw e; }

  } // write(String, FsmEmulator, FsmDisplay)



  // PURPOSE: Creates a SAX parser that resolves no external entities or DTDs.
  //----------------------------------------------------------------------------

  private static SAXParser newSaxParser() throws Exception {

    // Features must be set on the factory before newSAXParser is called, because they apply to
    // parsers created afterward.
    SAXParserFactory f = SAXParserFactory.newInstance();
    // With external general and parameter entities turned off, references to outside resources are
    // not fetched during parsing.
    f.setFeature( "http://xml.org/sax/features/external-general-entities", false );
    f.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
    // This feature is recognized by Xerces-based parsers; with it off, the external DTD named in
    // the DOCTYPE that createXml writes is not loaded. setFeature throws if the chosen
    // implementation does not recognize a feature, and that exception reaches the caller.
    f.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );

    return f.newSAXParser();

  } // newSaxParser()



  // PURPOSE: Set-up Sax Parser
  //----------------------------------------------------------------------------

  private void setupSaxParser( File xmlFile ) throws Exception {

    try {

      // The stream is closed only after a successful parse; on failure the stack trace is printed
      // and the exception is rethrown to the caller.
      FileInputStream fileStream = new FileInputStream( xmlFile );

      SAXParser parser = newSaxParser();

      // This object is the handler, so parseFsm, parseDsp and fsmIndices are shared state, and one
      // XmlParser must not parse two documents at the same time.
      parser.parse( fileStream, this );
      // Closing happens after all callbacks have finished, since parse consumes the whole stream
      // before returning.
      fileStream.close();

    } catch ( Exception e ) { e.printStackTrace(); throw e; }

  } // setupSaxParser(File)



  // PURPOSE: Set-up Sax Parser
  //----------------------------------------------------------------------------

  private void setupSaxParser( String filename ) throws Exception {

    try {

      // Same as the File version, except that the name is resolved as a path and failures are
      // rethrown without printing.
      FileInputStream fileStream = new FileInputStream( filename );

      SAXParser parser = newSaxParser();

      parser.parse( fileStream, this );
      // As with the File version, this close is reached only when parsing succeeds.
      fileStream.close();

    } catch ( Exception e ) { throw e; }

  } // setupSaxParser(String)



  // TITLE:  main
  // PURPOSE:  Program entry point.
  // NOTES:
  //------------------------------------------------------------------------------

  public static void main( String[] argv ) {

  } // main(String[])



  // TITLE:  startElement
  // PURPOSE:  What to do after starting an element.
  // NOTES:
  //------------------------------------------------------------------------------

  public void startDocument() throws SAXException { fsmIndices = new int[] { 0, 0, 0, 0, -1, -1, -1, 0, 0, -1, 0 }; }

  public void endDocument() throws SAXException { }

  /**
   * Called for every opening tag. The element's name picks an ATTRIBUTES row, and the switch on
   * that row number decides which object the attributes describe, found by walking from the
   * current state through the positions held in fsmIndices; elements whose names appear in no row
   * are ignored.
   */
  public void startElement( String uri, String localName, String qName,
                            Attributes attributes ) throws SAXException {

    // index aliases fsmIndices, so writes to it persist into later callbacks, except where the
    // STATE case replaces the array.
    FsmEmulator fsm = parseFsm;
    FsmDisplay  dsp = parseDsp;
    // Positions: 0 state, 1 transition, 2 transition condition, 3 transition condition input,
    // 4 action, 5 action condition, 6 action condition input, 7 output, 8 expression,
    // 9 function input, 10 user input.
    int[] index = fsmIndices;

    // A parser from a factory left non-namespace-aware, as here, may report an empty localName, so
    // qName is used in that case.
    String elementName = "".equals( localName ) ? qName : localName;

    try {

      // Element names in column 0 are distinct, so at most one case runs per element even though
      // this loop has no break.
      for ( int i = 0; i < ATTRIBUTES.length; i++ ) if ( elementName.equals( ATTRIBUTES[i][0] ) ) {

        switch ( i ) {

          // The Fsm element also sizes the display's inputs and the machine's states, so it must
          // come before any UserInput or State element.
          case FSM          : parse( fsm, dsp, attributes ); break;

          case FSM_DISPLAY  : parse( dsp, attributes ); break;

          // User inputs are numbered by index[10], which startDocument sets to 0 and endElement
          // increments; all UserInput elements must precede the first State because the STATE case
          // sets index[10] to -1.
          case USER_INPUT   : parse( dsp.getUserInput( index[10] ), attributes ); break;

          // Opening a state keeps its number in index[0] and resets the nested counters:
          // transition, transition condition, transition input, output and expression to 0,
          // action, action condition, action input and function input to -1, and user input to -1.
          // fsmIndices must point at the new array so endElement sees it.
          case STATE        : index = new int[] { index[0], 0, 0, 0, -1, -1, -1, 0, 0, -1, -1 };
                              fsmIndices = index;
                              // index[0] is the number of State elements already closed, so the
                              // third State fills fsm.getState(2).
                              parse( fsm.getState( index[0] ), attributes ); break;

          // StateDisplay follows its State, whose end tag has already advanced index[0];
          // subtracting 1 points back at that state, so after the first state closes index[0] is 1
          // and display 0 is filled.
          case STATE_DISPLAY: parse( dsp.getStateDisplay( ( index[0] - 1 ) ),
                                     dsp.getOutputDisplay( ( index[0] - 1 ) ),
                                     dsp.getTransitionDisplay( ( index[0] - 1 ) ),
                                     attributes ); break;

          // A transition routes later Condition and Input elements to the transition path:
          // index[2] and index[3] start at 0, while the action counters index[4] to index[6] and
          // the function input counter index[9] are set to -1, which the INPUT case treats as
          // inactive.
          case TRANSITION   : index[3] = 0;
                              index[2] = 0;
                              index[9] = -1;
                              index[6] = -1;
                              index[5] = -1;
                              index[4] = -1;
                              // index[1] counts transitions already closed in this state, starting
                              // from 0 at the State element.
                              parse( fsm.getState( index[0] ).getTransition( index[1] ),
                                     attributes ); break;

          // An action turns off the transition path by setting index[1], index[2], index[3] and
          // index[9] to -1, so every transition of a state must come before its first action,
          // which is the order createXml(FsmState) writes.
          case ACTION       : index[9] = -1;
                              index[3] = -1;
                              index[2] = -1;
                              index[1] = -1;
                              // index[4] is -1 for the first action of a state, set by STATE or
                              // TRANSITION, so max makes it 0; afterward endElement has already
                              // advanced it, for example to 1 for the second action.
                              index[4] = Math.max( index[4], 0 );
                              index[6] = 0;
                              index[5] = 0;
                              parse( fsm.getState( index[0] ).getAction( index[4] ),
                                     attributes ); break;

          // A MultipleConditions block belongs to a transition when index[1] is not negative and
          // to an action when index[4] is not negative; in the writer's order only one of them is
          // non-negative at a time.
          case CONDITIONS   : if ( index[1] >= 0 ) {

                                index[2] = 0;
                                index[3] = 0;
                                index[6] = -1;
                                index[5] = -1;

                              }
                              // For an action block the condition counter index[5] and its input
                              // counter index[6] start at 0, and index[3] is set to -1 so inputs
                              // go to the action condition.
                              if ( index[4] >= 0 ) {

                                index[2] = 0;
                                index[3] = -1;
                                index[6] = 0;
                                index[5] = 0;

                              }
                              // If neither index is non-negative, conditions stays null and the
                              // exception from the parse call below is reported through the catch
                              // as a SAXException.
                              FsmMultipleConditions conditions = null;
                              if ( index[1] >= 0 ) {

                                conditions = fsm.getState( index[0] ).getTransition( index[1] ).getMultipleConditions();

                              }
                              if ( index[4] >= 0 ) {

                                conditions = fsm.getState( index[0] ).getAction( index[4] ).getMultipleConditions();

                              }
                              parse( conditions, attributes ); break;

          // Each condition resets its own path's input counter to 0, so the inputs under it are
          // numbered from 0, and sets the other path's input counter to -1.
          case CONDITION    : if ( index[1] >= 0 ) {

                                index[3] = 0;
                                index[6] = -1;

                              }
                              if ( index[4] >= 0 ) {

                                index[6] = 0;
                                index[3] = -1;

                              }
                              FsmCondition condition = null;
                              if ( index[1] >= 0 ) {

                                // Transition conditions are numbered by index[2] and action
                                // conditions by index[5]; both start at 0 in the CONDITIONS case
                                // and advance in endElement.
                                condition = fsm.getState( index[0] ).getTransition( index[1] ).getMultipleConditions().getCondition( index[2] );

                              }
                              if ( index[4] >= 0 ) {

                                condition = fsm.getState( index[0] ).getAction( index[4] ).getMultipleConditions().getCondition( index[5] );

                              }
                              parse( condition, attributes ); break;

          // An output switches Input routing to the output's function: the condition input
          // counters go to -1 and the function input counter index[9] to 0. index[7] is the
          // position passed to getOutput; it starts at 0 with each State and advances as each
          // Output closes.
          case OUTPUT       : index[6] = -1;
                              index[3] = -1;
                              index[9] = 0;
                              parse( fsm.getState( index[0] ).getAction( index[4] ).getOutput( index[7] ),
                                     attributes ); break;

          // FUNCTION has no break: it zeroes the expression counter and then falls into
          // EXPRESSION's code, which looks up the same function, and the test on i chooses the
          // function or the expression overload.
          case FUNCTION     : index[8] = 0;

          // Both Function and Expression elements sit under the current output, so the function is
          // reached through state index[0], action index[4] and output index[7].
          case EXPRESSION   : FsmFunction function = fsm.getState( index[0] ).getAction( index[4] ).getOutput( index[7] ).getFunction();

                              if ( i == FUNCTION ) parse( function, attributes );
                              else parse( function, index[8], attributes );
                              break;

          // Three paths are checked in order, transition condition, action condition and function
          // input, and the last one whose counter is not negative wins; in the order the writer
          // produces, the earlier cases leave exactly one of them non-negative.
          case INPUT        : FsmInput input = null;
                              if ( index[3] >= 0 ) {

                                input = fsm.getState( index[0] ).getTransition( index[1] ).getMultipleConditions().getCondition( index[2] ).getInput( index[3] );

                              }
                              if ( index[6] >= 0 ) {

                                input = fsm.getState( index[0] ).getAction( index[4] ).getMultipleConditions().getCondition( index[5] ).getInput( index[6] );

                              }
                              if ( index[9] >= 0 ) {

                                input = fsm.getState( index[0] ).getAction( index[4] ).getOutput( index[7] ).getFunction().getInput( index[9] );

                              }
                              parse( input, attributes ); break;

        }

      }

    } catch ( Exception e ) {

      // Help debug.
      System.out.println( "XML Element = " + elementName + " : " +
                          index[0] + index[1] + index[2] +
                          index[3] + index[4] +
                          index[5] + index[6] + index[7] +
                          index[8] + index[9] + index[10] + " : " + e );
      // Wrapping keeps the element name in the message and the original exception as the cause;
      // the parser stops, and the exception reaches the entry point's caller.
      throw new SAXException( "Element = " + elementName, e );

    }

  } // startElement(String, String, String, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse fsm.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmEmulator fsm, FsmDisplay dsp, Attributes attributes ) throws SAXException {

    // A null attribute list is treated as having no attributes, here and in every other parse
    // overload.
    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      // Attribute names use the local name unless it is empty, mirroring the element name choice
      // in startElement.
      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      int value = 0;
      // Every value is trimmed, unescaped by getValue(String) and also read as a number:
      // Double.parseDouble then an int cast truncates toward zero, so "3.9" gives 3 and "-2.5"
      // gives -2, while text that is not a number leaves value at 0.
      try { value = (int) ( Double.parseDouble( setAttribute ) ); }
      catch ( Exception e ) { };

      // Names are matched by prefix in this order, and none of these names is a prefix of another.
      // Ninputs and Nstates pass the difference from the current count, so Ninputs 5 with 2 inputs
      // present calls addInputs(3).
      if ( attr.startsWith( "Id" ) ) fsm.setId( value );
      else if ( attr.startsWith( "Name" ) ) fsm.setName( setAttribute );
      else if ( attr.startsWith( "EnterState" ) ) fsm.setEnterState( value );
      else if ( attr.startsWith( "ExitState" ) ) fsm.setExitState( value );
      else if ( attr.startsWith( "Ninputs" ) ) dsp.addInputs( value - dsp.getNinputs() );
      else if ( attr.startsWith( "Nstates" ) ) fsm.addStates( value - fsm.getNstates() );

    }

    // After the attributes, the display's state count is brought level with the machine's by
    // passing the difference; with 4 machine states and 1 display state that is 3.
    dsp.addStates( fsm.getNstates() - dsp.getNstates() );

  } // parse(FsmEmulator, FsmDisplay, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse display.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmDisplay dsp, Attributes attributes ) throws SAXException {

    // Same attribute handling as parse(FsmEmulator, ...): trim, unescape, then a truncated numeric
    // value, or 0 when the text is not a number.
    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      int value = 0;
      try { value = (int) ( Double.parseDouble( setAttribute ) ); }
      catch ( Exception e ) { };

      // IsConnected maps 1 to true and any other number, including non-numeric text read as 0, to
      // false; the boolean flags in the other parse overloads follow the same rule.
      if ( attr.startsWith( "Typecode" ) ) dsp.setTypecode( value );
      else if ( attr.startsWith( "Name" ) ) dsp.setName( setAttribute );
      else if ( attr.startsWith( "Xposition" ) ) dsp.setXpixel( value );
      else if ( attr.startsWith( "Yposition" ) ) dsp.setYpixel( value );
      else if ( attr.startsWith( "Width" ) ) dsp.setWidth( value );
      else if ( attr.startsWith( "Height" ) ) dsp.setHeight( value );
      else if ( attr.startsWith( "Rate" ) ) dsp.setRate( value );
      else if ( attr.startsWith( "IsConnected" ) ) dsp.setConnect( value == 1 );
      else if ( attr.startsWith( "Ninputs" ) ) dsp.addInputs( value - dsp.getNinputs() );
      else if ( attr.startsWith( "Nstates" ) ) dsp.addStates( value - dsp.getNstates() );

    }

  } // parse(FsmDisplay, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse user inputs.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmDisplay.UserInput input, Attributes attributes ) throws SAXException {

    // widgits collects what setWidgits receives; entries and datums gather Entry_ and Datum_
    // values in the order the parser reports them, so only their order, not the numbers in their
    // names, matters.
    Vector widgits = new Vector();
    Vector entries = new Vector();
    Vector datums  = new Vector();

    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      double dvalue = 0; int value = 0;
      // Both the double and its truncation are kept, because Datum_ values are stored as doubles
      // while the other fields take ints.
      try { dvalue = Double.parseDouble( setAttribute ); value = (int) dvalue; }
      catch ( Exception e ) { };

      // Widgit and DataType go into slots 0 and 1 through setUnused, and slot 0 later decides how
      // Datum_ values are grouped; colors are read with new Color(value), so a written getRGB of
      // -16777216 comes back as opaque black.
      if ( attr.startsWith( "Id" ) ) input.setIndex( value );
      else if ( attr.startsWith( "Name" ) ) input.setName( setAttribute );
      else if ( attr.startsWith( "Offset" ) ) input.setOffset( value );
      else if ( attr.startsWith( "Nrows" ) ) input.setNrows( value );
      else if ( attr.startsWith( "Ncols" ) ) input.setNcols( value );
      else if ( attr.startsWith( "Xposition" ) ) input.setXpixel( value );
      else if ( attr.startsWith( "Yposition" ) ) input.setYpixel( value );
      else if ( attr.startsWith( "Width" ) ) input.setWidth( value );
      else if ( attr.startsWith( "Height" ) ) input.setHeight( value );
      else if ( attr.startsWith( "Action" ) ) input.setAction( value );
      else if ( attr.startsWith( "Justify" ) ) input.setJustify( value );
      else if ( attr.startsWith( "IsFitted" ) ) input.setFitted( value == 1 );
      else if ( attr.startsWith( "ForeColor" ) ) input.setFore( new Color( value ) );
      else if ( attr.startsWith( "BackColor" ) ) input.setBack( new Color( value ) );
      else if ( attr.startsWith( "Font" ) ) input.setFont( setAttribute );
      else if ( attr.startsWith( "Widgit" ) ) input.setUnused( 0, value );
      else if ( attr.startsWith( "DataType" ) ) input.setUnused( 1, value );
      else if ( attr.startsWith( "Entry_" ) ) entries.add( setAttribute );
      else if ( attr.startsWith( "Datum_" ) ) datums.add( new Double( dvalue ) );

    }

    // This runs after the loop, so Nrows and Ncols are known whatever order the attributes came
    // in. For widget kinds 1 and 2 all datums form one array, cut to Nrows times Ncols; with Nrows
    // 2, Ncols 3 and four Datum_ attributes the buffer holds 4 values.
    if ( ( input.getUnused()[0] == 1 ) ||
         ( input.getUnused()[0] == 2 ) ) {

      double[] buffer = new double[ Math.min( ( input.getNrows() * input.getNcols() ), datums.size() ) ];
      for ( int i = 0; i < buffer.length; i++ ) buffer[i] = ( (Double) datums.get( i ) ).doubleValue();
      widgits.add( buffer );
      // The same array is both the first entry of widgits and the input's data, and
      // createXml(FsmDisplay.UserInput) reads it back through getWidgits().get(0).
      input.setData( buffer );

    } else if ( input.getUnused()[0] == 3 ) {

      // For widget kind 3 each Entry_ label takes the next Nrows times Ncols datums in sequence;
      // with two entries, Nrows 1 and Ncols 3, datums 0 to 2 go with the first label and 3 to 5
      // with the second. Too few datums makes datums.get throw, which startElement reports as a
      // SAXException.
      int nData = input.getNrows() * input.getNcols();

      for ( int i = 0, index = 0; i < entries.size(); i++ ) {

        double[] buffer = new double[nData];
        for ( int j = 0; j < nData; j++ ) buffer[j] = ( (Double) datums.get( index++ ) ).doubleValue();
        widgits.add( new Object[] { (String) entries.get( i ), buffer } );

      }

    }

    // Kinds other than 1, 2 and 3 leave widgits empty.
    input.setWidgits( widgits );

  } // parse(FsmDisplay.UserInput, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse state.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmState state, Attributes attributes ) throws SAXException {

    // deleteTransitions and deleteActions are called with null before any count from this element
    // is passed to addTransitions or addActions.
    state.deleteTransitions( null );
    state.deleteActions( null );

    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      int value = 0;
      try { value = (int) ( Double.parseDouble( setAttribute ) ); }
      catch ( Exception e ) { };

      // Unlike the Fsm and function parsers, Ntransitions and Nactions are passed as given rather
      // than as a difference from the current count.
      if ( attr.startsWith( "Id" ) ) state.setIndex( value );
      else if ( attr.startsWith( "Name" ) ) state.setName( setAttribute );
      else if ( attr.startsWith( "NestedFsmId" ) ) state.setFsm( value );
      else if ( attr.startsWith( "Ntransitions" ) ) state.addTransitions( value );
      else if ( attr.startsWith( "Nactions" ) ) state.addActions( value );

    }

  } // parse(FsmState, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse state display.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmDisplay.StateDisplay state, FsmDisplay.OutputDisplay output,
                      FsmDisplay.TransitionDisplay transitions, Attributes attributes ) throws SAXException {

    // These buffers are reused across attribute groups: buildIntArray holds each two-value
    // position or size pair, then output name indices, then input name indices, then the
    // connection stream, and buildStringArray holds output names, input names, then connection
    // labels. Six separate counters track where the next value of each group goes.
    int[] buildIntArray = { 0, 0 };
    String[] buildStringArray = { "" };
    int buildIndex = 0;
    int buildIndex2 = 0;
    int buildIndex3 = 0;
    int buildIndex4 = 0;
    int buildIndex5 = 0;
    int buildIndex6 = 0;

    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      // Matching is by prefix and the first match wins, which is why OutputName is compared with
      // equals: OutputName_1 and OutputNameIndex_1_1 also start with OutputName. OutputNameIndex_
      // does not start with OutputName_, so the two indexed groups stay apart.
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      // Pairs depend on order: a ...1 attribute starts a new two-element array and the matching
      // ...2 attribute completes it and hands it to the setter, so Xposition1 = 10 followed by
      // Xposition2 = 40 passes {10, 40} to setXpixelN.
      int value = 0;
      try { value = (int) ( Double.parseDouble( setAttribute ) ); }
      catch ( Exception e ) { };

      // State display.
      if ( attr.startsWith( "Id" ) ) state.setIndex( value );
      else if ( attr.startsWith( "Name" ) ) state.setName( setAttribute );
      else if ( attr.startsWith( "Xposition1" ) ) { buildIntArray = new int[2];       buildIntArray[0] = value; }
      else if ( attr.startsWith( "Xposition2" ) ) { buildIntArray[1] = value;         state.setXpixelN( buildIntArray ); }
      else if ( attr.startsWith( "Yposition1" ) ) { buildIntArray = new int[2];       buildIntArray[0] = value; }
      else if ( attr.startsWith( "Yposition2" ) ) { buildIntArray[1] = value;         state.setYpixelN( buildIntArray ); }
      else if ( attr.startsWith( "Width1" ) ) { buildIntArray = new int[2];           buildIntArray[0] = value; }
      else if ( attr.startsWith( "Width2" ) ) { buildIntArray[1] = value;             state.setWidthN( buildIntArray ); }
      else if ( attr.startsWith( "Height1" ) ) { buildIntArray = new int[2];          buildIntArray[0] = value; }
      else if ( attr.startsWith( "Height2" ) ) { buildIntArray[1] = value;            state.setHeightN( buildIntArray ); }
      else if ( attr.startsWith( "IsFsmShown" ) ) state.setFsmShown( value == 1 );
      else if ( attr.startsWith( "IsFitted" ) ) state.setFitted( value == 1 );
      else if ( attr.startsWith( "IsMouseOver" ) ) state.setMouseOver( value == 1 );
      else if ( attr.startsWith( "Justify" ) ) state.setJustify( value );
      else if ( attr.startsWith( "Shape" ) ) state.setShape( value );
      else if ( attr.startsWith( "ForeColor" ) ) state.setFore( new Color( value ) );
      else if ( attr.startsWith( "BackColor" ) ) state.setBack( new Color( value ) );
      else if ( attr.startsWith( "Font" ) ) state.setFont( setAttribute );
      else if ( attr.startsWith( "FsmId" ) ) state.setFsmId( value );
      // Output display.
      else if ( attr.equals( "OutputName" ) ) output.setName( setAttribute );
      else if ( attr.startsWith( "OutputFilter" ) ) output.setFilter( setAttribute );
      else if ( attr.startsWith( "OutputFormat" ) ) output.setFormat( setAttribute );
      else if ( attr.startsWith( "OutputXposition" ) ) output.setXpixel( value );
      else if ( attr.startsWith( "OutputYposition" ) ) output.setYpixel( value );
      else if ( attr.startsWith( "OutputWidth" ) ) output.setWidth( value );
      else if ( attr.startsWith( "OutputHeight" ) ) output.setHeight( value );
      else if ( attr.startsWith( "OutputIsShown" ) ) output.setShown( value == 1 );
      else if ( attr.startsWith( "OutputIsPopup" ) ) output.setPopup( value == 1 );
      else if ( attr.startsWith( "OutputIsLogged" ) ) output.setLogged( value == 1 );
      else if ( attr.startsWith( "OutputForeColor" ) ) output.setFore( new Color( value ) );
      else if ( attr.startsWith( "OutputBackColor" ) ) output.setBack( new Color( value ) );
      else if ( attr.startsWith( "NoutputNames" ) ) { buildStringArray = new String[value];
                                                      // Each output name has three index values, so the
                                                      // int array holds 3 per name; for 2 names the
                                                      // OutputNameIndex_ values fill positions 0 to 5 in
                                                      // arrival order.
                                                      buildIntArray = new int[ 3 * value ];
                                                      output.setNoutputNames( value );
                                                      // The arrays are passed to output before the
                                                      // OutputName_ and OutputNameIndex_ attributes that
                                                      // follow are written into them.
                                                      output.setOutputNames( buildStringArray );
                                                      output.setOuputNameIndex( buildIntArray ); }
      else if ( attr.startsWith( "OutputName_" ) ) buildStringArray[buildIndex++] = setAttribute;
      else if ( attr.startsWith( "OutputNameIndex_" ) ) buildIntArray[buildIndex2++] = value;
      else if ( attr.startsWith( "NinputNames" ) ) { buildStringArray = new String[value];
                                                     // Input names carry five index values each, so 3
                                                     // input names take 15 InputNameIndex_ values.
                                                     buildIntArray = new int[ 5 * value ];
                                                     output.setNinputNames( value );
                                                     output.setInputNames( buildStringArray );
                                                     output.setInputNameIndex( buildIntArray ); }
      else if ( attr.startsWith( "InputName_" ) ) buildStringArray[buildIndex3++] = setAttribute;
      else if ( attr.startsWith( "InputNameIndex_" ) ) buildIntArray[buildIndex4++] = value;
      // Transition display.
      else if ( attr.startsWith( "TransitionId" ) ) transitions.setIndex( value );
      else if ( attr.startsWith( "TransitionTypecode" ) ) transitions.setTypecode( value );
      else if ( attr.startsWith( "TransitionFrom" ) ) transitions.setFrom( value );
      else if ( attr.startsWith( "Nconnections" ) ) { buildStringArray = new String[value];
                                                      // Labels get their own array, while To_,
                                                      // Nconnectors_ and Connector_ values all go, in
                                                      // arrival order, into one int stream of capacity
                                                      // 65536 that the loop below decodes.
                                                      buildIntArray = new int[65536]; }
      else if ( attr.startsWith( "To_" ) ) buildIntArray[buildIndex6++] = value;
      else if ( attr.startsWith( "Nconnectors_" ) ) buildIntArray[buildIndex6++] = value;
      else if ( attr.startsWith( "Connector_" ) ) buildIntArray[buildIndex6++] = value;
      else if ( attr.startsWith( "Label_" ) ) buildStringArray[buildIndex5++] = setAttribute;

    }

    // Build hashmap.
    HashMap connections = new HashMap();

    // The stream is read per label as the target key from To_, the connector count from
    // Nconnectors_, then five ints per connector, which is the order the writer emits; with To_1 =
    // 4, Nconnectors_1 = 1 and five Connector_ values, key 4 maps to {4, label, a Vector with one
    // Connector}.
    for ( int i = 0, index = 0; i < buildStringArray.length; i++ ) {

      int key = buildIntArray[index++];
      int connections2 = buildIntArray[index++];
      String connectorName = buildStringArray[i];
      Vector connectorVector = new Vector();
      Object[] connectorData = new Object[] { new Integer( key ), connectorName, connectorVector };
      // One int[5] is reused for every connector; reuse works because the Connector constructor
      // takes the five values as separate ints.
      int[] connector = new int[5];

      for ( int j = 0; j < connections2; j++ ) {

        for ( int k = 0; k < connector.length; k++ ) connector[k] = buildIntArray[index++];
        connectorVector.add( new FsmDisplay.TransitionDisplay.Connector( connector[0], connector[1], connector[2], connector[3], connector[4] ) );

      }
      // A repeated To_ key replaces the earlier entry, as HashMap.put does.
      connections.put( new Integer( key ), connectorData );

    }

    // The map is handed over whole after every label has been decoded.
    transitions.setConnections( connections );

  } // parse(FsmDisplay.StateDisplay, FsmDisplay.OutputDisplay, FsmDisplay.TransitionDisplay, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse transition.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmTransition transition, Attributes attributes ) throws SAXException {

    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      int value = 0;
      try { value = (int) ( Double.parseDouble( setAttribute ) ); }
      catch ( Exception e ) { };

      // Only Id and NextState are read here; the transition's condition block arrives as its own
      // element.
      if ( attr.startsWith( "Id" ) ) transition.setIndex( value );
      else if ( attr.startsWith( "NextState" ) ) transition.setNextState( value );

    }

  } // parse(FsmTransition, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse action.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmAction action, Attributes attributes ) throws SAXException {

    // deleteOutputs is called with null before Noutputs reaches addOutputs, where it is passed as
    // a count, not as a difference.
    action.deleteOutputs( null );

    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      int value = 0;
      try { value = (int) ( Double.parseDouble( setAttribute ) ); }
      catch ( Exception e ) { };

      // IsThreaded is true only for the value 1.
      if ( attr.startsWith( "Id" ) ) action.setIndex( value );
      else if ( attr.startsWith( "IsThreaded" ) ) action.setThreaded( value == 1 );
      else if ( attr.startsWith( "Noutputs" ) ) action.addOutputs( value );

    }

  } // parse(FsmAction, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse multiple conditions.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmMultipleConditions conditions, Attributes attributes ) throws SAXException {

    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      int value = 0;
      try { value = (int) ( Double.parseDouble( setAttribute ) ); }
      catch ( Exception e ) { };

      // When and Operation are names, not numbers: getValue(String, boolean) returns the position
      // of the first table entry they match, and 1 is added, so a name at position 0 is stored as
      // 1 and createXml(FsmMultipleConditions) subtracts 1 again. A name that matches nothing
      // yields 0 and is stored as 1.
      if ( attr.startsWith( "Id" ) ) conditions.setIndex( value );
      else if ( attr.startsWith( "When" ) ) conditions.setWhen( getValue( setAttribute, false ) + 1 );
      else if ( attr.startsWith( "Operation" ) ) conditions.setOperation( getValue( setAttribute, false ) + 1 );
      else if ( attr.startsWith( "Nconditions" ) ) conditions.addConditions( value - conditions.getNconditions() );

    }

  } // parse(FsmMultipleConditions, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse condition.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmCondition condition, Attributes attributes ) throws SAXException {

    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      int value = 0;
      try { value = (int) ( Double.parseDouble( setAttribute ) ); }
      catch ( Exception e ) { };

      // Stored as table position plus 1, and createXml(FsmCondition) writes OPER_NAMES[operation -
      // 1]; because getValue searches WHEN_NAMES and MOPERATION_NAMES first, a value also found in
      // one of those returns that table's position.
      if ( attr.startsWith( "Id" ) ) condition.setIndex( value );
      else if ( attr.startsWith( "Operation" ) ) condition.setOperation( getValue( setAttribute, false ) + 1 );

    }

  } // parse(FsmCondition, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse output.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmOutput output, Attributes attributes ) throws SAXException {

    // destination is a scratch buffer: slot 0 holds the encoded type, slots 1 and 2 Nrows and
    // Ncols, and every other attribute except Id, Name, DisplayName, Text and names starting with
    // Empty is appended from slot 3 in the order the parser reports it.
    double[] destination = new double[ 65536 ];
    int nameIndex = 0;

    for ( int i = 0, index = 3; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      // Name is tested before DisplayName, but DisplayName_ attributes do not start with Name, so
      // they reach setName(nameIndex, ...) and are numbered from 0 in arrival order.
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      double dvalue = 0; int value = 0;
      try { dvalue = Double.parseDouble( setAttribute ); value = (int) dvalue; }
      catch ( Exception e ) { };

      // Type becomes -1 minus its OUTPUT_ATTRS row, so Display (row 0) is stored as -1 and
      // RawSetting (row 1) as -2; createXml(FsmOutput) reverses this with -type - 1.
      if ( attr.startsWith( "Id" ) ) output.setIndex( value );
      else if ( attr.startsWith( "Type" ) ) destination[0] = -1 - getValue( setAttribute, false );
      else if ( attr.startsWith( "Name" ) ) output.setName( setAttribute );
      else if ( attr.startsWith( "Nrows" ) ) destination[1] = dvalue;
      else if ( attr.startsWith( "Ncols" ) ) destination[2] = dvalue;
      else if ( attr.startsWith( "DisplayName" ) ) output.setName( nameIndex++, setAttribute );
      else if ( attr.startsWith( "Text" ) ) output.setSqlText( setAttribute );
      else if ( !attr.startsWith( "Empty" ) ) destination[index++] = dvalue;

    }

    // The number of slots kept is whatever FsmDefinitions.getOutputLength reports for this buffer,
    // so that method's view of the type's layout decides how many parsed values survive.
    int length = FsmDefinitions.getOutputLength( destination, 0 );
    output.setDestinationInfo( new double[ length ] );

    for ( int i = 0; i < length; i++ ) {

      // Slots are copied one by one into the array just installed with setDestinationInfo.
      output.setDestinationInfo( i, destination[i] );

    }

    output.compress();

  } // parse(FsmOutput, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse function.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmFunction function, Attributes attributes ) throws SAXException {

    // deleteInputs is called with null before Ninputs is applied as a difference from getNinputs.
    function.deleteInputs( null );

    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      int value = 0;
      try { value = (int) ( Double.parseDouble( setAttribute ) ); }
      catch ( Exception e ) { };

      // Counts are passed as differences: a function holding 1 expression and given Nexpressions 3
      // receives addExpressions(2).
      if ( attr.startsWith( "Id" ) ) function.setIndex( value );
      else if ( attr.startsWith( "Nexpressions" ) ) function.addExpressions( value - function.getNexpressions() );
      else if ( attr.startsWith( "Ninputs" ) ) function.addInputs( value - function.getNinputs() );

    }

  } // parse(FsmFunction, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse expression.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmFunction function, int index, Attributes attributes ) throws SAXException {

    for ( int i = 0; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      // Only Text is read; the slot comes from index[8], which startElement resets at each
      // Function and endElement advances after each Expression, so the second Expression fills
      // slot 1.
      if ( attr.startsWith( "Text" ) ) function.setExpression( index, setAttribute );

    }

  } // parse(FsmFunction, int, Attributes)



  // TITLE:  parse
  // PURPOSE:  Parse input.
  // NOTES:
  //------------------------------------------------------------------------------

  private void parse( FsmInput input, Attributes attributes ) throws SAXException {

    // Same scratch layout as for outputs: slot 0 type, slots 1 and 2 Nrows and Ncols, the rest
    // appended in arrival order.
    double[] source = new double[ 65536 ];

    // index starts at 3; for a Constant the Ctype attribute lands in slot 3 and its Datum_ values
    // follow from slot 4, the layout createXml(FsmInput) writes back.
    for ( int i = 0, index = 3; ( attributes != null ) && ( i < attributes.getLength() ); i++ ) {

      String attr = "".equals( attributes.getLocalName( i ) ) ? attributes.getQName( i ) : attributes.getLocalName( i );
      String setAttribute = getValue( attributes.getValue( i ).trim() );

      double dvalue = 0; int value = 0;
      try { dvalue = Double.parseDouble( setAttribute ); value = (int) dvalue; }
      catch ( Exception e ) { };

      // Type is looked up in the input tables, where the prefix sets the sign: "$Constant" gives 0
      // and source[0] = -1, "&Constant" gives -2 and source[0] = 1, "&Reading" gives -3 and
      // source[0] = 2.
      if ( attr.startsWith( "Id" ) ) input.setIndex( value );
      else if ( attr.startsWith( "Type" ) ) source[0] = -1 - getValue( setAttribute, true );
      else if ( attr.startsWith( "Name" ) ) input.setName( setAttribute );
      else if ( attr.startsWith( "Nrows" ) ) source[1] = dvalue;
      else if ( attr.startsWith( "Ncols" ) ) source[2] = dvalue;
      else if ( attr.startsWith( "Text" ) ) input.setSqlText( setAttribute );
      else if ( !attr.startsWith( "Empty" ) ) source[index++] = dvalue;

    }

    // As with outputs, FsmDefinitions.getInputLength decides how many leading slots are kept.
    int length = FsmDefinitions.getInputLength( source, 0 );
    input.setSourceInfo( new double[ length ] );

    for ( int i = 0; i < length; i++ ) {

      input.setSourceInfo( i, source[i] );

    }

    input.compress();

  } // parse(FsmInput, Attributes)



  // TITLE:  getValue
  // PURPOSE:  Returns constant for attribute value.
  // NOTES:
  //------------------------------------------------------------------------------

  private int getValue( String attributeValue, boolean isInput ) {

    // Returns the position of the first match across the tables, searched in this order:
    // WHEN_NAMES, MOPERATION_NAMES, OPER_NAMES, then INPUT_ATTRS or OUTPUT_ATTRS according to
    // isInput. A value matching nothing returns 0, the same as a match at position 0.
    int answer = 0;
    boolean found = false;

    // found ends each loop at its first match and also keeps the later tables from being searched.
    for ( int i = 0; ( !found ) && ( i < FsmDefinitions.WHEN_NAMES.length ); i++ ) {

      found = attributeValue.equals( FsmDefinitions.WHEN_NAMES[i] );
      answer = ( found ) ? i : answer;

    }

    for ( int i = 0; ( !found ) && ( i < FsmDefinitions.MOPERATION_NAMES.length ); i++ ) {

      found = attributeValue.equals( FsmDefinitions.MOPERATION_NAMES[i] );
      answer = ( found ) ? i : answer;

    }

    for ( int i = 0; ( !found ) && ( i < OPER_NAMES.length ); i++ ) {

      found = attributeValue.equals( OPER_NAMES[i] );
      answer = ( found ) ? i : answer;

    }

    for ( int i = 0; ( !found ) && isInput && ( i < INPUT_ATTRS.length ); i++ ) {

      // Input types carry a "$" or "&" prefix: "$" gives the row i and "&" gives -i - 2, so row 3
      // is 3 with "$" and -5 with "&", and row 0 with "&" gives -2, distinct from every "$"
      // result.
      boolean[] results = { attributeValue.equals( "$" + INPUT_ATTRS[i][0] ), attributeValue.equals( "&" + INPUT_ATTRS[i][0] ) };
      found = ( results[0] || results[1] );
      answer = ( found ) ? ( results[0] ) ? i : -i - 2 : answer;

    }

    // Output type names are matched without a prefix.
    for ( int i = 0; ( !found ) && !isInput && ( i < OUTPUT_ATTRS.length ); i++ ) {

      found = attributeValue.equals( OUTPUT_ATTRS[i][0] );
      answer = ( found ) ? i : answer;

    }

    return answer;

  } // getValue(String, boolean)



  // TITLE:  endElement
  // PURPOSE:  What to do after ending an element.
  // NOTES:
  //------------------------------------------------------------------------------

  public void endElement( String uri, String localName, String qName ) throws SAXException {

    FsmEmulator fsm = parseFsm;
    // Counters advance when an element closes, so during an element's own startElement its counter
    // still equals the number of earlier siblings.
    int[] index = fsmIndices;

    String elementName = "".equals( localName ) ? qName : localName;

    // The break after the switch ends the scan once the element's row is found.
    for ( int i = 0; i < ATTRIBUTES.length; i++ ) if  ( elementName.equals( ATTRIBUTES[i][0] ) ) {

      switch ( i ) {

        case USER_INPUT : index[10]++; break;

        case STATE      : index[0]++; break;

        case TRANSITION : index[1]++; break;

        case ACTION     : index[4]++; break;

        // A counter set to -1 stays -1 here, so an inactive path stays inactive until startElement
        // reopens it.
        case CONDITION  : if ( index[2] >= 0 ) index[2]++;
                          if ( index[5] >= 0 ) index[5]++;
                          break;

        case OUTPUT     : index[7]++; break;

        case EXPRESSION : index[8]++; break;

        // Only the input counters of the path opened by the latest Condition or Output are
        // non-negative in the writer's order, so only that path's count advances.
        case INPUT      : if ( index[3] >= 0 ) index[3]++;
                          if ( index[6] >= 0 ) index[6]++;
                          if ( index[9] >= 0 ) index[9]++;
                          break;

      }
      break;

    }

  } // endElement(String, String, String)



  // TITLE:  characters
  // PURPOSE:  What to do with String between tags.
  // NOTES:
  //------------------------------------------------------------------------------

  public void characters( char[] chars, int start, int length ) throws SAXException { }



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  public static String createXml( FsmEmulator fsm, FsmDisplay dsp ) {

    // Produces a complete document with the XML declaration and DOCTYPE, indented from column 0.
    return createXml( true, fsm, dsp, 0 );

  } // createXml(FsmEmulator, FsmDisplay)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  public static String createXml( boolean header, final FsmEmulator fsm, final FsmDisplay dsp, int tabs ) {

    // Builds the document in the order the reader expects: the open Fsm tag, the self-closed
    // FsmDisplay, every UserInput, then each State immediately followed by its StateDisplay, and
    // finally the Fsm closing tag, with children one indent level deeper.
    StringBuffer xml = new StringBuffer();

    int depth = 0;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    // depth 0 selects the Fsm row, used here only for the closing tag name.
    String[] attributeNames = ATTRIBUTES[depth];

    // With header false the result can be embedded in another document, and tabs sets how deeply
    // it is indented.
    if ( header ) xml.append( "<?xml version=\"1.0\" standalone=\"no\"?>" );
    if ( header ) xml.append( EOL );
    // The DOCTYPE names an external DTD, which the parser from newSaxParser is configured not to
    // load.
    if ( header ) xml.append( "<!DOCTYPE frame SYSTEM \"http://controls.example/java/framework/gui.dtd\">" );
    if ( header ) xml.append( EOL );

    xml.append( createXml( fsm, dsp, tabs ) );
    xml.append( createXml( dsp, tabs ) );
    // UserInput elements go before the first State because startElement's STATE case ends user
    // input numbering.
    for ( int i = 0; i < dsp.getNinputs(); i++ ) xml.append( createXml( dsp.getUserInput( i ), (tabs + 1) ) );
    for ( int i = 0; i < fsm.getNstates(); i++ ) {
      xml.append( createXml( fsm.getState( i ), (tabs + 1) ) );
      // StateDisplay must follow its State, since startElement reaches it through index[0] - 1
      // after that State has closed.
      xml.append( createXml( dsp.getStateDisplay( i ), dsp.getOutputDisplay( i ),
       dsp.getTransitionDisplay( i ), (tabs + 1) ) );
    }

    // Last portion of buffer.
    xml.append( tab[0] + "</" + attributeNames[0] + ">" + EOL );

    // validate runs once on the whole assembled text.
    return validate( xml.toString() );

  } // createXml(boolean, FsmEmulator, FsmDisplay, int)



  // PURPOSE: Replace illegal XmlChars.
  //----------------------------------------------------------------------------

  private static String validate( String s ) {

    // Every "&" left in the text becomes a space. Attribute values written through attribute()
    // already had "&" turned into a token by setValue, so they are not affected; the input type
    // "&Reading", for example, is stored in token form and restored on reading.
    return new String( s.replace( '&', ' ' ) );

  } // validate(String)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  public static String createXml( FsmEmulator fsm, FsmDisplay dsp, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = 0;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = ATTRIBUTES[depth];
    // Ninputs and Nstates are taken from the display; on reading, Ninputs sizes the display and
    // Nstates sizes the machine.
    String[] attributeValues = { "" + fsm.getId(), "" + fsm.getName(),
                                 "" + fsm.getEnterState(), "" + fsm.getExitState(),
                                 "" + dsp.getNinputs(), "" + dsp.getNstates() };

    // length is the smaller of the value count and the name count without the element name; both
    // are 6 here, so every Fsm attribute is written.
    int length = Math.min( ( attributeNames.length - 1 ), attributeValues.length );

    // The Fsm tag is left open with ">" so the caller can append children and then close it.
    xml.append( tab[0] + "<" + attributeNames[0] + EOL );

    for ( int i = 0; i < length; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], attributeValues[i] ) );

    } // i

    xml.append( tab[0] + ">" + EOL );

    return xml.toString();

  } // createXml(FsmEmulator, FsmDisplay, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmDisplay display, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = FSM_DISPLAY;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = ATTRIBUTES[depth];
    // The 10 values line up with the 10 attribute names of the FsmDisplay row, and IsConnected is
    // written as 1 or 0.
    String[] attributeValues = { "" + display.getTypecode(), "" + display.getName(),
         "" + display.getXpixel(), "" + display.getYpixel(),
         "" + display.getWidth(), "" + display.getHeight(), "" + display.getRate(),
         "" + ( ( display.isConnect() ) ? 1 : 0 ),
         "" + display.getNinputs(), "" + display.getNstates() };

    int length = Math.min( ( attributeNames.length - 1 ), attributeValues.length );

    xml.append( tab[0] + "<" + attributeNames[0] + EOL );

    for ( int j = 0; j < length; j++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[j + 1], attributeValues[j] ) );

    } // j

    // FsmDisplay has no children, so it is closed with "/>".
    xml.append( tab[0] + "/>" + EOL );

    return xml.toString();

  } // createXml(FsmDisplay, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmDisplay.UserInput input, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = USER_INPUT;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = ATTRIBUTES[depth];
    // The 17 values follow the UserInput row order; Widgit and DataType come from slots 0 and 1 of
    // getUnused, and colors are written as getRGB integers, so opaque black appears as -16777216.
    String[] attributeValues = { "" + input.getIndex(), "" + input.getName(),
         "" + input.getOffset(), "" + input.getNrows(), "" + input.getNcols(),
         "" + input.getXpixel(), "" + input.getYpixel(),
         "" + input.getWidth(), "" + input.getHeight(), "" + input.getAction(),
         "" + input.getJustify(),"" + ( ( input.isFitted() ) ? 1 : 0 ),
         "" + input.getFore().getRGB(), "" +  input.getBack().getRGB(),
         "" + input.getFont(), "" + input.getUnused()[0], "" + input.getUnused()[1] };

    int[] length = { ( attributeNames.length - 1 ), attributeValues.length };

    // length[0] becomes the smaller of the two counts; both are 17 here.
    length[0] = Math.min( ( length[0] ), length[1] );

    xml.append( tab[0] + "<" + attributeNames[0] + EOL );

    for ( int i = 0; i < length[0]; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], attributeValues[i] ) );

    } // i

    // Kinds 1 and 2 write the single data array from widgits entry 0 as Datum_1, Datum_2 and so
    // on, which parse(FsmDisplay.UserInput) stored there.
    if ( ( input.getUnused()[0] == 1 ) ||
         ( input.getUnused()[0] == 2 ) ) {

      double[] buffer = (double[]) input.getWidgits().get( 0 );

      for ( int i = 0; i < buffer.length; i++ ) {

        xml.append( tab[1] );
        xml.append( attribute( ( "Datum_" + ( i + 1 ) ), "" + buffer[i] ) );

      }

    } else if ( input.getUnused()[0] == 3 ) {

      // Kind 3 writes each label as Entry_n followed by its values; the Datum_ names join the two
      // counters without a separator, as in Datum_12 for entry 1, value 2, and carry no indent.
      // The reader ignores these numbers and uses only attribute order.
      for ( int i = 0; i < input.getWidgits().size(); i++ ) {

        Object[] buffer = (Object[]) input.getWidgits().get( i );
        double[] data  = (double[]) buffer[1];

        xml.append( tab[1] );
        xml.append( attribute( ( "Entry_" + ( i + 1 ) ), (String) buffer[0] ) );

        for ( int j = 0; j < data.length; j++ ) {

          xml.append( attribute( ( "Datum_" + ( i + 1 ) + ( j + 1 ) ), "" + data[j] ) );

        }

      }

    }

    xml.append( tab[0] + "/>" + EOL );

    return xml.toString();

  } // createXml(FsmDisplay.UserInput, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmDisplay.StateDisplay state, FsmDisplay.OutputDisplay output,
                                   FsmDisplay.TransitionDisplay transitions, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = STATE_DISPLAY;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = ATTRIBUTES[depth];
    // The 31 values follow the StateDisplay row: 19 for the state itself, then 12 for its output
    // display. Two-element position and size arrays are split into ...1 and ...2 attributes, which
    // the reader pairs again.
    String[] attributeValues = { "" + state.getIndex(), "" + state.getName(),
         "" + state.getXpixelN()[0], "" + state.getXpixelN()[1],
         "" + state.getYpixelN()[0], "" + state.getYpixelN()[1],
         "" + state.getWidthN()[0], "" + state.getWidthN()[1],
         "" + state.getHeightN()[0], "" + state.getHeightN()[1],
         "" + ( ( state.isFsmShown() ) ? 1 : 0 ), "" + ( ( state.isFitted() ) ? 1 : 0 ),
         "" + ( ( state.isMouseOver() ) ? 1 : 0 ), "" + state.getJustify(),
         "" + state.getShape(),
         "" + state.getFore().getRGB(), "" + state.getBack().getRGB(),
         "" + state.getFont(), "" + state.getFsmId(),
         // Outputs.
         "" + output.getName(), "" + output.getFilter(), "" + output.getFormat(),
         "" + output.getXpixel(), "" + output.getYpixel(),
         "" + output.getWidth(), "" + output.getHeight(),
         "" + ( ( output.isShown() ) ? 1 : 0 ),
         "" + ( ( output.isPopup() ) ? 1 : 0 ),
         "" + ( ( output.isLogged() ) ? 1 : 0 ),
         "" + output.getFore().getRGB(), "" + output.getBack().getRGB() };

    int length = Math.min( ( attributeNames.length - 1 ), attributeValues.length );

    xml.append( tab[0] + "<" + attributeNames[0] + EOL );

    for ( int i = 0; i < length; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], attributeValues[i] ) );

    } // i


    // Output Strings and indices.
    xml.append( tab[1] );
    // The count is written before the names so the reader can size its arrays before the
    // OutputName_ values arrive.
    xml.append( attribute( "NoutputNames", "" + output.getNoutputNames() ) );
    // k runs across all names, so name j uses index positions 3j to 3j+2; for the second name
    // those are 3, 4 and 5, written as OutputNameIndex_2_1 to OutputNameIndex_2_3.
    for ( int j = 0, k = 0; j < output.getNoutputNames(); j++ ) {

      // Output names.
      xml.append( tab[1] );
      xml.append( attribute( "OutputName_" + (j + 1), output.getOutputNames()[j] ) );

      // Output index.
      for ( int i = 0; i < 3; i++, k++ ) {

        xml.append( tab[1] );
        xml.append( attribute(  "OutputNameIndex_" + (j + 1) + "_" + (i + 1),
         "" + output.getOuputNameIndex()[k] ) );

      } // i

    } // j

    xml.append( tab[1] );
    xml.append( attribute( "NinputNames", "" + output.getNinputNames() ) );

    // Input names are written the same way with five index values each, positions 5j to 5j+4.
    for ( int j = 0, k = 0; j < output.getNinputNames(); j++ ) {

      // Input names.
      xml.append( tab[1] );
      xml.append( attribute( "InputName_" + (j + 1), output.getInputNames()[j] ) );

      // Input index.
      for ( int i = 0; i < 5; i++, k++ ) {

        xml.append( tab[1] );
        xml.append( attribute( "InputNameIndex_" + (j + 1) + "_" + (i + 1),
         "" + output.getInputNameIndex()[k] ) );

      } // i

    } // j

    // Transitions.
    xml.append( tab[1] );
    xml.append( attribute( "TransitionId", "" + transitions.getIndex() ) );
    xml.append( tab[1] );
    xml.append( attribute( "TransitionTypecode", "" + transitions.getTypecode() ) );
    xml.append( tab[1] );
    xml.append( attribute( "TransitionFrom", "" + transitions.getFrom() ) );
    xml.append( tab[1] );
    // Nconnections comes before the entries so the reader allocates the label array before any
    // Label_ arrives.
    xml.append( attribute( "Nconnections", "" + transitions.getConnections().size() ) );

    // Iterate over hashmap.
    int j = 0;
    // HashMap values come back in no defined order, so the To_ numbering can differ between writes
    // of the same map; the reader keys entries by the To_ value, not by its position.
    for ( Iterator i = transitions.getConnections().values().iterator(); i.hasNext(); j++ ) {

      Object[] connections = (Object[]) i.next();

      xml.append( tab[1] );
      xml.append( attribute( "To_" + ( j + 1 ), "" + ( (Integer) connections[0] ).intValue() ) );
      xml.append( tab[1] );
      xml.append( attribute( "Label_" + ( j + 1 ), "" + (String) connections[1] ) );
      xml.append( tab[1] );
      xml.append( attribute( "Nconnectors_" + ( j + 1 ), "" + ( (Vector) connections[2] ).size() ) );

      // Vector.
      for ( int k = 0; k < ( (Vector) connections[2] ).size(); k++ ) {

        // Connections.
        FsmDisplay.TransitionDisplay.Connector connect = (FsmDisplay.TransitionDisplay.Connector) ( (Vector) connections[2] ).get( k );
        // Each connector is written as five Connector_j_k_m values in the order con, from, to,
        // xPixel, yPixel, which is the argument order the reader passes to the Connector
        // constructor.
        int[] buffer = { connect.con, connect.from, connect.to, connect.xPixel, connect.yPixel };

        // Write.
        for ( int m = 0; m < buffer.length; m++ ) {

          xml.append( tab[1] );
          xml.append( attribute( "Connector_" + ( j + 1 ) + "_" + ( k + 1 ) + "_" + ( m + 1 ), "" + buffer[m] ) );

        }

      }

    }

    xml.append( tab[0] + "/>" + EOL );

    return xml.toString();

  } // createXml(FsmDisplay.StateDisplay, FsmDisplay.OutputDisplay, FsmDisplay.TransitionDisplay, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmState state, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = STATE;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = ATTRIBUTES[depth];
    // NestedFsmId is written from getFsmId, and the reader passes it to setFsm.
    String[] attributeValues = { "" + state.getIndex(), "" + state.getName(),
                                 "" + state.getFsmId(),
                                 "" + state.getNtransitions(), "" + state.getNactions() };

    int length = Math.min( ( attributeNames.length - 1 ), attributeValues.length );

    xml.append( tab[0] + "<" + attributeNames[0] + EOL );

    for ( int i = 0; i < length; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], attributeValues[i] ) );

    } // i

    // The State tag stays open so all transitions and then all actions can be nested before the
    // closing tag; the reader needs transitions first.
    xml.append( tab[0] + ">" + EOL );

    for ( int i = 0; i < state.getNtransitions(); i++ ) xml.append( createXml( state.getTransition( i ), (tabs + 1) ) );
    for ( int i = 0; i < state.getNactions(); i++ ) xml.append( createXml( state.getAction( i ), (tabs + 1) ) );

    xml.append( tab[0] + "</" + attributeNames[0] + ">" + EOL );

    return xml.toString();

  } // createXml(FsmState, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmTransition transition, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = TRANSITION;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = ATTRIBUTES[depth];
    String[] attributeValues = { "" + transition.getIndex(), "" + transition.getNextState() };

    int length = Math.min( ( attributeNames.length - 1 ), attributeValues.length );

    xml.append( tab[0] + "<" + attributeNames[0] + EOL );

    for ( int i = 0; i < length; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], attributeValues[i] ) );

    } // i

    xml.append( tab[0] + ">" + EOL );

    // Each transition carries exactly one MultipleConditions child.
    xml.append( createXml( transition.getMultipleConditions(), (tabs + 1) ) );

    xml.append( tab[0] + "</" + attributeNames[0] + ">" + EOL );

    return xml.toString();

  } // createXml(FsmTransition, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmAction action, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = ACTION;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = ATTRIBUTES[depth];
    String[] attributeValues = { "" + action.getIndex(),
                                 "" + ( ( action.isThreaded() ) ? 1 : 0 ),
                                 "" + action.getNoutputs() };

    int length = Math.min( ( attributeNames.length - 1 ), attributeValues.length );

    xml.append( tab[0] + "<" + attributeNames[0] + EOL );

    for ( int i = 0; i < length; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], attributeValues[i] ) );

    } // i

    xml.append( tab[0] + ">" + EOL );

    // The condition block is written before the outputs, matching the reader, which routes Input
    // elements to action conditions until the first Output.
    xml.append( createXml( action.getMultipleConditions(), (tabs + 1) ) );
    for ( int i = 0; i < action.getNoutputs(); i++ ) xml.append( createXml( action.getOutput( i ), (tabs + 1) ) );

    xml.append( tab[0] + "</" + attributeNames[0] + ">" + EOL );

    return xml.toString();

  } // createXml(FsmAction, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmOutput output, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = OUTPUT;
    // The stored type is -1 minus the OUTPUT_ATTRS row, so -type - 1 recovers the row: -2 selects
    // row 1, RawSetting.
    int type = (int) output.getDestinationInfo( 0 );
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = OUTPUT_ATTRS[-type - 1];
    String[] attributeValues = { "" + output.getIndex(), "" + OUTPUT_ATTRS[-type - 1][0],
                                 "" + output.getName(),
                                 "" + output.getDestinationInfo( 1 ),
                                 "" + output.getDestinationInfo( 2 ) };
    // length is the number of destination slots as FsmDefinitions.getOutputLength reports; slots 0
    // to 2 are already covered by Type, Nrows and Ncols among the five fixed values.
    int length = FsmDefinitions.getOutputLength( output.getDestinationInfo(), 0 );

    // lengths holds the number of attribute names after the element name, the number of fixed
    // values (5), and the total value count: 5 plus the slots beyond slot 2.
    int[] lengths = { ( attributeNames.length - 1 ), attributeValues.length,
                      ( attributeValues.length + length - 3 ) };

    String[] validAttributeValues = new String[ lengths[2] ];

    // The row's last name, Text or Empty, is written separately below, so at most one less than
    // the name count is written here; for RawSetting 12 names follow the element name, so up to 11
    // values go out, Id through MinLength, and Empty comes last.
    int nValid = Math.min( ( lengths[0] - 1 ), lengths[2] );
 
    for ( int i = 0; i < lengths[1]; i++ ) validAttributeValues[i] = attributeValues[i];
    for ( int i = 0; i < ( length - 3 ); i++ ) validAttributeValues[lengths[1] + i] =
     "" + output.getDestinationInfo( i + 3 );
   
    String[] names = output.getNames();

    // The element name is written literally because attributeNames here is the destination row,
    // whose first entry is the destination type.
    xml.append( tab[0] + "<Output" + EOL );

    for ( int i = 0; i < nValid; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], validAttributeValues[i] ) );

    } // i

    // Names for a display.
    for ( int i = 0; ( type == -1 ) && ( names != null ) && ( i < names.length ); i++ ) {

      // Only a Display destination (type -1) writes its names, as DisplayName_1, DisplayName_2 and
      // so on, which parse(FsmOutput) reads back in order.
      xml.append( tab[1] );
      xml.append( attribute( ( "DisplayName_" + ( i + 1 ) ), names[i].trim() ) );

    }

    xml.append( tab[1] );
    // The final attribute carries the escaped SQL text when the row ends in Text and text is set,
    // and an empty value otherwise; replace(true) escapes it here and attribute() escapes it
    // again, which changes nothing because the tokens contain none of the replaced characters.
    xml.append( attribute( attributeNames[lengths[0]], ( ( !attributeNames[lengths[0]].startsWith( "Empty" ) ) && ( output.getSqlText() != null ) ? replace( true, output.getSqlText().trim() ) : "" ) ) );

    xml.append( tab[0] + ">" + EOL );

    // Every output has one Function child, written after the output's own attributes.
    xml.append( createXml( output.getFunction(), (tabs + 1) ) );

    xml.append( tab[0] + "</Output>" + EOL );

    return xml.toString();

  } // createXml(FsmOutput, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmFunction function, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = FUNCTION;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = ATTRIBUTES[depth];
    String[] attributeValues = { "" + function.getIndex(),
                                 "" + function.getNexpressions(),
                                 "" + function.getNinputs() };

    int length = Math.min( ( attributeNames.length - 1 ), attributeValues.length );

    xml.append( tab[0] + "<" + attributeNames[0] + EOL );

    for ( int i = 0; i < length; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], attributeValues[i] ) );

    } // i

    xml.append( tab[0] + ">" + EOL );

    // Expressions are written before inputs; the reader numbers them with index[8] and function
    // inputs with index[9].
    for ( int i = 0; i < function.getNexpressions(); i++ ) {

      xml.append( createXml( i, function.getExpression( i ), ( tabs + 1 ) ) );

    }

    for ( int i = 0; i < function.getNinputs(); i++ ) xml.append( createXml( function.getInput( i ), ( tabs + 1 ) ) );

    xml.append( tab[0] + "</" + attributeNames[0] + ">" + EOL );

    return xml.toString();

  } // createXml(FsmFunction, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( int expressionIndex, String expression, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = EXPRESSION;
    // Unlike the other writers, one indent is used for both the tag and its attributes.
    String tab = getTab( tabs );
    String[] attributeNames = ATTRIBUTES[depth];
    // The expression's position becomes its Id; the reader reads only Text and uses its own
    // counter for the slot.
    String[] attributeValues = { "" + expressionIndex, "" + expression };

    int length = Math.min( ( attributeNames.length - 1 ), attributeValues.length );

    xml.append( tab + "<" + attributeNames[0] + EOL );

    for ( int i = 0; i < length; i++ ) {

      xml.append( tab );
      xml.append( attribute( attributeNames[i + 1], attributeValues[i] ) );

    } // i

    xml.append( tab + "/>" + EOL );

    return xml.toString();

  } // createXml(int, String, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmMultipleConditions conditions, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = CONDITIONS;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = ATTRIBUTES[depth];
    // When and Operation are stored as table position plus 1, so 1 is subtracted to index the name
    // tables; a stored 1 writes entry 0.
    String[] attributeValues = { "" + conditions.getIndex(),
                                 "" + FsmDefinitions.WHEN_NAMES[conditions.getWhen() - 1],
                                 "" + FsmDefinitions.MOPERATION_NAMES[conditions.getOperation() - 1],
                                 "" + conditions.getNconditions() };

    int length = Math.min( ( attributeNames.length - 1 ), attributeValues.length );

    xml.append( tab[0] + "<" + attributeNames[0] + EOL );

    for ( int i = 0; i < length; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], attributeValues[i] ) );

    } // i

    xml.append( tab[0] + ">" + EOL );

    for ( int i = 0; i < conditions.getNconditions(); i++ ) {

      xml.append( createXml( conditions.getCondition( i ), (tabs + 1) ) );

    }

    xml.append( tab[0] + "</" + attributeNames[0] + ">" + EOL );

    return xml.toString();

  } // createXml(FsmMultipleConditions, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmCondition condition, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = CONDITION;
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = ATTRIBUTES[depth];
    // The operation is stored as OPER_NAMES position plus 1, as parse(FsmCondition) sets it.
    String[] attributeValues = { "" + condition.getIndex(),
                                 "" + OPER_NAMES[condition.getOperation() - 1] };

    int length = Math.min( ( attributeNames.length - 1 ), attributeValues.length );

    xml.append( tab[0] + "<" + attributeNames[0] + EOL );

    for ( int i = 0; i < length; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], attributeValues[i] ) );

    } // i

    xml.append( tab[0] + ">" + EOL );

    // Exactly two inputs are written per condition, getInput(0) and getInput(1).
    for ( int i = 0; i < 2; i++ ) {

      xml.append( createXml( condition.getInput( i ), (tabs + 1) ) );

    }

    xml.append( tab[0] + "</" + attributeNames[0] + ">" + EOL );

    return xml.toString();

  } // createXml(FsmCondition, int)



  // TITLE:  createXml
  // PURPOSE:  Create xml.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String createXml( FsmInput input, int tabs ) {

    StringBuffer xml = new StringBuffer();

    int depth = INPUT;
    // The code returned by FsmDefinitions.type is turned into an INPUT_ATTRS row by -type - 1, as
    // for outputs.
    int type = FsmDefinitions.type( input.getSourceInfo( 0 ) );
    // A positive slot 0 marks an input read with the "&" prefix and a negative one the "$" prefix,
    // matching getValue's encoding, so a stored 2 writes "&" and -2 writes "$" before the row
    // name.
    String prefix = ( input.getSourceInfo( 0 ) > 0 ) ? "&" : "$";
    String[] tab = { getTab( tabs ), getTab( ( tabs + 1 ) ) };
    String[] attributeNames = INPUT_ATTRS[-type - 1];
    int length = FsmDefinitions.getInputLength( input.getSourceInfo(), 0 );

    String[] attributeValues = { "" + input.getIndex(),
                                 "" + prefix +INPUT_ATTRS[-type - 1][0],
                                 "" + input.getName(),
                                 "" + input.getSourceInfo( 1 ),
                                 "" + input.getSourceInfo( 2 ) };

    int[] lengths = { ( attributeNames.length - 1 ), attributeValues.length,
                      ( attributeValues.length + length - 3 ) };

    String[] validAttributeValues = new String[ lengths[2] ];

    // For a Constant, 7 names follow the element name, so Id through Ctype are written here and
    // Empty is written last.
    int nValid = Math.min( ( lengths[0] - 1 ), lengths[2] );

    for ( int i = 0; i < lengths[1]; i++ ) validAttributeValues[i] = attributeValues[i];
    for ( int i = 0; i < ( length - 3 ); i++ ) validAttributeValues[lengths[1] + i] =
     "" + input.getSourceInfo( i + 3 );

    xml.append( tab[0] + "<Input" + EOL );

    for ( int i = 0; i < nValid; i++ ) {

      xml.append( tab[1] );
      xml.append( attribute( attributeNames[i + 1], validAttributeValues[i] ) );

    } // i

    // Datums for a constant.
    for ( int i = 0; ( type == -1 ) && ( i < length - 4 ); i++ ) {

      xml.append( tab[1] );
      // For a Constant, slots from 4 onward are its data, written as Datum_1, Datum_2 and so on;
      // on reading they are appended after Ctype and land back in slots 4 and up.
      xml.append( attribute( ( "Datum_" + ( i + 1 ) ), "" + input.getSourceInfo( i + 4 ) ) );

    }

    xml.append( tab[1] );
    // Same final attribute as for outputs: escaped SQL text when the row ends in Text and text is
    // set, an empty value otherwise.
    xml.append( attribute( attributeNames[lengths[0]], ( ( !attributeNames[lengths[0]].startsWith( "Empty" ) ) && ( input.getSqlText() != null ) ? replace( true, input.getSqlText().trim() ) : "" ) ) );

    xml.append( tab[0] + "/>" + EOL );

    return xml.toString();

  } // createXml(FsmInput, int)



  // TITLE:  getTab
  // PURPOSE:  Returns #levels of spacing.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String getTab( int size ) {

    // Each indent level is two spaces, so getTab(3) returns six spaces and getTab(0) an empty
    // string.
    char[] tab = new char[2 * size];
    for ( int i = 0; i < ( 2 * size ); i++ ) tab[i] = ' ';

    return String.valueOf( tab );

  } // getTab(int)



  // TITLE:  attribute
  // PURPOSE:  Handles attribute/value.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String attribute( String name, String value ) {

    // Each attribute goes on its own line as name = "value" with the value escaped by setValue;
    // the caller adds the indent.
    return name + " = \"" + setValue( value ) + "\"" + EOL;

  } // attribute(String, String)



  // TITLE:  replace
  // PURPOSE:  Do a replace.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String replace( boolean set, String text ) {

    // Each special character maps to a token containing none of the five characters, so the swap
    // is reversible: set true turns "<" into !!LESSTHAN!!, and set false turns it back.
    final String[][] toReplace = { { "\""   , "!!QUOTE!!"        },
                                   { "&"    , "!!AMPERSAND!!"    },
                                   { "<"    , "!!LESSTHAN!!"     },
                                   { ">"    , "!!GREATERTHAN!!"  },
                                   { "$"    , "!!DOLLARSIGN!!"   }    };

    // A null text is returned as null because the loop condition tests it before each replacement.
    for ( int i = 0; ( text != null ) && ( i < toReplace.length ); i++ ) text = text.replace( toReplace[i][ ( ( set ) ? 0 : 1 ) ],
     toReplace[i][ ( ( set ) ? 1 : 0 ) ] );

    return text;

  } // replace(boolean, String)



  // TITLE:  getValue
  // PURPOSE:  Perform get replacement.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String getValue( String text ) {

    // Applied to every attribute value, after trimming, when reading.
    return replace( false, text );

  } // getValue(String)



  // TITLE:  setValue
  // PURPOSE:  Perform set replacement.
  // NOTES:
  //------------------------------------------------------------------------------

  private static String setValue( String text ) {

    // Applied to every attribute value when writing, so quotes and angle brackets never appear raw
    // inside a quoted attribute.
    return replace( true, text );

  } // setValue(String)



} // XmlParser
