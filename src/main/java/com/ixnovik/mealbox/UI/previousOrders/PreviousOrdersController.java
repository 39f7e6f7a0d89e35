/*
 * Lists up to 20 previous orders in a ListView, each row a Cell bound to a FullModel, followed by
 * a status row for loading and empty messages. The constructor inflates the layout and requests
 * the order list 400 ms later; the answer rebuilds models and notifies the adapter. Each model
 * fetches its products the first time it receives a cell and enables that cell's buttons when they
 * arrive. Row buttons refill the basket through basketManager, show products through
 * productListManager or cancel the order; the owner must set these manager fields before those
 * buttons are used.
 */
package com.ixnovik.mealbox.UI.previousOrders;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.MarketResultType;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.UI.ProductList.LoadingCell;
import com.ixnovik.mealbox.UI.ProductList.ProductListManager;
import com.ixnovik.mealbox.UI.basket.BasketManager;

import java.util.Arrays;
import java.util.HashMap;

public class PreviousOrdersController
{
    /**
     * One order: the summary from the list call plus products fetched on demand. state is 0 for
     * not loaded, 1 for a request in flight and 2 for loaded.
     */
    public class FullModel
    {
        Models.PreviousOrderShortInfo shortInfo;
        Models.ProductInfoWithCount[] products;
        int state;
        Cell cell;
        /**
         * State 0 starts the fetch and moves to 1, so a repeat call while loading sends no second
         * request; state 1 does nothing, and the pending answer fills whichever cell is bound when
         * it arrives. State 2 fills the cell at once.
         */
        public void fillCell(Cell cell)
        {
            this.cell=cell;
            if (cell!=null) {
                switch (state) {
                    case 0:
                        state=1;
                        Models.PreviousOrderDetailRequest params = Models.Shared().newPreviousOrderDetailRequest(shortInfo.OrderId);
                        MarketClient.Shared().CallServerMethodSafe(activity,"/api/user/getPreviousOrderProducts",  params,new MarketClientListener<Models.BasketReceiveModel>() {
                            @Override
                            public void resultReady(MarketResult<Models.BasketReceiveModel> result) {
                                // On failure state returns to 0, so the next fillCell retries the
                                // request.
                                if (result.type== MarketResultType.Success && result.answer!=null)
                                {
                                    state=2;
                                    products=result.answer.Products;
                                    // If the cell was released in the meantime, cell is null and
                                    // nothing is drawn until the next fillCell.
                                    initValues();
                                }
                                else
                                    state=0;
                            }
                        },Models.BasketReceiveModel.class,true,"Products");
                        break;
                    case 2:
                        initValues();
                        break;
                }
            }
        }

        void initValues()
        {
            if (cell!=null)
            {
                cell.initImages(products);
                cell.setButtonsEnabled(true);
            }
        }

        /**
         * Clears only when the same cell is passed, so a model already bound to another cell keeps
         * that binding.
         */
        public void releaseCell(Cell cell)
        {
            if (cell==this.cell)
                this.cell=null;
        }
    }

    private Activity          activity;
    /**
     * Cells cached by list position; getView reuses these instead of convertView.
     */
    HashMap<Integer, Cell>    cells;
    ListView                  listView;
    TheAdapter                adapter;
    private LoadingCell noProductView;
    public RelativeLayout         view;
    public SideMenuManager sideMenuManager;
    public ProductListManager productListManager;
    public BasketManager basketManager;

