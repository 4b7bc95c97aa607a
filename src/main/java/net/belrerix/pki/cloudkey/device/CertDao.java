/*
 * Room DAO for the cloudkeycert table: three lookups by id, thumbprint or key-pair name, each
 * returning at most the first matching row or null when none matches, plus a delete and a varargs
 * insert.
 */
package net.belrerix.pki.cloudkey.device;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

@Dao
public interface CertDao {
    @Query("SELECT * FROM cloudkeycert where id = :id limit 0,1")
    TBCloudKeyCert findById(Integer id);
    @Query("SELECT * FROM cloudkeycert where certThumb = :certThumb limit 0,1")
    TBCloudKeyCert findByCertThumb(String certThumb);
    @Query("SELECT * FROM cloudkeycert where keypairname = :keypairName limit 0,1")
    TBCloudKeyCert findByKeypairName(String keypairName);
    @Delete
    void delete(TBCloudKeyCert user);
    @Insert
    void insert(TBCloudKeyCert... users);
}
