/*
 * Reads and writes stored runtime values through RuntimeInfoManager, each looked up by its class:
 * Host, WebRootPath, LoginUser, the selected DeptWard and ClinicalGroup and their lists,
 * SpeechCommand lists, SystemSettings and Hospital. The single-object getters catch
 * InstanceEmptyException and return a newly built default that is not saved, so changes made to
 * that default are lost unless they are passed to the matching update method. The list methods
 * pass straight through to getList and setList with the flag true. getBehaviorHost builds on
 * getHost and SYSConfig.
 */
package com.tortalix.envrionment;

import android.content.Context;
import android.text.TextUtils;

import com.tortalix.envrionment.model.ClinicalGroup;
import com.tortalix.envrionment.model.DeptWard;
import com.tortalix.envrionment.model.Hospital;
import com.tortalix.envrionment.model.Host;
import com.tortalix.envrionment.model.LoginUser;
import com.tortalix.envrionment.model.SpeechCommand;
import com.tortalix.envrionment.model.SystemSettings;
import com.tortalix.envrionment.model.WebRootPath;
import com.tortalix.lib.common.runtime_info.InstanceEmptyException;
import com.tortalix.lib.common.runtime_info.RuntimeInfoManager;

import java.util.List;

public class GlobalCache {
    /**
     * 接口主机
     */
    public static String getHost(Context context) {
        // Returns Host's toString form rather than the object itself. When nothing is stored, a
        // default Host supplies the string.
        try {
            return RuntimeInfoManager.get(context, Host.class).toString();
        } catch (
                InstanceEmptyException e) {
            return new Host().toString();
        }
    }

    /**
     * Replaces any stored Host, and getHost and getBehaviorHost read the new value on their next
     * call.
     */
    public static void updateHost(Context context, String host, String port)
    {
        RuntimeInfoManager.set(context, new Host(host, port));

    }

    /**
     * 接口根路径
     */
    public static String getWebRootPath(Context context) {
        try {
            return RuntimeInfoManager.get(context, WebRootPath.class).getPath();
        } catch (InstanceEmptyException e) {
            return new WebRootPath().getPath();
        }

    }

    public static void updateWebRootPath(Context context, String webRootPath) {
        WebRootPath wrp = new WebRootPath();
        wrp.setPath(webRootPath);
        RuntimeInfoManager.set(context, wrp);
    }

    /**
     * Stores a newly constructed WebRootPath, so getWebRootPath then reads the path a default
     * WebRootPath carries instead of a value set through updateWebRootPath.
     */
    public static void resetWebRootPath(Context context) {
        RuntimeInfoManager.set(context, new WebRootPath());
    }

    /**
     * 行为分析接口主机
     */
    public static String getBehaviorHost(Context context) {
        // A non-empty SYS10 external value replaces the whole address. Otherwise the default Host
        // plus "/maas-cis/" is used, taken from the host saved through updateHost when one exists.
        String behaviorHost = SYSConfig.getExternalValue(context, SYSConfig.Item.SYS10);
        return TextUtils.isEmpty(behaviorHost)
                ? getHost(context) + "/maas-cis/"
                : behaviorHost;
    }

// LoginUser

    public static LoginUser getLoginUser(Context context) {
        try {
            // When no LoginUser is stored, callers get a new LoginUser rather than null, so the
            // result can be used directly but may not be a saved user.
            return RuntimeInfoManager.get(context, LoginUser.class);
        } catch (InstanceEmptyException e) {
            return new LoginUser();
        }
    }

    public static void updateLoginUser(Context context, LoginUser loginUser) {
        RuntimeInfoManager.set(context, loginUser);
    }

// DeptWard

    public static DeptWard getSelectDeptWard(Context context) {
        try {
            return RuntimeInfoManager.get(context, DeptWard.class);
        } catch (InstanceEmptyException e) {
            return new DeptWard();
        }
    }

    public static void updateSelectDeptWard(Context context, DeptWard dw) {
        RuntimeInfoManager.set(context, dw);
    }

    /**
     * The two DeptWard list methods and the two ClinicalGroup list methods are static
     * synchronized, so all four share the GlobalCache class lock and never run at the same time as
     * one another.
     */
    public static synchronized List<DeptWard> getDeptWardList(Context context) {
        return RuntimeInfoManager.getList(context, DeptWard.class, true);
    }

    public static synchronized void updateDeptWardList(Context context, List<DeptWard> DeptWardList) {
        RuntimeInfoManager.setList(context, DeptWardList, DeptWard.class, true);
    }

// SpeechCommand

    public static List<SpeechCommand> getSpeechCommandList(Context context) {
        // Unlike the DeptWard and ClinicalGroup list methods, the SpeechCommand list methods take
        // no lock.
        return RuntimeInfoManager.getList(context, SpeechCommand.class, true);
    }

    public static void updateSpeechCommandList(Context context, List<SpeechCommand> speechCommandList) {
        RuntimeInfoManager.setList(context, speechCommandList, SpeechCommand.class, true);
    }

// SystemSettings

    public static SystemSettings getSystemSettings(Context context) {
        try {
            return RuntimeInfoManager.get(context, SystemSettings.class);
        } catch (InstanceEmptyException e) {
            return new SystemSettings();
        }
    }

    public static void updateSystemSettings(Context context, SystemSettings systemSettings) {
        RuntimeInfoManager.set(context, systemSettings);
    }

// Hospital

    public static Hospital getHospital(Context context) {
        try {
            return RuntimeInfoManager.get(context, Hospital.class);
        } catch (InstanceEmptyException e) {
            return new Hospital();
        }
    }

    public static void updateHospital(Context context, Hospital hospital) {
        RuntimeInfoManager.set(context, hospital);
    }

// Clinical Group

    public static ClinicalGroup getSelectClinicalGroup(Context context) {
        try {
            return RuntimeInfoManager.get(context, ClinicalGroup.class);
        } catch (InstanceEmptyException e) {
            // Falls back to a group built from two empty strings, where the other getters use a
            // no-argument constructor.
            return new ClinicalGroup("", "");
        }
    }

    public static void updateSelectClinicalGroup(Context context, ClinicalGroup clinicalGroup) {
        RuntimeInfoManager.set(context, clinicalGroup);
    }

    public static synchronized List<ClinicalGroup> getClinicalGroupList(Context context) {
        return RuntimeInfoManager.getList(context, ClinicalGroup.class, true);
    }

    public static synchronized void updateClinicalGroupList(Context context, List<ClinicalGroup> clinicalGroupList) {
        RuntimeInfoManager.setList(context, clinicalGroupList, ClinicalGroup.class, true);
    }

}
