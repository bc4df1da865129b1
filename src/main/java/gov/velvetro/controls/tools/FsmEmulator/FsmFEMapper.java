/*
 * Flattens an FsmEmulator state machine into an array of 16-bit words in FE format. mapFsmToFE
 * walks the states, then each state's transitions and actions, and writes count headers
 * interleaved with the records built by the private mapping overloads for inputs, outputs,
 * functions and an emulator-wide summary. Numbers are carried as doubles and split by the convert
 * overloads into four 16-bit words each, least significant first. The HashMap given to mapFsmToFE
 * is shared by all function expressions: each expression's left-hand name is stored with its index
 * so later tokens can resolve it as a y(i) primary.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/* This is a collection of static methods used to convert different internal FSM objects
   into FE format.
   All conversion functions return short arrays, since short is a signed 16 bit integer.
   This is close enough to unsigned short used by FE:-).
   NOTE: float is stored as 32-bit, while double is 64-bit, as per IEEE standard.
*/

public class FsmFEMapper {
// definitions used in FE map:
   public static final int FE_INPUT_INTERNAL = 1,		// input caused by internal call
                           FE_INPUT_READING = 2,		// input caused by reading
                           FE_INPUT_CLIENT = 3,			// input caused by client request
                           FE_INPUT_EVENT = 4,			// input caused by event
                           FE_INPUT_CONSTANT = 5;		// input caused by constant
   /**
    * Output kind codes, written as the first value of each output record built by
    * mapping(FsmOutput).
    */
   public static final int FE_OUTPUT_INTERNAL = 1,		// output causes internal call
   			   FE_OUTPUT_SETTING = 2,		// output causes setting
   			   FE_OUTPUT_CLIENT = 3;		// output causes client notification
   /**
    * Token type codes; every expression token becomes a pair of (code, value), with value 0 for
    * parentheses and operators.
    */
   public static final int FE_PARSER_INTERM = 1,		// intermediate result
			   FE_PARSER_XI = 2,			// result of evaluating x(i) primary
			   FE_PARSER_CONST = 3,			// result of evaluating constant primary
			   FE_PARSER_LI = 4,			// result of evaluating li primary
			   FE_PARSER_YI = 5,			// result of evaluating y(i) primary
			   FE_PARSER_OPEN = 6,			// openning parenthesis
			   FE_PARSER_CLOSE = 7;			// closing parenthesis
   /**
    * getOperator returns 16 plus the token's position in DefaultExpressionContext.OPERATORS, so
    * these codes correspond to the first four positions of that array.
    */
   public static final int FE_OPER_PLUS = 16,		// plus
			   FE_OPER_MINUS = 17,			// minus
			   FE_OPER_MULT = 18,			// multiply
			   FE_OPER_DIV = 19;			// divide
   /**
    * Primary transform templates, selected by ReadSetScaling's primary index and laid out as
    * (code, value) pairs; only row 0 exists.
    */
   public static final double[][] PRIMARY = {{FE_INPUT_INTERNAL,0,FE_INPUT_READING,0}};
   /**
    * Common transform template as six (code, value) pairs; the two pairs whose code equals
    * FE_PARSER_CONST get their values from the scaling constants in transform.
    */
   public static final double[][] COMMON = {{FE_INPUT_INTERNAL,0,FE_INPUT_READING,0,
               FE_OPER_MINUS,0,FE_PARSER_CONST,0,FE_OPER_DIV,0,FE_PARSER_CONST,0}};

