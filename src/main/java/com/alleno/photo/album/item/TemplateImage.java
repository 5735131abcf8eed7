package com.alleno.photo.album.item;

/**
 * One sample page of a photobook template: its page type, the URL it is downloaded from and the
 * local file it was saved to.
 */
public class TemplateImage {
    private int type;
    private String imageUrl = "";
    private String imagePath = "";

    public void setType(int type) { this.type = type; }
    public void setImageUrl(String url) { imageUrl = url; }
    public String getImageUrl() { return imageUrl; }

    public void setImagePath(String path) { imagePath = path; }
    public String getImagePath() { return imagePath; }
}
