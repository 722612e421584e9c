/*
 * Reads and writes sets of friend ids through DatabaseMapWrapper, stored under the action type's
 * name and the user id, in tables with the base name social.
 */
package syvino.services.android;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;

import syvino.services.content.DatabaseContentProviderType;
import syvino.services.content.DatabaseMapWrapper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores social actions per user: for each type of action, the ids of the friends it was done for,
 * keyed by the id of the current user.
 */
public final class SocialDatabaseWrapper extends DatabaseMapWrapper
{

	public enum SocialDataType
	{
		FACEBOOK_INVITE
	}

	public SocialDatabaseWrapper(Context context)
	{
		super(context, DatabaseContentProviderType.SYVINO_DATABASE);
	}

	@Override
	protected final String getTableBaseName()
	{
		return "social";
	}

	/** Adds the ids to those stored for the user. */
	public final void store(final SocialDataType type, final String userId, final Collection<Long> ids)
	{
		// Read, add, write back: the set drops ids already stored, so storing the same id twice
		// keeps one copy.
		final Set<Long> storedIds = readIds(type, userId);
		storedIds.addAll(ids);
		merge(type.name(), userId, storedIds);
	}

	public final boolean invitesContainsId(final SocialDataType type, final String userId, final long id)
	{
		// The long is boxed to Long so it matches the members of the stored set.
		return readIds(type, userId).contains(id);
	}

	private Set<Long> readIds(final SocialDataType type, final String userId)
	{
		// The anonymous TypeReference subclass keeps Set<Long> as the read type. When nothing is
		// stored yet, the result is an empty set.
		final Set<Long> ids = read(type.name(), userId, new TypeReference<Set<Long>>() { });
		return ids == null ? new HashSet<Long>() : ids;
	}
}
