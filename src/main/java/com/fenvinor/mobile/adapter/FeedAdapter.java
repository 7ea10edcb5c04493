/*
 * Fills rows of a recipe list with each recipe's name, "by" plus its author's username, and its
 * image. getView reuses a recycled row when given one. For the image it starts an
 * AsyncDownloadImage with a FeedViewHolder that holds the row's ImageView. The success callback
 * writes the drawable to that holder's view, while cancellation and failure leave the row
 * unchanged.
 */
package com.fenvinor.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvinor.m.android.R;
import com.fenvinor.mobile.asynctask.AsyncDownloadImage;
import com.fenvinor.mobile.database.model.Recipe;
import com.fenvinor.mobile.utils.ImageLoader;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.util.ArrayList;

/*
 Class provider to manage list of reciped to show in Feed list
*/
@Deprecated
public class FeedAdapter extends ArrayAdapter<Recipe> implements AsyncDownloadImage.AsyncDownloadImageCallback{

    private ArrayList<Recipe> items;
    private int renderView;
    private ImageLoader imageLoader;
    /**
     * Overwritten on every getView call; the downloaded image reaches its row through the holder,
     * not this field.
     */
    private ImageView iv;
    private ImageCache imageCache;
    private int width;
    private int height;


    public FeedAdapter(Context context, int textViewResourceId, ArrayList<Recipe> items, ImageCache imageCache, int width, int height) {
        super(context, textViewResourceId, items);
		this.renderView = textViewResourceId;
        this.items = items;
        this.imageLoader = new ImageLoader(context.getApplicationContext());
        this.width = width;
        this.height = height;
        this.imageCache=imageCache;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		    View v = convertView;

            // A null convertView means no row to recycle, so a new one is inflated from the layout
            // passed in the constructor.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(renderView, null);
            }

            Recipe o = items.get(position);

            if (o != null) {
            	TextView tt = (TextView) v.findViewById(R.id.toptext);
            	TextView bt = (TextView) v.findViewById(R.id.bottomtext);
                iv = (ImageView) v.findViewById(R.id.recipeImage);

                if (tt != null) {
                	// String concatenation turns a null name into the text "null" instead of
                	// throwing.
                	tt.setText(""+o.getName());
                }

	            if (bt != null) {
	            	bt.setText("by "+o.getUser().getUsername());
	            }

	            if (iv != null) {
				    AsyncDownloadImage asyncDownloadImage = new AsyncDownloadImage(getContext(), "" ,"" , imageCache , o.getImage().getUrl() , this);
				    // A new holder per call ties this download to the ImageView of the row being
				    // bound at this moment.
				    FeedViewHolder holder = new FeedViewHolder();
				    holder.image = iv;
				    asyncDownloadImage.execute(holder);
	            }

	            // Read from the asset root on every bound row; the font is applied to both text
	            // views.
	            Typeface tf = Typeface.createFromAsset(parent.getContext().getAssets(), "Roboto-Light.ttf");
	            Typeface.createFromAsset(parent.getContext().getAssets(),"fonts/portd.ttf");
	            tt.setTypeface(tf);
	            bt.setTypeface(tf);

            }

            return v;

	}


		@Override
		public void onAsyncDownloadImageCancelled() {

		}

		@Override
		public void onAsyncDownloadImageFailure(Exception e) {

		}

		/**
		 * The holder is cast back to FeedViewHolder, so downloads started by this adapter must
		 * always be given that type.
		 */
		@Override
		public void onAsyncDownloadImageSuccess(Drawable drawable, ViewHolder recipeHolder) {

			 ((FeedViewHolder) recipeHolder).image.setImageDrawable(drawable);

		}

		/** The row's ImageView, handed to its download and returned with the drawable. */
		private static class FeedViewHolder implements ViewHolder {
			/**
			 * Set in getView before the download starts and read once the drawable arrives.
			 */
			ImageView image;
		}
}
