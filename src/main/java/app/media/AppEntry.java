/*
 * Holds one promoted app read from the app table. getApps fills it, trimming the image text first,
 * and callers read the name, URL and image back through the getters.
 */
package app.media;

import java.io.Serializable;

public class AppEntry implements Serializable {

    Integer id; // apps_id
    String name; // app_name
    String url; // app_url
    String image; // app_image

    public AppEntry() {
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
