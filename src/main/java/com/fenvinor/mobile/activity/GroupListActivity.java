/*
 * Shows the server's groups as a list of subjects. onCreate starts the carrot and an AQuery
 * request for groups.json. AQuery hands the resulting array to groupListCallback, which parses it
 * with Gson into groupList and lists the subjects in the same order. A tapped row's position then
 * picks its group's slug out of groupList.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.database.model.Group;
import com.fenvinor.mobile.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lists the groups; a group opens its topics in GroupTwoListActivity.
 */
public class GroupListActivity extends AbstractListActivity {

	private ArrayList<Group> groupList = new ArrayList<Group>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list);
		setProgressCarrotAnim(true);

		AQuery aq = new AQuery(this);
		// AQuery finds the callback by this method name, so renaming groupListCallback breaks the
		// request without a compile error.
		aq.ajax(Util.serverUrl() + "groups.json", JSONArray.class, this, "groupListCallback");
	}

	public void groupListCallback(String url, JSONArray json, AjaxStatus status) {
		// A failed request gives a null array; the list then stays empty and the carrot keeps
		// spinning.
		if (json != null) {
			groupList = new Gson().fromJson(json.toString(), new TypeToken<ArrayList<Group>>(){}.getType());
			List<String> groupSubjectList = new ArrayList<String>();
			for (Group group : groupList) {
				groupSubjectList.add(group.getSubject());
			}
			setListAdapter(new ArrayAdapter<String>(this, R.layout.group_list_item, R.id.titleTopic, groupSubjectList));
			setProgressCarrotAnim(false);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		GroupTwoListActivity.GroupTwoListIntent intent = new GroupTwoListActivity.GroupTwoListIntent(this, groupList.get(position).getSlug());
		startActivity(intent);
		super.onListItemClick(l, v, position, id);
	}

	public static class GroupListIntent extends Intent {
		public GroupListIntent(Context context) {
			super(context, GroupListActivity.class);
		}
	}
}
