/*
 * Map overlay that draws a station's low-level winds aloft as a chain of arrows. Each arrow is
 * scaled by its speed relative to the strongest level, rotated to its direction and placed tip to
 * tail. The setters store their input and call repaintScaledBitmap, which rebuilds unscaledBitmap
 * and sets dirty; onDraw then sizes the view to that bitmap and shows it. paintWindsaloft also
 * records a touch rectangle for each arrow, and onTouch searches these on ACTION_DOWN to select a
 * level, redraw it highlighted and show a toast with its data.
 */
package com.zalberel.spotassist.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalberel.spotassist.R;
import com.zalberel.spotassist.json.Station;
import com.zalberel.spotassist.library.json.FlightLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindsaloftImageView extends ImageView implements View.OnTouchListener
{
	/**
	 * Touch rectangles in bitmap coordinates, cleared and refilled by each paintWindsaloft run.
	 */
	private Map<FlightLevel, Rect> arrowRectList = new HashMap<FlightLevel, Rect>();
	/**
	 * Compared by identity against the current station's levels, so it is reset whenever the
	 * station changes.
	 */
	private FlightLevel selectedFlightLevel = null;
	private Station windsaloftStation;
	private Station metarStation;
	private LatLngBounds bounds;
	private boolean dragging = false;
	/**
	 * Set after each rebuild and cleared once onDraw has applied the new bitmap and size.
	 */
	private boolean dirty;
	/**
	 * When true, paintWindsaloft also draws lines and growing circles between the arrow tips.
	 */
	private boolean drawInArrowLines = false;

	private Bitmap unscaledBitmap;

	private Paint paint = new Paint();

	private Bitmap arrowBitmap;
	private Bitmap arrowBitmapSelected;
	private Toast currentToast;

	public WindsaloftImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		paint.setTextSize(40);

		// All arrows are drawn at this alpha.
		paint.setAlpha(180);

		arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_windaloft_new1);
		arrowBitmapSelected = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_windaloft_selected);
		setOnTouchListener(this);
	}

	/**
	 * Cancels any visible toast first, so at most one toast is shown at a time. A null level only
	 * cancels.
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
			// The level number followed by "000". For example, level 6 shows "6000 ft".
			head.setText(flightLevel.getFlightlevel() + "000 ft");

			TextView text = (TextView) layout.findViewById(R.id.windaloft_text);
			text.setText(flightLevel.getSpeed() + " knots at " + flightLevel.getDirection());

			// Places the toast at the touch point, measured from the top-left corner.
			currentToast.setGravity(Gravity.TOP | Gravity.LEFT, (int) event.getX(), (int) event.getY());
			currentToast.setDuration(Toast.LENGTH_LONG);
			currentToast.setView(layout);
			currentToast.show();
		}
	}

	/**
	 * Returns false, so the event is not consumed. On ACTION_DOWN, any earlier selection is
	 * cleared, then the first rectangle containing the point is selected. HashMap order is
	 * unspecified, so overlapping rectangles resolve arbitrarily. A tap that hits nothing only
	 * repaints when there was a selection to clear, and passes null, which cancels the toast.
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

	private void repaintScaledBitmap()
	{
		// Before layout there is no size, so nothing is built. onDraw retries later while
		// unscaledBitmap is still null.
		if (getWidth() <= 0 || getHeight() <= 0)
		{
			return;
		}

		if (windsaloftStation == null)
		{
			// Without a station, a 1x1 blank bitmap keeps onDraw from retrying on every frame.
			unscaledBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
		}
		else
		{
			paintWindsaloft();
		}

		dirty = true;
		// postInvalidate also works off the UI thread; the bitmap itself is applied in onDraw.
		postInvalidate();
	}

	private void paintWindsaloft()
	{

		// The arrow size used for the fastest wind, which is 1.2 times the source bitmap.
		int newArrowWidth = (int) (arrowBitmap.getWidth() * 1.2);
		int newArrowHeight = (int) (arrowBitmap.getHeight() * 1.2);

		List<FlightLevel> shownLevels = new ArrayList<FlightLevel>();
		double high = 0;
		double low = 0;
		for (FlightLevel windaloftStationFlightLevel : windsaloftStation.getWindaloft().getFlightLevels())
		{
			double spd = windaloftStationFlightLevel.getSpeed();
			int fl = windaloftStationFlightLevel.getFlightlevel();
			if (fl < 15 && spd > 0)
			{
				// Inserting at index 0 reverses the station's order, and the chain is drawn in
				// that reversed order.
				shownLevels.add(0, windaloftStationFlightLevel);
				high = Math.max(windaloftStationFlightLevel.getSpeed(), high);
				if (low == 0)
				{
					low = windaloftStationFlightLevel.getSpeed();
				}
				low = Math.min(windaloftStationFlightLevel.getSpeed(), low);
			}
		}

		arrowRectList.clear();

		Map<FlightLevel, Point> startPoints = new HashMap<FlightLevel, Point>();
		Map<FlightLevel, Point> tipPoints = new HashMap<FlightLevel, Point>();
		Map<FlightLevel, Point> arrowDrawingPoints = new HashMap<FlightLevel, Point>();
		Map<FlightLevel, Integer> heightAziMap = new HashMap<FlightLevel, Integer>();
		Map<FlightLevel, Integer> widthAziMap = new HashMap<FlightLevel, Integer>();
		Map<FlightLevel, Integer> aziMap = new HashMap<FlightLevel, Integer>();
		int finalAboveX = 0;
		int finalAboveY = 0;

		// arrow length scales with speed relative to the strongest wind; arrows are chained end to end
		for (FlightLevel fl : shownLevels)
		{
			// Gives 1 for the fastest level. For example, with high=40 a 20-knot level gets 0.5
			// and half the height. high is positive whenever a level passed the filter.
			float speedRatio = (float) fl.getSpeed() / (float) high;
			int heightWindsaloftArrow = (int) (newArrowHeight * speedRatio);
			int widthWindsaloftArrow = (int) (newArrowWidth * speedRatio);

			heightAziMap.put(fl, heightWindsaloftArrow);
			widthAziMap.put(fl, widthWindsaloftArrow);
			aziMap.put(fl, fl.getDirection());

			Point point1 = new Point(finalAboveX, finalAboveY);
			startPoints.put(fl, point1);

			int point2x = point1.x;
			int point2y = point1.y;

			float direction = fl.getDirection();

			// Direction 0 runs the arrow down the screen and 90 runs it left. For example,
			// direction 90 with length 50 puts the tip at (start.x-50, start.y).
			double xComponent = Math.sin(Math.toRadians(direction)) * heightWindsaloftArrow;
			point2x -= (int) xComponent;
			double yComponent = Math.cos(Math.toRadians(direction)) * heightWindsaloftArrow;
			point2y += (int) yComponent;

			double rotatedWidthXComp = Math.cos(Math.toRadians(direction)) * widthWindsaloftArrow;
			double rotatedWidthYComp = Math.sin(Math.toRadians(direction)) * widthWindsaloftArrow;

			// Half the arrow's rotated width vector, used to centre the rotated bitmap on the
			// chain line.
			Point drawPoint = new Point(-(int) (rotatedWidthXComp / 2), -(int) (rotatedWidthYComp / 2));
			arrowDrawingPoints.put(fl, drawPoint);

			Point point2 = new Point(point2x, point2y);
			tipPoints.put(fl, point2);

			// The next arrow starts at this tip.
			finalAboveX = point2.x;
			finalAboveY = point2.y;
		}

		// if x is less than zero then make x positive and add the subtracted x to all arrows
		int xAdjustPos = 0;
		int yAdjustPos = 0;
		int finalX = 0;
		int finalY = 0;

		// The extremes start at 0, so the chain's origin is always included in the box.
		for (Point tip : tipPoints.values())
		{
			if (tip.x < xAdjustPos)
			{
				xAdjustPos = tip.x;
			}

			if (tip.x > finalX)
			{
				finalX = tip.x;
			}

			if (tip.y < yAdjustPos)
			{
				yAdjustPos = tip.y;
			}

			if (tip.y > finalY)
			{
				finalY = tip.y;
			}
		}

		int totalObjectWidth = Math.abs(xAdjustPos) + finalX;
		int totalObjectHeight = Math.abs(yAdjustPos) + finalY;

		// normalize x and y

		int x = 0;
		int y = 0;

		// Shifts the chain so the most negative tip lands on 0. For example, tips spanning x
		// -80..30 give a width of 110 and a shift of 80.
		if (xAdjustPos < 0)
		{
			x += Math.abs(xAdjustPos);
		}
		if (yAdjustPos < 0)
		{
			y += Math.abs(yAdjustPos);
		}

		// A margin of one full-speed arrow width on every side, for arrow bodies that reach past
		// the tips. With no levels, the bitmap is only this margin.
		int blankSpace = newArrowWidth * 2;
		x += newArrowWidth;
		y += newArrowWidth;

		unscaledBitmap = Bitmap.createBitmap(totalObjectWidth + blankSpace, totalObjectHeight + blankSpace, Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(unscaledBitmap);
		canvas.translate(x, y);
		int plaqueWidth = newArrowWidth;

		Canvas canvasLines = null;

		if (drawInArrowLines)
		{
			// A second canvas on the same bitmap. It keeps the fixed origin while the main canvas
			// walks along the chain.
			canvasLines = new Canvas(unscaledBitmap);
			canvasLines.translate(x, y);
		}

		// xLine and yLine hold the current arrow's start, which is the previous tip, in chain
		// coordinates.
		Point lastArrowPoint = null;
		int xLine = 0;
		int yLine = 0;
		int lineWidth = 5;
		for (FlightLevel fl : shownLevels)
		{

			Point arrowPoint = tipPoints.get(fl);
			int heightWindsaloftArrow = heightAziMap.get(fl);
			int widthWindsaloftArrow = widthAziMap.get(fl);

			Bitmap newArrowBitmap = Bitmap.createScaledBitmap(arrowBitmap, widthWindsaloftArrow, heightWindsaloftArrow, false);
			Bitmap newArrowBitmapSelected = Bitmap.createScaledBitmap(arrowBitmapSelected, widthWindsaloftArrow, heightWindsaloftArrow, false);

			int windDirection = aziMap.get(fl);
			Matrix matrix = new Matrix();
			matrix.postRotate(windDirection);

			// Near-vertical arrows, within 15 degrees of 0, 180 or 360, would give a rectangle
			// with almost no width between start and tip. It is widened by half an arrow on each
			// side; for example, direction 5 gets bufferX = plaqueWidth/2.
			int offFrom0 = Math.abs(windDirection);
			int offFrom180 = Math.abs(180 - windDirection);
			int offFrom360 = Math.abs(360 - windDirection);

			// widen the touch area of nearly vertical arrows
			int bufferX = 0;
			if (offFrom0 < 15 || offFrom180 < 15 || offFrom360 < 15)
			{
				bufferX = plaqueWidth / 2;
			}

			// heighten the touch area of nearly horizontal arrows
			int offFrom90 = Math.abs(90 - windDirection);
			int offFrom270 = Math.abs(270 - windDirection);
			int bufferY = 0;
			if (offFrom90 < 15 || offFrom270 < 15)
			{
				bufferY = plaqueWidth / 2;
			}

			Rect smallPlaque = new Rect(Math.min(xLine, arrowPoint.x) - bufferX, Math.min(yLine, arrowPoint.y) - bufferY, Math.max(xLine, arrowPoint.x) + bufferX, Math.max(yLine, arrowPoint.y) + bufferY);

			// Shifted by the same x and y as the canvas, so the rectangle is in bitmap
			// coordinates.
			Rect adjustedPlaque = new Rect(smallPlaque.left, smallPlaque.top, smallPlaque.right, smallPlaque.bottom);
			adjustedPlaque.left += x;
			adjustedPlaque.right += x;

			adjustedPlaque.top += y;
			adjustedPlaque.bottom += y;

			arrowRectList.put(fl, adjustedPlaque);

			Point drawPoint = arrowDrawingPoints.get(fl);
			canvas.translate(drawPoint.x, drawPoint.y);

			// Identity comparison; the selection is one of the keys taken from arrowRectList.
			if (selectedFlightLevel == fl)
			{
				canvas.drawBitmap(newArrowBitmapSelected, matrix, paint);
			}
			else
			{
				canvas.drawBitmap(newArrowBitmap, matrix, paint);
			}

			canvas.translate(-drawPoint.x, -drawPoint.y);

			if (drawInArrowLines)
			{
				canvasLines.drawLine(xLine, yLine, arrowPoint.x, arrowPoint.y, paint);
				canvasLines.drawCircle(xLine, yLine, lineWidth, paint);
				// Each tip circle is 5 px larger than the previous one.
				lineWidth += 5;
				canvasLines.drawCircle(arrowPoint.x, arrowPoint.y, lineWidth, paint);
			}
			xLine = arrowPoint.x;
			yLine = arrowPoint.y;

			// On the first arrow the canvas is still at the chain origin, so it moves by the tip
			// itself; later arrows move by the tip difference. Either way, the canvas origin ends
			// at the next arrow's start.
			int translateX = arrowPoint.x;
			int translateY = arrowPoint.y;

			if (lastArrowPoint != null)
			{
				translateX = arrowPoint.x - lastArrowPoint.x;
				translateY = arrowPoint.y - lastArrowPoint.y;
			}

			canvas.translate(translateX, translateY);

			lastArrowPoint = arrowPoint;

		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Builds the bitmap lazily on the first draw if no setter has done it yet.
		if (unscaledBitmap == null)
		{
			repaintScaledBitmap();
		}

		// Applies the new bitmap and resizes the view to match it, once per rebuild.
		if (dirty)
		{
			getLayoutParams().width = unscaledBitmap.getWidth();
			getLayoutParams().height = unscaledBitmap.getHeight();
			setImageBitmap(unscaledBitmap);
			dirty = false;
		}
	}

	public Station getWindsaloftStation()
	{
		return windsaloftStation;
	}

	/**
	 * A null station always triggers a repaint. An equal station is ignored, so its selection is
	 * kept.
	 */
	public void setWindsaloftStation(Station windsaloftStation)
	{
		if (windsaloftStation == null || !windsaloftStation.equals(this.windsaloftStation))
		{
			this.windsaloftStation = windsaloftStation;
			selectedFlightLevel = null;
			repaintScaledBitmap();
		}
	}

	/**
	 * The argument is dereferenced, so it must not be null. Changing the station clears the
	 * selection and rebuilds.
	 */
	public void setMetarStation(Station metarStation)
	{
		if (!metarStation.equals(this.metarStation))
		{
			this.metarStation = metarStation;
			selectedFlightLevel = null;
			repaintScaledBitmap();
		}
	}

	public LatLngBounds getBounds()
	{
		return bounds;
	}

	/**
	 * Rebuilds on every call, even when the bounds are unchanged.
	 */
	public void setBounds(LatLngBounds bounds, CameraPosition cameraPosition, Projection projection)
	{
		this.bounds = bounds;
		repaintScaledBitmap();
	}
}
