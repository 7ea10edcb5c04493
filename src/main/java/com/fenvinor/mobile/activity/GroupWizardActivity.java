/*
 * Shows five groups from the wizard endpoint, each with a button that toggles following it.
 * groupWizardCallback builds, for each array index, a subscribe URL and an unsubscribe URL for the
 * stored user id, then fills five title and button pairs and records each button in btnMap under
 * the same index. A click sends that index's URL; the follow and unfollow callbacks recover the
 * index by matching the returned URL against followUrlMap or unfollowUrlMap through getKey, then
 * relabel the button and swap its listener to the opposite request. The three maps are all keyed
 * by array index and must stay aligned for this round trip to work.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.utils.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupWizardActivity extends AbstractActivity {
	
	private static final String TAG = GroupWizardActivity.class.getName();
	
	private AQuery aq;

	/**
	 * Overwritten for every array element while the URLs are built, so after the loop both fields
	 * hold the last element's values.
	 */
	private Long id;
	private Long forumId;
	/**
	 * Read with an empty default, so a missing value gives "user_id=" with nothing after it in
	 * every URL.
	 */
	private String userId;
	
	TextView titleTopic1;
	TextView titleTopic2;
	TextView titleTopic3;
	TextView titleTopic4;
	TextView titleTopic5;
	
	Button topicFollowBtn1;
	Button topicFollowBtn2;
	Button topicFollowBtn3;
	Button topicFollowBtn4;
	Button topicFollowBtn5;
	
	/**
	 * Both URL maps are keyed by array index, and their values must be distinct so getKey can map
	 * a returned URL back to exactly one index.
	 */
	Map<Integer, String> followUrlMap = new HashMap<Integer, String>();
	Map<Integer, String> unfollowUrlMap = new HashMap<Integer, String>();
	/**
	 * Button ids in index order; the toggle callbacks read it only for logging.
	 */
	Integer[] btnArray = {R.id.topicFollowBtn1, R.id.topicFollowBtn2, R.id.topicFollowBtn3, R.id.topicFollowBtn4, R.id.topicFollowBtn5};
	/**
	 * Index to bound button, filled as each of the five slots is set up; the toggle callbacks use
	 * it to find the button to relabel.
	 */
	Map<Integer, Button> btnMap = new HashMap<Integer, Button>();
		
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setTitle("Mealshare Groups");
	    
	    setContentView(R.layout.group_wizard_list);
	    
	    TextView top = (TextView) findViewById(R.id.top);
		top.setTypeface(fontCondensedBebas);
	    
	    aq = new AQuery(this);
		
		userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "");
		
		String url = Util.serverUrl() + "wizard_group.json";
		aq.ajax(url, JSONArray.class, this, "groupWizardCallback");
	   
	}
	
	
	public void groupWizardCallback(String url, JSONArray json, AjaxStatus status) {
		
		// On a null array only a toast is shown, and no title or button is bound.
		if (json != null) {
			
			
			try {
				
				JSONObject obj;
				String urlfollow;
				String urlunfollow;
				
				// URLs are built for every element, even past the fifth, though only indexes 0 to
				// 4 get a button.
				for (int i = 0; i < json.length(); i++) {
					obj = (JSONObject) json.get(i);
					
					Log.d(TAG, String.valueOf(i));
					
					id = obj.getLong("id");
					forumId = obj.getLong("forum_id");
					
					// With forum_id 7, id 42 and user id "u1" this gives serverUrl +
					// "wizard_group_subscribe.json?forum_id=7&id=42&user_id=u1".
					urlfollow = Util.serverUrl() + "wizard_group_subscribe.json?forum_id=" + forumId + "&id=" + id + "&user_id=" + userId;
					
					followUrlMap.put(i, urlfollow);
					
					urlunfollow = Util.serverUrl() + "wizard_group_unsubscribe.json?forum_id=" + forumId + "&id=" + id + "&user_id=" + userId;
					
					unfollowUrlMap.put(i, urlunfollow);
					
				}
				
				
				// Slots are bound by the fixed indexes 0 to 4; if the array has fewer than five
				// elements, json.get throws JSONException, the catch below logs it, and the slots
				// bound so far stay in place.
				obj = (JSONObject) json.get(0);
				this.titleTopic1 = (TextView) findViewById(R.id.titleTopic1);
				
				this.titleTopic1.setText(obj.getString("subject"));
				
				this.topicFollowBtn1 = (Button) findViewById(R.id.topicFollowBtn1);
				// The tag equals the map key, but the listener below uses the literal index, not
				// the tag.
				topicFollowBtn1.setTag(0);
				btnMap.put(0, topicFollowBtn1);
				topicFollowBtn1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each listener uses its own fixed index, so a click always sends the
						// subscribe URL for its slot.
						aq.ajax(followUrlMap.get(0), JSONObject.class, GroupWizardActivity.this, "topicFollowBtnCallback");
						
					}
				});
				
				
				obj = (JSONObject) json.get(1);
				this.titleTopic2 = (TextView) findViewById(R.id.titleTopic2);
				
				
				this.titleTopic2.setText(obj.getString("subject"));
				
				this.topicFollowBtn2 = (Button) findViewById(R.id.topicFollowBtn2);
				topicFollowBtn2.setTag(1);
				
				btnMap.put(1, topicFollowBtn2);
				
				
				topicFollowBtn2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						aq.ajax(followUrlMap.get(1), JSONObject.class, GroupWizardActivity.this, "topicFollowBtnCallback");
						
					}
				});
				
				
				obj = (JSONObject) json.get(2);
				this.titleTopic3 = (TextView) findViewById(R.id.titleTopic3);
				
				
				this.titleTopic3.setText(obj.getString("subject"));
				
				this.topicFollowBtn3 = (Button) findViewById(R.id.topicFollowBtn3);
				topicFollowBtn3.setTag(2);
				
				btnMap.put(2, topicFollowBtn3);
				
				
				topicFollowBtn3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						aq.ajax(followUrlMap.get(2), JSONObject.class, GroupWizardActivity.this, "topicFollowBtnCallback");
						
					}
				});
				
				
				obj = (JSONObject) json.get(3);
				this.titleTopic4 = (TextView) findViewById(R.id.titleTopic4);
				
				
				this.titleTopic4.setText(obj.getString("subject"));
				
				this.topicFollowBtn4 = (Button) findViewById(R.id.topicFollowBtn4);
				topicFollowBtn4.setTag(3);
				
				btnMap.put(3, topicFollowBtn4);
				
				
				topicFollowBtn4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						aq.ajax(followUrlMap.get(3), JSONObject.class, GroupWizardActivity.this, "topicFollowBtnCallback");
						
					}
				});
				
				
				obj = (JSONObject) json.get(4);
				this.titleTopic5 = (TextView) findViewById(R.id.titleTopic5);
				
				
				this.titleTopic5.setText(obj.getString("subject"));
				
				this.topicFollowBtn5 = (Button) findViewById(R.id.topicFollowBtn5);
				topicFollowBtn5.setTag(4);
				
				btnMap.put(4, topicFollowBtn5);
				
				
				topicFollowBtn5.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						aq.ajax(followUrlMap.get(4), JSONObject.class, GroupWizardActivity.this, "topicFollowBtnCallback");
						
					}
				});
								
				
				Log.d(TAG, obj.toString());
				
			} catch (JSONException e) {
				// A missing key or a short array stops binding at that point; the user gets no
				// message, only the log entry.
				Log.e(TAG, e.getMessage(), e);
			}
			
		} else {
			Toast.makeText(getApplicationContext(), "Sorry, Problem with loads groups list :/", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Reverse lookup of a URL in one of the URL maps; returns the first key whose value equals it,
	 * in HashMap iteration order, or null when none matches.
	 */
	private Integer getKey(String value, Map<Integer, String> map) {
		
		for (Iterator<Integer> it = map.keySet().iterator(); it.hasNext();){
		  Integer i = it.next();
		  if (map.get(i).equals(value)) return i;
		}
		return null;
	}
	
	
	/**
	 * Runs when a subscribe request finishes; a null result shows a toast and leaves the button as
	 * it was.
	 */
	public void topicFollowBtnCallback(String url, JSONObject json, AjaxStatus status) {
		
		if (json == null) {
			Toast.makeText(getApplicationContext(), "Sorry, Problem with this group :/", Toast.LENGTH_LONG).show();
			return;
		}
		
		// AQuery hands back the URL that was requested, which equals one value in followUrlMap, so
		// this yields the index of the button that was clicked.
		final Integer id = getKey(url, followUrlMap);
	 	
		Integer btnID = this.btnArray[id];
		Log.d(TAG, String.valueOf(btnID));
		
		Button topicBtn = this.btnMap.get(id);
		
		// The button now shows it is followed, and its listener is replaced so the next click
		// unsubscribes the same index.
		topicBtn.setText("Unfollow");
		topicBtn.setSelected(true);
		topicBtn.setTextAppearance(this, R.style.ButtonTextSelectedFenvinorTheme);
		
		
		topicBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// id is final so the listener can capture it; it sends the unsubscribe URL for the
				// same slot.
				aq.ajax(unfollowUrlMap.get(id), JSONObject.class, GroupWizardActivity.this, "topicUnfollowBtnCallback");
				
			}
		});
		
		
	}
	
	/**
	 * Mirror of topicFollowBtnCallback: finds the index in unfollowUrlMap, restores the Follow
	 * label and style, and rearms the subscribe listener for that index.
	 */
	public void topicUnfollowBtnCallback(String url, JSONObject json, AjaxStatus status) {
		
		if (json == null) {
			Toast.makeText(getApplicationContext(), "Sorry, Problem with this group :/", Toast.LENGTH_LONG).show();
			return;
		}
		
		final Integer id = getKey(url, unfollowUrlMap);
	 	
		Integer btnID = this.btnArray[id];
		Log.d(TAG, String.valueOf(btnID));
		
		Button topicBtn = this.btnMap.get(id);
		
		topicBtn.setText("Follow");
		topicBtn.setSelected(false);
		topicBtn.setTextAppearance(this, R.style.ButtonFenvinorTheme);
		
		
		topicBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aq.ajax(followUrlMap.get(id), JSONObject.class, GroupWizardActivity.this, "topicFollowBtnCallback");
				
			}
		});
		
		
	}
	
	
	
	/**
	 * Carries no extras; the wizard reads the user id it needs from shared preferences.
	 */
	public static class GroupWizardIntent extends Intent {
		public GroupWizardIntent(Context context) {
			super(context, GroupWizardActivity.class);
		}
	}

}
