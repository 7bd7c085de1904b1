/*
 * Holds one show entry for the cover-flow list: a name, an image path and an integer id that is
 * set only through its setter.
 */
package com.talvovel.twingo;

public class Movie {


    /**
     * The show's folder name, as given to the constructor or setName.
     */
    private String Name = "  ";
    private int Imageid;
    /**
     * MovieAdapter passes this straight to BitmapFactory.decodeFile, so it must be a file-system
     * path.
     */
    private String ImageURL;

    public Movie(String Name, String ImageURL)
    {
        this.Name = Name;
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
