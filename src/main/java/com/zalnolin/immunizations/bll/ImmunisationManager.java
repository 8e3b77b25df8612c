/*
 * Central singleton for the immunization data: it reads the schedule, profile, information and
 * adult/child condition JSON and parses them into model objects, and it builds a fixed grid of
 * eight modules. Each JSON text is read first from the component cache folder and falls back to
 * the bundled component asset when the cached text is empty. The instance also holds the user's
 * current selections: an age range plus checked condition and circumstance names.
 * recommendedVaccines combines these with a profile's calculation JSON to produce recommendations
 * and a name-to-identifier map, which getVaccineIdByRecommendedName reads afterwards. New files
 * written by writeJsonToFile only show up in the parsed data after resetInstance builds a new
 * instance.
 */
package com.zalnolin.immunizations.bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.zalnolin.fmslib.FMSApplication;
import com.zalnolin.fmslib.FMSFile;
import com.zalnolin.fmslib.xml.plist.util.Stringer;
import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.model.Condition;
import com.zalnolin.immunizations.model.ImmunizationModel;
import com.zalnolin.immunizations.model.InfoItem;
import com.zalnolin.immunizations.model.Vaccine;
import com.zalnolin.immunizations.model.byProfile.ImmunizationProfilesModel;
import com.zalnolin.immunizations.model.byProfile.Profile;
import com.zalnolin.immunizations.model.byProfile.Recommendation;
import com.zalnolin.immunizations.model.module.ByConditionModule;
import com.zalnolin.immunizations.model.module.ByProfileModule;
import com.zalnolin.immunizations.model.module.ByTypeModule;
import com.zalnolin.immunizations.model.module.ChildCatchupScheduleModule;
import com.zalnolin.immunizations.model.module.CombinationScheduleModule;
import com.zalnolin.immunizations.model.module.ImmunizationGridSection;
import com.zalnolin.immunizations.model.module.ImmunizationModule;
import com.zalnolin.immunizations.model.module.ImmunizationScheduleModule;
import com.zalnolin.immunizations.model.module.InformationModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImmunisationManager {

    /**
     * Kept for the singleton's whole life; used for string resources, for ImmunisationFactory
     * lookups and, in the constructor, for the module titles.
     */
    private Context mContext;

    /**
     * Parsed schedule JSON; null when the schedule text is empty, in which case the vaccine list
     * getters try to load it again.
     */
    private ImmunizationModel model;

    /**
     * Built from a fixed table in the constructor and not reassigned anywhere in this class.
     */
    private ImmunizationGridSection grid;

    /**
     * Items from the information JSON's "documents" array; an empty list rather than null when the
     * JSON cannot be parsed.
     */
    private ArrayList<InfoItem> info;

    /**
     * Adult condition documents, loaded and parsed the same way as info.
     */
    private ArrayList<InfoItem> conditionsAdults;

    private ArrayList<InfoItem> conditionsChild;

    /**
     * Null when the profile text is empty, which makes every profile lookup return null and every
     * profile-based list empty.
     */
    private ImmunizationProfilesModel profileModel;

    /**
     * Shared instance handed out by getInstance and replaced by resetInstance; the static
     * getStringFromAssetsFile reads it directly.
     */
    private static ImmunisationManager instance;


    //By profile or auto recommended
    private JSONArray matrix;

    /**
     * Names compared with the "condition" field of each entry in conditionMatrixes; adding does
     * not check for duplicates, and the setter can replace the list, including with null, hence
     * the null checks in some accessors.
     */
    private ArrayList<String> checked_conditions = new ArrayList<>();

    /**
     * Names compared with the "circumstance" field of each entry in circumstanceMatrixes, with the
     * same duplicate and null rules as checked_conditions.
     */
    private ArrayList<String> checked_circums = new ArrayList<>();

    /**
     * Only stored and returned here; recommendedVaccines takes its age range as a parameter and
     * does not read this field.
     */
    private String selectedAge = ""; // selected age range

    /**
     * Maps each recommended monograph name to its "vaccineIdentifier" for the most recent
     * recommendedVaccines call; it is cleared at the start of every call.
     */
    HashMap<String, String> reccomendedVaccinesMap = new HashMap<String, String>();

    /**
     * TreeSets, so names from several matrices collapse into one entry and iterate in sorted
     * order; all three are reused across calls and cleared at the start of recommendedVaccines.
     */
    private TreeSet<String> indicated = new TreeSet<>();
    private TreeSet<String> contraindicated = new TreeSet<>();
    private TreeSet<String> precaution = new TreeSet<>();

    /**
     * All loading happens here, synchronously, with file reads and JSON parsing on the calling
     * thread; a missing file leaves the matching field null or empty instead of throwing.
     */
    private ImmunisationManager(Context context) {
        mContext = context;
        model = initImmunizationModel();
        grid = initImmunizationGrid();
        info = initImmunizationInfo();
        conditionsAdults = initConditionsAdults();
        conditionsChild = initConditionsChild();
        profileModel = initImmunizationProfile();
    }

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * instance whatever context they pass.
     */
    public static ImmunisationManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImmunisationManager(context);
        }
        return instance;
    }

    /**
     * Builds a fresh instance that rereads every file, so newly cached JSON takes effect; the
     * selected age and checked lists of the old instance are not carried over.
     */
    public static ImmunisationManager resetInstance(Context context) {
        instance = new ImmunisationManager(context);
        return instance;
    }

    public String getSelectedAge() {
        return selectedAge;
    }

    public void setSelectedAge(String selectedAgeRange) {
        selectedAge = selectedAgeRange;
    }

    /**
     * A condition added twice is stored twice; removeChecked_Condition later removes every copy.
     */
    public void addChecked_Conditions(String condition) {
        if (checked_conditions == null) {
            checked_conditions = new ArrayList<String>();
        }
        checked_conditions.add(condition);
    }

    public void addChecked_Circums(String circumstance) {
        if (checked_circums == null) {
            checked_circums = new ArrayList<String>();
        }
        checked_circums.add(circumstance);
    }

    public void clearAllCheckedConditions() {
        checked_conditions.clear();
    }

    public void clearAllCheckedCircums() {
        checked_circums.clear();
    }

    /**
     * Removes every equal entry: after a removal, i is decremented so the element that shifted
     * into slot i is checked next. With ["a","b","b"] and "b", index 1 is removed, i returns to 1,
     * the shifted "b" is removed, and ["a"] remains.
     */
    public void removeChecked_Circums(String circumstance) {
        if (checked_circums != null) {
            for (int i = 0; i < checked_circums.size(); i++) {
                if (checked_circums.get(i).equals(circumstance)) {
                    checked_circums.remove(i--);
                }
            }
        }
    }

    /**
     * Uses the same index-rewind loop as removeChecked_Circums to drop every copy of the
     * condition.
     */
    public void removeChecked_Condition(String condition) {
        for (int i = 0; i < checked_conditions.size(); i++) {
            if (checked_conditions.get(i).equals(condition)) {
                checked_conditions.remove(i--);
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes directly alter what
     * recommendedVaccines matches.
     */
    public ArrayList<String> getChecked_Conditions() {
        if (checked_conditions == null) {
            checked_conditions = new ArrayList<String>();
        }
        return checked_conditions;
    }

    /**
     * Stores the caller's list by reference; later changes to that list affect recommendations.
     */
    public void setChecked_Conditions(ArrayList<String> checked_conditions) {
        this.checked_conditions = checked_conditions;
    }

    public ArrayList<String> getChecked_Circums() {
        if (checked_circums == null) {
            checked_circums = new ArrayList<String>();
        }
        return checked_circums;
    }

    public void setChecked_Circums(ArrayList<String> checked_circums) {
        this.checked_circums = checked_circums;
    }


    public String getHtmlByTitle(String name) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    public String getHtmlRecommend(String name) {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }

    /**
     * Returns null before any recommendedVaccines call, and for names that were not in the last
     * result.
     */
    public String getVaccineIdByRecommendedName(String recommendedName) {
        return reccomendedVaccinesMap.get(recommendedName);
    }

    /**
     * Ranges come back in file order. These strings are the values recommendedVaccines compares
     * selectedAgeRange against.
     */
    public ArrayList<String> getAgesStringArray(String selectedProfileId) {
        // Empty when the profile is unknown or has no calculation; on a JSON error partway
        // through, the ranges read so far are still returned.
        ArrayList<String> agesStringArray = new ArrayList<>();
        Profile selectedProfile = getProfileById(selectedProfileId);

        if (selectedProfile != null && selectedProfile.hasCalculation()) {
            try {
                JSONObject calculationJSON = new JSONObject(selectedProfile.getCalculationJSON());
                JSONArray ageMatrixes = calculationJSON.getJSONArray("ageMatrixes");
                for (int i = 0; i < ageMatrixes.length(); i++) {
                    JSONObject tempAMObject = ageMatrixes.getJSONObject(i);
                    String range = tempAMObject.getString("range");
                    agesStringArray.add(range);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return agesStringArray;
    }

    /**
     * Returns the condition names in file order; these are the strings checked_conditions must
     * hold for a matrix to be applied.
     */
    public ArrayList<String> getConditionsArray(String selectedProfileId) {
        ArrayList<String> conditionsStringArray = new ArrayList<>();
        Profile selectedProfile = getProfileById(selectedProfileId);
        if (selectedProfile != null && selectedProfile.hasCalculation()) {
            try {
                JSONObject calculationJSON = new JSONObject(selectedProfile.getCalculationJSON());
                JSONArray conditionMatrixes = calculationJSON.getJSONArray("conditionMatrixes");
                for (int i = 0; i < conditionMatrixes.length(); i++) {
                    JSONObject tempObject = conditionMatrixes.getJSONObject(i);
                    String condition = tempObject.getString("condition");
                    conditionsStringArray.add(condition);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return conditionsStringArray;
    }

    /**
     * Returns the circumstance names in file order; these are the strings checked_circums must
     * hold for a matrix to be applied.
     */
    public ArrayList<String> getCircumstanceArray(String selectedProfileId) {
        ArrayList<String> circumstancesStringArray = new ArrayList<>();
        Profile selectedProfile = getProfileById(selectedProfileId);
        if (selectedProfile != null && selectedProfile.hasCalculation()) {
            try {
                JSONObject calculationJSON = new JSONObject(selectedProfile.getCalculationJSON());
                JSONArray circumMatrixes = calculationJSON.getJSONArray("circumstanceMatrixes");
                for (int i = 0; i < circumMatrixes.length(); i++) {
                    JSONObject tempObject = circumMatrixes.getJSONObject(i);
                    String circum = tempObject.getString("circumstance");
                    circumstancesStringArray.add(circum);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return circumstancesStringArray;
    }

    //ONLINE/OFFLINE
    public boolean isOnline(Context context) {
        // Online only when an active network exists and reports itself connected; no active
        // network counts as offline.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            Log.v(FMSApplication.APP_LOG_TAG, "status: ONLINE");
            return true;
        }

        Log.v(FMSApplication.APP_LOG_TAG, "status: OFFLINE");
        return false;
    }

    /**
     * Starts from cleared sets, then applies up to one age matrix plus every condition and
     * circumstance matrix whose name is checked. Each value marks the monograph at the same index,
     * and the results are merged with contraindicated taking precedence over precaution, which
     * takes precedence over indicated. Returns an empty list when the profile is missing, has no
     * calculation, nothing is indicated or a JSON key is missing.
     */
    public ArrayList<Recommendation> recommendedVaccines(String selectedAgeRange, String selectedProfileId) {
        indicated.clear();
        contraindicated.clear();
        precaution.clear();
        reccomendedVaccinesMap.clear();
        Profile selectedProfile = getProfileById(selectedProfileId);
        if (selectedProfile != null && selectedProfile.hasCalculation()) {

            try {
                JSONObject calculationJSON = new JSONObject(selectedProfile.getCalculationJSON());
                final JSONArray monographs = calculationJSON.getJSONArray("monographs");

                //START FILTER
                final Runnable addVaccine = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads the shared field matrix, so each caller assigns matrix
                            // immediately before run(). matrix[i] applies to monographs[i]: -99
                            // adds the name to contraindicated, -50 to precaution, 1 to indicated,
                            // and any other value is ignored. If matrix is longer than monographs,
                            // the lookup throws, the exception is caught, and entries already
                            // added are kept.
                            for (int i = 0; i < matrix.length(); i++) {
                                int value = matrix.getInt(i);
                                String monographsName = monographs.getJSONObject(i).getString("name");
                                if (value == -99) {
                                    contraindicated.add(monographsName);
                                } else if (value == -50) {
                                    precaution.add(monographsName);
                                } else if (value == 1) {
                                    indicated.add(monographsName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                //by profile
                if (!selectedAgeRange.equals(mContext.getString(R.string.ultra_select_age))) {
                    // Runs only when the range is not the "select age" placeholder string;
                    // selectedAgeRange must be non-null because equals is called on it. Only the
                    // first age matrix whose range matches is applied, because of the break.
                    JSONArray ageMatrixes = calculationJSON.getJSONArray("ageMatrixes");
                    for (int i = 0; i < ageMatrixes.length(); i++) {
                        JSONObject tempAMObject = ageMatrixes.getJSONObject(i);
                        String range = tempAMObject.getString("range");
                        if (range.equals(selectedAgeRange)){
                            matrix = tempAMObject.getJSONArray("matrix");
                            addVaccine.run();
                            break;
                        }
                    }
                }
                //auto from conditions
                if (checked_conditions != null && !checked_conditions.isEmpty()) {
                    // Every condition matrix whose name is checked is applied, so their markings
                    // add up in the sets. getJSONArray throws when the key is missing, which sends
                    // the call to the catch and an empty result.
                    JSONArray conditionMatrixesArray = calculationJSON.getJSONArray("conditionMatrixes");
                    if (conditionMatrixesArray != null) {
                        for (int i = 0; i < conditionMatrixesArray.length(); i++) {
                            JSONObject jsonObject = conditionMatrixesArray.getJSONObject(i);
                            String name = jsonObject.getString("condition");
                            if (checked_conditions.contains(name)) {
                                matrix = jsonObject.getJSONArray("matrix");
                                addVaccine.run();
                            }
                        }
                    }
                }
                //auto from circums
                if (checked_circums != null && !checked_circums.isEmpty()) {
                    // Every matching circumstance matrix is applied in the same way as condition
                    // matrices, adding to whatever age and conditions already marked.
                    JSONArray circumstanceMatrixesArray = calculationJSON.getJSONArray("circumstanceMatrixes");
                    if (circumstanceMatrixesArray != null) {
                        for (int i = 0; i < circumstanceMatrixesArray.length(); i++) {
                            JSONObject jsonObject = circumstanceMatrixesArray.getJSONObject(i);
                            String name = jsonObject.getString("circumstance");
                            if (checked_circums.contains(name)) {
                                matrix = jsonObject.getJSONArray("matrix");
                                addVaccine.run();
                            }
                        }
                    }
                }
                //END FILTER

                TreeSet<Recommendation> reccomendationSet = new TreeSet<>();

                // Enforces precedence. If vaccine X gets 1 from the age matrix and -50 from a
                // condition, it ends up only in precaution. If Y gets 1 from age and -99 from a
                // circumstance, it ends up in neither list and is not recommended.
                indicated.removeAll(contraindicated);
                precaution.removeAll(contraindicated);
                indicated.removeAll(precaution);

                // The boolean is false for indicated vaccines and true for precaution vaccines;
                // ordering and de-duplication in the result set come from Recommendation's
                // comparison.
                for (String vaccineName : indicated) {
                    reccomendationSet.add(new Recommendation(vaccineName, false));
                }

                for (String vaccineName : precaution) {
                    reccomendationSet.add(new Recommendation(vaccineName, true));
                }

                // The identifier map is filled only when there is a result. If two monographs
                // share a name, the later one's vaccineIdentifier overwrites the earlier one.
                if (!reccomendationSet.isEmpty()) {
                    for (int i = 0; i < monographs.length(); i++) {
                        JSONObject jsonObject = monographs.getJSONObject(i);
                        String vacName = jsonObject.getString("name");
                        if (indicated.contains(vacName) || precaution.contains(vacName)) {
                            reccomendedVaccinesMap.put(vacName, jsonObject.getString("vaccineIdentifier"));
                        }
                    }
                    return new ArrayList<>(reccomendationSet);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return new ArrayList<>();
    }

    /**
     * Replaces the cached file for jsonFileName with the given text in UTF-8. Errors are only
     * printed, so a failed write can leave the file missing; reads then fall back to the asset
     * copy. Parsed data in memory is unchanged until resetInstance.
     */
    public void writeJsonToFile(String jsonString, ImmunisationFactory.JsonFileName jsonFileName) {
        String path = ImmunisationFactory.getInstance(mContext).getChachJsonFilePath(jsonFileName);
        if (new File(path).exists()) {
            new File(path).delete();
        }
        File file = new File(path);

        PrintWriter out;
        try {
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
            out.write(jsonString);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cache first: an empty cached text, which includes a missing cache file, falls back to the
     * bundled asset of the same file name.
     */
    public String readProfileJsonFromFile() {
        String profileJsonStr = readJsonFromCacheFile(ImmunisationFactory.JsonFileName.Profile);
        if (profileJsonStr == null || profileJsonStr.isEmpty()) {
            profileJsonStr = readJsonFromAssetsFile(ImmunisationFactory.JsonFileName.Profile.getFileName());
        }
        return profileJsonStr;
    }

    /**
     * Uses the same cache-then-asset fallback for the schedule file.
     */
    public String readVaccinesJsonFromFile() {
        String vaccinesJsonStr = readJsonFromCacheFile(ImmunisationFactory.JsonFileName.Schedule);
        if (vaccinesJsonStr == null || vaccinesJsonStr.isEmpty()) {
            vaccinesJsonStr = readJsonFromAssetsFile(ImmunisationFactory.JsonFileName.Schedule.getFileName());
        }
        return vaccinesJsonStr;
    }

    public String readInfoJsonFromFile() {
        String infoStr = readJsonFromCacheFile(ImmunisationFactory.JsonFileName.Info);
        if (infoStr == null || infoStr.isEmpty()) {
            infoStr = readJsonFromAssetsFile(ImmunisationFactory.JsonFileName.Info.getFileName());
        }
        return infoStr;
    }

    /**
     * Generic form of the cache-then-asset lookup, used for the two condition files.
     */
    public String readJsonFromFile(ImmunisationFactory.JsonFileName jsonFile) {
        String jsonStr = readJsonFromCacheFile(jsonFile);
        if (jsonStr == null || jsonStr.isEmpty()) {
            jsonStr = readJsonFromAssetsFile(jsonFile.getFileName());
        }
        return jsonStr;
    }

    /**
     * Only asset text goes through the re-encoding step; cached text is returned as read. getBytes
     * turns characters that windows-1252 cannot represent into '?', and bytes that are not valid
     * UTF-8 become U+FFFD, which is then replaced by a space. An unreadable asset yields "", and
     * re-encoding leaves it unchanged.
     */
    private String readJsonFromAssetsFile(String file) {
        String jsonIN;

        Uri uri = Uri.withAppendedPath(ImmunisationFactory.getInstance(mContext).getComponentURL(), file);
        jsonIN = readJsonFromUri(uri);

        // re-encode as windows-1252 and decode as UTF-8, blanking undecodable characters
        try {
            byte[] bytesJsonStr = jsonIN.getBytes("windows-1252");
            jsonIN = new String(bytesJsonStr, "utf8").replace('\ufffd', ' ');
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonIN;
    }

    /**
     * The path is the factory's component cache folder joined with the enum's file name.
     */
    private String readJsonFromCacheFile(ImmunisationFactory.JsonFileName jsonFileName) {
        //cach file
        File cachFolder = ImmunisationFactory.getInstance(mContext).getComponetnCachFolder();
        Uri uri = Uri.withAppendedPath(Uri.fromFile(cachFolder), jsonFileName.getFileName());
        return readJsonFromUri(uri);
    }

    /**
     * Reads the whole stream as UTF-8 in 2048-char chunks. If opening fails, writer is still null
     * and "" is returned; if reading fails partway, the text read so far is returned. The result
     * is never null.
     */
    private String readJsonFromUri(Uri uri) {
        StringWriter writer = null;
        InputStream is = null;
        try {
            is = FMSFile.inputStreamForURL(uri);
            writer = new StringWriter();

            char[] buffer = new char[2048];

            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
            int numRead = 0;
            while ((numRead = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, numRead);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return writer != null ? writer.toString() : "";
    }

    public String getCachedJson(ImmunisationFactory.JsonFileName jsonFileName) {
        return readJsonFromCacheFile(jsonFileName);
    }

    /**
     * readVaccinesJsonFromFile never returns null here, so only empty text is checked; empty text
     * makes the model null rather than throwing.
     */
    private ImmunizationModel initImmunizationModel() {
        String modelJsonStr = readVaccinesJsonFromFile();
        if (modelJsonStr.isEmpty()) {
            return null;
        }

        return new ImmunizationModel(modelJsonStr);
    }

    /**
     * Returns a new model without storing it in profileModel; only the constructor assigns that
     * field.
     */
    public ImmunizationProfilesModel initImmunizationProfile() {
        String modelJsonStr = readProfileJsonFromFile();
        if (modelJsonStr.isEmpty()) {
            return null;
        }

        return new ImmunizationProfilesModel(modelJsonStr);
    }

    /**
     * Written once a module's legend has been shown; isFirstTimeLegendForModule defaults to true
     * for keys that were never written.
     */
    public static void setFirstTimeLegendForModule(String moduleKey, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("legend_first_time", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(moduleKey, false).apply();
    }

    public static boolean isFirstTimeLegendForModule(String moduleKey, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("legend_first_time", Context.MODE_PRIVATE);
        return prefs.getBoolean(moduleKey, true);
    }

    /**
     * Clears every key in the legend preferences, so every module's legend counts as first-time
     * again.
     */
    public static void resetLegendFirstTimeAlerts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("legend_first_time", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    /**
     * Keys 0 to 7 are also passed as each module's first constructor argument, which keeps the map
     * key and the module's own index equal; getModuleByIndex looks modules up through the grid.
     */
    private ImmunizationGridSection initImmunizationGrid() {
        HashMap<Integer, ImmunizationModule> modules = new HashMap<Integer, ImmunizationModule>();
        modules.put(0, new ImmunizationScheduleModule(0, "6d95a318-6c6e-11e7-89fd-dfcc32a56f27", "Child/ Teen", "imm_0.png", "Child/Teen Schedule"));
        modules.put(1, new ChildCatchupScheduleModule(1, mContext.getString(R.string.modules_childCatchupSchedule_title)));
        modules.put(2, new ImmunizationScheduleModule(2, "b6481112-75c5-11e7-a512-9b077f4303d6", "Adults", "imm_2.png", "Adult Schedule"));
        modules.put(3, new CombinationScheduleModule(3, mContext.getString(R.string.modules_combinationSchedules_title)));
        modules.put(4, new ByProfileModule(4, mContext.getString(R.string.modules_profiles_title)));
        modules.put(5, new ByTypeModule(5, mContext.getString(R.string.modules_bytype_title)));
        modules.put(6, new ByConditionModule(6, mContext.getString(R.string.modules_conditions_title)));
        modules.put(7, new InformationModule(7, mContext.getString(R.string.module_information_title)));

        return new ImmunizationGridSection("Immunization", modules);
    }

    /**
     * Null only when grid is null; lookup of the index itself is left to the grid section.
     */
    public ImmunizationModule getModuleByIndex(int index) {
        return grid != null ? grid.getModuleByIndex(index) : null;
    }


    public ImmunizationProfilesModel getProfileModel() {
        return profileModel;
    }

    /**
     * Null when there is no profile model or no profile with that id.
     */
    private Profile getProfileById(String profileId) {
        // Every profile-based method goes through this lookup, so an unknown id gives the same
        // empty results as a missing profile model.
        return profileModel != null ? profileModel.getProfileById(profileId) : null;
    }

    public ImmunizationGridSection getGrid() {
        return grid;
    }

    public ImmunizationModel getModel() {
        return model;
    }

    /**
     * Tries to load the model again if the constructor got empty schedule text; still returns an
     * empty list when the model stays null.
     */
    public List<String> getVaccinesListTitle() {
        List<String> vaccines = new ArrayList<>();
        if (model == null) {
            model = initImmunizationModel();
        }
        if (model != null) {
            for (Map.Entry<String, Vaccine> e : model.getVaccines().entrySet()) {
                vaccines.add(e.getValue().getName());
            }
        }
        return vaccines;
    }

    /**
     * Collects ids through the same model.getVaccines() entry iteration as getVaccinesListTitle,
     * with the same reload attempt.
     */
    public List<String> getVaccinesListIds() {
        List<String> vaccinesIds = new ArrayList<>();
        if (model == null) {
            model = initImmunizationModel();
        }
        if (model != null) {
            for (Map.Entry<String, Vaccine> e : model.getVaccines().entrySet()) {
                vaccinesIds.add(e.getValue().getId());
            }
        }
        return vaccinesIds;
    }

    /**
     * Titles are returned in the order of the information JSON's "documents" array; an empty list
     * when info is null.
     */
    public List<String> getInfoTitles() {
        List<String> titles = new ArrayList<>();
        if (info == null) {
            model = initImmunizationModel();
        }
        if (info != null) {
            for (InfoItem item : info) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    /**
     * adult selects the adult list; every other category selects the child list, the same rule as
     * getConditionsList.
     */
    public List<String> getConditionTitlesList(Condition.ConditionCategory category) {
        List<String> conditions = new ArrayList<>();
        if (conditionsAdults == null || conditionsChild == null) {
            model = initImmunizationModel();
        }
        List<InfoItem> listToAdd = category == Condition.ConditionCategory.adult ? conditionsAdults : conditionsChild;
        if (listToAdd != null) {
            for (InfoItem item : listToAdd) {
                conditions.add(item.getTitle());
            }
        }
        return conditions;
    }

    public List<String> getBasicContents(final String key) {
        return null;
    }

    public JSONArray getContentContents(final String key) {
        return null;
    }


    /**
     * Linear search returning the first item with an equal id, or null; info is non-null after
     * construction because initImmunizationInfo always returns a list.
     */
    public InfoItem getInfoItemById(String id) {
        for (InfoItem item :
                info) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Searches the list chosen by getConditionsList, so any non-adult category searches the child
     * conditions.
     */
    public InfoItem getConditionItemById(String id, Condition.ConditionCategory category) {
        for (InfoItem item :
                getConditionsList(category)) {
            Log.e("test", "info: " + item.getId() + "  " + id);
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Each entry of "documents" becomes one InfoItem. Empty text makes the JSONObject constructor
     * throw, giving an empty list; a failure partway keeps the items parsed before it.
     */
    private ArrayList<InfoItem> initImmunizationInfo() {
        String jsonStr = readInfoJsonFromFile();
        ArrayList<InfoItem> result = new ArrayList<InfoItem>();
        try {
            JSONObject infoDocument = new JSONObject(jsonStr);

            JSONArray documentsArray = infoDocument.getJSONArray("documents");
            for (int i = 0; i < documentsArray.length(); i++) {
                result.add(new InfoItem(documentsArray.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same parsing as initImmunizationInfo, applied to the adult conditions file.
     */
    private ArrayList<InfoItem> initConditionsAdults() {
        String jsonStr = readJsonFromFile(ImmunisationFactory.JsonFileName.ConditionsAdult);
        ArrayList<InfoItem> result = new ArrayList<InfoItem>();
        try {
            JSONObject infoDocument = new JSONObject(jsonStr);

            JSONArray documentsArray = infoDocument.getJSONArray("documents");
            for (int i = 0; i < documentsArray.length(); i++) {
                result.add(new InfoItem(documentsArray.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same parsing as initImmunizationInfo, applied to the child conditions file.
     */
    private ArrayList<InfoItem> initConditionsChild() {
        String jsonStr = readJsonFromFile(ImmunisationFactory.JsonFileName.ConditionsChild);
        ArrayList<InfoItem> result = new ArrayList<InfoItem>();
        try {
            JSONObject infoDocument = new JSONObject(jsonStr);

            JSONArray documentsArray = infoDocument.getJSONArray("documents");
            for (int i = 0; i < documentsArray.length(); i++) {
                result.add(new InfoItem(documentsArray.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ArrayList<InfoItem> getInfo() {
        return info;
    }

    public ArrayList<InfoItem> getConditionsAdults() {
        return conditionsAdults;
    }

    public ArrayList<InfoItem> getConditionsChild() {
        return conditionsChild;
    }


    /**
     * The singleton must already exist, because this static method reads instance.model. A
     * non-empty notes template from the model wins over the asset file, which is read when there
     * is no model. The result is null when the asset cannot be opened.
     */
    public static String getStringFromAssetsFile(Context context, String file) {
        // Throws if called before any getInstance or resetInstance call, since instance is
        // dereferenced here.
        String notesTemplate = instance.model != null ? instance.model.getNotesTemplate() : null;
        if (notesTemplate != null && !notesTemplate.isEmpty()) {
            return notesTemplate;
        }

        Stringer stringer = null;
        try {
            InputStream is = context.getAssets().open(file);
            stringer = Stringer.convert(is, "");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stringer.getBuilder().toString();
    }

    /**
     * The switch overrides the child default only for adult, so every other category value returns
     * the child list.
     */
    public ArrayList<InfoItem> getConditionsList(Condition.ConditionCategory category) {
        ArrayList<InfoItem> conditions = conditionsChild;
        switch (category) {
            case adult:
                conditions = conditionsAdults;
                break;
        }
        return conditions;
    }

}
