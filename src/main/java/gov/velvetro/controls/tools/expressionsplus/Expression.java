package gov.velvetro.controls.tools.expressionsplus;

import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

//--------------------------------------------
/**
 * The Expression Parser Class, this class is
 * used to parse and compute a text expression.
*/
public class Expression implements Serializable {

    /**
     * Token kinds returned by evaluateToken, where 0 means none of these.
     */
    public static final int TOKEN_OPEN = 1;
    public static final int TOKEN_CLOSE = 2;
    public static final int TOKEN_OPERATOR = 3;
    public static final int TOKEN_DIGIT = 4;
    public static final int TOKEN_STRING = 5;
    public static final int TOKEN_REFLECTION = 6;

    //The Tree Class, used for the nary tree.
    public class ParseNaryTree {
        public transient ParseNaryTree parent;
        public transient List<ParseNaryTree> children;
        public transient String contents;

        public ParseNaryTree() {
            super();
            //make sure everything is null!
            this.parent = null;
            this.children =null;
            this.contents = null;
        }

        public ParseNaryTree(ParseNaryTree parent, List children, String contents) {
            super();
            //set everything to the new values
            this.parent = parent;
            this.children = children;
            this.contents = contents;
        }

        /**
         * Does not set the child's parent. Callers pass the parent to the constructor or set it
         * themselves.
         */
        public ParseNaryTree add(ParseNaryTree parseNaryTree) throws Exception{
            //try to add a parse tree leaf
            //declare
            ParseNaryTree ret = parseNaryTree;
            try{
                //if there are no children then make a new list of children
                if(children==null){
                    children = new LinkedList<ParseNaryTree>();
                }//end if
                //add the parse tree leaf
                children.add(parseNaryTree);
            }catch(Exception e){
                throw e;
            }
            // Returns the node passed in, so parseNary can add a child and descend into it in one
            // step.
            return ret;
        }

    }

    //the active nary tree set
    private transient List <ParseNaryTree> parseNaryTree = null;
    //the active list of intermediates set
    private transient List<String> intermediates = null;
    //the default computing contex (reference if supplied by the host)
    private final DefaultContext context;

    //--------------------------------------------
    /**
     * Constructor for expression parser class.  It takes a default context.
     */
    public Expression(DefaultContext defaultContext) {
        super();
        //set the default context to the given default context.
        context = defaultContext;
    }

    //--------------------------------------------
    /**
     * Constructor for expression parser class.  It takes a default context and a       
     * string expression.  It parses the string expression.
     * @throws java.lang.Exception
     */
    public Expression(DefaultContext defaultContext, String equation) throws Exception{
        super();
        //set the default context to the given default context.
        context = defaultContext;
        //parse the given equation
        try{
            // stringParse stores each quoted text as StringData in the context under "String" +
            // time + random + "Name". A time of 1000 and a random value of 0.25 give
            // "String10000.25Name". Text after an opening quote that is never closed is not copied
            // into the result.
            List<String> lexicon = new LinkedList<String>();
            // Quoted text is replaced by generated names before the split, so a ";" or newline
            // inside quotes does not end a statement. Both ";" and newline separate statements.
            // split drops trailing empty pieces, so a final ";" adds no statement.
            lexicon.addAll(Arrays.asList(stringParse(equation).replace(";", "\n").split("\n")));
            // preparse gives a line with no "=" a generated target, "y" + (long)(time * random). A
            // time of 1000 and a random value of 0.5 give "y500". This way every statement has a
            // name to store its result under. The right side goes through indexParse,
            // reflectionParse and functionParse in that order. It is then wrapped in "( ... )"
            // unless it already starts with "(" and ends with ")".
            parse(preparse(lexicon));
        }catch(Exception e){
            throw e;
        }
    }

