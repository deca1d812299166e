// Stand-in for the Blocks library's VarList: a block's variables by name.
package plugins.adufour.blocks.util;

import java.util.LinkedHashMap;
import java.util.Map;

import plugins.adufour.vars.lang.Var;

public class VarList
{
    private final Map<String, Var<?>> vars = new LinkedHashMap<>();

    public void add(String name, Var<?> var)
    {
        vars.put(name, var);
    }

    @SuppressWarnings("unchecked")
    public <T> Var<T> get(String name)
    {
        return (Var<T>) vars.get(name);
    }
}
