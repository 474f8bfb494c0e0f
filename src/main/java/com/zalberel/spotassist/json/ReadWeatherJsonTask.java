/*
 * Saves each station from the weather response on the background thread, in place of any stored
 * row with the same station id, and returns the list the listener gets. Rawinsonde stations can
 * instead be merged into the stored copy, so its earlier soundings are kept.
 */
package com.zalberel.spotassist.json;

import android.content.Context;

import org.apache.http.Header;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Reads the weather stations near a point and stores each by station_id, replacing the stored
 * copy. With growHistorical, a stored rawinsonde station keeps its soundings and gains the new
 * ones instead.
 */
public class ReadWeatherJsonTask extends JsonRequestTask {
    private final boolean growHistorical;

    public ReadWeatherJsonTask(String url, Header[] headers, boolean growHistorical, JsonListener listener,
            WeakReference<Context> contextReference) {
        super(url, headers, listener, "GET", null, contextReference);
        this.growHistorical = growHistorical;
    }

    @Override
    protected List<JsonObject> readResponse(InputStream in) throws IOException {
        List<JsonObject> stations = new StationsReader().readStationsJsonStream(in);
        // A null list becomes an IOException, which the base task turns into onJsonFailed with
        // this message.
        if (stations == null) throw new IOException("No stations in the weather response");
        for (int i = 0; i < stations.size(); i++) {
            JsonObject o = stations.get(i);
            if (o instanceof RaobStation) {
                RaobStation raob = (RaobStation) o;
                List<RaobStation> stored = RaobStation.find(RaobStation.class, "stationid=?", raob.getStation_id());
                if (growHistorical && !stored.isEmpty()) {
                    RaobStation old = stored.get(0);
                    old.addRawinsondes(raob.getRawinsondes());
                    old.save();
                    // The listener gets the stored station carrying both old and new soundings,
                    // not the freshly parsed one.
                    stations.set(i, old);
                } else {
                    // With growHistorical off or no stored copy, every row for the id is deleted
                    // first, so exactly one remains after the save.
                    RaobStation.deleteAll(RaobStation.class, "stationid=?", raob.getStation_id());
                    raob.save();
                }
            } else {
                Station station = (Station) o;
                Station.deleteAll(Station.class, "stationid=?", station.getStation_id());
                station.save();
            }
        }
        return stations;
    }
}
