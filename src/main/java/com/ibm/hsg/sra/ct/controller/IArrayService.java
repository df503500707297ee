/*
 * An interface that declares no methods, so implementing it adds no members.
 */
package com.ibm.hsg.sra.ct.controller;

public interface IArrayService {

}
