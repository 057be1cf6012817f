/*
 * Runs a place search on a background thread against a remote map service and fills
 * RemoteData.results. From the user position and RemoteData.searchRadius it builds a bounding box.
 * It then asks either for all places in that box, when there is no query, or for a text search
 * near the user. The list reply is scanned for place ids and each id is fetched again for its
 * details. Only places whose coordinates fall strictly inside the box are reverse-geocoded,
 * appended as five-slot String arrays and saved through GeoService.savePoi, while an exception
 * escaping the outer try adds its text to results instead.
 */
package unnamed;

final class WikimapiaSearchThread extends Thread
{

    public final void run()
    {
        try {
		    double longG = Double.parseDouble(GeoService.longitude.trim());
		    double latG = Double.parseDouble(GeoService.latitude.trim());

		    // Search radius converted from metres to degrees
		    double minLon = (longG-Double.parseDouble(RemoteData.searchRadius)/111300/Math.cos(Math.toRadians(latG)));
		    // One degree of latitude is taken as 111300 m, and longitude degrees are divided by
		    // cos(latitude). A radius of 1113 m gives ±0.01 degrees of latitude, and at latitude
		    // 60 (cos 0.5) it gives ±0.02 degrees of longitude.
		    double minLat = (latG-Double.parseDouble(RemoteData.searchRadius)/111300);
		    double maxLon = (longG+Double.parseDouble(RemoteData.searchRadius)/111300/Math.cos(Math.toRadians(latG)));
		    double maxLat = (latG+Double.parseDouble(RemoteData.searchRadius)/111300);
		    String urlQuery = "";

		    // With no query, the box method is used only when the box is wider than 12100 units of
		    // 1e-7 degree (0.00121 degrees) and passes the area check; otherwise urlQuery stays
		    // empty.
		    if (RemoteData.searchQuery.equals("")) {
		        //If there is no search query, check how large the search area is.
		        if ((((maxLon - minLon)*10000000) > 12100) && ((long) Math.abs((maxLon - minLon)*(maxLat - minLat)))*10000000L < 14641000000L) {
		            // If the search area is within limits, use the Content API method 'box'
		            urlQuery = "http://api.wikimapia.org/?function=box&lon_min=" + minLon + "&lat_min=" + minLat + "&lon_max=" + maxLon + "&lat_max=" + maxLat + "&language=ru&key=YOUR_WIKIMAPIA_API_KEY";
		        }
		    }
		    else {
		        // If there is a search query, use the Content API method 'search'
		        urlQuery = "http://api.wikimapia.org/?function=search&q=" + GeoService.encodeParam(RemoteData.searchQuery) + "&lat=" + latG + "&lon=" + longG + "&count=50&language=ru&key=YOUR_WIKIMAPIA_API_KEY";
		    }

                    //Get places list from Wikimapia
                    byte[] buffer = GeoService.fetchBytes(urlQuery);

                    // Clean up data for parsing
                    String dataToParse = StringUtil.decode(buffer, "UTF-8");
		    // Adding a space before a > that follows a quote, and then removing every quote, turns
		    // <place id="12"> into <place id=12 >. The id token split off by spaces below is then
		    // id=12, with no trailing >.
		    dataToParse = GeoService.replaceText(dataToParse, "\">", "\" >");
		    dataToParse = GeoService.replaceText(dataToParse, "\"", "");

		    if (dataToParse.indexOf("<place ") != -1) {

		        // Examine first (and all) search results
		        while (dataToParse.indexOf("<place ") != -1) {
		            //Cut out the next place and remove it from dataToParse
		            int a = dataToParse.indexOf("<place ") + "<place ".length();
		            // b points just past the first </place>, so each pass removes one place from
		            // dataToParse, and the loop ends when no <place opening is left.
		            int b = dataToParse.indexOf("</place>") + "</place>".length();
		            String poiAllData = dataToParse.substring(a,b);
		            dataToParse = dataToParse.substring(b,dataToParse.length());

		            // The place text is split on spaces and scanned for the id=... token;
		            // chunks[1] is the value after the =.
		            String[] parsedPoiID = GeoService.splitString(poiAllData, " ");
		            for (int ii = 0; ii < parsedPoiID.length; ii++) {
		                //parameter by parameter...
		                if (parsedPoiID[ii].startsWith("id=")) {
		                    String[] chunks = GeoService.splitString(parsedPoiID[ii], "=");
		                    String poiID = chunks[1];
		                    try {
		                        //use this id to request the details of this place
		                        buffer = null;
		                        // Each place needs a second request, so a list of n places costs n
		                        // + 1 fetches.
		                        String requestString = "http://api.wikimapia.org/?function=object&id=" + poiID + "&language=ru&key=YOUR_WIKIMAPIA_API_KEY";
		                        buffer = GeoService.fetchBytes(requestString);

		                        String dataToParse2 = StringUtil.decode(buffer, "UTF-8");
		                        String poiAllData2 = dataToParse2;

		                        // Slots: 0 holds "lat,lon", 1 the address, 2 the local name and 3
		                        // the title. Slot 4 is never filled here and stays empty.
		                        String[] poiData2 = {"","","","",""};
                                        String poiAllData3 = poiAllData2;
                                        poiAllData2 = null;

		                        //TITLE
		                        if (poiAllData3.indexOf("<title>") != -1) {
		                            try {poiData2[3] = poiAllData3.substring(poiAllData3.indexOf("<title>")+"<title>".length(),poiAllData3.indexOf("</title>"));} catch (Exception e) {}
		                        }
		                        //ADDRESS
		                        if (poiAllData3.indexOf("<country>") != -1) {
		                            try {
		                                // Prepare the string for parsing
		                                String poiAddress = poiAllData3.substring(poiAllData3.indexOf("<country>"),poiAllData3.indexOf("</place>"));
		                                // Builds country,state,place from the slice that starts at
		                                // <country>, for example C,S,P. For a place that is kept,
		                                // this value is replaced below by the reverse-geocoded
		                                // address.
		                                poiData2[1] = poiAddress.substring(poiAddress.indexOf("<country>")+"<country>".length(),poiAddress.indexOf("</country>"))+","+poiAddress.substring(poiAddress.indexOf("<state>")+"<state>".length(),poiAddress.indexOf("</state>"))+","+poiAddress.substring(poiAddress.indexOf("<place>")+"<place>".length(),poiAddress.length());
		                            }
		                            catch (Exception e) {
		                            }
		                        }
		                        //LOCAL NAME
		                        if (poiAllData3.indexOf("<place_local_name>") != -1) {
		                            try {poiData2[2] = poiAllData3.substring(poiAllData3.indexOf("<place_local_name>")+"<place_local_name>".length(),poiAllData3.indexOf("</place_local_name>"));} catch (Exception e) {}
		                        }
		                        //COORDINATES
		                        if (poiAllData3.indexOf("<lat>") != -1) {
		                            try {
		                                // 5 is the length of <lat> and of <lon>.
		                                poiData2[0] = poiAllData3.substring(poiAllData3.indexOf("<lat>")+5, poiAllData3.indexOf("</lat>"))+","+poiAllData3.substring(poiAllData3.indexOf("<lon>")+5, poiAllData3.indexOf("</lon>"));
		                            }
		                            catch (Exception e) {
		                            }
		                        }

		                        // Dropping poiAllData3 once parsing is done lets the reply text be
		                        // freed before the next fetch.
		                        poiAllData3 = null;
		                        // If no coordinates were found, parsing them fails here, and the
		                        // surrounding try skips this place without affecting the others.
		                        String poiCoords[] = GeoService.splitString(poiData2[0], ",");
		                        double poiLat = Double.parseDouble(poiCoords[0].trim());
		                        double poiLon = Double.parseDouble(poiCoords[1].trim());
		                        // Keep only places inside the search box
		                        if (poiLat > minLat && poiLat < maxLat && poiLon > minLon && poiLon < maxLon) {
		                            // Only places strictly inside the box get here, in both query
		                            // modes, so a place exactly on an edge is dropped.
		                            try {
		                                // If reverse geocoding throws, the place is neither added
		                                // to results nor saved.
		                                poiData2[1] = GeoService.reverseGeocode(poiCoords[0], poiCoords[1]);
		                                RemoteData.results.addElement(poiData2);
		                                GeoService.savePoi(poiData2[3], poiCoords[0].trim(), poiCoords[1].trim(), 1);
		                            }
		                            catch (Exception e) {
		                            }
		                        }
		                    }
		                    catch (Exception e) {
		                    }
		                }
		            }
		        }
		    }

        }
        catch (Exception e) {
                // The exception text goes in as a plain String, next to the String[] entries for
                // places.
                RemoteData.results.addElement(e.toString());
        }
    }

}
