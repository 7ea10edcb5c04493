/*
 * Shows a paged feed of Feed items in a ListView and lets the user start adding a recipe from a
 * photo. onCreate picks the first page URL from the intent extras and starts an AsyncFeedList,
 * whose results come back to onAsyncFeedListSuccess; that method appends to feedList, rebuilds the
 * FeedListViewAdapter and restores the scroll position. The action bar dropdown
 * (onNavigationItemSelected) records which feed is shown in feedMenu and reloads page 1 with the
 * list cleared, while the footer tap (onloadMoreBtnClicked) raises current_page and appends the
 * next page. The add-recipe button opens a camera-or-gallery dialog; onActivityResult turns the
 * picked photo into a file path for AddRecipeActivity, and a meal-details result refreshes one row
 * through AsyncRecipe.
 */
package com.fenvinor.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.adapter.FeedListViewAdapter;
import com.fenvinor.mobile.adapter.ViewHolder;
import com.fenvinor.mobile.asynctask.AsyncDownloadImage;
import com.fenvinor.mobile.asynctask.AsyncFeedList;
import com.fenvinor.mobile.asynctask.AsyncRecipe;
import com.fenvinor.mobile.asynctask.AsyncRecipeList;
import com.fenvinor.mobile.database.model.Feed;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.manager.AnimationManager;
import com.fenvinor.mobile.utils.Util;
import com.fenvinor.mobile.utils.Utils;
import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
*
* Shows the activity feed, loaded page by page with the <code>AsyncFeedList</code> class.
*
*/

public class FeedActivity extends AbstractActivity implements AsyncRecipeList.AsyncRecipeListCallback, AsyncRecipe.RecipeCallback, AsyncFeedList.AsyncFeedListCallback, ActionBar.OnNavigationListener{
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they and
	 * ACTION_OPEN_MEAL_DETAILS (3) must stay distinct.
	 */
	private static final int 	ACTION_TAKE_PHOTO = 1;
	private static final int 	ACTION_PHOTO_FROM_GALLERY = 2;
	/**
	 * Prefix and suffix of photo files: createImageFile builds names of the form
	 * IMG_<yyyyMMdd_HHmmss>.jpg, and getRealPathFromURI hands both to Utils.copyToCache.
	 */
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	public static final int NET_SCALE_SIZE = 800;
	
	static final String KEY_ITEM = "item";
    static final String KEY_ID = "id";
    static final String KEY_NAME = "name";
	private static final String TAG = FeedActivity.class.getName();
	private static final long DELAY_TIME = 2000;
	/**
	 * Extras keys written by FeedIntent: the feed URL to open and whether the screen was opened
	 * from a profile.
	 */
	public final static String URL_TAG = "com.fenvinor.mobile.model.feed_user_url";
	public final static String USER_RECIPE_TAG = "com.fenvinor.mobile.user_recipe";
	public static final int ACTION_OPEN_MEAL_DETAILS = 3;
	private ProgressDialog 		mProgressDialog = null;
	private ArrayList<Recipe> 	mRecipes = null;
	private Runnable 			viewOrders;
	FeedListViewAdapter adapter;
	PaginationComposerAdapter adapter2;
	private ImageCache imageCache;
	/**
	 * Extra in the meal-details result; onActivityResult reads it with a default of true, so a
	 * result without it still triggers a refresh.
	 */
	public final static String MEAL_DETAILS_CHANGED = "MEAL_DETAILS_CHANGED";
	/**
	 * the position in the feed of the recipe which wes edited.
	 */
	public final static String CHANGED_MEAL_POSITION = "CHANGED_MEAL_POSITION";
	/**
	 * Set by onActivityResult before an AsyncRecipe starts and read by onRecipeSuccess to find the
	 * row to update; null until the first meal-details result.
	 */
	private Integer recipeRefreshPosition = null;
	/**
	 * Which feed is shown: 0 uses getFeedListPath, 1 getMyFeedListPath and 2
	 * getFollowersFeedListPath, both for the first page and for later pages.
	 */
	private Integer feedMenu = 0;
	/**
	 * Rows collected across pages; each successful load adds to these lists and builds a new
	 * adapter over them, so the adapter always sees every loaded page.
	 */
	List<Recipe> recipeList = new ArrayList<Recipe>();
	List<Feed> feedList = new ArrayList<Feed>();
	/**
	 * One-based page counter: reset to 1 on a dropdown change, raised before each load-more
	 * request and lowered again when a request fails.
	 */
	int current_page = 1;
	/**
	 * Decides whether onNavigationItemSelected attaches the load-more footer; every branch of
	 * onCreate sets it to true.
	 */
	private boolean userRecipesPagination = false;
	
