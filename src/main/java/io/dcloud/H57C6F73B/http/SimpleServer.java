/*
 * Serves files to local clients by treating the request URI itself as an absolute filesystem path,
 * and accepts it only when it resolves under external storage. The suffix picks the MIME type:
 * m3u8, ts and all other files go as application/octet-stream, mp4 or MP4 as video/mp4, and txt
 * through Decrypt.EncryptInputStream as ".tsd". SimpleServerService creates and starts it.
 */
package io.dcloud.H57C6F73B.http;

import android.content.res.AssetManager;
import android.os.Environment;

import fi.iki.elonen.NanoHTTPD;

import io.dcloud.H57C6F73B.utils.Decrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SimpleServer extends NanoHTTPD  {
    public AssetManager asset_mgr;

    public SimpleServer() {
        super("127.0.0.1", 8088);
    }

    @Override
    public Response serve(IHTTPSession session) {
        System.out.println("Address--+++--" + session.getUri() + "+++--");
        // Only files under external storage, where the downloads are saved, are served.
        try {
            // Unlike FileSimpleServer, nothing is prefixed to the URI. A request for <external
            // storage>/video/a.ts opens exactly that path, while <external storage>/../x resolves
            // outside the storage root and is refused.
            if (!new File(session.getUri()).getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
                return super.serve(session);
            }
        } catch (IOException e) {
            return super.serve(session);
        }

        if (session.getUri().endsWith("m3u8")) {
            try {
                FileInputStream fis = new FileInputStream(session.getUri());
                return newChunkedResponse(Response.Status.OK, "application/octet-stream", fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (session.getUri().endsWith("txt")) {
            InputStream inputStream = Decrypt.EncryptInputStream(new File(session.getUri()));
            // When Decrypt.EncryptInputStream returns null, the request falls back to the default
            // response instead of sending a chunked body with no stream.
            if (inputStream == null) {
                return super.serve(session);
            }
            return newChunkedResponse(Response.Status.OK, ".tsd", inputStream);
        } else if (session.getUri().endsWith("ts")) {
            try {
                FileInputStream fis = new FileInputStream(session.getUri());
                return newChunkedResponse(Response.Status.OK, "application/octet-stream", fis);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (session.getUri().endsWith("mp4") || session.getUri().endsWith("MP4")) {
            try {
                FileInputStream fis = new FileInputStream(session.getUri());
                return newChunkedResponse(Response.Status.OK, "video/mp4", fis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            try {
                FileInputStream fis = new FileInputStream(session.getUri());
                return newChunkedResponse(Response.Status.OK, "application/octet-stream", fis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only when opening the file threw, for example when a URI ending in ts names a
        // missing file.
        return super.serve(session);
    }
}
