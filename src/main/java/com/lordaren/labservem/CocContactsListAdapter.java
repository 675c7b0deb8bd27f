/*
 * Backs the contact list with one pre-inflated row view per contact, each holding a checkbox.
 * addContacts must run before any other method: it builds the set of preselected ids, and
 * createRow inflates each row, records a ContactHandler for it and ticks the checkbox when the id
 * is in that set. handlerList keeps every row in its original order, while viewList holds only the
 * rows currently shown. filterContacts rebuilds viewList from handlerList, and selectedContacts
 * reads the checkboxes through handlerList, so rows hidden by a filter keep their ticks and still
 * count.
 */
package com.lordaren.labservem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CocContactsListAdapter extends BaseAdapter
{
    Context context;
    private LayoutInflater mInflater;
    Set<String> selectedSet; 
    /**
     * Rows currently displayed, in the same order as handlerList; getCount and getView read only
     * this list.
     */
    List<View> viewList; 
    /**
     * Every row in insertion order; index i belongs to the i-th contact passed to addContacts.
     */
    List<ContactHandler> handlerList; 
    
	class ContactHandler
	{
	    String personId;
	    String firstLastName;
	    String billingAddress;
	    CheckBox selected;
	    View view;
	    public ContactHandler(CocContact aContact)
	    {
	    	personId = aContact.getPersonId();
	    	firstLastName = aContact.getFirstLastName();
	    	billingAddress = aContact.getBillingAddress();
	    }
	}

	public CocContactsListAdapter(Context context)
	{
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
	}
	public void addContacts(List<CocContact> contacts, String[] selectedIds)
	{
        // Arrays.asList rejects a null array, so callers pass an empty array when nothing is
        // preselected.
        selectedSet = new HashSet<String>(Arrays.asList(selectedIds));
		viewList = new ArrayList<View>(contacts.size());
		handlerList = new ArrayList<ContactHandler>(contacts.size());
		for(CocContact aContact : contacts)
		{
			View view = createRow(aContact);
			viewList.add(view);
		}
	}
	
	public void filterContacts(String aConstraint)
	{
		viewList.clear();
		for(ContactHandler aHandler : handlerList)
		{
			viewList.add(aHandler.view);
		}
		if(aConstraint.length() != 0)
		{
			String cc = aConstraint.toLowerCase();
			// Walking backwards keeps lower indices valid while removing. This works because
			// viewList was just refilled, so index i in both lists is the same row. Example: rows
			// A, B, C with only B matching; i=2 removes C, i=1 keeps B, i=0 removes A.
			for(int i = handlerList.size()-1; i >= 0 ; i--)
			{
				ContactHandler ch = handlerList.get(i);
				// Case-insensitive substring match against either the name or the billing address.
				if(ch.firstLastName.toLowerCase().indexOf(cc) == -1 && ch.billingAddress.toLowerCase().indexOf(cc) == -1)
				{
					viewList.remove(i);
				}
			}
		}
		notifyDataSetInvalidated();
	}
	
	public List<String> selectedContacts() 
	{
		final List<String> contacts = new ArrayList<String>(handlerList.size());
		for(ContactHandler aHandler : handlerList)
		{
			if(aHandler.selected.isChecked())
			{
				contacts.add(aHandler.personId);
			}
		}
		return contacts;
	}

	private View createRow(CocContact aContact) 
	{
		View view = mInflater.inflate(
			R.layout.coc_contact_row,
		    null
		);
		TextView textView = (TextView) view.findViewById(R.id.name);
		textView.setText(aContact.getFirstLastName());
		textView = (TextView) view.findViewById(R.id.address);
		textView.setText(aContact.getBillingAddress());
		ContactHandler ch = new ContactHandler(aContact);
		handlerList.add(ch);
		ch.view = view;
		ch.selected = (CheckBox) view.findViewById(R.id.selected);
		ch.selected.setChecked(selectedSet.contains(aContact.getPersonId()));
		
		return view;
	}
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() 
    {
        return viewList.size();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
		// convertView is ignored: each position returns its own fixed row, so a checkbox keeps its
		// state while scrolled away.
		return viewList.get(position);
    }
}
