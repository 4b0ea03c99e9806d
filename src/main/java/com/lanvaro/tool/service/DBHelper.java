/*
 * Records and looks up which stored device configuration belongs to each device address, using the
 * greenDAO session held by the PxnApp singleton. updateContract finds the existing address link
 * through queryContractByAddress, or creates one, points it at the given config id and writes it
 * back with insertOrReplace. queryConfigById then turns a stored config id back into its row.
 */
package com.lanvaro.tool.service;

import com.lanvaro.tool.app.PxnApp;
import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.db.DeviceConfigContract;
import com.lanvaro.tool.greendao.DeviceConfigContractDao;
import com.lanvaro.tool.greendao.DeviceConfigDao;

public class DBHelper {

    /***
     * 插入一条合约与配置信息
     * @param address 设备地址
     * @param id 配置ID
     */
    public static void updateContract(String address, Long id) {
        // The existing row is reused when present, so a known address has its config id changed in
        // place and no second object is built for it.
        DeviceConfigContract contract = queryContractByAddress(address);
        if (contract == null) {
            contract = new DeviceConfigContract();
            contract.setAddress(address);
        }
        contract.setConfigId(id);
        PxnApp.getInstance().getDaoSession().getDeviceConfigContractDao().insertOrReplace(contract);
    }

    /**
     * greenDAO's unique() returns null when no row has this address and throws when more than one
     * row matches, so updateContract relies on addresses staying unique.
     */
    public static DeviceConfigContract queryContractByAddress(String address) {
        return PxnApp.getInstance().getDaoSession().getDeviceConfigContractDao()
                .queryBuilder()
                .where(DeviceConfigContractDao.Properties.Address.eq(address))
                .unique();
    }

    /**
     * Returns null when no config has this id.
     */
    public static DeviceConfig queryConfigById(Long id) {
        return PxnApp.getInstance().getDaoSession().getDeviceConfigDao()
                .queryBuilder()
                .where(DeviceConfigDao.Properties.Id.eq(id))
                .unique();
    }
}
