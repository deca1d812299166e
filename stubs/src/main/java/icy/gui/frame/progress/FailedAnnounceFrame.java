// Stand-in for the Icy platform's error notice: prints the message to standard error.
package icy.gui.frame.progress;

public class FailedAnnounceFrame
{
    public FailedAnnounceFrame(String message)
    {
        System.err.println(message);
    }
}
