/*
 * Holds one command awaiting acknowledgement: its ID, an acked flag, a deadline in milliseconds
 * and the processor to call if no ACK arrives. Tasks order by deadline, then by ID, so a sorted
 * set yields the earliest deadline first. equals and hashCode use the same two fields.
 * NIACKManager sets the deadline before adding a task to its TreeSet, and a task's deadline is not
 * changed while it is inside.
 */
package com.ibm.storage.ess.ni.util.ackManager;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;

public class NIACKTask implements Comparable
{
    public boolean acked = false;

    public NICommand command = null;
    public NICommandID id = null;

    public long deadline;

    /**
     * Package-private; NIACKManager calls it when a deadline passes unacked, or on flush.
     */
    NINACKProcessor nackProcessor;

    public NIACKTask()
    {
        // do nothing
    }

    /**
     * Creates a task for the given command
     * 
     * @param command
     * @param nackProcessor
     */
    public NIACKTask(NICommand command, NINACKProcessor nackProcessor)
    {
        init(command, nackProcessor);
    }
    
    /**
     * Initialize the object
     * 
     * @param command
     * @param nackProcessor
     */
    protected void init(NICommand command, NINACKProcessor nackProcessor)
    {
        this.command = command;

        if (this.command != null)
        {
            this.id = command.getID();
        }

        this.nackProcessor = nackProcessor;
    }

    /**
     * Creates a task for the given command ID
     * 
     * @param commandID
     * @param nackProcessor
     */
    public NIACKTask(NICommandID commandID, NINACKProcessor nackProcessor)
    {
        // The command stays null and only the ID is known, as for an ACK that arrives with no
        // scheduled task.
        id = commandID;

        this.nackProcessor = nackProcessor;
    }

    public NICommand getCommand()
    {
        return command;
    }

    public NICommandID getCommandID()
    {
        return id;
    }

    public String toString()
    {
        return "id: " + id + " acked: " + acked;
    }

    public int compareTo(Object o)
    {
        int ret = 0;

        NIACKTask task = (NIACKTask)o;

        if (deadline > task.deadline)
        {
            ret = 1;
        }
        else if (deadline < task.deadline)
        {
            ret = -1;
        }
        else
        {
            // Equal deadlines fall back to ID order, so two distinct tasks due in the same
            // millisecond both stay in a sorted set.
            ret = id.compareTo(task.id);
        }

        return ret;
    }

    @Override
    public int hashCode() {
        final int prime = 3;
        int result = 1;
        // Folds the 64-bit deadline into an int by XOR of its high and low halves.
        result = prime * result + (int) (deadline ^ (deadline >>> 32));
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NIACKTask other = (NIACKTask) obj;
        if (deadline != other.deadline)
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
