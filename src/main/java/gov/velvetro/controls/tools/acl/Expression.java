package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * <p>An Expression is a parsed set of operands and operators and should
 * look like: "1+sin(30)-(25 * 5)". It can be evaluated against a
 * {@link Runtime}.</p>
 */
public class Expression implements Tokens 
{
	/** Parse state for expression parsing. This field is currently unused. */
    int            parseState;
    
    /** Token where parsing started. */
    Token          startToken;
    
    /** Token where parsing stopped. */
    Token          stopToken;
    
    /** Root of the parsed abstract syntax tree. */
    Node           expressionTree;

    /** Stack used during evaluation to compute subexpressions. */
    EvalStack evalStack = new EvalStack();
    /** Runtime environment used to resolve values (constants, identifiers, devices). */
    Runtime        runtime;

    /** Whether device requests should actually request values when evaluated. */
    boolean        evaluateDeviceRequest = true;

    /** Mapping from token type to AST node constructor for operands. */
    static final NodeMap  argMap    = new NodeMap();
    /** Mapping from token type to AST node constructor for binary operators. */
    static final NodeMap  binOpMap  = new NodeMap();
    /** Mapping from token type to AST node constructor for unary operators. */
    static final NodeMap  unaryOpMap = new NodeMap();

    /**
     * The tables are filled once at class load. A token type missing from every table ends parsing
     * wherever it appears.
     */
    static 
    {
    	/* 
    	 * Arguments
    	 */
        argMap.put(39, IdentifierNode.class);
        argMap.put(46, DeviceNode.class);
        argMap.put(12, NumberNode.class);
        argMap.put(5, StringNode.class);
        argMap.put(42, ReservedWordNode.class);
        argMap.put(50, DigitalStatusWordNode.class);
        // Two token types share ReservedWordNode.
        argMap.put(51, ReservedWordNode.class);
        /* 
         * Binary operators 
         */
        binOpMap.put(9, AddOpNode.class);
        binOpMap.put(10, SubtractOpNode.class);
        binOpMap.put(11, MultiplyOpNode.class);
        binOpMap.put(1, DivideOpNode.class);
        /* 
         * Relational operators 
         */
        binOpMap.put(8, EqualsOpNode.class);
        binOpMap.put(21, NotEqualOpNode.class);
        binOpMap.put(22, GreaterThanOpNode.class);
        binOpMap.put(23, GreaterThanOrEqualOpNode.class);
        binOpMap.put(24, LessThanOpNode.class);
        binOpMap.put(25, LessThanOrEqualOpNode.class);
        /* 
         * Optional operators 
         */
        binOpMap.put(17, CommaOpNode.class);
        binOpMap.put(13, ColonOpNode.class);
        binOpMap.put(41, IsOpNode.class);
        /*
         * Logical Operators
         */
        binOpMap.put(20, AndOpNode.class);
        binOpMap.put(19, OrOpNode.class);
        /*
         * Bitwise operators
         */
        binOpMap.put(44, BitwiseAndOpNode.class);
        binOpMap.put(45, BitwiseOrOpNode.class);
        /* 
         * Field operator 
         */
        binOpMap.put(26, FieldOpNode.class);
        /* 
         * Unary operators 
         */
        unaryOpMap.put(34, AbsOpNode.class);
        unaryOpMap.put(6, ParenOpNode.class);
        unaryOpMap.put(33, MaxOpNode.class);
        unaryOpMap.put(32, MinOpNode.class);
        // These are the same token types as subtract and add in binOpMap. parse chooses this map
        // when an operand is expected.
        unaryOpMap.put(10, MinusOpNode.class);
        unaryOpMap.put(9, PlusOpNode.class);
        unaryOpMap.put(29, SinOpNode.class);
        unaryOpMap.put(30, CosOpNode.class);
        unaryOpMap.put(31, TanOpNode.class);
        unaryOpMap.put(35, SqrtOpNode.class);
        unaryOpMap.put(36, NotOpNode.class);
        unaryOpMap.put(40, SizeofOpNode.class);
    }

    /**
     * <p>NodeMap lookup table from token to abstract syntax tree node.</p>
     */
    static class NodeMap extends HashMap
    {
        private static final long serialVersionUID = 1L;

