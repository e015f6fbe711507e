/*
 * Parses a link string once with Android's Uri, copies its parts into string fields and its query
 * parameters into paramsMap, and answers questions about links whose scheme starts with yc.
 * Getters turn missing parts into empty strings instead of null. The Uri is transient, so after
 * deserialization, methods that need it call parseUri again from source_string.
 */
package com.belravel.common.android.util;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/*
 * This class is a read-wrapper for the Uri class that contains
 * Belravel specific query param getters / parsing logic.
 */
public class YCUrl implements Serializable {

	private static final long serialVersionUID = 4204846019011881398L;

	public static final String BELRAVEL_SCHEME = "yc";
	public static final String BELRAVEL_FEATURE = "feature";
	public static final String BELRAVEL_ACTION = "action";
	
	public static final String REQUEST_QUERY_STRING_KEY = "query_string";

	private String authority = "";
	private String scheme = "";
	private String scheme_specific_part = "";
	private String query = "";
	private String path = "";
	private String request_query = "";

	private String source_string;
	private transient Uri uri;
	public String league = null;
	
	// Wrap a string url in the YC wrapper
	public YCUrl(String link) {
		// A null link skips parsing, so the fields keep their empty defaults and toStringUrl
		// returns null.
		if(link != null) {
			this.source_string = link.trim();
			// Turns HTML-escaped ampersands back into separators, so a=1&amp;b=2 becomes a=1&b=2.
			source_string = source_string.replace("&amp;", "&");
			uri = null;
			parseUri();
		}
	}
	
	private HashMap<String, String> paramsMap;
	
	/**
	 * A parse exception leaves uri null. Otherwise each name from getQueryParameterNames maps to
	 * its value, with null turned into an empty string, and a repeated name keeps one entry. An
	 * opaque URI makes getQueryParameterNames throw; the outer catch absorbs this and leaves
	 * paramsMap empty. league is set only when a league parameter exists.
	 */
	@SuppressWarnings("deprecation")
	private void parseUri() {
		try {
			uri = Uri.parse(source_string);
		}
		catch(Exception e) {
			uri = null;
			e.printStackTrace();
		}
		if (uri != null) {
			authority = uri.getAuthority();
			scheme = uri.getScheme();
			scheme_specific_part = uri.getSchemeSpecificPart();
			path = uri.getPath();
			query = uri.getQuery();

			paramsMap = new HashMap<String, String>();
			try {
					Set<String> q_params = getQueryParameterNames(uri);
					for (String name : q_params) {
						String value="";
						try {
							value = uri.getQueryParameter(name);
							if (value == null)
								value = "";
						}
						catch( UnsupportedOperationException uoe ) {
							value ="";
							DLog.v("YCUrl", "Unsupported operation getting query parameter: " + uoe.getMessage() );
							uoe.printStackTrace();
						}
						paramsMap.put(name, value);
					}
			}
			catch( Exception e ) {
				DLog.v("YCUrl", "Problem parsing query params into map: " + e.getMessage());
				e.printStackTrace();
			}
			
			if (paramsMap.containsKey("league")) {
				league = paramsMap.get("league");
			}

			DLog.v("YCUrl", "---------------------------------------------------------");
			DLog.v("YCUrl", "Parsing Url from string: " + source_string);
			DLog.v("YCUrl", "Page Url scheme: " + scheme);
			DLog.v("YCUrl", "Page Url authority: " + authority);
			DLog.v("YCUrl", "Page Url path: " + path);
			DLog.v("YCUrl", "Page Url query: " + query);
			DLog.v("YCUrl", "Page League query" + league);
		}
		
	}
	
	public String toStringUrl() {
		return source_string;
	}
	
	public String getScheme() {
		if (scheme == null)
			return "";
		else
			return scheme;

	}
	
	/**
	 * Parses lazily if uri is null, then matches any scheme that starts with yc, case-sensitively.
	 * So yc and ycapp match, but YC does not.
	 */
	public boolean isYCLink() {
		if (uri==null) parseUri();
		String scheme = getScheme();
		return (scheme != null && !scheme.isEmpty() && scheme.startsWith(YCUrl.BELRAVEL_SCHEME));
	}
	
	public String getAuthority() {
		if (authority == null)
			return "";
		else
			return authority;

	}
	
	public String getPath() {
		if (path == null)
			return "";
		else
			return path;

	}
	
	public String getLastPathSegment() {
		if (uri==null) parseUri();
		if (uri == null) return "";
		String last_path_segment = uri.getLastPathSegment();
		if (last_path_segment == null)
			return "";
		else
			return last_path_segment;

	}
	
	public String getFirstPathSegment() {
		if (uri==null) parseUri();
		if (uri == null) return "";
		List<String> pathSegments = uri.getPathSegments();
		if( pathSegments != null && pathSegments.size() > 0 ) {
			return pathSegments.get(0);
		}
		return "";
	}

	public String getBelraVelId() {
		if( isYCLink() ) {
			return getFirstPathSegment();
		}
		else {
			return ("");
		}
	}
	
