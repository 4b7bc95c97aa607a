/*
 * Static helpers that read and write app settings, opening the same private preferences file on
 * each call instead of keeping a reference. Writes go through apply, which updates the in-memory
 * copy at once and saves to disk later; the one exception is the non-empty branch of
 * setCustomerEsHost, which uses commit and blocks until saved. getPackageId and
 * getPushMsgDeviceUuid create and store a random id on first read, so the id stays stable until
 * clearPreferences wipes the file. Optional host and port settings are removed rather than stored
 * when empty or not positive, and their getters then return null or -1.
 */
package net.belrerix.pki.cloudkey.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;

/**
 * All settings live in the private "BelrerixCloudKey" preferences file except the device id, which is
 * a file on external storage, so clearPreferences does not reset it.
 */
public final class AppPrefs {
  /**
   * Process-wide copy of the id once it has been read from the file, so later calls skip the disk;
   * being static, it outlives any Context.
   */
  private static String cachedDeviceId;

  /**
   * Reads the first line of belrerix/cloudkey/uid/deviceid.txt on external storage, creating the file
   * with a random UUID if it is absent. Throws on I/O failure.
   */
  public static String getDeviceId() throws Exception {
    if (cachedDeviceId != null)
      return cachedDeviceId;

    // Reading or writing under this shared-storage root needs the external storage permission, and
    // any I/O exception this raises reaches the caller.
    String deviceIdDirectoryPath = Environment.getExternalStorageDirectory().getPath() +
      File.separator + "belrerix" +
      File.separator + "cloudkey" +
      File.separator + "uid";
    File directory = new File(deviceIdDirectoryPath);
    if (!directory.exists())
      directory.mkdirs();
    File deviceIdFile = new File(deviceIdDirectoryPath + File.separator + "deviceid.txt");
    if (!deviceIdFile.exists()) {
      deviceIdFile.createNewFile();
      String deviceId = UUID.randomUUID().toString();
      BufferedWriter bw = new BufferedWriter(new FileWriter(deviceIdFile));
      bw.write(deviceId);
      bw.close();
      return deviceId;
    } else {
      BufferedReader br = new BufferedReader(new FileReader(deviceIdFile));
      // readLine drops the line terminator; an empty file gives null, which leaves the cache
      // empty, so the next call reads the file again.
      String deviceId = br.readLine();
      br.close();
      cachedDeviceId = deviceId;
      return deviceId;
    }
  }

  /**
   * Stores a dashed 36-character UUID the first time; because apply updates the in-memory map
   * immediately, the getString below already sees it.
   */
  public static String getPackageId(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    if (!prefs.contains("PACKAGE_ID")) {
      String packageId = UUID.randomUUID().toString();
      prefs.edit().putString("PACKAGE_ID", packageId).apply();
      prefs.edit().apply();
    }
    return prefs.getString("PACKAGE_ID", "");
  }

  public static void setThemeId(int value, @NonNull Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    prefs.edit().putInt("THEME_ID", value).apply();
  }