        /**
         * Keys are boxed token types, and a later put for the same type replaces the earlier
         * constructor.
         */
        void put(int tokenType, Class<?> opNode)
        {
            try 
            {
                // The node classes are inner, non-static classes, so their constructors take the
                // enclosing Expression as a hidden first parameter. That is why this looks up a
                // constructor of Expression.class and getNode passes this.
                put(new Integer(tokenType), opNode.getDeclaredConstructor(
                        new Class [] { Expression.class }));
            } 
            catch (Exception e) 
            {
                // This runs during static initialization, so a node class without a matching
                // constructor makes Expression fail to load rather than fail on first use.
                throw new Error(e);
            }
        }
        
        Constructor<?> get(Token token)
        {
            // Returns null for token types not in the map; getNode relies on this.
            return (Constructor<?>)get(new Integer(token.type));
        }
    }

    /** 
     * Construct an expression by consuming tokens from a Scanner.
     *
     * @param scanner Scanner for getting tokens to form the expression.
     * @throws ParseException If there is a problem parsing the tokens into
     *      an expression.
     * @throws IOException If there is an I/O error reading the tokens 
     *      using the Scanner.
     */
    public Expression(Scanner scanner) throws ParseException, IOException
    {
        // A stopType of 0 ends parsing only on a token of type 0.
        this(scanner, 0, false);
    }

    /** 
     * Construct an expression by consuming tokens from a Scanner. 
     *
     * @param scanner Scanner for getting tokens to form the expression.
     * @param stopAtBinaryOp If true then stop when the first binary operator
     *      is encountered.
     *
     * @throws ParseException If there is a problem parsing the tokens into
     *      an expression.
     * @throws IOException If there is an I/O error reading the tokens 
     *      using the Scanner.
     */
    public Expression(Scanner scanner, boolean stopAtBinaryOp)
                                        throws ParseException, IOException
    {
        this(scanner, 0, stopAtBinaryOp);
    }

    /** 
     * Construct an expression by consuming tokens from a Scanner. 
     *
     * @param scanner Scanner for getting tokens to form the expression.
     * @param stopType Token type to stop parsing at. Useful for parsing
     *      array indices (consuming characters before ']' for example)
     *
     * @throws ParseException If there is a problem parsing the tokens into
     *      an expression.
     * @throws IOException If there is an I/O error reading the tokens 
     *      using the Scanner.
     */
    public Expression(Scanner scanner, int stopType)
             throws ParseException, IOException
    {
        this(scanner, stopType, false);
    }

    /** 
     * Construct an expression by consuming tokens from a Scanner.
     *
     * @param scanner Scanner for getting tokens to form the expression.
     * @param stopType Token type to stop parsing at. Useful for parsing
     *      array indices (consuming characters before ']' for example)
     * @param stopAtBinaryOp If true then stop when the first binary operator
     *      is encountered.
     *
     * @throws ParseException If there is a problem parsing the tokens into
     *      an expression.
     * @throws IOException If there is an I/O error reading the tokens 
     *      using the Scanner.
     */
    public Expression(Scanner scanner, int stopType, boolean stopAtBinaryOp) 
                                       throws ParseException, IOException
    {
        // The tree is null when nothing was parsed before stopping.
        expressionTree = parse(scanner, stopType, stopAtBinaryOp);
    }

    /** 
     * Evaluate this expression to generate a value. 
     * If this expression contains a device request then allow it to be
     * made.
     *
     * @param runtime The runtime context against which
     *        to evaluate the expression
     * @return a Value from evaluating the expression.
     * @throws RuntimeException If there is a problem evaluating the expression.
     */
    public Value evaluate(Runtime runtime) 
                        throws RuntimeException, RemoteException
    {
		// An empty expression (null tree) fails this assert when assertions are enabled. Otherwise
		// the call below throws NullPointerException.
		assert expressionTree != null;
		this.runtime = runtime;
        // The stack is cleared first, so values left by an earlier call, including one that threw
        // partway through, are not read as this result.
        evalStack.clear();
        expressionTree.evaluate();
        // Only the top value is returned. A root "1, 2" returns 2, and the 1 stays until the next
        // clear.
        return evalStack.pop();
    }

