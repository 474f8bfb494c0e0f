/*
 * Draws a drift diagram into a bitmap the size of the view. It first averages the wind direction
 * of the low flight levels, then marks the plane drop point half a freefall distance upwind of the
 * centre and places the parachute the same distance on the other side. A translucent oval is
 * stretched between the two, and red dots from one level's wind are drawn around the parachute
 * position. The base class supplies the station, the map bounds and the view size, and receives
 * the bitmap that paintLayerBusiness returns.
 */
package com.zalberel.spotassist.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.zalberel.spotassist.R;
import com.zalberel.spotassist.library.json.FlightLevel;
import com.zalberel.spotassist.library.math.SkydiveMath;
import com.zalberel.spotassist.math.AndroidMapTools;

public class DriftImageView extends AbstractImageView
{
	private Paint paint = new Paint();

	private Bitmap planeBitmap;
	private Bitmap parachuteBitmap;
	private Bitmap redOvalBitmap;

	public DriftImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		paint.setTextSize(40);

		planeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plane_drop);
		parachuteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.parachute);
		redOvalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_oval);
	}

	@Override
	protected Bitmap paintLayerBusiness()
	{
		// Sums of the unit vectors of each qualifying level's direction, with x from sin and y
		// from cos.
		double totalWindFromX = 0;
		double totalWindFromY = 0;
		for (FlightLevel windaloftStationFlightLevel : getWindsaloftStation().getWindaloft().getFlightLevels())
		{
			double spd = windaloftStationFlightLevel.getSpeed();
			int fl = windaloftStationFlightLevel.getFlightlevel();
			// Only levels below 15 with a positive speed count; the other views use the same
			// filter.
			if (fl < 15 && spd > 0)
			{
				totalWindFromX += Math.sin(Math.toRadians(windaloftStationFlightLevel.getDirection()));
				totalWindFromY += Math.cos(Math.toRadians(windaloftStationFlightLevel.getDirection()));
			}
		}

		// Average of the directions as unit vectors, rounded to whole degrees, so 350 and 10 give 0
		// and 90 and 120 give 105. With no qualifying level it is 0.
		int averageWindFromDirection = (int) Math.round(Math.toDegrees(Math.atan2(totalWindFromX, totalWindFromY)));

		// Uses fixed inputs; the result is treated as meters when it is converted to pixels.
		double freefallDistance = SkydiveMath.calcFreefallDistance(60, 0);

		float freefallDistancePixels = AndroidMapTools.screenHeightMetersToPixels(getBounds(), getHeight(), freefallDistance);

		// A new bitmap for each paint, using the 16-bit ARGB_4444 format.
		Bitmap newBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(newBitmap);

		// The freefall vector in pixels. Screen y grows downward, so y is negated when it is
		// applied.
		double xComponent = Math.sin(Math.toRadians(averageWindFromDirection)) * freefallDistancePixels;
		int x = (int) xComponent;
		double yComponent = Math.cos(Math.toRadians(averageWindFromDirection)) * freefallDistancePixels;
		int y = (int) yComponent;
		// Moves half the vector against the wind. For example, a direction of 90 and a distance of
		// 100 px give x=100, y=0 and a shift of (-50, 0).
		canvas.translate(-x / 2, y / 2);
		canvas.translate(getWidth() / 2 - planeBitmap.getWidth() / 2, getHeight() / 2 - planeBitmap.getHeight() / 2);
		// point of plane drop is center of red oval
		canvas.drawCircle(0, 0, 5, paint);

		// rotate plane to show heading
		Matrix matrix = new Matrix();
		// Rotates the plane about its own centre. Each translate around a drawBitmap is undone
		// right after it, so the origin returns to the drop point.
		matrix.postRotate(averageWindFromDirection, planeBitmap.getWidth() / 2, planeBitmap.getHeight() / 2);
		canvas.translate(-planeBitmap.getWidth() / 2, -planeBitmap.getHeight() / 2);
		canvas.drawBitmap(planeBitmap, matrix, paint);
		canvas.translate(planeBitmap.getWidth() / 2, planeBitmap.getHeight() / 2);

		// resize based on altitude difference
		Bitmap redOvalBitmapScaled = Bitmap.createScaledBitmap(redOvalBitmap, redOvalBitmap.getWidth(), Math.max(1, (int) freefallDistancePixels), false);
		// Rotates the oval about its bottom-centre, so that end stays on the drop point while the
		// body swings toward the wind direction.
		matrix.reset();
		matrix.postRotate(averageWindFromDirection, redOvalBitmapScaled.getWidth() / 2, redOvalBitmapScaled.getHeight());

		// The oval is drawn at alpha 50 of 255; the previous alpha is restored afterwards so later
		// drawing is not faded.
		int alpha = paint.getAlpha();
		paint.setAlpha(50);
		canvas.translate(-redOvalBitmapScaled.getWidth() / 2, -redOvalBitmapScaled.getHeight());
		canvas.drawBitmap(redOvalBitmapScaled, matrix, paint);
		canvas.translate(redOvalBitmapScaled.getWidth() / 2, redOvalBitmapScaled.getHeight());
		paint.setAlpha(alpha);
		// draw Skydiver

		// adjust to arrow size
		canvas.translate(x, -y);

		// align lower left corner
		canvas.translate(-parachuteBitmap.getWidth() / 2, -parachuteBitmap.getHeight());

		// The parachute's bottom-centre now sits at +x/2, -y/2 from the start, mirroring the
		// plane's offset.
		canvas.drawBitmap(parachuteBitmap, new Matrix(), paint);

		// reset to center after skydiver drawn
		canvas.translate(parachuteBitmap.getWidth() / 2, parachuteBitmap.getHeight());

		// Only the dots are drawn in red; the previous colour is restored afterwards.
		int origPaintColor = paint.getColor();
		paint.setColor(Color.RED);

		// The ring is drawn relative to the parachute position, because the canvas origin is still
		// there.
		drawTravelDistance(getWindsaloftStation().getWindaloft().getFlightLevel(3), canvas);

		paint.setColor(origPaintColor);

		// reset to center after parachute drawn
		canvas.translate(-x, y);
		return newBitmap;
	}

	/**
	 * Plots 120 dots, one every 3 degrees, on a circle of radius 6.7056 m. The circle is centred
	 * opposite the given level's wind vector, and each point is converted to screen pixels
	 * relative to the current canvas origin.
	 */
	private void drawTravelDistance(FlightLevel flightLevel, Canvas canvas)
	{
		// Converts knots to meters per second. For example, 10 knots gives 5.14 m/s.
		double meterLengthSecond = flightLevel.getSpeed() * 0.514; // meters/second
		double metersPerPixelRatio = 227.27272727272737;
		double x = Math.sin(Math.toRadians(flightLevel.getDirection())) * meterLengthSecond;
		double y = Math.cos(Math.toRadians(flightLevel.getDirection())) * meterLengthSecond;

		double xPixel = x * metersPerPixelRatio;
		// Negated because screen y grows downward. The circle points below get the same treatment,
		// so they stay consistent with the offset.
		double yPixel = y * metersPerPixelRatio * -1;

		// circle of fixed radius around the wind-drift offset
		for (int direction = 0; direction < 360; direction += 3)
		{
			double xComponentMeters = Math.sin(Math.toRadians(direction)) * 6.7056;
			double yComponentMeters = Math.cos(Math.toRadians(direction)) * 6.7056;

			double xCircle = xComponentMeters * metersPerPixelRatio;
			double yCircle = yComponentMeters * metersPerPixelRatio * -1;

			// Subtracting moves the circle's centre against the wind. For direction 0, the centre
			// lands at +5.14 times the ratio in y for a 10-knot wind.
			double xCircleRelative = xCircle - xPixel;
			double yCircleRelative = yCircle - yPixel;

			float xCircleRelativePixel = AndroidMapTools.screenWidthMetersToPixels(getBounds(), getWidth(), xCircleRelative);
			float yCircleRelativePixel = AndroidMapTools.screenHeightMetersToPixels(getBounds(), getHeight(), yCircleRelative);
			canvas.drawCircle(xCircleRelativePixel, yCircleRelativePixel, 2, paint);
		}
	}
}
