package syvino.entities.attributes;

import syvino.framework.collections.ITypedNameValueStore;
import syvino.framework.collections.TypedNameValue;

/**
 * An interface for an object who owns a set of type-name value schema settings.
 *
 */
public interface IAttributeSchemaValues extends ITypedNameValueStore<String, TypedNameValue<String>> {}
