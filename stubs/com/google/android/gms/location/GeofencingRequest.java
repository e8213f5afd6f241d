// Stand-in for Play services location: the served client needs the device's Play services app.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;

    private final List<Geofence> mGeofences = new ArrayList<>();

    public List<Geofence> getGeofences() {
        return mGeofences;
    }

    public static class Builder {
        private final GeofencingRequest mRequest = new GeofencingRequest();

        /**
         * Ignores the trigger in this stub; Play services keeps it in the request.
         */
        public Builder setInitialTrigger(int initialTrigger) {
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            mRequest.mGeofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build() {
            return mRequest;
        }
    }
}