    //--------------------------------------------
    /**
     * Parse function for computing a parse tree of inputs.
     * @throws java.lang.Exception
     */
    public void parse(String equation) throws Exception{
        //parse the given equation
        try{
            List<String> lexicon = new LinkedList<String>();
            lexicon.addAll(Arrays.asList(stringParse(equation).replace(";", "\n").split("\n")));
            // parse(List) replaces both the tree list and the intermediates, so earlier statements
            // are discarded rather than kept alongside the new ones.
            parse(preparse(lexicon));
        }catch(Exception e){
            throw e;
        }
    }

    //--------------------------------------------
    /**
     * Sets the inputs and computes the expression over the inputs.
     * @return The computed result of the last expression.
     * @param playerSet The inputs to the expression.
     * @throws java.lang.Exception
     */
    public MatrixData compute(List<MatrixData> playerSet) throws Exception{

        //Compute the given equation
        try{
            //set the inputs
            context.setInputs(playerSet);
            //compute the expression
            return compute(true);
        }catch(Exception e){
            throw e;
        }

    }

    //--------------------------------------------
    /**
     * Parse function for computing a parse tree of inputs.
     * @throws java.lang.Exception
     */
    private void parse(List<String> equations) throws Exception{
        //create a new set of nary trees
        this.parseNaryTree = new LinkedList();
        //new intermediates
        this.intermediates = new LinkedList();
        try{
            //iterate through the equations and parse each of them
            for(String eq : equations){
                //check if there are more brackets then there should be
                String[] eqParts = replaceText(true, eq).split("=");
                // The comparison operators are encoded first so that split("=") cuts only at the
                // assignment. "x = a <= b" splits into "x " and " a <<-LESSEQUAL->> b", and
                // decoding restores "<=" before parseNary. eqParts[1] exists because preparse gave
                // every statement an "=". countBrackets checks the right side while it is still
                // encoded.
                countBrackets (eqParts[1]);
                //declare
                this.intermediates.add(eqParts[0].trim());
                //set each of the nary trees
                parseNary(replaceText(false, eqParts[1]));
            }
        }catch(Exception e){
            throw e;
        }
    }

    //--------------------------------------------
    /**
     * The computation function for this expression element.
     * @return The computed result of the last expression.
     * @param isCompute True to reset the whole context afterwards, false to reset only the variables.
     * @throws java.lang.Exception
     */
    public MatrixData compute(boolean isCompute) throws Exception{

        // Both lists are transient, so after deserialization they are null and this loop throws
        // until parse is called again.
        try{
            MatrixData ret = null;
            //iterate through the intermediates as well
            Iterator iterator = this.intermediates.iterator();
            //evaluate all of the expression trees
            for(ParseNaryTree nary: this.parseNaryTree){
                //set the intermediate variable
                ret = context.evaluate(evaluateNaryTree(nary));
                // intermediates and parseNaryTree are filled together, one entry per statement in
                // the same order, so next() gives this tree's target name. Storing each result as
                // a variable lets later statements refer to earlier ones by name.
                context.setVariable((String)iterator.next(), ret);
            }//end for
            //reset the context
            if(isCompute){
                context.resetAll();
            }else{
                context.resetVariables();
            }//end if
            // This is the result of the last statement only. It is null when no statement was
            // parsed.
            return ret;
        }catch(Exception e){
            throw e;
        }
    }

