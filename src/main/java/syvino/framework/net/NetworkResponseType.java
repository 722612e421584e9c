/*
 * The kinds of response body a request can expect. NetworkRequest defaults to JSON.
 */
package syvino.framework.net;

public enum NetworkResponseType {
	STRING,
	JSON
}
