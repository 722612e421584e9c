/*
 * Contract for enum-like types that expose a value and match objects.
 */
package syvino.framework;

public interface AbstractBaseEnum<T> {

	T getValue();

	boolean isMatch(Object value);

}
