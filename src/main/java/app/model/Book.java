package app.model;

import java.io.Serializable;

/**
 * Book record of strings; isbn is kept as given with no format check.
 */
public class Book implements Serializable {

    private String title, subtitle, isbn, publisher, author, language, format;
    private String  summary;

    public String getPublisher() {
        return  publisher;
    }
    public String getAuthor() {
        return  author;
    }

    public String getTitle() {
        return  title;
    }
    public String getSummary() {
        return summary;
    }
    public String getLanguage() {
        return  language;
    }
    public String getFormat() {
        return  format;
    }
    public String getSubtitle() {
        return  subtitle;
    }



    public String getIsbn() {
        return isbn;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }
    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    public void setFormat(String format) {
        this.format = format;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    /**
     * Discards the cover value; no field holds it.
     */
    public void ignoreCover(String cover) {

    }
}
