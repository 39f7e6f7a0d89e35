/*
 * Coordinates a set of form items so that a change in one item refreshes the items that depend on
 * it. Queued actions run only while no item is waiting for new content. Items report through
 * contentWillChange and contentChanged, and a count of dirty items gates the action queue.
 */
package com.ixnovik.Domain.ui.Form;

import java.util.ArrayDeque;
import java.util.Hashtable;
import java.util.Queue;
import java.util.Vector;

public class Form implements FormItem.Listener {
	
	private class ItemData{
		public Vector<ItemData> dependents;
		public FormItem item;
		public boolean dirty;
		public ItemData(FormItem item){
			this.item = item;
			dirty =false;
		}
		public void addDependency(ItemData item) {
			if(dependents == null){
				dependents =new Vector<ItemData>();
			}
			dependents.add(item);

		}
		public void notifyDependents(){
			if(dependents!=null){
				for(int i =0 ;i <dependents.size();i++){
					dependents.get(i).item.refresh();;
				}
			}
		}
	}
	private Hashtable<FormItem, ItemData> items = new Hashtable<FormItem, ItemData>();

	public void addItem(FormItem item) {
		ItemData id = new ItemData(item);
		id.item.setListener(this);
		items.put(item, id);

	}

	public void addDependency(FormItem dataSource, FormItem item) {
		// Both items must have been added with addItem first; otherwise items.get returns null.
		items.get(dataSource).addDependency(items.get(item));
	}
	private int dirtyContentCount =0;
	private Queue<Runnable> actions =new ArrayDeque<Runnable>(5);

	public void doAction(Runnable action){
		actions.add(action);
		tryDoActions();
	}
	@Override
	public void contentChanged(FormItem item) {
		ItemData id = items.get(item);
		id.notifyDependents();

		// Only an item first marked by contentWillChange lowers the count, so a change that was
		// never announced cannot drive it below zero.
		if(id.dirty){
			id.dirty = false;

			dirtyContentCount--;

			tryDoActions();
		}
	}
	private void tryDoActions() {
		while(dirtyContentCount ==0 && !actions.isEmpty()){
			Runnable action = actions.remove();
			action.run();
		}
	}
	@Override
	public void contentWillChange(FormItem item) {
		ItemData id = items.get(item);
		if(!id.dirty){
			id.dirty = true;

			dirtyContentCount++;
		}
	}



}
