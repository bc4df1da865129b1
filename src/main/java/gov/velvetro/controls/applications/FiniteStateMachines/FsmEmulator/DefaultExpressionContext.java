/*
 * Evaluates the operators of a small expression language over named numeric arrays kept in a
 * variable map. Callers register ExpressionObject values by name, then computeOperator matches an
 * operator word case-insensitively against OPERATORS and passes the operand names to a private
 * routine. Those routines validate operand counts and shapes through checkInputs. Most of them
 * split the operands into 1x1 scalars, folded into constants, and larger arrays, then build a flat
 * row-major result. Each returns a clone of the leader object with the new dimensions and content.
 * Comparison and and/or words share one path that chains pairwise tests through evaluateBoolean.
 */
package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Variables live only in memory: the map, the name list and the object field are transient, so
 * they are not part of the serialized form.
 */
public class DefaultExpressionContext implements Serializable , ExpressionContext {
  private static final long serialVersionUID = 1L;
  /**
   * Human-readable syntax for each operator, listed in the same order as OPERATORS; getDescription
   * exposes it statically.
   */
  public final static String [] DESCRIPTION = {
    "Addition : (A + B + ...) or (+ A B C ..)",
    "Subtraction : (A - B - ...) or (- A B C ..)",
    "Multiplication : (A * B * ...) or (* A B C ..)",
    "Division : (A / B / ...) or (/ A B C ..)",
    "Power : (pow A  B)",
    "Stack By Height : (tall A B ...)",
    "Stack By Width : (wide A B ...)",
    "Transpose : (^A)",
    "Cosine : (cos A)",
    "Sine : (sin A)",
    "Equal : (A eq B eq ...) or (eq A B C)",
    "Less Than : (A les B ...) or (les A B C ..)",
    "Less Than or Equal : (A leq B leq ...) or (leq A B C ..)",
    "Greater Than : (A gt B gt ...) or (gt A B C ..)",
    "Greater Than or Equal : (A geq B geq ...) or (geq A B C ..)",
    "Binary And : (A and B and ...) or (and A B C)",
    "Binary Or : (A or B or ...) or (or A B C)"
  };

  /**
   * Position matters: computeOperator finds a word here and dispatches on its index plus one,
   * compared against the *_OPERATOR numbers below.
   */
  public final static String [] OPERATORS = {
    "+",
    "-",
    "*",
    "/",
    "pow",
    "tall",
    "wide",
    "^",
    "cos",
    "sin",
    "eq",
    "les",
    "leq",
    "gt",
    "geq",
    "and",
    "or"
  };

  /**
   * Numbers run from 1 to 17 and are matched against the position plus one of the operator word in
   * OPERATORS, so they must track that array's order.
   */
  public final static int PLUS_OPERATOR = 1;
  public final static int MINUS_OPERATOR = 2;
  public final static int TIMES_OPERATOR = 3;
  public final static int DIVIDE_OPERATOR = 4;
  public final static int POWER_OPERATOR = 5;
  public final static int TALL_OPERATOR = 6;
  public final static int WIDE_OPERATOR = 7;
  public final static int TRANSPOSE_OPERATOR = 8;
  public final static int SIN_OPERATOR = 9;
  public final static int COSINE_OPERATOR = 10;
  /**
   * EQUAL_OPERATOR is also the base subtracted to turn the seven comparison and logic words into
   * evaluateBoolean opcodes 0 to 6.
   */
  public final static int EQUAL_OPERATOR = 11;
  public final static int LESS_OPERATOR = 12;
  public final static int LESSEQ_OPERATOR = 13;
  public final static int GREATER_OPERATOR = 14;
  public final static int GREATEREQ_OPERATOR = 15;
  public final static int AND_OPERATOR = 16;
  public final static int OR_OPERATOR = 17;

  public final static String [] CONSTANTS = {
    "PI",
    "E"
  };

  /**
   * Name-to-value store read by every operator routine; an operand name not present here gives a
   * null object and fails on its first use.
   */
  private transient HashMap<String , ExpressionObject> variables = new HashMap<>();
  /**
   * Registration order of variable names; it is null until the first variable arrives, and
   * getVariableValue treats entry 0 as the default variable.
   */
  private transient String [] variableNames = null;
  private transient ExpressionObject expressionObject = null;
  public DefaultExpressionContext() {}

  /**
   * Pairs names and objects by index, so objects must be at least as long as names; the names
   * array is kept as given, not copied.
   */
  public DefaultExpressionContext ( String[] names, ExpressionObject[] objects ) {
    this();
    variableNames = names;
    for ( int i = 0 ; i < variableNames.length ; i++ )
      variables . put( variableNames[i] , objects[i] );
  }

  static public String[] getDescription  () { return  DESCRIPTION ; }

  @Override
  public String[] getOperators        () { return  OPERATORS  ; }

  @Override
  public String[] getConstants  () { return  CONSTANTS; }

  @Override
  public String[] getVariableNames    () { return  variableNames ; }

