/*
 * Keeps one process-wide Room database handle in a static field and wraps every read and write of
 * certificate, key and user-info rows around it. openDatabase builds that handle, and most other
 * methods dereference it, so openDatabase must run first. Certificates are matched by a Base64
 * thumbprint. From a certificate the code reaches its cert row, then the key rows that link that
 * cert to accounts, then the user-info rows keyed by cert id and auth user id. importCertificates
 * creates the missing rows in that order and then points the key at its default user-info row, the
 * one with auth user id 0. The Migration fields reshape an existing database step by step up to
 * schema version 5.
 */
package net.belrerix.pki.cloudkey.device;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.CKLog;
import net.belrerix.pki.cloudkey.utility.CodeAndMessage;
import net.belrerix.pki.cloudkey.utility.JsonUtil;

/**
 * 数据仓库,负责数据的查询、持久化等功能
 */
final class CloudKeyRepository {

    /* package */
    static CKDataBase database;

    /**
     * Lazily created holder; every method is static, so the instance carries no state of its own.
     */
    private static CloudKeyRepository instance;

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private CloudKeyRepository() {

    }

    /**
     * 更新云密钥记录的QRIdentity及其创建时间
     */
    public static int updateBufqrIdentity(int idx, String bufqridentitystr) {
        // Reads the key row, stamps it with the new identity string and the current time, then
        // writes it back; returns whatever the DAO update returns.
        TBCloudKey tbCloudKey = database.cloudKeyCertDao().findById(idx);
        tbCloudKey.setBufqridentity(bufqridentitystr);
        tbCloudKey.setBufqridentitycreatetime(new Date());
        return database.cloudKeyCertDao().update(tbCloudKey);
    }


    /**
     * Returns the user-info rows of one cert row, for every auth user id.
     */
    static List<TBCloudKeyUserInfo> listUserInfos(int idx) {
        return database.cloudKeyUserInfoDao().getByCertId(idx);

    }

    /**
     * Returns the key rows linked to the given account.
     */
    static List<TBCloudKey> listKeysByAccount(String account) {

        return database.cloudKeyCertDao().findByAccount(account);
    }


    /**
     * 插入云密钥记录并返回插入后的数据
     */
    private static TBCloudKey insertKey(Integer certidx, String account) throws Exception {
        // Builds a key row that links the cert id to the account.
        TBCloudKey tbCloudKey = new TBCloudKey();
        tbCloudKey.account = account;
        tbCloudKey.certid = certidx;

        database.cloudKeyCertDao().insert(tbCloudKey);
        // Re-reads the row by the cert id and account so the returned object carries the id the
        // database assigned; the local object is only used in the error text.
        TBCloudKey tbCloudKey2 = database.cloudKeyCertDao().findByCertIdAndAccount(certidx, account);
        if (tbCloudKey2 == null) {
            throw new Exception("Insert Fail,The Inserted Data : " + JsonUtil.toJsonObject(tbCloudKey).toString());
        }
        return tbCloudKey2;
    }


    /**
     * A null or negative id returns null without a query; zero is still looked up.
     */
    static TBCloudKeyCert getCertById(Integer certid) {
        if (certid == null || certid < 0) {
            return null;
        }
        return database.cloudKeyDao().findById(certid);
    }

    /**
     * 根据证书摘要查找证书记录
     */
    static TBCloudKeyCert findCertByCertificate(Certificate certificate) {
        // A PkiException from the thumbprint is swallowed, so the caller sees null, exactly as
        // when no row matches.
        TBCloudKeyCert certdata = null;
        try {
            // The encoding must stay the same as the one used when a cert row is stored in
            // importCertificates, or lookups stop matching.
            String certThumb = Base64.encodeToString(certificate.computeThumbprint(16384), Base64.NO_WRAP);
            certdata = database.cloudKeyDao().findByCertThumb(certThumb);
        } catch (PkiException e) {
            e.printStackTrace();
        }
        return certdata;
    }

