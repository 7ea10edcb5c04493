/*
 * Lists users fetched from a URL passed in the intent, with pull-to-refresh and a bitmap memory
 * cache. onCreate sets up the list, footer and cache, starts an AsyncUserList task, and registers
 * a refresh listener that starts a new task for the same URL. The task reports back through the
 * three AsyncUserListCallback methods, and each of them ends the pull-to-refresh state; only
 * success replaces the list contents. Tapping a row opens that user's profile, and when a user id
 * is stored the device is registered for push.
 */
package com.fenvinor.mobile.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Window;
import com.fenvinor.m.android.PushManager;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.UserListAdapter;
import com.fenvinor.mobile.asynctask.AsyncUserList;
import com.fenvinor.mobile.database.model.User;
import com.fenvinor.mobile.manager.ScreenManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserListActivity extends AbstractListActivity implements AsyncUserList.AsyncUserListCallback {

	public static final String URL_TAG = "com.fenvinor.mobile.model.user_url";
	public static final String HEADER_TAG = "HEADER_LIST";
	private static final String TAG = UserListActivity.class.getName();
	
	private UserListAdapter mAdapter;
	private ArrayList<User> mUsers = null;
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Static, so every instance of this activity shares it; the scroll listener keeps it true
	 * unless the list is flinging.
	 */
	private static Boolean loadImage = true;
	/**
	 * Also static. onResume reloads it from this activity's own intent, so a refresh here uses
	 * this screen's URL even if another instance overwrote it.
	 */
	private static String url = "";
	PullToRefreshListView ptrLv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);		
		setSupportProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.userlist);
		
		setProgressCarrotAnim(true);
		TextView top = (TextView)findViewById(R.id.top);
		top.setTypeface(fontCondensedBebas);

		LinearLayout footer = (LinearLayout) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_carrot, null);
		ptrLv = (PullToRefreshListView) findViewById(R.id.ptr);
		ListView lv = ptrLv.getRefreshableView();
		// The 20 dp top padding is converted to pixels, while the bottom value of 8 is used as raw
		// pixels.
		footer.setPadding(0, ScreenManager.dpToPx(20, this), 0, 8);
		lv.addFooterView(footer, null, false);
		
		ptrLv.setOnScrollListener(new AbsListView.OnScrollListener() {
		        
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// IDLE and TOUCH_SCROLL set the flag true; only SCROLL_STATE_FLING clears it.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						||(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
					Log.i("a","scrolling stopped...");
					loadImage = true;
				}else{
					loadImage = false;
				}
			}
	    	@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
	    });

		initCache();
		mUsers = new ArrayList<User>();
		mAdapter = new UserListAdapter(this, R.layout.userlist_item, mUsers);
		// The adapter wraps mUsers, which stays empty until the first task succeeds.
		ptrLv.getRefreshableView().setAdapter(mAdapter);
		
		Bundle b = getIntent().getExtras();
		url = b.getString(URL_TAG);
		
		AsyncUserList asyncUserList = new AsyncUserList(this, username, password, url, this);
		asyncUserList.execute();
		
        // Set a listener to be invoked when the list should be refreshed.
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
        		AsyncUserList asyncUserList = new AsyncUserList(UserListActivity.this, username, password, url, UserListActivity.this);
        		asyncUserList.execute();
            }
        });
		
		getSupportActionBar().setTitle(b.getString(HEADER_TAG));
		String userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "");
		if(!userId.equals("")){
			// Push registration is skipped when no user id is stored, because the preference then
			// defaults to "".
			PushManager.registerDevice(this, userId);
		}
		
	}
	@Override
	protected void onResume() {
		url = getIntent().getExtras().getString(URL_TAG);
		super.onResume();
	}
	private void initCache(){
	    // Use an eighth of the app's memory class (given in megabytes) as the
	    // cache size in bytes.
	    final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	    // The size is in bytes: a memory class of 64 MB gives 1024 * 1024 * 64 / 8 = 8,388,608
	    // bytes.
	    final int cacheSize = 1024 * 1024 * memClass / 8;
	    mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap) {
	            // The cache size will be measured in bytes rather than number
	            // of items.
	            return bitmap.getRowBytes() * bitmap.getHeight();
	        }
	    };
	}
	    
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    // An existing entry is kept, so a second bitmap for the same key is not stored.
	    if (getBitmapFromMemCache(key) == null) {
	        mMemoryCache.put(key, bitmap);
	    }
	}
	
	public Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
	
	@Override
	protected final void onListItemClick(ListView l, View v, int position, long id) {

		// getItemAtPosition goes through the list's own adapter, so header and footer rows are
		// accounted for instead of indexing mUsers directly.
		User user = (User) l.getItemAtPosition(position);
		UserProfileActivity.UserProfileIntent intent = new UserProfileActivity.UserProfileIntent(this, user.getUsername()); 
		startActivity(intent);
		
		super.onListItemClick(l, v, position, id);
	}
	@Override
	public void onAsyncUserListCancelled() {
		Log.d(TAG, "onAsyncUserListCancelled()");
		ptrLv.onRefreshComplete();
	}
	@Override
	public void onAsyncUserListFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);
		ptrLv.onRefreshComplete();
	}
	@Override
	public void onAsyncUserListSuccess(List<User> users) {
		// Clears and refills in place so the adapter set in onCreate keeps working.
		// Collections.reverse also reorders the caller's list, so users [a, b, c] appear as c, b,
		// a.
		mAdapter.getItems().clear();
		Collections.reverse(users);
		for(User user : users) {
			mAdapter.add(user);
		}
		// An empty result stops the progress animation, while a non-empty one reveals the top
		// label instead.
		if(users.size() == 0){
			setProgressCarrotAnim(false);
		}else{
			TextView top = (TextView)findViewById(R.id.top);
			top.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
		ptrLv.onRefreshComplete();
	}
	
	public static class UserListIntent extends Intent {
		public UserListIntent(Context context, String url, String header) {
			super(context, UserListActivity.class);
			putExtra(URL_TAG, url);
			putExtra(HEADER_TAG, header);
		}
	}
}
