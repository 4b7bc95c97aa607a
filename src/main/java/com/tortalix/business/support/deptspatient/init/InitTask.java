/*
 * Performs login and initial data loading on EnvironmentHelper's worker thread and reports the
 * outcome only through InitHandler messages. run posts a login request, caches the returned user
 * and function list, and, unless the device-permission branch stops it, loads dept wards, system
 * configuration and speech commands in that order before sending success (what 2). Every server
 * response passes checkResponse. Any InitException, IOException or JSONException ends the run with
 * one failure message. userChanged, set during login, decides in isSelectedMissing whether the
 * cached ward selection is replaced.
 */
package com.tortalix.business.support.deptspatient.init;

import android.content.Context;
import android.text.TextUtils;

import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.doctor.variant.VariantManager;
import com.tortalix.envrionment.Function;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.envrionment.SYSConfig;
import com.tortalix.envrionment.model.DeptWard;
import com.tortalix.envrionment.model.FunctionItem;
import com.tortalix.envrionment.model.LoginUser;
import com.tortalix.envrionment.model.SpeechCommand;
import com.tortalix.envrionment.model.SystemConfig;
import com.tortalix.lib.common.http.RequestParams;
import com.tortalix.lib.common.log.L;
import com.tortalix.lib.common.util.DeviceUtil;
import com.tortalix.lib.common.util.JSON;
import com.tortalix.lib.common.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
final class InitTask implements Runnable {
    /**
     * Set in run before loadDeptWards is called and read by isSelectedMissing; true when the
     * logged-in id differs from the cached user's id.
     */
    private boolean userChanged;
    private Context context;
    private InitHandler handler;
    private String username;

    InitTask(Context context, InitHandler handler, String username) {
        this.context = context;
        this.handler = handler;
        this.username = username;
    }

