/*
 * Posts a JSON string to a URL with HttpURLConnection and hands the response stream to a
 * ResponseHandler2. sendDataTo wraps sendRequest with a handler that buffers the body into a
 * string, while sendRequest reports each stage to the optional progressListener and records the
 * status in mHttpCode. For https URLs, configureSsl installs a socket factory whose trust comes
 * from the platform CAs together with a bundled BKS store, combined by CompositeTrustManager. The
 * SSLContext, the status code and the content length are instance fields that each request reuses
 * or overwrites.
 */
package net.belrerix.pki.cloudkey.utility.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.utility.CKLog;

public class HttpJsonSend {
  static {
    // These properties are process-wide and affect every HttpURLConnection in the app: keep-alive
    // stays on, and at most one idle connection is kept for reuse.
    System.setProperty("http.keepAlive", "true");
    System.setProperty("http.maxConnections", "1");
  }

  /**
   * Milliseconds: 30 s to connect, and 15 s for each blocking read rather than for the whole
   * response.
   */
  private final int connectTimeout = 30*1000;
  private final int readTimeout = 15*1000;
  private SSLContext sslContext;
  // 返回的response code ，请求成功-200
  public int mHttpCode = 0;

  /**
   * sendRequest calls readStream once, and only after a 200 status; getResult is for the caller to
   * read afterwards.
   */
  public interface ResponseHandler2<T> {
    void readStream(InputStream inputStream);

    T getResult();
  }

  public final int getHttpCode() {
    return mHttpCode;
  }

  /**
   * Returns the body as a string, or null when the status is not 200, the request fails, or
   * reading hits an IOException, because responseText is set only after the whole stream has been
   * read.
   */
  public final String sendDataTo(String urlStr, String json) {
    ResponseHandler2<String> handle = new ResponseHandler2<String>() {
      String responseText;
      ByteArrayOutputStream buffer;

      @Override
      public String getResult() {
        return responseText;
      }

      @Override
      public void readStream(InputStream inputStream) {
        if (inputStream == null)
          return;

        int len;
        final byte[] bytes = new byte[10240];
        buffer = new ByteArrayOutputStream();
        int totalLength = 0;
        try {
          while ((len = inputStream.read(bytes)) > 0) {
            totalLength += len;
            // op 65541 carries contentLength, which sendRequest sets before calling readStream and
            // which is -1 if the server sent no length, plus the running total; e.g. a 25000-byte
            // body read in full chunks reports 10240, 20480, 25000.
            if (progressListener != null) progressListener.onProgress(65541, contentLength, totalLength);
            buffer.write(bytes, 0, len);
          }
        } catch (IOException e) {
          Log.e(HttpJsonSend.class.getName(), "IOE Occur,When receive data");
          return;
        }
        // toString decodes the bytes with the platform default charset.
        responseText = buffer.toString();
        CKLog.e("abc", "Response data:" + responseText);
        CKLog.e("abc", "Response END ================================= " + urlStr);
      }
    };

    // The last handler stays reachable through the public sampleRequestRec field after the call.
    sampleRequestRec = handle;
    sendRequest(urlStr, json, handle);
    return handle.getResult();
  }
  public ResponseHandler2<String> sampleRequestRec;

  /**
   * Returns false for a null handler, for a non-200 status, and for the failures handled in the
   * catch blocks that report op 65543.
   */
  public boolean sendRequest(String urlString, String body, ResponseHandler2 handler) {
    if (null == handler) {
      return false;
    }

    // Reset first, so a failure before any response leaves 0, telling callers that no HTTP status
    // was received.
    mHttpCode = 0;
    HttpURLConnection conn = null;
    try {
      URL url = new URL(urlString);
      conn = (HttpURLConnection) url.openConnection();
      if (url.getProtocol().equals("https")) {
        conn = configureSsl(conn);
      }

      CKLog.e("abc", "url:" + url.toString());
      CKLog.e("abc", "Json Data Begin send:" + body);
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setRequestProperty("Connection", "Keep-Alive");
      conn.setRequestMethod("POST");
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setConnectTimeout(connectTimeout);
      conn.setReadTimeout(readTimeout);

      // getOutputStream opens the connection, so the headers, method and timeouts must be set
      // before it; the writer encodes with the platform default charset.
      OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream());
      if (progressListener != null) progressListener.onProgress(65537); // 这里表示开始发送数据
      Log.e("abc", String.format("Be Send Data Length:%d", body.getBytes().length));
      try {
        outputStream.write(body);
        if (progressListener != null) progressListener.onProgress(65538, body.length(), body.length()); // 数据长度
        outputStream.flush();
      } finally {
        outputStream.close();
      }
      if (progressListener != null) progressListener.onProgress(65539); // 数据传输完毕后，同步读取数据之前

      try{
      // Blocks until the server answers; the status is stored before the check, so getHttpCode
      // also reports non-200 codes.
      int responseCode = conn.getResponseCode();
        mHttpCode = responseCode;
      if (responseCode != 200) {
				CKLog.e("abc", "response code = " + responseCode);
				return false;
      }
      // -1 when the response has no length header; kept in a field for the handler's progress
      // callbacks.
      contentLength = conn.getContentLength();
      if (progressListener != null) progressListener.onProgress(65540); // 服务器开始响应
      InputStream inputStream = conn.getInputStream();

      handler.readStream(inputStream);
      if (progressListener != null) progressListener.onProgress(65542); // 完成了服务器数据的拉取
			inputStream.close();
		} catch (InterruptedIOException e) {
			//文档流读取超时后会被此拦截
		} catch (IOException e) {
			e.printStackTrace();
      // Code -5 marks a failure after the request was written, while the outer catch reports 0.
      if (progressListener != null) progressListener.onProgress(65543, -5, e.getMessage());
			return false;
		} finally {
			// Runs on every exit from the inner try, including the early non-200 return.
			conn.disconnect();
		}
    } catch (Exception e) {
      // Reached for failures before the response phase, such as a malformed URL or a connect or
      // write error.
      if (progressListener != null) progressListener.onProgress(65543, 0, e.getMessage());
      Log.e("HttpSender", "Something its wrong,Exception msg: " + e.getMessage());
      e.printStackTrace();
      // conn is still null when building the URL or opening the connection failed.
      if (conn != null) conn.disconnect();
      return false;
    }

