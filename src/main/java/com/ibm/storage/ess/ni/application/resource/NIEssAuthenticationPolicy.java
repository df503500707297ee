package com.ibm.storage.ess.ni.application.resource;

/**
 * An authentication policy whose users authenticate at remote authentication services and are
 * mapped to the server's user groups and scopes by their repository names and groups.
 */
public interface NIEssAuthenticationPolicy extends NIAuthenticationPolicy {
}