    @Override
    public final void run() {
        try {
            //获取用户名，构造一个Request类
            RequestParams request = new RequestParams();
            request.put("user", username);
            request.put("pwd", "");
            //设备MAC地址
            request.put("$mac", DeviceUtil.getAddressMAC(context));
            //设备名
            request.put("$deviceName", DeviceUtil.getSystemModel());
            request.put("$deviceId", DeviceUtil.getUniqueIdentifier(context));
            //操作系统
            request.put("$os", "Android");
            //版本
            request.put("$ver", DeviceUtil.getSystemVersion());
            //登录网络访问Http
            String loginPart = "/api/data/login?";
            // Every endpoint appends a path to whatever host GlobalCache holds when the task runs.
            String urlLogin = GlobalCache.getHost(context) + loginPart;
            String responseLogin = HttpRequestManager.asyncPostAsString(context, false, urlLogin, request);
            JSONObject jsonLogin = new JSONObject(responseLogin);
            //js结果是否正确
            checkResponse(jsonLogin);
            //相应内容转化为模型对象
            LoginUser loginUser = JSON.parse(jsonLogin, "data", LoginUser.class);
            //拿到内存模型，跟当前用户比较，以判别用户是否有切换
            LoginUser cacheLoginUser = GlobalCache.getLoginUser(context);
            // Compared before updateLoginUser overwrites the cache; swapping these two lines would
            // compare the new user with itself.
            userChanged = !TextUtils.equals(loginUser.getId(), cacheLoginUser.getId());
            GlobalCache.updateLoginUser(context, loginUser);
            //更新功能权限表
            JSONObject jsonData = jsonLogin.getJSONObject("data");
            Function.updateFunctionList(context, JSON.parseArray(jsonData, "functions", FunctionItem.class));
            //是否继续初始化
            boolean check = true;
            //判断功能权限表中，是否包含手机认证信息
            if (Function.contains(context, Function.Phone.CHECK_DEVICE_PERMISSIONS)) {
                //isYxdl为真时跳过设备校验
                if (!loginUser.isYxdl()) {
                    // Codes 0, 1, 2 and 4 throw and become failures through the catch below, while
                    // 3 and 5 post their own failure and then clear check.
                    switch (loginUser.getJzdlxx()) {
                        case "0":
                            //没有注册信息
                            throw new InitException("没有注册信息,请先注册");
                        case "1":
                            //审核中
                            throw new InitException("审核中，请等待审核");
                        case "2":
                            //申请被拒绝
                            throw new InitException("申请被拒绝");
                        case "3":
                            //需要绑定
                            if (!StringUtil.isMobile(String.valueOf(username))) {
                                throw new InitException("请输入正确的手机号");
                            }
                            handler.sendFailure("需要进行绑定");
                            break;
                        case "4":
                            //密码错误
                            throw new InitException("密码错误");
                        case "5":
                            //设备验证
                            handler.sendFailure("需要进行设备验证");
                            break;
                    }
                    check = false;
                }
            }
            // Wards load first; a failure there skips configuration and speech loading entirely.
            if (check) {
                //获取科室病区列表
                loadDeptWards();
                //访问网络数据接口 获取常量配置接口
                String getSysconfigPart = "/api/data/config/used";
                String urlSysconfig = GlobalCache.getHost(context) + getSysconfigPart;
                String responseSysconfig = HttpRequestManager.asyncGetAsString(context, false, urlSysconfig);
                JSONObject jsonSysconfig = new JSONObject(responseSysconfig);
                checkResponse(jsonSysconfig);
                //将相应内容转化为模型数据
                List<SystemConfig> systemConfigList = JSON.parseArray(jsonSysconfig, "data", SystemConfig.class);
                // An empty list fails here, just as an empty ward or speech list does, so success
                // needs all three to be non-empty.
                if (systemConfigList.size() != 0) {
                    SYSConfig.updateSystemConfigMap(context, systemConfigList);
                } else {
                    throw new InitException("获取配置信息失败...");
                }
                // 医生语音指令列表
                String getSpeechCommandsPart = "/api/data/speech/instruction-list?scope=dr";
                String urlSpeechCommands = GlobalCache.getHost(context) + getSpeechCommandsPart;
                String responseSpeechCommands = HttpRequestManager.asyncGetAsString(context, false, urlSpeechCommands);
                JSONObject jsonSpeechCommands = new JSONObject(responseSpeechCommands);
                checkResponse(jsonSpeechCommands);
                List<SpeechCommand> speechCommands = JSON.parseArray(jsonSpeechCommands, "data", SpeechCommand.class);
                if (speechCommands.size() != 0) {
                    GlobalCache.updateSpeechCommandList(context, speechCommands);
                } else {
                    throw new InitException("获取语音命令失败...");
                }
                // Success is sent only after every step above has completed without throwing.
                VariantManager.update(context, "ngari");
                //发送完成消息
                handler.sendEmptyMessage(2);
            }
        } catch (IOException | JSONException ioe) {
            // Network and parse errors collapse to one generic message, while InitException keeps
            // its own text.
            handler.sendFailure("请求异常");
        } catch (InitException exception) {
            handler.sendFailure(exception.getMessage());
        }
    }

    /**
     * 加载医生科室和病区
     */
    private void loadDeptWards() throws IOException, JSONException, InitException {
        //获得当前登录人
        LoginUser loginUser = GlobalCache.getLoginUser(context);
        // Uses the cached user that run has just updated, so the id is the newly logged-in one.
        String getDeptWardPart = "/api/data/dept/dr-map?ysdm=" + loginUser.getId();
        String urlDeptWard = GlobalCache.getHost(context) + getDeptWardPart;
        //获取科室和病区
        String responseDeptWard = HttpRequestManager.asyncGetAsString(context, false, urlDeptWard);
        JSONObject jsonDeptWard = new JSONObject(responseDeptWard);
        //判断网络信息状态是否正确
        checkResponse(jsonDeptWard);
        //转化为科室和病房所属医生集合
        List<DeptWardItem> deptWardItems = JSON.parseArray(jsonDeptWard, "data", DeptWardItem.class);
        if (deptWardItems.size() != 0) {
            List<DeptWard> deptWards = new ArrayList<>();
            for (DeptWardItem item : deptWardItems) {
                deptWards.add(new DeptWard(item.ksdm, item.ksmc, item.bqdm, item.bqmc));
            }
            GlobalCache.updateDeptWardList(context, deptWards);

            // A first ward by name order is chosen only when the user changed, the saved selection
            // is empty or it is absent from the new list.
            if (this.isSelectedMissing(deptWards)) {
                DeptWard firstDeptWard = pickFirstDeptWard(deptWardItems);
                L.d(context, "getDeptWardList", "firstDeptWard = " + firstDeptWard);
                GlobalCache.updateSelectDeptWard(context, firstDeptWard);
            }
        } else {
            //抛出异常
            throw new InitException("暂未配置病区，请联系管理员...");
        }
    }

