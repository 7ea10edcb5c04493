/*
 * Binds a list of topics to rows of the topic_list_item layout, showing each topic's text rendered
 * from HTML and its author's username. getView reuses a recycled row when one is given and
 * otherwise inflates a new one, and it looks up both text views by id on every bind instead of
 * using the holder class.
 */
package com.fenvinor.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.database.model.Topic;

import java.util.ArrayList;

public class TopicListAdapter extends ArrayAdapter<Topic> {
	
	private static final String TAG = TopicListAdapter.class.getName();
	/**
	 * getView reads rows from this list by position, while the row count comes from the list
	 * handed to the superclass.
	 */
	private ArrayList<Topic> items;
	private Activity context;
	AQuery aq;


	public static class TopicListViewHolder implements ViewHolder {
		TextView username;
	}

	public TopicListAdapter(Activity context, int textViewResourceId,
			ArrayList<Topic> items) {
		super(context, textViewResourceId, items);
		this.aq = new AQuery(this.context);
		this.context = context;
		setItems(items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.topic_list_item, parent, false);
		    
		}
		TextView titleTopic = (TextView) rowView.findViewById(R.id.titleTopic);
		// Html.fromHtml turns the topic's markup into styled text, so tags in it show as
		// formatting and not as raw text.
		titleTopic.setText(Html.fromHtml(items.get(position).getText()));
		TextView authorTopic = (TextView) rowView.findViewById(R.id.authorTopic);
		authorTopic.setText("Author: "+items.get(position).getUsername());
		return rowView;
	}

	public ArrayList<Topic> getItems() {
		return items;
	}


	public void setItems(ArrayList<Topic> items) {
		this.items = items;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

}
