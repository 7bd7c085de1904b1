package com.talvovel.twingo;

public class Movie {


    /**
     * Name starts as two spaces and only changes through setName, since the constructor stores
     * ImageURL alone.
     */
    private String Name = "  ";
    private int Imageid;
    private String ImageURL;

    public Movie(String Name, String ImageURL)
    {
        this.ImageURL = ImageURL;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }

    public  int getImageid() {
        return Imageid;
    }

    public void setImageid(int imageid) {
        Imageid = imageid;
    }
}
