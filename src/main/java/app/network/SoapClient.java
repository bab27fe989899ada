package app.network;

import g.a0;
import g.u;
import g.v;
import g.y;
import g.z;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SoapClient {
	
	private String response = "";
	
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
        	return null;
        }
		
        return doc;
	}
	
	public String sendSoapRequest(String method, String message){

		v.b_2 clientBuilder = new v.b_2();
		clientBuilder.b(180, TimeUnit.SECONDS);
		clientBuilder.d(180, TimeUnit.SECONDS);
		clientBuilder.c(180, TimeUnit.SECONDS);
		
		v ok_htc = clientBuilder.a();
		
		z body = z.c(u.d("text/xml"), message);
		y.a_2 envelope_builder = new y.a_2();
		envelope_builder.h("http://soap-gateway.example/Gateway.asmx");
		envelope_builder.f(body);
		envelope_builder.a("soapaction",	"http://soap-gateway.example/" + method);
		envelope_builder.a("Content-Type","text/xml; charset=utf-8");
		
		y ok_car_envelope = envelope_builder.b();
		
		a0 response_obj = null;
    	
		try {
			response_obj = ok_htc.x(ok_car_envelope).i();
			if(response_obj != null){
				if(response_obj.a() != null && response_obj.o()){
					response = response_obj.a().n();												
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