  @Override
  public boolean setVariableValue ( String name , ExpressionObject object ) {
    if ( variables . containsKey(  name ) ) {
      variables . remove(  variables . get( name ) );
      variables . put( name , object);
    } else {
      variables . put( name , object);
      // Lets the first registration grow an empty list instead of failing on a null array.
      if ( variableNames == null ) variableNames = new String[0];
      String [] variableNames_0 = null;
      variableNames_0 = new String[ variableNames . length + 1 ];
      for ( int i = 0 ; i < variableNames .length;i++ ) { variableNames_0[i] = new String( variableNames[i] ); }
      variableNames_0[ variableNames . length ] = new String( name );
      variableNames = variableNames_0;
      variableNames_0 = null;
    }
    return true;
  }

  @Override
  public ExpressionObject getVariableValue( String name ) {
    ExpressionObject object = null;
    // A null name means "the first registered variable", and yields null when nothing is
    // registered yet.
    if ( name == null && ( variableNames == null || variableNames.length == 0 ) )
      object = null;
    else if ( name == null )
      object = variables . get( variableNames[0] );
    else
      object = variables . get( name );
    return object ;
  }

  @Override
  public ExpressionObject computeOperator( ExpressionObject leader , String operator , String [] operands ) throws Exception {
    ExpressionObject object = null;
    try {
      loop:
        for ( int i = 0 ; i < OPERATORS.length ; i++ ) {
          if ( operator.equalsIgnoreCase( OPERATORS[i] ) ) {
            // i+1 turns the zero-based position into the 1-based constant space used by the cases.
            switch ( i+1 ) {
              case PLUS_OPERATOR:      return sumOperator( leader , operands );
              case MINUS_OPERATOR:      return minusOperator( leader , operands );
              case TIMES_OPERATOR:      return timesOperator( leader , operands );
              case DIVIDE_OPERATOR:      return divideOperator( leader , operands );
              case POWER_OPERATOR:      return powerOperator( leader , operands );
              case TALL_OPERATOR:      return tallOperator( leader , operands );
              case WIDE_OPERATOR:      return wideOperator( leader , operands );
              case TRANSPOSE_OPERATOR:    return transposeOperator( leader , operands );
              // Maps eq, les, leq, gt, geq, and, or to opcodes 0 to 6; for example gt sits at
              // position 13, so 13+1-11 gives opcode 3.
              case EQUAL_OPERATOR:      return booleanOperator( i+1-EQUAL_OPERATOR    , leader , operands );
              case LESS_OPERATOR:       return booleanOperator( i+1-EQUAL_OPERATOR    , leader , operands );
              case LESSEQ_OPERATOR:      return booleanOperator( i+1-EQUAL_OPERATOR    , leader , operands );
              case GREATER_OPERATOR:      return booleanOperator( i+1-EQUAL_OPERATOR    , leader , operands );
              case GREATEREQ_OPERATOR:    return booleanOperator( i+1-EQUAL_OPERATOR    , leader , operands );
              case AND_OPERATOR:       return booleanOperator( i+1-EQUAL_OPERATOR    , leader , operands );
              case OR_OPERATOR:        return booleanOperator( i+1-EQUAL_OPERATOR    , leader , operands );
            }
            // Stops scanning after the first matching word, so object stays null and is returned
            // for words with no case.
            break loop;
          }
        }
    } catch ( Exception e ) { throw e;}
    return object;
  }

  /**
   * A null list yields a single 1x1 shape, so when every operand was a scalar and parseInputNames
   * returned null, callers still size a one-element result.
   */
  private int [][] getInputDimensions( String [] operands) {
    if ( operands == null ) return new int[][]{{1,1}};
    ExpressionObject object = null;
    int [][] inputDimensions = new int[operands.length][];
    for ( int i = 0 ; i < operands.length ; i++ ) {
      // Each operand must name a registered variable; a missing name gives null and the next call
      // throws.
      object = variables . get(operands[i]);
      inputDimensions[i] = object.getDimension();
    }
    return inputDimensions;
  }

  /**
   * Gathers the flat value arrays that each object's compressObject returns; the routines index
   * them row-major as row*cols+col.
   */
  private double [][] getInputValues ( String [] operands ) {
    if ( operands== null ) return null;
    ExpressionObject object = null;
    double [][] inputValues = new double[operands.length][];
    for ( int i = 0 ; i < operands.length ; i++ ) {
      object = variables . get(operands[i]);
      inputValues[i] = object.compressObject();
    }
    return inputValues;
  }
  
