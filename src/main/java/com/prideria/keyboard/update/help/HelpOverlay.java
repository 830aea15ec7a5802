/*
 * Shows a translucent help overlay window above the keyboard view for one numbered tutorial step.
 * It draws pulsing dots, a hand image, dashed guide lines and arrows at positions worked out from
 * the keyboard's size and key bounds. show records the step in mode, cancels the queued delayed
 * action, dismisses any dialog and popups, adds a new layout to the window manager, then hands off
 * to a builder for that step. Several builders chain delayed runnables through the shared
 * pendingAction field, and some end by asking the help manager to switch to the next step. Touches
 * on the overlay set the activity orientation and then either show a welcome message or hide the
 * help and pass the event on to the keyboard view.
 */
package com.prideria.keyboard.update.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ime.core.service.EditorWrapper;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import app.request.ServiceRequesterPool;
import app.request.model.GetRequest;
import app.ui.MainHandler;

import com.prideria.keyboard.R;
import com.prideria.keyboard.app.FlinkApplication;
import com.prideria.keyboard.keyboards.views.FlinkKeyboardView;
import com.prideria.keyboard.model.WordEntry;
import com.prideria.keyboard.ui.webpopup.PopupStore;
import com.prideria.keyboard.update.BitmapCache;
import com.prideria.keyboard.update.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is the touch listener for its own overlay layout and keeps the current layout,
 * step, dialog and pending action between calls to show, so a later show can cancel what an
 * earlier one queued.
 */
public class HelpOverlay implements View.OnTouchListener {
	/** Draws either a dashed guide line or an arrow bitmap. */
	class HelpShape extends View {

		/**
		 * Null selects line mode; otherwise this image is drawn with its top-left corner at the
		 * start point.
		 */
		private Bitmap bitmap;
		/**
		 * Read from a dimension resource and applied as a shadow layer on every draw.
		 */
		private float shadowRadius;
		private Paint paint;
		/**
		 * The coordinates are in the view's own pixels; the end point is read only in line mode.
		 */
		private int startX;
		private int startY;
		private int endX;
		private int endY;