    //--------------------------------------------
    /**
     * Parse the expression
     * Seperates the intermediates.
     * @return A list of preparsed expressions.
     * @param equations The string of expressions to be preparsed! It is assumed that the expressions are
     * seperated by newline characters "\n", things after the "//" are comments!! The expressions can be
     * seperated across multiple lines if they are seperated by "...".
     */
    private List<String> preparse(List<String> equations){
        //declare the equation list
        List<String> ret = new LinkedList<String>();
        //a holder variable
        String appEquation = "";
        //go through each of the given equations and preparse them
        for(String equation : equations){
            //is there a comment?
            if(equation.indexOf("//")>=0){
                //take only the part of the equation up to the comment
                equation = equation.substring(0, equation.indexOf("//")).trim();
                //make sure that you are not peretty parsing an empty string
                if(!"".equals(equation)){
                    // Only a line containing "//" is treated as a comment line. On such a line,
                    // "#import" and "..." are not acted on, and the line neither continues nor
                    // completes a pending "..." join. A line left empty after stripping adds
                    // nothing. "#import" keeps the text after its 7 characters, so "#import a.b"
                    // imports "a.b". A line with "..." keeps only the text before it and is joined
                    // to the next plain line: "x = a + ..." followed by "b" gives "x = a + b".
                    ret.add(preparse(equation));
                }//end if
            }else if(equation.indexOf("#import")>=0){
                //import a new datatype !
                context.getReflection().addImport(equation.substring(equation.indexOf("#import")+7).trim());
            }else if(equation.indexOf("...")>=0){
                //is this a seperated line?
                appEquation += equation.substring(0, equation.indexOf("..."));
            }else if(! "".equals(appEquation)){
                //preparse this equation
                ret.add(preparse(appEquation+equation));
                //reset the equation holder
                appEquation = "";
            }else{
                //preparse this equation
                ret.add(preparse(equation));
            }//end if
        }//end for
        //return the result
        return ret;
    }

    //--------------------------------------------
    /**
     * Parse the expression
     * Seperates the intermediates.
     * @return A string of the preparsed expression.
     * @param equation is the expression to be preparsed!
     */
    private String preparse(String equation){

        //hold the preparsed expression
        String ret = replaceText(true, equation);

        //if this is expression doesn't have an =
        //put a dummy "y" = in front of it
        if(ret.indexOf("=")==-1){
            //get a unique value for y
            long y = (long)(System.currentTimeMillis() * Math.random());
            //add the equal to primit an intermediate result
            ret = "y"+y + " = " + ret;
        }//end if

        //split the equation into left and right parts
        String[] eqParts = ret.split("=");
        //reparse the right side
        eqParts[1] = replaceText(false, parseAll(eqParts[1]));
        //make sure that every end result is masked by brakets
        if(!eqParts[1].trim().startsWith("(") || !eqParts[1].trim().endsWith(")")){
            //mask the final expression
            eqParts[1] = "( " + eqParts[1] + " )";
        }//end if
        //return the result
        return eqParts[0] + " = " + eqParts[1];
    }
    
    //--------------------------------------------
    /**
     * Preparse additional manipulation function, for dealing with booleans and stuff.
     * @param encode True if encoding, false if decoding.
     * @return The string with covered text.
     * @param s the replacement string.
     */
    private String replaceText(boolean encode, String s){
        //the replacement values.
        String[] conversions = new String[]{
                "<=", "<<-LESSEQUAL->>",
                ">=", "<<-GREATEREQUAL->>", 
                "!=", "<<-NOTEQUAL->>",
                "==", "<<-EQUAL->>"
            };
        //go through the list of conversions.
        for(int i=0; i<conversions.length/2; i++){
            //check if you are converting or converting back.
            s = encode?s.replace(conversions[2*i], conversions[2*i+1]):s.replace(conversions[2*i+1], conversions[2*i]);
        }//end for
        //done
        return s;
    }

    //--------------------------------------------
    /**
     * Parse the expression, include all of the possibilities
     * Seperates the intermediates.
     * @return A string of the preparsed expression.
     * @param equation is the expression to be preparsed!
     */
    private String parseAll(String equation){
        //parse for index_ing
        //parse for reflection
        //parse for functions
        return functionParse(reflectionParse(indexParse(equation)));
    }

