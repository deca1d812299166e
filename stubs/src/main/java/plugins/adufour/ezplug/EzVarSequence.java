// Stand-in for the EzPlug library's EzVarSequence: shows the sequence it holds, by name.
package plugins.adufour.ezplug;

import icy.sequence.Sequence;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import plugins.adufour.vars.lang.Var;

public class EzVarSequence extends EzVar<Sequence>
{
    private JComboBox<Sequence> choice;

    public EzVarSequence(String name)
    {
        super(new Var<>(name, null));
    }

    @Override
    protected JComponent createEditor()
    {
        choice = new JComboBox<>();
        return choice;
    }

    @Override
    protected void showValue(Sequence value)
    {
        // Lists only the held sequence; the real one lists open sequences.
        choice.removeAllItems();
        if (value != null)
            choice.addItem(value);
    }
}
