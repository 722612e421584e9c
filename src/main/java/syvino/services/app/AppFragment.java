/*
 * Fragment base that logs each lifecycle callback at verbose level, prefixed with the concrete
 * class's simple name. Each callback then delegates to SherlockFragment unchanged. getAppActivity
 * exposes the hosting activity as an AppActivity.
 */
package syvino.services.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import syvino.framework.diagnostics.LogManager;

public class AppFragment extends SherlockFragment
{
	// App framework integration
	public final AppActivity getAppActivity()
	{
		// Returns null while the fragment is detached; throws ClassCastException when hosted by an
		// activity that is not an AppActivity.
		return (AppActivity)this.getActivity();
	}
	
	// Application lifecycle overrides
	@Override
	public void onAttach(Activity activity)
	{
		this.logVerbose("onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.logVerbose("onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.logVerbose("onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		this.logVerbose("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
		
	@Override
	public void onStart()
	{
		this.logVerbose("onStart");
		super.onStart();
	}

	@Override
	public void onResume()
	{
		this.logVerbose("onResume");
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		this.logVerbose("onPause");
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		this.logVerbose("onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		this.logVerbose("onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		this.logVerbose("onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDetach()
	{
		this.logVerbose("onDetach");
		super.onDetach();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		this.logVerbose("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfiguration)
	{
		this.logVerbose("onConfigurationChanged");
		super.onConfigurationChanged(newConfiguration);
	}
	
	/**
	 * Exceptions from the superclass save are logged as warnings and swallowed, so outState may be
	 * only partly filled.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		try
		{
			this.logVerbose("onSaveInstanceState");
			super.onSaveInstanceState(outState);
		}
		catch (Throwable t)
		{
			LogManager.logWarning(t, "Failed to handle save instance state.");
		}
	}
	
	// Logging
	private void logVerbose(String formatMessage, Object... args)
	{
		if (LogManager.getVerboseLogging())
		{
			LogManager.logVerbose(this.getClass().getSimpleName() + " - " + formatMessage, args);
		}		
	}	
}
