package com.gardebex.uploadmanager.task;

/**
 * An FTP task for one local file, with default server settings. The server address comes from the
 * system property {@link #SERVER_PROPERTY} (default {@link #DEFAULT_SERVER_ADDRESS}); the same
 * setting gives the default url of an {@link UploadTask}. Port and account are FTP defaults that the
 * caller normally replaces.
 */
public class DefaultFtpTask extends FTPTask {
    /** System property that names the upload server. */
    public static final String SERVER_PROPERTY = "upload.server";
    public static final String DEFAULT_SERVER_ADDRESS = "127.0.0.1";
    public static final int DEFAULT_SERVER_PORT = 21;
    public static final String DEFAULT_USER_NAME = "anonymous";
    public static final String DEFAULT_PASSWORD = "";

    /**
     * @param localFile the file to send; it is both the current local file and the whole path list
     */
    public DefaultFtpTask(String localFile) {
        super(0, 0, STATE_WAITING, 0, localFile, null, null, null, null, localFile,
                getDefaultServerAddress(), DEFAULT_SERVER_PORT, DEFAULT_USER_NAME, DEFAULT_PASSWORD,
                "", "", "", null, null, 0, 0, 0, 0f, 0);
    }

    /**
     * @return the configured upload server address
     */
    public static String getDefaultServerAddress() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER_ADDRESS);
    }
}
