package com.belravel.common.android.network;

import java.io.InputStream;

/**
 *
 * Encapsulates the response to a network Connection.
 * 
 */
public class Connection
{
    /**
     * Holds the HTTP status from the server, or one of the CODE_ values below when no status could
     * be read. It stays 0 only while no request has run.
     */
    public int code; //The HTTP response code (or error code)

    /**	 The content of the response */
    public byte[] data;

    /**	 Indicating whether the data is valid */
    @Deprecated
    public boolean dataValid;

    /**	 The InputStream associated with this response */
    public InputStream stream;

    /** The Last-Modified header of the response, in milliseconds since the epoch */
    public long dateHeaderTime;

    /** The Expires header of the response, in milliseconds since the epoch */
    public long expireHeaderTime;

    /**
     * The exception that caused the failure, set through setErrorCode. It is null on success and
     * when the two-argument setErrorCode gets null.
     */
    public Exception exception;

    /**
     * Local failure codes. They sit in the 100 range, where real HTTP statuses rarely appear, so
     * they can share the code field with server statuses.
     */
    public static final int CODE_TIMEOUT = 100;
    public static final int CODE_MALFORMED_XML = 101;
    public static final int CODE_UNKNOWN = 102;
    public static final int CODE_UNKNOWN_HOST = 103;
    public static final int CODE_SOCKET = 104;

    /**
     * The support email address, printed in various error messages
     * shall be a valid e-mail format.
     */
    public static String SUPPORT_EMAIL_ADDRESS = "support@vendor.example";

    /**
     * Creates a new connection initialized to null values
     */
    public Connection()
    {
        // A fresh Connection has code 0 and no data, so both successfulResponse and
        // errorResponseHasData return false until a request fills it in.
        code = 0;
        data = null;
        stream = null;
        dataValid = false;
    }

    /**
     * Sets the error code and initializes fields
     *
     * @param code The error code
     */
    public void setErrorCode(int code)
    {
        // Stores no exception, so the message overload taking a Connection shows no "Error
        // message" line for this failure.
        setErrorCode(code, null);
    }

    /**
     * Clears data, stream and dataValid along with the code. Any body read before the failure is
     * dropped, so errorResponseHasData returns false after this call.
     */
    public void setErrorCode(int code, Exception e)
    {
        this.code = code;
        this.exception = e;
        data = null;
        stream = null;
        dataValid = false;
    }

    /**
     * Returns the error string associated with a given error code
     *
     * @param code The error code
     */
    public static String errorString(int code)
    {
        // Only the timeout and malformed-XML codes get short letter forms. Every other code, HTTP
        // ones included, comes back as its decimal text, for example 404 gives "404".
        switch(code)
        {
            case CODE_TIMEOUT: return "T";
            case CODE_MALFORMED_XML: return "M";
        }
        return String.valueOf(code);
    }

    /**
     * Returns the title of an error dialog to present to the user
     *
     * @param code The error code
     */
    public static String errorPopupTitle(int code)
    {
        // CODE_MALFORMED_XML has no case here, so it falls to the default and shows "Error 101".
        switch(code)
        {
            case CODE_TIMEOUT: return "Connection Timed Out";
            case CODE_UNKNOWN: return "Network Error";
            case CODE_UNKNOWN_HOST: return "No Internet Connection";
            case CODE_SOCKET: return "Connection Error";
            default: return "Error " + code;
        }
    }

    /**
     * Returns the body of an error dialog to present to the user
     *
     * @param code The error code
     */
    public static String errorPopupMessage(int code)
    {
        // Case 503 is a real HTTP status, not a local code. Keep its text in step with the
        // matching case in the overload taking a Connection.
        switch(code)
        {
            case CODE_TIMEOUT: return "Timeout due to slow network.  You may be experiencing 3G/4G or Wi-Fi network congestion. Please check your signal strength and try again.";
            case CODE_UNKNOWN_HOST: return "You do not appear to have an active internet connection.  You may have Airplane mode enabled, Wi-Fi disabled, or there may be a problem with your network's DNS service.";
            case CODE_SOCKET: return "There is a problem with your internet connection.  If the error persists you may want to restart your connection.";
            case CODE_MALFORMED_XML: return "Problem with the data feed.  If you are on a wifi network that requires a login password, open your browser and verify that you have internet access.  If the problem persists, please report \"Error " + code + "\", along with where in the app you saw this error, to " + SUPPORT_EMAIL_ADDRESS;
            case 503:
                return "Server temporarily unavailable. Please try again shortly.  If the problem persists please report \"Error 503\" to " + SUPPORT_EMAIL_ADDRESS;
            case CODE_UNKNOWN:
                return "Network error occurred. Please try again shortly.  If the problem persists please report the error to " + SUPPORT_EMAIL_ADDRESS;
            default:return "Problem loading data.  If the problem persists, please report \"Error " + code + "\", along with where in the app you saw this error, to " + SUPPORT_EMAIL_ADDRESS;
        }
    }

    /**
     * Returns the body of an error dialog to present to the user
     *
     * @param connection The connection object
     */
    public static String errorPopupMessage(Connection connection)
    {
        // This differs from the int overload in two cases. For unknown-host and socket codes it
        // adds the exception message when one is present. Its default text uses
        // SUPPORT_EMAIL_ADDRESS, as the int overload does.
        int code = connection.code;
        switch(code)
        {
            case CODE_TIMEOUT: return "Timeout due to slow network.  You may be experiencing 3G/4G or Wi-Fi network congestion. Please check your signal strength and try again.";
            case CODE_UNKNOWN_HOST: return "Problem with your wireless carrier's DNS service." + (connection.exception != null ? "\n\nError message: " + connection.exception.getMessage() : "");
            case CODE_SOCKET: return "There is a problem with your internet connection." + (connection.exception != null ? "\n\nError message: " + connection.exception.getMessage() : "");
            case CODE_MALFORMED_XML: return "Problem with the data feed.  If you are on a wifi network that requires a login password, open your browser and verify that you have internet access.  If the problem persists, please report \"Error " + connection.code + "\", along with where in the app you saw this error, to " + SUPPORT_EMAIL_ADDRESS;
            case 503:
                return "Server temporarily unavailable. Please try again shortly.  If the problem persists please report \"Error 503\" to " + SUPPORT_EMAIL_ADDRESS;
            case CODE_UNKNOWN:
                return "Undetermined network error. Please try again shortly.  If the problem persists please report the error to " + SUPPORT_EMAIL_ADDRESS;
            default:return "Problem loading data.  If the problem persists, please report \"Error " + connection.code + "\", along with where in the app you saw this error, to " + SUPPORT_EMAIL_ADDRESS + ".";
        }
    }

    /**
     * Returns true if the status code of the response indicates success and the data was downloaded successfully
     */
    public boolean successfulResponse()
    {
        // All three conditions must hold. For example, a 200 fetched with readData false leaves
        // data null and returns false.
        return (code == 200) && dataValid && (data != null);
    }

    /**
     * Returns true if the status code indicates an error, however data was still received
     */
    public boolean errorResponseHasData()
    {
        // This is true only when an error body was read and is non-empty. A non-200 body sets
        // dataValid only if its length is greater than 0.
        return (code != 200) && dataValid && (data != null);
    }
}
