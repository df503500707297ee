package com.ibm.storage.ess.ni.util.ackManager;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Runs a daemon thread that calls processNACK for every scheduled task whose deadline passes
 * before its ACK arrives.
 */
public class NIACKManager implements Runnable, NINACKProcessor
{
    private com.ibm.storage.ess.logging.Logger logger = NILoggerFactory.getLogger(ownClass != null ? ownClass : (ownClass = loadClass("com.ibm.storage.ess.ni.util.ackManager.NIACKManager")));

    /**
     * Tasks ordered by deadline, then by command ID.
     */
    private TreeSet deadlineQueue;
    /**
     * Command ID to its pending task; an ID found only in deadlineQueue is searched for linearly.
     */
    private Map idTree;
    private Object lock = new Object();
    /**
     * Set on every change so the worker re-checks the earliest deadline instead of expiring a task
     * picked before the change.
     */
    private boolean updated = false;
    private Thread executionThread;

    private static long DEFAULT_FLOATING_ACK_TIMEOUT = 900000;
    private long floatingAckTimeout;

    private boolean enabled = true;

    /**
     * Creates a NIACKManager with the default Floating ACK Timeout period of 15 minutes
     */
    public NIACKManager()
    {
        // defaults to 15 minute floating ACK timer (when an ACK is received but the task is not in the task tree)
        this(DEFAULT_FLOATING_ACK_TIMEOUT);
    }

    /**
     * Creates a NIACKManager with a given Floating ACK Timeout period
     * 
     * @param ackTimeout the period in milliseconds used as the default timer for ACKs received when the corresponding task is not in the taskTree
     */
    public NIACKManager(long ackTimeout)
    {
        deadlineQueue = new TreeSet();

        idTree = new HashMap();

        floatingAckTimeout = ackTimeout;

        executionThread = new Thread(this, "NIACKManager");

        executionThread.setDaemon(true);

        executionThread.start();
    }

    /**
     * schedules a task for ACK processing after a given delay
     * 
     * @param task the task to be run if the ACK doesn't arrive in a defined period of time
     * @param delay the delay period before running the task if the ACK hasn't arrived
     */
    public void scheduleACK(NIACKTask task, long delay)
    {
            synchronized (lock)
            {
                NICommandID id = task.id;

                // The deadline is set before adding to the TreeSet, since a changed deadline after
                // insertion would break its ordering.
                task.deadline = System.currentTimeMillis() + delay;

                if (idTree.containsKey(id))
                {
                    NIACKTask existingTask = (NIACKTask)idTree.remove(id);

                    // An acked existing task means the ACK arrived first; the new task is then
                    // dropped and the stored one cancelled.
                    if (!existingTask.acked)
                    {
                        deadlineQueue.remove(existingTask);
                        idTree.put(id, task);
                        deadlineQueue.add(task);

                        updated = true;

                        lock.notify();
                    }
                    else
                    {
                        logger.debug_general("task was acked before scheduleACK called... remove existing task for: " + id);

                        if (deadlineQueue.contains(existingTask))
                        {
                            deadlineQueue.remove(existingTask);

                            updated = true;

                            lock.notify();
                        }
                        else
                        {
                            logger.warning("there was an existing task in the idTree, but not in the deadlineQueue for: " + id);
                        }
                    }
                }
                else
                {
                    idTree.put(id, task);
                    deadlineQueue.add(task);

                    updated = true;

                    lock.notify();
                }
            }
    }

