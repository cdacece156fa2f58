/*
 * Builds and holds the option lists for profile-edit spinners as one shared instance. The
 * constructor creates an empty SortedListHashMap for each of 28 categories, then starts a
 * background task. That task reads the profile options from MyProfileHelper and copies the public
 * fields of each options sub-object into the matching map as field name to string value. When the
 * task finishes, on the main thread, it notifies the registered listener and then marks the data
 * as loaded. A listener registered after loading is notified at once. clearData empties every map
 * and drops the shared instance, so the next getInstance(Context) builds a new one and loads
 * again.
 */
package com.ralnoria.datahelpers;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoria.dataobjects.ProfileOptionsJsonModels;
import com.ralnoria.utils.SortedListHashMap;

import java.lang.reflect.Field;

public class EditProfileHelper {
    /**
     * Application context taken in the constructor; LoadDataTask passes it to MyProfileHelper on a
     * background thread.
     */
    private Context mContext;
    
    /**
     * Shared instance; set lazily by getInstance(Context) and reset to null by clearData.
     */
    private static EditProfileHelper mHelper;
    
    /**
     * The context is used only when no instance exists, that is on the first call or the first
     * call after clearData; later calls ignore it and return the existing instance, whose load may
     * still be running.
     */
    public static EditProfileHelper getInstance(Context context) {
        if (mHelper == null) {
            mHelper = new EditProfileHelper(context);
        }
        return mHelper;
    }
    /**
     * Returns null until getInstance(Context) has run, and again after clearData.
     */
    public static EditProfileHelper getInstance() {
        return mHelper;
    }
    
    /**
     * Maps are emptied in place, so any map reference a caller got from a getter earlier now sees
     * no entries; the listener field is left as it is.
     */
    public void clearData() {
        isLoaded = false;
        sexGeneral.clear();
        sexualityGeneral.clear();
        relationshipGeneral.clear();
        ethnicityGeneral.clear();
        romanticGeneral.clear();
        
        bodyShapeGeneral.clear();
        eyeGeneral.clear();
        hairGeneral.clear();
        tottoosGeneral.clear();
        piercingsGeneral.clear();
        
        interestedLooking.clear();
        livesLifestyle.clear();
        faithLifestyle.clear();
        hasLifestyle.clear();
        wantsLifestyle.clear();
        educationLifestyle.clear();
        occupationLifestyle.clear();
        incomeLifestyle.clear();
        politicalLifestyle.clear();
        
        drinksLifestyle.clear();
        dietLifestyle.clear();
        smokesLifestyle.clear();
        drugsLifestyle.clear();
        
        generalCharacteristics.clear();
        
        lookingForActivities.clear();
        
        leisureInterests.clear();
        musicInterests.clear();
        sportsInterests.clear();
        
        // With the static reference gone, getInstance() returns null and the next
        // getInstance(Context) constructs a fresh helper, which starts a new load.
        mHelper = null;
    }
    
    /**
     * Becomes true only in onPostExecute, after the listener has been called; clearData resets it.
     */
    private boolean isLoaded = false;
    public boolean isDataLoaded() {
        return isLoaded;
    }
    
    /**
     * One map per spinner category, keyed by option field name with the option's string value; all
     * are filled only by collectAllTheKeyValues from LoadDataTask.
     */
    private SortedListHashMap<String, String> sexGeneral;
    private SortedListHashMap<String, String> sexualityGeneral;
    private SortedListHashMap<String, String> relationshipGeneral;
    private SortedListHashMap<String, String> ethnicityGeneral;
    private SortedListHashMap<String, String> romanticGeneral;
    
    private SortedListHashMap<String, String> bodyShapeGeneral;
    private SortedListHashMap<String, String> eyeGeneral;
    private SortedListHashMap<String, String> hairGeneral;
    private SortedListHashMap<String, String> tottoosGeneral;
    private SortedListHashMap<String, String> piercingsGeneral;
    
    private SortedListHashMap<String, String> interestedLooking;
    private SortedListHashMap<String, String> livesLifestyle;
    private SortedListHashMap<String, String> faithLifestyle;
    private SortedListHashMap<String, String> hasLifestyle;
    private SortedListHashMap<String, String> wantsLifestyle;
    private SortedListHashMap<String, String> educationLifestyle;
    private SortedListHashMap<String, String> occupationLifestyle;
    private SortedListHashMap<String, String> incomeLifestyle;
    private SortedListHashMap<String, String> politicalLifestyle;
    
