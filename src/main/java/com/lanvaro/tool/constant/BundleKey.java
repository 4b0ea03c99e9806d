/*
 * Holds the string keys that senders and receivers use to put and read values in an Intent or
 * Bundle. A key's exact text is its identity, so sender and receiver must use the same constant,
 * and keys must stay distinct to avoid overwriting each other.
 */
package com.lanvaro.tool.constant;

/**
 * 用于intent向Activity传递Bundle数据对应的key
 */
public interface BundleKey {

    /**
     * These two omit the ".BundleKey" segment that the device, search, connection and bond keys
     * below include.
     */
    String CONFIG_BEAN = "com.lanvaro.tool.constant.CONFIG_BEAN";
    String CONFIG_INDEX = "com.lanvaro.tool.constant.CONFIG_INDEX";

    String DEVICE_NAME = "com.lanvaro.tool.constant.BundleKey.DEVICE_NAME";
    String DEVICE_MAC = "com.lanvaro.tool.constant.BundleKey.DEVICE_MAC";
    String DEVICE_STATE = "com.lanvaro.tool.constant.BundleKey.DEVICE_STATE";
    String COMMUNICATION_STATE = "com.lanvaro.tool.constant.BundleKey.COMMUNICATION_STATE";
    String COMMUNICATION_DATA = "com.lanvaro.tool.constant.BundleKey.COMMUNICATION_DATA";

    /**
     * Search, connection and bond keys each carry state, a name or address, and a boolean or
     * result, grouped by prefix.
     */
    String SEARCH_STATE = "com.lanvaro.tool.constant.BundleKey.SEARCH_STATE";
    String SEARCH_NAME = "com.lanvaro.tool.constant.BundleKey.SEARCH_NAME";
    String SEARCH_ADDRESS = "com.lanvaro.tool.constant.BundleKey.SEARCH_ADDRESS";
    String SEARCH_BOOLEAN = "com.lanvaro.tool.constant.BundleKey.SEARCH_BOOLEAN";

    String CONNECTION_STATE = "com.lanvaro.tool.constant.BundleKey.CONNECTION_STATE";
    String CONNECTION_ADDRESS = "com.lanvaro.tool.constant.BundleKey.CONNECTION_ADDRESS";
    String CONNECTION_NAME = "com.lanvaro.tool.constant.BundleKey.CONNECTION_NAME";

    String BOND_RESULT = "com.lanvaro.tool.constant.BundleKey.BOND_RESULT";
    String BOND_BOOLEAN = "com.lanvaro.tool.constant.BundleKey.BOND_BOOLEAN";
    String BOND_ADDRESS = "com.lanvaro.tool.constant.BundleKey.BOND_ADDRESS";

    //P30
    String FRAGMENT_INDEX = "com.lanvaro.p30.EXTRA_FRAGMENT_INDEX";
    /**
     * The P30 keys use the separate "com.lanvaro.p30.EXTRA_" prefix, unlike every other key here.
     */
    String MACRO_COUNT = "com.lanvaro.p30.EXTRA_MACRO_COUNT";
    String PROPERTY_DATA = "com.lanvaro.p30.EXTRA_PROPERTY_DATA";
}
