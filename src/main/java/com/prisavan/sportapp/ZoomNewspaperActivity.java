/*
 * Displays a bitmap left in a static field by another screen and drives its ImageView through one
 * Matrix. fit sets the base scale at which the whole page is visible, gesture callbacks scale or
 * move the matrix, and every change ends in apply, which pulls the page back into view and hands
 * the matrix to the ImageView. fit can only work after layout, once the view has a size.
 */
package com.prisavan.sportapp;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.sportapp.common.ProjectInfo;
import com.prisavan.sportapp.libs.AppUpdateService;

/**
 * The newspaper page NewspaperActivity left in ProjectInfo.BitmapNewspaper, fitted to the screen.
 * Pinch zooms, a drag moves the page and a double tap zooms in or back out.
 */
public class ZoomNewspaperActivity extends BaseActivity {

	private static final float MAX_ZOOM = 4f, DOUBLE_TAP_ZOOM = 2.5f;

	private ImageView imgNewspaper;
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	// The scale at which the whole page fits the view; zooming never goes below it.
	private float fitScale = 1f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoom_newspaper);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvToolbarTitle);
		tvToolbarTitle.setText(R.string.screens_newspaper_title);
		tvToolbarTitle.setTypeface(FONT_BYEKAN);

		bitmap = ProjectInfo.BitmapNewspaper;
		if (bitmap == null) {
			finish();
			return;
		}
		imgNewspaper = (ImageView) findViewById(R.id.imgNewspaper);
		imgNewspaper.setImageBitmap(bitmap);
		imgNewspaper.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Refits only when the size changes, so layout passes at the same size keep the
				// user's zoom and position.
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					fit();
				}
			}
		});

		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = currentScale();
						// Clamps the new scale between fitScale and four times it; with fitScale
						// 0.5, scale 1.8 and factor 1.5, 2.7 is cut to 2.0 and the matrix is
						// scaled by 2.0/1.8 around the fingers.
						float target = Math.max(fitScale, Math.min(scale * detector.getScaleFactor(), fitScale * MAX_ZOOM));
						matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
						apply();
						return true;
					}
				});
		final GestureDetector gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						// The distances are the old position minus the new, so they are negated to
						// move the page with the finger.
						matrix.postTranslate(-distanceX, -distanceY);
						apply();
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// The 1% margin absorbs float rounding, so a page just refitted still
						// counts as unzoomed and the next double tap zooms in by 2.5 around the
						// tap.
						if (currentScale() > fitScale * 1.01f) {
							fit();
						} else {
							matrix.postScale(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
							apply();
						}
						return true;
					}
				});
		imgNewspaper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scaleDetector.onTouchEvent(event);
				// The gesture detector is fed only outside a pinch, so two fingers do not also
				// scroll the page; returning true keeps the rest of the gesture coming to this
				// view.
				if (!scaleDetector.isInProgress()) {
					gestureDetector.onTouchEvent(event);
				}
				return true;
			}
		});
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// The matrix only ever holds uniform scales and translations, so the X scale is the zoom.
		return values[Matrix.MSCALE_X];
	}

	/** Scales the whole page into the view and centres it. */
	private void fit() {
		int vw = imgNewspaper.getWidth(), vh = imgNewspaper.getHeight();
		// Before layout the view has no size, so fitting waits for the layout listener.
		if (vw == 0 || vh == 0) {
			return;
		}
		// The smaller ratio fits both sides: a 1080x1600 view and a 2000x3000 page give 0.54 and
		// 0.533, so 0.533.
		fitScale = Math.min((float) vw / bitmap.getWidth(), (float) vh / bitmap.getHeight());
		matrix.setScale(fitScale, fitScale);
		apply();
	}

	/** Keeps the page on screen (centred where it is smaller than the view) and shows the matrix. */
	private void apply() {
		RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(r);
		int vw = imgNewspaper.getWidth(), vh = imgNewspaper.getHeight();
		float dx = 0, dy = 0;
		// A page narrower than the view is centred, otherwise a gap at the left or right edge is
		// closed; width 800 at left 100 in a 1080 view moves by 140 - 100 = 40.
		if (r.width() <= vw) {
			dx = (vw - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < vw) {
			dx = vw - r.right;
		}
		if (r.height() <= vh) {
			dy = (vh - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < vh) {
			dy = vh - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		imgNewspaper.setImageMatrix(matrix);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUpdateService.CheckMinForclose(this, getApplicationContext());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
