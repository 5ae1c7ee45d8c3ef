package com.tibco.neo.machine.staging;

import com.tibco.neo.exception.BaseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * A wrapper for a java.net.URL which can connect and return an InputStream.
 * 
 *
 */
public class URLConnector {

	/**
	 * Create a new connector from a URL.
	 * 
	 * @param url assumed non-null
	 */
	public URLConnector(URL url) {
		this.url = url;
	}
	
	/**
	 * Create a new connector from a URL string.
	 * 
	 * @param urlStr assumed non-null
	 * @throws BaseException if the input string is not a valid URL
	 */
	public URLConnector(String urlStr) throws BaseException {
		try {
			this.url = new URL(urlStr);
		} catch (MalformedURLException e) {
			throw new BaseException(StagingMessageBundle.URL_CONNECTOR_MALFORMED_URL, new Object[] {urlStr});
		}
	}

	/**
	 * Get the URL being connected.
	 * 
	 * @return the URL
	 */
	public URL getURL() {
		return this.url;
	}
	
	/**
	 * Connect to the URL and return an InputStream to read its contents.
	 * 
	 * @return the InputStream
	 * @throws IOException if some IO error occurs
	 */
	public InputStream getInputStream() throws IOException {
		URLConnection conn = this.url.openConnection();
		if (conn instanceof HttpsURLConnection) {
			setHostnameVerifier((HttpsURLConnection)conn);
			conn.setDoOutput(true);
		}
		conn.connect();
		return conn.getInputStream();
	}

	/**
	 * Set the hostname verifier to one which behaves according to the query parameter verifyHostname, 
	 * or keep the default hostname verifier if there is no such parameter.
	 *  
	 * @param httpsConn assumed non-null
	 */
	protected void setHostnameVerifier(HttpsURLConnection httpsConn) {
		String verifyHostName = getHostNameFromQuery(url);
		if (verifyHostName != null) {
			SSLHostnameVerifier hostVerifier = new SSLHostnameVerifier();
			hostVerifier.setVerifyHostName(verifyHostName);
			httpsConn.setHostnameVerifier(hostVerifier);
		}
	}
	
	/**
	 * Get the verifyHostname parameter from the query of the url, or null if none.
	 * 
	 * @param url assumed non-null
	 * @return the host name, or null if none
	 */
	private String getHostNameFromQuery(URL url) {
	    String query = url.getQuery();
		if (query != null) {
		    String [] queryParams = query.split("&");
		    if(queryParams != null && queryParams.length > 0){
		    	for(String param: queryParams){
		    		if(param.contains("verifyHostname")) {
		    			String [] hostParams = param.split("=");
		    			 if(hostParams != null && hostParams.length > 1){
		    				 return hostParams[1];
		    			 }
		    		}
		    	}
		    }
		}
		return null;
	}
	private URL url;
}
