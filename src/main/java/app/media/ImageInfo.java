package app.media;

import java.io.Serializable;

/**
 * Plain serializable holder. Width and height are boxed and stay null until set, so unboxing them
 * unset throws. The id shares the width field, where the store keeps sticker_id.
 */
public class ImageInfo implements Serializable {
    Integer width;
    String path;
    String name;
    Integer height;

    public Integer getWidth() {
        return width;
    }

    public Integer getId() {
        return width;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setWidth(Integer val){
        this.width = val;
    }//end setWidth

    public void setId(Integer val){
        this.width = val;
    }//end setId

    public void setPath(String val){
        this.path = val;
    }//end setPath

    public void setName(String val){
        this.name = val;
    }//end setName

    public void setHeight(Integer val){
        this.height = val;
    }
}
