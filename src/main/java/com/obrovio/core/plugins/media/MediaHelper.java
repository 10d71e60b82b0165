package com.obrovio.core.plugins.media;

public class MediaHelper {

    /**
     * A picked media file: where it came from, where the app keeps it and its thumbnail.
     */
    public static class MediaFile {
        private final String uri;
        private String path;
        private String thumbnail;

        public MediaFile(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
