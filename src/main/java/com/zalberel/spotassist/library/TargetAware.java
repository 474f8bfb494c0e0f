package com.zalberel.spotassist.library;

import com.zalberel.spotassist.library.json.IDropzone;

/**
 * Told by UIFlowDelegate whenever the selected dropzone changes; null means no selection.
 */
public interface TargetAware {
    void targetChanged(IDropzone newDropzone);
}
