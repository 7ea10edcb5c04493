/*
 * Shows a form for the delivery address, date and time of an existing order, whose id arrives as
 * an intent extra, and sends it to the server. onCreate reads the id, styles the labels and
 * creates the AQuery instance. onOrderBtnClicked later uses that instance to PUT the form as JSON
 * to the order's URL. On success the AQuery callback shows a toast and closes the screen through
 * orderClosed. OrderIntent builds the intent that opens this screen.
 */
package com.fenvinor.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.fenvinor.m.android.R;
import com.fenvinor.mobile.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends AbstractActivity {

	private final static String TAG = OrderActivity.class.getName();
	private AQuery aq;
	/**
	 * Set once in onCreate from the ORDER_ID_TAG extra and used only to build the PUT URL.
	 */
	public Long orderId;
	/** Extra key for the id of the order to complete. */
	public static final String ORDER_ID_TAG = "com.fenvinor.mobile.model.orderId";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Mealhub Order");
		setContentView(R.layout.order_recipe);
		Bundle bundle = getIntent().getExtras();
		// Bundle.getLong returns 0 when the key is absent, so an intent built without OrderIntent
		// would target orders/0.json.
		orderId = bundle.getLong(OrderActivity.ORDER_ID_TAG);

		// Fonts
		Typeface ourFont = Typeface.createFromAsset(getAssets(),
				"fonts/Bebas_Neue.ttf");

		// The header and the six delivery labels all get the same asset font; only the look
		// changes.
		TextView deliveryAddressNumberTV = (TextView) findViewById(R.id.deliveryAddressNumberTV);
		deliveryAddressNumberTV.setTypeface(ourFont);

		TextView deliveryAddressTV = (TextView) findViewById(R.id.deliveryAddressTV);
		deliveryAddressTV.setTypeface(ourFont);

		TextView deliveryHourNumberTV = (TextView) findViewById(R.id.deliveryHourNumberTV);
		deliveryHourNumberTV.setTypeface(ourFont);

		TextView deliveryHourTV = (TextView) findViewById(R.id.deliveryHourTV);
		deliveryHourTV.setTypeface(ourFont);

		TextView deliveryDayNumberTV = (TextView) findViewById(R.id.deliveryDayNumberTV);
		deliveryDayNumberTV.setTypeface(ourFont);

		TextView deliveryDayTV = (TextView) findViewById(R.id.deliveryDayTV);
		deliveryDayTV.setTypeface(ourFont);

		TextView topHeader = (TextView) findViewById(R.id.topHeader);
		topHeader.setTypeface(ourFont);

		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
		// Shows hours as 0 to 23, the same range getCurrentHour returns and the server receives.
		timePicker.setIs24HourView(true);
		// Must exist before the order button is pressed, since onOrderBtnClicked sends its request
		// through it.
		aq = new AQuery(this);
	}

	/**
	 * Called from the success branch of the PUT callback to leave this screen.
	 */
	public void orderClosed() {
		finish();
	}

	/**
	 * Validates that the address is not empty, packs the form into JSON and PUTs it. Nothing is
	 * sent and a toast is shown when the address is empty.
	 */
	public void onOrderBtnClicked(View btn) {
		EditText deliveryAddressEt = (EditText) findViewById(R.id.deliveryAddressEt);
		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);

		if (deliveryAddressEt.getText().toString() != null
				&& !deliveryAddressEt.getText().toString().equals("")) {
			// Clearing focus first lets a value still being typed into the picker be committed
			// before it is read.
			timePicker.clearFocus();
			Integer hourTime = timePicker.getCurrentHour();
			Integer minuteTime = timePicker.getCurrentMinute();

			datePicker.clearFocus();
			Integer yearDate = datePicker.getYear();
			// getMonth is zero-based; the server expects 1 to 12, so March is sent as "3".
			Integer monthDate = datePicker.getMonth() + 1;
			Integer dayDate = datePicker.getDayOfMonth();
			String address = deliveryAddressEt.getText().toString();

			JSONObject delivery = new JSONObject();
			JSONObject order = new JSONObject();
			try {
				delivery.put("delivery_address", address);
				// The keys split one date-time into numbered parts: 1i year, 2i month, 3i day, 4i
				// hour, 5i minute. Every value is sent as a string with no zero padding, so 18:05
				// becomes "18" and "5".
				delivery.put("delivery_hour(1i)", String.valueOf(yearDate));
				delivery.put("delivery_hour(2i)", String.valueOf(monthDate));
				delivery.put("delivery_hour(3i)", String.valueOf(dayDate));
				delivery.put("delivery_hour(4i)", String.valueOf(hourTime));
				delivery.put("delivery_hour(5i)", String.valueOf(minuteTime));
				// delivery_day repeats only the date parts, with no hour or minute.
				delivery.put("delivery_day(1i)", String.valueOf(yearDate));
				delivery.put("delivery_day(2i)", String.valueOf(monthDate));
				delivery.put("delivery_day(3i)", String.valueOf(dayDate));
				// The server receives the fields nested under a single "order" key.
				order.put("order", delivery);
			} catch (JSONException e) {
				// The exception is only logged, and the request below still goes out with whatever
				// fields were set before it.
				Log.e(OrderActivity.TAG, e.getMessage());
			}

			// For example, an orderId of 42 gives the server URL followed by "orders/42.json".
			String url = Util.serverUrl() + "orders/" + orderId + ".json";
			aq.put(url, "application/json", Util.jsonEntity(order), JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							// An empty response body means the order was accepted: AQuery reports it
							// as a transform error, while a network or HTTP error has another code
							if (json == null && status.getCode() == AjaxStatus.TRANSFORM_ERROR) {
								Toast.makeText(getApplicationContext(),
										"Success! You order a meal :)",
										Toast.LENGTH_LONG).show();
								orderClosed();
							} else {
								// Any other outcome is logged and the screen stays open, so the
								// user can edit the form and press the button again.
								Log.d(OrderActivity.TAG, String.valueOf(json));
								Toast.makeText(
										getApplicationContext(),
										"Sorry, We have problem with this order :/",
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
	 * Intent to launch when we want to open an {@link OrderActivity}.
	 */
	public static class OrderIntent extends Intent {

		/**
		 * @param orderId
		 *            when we want to open a specific order.
		 */
		public OrderIntent(final Context context, final Long orderId) {
			super(context, OrderActivity.class);
			putExtra(ORDER_ID_TAG, orderId);
		}

	}

}