   /**
    * Word layout: id, 15, enter state, exit state, state count, then per state its transition and
    * action counts followed by the transitions and then the actions, and finally the summary from
    * mapping(FsmEmulator). If anything throws, including offset running past 65536, the stack
    * trace is printed and the whole untrimmed scratch buffer is returned.
    */
   public static short[] mapFsmToFE(FsmEmulator data, HashMap map)
   {
      short[] buffer = new short[65536];	// FSM map during intermediate conversion

      try   {
         // offset always points at the next free word, so when all states are written it equals
         // the number of words used.
         int offset = 0;	// offset within fsm map, becomes current size of the map
         int i;
         buffer[offset++] = (short) data.getId();
         buffer[offset++] = 15;
         buffer[offset++] = (short) data.getEnterState();
         buffer[offset++] = (short) data.getExitState();
         buffer[offset++] = (short) data.getNstates();
         for (i = 0; i < data.getNstates(); i++)
         {
            FsmState state = data.getState(i);
            buffer[offset++] = (short) state.getNtransitions();
            buffer[offset++] = (short) state.getNactions();

            int j,k;
            // Transition record: next state, condition operation, condition count, then one
            // operation word and two input records per condition.
            for (j = 0; j < state.getNtransitions(); j++)
            {
               buffer[offset++] = (short) state.getTransition(j).getNextState();
               buffer[offset++] = (short) state.getTransition(j).getMultipleConditions().getOperation();
               buffer[offset++] = (short) state.getTransition(j).getMultipleConditions().getNconditions();

               for (k = 0; k < state.getTransition(j).getMultipleConditions().getNconditions(); k++)
               {
                  buffer[offset++] = (short) state.getTransition(j).getMultipleConditions().getCondition(k).getOperation();

                  int m;
                  // Every condition is written with exactly two operands, inputs 0 and 1.
                  for (m = 0; m < 2; m++)
                  {
                     // Each input record is 17 words: a length word of 4 followed by four doubles
                     // of 4 words each.
                     short[] source = mapping(state.getTransition(j).getMultipleConditions().getCondition(k).getInput(m));

                     int n;
                     for (n = 0; n < source.length; n++) buffer[offset++] = source[n];
                  }
               }	// for k
            }	// j loop

            for (j = 0; j < state.getNactions(); j++)
            {
               // Action header is when, output count, operation, condition count; output count
               // comes before the conditions, unlike in a transition.
               buffer[offset++] = (short) state.getAction(j).getMultipleConditions().getWhen();
               buffer[offset++] = (short) state.getAction(j).getNoutputs();
               buffer[offset++] = (short) state.getAction(j).getMultipleConditions().getOperation();
               buffer[offset++] = (short) state.getAction(j).getMultipleConditions().getNconditions();

               for (k = 0; k < state.getAction(j).getMultipleConditions().getNconditions(); k++)
               {
                  buffer[offset++] = (short) state.getAction(j).getMultipleConditions().getCondition(k).getOperation();

                  int m;
                  for (m = 0; m < 2; m++)
                  {
                     short[] source = mapping(state.getAction(j).getMultipleConditions().getCondition(k).getInput(m));

                     int n;
                     for (n = 0; n < source.length; n++) buffer[offset++] = source[n];
                  }
               }	// k loop

               // Each output is written as its destination record, then its function description,
               // then one input record per function input.
               for (k = 0; k < state.getAction(j).getNoutputs(); k++)
               {
                  short[] output = mapping(state.getAction(j).getOutput(k));
                  int m;
                  for (m = 0; m < output.length; m++) buffer[offset++] = output[m];
                  // Passing the shared map lets names defined in earlier functions stay resolvable
                  // here.
                  short[] description = mapping(state.getAction(j).getOutput(k).getFunction(), map);
                  for (m = 0; m < description.length; m++) buffer[offset++] = description[m];
                  for (m = 0; m < state.getAction(j).getOutput(k).getFunction().getNinputs(); m++)
                  {
                     short[] source = mapping(state.getAction(j).getOutput(k).getFunction().getInput(m));
                     int n;
                     for (n = 0; n < source.length; n++) buffer[offset++] = source[n];
                  }
               }
            }	// j loop
         }	// i loop
         // The summary of all inputs and outputs follows the last state.
         short[] start = mapping(data);
         for (i = 0; i < start.length; i++) buffer[offset++] = start[i];
         // Copies only the used prefix so the caller gets the exact length.
         short[] result = new short[offset];
         for (i = 0; i < offset; i++) result[i] = buffer[i];
         return result;
      } catch (Exception e)
      {
         e.printStackTrace();
         return buffer;
      }
   }

