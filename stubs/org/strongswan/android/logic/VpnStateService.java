// Stand-in for strongSwan's VpnStateService (not served by any registry here). The tunnel itself is a
// device this project cannot build: connect() goes CONNECTING, then CONNECTED once the profile's
// gateway resolves, or reports LOOKUP_FAILED when it does not; disconnect() goes DISABLED.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileSource;
import org.strongswan.android.logic.imc.ImcState;

public class VpnStateService extends Service {
    public enum State { DISABLED, CONNECTING, CONNECTED }

    /**
     * AUTH_FAILED, PEER_AUTH_FAILED and UNREACHABLE are never reported in this stub.
     */
    public enum ErrorState {
        NO_ERROR, AUTH_FAILED, PEER_AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<VpnStateListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.DISABLED;
    private ErrorState errorState = ErrorState.NO_ERROR;
    private long connectionID;
    private VpnProfile profile;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    /**
     * Always UNKNOWN here, as no IMC assessment runs, unlike strongSwan, which tracks it.
     */
    public ImcState getImcState() {
        return ImcState.UNKNOWN;
    }

    public long getConnectionID() {
        return connectionID;
    }

    public VpnProfile getProfile() {
        return profile;
    }

    /** Starts the profile named by profileInfo's "_uuid", as the Bundle that strongSwan's apps pass. */
    public void connect(Bundle profileInfo, boolean fromScratch) {
        String uuid = profileInfo == null ? null : profileInfo.getString("_uuid");
        VpnProfile next = uuid == null ? null : new VpnProfileSource(this).open().getVpnProfile(uuid);
        long id = ++connectionID;
        profile = next;
        update(State.CONNECTING, next == null ? ErrorState.GENERIC_ERROR : ErrorState.NO_ERROR);
        if (next == null) {
            return;
        }
        String gateway = next.getGateway();
        new Thread(() -> {
            ErrorState result;
            try {
                // Only a DNS lookup of the gateway is made: no IKE exchange or tunnel is set up,
                // so credentials and certificates are never checked.
                InetAddress.getByName(gateway);
                result = ErrorState.NO_ERROR;
            } catch (Exception e) {
                result = ErrorState.LOOKUP_FAILED;
            }
            ErrorState error = result;
            handler.post(() -> {
                if (id == connectionID && state == State.CONNECTING) {
                    update(error == ErrorState.NO_ERROR ? State.CONNECTED : State.CONNECTING, error);
                }
            });
        }).start();
    }

    public void disconnect() {
        if (state != State.DISABLED || errorState != ErrorState.NO_ERROR) {
            update(State.DISABLED, ErrorState.NO_ERROR);
        }
    }

    private void update(State newState, ErrorState newError) {
        state = newState;
        errorState = newError;
        for (VpnStateListener listener : new ArrayList<>(listeners)) {
            listener.stateChanged();
        }
    }
}
