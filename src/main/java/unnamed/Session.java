/*
 * Holds process-wide session values in static fields: the server address, device and client
 * identifiers, credentials and tokens, and the account's storage figures. Other classes read them
 * to build requests. For example, FileDownload.buildUrl uses the base URL, file access key and
 * user id. CreateAccountRequest sends the access token and fills the user token, id, name,
 * password and storage values from the server reply. Nothing here is synchronized, and each value
 * stays null or zero until its setter runs.
 */
package unnamed;

public final class Session
{
    private static String   apiKey;
    /**
     * Prefix of the file-fetch, avatar image and user homepage URLs.
     */
    private static String   baseUrl;
    private static String   deviceId;
    /**
     * Third path part of FileDownload.buildUrl, right after "fget".
     */
    private static String   fileAccessKey;
    private static String   clientId;
    private static String   username;
    private static String   password;
    private static String   userToken;
    /**
     * Sent as a_token in CreateAccountRequest's body.
     */
    private static String   accessToken;
    /**
     * Kept as text; CreateAccountRequest stores the reply's userid without parsing it.
     */
    private static String   userId;
    /**
     * CreateAccountRequest parses maxStorage and usedStorage as long and totalFiles as int from
     * the account reply.
     */
    private static long             maxStorage;
    private static long             usedStorage;
    private static int              totalFiles;
    private static int              avatarId;
    
    public static final void setAvatarId(int value)
    {
        avatarId = value;
    }
    
    public static final int getAvatarId()
    {
        return avatarId;
    }
    
    public static final String getApiKey()
    {
        return apiKey;
    }
    
    public static final void setApiKey(String value)
    {
        apiKey = value;
    }
    
    public static final String getBaseUrl()
    {
        return baseUrl;
    }
    
    public static final void setBaseUrl(String value)
    {
        baseUrl = value;
    }
    
    public static final String getDeviceId()
    {
        return deviceId;
    }
    
    public static final void setDeviceId(String value)
    {
        deviceId = value;
    }
    
    public static final String getFileAccessKey()
    {
        return fileAccessKey;
    }
    
    public static final void setFileAccessKey(String value)
    {
        fileAccessKey = value;
    }
    
    public static final String getClientId()
    {
        return clientId;
    }
    
    public static final void setClientId(String value)
    {
        clientId = value;
    }
    
    public static final String getUsername()
    {
        return username;
    }
    
    public static final void setUsername(String value)
    {
        username = value;
    }
    
    public static final String getPassword()
    {
        return password;
    }
    
    public static final void setPassword(String value)
    {
        password = value;
    }
    
    public static final String getUserToken()
    {
        return userToken;
    }
    
    public static final void setUserToken(String value)
    {
        userToken = value;
    }
    
    public static final String getAccessToken()
    {
        return accessToken;
    }
    
    public static final void setAccessToken(String value)
    {
        accessToken = value;
    }
    
    public static final String getUserId()
    {
        return userId;
    }
    
    public static final void setUserId(String value)
    {
        userId = value;
    }
    
    public static final long getMaxStorage()
    {
        return maxStorage;
    }
    
    public static final void setMaxStorage(long value)
    {
        maxStorage = value;
    }
    
    public static final long getUsedStorage()
    {
        return usedStorage;
    }
    
    public static final void setUsedStorage(long value)
    {
        usedStorage = value;
    }
    
    public static final int getTotalFiles()
    {
        return totalFiles;
    }
    
    public static final void setTotalFiles(int value)
    {
        totalFiles = value;
    }
}
