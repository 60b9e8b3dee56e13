/*
 * Shows a ranking of ten users and the current user's own point total. onCreate binds the name and
 * score TextViews plus the total label and gives them all white text and a font loaded from
 * assets. onStart posts a request for the top rows, and parseXML writes the XML reply into views
 * found by resource name. parseXML then always sends a second request for the user's own row, and
 * parseXML2 writes the total and hides the progress bar. Both requests share one Volley queue and
 * tag. If either fails, the bar is hidden and a toast is shown; if the first fails, the second is
 * never sent.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class top10 extends baseActivity{
	
	/**
	 * Created in onCreate, so it must exist before onStart sends the first request; it carries
	 * both requests.
	 */
	private RequestQueue mVolleyQueue; //Encola las peticiones
    /**
     * Both requests get this same tag, so the queue can treat them as one group.
     */
    private final String TAG_REQUEST = "showUser";
    /**
     * Only ever hidden here: by either error listener or at the end of parseXML2.
     */
    private ProgressBar prog = null;
	/**
	 * parseXML does not use the txtN and pN fields; it finds the same views again by id name. The
	 * layout must therefore keep the ids linea1..linea10 and p1..p10.
	 */
	TextView txt1,txt2,txt3,txt4,txt5,txt6,txt7,txt8,txt9,txt10,puntos,p1,p2,p3,p4,p5,p6,p7,p8,p9,p10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheView(R.layout.top10);
		// Runs once per creation, before onStart sends any request.
		appControl.leer();
		mVolleyQueue = Volley.newRequestQueue(this);
		prog = (ProgressBar) findViewById(R.id.prog);
		// Loaded once and shared by all twenty-one styled views.
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Furmanite.ttf");
				
	    puntos = (TextView) findViewById(R.id.puntos);
				
		txt1 = (TextView) findViewById(R.id.linea1);
		txt2 = (TextView) findViewById(R.id.linea2);
		txt3 = (TextView) findViewById(R.id.linea3);
		txt4 = (TextView) findViewById(R.id.linea4);
		txt5 = (TextView) findViewById(R.id.linea5);
		txt6 = (TextView) findViewById(R.id.linea6);
		txt7 = (TextView) findViewById(R.id.linea7);
		txt8 = (TextView) findViewById(R.id.linea8);
		txt9 = (TextView) findViewById(R.id.linea9);
		txt10 = (TextView) findViewById(R.id.linea10);
		
		p1 = (TextView) findViewById(R.id.p1);
		p2 = (TextView) findViewById(R.id.p2);
		p3 = (TextView) findViewById(R.id.p3);
		p4 = (TextView) findViewById(R.id.p4);
		p5 = (TextView) findViewById(R.id.p5);
		p6 = (TextView) findViewById(R.id.p6);
		p7 = (TextView) findViewById(R.id.p7);
		p8 = (TextView) findViewById(R.id.p8);
		p9 = (TextView) findViewById(R.id.p9);
		p10 = (TextView) findViewById(R.id.p10);
		
		puntos.setTextColor(getResources().getColor(R.color.white));
    	puntos.setTypeface(custom_font);
    	
		txt1.setTextColor(getResources().getColor(R.color.white));
		txt1.setTypeface(custom_font);
		
		txt2.setTextColor(getResources().getColor(R.color.white));
		txt2.setTypeface(custom_font);
		
		txt3.setTextColor(getResources().getColor(R.color.white));
		txt3.setTypeface(custom_font);
		
		txt4.setTextColor(getResources().getColor(R.color.white));
		txt4.setTypeface(custom_font);
		
		txt5.setTextColor(getResources().getColor(R.color.white));
		txt5.setTypeface(custom_font);
		
		txt6.setTextColor(getResources().getColor(R.color.white));
		txt6.setTypeface(custom_font);
		
		txt7.setTextColor(getResources().getColor(R.color.white));
    	txt7.setTypeface(custom_font);
		
		txt8.setTextColor(getResources().getColor(R.color.white));
		txt8.setTypeface(custom_font);
		
		txt9.setTextColor(getResources().getColor(R.color.white));
		txt9.setTypeface(custom_font);
		
		txt10.setTextColor(getResources().getColor(R.color.white));
		txt10.setTypeface(custom_font);
		
		
		p1.setTextColor(getResources().getColor(R.color.white));
		p1.setTypeface(custom_font);
		
		p2.setTextColor(getResources().getColor(R.color.white));
		p2.setTypeface(custom_font);
		
		p3.setTextColor(getResources().getColor(R.color.white));
		p3.setTypeface(custom_font);
		
		p4.setTextColor(getResources().getColor(R.color.white));
		p4.setTypeface(custom_font);
		
		p5.setTextColor(getResources().getColor(R.color.white));
		p5.setTypeface(custom_font);
		
		p6.setTextColor(getResources().getColor(R.color.white));
		p6.setTypeface(custom_font);
		
		p7.setTextColor(getResources().getColor(R.color.white));
    	p7.setTypeface(custom_font);
		
		p8.setTextColor(getResources().getColor(R.color.white));
		p8.setTypeface(custom_font);
		
		p9.setTextColor(getResources().getColor(R.color.white));
		p9.setTypeface(custom_font);
		
		p10.setTextColor(getResources().getColor(R.color.white));
		p10.setTypeface(custom_font);
		
		
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Runs every time the activity becomes visible, so the ranking and total are fetched again
	    // each time, not only on creation.
	    makeSampleHttpRequest();
	}
	
	private void makeSampleHttpRequest() {

        String url = "http://services.example/cms/services/getTop10.php";
        // The form fields come from the overridden getParams below and are sent as the POST body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("xml 3", response);
                
                parseXML(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (error instanceof NetworkError) {
                } else if (error instanceof ClientError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
                // On failure the chained points request is never sent, so the total label keeps
                // its layout text.
                prog.setVisibility(View.GONE);
                Toast.makeText(top10.this, "An error occured " + error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("f", "all");
                params.put("table", "puntos_totales");
                params.put("order", "puntos_totales");
                // Ten rows matches the ten name/score view pairs that parseXML fills.
                params.put("limit", "10");

                return params;
            }
        };

        // Caching is off, so every onStart asks the server again.
        stringRequest.setShouldCache(false);
        // Set the tag on the request.
        stringRequest.setTag(TAG_REQUEST);
        // Add the request to the queue
        mVolleyQueue.add(stringRequest);
    }
	
	
	private void parseXML(String response) {
		
		try {
			
			StringReader is = new StringReader(response);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(is));
			doc.getDocumentElement().normalize();

			// Each user element is one rank, in document order; index i fills row i+1.
			NodeList nodeL = doc.getElementsByTagName("user");

			for (int i = 0; i < nodeL.getLength(); i++) {
				
				NodeList nodeList2 = nodeL.item(i).getChildNodes();
				
				
				for(int i2 = 0; i2 < nodeList2.getLength(); i2++){
					
					
					Node node3 = nodeList2.item(i2);
					// Whitespace text nodes between tags are skipped, so only child elements are
					// read.
					if (node3.getNodeType() != Node.ELEMENT_NODE) continue;
					Element fstElmnt = (Element)node3;
					
					Log.i("txt"+(i+1),fstElmnt.getNodeName()+" ----- "+fstElmnt.getTextContent());
					
					if(fstElmnt.getNodeName().equalsIgnoreCase("nombre")){
					// The view is found by name. For example, the third user (i = 2) gives
					// "linea3". An eleventh user would give id 0; findViewById then returns null,
					// and the resulting exception ends parsing through the catch below.
					int id = getResources().getIdentifier("linea"+(i+1), "id", getPackageName());
					
					
						TextView tx = (TextView) findViewById(id);
						tx.setText(fstElmnt.getTextContent());
						Log.i("txt"+(i+1),fstElmnt.getTextContent());
					}
					
				// Same lookup for the score column; element names are matched ignoring case, so
				// "PUNTOS_TOTALES" also fills p(i+1).
				if(fstElmnt.getNodeName().equalsIgnoreCase("puntos_totales")){	
					
					int id = getResources().getIdentifier("p"+(i+1), "id", getPackageName());
					
					
					TextView tx = (TextView) findViewById(id);
					tx.setText(fstElmnt.getTextContent());
					Log.i("puntos_\u00ba\u00ba\u00ba\u00ba\u00ba\u00ba\u00ba\t1\u00ba\t"+(i+1),fstElmnt.getTextContent());
				}
					
					
				}
				
				
			}
			
			
		} catch (Exception e) {
		    // A parse failure is only printed. Rows already written stay on screen, and the rest
		    // keep their layout text.
		    System.out.println("XML Pasing Excpetion = " + e);
		} 
		
		// Placed after the try/catch, so the user's total is requested even when the ranking
		// failed to parse.
		makeSampleHttpRequestPoints(String.valueOf(appControl.userId));
	}
	
	
	/**
	 * Declared final so the anonymous getParams can read it when Volley builds the body.
	 */
	private void makeSampleHttpRequestPoints(final String userid) {

        String url = "http://services.example/cms/services/webserviceArke.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                
                parseXML2(response);
            

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (error instanceof NetworkError) {
                } else if (error instanceof ClientError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
                prog.setVisibility(View.GONE);
                Toast.makeText(top10.this, "An error occured " + error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
            	
                Map<String, String> params = new HashMap<String, String>();
                params.put("f", "mc");
                params.put("table", "puntos_totales");
                params.put("campo", "id_usuario");
                params.put("order", "id");
                // Selects the single row whose id_usuario equals this user's id; limit 1 keeps
                // only one.
                params.put("valor", userid);
                params.put("limit", "1");



                return params;
            }
        };

        stringRequest.setShouldCache(false);
        // Set the tag on the request.
        stringRequest.setTag(TAG_REQUEST);
        // Add the request to the queue
        mVolleyQueue.add(stringRequest);
    }
	
	private void parseXML2(String response) {
		// Stays 0 if the reply does not parse, has no user element, or has a non-numeric total. In
		// those cases the "no points" message is shown.
		int puntos_totales = 0;
		try {
			
			StringReader is = new StringReader(response);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(is));
			doc.getDocumentElement().normalize();

			// item(0) is null when no user element exists; getChildNodes then throws, and the
			// catch leaves the total at 0.
			Node nodeP = doc.getElementsByTagName("user").item(0);
            				
				NodeList nodeList =  nodeP.getChildNodes();
				
				for(int j = 0; j < nodeList.getLength(); j++){
					
					Node node = nodeList.item(j);
					if (node.getNodeType() != Node.ELEMENT_NODE) continue;
					Element fstElmnt = (Element)node;
					
					if(fstElmnt.getNodeName().equalsIgnoreCase("puntos_totales")){

						// For example, "150" gives 150. Text with spaces or letters throws
						// NumberFormatException, and the value stays 0.
						puntos_totales = Integer.parseInt(fstElmnt.getTextContent());
						
					}
					
				}
			
		} catch (Exception e) {
		    System.out.println("XML Pasing Excpetion = " + e);
		} 
		
		// Only a strictly positive total is shown as a number: 150 gives "150 puntos", while 0 or
		// a negative value gives the message.
		if(puntos_totales > 0){
			
			puntos.setText(puntos_totales+" puntos");
			
		}else{
			
			puntos.setText("No tienes ningun punto acumulado");
			
		}
		
		// The bar is hidden here, on the success path of the second request.
		prog.setVisibility(View.GONE);
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it only performs the superclass back
	 * navigation.
	 */
	public void gotoRally(View v){
		
		super.onBackPressed();
		
	}
	

   
   
   
}
