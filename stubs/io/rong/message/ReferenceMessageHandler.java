// Stand-in for the IM SDK (RongCloud message layer): the handler kind of quote messages whose
// quoted content may itself be a quote (the app checks for it with instanceof).
package io.rong.message;

import android.content.Context;

public class ReferenceMessageHandler extends DefaultMessageHandler {

    public ReferenceMessageHandler(Context context) {
        super(context);
    }
}
