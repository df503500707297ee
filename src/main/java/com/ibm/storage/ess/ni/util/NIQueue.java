package com.ibm.storage.ess.ni.util;

/**
 * Bounded circular queue of non-null elements; a null slot marks an empty position, so nulls
 * cannot be stored.
 */
public class NIQueue 
{
	// The array for the elements.
	private Object[] queue;
	private int addIndex            = 0;
	private int removeIndex         = 0;
	private int maxSize             = 0;
	private double queueReductionPercent  = 0;
	private int reductionCount      = 0;
    
	/**
	 * Construct this queue
	 * 
	 * @param maxSize
	 * @param queueReductionPercent
	 */
	public NIQueue(int maxSize, double queueReductionPercent) 
    {
        this.maxSize = maxSize;
        this.queueReductionPercent = queueReductionPercent;

        // The reduction value may be a fraction or a percentage from 0 to 100; values of 1 and
        // above are divided by 100.
        if (queueReductionPercent < 0 || queueReductionPercent > 100)
        {
            throw new IllegalArgumentException();
        }

        if (queueReductionPercent >= 1)
        {
            this.queueReductionPercent = queueReductionPercent / 100;
        }

        queue = new Object[this.maxSize];
	}

	/**
	 * @return queue max size
	 */
	public int getMaxSize()
    {
		return maxSize;
	}

	/**
	 *  to get the number of elements in this queue
	 */
	public int getSize()
    {
        synchronized (this)
        {
        	// When addIndex equals removeIndex the queue is either empty or full.
        	if(addIndex == removeIndex && maxSize > 0 && queue[removeIndex] != null)
            {
        		return maxSize;
            }
        	if(addIndex >= removeIndex)
            {
        		return addIndex - removeIndex;
            }

        	return addIndex + maxSize - removeIndex;
        }
    }

    /**
     * to insert an element into this queue
     * 
     * @param element - an Object to be inserted into the queue
     */
	public void enqueue(Object element) throws NIQueueFullException, IllegalArgumentException
    {
        if (element == null)
        {
            throw new IllegalArgumentException();
        }
		
    	synchronized (this)
        {
    		// A filled slot at addIndex means the queue is full; after that, further enqueues are
    		// refused until enough elements are dequeued to bring reductionCount back to 0.
    		if (queue[addIndex] != null)
            {
                // Example: maxSize 100 at 0.2 refuses enqueues until 20 elements are dequeued.
                reductionCount = (int)(maxSize * queueReductionPercent);
    			throw new NIQueueFullException();
            }

    		if (reductionCount > 0)
            {
    	        throw new NIQueueFullException();
            }

    		queue[addIndex] = element;
    		addIndex = findNextIndex(addIndex);
            notifyAll();
        }
    }

    /**
     * to remove and return the object at the front of the queue
     * The calling thread will sleep if queue is empty.
     * The calling thread will be awaken when an object is put into queue and return that object.
     * 
     * @return - return the object on the top if queue is not empty
     * 
     * @throws InterruptedException
     */
	public Object dequeue() throws InterruptedException
    {
    	return dequeue(0);
    }

    /**
     * to remove and return the object at the front of the queue
     * The calling thread will sleep until the given time if queue is empty. 
     * Then the calling thread will be awaken when an object is put into queue
     * or the end of the sleep time is reached and return null.
     * 
     * @param timeout - sleep time in milliseconds before returning null if the queue is still empty
     * @return - return the object on the top if queue is not empty and return null if queue is still empty
     * 
     * @throws InterruptedException
     */
	public Object dequeue(long timeout) throws InterruptedException
    {
    	Object element = null;
    	
    	synchronized (this)
        {
            do 
            {
                if (queue[removeIndex] != null)
                {            		
                    element = queue[removeIndex];
                    queue[removeIndex] = null;
                    removeIndex = findNextIndex(removeIndex);
                    
                    // reductionCount goes below zero in normal use; only a value above zero blocks
                    // enqueue.
                    reductionCount--;
                    return element;
                }

                if (timeout >= 0)
                {
                    wait(timeout);
                }
            } while ((timeout == 0) || (queue[removeIndex] != null));
        }
    	
    	return null;
    }

    /**
     * to remove and return the object at the front of the queue
     * If the queue is empty, return null immediately
     * 
     * @return - return the object on the top if queue is not empty and return null if queue is still empty
     */
	public Object dequeueNoWait()
    {
		try
        {
	    	return dequeue(-1);
        }
        catch (InterruptedException e)
        {
		}
		
		return null;
	}

    /**
     * to test if this queue is empty
     * 
     * @return true if the queue is empty and false otherwise.
     */
	public boolean isEmpty()
    {
		synchronized (this)
        {
			return (queue[removeIndex] == null);
		}
	}
	
    /**
     * to clear this queue
     */
	public void clear()
    {
        synchronized (this)
        {
            for(int i = 0; i < maxSize; i++)
            {
            	queue[i] = null;
            }

            addIndex = 0;
            removeIndex = 0;
            reductionCount = 0;
        }
	}

    /**
     * to find next index, given the i-th as the index
     */
    private int findNextIndex(int i)
    {
        i = ++i % maxSize;
		return i;
    }
}
