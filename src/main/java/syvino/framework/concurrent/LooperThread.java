package syvino.framework.concurrent;

import android.os.Looper;

/**
 * Subclass of Thread that prepares a Looper, runs the runnable and then enters the message loop.
 */
public final class LooperThread extends Thread
{
    /**
     * Base constructor.
     */
    public LooperThread()
    {
        super();
    } // LooperThread()

    /**
     * Normal runnable and thread name argument constructor.
     */
    public LooperThread(Runnable runnable, String threadName)
    {
        super(runnable, threadName);
    } // LooperThread()

    @Override
    public final void run()
    {
        // The Looper is prepared before the runnable runs, so the runnable can create Handlers
        // bound to this thread. Looper.loop then blocks until the Looper is quit.
        Looper.prepare();
        super.run();
        Looper.loop();
    } // run()
} // class LooperThread
