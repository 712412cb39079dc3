package com.jalvono.common.storage;

/**
 * Holds the current object of one storage slot; Storage replaces it when it loads a saved one.
 */
public class STOWrapper<T extends IStorageObject, DVP extends IDefaultValuesProviderSTO> {

    private T sto;
    private final Class<? extends IStorageObject> klass;

    public STOWrapper(T sto) {
        this.sto = sto;
        this.klass = sto.getClass();
    }

    public String getId() {
        return this.sto.getId();
    }

    public T getSto() {
        return this.sto;
    }

    public void setSto(T sto) {
        this.sto = sto;
    }

    /** The class that saved JSON of this slot is read into. */
    public Class<? extends IStorageObject> getKlass() {
        return this.klass;
    }

    public boolean checkForUpgrade() {
        return this.sto.checkForUpgrade();
    }
}
