/*
 * Singleton that turns abstract launch actions into Android activity starts. The public
 * startAction overloads all funnel into the private six-argument startAction, which resolves the
 * action to an activity type through actionResolver. It records an ActionState under a random
 * UUID, makes it current, and hands off to the private startActivity. That method builds the
 * Intent with auth state, user id, action id and JSON startup data, and parseStartupData rebuilds
 * the data on the receiving side. setActionResolver must be called before actions can start, and
 * loadingActivity makes starts requested during a dispatch be ignored.
 */
package syvino.services.app;

import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import syvino.entities.contexts.SyvinoContext;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.io.JsonSerializer;
import syvino.framework.utils.TypeUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public final class ActivityManager
{
	public static final ActivityManager Instance = new ActivityManager();
	
	/**
	 * One launch request; id is random per instance and is left out of equals and hashCode, which
	 * compare the owning manager, action type, data and auth flag.
	 */
	private final class ActionState
	{
		public IActivityLaunchActionType actionType;
		public Object data;
		public boolean isAuthenticated;
		public UUID id;

		public ActionState(IActivityLaunchActionType action, Object data, boolean isAuthenticated)
		{
			this.actionType = action;
			this.data = data;
			this.isAuthenticated = isAuthenticated;
			this.id = UUID.randomUUID();
		}

		@Override
		public final int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ActivityManager.this.hashCode();
			result = prime * result + ((actionType == null) ? 0 : actionType.hashCode());
			result = prime * result + ((data == null) ? 0 : data.hashCode());
			// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
			result = prime * result + (isAuthenticated ? 1231 : 1237);
			return result;
		}

		@Override
		public final boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof ActionState))
				return false;
			ActionState other = (ActionState) obj;
			if (!ActivityManager.this.equals(other.getOuter()))
				return false;
			if (actionType == null)
			{
				if (other.actionType != null)
					return false;
			}
			else if (!actionType.equals(other.actionType))
				return false;
			if (data == null)
			{
				if (other.data != null)
					return false;
			}
			else if (!data.equals(other.data))
				return false;
			if (isAuthenticated != other.isAuthenticated)
				return false;
			return true;
		}

		private ActivityManager getOuter()
		{
			return ActivityManager.this;
		}
	}

	/**
	 * Activity types ever started through startActivity; only added to.
	 */
	private HashSet<Type> launchedActivities;
	/**
	 * True only while an Intent is being dispatched; startActivity ignores requests made in that
	 * window.
	 */
	private boolean loadingActivity;
	private IActionResolver actionResolver;
	/**
	 * Every recorded action state by id; entries leave only through removeAction.
	 */
	private Map<UUID, ActionState> actionStates;
	/**
	 * Id of the action last started or set; null after its removal, which makes restartAction
	 * relaunch the caller's own Intent.
	 */
	private UUID currentActionStateId;

	private ActivityManager()
	{
		this.launchedActivities = new HashSet<>();
		this.loadingActivity = false;
		this.actionStates = new HashMap<>();
	}

	public final IActionResolver getActionResolver()
	{
		return this.actionResolver;
	}

	public final void setActionResolver(IActionResolver value)
	{
		this.actionResolver = value;
	}

	public final IActivityLaunchActionType getDefaultAction()
	{
		// Requires setActionResolver to have been called, otherwise this throws
		// NullPointerException.
		return this.actionResolver.getDefaultAction();
	}

	public final boolean isSameAction(AppActivity callingActivity, IActivityLaunchActionType actionType)
	{
		// Identity comparison of the resolved type with the caller's class: true when the action
		// would open the activity already showing.
		return this.actionResolver.resolveActionToActivity(callingActivity, actionType) == callingActivity.getClass();
	}

	public final void startAction(AppActivity callingActivity, IActivityLaunchActionType actionType)
	{
		this.startAction(callingActivity, actionType, false);
	}

	public final void startAction(AppActivity callingActivity, IActivityLaunchActionType actionType, boolean closeCallingActivity)
	{
		this.startAction(callingActivity, actionType, null, closeCallingActivity);
	}
	
	public final void startAction(AppActivity callingActivity, IActivityLaunchActionType actionType, Object data)
	{
		this.startAction(callingActivity, actionType, data, false);
	}	

	public final void startAction(AppActivity callingActivity, IActivityLaunchActionType actionType, Object data, boolean closeCallingActivity)
	{
		this.startAction(callingActivity, actionType, data, closeCallingActivity, 0);
	}

	/**
	 * Every public overload fills in data null, closeCallingActivity false and additionalFlags 0
	 * as needed, and always passes newTaskStack false.
	 */
	public final void startAction(AppActivity callingActivity, IActivityLaunchActionType actionType, Object data, boolean closeCallingActivity,
		int additionalFlags)
	{
		this.startAction(callingActivity, actionType, data, closeCallingActivity, false, additionalFlags);
	}

	public final void restartAction(AppActivity callingActivity)
	{
		this.restartAction(callingActivity, false);
	}

	public final void restartAction(AppActivity callingActivity, boolean newTaskStack)
	{
		// With no current action, the calling activity's own Intent is reissued with refreshed
		// auth extras.
		if (this.currentActionStateId == null)
		{
			this.loadingActivity = true;
			SyvinoContext syvinoContext = callingActivity.getContextProvider().getSyvinoContext();
			boolean authState = syvinoContext.isAuthenticated();
			long userId = syvinoContext.getCurrentUser().getUserId();
			Intent intent = callingActivity.getIntent();
			intent.putExtra("syvino.services.app.ActivityManager.AUTH_STATE", authState);
			intent.putExtra("syvino.services.app.ActivityManager.AUTH_USER_ID", userId);
			callingActivity.startActivity(intent);
			this.loadingActivity = false;
		}
		else
		{
			ActionState currentActionState = this.actionStates.get(this.currentActionStateId);
			// Replays the current action's type and data; passing newTaskStack true skips the
			// duplicate check, so the same activity can be started again.
			this.startAction(callingActivity, currentActionState.actionType, currentActionState.data, false, newTaskStack, 0);
		}
	}

	public static boolean getLaunchedAuthState(AppActivity activity)
	{
		// Defaults to false (and 0 for the user id) when the activity was not started with these
		// extras.
		return activity.getIntent().getBooleanExtra("syvino.services.app.ActivityManager.AUTH_STATE", false);
	}

	public static long getLaunchedUserId(AppActivity activity)
	{
		return activity.getIntent().getLongExtra("syvino.services.app.ActivityManager.AUTH_USER_ID", 0);
	}

	public final void setCurrentAction(UUID actionStateId)
	{
		// Null or unknown ids are ignored, leaving the current action unchanged.
		if (actionStateId != null && this.actionStates.containsKey(actionStateId))
		{
			this.currentActionStateId = actionStateId;
		}
	}

	public final void removeAction(UUID actionStateId)
	{
		if (actionStateId != null)
		{
			if (actionStateId.equals(this.currentActionStateId))
			{
				this.currentActionStateId = null;
			}

			this.actionStates.remove(actionStateId);
		}
	}

	/**
	 * Reverses the extras written by startActivity: resolves the type name with the given class
	 * loader, then deserializes the JSON with the external object mapper. Returns null when either
	 * string is null or empty, the type can't be resolved, or parsing throws (logged as a
	 * warning).
	 */
	public static Object parseStartupData(ClassLoader classLoader, String startupData, String startupDataType)
	{
		Object data = null;

		if (!Strings.isNullOrEmpty(startupData) && !Strings.isNullOrEmpty(startupDataType))
		{
			Type dataType = TypeUtil.getTypeFromString(startupDataType, classLoader);

			if (dataType != null)
			{
				try
				{
					ObjectMapper mapper = JsonSerializer.EXTERNAL_SERIALIZATION_MANAGER.getObjectMapper();
					data = mapper.readValue(startupData, mapper.constructType(dataType));
				}
				catch (Throwable e)
				{
					LogManager.logWarning(e, "Failed to parse startup data %s", startupData);
				}
			}
		}

		return data;
	}

	// Start activities
	public final void startActivity(AppActivity callingActivity, Type newActivityType, String startupData, String startupDataType)
	{
		// Passes no action state, so no startupActionId extra is added, and closeCallingActivity
		// true, so the caller finishes after the launch.
		this.startActivity(callingActivity, null, newActivityType, startupData, startupDataType, true, 0);
	}

	// Start activity internal
	private void startActivity(AppActivity callingActivity, ActionState actionState, Type newActivityType, String startupData, String startupDataType,
		boolean closeCallingActivity, int additionalFlags)
	{
		Preconditions.checkNotNull(newActivityType);

		if (this.loadingActivity)
		{
			LogManager.logWarning("Ignoring startActivity for %s because another activity is already starting", newActivityType.toString());
		}
		else
		{
			this.loadingActivity = true;

			SyvinoContext syvinoContext = callingActivity.getContextProvider().getSyvinoContext();
			boolean authState = syvinoContext.isAuthenticated();
			long userId = syvinoContext.getCurrentUser().getUserId();
			Intent result = new Intent(callingActivity, (Class<?>) newActivityType);
			// REORDER_TO_FRONT brings an existing instance of the activity forward instead of
			// stacking a new one; caller flags are ORed in.
			result.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | additionalFlags);
			result.putExtra("syvino.services.app.ActivityManager.AUTH_STATE", authState);
			result.putExtra("syvino.services.app.ActivityManager.AUTH_USER_ID", userId);

			if (actionState != null)
			{
				result.putExtra("startupActionId", actionState.id.toString());
			}

			result.putExtra("startupData", startupData);
			result.putExtra("startupDataType", startupDataType);

			this.launchedActivities.add(newActivityType);
			callingActivity.startActivity(result);

			// Cleared once startActivity returns; the caller is finished only after the new
			// activity has been requested.
			this.loadingActivity = false;

			if (closeCallingActivity)
			{
				callingActivity.finish();
			}
		}
	}

	private void startAction(AppActivity callingActivity, IActivityLaunchActionType actionType, Object data, boolean closeCallingActivity,
		boolean newTaskStack, int additionalFlags)
	{
		if (this.actionResolver == null)
		{
			LogManager.logError("Unable to resolve action, no action resolver configured");
		}
		else
		{
			boolean isAuthenticated = callingActivity.getContextProvider().getSyvinoContext().isAuthenticated();
			ActionState actionState = new ActionState(actionType, data, isAuthenticated);
			Type newActivityType = this.actionResolver.resolveActionToActivity(callingActivity, actionType);

			// Duplicate suppression: if the caller already is the target activity and the new
			// state equals the current one (same action, data and auth state), nothing is recorded
			// or started.
			if (!newTaskStack && this.currentActionStateId != null)
			{
				ActionState currentActionState = this.actionStates.get(this.currentActionStateId);

				if (callingActivity.getClass() == newActivityType && actionState.equals(currentActionState))
				{
					return;
				}
			}

			// The state is stored and made current before startActivity runs, so it stays current
			// even if that call ignores the request.
			this.actionStates.put(actionState.id, actionState);
			this.setCurrentAction(actionState.id);
			// Data travels as JSON plus its class name so parseStartupData can rebuild it on the
			// receiving side.
			this.startActivity(callingActivity, actionState, newActivityType, JsonSerializer.getInstance().toJson(data), TypeUtil.getClassName(data),
				closeCallingActivity, additionalFlags);
		}
	}
}
