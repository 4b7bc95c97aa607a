/*
 * Runs cloud key service operations off the calling thread and delivers each result to a
 * ThreadCallback. Each task method follows the same path: it creates one shared ContextThreadAgent
 * from the first Context it gets, refuses to start while that agent is running, registers the
 * callback, then executes a BackgroundTask whose doInBackground calls the service. Because the
 * agent is shared, only one task runs at a time across all methods, and Contexts passed after the
 * agent exists are ignored. Checked exceptions are printed and turned into a null, zero, false or
 * empty result instead of an error callback; getLastError reads the service's own last error.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.device.CloudKeyService;
import net.belrerix.pki.cloudkey.device.DeviceCloudKeyService2;
import net.belrerix.pki.cloudkey.model.mgr.PwdBuffManager;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceAuthUserStatus;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.utility.BitFlags;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

public class CertTasks
{
    /**
     * Service that every task calls; obtained once in the constructor.
     */
    protected CloudKeyService cloudKeyService;
    /**
     * Created on the first task call and reused afterwards; its isRunning state is what makes the
     * task methods return 0 when busy.
     */
    protected ContextThreadAgent taskRunner;

    public CertTasks()
    {
        cloudKeyService = DeviceCloudKeyService2.getInstance();
        taskRunner = null;
    }

    /**
     * Returns 1 when the bind task was started and 0 when another task is still running, in which
     * case this callback is not registered. The task binds the account, then requests the PIN
     * retry count, then reads the account back; the callback gets the CloudKeyAccount, or null if
     * any step failed.
     */
    public final int bindAccount(final int type, final String userId, final Certificate certificate, Context context, ThreadCallback<CloudKeyAccount> callback)
    {
        if (this.taskRunner == null)
        {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning())
        {
            return 0;
        }
        this.taskRunner.setListener(callback);
        this.taskRunner.execute(
            new BackgroundTask()
            {
                private CloudKeyAccount createAccount()
                {
                    CloudKeyAccount result = null;
                    try
                    {
                        int accountId = cloudKeyService.bindAccount(type, userId, certificate);
                        // Zero or negative ids count as failure and abort before the retry count
                        // is requested.
                        if (accountId <= 0)
                        {
                            throw new PkiException("未能写入或获取相关记录");
                        }
                        int status = cloudKeyService.getPinRetryCount(accountId, certificate);
                        // A non-positive result also aborts, so the account is read back only
                        // after both earlier calls reported success.
                        if (status <= 0)
                        {
                            throw new PkiException("未能更新用户信息");
                        }
                        result = cloudKeyService.getCloudKeyAccount(certificate);
                    }
                    catch (PkiException cause)
                    {
                        cause.printStackTrace();
                    }
                    return result;
                }

                @Override
                public final Object doInBackground()
                {
                    return createAccount();
                }
            }
        );
        return 1;
    }

    /**
     * Starts a background queryCount for countType and returns 1, or 0 if busy. The callback gets
     * the count, or 0 when the query throws, so 0 also stands for a failed query.
     */
    public final int runCertOperation(final int countType, final Certificate certificate, Context context, ThreadCallback<Integer> callback)
    {
        if (this.taskRunner == null)
        {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning())
        {
            return 0;
        }
        this.taskRunner.setListener(callback);
        this.taskRunner.execute(
            new BackgroundTask()
            {
                private Integer runOperation()
                {
                    Integer serial = 0;
                    try
                    {
                        serial = cloudKeyService.queryCount(countType, certificate, (Handler) null);
                    }
                    catch (PkiException e)
                    {
                        e.printStackTrace();
                    }
                    return serial;
                }

                @Override
                public final Object doInBackground()
                {
                    return runOperation();
                }
            }
        );
        return 1;
    }

    /**
     * Compresses img as JPEG at quality 100, Base64-encodes it without line breaks as the only
     * element of the codes array, and passes it with imageData and op to checkCodes. Returns 1 if
     * started, 0 if busy; the callback gets checkCodes' result, or false on failure.
     */
    public int uploadSignImage(Context context, String imageData, String op, Bitmap img, Certificate cert, ThreadCallback<Boolean> cb)
    {
        // Final copies let the anonymous task below capture the arguments.
        final ThreadCallback<Boolean> myCb = cb;
        final Certificate myCert = cert;
        final Bitmap myImg = img;
        final String myOp = op;
        final String myImgData = imageData;

        if (taskRunner == null)
        {
            taskRunner = new ContextThreadAgent(context);
        }
        if (taskRunner.isRunning())
        {
            return 0;
        }
        taskRunner.setListener(myCb);
        taskRunner.execute(
            new BackgroundTask()
            {
                private Boolean buildSignature()
                {
                    Boolean result = Boolean.FALSE;
                    try
                    {
                        //convert bitmap to byte array
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        myImg.compress(Bitmap.CompressFormat.JPEG, 100, bs);
                        byte[] jpgBytes = bs.toByteArray();
                        String[] codes = {Base64.encodeToString(jpgBytes, Base64.NO_WRAP)};
                        result = cloudKeyService.checkCodes(myImgData, codes, myOp, myCert, null);
                    }
                    catch (PkiException e)
                    {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                public final Object doInBackground()
                {
                    return buildSignature();
                }
            }
        );
        return 1;
    }

    /**
     * Loads the certificate stored under udid and imports it instead when readFile returns null.
     * The callback gets the Certificate, or null if either path throws. Returns 1 if started, 0 if
     * busy.
     */
    public final int loadCertificate(Context context, String udid, ThreadCallback<Certificate> callback)
    {
        if (this.taskRunner == null)
        {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning())
        {
            return 0;
        }
        this.taskRunner.setListener(callback);
        this.taskRunner.execute(
            new BackgroundTask()
            {
                @Override
                public final Object doInBackground()
                {
                    Certificate certificate = null;
                    try
                    {
                        byte[] certBytes = cloudKeyService.readFile(udid);

                        if (certBytes != null)
                        {
                            certificate = new Certificate(certBytes);
                        }
                        else
                        {
                            certificate = cloudKeyService.importCertificate(udid, (String) null, null);
                        }
                    }
                    catch (PkiException e)
                    {
                        e.printStackTrace();
                    }
                    return certificate;
                }
            }
        );
        return 1;
    }

    /**
     * Logs in with userName and password and gathers account data into a TypedValueStore keyed by
     * Integer: 0 holds the CloudKeyAccount, 1 its Base64 certificate and 2 the list of authorised
     * user statuses.
     */
    public final int fetchAccountInfo(final String userName, final String password, Context context, ThreadCallback<TypedValueStore> callback)
    {
        if (this.taskRunner == null)
        {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning())
        {
            return 0;
        }
        this.taskRunner.setListener(callback);
        this.taskRunner.execute(
            new BackgroundTask()
            {
                private TypedValueStore fetchAccount()
                {
                    TypedValueStore data = new TypedValueStore();
                    try
                    {
                        CloudKeyAccount loginAccount = cloudKeyService.loginAccount(userName, password, null);
                        // Keys are filled in order, so a failure leaves a partial store: if
                        // listAuthUsers throws, keys 0 and 1 are present and 2 is missing, and if
                        // the login throws, the store is empty.
                        data.put(Integer.valueOf(0), loginAccount);
                        data.put(Integer.valueOf(1), loginAccount.getCertBase64());

                        byte[] decode = Base64.decode(loginAccount.getCertBase64(), Base64.NO_WRAP);
                        Certificate userCert = new Certificate(decode);
                        List<CKServiceAuthUserStatus> statuses;
                        // The temporary certificate is freed whether listAuthUsers succeeds or
                        // throws.
                        try
                        {
                            statuses = cloudKeyService.listAuthUsers(userCert, null);
                        }
                        finally
                        {
                            userCert.free();
                        }
                        data.put(Integer.valueOf(2), statuses);
                    } catch (PkiException e) {
                        e.printStackTrace();
                    }
                    return data;
                }

                @Override
                public final Object doInBackground()
                {
                    return fetchAccount();
                }
            }
        );
        return 1;
    }

    /**
     * Looks up the account bound to certificate and passes its auth user id, plus the
     * certificate's DER bytes in Base64, to PwdBuffManager.readPwd. The callback gets that string,
     * or null on failure. Returns 1 if started, 0 if busy.
     */
    public final int requestAuthSignature(final Certificate certificate, Context context, ThreadCallback<String> callback)
    {
        if (this.taskRunner == null)
        {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning())
        {
            return 0;
        }
        this.taskRunner.setListener(callback);
        this.taskRunner.execute(
            new BackgroundTask()
            {
                private String buildAuthSignature()
                {
                    String signature = null;
                    PwdBuffManager pwdManager = PwdBuffManager.getInstance();
                    try {
                        CloudKeyAccount account = cloudKeyService.getCloudKeyAccount(certificate);
                        String certBase64 = Base64.encodeToString(certificate.derEncode(), Base64.NO_WRAP);
                        signature = pwdManager.readPwd(account.getAuthUserId(), certBase64, context);
                    } catch (PkiException e) {
                        e.printStackTrace();
                    }
                    return signature;
                }

                @Override
                public final Object doInBackground()
                {
                    return buildAuthSignature();
                }
            }
        );
        return 1;
    }

    /**
     * The callback gets getLastResult's value for certificate, or null if it throws; returns 1 if
     * started, 0 if busy.
     */
    public final int getCertStatus(Context context, Certificate certificate, ThreadCallback<Integer> callback)
    {
        if (this.taskRunner == null)
        {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning())
        {
            return 0;
        }
        this.taskRunner.setListener(callback);
        this.taskRunner.execute(
            new BackgroundTask()
            {
                private Integer queryStatus()
                {
                    Integer status = null;
                    try
                    {
                        status = cloudKeyService.getLastResult(certificate, null);
                    } catch (PkiException e) {
                        e.printStackTrace();
                    }
                    return status;
                }

                @Override
                public final Object doInBackground()
                {
                    return queryStatus();
                }
            }
        );
        return 1;
    }

    /**
     * Forwards to the shared agent; does nothing when no task has ever been started.
     */
    public final void cancel()
    {
        if (this.taskRunner != null)
        {
            this.taskRunner.cancel();
        }
    }

    /**
     * Combines two queries: the queryVersion value, plus 8 when BitFlags.hasFlag reports flag 8 in
     * getLastResult's value. A version value of 3 becomes 11 when that flag is present and stays 3
     * when it is not.
     */
    public final int getCertFlags(Context context, Certificate certificate, ThreadCallback<Integer> callback)
    {
        if (this.taskRunner == null)
        {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning())
        {
            return 0;
        }
        this.taskRunner.setListener(callback);
        this.taskRunner.execute(
            new BackgroundTask()
            {
                private Integer queryFlags()
                {
                    Integer flags = null;
                    try {
                        flags = cloudKeyService.queryVersion(certificate, null);
                        // If this second call throws, flags keeps the plain version value; if
                        // queryVersion throws, the callback gets null.
                        Integer status = cloudKeyService.getLastResult(certificate, null);
                        if (BitFlags.hasFlag(status.intValue(), 8))
                        {
                            flags = Integer.valueOf(flags.intValue() + 8);
                        }
                    } catch (PkiException e) {
                        e.printStackTrace();
                    }
                    return flags;
                }

                @Override
                public final Object doInBackground()
                {
                    return queryFlags();
                }
            }
        );
        return 1;
    }

    /**
     * Reads the service's most recent error rather than one tied to a particular task.
     */
    public final ErrorMessage getLastError()
    {
        return cloudKeyService.getErrorMessage();
    }

    /**
     * Returns nothing, so a call made while a task runs is dropped with no sign to the caller. The
     * task passes getRemainingCount's number to getCertSerial and that serial to checkAuthState,
     * and hands the final Integer, or null on failure, to the callback.
     */
    public final void saveCertificate(Context context, Certificate certificate, ThreadCallback<Integer> callback)
    {
        if (this.taskRunner == null)
        {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning())
        {
            return;
        }
        this.taskRunner.setListener(callback);
        this.taskRunner.execute(
            new BackgroundTask()
            {
                @Override
                public final Object doInBackground()
                {
                    Integer flags = null;
                    try
                    {
                        int serial = cloudKeyService.getRemainingCount(certificate);
                        String certSn = cloudKeyService.getCertSerial(serial, certificate);
                        flags = cloudKeyService.checkAuthState(certSn, (Handler) null);
                    } catch (PkiException e) {
                        e.printStackTrace();
                    }
                    return flags;
                }
            }
        );
    }

    /**
     * The callback gets the store built by createSession; on a PkiException or JSONException it
     * gets an empty TypedValueStore rather than null.
     */
    public final int fetchCertInfo(Context context, Certificate certificate, ThreadCallback<TypedValueStore> callback)
    {
        if (this.taskRunner == null)
        {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning())
        {
            return 0;
        }
        this.taskRunner.setListener(callback);
        this.taskRunner.execute(
            new BackgroundTask()
            {
                private TypedValueStore loadCertInfo()
                {
                    TypedValueStore info = new TypedValueStore();
                    try {
                        info = cloudKeyService.createSession(context, certificate, (Handler) null);
                    } catch (PkiException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return info;
                }

                @Override
                public final Object doInBackground()
                {
                    return loadCertInfo();
                }
            }
        );
        return 1;
    }

    /**
     * The callback gets the CloudKeyAccount bound to certificate, or null if the lookup throws;
     * returns 1 if started, 0 if busy.
     */
    public final int fetchAccountByCert(Context context, Certificate certificate, ThreadCallback<CloudKeyAccount> cb)
    {
        if (this.taskRunner == null)
        {
            this.taskRunner = new ContextThreadAgent(context);
        }
        if (this.taskRunner.isRunning())
        {
            return 0;
        }
        this.taskRunner.setListener(cb);
        this.taskRunner.execute(
            new BackgroundTask()
            {
                private CloudKeyAccount queryAccount()
                {
                    CloudKeyAccount acct = null;
                    try {
                        acct = cloudKeyService.getCloudKeyAccount(certificate);
                    } catch (PkiException e) {
                        e.printStackTrace();
                    }
                    return acct;
                }

                @Override
                public final Object doInBackground()
                {
                    return queryAccount();
                }
            }
        );
        return 1;
    }
}
