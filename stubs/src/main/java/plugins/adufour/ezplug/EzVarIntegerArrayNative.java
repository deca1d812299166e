// Stand-in for the EzPlug library's EzVarIntegerArrayNative: a choice of int[] defaults, shown as
// "64, 64, 64", that the user may type into when allowed.
package plugins.adufour.ezplug;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import plugins.adufour.vars.lang.Var;

public class EzVarIntegerArrayNative extends EzVar<int[]>
{
    private final int[][]                      defaults;
    private final boolean                      allowUserInput;
    private final DefaultComboBoxModel<String> choices = new DefaultComboBoxModel<>();

    public EzVarIntegerArrayNative(String name, int[][] defaults, boolean allowUserInput)
    {
        super(new Var<>(name, defaults[0]));
        this.defaults = defaults;
        this.allowUserInput = allowUserInput;
    }

    @Override
    protected JComponent createEditor()
    {
        for (int[] values : defaults)
            choices.addElement(format(values));
        final JComboBox<String> choice = new JComboBox<>(choices);
        choice.setEditable(allowUserInput);
        choice.addActionListener(e -> edited(Arrays.stream(((String) choice.getSelectedItem())
                .split(",")).map(String::trim).mapToInt(Integer::parseInt).toArray()));
        return choice;
    }

    @Override
    protected void showValue(int[] value)
    {
        final String text = format(value);
        if (choices.getIndexOf(text) < 0)
            choices.addElement(text);
        choices.setSelectedItem(text);
    }

    private static String format(int[] values)
    {
        final String text = Arrays.toString(values);
        return text.substring(1, text.length() - 1);
    }
}
