/*
 * Styles each card of a Gallery by how far its centre lies from the list's centre. getEffect turns
 * that distance into a value from -1 to 1; getChildStaticTransformation uses it for alpha, a turn
 * about the Y axis and a scale, and drawChild uses it for desaturation. The dispatcher set in
 * initUI is the only listener Gallery holds, and it passes each selection on to both receivers.
 */
package com.belroria.lutu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.belroria.lutu.R;
import com.belroria.lutu.imp.FancyCoverFlowItemChange;

/**
 * Horizontal cover flow built on Gallery. The card in the centre is selected; the others fade,
 * shrink, turn and lose colour with their distance from the centre, as the FancyCoverFlow attrs
 * say. Each new selection reaches both the OnItemSelectedListener and the FancyCoverFlowItemChange.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	/**
	 * Defaults used when the attrs are absent; each unselected value is what a card gets at full
	 * effect, with a linear blend in between.
	 */
	private float unselectedAlpha = 0.3f;
	private float unselectedSaturation = 1.0f;
	private float unselectedScale = 0.75f;
	private int maxRotation = 0;
	private float scaleDownGravity = 0.5f;
	/** Distance from the centre where the full effect is reached; 0 or less means one card width. */
	private int actionDistance = 0;

	/**
	 * Camera is made lazily, only once a rotation is needed; colorMatrix and paint are reused for
	 * every desaturated draw.
	 */
	private FancyCoverFlowItemChange flowItemChange;
	private OnItemSelectedListener userSelectedListener;
	private Camera camera;
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final Paint paint = new Paint();

	public FancyCoverFlow(Context context) {
		super(context);
		initUI(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context, attrs);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context, attrs);
	}

	private void initUI(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
			unselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, unselectedAlpha);
			unselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, unselectedSaturation);
			unselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, unselectedScale);
			maxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, maxRotation);
			scaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, scaleDownGravity);
			actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, actionDistance);
			a.recycle();
		}
		// Without this, Gallery does not ask getChildStaticTransformation about each child, and no
		// card would be styled.
		setStaticTransformationsEnabled(true);
		// super is called because the override below only stores the caller's listener, so this
		// dispatcher stays in place.
		super.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (flowItemChange != null && view != null) {
					flowItemChange.onFlowItemChange(view, position);
				}
				if (userSelectedListener != null) {
					userSelectedListener.onItemSelected(parent, view, position, id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (userSelectedListener != null) {
					userSelectedListener.onNothingSelected(parent);
				}
			}
		});
	}

	/** Called with the selected card and its position whenever the selection settles on a new card. */
	public void setonFlowItemChange(FancyCoverFlowItemChange flowItemChange) {
		this.flowItemChange = flowItemChange;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		userSelectedListener = listener;
	}

	/** -1 left of the centre to 1 right of it, 0 for the centred card. */
	private float getEffect(View child) {
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// A width of 0 is raised to 1 so the division is never by zero. Example: a 1080 px width
		// without padding puts the centre at 540, and a 300 px card at left 690 has its centre at
		// 840, giving (840 - 540) / 300 = 1.
		int distance = actionDistance > 0 ? actionDistance : Math.max(1, child.getWidth());
		float effect = (float) (childCenter - center) / distance;
		return Math.max(-1f, Math.min(1f, effect));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = getEffect(child);
		float amount = Math.abs(effect);
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// Example: amount 0.5 with the default 0.3 gives alpha 1 - 0.5 × 0.7 = 0.65.
		t.setAlpha(1f - amount * (1f - unselectedAlpha));
		Matrix matrix = t.getMatrix();
		int w = child.getWidth();
		int h = child.getHeight();
		if (maxRotation != 0 && amount > 0) {
			if (camera == null) {
				camera = new Camera();
			}
			camera.save();
			// Cards right of the centre turn by a negative angle and those to the left by a
			// positive one; the translations put the pivot at the card's centre.
			camera.rotateY(-effect * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-w / 2f, -h / 2f);
			matrix.postTranslate(w / 2f, h / 2f);
		}
		// Example: amount 0.5 with scale 0.75 gives 0.875. The pivot is the horizontal middle at
		// scaleDownGravity of the height, so 1 keeps the bottom edge fixed.
		float scale = 1f - amount * (1f - unselectedScale);
		if (scale != 1f) {
			matrix.postScale(scale, scale, w / 2f, h * scaleDownGravity);
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float amount = Math.abs(getEffect(child));
		// At full saturation, or for the centred card, the card is drawn directly and no layer is
		// made.
		if (unselectedSaturation == 1f || amount == 0f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		colorMatrix.setSaturation(1f - amount * (1f - unselectedSaturation));
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// The child is drawn into an offscreen layer whose paint carries the saturation filter;
		// restoreToCount applies the filter as the layer merges back.
		int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}

	/**
	 * Card layout params; adapters copy their card size into them.
	 */
	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
