// Stand-in for the Vars library's VarReferencingPolicy.
package plugins.adufour.vars.util;

public enum VarReferencingPolicy
{
    IN
}
