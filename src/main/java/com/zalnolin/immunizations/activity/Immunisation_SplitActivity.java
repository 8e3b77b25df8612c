/*
 * Hosts an immunisation module's screens in a left frame and, on tablets, a right frame, with a
 * phone or tablet layout chosen from the device class. onCreate reads the module and an optional
 * vaccine id from the launch extras and restores selections and pane references after recreation.
 * It then either opens that vaccine directly or builds the module's starting panes. The fragments'
 * listener callbacks record telemetry and put detail fragments into the frames; left-frame changes
 * go on the back stack and right-frame changes do not. The selected condition, category and
 * profile ids survive recreation and are exposed through public getters.
 */
package com.zalnolin.immunizations.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnolin.fmslib.FMSDevice;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.bll.ImmunisationFactory;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.bll.TelemetryItem;
import com.zalnolin.immunizations.fragments.BaseFragment;
import com.zalnolin.immunizations.fragments.ConditionsListFragment;
import com.zalnolin.immunizations.fragments.ConditionsScheduleFragment;
import com.zalnolin.immunizations.fragments.ListFragment;
import com.zalnolin.immunizations.fragments.ProfileFragment;
import com.zalnolin.immunizations.fragments.ProfileRecommendedFragment;
import com.zalnolin.immunizations.fragments.ScheduleNotesFragment;
import com.zalnolin.immunizations.fragments.TextFragment;
import com.zalnolin.immunizations.fragments.VaccinesListViewFragment;
import com.zalnolin.immunizations.fragments.VaccinesWebViewFragment;
import com.zalnolin.immunizations.model.Condition;
import com.zalnolin.immunizations.model.InfoItem;
import com.zalnolin.immunizations.model.module.ByConditionModule;
import com.zalnolin.immunizations.model.module.ByProfileModule;
import com.zalnolin.immunizations.model.module.ByTypeModule;
import com.zalnolin.immunizations.model.module.ImmunizationModule;
import com.zalnolin.immunizations.model.module.InformationModule;