   /**
    * Input record: a kind code from source info 0, then source info 1 to 3 unchanged. Codes -2,
    * -13 and -17 become a reading, -9 a client input and -5 an internal input; any other code
    * leaves the first value at 0.
    */
   private static short[] mapping(FsmInput data)
   {
      double[] buffer = new double[4];	// mapped FE input

      switch ((int) data.getSourceInfo(0))
      {
      case -17:
      case -13:
      case -2:
         buffer[0] = FE_INPUT_READING;
         break;
      case -9:
         buffer[0] = FE_INPUT_CLIENT;
         break;
      case -5:
         buffer[0] = FE_INPUT_INTERNAL;
         break;
      }
      for (int i = 1; i < buffer.length; i++) buffer[i] =  data.getSourceInfo(i);
      short[] result = convert(buffer);
      short[] unwrap = new short[result.length + 1];
      // The length word counts doubles, not shorts: it is 4 while 16 words follow.
      unwrap[0] = (short) buffer.length;
      for (int i = 0; i < result.length; i++) unwrap[i + 1] = result[i];
      return unwrap;
   }

   /**
    * Output record of 5 doubles, 21 words in all: -10 and -1 become client, -7 and -2 setting, -4
    * internal, with destination info 1 to 4 copied as is.
    */
   private static short[] mapping(FsmOutput data)
   {
      double[] buffer = new double[5];	// mapped FE output

      switch ((int) data.getDestinationInfo(0))
      {
      case -10:
      case -1:
         buffer[0] = FE_OUTPUT_CLIENT;
         break;
      case -7:
      case -2:
         buffer = new double[5];
         buffer[0] = FE_OUTPUT_SETTING;
         break;
      case -4:
         buffer[0] = FE_OUTPUT_INTERNAL;
         break;
      }
      for (int i = 1; i < buffer.length; i++) buffer[i] = data.getDestinationInfo(i);
      short[] result = convert(buffer);
      short[] unwrap = new short[result.length + 1];
      unwrap[0] = (short) buffer.length;
      for (int i = 0; i < result.length; i++) unwrap[i + 1] = result[i];
      return unwrap;
   }

   /**
    * Result is four header words (deepest parenthesis count, number of kept expressions, total
    * doubles across expressions, input count), then the expressions as 4 words per double, then
    * the largest input size twice. Example: two kept expressions of 4 and 6 doubles give
    * unified[2] = 10, 40 expression words and 46 words in all.
    */
   private static short[] mapping(FsmFunction data, HashMap map)
   {
      double[] buffer = new double[0];	// temporary buffer
      int[] size = new int[data.getNinputs()];	// sizes of inputs
      short[] unified = new short[6];	// header values
					// parser depth, n of expressions, aggregated expression size, n of inputs, max input size, max input size

      Vector src = new Vector();	// aggregating expressions

      for (int i = 0; i < data.getNexpressions(); i++)	// large loop that covers all expressions
      {
         String expression = data.getExpression(i).trim();
         // Blank expressions and any containing '#' are skipped and do not use up an expression
         // index.
         if (("".equals(expression)) || (expression.indexOf("#") != -1)) continue;
         // unified[1] is read before it is incremented, so the first kept expression gets index 0
         // and the next gets 1.
         buffer = mapping(expression, unified[1], map);
         unified[0] = (short) Math.max(FsmDefinitions.count(expression, "("), unified[0]);
         unified[1]++;
         unified[2] += buffer.length;
         src.add(buffer);
      }
      unified[3] = (short) data.getNinputs();

      for (int i = 0; i < data.getNinputs(); i++)
      {
         // An input's size is the product of its source info 1 and 2, truncated to int.
         size[i] = (int) (data.getInput(i).getSourceInfo(1) * data.getInput(i).getSourceInfo(2));
         unified[4] = (short) Math.max(size[i],unified[4]);
         unified[5] = (short) Math.max(size[i],unified[5]);
      }

      double[] buffi = new double[unified[2]];			// expressions
      int size2 = 0;
      for (int i = 0; i < src.size(); i++)
      {
         double[] dummy = (double[]) src.get(i);
         for (int j = 0; j < dummy.length; j++) buffi[size2++] = dummy[j];
      }

      short[] aux = convert(buffi);
      short[] result = new short[aux.length + 6];
      // Only the first four header values go in front; unified[4] and unified[5] are placed after
      // the expression words.
      for (int i = 0; i < 4; i++) result[i] = unified[i];
      for (int i = 0; i < aux.length; i++) result[i + 4] = aux[i];
      result[aux.length + 4] = unified[4];
      result[aux.length + 5] = unified[5];

      return result;
   }