    private SortedListHashMap<String, String> drinksLifestyle;
    private SortedListHashMap<String, String> dietLifestyle;
    private SortedListHashMap<String, String> smokesLifestyle;
    private SortedListHashMap<String, String> drugsLifestyle;
    
    private SortedListHashMap<String, String> generalCharacteristics;
    private SortedListHashMap<String, String> lookingForActivities;
    
    private SortedListHashMap<String, String> leisureInterests;
    private SortedListHashMap<String, String> musicInterests;
    private SortedListHashMap<String, String> sportsInterests;
    
    //----------------------------------------------------------------------------------------------
    // Lifecyle
    //----------------------------------------------------------------------------------------------
    public EditProfileHelper(Context context) {
        // The application context is kept for as long as this instance lives. It is also read
        // later by LoadDataTask on a background thread.
        mContext = context.getApplicationContext();
        // Maps are created before the task starts, so the task never writes into a null map and
        // getters return empty maps rather than null while loading.
        initMaps();
        
        // Loading starts as soon as the instance is built; callers must wait for
        // onSpinnerDataLoaded or check isDataLoaded before relying on map contents.
        new LoadDataTask().execute();
    }
    
    private void initMaps() {
        sexGeneral = new SortedListHashMap<String, String>(null);
        sexualityGeneral = new SortedListHashMap<String, String>(null);
        relationshipGeneral = new SortedListHashMap<String, String>(null);
        ethnicityGeneral = new SortedListHashMap<String, String>(null);
        romanticGeneral = new SortedListHashMap<String, String>(null);
        
        bodyShapeGeneral = new SortedListHashMap<String, String>(null);
        eyeGeneral = new SortedListHashMap<String, String>(null);
        hairGeneral = new SortedListHashMap<String, String>(null);
        tottoosGeneral = new SortedListHashMap<String, String>(null);
        piercingsGeneral = new SortedListHashMap<String, String>(null);
        
        interestedLooking = new SortedListHashMap<String, String>(null);
        livesLifestyle = new SortedListHashMap<String, String>(null);
        faithLifestyle = new SortedListHashMap<String, String>(null);
        hasLifestyle = new SortedListHashMap<String, String>(null);
        wantsLifestyle = new SortedListHashMap<String, String>(null);
        educationLifestyle = new SortedListHashMap<String, String>(null);
        occupationLifestyle = new SortedListHashMap<String, String>(null);
        incomeLifestyle = new SortedListHashMap<String, String>(null);
        politicalLifestyle = new SortedListHashMap<String, String>(null);
        
        drinksLifestyle = new SortedListHashMap<String, String>(null);
        dietLifestyle = new SortedListHashMap<String, String>(null);
        smokesLifestyle = new SortedListHashMap<String, String>(null);
        drugsLifestyle = new SortedListHashMap<String, String>(null);
        
        generalCharacteristics = new SortedListHashMap<String, String>(null);
        lookingForActivities = new SortedListHashMap<String, String>(null);
        
        leisureInterests = new SortedListHashMap<String, String>(null);
        musicInterests = new SortedListHashMap<String, String>(null);
        sportsInterests = new SortedListHashMap<String, String>(null);
    }
    
    //----------------------------------------------------------------------------------------------
    // Load Data
    //----------------------------------------------------------------------------------------------
    private class LoadDataTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Runs off the main thread; every map is filled here from a single options object, and the
         * Integer result is not used.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            // This one options object supplies the data for all 28 maps below.
            ProfileOptionsJsonModels.ProfileOptionsOutput mProfileOptions = MyProfileHelper.getInstance(mContext).getMyProfileOptions();
            
            // Load spinner data
            collectAllTheKeyValues(sexGeneral, mProfileOptions.options.general.gender);
            collectAllTheKeyValues(sexualityGeneral, mProfileOptions.options.general.sexuality);
            collectAllTheKeyValues(relationshipGeneral, mProfileOptions.options.general.relationship);
            collectAllTheKeyValues(ethnicityGeneral, mProfileOptions.options.general.ethnic);
            collectAllTheKeyValues(romanticGeneral, mProfileOptions.options.general.romantic);
            
