/*
 * Holds the string key naming the social-network platform application id.
 */
package syvino.entities.social;

public class SocialNetworkAttributes {

	public static final String AppId = "SocialNetworks.Platform.ApplicationId";
	
}
