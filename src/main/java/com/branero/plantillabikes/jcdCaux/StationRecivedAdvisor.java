/*
 * Callback that completeInfo calls once for each parsed station.
 */
package com.branero.plantillabikes.jcdCaux;

import com.branero.plantillabikes.data.Station;

public interface StationRecivedAdvisor {
	public void newStationParsed(Station s);
}
