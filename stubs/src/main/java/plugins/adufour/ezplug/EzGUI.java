// Stand-in for the EzPlug library's window content: one row per variable, the added components,
// then the action panel with the Run button and the status.
package plugins.adufour.ezplug;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import plugins.adufour.vars.util.VarException;

public class EzGUI extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final JPanel      variables        = new JPanel(new GridLayout(0, 2));
    private final JPanel      actionPanel      = new JPanel(new BorderLayout());

    EzGUI(EzPlug plugin, EzStatus status)
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        final JButton run = new JButton("Run");
        run.setName("Run");
        // This stub calls execute() directly on the event thread, so the results exist when the
        // click returns. EzPlug's own Run button runs it on a separate thread.
        run.addActionListener(e -> {
            try
            {
                plugin.execute();
            }
            catch (VarException error)
            {
                status.setMessage(error.getMessage());
            }
        });
        actionPanel.add(run, BorderLayout.WEST);
        actionPanel.add(status.message, BorderLayout.CENTER);
        actionPanel.add(status.progress, BorderLayout.EAST);
        actionPanel.setVisible(false);
        add(variables);
        add(actionPanel);
    }

    public void setActionPanelVisible(boolean visible)
    {
        actionPanel.setVisible(visible);
    }

    void addVar(EzVar<?> var)
    {
        variables.add(new JLabel(var.getVariable().getName()));
        variables.add(var.getEditor());
    }

    /** Above the action panel. */
    void addComponent(JComponent component)
    {
        add(component, getComponentCount() - 1);
    }
}