    /** 
     * Evaluate this expression to generate a value.
     *
     * @param runtime The runtime context against which
     *        to evaluate the expression
     * @param evaluateDeviceRequest Whether or not to actually make device
     *        requests for devices contained in this expression.
     * @return a Value from evaluating the expression.
     * @throws RuntimeException If there is a problem evaluating the expression.
     */
    public Value evaluate(Runtime runtime, boolean evaluateDeviceRequest)
                       throws RuntimeException, RemoteException
    {
        // The flag is kept in a field, so the choice also applies to later evaluate(runtime) calls
        // on this instance.
        this.evaluateDeviceRequest = evaluateDeviceRequest;
        return evaluate(runtime);
    }
    
    /** 
     * Test to see if expression is empty -- does not have a node initialized. 
     *
     * @return true if expression does not contain any values or operators.
     */
    public boolean isEmpty()
    {
        return expressionTree == null;
    }

    /**
     * Convert the expressionTree to a String.
     *
     * @return the toString() value of the expressionTree root node.
     */
    @Override
	public String toString()
    {
        return isEmpty() ?  "Empty expression" : expressionTree.toString();
    }

    /** 
     * Get the appropriate AST node for the given token from a look-up table.
     *
     * @param token Token for which to lookup a node.
     * @param opMap Table from which to lookup node.
     * @return An AST node built from the desired token.
     */
    Node getNode(Token token, NodeMap opMap)
    {
        Node node = null;
        Constructor<?> nc = opMap.get(token);
        
        if (nc != null)
        {
            try 
            {
                // A new node is made per call and bound to this Expression, so it uses this
                // instance's evalStack and runtime.
                node = (Node)nc.newInstance((Object[])new Expression [] { this });
                node.token = token;
            } 
            catch (Exception e) 
            {
                // A constructor failure is only printed. null is returned, and parse then treats
                // the token as unmatched.
                e.printStackTrace();
            }
        }
        
        return node;
    }
    