   /**
    * Parses "name = rhs" into doubles: the pair (FE_PARSER_INTERM, index) followed by one pair per
    * token. Example with index 1: "b = (x.1)" gives 1,1, 6,0, 2,1, 7,0.
    */
   private static double[] mapping(String expression, int index, HashMap map)
   {
      double[] buffer;			// parsed constant value
      StringBuilder storage = new StringBuilder();	// FE mapped output
      double[] unwrap;			// all values in expression map, as doubles
      String[] split = expression.split("=");
      // Delimiters are returned as tokens; space tokens trim to an empty string, match no branch
      // and emit nothing.
      StringTokenizer tokens = new StringTokenizer(split[1].trim(),"+-/*() ", true);
      try  	{
      // The name is registered before its own right side is parsed, so a reference to itself
      // resolves to this index.
      map.put(split[0].trim(), index + "");
      storage.append( FE_PARSER_INTERM + "," + index);
      while (tokens.hasMoreTokens())
      {	// process all tokens of expression
        String token = tokens.nextToken().trim();
        buffer = getValue(token);
        int[] variable = getVariable(token, map);
        int input = getInput(token);
        int oper = getOperator(token);
        // Checks run in order parenthesis, operator, x. input, known variable, numeric constant; a
        // token matching none is dropped.
        if (token.equals("("))
           storage.append("," + FE_PARSER_OPEN + ",0");
        else if (token.equals(")"))
           storage.append( "," + FE_PARSER_CLOSE + ",0");
        else if (oper != -1)
           storage.append("," + oper + ",0");
        else if (input != -1)
           storage.append("," + FE_PARSER_XI + "," + input);
        else if (variable[0] == 1)
           storage.append("," + FE_PARSER_YI + "," + variable[1]);
        else if (buffer[0] == 1)
           storage.append("," + FE_PARSER_CONST + "," + buffer[1]);
      }	// token - processing loop ends
      } catch (Exception e) {e.printStackTrace();}
      // The pairs are collected as text and then parsed back into doubles.
      String ret = storage.toString();
      String[] dummy = ret.split(",");
      unwrap = new double[dummy.length];
      for (int k = 0; k < unwrap.length; k++) unwrap[k] = Double.parseDouble(dummy[k].trim());
      return unwrap;
   }

