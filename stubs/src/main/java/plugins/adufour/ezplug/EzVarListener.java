// Stand-in for the EzPlug library's EzVarListener: told when an EzVar's value changes.
package plugins.adufour.ezplug;

public interface EzVarListener<T>
{
    void variableChanged(EzVar<T> source, T newValue);
}
