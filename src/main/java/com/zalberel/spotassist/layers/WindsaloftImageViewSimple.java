/*
 * Simpler winds-aloft overlay built on the same base view. paintLayerBusiness stacks one full-size
 * arrow per low flight level down a bitmap, each rotated to its direction and labelled with its
 * level, and records each level's horizontal band in arrowRectList. onTouch hit-tests those bands
 * on ACTION_DOWN, updates the selection, asks the base class to repaint and shows a toast for the
 * chosen level.
 */
package com.zalberel.spotassist.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalberel.spotassist.R;
import com.zalberel.spotassist.library.json.FlightLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WindsaloftImageViewSimple extends AbstractImageView implements View.OnTouchListener
{
	/**
	 * The touch band for each shown level, rebuilt on each paint.
	 */
	private Map<FlightLevel, Rect> arrowRectList = new java.util.HashMap<FlightLevel, Rect>();
	private FlightLevel selectedFlightLevel = null;
	private boolean dragging = false;

	private Paint paint = new Paint();

	private Bitmap arrowBitmap;
	private Toast currentToast;

	public WindsaloftImageViewSimple(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		paint.setTextSize(40);

		// All arrows and labels are drawn at this alpha.
		paint.setAlpha(180);

		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_windaloft_simple2);
	}

	@Override
	protected Bitmap paintLayerBusiness()
	{
		List<FlightLevel> shownLevels = new ArrayList<FlightLevel>();
		for (FlightLevel windaloftStationFlightLevel : getWindsaloftStation().getWindaloft().getFlightLevels())
		{
			double spd = windaloftStationFlightLevel.getSpeed();
			int fl = windaloftStationFlightLevel.getFlightlevel();
			if (fl < 15 && spd > 0)
			{
				// Keeps only levels below 15 with a positive speed, in reverse station order.
				shownLevels.add(0, windaloftStationFlightLevel);
			}
		}

		int scale = 4;

		// The bitmap is four arrow widths by four arrow heights, so a fifth or later slot lies
		// below its bottom edge.
		Bitmap newBitmap = Bitmap.createBitmap(arrowBitmap.getWidth() * scale, arrowBitmap.getHeight() * scale, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(newBitmap);

		arrowRectList.clear();
		for (FlightLevel level : shownLevels)
		{
			// The level's slot, its arrow and label, in bitmap coordinates for onTouch.
			arrowRectList.put(level, new Rect(0, arrowRectList.size() * arrowBitmap.getHeight(), newBitmap.getWidth(), (arrowRectList.size() + 1) * arrowBitmap.getHeight()));
			// For example, with arrows 50 px high the second level's band is y 50..100 across the
			// full width.
			int direction = level.getDirection();
			Matrix matrix = new Matrix();
			// Rotates the arrow about its centre within the current slot.
			matrix.postRotate(direction, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
			canvas.drawBitmap(arrowBitmap, matrix, paint);
			// Moves to the next slot before the label is drawn.
			canvas.translate(0, arrowBitmap.getHeight());

			// The label's baseline is at the top of the next slot, so the text sits inside the
			// bottom of the arrow's own slot.
			canvas.drawText("Flight Level:" + level.getFlightlevel(), 0, 0, paint);
		}

		return newBitmap;
	}

	/**
	 * Cancels any earlier toast; a null level leaves no toast showing.
	 */
	private void reportWindsaloftSelected(FlightLevel flightLevel, MotionEvent event)
	{
		if (currentToast != null)
		{
			currentToast.cancel();
		}

		if (flightLevel != null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.windaloft_info, (ViewGroup) findViewById(R.id.toast_layout_root));

			currentToast = new Toast(getContext());

			TextView head = (TextView) layout.findViewById(R.id.windaloft_head);
			head.setText(flightLevel.getFlightlevel() + "000 ft");

			TextView text = (TextView) layout.findViewById(R.id.windaloft_text);
			text.setText(flightLevel.getSpeed() + " knots at " + flightLevel.getDirection());

			currentToast.setGravity(Gravity.TOP | Gravity.LEFT, (int) event.getX(), (int) event.getY());
			currentToast.setDuration(Toast.LENGTH_LONG);
			currentToast.setView(layout);
			currentToast.show();
		}
	}

	/**
	 * Returns false, so the event is not consumed. ACTION_DOWN clears any earlier selection and
	 * takes the first band containing the point. A repaint and toast follow only when the
	 * selection was cleared or set.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_UP:
			dragging = false;
			break;
		case MotionEvent.ACTION_DOWN:
		{
			boolean needPaint = false;
			if (selectedFlightLevel != null)
			{
				selectedFlightLevel = null;
				needPaint = true;
			}

			for (FlightLevel fl : arrowRectList.keySet())
			{
				Rect rect = arrowRectList.get(fl);
				if (rect.contains((int) event.getX(), (int) event.getY()))
				{
					selectedFlightLevel = fl;
					needPaint = true;
					break;
				}
			}

			if (needPaint)
			{
				repaintScaledBitmap();
				reportWindsaloftSelected(selectedFlightLevel, event);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			break;
		}
		return false;
	}

}
