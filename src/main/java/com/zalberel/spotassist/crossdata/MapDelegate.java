/*
 * Adapts the shared library's map types (points, bounds, markers, polygons, polylines, circles) to
 * a Google Maps instance and its view. Each add method builds the native options from the model,
 * adds the shape to the map and stores the native object back on the model. The matching remove
 * and update methods read that stored object back and clear it on removal. Markers are also kept
 * in a map from native marker to model, so getMapMarker can turn a native marker back into its
 * model.
 */
package com.zalberel.spotassist.crossdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalberel.spotassist.SpotassistApp;
import com.zalberel.spotassist.library.crossdata.IMapDelegate;
import com.zalberel.spotassist.library.crossdata.MapBounds;
import com.zalberel.spotassist.library.crossdata.MapCircle;
import com.zalberel.spotassist.library.crossdata.MapMarker;
import com.zalberel.spotassist.library.crossdata.MapPoint;
import com.zalberel.spotassist.library.crossdata.MapPolygon;
import com.zalberel.spotassist.library.crossdata.MapPolyline;
import com.zalberel.spotassist.math.AndroidMapTools;
import com.zalberel.weather.layers.ImageTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapDelegate implements IMapDelegate
{
	private GoogleMap mMap;
	private View mapView;
	
	private static final Paint sPaint;
    static {
        sPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }
    
    /**
     * Keyed by native Marker. Entries are added in addMarker and removed in removeMarker.
     */
    private Map<Object, MapMarker> markerMapMarkers = new HashMap<Object,MapMarker>();
    
	public MapDelegate(GoogleMap map, View mapView)
	{
		mMap = map;
		this.mapView = mapView;
	}

	@Override
	public boolean isSatelliteMode()
	{
		int type = mMap.getMapType();
		
		// Both satellite and hybrid count as satellite mode, so setSatelliteMode(true), which
		// picks hybrid, reads back as true.
		switch(type)
		{
		case GoogleMap.MAP_TYPE_NONE:
			return false;
		case GoogleMap.MAP_TYPE_NORMAL:
			return false;
		case GoogleMap.MAP_TYPE_SATELLITE:
			return true;
		case GoogleMap.MAP_TYPE_TERRAIN:
			return false;
		case GoogleMap.MAP_TYPE_HYBRID:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void setSatelliteMode(boolean value)
	{
		if(value)
		{
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}
		else
		{
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}

	@Override
	public void animateCamera(MapPoint latLng, float zoom)
	{
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), zoom);
		// The animation lasts 2000 ms and uses no completion callback.
		mMap.animateCamera(update, 2000, null);
	}

	@Override
	public float distanceBetween(MapPoint location1, MapPoint location2)
	{
		float[] results = new float[1];
		// results[0] receives the distance in metres. A one-element array is enough because the
		// bearings are only written when the array is longer.
		Location.distanceBetween(location1.latitude, location1.longitude, location2.latitude, location2.longitude, results);
		return results[0];
	}

	@Override
	public float getZoom()
	{
		CameraPosition camera = mMap.getCameraPosition();
		return camera.zoom;
	}

	@Override
	public boolean boundsContainPoint(MapBounds bounds, MapPoint point) {
		// LatLngBounds throws IllegalArgumentException when the southwest latitude is above the
		// northeast latitude.
		LatLngBounds latLngBounds = new LatLngBounds(
				new LatLng(bounds.southwest.latitude, bounds.southwest.longitude),
				new LatLng(bounds.northeast.latitude, bounds.northeast.longitude));
		return latLngBounds.contains(new LatLng(point.latitude, point.longitude));
	}

	@Override
	public int getResourceBitmapWidthPixels(String resourceName)
	{
		Bitmap bitmap = ImageTools.getResourceBitmap(SpotassistApp.getInstance(), resourceName);
		return bitmap.getWidth();
	}

	@Override
	public int getResourceBitmapHeightPixels(String resourceName)
	{
		Bitmap bitmap = ImageTools.getResourceBitmap(SpotassistApp.getInstance(), resourceName);
		return bitmap.getHeight();
	}
	
	@Override
	public float getResourceBitmapWidthMeters(String resourceName)
	{
		Bitmap bitmap = ImageTools.getResourceBitmap(SpotassistApp.getInstance(), resourceName);
		// Converts the bitmap's pixel width to metres at the current camera, using the visible
		// region and the map view's pixel width.
		return AndroidMapTools.screenWidthPixelsToMeters(
				mMap.getProjection().getVisibleRegion().latLngBounds,
				mapView.getWidth(), bitmap.getWidth());
	}
	
	@Override
	public float getResourceBitmapHeightMeters(String resourceName)
	{
		Bitmap bitmap = ImageTools.getResourceBitmap(SpotassistApp.getInstance(), resourceName);
		return AndroidMapTools.screenHeightPixelsToMeters(
				mMap.getProjection().getVisibleRegion().latLngBounds,
				mapView.getHeight(), bitmap.getHeight());
	}

	@Override
	public void addMarker(MapMarker marker)
	{
		MarkerOptions options = new MarkerOptions();
		options.position(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude))
				.alpha(marker.getAlpha())
				.anchor(marker.getAnchorX(), marker.getAnchorY())
				.title(marker.getTitle())
				.snippet(marker.getSnippet())
				.flat(marker.isFlat())
				.draggable(marker.isDraggable())
				.rotation(marker.getRotation());
		
		// The overlap path takes priority over the plain icon. If neither resource name is set, no
		// icon is given and Google Maps draws its default marker.
		if(marker.getOverlapResourceName() != null)
		{
			// Draw the overlap bitmap (optionally rotated) on top of the marker bitmap
			Bitmap markerBitmap = ImageTools.getResourceBitmap(SpotassistApp.getInstance(), marker.getBitmapResourceName());
			Bitmap overlapBitmap = ImageTools.getResourceBitmap(SpotassistApp.getInstance(), marker.getOverlapResourceName());
			
			// The canvas has the size of the marker bitmap, so any part of the overlap outside
			// those bounds is clipped.
			Bitmap combinedBitmap = Bitmap.createBitmap(markerBitmap.getWidth(), markerBitmap.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(combinedBitmap);
			canvas.drawBitmap(markerBitmap, 0, 0, sPaint);
			Matrix matrix = new Matrix();
			if(marker.getOverlapResourceRotation() != 0)
			{
				// The overlap is drawn at the origin and rotated about its own centre. For
				// example, a 40×40 overlay pivots at (20, 20).
				matrix.setRotate(marker.getOverlapResourceRotation(), overlapBitmap.getWidth()/2, overlapBitmap.getHeight()/2);
			}
			canvas.drawBitmap(overlapBitmap,matrix,sPaint);
			options.icon(BitmapDescriptorFactory.fromBitmap(combinedBitmap));
		}
		else if(marker.getBitmapResourceName() != null)
		{
			options.icon(BitmapDescriptorFactory.fromResource(ImageTools.getResourceId(SpotassistApp.getInstance(), marker.getBitmapResourceName())));
		}

		Marker m = mMap.addMarker(options);
		marker.setMarkerObject(m);
		// This entry is what lets getMapMarker map the native marker back to this model.
		markerMapMarkers.put(m, marker);
	}

	@Override
	public void removeMarker(MapMarker marker)
	{
		Marker m = (Marker) marker.getMarkerObject();
		// A null native object means the marker was never added or was already removed. The error
		// is logged and reported to Crashlytics instead of thrown, and the lookup map is left
		// unchanged.
		if(m != null)
		{
			m.remove();
			markerMapMarkers.remove(m);
			marker.setMarkerObject(null);
		}
		else
		{
			Exception e = new Exception("Native Map Marker is null");
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	@Override
	public MapMarker getMapMarker(Object nativeMarkerObject)
	{
		return markerMapMarkers.get(nativeMarkerObject);
	}

	/**
	 * Like the other per-marker setters, this needs the marker to have been added, or the cast
	 * result is null.
	 */
	@Override
	public void showMarkerInfoWindow(MapMarker marker)
	{
		((Marker)marker.getMarkerObject()).showInfoWindow();
	}

	@Override
	public void hideMarkerInfoWindow(MapMarker marker)
	{
		((Marker)marker.getMarkerObject()).hideInfoWindow();
	}

	@Override
	public void setMarkerVisible(MapMarker marker, boolean visible)
	{
		((Marker)marker.getMarkerObject()).setVisible(visible);
	}

	@Override
	public void setMarkerIcon(MapMarker marker, String resourceName, int rotation)
	{
		Marker nativeMarker = (Marker)marker.getMarkerObject();
		// The model's resource name is updated first because the icon lookup below reads it back
		// from the model.
		marker.bitmapResourceName(resourceName);
		
		// A rotation of 0 leaves the native marker's existing rotation unchanged; only a nonzero
		// value is applied.
		if(rotation == 0)
		{
			nativeMarker.setIcon(BitmapDescriptorFactory.fromResource(ImageTools.getResourceId(SpotassistApp.getInstance(), marker.getBitmapResourceName())));
		}
		else
		{
			nativeMarker.setIcon(BitmapDescriptorFactory.fromResource(ImageTools.getResourceId(SpotassistApp.getInstance(), marker.getBitmapResourceName())));
			nativeMarker.setRotation(rotation);
		}
	}

	@Override
	public void setMarkerRotation(MapMarker marker, int rotation)
	{
		((Marker)marker.getMarkerObject()).setRotation(rotation);
	}

	@Override
	public void addPolygon(MapPolygon polygon)
	{
		List<LatLng> polygonPoints = new ArrayList<LatLng>();
		for(MapPoint point : polygon.getPolygonPoints())
		{
			polygonPoints.add(new LatLng(point.latitude, point.longitude));
		}
		
        PolygonOptions options = new PolygonOptions()
        	.addAll(polygonPoints)
			.strokeColor(polygon.getStrokeColor())
			.strokeWidth(polygon.getStrokeWidth())
			.fillColor(polygon.getFillColor());
        // At most one hole is added, taken from the model's hole points when they are present.
        if(polygon.getHolePoints() != null)
        {
        	List<LatLng> holePoints = new ArrayList<LatLng>();
        	for(MapPoint point : polygon.getHolePoints())
        	{
        		holePoints.add(new LatLng(point.latitude, point.longitude));
        	}
        	options.addHole(holePoints);
        }
        polygon.setPolygonObject(mMap.addPolygon(options));
	}

	@Override
	public void removePolygon(MapPolygon polygon)
	{
		// Needs an earlier addPolygon. A second call finds the cleared object and throws a
		// NullPointerException.
		Polygon p = (Polygon)polygon.getPolygonObject();
		p.remove();
		polygon.setPolygonObject(null);
	}

	@Override
	public void setPolygonStrokeColor(MapPolygon polygon, int color)
	{
		// The model and the native polygon are both updated so they keep the same stroke color.
		polygon.strokeColor(color);
		((Polygon)polygon.getPolygonObject()).setStrokeColor(color);
	}

	@Override
	public void addPolyline(MapPolyline polyline)
	{
		List<LatLng> polylinePoints = new ArrayList<LatLng>();
		for(MapPoint point : polyline.getPoints())
		{
			polylinePoints.add(new LatLng(point.latitude, point.longitude));
		}
		
		Polyline nativePolyline = mMap.addPolyline(
				new PolylineOptions()
					.addAll(polylinePoints)
					.width(polyline.getWidth())
					.color(polyline.getColor()));
		
		polyline.setPolylineObject(nativePolyline);		
	}

	@Override
	public void removePolyline(MapPolyline polyline)
	{
		// Needs an earlier addPolyline, since the stored object is cleared after removal.
		Polyline p = (Polyline)polyline.getPolylineObject();
		p.remove();
		polyline.setPolylineObject(null);	
	}

	@Override
	public void addCircle(MapCircle circle)
	{
		CircleOptions options = new CircleOptions()
			.center(new LatLng(circle.getCenter().latitude, circle.getCenter().longitude))
			.radius(circle.getRadius())
			.strokeColor(circle.getStrokeColor())
			.fillColor(circle.getFillColor())
			.strokeWidth(circle.getStrokeWidth());
		
		circle.setCircleObject(mMap.addCircle(options));
	}

	@Override
	public void removeCircle(MapCircle circle)
	{
		// Needs an earlier addCircle, since the stored object is cleared after removal.
		Circle c = (Circle)circle.getCircleObject();
		c.remove();
		circle.setCircleObject(null);
	}
}
