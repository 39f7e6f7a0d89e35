/*
 * Drives the product browsing screen: it swaps a main page, a product grid and a product detail
 * page inside one container, loads product pages from the server, and keeps the basket counts
 * shown on cells in step with the basket data. A search call resets the grid adapter, bumps a
 * search generation counter and calls updateList, which requests the next page of RequesCount
 * products and appends the answer grouped by shelf name. When the grid binds its trailing loading
 * row while no request is pending, the next page is fetched, giving endless scrolling. setContent
 * does every view switch with a fade or a card animation, and handleBackAction walks back from
 * detail to grid to main page and then to the side menus.
 */
package com.ixnovik.mealbox.UI.ProductList;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixnovik.Domain.ui.BaseActivity;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.Models;
import com.ixnovik.mealbox.Domain.Connection.StaticDataCash;
import com.ixnovik.mealbox.Domain.UI.AnimationTrigger;
import com.ixnovik.mealbox.Domain.UI.CommonFunctions;
import com.ixnovik.mealbox.Domain.UI.CommonVisualGenerator;
import com.ixnovik.mealbox.Domain.UI.ImageListActivity;
import com.ixnovik.mealbox.Domain.UI.Margins;
import com.ixnovik.mealbox.Domain.UI.ProgramVariables;
import com.ixnovik.mealbox.Domain.UI.SideMenuManager;
import com.ixnovik.mealbox.R;
import com.ixnovik.mealbox.TutorialActivity;
import com.ixnovik.mealbox.UI.LoginManager.LocationUpdater;
import com.ixnovik.mealbox.UI.basket.BasketData;
import com.ixnovik.mealbox.UI.basket.BasketManager;
import com.ixnovik.mealbox.UI.basket.CountView;
import com.ixnovik.mealbox.UI.basket.TotalCountListener;
import com.ixnovik.mealbox.UI.detailPage.DetailPageManager;
import com.ixnovik.mealbox.UI.settings.SettingsMain;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductListManager {
	/**
	 * Page size of one server request; a reply with at least this many products means more may
	 * follow.
	 */
	public static final int RequesCount = 8;
	private View currentView;
	public ViewGroup view;
	private Activity activity;
	private SearchView searchView;
	private FilterView filterView;
	private TextView basketCountText;
	private RelativeLayout customContentParent;
	private DetailPageManager detailPage;
	private SearchManager sm;
	public SideMenuManager sideMenuManager;
	private TheAdapter adapter;
	private LoadingCell loadingCell;
	private StickyGridHeadersGridView gridView;
	/**
	 * 0 means the last search may fetch another page when the loading row comes into view; 1 means
	 * a request is in flight or the results are complete.
	 */
	private int searchState;
	/**
	 * Generation counter of searches; each new search or fixed product list bumps it, so replies
	 * captured with an older value are dropped in updateList.
	 */
	private int searchIndex;
	public BasketManager basketManager;
	public ProductToBasketAnimation viewAnimation;
	private MainPage mainPage;
	/**
	 * Search currently shown in the grid; null until the first search, and filterChanged and the
	 * loading row do nothing while it is null.
	 */
	private Models.SearchData sd;
	public View buttonCategory,buttonBasket;
	/**
	 * The one cell flipped to its back side, so a second flip can turn the earlier one back first.
	 */
	ProductCellParent selectedCell=null;
	/**
	 * Product whose cell should be flipped back to its front the next time the grid binds it; set
	 * on return from the detail page.
	 */
	Models.ProductInfo normalizeNextTime;
	
	/**
	 * Per-frame hook of cardAnimation, called with the interpolated time after the matrix is set.
	 */
	private interface cardAnimationModifier
	{
		public void modify(float interpolatedTime);
	}
	
	/**
	 * Grows a grid cell's card into the full content area (or shrinks it back) by scaling and
	 * moving the transformation matrix of the incoming view.
	 */
	private class cardAnimation extends Animation
	{
		float width;
		public cardAnimationModifier modifier;
		private float sclxstart;
		private float sclxend;
		private float tagetSize;
		private float startSize;
		private float scaleMultiplier=1;
		public cardAnimation()
		{
			super();
		}
		private int[] targetLocation=new int[2];
		private int[] cellLocation=new int[2];
		private int[] parentLocation=new int[2];
		/**
		 * Captures the cell's position relative to customContentParent and the two heights to
		 * scale between; must run while both views are laid out. targetLocation is not set here
		 * and keeps its initial zeros, so the card ends at the top of the container.
		 */
		public void setProperties(View start)
		{
			sclxstart=0.8f;
			sclxend=1;
			scaleMultiplier=1;
			customContentParent.getLocationInWindow(parentLocation);
			start.getLocationInWindow(cellLocation);
			cellLocation[0]-=parentLocation[0];
			cellLocation[1]-=parentLocation[1];
			
			tagetSize=customContentParent.getHeight();
			startSize=start.getHeight();
			
			width=customContentParent.getWidth();
		}
		/**
		 * Builds the closing animation from an opening one by swapping start and end sizes,
		 * x-scales and y positions. Example: cell 250 px high, container 1000 px; the reversed
		 * scaleRate is 1000/250 = 4 and scaleMultiplier = 0.25, so the y-scale runs from 0.25*4 =
		 * 1 down to 0.25*1 = 0.25, back to cell size.
		 */
		public void setReversedProperties(cardAnimation anim)
		{
			startSize=anim.tagetSize;
			tagetSize=anim.startSize;
			sclxstart=anim.sclxend;
			sclxend=anim.sclxstart;
			width=anim.width;
			targetLocation[1]=anim.cellLocation[1];
			cellLocation[1]=anim.targetLocation[1];
			scaleMultiplier=1.0f/(startSize/tagetSize);
		}
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix=t.getMatrix();
			float scaleRate=startSize/tagetSize;
			
			float sclx=sclxstart+(sclxend-sclxstart)*interpolatedTime;
			matrix.setScale(
					sclx, 
				scaleMultiplier*(scaleRate+(1-scaleRate)*interpolatedTime));
			float emptyness=(1-sclx)*width*0.5f;
			matrix.postTranslate(emptyness, targetLocation[1]*interpolatedTime+cellLocation[1]*(1-interpolatedTime));
			if(modifier!=null)
			{
				modifier.modify(interpolatedTime);
			}
		}
	}
	/**
	 * Both animations are shared instances, reconfigured every time a cell opens the detail page.
	 */
	private cardAnimation openDetailFromCellAnim=new cardAnimation();
	private cardAnimation openDetailFromCellReversedAnim=new cardAnimation();
	
	public interface BackActionParameterOwner
	{
		public BackActionParameters getBackActionParameters();
	}
	/**
	 * State the detail page keeps so that going back can restore the grid: its scroll state, the
	 * product whose cell must flip back, and the animations for the grid coming in and the detail
	 * page leaving.
	 */
	public class BackActionParameters
	{
		public Parcelable listViewState;
		public Models.ProductInfo nomalizeNextTime;
		public Animation comeIn,goOut;
	}
	
	/**
	 * Builds the whole screen. detailPage, searchView, filterView and loadingCell must exist
	 * before initGridView and showMainPage, because the adapter and setContent use them.
	 */
	public ProductListManager(Activity activity,BasketManager basketManager)
	{
		this.activity=activity;
		this.basketManager=basketManager;
		searchState=0;
		searchIndex=1;
		
		int mvres=R.layout.main_view;

		// The MealBox variant uses its own layouts here and for the filter bar and cells below.
		if(ProgramVariables.isMealBox())
			mvres=R.layout.main_view_mb;
		
		view=(ViewGroup)CommonFunctions.getInflater(activity).inflate(mvres, null);
		mainPage=(MainPage)CommonFunctions.getInflater(activity).inflate(R.layout.mp_main, null);
		mainPage.productList=this;

		// Detail content stays invisible for the first half of the opening animation and fades in
		// during the second: at t=0.75, alpha is 2*0.75-1 = 0.5.
		openDetailFromCellAnim.modifier=new cardAnimationModifier() {
			
			@Override
			public void modify(float interpolatedTime) {
				detailPage.setContentAlpha(Math.max(0,2*interpolatedTime-1));
			}
		};
		// Mirror of the opening curve: content fades out during the first half of closing and
		// stays hidden afterwards.
		openDetailFromCellReversedAnim.modifier=new cardAnimationModifier() {
			
			@Override
			public void modify(float interpolatedTime) {
				detailPage.setContentAlpha(Math.max(0,2*(1-interpolatedTime)-1));
			}
		};
		
		LocationUpdater.updateLocationFromGPS(activity);
		StaticDataCash.Shared().getIxnovikCreditsHtmlData(activity,new StaticDataCash.Listener<String>() {
			@Override
			public void onDataArrived(String data) {
				
			}
		});
		
		// The tutorial flag is saved before the tutorial shows, so it is only shown on the first
		// launch. The listener casts the next BaseActivity created to TutorialActivity, so this
		// relies on the tutorial being that activity; welcome images follow 450 ms after it
		// closes.
		if(!MarketClient.isTutorialShown(activity))
		{
			MarketClient.setTutorialShown(activity, true);
			SettingsMain.showTutorial(activity);
			BaseActivity.setListener(new BaseActivity.Listener() {
				@Override
				public void onStart(BaseActivity sender) {
					
				}
				
				@Override
				public void onCreate(BaseActivity sender) {
					TutorialActivity tu=(TutorialActivity)sender;
					tu.setListener(new ImageListActivity.Listener() {
						
						@Override
						public void onClose() {
							view.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									showWelomeImages();
								}
							}, 450);
						}
					});
				}
			});
		}else
		{

				showWelomeImages();
			
			
		}
		
		
		StaticDataCash.Shared().getStaticContentList(activity, new StaticDataCash.Listener<Models.StaticDataItemList>() {

			@Override
			public void onDataArrived(Models.StaticDataItemList data) {
				
			}
		});
		
		
		basketCountText=(TextView)view.findViewById(R.id.basket_count_text);
		
		ProgramVariables pv=ProgramVariables.getShared();
		if(pv!=null)
			basketCountText.setTypeface(pv.fontNormal);
		basketCountText.setShadowLayer(2,0,0,Color.WHITE);
		// Starts with an empty badge; the listener below updates it whenever the basket total
		// changes.
		setBasketCount(0);
		basketManager.basketData.countListener=new TotalCountListener() {
			
			@Override
			public void countChanged(BasketData sender, int count) {
				setBasketCount(count);
			}
		};
		view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		view.setFocusableInTouchMode(true);
		
		viewAnimation=new ProductToBasketAnimation(view);
		
		view.setClipToPadding(false);
		view.setClipChildren(false);
		searchView=(SearchView)view.findViewById(R.id.searchView);
		// The text field inside SearchView has no public accessor, so it is found through the
		// platform's internal id to set its text color.
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView.findViewById(id);
		textView.setTextColor(Color.BLACK);
		// The filter bar is not placed in the layout; the adapter returns it as grid row 0.
		filterView=(FilterView)CommonFunctions.getInflater(activity).inflate(
				ProgramVariables.isMealBox()? R.layout.filter_bar_mb
				:R.layout.filter_bar, null);
		filterView.listener=new FilterView.Listener() {
			
			@Override
			public void selectionChanged() {
				filterChanged();
			}
		};
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		customContentParent=(RelativeLayout)view.findViewById(R.id.customContentParent);
		detailPage=new DetailPageManager(activity,basketManager,this);
		// Only submitted text starts a search; suggestions are handled inside SearchManager.
		sm=new SearchManager(activity,searchView,(RelativeLayout)view.findViewById(R.id.suggestions_parent),new SearchManager.Listener() {
			
			@Override
			public void onTextSubmit(String text) {
				searchKeywords(new String[]{text});
			}
		});
		
		loadingCell=(LoadingCell)CommonFunctions.getInflater(activity).inflate(R.layout.pl_cell_loading, null);
		
		buttonCategory=view.findViewById(R.id.button_category);
		buttonBasket=view.findViewById(R.id.button_basket);
		addActionToView(R.id.button_category, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// sideMenuManager is assigned from outside after construction; these clicks need
				// it set by then.
				sideMenuManager.switchCategoryOpen();
			}
		});
		addActionToView(R.id.button_basket, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sideMenuManager.switchBasketOpen();
			}
		});
		
		initGridView();
		showMainPage();
	}
	/**
	 * A count of 0 shows an empty badge rather than "0". Every count change also refreshes the
	 * visible cells and the detail page, so all three agree.
	 */
	void setBasketCount(int count)
	{
		if(count==0)
		{
			basketCountText.setText("");
		}else
		{
			basketCountText.setText(""+count);
			
		}
		
		updateVisibleCellsCounts();
		if(detailPage!=null)
			detailPage.refreshCount();
	}
	/**
	 * Only cells on screen are updated; grid child i-start corresponds to adapter position i, and
	 * off-screen cells get their counts when getView rebinds them. The filter row and loading row
	 * are skipped by the type check.
	 */
	void updateVisibleCellsCounts()
	{
		if(gridView!=null)
		{
			int start=gridView.getFirstVisiblePosition();
			int end=gridView.getLastVisiblePosition();
			for(int i=start;i<=end;i++)
			{
				View v=gridView.getChildAt(i-start);
				if(v!=null)
				{
					if(v instanceof ProductCellParent)
					{
						Models.ProductInfo model=((ProductCellParent) v).getModel();
						setCountVisualsOfCell(((ProductCellParent) v), 
								basketManager.basketData.getCountForID(model.ID));
					}
				}
			}
		}
	}
	private void showWelomeImages()
	{
		
	}
	private void addActionToView(int resource,View.OnClickListener onClick)
	{
		view.findViewById(resource).setOnClickListener(onClick);
	}
	/**
	 * The grid gets one column on any screen size, and its columns stretch to full width.
	 */
	private void initGridView()
	{
		gridView =new StickyGridHeadersGridView(activity);
		
		gridView.setAreHeadersSticky(true);

        adapter=new TheAdapter();
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setBackgroundColor(0xffffff);
        gridView.setColumnWidth(100);
        
        ProgramVariables pv=ProgramVariables.getShared();
        if (pv.screenInches >= 6) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(1);
        }
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(adapter);
        gridView.setLayoutParams(CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters());
        setContent(gridView);
	}
	public void inspectProduct(Models.ProductInfo pinfo)
	{
		inspectProduct(pinfo, null, null,null);
	}
	/**
	 * Opens the detail page by growing the tapped card. goOut is a plain Animation with no
	 * transform: it only keeps the grid in place for 300 ms before setContent removes it. The
	 * reversed animation must be set up after setProperties, since it copies the values just
	 * measured, and it is stored with the grid's scroll state for handleBackAction.
	 */
	public void inspectProduct(ProductCellParent cell)
	{
		long animMillis=300;
		detailPage.setContentAlpha(0);
		Animation goOut=new Animation() {};
		goOut.setDuration(animMillis);
		
		cardAnimation comeIn=openDetailFromCellAnim;
		comeIn.setProperties(cell);
		comeIn.setDuration(animMillis);
		
		BackActionParameters params=new BackActionParameters();
		params.listViewState=gridView.onSaveInstanceState();
		params.nomalizeNextTime=cell.getModel();
		Animation comin=new AlphaAnimation(0,1);
		comin.setDuration(animMillis);
		params.comeIn=comin;

		openDetailFromCellReversedAnim.setReversedProperties(openDetailFromCellAnim);
		openDetailFromCellReversedAnim.setDuration(animMillis);
		params.goOut=openDetailFromCellReversedAnim;
		
		inspectProduct(cell.getModel(), goOut, comeIn,params);
	}
	/**
	 * The detail page is made visible and fully opaque before the swap; when a cardAnimation runs,
	 * its modifier then sets the alpha per frame. becomeVisible is called only after the old view
	 * has been removed.
	 */
	public void inspectProduct(Models.ProductInfo pinfo,Animation removeOld,Animation addNew,
			BackActionParameters backActionParams)
	{
		
		detailPage.backActionParameters=backActionParams;
		detailPage.setContentAlpha(1);
		detailPage.willGoVisible();
		
		setContent(detailPage.parentView,new OnContentFinish() {

			@Override
			public void OnFinish() {
				detailPage.becomeVisible();
			}
		},removeOld,addNew);
		detailPage.setModel(pinfo);
	}
	
	/**
	 * Re-runs the current search from the first page with the new brand or sorting, reusing the
	 * same SearchData.
	 */
	void filterChanged()
	{
		if(sd!=null)
		{
			searchSetup();
			updateList(sd);
		}
	}
	/**
	 * Shared reset before a new search: show the grid, empty the adapter, invalidate any reply
	 * still in flight by bumping searchIndex, and block paging until the first page arrives.
	 */
	void searchSetup()
	{

		setContent(gridView);
		adapter.clear();
		adapter.notifyDataSetChanged();
		searchIndex++;
		searchState=1;
		loadingCell.setState(true,"");		
	}
	/**
	 * Only the first keyword is sent; an empty array throws ArrayIndexOutOfBoundsException at
	 * keywords[0]. The brand filter is cleared so it does not carry over from the last search.
	 */
	public void searchKeywords(String[] keywords)
	{
		searchSetup();
		
		filterView.clearBrand();
		
		Models.SearchData sd=(Models.Shared().newSearchData());
		sd.type=1;
		sd.Keyword=keywords[0];
		sd.methodName="/api/misc/search/";
		setFilterVisibility(true);
		updateList(sd);
	}
	public void searchCategory(Models.CategoryModel model,
			String categoryName)
	{
		searchSetup();
		filterView.clearBrand();
		Models.SearchData sd=(Models.Shared().newSearchData());
		sd.type=1;
		sd.methodName="/api/misc/getCategoryProduct/";
		sd.Keyword=categoryName;
		sd.category=model;
		
		setFilterVisibility(true);
		updateList(sd);

	}
	
	
	
	/**
	 * Loads the home product list, with the filter bar hidden.
	 */
	public void searchEmpty()
	{
		searchSetup();
		filterView.clearBrand();
		Models.SearchData sd=(Models.Shared().newSearchData());
		sd.type=1;
		sd.methodName="/api/misc/getHomeProduct";
		setFilterVisibility(false);
		updateList(sd);
	}
	
	private void showMainPage()
	{
		
		setContent(mainPage);
	}
	/**
	 * Builds the JSON request body from the current sd and filter bar. brandId is sent only when a
	 * brand is picked (id >= 0), and the image size sent depends on the app variant.
	 */
	String generateSendData()
	{
		HashMap<String,Object> hm=new HashMap<String,Object>();
		
		hm.put(toMapString("FromIndex"), sd.FromIndex);
		hm.put(toMapString("ToIndex"), sd.ToIndex);
		
		if(filterView.getBrandId()>=0)
		{
			hm.put(toMapString("brandId"), filterView.getBrandId());
		}
		hm.put(toMapString("listSorting"), filterView.getSortingId());
		if(ProgramVariables.isMealBox())
		{
		hm.put("ImageWidth", 250);
		hm.put("ImageHeight", 175);
		}else
		{
		hm.put("ImageWidth", 105);
		hm.put("ImageHeight", 117);
		}
		hm.put(toMapString("Keyword"), sd.Keyword);
		
		// Walks from the chosen category up through its parents, naming each id by level. Example:
		// a level 3 shelf puts its id under "Shelf", its level 2 parent under "Layout" and the
		// level 1 parent under "Category", stopping at a level 0 parent. Levels above 3 would
		// index past levelNames.
		String[] levelNames=new String[]{"Category","Layout","Shelf"};
		if(sd.category!=null)
		{
			Models.CategoryModel cm=sd.category;
			int index=cm.level-1;
			while(cm.level>0)
			{
				hm.put(toMapString(levelNames[index]),cm.ID);
				cm=cm.parent;
				index--;
			}
		}
		
		return MarketClient.Shared().gson.toJson(hm);
	}
	String toMapString(String s)
	{
		return s;
	}
	/**
	 * Requests the next page after what the adapter holds. Example: with 16 products loaded,
	 * FromIndex = 16 and ToIndex = 24. Setting searchState to 1 here keeps repeated getView calls
	 * for the loading row from sending the same request twice.
	 */
	void updateList(final Models.SearchData sd)
	{
		this.sd=sd;
		searchState=1;
		final int index=searchIndex;
		final String mname=sd.methodName;
		sd.FromIndex=adapter._totalCount;
		sd.ToIndex=sd.FromIndex+RequesCount;
		
		MarketClient.Shared().CallServerMethodSafe(activity,
				mname, generateSendData(), 
				
	new MarketClientListener<Models.ProductList>(){
					@Override
					public void resultReady(
							MarketResult<Models.ProductList> result) {
						// ignore answers of searches that have been superseded
						if(index!=searchIndex) return;
						// Any result except a full page, including failures and empty replies,
						// ends paging for this search.
						boolean lastOneCame=true;
						switch(result.type)
						{
						case Success:
							Models.ProductList products=result.answer;
							if(products!=null)
							if(products.Products!=null)
								if(products.Products.length>0)
								{
									for(int i=0;i<products.Products.length;i++)
									{
										adapter.addProduct(products.Products[i]);
									}
									adapter.notifyDataSetChanged();
									// A full page suggests more exist, so paging is reopened and
									// the loading row will ask again when it is bound.
									if(products.Products.length>=RequesCount)
									{
										lastOneCame=false;
										searchState=0;
									}
								}
							// Brands are only replaced when the search has some products, so an
							// empty reply keeps the brand list from before.
							if(products!=null && adapter._totalCount>0)
							{
								filterView.setBrands(products.Brands);								
							}
							break;
						default:
							break;
						}
						// Paging is finished: the loading row stops spinning and shows a fixed
						// message if nothing was found at all.
						if(lastOneCame)
						{
							if(adapter._totalCount==0)
							{
								loadingCell.setState(false,"Hiçbir sonuç bulunamadı.");
							}
							else
							{
								loadingCell.setState(false,"");
							}
						}
					}},Models.ProductList.class,false);	
		
		
		
	}
	
	
	 public class HeadersAdapter implements StickyGridHeadersSimpleAdapter
	 {
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int arg0) {
				return false;
			}

			@Override
			public int getCount() {
				return 0;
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
			public int getItemViewType(int arg0) {
				return 0;
			}

			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				return null;
			}

			@Override
			public int getViewTypeCount() {
				return 0;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}

			@Override
			public void registerDataSetObserver(DataSetObserver arg0) {
				
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver arg0) {
				
			}

			@Override
			public long getHeaderId(int position) {
				return 0;
			}

			@Override
			public View getHeaderView(int position, View convertView,
					ViewGroup parent) {
				return null;
			}
	 }
	
	 /**
	  * Grid rows are laid out as position 0 for the filter bar, positions 1 to _totalCount for
	  * products in group order, and _totalCount+1 for the loading row. Products are grouped by
	  * shelf name, and each group is one sticky header section.
	  */
	 class TheAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter{
		View dummyFilterView;
	    private ArrayList<Group> data = new  ArrayList<Group>();
	    private int _totalCount=0;
	    /**
	     * Maps a shelf name to its index in data, so products of a shelf that arrives in a later
	     * page join the existing group.
	     */
	    private HashMap<String,Integer> indexes=new HashMap<String, Integer>();
	    
		
	    /**
	     * A null shelf name is stored as "", so those products share one group whose header
	     * getHeaderView hides. Each product is wrapped in a ProductInfoWithCount from Models.
	     */
	    public void addProduct(Models.ProductInfo productInfo)
	    {
	    	if(productInfo.ShelfName==null)
	    	{
	    		productInfo.ShelfName="";
	    	}
	    	Integer i=indexes.get(productInfo.ShelfName);
	    	Group g;
	    	if(i==null)
	    	{
	    		g=new Group(productInfo.ShelfName);
	    		i=data.size();
	    		indexes.put(g.name, i);
	    		data.add(g);
	    		
	    	}else
	    	{
	    		g=data.get(i);
	    	}
	    	g.products.add(new ExtendedProductInfo(
	    			(Models.Shared().newProductInfoWithCount(productInfo))));
	    	_totalCount++;
	    }

	    public int productCount()
	    {
	    	return _totalCount;
	    }
		@Override
		public int getCount() {

			// Two extra rows: the filter bar at the top and the loading row at the end.
			return _totalCount+2;
		}

		@Override
		public int getViewTypeCount() {

			return 3;
		}
		// 2: filter row at the top, 0: product cell, 1: loading cell at the end
		@Override
		public int getItemViewType(int position) {

			if(position==0)
				return 2;
			// Position p is a product when p <= _totalCount. With 3 products, positions 1 to 3 are
			// cells and 4 is the loading row.
			return _totalCount>position-1?0:1;
		}

		/**
		 * Maps a flat position to a product by subtracting group sizes. Example: groups of 2 and 3
		 * and position 4 give i = 3; 3 >= 2, so i becomes 1 in group 1, the second product of the
		 * second shelf. Returns null for the filter and loading rows.
		 */
		@Override
		public Object getItem(int arg0) {
			int type=getItemViewType(arg0);
			
			if(type==0)
			{
				int next=0;
				int i=arg0-1;
				while(i>=data.get(next).products.size())
				{
					i-=data.get(next).products.size();
					
					next++;
				}
					
				return data.get(next).products.get(i);
			}
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if(arg0==0)
			{
				if(dummyFilterView==null)
				{
					dummyFilterView=new View(arg2.getContext());
					AbsListView.LayoutParams lp=new AbsListView.LayoutParams(0,0);
					dummyFilterView.setLayoutParams(lp);
				}
				// The grid asks for row 0 again while measuring, so the one filter bar leaves its
				// previous row first.
				if(filterView.getParent()!=null)
					((ViewGroup)filterView.getParent()).removeView(filterView);
				return filterView;
			}else
			{
				int type=getItemViewType(arg0);
				if(type==1)
				{
					// Binding the loading row is what triggers the next page, as long as the last
					// reply was a full page.
					if(searchState==0 && sd!=null)
					{
						updateList(sd);
					}
					// Like the filter bar, the one loading cell leaves the grid row it was in before.
					if(loadingCell.getParent()!=null)
						((ViewGroup)loadingCell.getParent()).removeView(loadingCell);
					return loadingCell;
				}
			}
			
			// A new cell stacks a front view and a back view in one ProductCellParent; the back
			// shows the basket amount with plus and minus buttons. Recycled cells skip this setup
			// and are only rebound below.
			final ExtendedProductInfo epi=(ExtendedProductInfo)getItem(arg0);
			ProductCellParent parent=(ProductCellParent)arg1;
			if(parent==null)
			{
				parent=new ProductCellParent(arg2.getContext());
				AbsListView.LayoutParams lp=new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						CommonVisualGenerator.dp2pxInt(getCellHeightDP(),arg2.getContext()));
				parent.setLayoutParams(lp);
				int cellres=R.layout.pl_cell_front;

				if(ProgramVariables.isMealBox())
					cellres=R.layout.pl_cell_front_mb;
				
				final View frontV=CommonFunctions.getInflater(activity).inflate(cellres, parent,false);
				Margins m=new Margins(5,2.5f,5,2.5f);
				m=CommonVisualGenerator.dp2px(m, arg2.getContext());
				frontV.setLayoutParams(
						CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters(
								m));
				parent.countView=((CountView)frontV.findViewById(R.id.count_view));
				
				
				int backResource=R.layout.pl_cell_back;

				if(ProgramVariables.isMealBox())
					backResource=R.layout.pl_cell_back_mb;
				
				final View backV=CommonFunctions.getInflater(activity).inflate(backResource, parent,false);
				backV.setLayoutParams(
						CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters(
								m));
				
				parent.frontView=frontV;
				parent.backView=backV;
				final ProductCellParent celll=parent;
				
				// Tapping the middle of the back side flips the cell back to its front.
				backV.findViewById(R.id.panel_middle).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						normalizeCell(celll);	
					}
				});
				
				parent.labelPriceBack=(TextView)backV.findViewById(R.id.label_cost);
				parent.labelUnitTypeBack=(TextView)backV.findViewById(R.id.label_unit_type);
				parent.buttonInc=(ImageButton)backV.findViewById(R.id.button_add);
				parent.buttonDec=(ImageButton)backV.findViewById(R.id.button_remove);
				parent.buttonInc.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						updateCellCount(celll,celll.labelPriceBack,1);
						
					}
				});
				parent.buttonDec.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						updateCellCount(celll,celll.labelPriceBack,-1);
					}
				});
				
				
				parent.addView(frontV);
				parent.addView(backV);

				parent.buttonAdd=(ImageButton)frontV.findViewById(R.id.button_add);
				parent.labelName=(TextView)frontV.findViewById(R.id.label_name);
				
				parent.labelName.setTypeface(ProgramVariables.getShared().fontNormal);
				parent.labelPrice=(TextView)frontV.findViewById(R.id.label_price);
				
				parent.labelPrice.setTypeface(ProgramVariables.getShared().fontBold);
				parent.labelUnitType=(TextView)frontV.findViewById(R.id.label_unity_type);
				parent.labelUnitType.setTypeface(ProgramVariables.getShared().fontNormal);
				
				parent.icon=(ImageView)frontV.findViewById(R.id.icon);
				
				// A tap on an unflipped cell either opens details or, for products without a
				// detail page, adds one to the basket. In MealBox the card first flips, and the
				// detail page opens after the flip ends; the post lets the flip's last frame
				// finish first. Any other flipped cell is turned back so only one shows its back.
				parent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!celll.isTurned)
						if(celll.getModel().shouldShowDetail())
						{
							if(!ProgramVariables.isMealBox())
							{
								inspectProduct(celll.getModel());
							}
							else
							{
								AnimationTrigger.flipViews(celll.frontView, 
										celll.backView, 0.25f,false,
										new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(Animation animation) {}
											@Override
											public void onAnimationRepeat(Animation animation) {}
											@Override
											public void onAnimationEnd(Animation animation) {
												view.post(new Runnable() {
													
													@Override
													public void run() {
														inspectProduct(celll);
														
													}
												});
												
											}
										});
								if(selectedCell!=null)
								{
									if(selectedCell.isTurned)
									{
										normalizeCell(selectedCell);
									}
								}
								selectedCell=celll;
								selectedCell.isTurned=true;
							}
						}else
						{
							updateCellCount(celll,celll.icon,1);
						}
						
					}
				});
				
				// Tapping the count badge flips the cell to its back for editing, turning any
				// other flipped cell back first.
				parent.countView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AnimationTrigger.flipViews(celll.frontView, 
								celll.backView, 0.4f);
						if(selectedCell!=null)
						{
							if(selectedCell.isTurned)
							{
								normalizeCell(selectedCell);
							}
						}
						selectedCell=celll;
						selectedCell.isTurned=true;
					}
				});
				
				parent.buttonAdd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						updateCellCount(celll,celll.icon,1);
					}
				});
			}
			// Rebinding resets a recycled cell to its front side. The pending icon load of the
			// product it showed before is cancelled, so a late image cannot land on the new
			// product.
			parent.icon.setImageBitmap(null);
			parent.frontView.setVisibility(View.VISIBLE);
			parent.backView.setVisibility(View.GONE);
			parent.isTurned=false;
			if(parent.getModel()!=null)
			{
				parent.getModel().midIconImage.cancelLoadingFor(parent.icon);
			}
			parent.countModel=epi.pwc;
			// The product last opened in the detail page gets its cell flipped back when it is
			// shown again after returning.
			if(parent.getModel()==normalizeNextTime)
			{
				normalizeCell(parent);
				normalizeNextTime=null;
			}
			// A change of 0 only refreshes the count visuals; no basket change and no fly
			// animation.
			updateCellCount(parent, parent.backView,0);
			parent.updateBackView(basketManager.basketData);
			
			
			
			parent.labelName.setText(parent.getModel().Name);
			parent.labelPrice.setText(CommonFunctions.kurusToTLText(parent.getModel().UnitPrice));
			parent.labelUnitType.setText(parent.getModel().UnitType);

			parent.getModel().midIconImage.loadImageFor(parent.icon);
			return parent;
		}
		/**
		 * The first section also counts the filter row and the last one counts the loading row, so
		 * the section sizes add up to getCount. With one group of 5 products, that group reports
		 * 7.
		 */
		@Override
		public int getCountForHeader(int header) {
			Group group=data.get(header);
			int size=group.products.size();
			if(header==0)
				size++;
			if(header==data.size()-1)
				size++;
			return size;
		}
		@Override
		public int getNumHeaders() {
			
			return data.size();
		}
		/**
		 * Groups with an empty name get a hidden header.
		 */
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
	        if (convertView == null) {

	        	convertView=CommonFunctions.getInflater(activity).inflate(R.layout.pl_cell_reagent_mb, null);
	        	convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
	        }
	        TextView headerTitle = (TextView) convertView.findViewById(R.id.title);
	        headerTitle.setTypeface(ProgramVariables.getShared().fontFancy);
	       String name=data.get(position).name;
	       if(name!=null && ! name.equals(""))
	       {
	    	   convertView.setVisibility(View.VISIBLE);
		        headerTitle.setText(name);
	       }else
	       {
	    	   headerTitle.setText("");
	    	   convertView.setVisibility(View.GONE);
	       }
	        
			return convertView;
		}
		
		void clear()
		{
			indexes.clear();
			data.clear();
			_totalCount=0;
		}
		/**
		 * Shows a fixed list as one unnamed group. The "" index entry lets later addProduct calls
		 * without a shelf name join that group.
		 */
		public void setProducts(Models.ProductInfoWithCount[] products)
		{
			clear();
			indexes.put("", 0);
			Group g=new Group("");
			for(int i=0;i<products.length;i++)
			{
				g.products.add(new ExtendedProductInfo(products[i]));
			}
			data.add(g);
			_totalCount=products.length;
		}
		class ExtendedProductInfo
		{
			public ExtendedProductInfo(Models.ProductInfoWithCount productInfoWithCount) {
				pwc=productInfoWithCount;
			}
			public Models.ProductInfoWithCount pwc;
		}
		class Group
		{
			public Group(String name) {
				this.name=name;products=new ArrayList<TheAdapter.ExtendedProductInfo>();
			}
			public String name;
			public List<ExtendedProductInfo> products;
		}
	    }

	public void mainMenuMoved(SideMenuManager sideMenuManager,
			float percentage,boolean hasAnim,float durationSec) {

		
	}
	interface OnContentFinish
	{
		public void OnFinish();
	}
	public void setContent(View view)
	{
		setContent(view, null);
	}
	public void setContent(View view,OnContentFinish l)
	{
		setContent(view, l, null, null);
	}
	public void setContent(View view,
			OnContentFinish l,
			Animation removeOld,Animation addNew)
	{
		setContent(view, l, removeOld, addNew,1);
	}
	/**
	 * Does nothing if view is already shown. Otherwise the old view animates out (300 ms fade by
	 * default) and is removed in a post after the animation ends; l runs only after that removal.
	 * The new view is inserted at insertIndex, clamped to the child count, and animates in (300 ms
	 * fade by default).
	 */
	public void setContent(View view,
			final OnContentFinish l,
			Animation removeOld,Animation addNew,int insertIndex)
	{
		
		if(view!=currentView)
		{
			if(currentView!=null)
			{
				final View cw=currentView;
				if(removeOld==null)
				{
					AlphaAnimation anim=new AlphaAnimation(1, 0);
					anim.setDuration(300);	
					removeOld=anim;
				}
				removeOld.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {

						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {

						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						
						customContentParent.post(new Runnable() {
							
							@Override
							public void run() {
								customContentParent.removeView(cw);
								if(l!=null) l.OnFinish();
							}
						});

					}
				});
				currentView.startAnimation(removeOld);
			}
			currentView=view;
			currentView.setLayoutParams(
					CommonVisualGenerator.getShared().generateFullScreenRelativeLayoutParameters());
			
			// Children draw in index order, so index 0 puts the incoming view behind the outgoing
			// one; handleBackAction uses this so the closing detail page animates on top.
			int childIndex=(insertIndex>customContentParent.getChildCount())?
					customContentParent.getChildCount():insertIndex;
			
			customContentParent.addView(currentView,childIndex);
			if(addNew==null)
			{
				AlphaAnimation fadeIn=new AlphaAnimation(0,1);
				fadeIn.setDuration(300);
				addNew=fadeIn;
			}
			currentView.startAnimation(addNew);
			
		}
	}

	/**
	 * Collapses an open search box on any side-menu move, and refreshes the grid when the main
	 * content returns to the middle.
	 */
	public void mainMenuPlaceChanged(SideMenuManager sender,
			SideMenuManager.MainMenuPlace place) {
		
		if(!searchView.isIconified())
		{
			searchView.setQuery("", false);
			searchView.setIconified(true);
		}
		if(place==SideMenuManager.MainMenuPlace.Middle)
		{
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * c is the basket count before the change and i the count after. Products with menu items go
	 * through addProductWithOptions when one is added. A rise flies the product image from
	 * startView to the basket button; a drop flies it from the button back to the cell. Example: c
	 * = 2, i = 3 flies toward the basket.
	 */
	private void updateCellCount(ProductCellParent cell,View startView,int changeBy)
	{
		int c=basketManager.basketData.getCountForID(cell.getModel().ID);
		int i;
		if(cell.countModel.menuItems!=null && changeBy==1)
		{
			basketManager.basketData.addProductWithOptions(cell.countModel,null);
			i=0;
		}
		else
		{
			i=basketManager.basketData.addProduct(cell.getModel(),changeBy);
		}
		setCountVisualsOfCell(cell,i);
		if(changeBy!=0)
		if(c>i)
		{
			viewAnimation.animateProduct(cell.getModel(), buttonBasket, startView);
		}else if(c<i)
		{
			viewAnimation.animateProduct(cell.getModel(), startView, buttonBasket);
		}
	}
	/**
	 * The MealBox variant never shows the count badge; otherwise it is shown only for counts above
	 * 0. The back price is unit price times count, e.g. 3 of a 250 price show 750, formatted by
	 * kurusToTLText.
	 */
	void setCountVisualsOfCell(ProductCellParent cell,int i)
	{

		if(ProgramVariables.isMealBox())
			cell.countView.setVisibility(View.GONE);
		else
		{
			cell.countView.setCount(i);
			cell.countView.setVisibility(i>0?View.VISIBLE:View.GONE);
		}
		cell.updateBackView(basketManager.basketData);
		cell.labelPriceBack.setText(CommonFunctions.kurusToTLText(cell.getModel().UnitPrice*i));
		

		cell.labelUnitTypeBack.setText(getTextForBackType(cell.getModel().UnitType,i));
	}
	
	/**
	 * Builds the back-side label as unit type and "x" in black followed by the count in teal,
	 * rendered through Html.fromHtml.
	 */
	public static Spanned getTextForBackType(String type,int count)
	{
		String str="<font color='#000000'>"+type+" x </font><font color='#00b8b4'>"+count+"</font>";
		return Html.fromHtml(str);
	}
	/**
	 * Cell height in dp, converted to pixels in getView.
	 */
	public int getCellHeightDP()
	{
		return (ProgramVariables.isMealBox())?250:125;
	}
	void normalizeCell(ProductCellParent cell)
	{
		cell.isTurned=false;
    	AnimationTrigger.flipViews(cell.backView, cell.frontView, 0.4f,true);
	}
	/**
	 * Returns true when it handled the back press. On the grid or main page it moves the side menu
	 * (Middle to Right, Left to Middle); in any other place it returns false. From the detail page
	 * it goes to the main page if no products are loaded. Otherwise it goes back to the grid,
	 * restoring its scroll state and playing the reversed card animation when the page supplies
	 * BackActionParameters.
	 */
	public boolean handleBackAction() {
		boolean flag=false;
		if(gridView==currentView || mainPage==currentView)
		{
			if(sideMenuManager.getMainMenuPlace()==SideMenuManager.MainMenuPlace.Middle	)
			{
				sideMenuManager.setMainMenuPlace(SideMenuManager.MainMenuPlace.Right,true,0);
				flag=true;
			}
			else if(sideMenuManager.getMainMenuPlace()==SideMenuManager.MainMenuPlace.Left	)
			{
				sideMenuManager.setMainMenuPlace(SideMenuManager.MainMenuPlace.Middle,true,0);
				flag=true;
			}
		}else
		{
			if(adapter.productCount()==0)
			{
				setContent(mainPage,null,null,null,0);
				flag=true;
			}
			else
			{
				BackActionParameters bps=null;
				if(currentView instanceof BackActionParameterOwner)
				{
					bps=((BackActionParameterOwner)currentView).getBackActionParameters();
				}
				if(bps!=null)
				{
					gridView.onRestoreInstanceState(bps.listViewState);
					normalizeNextTime=bps.nomalizeNextTime;
					setContent(gridView,null,bps.goOut,bps.comeIn,0);
				}else
				{
					setContent(gridView,null,null,null,0);
				}
				flag=true;
			}
		}
		return flag;
	}
	/**
	 * MealBox always hides the filter bar. When hidden, the bar keeps a 1 px row height instead of
	 * its 60 dp.
	 */
	public void setFilterVisibility(boolean visible) {
		if(ProgramVariables.isMealBox())
			visible=false;
		filterView.setVisibility(visible?View.VISIBLE:View.GONE);
		int dp2pxInt=CommonVisualGenerator.dp2pxInt(60,activity);
		AbsListView.LayoutParams lp=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				visible?dp2pxInt:1);
		filterView.setLayoutParams(lp);
		
	}
	/**
	 * Shows a fixed product list. Bumping searchIndex drops any reply still pending, and
	 * searchState 1 keeps the loading row from asking the server for more.
	 */
	public void setProducts(Models.ProductInfoWithCount[] products)
	{
		setFilterVisibility(false);
		searchState=1;
		searchIndex++;
		adapter.setProducts(products);
		adapter.notifyDataSetChanged();
		loadingCell.setState(false,null);		
		setContent(gridView);

	}
	/**
	 * A push message with a coupon applies it, plus its basket if it has one, and opens the left
	 * menu. Otherwise a message with only product info opens that product's detail page in the
	 * middle.
	 */
	public void handlePushMessage(Models.PushNotification message) {
		if(message.coupon!=null && message.coupon.length()>0)
		{
			if(message.basket!=null)
			{
				basketManager.setPromotionCode(message.coupon);
				basketManager.refreshByReceiveModel(activity, message.basket);
				basketManager.updateBasket();
			}else
			{
				basketManager.setPromotionCode(message.coupon);
			}
			sideMenuManager.setMainMenuPlace(SideMenuManager.MainMenuPlace.Left, true,0);
		}else if(message.basket==null&& message.pinfo!=null)
		{
			inspectProduct(message.pinfo);
			sideMenuManager.setMainMenuPlace(SideMenuManager.MainMenuPlace.Middle, true,0);
		}
	}
	
	
	
	
}
