/*
 * Shows one discussion topic with its replies and a subscribe toggle for the signed-in user.
 * onCreate reads the group and topic slugs from the intent, then fires two AQuery requests whose
 * results arrive in callbacks named by string. One callback fills the header and the reply list;
 * the other sets the button's starting state. The subscribe and unsubscribe URLs are built once in
 * onCreate and reused by the button listeners, and each listener swaps in the opposite action when
 * its request succeeds.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Window;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.TopicListAdapter;
import com.fenvinor.mobile.database.model.Topic;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListActivity extends AbstractListActivity {
	
	public static final String GROUP_SLUG_TAG = "com.fenvinor.mobile.model.group_slug";
	public static final String SLUG_TAG = "com.fenvinor.mobile.model.slug";
	private static final String TAG = TopicListActivity.class.getName();
	
	String groupSlug;
	String slug;
	String userId;
	String subscribeUrl;
	String unsubscribeUrl;
	
	private TopicListAdapter mAdapter;
	
	ListView groupLV;
	AQuery aq;
	
	private ArrayList<Topic> topicList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress window feature has to be requested before setContentView, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);		
		setSupportProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.topic_list);
		
		Bundle b = getIntent().getExtras();
        // Both slugs come from TopicListIntent and are inserted into every URL built below.
        groupSlug = b.getString(TopicListActivity.GROUP_SLUG_TAG);
        slug = b.getString(TopicListActivity.SLUG_TAG);
        
		setProgressCarrotAnim(true);
		
		TextView top = (TextView) findViewById(R.id.top);
		top.setTypeface(fontCondensedBebas);


		LinearLayout footer = (LinearLayout) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_carrot, null);
		groupLV = (ListView) findViewById(android.R.id.list);
		// The footer is added now, before the list gets its adapter in the group callback. Passing
		// false keeps it from being selectable, so clicked positions map onto topicList indexes.
		groupLV.addFooterView(footer, null, false);

		aq = new AQuery(this);
		topicList = new ArrayList<Topic>();
		String url = Util.serverUrl() + "groups/"+groupSlug+"/topics/"+slug+".json";
		// When the request ends, AQuery calls the named method on this activity with (url,
		// JSONArray, status); a failed request passes a null array.
		aq.ajax(url, JSONArray.class , this, "gestAsyncGroupCallback");
		
		// With no stored id, the literal "-1" is sent as user_id in the subscription URLs.
		userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "-1");

		String subscriberUrl = Util.serverUrl() + "groups/"+groupSlug+"/topics/"+slug+"/subscriber_ajax.json?user_id="+userId;
		aq.ajax(subscriberUrl, JSONObject.class , this, "getAsyncSubscriberCallback");
		subscribeUrl = Util.serverUrl() + "groups/"+groupSlug+"/topics/"+slug+"/subscribe.json?user_id="+userId; 
		unsubscribeUrl = Util.serverUrl() + "groups/"+groupSlug+"/topics/"+slug+"/unsubscribe.json?user_id="+userId;
	}

	/**
	 * Array element 0 is the main topic and fills the header views, and the remaining elements
	 * become list rows. For a three-element array, the header shows element 0 and topicList holds
	 * elements 1 and 2. An element that fails to read is logged and skipped.
	 */
	public void gestAsyncGroupCallback(String url, JSONArray json, AjaxStatus status) {
	    if(json != null){
		    for(int i = 0; i < json.length(); i++) {
				try {
					String obj = json.getString(i);
					Log.d(TAG, obj);
					Gson gson = new Gson();
					Topic topic = gson.fromJson(obj, Topic.class);
					
					if(i == 0){
						
						TextView titleMainTopic = (TextView)findViewById(R.id.titleMainTopic);
						// The topic text is rendered as HTML, not shown as plain text.
						titleMainTopic.setText(Html.fromHtml(topic.getText()));
						TextView authorMainTopic = (TextView)findViewById(R.id.authorMainTopic);
						authorMainTopic.setText("Author: " + topic.getUsername());
					}else{
						topicList.add(topic);
					}
					
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		
	        List<String> topicTexttList = new ArrayList<String>();
	        for(Topic topic : topicList) {
	        	topicTexttList.add(topic.getText());
	        }
	        
	        // The adapter is built over topicList itself, so it shows exactly the rows gathered in
	        // the loop above.
	        mAdapter = new TopicListAdapter(this, R.layout.topic_list_item, topicList);
	        groupLV.setAdapter(mAdapter);
	        setProgressCarrotAnim(false);
	            
	    }else{
	        setProgressCarrotAnim(false);
	        Toast.makeText(getApplicationContext(), "Auh, we have some problem :(", Toast.LENGTH_SHORT).show();
	    }
		
	}
	public void getAsyncSubscriberCallback(String url, JSONObject json, AjaxStatus status) {
	    if(json != null){
			try {
				// getBoolean throws JSONException when the field is missing or not a boolean; that
				// case is only logged, and the button keeps its layout state.
				Boolean subscriber = json.getBoolean("subscriber");
				// The button offers the action that would reverse the current state. A subscriber
				// sees Unsubscribe, selected and styled as such, and a click sends the unsubscribe
				// request.
				if(subscriber){
					Button subscribeBtn = (Button)findViewById(R.id.subscribeTopicBtn);
					subscribeBtn.setText("Unsubscribe");
			        subscribeBtn.setSelected(true);
			        subscribeBtn.setTextAppearance(this, R.style.ButtonTextSelectedFenvinorTheme);
					subscribeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aq.ajax(unsubscribeUrl, JSONObject.class , TopicListActivity.this, "getAsyncUnsubscribeCallback");
						}
					});
				}else{
					Button subscribeBtn = (Button)findViewById(R.id.subscribeTopicBtn);
					subscribeBtn.setText("Subscribe");
			        subscribeBtn.setSelected(false);
			        subscribeBtn.setTextAppearance(this, R.style.ButtonFenvinorTheme);
					subscribeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aq.ajax(subscribeUrl, JSONObject.class , TopicListActivity.this, "getAsyncSubscribeCallback");
						}
					});
				}
	        } catch (JSONException e) {
	        	Log.e(TAG, e.getMessage(), e);
	        }
	    }else{

	        Toast.makeText(getApplicationContext(), "Auh, we have some problem :(", Toast.LENGTH_SHORT).show();

	    } 
	}
	/**
	 * The button flips to Unsubscribe once the server answers; a failed request leaves it. Each
	 * listener installs the opposite action, so clicks alternate.
	 */
	public void getAsyncSubscribeCallback(String url, JSONObject json, AjaxStatus status) {
		if(json == null){
			Toast.makeText(getApplicationContext(), "Auh, we have some problem :(", Toast.LENGTH_SHORT).show();
			return;
		}

		Button subscribeBtn = (Button)findViewById(R.id.subscribeTopicBtn);
		subscribeBtn.setText("Unsubscribe");
        subscribeBtn.setSelected(true);
        subscribeBtn.setTextAppearance(this, R.style.ButtonTextSelectedFenvinorTheme);
		subscribeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.ajax(unsubscribeUrl, JSONObject.class , TopicListActivity.this, "getAsyncUnsubscribeCallback");
			}
		});
	}

	
	public void getAsyncUnsubscribeCallback(String url, JSONObject json, AjaxStatus status) {
		if(json == null){
			Toast.makeText(getApplicationContext(), "Auh, we have some problem :(", Toast.LENGTH_SHORT).show();
			return;
		}

		Button subscribeBtn = (Button)findViewById(R.id.subscribeTopicBtn);
		subscribeBtn.setText("Subscribe");
        subscribeBtn.setSelected(false);
        subscribeBtn.setTextAppearance(this, R.style.ButtonFenvinorTheme);
		subscribeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.ajax(subscribeUrl, JSONObject.class , TopicListActivity.this, "getAsyncSubscribeCallback");
			}
		});
	}
	
	@Override
	protected final void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes topicList directly; the footer sits after the rows and is not
		// selectable.
		Log.d(TAG, topicList.get(position).toString());

		super.onListItemClick(l, v, position, id);
	}

	public static class TopicListIntent extends Intent {
		/**
		 * Supplies the two extras that onCreate reads to build every request URL.
		 */
		public TopicListIntent(Context context, String groupSlug, String slug) {
			super(context, TopicListActivity.class);
			putExtra(GROUP_SLUG_TAG, groupSlug);
			putExtra(SLUG_TAG, slug);
		}
	}
}
