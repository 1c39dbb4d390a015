/*
 * Serializable record of one gallery image as built by listGalleryImages: its content Uri, display
 * name, MediaStore row id and size in bytes.
 */
package app.media;

import android.net.Uri;

import java.io.Serializable;

public class MediaItem implements Serializable {
    Uri uri;
    String displayName;

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Boxed, so id stays null until setId is called.
     */
    Long id;
    int size;

    public Uri getUri(){
        return this.uri;
    }//end getUri

    public void setId(Long v){
        this.id = v;
    }//end setId

    public void setDisplayName(String v){
        this.displayName = v;
    }//end setDisplayName

    public void setSize(int v){
        this.size = v;
    }//end setSize

    public void setUri(Uri v){
        this.uri = v;
    }//end setUri

}