    /**
     * Passes certid first and authuerid second to the DAO lookup.
     */
    public static TBCloudKeyUserInfo findUserInfo(int certid, int authuerid) {
        TBCloudKeyUserInfo userInfo = database.cloudKeyUserInfoDao().getByAuthUserIdAndCertId(certid, authuerid);
        return userInfo;
    }


    /**
     * 获取指定证书的用户信息，如果不存在则进行创建
     */
    private static TBCloudKeyUserInfo getOrCreateUserInfo(int certid, int cloudKeyId, Certificate certificate) throws PkiException {
        // Always works on the default user slot, auth user id 0.
        int authuerid = 0;
        TBCloudKeyUserInfo tbCloudKeyUserInfo = database.cloudKeyUserInfoDao().getByAuthUserIdAndCertId(certid, authuerid);
        if (tbCloudKeyUserInfo != null) {
            // An existing row is returned as is, and its username is not refreshed.
            return tbCloudKeyUserInfo;
        }
        tbCloudKeyUserInfo = new TBCloudKeyUserInfo();
        tbCloudKeyUserInfo.setCloudkeyid(cloudKeyId);
        tbCloudKeyUserInfo.setCertid(certid);
        // A new row takes its display name from the certificate subject CN.
        tbCloudKeyUserInfo.setUsername(certificate.getSubjectCN());
        tbCloudKeyUserInfo.setAuthuserid(authuerid);
        database.cloudKeyUserInfoDao().insert(tbCloudKeyUserInfo);

        // Re-read so the result carries the assigned id; a missing row is reported as a
        // PkiException holding the attempted data.
        TBCloudKeyUserInfo userinfodata = database.cloudKeyUserInfoDao().getByAuthUserIdAndCertId(certid, authuerid);
        if (userinfodata == null) {
            throw new PkiException("Insert Fail,The Inserted Data :" + JsonUtil.toJsonObject(tbCloudKeyUserInfo).toString());
        }
        return userinfodata;
    }

    /**
     * 根据条件在设备存储中进行查找指定的用户信息
     */
    static TBCloudKeyUserInfo findUserInfoByCertificate(int authuserid, @NonNull Certificate certificate) {
        // An unknown certificate gives null; otherwise the row for that cert id and auth user id
        // is returned, or null.
        TBCloudKeyCert certdata = findCertByCertificate(certificate);
        if (certdata == null) {
            return null;
        }
        return database.cloudKeyUserInfoDao().getByAuthUserIdAndCertId(certdata.id, authuserid);
    }

    public static TBCloudKeyUserInfo insertUserInfo(TBCloudKeyUserInfo userInfo) {
        // Rejects a null or zero certid and a negative authuserid by returning null.
        if (userInfo.certid == null || userInfo.certid == 0 || userInfo.authuserid < 0) {
            return null;
        }
        TBCloudKeyUserInfo userInfo1 = database.cloudKeyUserInfoDao().getByAuthUserIdAndCertId(userInfo.certid, userInfo.authuserid);
        // A duplicate cert id and auth user id pair also returns null, so null means either
        // rejected input or an existing row.
        if (userInfo1 != null) {
            return null;
        }
        database.cloudKeyUserInfoDao().insert(userInfo);
        // Re-read so the caller gets the stored row with its id.
        return database.cloudKeyUserInfoDao().getByAuthUserIdAndCertId(userInfo.certid, userInfo.authuserid);
    }

    /**
     * 初始化完成
     *
     * @return true 数据库被创建
     */
    public static boolean isInitialized() {
        // True only after openDatabase has built the handle.
        return database != null;
    }