  public static void setSuitableLoginType(Context ctx, int type) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    prefs.edit().putInt("SUITABLE_CKLOGIN_TYPE", type).apply();
  }

  /**
   * Compares with equals, so only exact, case-sensitive duplicates are skipped; e.g. adding
   * "user1" when "user1" exists returns early without writing, while "User1" is added.
   */
  public static void addAccountRecord(@NonNull Context ctx, @NonNull String account) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    List<String> accountRecords = getAccountRecords(ctx);
    for (String item : accountRecords) {
      if (item.equals(account)) return;
    }

    accountRecords.add(account);
    // Writes a new set object, which has no order, so getAccountRecords may return the accounts in
    // any order.
    prefs.edit().putStringSet("ACCOUNT_RECORD", new HashSet(accountRecords)).apply();
  }

  public static void saveBindAccount(Context ctx, CloudKeyAccount ckAccount) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    String name = "";
    String cloudKeyUid = "";
    int authUserId = 0;
    int hasBoundModel = 0;
    // A null account stores an empty uid, an empty name and zeros, which getBindAccount reads back
    // as no binding and returns null.
    if (ckAccount != null) {
      CKLog.e("abc", "SharePreference SetBindAccount" + ckAccount.toJsonString());
      name = ckAccount.getName();
      cloudKeyUid = ckAccount.getCloudKeyUID();
      authUserId = ckAccount.getAuthUserId();
      hasBoundModel = ckAccount.getHasBoundModel();
    }
    // All four keys go through one editor, so they are applied together.
    prefs.edit().putString("BIND_ACCOUNT", cloudKeyUid).putString("BIND_USER_NAME", name).putInt("BIND_ACCOUNT_AUTH_USER_ID", authUserId).putInt("HAD_BOUND_MODEL", hasBoundModel).apply();
  }

  public static void setPwdCacheAccess(Context ctx, boolean access) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    prefs.edit().putBoolean("PWD_CACHE_ACCESS", access).apply();
  }

  public static void setCustomerEsPort(Integer port, Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    // Null, zero and negative ports remove the key; e.g. setCustomerEsPort(0) followed by
    // getCustomerEsPort returns -1, while 443 round-trips unchanged.
    SharedPreferences.Editor editor = (port != null && port > 0) ? prefs.edit().putInt("CUSTOMER_ES_PORT", port) : prefs.edit().remove("CUSTOMER_ES_PORT");
    editor.apply();
  }

  public static void setCustomerEsHost(String host, Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    if (TextUtils.isEmpty(host)) {
      prefs.edit().remove("CUSTOMER_ES_HOST").apply();
    } else {
      // commit writes to disk synchronously on the calling thread, unlike the apply used in the
      // other setters.
      prefs.edit().putString("CUSTOMER_ES_HOST", host).commit();
    }
  }

  public static void setNeedShowUserSelect(@NonNull Context ctx, boolean value) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    prefs.edit().putBoolean("NEED_SHOW_USER_SELECT", value).apply();
  }

  public static void setCustomerCkPort(Integer port, Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = (port != null && port > 0) ? prefs.edit().putInt("CUSTOMER_CK_PORT", port) : prefs.edit().remove("CUSTOMER_CK_PORT");
    editor.apply();
  }

  public static void setCustomerCkHost(String host, Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    // Same empty-means-remove rule as setCustomerEsHost, but saved asynchronously with apply.
    SharedPreferences.Editor editor = TextUtils.isEmpty(host) ? prefs.edit().remove("CUSTOMER_CK_HOST") : prefs.edit().putString("CUSTOMER_CK_HOST", host);
    editor.apply();
  }

  public static boolean isPwdCacheAccess(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    // Defaults to true, so caching is allowed until setPwdCacheAccess(false) is called.
    return prefs.getBoolean("PWD_CACHE_ACCESS", true);
  }

  /**
   * Rebuilds the account from the keys that saveBindAccount writes; unset ids read as 0.
   */
  public static CloudKeyAccount getBindAccount(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    String name = prefs.getString("BIND_USER_NAME", null);
    String cloudKeyUid = prefs.getString("BIND_ACCOUNT", null);
    Integer authUserId = prefs.getInt("BIND_ACCOUNT_AUTH_USER_ID", 0);
    Integer hasBoundModel = prefs.getInt("HAD_BOUND_MODEL", 0);
    // The uid alone decides whether an account is bound: a missing or empty uid returns null,
    // whatever the name holds.
    if (TextUtils.isEmpty(cloudKeyUid)) return null;
    CloudKeyAccount ckAccount = new CloudKeyAccount();
    ckAccount.setName(name);
    ckAccount.setCloudKeyUID(cloudKeyUid);
    ckAccount.setAuthUserId(authUserId);
    ckAccount.setHasBoundModel(hasBoundModel);
    return ckAccount;
  }

  public static String getCustomerEsHost(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    return prefs.getString("CUSTOMER_ES_HOST", null);
  }

  public static String getPushMsgDeviceUuid(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    String uuid = prefs.getString("PUSH_MSG_DEVICE_UUID", null);
    if (uuid == null) {
      // Stored without dashes, so the id is 32 hex characters, unlike the dashed package id.
      uuid = UUID.randomUUID().toString().replace("-", "");
      prefs.edit().putString("PUSH_MSG_DEVICE_UUID", uuid).apply();
    }
    return uuid;
  }

  public static Integer getCustomerEsPort(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    // -1 means unset, since the setter only stores ports above 0.
    return prefs.getInt("CUSTOMER_ES_PORT", -1);
  }

  public static String getCustomerCkHost(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    return prefs.getString("CUSTOMER_CK_HOST", null);
  }

  public static Integer getCustomerCkPort(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    return prefs.getInt("CUSTOMER_CK_PORT", -1);
  }

  public static Integer getSuitableLoginType(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    return prefs.getInt("SUITABLE_CKLOGIN_TYPE", 0);
  }

  public static int getThemeId(Context ctx) {
    // A null Context gets the default theme style instead of throwing, the same value returned
    // when no theme was saved.
    if (ctx == null) return R.style.CKTheme_LightBlue;
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    return prefs.getInt("THEME_ID", R.style.CKTheme_LightBlue);
  }

  public static List<String> getAccountRecords(@NonNull Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    // The default set is used only when the key is absent; copying into a new list keeps callers
    // from changing the set held by SharedPreferences.
    Set<String> accountRecords = prefs.getStringSet("ACCOUNT_RECORD", new HashSet<String>());
    List<String> result = new ArrayList<>(accountRecords);
    return result;
  }

  public static void clearAccountRecords(@NonNull Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    // Putting a null set removes the key, so getAccountRecords afterwards returns an empty list.
    prefs.edit().putStringSet("ACCOUNT_RECORD", null).apply();
  }

  public static boolean isNeedShowUserSelect(@NonNull Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    return prefs.getBoolean("NEED_SHOW_USER_SELECT", true);
  }

  public static void clearPreferences(Context ctx) {
    SharedPreferences prefs = ctx.getSharedPreferences("BelrerixCloudKey", Context.MODE_PRIVATE);
    // Removes every key in this file, including the generated package and push ids, which the next
    // read of each creates anew.
    prefs.edit().clear().apply();
  }
}
