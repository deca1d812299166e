/*
 * Builds the plug-in's window on the Swing event thread and clicks the auto-setting boxes to check
 * which fields each enables. It then sets a sequence through the same input variables the window
 * uses, presses Run, and reads the result table.
 */
package plugins.ofuica.psfmoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import plugins.adufour.blocks.util.VarList;

/** Builds the plug-in's window without a frame, as the platform's start does. */
public class PSFMomentsWindowTest
{
    private static <T extends Component> T find(Container root, Class<T> type, String name)
    {
        // Depth-first search in component order that returns the first match at any depth. A null
        // name matches any component of the type.
        for (Component child : root.getComponents())
        {
            if (type.isInstance(child) && (name == null || name.equals(child.getName())))
                return type.cast(child);
            if (child instanceof Container)
            {
                final T found = find((Container) child, type, name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void theWindowFollowsItsInputsAndShowsTheResults() throws Exception
    {
        final PSFMoments plugin = new PSFMoments();
        final VarList inputs = new VarList();
        plugin.declareInput(inputs);
        final Container[] ui = new Container[1];
        SwingUtilities.invokeAndWait(() -> {
            ui[0] = plugin.createUI();
            // Turning auto scaling on must disable both scale factor fields, and turning it off
            // must enable them again.
            final AbstractButton autoScaling = find(ui[0], AbstractButton.class, "auto scaling");
            autoScaling.doClick();
            assertFalse(find(ui[0], Component.class, "X scale factor").isEnabled());
            assertFalse(find(ui[0], Component.class, "Y scale factor").isEnabled());
            autoScaling.doClick();
            assertTrue(find(ui[0], Component.class, "X scale factor").isEnabled());

            final AbstractButton autoZone = find(ui[0], AbstractButton.class, "auto select image's zone");
            // Clicking on and then off checks that the zone shape follows every change, not only
            // the first. It is disabled while auto select is off and enabled while it is on.
            autoZone.doClick();
            autoZone.doClick();
            assertFalse(find(ui[0], Component.class, "zone shape").isEnabled());
            autoZone.doClick();
            assertTrue(find(ui[0], Component.class, "zone shape").isEnabled());
            autoZone.doClick();

            // The window and this VarList share the plug-in's variables, so a value set here is
            // what Run sees.
            inputs.get("sequence").setValue(PSFMomentsTest.spots(new double[] { 100, 300, 200 }, 24, 24));
            find(ui[0], AbstractButton.class, "Run").doClick();
        });
        // A second invokeAndWait runs after any task the first one posted to the event queue, so
        // the table can be read here.
        SwingUtilities.invokeAndWait(() -> {
            final JTable table = find(ui[0], JTable.class, null);
            // The table's shape and headers must match the sheet: 28 columns, "plan" first,
            // "Angle0" fifth, and one row per plane.
            assertEquals(28, table.getColumnCount());
            assertEquals("plan", table.getColumnName(0));
            assertEquals("Angle0", table.getColumnName(4));
            assertEquals(3, table.getRowCount());
        });
    }
}
