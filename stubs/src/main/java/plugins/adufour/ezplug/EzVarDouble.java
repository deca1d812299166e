// Stand-in for the EzPlug library's EzVarDouble: a spinner with its bounds and step.
package plugins.adufour.ezplug;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import plugins.adufour.vars.lang.Var;

public class EzVarDouble extends EzVar<Double>
{
    private final double min;
    private final double max;
    private final double step;
    private JSpinner     spinner;

    public EzVarDouble(String name, double value, double min, double max, double step)
    {
        super(new Var<>(name, value));
        this.min = min;
        this.max = max;
        this.step = step;
    }

    @Override
    protected JComponent createEditor()
    {
        spinner = new JSpinner(new SpinnerNumberModel(getValue().doubleValue(), min, max, step));
        final JSpinner.NumberEditor field = new JSpinner.NumberEditor(spinner, "0.########");
        field.getTextField().setColumns(8);
        spinner.setEditor(field);
        spinner.addChangeListener(e -> edited(((Number) spinner.getValue()).doubleValue()));
        return spinner;
    }

    @Override
    protected void showValue(Double value)
    {
        spinner.setValue(value);
    }
}
