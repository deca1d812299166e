// Stand-in for the Vars library's VarWorkbook: a Var holding a POI workbook.
package plugins.adufour.vars.lang;

import org.apache.poi.ss.usermodel.Workbook;

public class VarWorkbook extends Var<Workbook>
{
    public VarWorkbook(String name, Workbook value)
    {
        super(name, value);
    }
}
