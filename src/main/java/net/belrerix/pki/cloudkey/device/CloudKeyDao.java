/*
 * Room DAO for the cloudkey table. The single-row lookups by id, cert id, cert id plus account, or
 * QR identity return the first match or null. The account lookup returns every matching row.
 * Writes are delete, insert and an update that replaces on conflict.
 */
package net.belrerix.pki.cloudkey.device;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface CloudKeyDao  {
    @Query("SELECT * FROM cloudkey")
    List<TBCloudKey> findAll();

    @Query("SELECT * FROM cloudkey where id = :id limit 0,1")
    TBCloudKey findById(Integer id);
    @Query("SELECT * FROM cloudkey where certid = :certid limit 0,1")
    TBCloudKey findByCertId(Integer certid);
    @Query("SELECT * FROM cloudkey where account = :account ")
    List<TBCloudKey> findByAccount(String account);

    @Query("SELECT * FROM cloudkey WHERE certid = :certid AND account = :cloudKeyAccount limit 0,1")
    TBCloudKey findByCertIdAndAccount(Integer certid,String cloudKeyAccount);
    @Query("SELECT * FROM cloudkey WHERE bufqridentity = :qrIdentity limit 0,1")
    TBCloudKey findByQrIdentity(String qrIdentity);
    @Delete
    void delete(TBCloudKey user);
    /**
     * Returns the number of rows changed, which is 0 when no row has the entity's primary key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int update(TBCloudKey user);
    @Insert
    void insert(TBCloudKey... users);
}
