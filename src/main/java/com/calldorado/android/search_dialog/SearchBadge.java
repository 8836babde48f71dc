/*
 * Shows a floating badge over other apps after a call. When overlay mode is off, it starts
 * WicDialogActivity as the badge instead. In overlay mode, create adds a BadgeView and a hidden
 * CloseView as two overlay windows, fades the badge in and then pulses it. A touch listener drags
 * the badge within precomputed edges, removes it on a quick press or a drop at the screen bottom,
 * saves its Y position in the client config, and snaps it toward the nearer side. All state is
 * static and create returns while a badge exists, so at most one badge is shown. disable removes
 * both windows and ends the lockscreen polling run by scheduleLockscreenCheck.
 */
package com.calldorado.android.search_dialog;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.wic.WicDialogActivity;
import com.calldorado.util.ConsentUtils;
import com.calldorado.util.OverlayUtils;

import java.util.Calendar;

public class SearchBadge
{

	/**
	 * Non-null while a badge window exists. create returns early when it is set, and removeViews
	 * clears it.
	 */
	public static View wicRootView;
	public static View closeView;
	public static boolean badgeShown;
	/**
	 * Holds the handler of the latest lockscreen check. disable drops this reference, but it is
	 * the watchingLockscreen flag that stops further checks.
	 */
	public static Handler handler;

	static final String TAG = "SearchBadge";


	static WindowManager windowManager;
	private static WindowManager closeWindowManager;

	static WindowManager.LayoutParams badgeParams;
	private static WindowManager.LayoutParams closeParams;

	static ImageView badgeImage;
	static ImageView closeImage;

	static boolean inCloseArea;
	/**
	 * Pixel limits for badgeParams.x and badgeParams.y. create computes them, and the touch
	 * listener clamps drags to them.
	 */
	static int rightEdge;
	static int leftEdge;
	static int topEdge;
	static int bottomEdge;

	/**
	 * Set when the badge is released in the bottom strip. The snap runnables stop stepping while
	 * it is true.
	 */
	static boolean quitting;
	static boolean keepCloseVisible;
	/**
	 * Pixel distance of the next snap step. It doubles each frame and is set to 15 dp when a snap
	 * loop ends.
	 */
	static int animationStep;
	static HomeKeyWatcher homeKeyWatcher;

	/**
	 * Gates scheduleLockscreenCheck. create sets it and disable clears it, which ends the
	 * one-second polling loop.
	 */
	private static boolean watchingLockscreen = true;

