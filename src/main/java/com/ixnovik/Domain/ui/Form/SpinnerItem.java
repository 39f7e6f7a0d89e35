/*
 * Spinner form item whose element list can be reloaded through a DataSource. refresh marks the
 * item as about to change, bumps a request id and asks the data source for elements. setElements
 * applies only the reply carrying the latest id, adding a leading empty entry with id -1.
 * Selection events reach the listener unless they are suspended during a reload.
 */
package com.ixnovik.Domain.ui.Form;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SpinnerItem extends Spinner implements FormItem {

	FormItem.Listener listener;
	public static interface DataSource{
		 void setElementsOf(SpinnerItem item,int id);
	}
	ArrayAdapter<Element> elements; 
	public DataSource dataSource;	
	/**
	 * Latest reload request number; replies to setElements with an older id are ignored.
	 */
	int id =0;
	boolean suspendInvoke =false;

	public SpinnerItem(Context context) {
		super(context);
		init();
	}

	public SpinnerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpinnerItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	void init(){
		setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				invokeListener();				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		

	}
	private void invokeListener(){
		if(!suspendInvoke && listener!=null){
			listener.contentChanged(this);
		}
	}
	public void setElements(int id,int normalLayout, int dropDownLayout,String emptyItemText,Element [] elements){
		// Example: two refresh calls raise id to 2, so a late reply with id 1 is dropped and only
		// the reply with id 2 rebuilds the adapter.
		if(this.id == id){		
		
		suspendInvoke =false;
		this.elements = new ArrayAdapter<Element>(getContext(),normalLayout);
		this.elements.setDropDownViewResource(dropDownLayout);
		Element e =new Element(emptyItemText,-1);
		this.elements.add(e);
		for(int i=0 ;i<elements.length;i++){
			e= elements[i];
			this.elements.add(e);
		}
		setAdapter(this.elements);
		}
	}

	public Element getSelectedElement(){
		return (Element) getSelectedItem();
	}
	@Override
	public void setListener(Listener listener) {
		this.listener =listener;
		
	}
	@Override
	public void refresh() {
		if(dataSource != null){
			if(listener!=null)listener.contentWillChange(this);
			id++;
			suspendInvoke =true;
			dataSource.setElementsOf(this,id);
		}
		
	}
	/**
	 * Searches the adapter for a matching element id and reports the change directly. With no
	 * match it falls back to the leading empty entry at position 0 without calling the listener.
	 * elements must already be set by setElements.
	 */
	public  boolean setSelectedById(int elementId) {
		for(int i =0 ;i <elements.getCount();i++){
			if(elements.getItem(i).id ==elementId){
				setSelection(i);
				invokeListener();;
				return true;
			}
		}
		setSelection(0);
		return false;
	}
	public void logItems(){
		@SuppressWarnings("unchecked")
		ArrayAdapter<Element> elements =(ArrayAdapter<Element>) this.getAdapter();
		if(elements!=null){
			for(int i =0 ;i<elements.getCount();i++){
			}
		}
	}
		
	
}
