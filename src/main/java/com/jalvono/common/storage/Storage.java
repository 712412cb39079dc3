package com.jalvono.common.storage;

import prefs.PrefsStore;

import com.google.gson.Gson;
import com.jalvono.common.IMarkerGsonSerializable;


/**
 * Each storage object is kept as one JSON string under its id in the wrapped preferences.
 */
public class Storage implements IMarkerGsonSerializable {

    PrefsStore preferences;
    private Gson gson;

    public Storage(PrefsStore preferences) {
        this.preferences = preferences;
        this.gson = new Gson();
    }

    public boolean isExists(STOWrapper sto) {
        return isExists(sto.getId());
    }

    public boolean isExists(String id) {
        return preferences.preferences.contains(id);
    }

    /**
     * @param sto default values should be stored before this method is invoked (see {@link IStorageObject#initDefault(IDefaultValuesProviderSTO)})
     * @return true if given sto was in storage and was loaded, false if it was not in storage
     */
    public boolean load(STOWrapper sto) {
        return load(sto, false, false, false);
    }

    /**
     * @param sto                           default values should be stored before this method is invoked (see {@link IStorageObject#initDefault(IDefaultValuesProviderSTO)})
     * @param fallBackToSaveIfNotExists     if this flag is set and given {@link IStorageObject} is not saved into storage it will be saved there and
     *                                      "resultIfSaved" will be returned, otherwise "resultIfNotPresent" will
     * @param resultIfSaved                 result that will be returned if given object wasn't in the storage and was saved there due to "fallBackToSaveIfNotExists" flag
     * @param resultIfNotPresent            result that will be returned if this sto was not in storage and was not saved there (due to "fallBackToSaveIfNotExists" flag)
     * @return "resultIfSaved" if object wasn't in the storage and was saved there (due to "fallBackToSaveIfNotExists" flag),
     * "resultIfNotPresent" if given object wasn't in the storage and was not wanted to be stored as default value (due to "fallBackToSaveIfNotExists" flag),
     * true if given sto was in storage and it was loaded
     */
    public <T extends IStorageObject, DVP extends IDefaultValuesProviderSTO> boolean load(STOWrapper<T, DVP> sto, boolean fallBackToSaveIfNotExists, boolean resultIfSaved, boolean resultIfNotPresent) {
        // Stays true only when the id was found and the object was loaded.
        boolean res = true;

        String id = sto.getId();
        boolean contains = preferences.preferences.contains(id);
        if (!contains) {
            if (fallBackToSaveIfNotExists) {
                // Writes the defaults the wrapper already holds, so initDefault must have run
                // before this call.
                this.save(sto, true);
                res = resultIfSaved;
            } else {
                res = resultIfNotPresent;
            }
        } else {
            // object was already saved, we need to re-create it
            String json = preferences.preferences.getString(id, null);
            // Gson builds the object without its transient id; the next line restores it from the
            // object being replaced.
            IStorageObject newObject = gson.fromJson(json, sto.getKlass());
            // Must run before setSto, because it reads the id and state from the old object.
            newObject.init(sto.getSto());

            ((STOWrapper) sto).setSto(newObject);

            // An upgraded object is written back at once, so the stored JSON matches what was
            // loaded.
            if (sto.checkForUpgrade()) {
                save(sto, true);
            }
        }

        return res;
    }

    /**
     * Always calls apply() after writing.
     */
    public boolean save(STOWrapper sto) {
        return save(sto, true);
    }

    /**
     * Always returns true; apply() is called only when shouldSaveSync is set.
     */
    public boolean save(STOWrapper sto, boolean shouldSaveSync) {
        preferences.putString(sto.getId(), gson.toJson(sto.getSto()));
        if (shouldSaveSync) {
            preferences.apply();
        }
        return true;
    }

}
