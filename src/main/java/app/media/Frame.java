/*
 * Holds one frame row filled by getFrames, carrying the owning app id and the frame type alongside
 * the name and path. Its getters expose only the id, the name and the path.
 */
package app.media;

import java.io.Serializable;

public class Frame implements Serializable {

    Integer id;
    Integer appsId;
    String name;
    String path;
    Integer type;

    public Frame() {
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Integer getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAppsId(Integer appsId) {
        this.appsId = appsId;
    }
}
