/*
 * Runs a place search on a background thread. It posts the user's position, radius and optional
 * query as a form to a remote search service, reads the whole XML reply, and scans it with plain
 * string searches instead of an XML parser. Each <place> element becomes a five-slot String array,
 * which is appended to RemoteData.results and stored through GeoService.savePoi; an exception that
 * escapes adds its text to the same vector instead. It reads GeoService.latitude and longitude and
 * RemoteData.searchRadius and searchQuery, which must be set before the thread starts, and it
 * updates GeoService's byte counters.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class AltergeoPlaceSearchThread extends Thread
{

    public final void run()
    {
        try {
            String poiText = "";

            // Build search parameters based on user coordinates, search radius, search text, max results to retrieve and offset to retrieve from.
            poiText = poiText + "lat="+GeoService.latitude;
            poiText = poiText + "&lng="+GeoService.longitude;
            poiText = poiText + "&distance=" + RemoteData.searchRadius;
            // The query parameter is added only for a non-null, non-empty query, and it is
            // URL-encoded so spaces and non-ASCII text survive the form body.
            if (RemoteData.searchQuery != null && !RemoteData.searchQuery.equals("")) {
                poiText = poiText + "&query=" + UrlEncoder.encode(RemoteData.searchQuery);
            }
            poiText = poiText + "&order=distance";
            // Only the first page is requested: at most 250 places, starting at offset 0 and
            // sorted by distance.
            poiText = poiText + "&limit=250";
            poiText = poiText + "&offset=0";
            
            // Open the HTTP connection
            HttpConnection h = (HttpConnection) Connector.open("http://altergeo.ru/openapi/v1/places/search/");
            
            // Set HTTP method
            h.setRequestMethod("POST");
            
            // Set POST content type
            h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            
            // Assign search parameters to byte array
            byte[] b = poiText.getBytes("UTF-8");
            
            // Send the length of request to the server
            h.setRequestProperty("Content-Length", Integer.toString(b.length));
            
            // Open output stream to send data
            OutputStream dataS = h.openOutputStream();
                // The body is written and its stream closed before openInputStream, which
                // completes the request so the response can be read.
                dataS.write(b);
            dataS.close();
                                    
            // Open streams to receive data
            InputStream is = h.openInputStream();
            ByteArrayOutputStream bstream = new ByteArrayOutputStream();
            
            // Save data
            int data;
            // Reads one byte at a time until read returns -1 at end of stream, so the full reply
            // is held in memory before parsing.
            while ((data = is.read()) >= 0) {
                bstream.write(data);
            }
            is.close();
            byte dataArray[] = bstream.toByteArray();
            
            // lastDataLength keeps the size of this reply alone, while traffic adds it to the
            // bytes received by earlier requests.
            GeoService.lastDataLength = dataArray.length;
            GeoService.traffic += dataArray.length;
                   
            // Convert the received data to a string
            String dataString  = StringUtil.decode(dataArray, "UTF-8");
            
            // Close the HttpConnection
            h.close();
           

            // Strip CDATA markers, double spaces and line break tags before parsing
            String dataToParse3 = dataString;
            dataToParse3 = GeoService.replaceText(dataToParse3, "<![CDATA[", "");
            dataToParse3 = GeoService.replaceText(dataToParse3, "]]>", "");
            // Collapsing double spaces and turning <br> into newlines tidies the text fields
            // before they are cut out below.
            dataToParse3 = GeoService.replaceText(dataToParse3, "  ", " ");
            dataToParse3 = GeoService.replaceText(dataToParse3, "<br>", "\n");

            if (dataToParse3.indexOf("<place>") != -1) {

                // Parse the results place by place
                while (dataToParse3.indexOf("<place>") != -1) {
                    // Slots: 0 holds "lat,lng", 1 the address, 2 the description, 3 the title and
                    // 4 the image link. A slot stays empty when its tag is absent or its
                    // extraction throws.
                    String[] poiData = {"","","","",""};
                    //Cut out first POI and remove it from dataToParse3
                    int a = dataToParse3.indexOf("<place>") + "<place>".length();
                    // Worked example: for <place><title>A</title></place>, a is 7 and end is 23 +
                    // 8 = 31. So poiAllData is <title>A</title></place>, and dataToParse3
                    // continues after the closing tag, which makes every pass consume one place.
                    int end = dataToParse3.indexOf("</place>") + "</place>".length();
                    String poiAllData = dataToParse3.substring(a,end);
                    dataToParse3 = dataToParse3.substring(end,dataToParse3.length());

                    //TITLE
                    if (poiAllData.indexOf("<title>") != -1) {
                        // Each field has its own try, so a malformed field leaves only its own
                        // slot empty while the other fields and places are still parsed.
                        try {
                            poiData[3] = poiAllData.substring(poiAllData.indexOf("<title>") + "<title>".length(),poiAllData.indexOf("</title>"));
                        }
                        catch (Exception e) {
                        }
                    }

                    //ADDRESS
                    if (poiAllData.indexOf("<country>") != -1) {
                        try {
                            String poiAddress = "";
                            // Prepare the string for parsing
                            poiAddress = poiAllData.substring(poiAllData.indexOf("<country>")+"<country>".length(),poiAllData.indexOf("</street>"));
                            // The slice runs from just after <country> to the first </street>, for
                            // example C</country><city>X</city><street>S, and this line turns it
                            // into C,X,S.
                            poiAddress = poiAddress.substring(0,poiAddress.indexOf("</country>")) + "," + poiAddress.substring(poiAddress.indexOf("<city>")+"<city>".length(),poiAddress.indexOf("</city>"))+","+poiAddress.substring(poiAddress.indexOf("<street>")+"<street>".length(),poiAddress.length());
                            poiData[1] = poiAddress;
                        }
                        catch (Exception e) {
                        }
                    }
                    
                    //DESCRIPTION
                    if (poiAllData.indexOf("<about>") != -1) {
                    	try {
                            poiData[2] = poiAllData.substring(poiAllData.indexOf("<about>") + "<about>".length(),poiAllData.indexOf("</about>"));
                    	}
                        catch (Exception e) {
                        }
                    }
                    
                    //COORDINATES
                    if (poiAllData.indexOf("<lat>") != -1) {
                    	try {
                            // The offset 5 is the length of <lat> and of <lng>, giving text such
                            // as 55.7,37.6 in slot 0.
                            poiData[0] = poiAllData.substring(poiAllData.indexOf("<lat>")+5, poiAllData.indexOf("</lat>"))+","+poiAllData.substring(poiAllData.indexOf("<lng>")+5, poiAllData.indexOf("</lng>"));
                    	}
                        catch (Exception e) {
                        }
                    }

		    //IMAGE LINK
                    if (poiAllData.indexOf("<image>") != -1) {
                    	try {
                            poiData[4] = poiAllData.substring(poiAllData.indexOf("<image>")+"<image>".length(), poiAllData.indexOf("</image>"));
                    	}
                        catch (Exception e) {
                        }
                    }

                    // The array itself goes into results. savePoi then gets the title, the
                    // latitude and longitude split back out of slot 0, and the value 1.
                    RemoteData.results.addElement(poiData);
                    GeoService.savePoi(poiData[3], StringUtil.split(poiData[0], ",")[0], StringUtil.split(poiData[0], ",")[1], 1);
                }

            }


        }
        catch (Exception e) {
                // On a failure not caught above, the exception text is appended as a String, so
                // results can hold both String[] places and String messages.
                RemoteData.results.addElement(e.toString());
        }
    }

}