    /**
     * 向数据库插入多个证书数据
     */
    static boolean importCertificates(@NonNull String account, @NonNull String... certs) throws PkiException {
        // An empty array throws. A null entry is skipped.
        if (certs.length == 0) {
            throw new PkiException("插入设备时发生错误，错误的参数 certs");
        }
        for (int i = 0; i < certs.length; i++) {
            // Only indices 0 to 8 are handled. With 12 strings, the first 9 are imported and the
            // last 3 are ignored without error.
            if (i >= 9) {
                break;
            }
            Certificate certificate = null;
            try {
                if (certs[i] == null) {
                    continue;
                }
                certificate = new Certificate(certs[i]);
                TBCloudKeyCert certdata = findCertByCertificate(certificate);
                int keyid;
                int userinfoidx;
                // Known certificate: reuse its cert row, link it to this account if no key row
                // exists yet, and make sure the default user-info row exists.
                if (certdata != null) {
                    // 检索证书是否已经关联用户
                    TBCloudKey tbCloudKey = database.cloudKeyCertDao().findByCertIdAndAccount(certdata.id, account);
                    if (tbCloudKey == null) {
                        tbCloudKey = insertKey(certdata.id, account);
                    }

                    // 检索用户信息是否存在
                    TBCloudKeyUserInfo userinfodata = database.cloudKeyUserInfoDao().getByAuthUserIdAndCertId(certdata.id, 0);
                    if (userinfodata == null) {
                        // getOrCreateUserInfo repeats the lookup before inserting, so calling it
                        // here cannot create a second default row.
                        userinfodata = getOrCreateUserInfo(certdata.id, tbCloudKey.id, certificate);
                    }
                    keyid = tbCloudKey.id;
                    userinfoidx = userinfodata.id;
                } else {
                    // New certificate: store the original string, its thumbprint, key usage,
                    // validity range and key size, and a random UUID as keypairname.
                    TBCloudKeyCert certdata2 = new TBCloudKeyCert();
                    certdata2.certb64 = certs[i];
                    certdata2.certthumb = Base64.encodeToString(certificate.computeThumbprint(16384), Base64.NO_WRAP);
                    certdata2.certkeyusage = certificate.getKeyUsage();
                    certdata2.validityend = certificate.getValidityEnd();
                    certdata2.validitystart = certificate.getValidityStart();
                    certdata2.keypairbit = certificate.getPublicKeyBits();
                    certdata2.keypairname = UUID.randomUUID().toString();
                    CKLog.e("abc", "cloudKeyCertDAO insert certDATA:" + certdata2.toJsonString());
                    database.cloudKeyDao().insert(certdata2);

                    // Looks the row up again by thumbprint to learn its assigned id.
                    TBCloudKeyCert certdata3 = findCertByCertificate(certificate);
                    if (certdata3 == null) {
                        throw new Exception("Insert Fail,The Inserted Data : " + JsonUtil.toJsonObject(certdata2).toString());
                    }

                    // A freshly stored cert has no key row yet, so one is inserted for this
                    // account without checking first.
                    TBCloudKey tbCloudKey2 = insertKey(certdata3.id, account);

                    TBCloudKeyUserInfo userinfodata = database.cloudKeyUserInfoDao().getByAuthUserIdAndCertId(certdata3.id, 0);
                    if (userinfodata == null) {
                        userinfodata = getOrCreateUserInfo(certdata3.id, tbCloudKey2.id, certificate);
                    }

                    keyid = tbCloudKey2.id;
                    userinfoidx = userinfodata.id;
                }
                // In both branches the key's preferred user-info id is set to the default row.
                // Re-importing a certificate therefore resets any other preference stored on that
                // key.
                setPreferenceUserInfoId(keyid, userinfoidx);

            } catch (Exception e) {
                // Any failure in this entry is rethrown as a PkiException carrying only the
                // message. Rows already written for earlier entries in the loop stay in place.
                throw new PkiException("插入设备时发生错误，错误信息：" + e.getMessage());
            } finally {
                // Runs also when an entry is skipped with continue. In that case certificate is
                // still null and nothing is freed.
                if (certificate != null) {
                    certificate.free();
                }
            }

        }


        // Success is always reported as true; every failure surfaces as an exception instead of
        // false.
        return true;
    }