	/**
	 * Sets up the feed list, the "add recipe" button and the feed dropdown, and starts loading the first page.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // setup content view
        setContentView(R.layout.feed);

		setProgressCarrotAnim(true);
        lv = (ListView)findViewById(R.id.feedList);
		lv.setEmptyView(findViewById(android.R.id.empty));

          Display display = getWindowManager().getDefaultDisplay();
      	int width = display.getWidth();
      	int height = display.getHeight();
        imageCache = ImageCache.getInstance(getApplicationContext());
        String newUrl = null;
        // The stored user id goes into every feed path; "-1" is used when no id has been saved.
        userId = sharedPreferences.getString("FENVINOR_USERNAME_ID", "-1");
        Boolean userRecipe = false;
        Bundle b = getIntent().getExtras();
        // With extras, URL_TAG may hold a profile's feed URL and USER_RECIPE_TAG is copied into
        // sendFromUserProfile, which later sends page loads to that profile's feed.
        if(null != b){
        	String url = b.getString(URL_TAG);
        	newUrl = url;
        	userRecipe = b.getBoolean(USER_RECIPE_TAG);
        	setSendFromUserProfile(b.getBoolean(USER_RECIPE_TAG));
        	if(url == null){
        		userRecipesPagination = true;
        		// The later getFeedListPath assignment is the one kept, so the first page comes
        		// from the feed path for page 1.
        		newUrl = Util.getRecipeListPath("1", userId);
        		newUrl = Util.getFeedListPath("1", userId);
        	}
        	userRecipesPagination = true;
        }else{
        	userRecipesPagination = true;
        	newUrl = Util.getRecipeListPath("1", userId);
        	newUrl = Util.getFeedListPath("1", userId);
        }

          // First request for the feed; the result arrives in onAsyncFeedListSuccess or
          // onAsyncFeedListFailure. The empty Boolean array passes no clear-list flag.
          AsyncFeedList asyncFeedList = new AsyncFeedList(getApplicationContext(), imageCache, username, password ,newUrl, this);
          asyncFeedList.execute(new Boolean[0]);

        // Create custom button
        Button addRecipeButton = new Button(this);
        
        addRecipeButton.setText(" ADD RECIPE ");
        addRecipeButton.setBackgroundResource(R.drawable.selector_fenvinor_btn);

        addRecipeButton.setTextColor(Color.WHITE);
        addRecipeButton.setPadding(8,0,8,0);
        addRecipeButton.setShadowLayer(1.0f, 0.0f, -1.0f, getResources().getColor(R.color.textShadow));

        // A tap records an analytics event and shows ADD_PHOTO_RECIPE_DIALOG, which onCreateDialog
        // builds.
        addRecipeButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View view) {
            	mGaTracker.sendEvent("ui_action", "button_press", "Feed_AddRecipeBtn", null);
        		FeedActivity.this.showDialog(ADD_PHOTO_RECIPE_DIALOG);
            }
        });

        // Place button into to ActionBar.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Placed at the right of the action bar as a custom view, vertically centred with a small
        // margin.
        lp.setMargins(2, 8, 10, 8);
        getSupportActionBar().setCustomView(addRecipeButton, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

    	    
          // Outside a profile the action bar offers a dropdown of feeds whose selected position
          // goes to onNavigationItemSelected; from a profile there is no dropdown and position 1
          // is loaded directly, which the profile URL extra then overrides when present.
          if(!userRecipe){
        	  getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        	  String[] dropdownValues = getResources().getStringArray(R.array.feed_array_dropdown);

        	  ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSupportActionBar().getThemedContext(), android.R.layout.simple_spinner_item, android.R.id.text1, dropdownValues);
        	  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        	  getSupportActionBar().setListNavigationCallbacks(adapter, this);
          }else{
              this.onNavigationItemSelected(1, 1);
          }
    }

	/**
	 * Takes a View so the footer can bind it as a click handler. The counter is raised before the
	 * URL is built, so the first tap after a fresh load asks for page 2; for example feedMenu 2
	 * with current_page 1 requests getFollowersFeedListPath("2", userId).
	 */
	public void onloadMoreBtnClicked (View v){
        current_page++;
		AnimationManager.setProgressCarrotAnim(true, findViewById(R.id.carrotIV));
		String newUrl = Util.getFeedListPath(""+current_page, userId);
		if(feedMenu == 0){
	  		  newUrl = Util.getFeedListPath(""+current_page, userId);
    	  }
    	  if(feedMenu == 1){
	  		  newUrl = Util.getMyFeedListPath(""+current_page, userId);
	  	  }
	  	  if(feedMenu == 2){
	  		  newUrl = Util.getFollowersFeedListPath(""+current_page, userId);
	  	  }
	  	  // Opened from a profile, further pages come from the feed of the user in the extras URL.
	  	  String profileUrl = getIntent().getStringExtra(URL_TAG);
	  	  // For a profile URL such as one with user_id=42 in its query, the second page becomes
	  	  // getMyFeedListPath("2", "42").
	  	  if(getSendFromUserProfile() && null != profileUrl){
	  		  newUrl = Util.getMyFeedListPath(""+current_page, Uri.parse(profileUrl).getQueryParameter("user_id"));
	  	  }
		AsyncFeedList asyncFeedList = new AsyncFeedList(getApplicationContext(), imageCache, username, password,newUrl, this);
		// Passing false makes the result append to feedList instead of replacing it.
		asyncFeedList.execute(new Boolean[]{false});
  }
	/**
	 * Filters the loaded feed by the tags typed in the search field.
	 */
	public void onFindByTagsBtnClicked (View btn){
		// Matching uses String.contains on the recipe's tags, so it is case-sensitive and the
		// whole typed text must appear as one substring; empty text keeps every feed that has a
		// recipe. Feeds without a recipe are always dropped, and the filtered list replaces the
		// adapter's item list.
		EditText findEt = (EditText) findViewById(R.id.findByTagsET); 
		String findTags = findEt.getText().toString();
		List<Feed> recipeList = adapter.getSearchItemList();
		List<Feed> newRecipeList = new ArrayList<Feed>();
		for (Feed feed : recipeList){
			if ((null != feed.getRecipe()) && feed.getRecipe().getTags().contains(findTags)){
				newRecipeList.add(feed);
			}
		}
		if (0 == newRecipeList.size()){
			setProgressCarrotAnim(false);
		}
		adapter.setItemList(newRecipeList);
	}
	
