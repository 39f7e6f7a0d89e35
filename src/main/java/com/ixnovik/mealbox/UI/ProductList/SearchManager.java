/*
 * Shows server-fetched search suggestions in a ListView that is laid over optionsParent while the
 * SearchView has focus. It hands the submitted query to a Listener. Gaining focus attaches the
 * list, dims the parent and makes it clickable; losing focus detaches the list and restores the
 * parent. Every text change requests suggestions through MarketClient, parses the raw response
 * into the adapter's String array and refreshes the list. Picking a suggestion or submitting from
 * the keyboard ends in submitText, which hides the overlay, closes the keyboard, drops focus and
 * notifies the Listener.
 */
package com.ixnovik.mealbox.UI.ProductList;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.Category.CategoryCell;

import java.util.ArrayList;

public class SearchManager {
    Activity activity;
    SearchView searchView;
    RelativeLayout optionsParent;
    Listener listener;
    ListAdapter adapter;
    ListView listView;
    public SearchManager(final Activity activity, final SearchView searchView, final RelativeLayout optionsParent, Listener listener) {
        this.searchView = searchView;
        this.activity = activity;
        this.optionsParent = optionsParent;
        this.listener = listener;
        adapter = new ListAdapter();
        listView = new ListView(activity);
        listView.setDivider(activity.getResources().getDrawable(R.drawable.solid_black));
        listView.setAdapter(adapter);
        listView.setClickable(true);
        // Tapping the dimmed background collapses the search view; the parent only takes clicks
        // while the overlay is shown, which the focus listener switches on and off.
        optionsParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(true);
            }
        });
        // The parent starts non-clickable so touches pass through to the content beneath until the
        // search gains focus.
        optionsParent.setClickable(false);

        CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters();
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // The parent check keeps the list from being added twice, since Android throws
                    // when addView gets a view that already has a parent.
                    if(listView.getParent()==null) {
                        optionsParent.addView(listView);
                        // ARGB value: alpha 0xb1 (177 of 255, about 69%) over black, used as the
                        // dimming layer.
                        optionsParent.setBackgroundColor(0xb1000000);
                        optionsParent.setClickable(true);
                    }
                }
                else {
                    if(listView.getParent()!=null)
                        optionsParent.removeView(listView);
                    optionsParent.setBackgroundColor(Color.TRANSPARENT);
                    optionsParent.setClickable(false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                submitText(query);
                // Returning true marks the submit as handled, so SearchView skips its default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                    // A request goes out on every change, empty text included; each response
                    // overwrites the adapter whenever it arrives.
                    MarketClient.Shared().CallServerMethodSafe(activity, "/api/misc/getSuggestions/", Models.Shared().newNameFull(newText), new MarketClientListener<SuggestionList>() {
                    @Override
                    public void resultReady(MarketResult<SuggestionList> result) {
                        if(result.type== MarketResultType.Success) {
                            try {
                                // If parsing fails, the exception is swallowed and the previous
                                // suggestions stay, but the list is still refreshed.
                                adapter.models = MarketClient.Shared().gson.fromJson(result.rawData, String[].class);
                            } catch (Exception e){}
                            adapter.notifyDataSetChanged();
                        }
                        else if(result.rawData !=null) {
                            try {
                                adapter.models = MarketClient.Shared().gson.fromJson(result.rawData, String[].class);
                            } catch (Exception e) {}
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, SuggestionList.class,false);
                return true;
            }
        });
    }

    void submitText(String text) {
        // Removing the list here runs before clearFocus; the focus-loss handler then finds no
        // parent, skips its own removal, and only resets the background and clickability.
        optionsParent.removeView(listView);
        CommonFunctions.closeKeyboard(searchView);
        searchView.clearFocus();
       if(listener!=null)
            listener.onTextSubmit(text);
    }

    /**
     * When there are no suggestions, a single placeholder row is shown instead of an empty list.
     */
    class ListAdapter extends BaseAdapter {
        public String[] models;
        boolean empty() {
            return models==null||models.length==0;
        }

        @Override
        public int getCount() {
            // For example, null or zero-length models give a count of 1 (the placeholder), and
            // three suggestions give 3.
            return empty()?1:models.length;
        }

        @Override
        public Object getItem(int position) {
            return empty()?null:models[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires the root of pl_search_cell to be a CategoryCell.
            CategoryCell row = (CategoryCell)convertView;
            // The click listener is attached only when a row is inflated. It reads customModel at
            // click time, so a recycled row submits whatever text it currently shows.
            if(convertView==null)
            {
                row = (CategoryCell)activity.getLayoutInflater().inflate(R.layout.pl_search_cell, parent, false);
                row.setClickable(true);
                final CategoryCell cell = row;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing true submits at once, which goes through onQueryTextSubmit to
                        // submitText. The placeholder row is no suggestion and submits nothing.
                        if(!empty())
                            searchView.setQuery(""+cell.customModel,true);
                    }
                });
             }

            String m;
            if (empty())
                m="Aranıyor";
            else
                m = models[position];
            // customModel keeps the shown text so the click handler can submit it.
            row.customModel = m;
            TextView title = (TextView)row.findViewById(R.id.label_title);
            title.setText(m);
            return row;
        }
    }
    /**
     * Passed to MarketClient as the result type, while the response body is parsed by hand as
     * String[].
     */
    class SuggestionList extends ArrayList<String> {}


    public interface Listener {
        void onTextSubmit(String text);
    }
}
