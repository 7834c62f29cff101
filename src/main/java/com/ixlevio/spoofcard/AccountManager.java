package com.ixlevio.spoofcard;

// TODO(dialer issue): skeleton
public class AccountManager {
	public boolean isLoggedIn;
	
	public boolean isDemoAccount() {
		return false;
	}
}
