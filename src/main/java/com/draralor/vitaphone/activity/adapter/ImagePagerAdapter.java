/*
 * Supplies full-size, zoomable image pages for a ViewPager, one per ImageDetail. instantiateItem
 * creates an ImageView, attaches a PhotoViewAttacher for zooming and loads the image through
 * AvatarLoader with the caller's parameter map. Each page's ImageView is itself the page key, so
 * isViewFromObject compares it directly and destroyItem removes it from the container.
 */
package com.draralor.vitaphone.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.view.callback.OnStateChangeListener;
import com.draralor.vitaphone.bean.ImageDetail;
import com.draralor.vitaphone.measure.AvatarLoader;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.UserUtils;
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<ImageDetail> images;
    private long patientId;
    /**
     * The caller's map, kept by reference and written on every page creation.
     */
    private Map<String,String> loadParams;

	public ImagePagerAdapter(Context context,long patientId, HashMap<String, String>params,List<ImageDetail> images) {
		super();
		this.context = context;
		this.images = images;
        this.patientId = patientId;
        this.loadParams = params;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(imageView);
		final PhotoViewAttacher photoView = new PhotoViewAttacher(imageView);

        ImageDetail imageDetail = images.get(position);
        // The shared map is overwritten with this page's filename and thumbnail set to false, so
        // after each call it holds the values of the most recently created page.
        loadParams.put("filename",imageDetail.getFilename());
        loadParams.put("thumbnail","false");
        // The URL pattern is filled with the current user's pid, patientId and the image id.
        String url = String.format(context.getString(R.string.download_mh), UserUtils.getPid(),patientId,imageDetail.getId());
		AvatarLoader.loadAvatar(context,url,imageView, loadParams, new OnStateChangeListener() {
			@Override
			public void onImageLoaded() {
				// Once the image is loaded, the attacher is updated so its zoom and pan bounds
				// match the new drawable; a failed load only shows a toast.
				photoView.update();
			}

			@Override
			public void onImageFailed() {
				DialogUtils.showToast(context,context.getString(R.string.load_pic_fail));
			}
		});
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return images == null ? 0 : images.size();
	}


}
