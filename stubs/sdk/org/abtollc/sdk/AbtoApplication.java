// Stand-in for the VoIP SDK's Application (the SDK is served by no registry): it holds the one
// in-memory AbtoPhone that every screen reaches through getApplication().
package org.abtollc.sdk;

import android.app.Application;

public class AbtoApplication extends Application {

    private final AbtoPhone abtoPhone = new AbtoPhone();

    public AbtoPhone getAbtoPhone() {
        return abtoPhone;
    }
}
