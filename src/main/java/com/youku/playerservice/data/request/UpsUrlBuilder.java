/*
 * Builds a ups get.json URL from host, vid and query when mode is 0; for any other mode the given
 * URL is returned unchanged.
 */
package com.youku.playerservice.data.request;

public class UpsUrlBuilder {
	private String host;
	private String client;
	private String query;

	private int mode;

	public String getHost() {
		return host;
	}

	public String getClient() {
		return client;
	}

	public String buildUrl(String originalUpsUrl, String encodeVid) {

		String builtUrl = originalUpsUrl;

		if (mode == 0) {
			StringBuilder upsUrlBuilder = new StringBuilder();

			upsUrlBuilder.append("http://");
			if (host != null) {
				upsUrlBuilder.append(host);
			} else {
				upsUrlBuilder.append(host);
			}

			upsUrlBuilder.append("/ups/get.json?vid=").append(encodeVid);

			// The query string is appended as-is after an ampersand, followed by fixed client
			// parameters.
			upsUrlBuilder.append("&").append(query);

			upsUrlBuilder.append("&client_ip=192.168.1.1&utid=JTdyEbCIRwcCAWoLIhkAX9rF&client_ts=1494663722");

			builtUrl = upsUrlBuilder.toString();
		}

		return builtUrl;
	}
}
