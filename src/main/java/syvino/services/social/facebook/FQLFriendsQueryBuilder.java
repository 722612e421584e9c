package syvino.services.social.facebook;

/**
 * Builds the FQL query for the current user's friends. Two builders that build the same query are
 * equal, so a builder can key the cached results of its query.
 */
public final class FQLFriendsQueryBuilder
{
	private final StringBuilder fields = new StringBuilder("uid, name, pic_square");
	private AppUserStatus appUserStatus;
	private int numFriends;

	public final FQLFriendsQueryBuilder addDevices()
	{
		this.fields.append(", devices");
		return this;
	}

	public final FQLFriendsQueryBuilder addGameInterests()
	{
		this.fields.append(", games");
		return this;
	}

	public final FQLFriendsQueryBuilder addMutualFriends()
	{
		this.fields.append(", mutual_friend_count");
		return this;
	}

	public final FQLFriendsQueryBuilder setAppUserStatus(final AppUserStatus appUserStatus)
	{
		this.appUserStatus = appUserStatus;
		return this;
	}

	/**
	 * @param numFriends Most friends the query returns.
	 */
	public final FQLFriendsQueryBuilder setNumFriends(final int numFriends)
	{
		this.numFriends = numFriends;
		return this;
	}

	final String build()
	{
		final StringBuilder query = new StringBuilder("SELECT ").append(this.fields)
			.append(" FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");
		if (AppUserStatus.NOT_APP_USER == this.appUserStatus)
			query.append(" AND is_app_user = 0");
		return query.append(" LIMIT ").append(this.numFriends).toString();
	}

	@Override
	public final boolean equals(final Object other)
	{
		return (other instanceof FQLFriendsQueryBuilder) && ((FQLFriendsQueryBuilder)other).build().equals(build());
	}

	@Override
	public final int hashCode()
	{
		return build().hashCode();
	}
}
