/*
 * Runs a NanoHTTPD server on loopback that maps each request URI onto a file under external
 * storage and streams it back chunked. After a canonical-path check, the URI suffix decides how
 * the file is opened: m3u8 and ts files are sent as they are, and txt files go through
 * Decrypt.EncryptInputStream. Any other suffix, or a file that cannot be opened, falls to
 * NanoHTTPD's default response.
 */
package io.dcloud.H57C6F73B.http;

import android.os.Environment;

import fi.iki.elonen.NanoHTTPD;

import io.dcloud.H57C6F73B.utils.Decrypt;
import io.dcloud.H57C6F73B.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileSimpleServer extends NanoHTTPD  {
    private final String TAG = "FileSimpleServer";

    public FileSimpleServer() {
        super("127.0.0.1", 8088);
    }

    @Override
    public Response serve(IHTTPSession session) {
        LogUtils.d(TAG, "Address--+++--" + session.getUri() + "+++--");
        // The path is taken under external storage and must stay there.
        try {
            // getCanonicalPath resolves ".." segments, so a URI of "/../x" lands in the storage
            // root's parent and fails the prefix test; the trailing separator also rejects "/",
            // which resolves to the root itself.
            if (!new File(Environment.getExternalStorageDirectory().getPath() + session.getUri()).getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
                return super.serve(session);
            }
        } catch (IOException e) {
            return super.serve(session);
        }

        if(session.getUri().endsWith("m3u8")){
            try {
                FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath()+session.getUri());
                return newChunkedResponse(Response.Status.OK, "application/octet-stream", fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else if( session.getUri().endsWith("txt")){
            InputStream inputStream = Decrypt.EncryptInputStream(new File(Environment.getExternalStorageDirectory().getPath()+session.getUri()));
            return  newChunkedResponse(Response.Status.OK, ".tsd", inputStream);
        }else if( session.getUri().endsWith("ts")) {
            try {
                FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + session.getUri());
                return newChunkedResponse(Response.Status.OK, "application/octet-stream", fis);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return super.serve(session);
    }
}