    /**
     * 删除key的记录和关联的证书，用户等数据
     */
    static boolean deleteKey(@NonNull TBCloudKey key) throws PkiException {
        // Resolves the cert row first. If it is missing, the method throws before anything is
        // deleted.
        TBCloudKeyCert certdata = getCertById(key.certid);
        if (certdata == null) {
            throw new PkiException("删除云密钥时找不到证书记录");
        }
        // Deletes every user-info row of the cert, then the cert row, then the key row itself.
        List<TBCloudKeyUserInfo> userinfodatas = listUserInfos(certdata.id);
        for (TBCloudKeyUserInfo userinfodata : userinfodatas) {
            database.cloudKeyUserInfoDao().delete(userinfodata);
        }
        database.cloudKeyDao().delete(certdata);
        database.cloudKeyCertDao().delete(key);
        // True when the key row can no longer be found by its id.
        return database.cloudKeyCertDao().findById(key.id) == null;
    }

    /**
     * 设置用户信息的首选认证方式
     */
    public static int setPreferAuthType(int idx, int preferauthtype) {
        // Returns 0 when no user-info row has that id; otherwise returns the DAO update result.
        TBCloudKeyUserInfo mtodo = database.cloudKeyUserInfoDao().getById(idx);
        if (mtodo == null) {
            return 0;
        }
        mtodo.setPreferauthtype(preferauthtype);
        return database.cloudKeyUserInfoDao().update(mtodo);
    }


    static int updateUserInfo(TBCloudKeyUserInfo tbCloudKeyUserInfo) {
        // A non-positive id, or an id with no stored row, returns 0 without writing.
        if (tbCloudKeyUserInfo.id <= 0) {
            return 0;
        }
        if (database.cloudKeyUserInfoDao().getById(tbCloudKeyUserInfo.id) == null) {
            return 0;
        }
        return database.cloudKeyUserInfoDao().update(tbCloudKeyUserInfo);
    }

    /**
     * 返回仍在有效期内且无需终端用户口令的用户令牌，否则返回null
     */
    public static String getValidUserToken(int authuerid, Certificate certificate) {
        TBCloudKeyCert certdata = findCertByCertificate(certificate);
        if (certdata == null) {
            return null;
        }
        TBCloudKeyUserInfo userInfo = CloudKeyRepository.findUserInfo(certdata.id, authuerid);
        // The token is returned only when all of these hold: it is set, lastuse is set,
        // usertokenuse is 0, and the time since lastuse is strictly less than
        // USER_TOKEN_VALIDITY_PERIOD. An age exactly equal to the period yields null.
        boolean isValid = userInfo != null && userInfo.usertoken != null && userInfo.lastuse != null && userInfo.usertokenuse == 0 && new Date().getTime() - userInfo.lastuse.getTime() < CodeAndMessage.USER_TOKEN_VALIDITY_PERIOD;
        return isValid ? userInfo.usertoken : null;
    }


    /**
     * Goes from certificate to cert row by thumbprint, then to a key row by cert id. When several
     * accounts share the cert, the DAO decides which key row is returned.
     */
    public static TBCloudKey findKeyByCertificate(Certificate certificate) {
        TBCloudKeyCert certdata = findCertByCertificate(certificate);
        if (certdata == null) {
            return null;
        }
        return database.cloudKeyCertDao().findByCertId(certdata.id);
    }

    /**
     * Finds the key row whose stored QR identity equals the given string.
     */
    public static TBCloudKey findKeyByIdentity(String qridentifystr) {
        return database.cloudKeyCertDao().findByQrIdentity(qridentifystr);
    }

    /**
     * Matches on the keypairname column, which importCertificates fills with a random UUID.
     */
    static TBCloudKeyCert findCertByThumbprint(@NonNull String keypairname) {
        return database.cloudKeyDao().findByKeypairName(keypairname);
    }