	public static void create(final Activity activity)
	{
		final ClientConfig config = CalldoradoApplication.getInstance(activity).getClientConfig();
		CalldoradoLogger.debug(TAG, "SearchBadge.create()");
		// Three checks run in order: an existing badge, no overlay permission while overlay mode
		// is on, and the server switch. Each one ends the call with only a log line.
		if (wicRootView != null)
		{
			CalldoradoLogger.debug(TAG, "wicRootView not null, returning");
			return;
		}
		if (config.useOverlayBadge() && !OverlayUtils.canDrawOverlay(activity))
		{
			CalldoradoLogger.debug(TAG, "no overlay permission, returning");
			return;
		}
		if (!CalldoradoApplication.getInstance(activity).getClientConfig().isSearchBadgeEnabled())
		{
			CalldoradoLogger.debug(TAG, "disabled from server, returning");
			return;
		}
		if (!config.useOverlayBadge())
		{
			// Without overlay mode, WicDialogActivity is started one second later with isBadge
			// set. The Handler is bound to the calling thread, so that thread needs a Looper.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(activity, WicDialogActivity.class);
					intent.putExtra("isBadge", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			}, 1000);
		} else
		{

			StatsReceiver.sendEvent(activity, "aftercall_back_badge_shown", null);

			// This must run before the edge calculations below, which read the screen size from
			// ScreenMetrics.
			ScreenMetrics.init(activity);

			watchingLockscreen = true;


			// A home-key press fades the badge out. The watcher is stopped and the badge removed
			// only when that fade ends.
			homeKeyWatcher = new HomeKeyWatcher(activity);
			homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener()
			{
				@Override
				public void onHomeKeyPressed()
				{

					Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity,
							R.anim.cdo_fade_out);
					fadeOutAnimation.setAnimationListener(
							new Animation.AnimationListener()
							{

								@Override
								public void onAnimationEnd(
										Animation animation)
								{
									stopWatchingHomeButton();
									disable();
								}

								@Override
								public void onAnimationRepeat(
										Animation animation)
								{
								}

								@Override
								public void onAnimationStart(
										Animation animation)
								{
								}
							});
					badgeImage.setAnimation(fadeOutAnimation);

				}
			});
			homeKeyWatcher.startWatching();

				// The badge is marked shown before its views are built. removeViews resets the
				// flag only after the badge window is removed.
				badgeShown = true;
			wicRootView = new BadgeView(activity);

				closeView = new CloseView(activity);

				// 1004 and 1001 are the ids that CloseView and BadgeView give their images.
				closeImage = (ImageView) closeView.findViewById(1004);

				badgeImage = (ImageView) wicRootView.findViewById(1001);

			final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.cdo_fade_in);

			// When the fade-in ends, an endless scale pulse takes over. It scales from 100% to 90%
			// about the centre over 500 ms, then reverses, and repeats.
			animation.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationEnd(Animation animation)

				{
					if (badgeImage != null)
					{
						CalldoradoLogger.debug(TAG, "wicPulseAnimation shouldAnimate=true");

						Animation pulse = new ScaleAnimation(
								1.0F, 0.9F,   // Start and end values for the X axis scaling
								1.0F, 0.9F,   // Start and end values for the Y axis scaling
								Animation.RELATIVE_TO_SELF, 0.5F,   // Pivot point of X scaling
								Animation.RELATIVE_TO_SELF, 0.5F    // Pivot point of Y scaling
						);
						pulse.setDuration(300);   // animation duration in milliseconds
						pulse.setDuration(500); // animation duration in milliseconds
						pulse.setRepeatCount(Animation.INFINITE);  // Number of repetitions (0 means once)
						pulse.setRepeatMode(Animation.REVERSE);    // Reverse animation at the end
						pulse.setInterpolator(new AccelerateDecelerateInterpolator());
						badgeImage.startAnimation(pulse);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationStart(Animation animation)
				{
				}
			});

			badgeImage.setAnimation(animation);


			// The edges are window offsets measured from the screen centre. For example, a screen
			// 1080 wide with a view 150 wide gives rightEdge 465 and leftEdge -465. The view is not
			// laid out yet, so its measured size is used.
			wicRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			rightEdge = ScreenMetrics.getScreenWidth() / 2 - wicRootView.getMeasuredWidth() / 2;
			leftEdge = ScreenMetrics.getScreenWidth() / 2 - ScreenMetrics.getScreenWidth() + wicRootView.getMeasuredWidth() / 2;
			// Vertical limits subtract the full measured height rather than half of it. For a 2000
			// px screen and a 150 px view, topEdge is -850 and bottomEdge is 850.
			topEdge = ScreenMetrics.getScreenHeight() / 2 - ScreenMetrics.getScreenHeight() + wicRootView.getMeasuredHeight();
			bottomEdge = ScreenMetrics.getScreenHeight() / 2 - wicRootView.getMeasuredHeight();

			CalldoradoLogger.debug(TAG, "rightEdge = " + rightEdge + ",      leftEdge = " + leftEdge
					+ ",        topEdge = " + topEdge + ",        bottomEdge = " + bottomEdge);

			// When the stored raw Y is -1, the badge starts at the right edge, 120 dp above
			// bottomEdge. At density 2.0 with bottomEdge 850, that is y = 610.
			if (config.getBadgeRawY() == -1)
			{
				CalldoradoLogger.debug(TAG, "badgePosition = -1");
				windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

				// FLAG_NOT_FOCUSABLE keeps key input going to the window behind the badge.
				badgeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, rightEdge,
						bottomEdge - (activity != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, activity.getResources().getDisplayMetrics())) : 0),
						ConsentUtils.getOverlayWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
			} else
			{

				// Otherwise the saved raw Y is compared with the bottom 120 dp of the display. On
				// a 2000 px display at density 2.0 the limit is 1760. A saved raw Y of 1800 puts
				// the badge at the 120 dp default spot, while 1000 restores the saved window Y.
				float currentY = config.getBadgeRawY();
				int maxY;


				Display display = activity.getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				maxY = size.y;

				CalldoradoLogger.debug(TAG, "maxY = " + maxY);
				int closeAreaHeight = ConsentUtils.convertDpToPx(activity, 120);

				int closeareaLimit = maxY - closeAreaHeight;
				CalldoradoLogger.debug(TAG, "closeAreaHeight = " + closeAreaHeight);
				CalldoradoLogger.debug(TAG, "CloseareaLimit = " + closeareaLimit);
				CalldoradoLogger.debug(TAG, "currentY = " + currentY);
				boolean inCloseArea = currentY > closeareaLimit;

				CalldoradoLogger.debug(TAG, "inCloseArea " + inCloseArea);

				int badgeY;
				if (inCloseArea)
				{
					badgeY = bottomEdge - (activity != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, activity.getResources().getDisplayMetrics())) : 0);
				} else
				{
					badgeY = config.getBadgeY();
				}

				windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				badgeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, rightEdge,
						badgeY,
						ConsentUtils.getOverlayWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
			}
			windowManager.addView(wicRootView, badgeParams);


				closeWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				// The close window is anchored to the bottom. FLAG_NOT_TOUCH_MODAL lets touches
				// outside it reach other windows. It is added and then hidden until a press shows
				// it.
				closeParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						ConsentUtils.getOverlayWindowType(), WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT);
				closeParams.gravity = Gravity.BOTTOM;
				closeWindowManager.addView(closeView, closeParams);
				closeWindowManager.updateViewLayout(closeView, closeParams);

				closeView.setVisibility(View.GONE);


			// The listener keeps the drag state. DOWN records the window position, the raw touch
			// point and the time. MOVE offsets the window by the finger's travel. UP decides
			// between removing the badge, saving its position and snapping it.
			badgeImage.setOnTouchListener(new View.OnTouchListener()
			{
				private float startRawX;
				private float startRawY;

				private int startX;
				private int startY;
				private long downTime;

				@Override
				public boolean onTouch(final View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:

							startX = badgeParams.x;
							startY = badgeParams.y;

							startRawX = event.getRawX();
							startRawY = event.getRawY();

							downTime = Calendar.getInstance().getTimeInMillis();

							// Otherwise the press shows the close target with a 300 ms scale-in
							// that grows from its bottom centre.
							if (inCloseArea)
							{

								if (closeView != null)
								{
									closeView.setVisibility(View.GONE);
								}
							} else
							{

								closeView.setVisibility(View.VISIBLE);

								Animation closeButtonAnimation = new ScaleAnimation(
										0, 1,   // Start and end values for the X axis scaling
										0, 1,   // Start and end values for the Y axis scaling
										Animation.RELATIVE_TO_SELF, 0.5f,   // Pivot point of X scaling
										Animation.RELATIVE_TO_SELF, 1f);    // Pivot point of Y scaling
								closeButtonAnimation.setDuration(300);   // animation duration in milliseconds
								closeImage.startAnimation(closeButtonAnimation);


							}

							if (event.getRawY() <= ScreenMetrics.getScreenHeight() - badgeImage.getHeight())
							{
								keepCloseVisible = true;
							}

							return true;

						case MotionEvent.ACTION_MOVE:

							// The new position is the start position plus the finger's travel,
							// then clamped. For example, a start x of 465 dragged 100 px right
							// gives 565, which is clamped to a rightEdge of 465.
							badgeParams.x = startX + (int) (event.getRawX() - startRawX);
							badgeParams.y = startY + (int) (event.getRawY() - startRawY);


							if (badgeParams.x > rightEdge)
							{
								badgeParams.x = rightEdge;
							} else if (badgeParams.x < leftEdge)
							{
								badgeParams.x = leftEdge;
							}

							if (badgeParams.y < topEdge)
							{
								badgeParams.y = topEdge;
							} else if (badgeParams.y > bottomEdge)
							{
								badgeParams.y = bottomEdge;
							}


							windowManager.updateViewLayout(wicRootView, badgeParams);

							if (event.getRawY() < ScreenMetrics.getScreenHeight() - badgeImage.getHeight())
							{
								keepCloseVisible = true;
							}


							return true;

						case MotionEvent.ACTION_UP:

							// The press duration decides the gesture. Under 200 ms with under
							// 150 px of sideways travel counts as a tap: it brings CallerIdActivity
							// to the front and removes the badge, and removes it even if starting
							// the activity fails.
							long delta = Calendar.getInstance().getTimeInMillis() - downTime;

							//checking for button clicked
							if (delta < 200 && Math.abs(event.getRawX() - startRawX) < 150f)
							{


								StatsReceiver.sendEvent(activity, "aftercall_back_badge_click", null);
								try
								{
									homeKeyWatcher.stopWatching();

									Intent intent = new Intent(activity, CallerIdActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

									activity.startActivityIfNeeded(intent, 0);
									disable();
								} catch (Exception e)
								{
									disable();
									e.printStackTrace();
								}
							}

							// A press under 200 ms with more than 150 px of sideways travel also
							// removes the badge. These branches return before the position is
							// saved.
							float xDiff = event.getRawX() - startRawX;


							if ((Math.abs(xDiff) > 150f) && delta < 200)
							{
								stopWatchingHomeButton();
								disable();
								return true;
							}

							if ((Math.abs(xDiff) < 150f) && delta < 200)
							{
								stopWatchingHomeButton();
								disable();
								return true;
							}

							// Only a release of at least 200 ms gets here. Its raw Y and window Y
							// are stored so the next create can restore the height.
							config.setBadgeRawY(event.getRawY());
							config.setBadgeY(badgeParams.y);


							if (!inCloseArea)
							{

								CalldoradoLogger.debug(TAG, "detectQuit()");

								// Releasing within one badge height of the screen bottom counts as
								// a drop on the close target. quitting is set, which keeps the
								// snap loop from stepping, and the badge is removed.
								int y = (int) event.getRawY();
								if (y >= ScreenMetrics.getScreenHeight() - badgeImage.getHeight())
								{
									quitting = true;
									stopWatchingHomeButton();
									disable();
								} else
								{
									quitting = false;
								}


								if (closeView != null)
								{
									closeView.setVisibility(View.VISIBLE);
								}

							}

							if (closeView != null)
							{
								// The close target is hidden after every release that reaches this
								// point.
								closeView.setVisibility(View.GONE);
							}

							if (event.getRawY() <= ScreenMetrics.getScreenHeight() - badgeImage.getHeight())
							{
								keepCloseVisible = true;
							}

							// The release point picks the snap side. On a 1080 px screen,
							// releasing at x 400 snaps left, and releasing at x 540 or more snaps
							// right.
							int middle = ScreenMetrics.getScreenWidth() / 2;
							if (middle > (int) event.getRawX())
							{


								CalldoradoLogger.debug(TAG, "ACTION UP - RUN LEFT");


								//we are moving to the left
								if (wicRootView != null && badgeImage != null)
								{

									if (!quitting)
									{
										CalldoradoLogger.debug(TAG, "Animating to left edge " + true + ", windowParams.x=" + badgeParams.x);
										final Handler moveTo = new Handler();
										// Each 16 ms frame moves the badge by animationStep and
										// then doubles the step, starting at 1 dp. At density 2.0
										// the steps are 2, 4, 8, 16 px, and so on. The loop ends
										// once x reaches leftEdge or quitting is set.
										animationStep = (activity != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics())) : 0);
										moveTo.postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												if ((badgeParams.x > leftEdge) && !quitting)
												{
													CalldoradoLogger.debug(TAG, "AnimationStepSize=" + animationStep);
													badgeParams.x = badgeParams.x - animationStep;
													animationStep = animationStep * 2;
													if (wicRootView != null)
													{
														windowManager.updateViewLayout(wicRootView, badgeParams);
														// The next frame is posted only while the badge view
														// still exists, so removing the badge mid-snap ends
														// the loop.
														moveTo.postDelayed(this, 16);
													}
												} else
												{
													animationStep = (activity != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics())) : 0);
												}
											}
										}, 16);
									}
								}
							}
							//If the finger was released on the right half of the screen
							else if (middle <= (int) event.getRawX())
							{

								CalldoradoLogger.debug(TAG, "ACTION UP - RUN RIGHT");

								//we are moving to the right
								if (wicRootView != null && badgeImage != null)
								{

									if (!quitting)
									{
										CalldoradoLogger.debug(TAG, "Animating to left edge " + false + ", windowParams.x=" + badgeParams.x);
										final Handler moveTo = new Handler();
										animationStep = (activity != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics())) : 0);
										moveTo.postDelayed(new Runnable()
										{
											@Override
											public void run()
											{
												// Mirrors the left snap, stepping x up toward
												// rightEdge with the same doubling step.
												if ((badgeParams.x < rightEdge) && !quitting)
												{
													badgeParams.x = badgeParams.x + animationStep;
													animationStep = animationStep * 2;
													if (wicRootView != null)
													{
														windowManager.updateViewLayout(wicRootView, badgeParams);
														moveTo.postDelayed(this, 16);
													}
												} else
												{
													animationStep = (activity != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics())) : 0);
												}
											}
										}, 16);
									}
								}
							}

							return true;

						default:
							break;
					}
					// Other actions, such as cancel, are not consumed.
					return false;
				}
			});


		}
	}

	/**
	 * Removes both overlay windows immediately. Each removal catches its own errors, so a failure
	 * on the badge does not stop the close view from being removed. Both references are cleared
	 * either way, which lets create build a new badge.
	 */
	static void removeViews()
	{
		CalldoradoLogger.debug(TAG, "removeWindowManagersAndViews()");
		if (wicRootView != null)
		{
			try
			{
				windowManager.removeViewImmediate(wicRootView);
				// badgeShown is reset only when this removal succeeds.
				badgeShown = false;
			} catch (IllegalArgumentException e)
			{
				CalldoradoLogger.logException(TAG, "IllegalArgumentException", e);
			} catch (Exception e)
			{
				CalldoradoLogger.logException(TAG, "Exception", e);
			}
		}

		if (closeView != null)
		{
			try
			{
				closeWindowManager.removeViewImmediate(closeView);
			} catch (IllegalArgumentException e)
			{
				CalldoradoLogger.logException(TAG, "IllegalArgumentException", e);
			} catch (Exception e)
			{
				CalldoradoLogger.logException(TAG, "Exception", e);
			}
		}

		wicRootView = null;
		closeView = null;

	}

	public static void stopWatchingHomeButton()
	{
		CalldoradoLogger.debug(TAG, "stopWatchingHomeButton()");
		try
		{
			if (homeKeyWatcher != null)
			{

				homeKeyWatcher.stopWatching();

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clearing watchingLockscreen stops a pending lockscreen check from rescheduling. Dropping the
	 * handler reference does not cancel a runnable that is already posted.
	 */
	public static void disable()
	{

		watchingLockscreen = false;
		if (handler != null)
		{
			handler = null;
		}
		removeViews();
	}

	/**
	 * Polls the keyguard after the given delay. A locked device removes the badge; otherwise the
	 * check reschedules itself every 1000 ms until disable clears watchingLockscreen. Each run
	 * replaces the static handler with a new one bound to the calling thread.
	 */
	public static void scheduleLockscreenCheck(final Context context, final int milliseconds)
	{
		CalldoradoLogger.debug(TAG, "shouldRunLockscreenCheck = " + watchingLockscreen);
		if (watchingLockscreen)
		{
			handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (context != null && watchingLockscreen)
					{
						boolean isLocked;
						KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
						// isKeyguardLocked needs API 16. Below that level, or when the keyguard
						// service is missing, the loop ends without removing the badge.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							if (keyguardManager != null)
							{
								isLocked = keyguardManager.isKeyguardLocked();
								CalldoradoLogger.debug(TAG, "isLocked=" + isLocked);

								if (isLocked)
								{
									stopWatchingHomeButton();
									disable();

								} else
								{
									scheduleLockscreenCheck(context, 1000);
								}

							} else
							{
								CalldoradoLogger.debug(TAG, "keyguardManager==null");
							}
						}
					} else
					{
						CalldoradoLogger.debug(TAG, "context is null, shouldRunLockscreenCheck = " + watchingLockscreen);
					}
				}
			}, milliseconds);
		}

	}
}
