/*
 * Shows one vaccination schedule screen in a single fragment container. onCreate reads the title,
 * module, schedule id and younger flag from the launch extras. On first creation it adds a
 * catch-up fragment for a catch-up module, or a schedule fragment when the schedule was found, and
 * otherwise goes back. The model, module, schedule and flag are exposed through public getters,
 * and the legend and notes dialogs open through the show methods.
 */
package com.zalnolin.immunizations.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.fragments.BaseFragment;
import com.zalnolin.immunizations.fragments.ScheduleCatchupFragment;
import com.zalnolin.immunizations.fragments.ScheduleFragment;
import com.zalnolin.immunizations.fragments.ScheduleLegendFragment;
import com.zalnolin.immunizations.fragments.ScheduleNotesFragment;
import com.zalnolin.immunizations.model.ImmunizationModel;
import com.zalnolin.immunizations.model.VaccineSchedule;
import com.zalnolin.immunizations.model.module.ChildCatchupScheduleModule;
import com.zalnolin.immunizations.model.module.ImmunizationModule;

public class Immunisation_Table extends PoppedActivity {
	ImmunizationModel model;
	ImmunizationModule module;
	VaccineSchedule schedule;
	/**
	 * Stays false when the "isYounger" extra is absent.
	 */
	boolean isYounger = false;

	private String act_title;
	/**
	 * Starts null in each new instance, so a "title" extra is always copied here. Without that
	 * extra, the title set in onCreate is null.
	 */
	private String lanchTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.immunisation_table);
	// Ensures that activities are launched portrait/landscape as needed
		set_orientation_according_to_screen();
		initBottomBar();
		model = ImmunisationManager.getInstance(this).getModel();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.containsKey("title"))
			{
				act_title = extras.getString("title");
				if (lanchTitle == null || lanchTitle.length() == 0)
				{
					lanchTitle = act_title;
				}
			}
			if (extras.containsKey("moduleIndex"))
			{
				int moduleIndex = extras.getInt("moduleIndex");
				module = ImmunisationManager.getInstance(this)
						.getModuleByIndex(moduleIndex);
			}
			if (extras.containsKey("scheduleId"))
			{
				String scheduleId = extras.getString("scheduleId");
				schedule = model.getScheduleById(scheduleId);
			}
			if (extras.containsKey("isYounger"))
			{
				isYounger = extras.getBoolean("isYounger");
			}
		}
		setTitle(lanchTitle);

		// After recreation the fragment manager restores the fragment and its back stack, so
		// nothing is added again.
		if (savedInstanceState == null)
		{
			if (module != null)
			{
				startScheduleFragment(extras);
			}
			else
			{
				// The back stack is empty here (count 0), so the finish branch is skipped and only
				// the superclass back handling runs.
				onBackPressed();
			}
		}
	}

	public ImmunizationModule getModule() {
		return module;
	}

	public boolean isYounger() {
		return isYounger;
	}

	private void startScheduleFragment(Bundle data) {
		// A catch-up module needs no schedule. Every other module needs the schedule resolved from
		// "scheduleId", or the screen backs out.
		if (module instanceof ChildCatchupScheduleModule)
		{
			ScheduleCatchupFragment catchupFragment = (ScheduleCatchupFragment) ScheduleCatchupFragment
					.newInstance(ScheduleCatchupFragment.class, act_title, data);
			makeFragmentTransaction(catchupFragment);

		}
		else
		{
			if (schedule != null)
			{
				ScheduleFragment scheduleFragment = (ScheduleFragment) ScheduleFragment
						.newInstance(ScheduleFragment.class, act_title, data);
				makeFragmentTransaction(scheduleFragment);
			}
			else
			{
				onBackPressed();
			}
		}

	}

	public void showLegendFirstTimeDialog(String mode) {

		// The key joins module title and mode, so each mode of a module has its own first-time
		// flag.
		final String moduleKey = getModule().getTitle() + mode;
		if (!ImmunisationManager.isFirstTimeLegendForModule(moduleKey, this))
		{
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// requestFeature must be called before setContentView, because Android rejects window
		// features requested after content is added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The flag is set only when the button is tapped. Closing the dialog any other way, such
		// as with Back, leaves the flag unset, so it appears again next time.
		dialog.setCanceledOnTouchOutside(false);
		Button done;
		dialog.setContentView(R.layout.schedule_legend_first_time_alert);
		done = dialog.findViewById(R.id.btn_got_it);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImmunisationManager.setFirstTimeLegendForModule(moduleKey,
						Immunisation_Table.this);
				dialog.dismiss();

			}
		});
		dialog.show();

	}

	public void showLegendFragment() {
		FragmentManager fm = getSupportFragmentManager();

		ScheduleLegendFragment scheduleLegendFragment = new ScheduleLegendFragment();
		scheduleLegendFragment.setData(schedule);
		// The legend is fullscreen on tablets and non-fullscreen on phones.
		scheduleLegendFragment.setFullscreen(FMSDevice.isTablet());
		scheduleLegendFragment.show(fm, "mScheduleLegendFragment");
	}

	public void showNotesFragment(String notes) {
		FragmentManager fm = getSupportFragmentManager();

		ScheduleNotesFragment scheduleNotesFragment = new ScheduleNotesFragment();
		scheduleNotesFragment.setData(notes);
		scheduleNotesFragment.setFullscreen(false);
		scheduleNotesFragment.show(fm, "mScheduleNotesFragment");
	}

	public void onBackPressed() {

		// A count of 1 means only the first schedule fragment remains, so the activity finishes.
		// super.onBackPressed still runs afterwards.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1)
		{
			this.finish();
		}

		super.onBackPressed();

	}

	public ImmunizationModel getModel() {
		return model;
	}

	public VaccineSchedule getSchedule() {
		return schedule;
	}

	public void makeFragmentTransaction(BaseFragment frag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Each replace is pushed on the back stack, so the first fragment gives a count of 1,
		// which onBackPressed treats as the last screen.
		ft.addToBackStack(frag.getClass().getName());
		ft.replace(R.id.fragment_container, frag);
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
