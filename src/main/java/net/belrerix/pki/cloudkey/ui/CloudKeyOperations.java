/*
 * Wraps cloud-key service calls as background tasks for Android callers. Each public method
 * creates the inherited taskRunner only if it is still null, refuses to start while that runner is
 * busy, registers the caller's listener, and hands the runner a BackgroundTask whose
 * doInBackground result is the operation's outcome. Most tasks first obtain a token from
 * pollStatus, readSmsCode, fetchCertInfo or signData, pass it to authorizeWithPin, and only on a
 * positive result go on to encryptBytes or report success. Every method shares the one runner and
 * its listener. A call made while a task is running therefore returns 0 and leaves the earlier
 * listener in place. Exceptions of the caught types are printed and turn into a null or false
 * result; four paths also call savePwdByCert when the last error's server code is -3.
 */
package net.belrerix.pki.cloudkey.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.mgr.PwdBuffManager;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyAccount;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * 云签名服务的操作集，定了各种与服务交互的操作。
 */
public class CloudKeyOperations extends CertTasks{
	
	
	/**
	 * 用服务端密码+辅助应用PIN码进行签名，自动完成申请令牌、令牌登陆、生成签名。
	 * 
	 * @param sessionType 会话类型
	 * @param signAlg 签名算法
	 * @param content 待签名数据
	 * @param cert 服务证书
	 * @param ctx 调用此方法的Android端上下文
	 * @param pinHandler PIN码输入回调
	 * @param listener 方法的调用结果回调
	 * @return 是否已开启任务
	 */
	public final int signWithAccountAsync(final int sessionType, final int signAlg, 
			final String content, final Certificate cert, final Context ctx,
			final Handler pinHandler, ThreadCallback<byte[]> listener) {
		// The runner is built only while the field is null, so later calls reuse it and their own
		// ctx is not used to create it.
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		//阻止任务冲突
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		final Context context = ctx;
		// The listener is set before execute so this task's result reaches this caller; it
		// replaces whatever listener an earlier task left on the shared runner.
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			// The returned byte[] is the task result: the signature, or null when any step fails
			// or throws PkiException.
			@Override
			public Object doInBackground() {
				// sig stays null unless all three steps succeed; an empty token or a non-positive
				// authorizeWithPin result skips signing entirely.
				byte[] sig = null;
				try {
					// The account's auth user id, together with cert and context, selects which
					// stored password readPwdByCert returns.
					CloudKeyAccount ak = cloudKeyService.getCloudKeyAccount(cert); //根据cert找到云签服务的账户关系
					String pwd = PwdBuffManager.getInstance().readPwdByCert( //以下先后找签名密码
							ak.getAuthUserId(), cert, context);
					
					//以下先申请令牌，再用令牌登录会话，若成功，再进行签名
					String token = cloudKeyService.pollStatus(
							sessionType, pwd, cert, pinHandler);
					
					// TextUtils.isEmpty treats both null and "" as no token, so the login and
					// signing steps are skipped and sig remains null.
					if(!TextUtils.isEmpty(token)){
						int result = cloudKeyService.authorizeWithPin(sessionType, 0, null, token, cert);
					
						// Only a positive authorizeWithPin result counts as a logged-in session;
						// zero or a negative value leaves sig null.
						if(result > 0)
							sig =  cloudKeyService.encryptBytes(sessionType, signAlg, 
								content, cert, pinHandler);
					}
					
				} catch(PkiException e) {
					e.printStackTrace();
					// After the exception, getLastError is consulted; only a server code of -3
					// triggers savePwdByCert for this sessionType and cert, and the task still
					// returns null either way.
					ErrorMessage err = getLastError();
					// The null check on getServerCode comes first because comparing a null Integer
					// with -3 would unbox it and throw.
					if(err != null && err.getServerCode() != null) {
						if(err.getServerCode() == -3)
							PwdBuffManager.getInstance().savePwdByCert(sessionType, cert);
						
					}
				}
				return sig;
			}
		});
		
		// 1 only means the task was handed to the runner; the signature or null arrives later
		// through the listener.
		return 1;
	}
	
	/**
	 * 通过辅助应用PIN码申请令牌、令牌登陆，再对数据进行签名。
	 * 
	 * @param sessionType 会话类型
	 * @param signAlg 签名算法
	 * @param content 用于申请令牌的数据
	 * @param digestHex 待签名数据
	 * @param cert 服务证书
	 * @param ctx 调用此方法的Android端上下文
	 * @param pinHandler PIN码输入回调
	 * @param listener 方法的调用结果回调
	 * @return 是否已开启任务
	 */
	public final int signAsync(final int sessionType, final int signAlg, 
			final String content, final String digestHex,
			final Certificate cert, final Context ctx,
			final Handler pinHandler, ThreadCallback<byte[]> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		//阻止任务冲突
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			@Override
			public Object doInBackground() {
				byte[] sig = null;
				try {
					//以下，通过辅助应用的回调申请令牌并登录会话，若成功，再进行签名
					String token = cloudKeyService.readSmsCode(content, pinHandler);
					
		
					// content goes to readSmsCode with pinHandler to obtain the token, while
					// digestHex, not content, is what encryptBytes signs after a successful login.
					if(!TextUtils.isEmpty(token))
						if(cloudKeyService.authorizeWithPin(sessionType, 0, null, token, cert) > 0)
							sig = cloudKeyService.encryptBytes(sessionType, signAlg, 
									digestHex, cert, pinHandler);
				} catch (PkiException e) {
						e.printStackTrace();
				} catch (InterruptedException e) {
				}
				// A PkiException and an InterruptedException from readSmsCode both end here with
				// sig null; the interruption is caught without rethrowing.
				return sig;
			}
		});
		
		return 1;
	}
	
	/**
	 * 直接对数据进行签名，不申请令牌。
	 * 
	 * @param sessionType 会话类型
	 * @param signAlg 签名算法
	 * @param content 待签名数据
	 * @param cert 服务证书
	 * @param ctx 调用此方法的Android端上下文
	 * @param listener 方法的调用结果回调
	 * @return 是否已开启任务
	 */
	public final int signDirectAsync(final int sessionType, final int signAlg,
			final String content, final Certificate cert, final Context ctx,
			ThreadCallback<byte[]> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		//阻止任务冲突
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			@Override
			public Object doInBackground() {
				byte[] sig = null;
				try {
					// No token or authorizeWithPin step precedes this call, and encryptBytes
					// receives a null handler instead of a caller's pinHandler.
					sig = cloudKeyService.encryptBytes(sessionType, signAlg, 
							content, cert, null);
				} catch (PkiException e) {
					e.printStackTrace();
				}
				return sig;
			}
		});
		
		return 1;
	}
	
	/**
	 * 上传签名图片申请令牌，并用令牌登录会话。
	 * 
	 * @param sessionType 会话类型
	 * @param fileType 文件类型
	 * @param fileName 文件名
	 * @param cert 服务证书
	 * @param imageData 图片数据
	 * @param ctx 调用此方法的Android端上下文
	 * @param listener 方法的调用结果回调
	 * @return 是否已开启任务
	 */
	public final int uploadImageAsync(final int sessionType, 
			final String fileType, final String fileName,
			final Certificate cert, final Bitmap imageData, final Context ctx, 
			ThreadCallback<Boolean> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		//阻止任务冲突
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		final Context context = ctx;
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			@Override
			public Object doInBackground() {
				boolean isSign = false;
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The bitmap is JPEG-encoded at quality 100, the highest setting
					// Bitmap.compress accepts, into an in-memory buffer.
					imageData.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					// Flag 2 is Base64.NO_WRAP, so the encoded image is one line without breaks;
					// this string is what signData receives as the image payload.
					String bimap = Base64.encodeToString(baos.toByteArray(), 2);
					
					CloudKeyAccount ak = cloudKeyService.getCloudKeyAccount(cert); //根据cert找到云签服务的账户关系
					// Same password lookup as signWithAccountAsync: the account's auth user id,
					// cert and context pick the stored password sent with the image.
					String pwd = PwdBuffManager.getInstance().readPwdByCert( //以下先后找签名密码
							ak.getAuthUserId(), cert, context);
					
					//以下上传图片申请令牌，再用令牌登录会话
					String token = cloudKeyService.signData(
							sessionType, bimap, fileType,
							pwd, fileName, cert, null);
					
					// The token returned by signData, built from image, fileType, password and
					// fileName, drives the same authorizeWithPin login as the signing paths.
					if(!TextUtils.isEmpty(token)){
						int result = cloudKeyService.authorizeWithPin(sessionType, 0, null, token, cert);
					
						// isSign becomes true only for a positive result; because it is a
						// primitive boolean, the value this task returns is never null.
						isSign = result > 0; 
					}
				} catch(PkiException e) {
					e.printStackTrace();
					ErrorMessage err = getLastError();
					if(err != null && err.getServerCode() != null) {
						// As in signWithAccountAsync, server code -3 from getLastError leads to
						// savePwdByCert with sessionType and cert.
						if(err.getServerCode() == -3)
							PwdBuffManager.getInstance().savePwdByCert(sessionType, cert);
					}
				}
				return isSign;
			}
		});
		
		return 1;
	}
	
	/**
	 * 把需要签名的文本的摘要提交到服务
	 * 
	 * @param sessionType
	 * @param content
	 * @param cert
	 * @param ctx Android上下文
	 * @param pinHandler
	 * @param listener
	 * @return 是否已启动任务
	 */
	public final int submitTextAsync(final int sessionType,
			final String content,
			final Certificate cert, 
			final Context ctx,
			final Handler pinHandler, ThreadCallback<Integer> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			@Override
			public Object doInBackground() {
				Integer code = null;
				try {
					// content is encoded as UTF-8 and hashed by computeHashHex; that hex digest,
					// not the text itself, is the second argument to unbindAccount.
					String digestHex = DeviceInfoUtil
							.computeHashHex(content.getBytes("utf-8"));
					code = cloudKeyService.unbindAccount(
							sessionType,
							digestHex, cert, pinHandler);
				} catch (PkiException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					// Java platforms are required to support UTF-8, so this catch only guards the
					// checked exception that getBytes declares.
					e.printStackTrace();
				}
				// code stays null when hashing or the service call throws, so null separates
				// failure from any code unbindAccount returns.
				return code;
			}
			
		});
		return 1;
	}
	
	/**
	 * 让服务用保存的账户密码发起一次pushApply
	 * 
	 * @param sessionType
	 * @param cert
	 * @param ctx Android上下文
	 * @param pinHandler PIN码回调
	 * @param listener
	 * @return 是否已启动任务
	 */
	public final int submitAccountAsync(final int sessionType,
			final Certificate cert, 
			final Context ctx,
			final Handler pinHandler, ThreadCallback<Integer> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			@Override
			public Object doInBackground() {
				Integer code = null;
				try {
					// Here readPwdByCert is keyed by sessionType rather than an account's auth
					// user id, and the password it returns is passed to unbindAccount.
					String pwd = PwdBuffManager
							.getInstance()
							.readPwdByCert(sessionType, 
									cert, ctx);
					code = cloudKeyService.unbindAccount(sessionType, pwd, cert, pinHandler);
				} catch (PkiException e) {
					e.printStackTrace();
					// This path reads the error from cloudKeyService.getErrorMessage rather than
					// getLastError, then applies the same -3 check before savePwdByCert.
					ErrorMessage err = cloudKeyService.getErrorMessage();
					if(err != null && err.getServerCode() != null) {
						if(err.getServerCode() == -3)
							PwdBuffManager.getInstance().savePwdByCert(sessionType, cert);
					}
				}
				return code;
			}
			
		});
		return 1;
	}

	/**
	 * 获取服务二维码
	 * 
	 * @param ctx Android上下文
	 * @param cert
	 * @param pinHandler
	 * @param sessionType
	 * @param listener
	 * @return 是否已启动任务
	 */
	public final int fetchServiceQrAsync(final Context ctx, 
			final Certificate cert, final Handler pinHandler,
			final int sessionType, ThreadCallback<CKServiceQR> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			@Override
			public Object doInBackground() {
				CKServiceQR qr = null;
				try {
					// The CKServiceQR from getQrCodeInfo is returned as is, or null if it throws
					// PkiException; no token or login step is involved.
					qr = cloudKeyService.getQrCodeInfo(
							sessionType, cert, pinHandler);
				} catch (PkiException e) {
					e.printStackTrace();
				}
				return qr;
			}
			
		});
		return 1;
	}

	/**
	 * 
	 * 客户端接收到验证码后申请令牌，登录会话并签名
	 * 
	 * @param sessionType
	 * @param alg
	 * @param code
	 * @param content
	 * @param cert
	 * @param ctx Android上下文
	 * @param pinHandler 辅助应用回调
	 * @param listener 调用结果回调
	 * @return 是否已经启动任务
	 */
	public final int signWithCodeAsync(final int sessionType, 
			final int alg,
			final String code, final String content,
			final Certificate cert,
			final Context ctx,
			final Handler pinHandler, ThreadCallback<byte[]> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		//阻止任务冲突
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			@Override
			public Object doInBackground() {
				byte[] sig = null;
				try {
					// code is passed as received to fetchCertInfo, whose return value serves as
					// the token for the following authorizeWithPin call.
					String token = cloudKeyService.fetchCertInfo(
							sessionType, code, cert, pinHandler);
										
					if(!TextUtils.isEmpty(token))
						if(cloudKeyService.authorizeWithPin(sessionType, 0, null, token, cert) > 0)
							sig = cloudKeyService.encryptBytes(sessionType, alg, 
									content, cert, pinHandler);
				} catch (PkiException e) {
					e.printStackTrace();
				}
				return sig;
			}
			
		});
		return 1;
	}

	/**
	 * 
	 * 对code计算摘要后申请令牌，登录会话并签名
	 * 
	 * @param sessionType
	 * @param alg
	 * @param code
	 * @param content
	 * @param cert
	 * @param ctx Android上下文
	 * @param pinHandler 辅助应用回调
	 * @param listener 调用结果回调
	 * @return 是否已经启动任务
	 */
	public final int signBase64Async(final int sessionType, 
			final int alg,
			final String code, final String content,
			final Certificate cert,
			final Context ctx,
			final Handler pinHandler, ThreadCallback<byte[]> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		//阻止任务冲突
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			@Override
			public Object doInBackground() {
				byte[] sig = null;
				try {
					// code, not content, is UTF-8 encoded and hashed; its hex digest is what
					// pollStatus receives to produce the token.
					String digestHex = DeviceInfoUtil.computeHashHex(
							code.getBytes("utf-8"));
					String token = cloudKeyService.pollStatus(
							sessionType, digestHex, cert, pinHandler);
										
					if(!TextUtils.isEmpty(token))
						if(cloudKeyService.authorizeWithPin(sessionType, 0, null, token, cert) > 0) {
							sig = cloudKeyService.encryptBytes(sessionType, alg, 
									content, cert, pinHandler);
							// Both calls run only after a successful login; the signBytes result,
							// computed from digestHex and content, replaces the encryptBytes
							// result, so the listener receives what signBytes returns.
							sig = cloudKeyService.signBytes(alg, sessionType, 
									digestHex, content, cert, pinHandler);
						}
				} catch (PkiException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return sig;
			}
			
		});
		return 1;
	}

	/**
	 * 用验证码申请令牌并登录会话，返回是否成功。
	 * 
	 * @param sessionType
	 * @param content
	 * @param cert
	 * @param ctx Android上下文
	 * @param pinHandler
	 * @param listener
	 * @return 是否已启动任务
	 */
	public final int checkCodeAsync(final int sessionType, final String content,
			final Certificate cert, final Context ctx,
			final Handler pinHandler, ThreadCallback<Boolean> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			// doWork performs the token and login steps and yields a Boolean; doInBackground only
			// returns it as the task result.
			private Boolean doWork() {
				boolean ok = false;
				try {
					String token = cloudKeyService.fetchCertInfo(
							sessionType, content, cert, pinHandler);
										
					// fetchCertInfo gets content here, and ok stays false when the token is empty
					// or authorizeWithPin returns zero or less.
					if(!TextUtils.isEmpty(token))
						ok = cloudKeyService.authorizeWithPin(sessionType, 0, null, token, cert) > 0;
					
				} catch (PkiException e) {
					e.printStackTrace();
				}
				
				return ok;
			}
			
			@Override
			public Object doInBackground() {
				return doWork();
			}
			
		});
		return 1;
	}
	
	/**
	 * 通过辅助应用PIN码申请令牌并登录会话，返回是否成功。
	 * 
	 * @param sessionType
	 * @param content
	 * @param cert
	 * @param ctx Android上下文
	 * @param pinHandler 辅助应用回调
	 * @param listener
	 * @return 是否已启动任务
	 */
	public final int checkPinAsync(final int sessionType, final String content,
			final Certificate cert, final Context ctx,
			final Handler pinHandler, ThreadCallback<Boolean> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			private Boolean doWork() {
				boolean ok = false;
				try {
					String token = cloudKeyService.readSmsCode(
							content, pinHandler);
										
					// The token comes from readSmsCode with pinHandler, the same source signAsync
					// uses before signing.
					if(!TextUtils.isEmpty(token))
						ok = cloudKeyService.authorizeWithPin(sessionType, 0, null, token, cert) > 0;
					
				} catch (PkiException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
				}
				
				// An InterruptedException is caught silently, so an interrupted wait yields false,
				// the same as a failed login.
				return ok;
			}
			
			@Override
			public Object doInBackground() {
				return doWork();
			}
			
		});
		return 1;
	}
	
	/**
	 * 用保存的账户密码申请令牌并登录会话，返回是否成功。
	 * 
	 * @param sessionType
	 * @param cert
	 * @param ctx Android上下文
	 * @param pinHandler 辅助应用回调
	 * @param listener
	 * @return 是否已启动任务
	 */
	public final int checkAccountAsync(final int sessionType,
			final Certificate cert, final Context ctx,
			final Handler pinHandler, ThreadCallback<Boolean> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			private Boolean doWork() {
				boolean ok = false;
				try {
					// Same password lookup as signWithAccountAsync: account auth user id, cert and
					// ctx select the stored password passed to pollStatus.
					CloudKeyAccount ak = cloudKeyService.getCloudKeyAccount(cert);
					String pwd = PwdBuffManager.getInstance().readPwdByCert(
							ak.getAuthUserId(), cert, ctx);
					
					String token = cloudKeyService.pollStatus(
							sessionType, pwd, cert, pinHandler);
										
					if(!TextUtils.isEmpty(token))
						ok = cloudKeyService.authorizeWithPin(sessionType, 0, null, token, cert) > 0;
					
				} catch (PkiException e) {
					e.printStackTrace();
					ErrorMessage err = getLastError();
					if(err != null && err.getServerCode() != null) {
						if(err.getServerCode() == -3)
							PwdBuffManager.getInstance().savePwdByCert(sessionType, cert);
					}
					// Unlike the other check methods, a PkiException here yields null instead of
					// false, so the listener can see true, false for an empty token or failed
					// login, and null for an exception.
					return null;
				}
				
				return ok;
			}
			
			@Override
			public Object doInBackground() {
				return doWork();
			}
			
		});
		return 1;
	}
	
	/**
	 * 对文本计算摘要后申请令牌并登录会话，返回是否成功。
	 * 
	 * @param sessionType
	 * @param content
	 * @param cert
	 * @param ctx Android上下文
	 * @param pinHandler 辅助应用回调
	 * @param listener
	 * @return 是否已启动任务
	 */
	public final int checkBase64Async(final int sessionType, final String content,
			final Certificate cert, final Context ctx,
			final Handler pinHandler, ThreadCallback<Boolean> listener) {
		if(taskRunner == null) {
			taskRunner = new ContextThreadAgent(ctx);
		}
		
		if(taskRunner.isRunning())
			return 0;
		
		//具体的任务及设置监听
		taskRunner.setListener(listener);
		taskRunner.execute(new BackgroundTask() {

			private Boolean doWork() {
				boolean ok = false;
				try {
					// content is hashed here, and its digest feeds pollStatus as the token source,
					// as signBase64Async does with its code argument.
					String digestHex = DeviceInfoUtil.computeHashHex(
							content.getBytes("utf-8"));
					String token = cloudKeyService.pollStatus(
							sessionType, digestHex, cert, pinHandler);
										
					if(!TextUtils.isEmpty(token))
						ok = cloudKeyService.authorizeWithPin(sessionType, 0, null, token, cert) > 0;
					
				} catch (PkiException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// ok remains false after either caught exception, so the listener cannot tell an
				// encoding or service error from a rejected login.
				return ok;
			}
			
			@Override
			public Object doInBackground() {
				return doWork();
			}
			
		});
		return 1;
	}

}