  /**
   * options[0] is the minimum operand count and options[1] the maximum, with 0 meaning no limit.
   * options[2] picks the shape rule: 1 requires all dimensions equal, 2 all but the first (same
   * columns, for tall), 3 only the first (same rows, for wide), 4 a chained inner match for matrix
   * products. Only these three entries are read.
   */
  private void checkInputs ( String operator , int [] options , String [] operands ) throws Exception {
    if ( operands == null )
      throw new Exception(operator+" : Null Inputs");
    // For example, options {2,2,...} with three operands fails the maximum check, so power accepts
    // exactly two.
    if ( options[0] > 0 && operands.length < options[0] || options[1] > 0 && operands.length > options[1] )
      throw new Exception(operator+" : Invalid Number Of Inputs");
    int [][] inputDimensions = getInputDimensions( operands );
    // Every operand must have the same number of dimensions before any per-dimension comparison
    // indexes into the neighbour's shape.
    for ( int i = 0 ; i < operands.length-1 ; i++ )
      if ( inputDimensions[i].length != inputDimensions[i+1].length )
        throw new Exception(operator+" : Mismatched Number Of Input Dimensions");
    for ( int i = 0 ; options[2] == 1 && i < operands.length-1 ; i++ )
      for ( int k = 0 ; k < inputDimensions[i].length ; k++ )
        if ( inputDimensions[i][k] != inputDimensions[i+1][k] )
          throw new Exception(operator+" : Mismatched Input Dimensions");
    for ( int i = 0 ; options[2] == 2 && i < operands.length-1 ; i++ )
      for ( int k = 1 ; k < inputDimensions[i].length ; k++ )
        if ( inputDimensions[i][k] != inputDimensions[i+1][k] )
          throw new Exception(operator+" : Mismatched Input Dimensions");
    for ( int i = 0 ; options[2] == 3 && i < operands.length-1 ; i++ )
      for ( int k = 0 ; k < 1 ; k++ )
        if ( inputDimensions[i][k] != inputDimensions[i+1][k] )
          throw new Exception(operator+" : Mismatched Input Dimensions");
    // Mode 4 compares the column count of each operand with the row count of the next, so a 2x3
    // followed by a 3x1 passes.
    for ( int i = 0 ; options[2] == 4 && i < operands.length-1 ; i++ ) {
      if ( inputDimensions[i].length != 2 && inputDimensions[i+1].length != 2 )
        throw new Exception(operator+" : Mismatched Number Of Input Dimensions");
      if ( inputDimensions[i][1] != inputDimensions[i+1][0] )
        throw new Exception(operator+" : Mismatched Input Dimensions");
    }
  }

  /**
   * Collects the single values of the operands whose shape product is 1, in their original order,
   * and returns null when there are none. For example, names for A (2x2), 2 and 3 give {2, 3}.
   */
  private double [] getInputConstants ( String [] operands ) {
    int [][] inputDimensions = getInputDimensions( operands );
    double [][] inputValues = getInputValues( operands );
    int count = 0;
    double [] allInputConstants = new double[operands.length];
    for ( int a = 0 ; a < operands.length ; a++ ) {
      int inputSize = 1;
      for ( int d = 0 ; d < inputDimensions[a].length ; d++ )
        inputSize *= inputDimensions[a][d];
      if ( inputSize == 1 ) {
        allInputConstants[count++] = inputValues[a][0];
      }
    }
    double [] inputConstants = null;
    if ( count  > 0 ) {
      inputConstants = new double[count];
      for ( int a = 0 ; a < count ; a++ ) {
        inputConstants[a] = allInputConstants[a];
      }
    }
    return inputConstants;
  }

  /**
   * Keeps only the operands whose shape has more than one element and returns them in a new array,
   * or null if every operand is a scalar. The scalar-free names are also written over the front of
   * the caller's array, so any reading of the original order must happen before this call.
   */
  private String [] parseInputNames ( String [] operands ) {
    int [][] inputDimensions = getInputDimensions( operands );
    int count = 0;
    for ( int a = 0 ; a < operands.length ; a++ ) {
      int inputSize = 1;
      for ( int d = 0 ; d < inputDimensions[a].length ; d++ )
        inputSize *= inputDimensions[a][d];
      if ( inputSize > 1 ) {
        operands[count++] = new String( operands[a] );
      }
    }
    String [] operands_0 = null;
    if ( count  > 0 ) {
      operands_0 = new String[count];
      for ( int a = 0 ; a < count ; a++ ) {
        operands_0[a] = new String( operands[a] );
      }
    }
    return operands_0;
  }

  /**
   * Adds every array element-wise and adds the sum of the scalar constants to each element. For
   * example, A=[1,2,3,4] as 2x2 with 2 and 3 gives [6,7,8,9] with A's shape.
   */
  private ExpressionObject sumOperator( ExpressionObject leader , String [] operands ) throws Exception {
    try {
      // Row 0 applies before scalars are split off (at least two operands, any shapes). Row 1 then
      // requires the remaining arrays to have identical shapes.
      int [][] options = { {2 , 0 , 0 , 0 , 0} , { 0 , 0 , 1 , 0 , 0 } };
      checkInputs( "SUM" , options [0] , operands );

      double [] inputConstants = getInputConstants( operands );
      operands = parseInputNames( operands );
      int [][] inputDimensions = getInputDimensions( operands );
      double [][] inputValues = getInputValues( operands );
      // The shape check runs only when named arrays remain. With all scalars the operand list is
      // null and checkInputs would throw on it.
      if ( operands != null || inputConstants == null )
        checkInputs( "SUM" , options [1] , operands );
      double allInputConstants = 0.0;
      for ( int a = 0 ; inputConstants != null && a < inputConstants.length ; a++ )
        allInputConstants += inputConstants[a];
      int inputSize = 1;
      // When only scalars were given, inputDimensions is the {1,1} fallback, so the result is one
      // element holding the constant sum.
      for ( int a = 0 ; a < inputDimensions[0].length ; a++ ) { inputSize *= inputDimensions[0][a]; }
      double [] content = new double[inputSize];
      for ( int a = 0 ; a < content.length ; a++ ) {
        content[a] = allInputConstants;
        for ( int b = 0 ; operands != null && b < operands.length ; b++ )
          content[a] += inputValues[b][a];
      }

      ExpressionObject object = (ExpressionObject)leader.clone();
      object.setDimension( inputDimensions[0] );
      object.expandObject( content );
      return object;
    } catch ( Exception e ) { throw e;}
  }

