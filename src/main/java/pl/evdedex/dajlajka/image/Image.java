/*
 * Holds one gallery entry: identifiers, image and GIF URLs, a date and a title, set through the
 * constructors and read through getters. Equality and hashing cover id, glolId, imageUrl, gifUrl,
 * date and title but not englishTitle, and a null field matches only null.
 */
package pl.evdedex.dajlajka.image;

public class Image {

    private Long id;
    private String glolId;
    private String imageUrl;
    /**
     * Only the no-argument constructor keeps this default; the six-argument constructor overwrites
     * it, even with null.
     */
    private String gifUrl = "http://www.images.example/pictures/22/picture_2268.gif";
    private Long date;
    private String title;
    private String englishTitle;

    public Image() {
    }

    public Image(Long id, String glolId, String imageUrl, String gifUrl, Long date, String title) {
        this.id = id;
        this.glolId = glolId;
        this.imageUrl = imageUrl;
        this.gifUrl = gifUrl;
        this.date = date;
        this.title = title;
    }

    public String getEnglishTitle() {
        return englishTitle;
    }

    public Long getId() {
        return id;
    }

    public String getGlolId() {
        return glolId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public Long getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals an Image, even with
        // identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        Image image = (Image) o;

        if (date != null ? !date.equals(image.date) : image.date != null) return false;
        if (gifUrl != null ? !gifUrl.equals(image.gifUrl) : image.gifUrl != null) return false;
        if (glolId != null ? !glolId.equals(image.glolId) : image.glolId != null) return false;
        if (id != null ? !id.equals(image.id) : image.id != null) return false;
        if (imageUrl != null ? !imageUrl.equals(image.imageUrl) : image.imageUrl != null)
            return false;
        if (title != null ? !title.equals(image.title) : image.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal images give equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (glolId != null ? glolId.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (gifUrl != null ? gifUrl.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }
}
