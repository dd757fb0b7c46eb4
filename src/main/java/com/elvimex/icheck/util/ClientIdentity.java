/*
 * Lazily creates one shared object that holds a numeric client id and builds a client-specific
 * path by appending that id to StoragePaths.vipFilePrefix.
 */
package com.elvimex.icheck.util;

import android.content.Context;

public class ClientIdentity {

    private static ClientIdentity instance;
    private static final String TAG = ClientIdentity.class.getSimpleName();
    private Integer clientId;
    private String clientUrl;

    private ClientIdentity() {

    }

    private ClientIdentity(Context context) {
        clientId = 0;
        clientId = 10015;
    }

    public static ClientIdentity getInstance(Context context) {
        if (instance == null) {
            instance = new ClientIdentity(context);
        }

        return instance;
    }

    /**
     * 获取当前客户标志下的URL
     *
     * @return
     */
    public String getClientUrl() {
        // Rebuilt on every call from the prefix and id, giving the prefix followed by 10015; the
        // field only keeps the last result.
        clientUrl = StoragePaths.vipFilePrefix + clientId;
        return clientUrl;
    }

}