    public static TBCloudKeyUserInfo findUserInfoById(Integer idx) {
        return database.cloudKeyUserInfoDao().getById(idx);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CloudKeyRepository getInstance() {
        if (instance == null) {
            instance = new CloudKeyRepository();
        }
        return instance;
    }


    /**
     * 当前数据库对象打开,并进行相关的操作
     */
    public static void openDatabase() throws Exception, NoClassDefFoundError {
        CKLog.e("abc", "Try to start database");
        // A null context in the configuration throws before any database work.
        Context context = BelrerixCloudKeyConfiguration.getCustomerConfig().getContext();
        if (context == null) {
            throw new Exception("Please set up BelrerixCloudKeyConfiguration first");
        }
        if (database == null) {
            // The database is built only once per process. allowMainThreadQueries lets every
            // method here run on the UI thread. Upgrades run 1→2, 2→3, 3→4 and 4→5 in turn.
            database = Room.databaseBuilder(context, CKDataBase.class, "ck_database").allowMainThreadQueries().addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5).build();
        }
    }

    /**
     * 设置云密钥记录的首选用户信息ID
     */
    private static int setPreferenceUserInfoId(int keyId, int usedAuthUserid) throws PkiException {
        // A missing key row throws a PkiException. importCertificates passes a user-info row id
        // here, not an auth user id.
        TBCloudKey cert = database.cloudKeyCertDao().findById(keyId);
        if (cert == null) {
            throw new PkiException("证书用户不存在");
        }
        cert.preferenceuserinfoid = usedAuthUserid;
        return database.cloudKeyCertDao().update(cert);
    }

    /**
     * 根据给定的账号在设备存储中进行搜索
     */
    static List<TBCloudKeyCert> listCertsByAccount(@NonNull String account) {
        // An account with no key rows gives null rather than an empty list.
        List<TBCloudKeyCert> TBCloudKeyCerts = new ArrayList<>();
        List<TBCloudKey> certAccounts = database.cloudKeyCertDao().findByAccount(account);
        if (certAccounts.isEmpty()) {
            return null;
        }
        for (int i = 0; i < certAccounts.size(); i++) {
            // Key rows whose cert row is gone are skipped, so the result can be empty without
            // being null.
            TBCloudKeyCert tbCloudKeyCert = database.cloudKeyDao().findById(certAccounts.get(i).certid);
            if (tbCloudKeyCert != null) {
                TBCloudKeyCerts.add(tbCloudKeyCert);
            }
        }
        return TBCloudKeyCerts;
    }

    /**
     * Returns every key row, regardless of account.
     */
    static List<TBCloudKey> listAllKeys() {
        return database.cloudKeyCertDao().findAll();
    }

    /**
     * Finds a user-info row by its stored QR identity.
     */
    static TBCloudKeyUserInfo findUserInfoByIdentity(String qrIdentify) {
        return database.cloudKeyUserInfoDao().getByQrIdentity(qrIdentify);
    }


