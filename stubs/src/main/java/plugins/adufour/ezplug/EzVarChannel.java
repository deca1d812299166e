// Stand-in for the EzPlug library's EzVarChannel: a choice of the channels of the sequence held
// by the bound sequence variable.
package plugins.adufour.ezplug;

import icy.sequence.Sequence;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import plugins.adufour.vars.lang.Var;

public class EzVarChannel extends EzVar<Integer>
{
    private final Var<Sequence> sequence;
    private JComboBox<Integer>  choice;

    /**
     * allowAll is ignored here; the real class can then offer all channels at once.
     */
    public EzVarChannel(String name, Var<Sequence> sequence, boolean allowAll)
    {
        super(new Var<>(name, 0));
        this.sequence = sequence;
    }

    @Override
    protected JComponent createEditor()
    {
        choice = new JComboBox<>();
        choice.addActionListener(e -> {
            if (choice.getSelectedItem() != null)
                edited((Integer) choice.getSelectedItem());
        });
        sequence.addListener(s -> sync(() -> showValue(getValue())));
        return choice;
    }

    @Override
    protected void showValue(Integer value)
    {
        choice.removeAllItems();
        final Sequence s = sequence.getValue();
        for (int c = 0; s != null && c < s.getSizeC(); c++)
            choice.addItem(c);
        choice.setSelectedItem(value);
    }
}
