/*
 * Holds connection settings for the ESSNI and CIM interfaces. The constructor fills both from one
 * address and one credential pair, and the setters let the two sets diverge afterwards.
 */
package com.ibm.hsg.sra.ct.ds;

public class DSConfig {

	private String essniIP;
	private String cimURL;
	private String cimPort;
	private String essniUser;
	private String essniPass;
	private String cimUser;
	private String cimPass;

	public DSConfig(String ip, String port, String user, String pass){
		this.setEssniIP(ip);
		this.setCimURL("https://" + ip);
		this.setCimPort(port);
		this.setEssniUser(user);
		// The same user name and password are used for both interfaces until a setter changes one
		// of them.
		this.setCimUser(user);
		this.setEssniPass(pass);
		this.setCimPass(pass);
	}
	
	public String getEssniIP() {
		return essniIP;
	}
	public void setEssniIP(String essniIP) {
		this.essniIP = essniIP;
	}
	public String getCimURL() {
		return cimURL;
	}
	public void setCimURL(String cimURL) {
		this.cimURL = cimURL;
	}
	public String getCimPort() {
		return cimPort;
	}
	public void setCimPort(String cimPort) {
		this.cimPort = cimPort;
	}
	public String getEssniUser() {
		return essniUser;
	}
	public void setEssniUser(String essniUser) {
		this.essniUser = essniUser;
	}
	public String getEssniPass() {
		return essniPass;
	}
	public void setEssniPass(String essniPass) {
		this.essniPass = essniPass;
	}
	public String getCimUser() {
		return cimUser;
	}
	public void setCimUser(String cimUser) {
		this.cimUser = cimUser;
	}
	public String getCimPass() {
		return cimPass;
	}
	public void setCimPass(String cimPass) {
		this.cimPass = cimPass;
	}
	
}
