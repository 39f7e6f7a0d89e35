package com.ixnovik.Domain.ui.Form;

/**
 * An input of a Form. It reports through its listener before an asynchronous reload
 * (contentWillChange) and after its content or selection changed (contentChanged).
 */
public interface FormItem {

	public static interface Listener{
		void contentChanged(FormItem item);
		void contentWillChange(FormItem item);
	}

	/**
	 * One choice of an item: the text shown for it and its id. Id -1 is the placeholder.
	 */
	public static class Element{
		public String text;
		public int id;
		public Element(String text,int id){
			this.text = text;
			this.id = id;
		}

		/**
		 * Adapters show elements through toString, so this is the visible label.
		 */
		@Override
		public String toString() {
			return text;
		}
	}

	void setListener(FormItem.Listener listener);

	/**
	 * Reloads the item's content, e.g. after an item it depends on changed.
	 */
	void refresh();
}