    /** 
     * Parse input into expression, will return root node of expression tree 
     *
     * @param scanner Scanner for getting tokens to form the expression.
     * @param stopType Token type to stop parsing at. Useful for parsing
     *      array indices (consuming characters before ']' for example)
     * @param stopAtBinaryOp If true then stop when the first binary operator
     *      is encountered.
     * @return An expression tree (root node of tree.)
     *
     * @throws ParseException If there is a problem parsing the tokens into
     *      an expression.
     * @throws IOException If there is an I/O error reading the tokens 
     *      using the Scanner.
     */
    private Node parse(Scanner scanner, int stopType, boolean stopAtBinaryOp) 
                                        throws ParseException, IOException
    {
        boolean    done = false;
        Token      token;
        Node    node;
        boolean    expectOperand = true;
        NodeStack  operands      = new NodeStack();
        NodeStack  operators     = new NodeStack();

        while (done == false)
        {
            token = scanner.nextToken();

            // This is set only by the first token seen. The recursive parses for indices and
            // braces run on this same instance and leave it unchanged.
            if (startToken == null)
            {
                startToken = token;
            }

            if (stopType == token.type)
            {
                /*
                 * just return
                 */
                stopToken = token;
                // The stop token is consumed and not pushed back. Every other way of ending pushes
                // the token back, so the caller reads it next.
                break;
            }

            if (expectOperand)
            {
                /*
                 *  could be open paren ( or arg
                 */
                
                if ((node = getNode(token, unaryOpMap)) != null)
                {
                    /*
                     * if paren op put it onto stack
                     */
                    operators.push(node);
                }
                else if ((node = getNode(token, argMap)) != null)
                {
                    /* 
                     * not an paren so should be an arg
                     */
                    operands.push(node);
                    // After an operand, only a binary operator, token types 7, 37 or 48, or an
                    // ending token may follow.
                    expectOperand = false;
                }
                else
                {
                    /*
                     * invalid token, return 
                     */
                    stopToken = token;
                    // The token fits neither map, so parsing ends and the token goes back to the
                    // scanner for the caller.
                    scanner.pushbackToken(token);
                    done = true;
                }
            }
            else
            {
                /*
                 * if there are operators on the stack that have
                 * higher precedence then we should handle them
                 * right now so everything works.
                 */
                
                if ((node = getNode(token, binOpMap)) != null)
                {
                    /*
                     * If stopping at binary op then rewind.
                     */
                    if (stopAtBinaryOp)
                    {
                        /*
                         * just return 
                         */
                        stopToken = token;
                        // With stopAtBinaryOp, only one operand is parsed, together with any unary
                        // operators in front of it. The operator goes back to the scanner.
                        scanner.pushbackToken(token);
                        done = true;
                    }
                    else
                    {
                    	/*
                    	 * reduce stacks if necessary
                    	 */
                        while (   (operators.size() > 0)
                            && (((OpNode)node).precedence() <= ((OpNode)operators.top()).precedence()))
                        {
                            reduceNodeStacks(operands, operators);
                        }
                        /* 
                         * push the operator on the stack, next is arg 
                         */
                        operators.push(node);
                        expectOperand = true;
                    }
                }
                /*
                 * handle right paren ()
                 */
                else if (token.type == 7)
                {
                    // A paren on top means everything since it has been reduced. Dropping it
                    // leaves the enclosed subtree as a plain operand.
                    if (   (operators.size() > 0)
                        && (operators.top().token.type == 6))
                    {
                        /*
                         * Toss the left paren, we are done
                         */
                        operators.pop();
                    }
                    else
                    {
                        /*
                         * Reduce the topmost operator and read the paren
                         * again on the next pass
                         */
                        if (operators.size() == 0)
                        {
                            throw new ParseException("Unmatched closing paren", token);
                        }
                        reduceNodeStacks(operands, operators);
                        // This reduces one operator per pass. Pushing the token back repeats this
                        // branch until the paren operator reaches the top.
                        scanner.pushbackToken(token);
                    }
                }
                /*
                 * handle array reference
                 */
                else if (token.type == 37)
                {
                    /*
                     * get array indices
                     */
                    Node arrayIndices = operands.top();
                    // The index expression replaces any children the top operand had. It is
                    // evaluated first, and its values reach the operand as args; IdentifierNode
                    // passes them to the runtime.
                    arrayIndices.nodes = new Node[1];
                    /* 
                     * recursive call to parse the array indices
                     */
                    arrayIndices.nodes[0] = parse(scanner, 38, false);
                    // The recursive parse writes this same instance's stopToken. Checking it here
                    // tells whether the index ended on token type 38 or on some other token.
                    if (stopToken.type != 38)
                    {
                        throw new ParseException("Missing closing array bracket",
                                         stopToken);
                    }
                }
                /*
                 * handle device request 
                 */
                else if (token.type == 48)
                {
                    Node devNode = operands.top();
                    // The brace form is accepted only directly after a device operand. After any
                    // other operand it is a parse error.
                    if (devNode instanceof DeviceNode)
                    {
                        devNode.nodes = new Node[1];
                        // This parses up to token type 49 the same way as an array index.
                        // stopToken is checked for the same reason.
                        devNode.nodes[0] = parse(scanner, 49, false);
                        if (stopToken.type != 49)
                        {
                            throw new ParseException("Missing closing curly brace",
                                             stopToken);
                        }
                        ((DeviceNode)devNode).raw = true;
                    }
                    else
                    {
                        throw new ParseException("Unexpected input", token);
                    }
                }
                /*
                 * should be a stop token
                 */
                else
                {
                    /*
                     * if invalid token return.
                     */
                    stopToken = token;
                    scanner.pushbackToken(token);
                    done = true;
                }
            }
        }
		/*
		 * loop is over, pop operators
		 */
        while (operators.size() > 0)
        {
            // Every pending operator is applied from the top down. A leftover ParenOpNode takes no
            // operands through the default getArgNodes and is pushed as an operand itself.
            reduceNodeStacks(operands, operators);
        }

        /*
         * If there is only one thing on the operand stack return it
         */
        if (operands.size() == 1)
        {
            // Exactly one operand left means a complete tree.
            return operands.pop();
        }
        else if ((operands.size() == 0) && (operators.size() == 0))
        {
            // Nothing was read before stopping, for example when the first token is the stop
            // token, so the expression is empty and isEmpty() returns true. The operator stack is
            // always empty after the loop above, so in effect only the operand count is tested.
            return null;
        }
        else
        {
            // This is reached when more than one operand is left. For example, "(5" leaves the
            // paren beside 5.
            throw new ParseException("Bad expression", operands.pop().token);
        }
    }

