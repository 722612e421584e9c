/*
 * Requires implementers to supply a ServiceManager and an AppActivity, extend IInflaterProvider,
 * and handle both the results-exist and no-results cases.
 */
package syvino.apps.toro.listeners;

import syvino.apps.toro.controls.games.IInflaterProvider;
import syvino.services.ServiceManager;
import syvino.services.app.AppActivity;

public interface IGamesAdapterSubscriber extends IInflaterProvider {

  ServiceManager getServiceManager();

  AppActivity getActivity();

  void handleResultsExist();

  void handleNoResults();

}
