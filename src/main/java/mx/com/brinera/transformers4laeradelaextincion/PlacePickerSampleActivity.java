/*
 * Runs a places search once, on create, and lists the place names in the order the search returned
 * them. A tap stores that place and its id in App, closes this screen and then calls
 * rallyGame.regresarPPView. The list position is the only link between a row and its place, so the
 * names and the places must stay in the same order.
 */
package mx.com.brinera.transformers4laeradelaextincion;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.model.GraphPlace;

import java.util.ArrayList;
import java.util.List;

import places.PlaceSearch;

/**
 * Check-in: lists the places that a places search gives. The picked place is kept in App and its id
 * becomes App.targetId, which rallyGame.regresarPPView compares with the card's target.
 */
public class PlacePickerSampleActivity extends ListActivity {
    /**
     * The adapter's names are built from this list in the same order, so a list position indexes
     * both.
     */
    private List<GraphPlace> places;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        places = PlaceSearch.search();
        List<String> names = new ArrayList<String>();
        for (GraphPlace place : places) {
            names.add(place.getName());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        App appControl = (App) getApplication();
        appControl.setSelectedPlace(places.get(position));
        // The id is set before regresarPPView runs, because that call compares App.targetId with
        // the card's target.
        appControl.targetId = places.get(position).getId();
        // finish only marks the screen to close, so the call after it still runs within this
        // click.
        finish();
        rallyGame.regresarPPView();
    }

}
