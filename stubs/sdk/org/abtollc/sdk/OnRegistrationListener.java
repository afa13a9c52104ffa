// Stand-in for the VoIP SDK's listener of SIP sign-in results.
package org.abtollc.sdk;

public interface OnRegistrationListener {

    void onRegistered(long accountId);

    void onRegistrationFailed(long accountId, int statusCode, String statusText);

    void onUnRegistered(long accountId);
}
