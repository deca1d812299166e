// Stand-in for the Vars library's WorkbookEditor: the first sheet of a VarWorkbook as a table.
package plugins.adufour.vars.gui.swing;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import plugins.adufour.vars.lang.VarWorkbook;

public class WorkbookEditor
{
    private final VarWorkbook   variable;
    private final SheetModel    model  = new SheetModel();
    private final JTable        table;
    private final DataFormatter format = new DataFormatter();
    private boolean             readOnly;
    private boolean             firstRowAsHeader;

    public WorkbookEditor(VarWorkbook variable)
    {
        this.variable = variable;
        table = new JTable(model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // A run sets its new workbook before filling it: the table reads it once the run is over.
        variable.addListener(workbook -> SwingUtilities.invokeLater(model::fireTableStructureChanged));
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public void setEnabled(boolean enabled)
    {
        table.setEnabled(enabled);
    }

    public void setFirstRowAsHeader(boolean firstRowAsHeader)
    {
        this.firstRowAsHeader = firstRowAsHeader;
        model.fireTableStructureChanged();
    }

    /** This table has no button to open the workbook elsewhere. */
    public void setOpenButtonVisible(boolean visible)
    {
    }

    public JComponent getEditorComponent()
    {
        return new JScrollPane(table);
    }

    private class SheetModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        private Sheet sheet()
        {
            final Workbook workbook = variable.getValue();
            return workbook == null || workbook.getNumberOfSheets() == 0 ? null : workbook.getSheetAt(0);
        }

        private int firstRow()
        {
            return firstRowAsHeader ? 1 : 0;
        }

        private String text(int row, int column)
        {
            final Row r = sheet().getRow(row);
            return format.formatCellValue(r == null ? null : r.getCell(column));
        }

        @Override
        public int getRowCount()
        {
            final Sheet sheet = sheet();
            if (sheet == null || sheet.getPhysicalNumberOfRows() == 0)
                return 0;
            return Math.max(0, sheet.getLastRowNum() + 1 - firstRow());
        }

        @Override
        public int getColumnCount()
        {
            final Sheet sheet = sheet();
            int columns = 0;
            if (sheet != null)
                for (Row row : sheet)
                    columns = Math.max(columns, row.getLastCellNum());
            return columns;
        }

        @Override
        public String getColumnName(int column)
        {
            return firstRowAsHeader ? text(0, column) : super.getColumnName(column);
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            return text(row + firstRow(), column);
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            return !readOnly;
        }

        @Override
        public void setValueAt(Object value, int row, int column)
        {
            Row r = sheet().getRow(row + firstRow());
            if (r == null)
                r = sheet().createRow(row + firstRow());
            r.getCell(column, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).setCellValue(String.valueOf(value));
        }
    }
}
