/*
 * The seven standard HTTP request methods as enum constants.
 */
package syvino.framework.net;

public enum NetworkRequestMethod {
	DELETE,
	GET,
	HEAD,
	OPTIONS,
	POST,
	PUT,
	TRACE;
}
