/*
 * Pairs a title string with a URL string in a serializable value with public fields.
 */
package eh.entity.bus;

import java.io.Serializable;

public class FormTitleUrl implements Serializable {

    public FormTitleUrl(){}
    public FormTitleUrl(String title,String url){
        this.title = title;
        this.url = url;
    }

    public String title;
    public String url;
}
