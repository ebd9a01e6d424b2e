/*
 * Holds a server URI and credentials for signing in, defaulting to user "guest" with an empty
 * password and URI. A user name may carry a domain as "domain;user", which getDomainName and
 * getUsernameWithoutDomain split apart. The NetworkFav constructor copies a saved server's details
 * and marks the credentials as user-supplied, and the authenticated flag is only stored here.
 */
package com.obroria.playerxtreme.model.bo;

public class Login {

	private String serverURI = "", userName = "guest", password = "";
	private boolean isLoginAuthenticated = false, userSuppliedCredential = false;

	public Login() {

	}

	public Login(String serverURI, String userName, String password) {
		setUserName(userName);
		setPassword(password);
		setServerURI(serverURI);
	}

	public Login(NetworkFav networkFav) {
		setUserName(networkFav.getServerUserName());
		setPassword(networkFav.getServerPassword());
		setServerURI(networkFav.getServerURI());
		setUserSuppliedCredential(true);
	}

	public String getDomainName(){
		String domainName = null;
		// For "domain;user" returns "domain" and for ";user" an empty string; a null or empty
		// name, or one without ';', gives null.
		if (userName!=null && !userName.isEmpty() && userName.contains(";")) {
			String[] names = userName.split(";");
			domainName = names[0];
		}
		return domainName;
	}

	/**
	 * For "domain;user" returns "user"; a name ending in ";" such as "domain;" gives an empty
	 * user.
	 */
	public String getUsernameWithoutDomain(){
		String userName = this.userName;
		if (userName!=null && !userName.isEmpty() && userName.contains(";")) {
			// The -1 limit keeps trailing empty parts, so names[1] exists even for "domain;". With
			// several ';' only the second part is used, so "a;b;c" gives "b".
			String[] names = userName.split(";", -1);
			userName = names[1];
		}
		return userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLoginAuthenticated() {
		return isLoginAuthenticated;
	}

	public void setLoginAuthenticated(boolean isLoginAuthenticated) {
		this.isLoginAuthenticated = isLoginAuthenticated;
	}

	public boolean isUserSuppliedCredential() {
		return userSuppliedCredential;
	}

	public void setUserSuppliedCredential(boolean userSuppliedCredential) {
		this.userSuppliedCredential = userSuppliedCredential;
	}

	public String getServerURI() {
		return serverURI;
	}

	public void setServerURI(String serverURI) {
		this.serverURI = serverURI;
	}

}
