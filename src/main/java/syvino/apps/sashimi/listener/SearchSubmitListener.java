/*
 * Callback contract for passing submitted search criteria onward.
 */
package syvino.apps.sashimi.listener;

import syvino.entities.apps.AppSearchCriteria;

public interface SearchSubmitListener {
	void submitSearch(AppSearchCriteria criteria);
}
