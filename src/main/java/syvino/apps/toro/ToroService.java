/*
 * Game service that also runs a remote data handler alongside the base service threads.
 */
package syvino.apps.toro;

import syvino.services.app.GameService;
import syvino.services.remote.dataloaders.RemoteDataHandler;

public class ToroService extends GameService {

	//******************** Localized members ********************//
	private RemoteDataHandler dataLoadHandler = null;
	
	@Override
	protected final void configureThreads() {
		super.configureThreads();
		dataLoadHandler = new RemoteDataHandler(this);
	}
	
	@Override
	protected final void startThreads() {
		super.startThreads();
		// Relies on configureThreads having created the handler first.
		dataLoadHandler.start();
	}

	@Override
	protected final void stopThreads() {
		super.stopThreads();
		// The null check covers a stop before configuration.
		if (dataLoadHandler != null) dataLoadHandler.stop();
	}

}
