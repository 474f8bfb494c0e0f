/*
 * Finds a dropzone by its id, looking first in the user's edited copies and then in the bundled
 * dropzones.
 */
package com.zalberel.spotassist.db;

import com.zalberel.spotassist.json.Dropzone;
import com.zalberel.spotassist.json.UserDropzone;
import com.zalberel.spotassist.library.db.IDropzoneDbReader;
import com.zalberel.spotassist.library.json.IDropzone;

import java.util.List;

public class DropzoneDbReader implements IDropzoneDbReader {
    /** The user's edited copy wins over the bundled dropzone; null when neither exists. */
    @Override
    public IDropzone findDropzone(int dzId) {
        // Sugar's find takes its query arguments as strings.
        String id = Integer.toString(dzId);
        List<UserDropzone> userDzs = UserDropzone.find(UserDropzone.class, "dzid=?", id);
        if (!userDzs.isEmpty()) return userDzs.get(0);
        List<Dropzone> dzs = Dropzone.find(Dropzone.class, "dzid=?", id);
        return dzs.isEmpty() ? null : dzs.get(0);
    }
}