  /**
   * Subtracts in two separate groups: among the scalar constants the first is added and the rest
   * subtracted, and among the arrays the first is added and the rest subtracted. The two partial
   * results are then added per element.
   */
  private ExpressionObject minusOperator( ExpressionObject leader , String [] operands ) throws Exception {
    try {
      int [][] options = { {2 , 0 , 0 , 0 , 0} , { 0 , 0 , 1 , 0 , 0 } };
      checkInputs( "MINUS" , options [0] , operands );

      double [] inputConstants = getInputConstants( operands );
      operands = parseInputNames( operands );
      int [][] inputDimensions = getInputDimensions( operands );
      double [][] inputValues = getInputValues( operands );
      if ( operands != null || inputConstants == null )
        checkInputs( "MINUS" , options [1] , operands );
      double allInputConstants = 0.0;
      for ( int a = 0 ; inputConstants != null && a < inputConstants.length ; a++ )
        allInputConstants += ( a == 0 ? 1.0 : -1.0)*inputConstants[a];
      int inputSize = 1;
      for ( int a = 0 ; a < inputDimensions[0].length ; a++ ) { inputSize *= inputDimensions[0][a]; }
      double [] content = new double[inputSize];
      for ( int a = 0 ; a < content.length ; a++ ) {
        content[a] = allInputConstants;
        for ( int b = 0 ; operands != null && b < operands.length ; b++ ) {
          double sign = b == 0 ? 1.0 : -1.0;
          content[a] += sign*inputValues[b][a];
        }
      }
      ExpressionObject object = (ExpressionObject)leader.clone();
      object.setDimension( inputDimensions[0] );
      object.expandObject( content );
      return object;
    } catch ( Exception e ) { throw e;}
  }

  /**
   * Multiplies the non-scalar operands as a left-to-right chain of matrix products and scales the
   * product by all scalar constants. For example, A (2x3) times B (3x1) times 2 gives a 2x1
   * result.
   */
  private ExpressionObject timesOperator( ExpressionObject leader , String [] operands ) throws Exception {
    try {
      // Shape mode 4 enforces that each array's column count equals the next array's row count,
      // which the chained multiply needs. Operands are read as two-dimensional.
      int [][] options = { {2 , 0 , 0 , 0 , 0} , { 0 , 0 , 4 , 0 , 0 } };
      checkInputs( "MULTIPLY" , options [0] , operands );

      double [] inputConstants = getInputConstants( operands );
      operands = parseInputNames( operands );
      int [][] inputDimensions = getInputDimensions( operands );
      double [][] inputValues = getInputValues( operands );
      if ( operands != null || inputConstants == null )
        checkInputs( "MULTIPLY" , options [1] , operands );
      double allInputConstants = 1.0;
      for ( int a = 0 ; inputConstants != null && a < inputConstants.length ; a++ )
        allInputConstants *= inputConstants[a];
      int inputRows = 1;
      int inputCols = 1;
      double [] content = null;
      // All-scalar input reduces to a 1x1 result holding the product of the constants.
      if ( operands == null ) {
        content = new double[1];
        content[0] = allInputConstants;
      } else if ( operands.length == 1 ) {
        inputRows = inputDimensions[0][0];
        inputCols = inputDimensions[0][1];
        content = new double[inputValues[0].length];
        for ( int a = 0 ; a < content.length ; a++ ) {
          content[a] = inputValues[0][a]*allInputConstants;
        }
      } else {
        double [][] allInput = null;
        // Step i multiplies the running product by operand i-1. The first step instead builds its
        // left matrix from operand 0, because there is no running product yet.
        for ( int i = 2 ; i <= operands.length ; i++ ) {
          double [][] inputLeft = null;
          double [][] inputRight = new double[inputDimensions[i-1][0]][inputDimensions[i-1][1]];
          for ( int a = 0 ; a < inputRight.length*inputRight[0].length ; a++ ) {
            // Unflattens row-major data: flat index a goes to row a/cols and column a%cols, so for
            // 3 columns index 4 lands at [1][1].
            inputRight[a/inputRight[0].length][a%inputRight[0].length] = inputValues[i-1][a];
          }
          if ( i == 2 ) {
            inputLeft = new double[inputDimensions[i-2][0]][inputDimensions[i-2][1]];
            for ( int a = 0 ; a < inputLeft.length*inputLeft[0].length ; a++ ) {
              inputLeft[a/inputLeft[0].length][a%inputLeft[0].length] = inputValues[i-2][a];
            }
          } else {
            inputLeft = allInput;
          }
          allInput = multiply( inputLeft , inputRight );
        }
        inputRows = allInput.length;
        inputCols = allInput[0].length;
        content = new double[allInput.length*allInput[0].length];
        for ( int a = 0 ; a < content.length ; a++ ) {
          content[a] = allInput[a/allInput[0].length][a%allInput[0].length]*allInputConstants;
        }
      }
      ExpressionObject object = (ExpressionObject)leader.clone();
      object.setDimension( new int[]{inputRows , inputCols} );
      object.expandObject( content );
      return object;
    } catch ( Exception e ) { throw e;}
  }

