package com.branero.plantillabikes;

import com.branero.plantillabikes.data.Station;
import com.branero.plantillabikes.jcdCaux.JcdCauxConnector;
import com.branero.plantillabikes.jcdCaux.ParseException;
import com.branero.plantillabikes.jcdCaux.StationRecivedAdvisor;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jcdecaux.StationsServer;

import static com.branero.plantillabikes.data.Station.Puntuacion.bueno;
import static com.branero.plantillabikes.data.Station.Puntuacion.malo;
import static com.branero.plantillabikes.data.Station.Puntuacion.muyBueno;
import static com.branero.plantillabikes.data.Station.Puntuacion.muyMalo;
import static com.branero.plantillabikes.data.Station.Puntuacion.noDisponible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules under the stations: scores, the cache format, and the connector's errors. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private static Station estacion(int puestos, int bicis, int huecos, String estado) throws Exception {
		return new Station(new JSONObject("{\"number\": 42, \"address\": \"Calle de Xàtiva\", \"position\": {\"lat\": 39.47, \"lng\": -0.37},"
				+ " \"bike_stands\": " + puestos + ", \"available_bikes\": " + bicis + ", \"available_bike_stands\": " + huecos
				+ ", \"status\": \"" + estado + "\"}"));
	}

	/** Bands, truncated: 0 muyMalo, 1-19 malo, 20-29 bueno, 30 and up muyBueno; bikes walking, docks cycling. */
	@Test
	public void puntuacionEnLosBordes() throws Exception {
		int[] cuantas = {0, 1, 19, 20, 29, 30};
		Station.Puntuacion[] bandas = {muyMalo, malo, malo, bueno, bueno, muyBueno};
		for (int i = 0; i < cuantas.length; i++) {
			assertEquals(bandas[i], estacion(100, cuantas[i], 100 - cuantas[i], "OPEN").getPuntuacionAndando());
			assertEquals(bandas[i], estacion(100, 100 - cuantas[i], cuantas[i], "OPEN").getPuntuacionEnBici());
		}
		assertEquals(muyMalo, estacion(150, 1, 149, "OPEN").getPuntuacionAndando());

		Station cerrada = estacion(20, 5, 15, "CLOSED");
		assertEquals(noDisponible, cerrada.getPuntuacionAndando());
		assertEquals(noDisponible, cerrada.getPuntuacionEnBici());
		assertEquals(-1, cerrada.getAvailableBikes());
		assertEquals("?", cerrada.getFreeSpotsString());
	}

	/** What serialize writes to estaciones.bin, deSerialize reads back. */
	@Test
	public void idaYVueltaDelCache() throws Exception {
		for (Station original : new Station[] {estacion(20, 7, 13, "OPEN"), estacion(20, 7, 13, "CLOSED")}) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			original.serialize(new DataOutputStream(bytes));
			Station leida = new Station(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
			assertTrue(original.isTheSame(leida));
			assertEquals(original.getAvailableBikesString(), leida.getAvailableBikesString());
			assertEquals(original.getFreeSpotsString(), leida.getFreeSpotsString());
			assertEquals(original.getPuntuacionEnBici(), leida.getPuntuacionEnBici());
		}
	}

	/** JSON the app can't read from the server, or no server at all, is a ParseException. */
	@Test
	public void erroresDelConector() throws Exception {
		File datos = carpeta.newFile("stations.json");
		List<String> lineas = new ArrayList<String>(Files.readAllLines(new File(StationsServer.DATA).toPath(), StandardCharsets.UTF_8));
		lineas.add(1, "{\"number\": \"noventa\", \"contract_name\": \"Valence\"},");
		Files.write(datos.toPath(), lineas, StandardCharsets.UTF_8);
		StationsServer servidor = App.servidor(datos);
		try {
			llamar();
		} finally {
			servidor.stop();
		}
		llamar();
	}

	private static void llamar() {
		try {
			JcdCauxConnector.completeInfo(JcdCauxConnector.Contract.Valence, new StationRecivedAdvisor() {
				@Override
				public void newStationParsed(Station s) {
				}
			});
			fail("no ParseException");
		} catch (ParseException e) {
		}
	}
}
