// Stand-in for the VoIP SDK's listener of incoming calls.
package org.abtollc.sdk;

public interface OnIncomingCallListener {

    void OnIncomingCall(String remoteContact, long accountId);
}
