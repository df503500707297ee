package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIResourceGroupDeletedEvent;
import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * Event for a deleted resource group; it parses the same record layout as the created event,
 * starting at offset 20.
 */
public class NIResourceGroupDeletedEventImpl
extends NIResourceGroupEventImpl
implements NIResourceGroupDeletedEvent
{
	private static final long serialVersionUID = 1L;
	//
	// define the listener types for this event
	private static Class[] listenerTypes = null;
	//
	// define the resource associated with this event
	private NIResourceGroup resource;
	/**
	 * The type of event is part of the base class, which will be forwarded to the right registered listener
	 */
	public NIResourceGroupDeletedEventImpl()
	{
	
	}
	/**
	 * Creates and returns a list of the corresponding event listener types
	 */
	@SuppressWarnings("unchecked")
	public Class[] getListenerTypes()
	{
		// Built lazily on first call and cached statically; nothing here guards against two
		// threads building it at the same time.
		if (listenerTypes == null)
			buildListenerTypes();
		return listenerTypes;
	}
	/**
	 * Creates and returns a list of the corresponding event listener types
	 */
	@SuppressWarnings("unchecked")
	private void buildListenerTypes()
	{
		// append the list of classes from the superclass with this subclasses
		// event listener
		//
		Class[] superTypes = super.getListenerTypes();
		// The deleted-event listener takes index zero, and the inherited types are copied in
		// behind it.
		listenerTypes = new Class[superTypes.length + 1];
		listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NIResourceGroupDeletedEventListener.class;
		System.arraycopy(superTypes, 0, listenerTypes, 1, superTypes.length);
	}
	/**
	 * this is where the NIGenericEvent gets set
	 * don't get fulled distracted by the name of the method
	 */
	public void setData(byte[] eventData)
	{
		// The endianness flag at byte zero is applied first, so the integers read from the record
		// later use the right byte order.
		NIByteArray byteArray = new NIByteArray(eventData);
		// set the endianness
		byteArray.setBigEndian(byteArray.extractBooleanZeroTrue(0));
		// extract the resource group
		resource = extractResourceGroup(byteArray, 20);
	}
	/**
	 * This method returns the resource associated with this event, i.e., the one that was just deleted
	 */
	public NIResourceGroup getResourceID()
	{
		return this.resource;
	}
}
