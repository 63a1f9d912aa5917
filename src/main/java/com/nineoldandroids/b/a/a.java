/*
 * Moves, rotates, scales and fades a View by attaching a zero-length Animation whose
 * applyTransformation builds the matrix from the public fields and sets alpha from c. Instances
 * are cached per View and reused only while still that view's current animation. a(float) and
 * b(float) record the old bounds in p through a(), change the translation, then call b(), which
 * computes the new bounds and invalidates their union on the parent so both old and new areas
 * redraw.
 */
package com.nineoldandroids.b.a;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class a extends Animation {
	public static final boolean a = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

	public final WeakReference<View> b;
	private final Camera l;

	public float c;
	public float g;
	public float h;
	public float d;
	public float e;
	public float f;
	public float i;
	public float j;
	private boolean m;
	private float n;
	private float o;
	private final RectF p;
	private final RectF q;
	private final Matrix r;

	private static final WeakHashMap<View, a> k = new WeakHashMap<View, a>();
	public static a a(View view) {
		a wrapper = k.get(view);
		// A new wrapper replaces the cached one when another animation has been set on the view
		// since, because only the attached animation gets applied.
		if (wrapper == null || wrapper != view.getAnimation()) {
			wrapper = new a(view);
			k.put(view, wrapper);
		}
		return wrapper;
	}

	private a(View view) {
		this.l = new Camera();
		this.c = 1;
		this.g = 1;
		this.h = 1;
		this.p = new RectF();
		this.q = new RectF();
		this.r = new Matrix();

		// Zero duration with fill-after keeps the final transformation applied after the animation
		// ends, so the view stays transformed.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		b = new WeakReference<View>(view);
	}

	public final void a(float translationX) {
		if (this.i != translationX) {
			a();
			this.i = translationX;
			b();
		}
	}

	public final void b(float translationY) {
		if (this.j != translationY) {
			a();
			this.j = translationY;
			b();
		}
	}

	public final void a() {
		View view = b.get();
		if (view != null) {
			a(p, view);
		}
	}

	public final void b() {
		View view = b.get();
		if (view != null && view.getParent() != null) {
			final RectF tempBounds = this.q;
			a(tempBounds, view);
			tempBounds.union(p);

			final View viewParent = (View) view.getParent();
			viewParent.invalidate(
					(int) Math.floor(tempBounds.left),
					(int) Math.floor(tempBounds.top),
					(int) Math.ceil(tempBounds.right),
					(int) Math.ceil(tempBounds.bottom));
		}
	}

	private void a(RectF bounds, View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());

		Matrix transformMatrix = this.r;
		transformMatrix.reset();
		a(transformMatrix, view);
		transformMatrix.mapRect(bounds);

		// Mapping happens in view-local coordinates, then the offset by the view's position gives
		// the rectangle in parent coordinates that b() invalidates.
		bounds.offset(view.getLeft(), view.getTop());

		// Straighten bounds' rect
		if (bounds.right < bounds.left) {
			final float f = bounds.right;
			bounds.right = bounds.left;
			bounds.left = f;
		}
		if (bounds.bottom < bounds.top) {
			final float f = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = f;
		}
	}

	private void a(Matrix matrix, View view) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		final float pX = m ? n : width / 2;
		final float pY = m ? o : height / 2;
		final float rX = d;
		final float rY = e;
		final float rZ = f;

		if (rX != 0 || rY != 0 || rZ != 0) {
			Camera camera = this.l;
			camera.save();
			camera.rotateX(rX);
			camera.rotateY(rY);
			camera.rotateZ(-rZ);
			camera.getMatrix(matrix);
			camera.restore();

			// Moving the pivot to the origin and back makes the camera rotation turn about the
			// pivot rather than the top-left corner.
			matrix.preTranslate(-pX, -pY);
			matrix.postTranslate(pX, pY);
		}

		final float sX = g;
		final float sY = h;
		if (sX != 1.0f || sY != 1.0f) {
			matrix.postScale(sX, sY);
			// Shifts back so scaling stays centred on the pivot: width 100, pivot 50, scale 2
			// gives -(50/100)*(200-100) = -50.
			matrix.postTranslate(-(pX / width) * ((sX * width) - width), -(pY / height) * ((sY * height) - height));
		}

		// Translation comes last, so it is neither scaled nor rotated.
		matrix.postTranslate(i, j);
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		final View view = b.get();
		if (view != null) {
			t.setAlpha(c);
			a(t.getMatrix(), view);
		}
	}
}
