// Stand-in for the EzPlug library's EzVarBoolean: a check box.
package plugins.adufour.ezplug;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import plugins.adufour.vars.lang.Var;

public class EzVarBoolean extends EzVar<Boolean>
{
    private JCheckBox checkBox;

    public EzVarBoolean(String name, boolean value)
    {
        super(new Var<>(name, value));
    }

    @Override
    protected JComponent createEditor()
    {
        checkBox = new JCheckBox();
        checkBox.addItemListener(e -> edited(checkBox.isSelected()));
        return checkBox;
    }

    @Override
    protected void showValue(Boolean value)
    {
        checkBox.setSelected(value);
    }
}