    /**
     * @return the start token
     */
    public Token getStartToken() 
    {
        return startToken;
    }

    /**
     * @return the stop token
     */
    public Token getStopToken() 
    {
        return stopToken;
    }

    /**
     * Perform reduction on stacks: pop the top operator, attach its
     * arguments from the operand stack and push it as an operand.
     * Should only be called from parse.
     */
    void reduceNodeStacks(NodeStack operands, NodeStack operators)
    {
        /*
         * get operator, and update its args
         */
        OpNode op = (OpNode)operators.pop();
        // Binary nodes take two operands, unary nodes one, and the paren none. The result is
        // pushed as an operand so that lower-precedence operators can take it as an argument.
        op = (OpNode)op.getArgNodes(operands);
        operands.push(op);
    }

    /** Abstract base class for nodes. */
    abstract class Node
    {
        /** Token for this node. */
        Token       token;
        /** Any necessary child nodes. */
        Node[] nodes  = new Node[0];

        /** 
         * Convert this node to a String.
         *
         * @return a String representing this node.
         */
        @Override
		public String toString()
        {
            return token.text;
        }
        
        /**
         * Evaluate this Node and any of it's children
         * recursively any results are placed onto 'evalStack' 
         * for later use
         */
        void evaluate() throws RuntimeException, RemoteException
        {
            // The stack depth is recorded so that only values pushed by this node's children are
            // collected, whatever lies below.
            int stackSize  = evalStack.size();
            int numResults = 0;
            /*
             * first, run child nodes
             */
            for (int i = 0; i < nodes.length; i++)
            {
                // Null children are skipped, as the toString methods also allow.
                if (nodes[i] != null)
                {
                    nodes[i].evaluate();
                }
            }
            /*
             * how many values did nodes put on stack
             */
            numResults = evalStack.size() - stackSize;
            /*
             * pull results off stack and pass them to evaluate 
             */
            Value[] results = new Value [numResults];
            for (int i = 0; i < numResults; i++)
            {
                results[i] = evalStack.pop();
            }
            // Children push in order, so popping reverses them. For "7 - 2" the BinOpNode's nodes
            // are {2, 7}, so the stack gets 2 then 7. results becomes {7, 2}, and subtract sees
            // value1 = 7 and value2 = 2, giving 5.
            evaluate(results);
        }
        
        /**
         * 'args' holds argument values from child nodes
         * evaluate will do subclass specific stuff 
         * any results are put on the evalStack for later use
         */
        abstract void evaluate(Value[] args) throws RuntimeException, RemoteException;

    }
    
    class NumberNode extends Node
    {        
        void evaluate(Value[] args) throws RuntimeException
        {
            evalStack.push(runtime.getNumberValue(token));
        }
    }

    class IdentifierNode extends Node
    {
        
        void evaluate(Value[] args) throws RuntimeException
        {
             evalStack.push(runtime.getIdentifierValue(token, args));
         }
    }
    
    class DeviceNode extends Node
    {
        /* set when the device is followed by a curly-brace request */
        boolean raw = false;

        void evaluate(Value[] args) throws RuntimeException, RemoteException
        {
            // The third argument tells whether an index or brace expression was attached. The
            // request value is built even when no request will be made.
            Value deviceValue = new DeviceRequestValue(token, args, nodes.length > 0, raw);
            if (evaluateDeviceRequest)
            {
                // This replaces the request with what the runtime returns for its string form.
                // With the flag off, the request value itself is pushed.
                deviceValue = runtime.getDeviceValue(token, deviceValue.stringValue());
            }
            evalStack.push(deviceValue);            
        }
    }

    class StringNode extends Node
    {
        
        void evaluate(Value[] args) throws RuntimeException
        {
            evalStack.push(new StringValue(token, token.text));
        }
    }