public class Immunisation_SplitActivity extends PoppedActivity implements
        ProfileFragment.OnSelectedDataChangeListener, ListFragment.OnSelectedDataChangeListener {

    /**
     * Resolved from the "moduleIndex" extra. It stays null when that extra is absent, and onCreate
     * then closes the activity unless a vaccine id was given.
     */
    private ImmunizationModule module;
    /**
     * When set from the "vaccineId" extra, the activity opens straight into that vaccine, and
     * isByProfileMainScreen no longer reports the profile start screen.
     */
    private String selectedVaccineId;
    private String selectedConditionId;
    private String selectedProfileId;
    /**
     * Read back in onItemConditionsSelected(String) to turn the category name into a condition
     * category type.
     */
    private String selectedConditionCategoryName;
    // left frame
    private ProfileFragment profileFragment;
    private ListFragment listFragment;
    private ConditionsListFragment conditionsListFragment;
    private VaccinesListViewFragment vaccinesListViewFragment;
    // right frame
    private TextFragment textFragment;
    /**
     * Built alongside the sections list but placed on a phone only when a section is picked in
     * showSectionWebView, so it must be non-null by then.
     */
    private VaccinesWebViewFragment vaccinesWebViewFragment;
    private ConditionsScheduleFragment conditionsScheduleFragment;
    private ProfileRecommendedFragment profileRecommendedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras may be null. Module then stays null and, with no vaccine id, the activity
        // finishes below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("moduleIndex")) {
                int moduleIndex = extras.getInt("moduleIndex");
                module = ImmunisationManager.getInstance(this).getModuleByIndex(moduleIndex);
            }
            if (extras.containsKey("vaccineId")) {
                selectedVaccineId = extras.getString("vaccineId");
            }
        }
        // On recreation the fragment manager rebuilds the fragments itself, so only references are
        // recovered here, by the class-name tags that makeTransactionInLeftFrame and
        // makeTransactionInRightFrame set.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selectedConditionId")) {
                selectedConditionId = savedInstanceState.getString("selectedConditionId");
            }
            if (savedInstanceState.containsKey("selectedConditionCategoryName")) {
                selectedConditionCategoryName = savedInstanceState
                        .getString("selectedConditionCategoryName");
            }
            if (savedInstanceState.containsKey("selectedProfileId")) {
                selectedProfileId = savedInstanceState.getString("selectedProfileId");
                profileFragment = (ProfileFragment) getSupportFragmentManager()
                        .findFragmentByTag(ProfileFragment.class.getName());
                // The recommended pane exists only in the tablet layouts, so on a phone this
                // reference stays null.
                if (FMSDevice.isTablet()) {
                    profileRecommendedFragment = (ProfileRecommendedFragment) getSupportFragmentManager()
                            .findFragmentByTag(ProfileRecommendedFragment.class.getName());
                }
            }
            // The web pane that shows a section is found again too. On a phone it is added only
            // when a section is shown, so until then it is built again from the restored sections.
            vaccinesWebViewFragment = (VaccinesWebViewFragment) getSupportFragmentManager()
                    .findFragmentByTag(VaccinesWebViewFragment.class.getName());
            BaseFragment sections = (BaseFragment) getSupportFragmentManager()
                    .findFragmentByTag(VaccinesListViewFragment.class.getName());
            if (vaccinesWebViewFragment == null && sections != null)
                vaccinesWebViewFragment = (VaccinesWebViewFragment) VaccinesWebViewFragment
                        .newInstance(VaccinesWebViewFragment.class, null, sections.getArguments());
        }
        // Get fixed orientation according to layout.
        // dedicated layouts for each type of module
        set_orientation_according_to_screen();
        // The layout must be set before any transaction targets left_frame or right_frame, because
        // those containers come from the chosen layout.
        setupLayoutForModuleDeviceClassCombination();

        initBottomBar();
        // A vaccine id skips the module start screens and the module null check. On recreation it
        // is skipped too, because the restored back stack already holds the vaccine panes.
        if (selectedVaccineId != null) {
            if (savedInstanceState == null)
                startVaccineItem(ImmunisationManager.getInstance(Immunisation_SplitActivity.this).getModel()
                    .getVaccineById(selectedVaccineId).getShortName(), selectedVaccineId);
        } else {
            // With neither a module nor a vaccine id there is nothing to show. The return keeps
            // the rest of onCreate from using the null module.
            if (module == null) {
                finish();
                return;
            }
            setTitle(module.getTitle());
            // After a configuration change the fragment manager restores the pane fragments and
            // their back stack, so they are built only on the first creation.
            if (savedInstanceState == null)
                setConfigurations(extras);
        }
    }

    public ImmunizationModule getModule() {
        return module;
    }

    /**
     * Single pane on phones, and on narrow tablets only for the by-profile start screen, with
     * portrait forced. For example, a narrow tablet with a ByProfileModule and no vaccine id gets
     * the phone layout, while the same tablet with a ByTypeModule gets the tablet layout.
     */
    private void setupLayoutForModuleDeviceClassCombination() {
        if ( FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone ||
                (isNarrowTablet() && isByProfileMainScreen()) ) {
            /*
             * single pane screen - android phones ( or narrowscreen tablets and  by profile
             * main screen (left frame is shown)
             */
            setContentView(R.layout.immunisation_calculation_phone);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            /*
             * landscape tablets
             */
            setContentView(R.layout.immunisation_calculation_tab);
        }
    }

    /**
     * True only for a ByProfileModule opened without a vaccine id or with an empty one.
     */
    private boolean isByProfileMainScreen() {
        return (module != null && module instanceof ByProfileModule &&
                (selectedVaccineId == null || selectedVaccineId.isEmpty() ) );
    }

    public boolean isNarrowTablet() {
        return FMSDevice.isNarrowTablet();

    }

    /**
     * Extras is non-null here, because module is only ever set when extras were present. A module
     * of any other subtype adds no fragments, leaving both frames empty.
     */
    private void setConfigurations(Bundle extras) {

        if (module instanceof ByProfileModule) {
            startByProfileModuleFragments(extras);
        } else if (module instanceof ByTypeModule) {
            startByTypeModuleFragments(extras);
        } else if (module instanceof InformationModule) {
            startInfoModuleFragments(extras);
        } else if (module instanceof ByConditionModule) {
            startByConditionModuleFragments(extras);
        }

    }

    /**
     * The checked conditions and circumstances live in the shared manager, so they are reset here
     * so that each profile screen starts with nothing checked.
     */
    private void startByProfileModuleFragments(Bundle extras) {
        if (extras.containsKey("selectedProfileId")) {
            selectedProfileId = extras.getString("selectedProfileId");
        }

        // clear pre-saved state
        ImmunisationManager.getInstance(this).setChecked_Conditions(null);
        ImmunisationManager.getInstance(this).setChecked_Circums(null);

        // getProfileIdTitle needs a non-empty selectedProfileId from the extras, since it takes
        // the first character.
        profileFragment = (ProfileFragment) ProfileFragment.newInstance(ProfileFragment.class,
                getProfileIdTitle(module.getTitle(), selectedProfileId), extras);
        makeTransactionInLeftFrame(profileFragment);
        // The recommended pane is shown only on wide tablets, which matches onSelectedDataChanged,
        // where only wide tablets update this fragment instead of profileFragment.
        if (FMSDevice.isWideTablet()) {
            profileRecommendedFragment = (
                    ProfileRecommendedFragment) ProfileRecommendedFragment.newInstance(
                    ProfileRecommendedFragment.class,
                    getProfileIdTitle(module.getTitle(), selectedProfileId), extras);
            makeTransactionInRightFrame(profileRecommendedFragment);
        }
    }

    /**
     * The list goes in the left frame. On tablets a text pane fills the right frame until an item
     * is chosen.
     */
    private void startByTypeModuleFragments(Bundle extras) {
        listFragment = (ListFragment) ListFragment.newInstance(ListFragment.class,
                module.getTitle(), extras);
        makeTransactionInLeftFrame(listFragment);
        if (FMSDevice.isTablet()) {
            textFragment = (TextFragment) TextFragment.newInstance(TextFragment.class,
                    module.getTitle(), extras);
            makeTransactionInRightFrame(textFragment);
        }
    }

    /**
     * Same panes as the by-type module, plus the category name that later item selections need to
     * look up conditions.
     */
    private void startByConditionModuleFragments(Bundle extras) {

        if (extras.containsKey("selectedConditionCategoryName")) {
            selectedConditionCategoryName = extras.getString("selectedConditionCategoryName");
        }
        listFragment = (ListFragment) ListFragment.newInstance(ListFragment.class,
                module.getTitle(), extras);
        makeTransactionInLeftFrame(listFragment);
        if (FMSDevice.isTablet()) {
            textFragment = (TextFragment) TextFragment.newInstance(TextFragment.class,
                    module.getTitle(), extras);
            makeTransactionInRightFrame(textFragment);
        }
    }

    private void startInfoModuleFragments(Bundle extras) {
        listFragment = (ListFragment) ListFragment.newInstance(ListFragment.class,
                module.getTitle(), extras);
        makeTransactionInLeftFrame(listFragment);
        if (FMSDevice.isTablet()) {
            textFragment = (TextFragment) TextFragment.newInstance(TextFragment.class,
                    module.getTitle(), extras);
            makeTransactionInRightFrame(textFragment);
        }
    }

    /**
     * Shown as a non-fullscreen notes fragment under a fixed tag. Neither frame is changed.
     */
    public void showNotesFragment(String notes) {
        FragmentManager fm = getSupportFragmentManager();
        ScheduleNotesFragment scheduleNotesFragment = new ScheduleNotesFragment();
        scheduleNotesFragment.setData(notes);
        scheduleNotesFragment.setFullscreen(false);
        scheduleNotesFragment.show(fm, "mScheduleNotesFragment");
    }

    /**
     * Each left-frame replace is pushed on the back stack and tagged with the fragment's class
     * name. The tag lets onCreate find it after recreation, and the stack count drives
     * onBackPressed; for example, the starting list alone gives a count of 1.
     */
    public void makeTransactionInLeftFrame(BaseFragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(frag.getClass().getName());
        ft.replace(R.id.left_frame, frag, frag.getClass().getName());
        ft.commit();
    }

    /**
     * Right-frame changes are not on the back stack, so Back does not undo them. onBackPressed
     * puts the right pane back by hand instead.
     */
    public void makeTransactionInRightFrame(BaseFragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.right_frame, frag, frag.getClass().getName());
        ft.commit();
    }

    @Override
    public void onBackPressed() {

        // A count of 1 means only the starting left pane remains, so the activity finishes.
        // super.onBackPressed below still runs in every case.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            this.finish();
        } else {
            //re-instantiate right frame fragment, if the orientation was changed, and we are in two panel(tablet) view,
            // because right frame fragment will be null as was created in one panel(phone) orientation
            if ((module instanceof ByTypeModule || module instanceof InformationModule ||
                    module instanceof ByConditionModule) && FMSDevice.isTablet()) {

                if(textFragment == null)
                    textFragment = (TextFragment) TextFragment.newInstance(TextFragment.class,
                            module.getTitle(), getIntent().getExtras());
                makeTransactionInRightFrame(textFragment);
            } else if (module instanceof ByProfileModule && FMSDevice.isWideTablet()) {
                // Count 2 means the pop returns to the profile start screen, which is the only
                // level where the recommended pane belongs on the right.
                if(getSupportFragmentManager().getBackStackEntryCount() == 2 ){
                //re-instantiate right frame fragment, if the orientation was changed, and we are in two panel(tablet) view,
                //(and user is in depper then second level of fragments) because
                //right frame fragment will be null as was created in one panel(phone) orientation

                    if(profileRecommendedFragment == null)
                        profileRecommendedFragment = (
                            ProfileRecommendedFragment) ProfileRecommendedFragment.newInstance(
                            ProfileRecommendedFragment.class,
                            module.getTitle(), getIntent().getExtras());

                    makeTransactionInRightFrame(profileRecommendedFragment);
                }
            }
        }

        // Pops the top left-frame entry. The right frame was already reset above, so both panes
        // match after the pop.
        super.onBackPressed();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only these three ids are saved. The module and vaccine id are read again from the intent
        // extras in onCreate.
        outState.putString("selectedConditionId", selectedConditionId);
        outState.putString("selectedConditionCategoryName", selectedConditionCategoryName);
        outState.putString("selectedProfileId", selectedProfileId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //
    // ListFragment Callbacks
    //
    @Override
    public void onSelectedDataChanged() {
        // On wide tablets the recommendations sit in the right pane. Otherwise the profile
        // fragment shows them itself.
        if (FMSDevice.isWideTablet()) {
            if (profileRecommendedFragment != null) {
                profileRecommendedFragment.updateRecommended();
            }
        } else {
            if (profileFragment != null) {
                profileFragment.updateRecommended();
            }
        }
    }

    @Override
    public void onItemConditionsSelected(
            String selectedConditionId, int position) {
        showConditionScheduleView(selectedConditionId, position);
    }

    @Override
    public void onItemVaccineSelected(String vaccineTitle, int position, String vaccineId) {
        // Only a vaccine that has information text opens. Any other vaccine just shows a short
        // toast.
        if(ImmunisationManager.getInstance(this).getModel().getVaccineById(vaccineId).getInformation() != null ) {
            startVaccineItem(vaccineTitle, vaccineId);
        } else {
            Toast.makeText(this, "No information", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onItemInfoSelected(int section, String infoId) {
        // startInfoItem does nothing for a null item, so an unknown id opens nothing.
        InfoItem infoItem = ImmunisationManager.getInstance(this).getInfoItemById(infoId);
        startInfoItem(infoItem, "info_id");
    }
    @Override
    public void onItemConditionsSelected(String conditionId) {
        // The category comes from selectedConditionCategoryName, which was set from the extras in
        // startByConditionModuleFragments or restored in onCreate.
        startInfoItem(ImmunisationManager.getInstance(this).getConditionItemById(conditionId,
                Condition.ConditionCategory.getTypeByName(Immunisation_SplitActivity.this,getSelectedConditionCategoryName())),
                "condition_id");
    }

    @Override
    public void onItemVaccineSectionSelected(String selectedSectionTitle,int selectedSectionIndex,
                                             String sectionId) {
        showSectionWebView(selectedSectionTitle, selectedSectionIndex,sectionId);
    }

    /**
     * A null id does nothing. Otherwise the vaccine view is logged as telemetry before the panes
     * change.
     */
    private void startVaccineItem(String vaccineTitle, String vaccineId) {
        if(vaccineId != null) {
            // record telemetry event
            TelemetryItem t = new TelemetryItem(TelemetryItem.TelemetryEventType.viewedVaccine,
                    ImmunisationManager.getInstance(Immunisation_SplitActivity.this).getModel().getVaccineById(vaccineId).getName(), vaccineId);
            ImmunisationFactory.getInstance(Immunisation_SplitActivity.this).addTelemetryLog(this, t);

            // The module title, item title and vaccine id are added to the extras bundle, and the
            // new fragments receive them as arguments.
            Bundle data = getIntent().getExtras();
            data.putString("act_title", module.getTitle());
            data.putString("title", vaccineTitle);
            data.putString("vaccine_id", vaccineId);
            vaccinesListViewFragment = (VaccinesListViewFragment) VaccinesListViewFragment
                    .newInstance(VaccinesListViewFragment.class, vaccineTitle, data);
            makeTransactionInLeftFrame(vaccinesListViewFragment);

            // Built on every device but placed only on tablets. On a phone it waits until a
            // section is chosen.
            vaccinesWebViewFragment = (VaccinesWebViewFragment) VaccinesWebViewFragment
                    .newInstance(VaccinesWebViewFragment.class, vaccineTitle, data);
            if (FMSDevice.isTablet()) {
                makeTransactionInRightFrame(vaccinesWebViewFragment);
            }
        }
    }


    /**
     * The key both picks the telemetry type ("condition_id" gives viewedCondition, anything else
     * viewedInfo) and names the bundle entry that carries the item id.
     */
    private void startInfoItem(InfoItem infoItem, String key) {
        if(infoItem != null) {
            String infoTitle = infoItem.getTitle();

            // record telemetry event
            TelemetryItem t = new TelemetryItem((key.equals("condition_id"))?
                    TelemetryItem.TelemetryEventType.viewedCondition : TelemetryItem.TelemetryEventType.viewedInfo,
                    infoTitle, infoItem.getId());
            ImmunisationFactory.getInstance(Immunisation_SplitActivity.this).addTelemetryLog(this, t);

            Bundle data = getIntent().getExtras();
            data.putString("act_title", module.getTitle());
            data.putString("title", infoTitle);
            data.putString(key, infoItem.getId());
            // An item with sections gets the list-plus-web layout used for vaccines. An item
            // without sections gets the web pane alone: in the right frame on tablets, or pushed
            // into the left frame on phones.
            if(infoItem.getSections() != null && infoItem.getSections().size() != 0) {
                vaccinesWebViewFragment = (VaccinesWebViewFragment) VaccinesWebViewFragment
                        .newInstance(VaccinesWebViewFragment.class, infoTitle,data);
                vaccinesListViewFragment = (VaccinesListViewFragment) VaccinesListViewFragment
                        .newInstance(VaccinesListViewFragment.class, infoTitle,data);

                makeTransactionInLeftFrame(vaccinesListViewFragment);
                if(FMSDevice.isTablet()) {
                    makeTransactionInRightFrame(vaccinesWebViewFragment);
                }

            }else {
                vaccinesWebViewFragment = (VaccinesWebViewFragment) VaccinesWebViewFragment
                        .newInstance(VaccinesWebViewFragment.class, infoTitle, data);

                if (FMSDevice.isTablet()) {
                    makeTransactionInRightFrame(vaccinesWebViewFragment);
                    // On tablets the right pane shows the module title, because no section has
                    // been chosen yet.
                    vaccinesWebViewFragment.setFragmentTitle(module.getTitle());
                } else {
                    makeTransactionInLeftFrame(vaccinesWebViewFragment);
                }
            }
        }
    }

    /**
     * On a phone the web pane replaces the sections list in the left frame with a back-stack
     * entry, so Back returns to the list. On tablets it is already in the right frame, so only its
     * section and title change.
     */
    private void showSectionWebView(String selectedSectionTitle ,int index,String sectionId) {
        if(FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone)
            makeTransactionInLeftFrame(vaccinesWebViewFragment);
        vaccinesWebViewFragment.showSection(sectionId);
        vaccinesWebViewFragment.setFragmentTitle(selectedSectionTitle);
    }

    /**
     * The id is stored before the schedule fragment is built and is exposed through
     * getSelectedConditionId.
     */
    private void showConditionScheduleView(String conditionId, int position) {
        selectedConditionId = conditionId;

        Bundle data = getIntent().getExtras();
        conditionsScheduleFragment = (ConditionsScheduleFragment) ConditionsScheduleFragment.newInstance(ConditionsScheduleFragment.class,
                module.getTitle(), data);

        // On phones the schedule replaces the list in the left frame and can be backed out of. On
        // tablets it fills the right frame with no back-stack entry.
        if (FMSDevice.deviceClass() == FMSDevice.DeviceClass.DeviceClassPhone) {
            makeTransactionInLeftFrame(conditionsScheduleFragment);
        } else {
            makeTransactionInRightFrame(conditionsScheduleFragment);
        }
    }

    public String getSelectedConditionId() {
        return selectedConditionId;
    }

    public String getSelectedConditionCategoryName() {
        return selectedConditionCategoryName;
    }

    public String getSelectedProfileId() {
        return selectedProfileId;
    }

    /**
     * Upper-cases only the first character of the profile id. For example, title "Schedule" with
     * id "adult" gives "Schedule (Adult)".
     */
    private String getProfileIdTitle(String title, String profileId) {
        profileId = profileId.substring(0, 1).toUpperCase() + profileId.substring(1);
        return title + " (" + profileId + ")";
    }
}
