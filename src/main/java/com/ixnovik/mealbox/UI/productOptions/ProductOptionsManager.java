/*
 * Lets the user choose a quantity and one option per option group, shows the running total and
 * returns the choices to a Listener. openModel shows the fragment in a FragmentDisplayerActivity,
 * and onCreateView builds the view once through prepare. prepare fills the quantity picker and
 * requests the option groups from the server. When they arrive, each group gets a placeholder
 * option first, plus a decline option when CMOCanNull is 1, earlier choices become positions in
 * selectedOptions, and the list refreshes. Cells and the quantity picker update this state and
 * recompute the total. OK reports and closes, while any other close ends in onCloseUnuccessful.
 */
package com.ixnovik.mealbox.UI.productOptions;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.FragmentDisplayerActivity;
import com.ixnovik.mealbox.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ProductOptionsManager extends Fragment {
    /**
     * Set only when the hosting FragmentDisplayerActivity reports OnCreate; the server call, the
     * alerts and both buttons use it.
     */
    private Activity activity;

    /**
     * Becomes true only on a successful OK, so onDestroy can tell a confirmed close from any
     * other.
     */
    private boolean succeeded;
    private View view;
    private Models.ProductOptionsModel model;
    /**
     * Price of one unit before options, in the unit that kurusToTLText formats; it stays zero
     * until the server answers.
     */
    private int basePrice;

    /**
     * One entry per option group, holding the chosen position in that group's rebuilt options
     * array, where 0 is the placeholder. It is null until the server answers.
     */
    int[]  selectedOptions;
    /**
     * Quantity to preselect; a value outside 1..maxCount leaves the picker on quantity 1.
     */
    private int initialCount;

    protected Listener listener;
    /**
     * Earlier choices keyed by option group ID, with the option ID as a string; null means there
     * are no earlier choices.
     */
    private Map<Integer,String> initialOptions;

    private Picker quantityPicker;
    private TextView title;
    private TextView totalCost;
    private ListView listView;
    private TheAdapter adapter;

    private Models.ProductInfo pinfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returning the cached view keeps prepare, and with it the server request, from running
        // again when the view is recreated.
        if (view != null) return view;
        view = inflater.inflate(R.layout.pro_main, container, false);
        prepare();
        return view;
    }
    /**
     * The fragment is returned at once, and activity is filled in later by the OnCreate callback.
     */
    public static ProductOptionsManager openModel(Activity context, Models.ProductInfoWithCount model, Listener listener)
    {
       final ProductOptionsManager pom = new ProductOptionsManager();
        pom.pinfo = model.pinfo;
        pom.listener = listener;
        pom.initialCount = model.count;
        pom.initialOptions = model.menuItems;

        FragmentDisplayerActivity.newFragmentDisplayerActivity(context, pom, new FragmentDisplayerActivity.Listener() {
            @Override
            public void OnCreate(FragmentDisplayerActivity activity) {
                pom.activity = activity;
            }
        });
        return  pom;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any close without a completed OK, including Cancel and the error alert, reports failure
        // to the listener.
        if (!succeeded)
            listener.onCloseUnuccessful();
    }

    private void prepare()
    {
        succeeded = false;

        quantityPicker = (Picker) view.findViewById(R.id.quantityPicker);

        title = (TextView)  view.findViewById(R.id.title);
        totalCost = (TextView)  view.findViewById(R.id.totalCost);
        TextView countLabel = (TextView)  view.findViewById(R.id.quantityLabel);

        ProgramVariables pv = ProgramVariables.getShared();
        if (pv != null)
        {
            totalCost.setTypeface(pv.fontBold);
            title.setTypeface(pv.fontBold);
            countLabel.setTypeface(pv.fontNormal);
        }

        totalCost.setText("");
        listView = (ListView)  view.findViewById(R.id.listView);
        adapter = new TheAdapter();
        listView.setAdapter(adapter);

        title.setText(pinfo.Name);

        // Quantities run from 1 to 20, capped by UnitStock when StockControl is nonzero. For
        // example, UnitStock 5 gives 1..5, and an initialCount of 3 selects position 2. A stock of
        // zero or less leaves the list empty, and Math.max keeps the Vector capacity from going
        // negative.
        int maxCount = 20;
        if (pinfo.StockControl!=0)
            maxCount = Math.min(maxCount,pinfo.UnitStock);
        Vector<PickerElement> quantities = new Vector<PickerElement>(Math.max(maxCount, 0));
        int selectedQuantityindex = 0;
        for (int i = 0; i < maxCount; i++)
        {
            int quantity = i + 1;
            if (initialCount == quantity)
                selectedQuantityindex = i;
            quantities.add(new PickerElement(quantity, "" + quantity));
        }

        quantityPicker.setOptions(quantities);
        quantityPicker.setselectedIndex(selectedQuantityindex);
        // A quantity change only rescales the total. Before the options arrive the total is 0,
        // because basePrice is 0 and selectedOptions is null.
        quantityPicker.listener = new Picker.Listener() {
            @Override
            public void onSelectionChange(PickerElement selectedElement, int index) {
                recalculateCost();
            }
        };

        {
            // The result handler does all the option setup. Any result type other than Success
            // leaves error true and shows an alert whose button closes the activity.
            Models.ProductIdModel params = Models.Shared().newProductIdModel(pinfo.ID);
            MarketClient.Shared().CallServerMethodSafe(activity, "/api/misc/getMenuOptions/", params,
                    new MarketClientListener<Models.ProductOptionsModel>()
                    {
                        @Override
                        public void resultReady(MarketResult<Models.ProductOptionsModel> result) {
                            Models.ProductOptionsModel pom = result.answer;
                            boolean error = true;
                            switch (result.type)
                            {
                                case Success:
                                    basePrice = pom.basePrice;

                                    // Options without an image fall back to the response's default
                                    // image, so each cell has a picture to load.
                                    for (int i = 0; i < pom.itemsArray.size(); i++)
                                    {
                                        Models.ProductOptionItem pitem = pom.itemsArray.get(i);

                                        for (int j = 0; j < pitem.options.length; j++)
                                        {
                                            Models.ProductOption _option = pitem.options[j];
                                            if (_option.image == null)
                                                _option.setWebImageWithLink(pom.defImg);
                                        }

                                        // The list is rebuilt with the placeholder at position 0
                                        // and, for groups that may be declined, the decline option
                                        // at position 1. This shifts the server's options by one
                                        // or two. Their negative IDs keep both added options out
                                        // of the cost sum.
                                        Vector<Models.ProductOption> newOptions = new Vector<Models.ProductOption>();

                                        Models.ProductOption _placeholderOption = Models.Shared().newProductOption();
                                        _placeholderOption.ID = "-2";
                                        _placeholderOption.name = "Seçiniz";
                                        _placeholderOption.Cost = 0;
                                        _placeholderOption.extraCost = 0;
                                        _placeholderOption.setWebImageWithLink(pom.defImg);
                                        newOptions.add(_placeholderOption);

                                        if (pitem.CMOCanNull == 1)
                                        {
                                            Models.ProductOption _dontWantOption = Models.Shared().newProductOption();
                                            _dontWantOption.ID = "-1";
                                            _dontWantOption.name = "Promosyon İstemiyorum";
                                            _dontWantOption.Cost = 0;
                                            _dontWantOption.extraCost = 0;
                                            _dontWantOption.setWebImageWithLink(pom.defImg);
                                            newOptions.add(_dontWantOption);
                                        }

                                        for (int j = 0; j < pitem.options.length; j++)
                                            newOptions.add(pitem.options[j]);

                                        // The Vector always holds more elements than the old
                                        // array, so toArray allocates a new array of the same
                                        // element type instead of filling the old one.
                                        pitem.options = newOptions.toArray(pitem.options);
                                    }

                                    error = false;
                                    model = pom;
                                    selectedOptions = new int[pom.itemsArray.size()];

                                    // Each earlier choice is parsed and mapped to its position in
                                    // the rebuilt options. A missing group, empty text, an
                                    // exception while parsing or mapping, or a negative position
                                    // all leave the placeholder selected.
                                    if (initialOptions != null)
                                    {
                                        for (int i = 0; i < selectedOptions.length; i++)
                                        {
                                            Models.ProductOptionItem item = pom.itemsArray.get(i);
                                            String op = initialOptions.get(item.ID);

                                            selectedOptions[i] = 0;
                                            if (op != null && op.length() > 0)
                                            {

                                                try {
                                                    int opi = item.optionIndexForId(Integer.parseInt(op));
                                                    if (opi < 0) opi = 0;
                                                    selectedOptions[i] = opi;
                                                }
                                                catch (Exception e)
                                                {

                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        for (int i = 0; i < selectedOptions.length; i++)
                                            selectedOptions[i] = 0;
                                    }

                                    // The adapter reports no rows while model is null, so the list
                                    // only fills after this notify. The total is recomputed first,
                                    // using the restored choices.
                                    initCells();
                                    recalculateCost();
                                    adapter.notifyDataSetChanged();
                                    break;
                                default:
                                    break;
                            }
                            if (error)
                            {
                                CommonFunctions.showAlert(activity,
                                        "Bağlantı Hatası", new String[]{"Tamam"}, new CommonFunctions.DialogListener() {
                                            @Override
                                            public void resultSelected(int index) {
                                                activity.finish();
                                            }
                                        });
                            }
                        }
                    }, Models.ProductOptionsModel.class, true);
        }

        prepareButton(R.id.button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {activity.finish();}
        } );

        prepareButton(R.id.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                    Map<Integer,String> map = new HashMap<Integer,String>();

                    // Stops at the first item still on the placeholder and sends nothing.
                    // Declining the promotion is a real choice and is sent as "-1". Before the
                    // options have arrived there is nothing to choose, and nothing is sent.
                    if (selectedOptions == null)
                        return;
                    // Each group ID is mapped to the ID string of the option at its chosen
                    // position in the rebuilt array.
                    for (int i=0; i<selectedOptions.length; i++)
                    {
                        int index = selectedOptions[i];
                        if (index == 0) {
                            CommonFunctions.showAlert(activity, "Lütfen bütün alanları doldurunuz.", new String[]{"Tamam"}, null);
                            return;
                        }
                        Models.ProductOptionItem item = model.itemsArray.get(i);
                        Models.ProductOption op = item.options[index];
                        map.put(item.ID, op.ID);
                    }

                    // succeeded is set before finishing, so the onDestroy that follows does not
                    // also report failure.
                    succeeded = true;
                    listener.onCloseSuccessful(getQuantity(), map);
                    activity.finish();
                }
        });
    }

    private void initCells(){}
    /**
     * Adds to basePrice the Cost of each chosen option with a non-negative ID, then multiplies by
     * the quantity. For example, basePrice 1500, one chosen option costing 250 and quantity 2 give
     * (1500 + 250) × 2 = 3500. The null and size checks skip the options when selectedOptions is
     * unset or does not match model.
     */
    private void recalculateCost()
    {
        int cost = basePrice;
        if (selectedOptions != null && model.itemsArray.size() == selectedOptions.length)
        {
            for (int i = 0; i < selectedOptions.length; i++)
            {
                int index = selectedOptions[i];
                Models.ProductOptionItem it = model.itemsArray.get(i);
                Models.ProductOption op = it.options[index];
                if (op.idAsInt() >= 0)
                {
                    cost += op.Cost;
                }
            }
        }

        cost = cost * getQuantity();
        totalCost.setText(CommonFunctions.kurusToTLText(cost));
    }
    private int getQuantity()
    {
        // The element id is the quantity itself (position + 1), not a position. An empty list
        // (no stock) selects nothing, which is 0.
        PickerElement selected = quantityPicker.getSelectedElement();
        return selected == null ? 0 : selected.id;
    }
    void prepareButton(int resourceId, View.OnClickListener listener)
    {
        Button b = (Button)view.findViewById(resourceId);
        b.setOnClickListener(listener);
    }

    /**
     * Row source for the option groups. Cells are recycled, so a row's choice lives in
     * selectedOptions and setModel restores it each time the row is shown.
     */
    private class TheAdapter extends BaseAdapter   implements ProductOptionCell.Listener {

        @Override
        public int getCount() {
            // Zero rows until the server's options have been stored in model.
            if (model == null || model.itemsArray == null) return 0;
            return model.itemsArray.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            ProductOptionCell cell;
            // Only freshly inflated cells get the listener; recycled cells already carry it from
            // their first use.
            if (arg1 == null)
            {
                cell = (ProductOptionCell) CommonFunctions.getInflater(activity).inflate(R.layout.pro_cell, null);
                cell.listener = this;
            }
            else
            {
                cell = (ProductOptionCell) arg1;
            }
            Models.ProductOptionItem option = model.itemsArray.get(arg0);
            cell.setModel(option, selectedOptions[arg0], arg0);

            return cell;
        }

        /**
         * Writes the cell's spinner position back at its row index. That position indexes the same
         * rebuilt options array that recalculateCost and the OK button read.
         */
        @Override
        public void itemSelected(ProductOptionCell cell) {
            selectedOptions[cell.index] = cell.getSelectedIndex();
            recalculateCost();
        }
    }


    /**
     * onCloseSuccessful gives the quantity and a map from option group ID to chosen option ID.
     * onCloseUnuccessful fires from onDestroy when OK did not complete.
     */
    public interface Listener
    {
        abstract public void onCloseSuccessful(int quantity, Map<Integer,String> options);
        abstract public void onCloseUnuccessful();
    }
}