    //--------------------------------------------
    /**
     * Parse the quoted strings in the expression. Each string is stored in the
     * context under a generated name, and the name replaces the string in the
     * expression.
     * @return A string of the preparsed expression.
     * @param equation is the expression to be preparsed!
     */
    private String stringParse (String equation){

        //the current string
        StringBuilder ret = new StringBuilder();
        //build the current string
        StringBuilder currentString = new StringBuilder();
        //true while you are inside a string
        boolean isString = false;
        //break up the array on each of the strings
        for(int i=0; i<equation.length(); i++){
            //store the current character
            char curChar = equation.charAt(i);
            //is this character a quote
            if(curChar == '\"'){
                //switch in or out of the string
                isString = !isString;
                //if there are contents in this string then it belongs to the digits
                if(! currentString.toString().isEmpty()){
                    //build a unique name for the string
                    String sci = "String"+System.currentTimeMillis()+""+Math.random()+"Name";
                    //set the data to the context
                    context.setDigit(sci, new StringData(currentString.toString(), 0, ""));
                    //add this variable as a string
                    ret.append(sci);
                    //reset the current string
                    currentString = new StringBuilder();
                    //return false for isString
                    isString = false;
                }//end if
            }else if(isString){
                //you are inside a ", add the current character to the string
                currentString.append(curChar);
            }else{
                //you are outside of a " , simply add it to the equation
                ret.append(curChar);
            }//end if
        }//end for
        //return the result
        return ret.toString();

    }//end stringParse------------------------------

    //--------------------------------------------
    /**
     * Remove the spaces inside curly brackets and replace the commas inside
     * curly brackets with an argument separator "This is for reflection"
     * @return A string of the preparsed expression.
     * @param equation is the expression to be preparsed!
     */
    private String reflectionParse (String equation){

        //the current string
        StringBuilder ret = new StringBuilder();
        //whether or not you are inside curly brackets
        boolean isReflective = false;
        //loop through the equation
        for(int i=0; i<equation.length(); i++){
            //take the next character
            char curChar = equation.charAt(i);
            //declare a state machine
            if(curChar == '{'){
                //add the character & switch isReflective
                ret.append(curChar);
                // Inside braces, spaces are dropped and commas become "<<ARGSEP>>". This keeps
                // functionParse from turning those commas into spaces or splitting the braced text
                // at spaces: "{f(a, b)}" becomes "{f(a<<ARGSEP>>b)}". Braces do not nest, and the
                // first "}" ends the region.
                isReflective = true;
            }else if(curChar == '}'){
                //add the character & switch isReflective
                ret.append(curChar);
                isReflective = false;
            }else if(curChar == ' '){
                //remove the space if it is inside the brackets.
                if(! isReflective){
                    //append the space
                    ret.append(curChar);
                }//end if
            }else if(curChar == ','){
                //change the comma to a 'ARGSEP' if inside brackets
                if(isReflective){
                    //append the separation
                    ret.append("<<ARGSEP>>");
                }else{
                    //append the character
                    ret.append(curChar);
                }//end if
            }else{
                //adding this character
                ret.append(curChar);
            }//end if
        }//end for
        //return the result
        return ret.toString();
    }

    //--------------------------------------------
    /**
     * change all of the "[" characters into "_ (" and all of the "]" into ")"
     * @return A string of the preparsed expression.
     * @param equation is the expression to be preparsed!
     */
    private String indexParse (String equation){

        //the current string
        StringBuilder ret = new StringBuilder();
        //if this variable is defined as a reflective variable then quit!
        if(context.isReflection(equation)){
            // When the context treats the whole expression as reflective, square brackets are left
            // as they are. Otherwise "a[2]" becomes "a_ (2)", where "_" is a tokenizer delimiter
            // of its own.
            return equation;
        }//end if
        //take equation apart with brackets and braces
        for(int i=0; i<equation.length(); i++){
            //take the character
            char curChar = equation.charAt(i);
            //if this character is [, append "_ ("
            if(curChar == '['){
                //change into a matrix call
                ret.append("_ (");
            }else if(curChar == ']'){
                //append ")" if ]
                ret.append(")");
            }else{
                //adding this character
                ret.append(curChar);
            }//end if
        }//end for
        //return the result
        return ret.toString();

    }//end indexParse---------------------------------