            collectAllTheKeyValues(bodyShapeGeneral, mProfileOptions.options.appearance.body);
            collectAllTheKeyValues(eyeGeneral, mProfileOptions.options.appearance.eyeColor);
            collectAllTheKeyValues(hairGeneral, mProfileOptions.options.appearance.hairColor);
            collectAllTheKeyValues(tottoosGeneral, mProfileOptions.options.appearance.tattoos);
            collectAllTheKeyValues(piercingsGeneral, mProfileOptions.options.appearance.piercings);
            
            // The interested-in list comes from lookingFor.gender, not from the lifestyle block
            // like its neighbours.
            collectAllTheKeyValues(interestedLooking, mProfileOptions.options.lookingFor.gender);
            collectAllTheKeyValues(livesLifestyle, mProfileOptions.options.lifestyle.lives);
            collectAllTheKeyValues(faithLifestyle, mProfileOptions.options.lifestyle.faith);
            collectAllTheKeyValues(hasLifestyle, mProfileOptions.options.lifestyle.hasChildren);
            collectAllTheKeyValues(wantsLifestyle, mProfileOptions.options.lifestyle.wantsChildren);
            collectAllTheKeyValues(educationLifestyle, mProfileOptions.options.lifestyle.education);
            collectAllTheKeyValues(occupationLifestyle, mProfileOptions.options.lifestyle.occupation);
            collectAllTheKeyValues(incomeLifestyle, mProfileOptions.options.lifestyle.income);
            collectAllTheKeyValues(politicalLifestyle, mProfileOptions.options.lifestyle.political);
            
            collectAllTheKeyValues(drinksLifestyle, mProfileOptions.options.lifestyle.drinks);
            collectAllTheKeyValues(dietLifestyle, mProfileOptions.options.lifestyle.diet);
            collectAllTheKeyValues(smokesLifestyle, mProfileOptions.options.lifestyle.smokes);
            collectAllTheKeyValues(drugsLifestyle, mProfileOptions.options.lifestyle.drugs);
            
            // Characteristics come from the general block, although they are listed after the
            // lifestyle groups.
            collectAllTheKeyValues(generalCharacteristics, mProfileOptions.options.general.characteristics);
            collectAllTheKeyValues(lookingForActivities, mProfileOptions.options.lookingFor.activities);

            collectAllTheKeyValues(leisureInterests, mProfileOptions.options.interests.leisure);
            collectAllTheKeyValues(musicInterests, mProfileOptions.options.interests.music);
            collectAllTheKeyValues(sportsInterests, mProfileOptions.options.interests.sports);
            
