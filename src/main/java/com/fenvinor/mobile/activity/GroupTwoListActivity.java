/*
 * Shows the groups for one slug as a list of subjects, loaded from the server as a JSON array.
 * onCreate reads the slug from the launching intent, sets up the list footer and the search and
 * new-topic controls, and requests the list. onFindGroupBtnClicked sends the same request with a
 * search query, and both responses arrive in gestAsyncGroupCallback. That callback rebuilds
 * groupList, which onListItemClick indexes by row position, so the shown rows and groupList must
 * stay in the same order. GroupTwoListIntent is how callers supply the slug this screen needs.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.UserListAdapter;
import com.fenvinor.mobile.database.model.Group;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupTwoListActivity extends AbstractListActivity {
	
	/**
	 * Extra key under which GroupTwoListIntent stores the slug; onCreate reads it back from the
	 * same key.
	 */
	public static final String SLUG_TAG = "com.fenvinor.mobile.model.slug";
	private static final String TAG = GroupTwoListActivity.class.getName();
	
	private UserListAdapter mAdapter;
	
	/**
	 * Parsed groups in server order; list row positions map straight onto indexes of this list.
	 */
	private ArrayList<Group> groupList = null;
	
	String slug;
	AQuery aq;
	ListView groupLV;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setSupportProgressBarIndeterminateVisibility(false);
	    setContentView(R.layout.group_list);
	    
	    // A slug extra is required here, since it goes into every request URL and into the intents
	    // this screen starts; GroupTwoListIntent supplies it.
	    slug = getIntent().getExtras().getString(SLUG_TAG);

	    setProgressCarrotAnim(true);
	    
	    TextView top = (TextView) findViewById(R.id.top);
		top.setTypeface(fontCondensedBebas);
		
		// inflate footer carrot and add to list view
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout footer = (LinearLayout) mInflater.inflate(R.layout.footer_carrot, null);
		groupLV = (ListView) findViewById(android.R.id.list);
		// The footer is added as not selectable, so taps on it never reach onListItemClick with a
		// position past the end of groupList.
		groupLV.addFooterView(footer, null, false);
		
		LinearLayout findGroupLL = (LinearLayout) findViewById(R.id.findGroupLL);
		findGroupLL.setVisibility(LinearLayout.VISIBLE);
		
		Button newTopic = (Button) findViewById(R.id.newTopicBtn);
		newTopic.setVisibility(Button.VISIBLE);
	    
	    AQuery aq = new AQuery(this);
		
		groupList = new ArrayList<Group>();
		
		// With slug "abc" the URL is serverUrl followed by "groups/abc.json".
		String url = Util.serverUrl() + "groups/"+slug+".json";
		// AQuery calls the named public method on this activity, so the string must match the
		// callback's name and signature.
		aq.ajax(url, JSONArray.class, this, "gestAsyncGroupCallback");
	   
	}
	
	
	public void gestAsyncGroupCallback(String url, JSONArray json, AjaxStatus status) {
		
		// A null array means the request or parsing failed; the current list is left as it is and
		// only the progress animation stops.
		if (json != null) {
			// Cleared first so a search response replaces the earlier results instead of appending
			// to them.
			groupList.clear();
			String obj = null;
			for (int i = 0; i < json.length(); i++) {
				
				try {
					obj = json.getString(i);
					Log.d(TAG, obj);
					
					Gson gson = new Gson();
					Group group = gson.fromJson(obj, Group.class);
					
					groupList.add(group);
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
					continue;
				}
			}
			// Only subjects are shown; this list is built in groupList order, so row i shows
			// groupList.get(i).
			List<String> groupSubjectList = new ArrayList<String>();
			for (Group group: groupList) {
				groupSubjectList.add(group.getSubject());
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
							R.layout.group_list_item,
							R.id.titleTopic, groupSubjectList);
			
			groupLV.setAdapter(adapter);
			
			setProgressCarrotAnim(false);

		} else {
			setProgressCarrotAnim(false);
			Toast.makeText(getApplicationContext(), "Sorry, Problem with loads groups list :/", Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	
	@Override
	  protected final void onListItemClick(ListView l, View v, int position, long id) {
		
		// Sends both this screen's slug and the tapped group's own slug to the topic list.
		TopicListActivity.TopicListIntent intent = new TopicListActivity.TopicListIntent(GroupTwoListActivity.this, slug, groupList.get(position).getSlug());
		startActivity(intent);
	    
		Log.d(TAG, groupList.get(position).toString());
	    
	    super.onListItemClick(l, v, position, id);
	  }
	
	
	public void onFindGroupBtnClicked(View btn){
		
		EditText findGroupET = (EditText) findViewById(R.id.findGroupET);
		String searchWords = findGroupET.getText().toString();
		// Encoded so spaces and symbols survive in the query string, e.g. "veg pie" becomes
		// "veg%20pie".
		searchWords = Uri.encode(searchWords);
		
		// Same endpoint as onCreate plus a search parameter; the response goes through the same
		// callback and replaces the list.
		String url = Util.serverUrl() + "groups/"+slug+".json?search="+searchWords;
		
		aq=new AQuery(this);
		aq.ajax(url, JSONArray.class, this, "gestAsyncGroupCallback");
		
	}
	
	
	public void newTopicBtnClicked(View btn) {
		
		NewTopicActivity.NewTopicIntent intent = new NewTopicActivity.NewTopicIntent(GroupTwoListActivity.this, slug);
		startActivity(intent);
		
	}

	
	
	/**
	 * Packs the slug under SLUG_TAG so onCreate can read it.
	 */
	public static class GroupTwoListIntent extends Intent {
		public GroupTwoListIntent(Context context, String slug) {
			super(context, GroupTwoListActivity.class);
			
			putExtra(SLUG_TAG, slug);
			
		}
	}

	
}
