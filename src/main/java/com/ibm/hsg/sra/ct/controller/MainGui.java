package com.ibm.hsg.sra.ct.controller;

/**
 * Holds no members or behavior.
 */
public class MainGui {

}
