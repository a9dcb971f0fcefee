/*
 * Serializable bean for one page entry that holds an id, title, pic and link string with plain
 * getters and setters; nothing here opens the link or loads the picture.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class PageModule implements Serializable {
    public PageModule() {
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    String pic;
    String link;
    String title;
    String id;
}
