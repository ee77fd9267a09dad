// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.messaging.wms.common.pex;

import java.util.Hashtable;

/** A plain request with its parameters. */
public class PexRequest extends ChatRequestBase {
    public PexRequest(RequestType type, Hashtable params) {
        super(type, params);
    }
}
