package com.ralnoro.ia.android.sdk;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * Represents a specific AJAX Server call.
 * The server call includes the domain and customerId.
 * Tag/value pairs can be added to the request, using the AdRequest constructor.
 */
public
class AdRequest
{
    public static String domain;
    public static String customerId;

    private String requestURL;
    private String baseURL;

    /** Returns an AdRequest with the given tags.
     * @param tags
     */
    public AdRequest(Map<String, String> tags) {
        this(domain, customerId, tags);
    }

    
    /** Returns an AdRequest with the given domain, customerId and tags.
     * @deprecated
     * @param domain
     * @param customerId
     * @param tags
     */
    @Deprecated
    public AdRequest(String domain, String customerId, Map<String, String> tags) {
    	StringBuilder baseURLBuffer = new StringBuilder();
    	if (domain.startsWith("http://") || domain.startsWith("https://")) {
    		baseURLBuffer.append(domain);
    	}
    	else {
    		baseURLBuffer.append("http://").append(domain);
    	}
    	this.baseURL = baseURLBuffer.toString();
    	StringBuilder urlBuffer = new StringBuilder();
    	urlBuffer.append(this.baseURL);
    	urlBuffer.append("/").append(customerId).append("/").append("hserver");
    	this.addTagsToBaseURL(urlBuffer, tags);
    	this.requestURL = urlBuffer.toString();
    }
 
    /** Returns an AdRequest with the given baseURL's protocol and host.
     * @param fullURL
     */
    public AdRequest(String fullURL) throws IOException
    {
    	this(fullURL, null);
    }
    
    /** Returns an AdRequest with the given baseURL and tags.
     * @param fullURL
     * @param tags
     */
    public AdRequest(String fullURL, Map<String, String> tags) throws IOException {
    	URL baseURL = new URL(fullURL);
    	this.baseURL = baseURL.getProtocol() + "://" + baseURL.getHost() + (baseURL.getPort() != -1 ? ":" + baseURL.getPort() : "");
        StringBuilder requestURLBuffer = new StringBuilder();
        requestURLBuffer.append(fullURL.toString());
        this.addTagsToBaseURL(requestURLBuffer, tags);
    	this.requestURL = requestURLBuffer.toString();
    }
    
    public String toString() {
    	return this.requestURL;
    }

    /* package */
    String baseURL() {
    	return this.baseURL;
    }

    
    /** Adds the content of the tags dictionary to the AJAX call URL
     * @param baseURLBuffer
     * @param tags
     */
    private
    void addTagsToBaseURL(StringBuilder baseURLBuffer, java.util.Map<String, String> tags) {
        if (tags != null) {
            for (java.util.Map.Entry<String, String> e : tags.entrySet()) {
                baseURLBuffer.append("/").append(e.getKey());
                if (e.getValue() != null) {
                    baseURLBuffer.append("=").append(e.getValue());
                }
            }
        }
    }
}
