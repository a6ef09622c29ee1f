/*
 * Bundles a model class, its name and the ORMLite runtime-exception DAO for it. This lets database
 * code create and drop tables and run queries for each entity. The DAO's key type is stored as a
 * wildcard and cast when handed out.
 */
package com.brinovo.android.backspin.common.database;

import com.brinovo.android.backspin.common.model.BaseEntity;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class DatabaseEntityEntry<T extends BaseEntity>
{
    private Class<T> modelClass;
    private String modelName;
    private RuntimeExceptionDao<T, ?> dao;

    public DatabaseEntityEntry(Class modelClass,
                               String modelName,
                               RuntimeExceptionDao<T, ?> dao)
    {
        this.modelClass = modelClass;
        this.modelName = modelName;
        this.dao = dao;
    }

    public Class getModelClass()
    {
        return modelClass;
    }

    public String getModelName()
    {
        return modelName;
    }

    /**
     * Unchecked cast to Integer keys. Because of erasure nothing is checked here, so a mismatched
     * key type only fails where keys are actually used.
     */
    public RuntimeExceptionDao<T, Integer> getDao()
    {
        return (RuntimeExceptionDao<T, Integer>) dao;
    }

    /**
     * keyClass only fixes the generic key type for the caller; its value is never read.
     */
    public <TKey> RuntimeExceptionDao<T, TKey> getDao(Class<TKey> keyClass)
    {
        return (RuntimeExceptionDao<T, TKey>) dao;
    }
}
