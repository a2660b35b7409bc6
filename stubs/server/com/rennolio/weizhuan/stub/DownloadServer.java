/*
 * Stand-in for the UC browser's download site, which can't be had here. Reached as an HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port()), it serves the given file for any .apk path.
 */
package com.rennolio.weizhuan.stub;

import java.util.Map;

public class DownloadServer extends StubServer {

    private final byte[] apk;

    public DownloadServer(byte[] apk) {
        this.apk = apk;
    }

    @Override
    protected Object answer(String path, Map<String, String> params) {
        return path.endsWith(".apk") ? apk : null;
    }
}
