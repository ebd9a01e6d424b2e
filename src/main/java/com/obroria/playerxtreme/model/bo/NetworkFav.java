/*
 * Stores a saved network server as a Sugar ORM record: its URI, display name, credentials, host
 * address and a favourite flag. The scheme is derived from the URI on each call, and the host
 * address is either set directly as a string or cut out of a Uri's text by the Uri-taking setter.
 */
package com.obroria.playerxtreme.model.bo;

import android.net.Uri;
import android.util.Log;

import com.orm.SugarRecord;

public class NetworkFav extends SugarRecord {

	private String serverURI = null;
	private String serverName = "", serverUserName = "", serverPassword = "",serverIpAddress="";
	private boolean isFavorite = false;

	public String getServerURI() {
		return serverURI;
	}

	public void setServerURI(String serverURI) {
		this.serverURI = serverURI;
	}

	public String getServerName() {
		// Names over 27 characters are cut to 27 and given "...", so a 30-character name also
		// shows as 30 characters, ending in "...".
		if(serverName.length() > 27){
			return serverName.substring(0, 27) + "...";
		}
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerUserName() {
		return serverUserName;
	}

	public void setServerUserName(String serverUserName) {
		this.serverUserName = serverUserName;
	}

	public String getServerPassword() {
		return serverPassword;
	}

	public void setServerPassword(String serverPassword) {
		this.serverPassword = serverPassword;
	}

	public String getServerScheme(){
		String scheme = "";
		if(getServerURI() != null) {
			Uri uri = Uri.parse(getServerURI());
			// Uri.getScheme returns null for a URI with no scheme, so the result can be null as
			// well as the empty string used when no URI is set.
			scheme = uri.getScheme();
		}
		return scheme;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean favorite) {
		isFavorite = favorite;
	}

	public String getServerIpAddress() {
		return serverIpAddress;
	}

	public void setServerIpAddress(String serverIpAddress) {
		this.serverIpAddress = serverIpAddress;
	}

	public void setServerIpAddress(Uri serverUri) {
		Log.v("ServerIpIs", "Server Uri : " + serverUri);
		if(serverUri != null && !serverUri.toString().isEmpty()){
			String uriString = serverUri.toString();
			if(uriString.contains("[")){
				this.serverIpAddress = uriString.substring(uriString.indexOf("[") + 1, uriString.indexOf("]"));
			}else {
				// The host ends at the first ':' or '/' after the scheme, or at the end.
				if(uriString.contains("http://")){
					this.serverIpAddress = uriString.substring(uriString.indexOf("http://") + 7).split("[:/]", 2)[0];
				}else if(uriString.contains("smb://")){
					this.serverIpAddress = uriString.substring(uriString.indexOf("smb://") + 6).split("[:/]", 2)[0];
				}else if(uriString.contains("sftp://")){
					// A URI with none of these three schemes leaves serverIpAddress unchanged.
					this.serverIpAddress = uriString.substring(uriString.indexOf("sftp://") + 7).split("[:/]", 2)[0];
				}
			}
		}
	}
}