    // Database Version 2 Update 3
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE cloudkeyuserinfo (id INTEGER PRIMARY KEY," +
                    "certid INTEGER ," +
                    "accountid INTEGER ," +
                    "authuerid INTEGER," +
                    "pwdbuff TEXT);");
        }
    };

    // Database Version 1 Update 2
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        // No schema change. It is registered so Room has an unbroken path from version 1.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // NONE
        }
    };

    // Database Version 3 Update 4
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // 更新cloudkey表结构
            {
                // Each table is rebuilt the same way: rename the old table, create the new layout,
                // copy rows across. Here cert0 becomes certid, and the new columns start empty or
                // at their defaults.
                database.execSQL("ALTER TABLE cloudkey RENAME TO temp_cloudkey;");
                database.execSQL("CREATE TABLE cloudkey ("
                        + "id INTEGER PRIMARY KEY,"
                        + "account TEXT,"
                        + "certid INTEGER ,"
                        + "bufqridentity TEXT,"
                        + "bufqridentitycreatetime INTEGER,"
                        + "preferenceuserinfoid INTEGER DEFAULT 0);");   //首选用户信息ID
                database.execSQL("INSERT INTO cloudkey (id,account,certid)"
                        + " SELECT id, account, cert0 FROM temp_cloudkey;");
                // 更新userinfo表结构
                database.execSQL("ALTER TABLE cloudkeyuserinfo RENAME TO temp_cloudkeyuserinfo");
                database.execSQL("CREATE TABLE cloudkeyuserinfo("
                        + "id INTEGER PRIMARY KEY,"
                        + "certid INTEGER DEFAULT 0," //证书ID(cloudkeycert的ID)
                        + "cloudkeyid INTEGER DEFAULT 0,"// cloudkey的索引.
                        + "authuserid INTEGER DEFAULT 0," //关联服务到用户id
                        + "pwdbuff TEXT,"
                        + "usertoken TEXT," //临时令牌
                        + "qridentify TEXT," //最后一次设置的QRIdentity
                        + "lastuse INTEGER," //最后一次使用Token
                        + "usertokenuse INTEGER,"
                        + "username TEXT DEFAULT 'unknow'," //用户的名称
                        + "boundbittype INTEGER DEFAULT 0," //绑定类型
                        + "boundid TEXT)");   //绑定的数据
                // GROUP BY certid keeps a single row per certid from the old table, so several old
                // rows for one certificate collapse into one.
                database.execSQL("INSERT INTO cloudkeyuserinfo(id,certid,authuserid,pwdbuff)"
                        + " SELECT id, certid, authuerid,pwdbuff FROM temp_cloudkeyuserinfo GROUP BY certid;");
                // 更新cloudkeycert表结构
                database.execSQL("ALTER TABLE cloudkeycert RENAME TO temp_cloudkeycert;");

                // The old index moves with the renamed table under its old name, so it is dropped
                // before an index with the same name is created on the new table.
                database.execSQL("DROP INDEX IF EXISTS index_cloudkeycert_certthumb;");
                // 创建cloudkeycert表
                database.execSQL("CREATE TABLE cloudkeycert (\n"
                        + "id integer PRIMARY KEY,"
                        + "validitystart INTEGER ,"   //证书有效期开始
                        + "validityend INTEGER ,"   //证书有效期结束
                        + "certb64 text ,"   //证书数据
                        + "certkeyusage integer NOT NULL,"   //证书用法
                        + "certthumb text ,"   //证书摘要(BASE64 ,是唯一索引)
                        + "keypairname text ,"
                        + "keypairbit integer NOT NULL,"
                        + "keyuse integer NOT NULL DEFAULT 0);"); //新增的属性
                // Unique index on certthumb, so a thumbprint lookup matches at most one cert row.
                database.execSQL("CREATE UNIQUE INDEX `index_cloudkeycert_certthumb` ON `cloudkeycert` (`certthumb`)");
                // Copies the old columns by position and sets the new keyuse column to 0.
                database.execSQL("INSERT INTO cloudkeycert"
                        + " SELECT id,validitystart,validityend,certb64 ,certkeyusage ,certthumb,keypairname ,keypairbit ,0"
                        + " FROM temp_cloudkeycert;");

                // 找到cloudkeycert 这张表中使用到的证书
                Cursor cursor = database.query("SELECT cloudkeycert.id,cloudkeycert.certb64,cloudkey.id"
                        + " FROM cloudkeycert INNER JOIN cloudkey ON cloudkeycert.id = cloudkey.certid");
                // First pass: for each cert linked to a key, parse the certificate to get its CN.
                // Then make sure a default user-info row exists and point the key's
                // preferenceuserinfoid at it.
                while (cursor.moveToNext()) {
                    // Guard against a result with fewer than the three selected columns.
                    if (cursor.getColumnCount() >= 3) {
                        Certificate certificate = null;
                        int idx0 = cursor.getInt(0);
                        String certb64 = cursor.getString(1);
                        int keyid0 = cursor.getInt(2);
                        byte[] certificatedata = Base64.decode(certb64, Base64.NO_WRAP);
                        Long lastSid = 0L;
                        try {
                            certificate = new Certificate(certificatedata);
                            String cn = certificate.getSubjectCN();
                            // 找到cloudkeyuserinfo 表中当前激活默认的用户 authuserid = 0
                            Cursor cursor3 = database.query("SELECT id FROM cloudkeyuserinfo WHERE certid = " + idx0 + " AND authuserid = 0");

                            ContentValues contentValues1 = new ContentValues();
                            contentValues1.put("certid", idx0);
                            contentValues1.put("cloudkeyid", keyid0);
                            contentValues1.put("username", cn);
                            contentValues1.put("authuserid", 0);
                            // No default row yet: insert one and use the row id the insert
                            // returns. Otherwise update the existing row and reuse its id.
                            if (!cursor3.moveToNext()) {
                                lastSid = database.insert("cloudkeyuserinfo", 5, contentValues1);
                            } else {
                                int count = database.update("cloudkeyuserinfo", 5, contentValues1,
                                        "certid = " + idx0 + " AND authuserid = 0", null);
                                CKLog.e("abc", "DB migrate update cloudkeyuserinfo count = " + count);
                                lastSid = (long) cursor3.getInt(0);
                            }
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("preferenceuserinfoid", lastSid);
                            int count = database.update("cloudkey", 5, contentValues2,
                                    "id = " + keyid0, null);
                            CKLog.e("abc", "DB migrate update cloudkey count = " + count);

                            cursor3.close();
                        } catch (PkiException e) {
                            // Unparseable certificate data skips this row, so the key keeps
                            // preferenceuserinfoid 0.
                            e.printStackTrace();
                            // 错误的证书数据
                        } finally {
                            if (certificate != null) {
                                certificate.free();
                            }
                        }

                    }
                }
                cursor.close();

                // Second pass: the old cert table held one named auth user per cert. Each such
                // user with authuerid above 0 whose cert is linked to a key gets an inserted or
                // updated user-info row for that cert and auth user id.
                String selectsql = "SELECT temp_cloudkeycert.id,temp_cloudkeycert.authusername,temp_cloudkeycert.authuerid,cloudkey.id"
                        + " FROM temp_cloudkeycert INNER JOIN cloudkey ON temp_cloudkeycert.id = cloudkey.certid WHERE temp_cloudkeycert.authuerid > 0";
                Cursor cursor2 = database.query(selectsql);
                while (cursor2.moveToNext()) {
                    if (cursor2.getColumnCount() >= 4) {
                        int idx1 = cursor2.getInt(0);
                        String authusername = cursor2.getString(1);
                        int authuerid = cursor2.getInt(2);
                        int keyidx0 = cursor2.getInt(3);
                        // Checks whether a row for this cert and auth user id already exists, so
                        // the pass updates that row instead of adding a second one.
                        Cursor cursor3 = database.query("SELECT id FROM cloudkeyuserinfo WHERE certid = " + idx1 + " AND authuserid = " + authuerid);

                        ContentValues contentValues1 = new ContentValues();
                        contentValues1.put("certid", idx1);
                        contentValues1.put("cloudkeyid", keyidx0);
                        contentValues1.put("username", authusername);
                        contentValues1.put("authuserid", authuerid);
                        if (cursor3.getCount() == 0) {
                            database.insert("cloudkeyuserinfo", 5, contentValues1);
                        } else {
                            database.update("cloudkeyuserinfo", 5, contentValues1, "certid = " + idx1 + " AND authuserid = " + authuerid, null);
                        }
                        cursor3.close();
                    }
                }
                cursor2.close();
                // The temp tables are dropped only after both passes, because the second pass
                // still reads temp_cloudkeycert.
                database.execSQL("DROP TABLE temp_cloudkeyuserinfo;");
                database.execSQL("DROP TABLE temp_cloudkeycert;");
                database.execSQL("DROP TABLE temp_cloudkey;");
            }

        }
    };
    /**
     * Version 5 clears the app preferences and adds the preferauthtype column.
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // clear preference
            AppPrefs.clearPreferences(BelrerixCloudKeyConfiguration.getCustomerConfig().getContext());
            // 增加首选认证方式
            database.execSQL("ALTER TABLE cloudkeyuserinfo ADD COLUMN preferauthtype INTEGER NOT NULL DEFAULT 0");
            // A null where clause applies the update to every user-info row, which sets all of
            // them to 0 again.
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("preferauthtype", 0);
            database.update("cloudkeyuserinfo", 5, contentValues2, null, null);
        }
    };


}