   /**
    * Sorts the emulator's inputs and outputs by kind code in column 0: readings (-2 only), client
    * inputs (-9), internal entries (-5 inputs and -4 outputs together), settings (-2 or -7) and
    * client outputs (-10 or -1). The result is a six-word header, then one size per client input,
    * then one size per client output.
    */
   private static short[] mapping(FsmEmulator data)
   {
      short[] buffer = new short[0];
      short[] result = new short[6];
      double[][] input = FsmDefinitions.query(data,true,0.0);
      double[][] output = FsmDefinitions.query(data,false,0.0);
      Vector[] united = new Vector[6];
      int i;
      for (i = 0; i < united.length; i++) united[i] = new Vector();

      for (i = 0; i < input.length; i++)
      {
         if (input[i][0] == -2.0)
            united[0].add(input[i]);
         else if (input[i][0] == -9.0)
            united[1].add(input[i]);
         else if (input[i][0] == -5.0)
            united[2].add(input[i]);
      }

      for (i = 0; i < output.length; i++)
      {
         if ((output[i][0] == -2.0) || (output[i][0] == -7.0))
            united[3].add(output[i]);
         else if ((output[i][0] == -10.0) || (output[i][0] == -1.0))
            united[4].add(output[i]);
         else if (output[i][0] == -4.0)
            united[2].add(output[i]);
      }

      for (i = 0; i < united.length; i++) united[i] = unique(united[i]);

      // Header word 1 is never set and stays 0; word 5 is filled by the loop below.
      result[0] = (short) united[0].size();
      result[2] = (short) united[3].size();
      result[3] = (short) united[1].size();
      result[4] = (short) united[4].size();

      for (i = 0; i < united[2].size(); i++)
      {	// for all internal inputs and outputs
         double[] dummy = (double[]) united[2].get(i);
         // Keeps the largest column1 * column2 + column3 over internal entries; for example 4, 2
         // and 8 give 16.
         result[5] = (short) Math.max(dummy[1] * dummy[2] + dummy[3], result[5]);
      }

      short[] digital = new short[united[1].size()];
      for (i = 0; i < united[1].size(); i++)
      {	// client inputs
         double[] dummy = (double[]) united[1].get(i);
         // A client entry's size is column 1 times column 2, as for function inputs.
         digital[i] = (short) (dummy[1] * dummy[2]);
      }

      short[] clients = new short[united[4].size()];
      for (i = 0; i < united[4].size(); i++)
      {
         double[] dummy = (double[]) united[4].get(i);
         clients[i] = (short) (dummy[1] * dummy[2]);
      }
      buffer = new short[result.length + digital.length + clients.length];
      System.arraycopy(result, 0, buffer, 0, result.length);
      System.arraycopy(digital, 0, buffer, result.length, digital.length);
      System.arraycopy(clients, 0, buffer, result.length + digital.length, clients.length);
      return buffer;
   }

   /**
    * Returns {1, value} when the token parses as a number, otherwise {0, 0}; a "0x" prefix is read
    * as a hexadecimal int, so "0x1F" gives 31.
    */
   private static double[] getValue(String name)
   {
      double[] buffer = new double[] {0.0,0.0};
      try	{
         buffer[1] = (name.startsWith("0x")) ? Integer.valueOf(name.substring(2),16).intValue()
         : Double.parseDouble(name);
         buffer[0] = 1;
      } catch (Exception e) {}
      return buffer;
   }

   /**
    * "x.3" gives input 3; a non-numeric suffix throws NumberFormatException, which the expression
    * parser catches, so the tokens after it are not emitted.
    */
   private static int getInput(String name)
   {
      if (name.startsWith("x."))
         return  Integer.parseInt(name.substring(2).trim());
      else return -1;
   }

   /**
    * Map values are the expression indexes stored as strings by the expression parser, so they are
    * parsed back to int here.
    */
   private static int[] getVariable(String name, HashMap map)
   {
      int[] buffer = new int[] {0,0};
      if (map.containsKey(name))
      {
         buffer[0] = 1;
         buffer[1] = Integer.parseInt((String) map.get(name));
      }
      return buffer;
   }

   /**
    * Scans the whole array, so if an operator appeared twice the last position would win.
    */
   private static int getOperator(String oper)
   {
      int index = -1;
      for (int i = 0; i < DefaultExpressionContext.OPERATORS.length; i++)
         index = (oper.equals(DefaultExpressionContext.OPERATORS[i])) ? i + 16 : index;
      return index;
   }