	/**
	 * The navigation menu is only shown outside a profile; its feed item is disabled and given the
	 * selected icon because this screen is the feed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Boolean userRecipe = false;
        Bundle b = getIntent().getExtras();
        if(null != b){
        	userRecipe = b.getBoolean(USER_RECIPE_TAG);
        }
        if (!(userRecipe)){
        	getSupportMenuInflater().inflate(R.menu.nav, menu);
            menu.findItem(R.id.feedNav).setIcon(R.drawable.ic_tab_feed_menu_selected);
            menu.findItem(R.id.feedNav).setEnabled(false);
        	return super.onCreateOptionsMenu(menu);
        } else{
        	return super.onCreateOptionsMenu(menu);
        }
        
	}
	
	/**
	 * Each navigation item starts its screen with FLAG_ACTIVITY_CLEAR_TOP, so an instance already
	 * in the back stack comes forward and the screens above it are closed; unknown items go to the
	 * parent class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// respond to menu item selection
			case R.id.formeNav:
				FormeActivity.FormeIntent formeIntent = new FormeActivity.FormeIntent(getApplicationContext());
				formeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(formeIntent);
				return true;
			case R.id.feedNav:
				FeedIntent feedIntent = new FeedIntent(getApplicationContext());
				feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(feedIntent);
				return true;
			case R.id.profileNav:
				ProfileActivity.ProfileIntent profileIntent = new ProfileActivity.ProfileIntent(getApplicationContext());
				profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(profileIntent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	  /** Intent to start/resume this activity. */
    public static class FeedIntent extends Intent {
            /**
             * Opens the default feed; without extras onCreate uses the feed path for page 1.
             */
            public FeedIntent(Context ctx){
                    super(ctx, FeedActivity.class);
            }
            /**
             * Opens a given feed URL; a null URL makes onCreate fall back to the feed path, and
             * useRecipe marks the screen as opened from a profile.
             */
            public FeedIntent(Context ctx, String userRecipesIntentPath, Boolean useRecipe){
                super(ctx, FeedActivity.class);
                putExtra(URL_TAG, userRecipesIntentPath);
                putExtra(USER_RECIPE_TAG, useRecipe);
            }
    }

  
    /*
     * Displays the dialog popup
     */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only ADD_PHOTO_RECIPE_DIALOG is built here; any other id returns null.
		Dialog dialog = null;
		switch(id) {


		case ADD_PHOTO_RECIPE_DIALOG:

			final CharSequence[] items = {"Take photo", "Choose photo"};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Share recipe you recommend");
			
			
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	// The file path is stored in mCurrentPhotoPath before the camera starts, so
			    	// onActivityResult knows where the photo was written; if the file cannot be
			    	// set up the path is cleared and the later result is ignored.
			    	if(item == 0){
				    	try {
							File f = setUpPhotoFile();
		                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			                intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(f) );
			                startActivityForResult(Intent.createChooser(intent, "Select Picture"), ACTION_TAKE_PHOTO);
						} catch (IOException e) {
							e.printStackTrace();
			    			mCurrentPhotoPath = null;
						}
			    	}
			    	else if(item == 1){
			            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			            intent.setType("image/*");
			            startActivityForResult(Intent.createChooser(intent, "Select Picture"), ACTION_PHOTO_FROM_GALLERY);
			    	}
			    }
			});
			dialog = builder.create();
			break;


		}
		return dialog;
	}

 	/*
 	 * Handles results from the camera, the gallery and the meal details screen.
 	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Each case only acts on a successful or expected result code; other request codes fall
		// through with no effect.
		switch(requestCode) {
		case ACTION_TAKE_PHOTO: {
			if (resultCode == RESULT_OK) {
			    // galleryAddPic runs before AddRecipeActivity starts so the new photo is indexed
			    // by the media scanner.
			    if(null != mCurrentPhotoPath){
			    	// Add the photo to Gallery:
			    	galleryAddPic(mCurrentPhotoPath);
			    	Intent intent = new AddRecipeActivity.AddRecipeActivityIntent(FeedActivity.this, mCurrentPhotoPath);
			        startActivity(intent);
			    	mGaTracker.sendEvent("ui_action", "button_press", "Feed-AddRecipe_TakePhotoBtn", null);

			    }
		    }
			break;
		}
		case ACTION_PHOTO_FROM_GALLERY : {
			if (resultCode == RESULT_OK && data.getData() != null){
				Uri uri = data.getData();
				// Gallery results arrive as content URIs and are turned into a file path through
				// the media store, or copied into a file (getRealPathFromURI).
				mCurrentPhotoPath = getRealPathFromURI(uri);
				Log.d(TAG, "mCurrentPhotoPath"+mCurrentPhotoPath);
				Intent intent = new AddRecipeActivity.AddRecipeActivityIntent(FeedActivity.this, mCurrentPhotoPath);
			    startActivity(intent);
		    	mGaTracker.sendEvent("ui_action", "button_press", "Feed-AddRecipe_PhotoFromGalleryBtn", null);

			}
			break;
		}
		case ACTION_OPEN_MEAL_DETAILS : {
			if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED){
				if (null != data){
					// RESULT_CANCELED is accepted as well, so backing out of the details screen
					// still refreshes the row unless MEAL_DETAILS_CHANGED is false. The recipe id
					// is read from the feed at the returned position, so that row must still be in
					// the adapter.
					if (data.getBooleanExtra(MEAL_DETAILS_CHANGED, true)){
						recipeRefreshPosition = data.getIntExtra(CHANGED_MEAL_POSITION, 0);
						AsyncRecipe asyncRecipe = new AsyncRecipe(FeedActivity.this, username, password, ((Feed) adapter.getItem(recipeRefreshPosition)).getRecipe().getId(), FeedActivity.this);
						asyncRecipe.execute(new Void[]{});
				    	mGaTracker.sendEvent("ui_action", "button_press", "Feed_OpenRecipeBtn", ((Feed) adapter.getItem(recipeRefreshPosition)).getRecipe().getId());
					}
				}
			}
		    break;
		}
		}
	}
    

	/**
	 * Maps an EXIF orientation tag to rotation degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give
	 * 90, 180 and 270; every other tag, including normal and mirrored ones, gives 0.
	 */
	private static int exifToDegrees(int exifOrientation) {        
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }             
		return 0;    
	} 

    /**
     * Looks up the DATA column of the media store for the URI; the cursor from managedQuery is
     * managed by the activity. When the query gives no cursor, no such column, no row or a null
     * value, the URI is passed to Utils.copyToCache with the IMG_ prefix and .jpg suffix instead.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = (null == cursor) ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0 && cursor.moveToFirst() && null != cursor.getString(column_index)) {
            return cursor.getString(column_index);
        }
        return Utils.copyToCache(this, contentUri, JPEG_FILE_PREFIX, JPEG_FILE_SUFFIX);
    }



    /**
     * Returns the entry that listFiles places last for the album directory.
     */
    private File scanDiskImages() {
    	File f = new File(mAlbumStorageDir);
    	File[] array = f.listFiles();
    	
    	File file = array[array.length-1];
    
    	return file;
    }
    String xml;

    String userId;
    private String mCurrentPhotoPath;
    
    ProgressDialog pDialog;
    /**
     * Album directory for camera photos, under Pictures on external storage; shared by getAlbumDir
     * and scanDiskImages.
     */
    private String mAlbumStorageDir = Environment.getExternalStorageDirectory()+"/Pictures/Fenvinor";
    /**
     * Only chooses the path and remembers it; the camera app writes the file at that location.
     */
    private File setUpPhotoFile() throws IOException {
    	File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        
        return f;
    }
    
    /**
     * The timestamp gives one name per second in the default locale's digits, for example
     * IMG_<date>_<time>.jpg.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp;
        File albumF = getAlbumDir();
        // When getAlbumDir returns null, the File(File, String) constructor uses the bare file
        // name alone as the path.
        File imageF = new File(albumF, imageFileName+JPEG_FILE_SUFFIX);
        return imageF;
    }
    
    /**
     * mkdirs returns false both on failure and when the directory already exists, so exists()
     * tells the two apart. The method returns null when creation fails or when external storage is
     * not mounted.
     */
    private File getAlbumDir() {
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = new File(mAlbumStorageDir);
			if(null != storageDir){
				if (! storageDir.mkdirs()) {
				    if (! storageDir.exists()){
				        Log.d(TAG, "failed to create directory");
				        return null;
				    }
				}
			}
        } else {
            Log.v(TAG, "External storage is not mounted READ/WRITE.");
        }
    	return storageDir;
	}
    
	/**
	 * Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE for the file URI asks the media scanner to index
	 * the photo so gallery apps list it.
	 */
	private void galleryAddPic(String path) {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(path);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}
	/**
	 * Set in onCreate from USER_RECIPE_TAG; when true, page loads use the profile URL from the
	 * extras.
	 */
	private Boolean sendFromUserProfile = false;

	/**
	 * Callbacks from <code>AsyncRecipeList</code>.
	 */
	@Override
	public void onAsyncRecipeListCancelled() {
	}

	@Override
	public void onAsyncRecipeListFailure(Exception e) {
	}
	
	/**
	 * The first visible position and its pixel offset are captured before setAdapter, which
	 * returns the list to the top, and restored with setSelectionFromTop at the end. An empty page
	 * means no more rows: the load-more footer found by its id is removed and a SCROLL TO TOP
	 * footer is added whose button jumps to the first row after the header.
	 */
	@Override
	public void onAsyncRecipeListSuccess(List<Recipe> recipes) {
		Log.d(TAG, "onAsyncUserListSuccess");

        int index = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop(); 
        recipeList.addAll(recipes);
        adapter = new FeedListViewAdapter(this, imageCache, recipeList, feedList, username, password);
    	AnimationManager.setProgressCarrotAnim(false, lv.findViewById(R.id.carrotIV));
        lv.setAdapter(adapter);
        if(0 == recipes.size()){
    		setProgressCarrotAnim(false);
    		LinearLayout loadMoreLL = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_more_feed_btn, null);
    		lv.removeFooterView(loadMoreLL);
        	TextView loadMoreTV = (TextView)loadMoreLL.findViewById(R.id.loadMoreTV);
        	loadMoreTV.setText("SCROLL TO TOP");
        	loadMoreTV.setTypeface(fontCondensedPortd);
        	ImageButton ib = (ImageButton) loadMoreLL.findViewById(R.id.carrotIV);
    		ib.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
        		    lv.setSmoothScrollbarEnabled(true);
          		   lv.setSelectionAfterHeaderView();

            	}
            });
    		loadMoreLL.findViewById(R.id.carrotIV).setBackgroundResource(R.drawable.ic_tab_arrow_up);
            lv.removeFooterView(lv.findViewById(R.id.loadMoreLL));
            lv.addFooterView(loadMoreLL);
    	}
        lv.setSelectionFromTop(index, top);
	}

	
	/**
	 * Endless-list adapter over Recipe rows from Data.getRows, whose Pair holds a more-pages flag
	 * first and the rows second. It has a single section with no headers, so the section methods
	 * return 0 or null.
	 */
	class PaginationComposerAdapter extends AmazingAdapter implements AsyncDownloadImage.AsyncDownloadImageCallback {



		    /**
		     * Only one page load runs at a time: a new request cancels the previous task, and
		     * onPostExecute drops cancelled results.
		     */
		    private AsyncTask<Integer, Void, Pair<Boolean, List<Recipe>>> backgroundTask;

			/**
			 * Starts with the rows of page 1, loaded when the adapter is created.
			 */
			List<Recipe> list = Data.getRows(1).second;
		    private ImageView iv;

			/**
			 * Cancels a running load and reloads page 1 on the calling thread before redrawing.
			 */
			public void reset() {
				if (backgroundTask != null) {
					backgroundTask.cancel(false);
				}
				list = Data.getRows(1).second;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Recipe getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * The page number comes from AmazingAdapter; the rows are fetched off the main thread
			 * and applied in onPostExecute on the main thread.
			 */
			@Override
			protected void onNextPageRequested(int page) {
				Log.d(TAG, "Got onNextPageRequested page="+page);
				if (backgroundTask != null) {
					backgroundTask.cancel(false);
				}
				backgroundTask = new AsyncTask<Integer, Void, Pair<Boolean, List<Recipe>>>() {
					@Override
					protected Pair<Boolean, List<Recipe>> doInBackground(Integer... params) {
						int page = params[0];
						return Data.getRows(page);
					}

					@Override
					protected void onPostExecute(Pair<Boolean,List<Recipe>> result) {
						// cancel(false) does not interrupt a running load, so a superseded page's
						// rows are dropped here instead of being added. A page that failed (null)
						// is not counted, so it is asked for again.
						if(isCancelled() || null == result.first){
							return;
						}
						// nextPage advances the adapter's page counter only after rows are added,
						// so the next request asks for the following page.
						list.addAll(result.second);
						nextPage();
						notifyDataSetChanged();
						if (result.first) {
							notifyMayHaveMorePages();
						} else {
							notifyNoMorePages();
						}
					}	
				}.execute(page);
			}


		    @Override
		    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			}



			/**
			 * Reuses the recycled row when given one, otherwise inflates meal_short. It shows the
			 * recipe name, "by" and the author's username, and starts a download of the 400
			 * thumbnail; the Roboto-Light font is loaded from assets on each call.
			 */
			@Override
			public View getAmazingView(int position, View convertView, ViewGroup parent) {
		        View res = convertView;
		        if (res == null) res = getLayoutInflater().inflate(R.layout.meal_short, null);

		        // Set the data
		        Recipe o = getItem(position);
		        if(null != o){
		            TextView tt = (TextView) res.findViewById(R.id.toptext);
		            TextView bt = (TextView) res.findViewById(R.id.bottomtext);
		            iv = (ImageView) res.findViewById(R.id.recipeImage);

		            if (tt != null ) {
		                      tt.setText( "" + o.getName()); 
		            }
		            if (bt != null ) {
		                      bt.setText( "by " + o.getUser().getUsername()); 
		            }
		            if (iv != null) {
		            	AsyncDownloadImage asyncDownloadImage = new AsyncDownloadImage(getBaseContext(), "", "", imageCache, o.getImage().getThumb400().getUrl(), this);
		            	asyncDownloadImage.execute(new ViewHolder[]{});
		            }
	                Typeface tf=Typeface.createFromAsset(parent.getContext().getAssets(), "Roboto-Light.ttf");
	                tt.setTypeface(tf);
	                bt.setTypeface(tf);
		        }

		        return res;
			}

			@Override
			public void onAsyncDownloadImageCancelled() {
				Log.d(TAG, "onAsyncDownloadImageCancelled()");
			}

			@Override
			public void onAsyncDownloadImageFailure(Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			/**
			 * The drawable goes into the ImageView held in iv, which is the one bound by the
			 * latest getAmazingView call.
			 */
			@Override
			public void onAsyncDownloadImageSuccess(Drawable drawable, ViewHolder viewHolder) {
				iv.setImageDrawable(drawable);
			}

			@Override
			public void configurePinnedHeader(View header, int position, int alpha) {
			}

			@Override
			public int getPositionForSection(int section) {
				return 0;
			}

			@Override
			public int getSectionForPosition(int position) {
				return 0;
			}

			@Override
			public Object[] getSections() {
				return null;
			}
		}
	/**
	 * The feed list; the callbacks capture its scroll position and swap its adapter and footers.
	 */
	ListView lv;
	AmazingListView lsComposer;

	@Override
	public void onRecipeCancelled() {
		Log.d(TAG, "onRecipeCancelled()");
	}

	@Override
	public void onRecipeFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);
	}

	/**
	 * Only the like count and the comments are copied onto the row at recipeRefreshPosition;
	 * notifyDataSetChanged then redraws it without reloading the feed.
	 */
	@Override
	public void onRecipeSuccess(Recipe recipe) {
		// The reloaded meal's likes and comments replace those shown at its feed position.
		Recipe shown = ((Feed) adapter.getItem(recipeRefreshPosition)).getRecipe();
		shown.setLike_count(recipe.getLike_count());
		shown.setComment_attributes(recipe.getComment_attributes());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAsyncFeedListCancelled() {
	}

	/**
	 * For example, a failed request for page 3 sets current_page back to 2 so the next tap asks
	 * for page 3 again; the counter never drops below 1. The footer spinner animation is stopped
	 * and a toast reports the failure.
	 */
	@Override
	public void onAsyncFeedListFailure(Exception e) {
		Log.e(TAG, e.getMessage(), e);
		// The page that failed is asked for again by the next tap on the footer.
		if(current_page > 1){
			current_page--;
		}
		View carrot = lv.findViewById(R.id.carrotIV);
		if(null != carrot){
			carrot.clearAnimation();
		}
		Toast.makeText(this, "Sorry, the feed could not be loaded :(", Toast.LENGTH_LONG).show();
	}

	/**
	 * clearList is true for a dropdown reload, which replaces the feed, and false for load-more,
	 * which appends; for example 10 rows plus a page of 10 gives 20 rows with the scroll position
	 * kept. An empty page swaps the load-more footer for the SCROLL TO TOP footer, as in
	 * onAsyncRecipeListSuccess.
	 */
	@Override
	public void onAsyncFeedListSuccess(List<Feed> feeds, Boolean clearList) {
		Log.d(TAG, "!!!!!!"+feeds.toString());
		Log.d(TAG, "onAsyncFeedListSuccess");

        int index = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        if(clearList){
        	feedList.clear();
        }
        feedList.addAll(feeds);
		adapter = new FeedListViewAdapter(FeedActivity.this, imageCache, recipeList, feedList, username, password);

        lv.setAdapter(adapter);
        if(0 == feeds.size()){
    		setProgressCarrotAnim(false);
    		LinearLayout loadMoreLL = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_more_feed_btn, null);
    		lv.removeFooterView(loadMoreLL);
        	TextView loadMoreTV = (TextView)loadMoreLL.findViewById(R.id.loadMoreTV);
        	loadMoreTV.setText("SCROLL TO TOP");
        	loadMoreTV.setTypeface(fontCondensedPortd);
        	ImageButton ib = (ImageButton) loadMoreLL.findViewById(R.id.carrotIV);
    		ib.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
        		    lv.setSmoothScrollbarEnabled(true);
          		   lv.setSelectionAfterHeaderView();

            	}
            });
    		loadMoreLL.findViewById(R.id.carrotIV).setBackgroundResource(R.drawable.ic_tab_arrow_up);
            lv.removeFooterView(lv.findViewById(R.id.loadMoreLL));
            lv.addFooterView(loadMoreLL);
    	}
        lv.setSelectionFromTop(index, top);
	}

	/**
	 * Positions 0, 1 and 2 choose the feed, my-feed and followers paths for page 1 and record the
	 * choice in feedMenu for later pages. From a profile, the URL extra is used as is for page 1,
	 * or my-feed when it is null. current_page is reset to 1 and the load-more footer is
	 * reattached when userRecipesPagination is true.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
  	  String url = Util.getFeedListPath("1", userId);
	  if(itemPosition == 0){
		  url = Util.getFeedListPath("1", userId);
		  feedMenu = 0;
	  }
	  if(itemPosition == 1){
		  url = Util.getMyFeedListPath("1", userId);
		  feedMenu = 1;
	  }
	  if(itemPosition == 2){
		  url = Util.getFollowersFeedListPath("1", userId);
		  feedMenu = 2;
	  }
	  if(getSendFromUserProfile()){
		  Bundle b = getIntent().getExtras();
		  if(null != b){
			  url = b.getString(URL_TAG);
			  if(url ==null){
				  url = Util.getMyFeedListPath("1", userId);
			  }
		  }
	  }
	  current_page = 1;
      Button btnLoadMore = new Button(this);
      btnLoadMore.setText("Load More");
      LinearLayout loadMoreLL = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_more_feed_btn, null);
      lv.removeFooterView(loadMoreLL);
      TextView loadMoreTV = (TextView)loadMoreLL.findViewById(R.id.loadMoreTV);
      loadMoreTV.setTypeface(fontCondensedPortd);
      AnimationManager.setProgressCarrotAnim(false, ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_more_feed_btn, null).findViewById(R.id.carrotIV));
      setProgressCarrotAnim(false);
      lv.removeFooterView(lv.findViewById(R.id.loadMoreLL));
      if(userRecipesPagination){
	      lv.addFooterView(loadMoreLL);
      }
      btnLoadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mGaTracker.sendEvent("ui_action", "button_press", "Feed_LoadMoreBtn", null);
		        current_page++;
				AnimationManager.setProgressCarrotAnim(true, lv.findViewById(R.id.carrotIV));
				String newUrl = Util.getRecipeListPath(""+current_page, userId);
				newUrl = Util.getFeedListPath(""+current_page, userId);
				if(feedMenu == 0){
			  		  newUrl = Util.getFeedListPath(""+current_page, userId);
		    	  }
		    	  if(feedMenu == 1){
			  		  newUrl = Util.getMyFeedListPath(""+current_page, userId);
			  	  }
			  	  if(feedMenu == 2){
			  		  newUrl = Util.getFollowersFeedListPath(""+current_page, userId);
			  	  }
			  	  if(getSendFromUserProfile()){
					  Bundle b = getIntent().getExtras();
					  if(null != b){
						  newUrl = b.getString(URL_TAG);
						  if(newUrl ==null){
							  newUrl = Util.getMyFeedListPath(""+current_page, userId);
						  }else{
							  newUrl = Util.getMyFeedListPath(""+current_page, Uri.parse(newUrl).getQueryParameter("user_id"));
						  }
					  }
				  }
				AsyncFeedList asyncFeedList = new AsyncFeedList(getApplicationContext(), imageCache, username, password,newUrl, FeedActivity.this);
				asyncFeedList.execute(new Boolean[]{false});
			}
		});

		// Passing true makes onAsyncFeedListSuccess clear feedList before adding the first page of
		// the chosen feed.
		AsyncFeedList asyncFeedList = new AsyncFeedList(getApplicationContext(), imageCache, username, password ,url, this);
		asyncFeedList.execute(new Boolean[]{true});
		 
		return true;
	}
	/**
	 * Read by the URL-building code to decide whether pages come from the profile URL in the
	 * extras.
	 */
	public Boolean getSendFromUserProfile() {
		return sendFromUserProfile;
	}
	public void setSendFromUserProfile(Boolean sendFromUserProfile) {
		this.sendFromUserProfile = sendFromUserProfile;
	}

}
