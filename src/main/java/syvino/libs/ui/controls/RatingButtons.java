/*
 * Shows an app's rating on a four-step scale (-2, -1, 1, 2) as four selectable image buttons and
 * sends the user's choice through the app service. Every constructor calls the subclass's
 * inflateLayout, which must fill the four button fields and route their clicks to onClick;
 * setupButtons then supplies the activity, listener, app, rating source and optional send delay,
 * and shows the stored rating. onClick selects the matching button, stores the new rating on the
 * app, and either calls onClickImplementation at once or schedules a WaitTask that sleeps for the
 * delay and then calls it. onClickImplementation disables the buttons, notifies the listener and
 * event dispatcher before and after the request, and re-enables the buttons when the callback
 * reports success or failure.
 */
package syvino.libs.ui.controls;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.common.base.Strings;

import syvino.entities.apps.AppRating;
import syvino.entities.apps.AppRatingSource;
import syvino.entities.apps.UserApp;
import syvino.framework.concurrent.ExecutorUtil;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.libs.ui.listeners.IRateAppListener;
import syvino.services.analytics.AnalyticsEventParamName;
import syvino.services.analytics.AnalyticsEventType;
import syvino.services.app.AppActivity;
import syvino.services.events.UserAppEvent;
import syvino.services.events.UserAppEventType;
import syvino.services.social.facebook.FacebookService;
import syvino.services.utils.UserAppUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class RatingButtons extends RelativeLayout implements 
View.OnClickListener
{
	//*************************************************************************
	//	Private members
	//*************************************************************************
	
	protected ImageButton doubleNegativeButton;
	protected ImageButton negativeButton;
	protected ImageButton positiveButton;
	protected ImageButton doublePositiveButton;
	
	private AppActivity activity;
	private IRateAppListener listener;
	private UserApp app;
	private AppRatingSource ratingSource;
	/**
	 * Current rating; 0 means unrated and selects no button.
	 */
	private short rating;
	/**
	 * A value of 0 or less sends each change immediately; a positive value delays the send so that
	 * quick changes can replace each other.
	 */
	private int sendRatingDelayMs;
	/**
	 * Most recently scheduled delayed send; replaced on every accepted change.
	 */
	private WaitTask waitTask;
	
	
	//*************************************************************************
	//	Initialization
	//*************************************************************************
	
	public RatingButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs inside the superclass constructor, so a subclass implementation runs before that
		// subclass's own field initializers; the shown implementations only touch fields declared
		// here.
		inflateLayout(context);
	}

	public RatingButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}
	
	public RatingButtons(Context context) {
		super(context);
		inflateLayout(context);
	}


	//*************************************************************************
	//	Event handlers
	//*************************************************************************
	
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		short newRating;
		
		if (!(v instanceof ImageButton)) {
			return;
		}
		
		ImageButton button = (ImageButton) v;

		if (button == doublePositiveButton) {
			newRating = 2;
		}
		else if (button == positiveButton) {
			newRating = 1;
		}
		else if (button == negativeButton) {
			newRating = -1;
		}
		else {
			// Any other ImageButton that routes its clicks here is treated as the double negative
			// button.
			newRating = -2;
		}
		
		// The selection is redrawn before the validity check, so it changes even when the app is
		// invalid or the rating is unchanged.
		displayRating(newRating);
		
		short oldRating = this.rating;
		this.rating = newRating;

		// Clicking the selected button again sends nothing: for example, with rating 1, a click on
		// positiveButton gives oldRating 1 and newRating 1, so the branch is skipped.
		if (UserAppUtil.isValidApp(app) && (oldRating != newRating)) {
			// Stays 0 if app is null.
			long appId = 0;
			if (app != null) {
				app.setRating(new AppRating(newRating));
				appId = app.getAppId();
			}

			if (sendRatingDelayMs > 0) {
				//	Abort pending request to send rating
				try {
					// Example with a delay: from rating 0, a click on +1 schedules a task for 0→1;
					// a click on +2 within the delay finds that task still pending, takes 0 as
					// oldRating and schedules 0→2, so listeners see one change from 0 to 2.
					if (this.waitTask != null) {
						// A pending send never went out, so its old rating is still the last sent one.
						if (this.waitTask.getStatus() != AsyncTask.Status.FINISHED) {
							oldRating = this.waitTask.oldRating;
						}
						// cancel(true) interrupts the sleeping thread, and a cancelled AsyncTask
						// gets onCancelled instead of onPostExecute, so the replaced rating is
						// never sent.
						this.waitTask.cancel(true);
					}
				}
				catch (Throwable e) {
					if (LogManager.getVerboseLogging()) {
						LogManager.logVerbose(e, "Failed to abort sending rating");
					}
				}
				
				//	Initiate request to send rating
				this.waitTask = new WaitTask(appId, oldRating, newRating); 
				// The argument is ignored by doInBackground.
				this.waitTask.execute(0);
			}
			else {
				this.onClickImplementation(appId, oldRating, newRating);
			}
		}
	}
	
	private void onClickImplementation(final long appId, final short oldRating, final short newRating) {
		String label;
		// Both negative ratings share the thumbsDown label, and both positive ones the thumbsUp
		// label.
		if (newRating > 0) {
			label = "thumbsUp";
		}
		else {
			label = "thumbsDown";
		}

		//	Track UI interaction
		this.activity.getServiceManager().getAnalyticsService().trackClickEvent(this.activity, label);
		
		//	Notify according to rating action
		if (this.listener != null) {
			// A failing onPreRate is logged and does not stop the request.
			try {
				this.listener.onPreRate(this.app, oldRating, newRating);
			}
			catch (Exception e) {
				LogManager.logError(e, "Failed to process pre rating steps.");
			}
		}
		this.activity.getEventDispatcher().dispatchEvent(new UserAppEvent(UserAppEventType.PRE_USER_RATED_APP, appId, oldRating, newRating));
		
		// With all four buttons unclickable, no click reaches onClick while the request is in
		// flight.
		this.doubleNegativeButton.setClickable(false);
		this.doublePositiveButton.setClickable(false);
		this.positiveButton.setClickable(false);
		this.negativeButton.setClickable(false);

		//	Send backend request
		this.activity.getServiceManager().getAppService().rateApp(appId, newRating, new HttpRequestCallback() {
			@Override
			public void onResponse(Object response) {
				//	Restore button state
				doubleNegativeButton.setClickable(true);
				doublePositiveButton.setClickable(true);
				positiveButton.setClickable(true);
				negativeButton.setClickable(true);

				//	Also post activity to Open Graph, only for a first rating
				final FacebookService facebookService = activity.getServiceManager().getFacebookService();
				// Only a first rating (old rating 0) is posted, and only while the session is
				// valid.
				if (facebookService.isSessionValid() && oldRating == 0) {
					final String packageName = app.getPackageName();
					String gameAction = "";
					// Only +2 and +1 map to an action; negative ratings leave gameAction empty, so
					// nothing is posted.
					if (2 == newRating) {
						gameAction = "love";
					}
					else if (1 == newRating) {
						gameAction = "enjoy";
					}

					if (!Strings.isNullOrEmpty(gameAction)) {
						final String postAction = gameAction;
						// The post runs on its own background thread rather than on the thread
						// that delivered this callback.
						ExecutorUtil.newSingleThreadBackgroundExecutor("FB OpenGraph").execute(new Runnable(){
							@Override
							public void run() {
								facebookService.postGameAction(postAction, packageName);
							}
						});
					}
				}

				// Building the parameters, dispatching the event and tracking share one try, so an
				// exception at any step, such as a null ratingSource, skips every later step in
				// it.
				try {	
					Map<AnalyticsEventParamName, String> params = new HashMap<AnalyticsEventParamName, String>();
					params.put(AnalyticsEventParamName.APP_ID, Long.toString(appId));
					params.put(AnalyticsEventParamName.RATING_SOURCE, ratingSource.getValue());
					params.put(AnalyticsEventParamName.RATING_VALUE, Short.toString(newRating));

					//	Fire app rated event, for any application module handling it 
					activity.getEventDispatcher().dispatchEvent(new UserAppEvent(UserAppEventType.USER_RATED_APP, appId, oldRating, newRating));

					//	Track event with analytics service
					activity.getServiceManager().getAnalyticsService().trackEvent(activity, AnalyticsEventType.RATE, params);
				}
				catch (Throwable e) {
					LogManager.logWarning(e, "AnalyticsService failed to handle application rating.");
				}

				//	Notify according to rating action
				if (listener != null) {
					try {
						// Called after the USER_RATED_APP event has been dispatched.
						listener.onPostRate(app, oldRating, newRating);
					}
					catch (Throwable e) {
						LogManager.logError(e, "Failed to process post rating steps.");
					}
				}
			}
							
			@Override
			public void onFailure(Throwable thr) {
				//	Restore button state
				doubleNegativeButton.setClickable(true);
				doublePositiveButton.setClickable(true);
				positiveButton.setClickable(true);
				negativeButton.setClickable(true);

				// The stored rating and the displayed selection are not reverted here; the
				// listener receives the old and new values.
				LogManager.logError(thr, "Failed to rate app: %d - %d", app.getAppId(), newRating);
				if (listener != null) {
					// Unlike the other listener calls, this one is not wrapped in a try, so an
					// exception from it leaves this callback.
					listener.onRateFailure(app, oldRating, newRating);
				}
			}
		});
	}



	//*************************************************************************
	//	Public methods
	//*************************************************************************
	
    public final void setupButtons(AppActivity appActivity, IRateAppListener rateListener, UserApp applicationItem) {
        // Uses source UNKNOWN and a delay of 0, so each change is sent immediately.
        this.setupButtons(appActivity, rateListener, applicationItem, AppRatingSource.UNKNOWN, 0);
    }
	
    public final void setupButtons(AppActivity appActivity, IRateAppListener rateListener, UserApp applicationItem, 
        AppRatingSource ratingSource) {
        this.setupButtons(appActivity, rateListener, applicationItem, ratingSource, 0);
    }
	
    public final void setupButtons(AppActivity appActivity, IRateAppListener rateListener, UserApp applicationItem, 
        AppRatingSource ratingSource, int sendRatingDelayMs) {

        this.activity = appActivity;
		this.listener = rateListener;
		this.ratingSource = ratingSource;
        this.sendRatingDelayMs = sendRatingDelayMs;
		
		// With a null item, the previous app, rating and selection are kept.
		if (applicationItem != null) {
			this.app = applicationItem;
			// A missing rating counts as 0, which selects no button.
			this.rating = (this.app.getRating() == null) ? 0 : this.app.getRating().getRating();
			this.displayRating(this.rating);
		}
	}
	
	
	//*************************************************************************
	//	Protected methods
	//*************************************************************************

	protected abstract void inflateLayout(Context context);
	
	
	//*************************************************************************
	//	Private methods
	//*************************************************************************
	
	private void displayRating(short rating) {
		//	Make sure that only active rating button gets to be selected
		this.doublePositiveButton.setSelected(2 == rating);
		// Each button's state is set on its own, so 0 or any value outside -2..2 deselects all
		// four.
		this.positiveButton.setSelected(1 == rating);
		this.negativeButton.setSelected(-1 == rating);
		this.doubleNegativeButton.setSelected(-2 == rating);			
	}

    /**
     * Delays one rating send on a background thread, then hands it to onClickImplementation in
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    private final class WaitTask extends AsyncTask<Integer, Void, Void> {
        /**
         * Set only when the sleep is interrupted; then onPostExecute skips the send.
         */
        private boolean aborted;
        private final long appId;
        private final short oldRating;
        private final short newRating;
        
        
        //*************************************************************************
        //  Initialization
        //*************************************************************************
        
        public WaitTask(long appId, short oldRating, short newRating) {
            super();
            
            this.aborted = false;
            this.appId = appId;
            this.oldRating = oldRating;
            this.newRating = newRating;
        }
        
        
        //*************************************************************************
        //  Implemented Methods
        //*************************************************************************
        
        @Override
        protected final Void doInBackground(Integer[] params) {
            return this.delaySending();
        }
        
        @Override
        protected final void onPostExecute(Void result) {
            if (!this.aborted) {
                onClickImplementation(this.appId, this.oldRating, this.newRating);
            }
        }
        
        
        //*************************************************************************
        //  Private methods
        //*************************************************************************

        private Void delaySending() {
            try {
                // Reads the outer delay when the sleep starts, not when the task was created.
                Thread.sleep(sendRatingDelayMs);
            }
            catch (InterruptedException e) {
                this.aborted = true;
            }
            catch(Throwable thr) {
                if (LogManager.getVerboseLogging()) {
                    LogManager.logVerbose(thr, "Failed to delay sending rating");
                }
            }
            
            return null;
        }
    }
}