    /**
     * notifies the ACK manager that an ACK has been received
     * 
     * @param id the identifier for the original command for which this ACK is intended
     */
    public void ackReceived(NICommandID id)
    {
        synchronized (lock)
        {
            if (idTree.containsKey(id))
            {
                NIACKTask task = (NIACKTask)idTree.remove(id);

                task.acked = true;

                if (deadlineQueue.contains(task))
                {
                    deadlineQueue.remove(task);

                    updated = true;

                    lock.notify();
                }
            }
            else
            {
                // An ID kept only in deadlineQueue is marked acked, removed, and the worker is
                // notified so it re-reads the earliest deadline.
                NIACKTask deadlineTask = getFromDeadLineQueue(id);

                if (deadlineTask != null)
                {
                    deadlineTask.acked = true;
                    deadlineQueue.remove(deadlineTask);

                    updated = true;

                    lock.notify();
                }
                else
                {
                    // An ACK for an unknown command is kept as an acked task for
                    // floatingAckTimeout, so a later scheduleACK is cancelled by it.
                    NIACKTask newTask = new NIACKTask(id, this);

                    newTask.acked = true;

                    // scheduleACK re-enters the same lock, which Java monitors allow.
                    scheduleACK(newTask, floatingAckTimeout);
                }
            }
        }
    }

    public void flush()
    {
        Vector flushedTasks = new Vector();

        synchronized (lock)
        {
            // Only unacked tasks are flushed; acked placeholders stay until they expire.
            for (Iterator i = deadlineQueue.iterator(); i.hasNext();)
            {
                NIACKTask task = (NIACKTask)i.next();

                if (!task.acked)
                {
                    i.remove();

                    idTree.remove(task.id);

                    flushedTasks.add(task);
                }
            }

            updated = true;

            lock.notify();
        }

        // NACK callbacks run outside the lock so handlers may call back into this manager.
        for (Iterator i = flushedTasks.iterator(); i.hasNext();)
        {
            NIACKTask task = (NIACKTask)i.next();
            task.nackProcessor.processNACK(task, true);
        }
    }

    public void kill()
    {
        synchronized (lock)
        {
            enabled = false;

            updated = true;

            // The worker thread stays blocked in its empty-queue wait and never sees enabled go
            // false.
            deadlineQueue.clear();
            idTree.clear();

            lock.notify();
        }
    }

    public void run()
    {
        while (enabled)
        {
            try
            {
                NIACKTask nextTask;

                synchronized (lock)
                {
                    // Spurious wakeups and notifies without work loop back to waiting.
                    while (deadlineQueue.isEmpty())
                    {
                        try
                        {
                            lock.wait();
                        }
                        catch (InterruptedException e)
                        {
                            logger.error("interrupted while waiting for tasks... ignoring");
                            logger.throwable(e);
                        }
                    }

                    nextTask = (NIACKTask)deadlineQueue.first();

                    long sleepTime = nextTask.deadline - System.currentTimeMillis();

                    try
                    {
                        if (sleepTime > 0)
                        {
                            lock.wait(sleepTime);
                        }

                        // A wakeup from any change restarts the loop so the earliest deadline is
                        // read again.
                        if (updated)
                        {
                            updated = false;
                            continue;
                        }

                        deadlineQueue.remove(nextTask);
                        idTree.remove(nextTask.id);
                    }
                    catch (InterruptedException e)
                    {
                        logger.error("interrupted exception caught");
                        logger.throwable(e);
                    }
                }

                // Called outside the lock; acked placeholders expire silently.
                if (!nextTask.acked)
                {
                    nextTask.nackProcessor.processNACK(nextTask, false);
                }
            }
            catch (Exception e)
            {
                logger.throwable(e);
            }
        }
    }

    public void processNACK(NIACKTask task, boolean flush)
    {
        logger.warning("processNACK called for " + task.id);
    }

    /**
     * Locks this object, not lock; it is called while lock is held.
     */
    private synchronized NIACKTask getFromDeadLineQueue(NICommandID id)
    {
        NIACKTask ret = null;

        for (Iterator i = deadlineQueue.iterator(); i.hasNext();)
        {
            NIACKTask task = (NIACKTask)i.next();

            // Matches on command ID alone, since the deadline of the wanted task is unknown.
            if (id.compareTo(task.id) == 0)
            {
                ret = task;
                break;
            }
        }

        return ret;
    }
    /*
     * looks up a class by name, reporting a missing class as NoClassDefFoundError
     */
    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }
    static Class ownClass;
}
