/*
 * Holds two sets of strings, one trackable and one untrackable, as given to the constructor; the
 * getters return those same set references.
 */
package syvino.services.entities.android;

import java.util.Set;

public class AreTrackableResult
{
	private Set<String> trackable;
	private Set<String> untrackable;
	
	public AreTrackableResult(Set<String> trackable, Set<String> untrackable) {
		this.trackable = trackable;
		this.untrackable = untrackable;
	}
	public Set<String> getTrackable() {
		return trackable;
	}
	public Set<String> getUntrackable() {
		return untrackable;
	}	
}
