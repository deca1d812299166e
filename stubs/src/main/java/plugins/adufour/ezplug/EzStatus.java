// Stand-in for the EzPlug library's EzStatus: the message and progress of a run.
package plugins.adufour.ezplug;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class EzStatus
{
    final JLabel       message  = new JLabel(" ");
    final JProgressBar progress = new JProgressBar(0, 100);

    public void setMessage(String text)
    {
        message.setText(text);
        paintNow(message);
    }

    public void setCompletion(double value)
    {
        progress.setValue((int) Math.round(100 * value));
        paintNow(progress);
    }

    /** A run started from the window holds the event thread: paint the status as it goes. */
    private static void paintNow(JComponent component)
    {
        if (SwingUtilities.isEventDispatchThread() && component.isShowing())
            component.paintImmediately(component.getVisibleRect());
    }
}
