/*
 * Stand-in for sardine-android (com.thegrizzlylabs.sardineandroid), a WebDAV client not served by
 * any registry: the calls this project makes. impl.OkHttpSardine does them over OkHttp.
 */
package com.thegrizzlylabs.sardineandroid;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface Sardine {

    /** Basic credentials sent with every later request. */
    void setCredentials(String username, String password);

    /** GET; the caller reads and closes the stream. Throws when the server does not answer 2xx. */
    InputStream get(String url) throws IOException;

    /** HEAD: true on 2xx, false on 404; throws on any other answer. */
    boolean exists(String url) throws IOException;

    /** MKCOL */
    void createDirectory(String url) throws IOException;

    /** PUT of the bytes */
    void put(String url, byte[] data) throws IOException;

    /** PUT of the file's contents; an empty or null contentType sends none. */
    void put(String url, File localFile, String contentType) throws IOException;
}
