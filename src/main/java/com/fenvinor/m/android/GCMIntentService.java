/*
 * Receives push messages for this app and turns three message kinds into status-bar notifications.
 * onMessage reads the collapse_key extra to choose a branch. A liked or commented recipe starts an
 * asynchronous fetch of that recipe's JSON, which Gson parses into a Recipe that the
 * notification's tap intent carries. A follow builds its tap intent directly from the username.
 * Each branch hands its text and intent to generateNotification and then sends an analytics event,
 * while the registration, unregistration and error callbacks only log.
 */
package com.fenvinor.m.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fenvinor.mobile.activity.MealDetailsActivity;
import com.fenvinor.mobile.activity.UserProfileActivity;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.utils.Util;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = GCMIntentService.class.getName();
	
    public GCMIntentService() {
        // The sender id given to the base class is the project id whose messages this service
        // accepts; CommonUtilities holds it.
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "Device registered: regId = " + registrationId);
    }

    /**
     * Method called on device unregistered
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(final Context context, Intent intent) {
    	
    	Log.d(TAG, "Received message");
        // Selects the branch below, so the extra must be present, since a null value would make
        // the equals calls throw. Values matching none of the three branches are ignored without a
        // notification.
        String message = intent.getExtras().getString("collapse_key");

        if(message.equals("recipe_like")) {
        	final String recipeId = intent.getExtras().getString("recipe");
        	final String username = intent.getExtras().getString("user");
        	// Only the recipe id arrives in the message, so the full recipe is fetched from its
        	// path before the notification can be built.
        	String url = Util.getRecipePath(recipeId);
        	AQuery aq = new AQuery(context);
            aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

    			public void callback(String url, JSONObject json, AjaxStatus status) {
    				// A null json means the request or parsing failed; then no notification is
    				// shown and only the HTTP status code is logged.
    				if(json != null) {
    					Log.d(TAG, "onMessage(): getRecipeSuccess - recipe_like: " + json.toString());
    					// parse the recipe json
    					Gson gson = new Gson();
    	            	Recipe recipe = gson.fromJson(json.toString(), Recipe.class);
    	            	
    	            	Intent notificationIntent = new MealDetailsActivity.MealDetailsIntent(context, recipe);
						// Giving each message kind its own action keeps like and comment intents
						// from matching each other, because PendingIntent matching compares
						// actions but not extras.
						notificationIntent.setAction("recipe_like_notification_action");
    	            	GCMIntentService.generateNotification(context, "Sweet! " + username + " liked your recipe!",
    	       					notificationIntent);
    	            	
    	            	// Records that the notification was posted, labeled by message kind; the
    	            	// comment and follow branches send the same event with their own labels.
    	            	EasyTracker.getInstance();
    	        		final Tracker tracker = EasyTracker.getTracker();
    	        		tracker.sendEvent("ui_action", "notification_send", "RecipeLike_Notification", null);
    				} else {
    					Log.e(TAG, "onMessage(), get Recipe Response code: "+status.getCode());
    				}
    			}
    		});
        } else if(message.equals("recipe_comment")) {
        	final String recipeId = intent.getExtras().getString("recipe");
        	final String username = intent.getExtras().getString("user");
        	String url = Util.getRecipePath(recipeId);
        	AQuery aq = new AQuery(context);
            aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

    			public void callback(String url, JSONObject json, AjaxStatus status) {
    				if(json != null) {
    					Log.d(TAG, "onMessage(): getRecipeSuccess - recipe_comment:" + json.toString());
    					// parse the recipe json
    					Gson gson = new Gson();
    	            	Recipe recipe = gson.fromJson(json.toString(), Recipe.class);
    	            	
    	            	Intent notificationIntent = new MealDetailsActivity.MealDetailsIntent(context, recipe);
    	            	notificationIntent.setAction("recipe_comment_notification_action");
    	            	GCMIntentService.generateNotification(context, username + " posted on your recipe!",
    	       					notificationIntent);
    	            	
    	            	EasyTracker.getInstance();
    	        		final Tracker tracker = EasyTracker.getTracker();
    	        		tracker.sendEvent("ui_action", "notification_send", "RecipeComment_Notification", null);
    				} else {
    					Log.e(TAG, "onMessage(), get Recipe Response code: "+status.getCode());
    				}
    			}
    		});
            
        } else if(message.equals("user_follow")) {
        	// get user
        	String username = intent.getExtras().getString("user");
        	// No fetch is needed here, because the profile intent is built from the username
        	// alone, so this notification is posted at once.
        	Intent notificationIntent = new UserProfileActivity.UserProfileIntent(context, username);
			notificationIntent.setAction("user_follow_notification_action");
        	GCMIntentService.generateNotification(context, username + " Started following you. Well isn't that awesome?!",
        			notificationIntent);
        	
        	EasyTracker.getInstance();
    		final Tracker tracker = EasyTracker.getTracker();
    		tracker.sendEvent("ui_action", "notification_send", "UserFollow_Notification", null);
        } 

    }

    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.d(TAG, "Received deleted messages notification");
        String message = getString(R.string.gcm_deleted, total);
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
    	Log.e(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
    	Log.e(TAG, "Received recoverable error: " + errorId);
        // Returning the base result keeps the base class's decision on whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message, Intent notificationIntent) {
        // Builds and posts one notification with the app name as title and the message as body;
        // tapping it or its single action button launches notificationIntent.
        int icon = R.drawable.progress_carrot_pressed;
        
        String title = context.getString(R.string.app_name);
        
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // NEW_TASK is needed because the activity is started from a notification, outside any
        // existing activity task.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means matching intents, e.g. two recipe likes,
        // share one PendingIntent whose extras are replaced by the newest ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = new NotificationCompat.Builder(context)
        		.setContentTitle(title)
        		.setContentText(message)
        		.setSmallIcon(icon)
        		.setContentIntent(contentIntent)
        		.addAction(icon, "Call", contentIntent)
        		.build();
        // Auto-cancel removes the notification once tapped; sound and vibration use the device
        // defaults.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The fixed id 0 makes each new notification replace the one shown before, so only the
        // latest message stays visible.
        notificationManager.notify(0, notification);
        
        
        
    }

}
