/*
 * Builds one greenDAO session over a Database that owns three DAOs, for DeviceConfig,
 * DeviceConfigContract and HostMapping entities. The constructor takes each DAO's DaoConfig from
 * the supplied map and clones it. It gives each clone an identity scope of the requested type,
 * creates the DAO bound to this session, and registers it under its entity class. clear empties
 * all three identity scopes, and the getters return the same DAO instances for the life of the
 * session.
 */
package com.lanvaro.tool.greendao;

import com.lanvaro.tool.db.DeviceConfig;
import com.lanvaro.tool.db.DeviceConfigContract;
import com.lanvaro.tool.db.HostMapping;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceConfigDaoConfig;
    private final DaoConfig deviceConfigContractDaoConfig;
    private final DaoConfig hostMappingDaoConfig;

    private final DeviceConfigDao deviceConfigDao;
    private final DeviceConfigContractDao deviceConfigContractDao;
    private final HostMappingDao hostMappingDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope rather than sharing the one in the
        // map's config. If the map has no entry for DeviceConfigDao.class, get returns null and
        // the clone call throws NullPointerException.
        deviceConfigDaoConfig = daoConfigMap.get(DeviceConfigDao.class).clone();
        deviceConfigDaoConfig.initIdentityScope(type);

        deviceConfigContractDaoConfig = daoConfigMap.get(DeviceConfigContractDao.class).clone();
        deviceConfigContractDaoConfig.initIdentityScope(type);

        hostMappingDaoConfig = daoConfigMap.get(HostMappingDao.class).clone();
        hostMappingDaoConfig.initIdentityScope(type);

        // The DAOs must be built after their configs are cloned and scoped, since each DAO takes
        // its config at construction.
        deviceConfigDao = new DeviceConfigDao(deviceConfigDaoConfig, this);
        deviceConfigContractDao = new DeviceConfigContractDao(deviceConfigContractDaoConfig, this);
        hostMappingDao = new HostMappingDao(hostMappingDaoConfig, this);

        // Registering by entity class lets generic AbstractDaoSession calls such as insert(entity)
        // find the matching DAO.
        registerDao(DeviceConfig.class, deviceConfigDao);
        registerDao(DeviceConfigContract.class, deviceConfigContractDao);
        registerDao(HostMapping.class, hostMappingDao);
    }
    
    /**
     * Drops the cached entities from all three identity scopes, so later loads build objects from
     * the database instead of returning earlier cached instances.
     */
    public void clear() {
        deviceConfigDaoConfig.clearIdentityScope();
        deviceConfigContractDaoConfig.clearIdentityScope();
        hostMappingDaoConfig.clearIdentityScope();
    }

    public DeviceConfigDao getDeviceConfigDao() {
        return deviceConfigDao;
    }

    public DeviceConfigContractDao getDeviceConfigContractDao() {
        return deviceConfigContractDao;
    }

    public HostMappingDao getHostMappingDao() {
        return hostMappingDao;
    }

}
