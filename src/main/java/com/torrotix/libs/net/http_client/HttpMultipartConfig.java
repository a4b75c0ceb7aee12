/*
 * Collects the contents of a multipart request: named file parts, each a file with its media type,
 * and plain text fields, held in two public maps. Both addFile overloads and addData key by name,
 * so reusing a name replaces the earlier entry.
 */
package com.torrotix.libs.net.http_client;

import java.io.File;
import java.util.HashMap;

public class HttpMultipartConfig {

    public HashMap<String, PartFile> files;
    public HashMap<String, String> params;

    public HttpMultipartConfig()
    {
        files = new HashMap<String, PartFile>();
        params = new HashMap<String, String>();
    }

    public void addFile(String name, String path, String mediaType)
    {
        files.put(name, new PartFile(path, mediaType));
    }

    public void addFile(String name, File path, String mediaType)
    {
        files.put(name, new PartFile(path, mediaType));
    }

    public void addData(String key, String value)
    {
        params.put(key, value);
    }

    public static class PartFile
    {
        public File file;
        public String mediaType;

        public PartFile(String fileName, String mediaType)
        {
            // Only wraps the path; new File does not check that the file exists.
            this.file = new File(fileName);
            this.mediaType = mediaType;
        }

        public PartFile(File file, String mediaType)
        {
            this.file = file;
            this.mediaType = mediaType;
        }
    }
}
