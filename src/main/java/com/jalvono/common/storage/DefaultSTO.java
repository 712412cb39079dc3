/*
 * Base for storable objects whose id is transient, so Gson neither writes nor restores it.
 */
package com.jalvono.common.storage;

import com.jalvono.common.IMarkerGsonSerializable;

public abstract class DefaultSTO<T extends IStorageObject, DVP extends IDefaultValuesProviderSTO> implements IStorageObject<T, DVP>, IMarkerGsonSerializable {

    private transient String id;

    public DefaultSTO() {
        // gson requires default constructor, this data will be initialized in "init()" method below
    }

    private void init(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public DefaultSTO(String id, DVP defaultValuesProvider) {
        init(id);
        initDefault(defaultValuesProvider);
    }

    /**
     * Meant for an instance Gson built through the empty constructor: copies the id from the
     * existing object, then calls initSpecific, which does nothing here, so subclasses can copy
     * further state.
     */
    @Override
    public void init(T storage) {
        init(storage.getId());
        initSpecific(storage);
    }

    public void initSpecific(T sto) {};

}
