/*
 * Form that posts a new topic, with its first post, to a group chosen by slug, then returns to the
 * group list. The slug comes in through NewTopicIntent. onCreate reads it together with the stored
 * user id and creates the AQuery client that addTopicBtnClicked uses. A successful post closes
 * this screen and starts the group list.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.utils.Util;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTopicActivity extends AbstractActivity {
	/**
	 * Carries the group slug under GROUP_SLUG_TAG, which onCreate requires.
	 */
	public static class NewTopicIntent extends Intent {
		public NewTopicIntent(Context context, String groupSlug) {
			super(context, NewTopicActivity.class);

			putExtra(GROUP_SLUG_TAG, groupSlug);
		}
	}

	public static final String GROUP_SLUG_TAG = "com.fenvinor.mobile.model.group_slug";
	private static final String TAG = NewTopicActivity.class.getName();
	String groupSlug;
	String userId;
	AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_topic);
		groupSlug = this.getIntent().getExtras().getString(GROUP_SLUG_TAG);

		// Empty string when no id is stored; it is sent as it is in the user_id field.
		userId = this.sharedPreferences.getString("FENVINOR_USERNAME_ID", "");

		TextView top = (TextView) findViewById(R.id.top);
		top.setTypeface(this.fontCondensedBebas);
		aq = new AQuery(this);
	}

	/**
	 * Subject and text must both be non-empty; otherwise a toast is shown and nothing is sent.
	 */
	public void addTopicBtnClicked(final View btn) {
		EditText subjectTopicET = (EditText) findViewById(R.id.subjectTopicET);
		EditText textTopicET = (EditText) findViewById(R.id.textTopicET);

		if (subjectTopicET.getText().toString() != null
				&& !subjectTopicET.getText().toString().equals("")
				&& textTopicET.getText().toString() != null
				&& !textTopicET.getText().toString().equals("")) {
			String subject = subjectTopicET.getText().toString();
			String text = textTopicET.getText().toString();

			// The body takes the form
			// {"topic":{"subject":s,"posts_attributes":{"0":{"text":t}}},"forum_id":slug,"commit":"Create
			// Topic","user_id":id}, with the first post under key "0".
			JSONObject topic = new JSONObject();
			JSONObject content_topic = new JSONObject();
			JSONObject posts_attributes = new JSONObject();
			JSONObject posts_attributes_value = new JSONObject();
			try {
				content_topic.put("subject", subject);

				posts_attributes_value.put("text", text);
				posts_attributes.put("0", posts_attributes_value);

				content_topic.put("posts_attributes", posts_attributes);
				topic.put("topic", content_topic);
				topic.put("forum_id", groupSlug);
				topic.put("commit", "Create Topic");
				topic.put("user_id", userId);

			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
			String url = Util.serverUrl() + "groups/" + groupSlug
					+ "/topics/0/create_ajax.json";
			// The POST_ENTITY parameter makes AQuery send the JSON as the POST body to
			// "groups/{slug}/topics/0/create_ajax.json".
			aq.ajax(url, Collections.singletonMap(AQuery.POST_ENTITY, Util.jsonEntity(topic)), JSONObject.class,
					new AjaxCallback<JSONObject>() {

						@Override
						public void callback(final String url,
								final JSONObject json, final AjaxStatus status) {
							// An empty body means the topic was created: AQuery reports it as a
							// transform error, while a network or HTTP error has another code
							if (json == null && status.getCode() == AjaxStatus.TRANSFORM_ERROR) {
								Toast.makeText(getApplicationContext(),
										"Success! You add new Topic :)",
										Toast.LENGTH_LONG).show();
								newTopicClosed();
							} else {
								Log.d(TAG, String.valueOf(json));
								Toast.makeText(getApplicationContext(),
										"Sorry, We have problem with this Topic :/",
										Toast.LENGTH_LONG).show();
							}

						}
					});
		} else {
			Toast.makeText(getApplicationContext(),
					"Sorry, wrong form data. Check again, please.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Finishes this activity before starting the group list, so pressing back does not return to
	 * the sent form.
	 */
	public void newTopicClosed() {
		finish();
		final GroupListActivity.GroupListIntent groupIntent = new GroupListActivity.GroupListIntent(
				getApplicationContext());

		this.startActivity(groupIntent);
	}
}
