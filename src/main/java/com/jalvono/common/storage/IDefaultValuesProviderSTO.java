package com.jalvono.common.storage;

/**
 * Supplies the default values that a storage object takes in initDefault.
 */
public interface IDefaultValuesProviderSTO {
}
