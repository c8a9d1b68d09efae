/*
 * Fetches the live station list for one bike-sharing contract from the JCDecaux HTTP API and hands
 * each parsed Station to a StationRecivedAdvisor callback. The Contract enum maps the numeric ids
 * used for storage to the contract names sent in the query. The base URL comes from the system
 * property jcdecaux.url, with the public API host as its default. URL, network and JSON failures
 * are printed to stderr and then rethrown as ParseException.
 */
package com.branero.plantillabikes.jcdCaux;

import android.util.SparseArray;

import com.branero.plantillabikes.data.Station;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JcdCauxConnector {

	/**
	 * Each constant carries dbId for storage and value for the URL; value is the constant name
	 * unless the two-argument constructor supplies a hyphenated name.
	 */
	public enum Contract{
		Creteil(0),
		Marseille(1),
		Besancon(2),
		Dublin(25),
		Rouen(3),
		BruxellesCapitale(4,"Bruxelles-Capitale"),
		CergyPontoise(5, "Cergy-Pontoise"),
		Lyon(6),
		Toyama(7),
		Santander(8),
		Goteborg(9),
		Nantes(10),
		Namur(11),
		Amiens(12),
		Paris(13),
		Ljubljana(14),
		Valence(15),
		Stockholm(16),
		Nancy(17),
		Seville(18),
		Mulhouse(19),
		Luxembourg(20),
		Toulouse(21),
		Vilnius(22),
		Lillestrom(23),
		Kazan(24);
		public int dbId;
		public String value;

		private Contract(int id){
			this.dbId=id;
			this.value = this.name();
		}
		private Contract(int id, String value){
			this.dbId=id;
			this.value=value;
		}


		/**
		 * String concatenation in completeInfo goes through this method, so BruxellesCapitale is
		 * sent as "Bruxelles-Capitale".
		 */
		public String toString(){
			return this.value;
		}



		//Para poder resolver el dbId al contract hay que crear este int-strings
		static SparseArray<Contract> resolver = new SparseArray<Contract>(Contract.values().length);
		static{
			// Enum static blocks run after every constant is built, so values() is complete here;
			// the dbIds are all distinct, so no entry overwrites another.
			for(Contract c: Contract.values()){
				resolver.put(c.dbId, c);
			}
		}

		/**
		 * SparseArray.get gives null for an id with no contract, such as 26.
		 */
		public static Contract fromDbId(int dbId){
			return resolver.get(dbId);
		}
	}

	private static final String apiKey = "YOUR_JCDECAUX_API_KEY";

	public static void completeInfo(Contract contract,StationRecivedAdvisor advisor) throws ParseException{
		System.err.println("Pideiendo:"+contract);
		String urlConnection = System.getProperty("jcdecaux.url", "https://api.jcdecaux.com")+"/vls/v1/stations?contract="+contract;

		urlConnection+="&apiKey="+apiKey;
		URL url;

		try {
			url = new URL(urlConnection);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("accept", "application/json");
			urlConn.connect();
			InputStream in = urlConn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			byte[] contents = new byte[512];
			int bytesRead = 0;
			// The bytes are decoded once at the end, so no character is split between two reads.
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			// read returns -1 at end of stream, which ends the loop; each pass copies at most 512
			// bytes.
			while( (bytesRead = bis.read(contents)) > 0 ) { 
				response.write(contents,0,bytesRead);
			}
			in.close();

			String str = response.toString();
			try{
				JSONArray jArr = new JSONArray(str);
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject obj = jArr.getJSONObject(i);
					// Stations reach the advisor one by one, in array order, before the method
					// returns; if a later element fails, those already delivered stay delivered.
					advisor.newStationParsed(new Station(obj));
				}
			}catch(JSONException e){

				String msg = e.getMessage();
				int errorPosIni = msg.indexOf(" at character ");
				int errorPosFin = msg.indexOf(" of", errorPosIni+1);
				if(errorPosIni<0 || errorPosFin<0){
					System.err.println("Error:"+e.getMessage());
				}else{
					// Example: for pos 10 in a 100-character body, desde is 0 and hasta is 40.
					int pos = Integer.parseInt(msg.substring(errorPosIni+" at character ".length(),errorPosFin));
					// Show up to 30 characters around the error position, kept inside the string
					int desde = Math.min(Math.max(0, pos-30), str.length());
					int hasta = Math.max(desde, Math.min(str.length(), pos+30));
					System.err.println("String erronea: "+str.subSequence(desde, hasta));
				}
				// Both branches end here, so any JSON failure reaches the caller as
				// ParseException.
				throw new ParseException();
			}




		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new ParseException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParseException();
		}
	}
}
