package com.belravel.common.android.network;

import android.content.Context;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Utility class for opening network connections.
 *
 */
public class ConnectionFactory
{

    /** Enum for different request methods */
    public enum RequestMethod {GET, POST, PUT};

    /** String containing the encoding to use */
    private static final String ENCODING = "UTF-8";
    /**
     * 30 * 1000 = 30000 milliseconds, used for both the connect and the read timeout.
     */
    public static final int DEFAULT_TIMEOUT = 30*1000;

    @Deprecated
    public static int CONNECTION_FACTORY_VERSION;

    /** Enables/disables reading the cache header fields of responses. */
    public static boolean USE_CACHE = true;

    /** Enables/disables using geo-params per connection factory. */
    @Deprecated
    public static boolean USE_GEO_PARAMS = false;

    /** Enables/disables converting URLs to https. */
    public static boolean USE_HTTPS = true;

    /** Default for the addOsParam flag of getConnection. Defaults to true. */
    public static boolean USE_OS_PARAM = true;

    /**
     * No code in this class reads this flag.
     */
    public static boolean ENHANCED_DIAGNOSTICS = false;

    /** Whether to log the URLs being connected to */
    public static boolean PRINT_URLS = false;

    /** The default headers (name->value) to include in a request */
    public static Map<String, String> DEFAULT_HEADERS = new HashMap<String, String>();

    /** The default parameters (name->value) to initialize requests with */
    public static Map<String,String> DEFAULT_PARAMETERS = new HashMap<String, String>();

    /** The map containing the geo location parameters */
    public static Map<String, String> GEO_PARAMETERS = new HashMap<String, String>();


