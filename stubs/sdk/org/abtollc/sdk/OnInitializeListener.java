// Stand-in for the VoIP SDK's start-up listener.
package org.abtollc.sdk;

public interface OnInitializeListener {

    enum InitializeState { START, SUCCESS, FAIL }

    void onInitializeState(InitializeState state, String message);
}
