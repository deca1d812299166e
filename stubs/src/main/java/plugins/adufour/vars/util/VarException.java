// Stand-in for the Vars library's VarException: an input that a run can't take.
package plugins.adufour.vars.util;

import plugins.adufour.vars.lang.Var;

public class VarException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public VarException(Var<?> source, String message)
    {
        super(message);
    }
}