    //--------------------------------------------
    /**
     * Change the parsed equation so that functions are accounted for.
     * @return A string of the preparsed expression.
     * @param equation is the expression to be preparsed!
     */
    private String functionParse (String equation){

        //declare
        String response = "";
        //tokenize the array, splitting it into tokens.
        for(StringTokenizer stringTokenizer = new StringTokenizer(equation, "\r\n\t) +-/*_^,", true); stringTokenizer.hasMoreTokens();){
            //int the current token
            String currentToken = stringTokenizer.nextToken();
            //this token leads with a function
            if(context.isFunction(currentToken)){
                //reparse this string until we have no possibilities
                Object[] containExpr = new Object[]{currentToken};
                //take the given object parse it until there are no functions then add it to the result
                while(parse(containExpr));
                //add this string to the response
                response += (String)containExpr[0];
            }else if(currentToken.equals(",")){
                //dont add this comma!!!
                response += " ";
            }else{
                //add this string to the response, without change
                response += currentToken;
            }//end if
        }//end for
        //return the result
        return response;
    }//end functionParse----------------------------------

    //--------------------------------------------
    /**
     * Checks if this string holds a function and changes the string
     * accordingly!                       
     * @return boolean  Returns true if there was a function in the string, false      
     * otherwise.                                                        
     * @param equation the given string to check the function in!
     */
    private boolean parse (Object[] equation){

        //get a string from the object
        String string = (String)equation[0];

        //determine if this string has a function
        if(context.isFunction(string)){
            //use the index of function to determine where to split the string
            int functionIndex = context.functionIndex(string);
            // The tokenizer in functionParse splits at ")" but not at "(", so a call such as
            // "sin(x" stays one token. This rewrite moves the name inside a new bracket as the
            // first word of the group. With a split index of 0, "sin(x" becomes " ( sin x", and
            // the later ")" closes it. Commas become spaces, so arguments turn into separate
            // operands. The text from functionIndex on must contain "(", otherwise substring
            // throws. functionParse repeats the rewrite for as long as isFunction holds for the
            // result.
            String and = string.substring(functionIndex);
            //spaces are important !
            and = string.substring(0, functionIndex) + " ( " + and.substring(0, and.indexOf("(")) + " "+ and.substring(and.indexOf("(")+1);
            //set the object to the new string
            equation[0] = and;

            return true;
        }else{
            return false;
        }//end if

    }//end parse----------------------------------

    //--------------------------------------------
    /**
     * A utility that counts the number of brackets in a string, throws a special    
     * exception if there are too many or too little brackets.
     * @throws java.lang.Exception
     * @param input The input string with brackets that need to be checked.           
     */
    private void countBrackets(String input) throws Exception{
        //check if these are the fullest set of parentheses
        boolean indeterm = input != null && input.indexOf("[") >=0 && input.indexOf("]") > 0;

        //count the matches of parentheses, start from compensation of the start and end parens
        int openCount = (indeterm)?1:0;
        // When "[" is present along with a "]" anywhere past the first character, counting is
        // skipped and both counts start at 1, so the check passes. Otherwise closing brackets may
        // never outnumber opening ones at any point, the totals must match, and at least one pair
        // is required. A null input fails with the open-bracket message.
        int closeCount = (indeterm)?1:0;

        //loop through the string and count the number of open parentheses and close parentheses
        for(int i=0; ! indeterm && input != null && i<input.length(); i++){
            //get the substring starting at i
            String currentString = input.substring(i);
            //increment openCount if there is a begin parentheses, increment closeCount if end
            openCount = (currentString.startsWith("("))?openCount+1:openCount;
            closeCount = (currentString.startsWith(")"))?closeCount+1:closeCount;
            //if there are more ")" than "(" then let the user know about it.
            if(openCount < closeCount){
                throw new Exception("PARSER : Missing Open ,Brackets");
            }//end if
        }//end for

        //check if there are too many open parens, and close parens
        if(openCount==0) throw new Exception("PARSER : Require At Least One Open Bracket");
        if(closeCount==0) throw new Exception("PARSER : Require At Least One Close Bracket");
        if(openCount>closeCount) throw new Exception("PARSER : Too Many Open Brackets");
        if(openCount<closeCount) throw new Exception("PARSER : Too Many Close Brackets");
    }//end countBrackets--------------------------------

