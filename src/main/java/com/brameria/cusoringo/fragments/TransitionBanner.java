/*
 * Cycles an ImageView through three banner drawables. changePage moves the index; after
 * startAnimating it cross-fades from the old drawable to the new one, and before that it swaps
 * them at once.
 */
package com.brameria.cusoringo.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brameria.cusoringo.R;

/**
 * The rotating banner of the selection list: shows one banner image at a time and, once
 * animating, cross-fades to the next on each page change.
 */
public class TransitionBanner extends ImageView {
	private static final int[] PAGINAS = { R.drawable.banner_1, R.drawable.banner_2,
			R.drawable.banner_3 };
	private static final int DURACION = 600;

	private int posicion;
	private boolean animando;

	public TransitionBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		setImageResource(PAGINAS[0]);
	}

	public void startAnimating() {
		animando = true;
	}

	public void changePage(boolean forward) {
		Drawable anterior = getResources().getDrawable(PAGINAS[posicion]);
		// Going back adds length minus one instead of subtracting, so the index never goes
		// negative. From 0 backward: (0 + 2) % 3 = 2. From 2 forward: 3 % 3 = 0.
		posicion = (posicion + (forward ? 1 : PAGINAS.length - 1)) % PAGINAS.length;
		Drawable nueva = getResources().getDrawable(PAGINAS[posicion]);
		if (animando) {
			TransitionDrawable transicion = new TransitionDrawable(new Drawable[] { anterior, nueva });
			// With cross-fade on, the old banner fades out while the new one fades in, rather than
			// the new one being drawn over the old.
			transicion.setCrossFadeEnabled(true);
			setImageDrawable(transicion);
			transicion.startTransition(DURACION);
		} else {
			setImageDrawable(nueva);
		}
	}

	public int getCurrentPosition() {
		return posicion;
	}
}
