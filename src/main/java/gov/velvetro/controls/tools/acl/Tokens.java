/*
 * Defines the integer codes used as token types, plus a table that turns a code back into a
 * printable name. Several constants are aliases for one code: FORWARD_SLASH, QUALIFIER_BEGIN and
 * DIVIDE are all 1, and PLUS/ADD, MINUS/SUBTRACT, MULTIPLY/ASTERISK and CARET/EXPONENTIATION each
 * share a code. Comparing a token type against one alias therefore matches the others too, as
 * WaitCommand does with QUALIFIER_BEGIN and ASTERISK.
 */
package gov.velvetro.controls.tools.acl;

public interface Tokens
{
    int NULL_TOKEN              = 0;
    int FORWARD_SLASH           = 1;
    /**
     * Same code as FORWARD_SLASH and DIVIDE, so a check for a qualifier start also accepts any
     * token typed as a slash or a divide.
     */
    int QUALIFIER_BEGIN         = 1;
    int DIVIDE                  = 1;
    int BACK_SLASH              = 2;
    int END_OF_LINE             = 3;
    int END_OF_INPUT            = 4;
    int STRING                  = 5;
    int LEFT_PAREN              = 6;
    int RIGHT_PAREN             = 7;
    int EQUALS                  = 8;
    int PLUS                    = 9;
    int ADD                     = 9;
    int MINUS                   = 10;
    int SUBTRACT                = 10;
    int MULTIPLY                = 11;
    int ASTERISK                = 11;
    int NUMBER                  = 12;
    int COLON                   = 13;
    int SEMICOLON               = 14;
    int MODULO                  = 15;
    int CARET                   = 16;
    int EXPONENTIATION          = 16;
    int COMMA                   = 17;
    int XOR                     = 18;
    int OR                      = 19;
    int AND                     = 20;
    int NOT_EQUAL               = 21;
    int GREATER_THAN            = 22;
    int GREATER_THAN_OR_EQUAL   = 23;
    int LESS_THAN               = 24;
    int LESS_THAN_OR_EQUAL      = 25;
    int PERIOD                  = 26;
    int LEFT_SHIFT              = 27;
    int RIGHT_SHIFT             = 28;
    int SIN                     = 29;
    int COS                     = 30;
    int TAN                     = 31;
    int MIN                     = 32;
    int MAX                     = 33;
    int ABS                     = 34;
    int SQRT                    = 35;
    int NOT                     = 36;
    int LEFT_BRACKET            = 37;
    int RIGHT_BRACKET           = 38;
    int IDENTIFIER              = 39;
    int SIZEOF                  = 40;
    int IS                      = 41;
    int RESERVED_WORD           = 42;
    int ISNOT                   = 43;
    int BITWISE_AND             = 44;
    int BITWISE_OR              = 45;
    int DEVICE                  = 46;
    int INTERNAL                = 47;
    int LEFT_CURLY              = 48;
    int RIGHT_CURLY             = 49;
    int DIGITAL_STATUS_WORD     = 50;
    int FIELD                   = 51;

    /**
     * Indexed by token code, with one name per distinct code from 0 to 51 in code order, so
     * tokenNames[code] gives the first-declared alias. For example, tokenNames[EXPONENTIATION] is
     * "CARET". A new code must be appended at its own index, or every later name shifts.
     */
    String tokenNames[] = { "NULL_TOKEN", "FORWARD_SLASH", "BACK_SLASH",
                             "END_OF_LINE", "END_OF_INPUT", "STRING", "LEFT_PAREN",
                             "RIGHT_PAREN", "EQUALS", "PLUS", "MINUS",
                             "MULTIPLY", "NUMBER", "COLON", "SEMICOLON",
                             "MODULO", "CARET", "COMMA", "XOR",
                             "OR", "AND", "NOT_EQUAL", "GREATER_THAN",
                             "GREATER_THAN_OR_EQUAL", "LESS_THAN", "LESS_THAN_OR_EQUAL",
                             "PERIOD", "LEFT_SHIFT", "RIGHT_SHIFT", "SIN", "COS", "TAN",
                             "MIN", "MAX", "ABS", "SQRT", "NOT", "LEFT_BRACKET",
                             "RIGHT_BRACKET", "IDENTIFIER", "SIZEOF", "IS",
                             "RESERVED_WORD", "ISNOT", "BITWISE_AND",
                             "BITWISE_OR",  "DEVICE", "INTERNAL",
                             "LEFT_CURLY", "RIGHT_CURLY", "DIGITAL_STATUS_WORD", "FIELD" };
}