    //--------------------------------------------
    /**
     * Executes the parse tree.                     
     * @throws java.lang.Exception
     * @param ret an object to be processed.                                         
     */
    private String evaluateNaryTree(ParseNaryTree ret) throws Exception{
        //make sure that the tree is not empty
        if(ret == null){
            throw new Exception ("Evaluating Empty Parse Tree");
        //if there are no children then return the contents (return a string)
        }else if(ret.children == null){
            // Leaves return their name, not a value. An inner node first evaluates its children
            // and passes their names, with its operator, to context.compute. It stores the result
            // under the result's toString and returns that name. Evaluation is therefore
            // bottom-up, with names passed upward at every level, and context.evaluate in compute
            // turns the final name into data.
            return ret.contents;
        }else{
            try{
                //current computed children
                List<String> computedChildren = new LinkedList<String>();
                //store the children in a list
                for(ParseNaryTree current: ret.children){
                    //find the computed value of the child then add it
                    computedChildren.add(evaluateNaryTree(current));
                }//end for
                //compute the outcome function with all of the children
                MatrixData matrixData = context.compute(ret.contents, computedChildren);
                //there is no intermediate defined, so set the right name to the outcome of the computation
                context.setVariable(matrixData.toString(), matrixData);
                //return the variable name as a string
                return matrixData.toString();
            }catch(Exception e){
                //throw the error
                throw e;
            }//end try
        }//end if
    }

    //--------------------------------------------
    /**
     * Find the token type for this string.
     * @return The current token for the given string.
     * @param token is the input token to be classified.
     */
    private int evaluateToken(String token){
        
        //return the token type.
        if(token.equalsIgnoreCase("(")){
            //return the token type.
            return TOKEN_OPEN;
        }else if(token.equalsIgnoreCase(")")){
            //return the token type.
            return TOKEN_CLOSE;
        }else if(context.isDigit(token)){
            //return the token type.
            return TOKEN_DIGIT;
        }else if(context.isString(token)){
            //return the token type.
            return TOKEN_STRING;
        }else if(context.isOperator(token)){
            //return the token type.
            return TOKEN_OPERATOR;
        }else if(context.isReflection(token)){
            //return the token type.
            return TOKEN_REFLECTION;
        }else{
            // 0 matches no case in parseNary and falls through to its default. The checks run in
            // this order, so a token the context accepts as both digit and operator is treated as
            // a digit.
            return 0;
        }//end if
    }
    
