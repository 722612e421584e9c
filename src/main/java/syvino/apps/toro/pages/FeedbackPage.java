/*
 * Lets the user type a feedback message and an optional email, then sends them with device and
 * session details through the player service. The send button starts disabled, and text watchers
 * on both fields enable it only while the message has non-whitespace text. A tap fills a shared
 * FeedbackWrapper with the message, email, a text block of phone info, session data, device ID and
 * prediction parameters, and a subject. It then sends the wrapper asynchronously. A successful
 * response clears the message and closes the page; a failure logs the error and re-enables the
 * button so the user can retry.
 */
package syvino.apps.toro.pages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Strings;

import syvino.apps.toro.R;
import syvino.apps.toro.ToroActivity;
import syvino.apps.toro.controls.tabs.TabType;
import syvino.entities.players.FeedbackWrapper;
import syvino.entities.recommendations.scoringsystem.implicitfivestar.PredictionParameters;
import syvino.entities.sessions.MobileSessionData;
import syvino.framework.app.FrameworkApplication;
import syvino.framework.configurations.DeviceUuidFactory;
import syvino.framework.configurations.EnvironmentType;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.services.HttpRequestCallback;
import syvino.framework.utils.ViewUtil;
import syvino.services.content.IContextProvider;
import syvino.services.player.PlayerService;
import syvino.services.utils.QualityUtil;

public class FeedbackPage extends ToroActivity
{
    /**
     * Static, so one wrapper is shared by every FeedbackPage instance; it is created lazily on the
     * first tap, and each send overwrites its message, email, additional information and subject.
     */
    static FeedbackWrapper feedbackWrapper;
    private static int SEND_FEEDBACK_PAGE_TIMEOUT = 5000;
    private static final String FEEDBACK_SUBJECT = "Hooked App";
    
    @Override
    protected final TabType getTabType()
    {
        return TabType.FEEDBACK;
    }
    
    @Override
    protected void onResume()
    {

        super.onResume();
    }

    @Override
    public final int getContentView()
    {
        return R.layout.feedback_layout;
    }
    
    /**
     * Looks the button up on each call, so it can be used from any callback, and does nothing if
     * the layout has no feedback_button.
     */
    final void buttonEnabled(boolean enabled)
    {
        Button button = (Button)ViewUtil.getView(this, R.id.feedback_button);

        if (button != null)
        {
            button.setEnabled(enabled);
        }
    }  