    return true;
  }
  /**
   * Written for each response by sendRequest and read by the handler during readStream.
   */
  int contentLength = 0;
  ProgressListener progressListener;

  final class CompositeTrustManager implements X509TrustManager {
    private final List<TrustManager> trustManagers;

    public CompositeTrustManager(List<TrustManager> trustManagers) {
      this.trustManagers = trustManagers;
    }

    // 任一被包装的 TrustManager 接受证书链即视为可信
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      CertificateException lastError = null;
      if (null != trustManagers) {
        for (final TrustManager trustManager : trustManagers) {
          if (trustManager instanceof X509TrustManager) {
            try {
              ((X509TrustManager) trustManager).checkClientTrusted(chain, authType);
              return;
            } catch (CertificateException e) {
              lastError = e;
            }
          }
        }
      }
      // Reached only when no wrapped X509TrustManager accepted the chain: rethrows the last
      // rejection, or throws a new exception when the list is null or holds no X509TrustManager.
      throw lastError != null ? lastError : new CertificateException("No trust manager accepted the certificate chain");
    }

    // 任一被包装的 TrustManager 接受证书链即视为可信
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      CertificateException lastError = null;
      if (null != trustManagers) {
        for (final TrustManager trustManager : trustManagers) {
          if (trustManager instanceof X509TrustManager) {
            try {
              ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
              return;
            } catch (CertificateException e) {
              lastError = e;
            }
          }
        }
      }
      throw lastError != null ? lastError : new CertificateException("No trust manager accepted the certificate chain");
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
      if (null == trustManagers) {
        return new X509Certificate[0];
      }

      final List<X509Certificate> acceptedCA = new LinkedList<X509Certificate>();
      for (final TrustManager trustManager : trustManagers) {
        if (trustManager instanceof X509TrustManager) {
          final X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
          // The issuers of every wrapped manager are concatenated, and duplicates are kept.
          acceptedCA.addAll(Arrays.asList(x509TrustManager.getAcceptedIssuers()));
        }
      }

      return acceptedCA.toArray(new X509Certificate[0]);
    }
  }

  private HttpsURLConnection configureSsl(URLConnection urlConnection) {
    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
    try {
      // sslContext is assigned only after every step succeeds, so a failure leaves it null and the
      // next https request tries the build again.
      if (null == sslContext) {
        List<TrustManager> trustManagers = new LinkedList<TrustManager>();
        SSLContext context = SSLContext.getInstance("TLSv1.2");

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default CA store.
        tmf.init((KeyStore) null);

        trustManagers.addAll(Arrays.asList(tmf.getTrustManagers()));

        KeyStore bks = KeyStore.getInstance("BKS");
        tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The bundled store is read from the app's assets through the Context held by the customer
        // configuration, and it is closed even if loading fails.
        InputStream truststore = BelrerixCloudKeyConfiguration.getCustomerConfig().getContext().getAssets().open("truststore.bks");
        try {
          bks.load(truststore, "12345678".toCharArray());
        } finally {
          truststore.close();
        }
        tmf.init(bks);

        trustManagers.addAll(Arrays.asList(tmf.getTrustManagers()));

        // Both trust sources sit behind one CompositeTrustManager, so a server chain passes if
        // either the system CAs or the bundled store accepts it.
        context.init(null, new TrustManager[]{new CompositeTrustManager(trustManagers)}, new SecureRandom());
        sslContext = context;
      }

      // Set on each connection because the socket factory is a per-connection setting, while the
      // built context is shared.
      httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
      httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
          //主机名校验
          return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
      });
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (KeyStoreException e) {
      e.printStackTrace();
    } catch (CertificateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (KeyManagementException e) {
      e.printStackTrace();
    }

    return httpsURLConnection;
  }
}
