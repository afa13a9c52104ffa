// Stand-in for the VoIP SDK's phone. No SIP service or audio device can be had here: any account
// signs in, a call is an id, active from when it is placed or rings until hang-up, and each result
// reaches the listener set at the time of the call on the main looper, as the SDK reports it.
package org.abtollc.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.abtollc.utils.Log;

public class AbtoPhone {

    private final AbtoPhoneCfg config = new AbtoPhoneCfg();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnInitializeListener initializeListener;
    private OnRegistrationListener registrationListener;
    private OnIncomingCallListener incomingCallListener;

    private boolean active;
    private int nextCallId = 1;
    private int activeCallId = -1;
    private int ringingCallId = -1;
    private boolean video;

    public void setInitializeListener(OnInitializeListener listener) {
        initializeListener = listener;
    }

    public void setRegistrationStateListener(OnRegistrationListener listener) {
        registrationListener = listener;
    }

    public void setIncomingCallListener(OnIncomingCallListener listener) {
        incomingCallListener = listener;
    }

    public AbtoPhoneCfg getConfig() {
        return config;
    }

    public boolean isActive() {
        return active;
    }

    /** Reports START, then SUCCESS, from which on the phone is active. */
    public void initialize() {
        final OnInitializeListener listener = initializeListener;
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onInitializeState(OnInitializeListener.InitializeState.START, "Starting");
                active = true;
                listener.onInitializeState(OnInitializeListener.InitializeState.SUCCESS, "Started");
            }
        });
    }

    public long getCurrentAccountId() {
        return config.currentId;
    }

    public void register() throws RemoteException {
        setRegistered(true);
    }

    public void unregister() throws RemoteException {
        setRegistered(false);
    }

    /** Marks the current account and reports it to the registration listener. */
    private void setRegistered(final boolean registered) {
        final long id = config.currentId;
        config.getAccount(id).registered = registered;
        final OnRegistrationListener listener = registrationListener;
        mainHandler.post(new Runnable() {
            public void run() {
                if (registered) {
                    listener.onRegistered(id);
                } else {
                    listener.onUnRegistered(id);
                }
            }
        });
    }

    public void destroy() throws RemoteException {
        hangUp();
        active = false;
    }

    public void startCall(String uri, long accountId) throws RemoteException {
        activeCallId = nextCallId++;
        video = false;
        Log.d("AbtoPhone", "startCall " + uri + " on account " + accountId);
    }

    public void startVideoCall(String uri, long accountId) throws RemoteException {
        activeCallId = nextCallId++;
        video = true;
        Log.d("AbtoPhone", "startVideoCall " + uri + " on account " + accountId);
    }

    /** The caller's network: rings this phone and reports the call to the incoming call listener. */
    public void receiveCall(final String remoteContact) {
        activeCallId = ringingCallId = nextCallId++;
        video = false;
        final OnIncomingCallListener listener = incomingCallListener;
        mainHandler.post(new Runnable() {
            public void run() {
                listener.OnIncomingCall(remoteContact, config.currentId);
            }
        });
    }

    /** Answers the ringing call. */
    public void answerCall() {
        if (ringingCallId != -1) {
            Log.d("AbtoPhone", "answerCall " + ringingCallId);
            ringingCallId = -1;
        }
    }

    /** Ends the active call, or refuses the ringing one. */
    public void hangUp() {
        activeCallId = -1;
        ringingCallId = -1;
    }

    public int getActiveCallId() {
        return activeCallId;
    }

    public boolean isVideoCall() {
        return video;
    }
}
