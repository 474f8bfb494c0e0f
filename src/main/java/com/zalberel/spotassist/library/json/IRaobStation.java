/*
 * Describes a radiosonde station: its id, name, site and coordinates, plus the soundings that
 * addRawinsondes attaches and that the getters return as a list or by a valid string.
 */
package com.zalberel.spotassist.library.json;

import java.util.List;

/**
 * A radiosonde (RAOB) station and its soundings.
 */
public interface IRaobStation {
    String getStation_id();

    String getStation_name();

    String getSite();

    double getLat();

    double getLon();

    void addRawinsondes(List<Rawinsonde> inRawinsondes);

    List<Rawinsonde> getRawinsondes();

    Rawinsonde getRawinsonde(String valid);

    String getStationTitle();
}