    @Override
    protected final void display()
    {

        super.display();
        
        // The button starts disabled and is enabled only by the text watchers registered below,
        // once the message field holds something other than whitespace.
        buttonEnabled(false);

        // Register listeners
        ViewUtil.setOnClickListenerForView(this, R.id.feedback_button, new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if (feedbackWrapper == null){
                    feedbackWrapper = new FeedbackWrapper();
                }

                TextView feedbackMessage = ((TextView) ViewUtil.getView(FeedbackPage.this, R.id.feedback_message));
                String message = feedbackMessage.getText().toString();
                
                // A blank or whitespace-only message sends nothing and disables the button, e.g. "
                // " trims to "" and takes the else branch.
                if (message != null && !""
                        .equals(message.trim()))
                {
                    feedbackWrapper.setMessage(message);
                    // The session data supplies the uid checked below, and its string form is also
                    // copied into the additional information.
                    MobileSessionData data = getFrameworkApplication().getSessionData();

                    String uid = data.getUId();

                    PredictionParameters predictionParameters = null;

                    predictionParameters = getFrameworkApplication().getServiceManager().getRecommendationService().getPredictionParameters();

                    // Feedback needs a non-blank uid; without one nothing is sent and the button
                    // is disabled until the message text changes again.
                    if (uid != null && !"".equals(uid.trim()))
                    {
                        final IContextProvider provider = getFrameworkApplication().getContextProvider();

                        // With no context provider nothing is sent and the button keeps its
                        // current state, since no disable happens on this path.
                        if (provider != null)
                        {
                            final EnvironmentType environmentType = provider.getConfig().getEnvironmentType();

                            TextView feedbackEmail = ((TextView) ViewUtil.getView(FeedbackPage.this, R.id.feedback_email));
                            final String email = feedbackEmail.getText().toString();
                            
                            feedbackWrapper.setEmail(email);
                            
                            String phoneInfoString = QualityUtil.getPhoneInfoString(provider, environmentType);
                            String deviceID = "";
                            Context context = FrameworkApplication.getContext();

                            if (context != null)
                            {
                                // The factory is constructed with the application context before
                                // the static device UUID is read; with no context the device ID
                                // stays an empty string.
                                new DeviceUuidFactory(context);
                                deviceID = DeviceUuidFactory.getDeviceUuid().toString();
                            }

                           if( Strings.isNullOrEmpty(phoneInfoString) ){
                        	   phoneInfoString = "No phone info" ;
                           }
                            
                           // Sections are separated by blank lines: phone info (or "No phone info"
                           // when null or empty), the session data's string form, then "DeviceId:
                           // " with the ID.
                           String feedbackString = phoneInfoString + "\n\n" + data + "\n\n" +"DeviceId: " + deviceID;
                           
                           // Prediction parameters are appended only when present, and if their
                           // toString throws, a fixed note replaces them so the send still goes
                           // ahead.
                           if(predictionParameters != null ){
                        	try{
                   		    feedbackString = feedbackString + "\n\n" + predictionParameters.toString();
                   		    } catch ( Throwable t ){
                   		    feedbackString = feedbackString +  "\n\n" + "Null prediction parameters";
                   		    }
                           }
                           
                            feedbackWrapper.setAdditionalInformation(feedbackString);

                            // Falls back to "N/A" only if the constant is null or empty.
                            String feedbackSubject = Strings.isNullOrEmpty(FEEDBACK_SUBJECT) ? "N/A" : FEEDBACK_SUBJECT;

                            // Outside LIVE the environment name is appended in parentheses with no
                            // space, so the subject reads "Hooked App(" plus the name plus ")".
                            if (EnvironmentType.LIVE != environmentType)
                            {
                                feedbackSubject += "(" + environmentType + ")";
                            }

                            feedbackWrapper.setSubject(feedbackSubject);

                            // Disabled before the request so further taps cannot send the same
                            // feedback twice; both callbacks below re-enable it.
                            buttonEnabled(false);
                           
                            PlayerService playerService = getFrameworkApplication().getServiceManager().getPlayerService();

                            playerService.sendFeedback(feedbackWrapper, new HttpRequestCallback()
                            {

                                @Override
                                public final void onResponse(Object result)
                                {
                                    // Clears the shared wrapper's message as well as the text box,
                                    // because the static wrapper outlives this page.
                                    feedbackWrapper.setMessage(""); // reset the text message
                                    ViewUtil.setText(FeedbackPage.this, R.id.feedback_message,  "");  // empty text box
                                    
                                    buttonEnabled(true);
                                    FeedbackPage.this.finish();
                                }
                                
                                @Override
                                public final void onFailure(Throwable error)
                                {
                                    // On failure the page stays open with the text intact and only
                                    // the log records the error.
                                    LogManager.logError(error, "Could not send feedback.");
                                    buttonEnabled(true);
                                }
                            });
                            
                            // The page closes only once the request succeeds, in onResponse, so
                            // a failed send leaves the message on screen.
                        }
                    }
                    else
                    {
                        if(LogManager.getVerboseLogging()) {
                            LogManager.logVerbose("Uid is null or whitespace when sending feedback. Feedback not sent.");
                        }
                        buttonEnabled(false);
                    }
                }
                else
                {
                    buttonEnabled(false);
                }
            }
        });
        
     // Add TextWatcher to the feedback EditText views to dynamically determine if the SEND button should be enabled.
        TextView feedbackMessage = ((TextView) ViewUtil.getView(this, R.id.feedback_message));
        
        if( feedbackMessage != null ) {
        	// The same kind of watcher goes on both fields, but each checks only the message
        	// field, so editing the email just re-evaluates the message.
        	feedbackMessage.addTextChangedListener( hideButtonIfMessageIsEmpty());
        }
        
        TextView feedbackEmail = ((TextView) ViewUtil.getView(this, R.id.feedback_email));
        
        if( feedbackEmail != null ) {
        	feedbackEmail.addTextChangedListener( hideButtonIfMessageIsEmpty());
        }
        
        
    }
    
    /**
     * Returns a simple text watcher interface to enable or disable the SEND button based on the text of the message.
     * 
     * @return TextWatcher
     */
    private TextWatcher hideButtonIfMessageIsEmpty(){
    
    	// onTextChanged reads the message view itself rather than the changed text passed in,
    	// which lets one watcher type serve both fields.
    	return new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				TextView feedbackMessage = ((TextView) ViewUtil.getView(FeedbackPage.this, R.id.feedback_message));
				
				String message = feedbackMessage.getText().toString();
				
				if( message != null && !"".equals(message.trim()) ){
				  buttonEnabled(true);
				}else{
					  buttonEnabled(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing here
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Do Nothing here
			}
		}; 
    	
    }
    

}
