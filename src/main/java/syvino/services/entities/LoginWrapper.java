/*
 * Carries the outcome of a login as four JSON-mapped properties: the auth provider type, the user,
 * the user state and the login result code. Each setter stores its value as given, with no checks,
 * so null is accepted.
 */
package syvino.services.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import syvino.entities.security.AuthProviderType;
import syvino.entities.social.LoginResultCode;
import syvino.entities.users.MobileUser;
import syvino.entities.users.UserState;

public class LoginWrapper {
	
	/**
	 * Starts as UNKNOWN, as loginResult does, while user and userState stay null until they are
	 * set.
	 */
	@JsonProperty("authProviderType")
	private AuthProviderType authProviderType = AuthProviderType.UNKNOWN;
	public AuthProviderType getAuthProviderType() { return this.authProviderType; } 
	public void setAuthProviderType(AuthProviderType authProviderType) {this.authProviderType = authProviderType; }

	@JsonProperty("user")
	private MobileUser user;
	public MobileUser getUser() { return this.user; }
	public void setUser(MobileUser user) {this.user = user;}

	@JsonProperty("userState")
	private UserState userState;
	public UserState getUserState() { return this.userState; }
	public void setUserState(UserState userState) {this.userState = userState;}
	
	@JsonProperty("loginResult")
	private LoginResultCode loginResult = LoginResultCode.UNKNOWN;
	public LoginResultCode getLoginResult() { return this.loginResult; }
	public void setLoginResult(LoginResultCode loginResult) {this.loginResult = loginResult;}
	
}
