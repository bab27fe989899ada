/*
 * Posts a SOAP envelope over HTTP and parses an XML reply into a DOM tree. sendSoapRequest builds
 * a new client with 180-second connect, write and read timeouts on each call and posts to the URL
 * from a system property, or a default when it is unset. It returns the reply body, or an empty
 * string on a failed status, a missing body or an I/O error. parseXml turns such text into a
 * Document.
 */
package app.network;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SoapClient {
	
	public Document parseXml(String xml){
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Document doc = null;
        try {
            db = dbf.newDocumentBuilder();
            // External entities resolve to nothing
            db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is); 
        }
        catch(Exception e) {
        	// Any parser or configuration error yields null, so callers must check for it, for
        	// example when given the empty string sendSoapRequest returns on failure.
        	return null;
        }
		
        return doc;
	}
	
	public String sendSoapRequest(String method, String message){

		String response = "";
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		clientBuilder.connectTimeout(180, TimeUnit.SECONDS);
		clientBuilder.writeTimeout(180, TimeUnit.SECONDS);
		clientBuilder.readTimeout(180, TimeUnit.SECONDS);
		
		OkHttpClient client = clientBuilder.build();
		
		RequestBody body = RequestBody.create(MediaType.parse("text/xml"), message);
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(System.getProperty("igps.soap.url", "http://soap-gateway.example/Gateway.asmx"));
		requestBuilder.post(body);
		// The action is the namespace URI with the method name appended, so method should be the
		// operation element named inside the envelope body.
		requestBuilder.addHeader("soapaction",	"http://soap-gateway.example/" + method);
		requestBuilder.addHeader("Content-Type","text/xml; charset=utf-8");
		
		Request request = requestBuilder.build();
		
		Response response_obj = null;
    	
		try {
			response_obj = client.newCall(request).execute();
			if(response_obj != null){
				if(response_obj.body() != null && response_obj.isSuccessful()){
					response = response_obj.body().string();												
				}else{
					response = "";
				}
			}else{
				response = "";
			}
		} catch (IOException e) { e.printStackTrace(); }
		return response;
	}
	
}