  /**
   * Textbook triple loop. The result starts at zero, as Java fills new arrays with 0.0, and
   * accumulates left[i][k]*right[k][j], giving a left.rows by right.cols matrix.
   */
  private double [][] multiply( double [][] left , double [][] right ) {
    int zRows = left .length;
    int zCols = right[0].length;
    int zInts = left[0].length;
    double [][] result = new double[zRows][zCols];
    for ( int i = 0 ; i < zRows ; i++ )
      for ( int j = 0 ; j < zCols ; j++ )
        for ( int k = 0 ; k < zInts ; k++ ) {
          result[i][j] += left[i][k]*right[k][j];
        }
    return result;
  }

  /**
   * Divides the first operand by all the rest, element-wise, with scalars allowed anywhere.
   */
  private ExpressionObject divideOperator( ExpressionObject leader , String [] operands ) throws Exception {
    try {
      int [][] options = { {2 , 0 , 0 , 0 , 0} , { 0 , 0 , 1 , 0 , 0 } };
      checkInputs( "DIVIDE" , options [0] , operands );
      // Records whether the first operand is a scalar before parseInputNames reorders the names. A
      // scalar dividend must be kept out of the divisor product and used as the numerator.
      boolean leadingConstant = getInputConstants( new String[]{ operands[0] } ) != null;

      double [] inputConstants = getInputConstants( operands );
      operands = parseInputNames( operands );
      int [][] inputDimensions = getInputDimensions( operands );
      double [][] inputValues = getInputValues( operands );
      if ( operands != null || inputConstants == null )
        checkInputs( "DIVIDE" , options [1] , operands );
      double allInputConstants = 1.0;
      // Skips constant 0 when it is the dividend, so the product covers only scalar divisors.
      for ( int a = leadingConstant ? 1 : 0 ; inputConstants != null && a < inputConstants.length ; a++ )
        allInputConstants *= inputConstants[a];
      int inputSize = 1;
      for ( int a = 0 ; a < inputDimensions[0].length ; a++ ) { inputSize *= inputDimensions[0][a]; }
      double [] content = new double[inputSize];
      if ( operands == null ) {
        content[0] = inputConstants[0];
        // All-scalar case: allInputConstants already holds the product of the divisors.
        // Example: (12 / 2 / 3) gives 2*3=6, then 12/6=2.
        double denom = allInputConstants;
        content[0] = content[0]/denom;
      } else if ( operands.length == 1 ) {
        for ( int a = 0 ; a < content.length ; a++ ) {
          // For example, (A / 2) with A=[4,8] gives [2,4], and (12 / A) with A=[3,4] gives [4,3].
          content[a] = leadingConstant ? inputConstants[0]/(inputValues[0][a]*allInputConstants) : inputValues[0][a]/allInputConstants;
        }
      } else {
        for ( int a = 0 ; a < content.length ; a++ ) {
          double denom = 1.0;
          // Array divisors start at index 1, because array 0 is the dividend unless a scalar
          // leads.
          for ( int b = 1 ; b < operands.length ; b++ ) {
            denom *= inputValues[b][a];
          }
          content[a] = ( leadingConstant ? inputConstants[0]/inputValues[0][a] : inputValues[0][a] )/(denom*allInputConstants);
        }
      }
      ExpressionObject object = (ExpressionObject)leader.clone();
      object.setDimension( inputDimensions[0] );
      object.expandObject( content );
      return object;
    } catch ( Exception e ) { throw e;}
  }

  /**
   * Raises one operand to the power of the other, element-wise. With a scalar base it computes
   * c^A, with a scalar exponent A^c, and with two arrays A[i]^B[i].
   */
  private ExpressionObject powerOperator( ExpressionObject leader , String [] operands ) throws Exception {
    try {
      // The minimum and maximum of 2 force exactly one base and one exponent.
      int [][] options = { {2 , 2 , 0 , 0 , 0} , { 0 , 0 , 1 , 0 , 0 } };
      checkInputs( "POWER" , options [0] , operands );
      boolean leadingConstant = getInputConstants( new String[]{ operands[0] } ) != null;

      double [] inputConstants = getInputConstants( operands );
      operands = parseInputNames( operands );
      int [][] inputDimensions = getInputDimensions( operands );
      double [][] inputValues = getInputValues( operands );
      if ( operands != null || inputConstants == null )
        checkInputs( "POWER" , options [1] , operands );
      int inputSize = 1;
      for ( int a = 0 ; a < inputDimensions[0].length ; a++ ) { inputSize *= inputDimensions[0][a]; }
      double [] content = new double[inputSize];
      if ( operands == null ) {
        // For example, (pow 2 3) yields 8.0 in a single-element result.
        content[0] = Math.pow( inputConstants[0] , inputConstants[1] );
      } else if ( operands.length == 1 ) {
        for ( int a = 0 ; a < content.length ; a++ ) {
          content[a] = leadingConstant ? Math.pow( inputConstants[0] , inputValues[0][a] ) : Math.pow( inputValues[0][a] , inputConstants[0] );
        }
      } else {
        for ( int a = 0 ; a < content.length ; a++ ) {
          content[a] = Math.pow( inputValues[0][a] , inputValues[1][a] );
        }
      }
      ExpressionObject object = (ExpressionObject)leader.clone();
      object.setDimension( inputDimensions[0] );
      object.expandObject( content );
      return object;
    } catch ( Exception e ) { throw e;}
  }

