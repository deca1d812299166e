// Stand-in for the EzPlug library's EzVar: a Var, and its editor in the plug-in's window, bound
// both ways to it.
package plugins.adufour.ezplug;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import plugins.adufour.vars.lang.Var;

public abstract class EzVar<T>
{
    private final Var<T>                 variable;
    private final List<EzVarListener<T>> listeners = new ArrayList<>();
    private JComponent                   editor;
    private boolean                      enabled   = true;
    private String                       toolTip;
    /** Set while the Var and the editor update each other, so that neither echoes the other. */
    private boolean                      syncing;

    protected EzVar(Var<T> variable)
    {
        this.variable = variable;
        variable.addListener(value -> {
            if (editor != null)
                sync(() -> showValue(value));
            for (EzVarListener<T> listener : new ArrayList<>(listeners))
                listener.variableChanged(this, value);
        });
    }

    /** Builds the editor, without its value. */
    protected abstract JComponent createEditor();

    /** Shows the value in the editor. */
    protected abstract void showValue(T value);

    /** Called by the editor with the value the user chose. */
    protected void edited(T value)
    {
        sync(() -> variable.setValue(value));
    }

    protected void sync(Runnable update)
    {
        if (syncing)
            return;
        syncing = true;
        try
        {
            update.run();
        }
        finally
        {
            syncing = false;
        }
    }

    JComponent getEditor()
    {
        if (editor == null)
        {
            editor = createEditor();
            editor.setName(variable.getName());
            editor.setEnabled(enabled);
            editor.setToolTipText(toolTip);
            sync(() -> showValue(variable.getValue()));
        }
        return editor;
    }

    public Var<T> getVariable()
    {
        return variable;
    }

    public T getValue()
    {
        return variable.getValue();
    }

    public void setValue(T value)
    {
        variable.setValue(value);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        if (editor != null)
            editor.setEnabled(enabled);
    }

    public void setToolTipText(String text)
    {
        toolTip = text;
        if (editor != null)
            editor.setToolTipText(text);
    }

    public void addVarChangeListener(EzVarListener<T> listener)
    {
        listeners.add(listener);
    }
}
