/*
 * Shows one preview card for a user from the shared preview-user list: photo, and on tablets also
 * name, age and distance, activities, online state, association badges and a favourite ribbon.
 * onCreate reads the card position, onActivityCreated picks the user and fills the views, and taps
 * hand the position to the parent dashboard. Toggling the ribbon sends an association request
 * through AssociationRequest. Its callbacks write the result into AssociationHelper and
 * ProfileHelper, refresh the parent list and resync the ribbon from the stored flag.
 */
package com.ralnoria.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.datahelpers.AssociationHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.datahelpers.ProfileSummariesHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.networkrequests.AssociationRequest;
import com.ralnoria.utils.UtilityFunctions;
import com.ralnoria.views.DotsProgressBar;
import com.ralnoria.views.FavouriteView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class PreviewFragment extends BaseFragment implements Animation.AnimationListener,
		AssociationRequest.AssociationListener, FavouriteView.OnFavoriteStatusChangeListener {

	private FavouriteView mFavouriteView;
	/**
	 * Must be set through setParentFragment before the user taps; while it is null, taps on the
	 * photo or bottom area do nothing.
	 */
	private DashBoardFragment mParentFragment;
	private DisplayImageOptions mDisplayOptions;
	private DotsProgressBar mThrobber;
	private AssociationRequest mAssociationRequest;
	private Animation mAlphaTranslation;
	private boolean mIsLandscape;

	/**
	 * Card position passed in the "num" argument; it is both the lookup key into the preview list
	 * and the value sent back to the parent on tap.
	 */
	int mNum;
	private ImageView profilePic;
	private JsonModels.ProfileSummaries mUser;

	public void setParentFragment(DashBoardFragment fragment) {
		this.mParentFragment = fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the card falls back to position 1.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.user_profile_preview, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The orientation flag changes how mNum maps to a list index below.
		mIsLandscape = getActivity().getResources().getBoolean(R.bool.isLandscape);
		try {
			// Loading shows a transparent placeholder; an empty or failed URI shows the no-photo
			// drawable; loaded images fade in over 200 ms and are cached in memory and on disk.
			mDisplayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(
							new ColorDrawable(getActivity().getResources().getColor(android.R.color.transparent)))
					.showImageForEmptyUri(R.drawable.ic_no_photo_preview)
					.showImageOnFail(R.drawable.ic_no_photo_preview)
					.displayer(new FadeInBitmapDisplayer(200, true, false, false)).cacheInMemory(true)
					.cacheOnDisk(true).build();

			// In landscape the position is one-based, so mNum 3 reads index 2; otherwise mNum 3
			// reads index 3.
			mUser = ProfileSummariesHelper.getInstance(getActivity()).getPreviewUsers()
					.get(mIsLandscape ? mNum - 1 : mNum);
			profilePic = (ImageView) findView(R.id.profile_picture);
			mThrobber = (DotsProgressBar) findView(R.id.image_loading_progress);
			if (mThrobber != null) {
				mThrobber.setThrobberColor(getActivity().getResources().getColor(android.R.color.white));
			}
			findAndSetViews();

			// The ribbon, association request, text details and arrow animation exist only on
			// tablets; on phones those fields stay null and only the photo is shown.
			if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
				findView(R.id.bottom_splash).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Expanding the panel passes the card position, not the list index.
						if (mParentFragment != null && mParentFragment instanceof DashBoardFragment) {
							mParentFragment.expandPanel(mNum);
						}
					}
				});

				mFavouriteView = (FavouriteView) findView(R.id.favourite_ribbon);
				// The favourite ribbon needs its drag image before it can handle drags.
				mFavouriteView.setDragView((ImageView) findView(R.id.favorite_drag_view));

				mAssociationRequest = new AssociationRequest(getActivity());
				mAssociationRequest.setConnectionListener(this);
				// Runs after the association request is created and before any status change can
				// arrive, because it registers this fragment as the ribbon's listener.
				setProfilePagerData();

				mAlphaTranslation = AnimationUtils.loadAnimation(getActivity(), R.anim.alphatranslate);
				mAlphaTranslation.setAnimationListener(this);
				// onAnimationEnd restarts this same animation, so the arrow loops while the view
				// exists.
				findView(R.id.up_arrow_splash).startAnimation(mAlphaTranslation);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	private void findAndSetViews() {

		// A missing photo or empty path shows the no-photo icon centred and skips the network load
		// and the throbber.
		if (mUser.photo == null || UtilityFunctions.isEmpty(mUser.photo.image.path)) {
			profilePic.setScaleType(ImageView.ScaleType.CENTER);
			profilePic.setImageResource(R.drawable.ic_no_photo_preview);
		}
		else {

			// The full URL is the stored image base URL followed by the photo's relative path.
			ImageLoader.getInstance().displayImage(
					RalnoRiaPreferences.getImageBaseUrl(getActivity()) + mUser.photo.image.path, profilePic,
					mDisplayOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// Loader callbacks can arrive after the view is destroyed, so each one
							// touches the throbber only while a view exists.
							if (getView() != null) {
								mThrobber.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							if (getView() != null) {
								mThrobber.setVisibility(View.GONE);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (getView() != null) {
								mThrobber.setVisibility(View.GONE);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							if (getView() != null) {
								mThrobber.setVisibility(View.GONE);
							}
						}
					});
		}
		// Photo taps expand the same panel as the tablet bottom area.
		profilePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mParentFragment != null && mParentFragment instanceof DashBoardFragment) {
					mParentFragment.expandPanel(mNum);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {

		// Clearing the drawable drops the view's reference to the loaded bitmap when the view goes
		// away.
		if (profilePic != null)
			profilePic.setImageDrawable(null);

		super.onDestroyView();
	}

	private void setProfilePagerData() {

		TextView tv = (TextView) findView(R.id.activities_splash);
		if (mUser.activities != null && mUser.activities.size() > 0) {
			tv.setVisibility(View.VISIBLE);
			// The viewer's own looking-for activities decide which of this user's activities lead
			// the line.
			ArrayList<String> activities = MyProfileHelper.getInstance().getMyProfile().lookingFor.activities;
			if (activities == null || activities.size() == 0)
				tv.setText(mUser.activities.toString().replace("[", "").replace("]", ""));
			else {
				String activityNames = "";
				// Only the leading run of shared activities is kept: user [Hiking, Chess, Yoga]
				// with own list {Hiking, Yoga} gives "Hiking", because Chess stops the loop.
				for (int i = 0; i < mUser.activities.size(); i++) {
					if (activities.contains(mUser.activities.get(i)))
						activityNames = activityNames + mUser.activities.get(i) + ", ";
					else
						break;

				}
				// If the very first activity is not shared, the whole list is shown with its
				// brackets stripped, e.g. "Chess, Yoga".
				if (activityNames.equalsIgnoreCase(""))
					tv.setText(mUser.activities.toString().replace("[", "").replace("]", ""));
				else {
					// Drops the trailing ", " added after the last kept name.
					activityNames = activityNames.substring(0, activityNames.length() - 2);
					tv.setText(activityNames);
				}
			}
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
		((TextView) findView(R.id.name_splash)).setText(mUser.name);
		((TextView) findView(R.id.age_distance_splash)).setText(getResources().getString(R.string.age) + " "
				+ mUser.age + "/" + getDistanceString(mUser.distance));
		((ImageView) findView(R.id.status_splash)).setImageResource(getStatusColor(mUser.online));
		// Offline (0) hides the status icon; any other value shows it with the colour from
		// getStatusColor.
		findView(R.id.status_splash).setVisibility(mUser.online == 0 ? View.GONE : View.VISIBLE);
		// Badges and the ribbon all read the stored association for this user id, so they agree
		// with AssociationHelper at load time.
		findView(R.id.favourite_splash).setVisibility(
				AssociationHelper.getInstance().getAssociations().getByKey(mUser.id).isFavourite == 1 ? View.VISIBLE
						: View.GONE);
		findView(R.id.friend_splash).setVisibility(
				AssociationHelper.getInstance().getAssociations().getByKey(mUser.id).isFriend == 1 ? View.VISIBLE
						: View.GONE);
		mFavouriteView.setInitialStatus(AssociationHelper.getInstance().getAssociations().getByKey(mUser.id).isFavourite == 1);
		mFavouriteView.setOnFavoriteStatusChangeListener(this);

		// set photos

		int count = mUser.albumCounts.public1 + mUser.albumCounts.unlockable;
		// The count adds public and unlockable albums; zero hides the label, otherwise the plural
		// resource formats it, e.g. 3 gives the "photo" plural for 3.
		if (count == 0)
			findView(R.id.no_photos_splash).setVisibility(View.GONE);
		else {
			findView(R.id.no_photos_splash).setVisibility(View.VISIBLE);
			((TextView) findView(R.id.no_photos_splash)).setText(getActivity().getResources().getQuantityString(
					R.plurals.photo, count, count));
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Restarting only while the view exists stops the loop once the fragment's view is gone.
		if (getView() != null) {
			findView(R.id.up_arrow_splash).startAnimation(mAlphaTranslation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onFinishAssociationService(boolean onPreview, int id, boolean success,
			JsonModels.Association association, MessagesJsonModels.Conversations conversations,
			MessagesJsonModels.Message message) {

		// The loader is hidden on every reply, even when the view is gone or the id belongs to
		// another card.
		hideLoader();
		if (getView() != null) {
			// Replies for other user ids or failed requests leave stored data and badges as they
			// are.
			if (mUser.id == id && success) {
				// Stores friend status as 1 when the server's friends text is "yes" in any case,
				// and favourite as 1 or 0.
				AssociationHelper.getInstance().insertAssociation(id,
						association.friends.equalsIgnoreCase("yes") ? 1 : 0, association.favorite ? 1 : 0);

				findView(R.id.favourite_splash).setVisibility(association.favorite ? View.VISIBLE : View.GONE);
				ProfileHelper.getInstance(getActivity()).updateProfile(association, id);
				ProfileHelper.getInstance(getActivity()).updateProfile(conversations, id);

				if (mParentFragment != null) {
					// The parent list is refreshed for the current preview type; on tablets the
					// pager is also rebuilt.
					mParentFragment.notifyListDataChanged(ProfileSummariesHelper.getInstance(getActivity())
							.getPreviewType(), false, false);
					if (getActivity() != null && getActivity().getResources().getBoolean(R.bool.isTablet))
						mParentFragment.changePager();
				}
			}

		}

		// The ribbon is always reset from the stored flag, so after a failure it springs back to
		// its earlier state.
		if (mFavouriteView != null) {
			mFavouriteView.setInitialStatus(AssociationHelper.getInstance().getAssociations().getByKey(mUser.id).isFavourite == 1);
		}
	}

	@Override
	public MenuActivity.AddShowListener getAddShowListener() {
		return null;
	}

	@Override
	public void onStatusChanged(boolean status) {
		// The add or remove action comes from the stored favourite flag, not from the status
		// argument.
		showLoader();
		mAssociationRequest
				.send(AssociationHelper.getInstance().getAssociations().getByKey(mUser.id).isFavourite == 1 ? "profile:association_remove"
						: "profile:association_add", "favorite", mUser.id, true);
	}

	@Override
	public void onAssociationLimitReached(String errorMessage, int id) {
		hideLoader();

		// At the limit nothing was stored, so the ribbon returns to the stored flag before the
		// limit error is shown.
		if (mFavouriteView != null) {
			mFavouriteView.setInitialStatus(AssociationHelper.getInstance().getAssociations().getByKey(id).isFavourite == 1);
		}

		switchToLimitError(true, errorMessage);
	}

}
