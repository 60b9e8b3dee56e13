/*
 * Stand-in for the Facebook places search (it needs a signed-in Facebook session, not to be had
 * here): gives the places of stubs/places/places.json, written in Graph's place shape, as the
 * SDK's GraphPlace objects.
 */
package places;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PlaceSearch {

    /**
     * This gives the same fixed places on every call. The Facebook search asks Graph for places
     * near a location, within a radius and matching text.
     */
    public static List<GraphPlace> search() {
        List<GraphPlace> places = new ArrayList<GraphPlace>();
        try (InputStream in = PlaceSearch.class.getResourceAsStream("places.json")) {
            JSONArray data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                places.add(GraphObject.Factory.create(data.getJSONObject(i), GraphPlace.class));
            }
        } catch (Exception e) {
            throw new IllegalStateException("places.json unreadable", e);
        }
        return places;
    }
}
