/*
 * Supplies cover images for a FeatureCoverFlow, one per Movie in a list the caller owns. The
 * constructor fills 50 slots with 10x10 placeholder bitmaps. getView replaces a slot with the
 * decoded cover the first time that position is shown and reuses the cover afterwards. getView
 * also stores the parent view group, which resetViews needs before it can clear anything.
 */
package com.talvovel.twingo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends BaseAdapter
{
    private List<Movie> movieList;
    private Context mContext;
    private ArrayList<Bitmap> bitmaps;
    private ArrayList<Integer> indexes;
    /**
     * Set by getView; until then, resetViews returns without doing anything.
     */
    FeatureCoverFlow vgroup;

    public MovieAdapter(List<Movie> movieList, Context mContext)
    {
        this.movieList = movieList;
        this.mContext = mContext;
        bitmaps = new ArrayList<Bitmap>();
        indexes = new ArrayList<Integer>();
        // Placeholder bitmaps; covers are loaded lazily in getView
        while(indexes.size() < 50) {
            indexes.add(-1);
            Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
            bitmaps.add(bitmap);
        }
    }
    public void  resetViews() {
        if(vgroup == null) return;
        if( movieList == null) return;
        vgroup.removeAllViewsInLayout();
        // Clears the caller's own list, since the constructor kept the reference rather than a
        // copy.
        movieList.clear();
    }
    @Override
    public int getCount() {
        return movieList.size();
    }

    @Override
    public Object getItem(int i) {
        return movieList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;

    }

    private Bitmap getCoverImage(String filename) {

        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inPreferQualityOverSpeed = true;
        bfo.inJustDecodeBounds = false;
        bfo.inDither = false;
        // Covers decode at half width and height, and RGB_565 uses 2 bytes per pixel instead of
        // the 4 of ARGB_8888.
        bfo.inSampleSize = 2;
        bfo.inScaled = false;
        bfo.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(filename, bfo);

    }

    @Override
    public View getView(int pos, View mView, ViewGroup parent) {
        View currView = mView;
        vgroup = (FeatureCoverFlow) parent;

        // Only a missing view is inflated; a recycled one gets the cover of its new position too.
        if(mView == null) {
            System.gc();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            currView =  mInflater.inflate(R.layout.layout_item, null);
        }
        ImageView coverImage = currView.findViewById(R.id.image);
        String imageURL = movieList.get(pos).getImageURL();
        Bitmap b = bitmaps.get(pos);
        // Placeholders are 10 pixels high, so a height over 20 marks a slot that already holds a
        // decoded cover. A cover that decodes to 20 pixels or less is decoded again on every call.
        if (b.getHeight() > 20)
            b = bitmaps.get(pos);
        else {
            Bitmap bm = getCoverImage(imageURL);
            // When decoding fails, the placeholder stays in the slot and is shown, and the decode
            // is tried again the next time this position is drawn.
            if(bm != null) {
                bitmaps.set(pos, bm);
                b = bm;
            }
        }
        coverImage.setImageBitmap(b);
        Log.d("Get Cover View", "Position:" + String.valueOf(pos));
        return currView;
    }
}