  /**
   * Stacks operands vertically. Arrays keep their rows in order; each scalar constant then becomes
   * an extra row with its value repeated across all columns, placed after the arrays.
   */
  private ExpressionObject tallOperator( ExpressionObject leader , String [] operands ) throws Exception {
    try {
      // Mode 2 in the second check requires every array to share the same trailing dimension, that
      // is, the column count.
      int [][] options = { {1 , 0 , 0 , 0 , 0} , { 0 , 0 , 2 , 0 , 0 } };
      checkInputs( "TALL" , options [0] , operands );

      double [] inputConstants = getInputConstants( operands );
      operands = parseInputNames( operands );
      int [][] inputDimensions = getInputDimensions( operands );
      double [][] inputValues = getInputValues( operands );
      if ( operands != null || inputConstants == null )
        checkInputs( "TALL" , options [1] , operands );
      // Holds the result shape {rows, cols}. Columns start at 1 so an all-scalar stack forms a
      // column vector.
      int inputRows[] = {0 , 1};
      double [] content = null;
      // All scalars: (tall 1 2 3) gives a 3x1 result [1,2,3].
      if ( operands == null ) {
        inputRows[0] = inputConstants.length;
        content = new double[inputRows[0]];
        for ( int a = 0 ; a < content.length ; a++ ) {
          content[a] = inputConstants[a];
        }
      } else if ( inputConstants == null ) {
        inputRows[1] = inputDimensions[0][1];
        for ( int i = 0 ; i < operands.length ; i++ ) {
          inputRows[0] += inputDimensions[i][0];
        }
        content = new double[inputRows[0]*inputDimensions[0][1]];
        int a1 = 0;
        for ( int a = 0 ; a < operands.length ; a++ ) {
          // Row-major storage lets whole arrays be copied back to back when stacking by rows.
          for ( int b = 0 ; b < inputDimensions[a][0]*inputDimensions[a][1] ; b++ ) {
            content[a1++] = inputValues[a][b];
          }
        }
      } else {
        inputRows[0] = inputConstants.length;
        inputRows[1] = inputDimensions[0][1];
        for ( int i = 0 ; i < operands.length ; i++ ) {
          inputRows[0] += inputDimensions[i][0];
        }
        content = new double[inputRows[0]*inputDimensions[0][1]];
        int a1 = 0;
        // Indexes past the arrays continue into the constants, so A (1x3) and B (2x3) with 7 yield
        // 4x3 whose last row is 7,7,7.
        for ( int a = 0 ; a < operands.length + inputConstants.length ; a++ ) {
          for ( int b = 0 ; a < operands.length && b < inputDimensions[a][0]*inputDimensions[a][1] ; b++ ) {
            content[a1++] = inputValues[a][b];
          }
          for ( int b = 0 ; a >= operands.length && b < inputDimensions[0][1] ; b++ ) {
            content[a1++] = inputConstants[a-operands.length];
          }
        }
      }
      ExpressionObject object = (ExpressionObject)leader.clone();
      object.setDimension( inputRows );
      object.expandObject( content );
      return object;
    } catch ( Exception e ) { throw e;}
  }

