/*
 * Serializable record of one media entry: id, name, description, source URL, duration, thumbnail
 * URL, stored path, MIME type and four flags. The Integer and Boolean fields are boxed and stay
 * null until set, so unboxing an unset getId, getDuration or getVisible result throws
 * NullPointerException. Getters and setters only read and write fields, with no checks or
 * defaults.
 */
package app.media;

import java.io.Serializable;

public class MediaRecord implements Serializable {
    Integer id;
    String name;
    String description;
    String url;
    Integer duration;
    Boolean favorite;
    Boolean downloaded;
    /**
     * hidden and visible are separate fields; setting one does not change the other.
     */
    Boolean hidden;
    String thumbnailUrl;
    String path;
    String mimeType;
    Boolean visible;

    public Boolean getVisible() {
        return visible;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailUrl(){
        return this.thumbnailUrl;
    }

    public Integer getId(){
        return this.id;
    }//end getId

    public String getName(){
        return this.name;
    }//end getName

    public String getDescription(){
        return this.description;
    }//end getDescription

    public Integer getDuration(){
        return this.duration;
    }//end getDuration

    /**
     * Accepts null, which getVisible then returns as is.
     */
    public void setVisible(Boolean v){
        this.visible = v;
    }//end setVisible

    public void setDownloaded(Boolean v){
        this.downloaded = v;
    }//end setDownloaded

    public void setHidden(Boolean v){
        this.hidden = v;
    }//end setHidden

    public void setMimeType(String v){
        this.mimeType = v;
    }//end setMimeType

    public void setPath(String v){
        this.path = v;
    }//end setPath

    public void setThumbnailUrl(String v){
        this.thumbnailUrl = v;
    }//end setThumbnailUrl

    public void setId(Integer v){
        this.id = v;
    }//end setId

    public void setName(String v){
        this.name = v;
    }//end setName

    public void setDescription(String v){
        this.description = v;
    }//end setDescription

    public void setUrl(String v){
        this.url = v;
    }//end setUrl

    public void setDuration(Integer v){
        this.duration = v;
    }//end setDuration

    public void setFavorite(Boolean v){
        this.favorite = v;
    }//end setFavorite
}//end MediaRecord