    class ReservedWordNode extends Node
    {
        
        void evaluate(Value[] args) throws RuntimeException
        {
            evalStack.push(new ReservedWordValue(token, 15));
        }
    }

    class DigitalStatusWordNode extends Node
    {
        
        void evaluate(Value[] args) throws RuntimeException
        {
            evalStack.push(new ReservedWordValue(token, 18));
        }
    }

    abstract class OpNode extends Node
    {
        /**
         * OpNode needs to handle puling its args off the operand stack
         */
        Node getArgNodes(NodeStack stack)
        {
            // The default takes no operands, and ParenOpNode relies on it when the final loop in
            // parse reduces it.
            return this;
        }

        abstract int precedence();
        
        /**
         * This should never be called!
         */
        void evaluate(Value[] args) throws RuntimeException
        {
            // ParenOpNode is the only node without an override, so this is reached when a paren is
            // left in the evaluated tree.
            throw new Error("evaluate OpNode: " + getClass().getName());
        }
    }

    class ParenOpNode extends OpNode
    {
        /**
         * Left paren has lowest precedence
         */
        int precedence()
        {
            // No binary operator has a precedence below -1, so none ever reduces a paren. It stays
            // as a barrier until the closing token removes it.
            return -1;
        }
    }
    
    abstract class BinOpNode extends OpNode
    {
        Node getArgNodes (NodeStack stack)
        {
            // The first pop is the right operand, so nodes[0] is the right side and nodes[1] the
            // left. toString and Node.evaluate both depend on this order.
            nodes = new Node [] {stack.pop(), stack.pop()};
            return this;
        }
        
        void evaluate(Value[] values) throws RuntimeException
        {
            try
            {
                // Nothing is pushed unless the children left exactly two values. A comma or colon
                // child adds two values of its own, which raises the count.
                if (values.length == 2)
                {
                    evaluate(values[0], values[1]);
                }
            }
            catch (InvalidOpException e)
            {
                // The message names the left operand's type.
                throw new RuntimeException("'" + token.text + "' not a valid operator for " +
                                           values[0].getTypeName() + " type", token);
            }
        }
        
        /*
         * Do operation
         */
        abstract void evaluate(Value value1, Value value2)
                               throws RuntimeException, InvalidOpException;

        @Override
        public String toString()
        {
            String str;
            if (nodes.length > 0)
            {
                // The left side is printed first, so "7 - 2" prints as "(7 - 2)".
                str = "(" 
                     + (nodes[1] == null ? "" : nodes[1].toString())
                     + " " 
                     + super.toString() 
                     + " " 
                     + (nodes[0] == null ? "" : nodes[0].toString())
                     + ")";
            }
            else
            {
                str = "(undefined)";
            }
            return str;
        }
    }
    