  /**
   * Concatenates operands horizontally. Each output row is built from that row of every array in
   * turn, followed by every scalar constant once.
   */
  private ExpressionObject wideOperator( ExpressionObject leader , String [] operands ) throws Exception {
    try {
      // Mode 3 requires all arrays to have the same row count.
      int [][] options = { {1 , 0 , 0 , 0 , 0} , { 0 , 0 , 3 , 0 , 0 } };
      checkInputs( "WIDE" , options [0] , operands );

      double [] inputConstants = getInputConstants( operands );
      operands = parseInputNames( operands );
      int [][] inputDimensions = getInputDimensions( operands );
      double [][] inputValues = getInputValues( operands );
      if ( operands != null || inputConstants == null )
        checkInputs( "WIDE" , options [1] , operands );
      // Holds the result shape {rows, cols}. Rows start at 1 so an all-scalar call forms a 1xN row
      // vector.
      int inputCols[] = {1 , 0};
      double [] content = null;
      // The all-scalar content is filled here; the row loop below is skipped because the operand
      // list is null.
      if ( operands == null ) {
        inputCols[1] = inputConstants.length;
        content = new double[inputCols[1]];
        for ( int a = 0 ; a < content.length ; a++ ) {
          content[a] = inputConstants[a];
        }
      } else if ( inputConstants == null ) {inputCols[0] = inputDimensions[0][0];
        for ( int i = 0 ; i < operands.length ; i++ ) {
          inputCols[1] += inputDimensions[i][1];
        }
        content = new double[inputCols[1]*inputDimensions[0][0]];
      } else {
        inputCols[0] = inputDimensions[0][0];
        inputCols[1] = inputConstants.length;
        for ( int i = 0 ; i < operands.length ; i++ ) {
          inputCols[1] += inputDimensions[i][1];
        }
        content = new double[inputCols[1]*inputDimensions[0][0]];
      }
      int a1 = 0;
      // For example, A=[1,2] (2x1) and B=[3,4,5,6] (2x2) with 9 gives 2x4 content [1,3,4,9,
      // 2,5,6,9].
      for ( int r = 0 ; operands != null && r < inputCols[0] ; r++ ) {
        for ( int i = 0 ; i < operands.length ; i++ )
          for ( int c = 0 ; c < inputDimensions[i][1] ; c++ )
            content[a1++] = inputValues[i][r*inputDimensions[i][1]+c];
        for ( int c = 0 ; inputConstants != null && c < inputConstants.length ; c++ )
          content[a1++] = inputConstants[c];
      }
      ExpressionObject object = (ExpressionObject)leader.clone();
      object.setDimension( inputCols );
      object.expandObject( content );
      return object;
    } catch ( Exception e ) { throw e;}
  }

  /**
   * Alternative vertical stack that reads values straight from the variable map without
   * checkInputs; it stacks along the first dimension of operands with any number of dimensions.
   */
  private ExpressionObject tall1Operator( ExpressionObject leader , String [] operands ) throws Exception {
    if ( operands.length < 1 )
      throw new Exception("TALL: Invalid Number Of Inputs");
    ExpressionObject object = null;
    int [][] inputDimensions = new int[operands.length][];
    double [][] inputValues = new double[operands.length][];
    for ( int a = 0 ; a < operands.length ; a++ ) {
      object = variables . get(operands[a]);
      inputDimensions[a] = object.getDimension();
      inputValues[a] = object.compressObject();
    }
    for ( int a = 0 ; a < operands.length-1 ; a++ )
      if ( inputDimensions[a].length != inputDimensions[a+1].length )
        throw new Exception("TALL: Mismatched Number Of Dimensions");
    int count = 0;
    int [] inputCopy = new int[operands.length];
    count = 0;
    int numberOfConstants  = 0;
    double [] allInputConstants = new double[operands.length];
    // Here a scalar is detected by the sum of its dimensions equalling 1, unlike the product test
    // in getInputConstants.
    for ( int a = 0 ; a < operands.length ; a++ ) {
      int inputSize = 0;
      for ( int b = 0 ; b < inputDimensions[a].length ; b++ )
        inputSize += inputDimensions[a][b];
      if ( inputSize == 1 ) {
        allInputConstants[numberOfConstants++] = inputValues[a][0];
      } else { inputCopy[count++] = a; }
    }
    int numberOfInputs = count;
    // When no operand counts as an array, every operand is stacked instead.
    if ( numberOfInputs == 0 ) {
      numberOfInputs = operands.length;
      for ( int a = 0 ; a < numberOfInputs ; a++ )
        inputCopy[a] = a;
    }
    for ( int a = 0 ; a < numberOfInputs-1 ; a++ ) {
      int in = inputCopy[a];
      for ( int b = 1 ; b < inputDimensions[in].length ; b++ )
        if ( inputDimensions[in][b] != inputDimensions[in+1][b] )
          throw new Exception("TALL: Mismatched Dimensions");
    }
    int inSlice = 1;
    for ( int a = 1 ; a < inputDimensions[inputCopy[0]].length ; a++ ) { inSlice *= inputDimensions[inputCopy[0]][a]; }
    int inputSize = 0;
    for ( int a = 0 ; a < numberOfInputs ; a++ ) { inputSize += inSlice*inputDimensions[inputCopy[a]][0]; }
    double [] content = new double[inputSize];
    int a1 = 0;
    for ( int a = 0 ; a < inputSize ; a++ ) {
      int in = inputCopy[a];
      inSlice = inputValues[in].length;
      for ( int b = 0 ; b < inSlice ; b++ ) {
        content[a1++] = inputValues[in][b];
      }
    }
    inputSize = 0;
    for ( int a = 0 ; a < numberOfInputs ; a++ ) { inputSize += inputDimensions[inputCopy[a]][0]; }
    // The first stacked operand's shape array gets the total row count in place and is then reused
    // as the result shape.
    inputDimensions[inputCopy[0]][0] = inputSize;
    ExpressionObject object_0 = (ExpressionObject)leader.clone();
    object_0.setDimension( inputDimensions[inputCopy[0]] );
    object_0.expandObject( content );
    return object_0;
  }

