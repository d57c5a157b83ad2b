/*
 * Wraps Apache HttpClient calls for an Android app: a GET and a form POST that return the response
 * body as text, two file downloads that stream to disk while posting progress to a Handler, and a
 * multipart upload. getHttpClient builds a fresh configured client for each request, and
 * getQueryStr turns a parameter map into a GET query string. Network failures are logged and
 * become a null result, except in upload, which rethrows them as a generic Exception. The only
 * state shared between calls is the log tag and the buffer size, so the methods can be called in
 * any order.
 */
package com.telderex.sgztcm.qigong.common.util;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetUtil {
	private static String TAG = NetUtil.class.getName();
	
	private static final String CHARSET_UTF8 = "utf-8";
	/**
	 * Size in bytes of the stream buffers and of the copy array used by both download methods, so
	 * each read moves at most 10240 bytes.
	 */
	private static final int BUFFER = 10240;
	
	/**
	 * 获取http请求
	 * 
	 * @return
	 */
	public static HttpClient getHttpClient() {
		// A new client is built on every call, so no connection pool or cookie store carries over
		// between requests made through this method.
		HttpClient httpClient = new DefaultHttpClient();
		final HttpParams httpParams = httpClient.getParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000); // 设置请求超时20秒
        HttpConnectionParams.setSoTimeout(httpParams, 20000); // 设置等待数据超时20秒
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192); // 设置socket缓冲区大小
        
        // 设定重定向
		HttpClientParams.setRedirecting(httpParams, true);
		httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        
		return httpClient;
	}

	/**
	 * 发送get请求
	 * 
	 * @param strUrl
	 * @param parp
	 * @return
	 */
	public static String sendHttpGet(String strUrl, Map<String, Object> parp) {
		// 对get请求的参数进行拼接
		StringBuilder strRequestUrl = new StringBuilder(strUrl);
		// getQueryStr returns null for a null or empty map and an empty string when every value is
		// null; both cases leave the URL without a '?'. For example, "/list" with {q: "a b"}
		// becomes "/list?q=a+b".
		String strGetParp = getQueryStr(parp);

		if (strGetParp != null && !strGetParp.equals("")) {
			strRequestUrl.append("?");
			strRequestUrl.append(strGetParp);
		}

		return sendHttpGet(strRequestUrl.toString());
	}

	/**
	 * 发送get请求
	 * 
	 * @param strUrl
	 * @return
	 */
	public static String sendHttpGet(String strUrl) {
		// Stays null unless the status is exactly 200, so any other status (such as 404 or 500)
		// and any I/O error all yield null, and the caller cannot tell them apart.
		String strResult = null;

		try {
			HttpGet httpGet = new HttpGet(strUrl);
			HttpResponse httpResp = NetUtil.getHttpClient().execute(httpGet);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// EntityUtils decodes using the charset from the response Content-Type and falls
				// back to ISO-8859-1 when the header has none.
				strResult = EntityUtils.toString(httpResp.getEntity());
			}
		} catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
		}

		return strResult;
	}

	/**
	 * 发送http post请求 <br/>
	 */
	public static String sendHttpPost(String strUrl, Map<String, Object> parp) {
		String strResult = null;

		try {
			HttpPost httpPost = new HttpPost(strUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// parp must not be null: a null map throws NullPointerException here, and neither
			// catch block handles it.
			Iterator<Entry<String, Object>> iter = parp.entrySet().iterator();
			String paramData;
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				// Only String values go through URLEncoder; other values pass through
				// BaseUtil.nullToSpace unencoded. UrlEncodedFormEntity then form-encodes every
				// pair again, so a String "a b" becomes "a+b" here and is sent as "a%2Bb".
				if(entry.getValue() instanceof String){
					paramData = URLEncoder.encode(BaseUtil.nullToSpace(entry.getValue()), HTTP.UTF_8);
				} else {
					paramData = BaseUtil.nullToSpace(entry.getValue());
				}
				params.add(new BasicNameValuePair(entry.getKey(), paramData));
			}
			// 设置编码
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResp = NetUtil.getHttpClient().execute(httpPost);

			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResp.getEntity());
			}
		} catch (ClientProtocolException e) {
			Log.d(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
		}

		return strResult;
	}

	/**
	 * 下载文件，请求带上WebView的cookie，先写入临时文件，下载完成后再重命名 <br/>
	 */
	public static File downloadFileByWebView(String fileName, String strUrl, String path, Handler handler) {
		// Assigned only after the copy has been flushed, so a non-200 status or an exception
		// thrown midway leaves the result null.
		File outputFile = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			URI uri = new URL(strUrl).toURI();
			// A download that fails partway leaves only this .tmp file behind. An existing .tmp is
			// overwritten because the output stream below is opened with append set to false.
			File tmpFile = new File(path + ".tmp");

			HttpClient httpClient = NetUtil.getHttpClient();
			HttpGet httpGet = new HttpGet(uri);

			// 获取系统cookie
			CookieManager cm = CookieManager.getInstance();
			if (cm != null) {
				String cookiestr = cm.getCookie(strUrl);
				if (cookiestr != null && !TextUtils.isEmpty(cookiestr)) {
					httpGet.setHeader("cookie", cookiestr);
				}
			}

			HttpResponse httpResp = httpClient.execute(httpGet);
			int statusCode = httpResp.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) {
				final HttpEntity httpEntity = httpResp.getEntity();
				bis = new BufferedInputStream(httpEntity.getContent(), BUFFER);
				// Missing parent directories are created first. The results of mkdirs and
				// createNewFile are not checked; a failure shows up as an IOException when
				// FileOutputStream opens the file.
				if(!tmpFile.exists()) {
					File parentFile = tmpFile.getParentFile();
					if (parentFile != null && !parentFile.exists()) {
						parentFile.mkdirs();
					}

					tmpFile.createNewFile();
				}

				bos = new BufferedOutputStream(new FileOutputStream(tmpFile, false), BUFFER);

				byte[] buf = new byte[BUFFER];
				int size = 0;
				if(handler == null) {
					while (-1 != (size = bis.read(buf))) {
						bos.write(buf, 0, size);
					}
				} else {
					long completedLen = 0;
					final long totalLen = httpEntity.getContentLength();

					// Messages sent to handler: what -2 with a Long -1 when the server gives no
					// Content-Length, what 0 when the length is known, then one message per buffer
					// whose what is the percentage done.
					if(-1 == totalLen) {	//无法获取文件总大小
						handler.sendMessage(handler.obtainMessage(-2, new Long(-1)));
					} else {
						handler.sendMessage(handler.obtainMessage(0, null));
					}

					while (-1 != (size = bis.read(buf))) {
						bos.write(buf, 0, size);
						completedLen += size;
						// With an unknown length no percentage can be computed, so bytes are still
						// copied but no progress messages are sent.
						if (totalLen <= 0) {
							continue;
						}

						// Multiplying by 100L first keeps the arithmetic in long, so large files
						// do not overflow before the division. For example, 5120 of 20480 bytes
						// gives 512000 / 20480 = 25.
						int curProgressValue = Integer.valueOf("" + 100L * completedLen / totalLen);
						handler.sendMessage(handler.obtainMessage(curProgressValue, "正在下载 " + (fileName == null ? "文件" : fileName) ));
					}
				}
				bos.flush();
				// 下载完成，临时文件重命名为目标文件
				outputFile = new File(path);
				tmpFile.renameTo(outputFile);
			}

		} catch (URISyntaxException e) {
			Log.d(TAG,e.getMessage(),e);
		} catch (ClientProtocolException e) {
			Log.d(TAG,e.getMessage(),e);
		} catch (IOException e) {
			Log.d(TAG,e.getMessage(),e);
		} finally {
			// Both streams are closed on every path, including after an exception, and any error
			// raised while closing is swallowed.
			try {
				if(bis!=null){
					bis.close();
				}
				if(bos!=null) {
					bos.close();
				}
			} catch (Exception e) {}
		}

		return outputFile;
	}
	
	/**
	 * 获取get请求的参数
	 * @param paramMap
	 * @return
	 */
	public static String getQueryStr(Map<String, Object> paramMap){
		if (paramMap == null || paramMap.isEmpty()) {
			return null;
		}

		// Key order follows the map's iterator, and null values are skipped rather than sent
		// empty. For example, a LinkedHashMap {a: 1, b: null, c: "x&y"} gives "a=1&c=x%26y".
		StringBuilder sb = new StringBuilder();
		Set<String> keySet = paramMap.keySet();
		
		Iterator<String> it = keySet.iterator();
		while(it.hasNext()){
			String key = it.next();
			try {
				Object value = paramMap.get(key);
				if(value != null){
					final String valueData = URLEncoder.encode(value.toString(), CHARSET_UTF8);
					sb.append(key);
					sb.append("=");
					sb.append(valueData);
					sb.append("&");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		String str = sb.toString();
		// Every appended pair ends with '&', so the last one is trimmed off.
		if (str.endsWith("&")) {
			str = str.substring(0, str.length() - 1);
		}
		
		return str;
	}

	/**
	 * 下载文件
	 * @param strUrl
	 * @param path
	 * @param handler 从ui线程传递过来的消息处理类，用于下载进度的更新
	 * @return
	 */
	public static File downloadFile(final String fileName, String strUrl, String path, Handler handler) {
		File file = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		
		try {
			URI uri = new URL(strUrl).toURI();
			// The File is assigned before the request; it is set back to null when the status is
			// not 200 or the request or copy throws, so a non-null result is a complete download.
			file = new File(path);
			
			HttpGet httpGet = new HttpGet(uri);
			int statusCode = 0;
			
			// Uses a bare DefaultHttpClient, so the timeouts and socket buffer size set in
			// getHttpClient do not apply to this download.
			HttpResponse httpResp = new DefaultHttpClient().execute(httpGet);
			statusCode = httpResp.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == statusCode) { 
				final HttpEntity httpEntity = httpResp.getEntity();
	            bis = new BufferedInputStream(httpEntity.getContent(), BUFFER);
	            // Unlike downloadFileByWebView, bytes go straight into path, so an existing file
	            // is truncated and a failed copy leaves a partial file on disk even though null is
	            // returned.
	            if(!file.exists()) {
					File parentFile = file.getParentFile();
					if (parentFile != null && !parentFile.exists()) {
						parentFile.mkdirs();
					}
					
	            	file.createNewFile();
	            }
	            
	            bos = new BufferedOutputStream(new FileOutputStream(file, false), BUFFER);

	            byte[] buf = new byte[BUFFER];
	            int size = 0;
				// 文件缓存
				if(handler == null) {
					while (-1 != (size = bis.read(buf))) {
						bos.write(buf, 0, size);
					}
				} else {
					long completedLen = 0;
					final long totalLen = httpEntity.getContentLength();
					
					if(-1 == totalLen) {	//无法获取文件总大小
						handler.sendMessage(handler.obtainMessage(-2, new Long(-1))); 
					} else {
						handler.sendMessage(handler.obtainMessage(0, null));
					}

					while (-1 != (size = bis.read(buf))) {
						bos.write(buf, 0, size);
						completedLen += size;
						if (totalLen <= 0) {
							continue;
						}
	
						// Float division followed by scaling; for example, 5120 of 20480 bytes
						// gives 0.25 * 100 = 25 after truncation to int.
						int curProgressValue = (int)((float)completedLen/totalLen * 100);
						handler.sendMessage(handler.obtainMessage(curProgressValue, "正在下载 " + (fileName == null ? "文件" : fileName) ));
					}
				}
				bos.flush();
			} else {
				file = null;
			}

		} catch (URISyntaxException e) {
			Log.d(TAG,e.getMessage(),e);
		} catch (ClientProtocolException e) {
			Log.d(TAG,e.getMessage(),e);
			file = null;
		} catch (IOException e) {
			Log.d(TAG,e.getMessage(),e);
			file = null;
		} finally {
			try {
				if(bis!=null){
					bis.close();
				}
				if(bos!=null) {
					bos.close();
				}
			} catch (Exception e) {}
		}
		
		return file;
	}
	
	/**
	 * 上传文件
	 * @param url 地址 
	 * @param parp 参数
	 * @param file 文件
	 * @return
	 * @throws Exception
	 */ 
	public static String upload(String url, Map<String, Object> parp, File file, String filePara) throws Exception { 
		String result = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		// A retry count of 0 means a failed request is not resent, so the multipart body goes out
		// at most once.
		DefaultHttpRequestRetryHandler retryhandler = new DefaultHttpRequestRetryHandler(0, false);
		httpClient.setHttpRequestRetryHandler(retryhandler);	
		// 读取超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
		// 连接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		
		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The file part is sent under the caller's field name filePara with content type
			// binary/octet-stream, and each entry of parp follows as a text part.
			entity.addPart(filePara, new FileBody(file,"binary/octet-stream"));
			
			Iterator<String> it = parp.keySet().iterator(); 
			while(it.hasNext()) { 
				String key = it.next(); 
				// A null parp or a null value throws NullPointerException here, and the generic
				// catch below turns it into the same Exception as a network failure.
				entity.addPart(key, new StringBody(parp.get(key).toString()));
			} 
			httpPost.setEntity(entity); 
			HttpResponse response = httpClient.execute(httpPost); 
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8); 
			} else { 
				Log.e(TAG,"HttpPost Method failed: " + response.getStatusLine()); 
			} 
		} catch(ConnectTimeoutException e) {
			Log.e(TAG,"httpPost Method failed: ConnectTimeoutException " + e.getMessage());
			throw new Exception("网络异常");
        } catch(UnknownHostException e) {
			Log.e(TAG,"httpPost Method failed: UnknownHostException " + e.getMessage());
			throw new Exception("网络异常");
        } catch(SocketException e) {
        	Log.e(TAG,"httpPost Method failed: SocketException " + e.getMessage());
        	throw new Exception("网络异常");
        }  catch(SocketTimeoutException e) {
        	Log.e(TAG,"httpPost Method failed: SocketTimeoutException " + e.getMessage());
        	throw new Exception("网络异常");
        } catch(Exception e) {
        	e.printStackTrace();
        	Log.e(TAG,"httpPost Method failed: Exception " + e.getMessage());
        	throw new Exception("网络异常");
        } finally {
        	// This runs after the body has been read into result, so aborting the request and
        	// shutting down this client's connection manager does not lose the response.
        	if(httpPost != null) {
        		httpPost.abort();
        	}
        	httpClient.getConnectionManager().shutdown();
        }
        return result; 
	}
}
