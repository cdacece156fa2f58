/*
 * Fills the navigation drawer. Row 0 shows the user's photo and name from preferences, and each
 * later row shows a label from the navigation_items array with a matching icon. Rows 2 to 5 also
 * show an unread or online count as a pair of badges. The adapter keeps the badge views it last
 * bound for those rows so onDrawerSlide can fade between the left and right badge as the drawer
 * opens. The row count comes from the string array, so the header row takes the array's first
 * slot.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Adapter for navigation drawer menu
 * 
 */
public class SideMenuListAdapter extends BaseAdapter implements NetworkConstants {
	/**
	 * Badge views from the latest bind of each counted row. Each stays null until its row has been
	 * bound once, which is why onDrawerSlide checks every one.
	 */
	private View countViewLeftMessage;
	private View countViewRightMessage;
	
	private View countViewLeftFriend;
	private View countViewRightFriend;
	
	private View countViewLeftFavorite;
	private View countViewRightFavorite;

	private View countViewLeftVisited;
	private View countViewRightVisited;
	

    private boolean mIsTablet;
    private Drawable mRedBadge;
	private Drawable mGreenBadge;
    private static class ViewHolder {
		TextView count;
		TextView countLeft;
		ImageView image;
		ImageView image1;
		TextView text;
		View imageBg1;
		View imageBg2;

		private ViewHolder(ImageView image, ImageView image1, TextView text, TextView count,TextView countLeft,View imageBg1,View imageBg2) {
			this.image = image;
			this.image1 = image1;
			this.text = text;
			this.countLeft=countLeft;
			this.count=count;
			this.imageBg1=imageBg1;
			this.imageBg2=imageBg2;
		
		}
	}
    private String[] mActions;

	private Context mContext;

	private DisplayImageOptions mDisplayOptions;

	/**
	 * Class constructor
	 * @param context
	 */
	public SideMenuListAdapter(Context context) {
		this.mContext = context;
		mActions = context.getResources().getStringArray(
				R.array.navigation_items);  
		mIsTablet=context.getResources().getBoolean(R.bool.isTablet);
		// Row 0 loads the profile picture with a transparent placeholder while loading and a
		// no-photo glyph for an empty URL or a failure, fading in over 100 ms.
		mDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						new ColorDrawable(context.getResources().getColor(
								android.R.color.transparent)))
				.showImageForEmptyUri(R.drawable.ic_no_photo_glyph)
				.showImageOnFail(R.drawable.ic_no_photo_glyph)
				.displayer(new FadeInBitmapDisplayer(100)).cacheInMemory(true)
				.cacheOnDisk(true).build();
		mRedBadge=context.getResources().getDrawable(R.drawable.bg_badge_red);
		mGreenBadge=context.getResources().getDrawable(R.drawable.bg_badge_green);
	}

	@Override
	public int getCount() {
		return mActions.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (convertView == null) {
			view = (ViewGroup) ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_navigation_drawer, null);
			// By argument order, holder.count holds the count_chat_left view and holder.countLeft
			// holds the unread_count view.
			holder =new ViewHolder(((ImageView) view.findViewById(R.id.user_image)),
					((ImageView) view.findViewById(R.id.user_image1)),
					((TextView) view.findViewById(R.id.user_name)),
					((TextView) view.findViewById(R.id.count_chat_left)),
					((TextView) view.findViewById(R.id.unread_count)),
					view.findViewById(R.id.image_bg1),
					view.findViewById(R.id.image_bg2));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every visibility is set in both branches because a recycled view may come from the other
		// kind of row.
		if (position == 0) {
			holder.image1.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
		holder.imageBg1.setVisibility(View.VISIBLE);
		holder.imageBg2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					RalnoRiaPreferences.getPic(mContext), holder.image,
					mDisplayOptions);
			holder.text.setText(RalnoRiaPreferences.getNAme(mContext));
		} else {
		holder.imageBg1.setVisibility(View.GONE);
		holder.imageBg2.setVisibility(View.GONE);
			holder.image1.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
			holder.text.setText(mActions[position]);
			holder.image1
					.setImageResource(getLeftDrawableByPosition(position));
		}

	
		
		 // Runs for every row, including rows with no count, so a recycled view loses any badge
		 // left from its previous position.
		 setBadge(position,holder.countLeft,holder.count);
		
		return view;
	}

	/**
	 * value is the drawer's slide fraction: left badges fade out while right badges fade in, so at
	 * 0.25 the left badges sit at alpha 0.75 and the right ones at 0.25.
	 */
	public void onDrawerSlide(float value) {
		if(countViewLeftMessage!=null)
		countViewLeftMessage.setAlpha(1 -value);
		if(countViewRightMessage!=null)
		countViewRightMessage.setAlpha(value );
		if(countViewLeftFriend!=null)
		countViewLeftFriend.setAlpha(1 -value);
		if(countViewRightFriend!=null)
		countViewRightFriend.setAlpha(value );
		if(countViewLeftFavorite!=null)
		countViewLeftFavorite.setAlpha(1 -value);
		if(countViewRightFavorite!=null)
		countViewRightFavorite.setAlpha(value );
		if(countViewLeftVisited!=null)
		countViewLeftVisited.setAlpha(1 -value);
		if(countViewRightVisited!=null)
		countViewRightVisited.setAlpha(value );
	
	}


	private void setBadge(int position,TextView countLeft,TextView count) {
		int Count=0;
		// Red is the default colour and is reset here because a recycled badge may still be green;
		// rows 3 and 4 switch to green.
		countLeft.setBackground(mRedBadge);
		count.setBackground(mRedBadge);
		switch (position) {
		case 2:
			countViewRightMessage=count;
			countViewLeftMessage=countLeft;	
			Count=RalnoRiaPreferences.getUnReadMessagesCount(mContext);
			break;
		case 3:
			countLeft.setBackground(mGreenBadge);
			count.setBackground(mGreenBadge);
			countViewRightFriend=count;
			countViewLeftFriend=countLeft;
			Count=RalnoRiaPreferences.getOnlineFriendsCount(mContext);
			break;
		case 4:
			countLeft.setBackground(mGreenBadge);
			count.setBackground(mGreenBadge);
			countViewRightFavorite=count;
			countViewLeftFavorite=countLeft;
			Count=RalnoRiaPreferences.getOnlineFavoritesCount(mContext);
			break;
		case 5:
			countViewRightVisited=count;
			countViewLeftVisited=countLeft;
			Count=RalnoRiaPreferences.getOnlineVisitedYouCount(mContext);
			break;
		default:
			break;
		}
		if(Count>0){
			countLeft.setVisibility(View.VISIBLE);
			// The first badge shows whenever the count is positive; the second shows only on
			// tablets.
			count.setVisibility(mIsTablet?View.VISIBLE:View.GONE);
			// Counts above 99 are capped, so a count of 150 displays as 99.
			count.setText(Count>99?"99":""+Count);
			countLeft.setText(Count>99?"99":""+Count);
		}else {
			countLeft.setVisibility(View.GONE);
			count.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 0 for row 0, which getView never asks for, and for any position past 5.
	 */
	public int getLeftDrawableByPosition(int pos) {
		switch (pos) {
		case 1:
			return R.drawable.ic_search_side_menu;
		case 2:
			return R.drawable.ic_chat_side_menu;
		case 3:
			return R.drawable.ic_friend_side_menu;
		case 4:
			return R.drawable.ic_favourite_side_menu;
		case 5:
			return R.drawable.ic_notification_side_menu;
		default:
			return 0;
		}
	}
}
