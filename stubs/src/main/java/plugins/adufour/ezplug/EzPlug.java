// Stand-in for the EzPlug library's EzPlug: a plug-in that runs as a protocol block, or in a
// window that the platform's start builds from what initialize() adds.
package plugins.adufour.ezplug;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

public abstract class EzPlug
{
    private final EzStatus status = new EzStatus();
    private EzGUI          ui;

    protected abstract void initialize();

    protected abstract void execute();

    public abstract void clean();

    /** As a protocol runs a block. */
    public void run()
    {
        execute();
    }

    public EzGUI getUI()
    {
        return ui;
    }

    public EzStatus getStatus()
    {
        return status;
    }

    public void addEzComponent(EzVar<?> var)
    {
        ui.addVar(var);
    }

    public void addComponent(JComponent component)
    {
        ui.addComponent(component);
    }

    /** Builds the interface and runs initialize() into it. */
    public JComponent createUI()
    {
        ui = new EzGUI(this, status);
        initialize();
        return ui;
    }

    /** Shows the interface in a frame titled after the plug-in; closing it calls clean(). */
    public void showUI()
    {
        final JFrame frame = new JFrame(getClass().getSimpleName());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e)
            {
                clean();
            }
        });
        frame.setContentPane(createUI());
        frame.pack();
        frame.setVisible(true);
    }
}
