package syvino.apps.sashimi.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import syvino.apps.sashimi.activities.MainActivity;
import syvino.apps.sashimi.controls.adapters.SettingsAdapter;
import syvino.apps.toro.R;

/**
 * Base for the settings dialogs. Subclasses supply the layout to inflate and fill the view in
 * setupView.
 */
public abstract class SashimiSettingsDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	//******************** Localized members ********************//
	protected MainActivity activity;
	protected SettingsAdapter adapter;
	
	/**
	 * Kept so the system can re-create the fragment. On this path activity stays null and no
	 * dialog style is set, so onActivityCreated closes the dialog.
	 */
	public SashimiSettingsDialog() { }
	public SashimiSettingsDialog(MainActivity activity) {
		this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_NoFrame);
		this.activity = activity;
	}
	
	protected final MainActivity getMainActivity() {
		return activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(this.getDialogLayout(), container, false);
	}
	
	/**
	 * Runs after onCreateView, so getView() is available to setupView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A dialog recreated by the framework has no activity to work with, so it is closed.
		if (null == activity) {
			dismiss();
			return;
		}
		setupView();
	}
	
	protected abstract int getDialogLayout();
	protected abstract void setupView();
}
