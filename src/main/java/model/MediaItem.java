package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved or picked image. The uri is also its path: every producer sets the uri, and the share
 * and set-profile screens read it back as the path.
 */
public class MediaItem implements Parcelable {

    private Long id;
    private String uri;
    private String name;

    public MediaItem() {
    }

    protected MediaItem(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uri = in.readString();
        name = in.readString();
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPath() {
        return uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(uri);
        dest.writeString(name);
    }
}
