/*
 * Runs a subclass's work on its own thread, but first waits on the monitor of
 * BaseIntentHandler.processLock for as long as BaseIntentHandler.enabled is true, unless the
 * thread was built with waitForSearch false. Subclasses supply runWork, called once per run with
 * that monitor held, and onInterrupted, called from every interrupt.
 */
package app.callerid;

import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.actionreceiver.chain.BaseIntentHandler;

public abstract class LockWaitThread extends Thread {
    private static final String LOG_TAG = "LockWaitThread";
    private boolean keepRunning = false;
    private final String logPrefix;
    private final String threadName;

    protected abstract void onInterrupted();

    protected abstract void runWork();

    public LockWaitThread(String name, boolean waitForSearch) {
        logPrefix = LOG_TAG + " as " + name;
        CalldoradoLogger.debug(logPrefix, "Creating thread");
        threadName = name;
        keepRunning = waitForSearch;
    }

    @Override
    public synchronized void start() {
        CalldoradoLogger.debug(logPrefix, "Starting thread");
        super.start();
    }

    @Override
    public void run() {
        // The implicit no-argument super constructor leaves Thread with no Runnable target, so
        // this call does nothing.
        super.run();
        CalldoradoLogger.debug(logPrefix, "Lock - locked=" + BaseIntentHandler.processLock.isLocked() + ", holdCount=" + BaseIntentHandler.processLock.getHoldCount() + ", isFair=" + BaseIntentHandler.processLock.isFair() + ", queueLength=" + BaseIntentHandler.processLock.getQueueLength());
        CalldoradoLogger.debug(logPrefix, "searchRequestActive=" + BaseIntentHandler.enabled + ", isInterrupted=" + isInterrupted());
        synchronized (BaseIntentHandler.processLock) {
            CalldoradoLogger.debug(logPrefix, "Synchronized with lock");
            // Wait until the active search request is done before running the work
            while (BaseIntentHandler.enabled && !isInterrupted() && keepRunning) {
                try {
                    CalldoradoLogger.debug(logPrefix, "Waiting...");
                    BaseIntentHandler.processLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Catching InterruptedException clears the flag; calling interrupt sets it
                    // again so the loop condition exits, and it also fires onInterrupted on this
                    // thread.
                    interrupt();
                }
            }
            CalldoradoLogger.debug(logPrefix, " runner() called");
            // Runs while still holding the monitor, so other code synchronizing on processLock
            // blocks until runWork returns.
            runWork();
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        CalldoradoLogger.debug(logPrefix, "Interrupting");
        // Runs on whichever thread called interrupt, which is not necessarily this one.
        onInterrupted();
    }

    public final String getThreadName() {
        return this.threadName;
    }
}