    //--------------------------------------------
    /**
     * Parse the parse tree.                     
     * @throws java.lang.Exception
     * @param equation an object to be processed.                                         
     */
    private void parseNary(String equation) throws Exception{
        //parse through the string and find the outcome
        StringTokenizer stringTokenizer = new StringTokenizer(equation, "\r\n\t() +-/*_^", true);
        //declare
        ParseNaryTree thisParseTree = null;
        try{
            //go through each token
            while(stringTokenizer.hasMoreTokens()){
                //take the next token
                String currentToken = stringTokenizer.nextToken().trim();
                //take the current token and find out what to do with it!!!
                switch(evaluateToken(currentToken)){
                    case TOKEN_OPEN:
                        // thisParseTree stays null until the first "(", so an operand or operator
                        // before it would reach a null node. preparse wraps every right side in
                        // brackets so that the first real token opens the root. A ")" never climbs
                        // above the root, so this branch runs once per statement and each
                        // statement adds exactly one tree, which keeps parseNaryTree in step with
                        // intermediates.
                        if(thisParseTree == null){
                            //new parse tree
                            thisParseTree = new ParseNaryTree();
                            parseNaryTree.add(thisParseTree);
                        }else{
                            //add a new child to the old parse tree, and make it the subject
                            thisParseTree = thisParseTree.add(new ParseNaryTree(thisParseTree, null, null));
                        }//end if
                        break;
                    // A ")" at the root leaves the root current, so surplus closing brackets are
                    // not caught here. countBrackets rejects them before this point.
                    case TOKEN_CLOSE:
                        //decrement to the parent tree.
                        if(thisParseTree.parent != null){
                            thisParseTree = thisParseTree.parent;
                        }//end if
                        break;
                    // Operators bind strictly left to right, with no precedence. A repeated
                    // operator just adds operands to the same node, so "(a + b + c)" becomes one
                    // "+" node with three children. A different operator pushes the current node
                    // down. "(a + b * c)" becomes a "+" node over a and b, placed as the first
                    // child of a "*" node that then takes c, so it evaluates as (a + b) * c.
                    case TOKEN_OPERATOR:
                        //check if you already have an operator and add a layer between the two
                        if(thisParseTree.contents != null && ! thisParseTree.contents.equals(currentToken)){
                            //create a middle
                            ParseNaryTree nary = new ParseNaryTree();
                            //add the tree to this one
                            nary.parent = thisParseTree;
                            //transfer all of the children from the parent to the middle
                            for(ParseNaryTree naryChild : thisParseTree.children){
                                nary.add(naryChild);
                            }//end for
                            //copy the current operator
                            nary.contents = thisParseTree.contents;
                            //remove all of the children in the main tree
                            thisParseTree.children.clear();
                            //add the middle to the tree
                            thisParseTree.add(nary);
                            //set the operator for the outer tree
                            thisParseTree.contents = currentToken;
                        }else{
                            //the current token is an operator, set it to this one
                            thisParseTree.contents = currentToken;
                        }//end if
                        break;
                    // The value comes from context.lastDigit(), not from currentToken, so this
                    // case relies on the isDigit call that evaluateToken made for this same token
                    // just before. The leaf is named by the vector's toString, the same naming
                    // evaluateNaryTree uses for computed results.
                    case TOKEN_DIGIT:
                        //get the name for the string
                        MatrixData producedDigit = MatrixData.buildVector(new double[]{context.lastDigit()});
                        //set the digit
                        String dataName = String.valueOf((producedDigit));
                        context.setDigit(dataName, producedDigit);
                        //add the digit to the tree.
                        thisParseTree.add(new ParseNaryTree(thisParseTree, null, dataName));
                        break;
                    case TOKEN_STRING:
                        //set the digit
                        context.setDigit(currentToken, null);
                        //add the digit to the tree.
                        thisParseTree.add(new ParseNaryTree(thisParseTree, null, currentToken));
                        break;
                    case TOKEN_REFLECTION:
                        //set the variable
                        context.setVariable(currentToken, null);
                        //add the variable to the tree.
                        thisParseTree.add(new ParseNaryTree(thisParseTree, null, currentToken));
                        break;
                    default:
                        // Tokens are trimmed, so whitespace delimiters arrive empty and are
                        // dropped here. Any other unclassified token, such as an input, variable
                        // or intermediate name, becomes a leaf holding its own name.
                        if(currentToken==null || currentToken.length()==0){
                            //do nothing for empty results in here.
                        }else{
                            thisParseTree.add(new ParseNaryTree(thisParseTree, null, currentToken));
                        }//end if
                }//end switch
            }//end while
        }catch(Exception e){
            //throw the error
            throw e;
        }//end try
    }

}//end Expression------------------------------
