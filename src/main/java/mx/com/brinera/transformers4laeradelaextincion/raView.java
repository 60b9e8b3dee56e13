/*
 * Hosts a Unity scene inside an activity and lays a native overlay of buttons and popups over it
 * after a fixed delay. Intent extras pick the scene and which overlay parts show. Unity calls back
 * into the static methods targetId, finVista and sharePhoto, which reach this activity through the
 * static mContext set in onCreate. When the scene ends, finVista does one of three things: it
 * shows the detail panel, it posts the earned points through asingUserPuntos, or it shows an
 * instructions message. The server reply is parsed by parseXML4 into the thank-you text. The
 * static callbacks rely on the delayed setup having already created the views and the request
 * queue.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.qualcomm.ar.pl.DebugLog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class raView extends baseUnityActivity {

    /**
     * Name of the Unity scene, sent to the SetScene object at setup and again by gotoAction tag 3.
     */
    private String scene;
    /**
     * If this is "yes" (any case), finVista shows the detail panel instead of awarding points.
     */
    private String is360;
    /**
     * If this is "no" (any case), RallyButton is shown and botonRegresar is hidden; any other
     * value does the reverse.
     */
    private String rallyBoton;
    /**
     * If this is "no" (any case), the principio popup is hidden at setup.
     */
    private String instruc;
    /**
     * Expected target id. When control is "no", finVista compares it, ignoring case, with
     * appControl.targetId, and points are posted only on a match.
     */
    private String targetId;
    /**
     * This field, fechOrHour and puntos are passed unchanged as POST fields by asingUserPuntos.
     */
    private String id_targeta;
    private String fechOrHour;
    private String puntos;
    /**
     * Any value other than "no" makes finVista post points without checking the target.
     */
    private String control;
    public TextView gracias;
    private ProgressBar prog = null;
    /**
     * Set by the first finVista call, so later calls do nothing and points are posted at most once
     * per activity instance.
     */
    private boolean vistaTerminada = false;

    public RelativeLayout detalle, despuesTarjetas, principioPop;
    public Button RallyButton, botonRegresar;
    /**
     * Static so that the static methods called from Unity can reach the activity; each onCreate
     * overwrites it with the newest raView.
     */
    private static Context mContext;

    private final String TAG_REQUEST = "puntos";

    /**
     * Created only inside the delayed setup; asingUserPuntos adds its request here.
     */
    private RequestQueue mVolleyQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent(); // gets the previously created intent
        scene = myIntent.getStringExtra("scene");
        is360 = myIntent.getStringExtra("is360");
        rallyBoton = myIntent.getStringExtra("rallyButton");
        instruc = myIntent.getStringExtra("instruc");
        targetId = myIntent.getStringExtra("targetId");
        id_targeta = myIntent.getStringExtra("id_targeta");
        fechOrHour = myIntent.getStringExtra("fechOrHour");
        puntos = myIntent.getStringExtra("puntos");
        control = myIntent.getStringExtra("control");
        // Assigned before the delayed runnable, which needs it to build the request queue.
        mContext = this;

        // Overlay the layout on top of the Unity view after a delay
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The first non-ViewGroup found depth-first under the content root is taken as the
                // host view, and the overlay layout is added to that view's parent.
                ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                View leafView = getLeafView(rootView);
                ViewGroup baseLayout = (ViewGroup) leafView.getParent();
                setTheView(baseLayout, R.layout.raview);

                appControl.leer();
                mVolleyQueue = Volley.newRequestQueue(mContext);

                RallyButton = (Button) findViewById(R.id.rallyButton);
                botonRegresar = (Button) findViewById(R.id.botonRegresar);

                principioPop = (RelativeLayout) findViewById(R.id.principio);
                detalle = (RelativeLayout) findViewById(R.id.one);
                despuesTarjetas = (RelativeLayout) findViewById(R.id.despuesTarjetas);

                gracias = (TextView) findViewById(R.id.gracias);

                Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Furmanite.ttf");
                gracias.setTextColor(getResources().getColor(R.color.white));
                gracias.setTypeface(custom_font);

                prog = (ProgressBar)findViewById(R.id.prog);
                prog.setVisibility(View.INVISIBLE);

                if (rallyBoton.equalsIgnoreCase("no")) {
                    botonRegresar.setVisibility(View.INVISIBLE);
                    RallyButton.setVisibility(View.VISIBLE);
                } else {
                    botonRegresar.setVisibility(View.VISIBLE);
                    RallyButton.setVisibility(View.INVISIBLE);
                }

                if (instruc.equalsIgnoreCase("no")) {
                    principioPop.setVisibility(View.INVISIBLE);
                }

                // The detail panel stays hidden until finVista decides whether to show it.
                detalle.setVisibility(View.INVISIBLE);

                // The scene is requested only after the overlay and the queue exist, so callbacks
                // from the scene find them ready.
                UnityPlayer.UnitySendMessage("SetScene", "ReciveMessageScene", scene);
            }
        };
        // The whole setup runs 5000 ms after onCreate; until then the overlay fields, the queue
        // and the scene message are all absent.
        h.postDelayed(r, 5000);
    }

    /**
     * Dispatches overlay buttons by their integer tag: 0 closes the intro popup, 1 does nothing, 2
     * hides the detail panel, calls rallyGame.regresarS and goes back, 3 hides the detail panel
     * and resends the scene to Unity, and 5 goes back. Other numbers are ignored, and a
     * non-numeric tag throws NumberFormatException.
     */
    public void gotoAction(View v) {
        switch (Integer.parseInt(v.getTag().toString())) {
            case 0:
                principioPop.setVisibility(View.INVISIBLE);
                break;
            case 1:
                break;
            case 2:
                detalle.setVisibility(View.INVISIBLE);
                rallyGame.regresarS();
                super.onBackPressed();
                break;
            case 3:
                detalle.setVisibility(View.INVISIBLE);
                UnityPlayer.UnitySendMessage("SetScene", "ReciveMessageScene", scene);
                break;
            case 5:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Depth-first search that returns the first non-ViewGroup descendant, scanning children in
     * index order. An empty ViewGroup yields null so the search moves on to the next sibling, and
     * a tree with no leaf yields null.
     */
    private View getLeafView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View chview = vg.getChildAt(i);
                View leafView = getLeafView(chview);
                if (leafView != null) {
                    return leafView;
                }
            }
            return null;
        } else {
            DebugLog.LOGE("Found leaf view","Founs Leaf Viwq");
            return view;
        }
    }

    public void gotoBack(View v){
        super.onBackPressed();
    }

    /**
     * Only sends the capture message to Unity; the share sheet is opened separately by sharePhoto.
     */
    public void gotoShare(View v){
        UnityPlayer.UnitySendMessage("photo", "ReciveMessage", "Tomar Foto");
    }

    /**
     * Builds a content URI through the FileProvider authority for photo.png in the app's external
     * files directory and hands it to sendShare; msj is only logged.
     */
    public static void sharePhoto(String msj){
        Log.i("mensaje de share photo", msj);
        Uri uri = FileProvider.getUriForFile(mContext, "mx.com.brinera.transformers4laeradelaextincion.files", new File(mContext.getExternalFilesDir(null), "photo.png"));
        sendShare(uri, mContext);
    }

    /**
     * Opens the system chooser for an image/png ACTION_SEND with the URI in EXTRA_STREAM, using
     * the given context to start it.
     */
    public static void sendShare(Uri url, Context context){
        Intent screenshotIntent = new Intent(Intent.ACTION_SEND);
        screenshotIntent.setType("image/png");
        screenshotIntent.putExtra(Intent.EXTRA_STREAM, url);
        context.startActivity(Intent.createChooser(screenshotIntent, "Vive la acción y descarga la App #Transformers #LaEraDeLaExtinción http://goo.gl/MsuKSS"));
    }

    /**
     * Called when the scene ends. Example: with is360 "no", control "no" and targetId equal to
     * appControl.targetId, it shows the spinner and posts points. A mismatch shows the
     * instructions message instead. With control set to anything else, points are posted without
     * the check and without showing the spinner.
     */
    public static void finVista(String msj){
        Log.i("En fin vista", "En fin vista");

        raView rV = (raView) mContext;

        if(!rV.vistaTerminada) {
            if (rV.is360.equalsIgnoreCase("yes")) {
                rV.detalle.setVisibility(View.VISIBLE);
            } else {
                rV.detalle.setVisibility(View.INVISIBLE);

                if (rV.control.equalsIgnoreCase("no")) {
                    if (rV.targetId.equalsIgnoreCase(rV.appControl.targetId)) {
                        rV.prog.setVisibility(View.VISIBLE);
                        asingUserPuntos(String.valueOf(rV.appControl.userId), rV.id_targeta, rV.fechOrHour, rV.puntos);
                    } else {
                        rV.despuesTarjetas.setVisibility(View.VISIBLE);
                        rV.gracias.setText("SIGUE LAS INSTRUCCIONES CORRECTAMENTE PARA DESBLOQUEAR EL CONTENIDO");
                    }
                } else {
                    asingUserPuntos(String.valueOf(rV.appControl.userId), rV.id_targeta, rV.fechOrHour, rV.puntos);
                }
            }
            rV.vistaTerminada = true;
        }
    }

    /**
     * Stores the target reported by Unity in appControl.targetId, the value that finVista compares
     * against this activity's expected targetId.
     */
    public static void targetId(String msj){
        raView rV = (raView) mContext;
        rV.appControl.targetId = msj;
    }

    // Insertar ----------------------------------------------------------------------------------------------------
    private static void asingUserPuntos(final String userId, final String idTargeta, final String fechOrHour, final String puntos) {
        // Posts the user id, card id, fechOrHour and points as form fields. On success the reply
        // goes to parseXML4 on the current activity; on failure the spinner is hidden and a toast
        // shows the error text.
        final raView rV = (raView) mContext;
        String url = "http://backend.example/cms/services/insertPoints.php";

        // Formulate the request and handle the response.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    rV.parseXML4(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every error type falls through to the same handling below.
                    if (error instanceof NetworkError) {
                    } else if (error instanceof ClientError) {
                    } else if (error instanceof ServerError) {
                    } else if (error instanceof AuthFailureError) {
                    } else if (error instanceof ParseError) {
                    } else if (error instanceof NoConnectionError) {
                    } else if (error instanceof TimeoutError) {
                    }
                    rV.prog.setVisibility(View.GONE);
                    Toast.makeText(rV, "An error occured " + error.toString(), Toast.LENGTH_LONG).show();
                }
            }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_usuario", userId);
                params.put("id_targeta", idTargeta);
                params.put("fechOrHour", fechOrHour);
                params.put("puntos", puntos);
                return params;
            }
        };

        // Add a request (in this example, called stringRequest) to your RequestQueue.
        stringRequest.setShouldCache(true);
        // The tag lets the queue cancel these requests as a group.
        stringRequest.setTag(rV.TAG_REQUEST);
        rV.mVolleyQueue.add(stringRequest);
    }

    /**
     * Expects a user element and collects the text of its direct puntos children; only the first
     * value is shown. A parse failure, or a reply with no user element, is caught and leaves the
     * list empty, so the message shows 0. Example: <user><puntos>35</puntos></user> gives "HAS
     * ACUMULADO 35 PUNTOS".
     */
    private void parseXML4(String response){
        List<String> puntos = new ArrayList<String>();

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
                // Skips whitespace text and other non-element nodes between the children.
                if (node.getNodeType() != Node.ELEMENT_NODE) continue;

                org.w3c.dom.Element fstElmnt = (org.w3c.dom.Element) node;


                if (fstElmnt.getNodeName().equalsIgnoreCase("puntos")) {
                    puntos.add(fstElmnt.getTextContent());
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("XML Pasing Excpetion = " + e);
        }

        // Runs whether or not parsing succeeded, so the spinner always ends up hidden.
        prog.setVisibility(View.GONE);
        despuesTarjetas.setVisibility(View.VISIBLE);
        String total = puntos.size() > 0 ? puntos.get(0) : "0";
        gracias.setText("GRACIAS POR PARTICIPAR HAS ACUMULADO " + total + " PUNTOS CONSULTA EL TOP 10 DE JUGADORES O REGRESA AL FAN RALLY Y ACUMULA MAS PUNTOS");
    }
}
