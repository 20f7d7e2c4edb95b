/*
 * Holds one station's id, name, stream address, category text and image, plus a favourite flag.
 * The flag is the only field that can change after construction.
 */
package com.dorbeno.radio.radio.classes;

/**
 * One station of the catalogue. The description is the station's category.
 */
public class Radio {

    private int id;
    private String name;
    private String stream;
    private String description;
    private String image;
    private boolean isFavorited;

    /**
     * Leaves id at 0, description null and the favourite flag false; only the six-argument
     * constructor sets those.
     */
    public Radio(String name, String stream, String image) {
        this.name = name;
        this.stream = stream;
        this.image = image;
    }

    /**
     * Delegates to the three-argument constructor first, so name, stream and image are assigned in
     * one place.
     */
    public Radio(int id, String name, String stream, String description, String image, boolean isFavorited) {
        this(name, stream, image);
        this.id = id;
        this.description = description;
        this.isFavorited = isFavorited;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStream() {
        return stream;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean favorited) {
        isFavorited = favorited;
    }
}
