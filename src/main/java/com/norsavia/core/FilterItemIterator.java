package com.norsavia.core;

import com.norsavia.antispam.CallFilterItem;
import com.norsavia.antispam.impl.AntiSpamItem;
import com.norsavia.antispam.impl.AntiSpamStorage;

import java.util.Iterator;

class FilterItemIterator implements Iterator {
    private AntiSpamStorage storage;
    private Iterator<AntiSpamItem> iterator;
    private int position = -1;
    private int listType = 0;

    public FilterItemIterator(AntiSpamStorage storage, int kind) {
        listType = kind;
        this.storage = storage;
        iterator = this.storage.getIterator(kind);
    }

    public CallFilterItem nextItem() {
    	CallFilterItem result = null;
    	synchronized (this.storage) {
	        if (iterator.hasNext()) {
                ++position;
		        result = new FilterItem(FilterItemConverter.toCallFilterItem(iterator
				        .next()));
	        }
			return result;
        }
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return nextItem();
    }

    @Override
    public void remove() {
        storage.delete(listType, position);
        if (storage.getCount(listType)<=position) --position;
        if (position<0) position = 0;
    }
}
