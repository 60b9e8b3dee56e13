/*
 * Runs a nine-card rally screen: it fetches the card list and the current user's completed cards
 * from a web service over Volley, parses each XML reply with DOM, and then sets point labels and
 * hides lock buttons. Data flows onStart, makeSampleHttpRequestTargetas, parseXML,
 * makeSampleHttpRequestUserTargetas, parseXML2 and loadTargetas, each step starting the next from
 * its network callback. Taps go through targeta, targetaC and gotoAction, which open overlay
 * panels or launch other activities using the shared index and targetId fields. Static regresar
 * methods act on the last created instance through mContext and post points via asingUserPuntos
 * and parseXML4.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Screen controller whose view handlers are bound by name from the layout; each handler reads its
 * card or action number from the tapped view's tag.
 */
public class rallyGame extends baseActivity{	
	/**
	 * Volley tag given to every request here, so they can be cancelled as a group by tag.
	 */
	private final String TAG_REQUEST = "rally";
	private ProgressBar prog = null;
	/**
	 * One map per card, filled by parseXML in response order, mapping child element names to their
	 * text; position n is the card whose view tag is n.
	 */
	List<HashMap<String, String>> dataArray = new ArrayList<HashMap<String, String>>();		
	/**
	 * id_targeta values the user has already completed, as strings such as "3"; filled by
	 * parseXML2 and extended by parseXML4 after points are awarded.
	 */
	List<String> userTargets = new ArrayList<String>();
	/**
	 * Static reference to the last created instance, so the static regresar methods can reach its
	 * views and fields; it is set in onCreate and never cleared.
	 */
	private static Context mContext;
	Button b0;
	Button b1;
	Button b2;
	Button b3;
	Button b4;
	Button b5;
	Button b6;
	Button b7;
	Button b8;
	TextView tx0;
	TextView tx1;
	TextView tx2;
	TextView tx3;
	TextView tx4;
	TextView tx5;
	TextView tx6;
	TextView tx7;
	TextView tx8;
	TextView instrucRa;
	Button candado0;
	Button candado1;
	Button candado2;
	Button candado3;
	Button candado4;
	Button candado5;
	Button candado6;
	Button candado7;
	Button candado8;
	TextView gracias;
	Button botonDetalle;
	RelativeLayout detalles;
	RelativeLayout despuesTarjetas;
	RelativeLayout checkIn;
	TextView instructCheckIn;
	RelativeLayout necesitasDos;
	RelativeLayout irA360Seccion;
	RelativeLayout one;
	RelativeLayout botonMas;
	RelativeLayout premios;
	RelativeLayout mecanica;
	RelativeLayout felicidades;
	RelativeLayout vista360;
	/**
	 * Single queue created in onCreate; every request in this screen is added to it.
	 */
	private RequestQueue mVolleyQueue;
    /**
     * targetId of the card last opened through targeta or targetaC; the regresar methods compare
     * it with appControl.targetId before awarding points.
     */
    String targetId;
    /**
     * Position of the last tapped card, taken from the view tag; gotoAction, showDespuesTarjetas
     * and parseXML4 read dataArray at this position, so a card tap must come before them.
     */
    int index;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be in place before any findViewById below; every lookup assumes these
		// ids exist in rallygame.
		setTheView(R.layout.rallygame);
		appControl.leer();
		// The queue must exist before onStart sends the first request.
		mVolleyQueue = Volley.newRequestQueue(this);
		prog = (ProgressBar)findViewById(R.id.prog);
		// Records this instance for the static callbacks; a newer rallyGame replaces it.
		mContext = this;        
		// The typeface is loaded once from assets and reused for every label, which all get white
		// text too.
		Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Furmanite.ttf"); 
		TextView tx = (TextView)findViewById(R.id.fanRally);
		tx.setTextColor(getResources().getColor(R.color.white));
		tx.setTypeface(custom_font);
		// tx0 through tx8 are the point labels for cards 0 to 8; loadTargetas later writes each
		// card's "puntos" value into them.
		tx0 = (TextView)findViewById(R.id.puntos0);
		tx0.setTextColor(getResources().getColor(R.color.white));
		tx0.setTypeface(custom_font);
		tx1 = (TextView)findViewById(R.id.puntos1);
		tx1.setTextColor(getResources().getColor(R.color.white));
		tx1.setTypeface(custom_font);
		tx2 = (TextView)findViewById(R.id.puntos2);
		tx2.setTextColor(getResources().getColor(R.color.white));
		tx2.setTypeface(custom_font);
		tx3 = (TextView)findViewById(R.id.puntos3);
		tx3.setTextColor(getResources().getColor(R.color.white));
		tx3.setTypeface(custom_font);
		tx4 = (TextView)findViewById(R.id.puntos4);
		tx4.setTextColor(getResources().getColor(R.color.white));
		tx4.setTypeface(custom_font);
		tx5 = (TextView)findViewById(R.id.puntos5);
		tx5.setTextColor(getResources().getColor(R.color.white));
		tx5.setTypeface(custom_font);
		tx6 = (TextView)findViewById(R.id.puntos6);
		tx6.setTextColor(getResources().getColor(R.color.white));
		tx6.setTypeface(custom_font);
		tx7 = (TextView)findViewById(R.id.puntos7);
		tx7.setTextColor(getResources().getColor(R.color.white));
		tx7.setTypeface(custom_font);
		tx8 = (TextView)findViewById(R.id.puntos8);
		tx8.setTextColor(getResources().getColor(R.color.white));
		tx8.setTypeface(custom_font);
		TextView tx9 = (TextView)findViewById(R.id.clickCirculo);
		tx9.setTextColor(getResources().getColor(R.color.white));
		tx9.setTypeface(custom_font);
		TextView tx10 = (TextView)findViewById(R.id.instrucRa);
		tx10.setTextColor(getResources().getColor(R.color.white));
		tx10.setTypeface(custom_font);
		TextView tx11 = (TextView)findViewById(R.id.instructCheckIn);
		tx11.setTextColor(getResources().getColor(R.color.white));
		tx11.setTypeface(custom_font);
		TextView tx12 = (TextView)findViewById(R.id.gracias);
		tx12.setTextColor(getResources().getColor(R.color.white));
		tx12.setTypeface(custom_font);
		TextView tx13 = (TextView)findViewById(R.id.sec360);
		tx13.setTextColor(getResources().getColor(R.color.white));
		tx13.setTypeface(custom_font);
		TextView tx14 = (TextView)findViewById(R.id.v360);
		tx14.setTextColor(getResources().getColor(R.color.white));
		tx14.setTypeface(custom_font);
		TextView tx15 = (TextView)findViewById(R.id.neceDos);
		tx15.setTextColor(getResources().getColor(R.color.white));
		tx15.setTypeface(custom_font);
		// Panels kept as fields are shown and hidden later by the tap handlers and by the network
		// callbacks.
		detalles = (RelativeLayout)findViewById(R.id.detalle);
		instrucRa = (TextView)findViewById(R.id.instrucRa);
		despuesTarjetas = (RelativeLayout)findViewById(R.id.despuesTarjetas);
		gracias = (TextView)findViewById(R.id.gracias);
		botonDetalle =  (Button)findViewById(R.id.botonDetalle);
		checkIn =  (RelativeLayout)findViewById(R.id.checkIn);
		instructCheckIn = (TextView)findViewById(R.id.instructCheckIn);
		necesitasDos =  (RelativeLayout)findViewById(R.id.necesitasDos);
		irA360Seccion = (RelativeLayout)findViewById(R.id.irA360Seccion);
		one = (RelativeLayout)findViewById(R.id.one);
		botonMas = (RelativeLayout)findViewById(R.id.botonMas);
		premios = (RelativeLayout)findViewById(R.id.premios);
		mecanica = (RelativeLayout)findViewById(R.id.mecanica);
		felicidades = (RelativeLayout)findViewById(R.id.felicidades);
		vista360 = (RelativeLayout)findViewById(R.id.vista360);
		gracias.setTextColor(getResources().getColor(R.color.white));
		gracias.setTypeface(custom_font);
	}
	
	/**
	 * Reloads all card data each time the screen becomes visible, so returning from another
	 * activity refreshes locks and points.
	 */
	@Override
	public void onStart() {
		super.onStart();
		makeSampleHttpRequestTargetas();
	}
	
	/**
	 * First request in the load chain: a POST for up to nine rows ordered by id_targeta; a
	 * successful reply goes to parseXML, which then starts the user request.
	 */
	private void makeSampleHttpRequestTargetas() {
		String url = "http://rally-service.example/cms/services/webserviceArke.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
	        new Response.Listener<String>() {
	            @Override
				public void onResponse(String response) {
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
	                // On failure the chain stops here: the spinner is hidden and the error is
	                // toasted, and parseXML and loadTargetas do not run.
	                prog.setVisibility(View.GONE);
	                Toast.makeText(rallyGame.this, "An error occured " + error.toString(), Toast.LENGTH_LONG).show();
	            }
	        }
	    ) {
	        @Override
			protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("f", "all2");
	            params.put("table", "targetas");
	            params.put("order", "id_targeta");
	            params.put("limit", "9");
	            return params;
	        }  
	    };
	    stringRequest.setShouldCache(true);
	    stringRequest.setTag(TAG_REQUEST);
	    mVolleyQueue.add(stringRequest);
	}
	
	/**
	 * Tap handler for cards 2, 5 and 8 only; other tags do nothing. The tag must be numeric text,
	 * since it is parsed before anything else, and the empty check makes taps before the list
	 * loads do nothing.
	 */
	public void targeta(View v) {
		index = Integer.parseInt(v.getTag().toString()); 
		if (dataArray.isEmpty()) return;
		switch (index) {
		// A card not yet in userTargets launches pass with its data and control set to "yes"; a
		// card already done only hides the irA360Seccion panel.
		case 2: if(!userTargets.contains(dataArray.get(index).get("id_targeta"))){
			targetId = dataArray.get(index).get("targetId");
			Intent i = new Intent(this, pass.class);
			// Each of the three cards passes its own scene value: card 2 sends "GyroCam 5", card 5
			// "GyroCam 4", card 8 "GyroCam 3".
			i.putExtra("scene", "GyroCam 5");
			i.putExtra("instruc", "yes");
			i.putExtra("is360", "no");
			i.putExtra("rallyButton", "yes");
			i.putExtra("targetId", targetId);
			i.putExtra("fechOrHour", dataArray.get(index).get("fechOrHour"));
			i.putExtra("puntos", dataArray.get(index).get("puntos"));
			i.putExtra("id_targeta", dataArray.get(index).get("id_targeta"));
			i.putExtra("control", "yes");
			startActivity(i);
			// The animation is looked up by name through reflection and run after startActivity,
			// so it applies to the launch transition; any failure, including a missing method,
			// only shows a toast.
			try{
				ActivityAnimator anim = new ActivityAnimator();
				Method method = anim.getClass().getMethod("flipHorizontalAnimation",Activity.class);
				method.invoke(anim,this);
			} catch (Exception e) {
				Toast.makeText(this, "An error occured " + e.toString(),Toast.LENGTH_LONG).show();
			}}else{
				irA360Seccion.setVisibility(View.INVISIBLE);
			}
			
			break;
		case 5: if(!userTargets.contains(dataArray.get(index).get("id_targeta"))){	
			targetId = dataArray.get(index).get("targetId");
			Intent i = new Intent(this, pass.class);
			i.putExtra("scene", "GyroCam 4");
			i.putExtra("instruc", "yes");
			i.putExtra("is360", "no");
			i.putExtra("rallyButton", "yes");
			i.putExtra("targetId", targetId);
			i.putExtra("fechOrHour", dataArray.get(index).get("fechOrHour"));
			i.putExtra("puntos", dataArray.get(index).get("puntos"));
			i.putExtra("id_targeta", dataArray.get(index).get("id_targeta"));
			i.putExtra("control", "yes");
			startActivity(i);
			try{
				ActivityAnimator anim = new ActivityAnimator();
				Method method = anim.getClass().getMethod("flipHorizontalAnimation",Activity.class);
				method.invoke(anim,this);
			} catch (Exception e) {
				Toast.makeText(this, "An error occured " + e.toString(),Toast.LENGTH_LONG).show();
			}}else{
				irA360Seccion.setVisibility(View.INVISIBLE);
			}
			
			break;
		case 8: if(!userTargets.contains(dataArray.get(index).get("id_targeta"))){
			targetId = dataArray.get(index).get("targetId");
			Intent i = new Intent(this, pass.class);
			i.putExtra("scene", "GyroCam 3");
			i.putExtra("instruc", "yes");
			i.putExtra("is360", "no");
			i.putExtra("rallyButton", "yes");
			i.putExtra("targetId", targetId);
			i.putExtra("fechOrHour", dataArray.get(index).get("fechOrHour"));
			i.putExtra("puntos", dataArray.get(index).get("puntos"));
			i.putExtra("id_targeta", dataArray.get(index).get("id_targeta"));
			i.putExtra("control", "yes");
			startActivity(i);
			try{
				ActivityAnimator anim = new ActivityAnimator();
				Method method = anim.getClass().getMethod("flipHorizontalAnimation",Activity.class);
				method.invoke(anim,this);
			} catch (Exception e) {
				Toast.makeText(this, "An error occured " + e.toString(),Toast.LENGTH_LONG).show();
			}}else{
				irA360Seccion.setVisibility(View.INVISIBLE);
			}
			
			break;	
		}
	}
	
	/**
	 * Tap handler for all nine card circles. Cards 2, 5 and 8 only show the necesitasDos panel;
	 * the others open an instruction panel if the card is not done yet, otherwise they fetch the
	 * user's total points and show the thank-you panel.
	 */
	public void targetaC(View v) {
		index = Integer.parseInt(v.getTag().toString());
		if (dataArray.isEmpty()) return;
		switch (index) {
		case 0:
			// Each branch checks the card's own id_targeta, not its position; for example, tapping
			// tag 0 whose id_targeta is "1" when userTargets holds "1" goes to
			// showDespuesDeTargetasSinDarPuntos.
			if(!userTargets.contains(dataArray.get(0).get("id_targeta"))){
				// Storing targetId here is what later lets the regresar methods match the result
				// from the launched activity against this card.
				targetId = dataArray.get(0).get("targetId");
				instrucRa.setText(dataArray.get(0).get("instrucciones"));
				// Cards 0, 1, 3 and 4 use the detalles panel, whose button leads to gotoAction tag
				// 2.
				detalles.setVisibility(View.VISIBLE);
				botonDetalle.setVisibility(View.VISIBLE);
			}else {
				showDespuesDeTargetasSinDarPuntos();
			}
			break;
		case 1:
			if(!userTargets.contains(dataArray.get(1).get("id_targeta"))){
				targetId = dataArray.get(1).get("targetId");
				instrucRa.setText(dataArray.get(1).get("instrucciones"));
				detalles.setVisibility(View.VISIBLE);
				botonDetalle.setVisibility(View.VISIBLE);
			}else{
				showDespuesDeTargetasSinDarPuntos();
			}
			break;
		case 2:
			necesitasDos.setVisibility(View.VISIBLE);
			break;
		case 3:
			if(!userTargets.contains(dataArray.get(3).get("id_targeta"))){
				targetId = dataArray.get(3).get("targetId");
				instrucRa.setText(dataArray.get(3).get("instrucciones"));
				detalles.setVisibility(View.VISIBLE);
				botonDetalle.setVisibility(View.VISIBLE);
			}else{
				showDespuesDeTargetasSinDarPuntos();
			}
			break;
		case 4:
			if(!userTargets.contains(dataArray.get(4).get("id_targeta"))){
				targetId = dataArray.get(4).get("targetId");
				instrucRa.setText(dataArray.get(4).get("instrucciones"));
				detalles.setVisibility(View.VISIBLE);
				botonDetalle.setVisibility(View.VISIBLE);
			}else {
				showDespuesDeTargetasSinDarPuntos();
			}
			break;
		case 5:
			necesitasDos.setVisibility(View.VISIBLE);
			break;
		case 6:
			// Cards 6 and 7 use the checkIn panel instead, whose button leads to gotoAction tag 3
			// and the place picker.
			if(!userTargets.contains(dataArray.get(6).get("id_targeta"))){
				targetId = dataArray.get(6).get("targetId");
				instructCheckIn.setText(dataArray.get(6).get("instrucciones"));
				checkIn.setVisibility(View.VISIBLE);
			}else{
				showDespuesDeTargetasSinDarPuntos();
			}
			break;
		case 7:
			if(!userTargets.contains(dataArray.get(7).get("id_targeta"))){
			   targetId = dataArray.get(7).get("targetId");	
			   instructCheckIn.setText(dataArray.get(7).get("instrucciones"));
			   checkIn.setVisibility(View.VISIBLE);   
			}else{
				showDespuesDeTargetasSinDarPuntos();
			}
			break;
		case 8:
			necesitasDos.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Routes every other button by its numeric tag: most tags just show or hide one panel, while
	 * 2, 3, 4, 8 and 16 launch activities. Tags outside 1 to 20 do nothing.
	 */
	public void gotoAction(View v) {
		switch (Integer.parseInt(v.getTag().toString())) {
		case 1: 
			one.setVisibility(View.INVISIBLE);
			break;
		// Tag 2 depends on a previous targetaC tap: it uses the stored targetId and index to pass
		// that card's fields to pass, with control set to "no" unlike the targeta path.
		case 2: 
			detalles.setVisibility(View.INVISIBLE);
			Intent i = new Intent(this, pass.class);
			i.putExtra("scene", "realidad");
			i.putExtra("instruc", "no");
			i.putExtra("is360", "no");
			i.putExtra("rallyButton", "yes");
			i.putExtra("targetId", targetId);
			i.putExtra("fechOrHour", dataArray.get(index).get("fechOrHour"));
			i.putExtra("puntos", dataArray.get(index).get("puntos"));
			i.putExtra("id_targeta", dataArray.get(index).get("id_targeta"));
			i.putExtra("control", "no");
			startActivity(i);
			try{
				ActivityAnimator anim = new ActivityAnimator();
				Method method = anim.getClass().getMethod("flipHorizontalAnimation",Activity.class);
				method.invoke(anim,this);
			} catch (Exception e) {
				Toast.makeText(this, "An error occured " + e.toString(),Toast.LENGTH_LONG).show();
			}
			break;
		// Tag 3 passes only targetId to the place picker; the award follows if regresarPPView
		// later finds a matching appControl.targetId.
		case 3:
			checkIn.setVisibility(View.INVISIBLE);
			Intent ix = new Intent(this, PlacePickerSampleActivity.class);
			ix.putExtra("targetId", targetId);
			startActivity(ix);
			try{
				ActivityAnimator anim = new ActivityAnimator();
				Method method = anim.getClass().getMethod("flipHorizontalAnimation",Activity.class);
				method.invoke(anim,this);
			} catch (Exception e) {
				Toast.makeText(this, "An error occured " + e.toString(),Toast.LENGTH_LONG).show();
			}
			break;
		case 4:
			detalles.setVisibility(View.INVISIBLE);
			botonMas.setVisibility(View.INVISIBLE);
			Intent ix2 = new Intent(this, top10.class);
			startActivity(ix2);
			try{
				ActivityAnimator anim = new ActivityAnimator();
				Method method = anim.getClass().getMethod("flipHorizontalAnimation",Activity.class);
				method.invoke(anim,this);
			} catch (Exception e) {
				Toast.makeText(this, "An error occured " + e.toString(),Toast.LENGTH_LONG).show();
			}
			break;
		case 5: despuesTarjetas.setVisibility(View.INVISIBLE);
			break;
		case 6: premios.setVisibility(View.INVISIBLE);
		    break;
		case 7: premios.setVisibility(View.VISIBLE);
		  break;
		case 8: 
			Intent i8 = new Intent(this, showUser.class);
			startActivity(i8);
			try{
				ActivityAnimator anim = new ActivityAnimator();
				Method method = anim.getClass().getMethod("flipHorizontalAnimation",Activity.class);
				method.invoke(anim,this);
			} catch (Exception e) {
				Toast.makeText(this, "An error occured " + e.toString(),Toast.LENGTH_LONG).show();
			}
			break;
		case 9: mecanica.setVisibility(View.VISIBLE);
		  break;
		case 10:
			detalles.setVisibility(View.INVISIBLE);
			break;
		case 11: mecanica.setVisibility(View.INVISIBLE);
		         botonMas.setVisibility(View.INVISIBLE);
		  break;
		case 12: botonMas.setVisibility(View.VISIBLE);
		break;
		case 13: felicidades.setVisibility(View.INVISIBLE);
		break;
		// Tags 14 and 15 do the same thing, hiding vista360.
		case 14: vista360.setVisibility(View.INVISIBLE); 
		break;
		case 15:
			vista360.setVisibility(View.INVISIBLE); 
			break;
		case 16:
			Intent i16 = new Intent(this, bases.class);
			startActivity(i16);
			try{
				ActivityAnimator anim = new ActivityAnimator();
				Method method = anim.getClass().getMethod("flipHorizontalAnimation",Activity.class);
				method.invoke(anim,this);
			} catch (Exception e) {
				Toast.makeText(this, "An error occured " + e.toString(),Toast.LENGTH_LONG).show();
			}
			break;
		case 17:
			necesitasDos.setVisibility(View.INVISIBLE);
			break;
		case 18:
			irA360Seccion.setVisibility(View.INVISIBLE);
			break;
		case 19:
			checkIn.setVisibility(View.INVISIBLE);
			break;
		case 20:
			mecanica.setVisibility(View.INVISIBLE);
			break;	
		}
	}
	
	/**
	 * Turns the first reply into dataArray: every "user" element, anywhere in the document,
	 * becomes one map of its child element names to their text.
	 */
	private void parseXML(String response) {
		 try
         { 
            StringReader is = new StringReader(response);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it
			try {
				// Not every parser knows this feature; the exception is ignored so parsing still
				// works on those that don't.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(is));
			// Normalising merges adjacent text nodes so getTextContent returns each value as one
			// string.
			doc.getDocumentElement().normalize();
			NodeList nodeL = doc.getElementsByTagName("user");
			// The clear comes after a successful parse, so a malformed reply leaves the earlier
			// list in place.
			dataArray.clear();
			for (int i = 0; i < nodeL.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Node node = nodeL.item(i);    
				 NodeList nodeList2 = node.getChildNodes(); 
				for (int j = 0; j < nodeList2.getLength(); j++) {
					Node child = nodeList2.item(j);
					// Whitespace text between elements is skipped; only element children become
					// map entries, and a repeated child name keeps its last value.
					if (child.getNodeType() != Node.ELEMENT_NODE) continue;
					Element fstElmnt = (Element) child;
					map.put(fstElmnt.getNodeName(), fstElmnt.getTextContent()); 
				}
				dataArray.add(map);
			}
         }
         catch(Exception e)
         {
        	 // Parse failures are only printed, and the user request below still runs.
        	 System.out.println("XML Pasing Excpetion = " + e);
         }
		 // Chaining here makes sure userTargets is loaded after dataArray, because loadTargetas
		 // needs both.
		 makeSampleHttpRequestUserTargetas();
	}
	
	/**
	 * Second request in the chain: up to nine targeta_por_usuario rows for appControl.userId,
	 * answered into parseXML2.
	 */
	private void makeSampleHttpRequestUserTargetas() {
		String url = "http://rally-service.example/cms/services/webserviceArke.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
	        new Response.Listener<String>() {
	            @Override
				public void onResponse(String response) {
	            	parseXML2(response);            	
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
	                prog.setVisibility(View.GONE);
	                Toast.makeText(rallyGame.this, "An error occured " + error.toString(), Toast.LENGTH_LONG).show();
	            }
	        }
	    ) {
	        @Override
			protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("f", "mc");
	            params.put("table", "targeta_por_usuario");
	            params.put("campo", "id_usuario");
	            params.put("valor", String.valueOf(appControl.userId));
	            params.put("order", "id");
	            params.put("limit", "9");
	            return params;
	        }  
	    };
	    stringRequest.setShouldCache(true);
	    stringRequest.setTag(TAG_REQUEST);
	    mVolleyQueue.add(stringRequest);
	}
    
	/**
	 * Rebuilds userTargets from every id_targeta child of the "user" elements, matched
	 * case-insensitively, then applies the pair-lock rules, saves appControl and fills the card
	 * labels.
	 */
	private void parseXML2(String response) {
		 try
         { 
            StringReader is = new StringReader(response);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(is));
			doc.getDocumentElement().normalize();
			NodeList nodeL = doc.getElementsByTagName("user");
			// Cleared only after a good parse, so on a malformed reply the old ids stay and the
			// lock logic below still runs on them.
			userTargets.clear();
			for (int i = 0; i < nodeL.getLength(); i++) {
				Node node = nodeL.item(i);   
				 NodeList nodeList2 = node.getChildNodes(); 
				for (int j = 0; j < nodeList2.getLength(); j++) {
					Node child = nodeList2.item(j);
					if (child.getNodeType() != Node.ELEMENT_NODE) continue;
					Element fstElmnt = (Element) child;   
			        if (fstElmnt.getNodeName().equalsIgnoreCase("id_targeta")) {
						userTargets.add(fstElmnt.getTextContent());
					} 
				}    
			}
         }
         catch(Exception e)
         {
        	 System.out.println("XML Pasing Excpetion = " + e);
         }
		 // The steps below run whether or not parsing succeeded.
		 Log.i("userTargets", userTargets.toString());
		 int id = 0;
		// Card 2's lock, candado2, opens only when ids "1" and "2" are both done; once
		// appControl.v1 has become 1 it stays open on later loads even if the list lacks them. The
		// single & evaluates both contains calls but gives the same result as &&.
		if(appControl.v1 == 0){
			if(userTargets.contains("2") & userTargets.contains("1")){
				// The id is found by building the resource name, so "candado" plus 2 resolves to
				// the same view as R.id.candado2.
				id = getResources().getIdentifier("candado"+String.valueOf(2), "id", this.getPackageName());
				findViewById(id).setVisibility(View.INVISIBLE);
				appControl.v1 = 1;
			}
		}else{
			id = getResources().getIdentifier("candado"+String.valueOf(2), "id", this.getPackageName());
			findViewById(id).setVisibility(View.INVISIBLE);
		}
		
		// Same rule for card 5's lock, keyed on ids "4" and "5" and appControl.v2.
		if(appControl.v2 == 0){
			if(userTargets.contains("4") & userTargets.contains("5")){
				id = getResources().getIdentifier("candado"+String.valueOf(5), "id", this.getPackageName());
				findViewById(id).setVisibility(View.INVISIBLE);
				appControl.v2 = 1;
			}
		}else{
			id = getResources().getIdentifier("candado"+String.valueOf(5), "id", this.getPackageName());
			findViewById(id).setVisibility(View.INVISIBLE);
		}
		
		// Same rule for card 8's lock, keyed on ids "7" and "8" and appControl.v3.
		if(appControl.v3 == 0){
			if(userTargets.contains("7") & userTargets.contains("8")){
				id = getResources().getIdentifier("candado"+String.valueOf(8), "id", this.getPackageName());  
				findViewById(id).setVisibility(View.INVISIBLE);
				appControl.v3 = 1;
			}
		}else{
			id = getResources().getIdentifier("candado"+String.valueOf(8), "id", this.getPackageName());  
			findViewById(id).setVisibility(View.INVISIBLE);
		}
		
		// Counts entries rather than distinct ids, so nine rows for the user set
		// appControl.pass360 to 1.
		if(userTargets.size() >= 9){
			appControl.pass360 = 1;
		}
		
		// Saved after all the flag changes above so they carry over to the next load.
		appControl.guardar();
		 loadTargetas();
	}
	
	/**
	 * Expects dataArray to hold at least nine cards, since it reads positions 0 to 8 directly.
	 */
	public void loadTargetas(){
		tx0.setText(dataArray.get(0).get("puntos"));
		tx1.setText(dataArray.get(1).get("puntos"));
		tx2.setText(dataArray.get(2).get("puntos"));
		tx3.setText(dataArray.get(3).get("puntos"));
		tx4.setText(dataArray.get(4).get("puntos"));
		tx5.setText(dataArray.get(5).get("puntos"));
		tx6.setText(dataArray.get(6).get("puntos"));
		tx7.setText(dataArray.get(7).get("puntos"));
		tx8.setText(dataArray.get(8).get("puntos"));	 
		// The lock buttons are looked up here, not in onCreate, and are always found fresh before
		// use.
		b0 = (Button)findViewById(R.id.candado0);
		b1 = (Button)findViewById(R.id.candado1);
		b2 = (Button)findViewById(R.id.candado2);
		b3 = (Button)findViewById(R.id.candado3);
		b4 = (Button)findViewById(R.id.candado4);
		b5 = (Button)findViewById(R.id.candado5);
		b6 = (Button)findViewById(R.id.candado6);
		b7 = (Button)findViewById(R.id.candado7);
		b8 = (Button)findViewById(R.id.candado8);
		// Card at position n is unlocked when userTargets holds the string n+1; for example, id
		// "3" hides b2. This only ever hides locks, so a pair lock opened in parseXML2 stays
		// hidden.
		if(userTargets.contains("1")){
			b0.setVisibility(View.INVISIBLE);
		}if(userTargets.contains("2")){
			b1.setVisibility(View.INVISIBLE);
		}if(userTargets.contains("3")){
			b2.setVisibility(View.INVISIBLE);
		}if(userTargets.contains("4")){
			b3.setVisibility(View.INVISIBLE);
		}if(userTargets.contains("5")){
			b4.setVisibility(View.INVISIBLE);
		}if(userTargets.contains("6")){
			b5.setVisibility(View.INVISIBLE);
		}if(userTargets.contains("7")){
			b6.setVisibility(View.INVISIBLE);
		}if(userTargets.contains("8")){
			b7.setVisibility(View.INVISIBLE);
		}if(userTargets.contains("9")){
			b8.setVisibility(View.INVISIBLE);
		}
		// Hiding the spinner marks the end of the load chain.
		prog.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the thank-you panel for a card already done, with no new points: it fetches the user's
	 * total and parseXML3 fills the text.
	 */
	public void showDespuesDeTargetasSinDarPuntos(){
		 makeSampleHttpRequestUserPuntos();
	}
	
	/**
	 * Same table and user filter as the second request, but limited to one row; the reply goes to
	 * parseXML3.
	 */
	private void makeSampleHttpRequestUserPuntos() {
		String url = "http://rally-service.example/cms/services/webserviceArke.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
	        new Response.Listener<String>() {
	            @Override
				public void onResponse(String response) {
	            	parseXML3(response);            	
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
	                Toast.makeText(rallyGame.this, "An error occured " + error.toString(), Toast.LENGTH_LONG).show();
	            }
	        }
	    ) {
	        @Override
			protected Map<String, String> getParams() {
	            Map<String, String> params = new HashMap<String, String>();
	            params.put("f", "mc");
	            params.put("table", "targeta_por_usuario");
	            params.put("campo", "id_usuario");
	            params.put("valor", String.valueOf(appControl.userId));
	            params.put("order", "id");
	            params.put("limit", "1");
	            return params;
	        }  
	    };
	    stringRequest.setShouldCache(true);
	    stringRequest.setTag(TAG_REQUEST);
	    mVolleyQueue.add(stringRequest);
	}
	
	/**
	 * Reads the puntos_totales children of the first "user" element only; the first match becomes
	 * the total in the message.
	 */
	private void parseXML3(String response) {
		List<String> puntos = new ArrayList<String>();
		 try
         { 
            StringReader is = new StringReader(response);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(is));
			doc.getDocumentElement().normalize();
			// If the reply has no "user" element, item(0) is null and the next line throws; the
			// catch leaves puntos empty, so the message shows 0.
			Node nodeP = doc.getElementsByTagName("user").item(0);
			NodeList nodeList = nodeP.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);   
				if (node.getNodeType() != Node.ELEMENT_NODE) continue;
				Element fstElmnt = (Element) node;
				if(fstElmnt.getNodeName().equalsIgnoreCase("puntos_totales")){
					puntos.add(fstElmnt.getTextContent());
				}
			}
         }
         catch(Exception e)
         {
        	 System.out.println("XML Pasing Excpetion = " + e);
         }
		// Both branches show despuesTarjetas; only the number in the text differs.
		if (puntos.size() > 0){
			  gracias.setText("GRACIAS POR PARTICIPAR HAS ACUMULADO "+ puntos.get(0)+ " PUNTOS CONSULTA EL TOP 10 DE JUGADORES O REGRESA AL FAN RALLY Y ACUMULA" +
					  " MAS PUNTOS");
			  despuesTarjetas.setVisibility(View.VISIBLE);
		}else{
		  	  gracias.setText("GRACIAS POR PARTICIPAR HAS ACUMULADO 0 PUNTOS CONSULTA EL TOP 10 DE JUGADORES O REGRESA AL FAN RALLY Y ACUMULA" +
					  " MAS PUNTOS");
			  despuesTarjetas.setVisibility(View.VISIBLE);
		 }
	}
	
	/**
	 * Static callback that always shows vista360, then awards the tapped card's points when the
	 * stored targetId matches appControl.targetId. It works on the instance in mContext.
	 */
	public static void regresarS(){
		rallyGame rg = (rallyGame)mContext;
		rg.vista360.setVisibility(View.VISIBLE); 
		// Objects.equals tolerates null on either side, so a missing id just skips the award.
		if(Objects.equals(rg.targetId, rg.appControl.targetId)){
			rg.showDespuesTarjetas();
		}
	}
	
	/**
	 * Sends the card at the stored index, with its id_targeta, fechOrHour and puntos, plus the
	 * current user id, to asingUserPuntos.
	 */
	public void showDespuesTarjetas(){
		asingUserPuntos(String.valueOf(appControl.userId), dataArray.get(index).get("id_targeta"), dataArray.get(index).get("fechOrHour"),
				dataArray.get(index).get("puntos"));
	}
	
	/**
	 * The parameters are final so the anonymous request can read them in getParams when Volley
	 * builds the body; the reply goes to parseXML4.
	 */
	private void asingUserPuntos(final String userId, final String idTargeta, final String fechOrHour, final String puntos) {
		String url = "http://rally-service.example/cms/services/insertPoints.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
	        new Response.Listener<String>() {
	            @Override
				public void onResponse(String response) {
	            	Log.i("xml", response);
	            	parseXML4(response);            	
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
	                Toast.makeText(rallyGame.this, "An error occured " + error.toString(), Toast.LENGTH_LONG).show();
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
	    stringRequest.setShouldCache(true);
	    stringRequest.setTag(TAG_REQUEST);
	    mVolleyQueue.add(stringRequest);
	}
	
	/**
	 * Reads the puntos children of the first "user" element in the insert reply and shows the
	 * first one as the user's total.
	 */
	private void parseXML4(String response) {
		List<String> puntos = new ArrayList<String>();
		 try
         { 
            StringReader is = new StringReader(response);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(is));
			doc.getDocumentElement().normalize();
			Node nodeP = doc.getElementsByTagName("user").item(0);
			NodeList nodeList = nodeP.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);   
				if (node.getNodeType() != Node.ELEMENT_NODE) continue;
				Element fstElmnt = (Element) node;
				if(fstElmnt.getNodeName().equalsIgnoreCase("puntos")){
					puntos.add(fstElmnt.getTextContent());
				}
			}
         }
         catch(Exception e)
         {
        	 System.out.println("XML Pasing Excpetion = " + e);
         }
		 // The card is marked done locally even when the reply could not be parsed, so later taps
		 // take the already-done path without a reload.
		 userTargets.add(dataArray.get(index).get("id_targeta"));
		 checkIn.setVisibility(View.INVISIBLE);
		 despuesTarjetas.setVisibility(View.VISIBLE);
		 // With no puntos element, for example after a failed parse, the message shows 0.
		 String total = puntos.size() > 0 ? puntos.get(0) : "0";
		  gracias.setText("GRACIAS POR PARTICIPAR HAS ACUMULADO "+ total+ " PUNTOS CONSULTA EL TOP 10 DE JUGADORES O REGRESA AL FAN RALLY Y ACUMULA" +
				  " MAS PUNTOS");
	}
	
	/**
	 * Static callback that awards the tapped card's points only when appControl.targetId equals
	 * the stored targetId; unlike regresarS it touches no panels first.
	 */
	public static void regresar(){
		rallyGame rg = (rallyGame)mContext;
		if(Objects.equals(rg.appControl.targetId, rg.targetId)){
			rg.showDespuesTarjetas();
		}
    }

	/**
	 * Static callback for the place picker: it hides checkIn, then either awards points or reopens
	 * detalles with a retry message and its button hidden.
	 */
	public static void regresarPPView(){
		rallyGame rg = (rallyGame)mContext;
		rg.checkIn.setVisibility(View.INVISIBLE);
		// Matching here ignores case, unlike the Objects.equals checks in regresar and regresarS,
		// and it calls a method on appControl.targetId directly.
		if(rg.appControl.targetId.equalsIgnoreCase(rg.targetId)){
			rg.showDespuesTarjetas();
		}else{
			rg.instrucRa.setText("SIGUE LAS INSTRUCCIONES CORRECTAMENTE PARA DESBLOQUEAR EL CONTENIDO");
			rg.detalles.setVisibility(View.VISIBLE);
			// Hiding botonDetalle keeps the retry panel from launching pass through gotoAction tag
			// 2.
			rg.botonDetalle.setVisibility(View.INVISIBLE);
		}
	}
	
}
