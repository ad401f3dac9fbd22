package com.valterix.bean;

/**
 * One tutorial entry of html/list.json. article is the page path inside the html folder (also the
 * key the help screen looks the title up by); background and backgroundCN are image paths there;
 * display "no" hides the entry from the list.
 */
public class ExampleBean {
    String article;
    String title;
    String titleEN;
    String background;
    String backgroundCN;
    String intro;
    String display;

    public String getArticle() {
        return article;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEN() {
        return titleEN;
    }

    public String getBackground() {
        return background;
    }

    public String getBackgroundCN() {
        return backgroundCN;
    }

    public String getIntro() {
        return intro;
    }

    public String getDisplay() {
        return display;
    }
}