    /**
     * Connects to a URL using default timeouts, without default, geo or os parameters, reading the data.
     *
     * @param url The URL to connect to
     * @see ConnectionFactory#getConnection(String, RequestMethod, byte[], Map, Map, boolean, boolean)
     *
     */
    public static Connection getConnectionNoParameters(String url)
    {
        // Passes false for all three flags: default, geo and os parameters. Because no parameters
        // map is given, the URL is used exactly as passed.
        return getConnection(url, RequestMethod.GET, null, null, null, false, false, false, true, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * Connects to a URL with default timeouts, adding geo parameters according to USE_GEO_PARAMS
     * @param url The URL to connect to
     * @see #getConnection(String, RequestMethod, byte[], Map, Map, boolean, boolean, boolean, int, int)
     * @deprecated Relies on USE_GEO_PARAMS.
     */
    @Deprecated
    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String,String> headers, Map<String,String> parameters, boolean addDefaultParams, boolean readData)
    {
        return getConnection(url, method, body, headers, parameters, addDefaultParams, USE_GEO_PARAMS, readData, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * Connects to a URL with default timeouts
     * @param url The URL to connect to
     * @see #getConnection(String, RequestMethod, byte[], Map, Map, boolean, boolean, boolean, int, int)
     */
    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String,String> headers, Map<String,String> parameters, boolean addDefaultParams, boolean readData, boolean addGeoParams)
    {
        return getConnection(url, method, body, headers, parameters, addDefaultParams, addGeoParams, readData, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * Connects to a URL with default parameters and default timeouts, adding geo parameters according to USE_GEO_PARAMS
     * @param url The URL to connect to
     * @see #getConnection(String, RequestMethod, byte[], Map, Map, boolean, boolean, boolean, int, int)
     * @deprecated Relies on USE_GEO_PARAMS.
     */
    @Deprecated
    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String,String> headers, Map<String,String> parameters, boolean readData)
    {
        DLog.v( "Loading", "Use Geo Param passed from method 3: " + USE_GEO_PARAMS);
        return getConnection(url, method, body, headers, parameters, true, USE_GEO_PARAMS, readData, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * Connects to a URL with default parameters, adding geo parameters according to USE_GEO_PARAMS.
     * The addDefaultParams argument is ignored; default parameters are always added.
     * @param url The URL to connect to
     * @see #getConnection(String, RequestMethod, byte[], Map, Map, boolean, boolean, boolean, int, int)
     * @deprecated Relies on USE_GEO_PARAMS.
     */
    @Deprecated
    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String,String> headers, Map<String,String> parameters, boolean addDefaultParams, boolean readData, int connectTimeout, int readTimeout)
    {
        // Passes true in place of addDefaultParams, so the argument the caller gave has no effect.
        return getConnection(url, method, body, headers, parameters, true, USE_GEO_PARAMS, readData, connectTimeout, readTimeout);
    }

    /**
     * Connects to a URL, using USE_OS_PARAM for the os parameter flag
     * @see #getConnection(String, RequestMethod, byte[], Map, Map, boolean, boolean, boolean, boolean, int, int)
     */
    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String,String> headers, Map<String,String> parameters, boolean addDefaultParams,  boolean addGeoParams, boolean readData, int connectTimeout, int readTimeout)
    {
        return getConnection(url, method, body, headers, parameters, addDefaultParams, addGeoParams, USE_OS_PARAM, readData, connectTimeout,readTimeout);
    }

    /**
     * Connects to a URL with default headers and given timeout (milliseconds)
     *
     * @param url The URL to connect to
     * @param method The request method
     * @param body The data to send with the request (or null)
     * @param headers The headers to send with the request
     * @param parameters The parameters to send with the request
     * @param addDefaultParams Sets whether we should include other default query parameters, boolean true is recommended
     * @param addGeoParams Whether or not to add the lat/long params
     * @param addOsParam The os parameter flag, passed on when following redirects
     * @param readData If true, the data associated with the response will be downloaded
     * @param connectTimeout The connection timeout (milliseconds)
     * @param readTimeout The timeout while reading data (milliseconds)
     * @return connection, the Connection for the specified URL incorporating the specified parameters
     */
    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String,String> headers, Map<String,String> parameters, boolean addDefaultParams, boolean addGeoParams, boolean addOsParam, boolean readData, int connectTimeout, int readTimeout)
    {
        // Every path returns this one object. On failure it carries a CODE_ value, or the HTTP
        // status plus the exception.
        Connection connection = new Connection();

        //Create default parameters if none are given
        if(parameters == null)
        {
            // The caller's map, when given, is changed in place. Default and geo parameters are
            // put into it, and that same map is passed on when following a redirect.
            parameters = new HashMap<>();
        }

        // putAll runs after the caller's entries, so a default parameter replaces a caller value
        // that has the same key.
        if(addDefaultParams)
        {
            parameters.putAll(DEFAULT_PARAMETERS);
        }

        //Include geo location parameters if enabled
        boolean locationClause = BaseConfig.SERVER_GEO_REPORTING_ENABLED && addGeoParams;
        // Geo parameters are added only when the server config enables them and the caller asks
        // for them.
        if (locationClause) {
            DLog.v("GeoCheck|Loading", "ADDING latest location paramters to URL: a: " + GEO_PARAMETERS.get("a") + " b: " + GEO_PARAMETERS.get("b") + " acc: " + GEO_PARAMETERS.get("error") + " for url: " + url);
            parameters.putAll(GEO_PARAMETERS);
        }

        //Append query parameters to url if there are any
        url = addQueryParameters(url, parameters);

        // The HTTPS upgrade happens only when geo parameters were added, and it also depends on
        // USE_HTTPS inside urlToHttps.
        if (locationClause && !BaseConfig.isNBAFeature()) {
            url = urlToHttps(url);
        }

        //Open a new connection with the given url
        try
        {
            if (PRINT_URLS) DLog.v("Connecting to (" + url + ")");
            // A bad URL throws MalformedURLException here, which is handled by the outer catch.
            HttpURLConnection http = (HttpURLConnection)(new URL(url).openConnection());

            // The inner try exists so the finally block disconnects on the return paths below,
            // including the redirect return, except when an unread stream is handed to the caller.
            try
            {
                //Assign the HTTP method (e.g. GET, POST, etc.)
                http.setRequestMethod(method.toString());

                //Set the timeouts
                http.setConnectTimeout(connectTimeout);
                // Both timeouts are in milliseconds. A value of 0 means no timeout for
                // HttpURLConnection.
                http.setReadTimeout(readTimeout);

                //Allow the connection to receive input
                http.setDoInput( true );

                //If we are sending data, allow the connection to send output
                if(body != null)
                {
                    // Output must be enabled before connect(). Calling getOutputStream() without
                    // it throws an exception.
                    http.setDoOutput(true);
                }

                //Create default headers if none are given
                if(headers == null)
                {
                    headers = new HashMap<>();
                }

                // Default headers are put after the caller's headers, so they replace a caller
                // header with the same name. Like the parameters map, the caller's map is changed
                // in place.
                headers.putAll(DEFAULT_HEADERS);

                //Add request headers
                addHeaders(http, headers);

                //Indicate the length of the data being sent
                if(body != null)
                {
                    // Fixed-length streaming must be set before connect(). Without a body no
                    // length is declared: a streaming mode on a connection without output makes
                    // the JDK's HttpURLConnection refuse to read the response.
                    http.setFixedLengthStreamingMode(body.length);
                }

                //Connect to the url
                try
                {
                    // The catch order matters. UnknownHostException and SocketTimeoutException are
                    // both subclasses of IOException, and SocketTimeoutException is not a
                    // SocketException, so each needs its own catch placed before the general
                    // IOException.
                    http.connect();
                }
                catch(UnknownHostException e)
                {
                    DLog.e("Unknown host connecting to (" + url + ")", e);
                    connection.setErrorCode(Connection.CODE_UNKNOWN_HOST, e);
                    return connection;
                }
                catch(SocketTimeoutException e)
                {
                    DLog.e("Time out connecting to (" + url + ")", e);
                    connection.setErrorCode(Connection.CODE_TIMEOUT, e);
                    return connection;
                }
                catch(SocketException e)
                {
                    DLog.e("Socket exception connecting to (" + url + ")", e);
                    connection.setErrorCode(Connection.CODE_SOCKET, e);
                    return connection;
                }
                catch(IOException e)
                {
                    DLog.e("Error connecting to (" + url + ")", e);
                    // Tries to read an HTTP status. If that fails too, the code becomes
                    // CODE_TIMEOUT or CODE_UNKNOWN. setErrorCode then keeps whatever code it got,
                    // along with the exception.
                    getStatusCode(http, connection);
                    connection.setErrorCode(connection.code, e);
                    return connection;
                }

                //If sending data, write it
                if(body != null)
                {
                    // A failure while writing is only logged. The request still goes on to read
                    // the status.
                    try
                    {
                        OutputStream outputStream = http.getOutputStream();
                        try
                        {
                            outputStream.write(body);
                            outputStream.flush();
                        }
                        catch (IOException e)
                        {
                            DLog.e("Error writing data to (" + url + ")", e);
                        }
                    }
                    catch (IOException e)
                    {
                        DLog.e("Error getting output stream for (" + url + ")", e);
                    }
                }

                //Read caching data from the response header fields
                if(USE_CACHE)
                {
                    // Cache times are filled only for GET requests. Other methods leave them at 0.
                    retrieveCacheParams(http, connection);
                }

                //Get status code
                getStatusCode(http, connection);

                try
                {
                    //Get the input stream to read data from
                    if(connection.code == 200)
                    {
                        // This may throw IOException, which is handled by the outer catch and
                        // gives CODE_UNKNOWN.
                        connection.stream = http.getInputStream();
                    }
                    else if (connection.code == 302 || connection.code == 301 ||
                            connection.code == 303) {
                        // A missing Location header gives null, which leads to a
                        // MalformedURLException in the recursive call. Nothing limits how many
                        // redirects can follow, so a redirect loop keeps recursing.
                        String redirectUrl = http.getHeaderField("Location");
                        DLog.v("Loading", "Detected redirect with code " + connection.code + " and redirecting to url: " + redirectUrl);

                        // The parameters map already holds the default and geo entries, so they
                        // are appended to the redirect URL again. locationClause takes the place
                        // of addGeoParams here.
                        return ConnectionFactory.getConnection(redirectUrl, method, body,
                                headers, parameters, addDefaultParams, locationClause, addOsParam, readData, connectTimeout, readTimeout);
                    }
                    else
                    {
                        DLog.v("Connection", "Attempting to get input stream for error");
                        // getErrorStream may return null, for example when there is no body. That
                        // case is handled below.
                        connection.stream = http.getErrorStream();
                    }

                    //If application requests for data, download it
                    try {
                        if(readData && (connection.code == 200))
                        {
                            connection.data = downloadData(connection.stream);
                            // For a 200 response dataValid is set even when the body is empty,
                            // because an empty array still counts as valid.
                            connection.dataValid = true;
                        }
                        else if(readData)
                        {
                            if(connection.stream != null)
                            {
                                connection.data = downloadData(connection.stream);
                                connection.dataValid = (connection.data != null) && (connection.data.length > 0);
                            }
                            else
                            {
                                DLog.v("Connection", "Error stream was null for response code " + connection.code);
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        DLog.e("Timed out downloading data", e);
                        connection.setErrorCode(Connection.CODE_TIMEOUT, e);
                        return connection;
                    } catch (IOException e) {
                        DLog.e("Error downloading data for (" + url + ") " + " at location 1", e);
                        connection.setErrorCode(Connection.CODE_UNKNOWN, e);
                        return connection;
                    }
                }
                catch(IOException e)
                {
                    DLog.e("Error getting input stream for (" + url + ") at location 2", e);
                    connection.setErrorCode(Connection.CODE_UNKNOWN, e);
                }
                // If readData is false the stream is returned without being read, and the finally
                // block below leaves the connection open so the caller can read and close it.
                return connection;
            }
            finally
            {
                if (readData || connection.stream == null)
                {
                    http.disconnect();
                }
            }
        }
        catch(MalformedURLException e)
        {
            DLog.e("Malformed url (" + url + ") at location 3", e);
            connection.setErrorCode(Connection.CODE_UNKNOWN, e);
            return connection;
        }
        catch(ProtocolException e)
        {
            // A ProtocolException comes from setRequestMethod being given an unsupported method.
            DLog.e("Bad protocol (" + method.toString() + ")  at location 4", e);
            connection.setErrorCode(Connection.CODE_UNKNOWN, e);
            return connection;
        }
        catch(IOException e)
        {
            DLog.e("Error opening connection to (" + url + ")  at location 5", e);
            connection.setErrorCode(Connection.CODE_UNKNOWN, e);
            return connection;
        }
    }

    /**
     * Reads an Android raw resource and reports it as if it were an HTTP response. A successful
     * read sets code 200 and dataValid.
     */
    public static Connection openResource(Context c, int resource)
    {
        Connection connection = new Connection();

        connection.stream = c.getResources().openRawResource(resource);

        if(connection.stream == null)
        {
            connection.code = Connection.CODE_UNKNOWN;
        }
        else
        {
            try
            {
                connection.data = downloadData(connection.stream);
                connection.code = 200;
                connection.dataValid = true;
            }
            catch(IOException e)
            {
                DLog.e("Error reading resource [" + resource + "]", e);
                connection.code = Connection.CODE_UNKNOWN;
            }
        }
        return connection;
    }

    /**
     * getHeaderFieldDate returns 0 when a header is missing or can't be parsed, so 0 means no
     * value.
     */
    public static void retrieveCacheParams(HttpURLConnection http, Connection connection)
    {
        String method = http.getRequestMethod();
        if (method != null && method.toUpperCase().equals("GET"))
        {
            try {
                connection.dateHeaderTime = http.getHeaderFieldDate("Last-Modified",0);
                connection.expireHeaderTime = http.getHeaderFieldDate("Expires",0);
            } catch (Exception e) {
                e.printStackTrace();
                connection.dateHeaderTime = 0;
                connection.expireHeaderTime = 0;
            }
        }
        else
        {
            connection.dateHeaderTime = 0;
            connection.expireHeaderTime = 0;
        }

    }

    /**
     * Stores the latest location as encoded geo parameters (a, b and error).
     *
     * @param latitude Latitude
     * @param longitude Longitude
     * @param accuracy Accuracy/error
     */
    public static void setLocationParameters(double latitude, double longitude, float accuracy) {
        DLog.v("GeoCheck","Setting latest geolocation values in ConnectionFactory: lat: " + latitude + " long: " + longitude + " error: " + accuracy);

        // Sends the sum and difference of latitude and longitude rather than the raw values. For
        // example, lat 40.0 and long -80.0 give a = 120 and b = -40.
        double locationFactorA = latitude - longitude;
        double locationFactorB = latitude + longitude;

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Sets '.' and '-' explicitly so the output does not change with the device locale.
        symbols.setDecimalSeparator('.'); symbols.setMinusSign('-');
        // Rounds to at most five decimal places and drops trailing zeros, so 120.000001 becomes
        // "120".
        DecimalFormat locationsFormat = new DecimalFormat("#.#####", symbols);
        String useLocationA = locationsFormat.format(locationFactorA);
        String useLocationB = locationsFormat.format(locationFactorB);
        String errVal = new DecimalFormat("#").format(accuracy);

        GEO_PARAMETERS.put("a", useLocationA);
        GEO_PARAMETERS.put("b", useLocationB);
        GEO_PARAMETERS.put("error", errVal);
    }

    /**
     * This is true only once setLocationParameters has stored all three keys: a, b and error.
     */
    public static boolean hasLocationParameters() {
        return (GEO_PARAMETERS != null && GEO_PARAMETERS.size() == 3);
    }

    /**
     * Adds headers to a given HttpURLConnection
     *
     * @param http The HttpURLConnection to add the headers to
     * @param headers The headers to add
     */
    private static void addHeaders(HttpURLConnection http, Map<String,String> headers)
    {
        if(headers == null) { return; }

        for(String name : headers.keySet())
        {
            http.addRequestProperty(name, headers.get(name));
        }
    }

    /**
     * Builds a query string from the given parameters and appends it with the url
     *
     * @param url The url to append to
     * @param parameters The parameters to use in the query string
     */
    public static String addQueryParameters(String url, Map<String,String> parameters)
    {
        // Must be checked before the keys list is built. With no keys, the later call
        // keys.get(size-1) would throw.
        if(parameters.isEmpty())
        {
            return url;
        }

        if (url == null)
        {
            // A null URL returns an empty string only when there are parameters. With an empty map
            // it returns null, from the check above.
            return "";
        }

        StringBuffer buf = new StringBuffer();
        buf.append(url);

        List<String> keys = new ArrayList<>(parameters.keySet());

        if(keys.size() > 0)
        {
            // Uses '&' when the URL already has a query string, so parameters are appended to the
            // existing query instead of starting a new one.
            if(url.indexOf('?') == -1)
            {
                buf.append('?');
            }
            else
            {
                buf.append('&');
            }
        }

        // Puts '&' between entries, and the last key is written after the loop. A parameter with a
        // null value writes nothing, which can leave a stray '&'.
        for(int i = 0; i < keys.size()-1; i++)
        {
            String key = keys.get(i);
            addEncodedParameter(key, parameters.get(key), buf);
            buf.append('&');
        }

        String key = keys.get(keys.size()-1);
        addEncodedParameter(key, parameters.get(key), buf);

        return buf.toString();
    }

    /**
     * Helper function for appending key=value pairs to the url. This method does URI encoding.
     *
     * @param key The key name
     * @param value The value
     * @param buf The buffer to append to
     */
    private static void addEncodedParameter(String key, String value, StringBuffer buf)
    {
        if(value != null)
        {
            try
            {
                // Key and value are both form-encoded with URLEncoder, so spaces become '+'.
                buf.append(URLEncoder.encode(key,ENCODING));
                buf.append('=');
                buf.append(URLEncoder.encode(value, ENCODING));
            }
            catch(UnsupportedEncodingException e)
            {
                DLog.e("UTF-8 not supported", e);
            }
        }
    }

    /**
     * Converts HTTP URL to HTTPS URL.
     */
    public static String urlToHttps(String url) {
        if(!USE_HTTPS) {
            return url;
        }

        // String.replace changes every "http:" in the URL, not only the scheme at the start.
        if (url.startsWith("http:"))
            return url.replace("http:", "https:");

        return url;
    }


    /**
     * Gets the status code from a connection, translates SocketTimeoutException to CODE_TIMEOUT, and IOException to CODE_UNKNOWN
     *
     * @param http The HttpURLConnection
     * @param c The Connection to store the result
     */
    public static void getStatusCode(HttpURLConnection http, Connection c)
    {
        try
        {
            c.code = http.getResponseCode();
        }
        catch(SocketTimeoutException e)
        {
            DLog.e("Timed out getting status code", e);
            c.code = Connection.CODE_TIMEOUT;
        }
        catch(IOException e)
        {
            DLog.e("Error getting status code (" + http.getURL().toString() + ")", e);
            c.code = Connection.CODE_UNKNOWN;
        }
    }

    /**
     * Downloads data from an input stream.
     *
     * @param stream InputStream to use.
     */
    public static byte[] downloadData(InputStream stream) throws IOException {
        // Reads until end of stream, keeping each chunk along with the number of bytes it actually
        // filled, because a read may return fewer than 2048 bytes.
        final int MAX_BUFFER_SIZE = 2048;
        List<byte[]> buffers = new ArrayList<>();
        List<Integer> bufferSizes = new ArrayList<>();
        int totalSize = 0;
        while(true)
        {
            byte[] buffer = new byte[MAX_BUFFER_SIZE];
            int br;
            br = stream.read(buffer);

            // A read of 0 bytes is kept as an empty chunk. Only -1 ends the loop. An empty stream
            // returns a zero-length array, not null.
            if(br < 0) { break; }

            bufferSizes.add(br);
            totalSize += br;
            buffers.add(buffer);
        }

        byte[] data = new byte[totalSize];

        int current = 0;

        for(int i = 0; i < buffers.size(); i++)
        {
            int br = bufferSizes.get(i);
            byte[] buffer = buffers.get(i);

            int index = 0;

            // Copies only the bytes each read filled. For example, chunks of 2048 and 300 bytes
            // give a total of 2348.
            while((current < totalSize) && (index < br))
            {
                data[current++] = buffer[index++];
            }
        }

        return data;
    }

}
