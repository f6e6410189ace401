/*
 * Plain bean, built with the no-argument constructor and filled through its setters. Every field
 * stays null until it is set, so any default for a missing link or id has to come from the code
 * that builds it.
 */
package com.ps.prernasetu.advertise;

/**
 * One advertisement page of SlidingImage_Adapter: the image shown, the link a tap opens ("" or
 * "null" for none) and the ad id reported with the click.
 */
public class ImageModel {
    private String main_image;
    private String link;
    private String image_id;

    public ImageModel() {
    }

    public String getMain_image() {
        return main_image;
    }

    public void setMain_image(String main_image) {
        this.main_image = main_image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }
}
