/*
 * Parses a text formula in the placeholder variable $N into a tree of operator and function nodes,
 * then evaluates that tree at chosen x values. setExpression first normalizes the text with
 * spacefyExpression so that tokens are separated by single spaces. createEquation then builds the
 * tree by reading the first token and recursing on the rest, rotating nodes when an operator binds
 * tighter than the root of the subtree to its right. Each $N leaf is a Number node recorded in
 * pointEquations; value(double) writes x into those leaves and evaluates the root recursively.
 * setExpression must succeed before value is called.
 */
package gov.velvetro.controls.applications.studies;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenericFunction extends Function 
{

  /**
   * Function names that spacefyExpression matches as token prefixes; the constructor also uses
   * them as keys of the functions table.
   */
  private final String FUNCTION_SIN = "sin";
  private final String FUNCTION_COS = "cos";
  private final String FUNCTION_TAN = "tan";
  private final String FUNCTION_ASIN = "asin";
  private final String FUNCTION_ACOS = "acos";
  private final String FUNCTION_ATAN = "atan";
  private final String FUNCTION_EXP = "exp";
  private final String FUNCTION_LOG = "log";
  private final String FUNCTION_SQRT = "sqrt"; 
  /**
   * Operator symbols; the same strings key the operations table and are tested as token prefixes
   * when spacing the text.
   */
  private final String FUNCTION_ADDITION = "+";
  private final String FUNCTION_SUBTRACTION = "-";
  private final String FUNCTION_MULTIPLICATION = "*";
  private final String FUNCTION_DIVISION = "/";
  /**
   * Placeholder for the x variable; each occurrence becomes a Number leaf whose value
   * value(double) overwrites before evaluation.
   */
  private final String POINT = "$N";
  /**
   * Written after every emitted token; the parenthesis substrings in the parsing methods depend on
   * that trailing space.
   */
  private final String SPACE = " ";

  /**
   * Node of the expression tree. Binary operators use both slots and the function nodes use only
   * rightOperand. The tree for the rest of the text is built first, and the operand read before it
   * is then attached into an empty left slot.
   */
  private abstract class Equation 
  {
    Equation leftOperand = null;
    Equation rightOperand = null;

    public Equation () 
    {

    }

    /***
     * The basic add operand method is the same as addRightOperand
     */
    public void addOperand (Equation operand) 
    {
      addRightOperand (operand);
    }

    /**
     * Walks down the chain of right children and fills the first empty right slot, so an operand
     * already set is never overwritten.
     */
    public void addRightOperand (Equation operand) 
    {
      if (rightOperand == null) {
        rightOperand = operand;
      }
      else {
        rightOperand.addRightOperand (operand);
      }
    }
    
    /**
     * Mirror of addRightOperand along left children. After the text following a number is parsed,
     * this walk reaches the leftmost empty slot and puts the number there, e.g. (? + 4) becomes (3
     * + 4) for "3 + 4".
     */
    public void addLeftOperand (Equation operand) 
    {
      if (leftOperand == null) {
        leftOperand = operand;
      }
      else {
        leftOperand.addLeftOperand (operand);
      }
    }

    /**
     * Same slot as getRightOperand; the function nodes keep their single argument there.
     */
    public Equation getOperand () 
    {
      return rightOperand;
    }

    public Equation getLeftOperand ()
    {
      return leftOperand;
    }

    /***
     * Removes leftOperand and returns it.
     */
    public Equation removeLeftOperand ()
    {
      // Used by createOperatorEquation when rotating: the detached subtree becomes the right
      // operand of the tighter operator, and the emptied slot then receives that operator.
      Equation returnLeftOperand = leftOperand;
      leftOperand = null;
      return returnLeftOperand;
    }

    public Equation getRightOperand ()
    {
      return rightOperand;
    }

    /**
     * Tells whether this operator must bind tighter than the given root of the subtree parsed to
     * its right; false means no rotation.
     */
    public boolean hasPrecedence (Equation equation)
    {
      return false;
    }

    /**
     * Default for a node without its own evaluation; each subclass shown overrides it.
     */
    public double value () throws Exception 
    {
      return 0.0d;
    }
  }

  /**
   * Leaf holding either a constant or, when recorded in pointEquations, the current x value.
   */
  private class Number extends Equation 
  {
    protected double number;

    public Number () 
    {
      super();
    }

    public Number (double aNumber) 
    {
      super();
      number = aNumber;
    }
    
    /**
     * Parses a token. On failure the value becomes 1 and false is returned, and
     * createNumberEquation then drops the node.
     */
    public boolean setNumber (String strNumber)
    {
      try {
        number = Double.parseDouble (strNumber);
      }
      catch (NumberFormatException e) {
        number = 1;
        return false;
      }
      return true;
    }

    public void setNumber (int intNumber)
    {
      number = intNumber;
    }

    public void setNumber (double dblNumber)
    {
      number = dblNumber;
    }

    public double value () throws Exception 
    {
      return number;
    }

    /**
     * Prints the double as Java formats it, e.g. 2.0 for the token "2".
     */
    public String toString ()
    {
      return "" + number;
    }
  }

  public class Addition extends Equation
  {
    public Addition ()
    {
      super();
    }
    
    /**
     * Evaluates both subtrees recursively; an empty slot left by the parse is reported as an
     * exception rather than treated as zero.
     */
    public double value () throws Exception 
    {
      if (leftOperand != null && rightOperand != null) {
        return leftOperand.value() + rightOperand.value();
      }
      throw new Exception ("Don't have 2 operands for  addition operation");
    }
    
    /**
     * Prints the subtree fully parenthesized, with "?" for an empty slot, so the partial trees
     * logged during parsing show where operands are still missing.
     */
    public String toString ()
    {
      String string = "(";
      if (leftOperand == null) {
        string += "?";
      }
      else {
        string += leftOperand.toString ();
      }
      string += " + ";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      string += ")";
      return string;
    }
  }

  /**
   * Left minus right. Its hasPrecedence stays false, so a Subtraction never triggers a rotation
   * itself.
   */
  private class Subtraction extends Equation
  {
    public Subtraction ()
    {
      super();
    }
    
    public double value () throws Exception 
    {
      if (leftOperand != null && rightOperand != null) {
        return leftOperand.value() - rightOperand.value();
      }
      throw new Exception ("Don't have 2 operands for  subtraction operation");
    }

    public String toString ()
    {
      String string = "(";
      if (leftOperand == null) {
        string += "?";
      }
      else {
        string += leftOperand.toString ();
      }
      string += " - ";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      string += ")";
      return string;
    }
  }

  private class Multiplication extends Equation
  {
    public Multiplication ()
    {
      super();
    }
    
    /**
     * Called with the root of the subtree to its right. True for + or - makes
     * createOperatorEquation pull that subtree's left operand under this node, so "2 * 3 + 4"
     * becomes ((2 * 3) + 4) and evaluates to 10.
     */
    public boolean hasPrecedence (Equation equation)
    {
      if (equation instanceof Addition || equation instanceof Subtraction)
        return true;
      else
        return false;
    }

    public double value () throws Exception 
    {
      if (leftOperand != null && rightOperand != null) {
        return leftOperand.value() * rightOperand.value();
      }
      throw new Exception ("Don't have 2 operands for " +
                           " multiplication operation");
    }

    public String toString ()
    {
      String string = "(";
      if (leftOperand == null) {
        string += "?";
      }
      else {
        string += leftOperand.toString ();
      }
      string += " * ";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      string += ")";
      return string;
    }
  }


  private class Division extends Equation
  {
    public Division ()
    {
      super();
    }
    
    /**
     * Also true against a Multiplication root, so a Division takes the left operand of a
     * Multiplication, an Addition or a Subtraction to its right.
     */
    public boolean hasPrecedence (Equation equation)
    {
      if (equation instanceof Multiplication || 
          equation instanceof Subtraction ||
          equation instanceof Addition)
        return true;
      else
        return false;
    }

    public double value () throws Exception 
    {
      // The divisor is evaluated once for the zero test and again for the quotient; only an exact
      // 0.0 is rejected.
      if (leftOperand != null && rightOperand != null) {
        if (rightOperand.value() == 0)
          throw new Exception ("Division by zero");
        else
          return leftOperand.value() / rightOperand.value();
      }
      throw new Exception ("Don't have 2 operands for " +
                           " multiplication operation");
    }

    public String toString ()
    {
      String string = "(";
      if (leftOperand == null) {
        string += "?";
      }
      else {
        string += leftOperand.toString ();
      }
      string += " / ";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      string += ")";
      return string;
    }
  }


  /**
   * Single-argument function: createFunctionEquation places the argument in rightOperand through
   * addOperand, and Math.sin reads it in radians.
   */
  private class Sine extends Equation
  {
    public Sine ()
    {
      super();
    }
    
    public double value () throws Exception 
    {
      double result = 0.0;

      if (rightOperand == null) {
        throw new Exception ("Don't have operands for  sin ()" + 
                             " operation");
      }
      result = Math.sin (rightOperand.value());

      return result;
    }

    public String toString ()
    {
      String string = "sin (";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      return string;
    }
  }

  private class Cosine extends Equation
  {
    public Cosine ()
    {
      super();
    }
    
    public double value () throws Exception 
    {
      double result = 0.0;

      if (rightOperand == null) {
        throw new Exception ("Don't have operands for  cos ()" + 
                             " operation");
      }
      result = Math.cos (rightOperand.value());

      return result;
    }
    
    public String toString ()
    {
      String string = "cos (";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      return string;
    }
  }

  private class Tangent extends Equation
  {
    public Tangent ()
    {
      super();
    }
    
    public double value () throws Exception 
    {
      double result = 0.0;

      if (rightOperand == null) {
        throw new Exception ("Don't have operands for  tan ()" + 
                             " operation");
      }
      result = Math.tan (rightOperand.value());

      return result;
    }

    public String toString ()
    {
      String string = "tan (";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      return string;
    }
  }

  private class ArcSine extends Equation
  {
    public ArcSine ()
    {
      super();
    }
    
    public double value () throws Exception 
    {
      if (rightOperand == null) {
        throw new Exception ("Don't have operands for  asin ()" + 
                             " operation");
      }

      // The argument is evaluated once, so the range test and the error message use the same
      // value; values outside [-1, 1] throw instead of reaching Math.asin.
      double operand = rightOperand.value ();

      if (operand <= 1.0d && operand >= -1.0d)
        return Math.asin (operand);

      throw new Exception ("Argument (" + operand + ") out of " +
                           "range for asin (). " +
                           "Range is [-1.0, 1.0]");
    }

    public String toString ()
    {
      String string = "asin (";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      return string;
    }
  }

  private class ArcCosine extends Equation
  {
    public ArcCosine ()
    {
      super();
    }
    
    public double value () throws Exception 
    {
      if (rightOperand == null) {
        throw new Exception ("Don't have operands for  acos ()" + 
                             " operation");
      }

      // Same range rule as ArcSine, applied before Math.acos.
      double operand = rightOperand.value ();

      if (operand <= 1.0d && operand >= -1.0d)
        return Math.acos (operand);

      throw new Exception ("Argument (" + operand + ") out of " +
                           "range for acos (). " +
                           "Range is [-1.0, 1.0]");
    }

    public String toString ()
    {
      String string = "acos (";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      return string;
    }
  }

  private class ArcTangent extends Equation
  {
    public ArcTangent ()
    {
      super();
    }
    
    public double value () throws Exception 
    {
      double result = 0.0;

      if (rightOperand == null) {
        throw new Exception ("Don't have operands for  atan ()" + 
                             " operation");
      }
      result = Math.atan (rightOperand.value());

      return result;
    }

    public String toString ()
    {
      String string = "atan (";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      return string;
    }
  }
  
  private class Exp extends Equation
  {
    public Exp ()
    {
      super();
    }
    
    public double value () throws Exception 
    {
      double result = 0.0;

      if (rightOperand == null) {
        throw new Exception ("Don't have operands for  exp ()" + 
                             " operation");
      }
      result = Math.exp (rightOperand.value());

      return result;
    }

    public String toString ()
    {
      String string = "exp (";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      return string;
    }
  }

  private class Logarithm extends Equation
  {
    public Logarithm ()
    {
      super();
    }
    
    public double value () throws Exception 
    {
      double result = 0.0;
      double rightValue = 0.0;

      if (rightOperand == null) {
        throw new Exception ("Don't have operands for  log ()" + 
                             " operation");
      }
      rightValue = rightOperand.value ();

      // Only negative arguments are rejected; 0 passes, and Math.log returns negative infinity for
      // it, which is returned as is.
      if (rightValue >= 0)
        result = Math.log (rightValue);
      else throw new Exception ("Argument (" + rightValue + ") out of " +
                             "range for log (). " +
                             "Argument cannot be negative.");

      return result;
    }

    public String toString ()
    {
      String string = "log (";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      return string;
    }
  }

  private class Sqrt extends Equation
  {
    public Sqrt ()
    {
      super();
    }
    
    public double value () throws Exception 
    {
      double result = 0.0;
      double rightValue = 0.0;

      if (rightOperand == null) {
        throw new Exception ("Don't have operands for  sqrt ()" + 
                             " operation");
      }
      rightValue = rightOperand.value ();

      // Rejects negative arguments before Math.sqrt is called.
      if (rightValue >= 0)
        result = Math.sqrt (rightValue);
      else throw new Exception ("Argument (" + rightValue + ") out of " +
                             "range for sqrt (). " +
                             "Argument cannot be negative.");

      return result;
    }

    public String toString ()
    {
      String string = "sqrt (";
      if (rightOperand == null) {
        string += "?";
      }
      else {
        string += rightOperand.toString ();
      }
      return string;
    }
  }


  /**
   * Factory stored in the lookup tables so that each parse gets a fresh node; a node holds its own
   * operands, so one instance cannot appear at two places in a tree.
   */
  public interface EquationCreator 
  {
    public Equation createEquation ();
  }


  /**
   * Keyed by the lowercase function name; createEquation lowercases the token before looking it up
   * here.
   */
  private Hashtable<String, EquationCreator> functions;
  /**
   * Keyed by the operator symbol exactly as it appears in the spacefied text.
   */
  private Hashtable<String, EquationCreator> operations;

  /**
   * Current x. createPointEquation copies it into each new $N leaf, and value writes it into every
   * recorded leaf before evaluating.
   */
  private double point = 0;

  /***
   * Keeps section point (x position) so values can be calculated.
   * They all point to the same point value.
   */
  private Vector<Equation> pointEquations;

  /***
   * Keeps a copy of the expression to allow export.
   */
  private String expression;

  /**
   * Root of the parsed tree; value(double) throws while it is null.
   */
  private Equation equation = null;


  /**
   * Fills the two lookup tables that createEquation consults and creates the empty leaf list. No
   * expression is set yet, so value throws until setExpression is called.
   */
  public GenericFunction ()
  {
    functions = new Hashtable<String, EquationCreator> ();

    functions.put (FUNCTION_SIN, new EquationCreator () {
        public Equation createEquation () {
          return new Sine ();  }
      });

    functions.put (FUNCTION_COS, new EquationCreator () {
        public Equation createEquation () {
          return new Cosine (); }
      });

    functions.put (FUNCTION_TAN, new EquationCreator () {
        public Equation createEquation () {
          return new Tangent (); }
      });

    functions.put (FUNCTION_ASIN, new EquationCreator () {
        public Equation createEquation () {
          return new ArcSine (); }
      });

    functions.put (FUNCTION_ACOS, new EquationCreator () {
        public Equation createEquation () {
          return new ArcCosine (); }
      });

    functions.put (FUNCTION_ATAN, new EquationCreator () {
        public Equation createEquation () {
          return new ArcTangent (); }
      });
    functions.put (FUNCTION_EXP, new EquationCreator () {
        public Equation createEquation () {
          return new Exp (); }
      });
    functions.put (FUNCTION_LOG, new EquationCreator () {
        public Equation createEquation () {
          return new Logarithm (); }
      });
    functions.put (FUNCTION_SQRT, new EquationCreator () {
        public Equation createEquation () {
          return new Sqrt (); }
      });

    operations = new Hashtable<String, EquationCreator> ();

    operations.put (FUNCTION_ADDITION, new EquationCreator () {
        public Equation createEquation () {
          return new Addition ();  }
      });

    operations.put (FUNCTION_SUBTRACTION, new EquationCreator () {
        public Equation createEquation () {
          return new Subtraction (); }
      });

    operations.put (FUNCTION_MULTIPLICATION, new EquationCreator () {
        public Equation createEquation () {
          return new Multiplication (); }
      });

    operations.put (FUNCTION_DIVISION, new EquationCreator () {
        public Equation createEquation () {
          return new Division (); }
      });

    pointEquations = new Vector<Equation> ();
  }

  /**
   * With a stepped interval reported by the base class, x = start + (end - start) / steps * index;
   * e.g. start 0, end 10, steps 5 and index 2 give 4. Without steps the index itself is used as x.
   */
  public Double value (int aPoint) throws Exception 
  {
    if (hasSteps()) {
      /***
       * Equation has a predefined interval and number of steps.
       * It must be recalculated to get the correspondent x value
       * to a given point.
       */
      point = (getEnd () - getStart ()) / getSteps () * aPoint;
      point += getStart ();

      Log.debug ("STEP [" + aPoint + "]: $N = " + point);
    }
    else {
      point = aPoint;
    }

    return value (point);
  }

  /**
   * Writes the new x into every $N leaf, then evaluates the whole tree. Errors from any node, such
   * as a missing operand, division by zero or an out-of-range argument, reach the caller.
   */
  public Double value (double aPoint) throws Exception 
  {
    point = aPoint;

    if (equation != null) {
      // The cast holds because createEquation records only Number nodes in this list.
      for (int i=0; i<pointEquations.size(); i++) {
        ((Number)pointEquations.elementAt(i)).setNumber(point);
      }

      Double result = new Double (equation.value ());

      Log.debug ("f(" + point + ") = " + result);

      return result;
    }
    else {
      throw new Exception ("Equation is not defined.");
    }
  }

  public void setExpression (String stringExpression) throws Exception 
  {
    // Normalization runs first, so an unrecognized token throws here before any field changes and
    // the previous expression stays usable.
    stringExpression = spacefyExpression (stringExpression);
    Log.debug ("SpacefiedExpression: " + stringExpression);
    // Leaves of the previous tree are dropped before parsing records the new ones.
    pointEquations.clear ();
    equation = createEquation (stringExpression);
    // If parsing returned null, this call throws, leaving equation null and expression unchanged.
    Log.debug ("Equation: " + equation.toString());
    // The stored text is the spacefied form, which getExpression returns and writeXML exports.
    expression = stringExpression;
  }

  /***
   * Tries to build and evaluate expression to make sure it will not fail.
   */
  public boolean checkExpression (String expression, int x)
  {
    // Replaces the current expression as a side effect, even when the later evaluation fails. x
    // goes through value(int), so with steps set it is used as a step index.
    try {
      Log.warning ("Building expression...");
      setExpression (expression);
      Log.warning ("done.");
    }
    catch (Exception e) {
      Log.warning ("Failed to build expression. Please review it.");
      Log.warning (e);
      return false;
    }

    try {
      Log.warning ("Evaluating expression...");
      // Catches evaluation errors such as division by zero or an undefined tree; which phase
      // failed is visible only in the log, since both return false.
      value (x);
      Log.warning ("done.");
    }
    catch (Exception e) {
      Log.warning ("Failed to evaluate expression with $N=" + x + 
                   ". Please review it");
      Log.warning (e);
      return false;
    }

    return true;

  }

  /**
   * Handles a first token that starts with begin. It emits begin and a space, spaces the rest of
   * that token, then spaces the remaining text. It returns null when the token does not start with
   * begin, so the caller tries the next form. The caller must have trimmed stringExpression so
   * that the token sits at index 0.
   */
  private String insertSpace (String begin, String token, 
                              String stringExpression, StringTokenizer tokenizer)
    throws Exception
  {
    Log.debug ("Insert: \"" + begin + "\" - \"" + token + "\" - \"" + 
               stringExpression + "\"");
    String newExpression = "";
    if (token.startsWith (begin)) {
      newExpression += begin + SPACE;
      if (token.equals(begin) == false) {
        // Text glued after $N follows an operand, so a leading minus there is a subtraction;
        // "$N-3" becomes "$N - 3 " rather than $N followed by a negative number.
        newExpression += begin.equals (POINT) ? spacefyAfterOperand (token.substring (begin.length()))
                                              : spacefyExpression (token.substring (begin.length()));
      }

      // hasMoreTokens tells whether whitespace-separated text follows this token;
      // substring(token.length()) yields exactly that text because the token begins the trimmed
      // string.
      if (tokenizer.hasMoreTokens()) {
        Log.debug ("Has more tokens");
        newExpression +=  spacefyExpression (stringExpression.substring(token.length()));
      }

      return newExpression;
    }

    return null;
  }


  /**
    Spaces the text that follows an operand, where a leading minus is a subtraction.
  */
  private String spacefyAfterOperand (String stringExpression) throws Exception
  {
    // Splitting the minus off keeps the number pattern from reading it as a sign, e.g. "-3" after
    // an operand becomes "- 3".
    if (stringExpression.startsWith (FUNCTION_SUBTRACTION))
      stringExpression = FUNCTION_SUBTRACTION + SPACE + stringExpression.substring (1);
    return spacefyExpression (stringExpression);
  }

  /**
    Makes sure all the tokens in the expression are separated by a single
    empty space.
  */
  private String spacefyExpression (String stringExpression) throws Exception
  {
    // Trimming puts the first token at index 0, which every substring(token.length()) below
    // depends on.
    stringExpression = stringExpression.trim ();

    Log.debug ("Spacefy: \"" + stringExpression + "\"");

    // Only the first whitespace token is examined per call. The rest is handled by recursion, so
    // each emitted token ends with one SPACE.
    StringTokenizer tokenizer = new StringTokenizer (stringExpression);

    if (tokenizer.hasMoreTokens ()) {
      String token = tokenizer.nextToken ();

      // Forms are tried in a fixed order: parentheses, function names and $N as prefixes, then an
      // operator glued to a signed number, then a plain number, then bare operators. Bare
      // operators come last, so a leading "-3" is read as a negative number.
      String start;

      /***
        All that starts with "(" should be immediately inserted with an empty space
        after.
      */
      start = insertSpace ("(", token, stringExpression, tokenizer);
      if (start != null) return start;

      /***
        Idem for ")"
      */
      start = insertSpace (")", token, stringExpression, tokenizer);
      if (start != null) return start;
      
      /***
        Idem for "sin"
      */
      start = insertSpace (FUNCTION_SIN, token, stringExpression, tokenizer);
      if (start != null) return start;

      /***
        Idem for "cos"
      */
      start = insertSpace (FUNCTION_COS, token, stringExpression, tokenizer);
      if (start != null) return start;

      /***
        Idem for "tan"
      */
      start = insertSpace (FUNCTION_TAN, token, stringExpression, tokenizer);
      if (start != null) return start;

      /***
        Idem for "asin"
      */
      start = insertSpace (FUNCTION_ASIN, token, stringExpression, tokenizer);
      if (start != null) return start;

      /***
        Idem for "acos"
      */
      start = insertSpace (FUNCTION_ACOS, token, stringExpression, tokenizer);
      if (start != null) return start;

      /***
        Idem for "atan"
      */
      start = insertSpace (FUNCTION_ATAN, token, stringExpression, tokenizer);
      if (start != null) return start;

      /***
        Idem for "exp"
      */
      start = insertSpace (FUNCTION_EXP, token, stringExpression, tokenizer);
      if (start != null) return start;

      /***
        Idem for "log"
      */
      start = insertSpace (FUNCTION_LOG, token, stringExpression, tokenizer);
      if (start != null) return start;

      /***
        Idem for "sqrt"
      */
      start = insertSpace (FUNCTION_SQRT, token, stringExpression, tokenizer);
      if (start != null) return start;

      /***
        Idem for "$N"
      */
      start = insertSpace (POINT, token, stringExpression, tokenizer);
      if (start != null) return start;


      /***
        Deals with a signed number right after an addition
      */
      Pattern p = Pattern.compile("[+]([+|-]\\d+(\\.\\d+)?([e|E][+|-]?\\d+)?)(.*)");
      // An operator glued to a signed number keeps the sign with the number. Group 1 is the number
      // and group 4 is whatever follows it inside the token, which is then spaced as text after an
      // operand; "+-2.5" becomes "+ -2.5 ".
      Matcher m = p.matcher(token);
      if (m.matches()) {
        Log.debug (">>>" + m.group(1));
        return FUNCTION_ADDITION + SPACE + m.group(1) + SPACE + 
          spacefyAfterOperand (m.group(4) + 
                             stringExpression.substring(token.length()));
      }

      /***
        Idem for subtraction
      */
      p = Pattern.compile ("[-]([+|-]\\d+(\\.\\d+)?([e|E][+|-]?\\d+)?)(.*)");
      // Same for a minus, so "--3" becomes "- -3 ".
      m = p.matcher (token);
      if (m.matches()) {
        Log.debug (">>>" + m.group(1));
        return FUNCTION_SUBTRACTION + SPACE + m.group(1) + SPACE + 
          spacefyAfterOperand (m.group(4) + 
                             stringExpression.substring(token.length()));
      }
       
      /***
        Idem for multiplication
      */
      p = Pattern.compile ("[*]([+|-]\\d+(\\.\\d+)?([e|E][+|-]?\\d+)?)(.*)");
      m = p.matcher (token);
      if (m.matches()) {
        Log.debug (">>>" + m.group(1));
        return FUNCTION_MULTIPLICATION + SPACE + m.group(1) + SPACE + 
          spacefyAfterOperand (m.group(4) + 
                             stringExpression.substring(token.length()));
      }

      /***
        Idem for division
      */
      p = Pattern.compile ("[/]([+|-]\\d+(\\.\\d+)?([e|E][+|-]?\\d+)?)(.*)");
      m = p.matcher (token);
      if (m.matches()) {
        Log.debug (">>>" + m.group(1));
        return FUNCTION_DIVISION + SPACE + m.group(1) + SPACE + 
          spacefyAfterOperand (m.group(4) + 
                             stringExpression.substring(token.length()));
      }
 
      /***
        Idem for a string that begins with a positive or a negative number not
        starting with an operand.
      */
      p = Pattern.compile ("([-]?\\d+(\\.\\d+)?([e|E][+|-]?\\d+)?)(.*)");
      // Optional leading minus, digits, optional fraction and exponent. For "2*-3", group 1 is "2"
      // and group 4 is "*-3", which the multiplication form then turns into "* -3 ", giving "2 *
      // -3 ".
      m = p.matcher (token);
      if (m.matches()) {
        Log.debug ("NUMBER >>>" + m.group(1));
        return m.group(1) + SPACE +  
          spacefyAfterOperand (m.group(4) + 
                             stringExpression.substring(token.length()));
      }


      /***
        Makes sure an operand is always followed by a space.
      */
      start = insertSpace (FUNCTION_MULTIPLICATION, token, stringExpression, tokenizer);
      // Bare operators are reached only when no number follows the operator inside the token, e.g.
      // "*(" or a lone "-".
      if (start != null) return start;

      start = insertSpace (FUNCTION_DIVISION, token, stringExpression, tokenizer);
      if (start != null) return start;

      start = insertSpace (FUNCTION_ADDITION, token, stringExpression, tokenizer);
      if (start != null) return start;

      start = insertSpace (FUNCTION_SUBTRACTION, token, stringExpression, tokenizer);
      if (start != null) return start;


      // A token that matches none of the forms makes the expression invalid.
      throw new Exception ("Unrecognized token \"" + token + "\"");
    }
    else {
      // A blank string produces an empty result, which ends the recursion.
      return "";
    }
  }

  /***
    Builds the equation tree for a spacefied expression.
   */
  private Equation createEquation (String stringExpression) 
  {
    // The first token picks the node kind, and each case parses the remainder recursively, so the
    // tree for later text exists before earlier operands are attached to its left slots. Input
    // without tokens yields null.
    Log.debug ("createEquation (" + stringExpression + ")");
    StringTokenizer tokenizer = new StringTokenizer (stringExpression);

    /***
      A null or empty string means an empty expression.
    */
    if (stringExpression == null) return null;

    if (stringExpression == "") return null;

    // The tokenizer already skips leading blanks; trimming makes the "(" test and the later
    // indexOf and substring offsets see the first token at index 0.
    stringExpression = stringExpression.trim();

    String token;

    try {
      token = tokenizer.nextToken ();
    }
    catch (NoSuchElementException e) {
      return null;
    }

    /***
      Stuff between parenthesis has to be evaluated as an entire expression
      first.
    */
    if (stringExpression.startsWith ("(")) {
      // A leading "(" is handled before any token lookup, so a parenthesized group becomes one
      // subtree.
      return createParenthesisEquation (stringExpression);
    }
    else if (functions.containsKey (token.toLowerCase())) {
      // Function names match case-insensitively because the token is lowercased for the lookup.
      return createFunctionEquation (token, stringExpression);
    }
    else if (operations.containsKey (token)) {
      // A leading operator means its left operand comes from earlier text; the caller attaches
      // that operand later through addLeftOperand.
      return createOperatorEquation (token, stringExpression);
    }
    else if (token.equals(POINT)) {
      Equation pointEquation = createPointEquation (token, stringExpression);
      // Each $N leaf is recorded so that value(double) can overwrite it. When more text follows
      // the point, the leftmost leaf under the returned root is recorded instead. value(double)
      // casts every entry to Number, so each recorded node must be a Number.
      if (pointEquation instanceof Number)
        pointEquations.add (pointEquation);
      else {
        // When text follows $N, the point Number was attached by addLeftOperand at the end of the
        // left chain, so following left children from the root reaches it; "$N * 2 + 1" gives ((x
        // * 2) + 1), whose leftmost leaf is x.
        Equation pointLeaf = pointEquation.getLeftOperand ();
        while (pointLeaf.getLeftOperand () != null)
          pointLeaf = pointLeaf.getLeftOperand ();
        pointEquations.add (pointLeaf);
      }
      return pointEquation;
    }
    else {
      // Anything else is treated as a number; createNumberEquation returns null if it does not
      // parse.
      return createNumberEquation (token, stringExpression);
    }
  }

  /**
   * Expects a trimmed spacefied string starting with "(". If the matching ")" is the last
   * character, the outer pair is stripped and the inside parsed. Otherwise the group becomes the
   * left operand of the operator that must follow the ")". For "( 1 + 2 ) * 3" the close index is
   * 8, the left text is " 1 + 2" and the right text is " * 3".
   */
  private Equation createParenthesisEquation (String stringExpression) 
  {
    String leftOperand;
    String rightOperand;
    String operatorToken;
    Equation equation;

    Log.debug ("Expression starts with \"(\"");
    int closeParenthesisIndex = getCloseParenthesisIndex (stringExpression);
    Log.debug ("Close parenthesis at " + closeParenthesisIndex + 
               "; Expression = \"" + stringExpression + "\"");
    if (closeParenthesisIndex == (stringExpression.length()-1)) {
      stringExpression = stringExpression.substring (1, 
                                                     stringExpression.length()-1);
      Log.debug ("Trimmed parenthesis: " + stringExpression);
      return createEquation (stringExpression);
    }
    else {
      // Start index 1 skips the "(" and end index closeParenthesisIndex - 1 drops the space
      // spacefyExpression placed before the ")".
      leftOperand = stringExpression.substring (1, 
                                                closeParenthesisIndex - 1);
      rightOperand = stringExpression.substring (closeParenthesisIndex + 1, 
                                                 stringExpression.length());
      StringTokenizer rightSideTokenizer = new StringTokenizer (rightOperand);
      operatorToken = rightSideTokenizer.nextToken ();
      // Text after the group must start with an operator; anything else yields null.
      if (operations.containsKey (operatorToken)) {
        equation = createEquation (rightOperand);
        // addLeftOperand walks to the leftmost empty slot, so for "( 1 + 2 ) * 3 + 4" the group
        // fills the left of the Multiplication inside ((? * 3) + 4).
        equation.addLeftOperand (createEquation (leftOperand));
        return equation;
      }
      else {
        return null;
      }
    }
  }
  
  /**
   * The function token is followed by a parenthesized argument. If its ")" ends the text, the
   * whole group is the argument. Otherwise the argument is the inside of the group, and the
   * function node becomes the left operand of the following operator, e.g. "sin ( 2 ) + 1" gives
   * sin(2) on the left of an Addition with right operand 1.
   */
  private Equation createFunctionEquation (String token, String stringExpression)
  {
    Log.debug ("createFunction for " + token + " : " + stringExpression);
    EquationCreator equationCreator;
    Equation operationEquation;

    int closeParenthesisIndex;
    String leftOperand;
    String rightExpression;

    try {
      equationCreator = functions.get (token.toLowerCase());
      operationEquation = equationCreator.createEquation ();
      // indexOf finds the first occurrence, which is the leading token because createEquation
      // trimmed the string.
      String remainingExpression = stringExpression.substring 
        (stringExpression.indexOf(token) + token.length());
      remainingExpression = remainingExpression.trim();

      closeParenthesisIndex = getCloseParenthesisIndex (remainingExpression);

      Log.debug ("Close parenthesis at " + closeParenthesisIndex + 
                 "; Expression = \"" + remainingExpression + "\"");
      
      if (closeParenthesisIndex == (remainingExpression.length() - 1)) {
        Equation operand = createEquation(remainingExpression.trim());

        // A failed argument parse fails the whole function call.
        if (operand == null) return null;

        operationEquation.addOperand (operand);
        return operationEquation;
      }
      else {
        // As in createParenthesisEquation, these indexes skip the "(" and the space before the
        // matching ")".
        leftOperand = remainingExpression.substring (1, closeParenthesisIndex - 1);
        rightExpression = remainingExpression.substring (closeParenthesisIndex + 1, 
                                                         remainingExpression.length());
        StringTokenizer rightSideTokenizer = new StringTokenizer (rightExpression);
        String operatorToken = rightSideTokenizer.nextToken ();
        if (operations.containsKey (operatorToken)) {
          // Will deal with the right side of the expression first
          Equation equation = createEquation (rightExpression);
          // The function node goes into the leftmost empty slot of the right-side tree, just as a
          // parenthesized group does.
          operationEquation.addOperand (createEquation (leftOperand));
          equation.addLeftOperand (operationEquation);
          return equation;
        }
        else {
          return null;
        }
      }
    }
    catch (IndexOutOfBoundsException e) {
      // Reached, for example, when no matching ")" exists: the index -1 makes substring(1, -2)
      // throw.
      Log.warning ("Could not proceed parsing expression.");
      return null;
    }
  }

  /**
   * Assumes index 0 holds "(" and counts it as already open. The scan jumps to whichever of the
   * next "(" or ")" comes first until opens equal closes, and returns the index of the matching
   * ")", or -1 when a ")" is missing. "( ( 1 ) )" returns 8.
   */
  private int getCloseParenthesisIndex (String expression)
  {
    int closeCounter = 0;
    int openCounter = 1;
    int nextClose;
    int nextOpen;
    int index = 1;

    Log.debug ("Close parenthesis for expression: " + expression);
    
    while (closeCounter != openCounter &&
           index <= expression.length ()) {
      nextClose = expression.indexOf (")", index);
      nextOpen = expression.indexOf ("(", index);
      Log.debug ("Close = " + nextClose + ";  Open = " + nextOpen +
                 "; Close count = " + closeCounter + "; Open count = " +
                 openCounter + "; index = " + index);
      
      // No further ")" means the group never closes.
      if (nextClose == -1) {
        return -1;
      }
      if (nextOpen < nextClose && nextOpen != -1) {
        openCounter ++;
        index = nextOpen + 1;
      }
      if (nextClose < nextOpen || nextOpen == -1) {
        closeCounter ++;
        index = nextClose + 1;
      }
    }

    if (closeCounter == openCounter) {
      // index is one past the last ")" counted, so subtracting 1 gives its position.
      return (index - 1);
    }
    else {
      return -1;
    }

    
  }

  /**
   * Parses the text after the operator as its right side, then either hangs that tree under the
   * new node or rotates. For "* 3 + 4" the right side is (3 + 4); since * binds tighter than +,
   * the 3 becomes the right operand of *, and the Multiplication takes the 3's place, giving ((? *
   * 3) + 4). The caller then fills the empty slot with the operand before "*".
   */
  private Equation createOperatorEquation (String token, String stringExpression)
  {
    Log.debug ("createOperation for " + token + " : " + stringExpression);

    EquationCreator equationCreator;
    Equation operationEquation;
    Equation rightOperand;

    try {
      // The keys are symbols, so lowercasing leaves them unchanged.
      equationCreator = operations.get (token.toLowerCase());
      operationEquation = equationCreator.createEquation ();

      String remainingExpression = stringExpression.substring 
        (stringExpression.indexOf(token) + token.length());
    
      rightOperand = createEquation (remainingExpression);

      // Null propagates upward, so a failure anywhere below fails this level too.
      if (rightOperand == null) return null;

      if (operationEquation.hasPrecedence (rightOperand)) {
        Log.debug (operationEquation + " has precedence over " +
                   rightOperand + ". Switching sides.");

        // Only the root of the right tree is compared, so one rotation moves this operator down a
        // single level.
        operationEquation.addRightOperand (rightOperand.removeLeftOperand());

        Log.debug (operationEquation.toString());

        // The emptied left slot takes the new operator, which still waits for its own left
        // operand.
        rightOperand.addLeftOperand (operationEquation);

        Log.debug (rightOperand.toString());

        return rightOperand;
      }
      else {
        operationEquation.addRightOperand (rightOperand);
        return operationEquation;
      }
    }
    catch (IndexOutOfBoundsException e) {
      Log.warning ("Could not proceed parsing expression.");
      return null;
    }
  }


  /**
    Replaces the point token by its current value and builds the
    equation through createNumberEquation.
   */
  private Equation createPointEquation (String token, String stringExpression)
  {
    Log.debug ("createPoint for " + token + " : " + stringExpression +
               ". Point = " + point);

    // The leaf is seeded with the current x; value(double) overwrites it before each evaluation.
    token = Double.toString (point);

    stringExpression = stringExpression.substring (POINT.length());
    // The placeholder is replaced by the number text so createNumberEquation finds the token at
    // the start of the string.
    stringExpression = token + " " + stringExpression; 

    return createNumberEquation (token, stringExpression);
  }

  /**
   * Returns a lone Number when the token is the whole expression. Otherwise it parses the rest,
   * which starts with an operator, and hangs the number in the leftmost empty slot of that tree.
   */
  private Equation createNumberEquation (String token, String stringExpression)
  {
    Equation operationEquation;
    Number number = null;

    Log.debug ("createNumber for " + token + " : " + stringExpression);

    try {
      number = new Number ();

      if (number.setNumber (token) == false) {
        Log.warning ("Could not convert \"" + token + "\" to a number." +
                     " Default value for token is set to 1.");
        // An unparsable token fails the whole expression; the Number that setNumber set to 1 is
        // discarded.
        return null;
      }

      StringTokenizer tokenizer = new StringTokenizer (stringExpression);

      // countTokens is checked first, so nextToken is called only when exactly one token exists.
      if (tokenizer.countTokens() == 1 &&
          token.equals (tokenizer.nextToken())) {
        return number;
      }

      String remainingExpression = stringExpression.substring 
        (stringExpression.indexOf(token) + token.length());


      operationEquation = createEquation (remainingExpression);

      operationEquation.addLeftOperand (number);
    
      return operationEquation;
    }
    catch (IndexOutOfBoundsException e) {
      Log.warning ("Could not proceed parsing expression.");
      return null;
    }
    catch (NoSuchElementException e) {
      // A NoSuchElementException from the nested parse leaves this number alone as the result.
      return number;
    }
  }

  /**
   * Spacefied text stored by the last setExpression whose parse succeeded, or null before any.
   */
  public String getExpression ()
  {
    return expression;
  }


  /**
    Writes a representation on XML in the output file.
    The file should be already opened. No detection of error will be done
    here. Just the error detections done in <code>Log.warning (String)</code>

    <p>
    Should return true if the function was properly written or false otherwise
  */
  public boolean writeXML (FileOutputStream output)
  {
    // Writes one self-closing Function element with the stored expression, plus the start and end
    // when the interval is stepped. A write failure is logged and returned as false; the stream is
    // left open.
    try {
      String out = "    <Function Name=\"GenericFunction\" Expression=\"" + 
        expression + "\"";

      if (hasSteps())
        out += " Start=\"" + getStart() + "\" End=\"" + getEnd() + "\"";
      
      out += "/>\n";
      
      output.write (out.getBytes());
      return true;
    }
    catch (IOException e) {
      Log.warning (e);
      return false;
    }
  }




  /**
    Standalone execution for testing purpose only.
  */
  public static void main (String[] argv)
  {
    // With an expression argument, it parses the expression and checks it over an interval. With
    // no arguments it runs a fixed self-test; with any other argument count it prints usage.
    // Exceptions are logged.
    Log.checkEnabled ();

    try {
      if (argv.length >= 1) {
        GenericFunction func = new GenericFunction ();

        func.setExpression (argv[0]);

        if (argv.length==4) {
          // Unparsable values fall back to start 0, end 1 and steps 0.
          int start, end, steps;
          try {
            start = Integer.parseInt (argv[1]);
          }
          catch (NumberFormatException e) {
            start = 0;
          }

          try {
            end = Integer.parseInt (argv[2]);
          }
          catch (NumberFormatException e) {
            end = 1;
          }

          try {
            steps = Integer.parseInt (argv[3]);
          }
          catch (NumberFormatException e) {
            steps = 0;
          }

          func.setStart (start);
          func.setEnd (end);
          func.setSteps (steps);

          if (func.checkDomain() == false) {
            Log.warning ("Failed to check interval (" +
                         start + ", " + end + ") with " + 
                         steps + " steps.");
          }
          else {
            Log.warning ("Function is ok for check interval (" +
                         start + ", " + end + ") with " + 
                         steps + " steps.");
            Log.warning ("Max = " + func.getMax());
            Log.warning ("Min = " + func.getMin());
          }
        }
        else {
          // Without explicit bounds, the expression is checked from 0 to 100 with a step argument
          // of 1.
          if (func.checkInterval (0,100, 1) == false) {
            Log.warning ("Failed to check interval (0, 100)");
          }
          else {
            Log.warning ("Function is ok for interval (0, 100)");
          }
        }
      }
      else if (argv.length==0) {
        GenericFunction func = new GenericFunction ();

        Log.warning ("Test 5:");
        String expression = "5 / 2 * 2 - 1";
        func.setExpression (expression); 
      
        // Runs only for i = 0 and compares the result against 3 with a tolerance of 0.000001.
        for (int i=0; i<1; i++) {
          Double val = new Double (3);
          double funcVal = func.value (i);
          if ((val - funcVal) > 0.000001) {
            Log.warning ("Got different values [" + i + "]: " +
                         val + " and " + func.value(i));
          }
          else {
            Log.debug ("Values are ok [" + i + "]: " +
                       val + " and " + func.value(i));
          }

        }
      }
      else {
        Log.warning ("Usage: java GenericFunction <expression> [start end steps]");
      }

    }
    catch (Exception e) {
      Log.warning (e);
    }
  }

}
