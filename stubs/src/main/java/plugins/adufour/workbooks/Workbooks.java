// Stand-in for the Workbooks library: a new empty POI workbook.
package plugins.adufour.workbooks;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;

public class Workbooks
{
    public static Workbook createEmptyWorkbook()
    {
        return new HSSFWorkbook();
    }
}
