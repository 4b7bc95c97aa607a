/*
 * Declares the Room database over three entity tables at schema version 5 and exposes one abstract
 * accessor per DAO type for a subclass to implement.
 */
package net.belrerix.pki.cloudkey.device;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

/**
 * 数据库
 */
@Database(entities = {TBCloudKey.class, TBCloudKeyCert.class, TBCloudKeyUserInfo.class}, version = 5, exportSchema = false)
public abstract class CKDataBase extends RoomDatabase {

    public abstract CertDao cloudKeyDao();

    public abstract CloudKeyDao cloudKeyCertDao();


    //用户云KEY信息表
    public abstract CloudKeyUserInfoDao cloudKeyUserInfoDao();

}
