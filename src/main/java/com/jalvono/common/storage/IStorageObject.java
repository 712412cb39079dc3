package com.jalvono.common.storage;

/**
 * An object that Storage keeps as JSON under its id.
 */
public interface IStorageObject<T extends IStorageObject, DVP extends IDefaultValuesProviderSTO> {

    String getId();

    /** Copies the transient state (the id) from the object that this one replaces. */
    void init(T storage);

    void initDefault(DVP defaultValuesProvider);

    /** Returns true when the loaded object was changed by an upgrade and must be saved again. */
    boolean checkForUpgrade();
}