	public boolean isBelraVelFeature() {
		if( !isYCLink() ) return false;
		
		return ( getAuthority().toLowerCase(Locale.US).equals(YCUrl.BELRAVEL_FEATURE));
	}
	
	public boolean isBelraVelAction() {
		if( !isYCLink() ) return false;
		
		return ( getAuthority().toLowerCase(Locale.US).equals(YCUrl.BELRAVEL_ACTION));
	}
	
	public boolean isBelraVelFeature(String featureId) {
		if( !isYCLink() ) return false;
		
		if( !getAuthority().toLowerCase(Locale.US).equals(YCUrl.BELRAVEL_FEATURE)) return false;
		
		String id = getLastPathSegment();
		return (id.toUpperCase().equals(featureId.toUpperCase()));
	}
	
	/**
	 * Checks the first segment, not the last, and matches exactly: TM_LINK matches, tm_link does
	 * not.
	 */
	public boolean isLinkTicketmasterFeature() {
		if( !isYCLink() ) return false;
		
		if( !getAuthority().toLowerCase(Locale.US).equals(YCUrl.BELRAVEL_FEATURE)) return false;
		
		String id = getFirstPathSegment();
		
		DLog.v("Hub|Nets", "Checking for tm link for feature: " + id);
		
		return (id.equals("TM_LINK"));
	}
	
	public String getQuery() {
		if (uri==null) parseUri();
		if (query == null)
			return "";
		else
			return query;

	}
	
	/**
	 * Answers from paramsMap, so a missing key, a null key or a failed parse all give an empty
	 * string.
	 */
	public String getQueryParameter(String key) {
		if (uri==null) parseUri();
		if(uri != null && paramsMap != null && key != null) {
			String value = paramsMap.get(key);
			if (value == null)
				value = "";
			return value;	
		}
		else {
			return "";
		}
	}

	/*
	 * Returns the query string built from the params whose keys
	 * are not in the supplied list.
	 */
	@Deprecated
	public String getRequestQueryString(ArrayList<String> excludeKeys) {	
		// A key is dropped when excludeKeys holds it as written or lowercased, so excluding page
		// drops both page and Page. A null list returns the whole query.
		if(excludeKeys == null) return getQuery();
		final HashMap<String, String> requestParams = new HashMap<String, String>();
		for( String k : paramsMap.keySet()) {
			if(!excludeKeys.contains(k) && !excludeKeys.contains(k.toLowerCase()) ) {
				requestParams.put(k, paramsMap.get(k));
			}
		}
		return paramsToString(requestParams);
	}
	
	/*
	 * Returns the encoded query string - which currently gets the values of 
	 * a query_string param,  if it exists
	 */
	public String getRequestQueryString() {
		return getQueryParameter(REQUEST_QUERY_STRING_KEY);
	}

	/**
	 * Joins pairs as k=v separated by & and trims the trailing &. For example, {a=1, b=2} gives
	 * a=1&b=2 or b=2&a=1, since HashMap order is not fixed. Values are appended as stored.
	 */
	private String paramsToString( HashMap<String, String> params) {
		final StringBuffer out = new StringBuffer();
		for (String k : params.keySet()) {
			out.append(k);
			out.append("=");
			out.append(params.get(k));
			out.append("&");
		}
		if (out.length() > 0)
			out.deleteCharAt(out.length() - 1);
		String query_string = out.toString();
		DLog.v("YCUrl", "paramsToString generated: " + query_string);
		return query_string;
	}
	
	/**
	 * Returns a set of the unique names of all query parameters. Iterating
	 * over the set will return the names in order of their first occurrence.
	 * 
	 * @throws UnsupportedOperationException if this isn't a hierarchical URI
	 *
	 * @see #getQueryParameter
	 */
	private Set<String> getQueryParameterNames(Uri uri) {
	    if (uri.isOpaque()) {
	        throw new UnsupportedOperationException("This isn't a hierarchical URI.");
	    }

	    String query = uri.getEncodedQuery();
	    if (query == null) {
	        return Collections.emptySet();
	    }

	    Set<String> paramNames = new LinkedHashSet<String>();
	    int start = 0;
	    do {
	        // Each pass reads one &-separated pair, and the name runs to the first = inside that
	        // pair, or to its end. For a&b=2, the first = is at index 3, past end 1, so the name
	        // is a. For a=1&b&a=2, the set is {a, b}.
	        int next = query.indexOf('&', start);
	        int end = (next == -1) ? query.length() : next;

	        int separator = query.indexOf('=', start);
	        if (separator > end || separator == -1) {
	            separator = end;
	        }

	        String name = query.substring(start, separator);
	        // Names are stored decoded, so %20 in a name becomes a space.
	        paramNames.add(Uri.decode(name));
	        
	        // Move start to end of name.
	        start = end + 1;
	    } while (start < query.length());

	    return Collections.unmodifiableSet(paramNames);
	}
	
}