    /**
     * 从给定的DeptWardItem列表中抽拿出一个DeptWard
     *
     * @param source 原始数据
     * @return DeptWard
     */
    private static DeptWard pickFirstDeptWard(List<DeptWardItem> source) {
        // Returns null for an empty list, though loadDeptWards calls this only with a non-empty
        // one.
        if (source.size() == 0) {
            return null;
        }
        List<DeptWardItem> temp = new ArrayList<>();
        //将首字母为#的科室移到临时列表
        Iterator<DeptWardItem> iterator = source.iterator();
        // Items whose computed first letter is "#" are moved out of source, which is the caller's
        // list and is changed here, so they are used only when nothing else remains.
        while (iterator.hasNext()) {
            DeptWardItem deptWardItem = iterator.next();
            //解析提取科室名称首字母
            deptWardItem.firstLetter = StringUtil
                    .parsFirstLetterIneUpperCase(deptWardItem.ksmc, "#");
            //判断首字母是否为#
            if (TextUtils.equals(deptWardItem.firstLetter, "#")) {
                iterator.remove();
                temp.add(deptWardItem);
            }
        }
        if (source.size() == 0) {
            //全部为#时使用临时列表
            source = temp;
        }
        // Keeps the smallest firstLetter, breaking ties by ksmc, and any item replaces a current
        // choice whose ksmc is empty; e.g. first letters N, E and # select the E item.
        DeptWardItem compare = source.get(0);
        for (DeptWardItem deptWardItem : source) {
            if (TextUtils.isEmpty(compare.ksmc) ||
                    deptWardItem.firstLetter.compareTo(compare.firstLetter) < 0 ||
                    (deptWardItem.firstLetter.equals(compare.firstLetter) &&
                            !TextUtils.isEmpty(deptWardItem.ksmc) &&
                            deptWardItem.ksmc.compareTo(compare.ksmc) < 0)) {
                //获取字典排序比较小的句柄
                compare = deptWardItem;
            }
        }
        return new DeptWard(compare.ksdm, compare.ksmc, compare.bqdm, compare.bqmc);
    }

    /**
     * 判断所给的病区列表中，是否不包含已选中的项目
     *
     * @param deptWards 需要匹配的病区列表
     * @return boolean
     */
    private boolean isSelectedMissing(List<DeptWard> deptWards) {
        DeptWard selectedDeptWard = GlobalCache.getSelectDeptWard(context);
        // The saved selection survives only when the user is unchanged, it is not empty and some
        // new ward matches it through sameAs.
        if (userChanged || selectedDeptWard.isEmpty()) {
            return true;
        }
        boolean missing = true;
        for (DeptWard deptWard : deptWards) {
            if (deptWard.sameAs(selectedDeptWard)) {
                missing = false;
                break;
            }
        }
        return missing;
    }

    /**
     * 检查返回返回相应是否合法
     *
     * @param jsonObject 返回内容对象
     */
    private void checkResponse(JSONObject jsonObject) throws InitException {
        try {
            //获取状态是否正确
            if (jsonObject.getBoolean("success")) {
                return;
            }
            //获取返回的状态码
            int code = jsonObject.getInt("code");
            //如果code > 10000 则抛出异常
            if (code > 10000) {
                throw new InitException(jsonObject.getString("message"));
            }
            throw new InitException("请求异常");
        } catch (JSONException e) {
            //Json配置异常
            throw new InitException("请求异常");
        }
    }

    /**
     * 初始化登录异常类
     */
    final class InitException extends Exception {
        InitException(String message) {
            super(message);
        }
    }

    /**
     * 病房和科室，字段名与接口返回的JSON键对应
     */
    class DeptWardItem {
        /**
         * InitTask reads these private fields directly, as its enclosing class may; firstLetter is
         * filled in by pickFirstDeptWard.
         */
        private String bqdm;
        private String bqmc;
        private String firstLetter;
        private String ksdm;
        private String ksmc;

        private DeptWardItem() {
        }
    }


}