            // The null result is handed to onPostExecute, which ignores it.
            return null;
        }
        
        /**
         * Runs on the main thread once doInBackground returns.
         */
        @Override
        protected void onPostExecute(Integer result) {
            // The listener is called before isLoaded is set, so isDataLoaded() still returns false
            // inside onSpinnerDataLoaded.
            if (mListener != null) {
                mListener.onSpinnerDataLoaded();
            }
            isLoaded = true;
            super.onPostExecute(result);
        }
    }
    
    /**
     * Uses reflection to turn each public field of obj, including inherited ones, into one map
     * entry; the order of entries follows the order getFields returns, which the JVM does not fix.
     * A null obj leaves the map unchanged. For example, an object with public fields a = "One" and
     * b = 2 adds ("a", "One") and ("b", "2").
     */
    private void collectAllTheKeyValues(SortedListHashMap<String, String> map, Object obj) {
        if (obj != null && obj.getClass().getFields() != null) {
            Class<?> objClass = obj.getClass();
            Field[] fields = objClass.getFields();
            for (Field field : fields) {
                String columnName = field.getName();
                // Stays empty when the field cannot be read or holds null, since toString on null
                // throws inside the try; the key is still added with an empty value.
                String columnValue = "";
                try {
                    Object columnValueObject = field.get(obj);
                    columnValue = columnValueObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // The entry is added whether or not the value could be read.
                map.add(columnName, columnValue);
            }
        }
    }
    
    /**
     * Each getter returns the live map rather than a copy, so it is empty until loading finishes
     * and is filled in place later.
     */
    public SortedListHashMap<String, String> getSexGeneral() {
        return sexGeneral;
    }
    public SortedListHashMap<String, String> getSexualityGeneral() {
        return sexualityGeneral;
    }
    public SortedListHashMap<String, String> getRelationshipGeneral() {
        return relationshipGeneral;
    }
    public SortedListHashMap<String, String> getEthnicityGeneral() {
        return ethnicityGeneral;
    }
    public SortedListHashMap<String, String> getRomanticGeneral() {
        return romanticGeneral;
    }
    
    public SortedListHashMap<String, String> getBodyShapeGeneral() {
        return bodyShapeGeneral;
    }
    public SortedListHashMap<String, String> getEyeGeneral() {
        return eyeGeneral;
    }
    public SortedListHashMap<String, String> getHairGeneral() {
        return hairGeneral;
    }
    /**
     * Returns the tattoos list loaded from appearance.tattoos; the spelling matches the field
     * name.
     */
    public SortedListHashMap<String, String> getTottoosGeneral() {
        return tottoosGeneral;
    }
    public SortedListHashMap<String, String> getPiercingsGeneral() {
        return piercingsGeneral;
    }
    
    public SortedListHashMap<String, String> getInterestedLooking() {
        return interestedLooking;
    }
    public SortedListHashMap<String, String> getLivesLifestyle() {
        return livesLifestyle;
    }
    public SortedListHashMap<String, String> getFaithLifestyle() {
        return faithLifestyle;
    }
    /**
     * Holds the options loaded from lifestyle.hasChildren.
     */
    public SortedListHashMap<String, String> getHasLifestyle() {
        return hasLifestyle;
    }
    /**
     * Holds the options loaded from lifestyle.wantsChildren.
     */
    public SortedListHashMap<String, String> getWantsLifestyle() {
        return wantsLifestyle;
    }
    public SortedListHashMap<String, String> getEducationLifestyle() {
        return educationLifestyle;
    }
    public SortedListHashMap<String, String> getOccupationLifestyle() {
        return occupationLifestyle;
    }
    public SortedListHashMap<String, String> getIncomeLifestyle() {
        return incomeLifestyle;
    }
    public SortedListHashMap<String, String> getPoliticalLifestyle() {
        return politicalLifestyle;
    }
    
    /**
     * Interest getters return the maps loaded from the interests block: sports, music and leisure.
     */
    public SortedListHashMap<String, String> getSportsInterests() {
        return sportsInterests;
    }
    public SortedListHashMap<String, String> getMusicInterests() {
        return musicInterests;
    }
    public SortedListHashMap<String, String> getLeisureInterests() {
        return leisureInterests;
    }
    
    /**
     * Holds the options loaded from lookingFor.activities.
     */
    public SortedListHashMap<String, String> getLookingForActivities() {
        return lookingForActivities;
    }
    public SortedListHashMap<String, String> getGeneralCharacteristics() {
        return generalCharacteristics;
    }
    
    /**
     * Returns the lists loaded from lifestyle.drinks, diet, smokes and drugs.
     */
    public SortedListHashMap<String, String> getDrinksLifestyle() {
        return drinksLifestyle;
    }
    public SortedListHashMap<String, String> getDietLifestyle() {
        return dietLifestyle;
    }
    public SortedListHashMap<String, String> getSmokesLifestyle() {
        return smokesLifestyle;
    }
    public SortedListHashMap<String, String> getDrugsLifestyle() {
        return drugsLifestyle;
    }
    
    //----------------------------------------------------------------------------------------------
    // interface that needs to be implement by the classes that want to listen to
    // the events occurring in this helper class.
    //----------------------------------------------------------------------------------------------
    private OnSpinnerDataLoadListener mListener;
    
    /**
     * Keeps only one listener, so a new call replaces the previous one, and passing null stops
     * notifications. If loading has already finished, the callback runs synchronously within this
     * call. Otherwise it runs later from onPostExecute.
     */
    public void setOnSpinnerDataLoadListener(OnSpinnerDataLoadListener listener) {
        mListener = listener;
        
        // If the data is already loaded, send this notification to the listener
        if (isLoaded && mListener != null) {
            mListener.onSpinnerDataLoaded();
        }
    }
    
    /**
     * The callback is called on the main thread, either from onPostExecute or from within
     * setOnSpinnerDataLoadListener.
     */
    public interface OnSpinnerDataLoadListener {
        public void onSpinnerDataLoaded();
    }
}
