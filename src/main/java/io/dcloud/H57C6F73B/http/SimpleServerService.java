/*
 * An Android service whose lifetime brackets a SimpleServer: onCreate starts one unless one is
 * already alive, and onDestroy stops it.
 */
package io.dcloud.H57C6F73B.http;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.dcloud.H57C6F73B.utils.LogUtils;

import java.io.IOException;

/**
 * Service that starts the local SimpleServer.
 */
public class SimpleServerService extends Service  {
    private SimpleServer server;
    @Override
    public void onCreate() {
        super.onCreate();
        if(server==null||!server.isAlive()){
           startServer();
        }
    }

    public void startServer() {
        server = new SimpleServer();
        try {
            // A start failure, such as port 8088 already being in use, is only logged; the service
            // keeps running without a server.
            server.start();
            LogUtils.i("Httpd", "The server started." );
        }
        catch( IOException ioe ) {
            LogUtils.w("Httpd", "The server could not start." );
        }
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so the service can only be started, not bound.
        return null;
    }
}