  /**
   * Swaps rows and columns of exactly one two-dimensional operand.
   */
  private ExpressionObject transposeOperator( ExpressionObject leader , String [] operands ) throws Exception {
    try {
      checkInputs( "TRANSPOSE" , new int[]{1 , 1 , 1, 0 , 0} , operands );

      int [][] inputDimensions = getInputDimensions( operands );
      double [][] inputValues = getInputValues( operands );
      int inputSize = inputDimensions[0][0]*inputDimensions[0][1];
      int [] inputDimension = new int[]{inputDimensions[0][1] , inputDimensions[0][0]};
      double [] content = new double[inputSize];
      for ( int i = 0 ; i < inputDimensions[0][0] ; i++ ) {
        for ( int j = 0 ; j < inputDimensions[0][1] ; j++ ) {
          // Element (i,j) at i*cols+j in the input moves to j*rows+i in the output. For example, a
          // 2x3 [1,2,3,4,5,6] becomes 3x2 [1,4,2,5,3,6].
          content[inputDimensions[0][0]*j+i] = inputValues[0][inputDimensions[0][1]*i+j];
        }
      }
      ExpressionObject object = (ExpressionObject)leader.clone();
      object.setDimension( inputDimension );
      object.expandObject( content );
      return object;
    } catch ( Exception e ) {throw e;}
  }

  /**
   * Applies a comparison chain or an and/or fold element-wise, with scalars taking part in every
   * element, and stores 1.0/0.0 or the combined integer bits.
   */
  private ExpressionObject booleanOperator ( int opcode , ExpressionObject leader , String []operands ) throws Exception {
    try {
      int [][] options = { {2 , 0 , 0 , 0 , 0} , { 0 , 0 , 1 , 0 , 0 } };
      checkInputs( "BOOLEAN" , options [0] , operands );
      // Values are captured in the original operand order before parseInputNames rewrites the
      // names, so the single-array case can keep the written order.
      double [][] writtenValues = getInputValues( operands );

      double [] inputConstants = getInputConstants( operands );
      operands = parseInputNames( operands );
      int [][] inputDimensions = getInputDimensions( operands );
      double [][] inputValues = getInputValues( operands );
      if ( operands != null || inputConstants == null )
        checkInputs( "BOOLEAN" , options [1], operands );
      int inputSize = 1;
      for ( int a = 0 ; a < inputDimensions[0].length ; a++ ) { inputSize *= inputDimensions[0][a]; }
      double [] content = new double[inputSize];
      if ( operands == null ) {
        content[0] = evaluateBoolean( opcode , inputConstants );
      } else if ( operands.length == 1 ) {
        for ( int a = 0 ; a < content.length ; a++ ) {
          double [] values = new double[inputConstants.length+1];
          for ( int b = 0 ; b < values.length ; b++ ) {
            // With one array, scalar entries are used as written and the array supplies element a,
            // so (A les 5) compares A[a] against 5.
            values[b] = writtenValues[b].length == 1 ? writtenValues[b][0] : writtenValues[b][a];
          }
          content[a] = evaluateBoolean( opcode , values );
        }
      } else {
        for ( int a = 0 ; a < content.length ; a++ ) {
          int [] numberOfInputs = {operands.length , inputConstants == null ? 0 : inputConstants.length};
          double [] values = new double[numberOfInputs[0]+numberOfInputs[1]];
          for ( int b = 0 ; b < values.length ; b++ ) {
            // With several arrays, array values come first and scalar constants follow, whatever
            // their written positions.
            values[b] = b < numberOfInputs[0] ? inputValues[b][a] : inputConstants[b-numberOfInputs[0]];
          }
          content[a] = evaluateBoolean( opcode , values );
        }
      }
      ExpressionObject object = (ExpressionObject)leader.clone();
      object.setDimension( inputDimensions[0] );
      object.expandObject( content );
      return object;
    } catch ( Exception e ) { throw e;}
  }

  // opcodes 0-4 are comparisons yielding 1.0/0.0, 5 and 6 are bitwise and/or
  private double evaluateBoolean( int opcode , double [] operands ) {
    double status = 0.0;
    status = operands != null && opcode >= 5 ? operands[0] : status;
    boolean result = true;
    // The result flag in the condition stops a comparison chain at its first failing pair, as in
    // (1 les 3 les 2), which fails on 3<2.
    for ( int i = 0 ; operands != null && result && i < operands.length -1 ; i++ ) {
      switch ( opcode ) {
        case 0: result = operands[i]   == operands[i+1]; break;
        case 1: result = operands[i]   <  operands[i+1]; break;
        case 2: result = operands[i]  <= operands[i+1]; break;
        case 3: result = operands[i]   >  operands[i+1]; break;
        case 4: result = operands[i]  >= operands[i+1]; break;
        case 5: result = true; status = andor(opcode-5 ,  status , operands[i+1]); break;
        case 6: result = true; status = andor(opcode-5 ,  status , operands[i+1]); break;
      }
      // For comparison opcodes the status is rewritten each pair, so it ends as the last pair
      // tested.
      status = opcode < 5 ? ( result ? 1.0 : 0.0 ) : status;
    }
    return status;
  }

  private double andor( int opcode , double status , double operand1 ) {
    // Both values are truncated to long before the bit operation, so 3.9 and 1.2 act as 3 and 1.
    long ll = (long)status;
    long rr = (long)operand1;
    return opcode == 0 ? (double)( ll & rr ) : (double)( ll | rr );
  }
}