    class AddOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1.add(value2));
        }

        int precedence()
        {
            return 1;
        }
    }

    class SubtractOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1.subtract(value2));
        }

        int precedence()
        {
            return 1;
        }
    }

    /**
     * multiply and divide have higher precedence than add and subtract
     */

    class MultiplyOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1.multiply(value2));
        }

        int precedence()
        {
            return 2;
        }
    }

    class DivideOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1.divide(value2));
        }

        int precedence()
        {
            return 2;
        }
    }

    /*
     * binary relational operators
     */
    class GreaterThanOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1.greaterThan(value2));
        }

        int precedence()
        {
            // Relational operators share level 1 with + and -, so "a > b + c" groups as (a > b) +
            // c.
            return 1;
        }
    }

    class GreaterThanOrEqualOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1.greaterThanOrEqual(value2));
        }

        int precedence()
        {
            return 1;
        }
    }

    class LessThanOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1.lessThan(value2));
        }

        int precedence()
        {
            return 1;
        }
    }

    class LessThanOrEqualOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1.lessThanOrEqual(value2));
        }

        int precedence()
        {
            return 1;
        }
    }

    /**
     * Comma and colon share the lowest precedence
     */
    class CommaOpNode extends BinOpNode
    {
            void evaluate(Value value1, Value  value2)
                                            throws RuntimeException, InvalidOpException
            {
                // Both values pass through, so the parent receives them as separate arguments:
                // min(3, 1) hands two values to min.
                evalStack.push(value1);
                evalStack.push(value2);
            }
    
            int precedence()
            {
                return 0;
            }
    }

    class ColonOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1);
            evalStack.push(value2);
        }

        int precedence()
        {
            return 0;
        }
    }

    /*
     * binary logical equals operator
     */

    class EqualsOpNode extends BinOpNode
    {

        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1.equals(value2));
        }

        int precedence()
        {
            return 1;
        }
    }

    /*
     * binary not equal logical operator
     */

    class NotEqualOpNode extends BinOpNode 
    {

        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            // This negates the equals result, so it follows the same comparison rules as the
            // equals operator.
            evalStack.push(new BooleanValue(token, !value1.equals(value2).booleanValue()));
        }

        int precedence()
        {
            return 1;
        }
    }



    /**
     * 'is' logical operator, should have same precedence as equals operator
     */

    class IsOpNode extends BinOpNode
    {

            void evaluate(Value value1, Value value2)
                                            throws RuntimeException, InvalidOpException
            {
                evalStack.push(value1.is(value2));
            }

            int precedence()
            {
                return 1;
            }
    }


    /*
     * Binary AND logical operator
     */

    class AndOpNode extends BinOpNode
    {
        void evaluate (Value value1, Value value2)
        throws RuntimeException , InvalidOpException
        {
            // Node.evaluate has already evaluated both operands, so there is no short-circuit.
            // Errors and device requests on the right side still happen.
            evalStack.push(new BooleanValue(token, (value1.booleanValue()  && value2.booleanValue())));
        }

        int precedence()
        {
            // This shares level 0 with comma and colon, below the relational operators, so the
            // comparisons on each side are reduced first.
            return 0;
        }
    }

    /*
     * BINARY OR logical operator
     */

    class OrOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
        throws RuntimeException, InvalidOpException
        {
            evalStack.push(new BooleanValue (token, (value1.booleanValue() || value2.booleanValue())));
        }

        int precedence()
        {
            return 0;
        }
    }

    /*
     * Bitwise And operator
     */

    class BitwiseAndOpNode extends BinOpNode
     {
         void evaluate(Value v1, Value v2) throws RuntimeException,
                                                  InvalidOpException
         {
             evalStack.push(v1.bitwiseAnd(v2));
         }

         int precedence()
         {
            // This is the same level as multiply and divide.
            return 2;
         }
     }


     /*
      * Bitwise Or operator
      */

    class BitwiseOrOpNode extends BinOpNode
     {
         void evaluate(Value v1, Value v2) throws RuntimeException,
                                                  InvalidOpException
         {
             evalStack.push(v1.bitwiseOr(v2));
         }

         int precedence()
         {
             return 2;
          }
     }



    /**
     * Field operator
     */

    class FieldOpNode extends BinOpNode
    {
        void evaluate(Value value1, Value value2)
                                        throws RuntimeException, InvalidOpException
        {
            evalStack.push(value1.field(value2));
        }

        int precedence()
        {
            // This binds at the same level as multiply and divide.
            return 2;
        }
    }


    /*
     * unary operators, 
     */
    abstract class UnaryOpNode extends OpNode
    {
        Node getArgNodes (NodeStack stack)
        {
            nodes = new Node [] {stack.pop()};
            return this;
        }

        int precedence()
        {
            // At level 2, a following binary operator of any level reduces a unary operator first,
            // so "-2 * 3" becomes (-2) * 3.
            return 2;
        }

        @Override
        public String toString()
        {
            String str;
            if (nodes.length > 0)
            {
                str = super.toString() + "(" + nodes[0] + ")";
            }
            else
            {
                str = "(undefined)";
            }
            return str;
        }
    }

    class MinusOpNode extends UnaryOpNode
    {
        void evaluate(Value[] values)
                        throws RuntimeException
        {
            // Always yields a DoubleValue, whatever the operand type.
            evalStack.push(new DoubleValue(token, -values[0].doubleValue()));
        }
    }
    
    class SqrtOpNode extends UnaryOpNode
    {
        void evaluate(Value[] values)
                        throws RuntimeException
        {
            evalStack.push(new DoubleValue(token, Math.sqrt(values[0].doubleValue())));
        }
    }

    class PlusOpNode extends UnaryOpNode
    {
        void evaluate(Value[] values)
                        throws RuntimeException
        {
            evalStack.push(new DoubleValue(token, values[0].doubleValue()));
        }
    }
    
    class AbsOpNode extends UnaryOpNode
    {

        void evaluate(Value[] values) throws RuntimeException
        {
            evalStack.push(new DoubleValue(token, Math.abs(values[0].doubleValue())));
        }
        
    }

    class SinOpNode extends UnaryOpNode
    {
        void evaluate(Value[] values)
                        throws RuntimeException
        {
            // The operand is in degrees: sin(30) gives about 0.5.
            evalStack.push(new DoubleValue(token, Math.sin(Math.toRadians(values[0].doubleValue()))));
        }
    }

    class CosOpNode extends UnaryOpNode
    {
        void evaluate(Value[] values)
                        throws RuntimeException
        {
            evalStack.push(new DoubleValue(token, Math.cos(Math.toRadians(values[0].doubleValue()))));
        }
    }

    class TanOpNode extends UnaryOpNode
    {
        void evaluate(Value[] values)
                        throws RuntimeException
        {
            evalStack.push(new DoubleValue(token, Math.tan(Math.toRadians(values[0].doubleValue()))));
        }
    }
    
    class NotOpNode extends UnaryOpNode
    {
        void evaluate(Value[] values) throws RuntimeException
        {
            evalStack.push(new BooleanValue(token, !values[0].booleanValue()));
        }
    }

    class MinOpNode extends UnaryOpNode
    {
        void evaluate(Value[] values)
                        throws RuntimeException
        {
            // If no values arrive, Double.MAX_VALUE is pushed unchanged.
            double min = Double.MAX_VALUE;
            
            for (int i = 0; i < values.length; i++)
            {
                if (values[i].doubleValue() < min)
                {
                    // Every value received counts, not just values[0], because commas deliver each
                    // argument separately.
                    min = values[i].doubleValue();
                }
            }
            evalStack.push(new DoubleValue(token, min));
        }
    }

    class MaxOpNode extends UnaryOpNode
    {
        void evaluate(Value[] values)
                        throws RuntimeException
        {
            // This uses -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive double
            // and would beat every negative input.
            double max = -Double.MAX_VALUE;
            
            for (int i = 0; i < values.length; i++)
            {
                if (values[i].doubleValue() > max)
                {
                    max = values[i].doubleValue();
                }
            }
            evalStack.push(new DoubleValue(token, max));
        }
    }

    /*
     * special SIZEOF unary operator
     */
    
    class SizeofOpNode extends UnaryOpNode
    {
    	void evaluate(Value[] values)
    	throws RuntimeException
    	{
    		// Pushes the size of the single argument as an IntegerValue.
    		evalStack.push(new IntegerValue(token, values[0].size()));
    	}
    }

    /*
     * Stack classes
     */ 
    
    class NodeStack
    {
        LinkedList<Node> list = new LinkedList<Node>();
        
        void push(Node operand)
        {
            // The front of the list is the top of the stack. pop and top on an empty stack throw
            // NoSuchElementException.
            list.addFirst(operand);
        }

        Node pop()
        {
            return list.removeFirst();
        }

        Node top()
        {
            return list.getFirst();
        }
        
        int size()
        {
            return list.size();
        }
        
        @Override
		public String toString()
        {
            return list.toString();
        }
    }

    class EvalStack
    {
        LinkedList<Value> list = new LinkedList<Value>();
        
        void push(Value operand)
        {
            // The front of the list is the top. Callers count on pop returning the value pushed
            // last.
            list.addFirst(operand);
        }

        Value pop()
        {
            return list.removeFirst();
        }

        Value top()
        {
            return list.getFirst();
        }
        
        int size()
        {
            return list.size();
        }

        void clear()
        {
            list.clear();
        }
        
        @Override
		public String toString()
        {
            return list.toString();
        }
    }
    
	public static void main(String[] args) throws Exception
	{

	}
}
