package com.zalberel.spotassist.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalberel.spotassist.json.Station;

/**
 * Map overlay frame: holds the winds-aloft station and the visible bounds, repaints the layer
 * bitmap (paintLayerBusiness, by subclasses) when either changes or the view is resized, and
 * shows it from onDraw. Subclasses that are OnTouchListeners get themselves registered.
 */
public abstract class AbstractImageView extends ImageView
{
	private Station windsaloftStation;
	private LatLngBounds bounds;
	private Bitmap layerBitmap;
	private boolean dirty;

	public AbstractImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (this instanceof View.OnTouchListener)
		{
			setOnTouchListener((View.OnTouchListener) this);
		}
	}

	/**
	 * Paints the layer for the current station and bounds; called only when both are set and
	 * the view has a size.
	 */
	protected abstract Bitmap paintLayerBusiness();

	protected void repaintScaledBitmap()
	{
		// Before layout there is nothing to size against; onDraw retries while layerBitmap is null.
		if (getWidth() <= 0 || getHeight() <= 0)
		{
			return;
		}

		if (windsaloftStation == null || windsaloftStation.getWindaloft() == null || bounds == null)
		{
			layerBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
		}
		else
		{
			layerBitmap = paintLayerBusiness();
		}

		dirty = true;
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		repaintScaledBitmap();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (layerBitmap == null)
		{
			repaintScaledBitmap();
		}

		if (dirty)
		{
			dirty = false;
			setImageBitmap(layerBitmap);
		}
		super.onDraw(canvas);
	}

	public Station getWindsaloftStation()
	{
		return windsaloftStation;
	}

	public void setWindsaloftStation(Station windsaloftStation)
	{
		if (windsaloftStation == null || !windsaloftStation.equals(this.windsaloftStation))
		{
			this.windsaloftStation = windsaloftStation;
			repaintScaledBitmap();
		}
	}

	public LatLngBounds getBounds()
	{
		return bounds;
	}

	public void setBounds(LatLngBounds bounds, CameraPosition cameraPosition, Projection projection)
	{
		this.bounds = bounds;
		repaintScaledBitmap();
	}
}