   /**
    * Each double becomes four words of its raw IEEE bits, e.g. 1.0 has bits 0x3FF0000000000000 and
    * gives 0, 0, 0, 0x3FF0.
    */
   private static short[] convert(double[] source)
   {
      short[] unwrap = new short[4 * source.length];
      short[] result = null;
      int size = 0;

      for (int i = 0; i < source.length; i++)
      {
         result = convert(Double.doubleToRawLongBits(source[i]));
         for (int j = 0; j < result.length; j++) unwrap[size++] = result[j];
      }
      return unwrap;
   }

   /**
    * Splits into low word then high word, e.g. 70000 gives 4464 and 1.
    */
   private static short[] convert(int source)
   {
      short[] result = new short[2];
      result[0] = (short) (source % 65536);
      result[1] = (short) (source / 65536);
      return result;
   }

   private static short[] convert(long average)
   {
      short[] unwrap = new short[4];
      for (int i = 0; i < 4; i++)
      {	// 16-bit words, least significant first
         // The mask keeps 16 bits and the cast reinterprets them as signed, so 0xFFFF is stored as
         // -1.
         unwrap[i] = (short) ((average >>> (16 * i)) & 65535);
      }	// 4 loop ends
      return unwrap;
   }

   private static Vector unique(Vector source)
   {
      return source;
   }

   /**
    * Per channel the record is two words of channel value, a flag word that is 1 only when
    * errorPrune is 13, a zero word, then a length word and the primary template words, then a
    * length word and the common template words. An exception on one channel prints its trace and
    * the loop goes on to the next.
    */
   private static short[] transform(int[] source, int[] errorPrune)
   {
      Vector result = new Vector();
      int length = 0;

      for (int i = 0; i < source.length; i++)
      {
         try       {
            ReadSetScaling transform = new ReadSetScaling(source[i], errorPrune[i]);
            int primary = transform.getPrimaryIndex();
            int common = transform.getCommonIndex();
            double[] constants = transform.getConstants();
            // Templates are copied so that filling constants does not alter the shared static
            // rows.
            double[] toPrimary = new double[PRIMARY[primary].length];
            double[] toCommon = new double[COMMON[common].length];
            int i2;
            for (i2 = 0; i2 < toPrimary.length; i2++) toPrimary[i2] = FsmFEMapper.PRIMARY[primary][i2];
            for (i2 = 0; i2 < toCommon.length; i2++) toCommon[i2] = FsmFEMapper.COMMON[common][i2];
            int c = 0;
            for (i2 = 0; i2 < toCommon.length / 2; i2++)
            {	// fill constant slots of the common transform
               // Constants are consumed in order, so common row 0 puts constants[0] in pair 3 and
               // constants[1] in pair 5.
               if (toCommon[2 * i2] == FE_PARSER_CONST) toCommon[2 * i2 + 1] = constants[c++];
            }

            // length mirrors every array added to result so the concatenated array below has
            // exactly that many words.
            length += 2;
            result.add(convert(source[i]));
            length++;
            result.add(new short[] {(short) ((errorPrune[i] == 13) ? 1 : 0)});
            length++;
            result.add(new short[] { (short) (0)});
            short[] dummy = convert(toPrimary);
            length++;
            result.add(new short[] {(short) dummy.length});
            length += dummy.length;
            result.add(dummy);
            dummy = convert(toCommon);
            length++;
            result.add(new  short[] {(short) dummy.length});
            length += dummy.length;
            result.add(dummy);
         }	catch (Exception e) {e.printStackTrace();}
      }
      short[] value = new short[length];
      int size = 0;
      for (int i = 0; i < result.size(); i++)
      {
         short[] dummy = (short[]) result.get(i);
         for (int j = 0; j < dummy.length; j++) value[size++] = dummy[j];
      }
      return new short[0];
   }
}