    class TheAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // One extra row for the status view: 20 models give 21 rows, the last being
            // noProductView.
            return (models==null ? 0 : models.length)+1;
        }

        @Override
        public int getViewTypeCount()
        {
            // Two view types keep the ListView from handing the status row in where an order row
            // is expected.
            return 2;
        }
        @Override
        public int getItemViewType(int position)
        {
            return position==getCount()-1 ? 1 : 0;
        }

        @Override
        public Object getItem(int index)
        {
            return index==getCount()-1 ? null : models[index];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (position==getCount()-1)             
                return noProductView;
            else
            {
                // Inflating, wiring and binding run only the first time a position is shown; later
                // calls return the cached cell unchanged.
                Cell cell=cells.get(position);
                if (cell==null)
                {
                    cell=(Cell) CommonFunctions.getInflater(activity).inflate(ProgramVariables.isMealBox() ? R.layout.po_cell_mb : R.layout.po_cell,
                            parent,false);
                    cells.put(position, cell);
                    final Cell celll=cell;
                    cell.buttonAddToBasket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addToBasket(celll);
                        }
                    });
                    cell.buttonInspect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inspect(celll);
                        }
                    });
                    // The cancel path confirms first, then cancels on the server and refills the
                    // basket with the order's products.
                    cell.onCancelClicked=new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonFunctions.showAlert( activity,
                                       "Siparişiniz iptal edilecek ve tekrarlamanız için ürünler sepete doldurulacak.",
                                    new String[]{"Devam et","Vazgeç"},
                                    new CommonFunctions.DialogListener() {
                                @Override
                                public void resultSelected(int index) {
                                    // Index 0 is "Devam et"; any other choice does nothing.
                                    if (index==0)
                                    {
                                        Models.OrderCancelInfo oci=Models.Shared().newOrderCancelInfo();
                                        oci.orderId=celll.getModel().shortInfo.OrderId;
                                        MarketClient.Shared().CallServerMethodSafe(activity,
                                                "/api/user/cancelOrder",oci,
                                                new MarketClientListener<Models.StatusMessage>() {
                                            @Override
                                            public void resultReady(MarketResult<Models.StatusMessage> result)
                                            {
                                                // The default text is replaced by the server's
                                                // message only when that message is longer than one
                                                // character.
                                                String errorMessage="Sipariş İptal edilemedi.";
                                                boolean error = true;
                                                if (result.type==MarketResultType.Success)
                                                {
                                                    if (result.answer!=null && result.answer.Message!=null && result.answer.Message.length()>1)
                                                        errorMessage=result.answer.Message;
                                                    // Only Status 1 counts as success; the basket is
                                                    // then emptied and refilled with this order's
                                                    // products.
                                                    if (result.answer!=null && result.answer.Status == 1)
                                                    {
                                                        error = false;
                                                        basketManager.basketData.clear();
                                                        addProductsToBasket(celll);
                                                    }
                                                }
                                                // An alert also appears when the call succeeded but
                                                // Status was not 1.
                                                if (error)
                                                    CommonFunctions.showAlert(activity,errorMessage,new String[]{"Tamam"},null );
                                            }
                                        },Models.StatusMessage.class,true);
                                    }

                                }
                            });

                        }
                    };
                    FullModel fm=models[position];
                    cell.clearImages();
                    if (cell.getModel()!=null)
                        cell.getModel().releaseCell(cell);
                    // Disabled until fillCell delivers products through initValues, so the button
                    // handlers can rely on products being loaded.
                    cell.setButtonsEnabled(false);
                    cell.setModel(fm);
                    fm.fillCell(cell);
                }
                return cell;
            }
        }
    }

    FullModel[] models;

    public PreviousOrdersController(Activity activity)
    {
        this.activity=activity;
        
        cells=new HashMap<Integer, Cell>();
        view=(RelativeLayout)CommonFunctions.getInflater(activity).inflate(R.layout.po_main,null);
        listView=(ListView)view.findViewById(R.id.listView);
        adapter=new TheAdapter();
        listView.setAdapter(adapter);

        initNoProductView();
        // The order list is requested 400 ms after construction, not within the constructor.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        },400);

    }
    private void initNoProductView()
    {
        noProductView=(LoadingCell) CommonFunctions.getInflater(activity).inflate(R.layout.pl_cell_loading,null);
        // Expects ProgramVariables.getShared() to be non-null here.
        noProductView.labelTitle.setTypeface(ProgramVariables.getShared().fontNormal);
        noProductView.labelTitle.setTextSize(16);
        noProductView.labelTitle.setGravity(Gravity.CENTER);
        if (ProgramVariables.isMealBox())
            noProductView.labelTitle.setTextColor(Color.WHITE);

    // Starts as the loading row with no text.
    setNoProductViewEnabled(true, "");
    }
            void setNoProductViewEnabled(boolean b, String text)
    {
        noProductView.setState(b, text);
    }

    Models.PreviousOrderList data;
    private void refreshData()
    {
        setNoProductViewEnabled(true,"");
        MarketClient.Shared().CallServerMethodSafe(activity,"/api/user/getPreviousOrders",null, new MarketClientListener<Models.PreviousOrderList>() {
            @Override
            public void resultReady(MarketResult<Models.PreviousOrderList> result)
            {
                boolean error = true;
                String message ="Daha önce verilmiş bir siparişiniz bulunmamakadır.";  

                if (result.type== MarketResultType.Success && result.answer!=null)
                {
                    data =result.answer;
                    // Only the first 20 orders are kept: a list of 35 becomes 20 models.
                    if (data.Orders.length>20) {
                        data.Orders=Arrays.copyOfRange(data.Orders,0,20);
                    }
                    models=new FullModel[data.Orders.length];
                    for (int i = 0; i < data.Orders.length; i++)
                    {
                        FullModel fm=new FullModel();
                        fm.shortInfo=data.Orders[i];
                        models[i]=fm;
                        // error is cleared only inside the loop, so an empty Orders array keeps it
                        // true and shows the "no orders" message.
                        error = false ;
                    }

                    adapter.notifyDataSetChanged();
                }
                // After a failed call models keeps its previous contents and the same message is
                // shown.
                if (error) {
                    setNoProductViewEnabled(false,message);
                }else{
                    setNoProductViewEnabled(false,"");
                }
            }
        },Models.PreviousOrderList.class,true,"Orders");
    }

    void addToBasket(final Cell cell)
    {
        // If the basket already holds products, the user chooses first. Only choice 0 empties the
        // basket; "İptal" adds nothing.
        if (basketManager.basketData.count()>0)
        {
            CommonFunctions.showAlert(activity,
                    "Sepette zaten ürün bulunmakta!",
                    new String[]{"Eski ürünleri boşalt.","Eski ürünleri boşaltma","İptal"},
                    new CommonFunctions.DialogListener() {
                @Override
                public void resultSelected(int index) {
                    switch (index)
                    {
                        case 0:
                            basketManager.basketData.clear();
                            break;
                        case 2:
                            return;
                    }
                    // Reached for choice 0 after clearing and for choice 1 with the old products
                    // kept.
                    addProductsToBasket(cell);
                }
            });
        }
        else
            addProductsToBasket(cell);
    }

    /**
     * Needs the cell's products to be loaded; the buttons that lead here stay disabled until they
     * are.
     */
    void addProductsToBasket(Cell cell)
    {
        for (int i = 0; i < cell.getModel().products.length; i++)
        {
            Models.ProductInfoWithCount pwc=cell.getModel().products[i];
            basketManager.basketData.addProductDirect(pwc);
        }
        // After all additions, the side menu moves to the left place, the basket is marked dirty
        // and updateBasket refreshes it.
        sideMenuManager.setMainMenuPlace(SideMenuManager.MainMenuPlace.Left, true, 0);
        basketManager.basketData.setDirty();
        basketManager.updateBasket();
    }

    void inspect(Cell cell)
    {
        // Hands the loaded product array to the product list for display.
        productListManager.setProducts(cell.getModel().products);
    }
}
