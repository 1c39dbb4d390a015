/*
 * Serializable key and value pair from the settings store; getSetting reads only its value.
 */
package app.media;

import java.io.Serializable;

public class KeyValue implements Serializable {
    String key;
    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String v){
        this.value = v;
    }//end setValue

    public void setKey(String v){
        this.key = v;
    }//end setKey
}
