// Stand-in for the Vars library's Var: a named value that tells its listeners when it changes.
package plugins.adufour.vars.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import plugins.adufour.vars.util.VarReferencingPolicy;

public class Var<T>
{
    private final String            name;
    private T                       value;
    private final List<Consumer<T>> listeners = new ArrayList<>();

    public Var(String name, T value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public T getValue()
    {
        return value;
    }

    public void setValue(T newValue)
    {
        if (Objects.equals(value, newValue))
            return;
        value = newValue;
        for (Consumer<T> listener : new ArrayList<>(listeners))
            listener.accept(newValue);
    }

    public void addListener(Consumer<T> listener)
    {
        listeners.add(listener);
    }

    /** Only a protocol editor, which is not here, reads the policy. */
    public void setReferencingPolicy(VarReferencingPolicy policy)
    {
    }
}
