package com.zalberel.spotassist.library;

import com.zalberel.spotassist.library.crossdata.IMapDelegate;
import com.zalberel.spotassist.library.crossdata.MapMarker;
import com.zalberel.spotassist.library.crossdata.MapPoint;
import com.zalberel.spotassist.library.json.IDropzone;

/**
 * Draws the selected dropzone on the main map through IMapDelegate: the dropzone marker and, when
 * the dropzone has a landing corridor, the flat corridor marker rotated to its heading. Each
 * target change replaces the markers drawn before. Also keeps the manual (long-press) dropzone.
 */
public class DrawingTools implements TargetAware {
    private final IMapDelegate mapDelegate;
    private IDropzone manualDropzone;
    private MapMarker dropzoneMarker;
    private MapMarker corridorMarker;

    public DrawingTools(IMapDelegate mapDelegate) {
        this.mapDelegate = mapDelegate;
    }

    public IDropzone getManualDropzone() {
        return manualDropzone;
    }

    public void setManualDropzone(IDropzone manualDropzone) {
        this.manualDropzone = manualDropzone;
    }

    @Override
    public void targetChanged(IDropzone dropzone) {
        clear();
        if (dropzone == null || dropzone.getTargetLatLng() == null) {
            return;
        }
        MapPoint position = new MapPoint(dropzone.getTargetLatLng().latitude, dropzone.getTargetLatLng().longitude);
        dropzoneMarker = new MapMarker().position(position).title(dropzone.getDz_name())
                .snippet(dropzone.getDz_location()).draggable(false).alpha(1f).anchor(0.5f, 1f)
                .bitmapResourceName("dropzone_sock");
        mapDelegate.addMarker(dropzoneMarker);
        // A negative corridor means none.
        if (dropzone.getDz_landing_corridor() >= 0) {
            corridorMarker = new MapMarker().position(position).draggable(false)
                    .rotation(dropzone.getDz_landing_corridor()).flat(true).alpha(0.3f).anchor(0.5f, 0.5f)
                    .bitmapResourceName("landing_corridor_white");
            mapDelegate.addMarker(corridorMarker);
        }
    }

    /**
     * Removes the markers drawn for the previous target.
     */
    private void clear() {
        if (dropzoneMarker != null) {
            mapDelegate.removeMarker(dropzoneMarker);
            dropzoneMarker = null;
        }
        if (corridorMarker != null) {
            mapDelegate.removeMarker(corridorMarker);
            corridorMarker = null;
        }
    }
}
