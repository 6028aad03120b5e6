package com.valderia.core.utils.img;

/**
 * An image to download: the name it is cached under and its URL.
 */
public class ImageDownloadBean {
    private final String fileName;
    private final String url;

    public ImageDownloadBean(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
