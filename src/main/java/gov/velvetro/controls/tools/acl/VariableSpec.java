/*
 * Holds a variable reference's name token and optional index expression; getArrayIndexValue
 * evaluates the index, or returns null when none was given.
 */
package gov.velvetro.controls.tools.acl;

import java.rmi.RemoteException;

class VariableSpec
{
    Token varName;
    Expression arrayExp = null;

    public Token getName()
    {
        return varName;
    }

    public Value getArrayIndexValue(Runtime rt) throws RuntimeException, RemoteException
    {
        return arrayExp != null ? arrayExp.evaluate(rt) : null;
    }
}