		/**
		 * In line mode the paint gets a white dashed stroke whose dash length is 5 dp converted to
		 * pixels through the display metrics, so at density 2 that is 10 px.
		 */
		public HelpShape(Context context, int startX, int startY, int endX,
				int endY, Bitmap bitmap, boolean fill) {
			super(context);
			this.startX = startX;
			this.startY = startY;
			this.endX = endX;
			this.endY = endY;
			paint = new Paint();
			paint.setAntiAlias(true);
			if (bitmap == null) {
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(4);
				float dash = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context
						.getResources().getDisplayMetrics());
				paint.setPathEffect(new DashPathEffect(
						new float[] { dash, dash, dash }, dash));
				paint.setColor(Color.WHITE);
			} else {
				paint.setFilterBitmap(true);
				this.bitmap = bitmap;
			}
			// These settings run for both modes after the branch, so they replace the style, width
			// and colour chosen above; onDraw sets white again before drawing a line.
			this.shadowRadius = context.getResources().getDimension(R.dimen.shadow_dimen);
			paint.setStrokeWidth(5);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setColor(Color.BLACK);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// A zero offset with a black shadow surrounds the shape evenly, which keeps a white
			// line visible on a light background.
			paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
			if (bitmap == null) {
				paint.setColor(Color.WHITE);
				canvas.drawLine(startX, startY, endX, endY, paint);
			} else {
				canvas.drawBitmap(bitmap, startX, startY, paint);
			}
		}
	}

	/**
	 * Maps the two flags to degrees: vertical with flip gives 90, vertical alone gives -90, flip
	 * alone gives 180, and neither gives 0.
	 */
	private float arrowRotation(boolean rotVertical, boolean flipHorizontal){
		if(rotVertical){
			if(flipHorizontal){
				return 90.0f;
			}
			return -90.0f;
		}	
		if(flipHorizontal){
			return 180.0f;
		}
		return 0;
	}

	/**
	 * Rotates the source arrow, wraps it in a HelpShape that fills the layout's coordinate space,
	 * and adds it to the layout. Callers pass a null arrow when they want the dashed line from (x,
	 * y) to (endX, endY).
	 */
	private void addHelpArrow(RelativeLayout layout, final int x, final int y,
			final int endX, final int endY, Bitmap oriArrow,
			boolean rotVertical, boolean flipHorizontal) {
		Bitmap arrow = BitmapUtil.rotateBitmap(oriArrow, arrowRotation(rotVertical, flipHorizontal));
		HelpShape shape = new HelpShape(context, x, y, endX, endY, arrow, false);
		layout.addView(shape);
		// Only a real arrow gets the breathing effect: a scale from 1 to 1.05 about its centre,
		// 500 ms each way, reversing forever.
		if(oriArrow != null){
			ScaleAnimation animation = new ScaleAnimation(1, 1.05f, 1, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(500);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(Animation.INFINITE);
			shape.startAnimation(animation);
		}
	}

	/**
	 * Every hand movement built here lasts 1000 ms and restarts from the beginning forever,
	 * because no reverse repeat mode is set.
	 */
	private TranslateAnimation createTranslateAnimation( int fromXType,
			float fromXValue, int toXType, float toXValue, int fromYType,
			float fromYValue, int toYType, float toYValue) {
		TranslateAnimation animation = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue,
				fromYType, fromYValue, toYType, toYValue);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		return animation;
	}

	/**
	 * The flags add centring or top-alignment rules on a wrap-content parameter set; a later
	 * assignment can still override its width and height.
	 */
	private RelativeLayout.LayoutParams createLayoutParams(boolean horizontal,
			boolean vertical, boolean top) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (horizontal) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		if (vertical) {
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		if (top) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		return params;
	}
	/**
	 * The overlay window is anchored at the top and is not focusable, so key input stays with the
	 * editor while the overlay still gets touches. The margins are stored exactly as given.
	 */
	private WindowManager.LayoutParams createOverlayParams(int x,
			int y, int height, int width, int hMargin, int vMargin) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.horizontalMargin = hMargin;
		params.verticalMargin = vMargin;
		params.gravity = Gravity.TOP;
		params.x = x;
		params.y = y;
		params.height = height;
		params.width = width;
		
		params.flags =  
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
			WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING |
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		params.format = PixelFormat.TRANSLUCENT;
		return params;
	}
	private void addCircleAt(RelativeLayout layout, int circle,
			boolean horizontal, boolean vertical, boolean top) {
		RelativeLayout.LayoutParams params = createLayoutParams(horizontal,
				vertical, top);
		addDot(layout, params, circle);
	}

	/**
	 * Grows the view from 1 to 1.5 about its centre while fading it from opaque to clear, both
	 * over 500 ms and repeated forever. The set is built with false so each animation keeps its
	 * own interpolator.
	 */
	private void pulse(View view) {
		AnimationSet set = new AnimationSet(false);
		ScaleAnimation animation = new ScaleAnimation(1, 1.5f, 1, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setRepeatCount(Animation.INFINITE);

		animation.setDuration(500);
		AlphaAnimation animation2 = new AlphaAnimation(1, 0);
		animation2.setRepeatCount(Animation.INFINITE);
		animation2.setDuration(500);

		set.addAnimation(animation);
		set.addAnimation(animation2);
		view.startAnimation(set);
	}

	/**
	 * Forces the parameters to a square of side circle and then adds the dot image, which starts
	 * pulsing at once.
	 */
	private void addDot(RelativeLayout layout,
			RelativeLayout.LayoutParams params, int circle) {
		params.height = circle;
		params.width = circle;
		ImageView img = new ImageView(context);
		img.setId(R.drawable.shape_circle);
		img.setImageResource(R.drawable.circle_with_dot);
		img.setScaleType(ScaleType.CENTER_INSIDE);
		if (params != null) {
			layout.addView(img, params);
		} else {
			layout.addView(img);
		}
		pulse(img);
	}

	/**
	 * Context given to the latest show; onTouch casts it to Activity and setCandidatesShown uses
	 * the keyboard view's context.
	 */
	Context context;
	FlinkKeyboardView keyboardView;
	protected Dialog helpDialog;
	private int height;
	private RelativeLayout helpLayout;
	private WindowManager windowManager;
	/**
	 * The most recently posted delayed stage. show removes only this runnable from the old layout,
	 * so each stage must store itself here before posting.
	 */
	Runnable pendingAction;
	/**
	 * The step in progress. Delayed runnables compare it with their own step and skip their work
	 * once show has moved on.
	 */
	int mode;
	private int width;
	/**
	 * The hand bitmap is scaled to a magnitude-by-magnitude square through the bitmap cache, and
	 * its top-left corner is placed by the margins. The animation is optional.
	 */
	private void addHand(RelativeLayout layout,
			int y, int x, int magnitude,
			Animation an) {
		ImageView img = new ImageView(context);
		Bitmap hand = BitmapCache.getInstance(context).getScaledBitmap(R.drawable.hand, magnitude, magnitude);
		img.setImageBitmap(hand);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = y;
		params.leftMargin = x;
		layout.addView(img, params);
		if(an != null){
			img.startAnimation(an);
		}
	}
	/**
	 * Puts a dot centred on the key and the hand's corner at the dot's centre. With key x=100,
	 * y=20, w=60, h=80 and dot 40: top=20+20=40, left=100+10=110, and the hand goes at (130, 60).
	 * The dot becomes child 0 and the hand child 1, which later code reads with getChildAt(1). A
	 * missing key adds nothing.
	 */
	private void highlightKey(int code, 
			final RelativeLayout layout, int size, int dot_size) {
		Key key = findKeyByCode(code);
		if(key == null){
			return;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int keyTopMargin = key.y;
		int keyHeight = key.height;
		int topMargin = keyTopMargin+((keyHeight - dot_size) >> 1);
		params.topMargin = topMargin;
		
		int keyLeftMargin = key.x;
		int keyWidth = key.width;
		int leftMargin = keyLeftMargin + ((keyWidth - dot_size) >> 1);
		params.leftMargin = leftMargin;
		addDot(layout, params, dot_size);
		int offset = dot_size>>1;
		addHand(layout, topMargin  + offset, leftMargin + offset, (size >> 1), null);
	}
	/**
	 * Three chained stages. After 2000 ms it opens the space-key popup and slides the hand. After
	 * 2550 ms more it types a sample or fetches a word. After 1500 ms more it advances the step.
	 * Each stage replaces pendingAction before it is posted.
	 */
	private void showAutoTextHint(final boolean webText, final RelativeLayout layout, int size, int dot_size){
		highlightKey(' ', layout, size, dot_size);
		pendingAction = new Runnable(){
			public void run(){
				// Runs 2000 ms after show. It returns if the step has changed since it was
				// posted.
				if(mode != 14 && mode != 18){
					return;
				}
				// Step 18 tells the keyboard view to use the auto-text help window; step 14 turns
				// it off.
				keyboardView.setAutoTextHelpWindow(mode == 18);
				keyboardView.showKeyPopup(keyboardView.getContext(), findKeyByCode(' '), false, false);
				pendingAction = new Runnable(){
					public void run() {
						// The keyboard view's context must be the EditorWrapper service, or this
						// cast throws.
						final EditorWrapper wrapper = (EditorWrapper) keyboardView.getContext();
						if(mode == 14){
							wrapper.commitText("I'driving right now." +
									"I'll call you back as soon as posible.");
						}else if(mode == 18){
							// Builds a request that does not need the network and submits it to
							// requester 2; ResultReceiver delivers the result on the main handler.
							GetRequest.GetRequestBuilder builder = new GetRequest.GetRequestBuilder();
							builder.setRequiresNetwork(false);
							ResultReceiver receiver = new ResultReceiver(MainHandler.getInstance()){
								@Override
								protected void onReceiveResult(int resultCode,Bundle resultData) {
									switch (resultCode) {
									// Only result code 1 is handled. The first command's short
									// word is typed, followed by a space.
									case 1:
										ArrayList data = resultData.getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
										if(data != null && data.size() > 0){
											WordTyper.getInstance().typeWord(600, keyboardView, ((WordEntry) data.get(0)).getKey()+" ");
										}
										break;
									}
								}
							};
							builder.setResultReceiver(receiver);
							ServiceRequesterPool.getInstance(context).getRequester(2).submit(builder.build());
							
						}
						// The last stage moves from 14 to 15 or from 18 to 19, and only while the
						// step has not changed.
						pendingAction = new Runnable(){
							public void run() {
								if(mode == 14){
									EditorWrapper.HelpManager.getInstance().switchStep(14, 15);
								}else if(mode == 18){
									EditorWrapper.HelpManager.getInstance().switchStep(18, 19);
								}
							}
						};
						layout.postDelayed(pendingAction , 1500);
					}
				};
				Key key = findKeyByCode(' ');
				// deltaX moves the hand from the space key's centre to the keyboard's centre. With
				// width 1080, a key at x=200 and w=400 has its centre at 400, so deltaX=140.
				double halfWidth = keyboardView.getWidth();
				halfWidth*=0.5;
				int deltaX = ((int)halfWidth) - (key.x + (key.width >> 1));
				final int keyTop = (key.y);
				TranslateAnimation anime = new TranslateAnimation(Animation.ABSOLUTE , 0, Animation.ABSOLUTE ,
						deltaX,Animation.ABSOLUTE,0,Animation.ABSOLUTE,-keyTop+10);
				anime.setDuration(1300);
				anime.setStartOffset(1000);
				// Child 1 is the hand that highlightKey added.
				layout.getChildAt(1).startAnimation(anime);
				// 1000 + 1300 + 250 = 2550 ms, so the next stage fires 250 ms after the hand
				// animation ends.
				layout.postDelayed(pendingAction, 1000+1300+250);
			}};
		// Every stage stores its runnable in pendingAction before posting it. show can then
		// cancel whichever stage is queued at that moment.
		layout.postDelayed(pendingAction, 2000);
	}

	/**
	 * After 3000 ms, step 12 shows popup list 0 anchored at the '@' key and step 13 shows list 1
	 * at the '.' key; the hand view is passed along. Any other step shows nothing.
	 */
	private void showWebPopup(final int code, final RelativeLayout layout, int size, int dot_size){
		highlightKey(code, layout, size, dot_size);
		pendingAction = new Runnable(){
			public void run() {
				if(mode == 12){
					keyboardView.showPopupList(PopupStore.getInstance(context).getPopups(0), 
							findKeyByCode('@'),true, layout.getChildAt(1));
				}else if(mode == 13){
					keyboardView.showPopupList(PopupStore.getInstance(context).getPopups(1), 
							findKeyByCode('.'),true,layout.getChildAt(1));
				}
			}
		};
		layout.postDelayed(pendingAction, 3000);
	}
	/**
	 * The hand slides left by one space-key width, starting after 1 s and taking 1 s. When it
	 * ends, candidates are hidden and it slides right by one width after a further 2 s. When that
	 * ends, candidates are shown again and the step moves from 16 to 17 after 800 ms.
	 */
	private void showSpaceSwipeHint(final RelativeLayout layout, int size, int dot_size){
		highlightKey(' ', layout, size, dot_size);
		Key key = findKeyByCode(' ');
		final TranslateAnimation anime = new TranslateAnimation(Animation.ABSOLUTE , 0, Animation.ABSOLUTE ,
				-key.width,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
		final TranslateAnimation anime2 = new TranslateAnimation(Animation.ABSOLUTE , 0, Animation.ABSOLUTE ,
				key.width,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
		anime.setDuration(1000);
		anime.setStartOffset(1000);
		anime.setRepeatMode(Animation.REVERSE);
		anime.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation arg0) {
				// Changes a stored preference and shows a toast, and only when the stored value
				// differs.
				setCandidatesShown(false);
				keyboardView.invalidate();
				layout.getChildAt(1).startAnimation(anime2);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

		});
		anime2.setStartOffset(2000);
		anime2.setDuration(1000);
		anime2.setRepeatMode(Animation.REVERSE);
		anime2.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation arg0) {
				setCandidatesShown(true);
				keyboardView.invalidate();
				pendingAction = new Runnable(){
					public void run() {
						EditorWrapper.HelpManager.getInstance().switchStep(16, 17);
					}
				};
				// This is posted on keyboardView rather than on the layout. show's
				// removeCallbacks on the layout does not reach it, and it does not check the mode.
				keyboardView.postDelayed(
						pendingAction, 
				800);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

		});
		layout.getChildAt(1).startAnimation(anime);
	}
	/**
	 * The mode parameter shadows the field but receives the same value from show. The dot sits at
	 * the delete key's top edge, shifted right by half a dot. Step 9 moves the hand down 35% of
	 * the parent height, step 8 moves it up 60%, and step 7 moves it left.
	 */
	private void showDeleteKeyHint(RelativeLayout layout, int size, int dot_size, int mode){
		final Key key = findKeyByCode(Keyboard.KEYCODE_DELETE);
		if(key == null){
			return;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final int offset = (dot_size >> 1);
		final int topMargin = (key.y);
		params.topMargin = topMargin;
		final int keyLeftMargin = key.x;
		final int leftMargin = keyLeftMargin + offset;
		params.leftMargin = leftMargin;
		addDot(layout, params, dot_size);
		int size2 = size >> 1;

		// The arrow is size/2 by 15. If the cache returns null, each case stops after drawing the
		// dashed line.
		final Bitmap arrow = BitmapCache.getInstance(context).getScaledBitmap(R.drawable.arrow, size2, 15);
		
		switch(mode){
		case 9:
			TranslateAnimation downAnimation = new TranslateAnimation(Animation.ABSOLUTE , 0,
					Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 0.35f);
			downAnimation.setDuration(1000);
			downAnimation.setRepeatCount(Animation.INFINITE);
			addHand(layout, topMargin, keyLeftMargin + dot_size, size2, downAnimation);
			addHelpArrow(layout, leftMargin + offset, topMargin + offset, leftMargin + offset, height, null, true, false);
			if(arrow == null){
				return;
			}
			addHelpArrow(layout, keyLeftMargin - dot_size, topMargin + dot_size, keyLeftMargin - dot_size, height, arrow, false, true);
			break;
		case 8:
			TranslateAnimation upwardsAnimation = new TranslateAnimation(Animation.ABSOLUTE , 0,
					Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -0.6f);
			upwardsAnimation.setDuration(1000);
			upwardsAnimation.setRepeatCount(Animation.INFINITE);
			addHand(layout, topMargin + offset, keyLeftMargin + dot_size, size2, upwardsAnimation);
			addHelpArrow(layout, keyLeftMargin + dot_size, topMargin - size2, keyLeftMargin + dot_size, topMargin, null, false, false);
			if(arrow == null){
				return;
			}
			addHelpArrow(layout, keyLeftMargin - dot_size, topMargin - arrow.getHeight() , keyLeftMargin - dot_size, topMargin, arrow, false, false);
			break;
		case 7:
			// The leftward target is a fraction of the parent width. With width 1080 and size2 300
			// that is about -0.278, so the hand moves about 300 px left.
			TranslateAnimation leftAnimation = createTranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_PARENT, -(float)size2/width, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			addHand(layout, topMargin + offset, keyLeftMargin, size2, leftAnimation);
			addHelpArrow(layout, keyLeftMargin - size2, topMargin + offset,leftMargin, topMargin + offset, null, true, false);
			if(arrow == null){
				return;
			}
			addHelpArrow(layout, keyLeftMargin - size2, topMargin - dot_size - offset, keyLeftMargin, topMargin - dot_size - offset, arrow, true, false);
			break;
		}
	}
	/**
	 * Key preview is turned off for this step. A dashed line runs from the vertical middle up to
	 * the top, and a 30 px narrower arrow sits left of the circle.
	 */
	private void showSwipeUpHint(RelativeLayout layout, int size, 
			int topMargin, int leftMargin, 
			int hand_size, Animation anime){
		keyboardView.setPreviewEnabled(false);
		addCircleAt(layout, size, true, true, false);
		addHand(layout, topMargin, leftMargin, (hand_size >> 1), anime);
		addHelpArrow(layout, leftMargin, height>>1, leftMargin, 0, null, false, false);
		Bitmap arrow = BitmapCache.getInstance(context).getScaledBitmap(R.drawable.arrow, hand_size - 30, 15);
		if(arrow == null){
			return;
		}
		addHelpArrow(layout, leftMargin - size - arrow.getWidth(), topMargin - arrow.getHeight(),hand_size - 30, 15, arrow, false, false);
	}
	/**
	 * Only a centred pulsing circle and a still hand; touching the overlay at this step shows the
	 * welcome message.
	 */
	private void showTapHint(RelativeLayout layout, int size, 
			int topMargin, int leftMargin, int hand_size){
		addCircleAt(layout, size, true, true, false);
		addHand(layout, topMargin, leftMargin, (hand_size >> 1), null);
	}
	/**
	 * The dashed line runs left by half of hand_size from the centre, and a vertically rotated
	 * arrow sits two circle widths left.
	 */
	private void showSwipeLeftHint(RelativeLayout layout, int size, 
			int topMargin, int leftMargin, int hand_size, Animation anime){
		addCircleAt(layout, size, true, true, false);
		addHand(layout, topMargin, leftMargin, (hand_size >> 1), anime);
		int size2 = hand_size >> 1;
		addHelpArrow(layout, leftMargin, height>>1, leftMargin - size2, height>>1, null, false, false);
		Bitmap arrow = BitmapCache.getInstance(context).getScaledBitmap(R.drawable.arrow, size2, 15);
		if(arrow == null){
			return;
		}
		addHelpArrow(layout, leftMargin - (size << 1) - arrow.getWidth(), topMargin - arrow.getHeight(),
				size2, 15, arrow, true, false);
	}
	/**
	 * The passed margins are replaced: the circle is pinned to the top, and the hand goes to its
	 * centre. With width 1080 and size 75: size2=37 and left=502+37=539.
	 */
	private void showSwipeDownHint(RelativeLayout layout, int size, 
			int topMargin, int leftMargin, int hand_size, Animation anime){
		addCircleAt(layout, size, true, false, true);
		int size2 = size >> 1;
		topMargin = size2;
		leftMargin = ((width - size) >> 1) + size2;
		addHand(layout, topMargin, leftMargin, (hand_size >> 1), anime);
		addHelpArrow(layout, leftMargin, topMargin, leftMargin, topMargin + (height >> 1), null, false, false);
		// The arrow is made 30 px narrower than hand_size; the hand above has already used the
		// full value.
		hand_size -= 30; 
		Bitmap arrow = BitmapCache.getInstance(context).getScaledBitmap(R.drawable.arrow, hand_size, 15);
		if(arrow == null){
			return;
		}
		addHelpArrow(layout, leftMargin - size - arrow.getWidth(), size << 1, hand_size, 15, arrow, false, true);
	}
	/**
	 * The dashed line runs right by half of hand_size from the centre, and the arrow is rotated
	 * and flipped.
	 */
	private void showSwipeRightHint(RelativeLayout layout, int size, 
			int topMargin, int leftMargin, int hand_size, 
					TranslateAnimation anime){
		addCircleAt(layout, size, true, true, false);
		int size2 = hand_size >> 1;
		addHand(layout, topMargin, leftMargin, size2, anime);
		addHelpArrow(layout, leftMargin , height>>1, leftMargin + size2, height>>1, null, false, false);
		Bitmap arrow = BitmapCache.getInstance(context).getScaledBitmap(R.drawable.arrow, size2, 15);
		if(arrow == null){
			return;
		}
		addHelpArrow(layout, leftMargin + arrow.getWidth(), topMargin - arrow.getHeight(),
				size2, 15, arrow, true, true);
	}
	/**
	 * Step 5 uses the pinch frame animation and every other step uses the stretch one. The cast
	 * needs the drawable resource to be a frame animation.
	 */
	private void showGestureImage(RelativeLayout layout, int mode){
		RelativeLayout.LayoutParams params = createLayoutParams(true,
				true, false);
		ImageView img = new ImageView(context);
		int res = R.drawable.anim_stretch;
		if(mode == 5){
			res = R.drawable.anim_pinch;
		}
		img.setImageResource(res);
		layout.addView(img, params);
		AnimationDrawable anim = (AnimationDrawable) img.getDrawable();
		anim.start();
	}
	/**
	 * Sends the web key at once and highlights the bookmark key. After 3000 ms, if the step is
	 * still 11, it handles the bookmark key, and 6000 ms later it sends the web key again.
	 */
	private void showWebKeyHint(final RelativeLayout layout, int size, int dot_size){
		keyboardView.sendKey(EditorWrapper.KEYCODE_WEB, null, KeyEvent.KEYCODE_UNKNOWN);
		highlightKey(EditorWrapper.KEYCODE_ADD_BOOKMARK, layout, size, dot_size);
		pendingAction = new Runnable(){
			public void run() {
				if(mode == 11){
					final EditorWrapper wrapper = (EditorWrapper) keyboardView.getContext();
					wrapper.handleKey(EditorWrapper.KEYCODE_ADD_BOOKMARK, true);
					pendingAction = new Runnable(){
						public void run() {
							keyboardView.sendKey(EditorWrapper.KEYCODE_WEB, null, KeyEvent.KEYCODE_UNKNOWN);
						}
					};
					layout.postDelayed(pendingAction, 6000);
				}
				
			}
		};
		layout.postDelayed(pendingAction, 3000);
	}
	/**
	 * After 4500 ms, if the step is still 15, it opens the help dialog and keeps it so show can
	 * dismiss it. After 1500 ms more it closes the dialog and moves the step from 15 to 16.
	 */
	private void showDialogHint(final RelativeLayout layout, int size, int dot_size){
		highlightKey('\n', layout, size, dot_size);
		pendingAction = new Runnable(){
			public void run() {
				if(mode == 15){
					EditorWrapper wrapper = (EditorWrapper) keyboardView.getContext();
					helpDialog = wrapper.showHelpDialog();
					pendingAction = new Runnable(){
						public void run(){
							if(helpDialog != null){
								helpDialog.dismiss();
							}
							if(mode == 15){
								EditorWrapper.HelpManager.getInstance().switchStep(15, 16);
							}
						}
					};
					layout.postDelayed(pendingAction, 1500);
				}
			}
		};
		layout.postDelayed(pendingAction, 4500);
	}
	/**
	 * The string array is copied into a list when the stage runs. The popup is shown at the URL
	 * key only if the step is still 10 after 3000 ms.
	 */
	private void showUrlPopup(final RelativeLayout layout, int size, int dot_size){
		keyboardView.sendKey(EditorWrapper.KEYCODE_WEB, null, KeyEvent.KEYCODE_UNKNOWN);
		highlightKey(EditorWrapper.KEYCODE_URL, layout, size, dot_size);
		pendingAction = new Runnable(){
			public void run(){
				String[] stringArrays = context.getResources().getStringArray(R.array.web_auto_url);
				ArrayList<String> values = new ArrayList<String>();
				for(String val : stringArrays){
					values.add(val);
				}
				if(mode == 10){
					keyboardView.showPopupList(values, findKeyByCode(EditorWrapper.KEYCODE_URL),true,layout.getChildAt(1));
				}
			}
		};
		layout.postDelayed(pendingAction, 3000);
	}
	/**
	 * The size is read from the view at this moment and is zero until the view has been laid out,
	 * which brings every derived size to zero.
	 */
	private void init(FlinkKeyboardView view, Context context){
		this.context = context;
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		this.keyboardView = view;
		height = keyboardView.getHeight();
		width = keyboardView.getWidth();
	}
	/**
	 * mode is set first, so stages queued for the old step that still run will see the new value
	 * and skip their work. Cleanup then clears only the old layout's pending action, the dialog
	 * and the popups before the new layout is built. The new layout is returned.
	 */
	public RelativeLayout show(Context context, FlinkKeyboardView view, int mode){
		this.mode = mode;
		init(view,context);
		if(helpLayout != null){
			helpLayout.removeCallbacks(pendingAction);
		}
		if(helpDialog != null){
			helpDialog.dismiss();
			helpDialog = null;
		}
		if(keyboardView != null){
			keyboardView.dismissPopups();
		}
		helpLayout = new RelativeLayout(this.context);
		helpLayout
				.setBackgroundColor(this.context.getResources().getColor(
						R.color.help_background));
		// diff is the screen height minus the smaller keyboard side, and it is passed as the
		// vertical margin. A 1920 px screen with a 1080x600 keyboard gives min 600 and diff 1320.
		int min = Math.min(height, width);
		int diff = this.context.getResources().getDisplayMetrics().heightPixels - min;
		windowManager.addView(helpLayout, createOverlayParams(0, 0, height, width, 0,
				diff));
		helpLayout.setOnTouchListener(this);

		// The circle is one eighth of min. With 600x1080: circle=75, topMargin=262+37=299 and
		// leftMargin=502+37=539, which is about the circle's centre.
		int circle = min >> 3;
		int topMargin = ((height - circle) >> 1) + (circle >> 1);
		int leftMargin = ((width - circle) >> 1) + (circle >> 1);
		// Step 17 and any value above 18 get only the background; steps 14 and 18 share one
		// builder.
		switch (mode) {
		
		case 0:
			showTapHint(helpLayout, circle, topMargin, leftMargin, min);
			break;
		case 1:
			showSwipeUpHint(helpLayout, circle, topMargin, leftMargin, min,
					createTranslateAnimation( Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 
									0.0f, Animation.RELATIVE_TO_PARENT, -0.5f));
			break;
		case 2:
			showSwipeDownHint(helpLayout, circle, topMargin, leftMargin, min,
					createTranslateAnimation(Animation.ABSOLUTE, 0.0f,
							 Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF,
							0.0f, Animation.RELATIVE_TO_PARENT, 0.5f));
			break;
		case 3:
			showSwipeLeftHint(helpLayout, circle, topMargin, leftMargin, min,
					createTranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT,
									-(float) (min >> 1) / this.width,
									Animation.ABSOLUTE, 0.0f,Animation.ABSOLUTE, 0.0f));
			break;
		case 4:
			showSwipeRightHint(helpLayout, circle, topMargin, leftMargin,
					min, 	createTranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT,
									(float) (min >> 1) / width,Animation.ABSOLUTE, 0.0f,Animation.ABSOLUTE, 0.0f));
			break;
		case 5:
		case 6:
			showGestureImage(helpLayout, mode);
			break;
			
		case 7:
		case 8:
		case 9:
			showDeleteKeyHint(helpLayout, min, circle, mode);
			break;
		case 10:
			showUrlPopup(helpLayout, min, circle);
			break;
		case 11:
			showWebKeyHint(helpLayout, min, circle);
			break;
		case 12:
			showWebPopup('@',helpLayout, min, circle);
			break;
		case 13:
			showWebPopup('.',helpLayout, min, circle);
			break;
		case 18:
		case 14:
			showAutoTextHint(mode == 14, helpLayout, min, circle);
			break;
		case 15:
			showDialogHint(helpLayout, min, circle);
			break;
		case 16:
			showSpaceSwipeHint(helpLayout, min, circle);
			break;
		}
		return helpLayout;
	}
	/** Returns the key whose primary code matches, or null. */
	private Key findKeyByCode(int code) {
		// A linear scan that compares only each key's first code and returns the first match. It
		// returns null when there is no view, no keyboard, or no match.
		if(keyboardView != null){
			if(keyboardView.getKeyboard() != null){
				List<Key> keys = keyboardView.getKeyboard().getKeys();
				for(int i = 0; i < keys.size();i++){
					Key k = keys.get(i);
					if(k != null){
						if(k.codes != null && k.codes.length != 0 && k.codes [0] == code){
							return k;
						}
					}
				}
			}
		}
		return null;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes every touch on the overlay. Steps 5 and 6 force landscape and
		// all others portrait, and the context must be an Activity. Step 0 shows the welcome text;
		// other steps hide the help and pass the event to the keyboard unless a popup is open.
		EditorWrapper.HelpManager helpManager = EditorWrapper.HelpManager.getInstance();
		((Activity)context).setRequestedOrientation((mode == 5 || mode == 6) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : 
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(mode == 0){
			helpManager.show("Welcome", 200);
		}else{
			helpManager.hide();
			if(!keyboardView.isPopupShowing()){
				keyboardView.onTouchEvent(event);
			}
		}
		return true;
	}
	/**
	 * Reads candidates_on, with false as the default, and returns if it already matches. Otherwise
	 * it updates the candidates view, saves the preference with a synchronous commit, notifies the
	 * application and shows a toast. For example, a stored false with value true shows the
	 * candidates and the enable message.
	 */
	private void setCandidatesShown(boolean value) {
		EditorWrapper wrapper = (EditorWrapper) keyboardView.getContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(wrapper);
		SharedPreferences.Editor edit = sp.edit();
		boolean storedValue = sp.getBoolean("candidates_on", false);
		if(storedValue == value){
			return;
		}
		int resContent = R.string.personal_dictionary_enable;
		if(!value){
			resContent = R.string.personal_dictionary_disabled;
		}
		wrapper.setCandidatesViewShown(value);
		edit.putBoolean("candidates_on",value);
		edit.commit();
		FlinkApplication.getInstance().onPreferenceChanged(sp,"candidates_on");
		Toast.makeText(wrapper, resContent, Toast.LENGTH_SHORT).show();
	}
}
