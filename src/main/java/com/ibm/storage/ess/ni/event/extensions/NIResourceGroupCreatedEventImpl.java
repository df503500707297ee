package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIResourceGroupCreatedEvent;
import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.util.NIByteArray;

/**
 * Event for a newly created resource group; its listener list puts the created-event listener
 * ahead of the inherited resource group listeners.
 */
public class NIResourceGroupCreatedEventImpl
     extends NIResourceGroupEventImpl
implements NIResourceGroupCreatedEvent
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
	public NIResourceGroupCreatedEventImpl()
	{
	
	}
	/**
	 * Creates and returns a list of the corresponding event listener types
	 */
	@SuppressWarnings("unchecked")
	public Class[] getListenerTypes()
	{
		// The array is built once per class and cached in a static field, so subclasses of this
		// class reuse it unchanged rather than adding their own entry.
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
		// One extra slot, so the own listener type goes first at index zero and the superclass
		// types follow in their existing order.
		listenerTypes = new Class[superTypes.length + 1];
		listenerTypes[0] = com.ibm.storage.ess.ni.application.event.extensions.NIResourceGroupCreatedEventListener.class;
		System.arraycopy(superTypes, 0, listenerTypes, 1, superTypes.length);
	}
	/**
	 * Returns the resource associated with this event, i.e., the one that was just created
	 */
	public NIResourceGroup getResourceID()
	{
		return this.resource;
	}
	/**
	 * this is where the NIGenericEvent gets set
	 * don't get fulled distracted by the name of the method
	 */
	public void setData(byte[] eventData)
	{
		// Byte zero holds the endianness flag and must be read before any multi-byte field; the
		// resource group record starts at offset 20.
		NIByteArray byteArray = new NIByteArray(eventData);
		// set the endianness
		byteArray.setBigEndian(byteArray.extractBooleanZeroTrue(0));
		// extract the resource group
		resource = extractResourceGroup(byteArray, 20);
	}
}
