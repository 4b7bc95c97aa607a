/*
 * Declares Room data access for the cloudkeyuserinfo table: annotated insert, delete and update of
 * TBCloudKeyUserInfo entities, plus lookups by certid, authuserid, qridentify and id.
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
public interface CloudKeyUserInfoDao {

    @Insert
    void insert(TBCloudKeyUserInfo ...tbCloudKeyUserInfos);

    @Query("SELECT * FROM cloudkeyuserinfo WHERE certid = :certID")
    List<TBCloudKeyUserInfo>  getByCertId(int certID);

    /**
     * `limit 0,1` gives at most the first matching row, or null when none matches.
     */
    @Query("SELECT * FROM cloudkeyuserinfo where authuserid =:authUserId AND certid = :certId limit 0,1")
    TBCloudKeyUserInfo getByAuthUserIdAndCertId(int authUserId, int certId);

    @Query("SELECT * FROM cloudkeyuserinfo where qridentify =:qrCodeIdentity limit 0,1")
    TBCloudKeyUserInfo getByQrIdentity(String qrCodeIdentity);

    @Query("SELECT * FROM cloudkeyuserinfo where id =:id  limit 0,1")
    TBCloudKeyUserInfo getById(int id);

    @Delete
    void delete(TBCloudKeyUserInfo info);

    /**
     * REPLACE lets the update overwrite another row that clashes on a unique constraint; returns
     * the number of rows changed.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int update(TBCloudKeyUserInfo info);
}
