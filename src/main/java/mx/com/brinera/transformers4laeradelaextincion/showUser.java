/*
 * Shows the signed-in user's e-mail and asks the server for that user's accumulated points, then
 * writes the total into the puntos view. onCreate styles the text views, reads appControl and
 * fires a POST through makeSampleHttpRequest. The reply arrives asynchronously and is handled by
 * parseXML, which stores the value in puntosTotales before choosing the text. gotoRally opens the
 * rally game screen with a flip animation.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import animation.ActivityAnimator;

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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class showUser extends baseActivity {
    public TextView puntos;
    /**
     * Tag for this screen's requests, so the queue can cancel them as a group.
     */
    private final String TAG_REQUEST = "showUser";

    private RequestQueue mVolleyQueue;
    /**
     * Last parsed total. It stays 0 until a reply carries puntos_totales, and a failed parse keeps
     * the previous value.
     */
    public int puntosTotales;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheView(R.layout.showuser);

        // Called before appControl.email and appControl.userId are read below.
        appControl.leer();
        mVolleyQueue = Volley.newRequestQueue(this);

        puntos = (TextView) findViewById(R.id.puntos);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Furmanite.ttf");
        puntos.setTextColor(getResources().getColor(R.color.white));
        puntos.setTypeface(custom_font);

        TextView tx = (TextView) findViewById(R.id.email);
        tx.setTextColor(getResources().getColor(R.color.white));
        tx.setTypeface(custom_font);
        tx.setText(appControl.email);

        TextView tx2 = (TextView) findViewById(R.id.cuentas);
        tx2.setTextColor(getResources().getColor(R.color.white));
        tx2.setTypeface(custom_font);


        Log.i("userId", String.valueOf(appControl.email));

        // The request is asynchronous, so the puntos view keeps its layout text until the reply or
        // error arrives.
        makeSampleHttpRequest(String.valueOf(appControl.userId));
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Asks for the puntos_totales row whose id_usuario equals userid, ordered by id with limit 1,
     * using f set to "mc". On error only a toast is shown and the points text is left unchanged.
     */
    private void makeSampleHttpRequest(String userid) {
        String url = "http://backend.example/cms/services/webserviceArke.php";
        // Formulate the request and handle the response.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("xml 3", response);
                    parseXML(response);
                }
            },
            new Response.ErrorListener() {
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
                    Toast.makeText(showUser.this, "An error occured " + error.toString(), Toast.LENGTH_LONG).show();
                }
            }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("f", "mc");
                params.put("table", "puntos_totales");
                params.put("campo", "id_usuario");
                params.put("order", "id");
                params.put("valor", userid);
                params.put("limit", "1");
                return params;
            }
        };

        // Add a request (in this example, called stringRequest) to your RequestQueue.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(TAG_REQUEST);
        mVolleyQueue.add(stringRequest);
    }

    /**
     * Reads the direct children of the first user element; if several puntos_totales children
     * exist, the last one wins. Example: <user><puntos_totales>120</puntos_totales></user> shows
     * "120 puntos". A non-numeric value throws NumberFormatException, which is caught, so the
     * earlier total (0 on first load) decides the text.
     */
    private void parseXML(String response){
        try
        {
            StringReader is = new StringReader(response);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Refuse DOCTYPE declarations where the parser supports it
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            org.w3c.dom.Document doc = db.parse(new InputSource(is));
            doc.getDocumentElement().normalize();
            NodeList nodeL = doc.getElementsByTagName("user");
            Node nodeP = nodeL.item(0);
            NodeList nodeList = nodeP.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                Node node = nodeList.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) continue;

                org.w3c.dom.Element fstElmnt = (org.w3c.dom.Element) node;


                if (fstElmnt.getNodeName().equalsIgnoreCase("puntos_totales")) {
                    puntosTotales = Integer.parseInt(fstElmnt.getTextContent());
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("XML Pasing Excpetion = " + e);
        }

        // A total of zero or below shows the no-points message.
        if(puntosTotales > 0) {
            puntos.setText(puntosTotales + " puntos");
        }else{
            puntos.setText("No tienes ningun punto acumulado");
        }
    }

    /**
     * Starts rallyGame, then calls flipHorizontalAnimation(Activity) on ActivityAnimator by
     * reflection. If that method is missing or throws, the error appears in a toast and the new
     * activity still opens.
     */
    public void gotoRally(View v){
        Intent i = new Intent(this, rallyGame.class);
        super.startActivity(i);

        try {
            ActivityAnimator anim = new ActivityAnimator();
            anim.getClass().getMethod("flipHorizontalAnimation", Activity.class).invoke(anim, this);
        } catch (Exception e) {
            Toast.makeText(this, "An error occured " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
